// Stand-in for the app's backend (the web service behind ".../frontend/web/index.php?r=ROUTE") and
// for its SMS service: an HTTP server on the JDK's com.sun.net.httpserver that the app reaches
// through the JVM proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), whatever host
// a URL names. It dispatches on the "r" parameter, keeps everything in memory (fresh on each
// start), seeds what an administrator enters from seed.json and stores uploads under a temporary
// directory, served back at http://backend.college.example/uploads/NAME.
// This file is the core: HTTP, parsing, dispatch, replies, the store and the shared helpers. The
// routes live in the *Routes files, one per area.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class BackendServer {

    /** Host the replies name in the URLs they hand out (any host reaches the server). */
    public static final String HOST = "http://backend.college.example";

    /** An 8x8 PNG written as uploads/seed.png at start; the seed's images point at it. */
    private static final String SEED_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGNwa9qCFTEMLQkAA3NfAQ/ZfWEAAAAASUVORK5CYII=";

    /** What the update check offers for download: bytes that are no signed APK. */
    static final String APK_NAME = "android_college.apk";

    public interface Route {
        JSONObject handle(Req q) throws Exception;
    }

    /** How a list shows one stored row. */
    public interface View {
        JSONObject of(JSONObject row) throws JSONException;
    }

    /** One request: the parameters of its query string and body, and the URLs of the files its
     * multipart body brought (stored under the uploads directory). */
    public static final class Req {
        public final Map<String, String> params = new LinkedHashMap<>();
        public final List<String> files = new ArrayList<>();

        /** The parameter's value, "" when absent (a literal "null" counts as absent). */
        public String get(String key) {
            String v = params.get(key);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        public boolean has(String key) {
            return !get(key).isEmpty();
        }

        public int num(String key, int def) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static final Map<String, Route> ROUTES = new HashMap<>();
    static final Map<String, List<JSONObject>> TABLES = new HashMap<>();
    static final Map<String, Integer> IDS = new HashMap<>();
    static final Map<String, String> CODES = new HashMap<>();
    static JSONObject seed = new JSONObject();
    static Path uploads;
    static Double offeredVersion;
    private static HttpServer server;
    private static final SecureRandom RANDOM = new SecureRandom();

    // ---------------------------------------------------------------- start, stop, test hooks

    /** Starts on the port (0 = a free one) with a fresh store; returns the bound port. */
    public static int start(int port) {
        stopServer();
        synchronized (BackendServer.class) {
            try {
                reset();
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", BackendServer::exchange);
            server.start();
            return server.getAddress().getPort();
        }
    }

    /** Stops the server and drops the version override. */
    public static void stop() {
        stopServer();
        synchronized (BackendServer.class) {
            offeredVersion = null;
        }
    }

    /** Stopping waits for a request in progress, which needs the lock: so it runs without it. */
    private static void stopServer() {
        HttpServer old;
        synchronized (BackendServer.class) {
            old = server;
            server = null;
        }
        if (old != null) {
            old.stop(0);
        }
    }

    /** The last SMS code sent to the mobile, or null. */
    public static synchronized String lastCode(String mobile) {
        return CODES.get(mobile);
    }

    /** Overrides the app version system/checkforupdate offers (the seed's again after stop). */
    public static synchronized void setOfferedVersion(double version) {
        offeredVersion = version;
    }

    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in listening on 127.0.0.1:" + port);
    }

    private static void reset() throws IOException {
        TABLES.clear();
        IDS.clear();
        CODES.clear();
        if (uploads != null) {
            java.io.File[] old = uploads.toFile().listFiles();
            for (java.io.File f : old == null ? new java.io.File[0] : old) {
                f.delete();
            }
            uploads.toFile().delete();
        }
        uploads = Files.createTempDirectory("backend-uploads");
        Files.write(uploads.resolve("seed.png"), Base64.getDecoder().decode(SEED_PNG));
        Files.write(uploads.resolve(APK_NAME), "not a signed package".getBytes(StandardCharsets.UTF_8));
        Path file = Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        try {
            seed = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad seed file " + file + ": " + e.getMessage());
        }
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray rows = seed.optJSONArray(name);
            if (rows == null) {
                continue;
            }
            List<JSONObject> list = table(name);
            for (int i = 0; i < rows.length(); i++) {
                list.add(copy(rows.optJSONObject(i)));
            }
        }
        ROUTES.clear();
        ROUTES.put("", q -> new JSONObject().put("success", true).put("message", "ok"));
        AccountRoutes.register();
        HomeRoutes.register();
        ExpressRoutes.register();
        TimeBankRoutes.register();
        InfoRoutes.register();
        MarketRoutes.register();
        WalletProjectRoutes.register();
        ProfileRoutes.register();
    }

    static void route(String name, Route route) {
        ROUTES.put(norm(name), route);
    }

    /** "v1/fleamarket/imageupload/?apptime=1" and "/student/signin/" name routes too. */
    static String norm(String r) {
        int cut = r.indexOf('?');
        if (cut >= 0) {
            r = r.substring(0, cut);
        }
        r = r.trim();
        while (r.startsWith("/")) {
            r = r.substring(1);
        }
        while (r.endsWith("/")) {
            r = r.substring(0, r.length() - 1);
        }
        return r;
    }

    // ---------------------------------------------------------------- HTTP

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path != null && path.startsWith("/uploads/")) {
                serveFile(ex, path.substring("/uploads/".length()));
                return;
            }
            JSONObject reply;
            synchronized (BackendServer.class) {
                try {
                    reply = dispatch(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = fail("server error: " + e);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static JSONObject dispatch(HttpExchange ex) throws Exception {
        Req q = new Req();
        parseQuery(ex.getRequestURI().getRawQuery(), q.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null) {
            if (type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, q);
            } else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), q.params);
            }
        }
        String r = q.params.get("r");
        Route route = ROUTES.get(norm(r == null ? "" : r));
        return route == null ? fail("unknown route: " + r) : route.handle(q);
    }

    private static void serveFile(HttpExchange ex, String name) throws IOException {
        Path file = uploads == null ? null : uploads.resolve(name).normalize();
        if (file == null || !file.startsWith(uploads) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits on '&' only, so the "?" inside "r=v1/x/upload/?apptime=1" stays in r. */
    static void parseQuery(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String type, Req q) throws IOException {
        String boundary = null;
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) {
                boundary = part.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if (name != null) {
                if (fileName == null) {
                    q.params.put(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
                } else if (dataEnd > dataStart) {
                    String stored = nextId("upload") + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                    Files.write(uploads.resolve(stored), java.util.Arrays.copyOfRange(body, dataStart, dataEnd));
                    q.files.add(HOST + "/uploads/" + stored);
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) {
                    return part.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- replies

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("stat", "1").put("msg", "ok");
    }

    static JSONObject ok(Object data) throws JSONException {
        return ok().put("data", data);
    }

    static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("stat", "0").put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A reply whose fields sit at the top level beside stat and msg. */
    static JSONObject top(JSONObject fields) throws JSONException {
        JSONObject reply = ok();
        for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("stat") && !key.equals("msg")) {
                reply.put(key, fields.get(key));
            }
        }
        return reply;
    }

    /** The first of the keys the request lacks, or null when it has them all. */
    static String missing(Req q, String... keys) {
        for (String key : keys) {
            if (!q.has(key)) {
                return key;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- paging

    /** The page asked for: "page" is 1-based (0 and 1 both give the first page); the size comes
     * from size, limit or pagesize (10 when absent); with no page and no size, one page of all. */
    static final class Page {
        final int page;
        final int cnt;
        final JSONArray lists = new JSONArray();

        Page(List<JSONObject> rows, Req q, View view) throws JSONException {
            String sizeText = q.has("size") ? q.get("size") : q.has("limit") ? q.get("limit") : q.get("pagesize");
            cnt = rows.size();
            int size;
            if (!q.has("page") && sizeText.isEmpty()) {
                size = Math.max(cnt, 1);
                page = 1;
            } else {
                int s;
                try {
                    s = Integer.parseInt(sizeText);
                } catch (NumberFormatException e) {
                    s = 10;
                }
                size = s > 0 ? s : 10;
                page = Math.max(q.num("page", 1), 1);
            }
            for (int i = (page - 1) * size; i < Math.min(cnt, page * size); i++) {
                lists.put(view.of(rows.get(i)));
            }
        }
    }

    /** {stat, msg, cnt, page, lists} (the first version's list replies). */
    static JSONObject pageTop(List<JSONObject> rows, Req q, View view) throws JSONException {
        Page p = new Page(rows, q, view);
        return ok().put("cnt", p.cnt).put("page", p.page).put("lists", p.lists);
    }

    static JSONObject pageTop(List<JSONObject> rows, Req q) throws JSONException {
        return pageTop(rows, q, BackendServer::copy);
    }

    /** {stat, msg, cnt, data: {cnt, page, lists}} (the second version's list replies; some
     * screens read cnt beside stat, others under data). */
    static JSONObject pageData(List<JSONObject> rows, Req q, View view) throws JSONException {
        Page p = new Page(rows, q, view);
        return ok(new JSONObject().put("cnt", p.cnt).put("page", p.page).put("lists", p.lists)).put("cnt", p.cnt);
    }

    static JSONObject pageData(List<JSONObject> rows, Req q) throws JSONException {
        return pageData(rows, q, BackendServer::copy);
    }

    // ---------------------------------------------------------------- store

    static List<JSONObject> table(String name) {
        List<JSONObject> rows = TABLES.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            TABLES.put(name, rows);
        }
        return rows;
    }

    /** Ids are numbers counted per table, above any seeded id. */
    static String nextId(String table) {
        Integer last = IDS.get(table);
        if (last == null) {
            last = 0;
            for (JSONObject row : table(table)) {
                try {
                    last = Math.max(last, Integer.parseInt(row.optString("id")));
                } catch (NumberFormatException ignored) {
                    // a non-numeric seeded id does not count
                }
            }
        }
        IDS.put(table, last + 1);
        return String.valueOf(last + 1);
    }

    /** Stores the row with a new id and its creation time (as create_time and create_at). */
    static JSONObject insert(String table, JSONObject row) throws JSONException {
        if (row.optString("id").isEmpty()) {
            row.put("id", nextId(table));
        }
        String now = now();
        if (!row.has("create_time")) {
            row.put("create_time", now);
        }
        if (!row.has("create_at")) {
            row.put("create_at", now);
        }
        table(table).add(row);
        return row;
    }

    static JSONObject byId(String table, String id) {
        return first(table, "id", id);
    }

    /** The first row whose keys equal the values (pairs key, value). */
    static JSONObject first(String table, String... kv) {
        List<JSONObject> rows = where(table, kv);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Rows whose keys equal the values; an empty value does not filter. */
    static List<JSONObject> where(String table, String... kv) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (matches(row, kv)) {
                out.add(row);
            }
        }
        return out;
    }

    static boolean matches(JSONObject row, String... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null && !kv[i + 1].isEmpty() && !kv[i + 1].equals(row.optString(kv[i]))) {
                return false;
            }
        }
        return true;
    }

    static List<JSONObject> filter(List<JSONObject> rows, Predicate<JSONObject> keep) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) {
            if (keep.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    /** A new list, newest row first. */
    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    /** Rows whose key holds the text (case-insensitive) in one of the keys; "" keeps all. */
    static List<JSONObject> search(List<JSONObject> rows, String text, String... keys) {
        if (text.isEmpty()) {
            return rows;
        }
        String needle = text.toLowerCase();
        return filter(rows, row -> {
            for (String key : keys) {
                if (row.optString(key).toLowerCase().contains(needle)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Exact count of rows matching the pairs key, value. */
    static int count(String table, String... kv) {
        return where(table, kv).size();
    }

    /** Adds the relation row when absent, removes it when present; true when it is now present. */
    static boolean toggle(String table, String... kv) throws JSONException {
        JSONObject row = first(table, kv);
        if (row != null) {
            table(table).remove(row);
            return false;
        }
        JSONObject added = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            added.put(kv[i], kv[i + 1]);
        }
        insert(table, added);
        return true;
    }

    /** A row made of the request's values under the given keys ("" for the absent). */
    static JSONObject fromReq(Req q, String... keys) throws JSONException {
        JSONObject row = new JSONObject();
        for (String key : keys) {
            row.put(key, q.get(key));
        }
        return row;
    }

    /** Copies the request's non-empty values under the keys into the row. */
    static void update(JSONObject row, Req q, String... keys) throws JSONException {
        for (String key : keys) {
            if (q.has(key)) {
                row.put(key, q.get(key));
            }
        }
    }

    static JSONObject copy(JSONObject o) {
        try {
            return o == null ? new JSONObject() : new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static int toInt(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double toDouble(String text, double def) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String randomCode() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }

    /** A seeded object (about-us text, conditions, version...), empty when the seed lacks it. */
    static JSONObject seedObject(String name) {
        JSONObject o = seed.optJSONObject(name);
        return o == null ? new JSONObject() : o;
    }

    // ---------------------------------------------------------------- users

    static JSONObject user(String id) {
        return id == null || id.isEmpty() ? null : first("users", "id", id);
    }

    static JSONObject userByMobile(String mobile) {
        return mobile == null || mobile.isEmpty() ? null : first("users", "telphone", mobile);
    }

    static String collegeName(String collegeId) {
        JSONObject college = collegeId.isEmpty() ? null : byId("colleges", collegeId);
        return college == null ? "" : college.optString("name");
    }

    /** What the replies show of a user: everything but the password, with the names the screens
     * read (user_id, telphone and mobile, college and college_name, points and point). */
    static JSONObject userView(JSONObject u) throws JSONException {
        JSONObject v = copy(u);
        v.remove("passwd");
        v.put("user_id", u.optString("id"));
        v.put("mobile", u.optString("telphone"));
        String college = collegeName(u.optString("college_id"));
        v.put("college", college);
        v.put("college_name", college);
        v.put("points", u.optInt("points"));
        v.put("point", String.valueOf(u.optInt("points")));
        v.put("money", u.optDouble("money", 0));
        return v;
    }

    /** The user's name as lists show it: the real name of a teacher, else the nickname. */
    static String displayName(JSONObject u) {
        if (u == null) {
            return "";
        }
        String name = "2".equals(u.optString("role")) ? u.optString("realname") : u.optString("nickname");
        return name.isEmpty() ? u.optString("telphone") : name;
    }

    // ---------------------------------------------------------------- messages, uploads

    /** Stores a message for the user; type "1" system, "2" express, "project", "timebank"... */
    static JSONObject message(String userId, String type, String text, JSONObject extra) throws JSONException {
        JSONObject m = extra == null ? new JSONObject() : extra;
        m.put("user_id", userId).put("type", type).put("message", text).put("msg", text)
                .put("time", now()).put("is_read", "0");
        insert("messages", m);
        m.put("msg_id", m.optString("id"));
        return m;
    }

    /** data{picUrl} for a one-file upload, refused when no file came. */
    static JSONObject picReply(Req q) throws JSONException {
        if (q.files.isEmpty()) {
            return fail("请选择图片");
        }
        return ok(new JSONObject().put("picUrl", q.files.get(0)));
    }
}
