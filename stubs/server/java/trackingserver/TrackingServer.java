// Stand-in for the GPS-tracking server the app talks to: serves its API on 127.0.0.1 from seed data kept in memory.
package trackingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The tracking server: routes api/&lt;name&gt; to the endpoint classes, checks the user_api_hash and keeps
 * the accounts of stubs/server/seed.json (times written "{day-1} 08:00:00" / "{now-5m}" are made relative
 * to the server's start) in memory.
 */
public class TrackingServer {

    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    static final String SENT = "Command has been sent.";
    private static final String SEED = "stubs/server/seed.json";
    private static final byte[] ICON_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAGUlEQVR42mOQyzvxnxLMMGrAqAGjBgwXAwBkSVMfBJoQfQAAAABJRU5ErkJggg==");

    /** One call: its query and form parameters and, once authenticated, the caller's account. */
    static class Req {
        final Map<String, List<String>> params = new LinkedHashMap<>();
        JsonObject account;
        /** "http://" + the Host the call was made to + "/". */
        String base;

        String param(String name) {
            List<String> values = params.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> list(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<>() : values;
        }

        int intParam(String name, int def) {
            String value = param(name);
            return value == null || value.isEmpty() ? def : Integer.parseInt(value.trim());
        }

        String required(String name) {
            String value = param(name);
            if (value == null || value.trim().isEmpty())
                throw new HttpError(422, "The " + name + " field is required.");
            return value;
        }
    }

    /** Thrown by an endpoint to answer with an HTTP error and {"status":0,"message":...}. */
    static class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Endpoint {
        Object handle(Req req);
    }

    final long mStartMillis = System.currentTimeMillis();
    final JsonArray mAccounts;
    final JsonObject mSeed;
    final Map<Integer, Long> mChanged = new HashMap<>();
    final List<Map<String, String>> mSentGprs = new ArrayList<>();
    final List<Map<String, String>> mSentSms = new ArrayList<>();
    long mLastMove = mStartMillis;
    private final Map<String, Endpoint> mEndpoints = new HashMap<>();
    private HttpServer mServer;

    TrackingServer(JsonObject seed) {
        mSeed = (JsonObject) resolveTimes(seed);
        mAccounts = mSeed.getAsJsonArray("accounts");
        for (JsonObject device : allDevices())
            mChanged.put(device.get("id").getAsInt(), mStartMillis / 1000);
        route("login", this::login);
        DeviceEndpoints.register(this);
        CommandEndpoints.register(this);
        AlertEndpoints.register(this);
        TaskEndpoints.register(this);
    }

    /** Starts the server on 127.0.0.1 and the given port (0 = a free port). */
    public static TrackingServer start(int port) throws IOException {
        JsonObject seed;
        try (InputStreamReader reader = new InputStreamReader(Files.newInputStream(new File(SEED).toPath()), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(reader).getAsJsonObject();
        }
        TrackingServer server = new TrackingServer(seed);
        server.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.mServer.createContext("/", server::serve);
        server.mServer.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        TrackingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Tracking server stand-in at " + server.baseUrl());
    }

    // ---- what tests read back ----

    /** Form fields of every accepted api/send_gprs_command (without user_api_hash and lang). */
    public synchronized List<Map<String, String>> sentGprsCommands() {
        return new ArrayList<>(mSentGprs);
    }

    /** Form fields of every accepted api/send_sms_command; devices[] joined with ",". */
    public synchronized List<Map<String, String>> sentSmsCommands() {
        return new ArrayList<>(mSentSms);
    }

    /** The first (demo) account's devices, including those added by api/add_device. */
    public synchronized List<JsonObject> devices() {
        return devicesOf(mAccounts.get(0).getAsJsonObject());
    }

    /** The demo account's tasks, including those added by api/add_task. */
    public synchronized JsonArray tasks() {
        return mAccounts.get(0).getAsJsonObject().getAsJsonArray("tasks").deepCopy();
    }

    /** The demo account's alerts as stored by api/add_alert and api/edit_alert. */
    public synchronized JsonArray alerts() {
        return mAccounts.get(0).getAsJsonObject().getAsJsonArray("alerts").deepCopy();
    }

    /** Makes the next api/get_devices_latest move the moving device without waiting the 10 s. */
    public synchronized void moveOnNextRefresh() {
        mLastMove = 0;
    }

    /** The last token the demo account sent to api/fcm_token, or null. */
    public synchronized String fcmToken() {
        JsonElement token = mAccounts.get(0).getAsJsonObject().get("fcm_token");
        return token == null ? null : token.getAsString();
    }

    // ---- routing ----

    void route(String name, Endpoint endpoint) {
        mEndpoints.put(name, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        Object body;
        synchronized (this) {
            try {
                if (path.startsWith("/images/") && path.endsWith(".png")) {
                    body = ICON_PNG;
                } else {
                    Endpoint endpoint = path.startsWith("/api/") ? mEndpoints.get(path.substring(5)) : null;
                    if (endpoint == null)
                        throw new HttpError(404, "Not found: " + path);
                    Req req = parse(exchange);
                    if (!path.equals("/api/login") && !path.equals("/api/geo_address")) {
                        req.account = accountByHash(req.param("user_api_hash"));
                        if (req.account == null)
                            throw new HttpError(401, "Unauthenticated.");
                    }
                    body = endpoint.handle(req);
                }
            } catch (HttpError | NumberFormatException e) {
                code = e instanceof HttpError ? ((HttpError) e).code : 422;
                JsonObject error = new JsonObject();
                error.addProperty("status", 0);
                error.addProperty("message", e.getMessage());
                body = error;
            }
        }
        byte[] bytes;
        String type;
        if (body instanceof byte[]) {
            bytes = (byte[]) body;
            type = "image/png";
        } else if (body instanceof String) {
            bytes = ((String) body).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } else {
            bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Req parse(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        addParams(req, exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
        }
        addParams(req, new String(body.toByteArray(), StandardCharsets.UTF_8));
        return req;
    }

    private static void addParams(Req req, String encoded) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty())
            return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            req.params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private Object login(Req req) {
        for (JsonElement element : mAccounts) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("email").getAsString().equalsIgnoreCase(String.valueOf(req.param("email")))
                    && account.get("password").getAsString().equals(req.param("password"))) {
                JsonObject result = new JsonObject();
                result.addProperty("status", 1);
                result.addProperty("user_api_hash", account.get("user_api_hash").getAsString());
                return result;
            }
        }
        throw new HttpError(401, "Wrong e-mail or password.");
    }

    private JsonObject accountByHash(String hash) {
        for (JsonElement account : mAccounts)
            if (account.getAsJsonObject().get("user_api_hash").getAsString().equals(hash))
                return account.getAsJsonObject();
        return null;
    }

    // ---- helpers for the endpoints ----

    static List<JsonObject> devicesOf(JsonObject account) {
        List<JsonObject> devices = new ArrayList<>();
        for (JsonElement group : account.getAsJsonArray("device_groups"))
            for (JsonElement device : group.getAsJsonObject().getAsJsonArray("items"))
                devices.add(device.getAsJsonObject());
        return devices;
    }

    List<JsonObject> allDevices() {
        List<JsonObject> devices = new ArrayList<>();
        for (JsonElement account : mAccounts)
            devices.addAll(devicesOf(account.getAsJsonObject()));
        return devices;
    }

    /** The caller's device with that id: 403 if it belongs to another account, 422 if there is none. */
    JsonObject ownDevice(Req req, int id) {
        for (JsonObject device : devicesOf(req.account))
            if (device.get("id").getAsInt() == id)
                return device;
        for (JsonObject device : allDevices())
            if (device.get("id").getAsInt() == id)
                throw new HttpError(403, "This action is unauthorized.");
        throw new HttpError(422, "Device " + id + " not found.");
    }

    static JsonObject status(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("status", message);
        return result;
    }

    static String format(long millis) {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date(millis));
    }

    static long parseTime(String time) {
        try {
            return new SimpleDateFormat(TIME_FORMAT).parse(time).getTime();
        } catch (ParseException e) {
            throw new HttpError(422, "Bad date/time: " + time);
        }
    }

    /** Replaces "{day}", "{day-1}", "{day+2}" by that date and "{now-15m}" by that moment (not before today), in every string. */
    private JsonElement resolveTimes(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet())
                entry.setValue(resolveTimes(entry.getValue()));
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++)
                array.set(i, resolveTimes(array.get(i)));
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().contains("{")) {
            Matcher now = Pattern.compile("\\{now-(\\d+)m\\}").matcher(element.getAsString());
            if (now.matches()) {
                Calendar midnight = Calendar.getInstance();
                midnight.setTimeInMillis(mStartMillis);
                midnight.set(Calendar.HOUR_OF_DAY, 0);
                midnight.set(Calendar.MINUTE, 0);
                midnight.set(Calendar.SECOND, 0);
                return new JsonPrimitive(format(Math.max(midnight.getTimeInMillis(), mStartMillis - Long.parseLong(now.group(1)) * 60000)));
            }
            Matcher day = Pattern.compile("\\{day([+-]\\d+)?\\}").matcher(element.getAsString());
            StringBuffer result = new StringBuffer();
            while (day.find()) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(mStartMillis);
                calendar.add(Calendar.DAY_OF_MONTH, day.group(1) == null ? 0 : Integer.parseInt(day.group(1).replace("+", "")));
                day.appendReplacement(result, new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
            }
            day.appendTail(result);
            return new JsonPrimitive(result.toString());
        }
        return element;
    }
}
