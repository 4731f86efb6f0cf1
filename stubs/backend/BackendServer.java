package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on 127.0.0.1
 * that answers the endpoints of app.sticker2.ApiService from the data in stubs/backend/data.json,
 * keeping every change (users, uploads, messages, pack events) in memory while it runs.
 */
public class BackendServer {
    static final int PAGE_SIZE = 6;
    private static final String SUFFIX = "API_KEY_PLACEHOLDER/APP_ID_PLACEHOLDER/";
    private final HttpServer server;
    private JsonObject data;
    private final Map<String, byte[]> uploads = new HashMap<>();
    public final List<Map<String, String>> messages = new ArrayList<>();
    public final List<Map<String, String>> events = new ArrayList<>();
    /** The path of every request, in order. */
    public final List<String> requests = new ArrayList<>();
    /** While true every request fails with 503, as a server that is down. */
    public volatile boolean unavailable = false;
    /** Routes, such as "GET tags/all", that fail with 503 while listed, as a broken endpoint. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    private BackendServer() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of this machine. */
    public static BackendServer start() throws IOException {
        return new BackendServer();
    }

    /** The base URL that ApiClient takes from the system property api.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** Goes back to the data file, dropping what earlier requests changed. */
    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/backend/data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        uploads.clear();
        messages.clear();
        events.clear();
        requests.clear();
        unavailable = false;
        failing.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        if (path.endsWith(SUFFIX)) {
            path = path.substring(0, path.length() - SUFFIX.length());
        }
        requests.add(path);
        String[] s = path.split("/");
        byte[] body = exchange.getRequestBody().readAllBytes();
        String route = exchange.getRequestMethod() + " " + (s[0].equals("files") ? "files" : s[0] + "/" + s[1]);
        if (unavailable || failing.contains(route)) {
            reply(exchange, 503, result(503, "Service unavailable", null));
            return;
        }
        try {
            switch (route) {
                case "GET pack/all":
                    reply(exchange, 200, page(packs(p -> true), s[2], s[3]));
                    break;
                case "GET pack/by":
                    routePackBy(exchange, s);
                    break;
                case "POST pack/by":
                    JsonArray ids = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("ids");
                    List<JsonObject> found = new ArrayList<>();
                    for (JsonElement id : ids) {
                        found.addAll(packs(p -> p.get("id").getAsString().equals(id.getAsString())));
                    }
                    reply(exchange, 200, toArray(found));
                    break;
                case "GET category/all":
                    reply(exchange, 200, data.get("categories"));
                    break;
                case "GET category/popular":
                    reply(exchange, 200, popularCategories());
                    break;
                case "GET tags/all":
                    reply(exchange, 200, data.get("tags"));
                    break;
                case "GET slide/all":
                    reply(exchange, 200, data.get("banners"));
                    break;
                case "POST user/register":
                    register(exchange, form(body));
                    break;
                case "POST user/delete":
                    deleteUser(exchange, form(body));
                    break;
                case "POST support/add":
                    messages.add(form(body));
                    reply(exchange, 200, result(200, "Message sent", null));
                    break;
                case "POST failed2/add":
                    events.add(multipart(exchange, body));
                    reply(exchange, 200, new Gson().toJsonTree("ok"));
                    break;
                case "POST pack/upload":
                    upload(exchange, multipart(exchange, body));
                    break;
                case "GET files":
                    sendFile(exchange, s[1]);
                    break;
                default:
                    reply(exchange, 404, result(404, "No such endpoint", null));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, result(400, String.valueOf(e.getMessage()), null));
        }
    }

    private void routePackBy(HttpExchange exchange, String[] s) throws IOException {
        switch (s[2]) {
            case "category":
                reply(exchange, 200, page(packs(p -> p.get("category").getAsString().equals(s[5])), s[3], s[4]));
                break;
            case "user":
                reply(exchange, 200, page(packs(p -> p.get("user").getAsString().equals(s[5])), s[3], s[4]));
                break;
            case "me":
                reply(exchange, 200, page(packs(p -> p.get("user").getAsString().equals(s[4])), s[3], "created"));
                break;
            case "query":
                String query = s[4].toLowerCase();
                reply(exchange, 200, page(packs(p -> p.get("name").getAsString().toLowerCase().contains(query)), s[3], "created"));
                break;
            default:
                reply(exchange, 404, result(404, "No such endpoint", null));
        }
    }

    private interface Filter {
        boolean keep(JsonObject pack);
    }

    /** The packs that pass the filter, as the app receives them (image URLs on this server). */
    private List<JsonObject> packs(Filter filter) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("packs")) {
            JsonObject pack = element.getAsJsonObject();
            if (filter.keep(pack)) {
                JsonObject copy = pack.deepCopy();
                copy.addProperty("image", url() + pack.get("image").getAsString());
                JsonArray stickers = new JsonArray();
                for (JsonElement sticker : pack.getAsJsonArray("stickers")) {
                    stickers.add(url() + sticker.getAsString());
                }
                copy.add("stickers", stickers);
                result.add(copy);
            }
        }
        return result;
    }

    /** One page of the packs, newest first for "created", most downloaded first for "downloads". */
    private JsonArray page(List<JsonObject> packs, String page, String order) {
        Comparator<JsonObject> comparator = order.equals("downloads")
                ? Comparator.comparingLong(p -> p.get("downloads").getAsLong())
                : Comparator.comparing(p -> p.get("created").getAsString());
        packs.sort(comparator.reversed());
        int from = Integer.parseInt(page) * PAGE_SIZE;
        return toArray(packs.subList(Math.min(from, packs.size()), Math.min(from + PAGE_SIZE, packs.size())));
    }

    /** The four categories whose packs are downloaded most. */
    private JsonArray popularCategories() {
        Map<String, Long> downloads = new HashMap<>();
        for (JsonObject pack : packs(p -> true)) {
            downloads.merge(pack.get("category").getAsString(), pack.get("downloads").getAsLong(), Long::sum);
        }
        List<JsonObject> categories = new ArrayList<>();
        data.getAsJsonArray("categories").forEach(c -> categories.add(c.getAsJsonObject()));
        categories.sort(Comparator.comparingLong((JsonObject c) -> downloads.getOrDefault(c.get("id").getAsString(), 0L)).reversed());
        return toArray(categories.subList(0, Math.min(4, categories.size())));
    }

    private JsonObject user(String field, String value) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Logs in a known username with its password, or registers a new one. */
    private void register(HttpExchange exchange, Map<String, String> form) throws IOException {
        JsonObject user = user("username", form.get("username"));
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", nextId("users"));
            for (String field : new String[] {"name", "username", "password", "type"}) {
                user.addProperty(field, form.getOrDefault(field, ""));
            }
            String image = form.getOrDefault("image", "");
            user.addProperty("image", image.isEmpty() ? "files/avatar.png" : image);
            user.addProperty("code", UUID.randomUUID().toString().substring(0, 4).toUpperCase());
            user.addProperty("token", UUID.randomUUID().toString());
            user.addProperty("salt", UUID.randomUUID().toString().substring(0, 8));
            data.getAsJsonArray("users").add(user);
        } else if (!user.get("password").getAsString().equals(form.get("password"))) {
            reply(exchange, 401, result(401, "Wrong password", null));
            return;
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (String field : new String[] {"id", "token", "name", "username", "type", "image", "code", "salt"}) {
            values.put(field, user.get(field).getAsString());
        }
        if (values.get("image").startsWith("files/")) {
            values.put("image", url() + values.get("image"));
        }
        reply(exchange, 200, result(200, "Logged in", values));
    }

    /** Removes a user and their packs when the key is the user's token. */
    private void deleteUser(HttpExchange exchange, Map<String, String> form) throws IOException {
        JsonObject user = user("id", form.get("user"));
        if (user == null || !user.get("token").getAsString().equals(form.get("key"))) {
            reply(exchange, 403, result(403, "Wrong user or key", null));
            return;
        }
        data.getAsJsonArray("users").remove(user);
        JsonArray packs = data.getAsJsonArray("packs");
        for (int i = packs.size() - 1; i >= 0; i--) {
            if (packs.get(i).getAsJsonObject().get("user").getAsString().equals(form.get("user"))) {
                packs.remove(i);
            }
        }
        reply(exchange, 200, result(200, "User deleted", null));
    }

    /** Stores an uploaded pack for the user whose token is the key, so it is listed from then on. */
    private void upload(HttpExchange exchange, Map<String, String> parts) throws IOException {
        JsonObject user = user("token", parts.getOrDefault("key", ""));
        if (user == null) {
            reply(exchange, 403, result(403, "Wrong key", null));
            return;
        }
        int id = nextId("packs");
        JsonObject pack = new JsonObject();
        pack.addProperty("id", id);
        pack.addProperty("name", parts.get("name"));
        pack.addProperty("publisher", parts.get("publisher"));
        pack.addProperty("image", "files/" + id + "_" + parts.get("cover"));
        pack.addProperty("downloads", 0);
        pack.addProperty("animated", "false");
        pack.addProperty("category", 0);
        pack.add("user", user.get("id"));
        pack.addProperty("created", java.time.LocalDateTime.now().toString());
        JsonArray stickers = new JsonArray();
        for (String name : parts.getOrDefault("images", "").split(",")) {
            stickers.add("files/" + id + "_" + name);
        }
        pack.add("stickers", stickers);
        for (String key : new ArrayList<>(uploads.keySet())) {
            if (key.startsWith("pending_")) {
                uploads.put(id + "_" + key.substring("pending_".length()), uploads.remove(key));
            }
        }
        data.getAsJsonArray("packs").add(pack);
        Map<String, String> values = new HashMap<>();
        values.put("id", String.valueOf(id));
        reply(exchange, 200, result(200, "Pack uploaded", values));
    }

    private int nextId(String list) {
        int max = 0;
        for (JsonElement element : data.getAsJsonArray(list)) {
            max = Math.max(max, element.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = uploads.get(name);
        File file = new File("stubs/backend/files", name);
        if (bytes == null && file.isFile()) {
            bytes = Files.readAllBytes(file.toPath());
        }
        if (bytes == null) {
            reply(exchange, 404, result(404, "No such file", null));
            return;
        }
        send(exchange, 200, "image/png", bytes);
    }

    private static JsonObject result(int code, String message, Map<String, String> values) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        if (values != null) {
            result.add("values", new Gson().toJsonTree(values));
        }
        return result;
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    private static void reply(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * The fields of a multipart body. A file part is kept as an upload waiting for its pack and
     * its field holds the file names; a JSON-encoded value (as Retrofit's Gson converter sends
     * them) is decoded.
     */
    private Map<String, String> multipart(HttpExchange exchange, byte[] body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        for (String part : text.split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                uploads.put("pending_" + fileName, value.getBytes(StandardCharsets.ISO_8859_1));
                fields.merge(name, fileName, (a, b) -> a + "," + b);
            } else {
                value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                fields.put(name, headers.toLowerCase().contains("application/json")
                        ? JsonParser.parseString(value).getAsString() : value);
            }
        }
        return fields;
    }

    private static String attribute(String headers, String name) {
        int start = headers.indexOf(" " + name + "=\"");
        if (start < 0) {
            return null;
        }
        start += name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
