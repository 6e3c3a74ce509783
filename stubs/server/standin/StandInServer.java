// Stand-in for the app's backend server (not to be had): a small in-memory HTTP server on 127.0.0.1.
// Its records come from a JSON data file (data.json beside it); routes.json is its one generic table of
// routes: each names the record list it reads or writes and the request fields that filter it.
// Replies use the envelope the app's models read: {"result":1,"msg":"...","data":...}. Posted pictures
// (base64 form fields) are kept in the table "uploads" and served at the path that replaces them.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    public final JsonObject data;
    private final JsonObject routes;
    private final HttpServer http;
    /** Every request as received: "path" plus its query and form fields. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Random random = new Random();
    private static final List<String> LENIENT = java.util.Arrays.asList("list", "count", "percent");
    /** A numbered form field: name_N or name_N_k / name_N_img_k (k-th picture of item N). */
    private static final Pattern NUMBERED = Pattern.compile("([A-Za-z_]+?)_(\\d+)(_[A-Za-z_]*\\d+)?");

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

    /**
     * A table of records; "table.Field" is the records of the Field lists of every record of table, "a|b" the
     * records of both tables.
     */
    public synchronized JsonArray table(String name) {
        if (name.contains("|")) {
            JsonArray all = new JsonArray();
            for (String one : name.split("\\|")) {
                all.addAll(table(one));
            }
            return all;
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            JsonArray all = new JsonArray();
            for (JsonElement e : table(name.substring(0, dot))) {
                JsonElement child = e.getAsJsonObject().get(name.substring(dot + 1));
                if (child != null && child.isJsonArray()) {
                    all.addAll(child.getAsJsonArray());
                }
            }
            return all;
        }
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
        JsonObject route = route(path, req);
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        synchronized (this) {
            keepPictures(req);
            JsonObject upload = route == null ? find(table("uploads"), "Path", path) : null;
            if (upload != null) {
                out = Base64.getDecoder().decode(str(upload, "Data"));
                type = out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
            } else if (route == null) {
                status = 404;
                out = ("no route " + path).getBytes(StandardCharsets.UTF_8);
            } else if ("page".equals(str(route, "kind"))) {
                out = page(route, req).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                out = new Gson().toJson(english(reply(route, req), req)).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The route of a path; a route "Name-*" serves every path "Name-x", with x as the request field "*". */
    private JsonObject route(String path, Map<String, String> req) {
        if (routes.has(path)) {
            return routes.getAsJsonObject(path);
        }
        int dash = path.lastIndexOf('-');
        if (dash > 0 && routes.has(path.substring(0, dash + 1) + "*")) {
            req.put("*", path.substring(dash + 1));
            return routes.getAsJsonObject(path.substring(0, dash + 1) + "*");
        }
        return null;
    }

    private JsonObject reply(JsonObject route, Map<String, String> req) {
        JsonElement out = data(route, req);
        if (out == null) {
            return envelope(0, str(route, "refuse"), null);
        }
        return envelope(1, route.has("msg") ? str(route, "msg") : "ok", out);
    }

    /** What a route answers to a request, or null when it refuses it. */
    private JsonElement data(JsonObject route, Map<String, String> req) {
        String kind = str(route, "kind");
        if (kind.isEmpty() && route.has("field")) {
            kind = "one";
        }
        JsonArray table = route.has("table") ? table(str(route, "table")) : null;
        List<JsonObject> found = table == null ? null : select(route, table, req);
        switch (kind) {
            case "list":
                if (route.has("field")) {
                    // "field": that field of each record, joined by commas
                    List<String> all = new ArrayList<>();
                    for (JsonObject o : found) {
                        all.add(text(o.get(str(route, "field"))));
                    }
                    return new JsonPrimitive(String.join(",", all));
                }
                if (route.has("reverse")) {
                    // "reverse": the newest records first
                    Collections.reverse(found);
                }
                return page(found, req);
            case "one":
            case "login":
                // "else" also stands in for a found record's empty "field"
                if (found.isEmpty() || route.has("else") && route.has("field") && text(found.get(0).get(str(route, "field"))).isEmpty()) {
                    return route.has("else") ? value(route.get("else"), req, new JsonObject()) : null;
                }
                // "set": fields worked out for the reply, on a copy; "field": answer one field of the record
                JsonObject one = route.has("set") ? found.get(0).deepCopy() : found.get(0);
                assign(route, one, req);
                return route.has("field") ? one.get(str(route, "field")) : one;
            case "count":
                return new JsonPrimitive(String.valueOf(found.size()));
            case "percent": {
                // the share of the selected records that also pass the "of" filter
                int n = 0;
                for (JsonObject o : found) {
                    n += test(route, "of", o, req) ? 1 : 0;
                }
                return new JsonPrimitive(found.isEmpty() ? 0 : n * 100 / found.size());
            }
            case "object": {
                JsonObject out = new JsonObject();
                for (Map.Entry<String, JsonElement> f : route.getAsJsonObject("fields").entrySet()) {
                    out.add(f.getKey(), value(f.getValue(), req, out));
                }
                return out;
            }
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
                // "item": the request field numbering the item's fields (q_answer_2 ... when it is 2)
                assign(route, record, route.has("item") ? numbered(req, Integer.parseInt(req.get(str(route, "item")))) : req);
                table.add(record);
                if (route.has("into")) {
                    // "into": the item's id and "set" fields also go into the list "field" of the records it selects,
                    // if the item passes its "only" filter; its own "set" goes on those records
                    JsonObject into = route.getAsJsonObject("into");
                    JsonObject item = new JsonObject();
                    item.add(idField, record.get(idField));
                    for (String f : route.getAsJsonObject("set").keySet()) {
                        item.add(f, record.get(f));
                    }
                    for (JsonObject o : test(into, "only", item, req) ? select(into, table(str(into, "table")), req) : new ArrayList<JsonObject>()) {
                        o.getAsJsonArray(str(into, "field")).add(item);
                        assign(into, o, req);
                    }
                }
                if (route.has("then")) {
                    // "then": a record added with it, its "parent" field naming the new id
                    JsonObject then = route.getAsJsonObject("then");
                    Map<String, String> with = new LinkedHashMap<>(req);
                    with.put(str(then, "parent"), String.valueOf(id + 1));
                    data(then, with);
                }
                if ("add".equals(kind)) {
                    return new JsonPrimitive(String.valueOf(id + 1));
                }
                String parent = str(route, "parent");
                int n = 0;
                for (JsonElement e : table) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.has(parent) && o.get(parent).getAsString().equals(req.get(parent))) {
                        n++;
                    }
                }
                return new JsonPrimitive(n);
            }
            case "update":
                if (found.isEmpty()) {
                    return null;
                }
                for (JsonObject o : found) {
                    if (!each(route, o, req)) {
                        assign(route, o, req);
                    }
                    if (route.has("then")) {
                        // "then": a record added with the change, its "parent" field naming the record's Id
                        Map<String, String> with = new LinkedHashMap<>(req);
                        with.put(str(route.getAsJsonObject("then"), "parent"), str(o, "Id"));
                        data(route.getAsJsonObject("then"), with);
                    }
                }
                // "reply": answer one field of the record instead of the whole record
                return route.has("reply") ? found.get(0).get(str(route, "reply")) : found.get(0);
            case "delete":
                for (JsonObject o : found) {
                    table.remove(o);
                }
                return new JsonPrimitive(found.size());
            default:
                throw new IllegalStateException("unknown route kind " + kind);
        }
    }

    /**
     * An update's "each": sets the "set" fields of the items of the record's list "field" whose Id is the
     * request's "id" field, once per numbered group (a_id_1, content_1, img_1_1 ...) or once for unnumbered
     * fields. Answers whether an item still passes the "open" filter, which holds back the record's own set.
     */
    private boolean each(JsonObject route, JsonObject record, Map<String, String> req) {
        if (!route.has("each")) {
            return false;
        }
        JsonObject each = route.getAsJsonObject("each");
        JsonArray items = record.getAsJsonArray(str(each, "field"));
        String id = str(each, "id");
        for (int n = 0; n == 0 || req.containsKey(id + "_" + n); n++) {
            Map<String, String> one = n == 0 ? req : numbered(req, n);
            for (JsonElement e : items) {
                if (one.containsKey(id) && one.get(id).equals(str(e.getAsJsonObject(), "Id"))) {
                    assign(each, e.getAsJsonObject(), one);
                }
            }
        }
        for (JsonElement e : items) {
            if (each.has("open") && test(each, "open", e.getAsJsonObject(), req)) {
                return true;
            }
        }
        return false;
    }

    /** The request's fields of group n, named without their number: content_2 -> content, img_2_1 -> img_1. */
    private static Map<String, String> numbered(Map<String, String> req, int n) {
        Map<String, String> one = new LinkedHashMap<>(req);
        for (Map.Entry<String, String> e : req.entrySet()) {
            Matcher m = NUMBERED.matcher(e.getKey());
            if (m.matches() && m.group(2).equals(String.valueOf(n))) {
                one.put(m.group(1) + (m.group(3) == null ? "" : m.group(3)), e.getValue());
            }
        }
        return one;
    }

    /**
     * The records of a route's table that pass its filters: "match" (equal), "search" (contains), "in" (one of
     * the request's comma-separated values) and "except" (not equal). A filter's field "A|B" asks either field.
     */
    private List<JsonObject> select(JsonObject route, JsonArray table, Map<String, String> req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : table) {
            JsonObject o = e.getAsJsonObject();
            if (test(route, "match", o, req) && test(route, "search", o, req) && test(route, "in", o, req)
                    && test(route, "except", o, req)) {
                found.add(o);
            }
        }
        return found;
    }

    private static boolean test(JsonObject route, String rule, JsonObject o, Map<String, String> req) {
        if (!route.has(rule)) {
            return true;
        }
        for (Map.Entry<String, JsonElement> f : route.getAsJsonObject(rule).entrySet()) {
            // a key "=value" asks for that fixed value
            String want = f.getKey().startsWith("=") ? f.getKey().substring(1) : req.get(f.getKey());
            if (want == null || want.isEmpty()) {
                // a search or an exception may be left out, and so may a list's filters but "in" (no crew is none);
                // a lookup, login or change needs them
                boolean optional = rule.equals("search") || rule.equals("except") || !rule.equals("in") && LENIENT.contains(str(route, "kind"));
                if (optional) {
                    continue;
                }
                return false;
            }
            boolean hit = false;
            for (String field : f.getValue().getAsString().split("\\|")) {
                String v = text(o.get(field));
                hit |= rule.equals("search") ? v.toLowerCase().contains(want.toLowerCase())
                        : rule.equals("in") ? java.util.Arrays.asList(want.split(",")).contains(v) : v.equals(want);
            }
            if (hit == rule.equals("except")) {
                return false;
            }
        }
        return true;
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject find(JsonArray table, String field, String value) {
        for (JsonElement e : table) {
            if (value.equals(text(e.getAsJsonObject().get(field)))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Sets a route's "set" fields to their values (see value); "$dec" counts the field down by one. */
    private void assign(JsonObject route, JsonObject record, Map<String, String> req) {
        if (!route.has("set")) {
            return;
        }
        for (Map.Entry<String, JsonElement> f : route.getAsJsonObject("set").entrySet()) {
            if ("$dec".equals(text(f.getValue()))) {
                record.addProperty(f.getKey(), String.valueOf(Math.max(0, Integer.parseInt(str(record, f.getKey())) - 1)));
            } else {
                record.add(f.getKey(), value(f.getValue(), req, record));
            }
        }
    }

    /**
     * A value a route gives: "$name" copies the request field, "$name_*" lists the fields name_1, name_2 ...,
     * "@Name" copies the record's own field, "$code" makes a 6-digit code, "$date" is today; other texts and
     * JSON values are themselves. An object is worked out: {"count": route, fixed fields} counts the records
     * that route selects, {"sum": [fields or values]} adds up, a route object ("kind"/"table", with "field" a
     * lookup of one record's field, worked out from "else" when there is none) gives its data, {"rows": ...} a
     * list of objects from the request's rows, and {"name": {"a": "b"}} maps the request field's value.
     */
    private JsonElement value(JsonElement spec, Map<String, String> req, JsonObject record) {
        if (spec.isJsonPrimitive() && spec.getAsJsonPrimitive().isString()) {
            String v = spec.getAsString();
            if (v.equals("$code")) {
                return new JsonPrimitive(String.valueOf(100000 + random.nextInt(900000)));
            } else if (v.equals("$date")) {
                return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            } else if (v.startsWith("$") && v.endsWith("_*")) {
                String name = v.substring(1, v.length() - 1);
                Map<Integer, String> all = new TreeMap<>();
                for (Map.Entry<String, String> e : req.entrySet()) {
                    String n = e.getKey().startsWith(name) ? e.getKey().substring(name.length()) : "";
                    if (n.matches("\\d+") && !e.getValue().isEmpty()) {
                        all.put(Integer.parseInt(n), e.getValue());
                    }
                }
                JsonArray list = new JsonArray();
                all.values().forEach(list::add);
                return list;
            } else if (v.startsWith("$")) {
                return req.get(v.substring(1)) == null ? JsonNull.INSTANCE : new JsonPrimitive(req.get(v.substring(1)));
            } else if (v.startsWith("@") && v.contains(".")) {
                // "@List.Field": that field of each item of the record's list, joined by commas
                List<String> all = new ArrayList<>();
                JsonElement list = record.get(v.substring(1, v.indexOf('.')));
                for (JsonElement e : list == null ? new JsonArray() : list.getAsJsonArray()) {
                    all.add(text(e.getAsJsonObject().get(v.substring(v.indexOf('.') + 1))));
                }
                return new JsonPrimitive(String.join(",", all));
            } else if (v.startsWith("@")) {
                return record.has(v.substring(1)) ? record.get(v.substring(1)) : JsonNull.INSTANCE;
            }
            return spec;
        }
        if (!spec.isJsonObject()) {
            // each record gets its own copy of a list
            return spec.deepCopy();
        }
        JsonObject o = spec.getAsJsonObject();
        if (o.has("count")) {
            Map<String, String> with = new LinkedHashMap<>(req);
            for (Map.Entry<String, JsonElement> f : o.entrySet()) {
                if (!f.getKey().equals("count")) {
                    with.put(f.getKey(), f.getValue().getAsString());
                }
            }
            JsonObject counted = routes.getAsJsonObject(str(o, "count"));
            return new JsonPrimitive(String.valueOf(select(counted, table(str(counted, "table")), with).size()));
        } else if (o.has("sum")) {
            int sum = 0;
            for (JsonElement e : o.getAsJsonArray("sum")) {
                boolean field = e.isJsonPrimitive() && record.has(e.getAsString());
                sum += value(field ? record.get(e.getAsString()) : e, req, record).getAsInt();
            }
            return new JsonPrimitive(sum);
        } else if (o.has("earliest")) {
            // {"earliest": list value}: the earliest of its dates (y-M-d)
            String first = null;
            for (JsonElement e : value(o.get("earliest"), req, record).getAsJsonArray()) {
                first = first == null || day(e.getAsString()) < day(first) ? e.getAsString() : first;
            }
            return first == null ? JsonNull.INSTANCE : new JsonPrimitive(first);
        } else if (o.has("rows")) {
            // {"rows": "name", "set": {...}}: an object per numbered group of the request (name_1, pic_1_1 ...);
            // with "names", one per "#"-part of the request field, its "-"-parts under those names
            String field = str(o, "rows");
            String[] parts = o.has("names") ? String.valueOf(req.get(field)).split("#") : new String[0];
            JsonArray rows = new JsonArray();
            for (int n = 1; n <= parts.length || !o.has("names") && req.containsKey(field + "_" + n); n++) {
                Map<String, String> one = numbered(req, n);
                String[] cols = n <= parts.length ? parts[n - 1].split("-") : new String[0];
                for (int i = 0; i < cols.length && i < o.getAsJsonArray("names").size(); i++) {
                    one.put(o.getAsJsonArray("names").get(i).getAsString(), cols[i]);
                }
                JsonObject row = new JsonObject();
                assign(o, row, one);
                rows.add(row);
            }
            return rows;
        } else if (o.has("kind") || o.has("table")) {
            JsonElement out = data(o, req);
            return out == null ? JsonNull.INSTANCE : out;
        }
        Map.Entry<String, JsonElement> map = o.entrySet().iterator().next();
        JsonElement mapped = map.getValue().getAsJsonObject().get(String.valueOf(req.get(map.getKey())));
        return mapped == null ? JsonNull.INSTANCE : mapped;
    }

    private static long day(String date) {
        String[] p = date.split("-");
        return Long.parseLong(p[0]) * 10000 + Long.parseLong(p[1]) * 100 + Long.parseLong(p[2]);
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
        String title = english(route.get("title"), req).getAsString();
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(esc(title)).append("</title></head><body><h3>")
                .append(esc(title)).append("</h3><table border=\"1\">");
        for (JsonObject o : select(route, table(str(route, "table")), req)) {
            sb.append("<tr>");
            for (Map.Entry<String, JsonElement> f : english(o, req).getAsJsonObject().entrySet()) {
                sb.append("<td>").append(esc(text(f.getValue()))).append("</td>");
            }
            sb.append("</tr>");
        }
        return sb.append("</table>").append(route.has("script") ? str(route, "script") : "").append("</body></html>").toString();
    }

    /** With lang=en, a copy of the reply with each text that the table "english" lists ("cn") in English ("en"). */
    private JsonElement english(JsonElement e, Map<String, String> req) {
        if (!"en".equals(req.get("lang")) || e == null) {
            return e;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            JsonObject word = find(table("english"), "cn", e.getAsString());
            return word == null ? e : word.get("en");
        }
        JsonElement copy = e.deepCopy();
        if (e.isJsonArray()) {
            for (int i = 0; i < copy.getAsJsonArray().size(); i++) {
                copy.getAsJsonArray().set(i, english(copy.getAsJsonArray().get(i), req));
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : copy.getAsJsonObject().entrySet()) {
                f.setValue(english(f.getValue(), req));
            }
        }
        return copy;
    }

    /**
     * Keeps each posted picture (a base64 field holding a JPEG or PNG) in the table "uploads" and puts the
     * path it is served at in the field's place, so the records name that path.
     */
    private void keepPictures(Map<String, String> req) {
        for (Map.Entry<String, String> e : req.entrySet()) {
            byte[] bytes;
            try {
                bytes = e.getValue().length() < 64 ? null : Base64.getMimeDecoder().decode(e.getValue());
            } catch (IllegalArgumentException notBase64) {
                bytes = null;
            }
            boolean png = bytes != null && bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P';
            if (png || bytes != null && bytes.length > 3 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8) {
                JsonObject upload = new JsonObject();
                upload.addProperty("Path", "upload/" + (table("uploads").size() + 1) + (png ? ".png" : ".jpg"));
                upload.addProperty("Data", Base64.getEncoder().encodeToString(bytes));
                table("uploads").add(upload);
                e.setValue(upload.get("Path").getAsString());
            }
        }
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
