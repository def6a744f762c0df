// Stand-in for the app's backend (API host, store host, BI host, image and update hosts): a small
// server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 at a free port, holding its state
// in memory, seeded from seed.json beside it. Requests for other hosts reach it as a plain HTTP proxy
// (http.proxyHost/http.proxyPort). The user is known by the Uid (store host: uid) parameter.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    public interface Handler {
        Object handle(Req r);
    }

    /** One request: its parameters (query, form or multipart fields) and uploaded files. */
    public static class Req {
        public String method, host, path;
        public final Map<String, String> p = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        public String body;

        public String s(String k) {
            return p.getOrDefault(k, "");
        }

        public int i(String k) {
            try {
                return (int) Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public JsonElement json(String k) {
            return p.containsKey(k) ? JsonParser.parseString(p.get(k)) : new JsonArray();
        }

        public int uid() {
            return p.containsKey("Uid") ? i("Uid") : i("uid");
        }
    }

    public static final Gson GSON = new Gson();
    public final JsonObject db;
    public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<>());
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer server;

    public StubServer() {
        InputStream in = StubServer.class.getResourceAsStream("seed.json");
        db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        // Each area keeps its seed data in a part file of its own, named in seed.json's "parts"; a list
        // that several files name holds the records of all of them; an object they share, the keys of all.
        for (JsonElement part : list("parts")) {
            InputStream p = StubServer.class.getResourceAsStream(part.getAsString());
            JsonParser.parseReader(new InputStreamReader(p, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                    .forEach(e -> {
                        if (e.getValue().isJsonArray() && db.has(e.getKey())) list(e.getKey()).addAll(e.getValue().getAsJsonArray());
                        else if (e.getValue().isJsonObject() && db.has(e.getKey()) && db.get(e.getKey()).isJsonObject())
                            e.getValue().getAsJsonObject().entrySet().forEach(k -> db.getAsJsonObject(e.getKey()).add(k.getKey(), k.getValue()));
                        else db.add(e.getKey(), e.getValue());
                    });
        }
        for (JsonElement e : list("images")) {
            try {
                files.put(e.getAsString(), read(StubServer.class.getResourceAsStream("img/" + e.getAsString())));
            } catch (IOException x) {
                throw new UncheckedIOException(x);
            }
        }
        Routes.register(this);
    }

    public void on(String path, Handler h) {
        if (routes.put(path, h) != null) throw new IllegalStateException("served twice: " + path);
    }

    /** Starts on 127.0.0.1 at a free port and returns its base URL (no trailing slash). */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost() : ex.getRequestHeaders().getFirst("Host");
        r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        parseForm(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r);
        } else {
            r.body = new String(body, StandardCharsets.UTF_8);
        }
        log.add(r.method + " " + r.path + " " + r.p);
        Handler h = routes.get(r.path);
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        int code = 200;
        if (h != null) {
            Object o = h.handle(r);
            out = (o instanceof String ? (String) o : GSON.toJson(o)).getBytes(StandardCharsets.UTF_8);
            if (o instanceof String && !((String) o).startsWith("{")) contentType = "text/html; charset=utf-8";
        } else if (files.containsKey(r.path.substring(r.path.lastIndexOf('/') + 1))) {
            out = files.get(r.path.substring(r.path.lastIndexOf('/') + 1));
            contentType = "image/png";
        } else {
            code = 404;
            out = ("no route: " + r.path).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String s, Req r) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq < 0) continue;
            r.p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String name = between(headers, "name=\"", "\"");
            String data = part.substring(head + 4, part.length() - 2);
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=\"")) {
                r.files.put(name, bytes);
                r.fileNames.put(name, between(headers, "filename=\"", "\""));
            } else {
                r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String a, String b) {
        int i = s.indexOf(a);
        if (i < 0) return "";
        i += a.length();
        return s.substring(i, s.indexOf(b, i));
    }

    // ---- envelopes and state helpers used by Routes ----

    public static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("error", 0);
        o.addProperty("msg", "");
        o.add("data", GSON.toJsonTree(data));
        return o;
    }

    public static JsonObject err(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** A flat reply: CommonResp's fields beside the payload's own. */
    public static JsonObject flat(JsonObject payload) {
        JsonObject o = err(0, "");
        payload.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    public JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    public JsonObject find(String list, String key, Object value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(String.valueOf(value))) return o;
        }
        return null;
    }

    public int nextId(String counter) {
        int n = db.has(counter) ? db.get(counter).getAsInt() + 1 : 1000;
        db.addProperty(counter, n);
        return n;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        in.transferTo(b);
        return b.toByteArray();
    }
}
