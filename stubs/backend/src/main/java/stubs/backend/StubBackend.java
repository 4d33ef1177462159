// stubs/backend: a small working stand-in for the SDK's backend servers, which can't be had here.
// Not a part of the SDK. It serves, from its data file (data/projects.json, on the class path as
// /projects.json), what the SDK calls: the global config, the remote config, event notifications
// and Tempo updates, the data-log and rules POSTs, and the chat stream and feedback. It binds to
// 127.0.0.1 only and records every request it receives (GET /_stub/received returns them as JSON).
// Start it standalone with: mvn -q -pl stubs/backend compile exec:java [-Dexec.args="PORT [DATAFILE]"]
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubBackend implements AutoCloseable {

    /** The project ids of the shipped data file (the SDK requires a project id in UUID form). */
    public static final String TEST_PROJECT = "7e57c0de-0000-4000-8000-000000000001";
    public static final String NO_CHAT_PROJECT = "7e57c0de-0000-4000-8000-000000000002";

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String CHAT_STREAM = "/bluedot/v1/chat-stream";
    private static final String FEEDBACK_PREFIX = "/bluedot/v1/response/";
    private static final String FEEDBACK_SUFFIX = "/feedback";

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonArray projects;
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final Set<String> responseIds = ConcurrentHashMap.newKeySet();

    private StubBackend(HttpServer server, ExecutorService executor, JsonArray projects) {
        this.server = server;
        this.executor = executor;
        this.projects = projects;
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one) with the shipped data file. */
    public static StubBackend start(int port) {
        return start(port, null);
    }

    /** As {@link #start(int)}, reading the given data file instead of the shipped one. */
    public static StubBackend start(int port, Path dataFile) {
        try {
            JsonArray projects = loadData(dataFile).getAsJsonArray("projects");
            for (JsonElement e : projects) inherit(e.getAsJsonObject(), projects);
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-backend");
                t.setDaemon(true);
                return t;
            });
            StubBackend backend = new StubBackend(server, executor, projects);
            server.createContext("/", backend::handle);
            server.setExecutor(executor);
            server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject loadData(Path dataFile) throws IOException {
        if (dataFile != null) {
            try (Reader r = Files.newBufferedReader(dataFile)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        }
        try (InputStream in = StubBackend.class.getResourceAsStream("/projects.json")) {
            if (in == null) throw new IOException("projects.json is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A project with "like" takes each member it lacks from the project of that name. */
    private static void inherit(JsonObject p, JsonArray projects) {
        String like = string(p, "like");
        for (JsonElement e : projects) {
            if (like == null || !like.equals(string(e.getAsJsonObject(), "name"))) continue;
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (!p.has(m.getKey())) p.add(m.getKey(), m.getValue().deepCopy());
            }
        }
    }

    /** http://127.0.0.1:PORT, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The value for the SDK's global config URL setting; the SDK GETs {this}{projectId}.json. */
    public String globalConfigUrl() {
        return baseUrl() + "/globalconfig/";
    }

    /** Every request received so far, in order (the /_stub/ read-back requests left out). */
    public List<Received> received() {
        return List.copyOf(received);
    }

    /** The requests received so far whose path starts with the given prefix. */
    public List<Received> received(String pathPrefix) {
        List<Received> out = new ArrayList<>();
        for (Received r : received) {
            if (r.path().startsWith(pathPrefix)) out.add(r);
        }
        return out;
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StubBackend b = start(port, args.length > 1 ? Path.of(args[1]) : null);
        System.out.println("stub backend listening on " + b.baseUrl());
        System.out.println("  global config URL : " + b.globalConfigUrl()
                + "   (projects " + TEST_PROJECT + ", " + NO_CHAT_PROJECT + ")");
        System.out.println("  point (rules, data log) : " + b.baseUrl() + "/point/");
        System.out.println("  notifications : " + b.baseUrl() + "/   Tempo: " + b.baseUrl() + "/v2/tempo/");
        System.out.println("  remote config : " + b.baseUrl() + "/config/remoteconfig");
        System.out.println("  chat : " + b.baseUrl() + CHAT_STREAM);
        System.out.println("  recorded requests : " + b.baseUrl() + "/_stub/received[?prefix=/path]");
        Thread.currentThread().join();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/_stub/received")) {
                String prefix = param(query, "prefix");
                send(ex, 200, GSON.toJson(prefix == null ? received() : received(prefix)));
                return;
            }
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
            received.add(new Received(method, path, query, Collections.unmodifiableMap(headers), body));

            if (method.equals("GET") && path.startsWith("/globalconfig/") && path.endsWith(".json")) {
                globalConfig(ex, path.substring("/globalconfig/".length(), path.length() - ".json".length()));
            } else if (method.equals("GET") && path.equals("/config/remoteconfig")) {
                remoteConfig(ex, param(query, "projectid"));
            } else if (method.equals("POST") && (path.equals("/point/") || path.equals("/point"))) {
                point(ex, body);
            } else if (method.equals("POST") && (path.equals("/v2/tempo/") || path.equals("/v2/tempo"))) {
                tempo(ex, body);
            } else if (method.equals("POST") && path.equals("/")) {
                notification(ex, body);
            } else if (method.equals("POST") && path.endsWith(CHAT_STREAM)) {
                chat(ex, headers.get("X-API-Key"), body);
            } else if (method.equals("PATCH") && path.contains(FEEDBACK_PREFIX) && path.endsWith(FEEDBACK_SUFFIX)) {
                String id = path.substring(path.indexOf(FEEDBACK_PREFIX) + FEEDBACK_PREFIX.length(),
                        path.length() - FEEDBACK_SUFFIX.length());
                feedback(ex, headers.get("X-API-Key"), id, body);
            } else {
                send(ex, 404, "{\"error\":\"no such endpoint: " + method + " " + path + "\"}");
            }
        } catch (RuntimeException e) {
            send(ex, 400, GSON.toJson(Map.of("error", String.valueOf(e))));
        }
    }

    // ---- endpoints ----

    private void globalConfig(HttpExchange ex, String projectId) throws IOException {
        JsonObject p = project(projectId);
        if (p == null) {
            send(ex, 404, "{\"error\":\"unknown project\"}");
            return;
        }
        JsonObject out = new JsonObject();
        out.addProperty("pointApiUrl", baseUrl() + "/point/");
        out.addProperty("notificationUrl", baseUrl() + "/");
        out.addProperty("sdkConfigUrl", baseUrl() + "/config/");
        // The SDK appends its chat paths ("/bluedot/v1/...") to this URL.
        out.addProperty("rezolveChatApiUrl", baseUrl());
        out.add("rezolveChatApiKey", p.get("chatKey"));
        send(ex, 200, GSON.toJson(out));
    }

    private void remoteConfig(HttpExchange ex, String projectId) throws IOException {
        JsonObject p = project(projectId);
        if (p == null || !p.has("remoteConfig")) {
            send(ex, 404, "{\"error\":\"unknown project\"}");
            return;
        }
        send(ex, 200, GSON.toJson(p.get("remoteConfig")));
    }

    /** Lifecycle and fence notifications: recorded (above); accepted for a known project. */
    private void notification(HttpExchange ex, String body) throws IOException {
        JsonObject n = JsonParser.parseString(body).getAsJsonObject();
        if (project(string(n, "projectId")) == null) {
            send(ex, 403, "{\"error\":\"unknown project\"}");
            return;
        }
        send(ex, 200, "");
    }

    /** The point URL takes both the data log ("requestType":"dataLog") and rules requests. */
    private void point(HttpExchange ex, String body) throws IOException {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        JsonObject credentials = req.getAsJsonObject("credentials");
        JsonObject p = credentials == null ? null : project(string(credentials, "apiKey"));
        if (p == null) {
            send(ex, 403, "{\"error\":\"unknown project\"}");
            return;
        }
        String type = string(req, "requestType");
        if ("dataLog".equals(type)) {
            send(ex, 200, "");
        } else if ("rules".equals(type)) {
            send(ex, 200, GSON.toJson(Rules.answer(p, req)));
        } else {
            send(ex, 400, "{\"error\":\"unknown requestType\"}");
        }
    }

    private void tempo(HttpExchange ex, String body) throws IOException {
        JsonObject n = JsonParser.parseString(body).getAsJsonObject();
        JsonObject p = project(string(n, "projectId"));
        if (p == null) {
            send(ex, 403, "{\"error\":\"unknown project\"}");
            return;
        }
        JsonObject answer = null;
        for (JsonElement e : n.getAsJsonArray("triggerEvents")) {
            JsonObject event = e.getAsJsonObject();
            if (!"tempoUpdate".equals(string(event, "eventType"))) continue;
            answer = Tempo.update(p, string(n, "triggerChainId"), event);
            if (answer == null) {
                send(ex, 404, "{\"error\":\"destination not found\"}");
                return;
            }
        }
        send(ex, 200, answer == null ? "" : GSON.toJson(answer));
    }

    private void chat(HttpExchange ex, String key, String body) throws IOException {
        if (!chatKeyKnown(key)) {
            send(ex, 401, "{\"error\":\"invalid API key\"}");
            return;
        }
        String responseId = UUID.randomUUID().toString();
        List<JsonObject> parts = Chat.answer(projects, key, JsonParser.parseString(body).getAsJsonObject(), responseId);
        responseIds.add(responseId);
        StringBuilder out = new StringBuilder();
        for (JsonObject part : parts) out.append(GSON.toJson(part)).append('\n');
        ex.getResponseHeaders().set("Content-Type", "application/x-ndjson");
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void feedback(HttpExchange ex, String key, String responseId, String body) throws IOException {
        if (!chatKeyKnown(key)) {
            send(ex, 401, "{\"error\":\"invalid API key\"}");
            return;
        }
        String reaction = string(JsonParser.parseString(body).getAsJsonObject(), "reaction_type");
        if (!responseIds.contains(responseId)) {
            send(ex, 404, "{\"error\":\"unknown response id\"}");
        } else if (!"liked".equals(reaction) && !"disliked".equals(reaction)) {
            send(ex, 422, "{\"error\":\"reaction_type must be liked or disliked\"}");
        } else {
            send(ex, 204, null);
        }
    }

    // ---- helpers ----

    private boolean chatKeyKnown(String key) {
        if (key == null || key.isEmpty()) return false;
        for (JsonElement e : projects) {
            if (key.equals(string(e.getAsJsonObject(), "chatKey"))) return true;
        }
        return false;
    }

    /** The project with this id, or null. */
    private JsonObject project(String id) {
        if (id == null) return null;
        for (JsonElement e : projects) {
            JsonObject p = e.getAsJsonObject();
            if (id.equalsIgnoreCase(string(p, "id"))) return p;
        }
        return null;
    }

    static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String param(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (URLDecoder.decode(k, StandardCharsets.UTF_8).equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        if (body == null || code == 204) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0) ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }
}
