// Stand-in server for the servers the app names: smarthome-api.example (Google Assistant device lists),
// iot-state-api.example (hub state), device-api.example (notifications, device links), auth-api.example
// (Cognito sub after a social sign-in), server.example (command posts, schedules), (www.)devicecloud.example
// (device cloud records) and api.openweathermap.org (weather, from weather.json beside this file).
// No real service is rebuilt: it keeps what it is sent and answers from it. HTTP on 127.0.0.1:80, HTTPS on
// 127.0.0.1:443 with the key in the keystore named by -Djavax.net.ssl.trustStore (hosts.txt points the names here).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** One request as received; headers keep the server's key spelling, use header(name) to read one. */
    public record Received(String host, String method, String path, String query,
                           Map<String, List<String>> headers, String body) {
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet())
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            return null;
        }
    }

    private static final List<Received> REQUESTS = new CopyOnWriteArrayList<>();
    /** GrillNumber -> the hub's desired state (CID, state, CMD_LST ...), merged from each PATCH. */
    private static final Map<String, Map<String, Object>> HUB_STATES = new ConcurrentHashMap<>();
    /** Each s.php save on server.example or devicecloud.example: host, n, d, c. */
    private static final List<Map<String, String>> COMMANDS = new CopyOnWriteArrayList<>();
    /** "d/n" (e.g. "Brand1X/DState.ds") -> the last saved c, served at /iGloo/database/d/n. */
    private static final Map<String, String> CLOUD_RECORDS = new ConcurrentHashMap<>();
    /** Each form posted to /iGloo/schedule/create.php: d (device), c (command JSON), time (HH:MM), days (comma-separated). */
    private static final List<Map<String, String>> SCHEDULES = new CopyOnWriteArrayList<>();
    /** userId -> (device id -> device object) as created and deleted on smarthome-api. */
    private static final Map<String, Map<String, Object>> GOOGLE_DEVICES = new ConcurrentHashMap<>();
    /** Bodies posted to device-api /trigger-notification and /add-device. */
    private static final List<Map<String, Object>> NOTIFICATIONS = new CopyOnWriteArrayList<>();
    private static final List<Map<String, Object>> DEVICE_LINKS = new CopyOnWriteArrayList<>();

    private static HttpServer http;
    private static HttpsServer https;

    private StandInServer() {
    }

    /** Binds 127.0.0.1:80 and :443 once; later calls do nothing while it runs. */
    public static synchronized void start() throws Exception {
        if (http != null) return;
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(Path.of(store))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer hs = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        hs.setHttpsConfigurator(new HttpsConfigurator(ssl));
        h.createContext("/", StandInServer::handle);
        hs.createContext("/", StandInServer::handle);
        h.start();
        hs.start();
        http = h;
        https = hs;
    }

    public static void stop() {
        HttpServer h;
        HttpsServer hs;
        synchronized (StandInServer.class) { // a request being handled holds this lock: stop outside it
            if (http == null) return;
            h = http;
            hs = https;
            http = null;
            https = null;
        }
        h.stop(0);
        hs.stop(0);
    }

    /** Clears everything kept. */
    public static void reset() {
        REQUESTS.clear();
        HUB_STATES.clear();
        COMMANDS.clear();
        CLOUD_RECORDS.clear();
        SCHEDULES.clear();
        GOOGLE_DEVICES.clear();
        NOTIFICATIONS.clear();
        DEVICE_LINKS.clear();
    }

    public static List<Received> requests() { return REQUESTS; }
    public static Map<String, Map<String, Object>> hubStates() { return HUB_STATES; }
    public static List<Map<String, String>> commands() { return COMMANDS; }
    public static Map<String, String> cloudRecords() { return CLOUD_RECORDS; }
    public static List<Map<String, String>> schedules() { return SCHEDULES; }
    public static Map<String, Map<String, Object>> googleDevices() { return GOOGLE_DEVICES; }
    public static List<Map<String, Object>> notifications() { return NOTIFICATIONS; }
    public static List<Map<String, Object>> deviceLinks() { return DEVICE_LINKS; }

    private static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("stand-in server: " + method + " " + host + " " + path);
        Received r = new Received(host, method, path, query == null ? "" : query,
                new LinkedHashMap<>(ex.getRequestHeaders()), body);
        REQUESTS.add(r);
        Object[] answer;
        try {
            synchronized (StandInServer.class) {
                answer = route(r);
            }
        } catch (RuntimeException e) { // a body that is not the JSON expected
            answer = json(400, Map.of("message", "Bad request: " + e));
        }
        byte[] out = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (String) answer[2]);
        ex.sendResponseHeaders((Integer) answer[0], out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    /** Returns {status, body, content type}. */
    private static Object[] route(Received r) {
        String p = r.path();
        switch (r.host()) {
            case "smarthome-api.example":
                if (r.method().equals("POST") && (p.equals("/smarthome/create") || p.equals("/smarthome/delete")))
                    return googleDeviceList(r, p.endsWith("create"));
                break;
            case "iot-state-api.example":
                if (p.equals("/iot-state")) return hubState(r);
                break;
            case "device-api.example":
                if (r.method().equals("POST") && p.equals("/trigger-notification")) return keep(NOTIFICATIONS, r);
                if (r.method().equals("POST") && p.equals("/add-device")) return keep(DEVICE_LINKS, r);
                break;
            case "auth-api.example":
                if (r.method().equals("GET") && (p.equals("/google") || p.equals("/facebook")))
                    return cognitoSub(r, p.substring(1));
                break;
            case "server.example", "devicecloud.example", "www.devicecloud.example":
                if (p.equals("/iGloo/cgi-bin/s.php")) return save(r);
                if (p.equals("/iGloo/schedule/create.php") && r.method().equals("POST")) {
                    SCHEDULES.add(form(r));
                    return text(200, "schedule " + SCHEDULES.size() + " saved");
                }
                if (p.startsWith("/iGloo/database/") && r.method().equals("GET")) {
                    String rec = CLOUD_RECORDS.get(p.substring("/iGloo/database/".length()));
                    return rec == null ? text(404, "Not Found") : text(200, rec);
                }
                break;
            case "api.openweathermap.org":
                if (p.equals("/data/2.5/weather") && r.method().equals("GET")) return weather(r);
                break;
            default:
                break;
        }
        return text(404, "Not Found");
    }

    /** Create adds data (one object, or an array of them) to userId's list; delete removes deviceId (an id, or [{channelID}]). */
    @SuppressWarnings("unchecked")
    private static Object[] googleDeviceList(Received r, boolean create) {
        String auth = r.header("Authorization");
        if (auth == null || auth.isBlank() || auth.equals("null") || auth.equals("Bearer null"))
            return json(401, Map.of("message", "Unauthorized"));
        Map<String, Object> req = (Map<String, Object>) Json.parse(r.body());
        Object user = req.get("userId");
        if (user == null) return json(400, Map.of("message", "userId missing"));
        Map<String, Object> list = GOOGLE_DEVICES.computeIfAbsent(user.toString(), k -> new LinkedHashMap<>());
        if (create) {
            Object data = req.get("data");
            for (Object d : data instanceof List<?> l ? l : List.of(data))
                list.put(String.valueOf(((Map<String, Object>) d).get("id")), d);
            return json(200, Map.of("result", "Added"));
        }
        Object ids = req.get("deviceId");
        for (Object d : ids instanceof List<?> l ? l : List.of(String.valueOf(ids)))
            list.remove(d instanceof Map<?, ?> m ? String.valueOf(m.get("channelID")) : d.toString());
        return json(200, Map.of("result", "Deleted"));
    }

    /** GET answers the hub's desired state; PATCH merges state.desired of the document in "Command" into it. */
    @SuppressWarnings("unchecked")
    private static Object[] hubState(Received r) {
        String grill = form(r).get("GrillNumber");
        if (grill == null || grill.isEmpty()) return json(400, Map.of("message", "GrillNumber missing"));
        Map<String, Object> desired = HUB_STATES.computeIfAbsent(grill, k -> new LinkedHashMap<>());
        if (r.method().equals("PATCH")) {
            Object command = ((Map<String, Object>) Json.parse(r.body())).get("Command");
            Object doc = Json.parse(String.valueOf(command));
            Object state = doc instanceof Map<?, ?> m ? m.get("state") : null;
            Object wanted = state instanceof Map<?, ?> m ? m.get("desired") : null;
            if (!(wanted instanceof Map<?, ?>))
                return json(400, Map.of("isOkay", false, "message", "Command has no state.desired"));
            desired.putAll((Map<String, Object>) wanted);
            return json(200, Map.of("isOkay", true, "data", Map.of("state", Map.of("desired", desired))));
        }
        if (!r.method().equals("GET")) return json(405, Map.of("message", "Method not allowed"));
        return json(200, Map.of("data", Map.of("state", Map.of("desired", desired))));
    }

    @SuppressWarnings("unchecked")
    private static Object[] keep(List<Map<String, Object>> into, Received r) {
        Map<String, Object> sent = (Map<String, Object>) Json.parse(r.body());
        into.add(sent);
        return json(200, Map.of("message", "received", "data", sent));
    }

    /** The token decides the user: a JWT's sub and email claims, else a sub and address made from the token. */
    @SuppressWarnings("unchecked")
    private static Object[] cognitoSub(Received r, String provider) {
        String token = r.header("Authorization");
        if (token == null || token.isBlank()) return json(401, Map.of("message", "Unauthorized"));
        String sub = UUID.nameUUIDFromBytes((provider + ":" + token).getBytes(StandardCharsets.UTF_8)).toString();
        String email = provider + "-" + sub.substring(0, 8) + "@users.example";
        String[] jwt = token.split("\\.");
        if (jwt.length == 3) {
            try {
                Map<String, Object> claims = (Map<String, Object>) Json.parse(
                        new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8));
                if (claims.get("sub") != null) sub = claims.get("sub").toString();
                if (claims.get("email") != null) email = claims.get("email").toString();
            } catch (RuntimeException notJwt) {
                // an opaque token with dots: keep the derived values
            }
        }
        return json(200, Map.of("Sub", sub, "Email", email));
    }

    /** s.php: n, d and c from the query or the form; keeps c as record d/n. */
    private static Object[] save(Received r) {
        Map<String, String> f = form(r);
        String n = f.get("n"), d = f.get("d"), c = f.getOrDefault("c", "");
        if (n == null || n.isEmpty() || d == null || d.isEmpty()) return text(400, "n and d are required");
        Map<String, String> cmd = new LinkedHashMap<>();
        cmd.put("host", r.host());
        cmd.put("n", n);
        cmd.put("d", d);
        cmd.put("c", c);
        COMMANDS.add(cmd);
        CLOUD_RECORDS.put(d + "/" + n, c);
        return text(200, "saved " + n + " for " + d);
    }

    /** Answers the place in weather.json at lat/lon, temperature in Kelvin, or units=metric/imperial. */
    @SuppressWarnings("unchecked")
    private static Object[] weather(Received r) {
        // Only lat, lon and units are read here: no appid key is asked for, while OpenWeatherMap
        // answers 401 to a request without a valid one.
        Map<String, String> q = form(r);
        double lat, lon;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lon = Double.parseDouble(q.get("lon"));
        } catch (RuntimeException e) {
            return json(400, Map.of("cod", "400", "message", "wrong latitude or longitude"));
        }
        for (Object o : (List<Object>) ((Map<String, Object>) Json.parse(readWeatherFile())).get("places")) {
            Map<String, Object> place = (Map<String, Object>) o;
            // Only a place listed in weather.json within 0.005 degrees of both coordinates gets an
            // answer, and any other point falls through to the 404 below; OpenWeatherMap itself
            // answers any valid coordinates with the conditions nearest to them.
            if (Math.abs(((Number) place.get("lat")).doubleValue() - lat) > 0.005
                    || Math.abs(((Number) place.get("lon")).doubleValue() - lon) > 0.005) continue;
            double k = ((Number) place.get("temp_kelvin")).doubleValue();
            double t = switch (q.getOrDefault("units", "standard")) {
                case "metric" -> k - 273.15;
                case "imperial" -> (k - 273.15) * 9 / 5 + 32;
                default -> k;
            };
            Map<String, Object> main = new LinkedHashMap<>();
            main.put("temp", Math.round(t * 100) / 100.0);
            main.put("humidity", place.get("humidity"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("coord", Map.of("lon", place.get("lon"), "lat", place.get("lat")));
            answer.put("weather", List.of(Map.of("main", place.get("main"), "description", place.get("description"))));
            answer.put("main", main);
            answer.put("name", place.get("name"));
            answer.put("cod", 200);
            return json(200, answer);
        }
        return json(404, Map.of("cod", "404", "message", "city not found"));
    }

    private static String readWeatherFile() {
        try (InputStream in = StandInServer.class.getResourceAsStream("weather.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return Files.readString(Path.of("stubs/hosts/standin/server/weather.json"));
        } catch (IOException e) {
            throw new IllegalStateException("weather.json not found", e);
        }
    }

    /** Query and url-encoded form fields together (form wins). */
    private static Map<String, String> form(Received r) {
        Map<String, String> f = new LinkedHashMap<>();
        String type = r.header("Content-Type");
        for (String part : new String[]{r.query(),
                type != null && type.startsWith("application/x-www-form-urlencoded") ? r.body() : ""}) {
            for (String kv : part.split("&")) {
                if (kv.isEmpty()) continue;
                int eq = kv.indexOf('=');
                f.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    private static Object[] json(int status, Object body) {
        return new Object[]{status, Json.write(body), "application/json; charset=utf-8"};
    }

    private static Object[] text(int status, String body) {
        return new Object[]{status, body, "text/plain; charset=utf-8"};
    }
}
