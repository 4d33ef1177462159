// stubs/backend: stand-in for the SDK's backend servers (not part of the SDK). A plain chat
// stand-in (no AI service can be had): the answer to a message is built from the message itself
// and the project's product list in the data file (products whose keywords the message names).
// It streams one JSON object a line: the matching products (stream_type "1"), the answer a word a
// line (stream_type "2"), then the response id (stream_type "3").
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Chat {
    private Chat() {
    }

    static List<JsonObject> answer(JsonArray projects, String key, JsonObject request, String responseId) {
        String message = message(request);
        String lower = message.toLowerCase(Locale.ROOT);
        JsonArray products = new JsonArray();
        for (JsonElement p : projects) {
            JsonObject project = p.getAsJsonObject();
            if (!key.equals(StubBackend.string(project, "chatKey")) || !project.has("products")) continue;
            for (JsonElement e : project.getAsJsonArray("products")) {
                JsonObject product = e.getAsJsonObject();
                for (JsonElement k : product.getAsJsonArray("keywords")) {
                    if (lower.contains(k.getAsString().toLowerCase(Locale.ROOT))) {
                        JsonObject context = product.deepCopy();
                        context.remove("keywords");
                        products.add(context);
                        break;
                    }
                }
            }
        }
        List<String> titles = new ArrayList<>();
        for (JsonElement p : products) titles.add(p.getAsJsonObject().get("title").getAsString());
        String text = "You asked: \"" + message + "\". "
                + (titles.isEmpty() ? "I found no matching products." : "I found " + String.join(", ", titles) + ".");

        List<JsonObject> parts = new ArrayList<>();
        parts.add(part("1", "", responseId, products));
        String[] words = text.split(" ");
        for (int i = 0; i < words.length; i++) {
            parts.add(part("2", i == 0 ? words[i] : " " + words[i], responseId, new JsonArray()));
        }
        parts.add(part("3", "", responseId, new JsonArray()));
        return parts;
    }

    /** The request's "message" member (or, whatever its casing, a member named so). */
    private static String message(JsonObject request) {
        for (Map.Entry<String, JsonElement> m : request.entrySet()) {
            if (m.getKey().equalsIgnoreCase("message") && m.getValue().isJsonPrimitive()) return m.getValue().getAsString();
        }
        throw new IllegalArgumentException("request has no message");
    }

    private static JsonObject part(String streamType, String response, String responseId, JsonArray contexts) {
        JsonObject o = new JsonObject();
        o.addProperty("response", response);
        o.addProperty("response_id", responseId);
        o.add("contexts", contexts);
        o.addProperty("stream_type", streamType);
        return o;
    }
}
