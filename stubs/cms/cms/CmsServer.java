// Stand-in for the school CMS at config.json's cms_url (its schools/, notifications/, sso/ and fusion/ pages): every
// call of ApiService, NotificationService and FusionService, answered over HTTPS on localhost from the JSON files in
// <data folder>/<school id>/. Run: java stubs/cms/cms/CmsServer.java [port] [data folder]
package cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CmsServer {
    private static final String DENIED = "Authorization has been denied for this request.";
    private static final List<String> FILES = List.of("Schedule", "Facilities", "EventClosures", "Clubs", "Intramurals",
            "Programs", "Ads", "notifications");
    // In data files "{{day}}", "{{day+2}}", "{{day-1}}" stand for today's date (yyyy-MM-dd) moved by that many days,
    // "{{cms}}" for this server's base URL.
    private static final Pattern DAY = Pattern.compile("\\{\\{day([+-]\\d+)?\\}\\}");

    private final Path data;
    private final String base;
    private final Path storedDir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, List<Object>> stored = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18443;
        CmsServer cms = start(port, Paths.get(args.length > 1 ? args[1] : "stubs/cms/data"));
        System.out.println("CMS on https://localhost:" + port + ", storing in " + cms.storedDir);
    }

    /** Serves dataDir on https://localhost:port with dataDir/../localhost.p12; stores posts in memory and under
     *  the folder named by the system property cms.stored (a new temporary folder without it). */
    public static CmsServer start(int port, Path dataDir) throws Exception {
        String folder = System.getProperty("cms.stored");
        return new CmsServer(port, dataDir, folder != null ? Paths.get(folder) : Files.createTempDirectory("cms-stored"));
    }

    private CmsServer(int port, Path dataDir, Path storedDir) throws Exception {
        data = dataDir;
        base = "https://localhost:" + port;
        this.storedDir = Files.createDirectories(storedDir);
        for (String kind : List.of("feedback", "events", "registrations", "settings")) stored.put(kind, new ArrayList<>());
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dataDir.toAbsolutePath().getParent().resolve("localhost.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cms");
            t.setDaemon(true);
            return t;
        });
        https.setExecutor(executor);
        https.createContext("/", this::handle);
        https.start();
        server = https;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** What was stored of a kind (feedback, events, registrations, settings), oldest first. */
    public List<Object> stored(String kind) {
        List<Object> records = stored.get(kind);
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) q.putAll(form(body));
            route(ex, ex.getRequestURI().getPath(), ex.getRequestMethod(), q, body);
        } catch (Exception e) {
            e.printStackTrace();
            error(ex, 500, e.toString());
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, String method, Map<String, String> q, String body) throws IOException {
        boolean post = method.equals("POST");
        if (path.startsWith("/stored/")) {
            if (stored.containsKey(path.substring(8))) send(ex, 200, "application/json", Json.write(stored(path.substring(8))));
            else error(ex, 404, "Nothing is stored as " + path.substring(8));
        } else if (path.startsWith("/schools/images/")) {
            image(ex, null, path.substring(16));
        } else if (path.startsWith("/pages/")) {
            page(ex, path.substring(7));
        } else if (path.equals("/notifications/register.php") && post) {
            register(ex, q);
        } else if (path.equals("/notifications/settings.php")) {
            settings(ex, q.get("devicetoken"), post ? body : null);
        } else if (path.equals("/sso/login/login-finish.php")) {
            loginFinish(ex, q);
        } else if (path.equals("/sso/ids.php")) {
            ids(ex, q.get("schoolid"), "AppBarcodeIdNumber");
        } else if (path.startsWith("/fusion/api/")) {
            fusion(ex, path.substring(12));
        } else if (!List.of("/schools/download.php", "/schools/menu.php", "/schools/occupancy.php", "/schools/textrss.php",
                "/schools/rss.php", "/schools/feedback.php", "/schools/logevent.php", "/sso/login/login-start.php").contains(path)) {
            error(ex, 404, "No such page: " + path);
        } else {
            String id = path.equals("/sso/login/login-start.php") ? q.get("id") : q.get("schoolid");
            Path school = id == null || !id.matches("\\d+") ? null : data.resolve(id);
            String page = path.substring(path.lastIndexOf('/') + 1);
            if (school == null || !Files.isDirectory(school)) {
                error(ex, 404, "Unknown school id: " + id);
            } else if (post != (page.equals("feedback.php") || page.equals("logevent.php"))) {
                error(ex, 405, "Not allowed: " + method + " " + path);
            } else if (page.equals("download.php")) {
                download(ex, school, q);
            } else if (page.equals("feedback.php")) {
                feedback(ex, q);
            } else if (page.equals("logevent.php")) {
                logEvent(ex, q);
            } else if (page.equals("login-start.php")) {
                loginStart(ex, school, id);
            } else {
                json(ex, school.resolve(page.replace(".php", ".json")));
            }
        }
    }

    private void download(HttpExchange ex, Path school, Map<String, String> q) throws IOException {
        String file = String.valueOf(q.get("file"));
        if (FILES.contains(file)) {
            json(ex, school.resolve(file + ".json"));
        } else if (file.equals("Ad")) {
            image(ex, school, "ad-" + q.get("id") + ".png");
        } else if (file.equals("Brochure") && Files.exists(school.resolve("pages/brochure-" + school.getFileName() + ".pdf"))) {
            // The brochure is a page of its own: this sends the app on to it.
            ex.getResponseHeaders().set("Location", base + "/pages/brochure-" + school.getFileName() + ".pdf");
            send(ex, 302, "text/plain", "");
        } else {
            error(ex, 404, "No such file: " + file);
        }
    }

    private void feedback(HttpExchange ex, Map<String, String> q) throws IOException {
        for (String field : List.of("name", "email", "comments")) {
            if (blank(q.get(field))) {
                error(ex, 400, "The " + field + " field is required.");
                return;
            }
        }
        store("feedback", record(q, "schoolid", "name", "email", "subject", "comments"));
        send(ex, 200, "application/json", Json.write("Success."));
    }

    private void logEvent(HttpExchange ex, Map<String, String> q) throws IOException {
        if (blank(q.get("name"))) {
            error(ex, 400, "The name field is required.");
            return;
        }
        store("events", record(q, "schoolid", "name", "message"));
        send(ex, 200, "application/json", Json.write("Success."));
    }

    private void register(HttpExchange ex, Map<String, String> q) throws IOException {
        String school = q.get("schoolid");
        if (blank(q.get("devicetoken")) || school == null || !school.matches("\\d+") || !Files.isDirectory(data.resolve(school))) {
            error(ex, 400, "A device token and a known school id are required.");
            return;
        }
        store("registrations", record(q, "schoolid", "appname", "appversion", "appplatform", "devicetoken", "devicename",
                "devicemodel", "deviceversion"));
        send(ex, 200, "application/json", Json.write(Map.of("value", "Device registered.")));
    }

    /** GET: the categories of the token's school with its stored choices; POST (body): stores new choices. */
    @SuppressWarnings("unchecked")
    private void settings(HttpExchange ex, String token, String body) throws IOException {
        Map<String, Object> device = null;
        for (Object r : stored("registrations")) {
            if (((Map<String, Object>) r).get("devicetoken").equals(token)) device = (Map<String, Object>) r;
        }
        if (device == null) {
            error(ex, 404, "The device token " + token + " is not registered.");
            return;
        }
        List<Object> categories = (List<Object>) readJson(data.resolve(device.get("schoolid") + "/categories.json"));
        Map<String, Map<String, Object>> byCode = new LinkedHashMap<>();
        for (Object c : categories) byCode.put((String) ((Map<String, Object>) c).get("notification_category_code"), (Map<String, Object>) c);
        for (Object r : stored("settings")) {
            if (((Map<String, Object>) r).get("devicetoken").equals(token)) apply(byCode, (List<Object>) ((Map<String, Object>) r).get("settings"));
        }
        if (body == null) {
            send(ex, 200, "application/json", Json.write(categories));
            return;
        }
        List<Object> choices = (List<Object>) new Json(body).value();
        for (Object o : choices) {
            Map<String, Object> choice = (Map<String, Object>) o;
            Map<String, Object> category = byCode.get(choice.get("notification_category_code"));
            if (category == null || !(choice.get("accept_notifications") instanceof Boolean)) {
                error(ex, 400, "Unknown category or choice: " + Json.write(choice));
                return;
            }
            if (!(Boolean) choice.get("accept_notifications") && !(Boolean) category.get("can_opt_out_yesno")) {
                error(ex, 400, "Notifications of " + category.get("notification_category_name") + " cannot be turned off.");
                return;
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("devicetoken", token);
        r.put("settings", choices);
        store("settings", r);
        send(ex, 200, "application/json", Json.write(Map.of("value", "Notification settings saved.")));
    }

    @SuppressWarnings("unchecked")
    private static void apply(Map<String, Map<String, Object>> byCode, List<Object> choices) {
        for (Object o : choices) {
            Map<String, Object> choice = (Map<String, Object>) o;
            byCode.get(choice.get("notification_category_code")).put("accept_notifications", choice.get("accept_notifications"));
        }
    }

    @SuppressWarnings("unchecked")
    private void loginStart(HttpExchange ex, Path school, String id) throws IOException {
        StringBuilder page = new StringBuilder("<html><body><h1>Sign in</h1>"
                + "<form action=\"login-finish.php\" method=\"get\"><input type=\"hidden\" name=\"id\" value=\"" + id + "\">"
                + "<select name=\"user\">");
        for (Object u : (List<Object>) readJson(school.resolve("users.json"))) {
            page.append("<option>").append(((Map<String, Object>) u).get("user")).append("</option>");
        }
        page.append("</select><input type=\"password\" name=\"password\"><input type=\"submit\" value=\"Sign in\"></form></body></html>");
        send(ex, 200, "text/html", page.toString());
    }

    /** Signs a user of the school in with user and password; the new token goes out in the Fusion-Token header. */
    @SuppressWarnings("unchecked")
    private void loginFinish(HttpExchange ex, Map<String, String> q) throws IOException {
        String id = String.valueOf(q.get("id"));
        Path file = data.resolve(id.matches("\\d+") ? id : "-").resolve("users.json");
        if (Files.exists(file)) {
            for (Object o : (List<Object>) readJson(file)) {
                Map<String, Object> user = (Map<String, Object>) o;
                if (user.get("user").equals(q.get("user")) && user.get("password").equals(q.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    user.put("schoolid", id);
                    users.put(token, user);
                    // The app matches "Fusion-Token" exactly; Headers.add would send "Fusion-token", putAll keeps the case.
                    ex.getResponseHeaders().putAll(Map.of("Fusion-Token", List.of(token)));
                    send(ex, 200, "text/html", "<html><body>Signed in as " + user.get("name") + ".</body></html>");
                    return;
                }
            }
        }
        send(ex, 401, "text/html", "<html><body>Unknown user or wrong password.</body></html>");
    }

    /** The barcode ids of the bearer token's user: [{key: id}], or [] while the user has none. */
    private void ids(HttpExchange ex, String school, String key) throws IOException {
        Map<String, Object> user = user(ex, school);
        if (user != null) send(ex, 200, "application/json", Json.write(idList(user, key)));
    }

    private static List<Object> idList(Map<String, Object> user, String key) {
        List<Object> ids = new ArrayList<>();
        if (!blank((String) user.get("AppBarcodeIdNumber"))) ids.add(Map.of(key, user.get("AppBarcodeIdNumber")));
        return ids;
    }

    private void fusion(HttpExchange ex, String call) throws IOException {
        if (!List.of("version", "features", "ids", "appbarcodeid").contains(call)) {
            error(ex, 404, "No such call: " + call);
            return;
        }
        Map<String, Object> user = user(ex, null);
        if (user == null) return;
        Object answer = call.equals("version") ? Map.of("Version", "1.0")
                : call.equals("features") ? Map.of("AppBarcode", !idList(user, "").isEmpty())
                : idList(user, call.equals("ids") ? "AppBarcodeIdNumber" : "AppBarcodeId");
        send(ex, 200, "application/json", Json.write(answer));
    }

    /** The user of the request's bearer token (of that school unless school is null); answers the denial otherwise. */
    private Map<String, Object> user(HttpExchange ex, String school) throws IOException {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        Map<String, Object> user = auth.startsWith("Bearer ") ? users.get(auth.substring(7)) : null;
        if (user == null || (school != null && !school.equals(user.get("schoolid")))) {
            send(ex, 401, "text/plain", DENIED);
            return null;
        }
        return user;
    }

    /** A web page or document that menu links and the brochure point to: pages/<name> of any school. */
    private void page(HttpExchange ex, String name) throws IOException {
        try (var schools = Files.list(data)) {
            for (Path dir : schools.toList()) {
                Path file = dir.resolve("pages").resolve(name);
                if (Files.isRegularFile(file)) {
                    send(ex, 200, name.endsWith(".pdf") ? "application/pdf" : "text/html", Files.readAllBytes(file));
                    return;
                }
            }
        }
        error(ex, 404, "No such page: " + name);
    }

    private void image(HttpExchange ex, Path school, String name) throws IOException {
        try (var schools = Files.list(data)) {
            for (Path dir : school != null ? List.of(school) : schools.toList()) {
                Path drawn = dir.resolve("images").resolve(name);
                if (Files.exists(drawn)) {
                    send(ex, 200, "image/png", Files.readAllBytes(drawn));
                    return;
                }
                Path file = dir.resolve("images.json");
                Object colour = Files.exists(file) ? ((Map<?, ?>) readJson(file)).get(name) : null;
                if (colour != null) {
                    // "#RRGGBB WIDTHxHEIGHT"
                    String[] parts = colour.toString().split("[ x]");
                    send(ex, 200, "image/png", png(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                            Integer.parseInt(parts[0].substring(1), 16)));
                    return;
                }
            }
        }
        error(ex, 404, "No such image: " + name);
    }

    /** A solid-colour PNG. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(rows)) {
            for (int y = 0; y < height; y++) {
                z.write(0);
                for (int x = 0; x < width; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", rows.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] bytes) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(bytes);
        out.writeInt(bytes.length);
        out.writeBytes(type);
        out.write(bytes);
        out.writeInt((int) crc.getValue());
    }

    private void store(String kind, Object record) throws IOException {
        List<Object> records = stored.get(kind);
        synchronized (records) {
            records.add(record);
            Files.writeString(storedDir.resolve(kind + ".jsonl"), Json.write(record) + "\n", StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        }
    }

    private static Map<String, Object> record(Map<String, String> q, String... fields) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String f : fields) r.put(f, q.get(f));
        return r;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A data file's text with its dates and base URL filled in. */
    private String dated(Path file) throws IOException {
        Matcher m = DAY.matcher(Files.readString(file).replace("{{cms}}", base));
        return m.replaceAll(d -> LocalDate.now().plusDays(d.group(1) == null ? 0 : Integer.parseInt(d.group(1))).toString());
    }

    private Object readJson(Path file) throws IOException {
        return new Json(dated(file)).value();
    }

    private void json(HttpExchange ex, Path file) throws IOException {
        if (Files.exists(file)) send(ex, 200, "application/json", dated(file));
        else error(ex, 404, "No data: " + data.relativize(file));
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        send(ex, status, "application/json", Json.write(Map.of("value", message)));
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    /** Just enough JSON: objects to LinkedHashMap, arrays to ArrayList, numbers to Double. */
    static class Json {
        private final String s;
        private int i;

        Json(String text) {
            s = text;
        }

        Object value() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                while (next() != '}') {
                    String key = (String) value();
                    next();
                    map.put(key, value());
                    if (next() == ',') i++;
                }
                i++;
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                while (next() != ']') {
                    list.add(value());
                    if (next() == ',') i++;
                }
                i++;
                return list;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if ("bfnrt".indexOf(ch) >= 0) {
                            ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
                        }
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            return word.equals("null") ? null : word.equals("true") || word.equals("false") ? (Object) Boolean.valueOf(word)
                    : Double.valueOf(word);
        }

        /** Skips whitespace and a colon; the next character. */
        private char next() {
            while (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ':') i++;
            return s.charAt(i);
        }

        static String write(Object o) {
            if (o == null || o instanceof Boolean) return String.valueOf(o);
            if (o instanceof Double) {
                double d = (Double) o;
                return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
            }
            if (o instanceof Number) return o.toString();
            StringBuilder b = new StringBuilder();
            if (o instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(b.length() == 0 ? "{" : ",").append(write(e.getKey())).append(':').append(write(e.getValue()));
                }
                return b.length() == 0 ? "{}" : b.append('}').toString();
            }
            if (o instanceof List) {
                for (Object e : (List<?>) o) b.append(b.length() == 0 ? "[" : ",").append(write(e));
                return b.length() == 0 ? "[]" : b.append(']').toString();
            }
            b.append('"');
            for (char ch : o.toString().toCharArray()) {
                if (ch == '"' || ch == '\\') b.append('\\').append(ch);
                else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                else b.append(ch);
            }
            return b.append('"').toString();
        }
    }
}
