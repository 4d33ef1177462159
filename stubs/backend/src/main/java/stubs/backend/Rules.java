// stubs/backend: stand-in for the SDK's backend servers (not part of the SDK). Answers the SDK's
// rules request (POST to the point URL, "requestType":"rules") with one RuleSet of the project's
// zones that have a fence within the requested radius of the requested position, nearest first,
// holding at most the requested number of fences. Each fence of a zone becomes one rule: a fence
// filter on that fence with the zone's check-in/out action (and its custom data, if any).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

final class Rules {
    private Rules() {
    }

    static JsonObject answer(JsonObject project, JsonObject request) {
        JsonObject position = request.getAsJsonObject("currentDevicePosition");
        double lat = Geo.lat(position), lon = Geo.lon(position);
        int requestedRadius = request.has("radius") ? request.get("radius").getAsInt() : 0;
        // The SDK sends radius 0 unless it asks for a given one: the server's own page radius then.
        double radius = requestedRadius > 0 ? requestedRadius : number(project, "rulesRadiusMeters", 5000);
        int max = request.has("maxNumberOfFencesToReturn") ? request.get("maxNumberOfFencesToReturn").getAsInt() : 0;

        record Candidate(JsonObject zone, JsonObject fence, double distance) {
        }
        List<Candidate> near = new ArrayList<>();
        JsonArray zones = project.has("zones") ? project.getAsJsonArray("zones") : new JsonArray();
        for (JsonElement z : zones) {
            JsonObject zone = z.getAsJsonObject();
            for (JsonElement f : zone.getAsJsonArray("fences")) {
                JsonObject fence = f.getAsJsonObject();
                double d = Geo.distanceTo(fence.getAsJsonObject("geometry"), lat, lon);
                if (d <= radius) near.add(new Candidate(zone, fence, d));
            }
        }
        near.sort(Comparator.comparingDouble(Candidate::distance));

        JsonArray rules = new JsonArray();
        for (Candidate c : near) {
            if (max > 0 && rules.size() >= max) break;
            rules.add(rule(c.zone(), c.fence()));
        }

        String now = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
        JsonObject validDateRange = new JsonObject();
        validDateRange.addProperty("start", now);
        validDateRange.addProperty("interval", number(project, "rulesValiditySeconds", 86400));
        JsonObject center = new JsonObject();
        center.addProperty("latitude", lat);
        center.addProperty("longitude", lon);
        JsonObject validArea = new JsonObject();
        validArea.addProperty("geometryType", "circle");
        validArea.add("center", center);
        validArea.addProperty("radius", radius);

        JsonObject ruleSet = new JsonObject();
        ruleSet.add("rules", rules);
        ruleSet.add("validDateRange", validDateRange);
        ruleSet.add("validArea", validArea);
        ruleSet.addProperty("id", UUID.randomUUID().toString());
        ruleSet.addProperty("creationTime", now);

        JsonObject answer = new JsonObject();
        answer.add("rulesSet", ruleSet);
        answer.add("version", request.has("version") ? request.get("version") : project.get("version"));
        return answer;
    }

    private static JsonObject rule(JsonObject zone, JsonObject fenceData) {
        JsonObject fence = new JsonObject();
        fence.addProperty("name", StubBackend.string(fenceData, "name"));
        fence.addProperty("description", StubBackend.string(zone, "description"));
        fence.addProperty("applicationId", "");
        fence.addProperty("id", StubBackend.string(fenceData, "id"));
        fence.add("geometry", fenceData.get("geometry"));

        JsonObject filter = new JsonObject();
        filter.addProperty("filterType", "fence");
        filter.addProperty("name", StubBackend.string(fenceData, "name"));
        filter.addProperty("id", StubBackend.string(fenceData, "id"));
        filter.add("fence", fence);

        JsonArray actions = new JsonArray();
        JsonObject checkInOut = new JsonObject();
        checkInOut.addProperty("actionType", "zoneCheckInOut");
        checkInOut.addProperty("checkOut", zone.has("checkOut") && zone.get("checkOut").getAsBoolean());
        checkInOut.addProperty("notifyApplication", true);
        checkInOut.addProperty("suppressionSeconds", number(zone, "suppressionSeconds", 0));
        checkInOut.addProperty("zoneId", StubBackend.string(zone, "zoneId"));
        checkInOut.addProperty("zoneName", StubBackend.string(zone, "name"));
        checkInOut.addProperty("zoneDescription", StubBackend.string(zone, "description"));
        actions.add(checkInOut);
        if (zone.has("customData")) {
            JsonObject notification = new JsonObject();
            notification.addProperty("actionType", "applicationNotification");
            notification.add("customData", zone.get("customData"));
            actions.add(notification);
        }

        JsonObject rule = new JsonObject();
        rule.addProperty("name", StubBackend.string(zone, "name"));
        rule.add("actions", actions);
        rule.add("filter", filter);
        return rule;
    }

    private static double number(JsonObject o, String name, double fallback) {
        return o.has(name) ? o.get(name).getAsDouble() : fallback;
    }
}
