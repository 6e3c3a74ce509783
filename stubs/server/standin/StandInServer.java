// Stand-in for the app's backend server (not to be had): a small in-memory HTTP server on 127.0.0.1.
// Its records come from a JSON data file (data.json beside it); routes.json is its one generic table of
// routes: each names the record list it reads or writes and the request fields that filter it.
// Replies use the envelope the app's models read: {"result":1,"msg":"...","data":...}.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class StandInServer {

    public final JsonObject data;
    private final JsonObject routes;
    private final HttpServer http;
    /** Every request as received: "path" plus its query and form fields. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Random random = new Random();
    private static final List<String> LENIENT = java.util.Arrays.asList("list", "count", "page");

    public StandInServer(int port, Reader routesJson, Reader dataJson) throws IOException {
        routes = JsonParser.parseReader(routesJson).getAsJsonObject();
        data = JsonParser.parseReader(dataJson).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on a free port with the sample routes and the given data file (the sample one when null). */
    public static StandInServer start(String dataFile) throws IOException {
        String dir = System.getProperty("standin.dir", "stubs/server");
        return new StandInServer(0, open(dir + "/routes.json"), open(dataFile != null ? dataFile : dir + "/data.json"));
    }

    private static Reader open(String file) throws IOException {
        return new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
    }

    public String uri() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The requests made to a path, oldest first. */
    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        synchronized (requests) {
            for (Map<String, String> r : requests) {
                if (path.equals(r.get("path"))) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> req = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), req);
        parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), req);
        Map<String, String> logged = new LinkedHashMap<>(req);
        logged.put("path", path);
        requests.add(logged);
        JsonObject route = routes.getAsJsonObject(path);
        String body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (route == null) {
            status = 404;
            body = "no route " + path;
        } else {
            synchronized (this) {
                if ("page".equals(str(route, "kind"))) {
                    body = page(route, req);
                    type = "text/html; charset=utf-8";
                } else {
                    body = new Gson().toJson(reply(route, req));
                }
            }
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject reply(JsonObject route, Map<String, String> req) {
        String kind = str(route, "kind");
        JsonArray table = table(str(route, "table"));
        List<JsonObject> found = select(route, table, req);
        JsonElement out;
        switch (kind) {
            case "list":
                out = page(found, req);
                break;
            case "one":
            case "login":
                if (found.isEmpty()) {
                    return envelope(0, str(route, "refuse"), null);
                }
                out = found.get(0);
                break;
            case "count":
                out = new JsonPrimitive(String.valueOf(found.size()));
                break;
            case "add":
            case "addItem": {
                JsonObject record = new JsonObject();
                for (Map.Entry<String, String> e : req.entrySet()) {
                    record.addProperty(e.getKey(), e.getValue());
                }
                String idField = route.has("id") ? str(route, "id") : "id";
                int id = 0;
                for (JsonElement e : table) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.has(idField)) {
                        id = Math.max(id, o.get(idField).getAsInt());
                    }
                }
                record.addProperty(idField, String.valueOf(id + 1));
                assign(route, record, req);
                table.add(record);
                if ("add".equals(kind)) {
                    out = new JsonPrimitive(String.valueOf(id + 1));
                } else {
                    String parent = str(route, "parent");
                    int n = 0;
                    for (JsonElement e : table) {
                        JsonObject o = e.getAsJsonObject();
                        if (o.has(parent) && o.get(parent).getAsString().equals(req.get(parent))) {
                            n++;
                        }
                    }
                    out = new JsonPrimitive(n);
                }
                break;
            }
            case "update":
                if (found.isEmpty()) {
                    return envelope(0, str(route, "refuse"), null);
                }
                for (JsonObject o : found) {
                    assign(route, o, req);
                }
                // "reply": answer one field of the record instead of the whole record
                out = route.has("reply") ? found.get(0).get(str(route, "reply")) : found.get(0);
                break;
            case "delete":
                for (JsonObject o : found) {
                    table.remove(o);
                }
                out = new JsonPrimitive(found.size());
                break;
            default:
                throw new IllegalStateException("unknown route kind " + kind);
        }
        return envelope(1, route.has("msg") ? str(route, "msg") : "ok", out);
    }

    /** The records of a route's table whose fields equal ("match") or contain ("search") the request's. */
    private List<JsonObject> select(JsonObject route, JsonArray table, Map<String, String> req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : table) {
            JsonObject o = e.getAsJsonObject();
            if (test(route, "match", o, req, false) && test(route, "search", o, req, true)) {
                found.add(o);
            }
        }
        return found;
    }

    private static boolean test(JsonObject route, String rule, JsonObject o, Map<String, String> req, boolean contains) {
        if (!route.has(rule)) {
            return true;
        }
        for (Map.Entry<String, JsonElement> f : route.getAsJsonObject(rule).entrySet()) {
            // a key "=value" asks for that fixed value
            String want = f.getKey().startsWith("=") ? f.getKey().substring(1) : req.get(f.getKey());
            if (want == null || want.isEmpty()) {
                // list filters may be left out; a lookup, login or change needs them
                if (contains || LENIENT.contains(str(route, "kind"))) {
                    continue;
                }
                return false;
            }
            JsonElement have = o.get(f.getValue().getAsString());
            String v = have == null || have.isJsonNull() ? "" : have.isJsonPrimitive() ? have.getAsString() : have.toString();
            if (contains ? !v.toLowerCase().contains(want.toLowerCase()) : !v.equals(want)) {
                return false;
            }
        }
        return true;
    }

    /** Sets a route's "set" fields: "$name" copies the request field, "$code" makes a 6-digit code. */
    private void assign(JsonObject route, JsonObject record, Map<String, String> req) {
        if (!route.has("set")) {
            return;
        }
        for (Map.Entry<String, JsonElement> f : route.getAsJsonObject("set").entrySet()) {
            String v = f.getValue().getAsString();
            if (v.equals("$code")) {
                v = String.valueOf(100000 + random.nextInt(900000));
            } else if (v.startsWith("$")) {
                v = req.get(v.substring(1));
            }
            record.addProperty(f.getKey(), v);
        }
    }

    private static JsonArray page(List<JsonObject> found, Map<String, String> req) {
        int from = 0;
        int to = found.size();
        if (req.containsKey("page") && req.containsKey("pagesize")) {
            int size = Integer.parseInt(req.get("pagesize"));
            from = Math.min(to, (Integer.parseInt(req.get("page")) - 1) * size);
            to = Math.min(to, from + size);
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : found.subList(from, to)) {
            out.add(o);
        }
        return out;
    }

    /** A plain HTML page: the route's title and a table of the selected records. */
    private String page(JsonObject route, Map<String, String> req) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(esc(str(route, "title"))).append("</title></head><body><h3>")
                .append(esc(str(route, "title"))).append("</h3><table border=\"1\">");
        for (JsonObject o : select(route, table(str(route, "table")), req)) {
            sb.append("<tr>");
            for (Map.Entry<String, JsonElement> f : o.entrySet()) {
                sb.append("<td>").append(esc(f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString())).append("</td>");
            }
            sb.append("</tr>");
        }
        return sb.append("</table>").append(route.has("script") ? str(route, "script") : "").append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JsonObject envelope(int result, String msg, JsonElement out) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        o.add("data", out);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static void parse(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server on -Dstandin.port (8080) with -Dstandin.data (the sample data.json). */
    public static void main(String[] args) throws Exception {
        String dir = System.getProperty("standin.dir", "stubs/server");
        StandInServer s = new StandInServer(Integer.getInteger("standin.port", 8080), open(dir + "/routes.json"),
                open(System.getProperty("standin.data", dir + "/data.json")));
        System.out.println("stand-in server at " + s.uri());
    }
}
