/*
 * Stand-in for the fleet API server (a server that commands vehicle trackers) and for the crash
 * report server that ACRA sends to. It answers from the users, vehicles and alarms in fleet.json,
 * checking each request as the app signs it, on a loopback port.
 */
package fleetapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FleetApiServer {

    public static final String API_PATH = "/east/eyefleetapi";
    public static final String ACRA_PATH = "/acra-eyefleetapp/_design/acra-storage/_update/report";
    static final int INPUT_EX = 5, VALIDATE_EX = 44, NOTFOUND_CAR = 4000;

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final HttpServer server;
    private final List<String> reports = new CopyOnWriteArrayList<>();

    private FleetApiServer(JsonObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(API_PATH, this::api);
        server.createContext(ACRA_PATH, this::crashReport);
        server.start();
    }

    /** Starts on the given loopback port (0 takes a free one) with the data of fleet.json. */
    public static FleetApiServer start(int port) throws IOException {
        try (InputStream in = FleetApiServer.class.getResourceAsStream("fleet.json")) {
            JsonObject data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            return new FleetApiServer(data, port);
        }
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API_PATH;
    }

    public String acraUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ACRA_PATH;
    }

    /** The crash reports received so far, as their JSON text. */
    public List<String> reports() {
        return reports;
    }

    /** A tracker reports its vehicle at a new position. */
    public synchronized void move(int mid, double lat, double lng) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonObject vehicle = find(user.getAsJsonObject().getAsJsonArray("vehicles"), "mid", Integer.toString(mid));
            if (vehicle != null) {
                vehicle.addProperty("lat", lat);
                vehicle.addProperty("lng", lng);
            }
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(API_PATH.length());
        if ("GET".equals(ex.getRequestMethod()) && path.equals("/checkAid.htm")) {
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            JsonObject user = find(data.getAsJsonArray("users"), "userId", query.get("uid"));
            long newest = 0;
            if (user != null) {
                for (JsonElement alarm : user.getAsJsonArray("alarms")) {
                    newest = Math.max(newest, alarm.getAsJsonObject().get("time").getAsLong());
                }
            }
            send(ex, 200, "text/plain", Long.toString(newest));
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "");
            return;
        }
        Map<String, String> para = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        send(ex, 200, "application/json", gson.toJson(answer(path, para)));
    }

    synchronized JsonObject answer(String path, Map<String, String> para) {
        String sign = para.remove("sign");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : para.entrySet()) {
            signed.append(e.getKey()).append(e.getValue());
        }
        if (sign == null || !sign.equals(hmacSHA1(signed.toString(), data.get("signKey").getAsString()))) {
            return reply(true, VALIDATE_EX, "bad sign", null);
        }
        JsonObject user = null;
        for (JsonElement el : data.getAsJsonArray("users")) {
            JsonObject u = el.getAsJsonObject();
            boolean named = path.equals("/login.htm")
                    ? str(u, "user").equals(para.get("user"))
                    : str(u, "userId").equals(para.get("uid"));
            if (named && md5(str(u, "user") + str(u, "password")).equals(para.get("UP5"))) {
                user = u;
            }
        }
        if (user == null) {
            return reply(true, VALIDATE_EX, "invalid user or password", null);
        }
        JsonArray vehicles = user.getAsJsonArray("vehicles");
        switch (path) {
            case "/login.htm":
                return reply(false, 0, str(user, "userId"), null);
            case "/live.htm":
                return list(vehicles, "phone");
            case "/alarm.htm":
                return list(user.getAsJsonArray("alarms"), "time");
            case "/dashboard.htm":
                String[] countByStatus = {null, "countIdle", "countNorm", "countOver", "countPark", null, "countLoss", "countGps"};
                JsonObject dash = new JsonObject();
                for (String name : countByStatus) {
                    if (name != null) dash.addProperty(name, 0);
                }
                for (JsonElement v : vehicles) {
                    int status = v.getAsJsonObject().get("status").getAsInt();
                    if (status < countByStatus.length && countByStatus[status] != null) {
                        dash.addProperty(countByStatus[status], dash.get(countByStatus[status]).getAsInt() + 1);
                    }
                }
                return reply(false, 0, "", dash.toString());
            case "/sms.htm":
                JsonObject vehicle = find(vehicles, "mid", para.get("mid"));
                String command = "cut_ignition".equals(para.get("cmd")) ? "stop"
                        : "uncut_ignition".equals(para.get("cmd")) ? "resume" : null;
                if (vehicle == null || command == null || !str(user, "pin").equals(para.get("pin"))) {
                    return reply(true, INPUT_EX, "invalid input", null);
                }
                JsonObject sms = new JsonObject();
                sms.addProperty("phone", str(vehicle, "phone"));
                sms.addProperty("msg", command + para.get("pin"));
                return reply(false, 0, "", sms.toString());
            default:
                return reply(true, 404, "no such service", null);
        }
    }

    /** The records without their private field, or code 4000 when there are none. */
    private JsonObject list(JsonArray records, String privateField) {
        if (records.size() == 0) {
            return reply(false, NOTFOUND_CAR, "no data", null);
        }
        JsonArray out = records.deepCopy();
        for (JsonElement el : out) {
            el.getAsJsonObject().remove(privateField);
        }
        return reply(false, 0, "", out.toString());
    }

    private void crashReport(HttpExchange ex) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (str(data, "acraLogin") + ":" + str(data, "acraPassword")).getBytes(StandardCharsets.UTF_8));
        byte[] body = ex.getRequestBody().readAllBytes();
        if (!"PUT".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "");
        } else if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            send(ex, 401, "text/plain", "");
        } else {
            reports.add(new String(body, StandardCharsets.UTF_8));
            send(ex, 201, "application/json", "{\"ok\":true}");
        }
    }

    private static JsonObject reply(boolean error, int code, String message, String json) {
        JsonObject out = new JsonObject();
        out.addProperty("error", error);
        out.addProperty("code", code);
        out.addProperty("message", message);
        out.addProperty("json", json);
        return out;
    }

    private static JsonObject find(JsonArray records, String field, String value) {
        for (JsonElement el : records) {
            if (str(el.getAsJsonObject(), field).equals(value)) {
                return el.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String field) {
        return o.get(field).getAsString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new TreeMap<>();
        if (body == null || body.isEmpty()) {
            return out;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String hmacSHA1(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
