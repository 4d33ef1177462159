// stubs/backend: stand-in for the SDK's backend servers (not part of the SDK). Answers a Tempo
// update (POST /v2/tempo/, event "tempoUpdate") with the ETA in seconds and the compass direction
// from the last reported location to the destination of the data file; null (the caller's 404, the
// SDK's "not found") for a destination the project doesn't have.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Tempo {
    private Tempo() {
    }

    static JsonObject update(JsonObject project, String triggerChainId, JsonObject event) {
        String destinationId = StubBackend.string(event, "destinationId");
        JsonObject destination = null;
        JsonArray destinations = project.has("destinations") ? project.getAsJsonArray("destinations") : new JsonArray();
        for (JsonElement d : destinations) {
            if (d.getAsJsonObject().get("destinationId").getAsString().equals(destinationId)) destination = d.getAsJsonObject();
        }
        if (destination == null) return null;

        JsonObject answer = new JsonObject();
        answer.addProperty("triggerChainId", triggerChainId);
        JsonArray locations = event.getAsJsonArray("locations");
        if (locations != null && !locations.isEmpty()) {
            JsonObject here = locations.get(locations.size() - 1).getAsJsonObject();
            JsonObject there = destination.getAsJsonObject("location");
            double lat = Geo.lat(here), lon = Geo.lon(here);
            double metres = Geo.distance(lat, lon, Geo.lat(there), Geo.lon(there));
            // The reported speed when the device moves, else the project's assumed travel speed.
            double speed = here.has("speed") && !here.get("speed").isJsonNull() ? here.get("speed").getAsDouble() : 0;
            if (speed < 0.5) speed = project.has("tempoSpeedMetersPerSecond") ? project.get("tempoSpeedMetersPerSecond").getAsDouble() : 1.4;
            answer.addProperty("eta", Math.round(metres / speed));
            answer.addProperty("etaDirection", Geo.compassPoint(Geo.bearing(lat, lon, Geo.lat(there), Geo.lon(there))));
        } else {
            answer.add("eta", null);
            answer.add("etaDirection", null);
        }
        answer.add("destination", destination);
        return answer;
    }
}
