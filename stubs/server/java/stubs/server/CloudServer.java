package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;

/**
 * Stands in for the app's cloud server, which can't be had. A small working HTTP server on the
 * loopback interface that answers the calls the app's ApiService makes (POST {base}/api/{name}
 * with a JSON request, reply {"code", "msg", "data"}) and the older ones of NewApiHttpClient
 * (POST {base}/api/v1/{call}) from the state it keeps in memory: accounts (register, log in with a
 * password check, reset or change the password, tokens), verification and captcha codes and e-mail
 * confirmation links (written to its log, stdout, so a user can read them), devices of an account
 * (add, list in the account's order, rename, delete, settings), shares, share offers and friends,
 * messages, locations, map markers, preset snapshots and other uploads (PUT and GET under
 * {base}/files/), the customer service chat's groups, feedback and logs, the weather reported for
 * a device's place and the activity charts of the animals its camera saw. Cloud and 4G data plans
 * are on sale and orders can be made, but no payment provider is here: WeChat Pay answers that it
 * is not available, an Alipay order string goes to an Alipay that is not there, so every order
 * stays unpaid. Every reply is computed from the request and the state.
 *
 * <pre>
 *   String base = CloudServer.start();   // http://127.0.0.1:PORT
 *   System.setProperty("cloud.server.url", base);
 *   ...
 *   CloudServer.stop();
 * </pre>
 */
public final class CloudServer {

    /** Reply codes the app reads. */
    static final int OK = 0;
    static final int TOKEN_EXPIRED = 10004;
    static final int BAD_CODE = 10008;
    static final int ACCOUNT_EMPTY = 20000;
    static final int NO_ACCOUNT = 20002;
    static final int ACCOUNT_USED = 20003;
    static final int WRONG_PASSWORD = 20005;
    static final int WRONG_OLD_PASSWORD = 20007;
    static final int TOO_MANY_TRIES = 20012;
    static final int NOT_FOUND = 30001;
    static final int NOT_OWNER = 30002;
    static final int DEVICE_NO_RIGHT = 10011;
    static final int CLOUD_VIDEO_NOT_EXIST = 30016;
    static final int BAD_REQUEST = 40000;
    static final int PAYMENT_UNAVAILABLE = 40100;

    /** Failed logins in a row after which an account waits RETRY_WAIT_SECONDS. */
    static final int MAX_FAILED_LOGINS = 5;
    static final int RETRY_WAIT_SECONDS = 60;

    private static CloudServer running;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, BiFunction<Call, JsonObject, Object>> handlers = new HashMap<>();
    private final HttpServer http;
    private final String baseUrl;

    // State. Every access holds the server's lock.
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    /** Coupons the operator offers (see offerCoupon): id -> the end of their claim, UTC seconds. */
    private final Map<String, Long> coupons = new HashMap<>();
    private final Map<String, TempToken> tempTokens = new HashMap<>();
    /**
     * Open device adds (DeviceAddToken) by request id: the account, the bind code (temp_token),
     * name, family and zone, and the UID of the camera once it bound itself with the code.
     */
    private final Map<String, JsonObject> addRequests = new HashMap<>();
    /** eSIM events by card (EID): the operator's new profile for a card whose service number expired. */
    private final Map<String, JsonObject> esimEvents = new HashMap<>();
    /** eSIM cards by ICCID: the country whose profile they were shipped with. */
    private final Map<String, String> esimCards = new HashMap<>();
    /**
     * The countries the eSIM service covers, to which a card can switch, with their location codes as
     * the cameras take them (one byte: the country's place in the country list, as lbsCodeOf; US E2).
     */
    private static final String[][] ESIM_REGIONS = {{"US", "226"}, {"CA", "35"}, {"MX", "149"}, {"DE", "53"}};
    private final Map<String, DeviceRecord> devices = new LinkedHashMap<>();
    /** When each camera last said it is online (POST /camera/{uid}/online), by uid, milliseconds. */
    private final Map<String, Long> cameraHeard = new HashMap<>();
    /** The cameras each relay router last told it has joined it. */
    private final Map<String, JsonArray> relayChildren = new HashMap<>();
    /** What each camera tells of itself with its online report (model, lens type, functions), by uid. */
    private final Map<String, JsonObject> cameraKinds = new HashMap<>();
    private final Map<String, Barcode> barcodes = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, String> captchaImages = new HashMap<>();
    private final Map<String, ShareOffer> shareOffers = new LinkedHashMap<>();
    /** Open e-mail confirmation links: token to account. */
    private final Map<String, String> emailConfirmations = new HashMap<>();
    private final List<JsonObject> logs = new ArrayList<>();
    /** Uploaded files (preset snapshots, avatars, chat files) by id; PUT and GET under /files/. */
    private final Map<String, byte[]> files = new HashMap<>();
    /** Firmware releases by model (a version's first part): version, notes, file id under /files/. */
    private final Map<String, String[]> firmware = new HashMap<>();
    /**
     * Cloud recordings by device uid, oldest first: what each camera uploaded while its cloud
     * service was on (time, length, where its picture and video are kept under /cloud/).
     */
    private final Map<String, List<JsonObject>> cloudRecordings = new HashMap<>();
    /** Pet trackers' walks by device uid, oldest first: track_id, start_at, end_at, points. */
    private final Map<String, List<JsonObject>> petTracks = new HashMap<>();
    /** The pictures and videos of the cloud recordings, by their path under /cloud/. */
    private final Map<String, byte[]> cloudObjects = new HashMap<>();
    /** Preset snapshots by device uid, then preset index. */
    private final Map<String, Map<Integer, JsonObject>> ptzSnaps = new HashMap<>();
    /** Upload places given by PutPtzSnap and not yet confirmed, by device uid and preset index. */
    private final Map<String, String> pendingSnapUrls = new HashMap<>();
    /** Customer service chat groups by device uid and group type. */
    private final Map<String, JsonObject> serviceGroups = new HashMap<>();
    /** Plan orders by account, oldest first. None is ever paid: there is no payment provider here. */
    private final Map<String, List<JsonObject>> planOrders = new HashMap<>();
    /** The cloud plans on sale: level, days, whether it renews by itself, price in US dollars. */
    private static final Object[][] CLOUD_PLANS = {
            {"Basic", 30, true, "2.99"}, {"Basic", 30, false, "3.99"}, {"Basic", 360, true, "29.99"}, {"Basic", 360, false, "35.99"},
            {"Standard", 30, true, "4.99"}, {"Standard", 30, false, "5.99"}, {"Standard", 360, true, "49.99"}, {"Standard", 360, false, "59.99"},
            {"Premium", 30, true, "7.99"}, {"Premium", 30, false, "9.99"}, {"Premium", 360, true, "79.99"}, {"Premium", 360, false, "95.99"},
    };
    /** 4G data plans on sale: id, name, description, days, months (-1: counted in days), renews, price in USD. */
    private static final Object[][] DATA_PLANS = {
            {"dp1", "1 GB a month", "1 GB of data, renewed every month", 30, 1, true, "4.99"},
            {"dp2", "3 GB a month", "3 GB of data, renewed every month", 30, 1, true, "9.99"},
            {"dp3", "1 GB for 7 days", "1 GB of data for 7 days", 7, -1, false, "1.99"},
            {"dp4", "5 GB for 30 days", "5 GB of data for 30 days", 30, -1, false, "12.99"},
    };
    /** Customer service chat identities of guests (not signed in) by guest id. */
    private final Map<String, JsonObject> chatGuests = new HashMap<>();
    /** The latest weather report for each device's place (reportWeather), by device uid. */
    private final Map<String, JsonObject> weatherReports = new HashMap<>();
    /** Animals each device saw: {time (seconds), temperature, wind force, precipitation mm}. */
    private final Map<String, List<double[]>> sightings = new HashMap<>();
    private long nextId = 1;

    static final class Account {
        String account;
        String password;
        String uuid;
        String kuid;
        String token;
        String tokenSecret;
        String lbsCode;
        String displayName;
        int failedLogins;
        long deniedUntil;
        long noticeType = 1;
        /** 1 once the user opened the confirmation link mailed (logged) to the address. */
        int emailAuth;
        String extraInfoJson = "{}";
        final List<String> sortOrder = new ArrayList<>();
        final Map<String, String> friendRemarks = new HashMap<>();
        final List<JsonObject> locations = new ArrayList<>();
        final List<JsonObject> markers = new ArrayList<>();
        final List<JsonObject> messages = new ArrayList<>();
        /** This account's push token of each push channel (google, huawei, ...). */
        final Map<String, String> pushTokens = new LinkedHashMap<>();
        /** The code sent for removing this account (RevokeV3 action 1). */
        String revokeCode;
        /** Coupons the operator gave this account (grantCoupon), oldest first. */
        final List<JsonObject> coupons = new ArrayList<>();
    }

    static final class TempToken {
        String secret;
        String account;
        String code;
        String captcha;
        boolean validated;
    }

    static final class DeviceRecord {
        String uid;
        String owner;
        String name;
        long addedAt;
        JsonObject info = new JsonObject();
        final Map<String, String> sharedWith = new LinkedHashMap<>();
        /** When each share began, seconds. */
        final Map<String, Long> sharedSince = new HashMap<>();
    }

    static final class Barcode {
        String code;
        String deviceUid;
        String owner;
        String permissions;
        int usesLeft;
        long validUntil;
    }

    /** A reply whose fields go at the top of the envelope, beside code and msg. */
    static final class Top {
        final JsonObject fields;

        Top(JsonObject fields) {
            this.fields = fields;
        }
    }

    static final class ShareOffer {
        String id;
        String deviceUid;
        String from;
        String to;
        String permissions;
        String roleName;
        long at;
    }

    /** One request: who asks (null when no valid token) and the reply it builds. */
    static final class Call {
        Account user;
        int code = OK;
        String msg = "success";

        Object fail(int code, String msg) {
            this.code = code;
            this.msg = msg;
            return null;
        }
    }

    private CloudServer() throws IOException {
        // Bound to the loopback address on a port the system picks, so only processes on this same
        // machine can connect; a phone or camera on another device cannot reach it, unlike the
        // networked cloud server it imitates.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/", this::serveApi);
        http.createContext("/captcha/", this::serveCaptcha);
        http.createContext("/files/", this::serveFile);
        http.createContext("/confirm/", this::serveEmailConfirmation);
        http.createContext("/cloud/", this::serveCloudObject);
        http.createContext("/camera/", this::serveCameraUpload);
        http.createContext("/", this::serveWebPay);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-server");
            t.setDaemon(true);
            return t;
        }));
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        registerHandlers();
        registerOlderHandlers();
        registerMyHandlers();
        releaseFirmware("23.1.2.4", "Motion detection at night is more accurate.");
    }

    /**
     * Publishes a firmware release for the cameras of its model (the version's first part, 23 for
     * the P4P-CAM cameras); its file is served under /files/ with its size and MD5.
     */
    private synchronized void releaseFirmware(String version, String notes) {
        String id = "firmware-" + version + ".bin";
        byte[] file = ("P4P-CAM firmware " + version + "\n").repeat(256).getBytes(StandardCharsets.UTF_8);
        files.put(id, file);
        firmware.put(version.split("\\.")[0], new String[]{version, notes, id});
    }

    /**
     * CheckVersion: the camera's firmware (host_version) and its module's (version_4g or
     * wifi_version), each with the release on offer and whether it is newer than the one asked about.
     */
    private synchronized JsonObject firmwareCheck(JsonObject req) {
        JsonObject result = new JsonObject();
        String host = str(req, "host_version");
        String[] release = host == null ? null : firmware.get(host.split("\\.")[0]);
        JsonObject item = new JsonObject();
        item.addProperty("version", host);
        item.addProperty("is_newer_verison", false);
        if (release != null && compareVersions(release[0], host) > 0) {
            byte[] file = files.get(release[2]);
            item.addProperty("version", release[0]);
            item.addProperty("is_newer_verison", true);
            item.addProperty("dsc", release[1]);
            item.addProperty("file_type", 0);
            item.addProperty("file_size", file.length);
            item.addProperty("filename", baseUrl + "/files/" + release[2]);
            item.addProperty("md5", md5Hex(file));
        }
        result.add("host", item);
        // No module releases are published.
        for (String[] module : new String[][]{{"f_4G", "version_4g"}, {"wifi", "wifi_version"}}) {
            JsonObject m = new JsonObject();
            m.addProperty("version", str(req, module[1]));
            m.addProperty("is_newer_verison", false);
            result.add(module[0], m);
        }
        JsonObject d = new JsonObject();
        d.add("result", result);
        return d;
    }

    /** Positive when version a is later than b, part by part ("23.1.2.10" after "23.1.2.9"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length && y[i].trim().matches("\\d+") ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the server on a free loopback port, if it isn't running, and gives its base url.
     */
    public static synchronized String start() {
        if (running == null) {
            try {
                running = new CloudServer();
            } catch (IOException e) {
                throw new IllegalStateException("cloud server did not start", e);
            }
            running.http.start();
            log("cloud server listening on " + running.baseUrl);
        }
        return running.baseUrl;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            log("cloud server stopped");
            running = null;
        }
    }

    /**
     * Takes the weather report for a device's place, as a weather service gives it: cur_weather,
     * activity, daily_activity_items and hourly_weather_items in the app's reply form.
     */
    public static synchronized void reportWeather(String uid, String reportJson) {
        synchronized (running) {
            running.weatherReports.put(uid, JsonParser.parseString(reportJson).getAsJsonObject());
        }
        log("weather report for " + uid);
    }

    /** Records that the device saw an animal at a time (seconds) in the weather of that moment. */
    public static synchronized void recordSighting(String uid, long at, double temperature, int windForce, double precipitationMm) {
        synchronized (running) {
            running.sightings.computeIfAbsent(uid, k -> new ArrayList<>()).add(new double[]{at, temperature, windForce, precipitationMm});
        }
        log("sighting by " + uid + " at " + at);
    }

    private static void keepFirst(JsonObject o, String key, long count) {
        if (o.has(key) && o.get(key).isJsonArray()) {
            JsonArray all = o.getAsJsonArray(key);
            JsonArray kept = new JsonArray();
            for (int i = 0; i < all.size() && i < count; i++) {
                kept.add(all.get(i));
            }
            o.add(key, kept);
        }
    }

    /**
     * One activity chart of a device's sightings, in the phone's time zone: per month of a year,
     * per hour of a year's month, or per band of a weather measure. Year and month 0 take the
     * latest that has sightings.
     */
    private JsonObject analytics(String uid, JsonObject req) {
        java.time.ZoneOffset zone = java.time.ZoneOffset.ofTotalSeconds((int) num(req, "timezone", 0));
        List<double[]> seen = sightings.getOrDefault(uid, new ArrayList<>());
        java.util.TreeSet<Integer> years = new java.util.TreeSet<>();
        for (double[] s : seen) {
            years.add(java.time.Instant.ofEpochSecond((long) s[0]).atOffset(zone).getYear());
        }
        int year = (int) num(req, "year", 0);
        if (year == 0 && !years.isEmpty()) {
            year = years.last();
        }
        java.util.TreeSet<Integer> months = new java.util.TreeSet<>();
        for (double[] s : seen) {
            java.time.OffsetDateTime t = java.time.Instant.ofEpochSecond((long) s[0]).atOffset(zone);
            if (t.getYear() == year) {
                months.add(t.getMonthValue());
            }
        }
        int month = (int) num(req, "month", 0);
        if (month == 0 && !months.isEmpty()) {
            month = months.last();
        }
        String category = str(req, "category");
        List<String> categories = new ArrayList<>();
        double[] counts;
        double[] temperatureSums = null;
        if ("monthly".equals(category)) {
            counts = new double[12];
            temperatureSums = new double[12];
            for (int m = 1; m <= 12; m++) {
                categories.add(String.valueOf(m));
            }
            for (double[] s : seen) {
                java.time.OffsetDateTime t = java.time.Instant.ofEpochSecond((long) s[0]).atOffset(zone);
                if (t.getYear() == year) {
                    counts[t.getMonthValue() - 1]++;
                    temperatureSums[t.getMonthValue() - 1] += s[1];
                }
            }
        } else if ("hourly".equals(category)) {
            counts = new double[24];
            for (int h = 0; h < 24; h++) {
                categories.add(h + ":00");
            }
            for (double[] s : seen) {
                java.time.OffsetDateTime t = java.time.Instant.ofEpochSecond((long) s[0]).atOffset(zone);
                if (t.getYear() == year && t.getMonthValue() == month) {
                    counts[t.getHour()]++;
                }
            }
        } else if ("climate".equals(category)) {
            String type = str(req, "climate_type");
            java.util.TreeMap<Double, Double> bands = new java.util.TreeMap<>();
            for (double[] s : seen) {
                double band = "temperature".equals(type) ? Math.floor(s[1] / 5) * 5
                        : "precipitation".equals(type) ? Math.floor(s[3]) : s[2];
                bands.merge(band, 1.0, Double::sum);
            }
            counts = new double[bands.size()];
            int i = 0;
            for (Map.Entry<Double, Double> e : bands.entrySet()) {
                double b = e.getKey();
                categories.add("temperature".equals(type) ? (int) b + "~" + ((int) b + 5)
                        : "precipitation".equals(type) ? (int) b + "~" + ((int) b + 1) + "mm" : String.valueOf((int) b));
                counts[i++] = e.getValue();
            }
        } else {
            throw new IllegalArgumentException("no such chart: " + category);
        }
        JsonArray series = new JsonArray();
        series.add(chartSeries("Sightings", "bar", counts));
        if (temperatureSums != null) {
            double[] average = new double[12];
            for (int m = 0; m < 12; m++) {
                average[m] = counts[m] == 0 ? 0 : Math.round(temperatureSums[m] / counts[m] * 10) / 10.0;
            }
            series.add(chartSeries("Average temperature", "line", average));
        }
        JsonObject item = new JsonObject();
        item.add("categories", gson.toJsonTree(categories));
        item.add("series", series);
        JsonObject r = new JsonObject();
        r.add("item", item);
        r.addProperty("year", year);
        r.addProperty("month", month);
        r.add("years", gson.toJsonTree(years));
        r.add("months", gson.toJsonTree(months));
        return r;
    }

    private static JsonObject chartSeries(String name, String graph, double[] data) {
        JsonObject s = new JsonObject();
        s.addProperty("name", name);
        s.addProperty("graph_category", graph);
        JsonArray values = new JsonArray();
        for (double v : data) {
            values.add(v);
        }
        s.add("data", values);
        return s;
    }

    public static void main(String[] args) throws InterruptedException {
        String url = start();
        System.out.println("Cloud server at " + url + " (set -Dcloud.server.url=" + url + " in the app)");
        Thread.currentThread().join();
    }

    static void log(String line) {
        System.out.println("[cloud-server] " + line);
    }

    // ---------------------------------------------------------------- HTTP

    private void serveApi(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        JsonObject reply = new JsonObject();
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "{\"code\":" + BAD_REQUEST + ",\"msg\":\"POST only\"}");
                return;
            }
            BiFunction<Call, JsonObject, Object> handler = handlers.get(name);
            if (handler == null) {
                send(ex, 404, "{\"code\":" + NOT_FOUND + ",\"msg\":\"no such call: " + name + "\"}");
                return;
            }
            JsonObject req;
            try (InputStream in = ex.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                JsonElement parsed = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
                req = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            }
            Call call = new Call();
            Object data;
            synchronized (this) {
                call.user = byToken.get(ex.getRequestHeaders().getFirst("UserToken"));
                if (call.user == null && req.has("token")) {
                    // The older calls carry the token in the body.
                    call.user = byToken.get(str(req, "token"));
                }
                data = handler.apply(call, req);
            }
            reply.addProperty("code", call.code);
            // Some replies are read by their result code under the name rc.
            reply.addProperty("rc", call.code);
            reply.addProperty("msg", call.msg);
            if (data instanceof Top) {
                for (Map.Entry<String, JsonElement> e : ((Top) data).fields.entrySet()) {
                    reply.add(e.getKey(), e.getValue());
                }
            } else if (data != null) {
                reply.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
            }
            log(name + " -> " + call.code + (call.code == OK ? "" : " " + call.msg));
        } catch (RuntimeException e) {
            reply = new JsonObject();
            reply.addProperty("code", BAD_REQUEST);
            reply.addProperty("msg", "bad request: " + e.getMessage());
            log(name + " -> bad request: " + e);
        }
        send(ex, 200, reply.toString());
    }

    /**
     * The web payment page the app opens for an order ({base}?token=...&order_id_v2=...). No
     * payment provider is here, so the page says the order can't be paid and links back to the app
     * with its failure link (ucloud://ucloud/1; for a subscription, sub=1, the failed result
     * ucloud://ucloud/pay_return?pay_result=failed) or to customer service about the order; the
     * order stays unpaid.
     */
    private void serveWebPay(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (!"/".equals(ex.getRequestURI().getPath()) || raw == null) {
            send(ex, 404, "");
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject found = null;
        String device = "";
        synchronized (this) {
            Account user = byToken.get(query.get("token"));
            if (user != null) {
                for (JsonObject order : planOrders.getOrDefault(user.account, new ArrayList<>())) {
                    if (str(order.getAsJsonObject("order_base_info"), "order_id").equals(query.get("order_id_v2"))) {
                        found = order.getAsJsonObject("order_base_info");
                        device = order.getAsJsonArray("products").get(0).getAsJsonObject().getAsJsonArray("device_uids").get(0).getAsString();
                    }
                }
            }
        }
        if (found == null) {
            send(ex, 404, "no such order");
            return;
        }
        log("web payment of " + str(found, "order_id") + ": no payment provider, unpaid");
        // A subscription (sub=1) returns to the page that opened it with its failed result.
        String back = "1".equals(query.get("sub")) ? "ucloud://ucloud/pay_return?pay_result=failed" : "ucloud://ucloud/1";
        String html = "<html><body><p>Order " + str(found, "order_id") + ": " + str(found, "order_amount") + " "
                + str(found, "order_currency") + "</p><p>No payment provider is available; the order stays unpaid.</p>"
                + "<a id=\"back\" href=\"" + back + "\">Back to the app</a> "
                + "<a id=\"service\" href=\"ucloud://contact_customer_service?order_id=" + str(found, "order_id")
                + "&amp;device_id=" + device + "\">Contact customer service</a></body></html>";
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(ex, 200, html);
    }

    private void serveCaptcha(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/captcha/".length()).replace(".svg", "");
        String code;
        synchronized (this) {
            code = captchaImages.get(id);
        }
        if (code == null) {
            send(ex, 404, "");
            return;
        }
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"120\" height=\"40\">"
                + "<rect width=\"120\" height=\"40\" fill=\"#eeeeee\"/>"
                + "<text x=\"16\" y=\"28\" font-size=\"24\" fill=\"#222222\">" + code + "</text></svg>";
        ex.getResponseHeaders().set("Content-Type", "image/svg+xml");
        send(ex, 200, svg);
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/files/".length());
        if ("PUT".equals(ex.getRequestMethod())) {
            byte[] data;
            try (InputStream in = ex.getRequestBody()) {
                data = in.readAllBytes();
            }
            synchronized (this) {
                if (!files.containsKey(id)) {
                    send(ex, 404, "");
                    return;
                }
                files.put(id, data);
            }
            log("file " + id + " uploaded, " + data.length + " bytes");
            send(ex, 200, "");
            return;
        }
        byte[] data;
        synchronized (this) {
            data = files.get(id);
        }
        if (data == null || data.length == 0) {
            send(ex, 404, "");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** The picture or video of a cloud recording: GET /cloud/{path}. */
    private void serveCloudObject(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/cloud".length());
        byte[] data;
        synchronized (this) {
            data = cloudObjects.get(path);
        }
        if (data == null) {
            send(ex, 404, "");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", path.endsWith(".jpg") ? "image/jpeg" : "video/mp4");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /**
     * A camera uploads an event recording: POST /camera/{uid}/recording with
     * {"et_utc": start (UTC seconds), "seconds": length, "jpg": picture, "mp4": video} (base64).
     * It is kept only while the device's cloud service is on (403 otherwise, 404 for an unknown
     * device). Either way the event becomes a device activity of each account that sees the device.
     */
    private void serveCameraUpload(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        if ("POST".equals(ex.getRequestMethod()) && parts.length == 4 && "state".equals(parts[3])) {
            serveStateReport(ex, parts[2]);
            return;
        }
        if ("POST".equals(ex.getRequestMethod()) && parts.length == 4 && "online".equals(parts[3])) {
            JsonObject body = jsonBody(ex);
            synchronized (this) {
                cameraHeard.put(parts[2], System.currentTimeMillis());
                if (body.has("children")) {
                    relayChildren.put(parts[2], body.getAsJsonArray("children"));
                    // a camera that joined a bound relay becomes a device of the relay's owner
                    // (a relay camera, type 35, under its UID, with the relay cameras' login)
                    DeviceRecord relay = devices.get(parts[2]);
                    for (JsonElement child : body.getAsJsonArray("children")) {
                        if (relay != null && !devices.containsKey(child.getAsString())) {
                            DeviceRecord camera = addDevice(child.getAsString(), accounts.get(relay.owner));
                            camera.name = camera.uid;
                            copy(relay.info, camera.info, "family_id");
                            camera.info.addProperty("dev_type", 35);
                            camera.info.addProperty("router_uid", relay.uid);
                            camera.info.addProperty("login_pwd", "admin");
                            camera.info.addProperty("model_num", "1");
                        }
                    }
                }
                cameraKinds.put(parts[2], body);
            }
            // the cloud link hands the camera the login password its owner set (DeviceUpdate login_pwd)
            DeviceRecord known;
            synchronized (this) {
                known = devices.get(parts[2]);
            }
            JsonObject answer = new JsonObject();
            if (known != null && known.info.has("login_pwd")) {
                answer.add("login_pwd", known.info.get("login_pwd"));
            }
            send(ex, 200, answer.toString());
            return;
        }
        if ("POST".equals(ex.getRequestMethod()) && parts.length == 4 && "track".equals(parts[3])) {
            serveTrackUpload(ex, parts[2]);
            return;
        }
        if ("POST".equals(ex.getRequestMethod()) && parts.length == 4 && "bind".equals(parts[3])) {
            serveSelfBind(ex, parts[2]);
            return;
        }
        if (!"POST".equals(ex.getRequestMethod()) || parts.length != 4 || !"recording".equals(parts[3])) {
            send(ex, 404, "");
            return;
        }
        String uid = parts[2];
        JsonObject body = jsonBody(ex);
        int status;
        synchronized (this) {
            DeviceRecord d = devices.get(uid);
            if (d != null) {
                long at = body.get("et_utc").getAsLong();
                List<String> seers = new ArrayList<>(d.sharedWith.keySet());
                seers.add(d.owner);
                for (String a : seers) {
                    if (accounts.containsKey(a)) {
                        addMessage(accounts.get(a), uid, 1, "Motion detected", at);
                    }
                }
            }
            if (d == null) {
                status = 404;
            } else if (!cloudOn(d)) {
                status = 403;
            } else {
                long at = body.get("et_utc").getAsLong();
                int seconds = body.get("seconds").getAsInt();
                List<JsonObject> held = cloudRecordings.computeIfAbsent(uid, k -> new ArrayList<>());
                String stamp = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.ROOT) {{
                    setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                }}.format(new java.util.Date(at * 1000L));
                String name = uid + "_" + stamp + "_" + seconds + "_" + held.size();
                String img = "/" + uid + "/jpg/" + name + ".jpg";
                cloudObjects.put(img, java.util.Base64.getDecoder().decode(body.get("jpg").getAsString()));
                cloudObjects.put("/" + uid + "/video/" + name + ".mp4", java.util.Base64.getDecoder().decode(body.get("mp4").getAsString()));
                JsonObject r = new JsonObject();
                r.addProperty("uid", uid);
                r.addProperty("itemid", newToken());
                r.addProperty("et_utc", at);
                r.addProperty("img", img);
                r.addProperty("img_url", baseUrl + "/cloud" + img);
                r.addProperty("end_point", baseUrl + "/cloud");
                r.addProperty("bucket", "");
                r.addProperty("cp", 0);
                r.addProperty("status", 0);
                r.addProperty("cloud", 1);
                if (body.has("latitude") && body.has("longitude")) {
                    // a pet tracker's picture carries where it was taken
                    JsonObject place = new JsonObject();
                    place.addProperty("latitude", body.get("latitude").getAsString());
                    place.addProperty("longitude", body.get("longitude").getAsString());
                    r.add("photo_position", place);
                }
                held.add(r);
                status = 200;
                log("cloud recording of " + uid + " at " + at + " kept: " + name);
            }
        }
        send(ex, status, "");
    }

    /**
     * A camera that got an add request's code (from the pairing QR code or over Bluetooth) binds
     * itself: POST /camera/{uid}/bind with {"token": code} (and its "login_pwd", "model_num", "dev_type", "dev_func", and a relay
     * camera's "router_uid", when it tells them). The camera joins the account that asked
     * for the code, under the name it gave; 404 for an unknown or used code, 403 for a camera of
     * another account.
     */
    private void serveSelfBind(HttpExchange ex, String uid) throws IOException {
        JsonObject body = jsonBody(ex);
        String token = body.get("token").getAsString();
        int status = 404;
        synchronized (this) {
            for (JsonObject add : addRequests.values()) {
                if (!add.has("device_uid") && token.equals(add.get("temp_token").getAsString())) {
                    Account owner = accounts.get(add.get("account").getAsString());
                    DeviceRecord d = devices.get(uid);
                    if (owner == null || d != null && !d.owner.equals(owner.account)) {
                        status = 403;
                        break;
                    }
                    if (d == null) {
                        d = addDevice(uid, owner);
                        d.name = add.has("name") && !add.get("name").getAsString().isEmpty() ? add.get("name").getAsString() : uid;
                        if (add.has("family_id")) {
                            d.info.add("family_id", add.get("family_id"));
                        }
                        // what the device says of itself: its type, and a relay camera its router
                        copy(body, d.info, "dev_type", "router_uid", "login_pwd", "model_num", "dev_func");
                    }
                    add.addProperty("device_uid", uid);
                    status = 200;
                    log("camera " + uid + " bound itself to " + owner.account + " with add code " + token);
                    break;
                }
            }
        }
        send(ex, status, "");
    }

    /** A new device of the owner's, added last to the owner's device order. */
    private DeviceRecord addDevice(String uid, Account owner) {
        DeviceRecord d = new DeviceRecord();
        d.uid = uid;
        d.owner = owner.account;
        d.addedAt = now();
        devices.put(uid, d);
        owner.sortOrder.add(uid);
        return d;
    }

    /** The JSON object a camera upload carries as its request body. */
    private static JsonObject jsonBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * A camera reports its state: POST /camera/{uid}/state with {"battery" (percent), "signal"
     * (level), "battery_flag" (charging)}, a pet tracker also its "pet_monitor_work_mode" and
     * "fence_info"; the devices' dynamic info gives the battery and signal back with the time of
     * the report, the device info the mode and fence (404 for an unknown device).
     */
    private void serveStateReport(HttpExchange ex, String uid) throws IOException {
        JsonObject body = jsonBody(ex);
        int status = 404;
        synchronized (this) {
            DeviceRecord d = devices.get(uid);
            if (d != null) {
                copy(body, d.info, "battery", "signal", "battery_flag", "pet_monitor_work_mode", "fence_info");
                d.info.addProperty("latest_active_utc", now());
                status = 200;
            }
        }
        send(ex, status, "");
    }

    /**
     * A pet tracker uploads a point of its walk: POST /camera/{uid}/track with {"track_id", "t"
     * (UTC seconds), "lat", "lon", "source"}. A new track id starts a new walk (404 for an unknown
     * device).
     */
    private void serveTrackUpload(HttpExchange ex, String uid) throws IOException {
        JsonObject body = jsonBody(ex);
        int status = 404;
        synchronized (this) {
            if (devices.containsKey(uid)) {
                List<JsonObject> walks = petTracks.computeIfAbsent(uid, k -> new ArrayList<>());
                String trackId = str(body, "track_id");
                long t = body.get("t").getAsLong();
                JsonObject walk = null;
                for (JsonObject w : walks) {
                    if (w.get("track_id").getAsString().equals(trackId)) {
                        walk = w;
                    }
                }
                if (walk == null) {
                    walk = new JsonObject();
                    walk.addProperty("track_id", trackId);
                    walk.addProperty("start_at", t);
                    walk.add("points", new JsonArray());
                    walks.add(walk);
                }
                JsonObject point = new JsonObject();
                point.addProperty("t", t - walk.get("start_at").getAsLong());
                point.addProperty("lat", str(body, "lat"));
                point.addProperty("lon", str(body, "lon"));
                point.addProperty("source", str(body, "source"));
                walk.getAsJsonArray("points").add(point);
                walk.addProperty("end_at", t);
                // the point is also where the device was last seen: its device info's place
                JsonObject place = new JsonObject();
                place.addProperty("latitude", str(body, "lat"));
                place.addProperty("longitude", str(body, "lon"));
                place.addProperty("source", str(body, "source"));
                devices.get(uid).info.add("geo_info", place);
                if (body.has("out_of_fence") && body.get("out_of_fence").getAsBoolean()) {
                    // the tracker is outside the fence it was given: each account that sees it hears
                    DeviceRecord d = devices.get(uid);
                    List<String> seers = new ArrayList<>(d.sharedWith.keySet());
                    seers.add(d.owner);
                    for (String a : seers) {
                        if (accounts.containsKey(a)) {
                            addMessage(accounts.get(a), uid, 1, "Your pet left the electronic fence", t);
                        }
                    }
                }
                status = 200;
                log("walk " + trackId + " of " + uid + ": point " + str(body, "lat") + "," + str(body, "lon") + " at " + t);
            }
        }
        send(ex, status, "");
    }

    /** Whether the device's cloud service runs now (a plan given by the operator, see grantCloudService). */
    private static boolean cloudOn(DeviceRecord d) {
        return d.info.has("cloud_until") && d.info.get("cloud_until").getAsLong() > now();
    }

    /**
     * The operator's entry for a cloud plan bought outside the app (the app itself can't pay
     * here): the device's cloud service runs for the given days from now.
     */
    public static synchronized void grantCloudService(String uid, int days) {
        synchronized (running) {
            DeviceRecord d = running.devices.get(uid);
            if (d == null) {
                throw new IllegalArgumentException("no such device: " + uid);
            }
            d.info.addProperty("cloud_until", now() + days * 86400L);
            log("cloud service of " + uid + " runs for " + days + " days");
        }
    }

    /**
     * The eSIM operator's entry for a card whose service number expired: a new profile (its ICCID
     * and activation code) waits for the card of that EID in the device of that UID; the app is
     * told of it while adding the device, until it confirms the profile is on the card.
     */
    public static synchronized void offerEsimProfile(String eid, String uid, String iccid, String activationCode) {
        synchronized (running) {
            JsonObject profile = new JsonObject();
            profile.addProperty("iccid", iccid);
            profile.addProperty("lpa_str", activationCode);
            profile.addProperty("profile_code", activationCode.substring(activationCode.lastIndexOf('$') + 1));
            JsonObject event = new JsonObject();
            event.addProperty("eid", eid);
            event.addProperty("uid", uid);
            event.addProperty("event_id", String.valueOf(running.nextId++));
            event.addProperty("issue", "esim_pull_profile");
            event.add("profiles", new JsonArray());
            event.getAsJsonArray("profiles").add(profile);
            running.esimEvents.put(eid, event);
            log("eSIM " + eid + " of " + uid + " has a new profile " + iccid + " waiting");
        }
    }

    /** The eSIM operator's entry for a card shipped with the profile of a country (one of ESIM_REGIONS). */
    public static synchronized void shipEsimCard(String iccid, String country) {
        synchronized (running) {
            running.esimCards.put(iccid, country);
            log("eSIM card " + iccid + " ships with the profile of " + country);
        }
    }

    /**
     * The operator's entry for a coupon handed out outside the app (a coupon link names its id):
     * it can be claimed for the given days from now.
     */
    public static synchronized void offerCoupon(String id, int days) {
        synchronized (running) {
            running.coupons.put(id, now() + days * 86400L);
            log("coupon " + id + " can be claimed for " + days + " days");
        }
    }

    /**
     * The operator's entry for a coupon given to an account (a promotion outside the app): a
     * discount off any plan, usable for the given days from now.
     */
    public static synchronized void grantCoupon(String account, String name, long discountPercent, int days) {
        synchronized (running) {
            Account a = running.accounts.get(account);
            if (a == null) {
                throw new IllegalArgumentException("no such account: " + account);
            }
            JsonObject c = new JsonObject();
            c.addProperty("coupon_id", "CP" + (running.nextId++));
            c.addProperty("name", name);
            c.addProperty("discount_percent", discountPercent);
            c.addProperty("product_category", "all");
            JsonArray months = new JsonArray();
            months.add("all");
            c.add("months", months);
            c.add("pids", new JsonArray());
            c.addProperty("state", "use_ready");
            c.addProperty("coupon_source", "operator");
            c.addProperty("usage_rules", "one plan order");
            c.addProperty("valid_start_at_utc_sec", now());
            c.addProperty("valid_end_at_utc_sec", now() + days * 86400L);
            c.addProperty("use_expire_at_utc", now() + days * 86400L);
            c.addProperty("valid_minutes", days * 1440L);
            a.coupons.add(c);
            log("coupon " + str(c, "coupon_id") + " for " + account + ": " + discountPercent + "% off");
        }
    }

    /** The link an e-mail confirmation names: opening it confirms the address. */
    private void serveEmailConfirmation(HttpExchange ex) throws IOException {
        String token = ex.getRequestURI().getPath().substring("/confirm/".length());
        String account;
        synchronized (this) {
            account = emailConfirmations.remove(token);
            Account a = account == null ? null : accounts.get(account);
            if (a != null) {
                a.emailAuth = 1;
            }
        }
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        send(ex, account == null ? 404 : 200, account == null ? "unknown or used link" : account + " is confirmed");
    }

    /** A place a file can be uploaded to with PUT and read from with GET. */
    private String newFileUrl() {
        String id = newToken();
        files.put(id, new byte[0]);
        return baseUrl + "/files/" + id;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!ex.getResponseHeaders().containsKey("Content-Type")) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long num(JsonObject o, String key, long dflt) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return dflt;
        }
        try {
            return e.getAsLong();
        } catch (RuntimeException ex) {
            return dflt;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** The 5-character code a camera is given to bind itself to the account that asked. */
    private String bindCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            sb.append(letters.charAt(random.nextInt(letters.length())));
        }
        return sb.toString();
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private void on(String name, BiFunction<Call, JsonObject, Object> handler) {
        handlers.put(name, handler);
    }

    /** Calls that need a signed-in user go through here. */
    /** The account's messages of a category (1 device activity, 2 system notice) between two times, newest first. */
    private static List<JsonObject> messagesOf(Call call, int category, long begin, long end) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : call.user.messages) {
            long at = m.get("at").getAsLong();
            if (num(m, "category", 0) == category && at >= begin && at <= end) {
                found.add(m);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("at").getAsLong(), a.get("at").getAsLong()));
        return found;
    }

    private void onUser(String name, BiFunction<Call, JsonObject, Object> handler) {
        handlers.put(name, (call, req) -> call.user == null
                ? call.fail(TOKEN_EXPIRED, "not signed in or token expired")
                : handler.apply(call, req));
    }

    /** A password as registration and login send it: HMAC-SHA1 under an empty key, base64 with "-_" and no "=". */
    private static String asLoginSendsIt(String clear) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(new byte[1], "HmacSHA1"));
            return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(clear.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the push channel tokens a login or token update names, one per channel. */
    private static void keepPushTokens(Account a, JsonObject req) {
        if (!req.has("push_channel_tokens") || !req.get("push_channel_tokens").isJsonArray()) {
            return;
        }
        for (JsonElement e : req.getAsJsonArray("push_channel_tokens")) {
            if (!e.isJsonObject()) {
                continue;
            }
            String channel = str(e.getAsJsonObject(), "channel_name");
            String token = str(e.getAsJsonObject(), "token");
            if (!empty(channel) && !empty(token)) {
                a.pushTokens.put(channel, token);
                log("push token of " + a.account + " on " + channel + ": " + token);
            }
        }
    }

    private TempToken temp(JsonObject req) {
        String token = str(req, "token");
        return token == null ? null : tempTokens.get(token);
    }

    /** The device if the caller owns it or it is shared with the caller, else null. */
    private DeviceRecord visibleDevice(Call call, String uid) {
        DeviceRecord d = uid == null ? null : devices.get(uid);
        if (d == null) {
            return null;
        }
        if (d.owner.equals(call.user.account) || d.sharedWith.containsKey(call.user.account)) {
            return d;
        }
        return null;
    }

    /** One cloud plan on sale, as the product list shows it; its id is its place in CLOUD_PLANS. */
    private static JsonObject cloudPlan(int id) {
        Object[] p = CLOUD_PLANS[id];
        boolean subscription = (boolean) p[2];
        JsonObject d = new JsonObject();
        d.addProperty("id", String.valueOf(id + 1));
        d.addProperty("ident", (String) p[0]);
        d.addProperty("days", (int) p[1]);
        d.addProperty("amount", (String) p[3]);
        d.addProperty("amount_can_save_per_dev", "0");
        d.addProperty("currency", "USD");
        d.addProperty("is_subscription", subscription);
        d.addProperty("is_standard_bird", false);
        d.addProperty("subscription_month", subscription ? (int) p[1] / 30 : 0);
        return d;
    }

    /** The plan an order device names by its sp_id, or null. */
    private static JsonObject cloudPlanOf(JsonObject orderDevice) {
        long id = num(orderDevice, "sp_id", 0);
        return id >= 1 && id <= CLOUD_PLANS.length ? cloudPlan((int) id - 1) : null;
    }

    /** A 4G data plan as the app lists it (an aggregated package with its price detail). */
    private static JsonObject dataPlanPackage(Object[] p) {
        JsonObject detail = new JsonObject();
        detail.addProperty("standard_package_id", (String) p[0]);
        detail.addProperty("amount", (String) p[6]);
        detail.addProperty("original_amount", "");
        detail.addProperty("amount_can_save_per_dev", "0");
        detail.addProperty("currency", "USD");
        detail.addProperty("is_product_country_price", false);
        JsonObject pkg = new JsonObject();
        pkg.addProperty("card_package_name", (String) p[1]);
        pkg.addProperty("card_package_desc", (String) p[2]);
        pkg.addProperty("card_package_days", (int) p[3]);
        pkg.addProperty("card_package_months", (int) p[4]);
        pkg.add("card_package_detail", detail);
        return pkg;
    }

    private static Object[] dataPlan(String id) {
        for (Object[] p : DATA_PLANS) {
            if (p[0].equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** The caller's devices with a SIM card (added with an ICCID): the one asked for, or all. */
    private List<DeviceRecord> simCardDevices(Call call, String uid) {
        List<DeviceRecord> found = new ArrayList<>();
        for (DeviceRecord d : devices.values()) {
            if ((empty(uid) || d.uid.equals(uid)) && !empty(str(d.info, "icc_id")) && visibleDevice(call, d.uid) != null) {
                found.add(d);
            }
        }
        return found;
    }

    /** The data plans that renew (or not), with the SIM devices they fit and each device's price. */
    private static JsonObject dataPlanSuits(List<DeviceRecord> simDevices, boolean subscription, JsonArray globals) {
        JsonArray packages = new JsonArray();
        JsonArray iccids = new JsonArray();
        for (Object[] p : DATA_PLANS) {
            if ((boolean) p[5] == subscription) {
                packages.add(dataPlanPackage(p));
                JsonObject global = new JsonObject();
                global.add("card_aggregated_package", dataPlanPackage(p));
                globals.add(global);
            }
        }
        for (DeviceRecord d : simDevices) {
            JsonArray prices = new JsonArray();
            for (Object[] p : DATA_PLANS) {
                if ((boolean) p[5] == subscription) {
                    JsonObject price = new JsonObject();
                    price.addProperty("standard_package_id", (String) p[0]);
                    price.addProperty("amount", (String) p[6]);
                    price.addProperty("original_amount", "");
                    price.addProperty("amount_can_save_per_dev", "0");
                    price.addProperty("currency", "USD");
                    price.addProperty("level_ratio", 1);
                    price.addProperty("is_special_match_price", false);
                    prices.add(price);
                }
            }
            JsonObject info = new JsonObject();
            info.addProperty("device_id", d.uid);
            info.addProperty("iccid", str(d.info, "icc_id"));
            // No SIM card here ever had a data plan: each device buys its first.
            info.addProperty("is_new_purchase", true);
            info.add("matched_package_price_details", prices);
            iccids.add(info);
        }
        JsonObject suit = new JsonObject();
        suit.addProperty("aggregated_suit_id", subscription ? "sub" : "sgl");
        suit.add("card_aggregated_packages", packages);
        suit.add("iccid_infos", iccids);
        return suit;
    }

    /** The caller's device that was added with this SIM card's ICCID, or null. */
    private DeviceRecord simCardDevice(Call call, String iccid) {
        if (empty(iccid)) {
            return null;
        }
        for (DeviceRecord d : devices.values()) {
            if (iccid.equals(str(d.info, "icc_id")) && visibleDevice(call, d.uid) != null) {
                return d;
            }
        }
        return null;
    }

    private void addMessage(Account to, String deviceUid, long category, String text) {
        addMessage(to, deviceUid, category, text, now());
    }

    private void addMessage(Account to, String deviceUid, long category, String text, long at) {
        JsonObject m = new JsonObject();
        m.addProperty("message_id", String.valueOf(nextId++));
        m.addProperty("device_uid", deviceUid);
        m.addProperty("category", category);
        m.addProperty("text", text);
        m.addProperty("at", at);
        m.addProperty("read", false);
        to.messages.add(m);
        // what the cloud would push to the account's phones (no push service here)
        log("message " + str(m, "message_id") + " for " + to.account + ": " + text);
    }

    private JsonObject unreadStatus(Account a) {
        boolean unread = a.messages.stream().anyMatch(m -> !m.get("read").getAsBoolean());
        JsonObject o = new JsonObject();
        o.addProperty("has_unread", unread);
        return o;
    }

    // ---------------------------------------------------------------- calls

    private void registerHandlers() {
        // --- accounts
        on("GetTemporaryToken", (call, req) -> {
            TempToken t = new TempToken();
            t.secret = newToken();
            String token = newToken();
            tempTokens.put(token, t);
            JsonObject d = new JsonObject();
            d.addProperty("token", token);
            d.addProperty("token_secret", t.secret);
            return d;
        });
        on("IsRegisteredAccount", (call, req) -> {
            String account = str(req, "account");
            JsonArray list = new JsonArray();
            JsonArray appIds = req.has("app_ids") && req.get("app_ids").isJsonArray()
                    ? req.getAsJsonArray("app_ids") : new JsonArray();
            if (appIds.size() == 0) {
                appIds.add(0);
            }
            Account a = account == null ? null : accounts.get(account);
            for (JsonElement id : appIds) {
                JsonObject r = new JsonObject();
                r.add("app_id", id);
                r.addProperty("is_registered", a != null);
                if (a != null) {
                    r.addProperty("lbs_code", a.lbsCode);
                    r.addProperty("source", "password");
                }
                list.add(r);
            }
            JsonObject d = new JsonObject();
            d.add("registrations", list);
            return d;
        });
        on("CaptchaCreate", (call, req) -> {
            TempToken t = temp(req);
            String account = str(req, "account");
            if (t == null) {
                return call.fail(TOKEN_EXPIRED, "temporary token unknown");
            }
            if (empty(account)) {
                return call.fail(ACCOUNT_EMPTY, "account is empty");
            }
            t.account = account;
            t.captcha = digits(4);
            String id = newToken();
            captchaImages.put(id, t.captcha);
            log("captcha for " + account + ": " + t.captcha);
            JsonObject d = new JsonObject();
            d.addProperty("img", baseUrl + "/captcha/" + id + ".svg");
            return d;
        });
        on("SendCode", (call, req) -> {
            TempToken t = temp(req);
            String account = str(req, "account");
            if (t == null) {
                return call.fail(TOKEN_EXPIRED, "temporary token unknown");
            }
            if (empty(account)) {
                return call.fail(ACCOUNT_EMPTY, "account is empty");
            }
            // type 1 asks for a code to register with; the account must be free.
            if (num(req, "type", 1) == 1 && accounts.containsKey(account)) {
                return call.fail(ACCOUNT_USED, "account already registered");
            }
            t.account = account;
            t.code = digits(6);
            t.validated = false;
            log("verification code for " + account + ": " + t.code);
            return null;
        });
        on("ValidCode", (call, req) -> {
            TempToken t = temp(req);
            if (t == null) {
                return call.fail(TOKEN_EXPIRED, "temporary token unknown");
            }
            String account = str(req, "account");
            String code = str(req, "code");
            if (t.code == null || code == null || !code.equals(t.code)
                    || (account != null && !account.equals(t.account))) {
                return call.fail(BAD_CODE, "wrong verification code");
            }
            t.validated = true;
            JsonObject d = new JsonObject();
            d.addProperty("token", str(req, "token"));
            d.addProperty("token_secret", t.secret);
            return d;
        });
        on("RegisterV2", (call, req) -> register(call, req, true));
        on("RegisterV3", (call, req) -> register(call, req, false));
        on("ResetPwd", (call, req) -> {
            String account = str(req, "account");
            String password = str(req, "password");
            Account a = account == null ? null : accounts.get(account);
            if (a == null) {
                return call.fail(NO_ACCOUNT, "no such account");
            }
            TempToken proof = validatedFor(account);
            if (proof == null) {
                return call.fail(BAD_CODE, "verify the account with a code first");
            }
            if (empty(password)) {
                return call.fail(BAD_REQUEST, "password is empty");
            }
            proof.validated = false;
            a.password = password;
            a.failedLogins = 0;
            a.deniedUntil = 0;
            // Old sessions end with the old password.
            if (a.token != null) {
                byToken.remove(a.token);
                a.token = null;
            }
            log("password reset for " + account);
            return null;
        });
        on("LoginV3", (call, req) -> {
            String account = str(req, "account");
            String password = str(req, "password");
            if (empty(account)) {
                return call.fail(ACCOUNT_EMPTY, "account is empty");
            }
            Account a = accounts.get(account);
            if (a == null) {
                return call.fail(NO_ACCOUNT, "no such account");
            }
            long wait = a.deniedUntil - now();
            if (wait > 0) {
                call.fail(TOO_MANY_TRIES, "too many failed logins, retry later");
                JsonObject d = new JsonObject();
                d.addProperty("deny_retry_in_seconds", wait);
                return d;
            }
            if (password == null || !password.equals(a.password)) {
                a.failedLogins++;
                if (a.failedLogins >= MAX_FAILED_LOGINS) {
                    a.failedLogins = 0;
                    a.deniedUntil = now() + RETRY_WAIT_SECONDS;
                }
                return call.fail(WRONG_PASSWORD, "wrong password");
            }
            a.failedLogins = 0;
            if (a.token != null) {
                byToken.remove(a.token);
            }
            a.token = newToken();
            a.tokenSecret = newToken();
            byToken.put(a.token, a);
            keepPushTokens(a, req);
            return loginReply(a);
        });
        on("LoginWithOpenauth", (call, req) -> call.fail(NO_ACCOUNT, "no account is linked to this sign-in"));
        onUser("AuthInfo", (call, req) -> {
            JsonObject d = new JsonObject();
            d.addProperty("email_auth", call.user.emailAuth);
            return d;
        });
        onUser("RevokeV3", (call, req) -> {
            Account a = call.user;
            String password = str(req, "password");
            if (password != null && !password.equals(a.password)) {
                return call.fail(WRONG_PASSWORD, "wrong password");
            }
            // Action 1 sends the account a code (written to the log); action 2 removes the
            // account with that code.
            if (num(req, "action", 2) == 1) {
                a.revokeCode = digits(6);
                log("verification code for " + a.account + ": " + a.revokeCode);
                return null;
            }
            if (a.revokeCode == null || !a.revokeCode.equals(str(req, "code"))) {
                return call.fail(BAD_CODE, "wrong verification code");
            }
            devices.values().removeIf(d -> d.owner.equals(a.account));
            devices.values().forEach(d -> d.sharedWith.remove(a.account));
            accounts.remove(a.account);
            byToken.remove(a.token);
            log("account removed: " + a.account);
            JsonObject d = new JsonObject();
            d.addProperty("account", a.account);
            return d;
        });
        onUser("DeviceListSorting", (call, req) -> {
            // The account's device order; uids it does not see are dropped.
            List<String> order = new ArrayList<>();
            if (req.has("uids_sorting") && req.get("uids_sorting").isJsonArray()) {
                for (JsonElement e : req.getAsJsonArray("uids_sorting")) {
                    DeviceRecord d = devices.get(e.getAsString());
                    if (d != null && !order.contains(d.uid)
                            && (d.owner.equals(call.user.account) || d.sharedWith.containsKey(call.user.account))) {
                        order.add(d.uid);
                    }
                }
            }
            call.user.sortOrder.clear();
            call.user.sortOrder.addAll(order);
            return null;
        });
        onUser("UpdateExtraInfo", (call, req) -> {
            String json = str(req, "extra_info_json");
            if (json != null) {
                call.user.extraInfoJson = json;
            }
            return null;
        });
        onUser("ChangeNoticeType", (call, req) -> {
            call.user.noticeType = num(req, "notice_type", num(req, "type", call.user.noticeType));
            return null;
        });
        onUser("PushChannelUpdateV4", (call, req) -> {
            keepPushTokens(call.user, req);
            return null;
        });
        on("GetLocationCodes", (call, req) -> {
            // Every country the platform knows; the location code says which server region it
            // belongs to: "2D" mainland China, "E2" everywhere else.
            JsonArray items = new JsonArray();
            for (String iso : java.util.Locale.getISOCountries()) {
                JsonObject i = new JsonObject();
                i.addProperty("country_short_code", iso);
                i.addProperty("country_name", new java.util.Locale("", iso).getDisplayCountry(java.util.Locale.ENGLISH));
                i.addProperty("lbs_code_hex", lbsCodeOf(iso));
                items.add(i);
            }
            JsonObject d = new JsonObject();
            d.add("items", items);
            return d;
        });
        on("Ip2Region", (call, req) -> region(req));
        on("Ip2RegionParse", (call, req) -> region(req));
        onUser("CheckVersion", (call, req) -> firmwareCheck(req));

        // --- devices
        onUser("GetDeviceListV2", (call, req) -> deviceList(call.user));
        onUser("GetDevicesInfo", (call, req) -> {
            JsonArray items = new JsonArray();
            for (JsonElement uid : uids(req)) {
                DeviceRecord d = visibleDevice(call, uid.getAsString());
                if (d != null) {
                    items.add(deviceInfo(d, call.user));
                }
            }
            JsonObject r = new JsonObject();
            r.add("items", items);
            return r;
        });
        onUser("DeviceAddV2", (call, req) -> {
            String uid = str(req, "device_uid");
            if (empty(uid)) {
                return call.fail(BAD_REQUEST, "device_uid is empty");
            }
            DeviceRecord d = devices.get(uid);
            if (d != null && !d.owner.equals(call.user.account)) {
                return call.fail(NOT_OWNER, "device belongs to another account");
            }
            if (d == null) {
                d = addDevice(uid, call.user);
            }
            d.name = empty(str(req, "name")) ? uid : str(req, "name");
            for (String key : new String[]{"login_id", "login_pwd", "version", "model_num", "icc_id", "imei", "family_id", "dev_type"}) {
                // A relay's camera is added with its router's type: it keeps the one it told.
                if (req.has(key) && !(key.equals("dev_type") && "zj_camera".equals(str(req, "zj_type")))) {
                    d.info.add(key, req.get(key));
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("device_uid", uid);
            r.addProperty("is_need_buy_4g_package", false);
            return r;
        });
        onUser("DeviceUpdate", (call, req) -> {
            DeviceRecord d = visibleDevice(call, str(req, "device_uid"));
            if (d == null) {
                return call.fail(NOT_FOUND, "no such device");
            }
            if (!d.owner.equals(call.user.account)) {
                return call.fail(NOT_OWNER, "only the owner may change the device");
            }
            if (!empty(str(req, "name"))) {
                d.name = str(req, "name");
            }
            for (String key : new String[]{"login_id", "login_pwd", "icc_id", "time_diff", "enable_dst"}) {
                if (req.has(key)) {
                    d.info.add(key, req.get(key));
                }
            }
            JsonObject r = new JsonObject();
            // whether the device's SIM card is one the platform knows (as card_info's is_flag_import):
            // each card came with its camera's add, and a camera without a card has none to flag
            r.addProperty("f_import", true);
            return r;
        });
        onUser("DeviceExtraUpdate", (call, req) -> {
            DeviceRecord d = visibleDevice(call, str(req, "device_uid"));
            if (d == null) {
                return call.fail(NOT_FOUND, "no such device");
            }
            for (Map.Entry<String, JsonElement> e : req.entrySet()) {
                if (!"device_uid".equals(e.getKey())) {
                    d.info.add(e.getKey(), e.getValue());
                }
            }
            return null;
        });
        onUser("AppUpdateDevice", (call, req) -> {
            DeviceRecord d = visibleDevice(call, str(req, "device_uid"));
            if (d == null) {
                return call.fail(NOT_FOUND, "no such device");
            }
            for (Map.Entry<String, JsonElement> e : req.entrySet()) {
                if (!"device_uid".equals(e.getKey())) {
                    d.info.add(e.getKey(), e.getValue());
                }
            }
            return null;
        });
        onUser("DeviceDelV2", (call, req) -> {
            String uid = str(req, "device_uid");
            DeviceRecord d = visibleDevice(call, uid);
            if (d == null) {
                return call.fail(NOT_FOUND, "no such device");
            }
            if (d.owner.equals(call.user.account)) {
                devices.remove(uid);
                for (Account a : accounts.values()) {
                    a.sortOrder.remove(uid);
                }
            } else {
                // A friend deleting a shared device only drops the share.
                d.sharedWith.remove(call.user.account);
                call.user.sortOrder.remove(uid);
            }
            return null;
        });
        onUser("GetDevicesDynamicInfo", (call, req) -> dynamicInfo(call, req));
        onUser("AppOnSwitchForegroundAggregate", (call, req) -> {
            JsonObject r = new JsonObject();
            if (req.has("req_get_dynamic_info") && req.get("req_get_dynamic_info").isJsonObject()) {
                r.add("reply_get_dynamic_info", dynamicInfo(call, req.getAsJsonObject("req_get_dynamic_info")));
            }
            return r;
        });
        onUser("NoticeSettingV2", (call, req) -> {
            // One device, or with set_all every device of the account: alerts on or off, or
            // paused for pause_seconds.
            List<DeviceRecord> targets = new ArrayList<>();
            String setAll = str(req, "set_all");
            if (!empty(setAll)) {
                for (DeviceRecord d : devices.values()) {
                    if (d.owner.equals(call.user.account) || d.sharedWith.containsKey(call.user.account)) {
                        targets.add(d);
                    }
                }
            } else {
                DeviceRecord d = visibleDevice(call, str(req, "device_uid"));
                if (d == null) {
                    return call.fail(NOT_FOUND, "no such device");
                }
                targets.add(d);
            }
            String value = !empty(setAll) ? setAll : str(req, "notice");
            long pause = num(req, "pause_seconds", 0);
            for (DeviceRecord d : targets) {
                if (value != null) {
                    d.info.addProperty("is_notice_enabled", !"0".equals(value));
                }
                d.info.addProperty("notice_pause_until_utc", pause > 0 ? now() + pause : 0);
            }
            return null;
        });
        onUser("NoticeSetting", (call, req) -> {
            DeviceRecord d = visibleDevice(call, str(req, "device_uid"));
            if (d == null) {
                return call.fail(NOT_FOUND, "no such device");
            }
            d.info.addProperty("notice_type_" + num(req, "type", 0), num(req, "action", 0));
            return new JsonObject();
        });
        onUser("GetInfoForDeviceAdd", (call, req) -> {
            String uid = str(req, "uid");
            if (empty(uid)) {
                return call.fail(BAD_REQUEST, "uid is empty");
            }
            DeviceRecord d = devices.get(uid);
            if (d != null && !d.owner.equals(call.user.account)) {
                return call.fail(NOT_OWNER, "device belongs to another account");
            }
            JsonObject r = new JsonObject();
            r.addProperty("uid", uid);
            String shipped = esimCards.get(str(req, "icc_id"));
            if (shipped != null && req.has("query_esim_regions") && req.get("query_esim_regions").getAsBoolean()) {
                // The card's own region (its ICCID) and the others the eSIM service can switch it to.
                JsonArray regions = new JsonArray();
                for (String[] region : ESIM_REGIONS) {
                    JsonObject o = new JsonObject();
                    o.addProperty("country_region_code", region[0]);
                    o.addProperty("iccid", region[0].equals(shipped) ? str(req, "icc_id") : "");
                    o.addProperty("lbs_code", region[1]);
                    regions.add(o);
                }
                r.add("esim_regions", regions);
                r.addProperty("esim_switch_supported", true);
            }
            JsonObject esimEvent = esimEvents.get(str(req, "esim_eid"));
            if (esimEvent != null) {
                JsonObject fix = new JsonObject();
                fix.add("esim_events", new JsonArray());
                fix.getAsJsonArray("esim_events").add(esimEvent);
                r.add("fix_info", fix);
            }
            // A device that reported itself (its online report) told its model and network.
            JsonObject kind = cameraKinds.get(uid);
            if (kind != null && kind.has("dev_type")) {
                r.add("model_type", kind.get("dev_type"));
                copy(kind, r, "net_type");
            }
            // No other model data: no special shape, and the lens reads a QR code at 10 cm.
            r.addProperty("shape_id", 0);
            r.addProperty("scan_qrcode_distance_cm", 10);
            return r;
        });
        onUser("GetDeviceBindingInfo", (call, req) -> {
            DeviceRecord d = devices.get(str(req, "uid"));
            Account owner = d == null ? null : accounts.get(d.owner);
            JsonObject r = new JsonObject();
            r.addProperty("owner_kuid", owner == null ? 0 : Long.parseLong(owner.kuid));
            return r;
        });
        onUser("DeviceTempToken", (call, req) -> {
            // The state of an add: 1 once the camera bound itself with the request's code, else 0.
            JsonObject add = addRequests.get(str(req, "request_id"));
            boolean bound = add != null && add.has("device_uid") && call.user.account.equals(add.get("account").getAsString());
            JsonObject r = new JsonObject();
            r.addProperty("status", bound ? 1 : 0);
            if (bound) {
                r.add("device_uid", add.get("device_uid"));
                // the functions the camera told when it bound itself (the add page gives them to the new device)
                DeviceRecord d = devices.get(add.get("device_uid").getAsString());
                if (d != null) {
                    copy(d.info, r, "dev_func");
                }
            }
            return r;
        });
        onUser("DeviceAddToken", (call, req) -> {
            JsonObject r = new JsonObject();
            r.addProperty("temp_token", bindCode());
            r.addProperty("request_id", String.valueOf(nextId++));
            copy(req, r, "family_id", "name", "zone_id");
            JsonObject add = r.deepCopy();
            add.addProperty("account", call.user.account);
            addRequests.put(r.get("request_id").getAsString(), add);
            return r;
        });

        // --- shares and friends
        onUser("NewShare2DBarcode", (call, req) -> {
            DeviceRecord d = visibleDevice(call, str(req, "device_uid"));
            if (d == null || !d.owner.equals(call.user.account)) {
                return call.fail(NOT_OWNER, "only the owner may share the device");
            }
            Barcode b = new Barcode();
            b.code = newToken();
            b.deviceUid = d.uid;
            b.owner = d.owner;
            b.permissions = str(req, "permissions");
            b.usesLeft = (int) num(req, "use_limit", 1);
            b.validUntil = now() + 60 * num(req, "valid_min", 30);
            barcodes.put(b.code, b);
            JsonObject r = new JsonObject();
            r.addProperty("barcode_2d", b.code);
            return r;
        });
        onUser("AddSharedDevice", (call, req) -> {
            Barcode b = barcodes.get(str(req, "barcode_2d"));
            if (b == null || b.usesLeft <= 0 || b.validUntil < now()) {
                return call.fail(BAD_CODE, "share code unknown or expired");
            }
            DeviceRecord d = devices.get(b.deviceUid);
            if (d == null) {
                return call.fail(NOT_FOUND, "the shared device is gone");
            }
            if (d.owner.equals(call.user.account)) {
                return call.fail(BAD_REQUEST, "the device is already yours");
            }
            b.usesLeft--;
            d.sharedWith.put(call.user.account, b.permissions == null ? "" : b.permissions);
            d.sharedSince.put(call.user.account, now());
            call.user.sortOrder.add(d.uid);
            Account owner = accounts.get(d.owner);
            if (owner != null) {
                addMessage(owner, d.uid, 2, call.user.account + " accepted the share of " + d.name);
            }
            JsonObject r = new JsonObject();
            r.addProperty("device_uid", d.uid);
            return r;
        });
        onUser("DeviceShareDoV2", (call, req) -> {
            // Accept (type 1) or turn down a share offered to this account.
            ShareOffer o = shareOffers.get(str(req, "uuid"));
            if (o == null || !o.to.equals(call.user.account)) {
                return call.fail(NOT_FOUND, "no such share offer");
            }
            shareOffers.remove(o.id);
            for (JsonObject m : call.user.messages) {
                if (o.id.equals(str(m, "message_id"))) {
                    m.addProperty("share_status", num(req, "type", 0) == 1 ? 1 : 3);
                }
            }
            DeviceRecord d = devices.get(o.deviceUid);
            if (d == null) {
                return call.fail(NOT_FOUND, "the shared device is gone");
            }
            if (num(req, "type", 0) == 1) {
                d.sharedWith.put(o.to, o.permissions == null ? "" : o.permissions);
                d.sharedSince.put(o.to, now());
                call.user.sortOrder.add(d.uid);
            }
            Account from = accounts.get(o.from);
            if (from != null) {
                addMessage(from, d.uid, 2, o.to + (num(req, "type", 0) == 1 ? " accepted" : " turned down")
                        + " the share of " + d.name);
            }
            return null;
        });
        onUser("DeviceUnshare", (call, req) -> {
            DeviceRecord d = visibleDevice(call, str(req, "device_uid"));
            if (d == null || !d.owner.equals(call.user.account)) {
                return call.fail(NOT_OWNER, "only the owner may end a share");
            }
            String friend = str(req, "account");
            if (friend == null) {
                friend = accountOfUuid(str(req, "friend_uid"));
            }
            if (friend == null || d.sharedWith.remove(friend) == null) {
                return call.fail(NOT_FOUND, "the device is not shared with that account");
            }
            Account f = accounts.get(friend);
            if (f != null) {
                f.sortOrder.remove(d.uid);
            }
            return null;
        });
        onUser("UpdateFriendRemark", (call, req) -> {
            String friend = accountOfUuid(str(req, "friends_uuid"));
            if (friend == null) {
                return call.fail(NOT_FOUND, "no such friend");
            }
            call.user.friendRemarks.put(friend, str(req, "friend_remark_name"));
            return null;
        });

        // --- messages
        onUser("MarkMessagesRead", (call, req) -> {
            List<String> ids = new ArrayList<>();
            if (req.has("message_id")) {
                ids.add(str(req, "message_id"));
            }
            if (req.has("items") && req.get("items").isJsonArray()) {
                for (JsonElement i : req.getAsJsonArray("items")) {
                    ids.add(str(i.getAsJsonObject(), "message_id"));
                }
            }
            for (JsonObject m : call.user.messages) {
                if (ids.contains(str(m, "message_id"))) {
                    m.addProperty("read", true);
                }
            }
            JsonObject r = new JsonObject();
            r.add("unread_status", unreadStatus(call.user));
            return r;
        });
        onUser("GetMessageUnreadStatus", (call, req) -> unreadStatus(call.user));
        onUser("MarkAllMessagesRead", (call, req) -> {
            call.user.messages.forEach(m -> m.addProperty("read", true));
            return null;
        });
        onUser("GetMessageCalendar", (call, req) -> {
            int year = (int) num(req, "year", 0);
            int month = (int) num(req, "month", 0);
            long diff = num(req, "user_time_diff", 0);
            JsonArray days = new JsonArray();
            java.util.TreeSet<Integer> set = new java.util.TreeSet<>();
            for (JsonObject m : call.user.messages) {
                if (req.has("category") && num(m, "category", 0) != num(req, "category", 0)) {
                    continue;
                }
                java.time.LocalDate date = java.time.Instant.ofEpochSecond(m.get("at").getAsLong() + diff)
                        .atZone(java.time.ZoneOffset.UTC).toLocalDate();
                if (date.getYear() == year && date.getMonthValue() == month) {
                    set.add(date.getDayOfMonth());
                }
            }
            set.forEach(days::add);
            JsonObject r = new JsonObject();
            r.add("days", days);
            return r;
        });
        onUser("GetNotificationDetail", (call, req) -> {
            JsonArray items = new JsonArray();
            if (req.has("event_ids") && req.get("event_ids").isJsonArray()) {
                for (JsonElement id : req.getAsJsonArray("event_ids")) {
                    ShareOffer o = shareOffers.get(id.getAsString());
                    JsonObject i = new JsonObject();
                    i.addProperty("is_valid", o != null && o.to.equals(call.user.account));
                    if (o != null && o.to.equals(call.user.account)) {
                        i.add("share_detail", offerDetail(o));
                    }
                    items.add(i);
                }
            }
            JsonObject r = new JsonObject();
            r.add("items", items);
            return r;
        });
        onUser("GetEventNotification", (call, req) -> {
            // Share offers waiting for this account's answer.
            JsonArray ids = new JsonArray();
            for (ShareOffer o : shareOffers.values()) {
                if (o.to.equals(call.user.account)) {
                    ids.add(o.id);
                }
            }
            JsonArray items = new JsonArray();
            if (ids.size() > 0) {
                items.add("pending_share");
            }
            JsonObject r = new JsonObject();
            r.add("share_event_ids", ids);
            r.add("items", items);
            return r;
        });

        // --- locations and markers
        onUser("AddUserLocation", (call, req) -> {
            JsonObject loc = req.deepCopy();
            long id = nextId++;
            loc.addProperty("id", id);
            loc.addProperty("zone_id", String.valueOf(id));
            call.user.locations.add(loc);
            JsonObject r = new JsonObject();
            r.addProperty("location_id", id);
            r.addProperty("zone_id", String.valueOf(id));
            return r;
        });
        onUser("DeleteUserLocation", (call, req) -> {
            String id = str(req, "location_id");
            boolean removed = call.user.locations.removeIf(l -> str(l, "id").equals(id));
            return removed ? null : call.fail(NOT_FOUND, "no such location");
        });
        onUser("GetDeviceFamilyLocations", (call, req) -> {
            JsonArray items = new JsonArray();
            for (JsonElement uid : uids(req)) {
                DeviceRecord d = visibleDevice(call, uid.getAsString());
                if (d == null) {
                    continue;
                }
                String family = str(d.info, "family_id");
                Account owner = accounts.get(d.owner);
                for (JsonObject loc : owner.locations) {
                    if (str(loc, "id").equals(family)) {
                        JsonObject i = loc.deepCopy();
                        i.addProperty("uid", d.uid);
                        i.addProperty("family_id", family);
                        i.addProperty("is_owner", d.owner.equals(call.user.account));
                        items.add(i);
                    }
                }
            }
            JsonObject r = new JsonObject();
            r.add("items", items);
            return r;
        });
        onUser("MapMarkerSave", (call, req) -> {
            JsonArray saved = new JsonArray();
            if (req.has("markers") && req.get("markers").isJsonArray()) {
                for (JsonElement e : req.getAsJsonArray("markers")) {
                    JsonObject m = e.getAsJsonObject().deepCopy();
                    String id = str(m, "marker_id");
                    if (empty(id)) {
                        id = String.valueOf(nextId++);
                        m.addProperty("marker_id", id);
                    }
                    final String markerId = id;
                    call.user.markers.removeIf(old -> markerId.equals(str(old, "marker_id")));
                    call.user.markers.add(m);
                    saved.add(m);
                }
            }
            JsonObject r = new JsonObject();
            r.add("markers", saved);
            return r;
        });
        onUser("MapMarkerList", (call, req) -> {
            JsonArray items = new JsonArray();
            call.user.markers.forEach(items::add);
            JsonObject r = new JsonObject();
            r.add("items", items);
            return r;
        });
        onUser("MapMarkerDelete", (call, req) -> {
            List<String> ids = new ArrayList<>();
            if (req.has("marker_ids") && req.get("marker_ids").isJsonArray()) {
                req.getAsJsonArray("marker_ids").forEach(e -> ids.add(e.getAsString()));
            }
            boolean removed = call.user.markers.removeIf(m -> ids.contains(str(m, "marker_id")));
            return removed ? null : call.fail(NOT_FOUND, "no such marker");
        });

        // --- feedback
        onUser("AddCustomerServiceFeedback", (call, req) -> {
            JsonObject f = req.deepCopy();
            f.addProperty("account", call.user.account);
            feedback.add(f);
            log("feedback from " + call.user.account + ": " + f);
            return null;
        });
        onUser("RateCustomerServiceResponse", (call, req) -> {
            JsonObject f = req.deepCopy();
            f.addProperty("account", call.user.account);
            feedback.add(f);
            return null;
        });

        // --- paid services: nothing is bought here, every device is unpaid
        onUser("GetDeviceServices", (call, req) -> deviceServices(call, uids(req)));
        onUser("CardServices", (call, req) -> {
            // The SIM cards of the caller's devices that were asked for. No data plan can be bought
            // here, so each card has no data left, no expiry and no auto-renewal.
            JsonArray items = new JsonArray();
            JsonArray asked = req.has("iccids") && req.get("iccids").isJsonArray() ? req.getAsJsonArray("iccids") : new JsonArray();
            for (JsonElement iccid : asked) {
                if (iccid.isJsonNull() || simCardDevice(call, iccid.getAsString()) == null) {
                    continue;
                }
                JsonObject c = new JsonObject();
                c.addProperty("iccid", iccid.getAsString());
                c.addProperty("is_ubia_card", true);
                c.addProperty("flow_bytes_left", 0);
                c.addProperty("expired_utc", 0);
                c.addProperty("is_flowsize_unlimited", false);
                c.addProperty("is_lifetime_plan", false);
                c.add("auto_subscribe", new JsonArray());
                items.add(c);
            }
            JsonObject r = new JsonObject();
            r.add("items", items);
            r.add("esim_items", new JsonArray());
            return r;
        });
        onUser("GetUsableCoupons", (call, req) -> {
            JsonObject r = new JsonObject();
            r.add("list", new JsonArray());
            return r;
        });
        onUser("ListUserCoupons", (call, req) -> {
            JsonObject r = new JsonObject();
            JsonArray list = new JsonArray();
            call.user.coupons.forEach(list::add);
            r.add("list", list);
            return r;
        });
        onUser("OrdersAndSubscriptions", (call, req) -> {
            // The account's plan orders, newest first, for one device or category when asked.
            JsonObject filter = req.has("req_get_user_orders") && req.get("req_get_user_orders").isJsonObject()
                    ? req.getAsJsonObject("req_get_user_orders") : new JsonObject();
            String deviceUid = str(filter, "device_uid");
            String category = str(filter, "product_category");
            JsonArray infos = new JsonArray();
            List<JsonObject> mine = planOrders.getOrDefault(call.user.account, new ArrayList<>());
            for (int i = mine.size() - 1; i >= 0; i--) {
                JsonObject order = mine.get(i);
                // A canceled order leaves the account's orders (the app lists every unpaid one as
                // waiting for payment, and reloads the list after a cancel).
                if ("7_cancelled".equals(str(order.getAsJsonObject("order_base_info"), "state"))) {
                    continue;
                }
                JsonObject product = order.getAsJsonArray("products").get(0).getAsJsonObject();
                if (!empty(category) && !category.equals(str(product, "category"))) {
                    continue;
                }
                if (!empty(deviceUid) && !product.getAsJsonArray("device_uids").contains(new JsonPrimitive(deviceUid))) {
                    continue;
                }
                infos.add(order);
            }
            JsonObject orders = new JsonObject();
            orders.add("infos", infos);
            JsonObject subscriptions = new JsonObject();
            subscriptions.add("list", new JsonArray());
            JsonObject r = new JsonObject();
            r.add("reply_get_user_orders", orders);
            r.add("reply_get_order_subscription", subscriptions);
            return r;
        });
        onUser("CancelOrder", (call, req) -> {
            for (JsonObject order : planOrders.getOrDefault(call.user.account, new ArrayList<>())) {
                JsonObject base = order.getAsJsonObject("order_base_info");
                if (str(base, "order_id").equals(str(req, "order_id"))) {
                    if (base.get("is_paid").getAsBoolean()) {
                        return call.fail(BAD_REQUEST, "a paid order can't be canceled");
                    }
                    base.addProperty("state", "7_cancelled");
                    return null;
                }
            }
            return call.fail(NOT_FOUND, "no such order");
        });

        // --- preset snapshots: PutPtzSnap gives upload places, ConfirmPtzSnap keeps them
        onUser("PutPtzSnap", (call, req) -> {
            JsonArray snaps = new JsonArray();
            for (JsonElement e : items(req)) {
                JsonObject item = e.getAsJsonObject();
                if (visibleDevice(call, str(item, "device_uid")) == null) {
                    return call.fail(NOT_FOUND, "no such device");
                }
                JsonObject snap = new JsonObject();
                String url = newFileUrl();
                pendingSnapUrls.put(str(item, "device_uid") + "|" + num(item, "ptz_index", 0), url);
                snap.addProperty("ptz_index", num(item, "ptz_index", 0));
                snap.addProperty("snap_url", url);
                snap.addProperty("bucket", "presets");
                snap.addProperty("cloud_provider", "local");
                snaps.add(snap);
            }
            JsonObject r = new JsonObject();
            r.add("ptz_snaps", snaps);
            return r;
        });
        onUser("ConfirmPtzSnap", (call, req) -> {
            for (JsonElement e : items(req)) {
                JsonObject item = e.getAsJsonObject();
                DeviceRecord d = visibleDevice(call, str(item, "device_uid"));
                if (d == null) {
                    return call.fail(NOT_FOUND, "no such device");
                }
                String url = pendingSnapUrls.remove(d.uid + "|" + num(item, "ptz_index", 0));
                if (url == null) {
                    return call.fail(NOT_FOUND, "no upload was asked for this preset");
                }
                JsonObject snap = item.deepCopy();
                snap.addProperty("snap_url", url);
                ptzSnaps.computeIfAbsent(d.uid, k -> new java.util.TreeMap<>())
                        .put((int) num(item, "ptz_index", 0), snap);
            }
            return null;
        });
        onUser("GetPtzSnap", (call, req) -> {
            DeviceRecord d = visibleDevice(call, str(req, "device_uid"));
            if (d == null) {
                return call.fail(NOT_FOUND, "no such device");
            }
            JsonArray snaps = new JsonArray();
            ptzSnaps.getOrDefault(d.uid, new HashMap<>()).values().forEach(snaps::add);
            JsonObject r = new JsonObject();
            r.add("ptz_snaps", snaps);
            return r;
        });
        onUser("DeletePtzSnap", (call, req) -> {
            for (JsonElement e : items(req)) {
                JsonObject item = e.getAsJsonObject();
                DeviceRecord d = visibleDevice(call, str(item, "device_uid"));
                Map<Integer, JsonObject> snaps = d == null ? null : ptzSnaps.get(d.uid);
                if (snaps == null || snaps.remove((int) num(item, "ptz_index", -1)) == null) {
                    return call.fail(NOT_FOUND, "no such preset snapshot");
                }
            }
            return null;
        });

        // --- customer service chat groups, one per device and kind of request
        onUser("GetIMGroup", (call, req) -> {
            JsonObject r = new JsonObject();
            r.add("ubia_group_info", chatGroup(call.user.account, str(req, "device_uid"), str(req, "group_type")));
            return r;
        });

        // --- device activity: the account's messages, newest first
        onUser("GetDeviceActivityList", (call, req) -> {
            long begin = num(req, "begin", 0);
            long end = num(req, "end", Long.MAX_VALUE);
            List<String> wanted = new ArrayList<>();
            if (req.has("device_uids") && req.get("device_uids").isJsonArray()) {
                req.getAsJsonArray("device_uids").forEach(e -> wanted.add(e.getAsString()));
            }
            JsonArray items = new JsonArray();
            for (JsonObject m : messagesOf(call, 1, begin, end)) {
                if (!wanted.isEmpty() && !wanted.contains(str(m, "device_uid"))) {
                    continue;
                }
                DeviceRecord d = devices.get(str(m, "device_uid"));
                JsonObject i = new JsonObject();
                i.addProperty("message_id", str(m, "message_id"));
                i.addProperty("device_uid", str(m, "device_uid"));
                i.addProperty("device_name", d == null ? str(m, "device_uid") : d.name);
                i.addProperty("title", str(m, "text"));
                i.addProperty("utc_at", m.get("at").getAsLong());
                i.addProperty("is_read", m.get("read").getAsBoolean());
                items.add(i);
            }
            JsonObject r = new JsonObject();
            r.add("items", items);
            r.addProperty("is_all", true);
            return r;
        });
        onUser("GetDeviceActivityDetail", (call, req) -> {
            // The cloud recording of the activity's moment, when the camera's cloud kept one.
            DeviceRecord d = visibleDevice(call, str(req, "device_uid"));
            if (d == null) {
                return call.fail(DEVICE_NO_RIGHT, "no such device on this account");
            }
            for (JsonObject m : call.user.messages) {
                if (str(m, "message_id").equals(str(req, "message_id"))) {
                    for (JsonObject r : cloudRecordings.getOrDefault(d.uid, new ArrayList<>())) {
                        if (r.get("et_utc").getAsLong() == m.get("at").getAsLong()) {
                            JsonObject reply = new JsonObject();
                            reply.add("cloud_item", r);
                            return reply;
                        }
                    }
                }
            }
            return call.fail(CLOUD_VIDEO_NOT_EXIST, "no cloud recording of this activity");
        });

        // --- system notifications: the account's share messages (category 2) of a day, newest first
        onUser("GetSystemNotificationList", (call, req) -> {
            long begin = num(req, "begin", 0);
            long end = num(req, "end", Long.MAX_VALUE);
            JsonArray items = new JsonArray();
            for (JsonObject m : messagesOf(call, 2, begin, end)) {
                DeviceRecord d = devices.get(str(m, "device_uid"));
                JsonObject i = new JsonObject();
                i.addProperty("message_id", str(m, "message_id"));
                i.addProperty("title", "Device sharing");
                i.addProperty("content", str(m, "text"));
                i.addProperty("utc_at", m.get("at").getAsLong());
                i.addProperty("is_read", m.get("read").getAsBoolean());
                // a device notice names its device
                i.addProperty("display_type", 1);
                JsonObject device = new JsonObject();
                device.addProperty("device_name", d == null ? str(m, "device_uid") : d.name);
                i.add("device", device);
                if (m.has("share_offer")) {
                    // an offer to this account: tapping it leads to the friends page; answered, it shows how
                    i.addProperty("action_type", 2);
                    if (m.has("share_status")) {
                        JsonObject share = new JsonObject();
                        share.addProperty("status", num(m, "share_status", 0));
                        i.add("share", share);
                    }
                }
                items.add(i);
            }
            JsonObject r = new JsonObject();
            r.add("items", items);
            r.addProperty("is_all", true);
            return r;
        });

        // --- more of the paid side: nothing can be bought, every service stays unpaid
        onUser("GetProductPurchasable", (call, req) -> {
            // The cloud plans on sale, by level and length. Orders can be made; none can be paid.
            JsonArray services = new JsonArray();
            for (String level : new String[]{"Basic", "Standard", "Premium"}) {
                JsonArray products = new JsonArray();
                for (int days : new int[]{30, 360}) {
                    JsonArray details = new JsonArray();
                    for (int id = 0; id < CLOUD_PLANS.length; id++) {
                        if (CLOUD_PLANS[id][0].equals(level) && (int) CLOUD_PLANS[id][1] == days) {
                            details.add(cloudPlan(id));
                        }
                    }
                    JsonObject product = new JsonObject();
                    product.addProperty("days", days);
                    product.add("product_details", details);
                    products.add(product);
                }
                JsonObject service = new JsonObject();
                service.addProperty("ident", level);
                service.add("products", products);
                services.add(service);
            }
            JsonObject r = new JsonObject();
            r.add("service_list", services);
            r.add("upgrade_service_list", new JsonArray());
            r.add("subscription_with_1stcycle_discount", new JsonArray());
            return r;
        });
        onUser("GetFirstCharge", (call, req) -> {
            // The price of the plans asked for, per device and in total; no discount applies.
            JsonArray devices = req.has("create_order_devices") ? req.getAsJsonArray("create_order_devices") : new JsonArray();
            JsonArray charges = new JsonArray();
            java.math.BigDecimal total = java.math.BigDecimal.ZERO;
            for (JsonElement e : devices) {
                JsonObject plan = cloudPlanOf(e.getAsJsonObject());
                if (plan == null) {
                    return call.fail(NOT_FOUND, "no such plan");
                }
                total = total.add(new java.math.BigDecimal(str(plan, "amount")));
                JsonObject charge = new JsonObject();
                charge.addProperty("charge_type", "NewPurchase");
                charge.addProperty("amount", str(plan, "amount"));
                charge.addProperty("currency", "USD");
                JsonObject device = new JsonObject();
                device.addProperty("device_id", str(e.getAsJsonObject(), "device_id"));
                device.addProperty("amount", str(plan, "amount"));
                device.addProperty("currency", "USD");
                JsonArray first = new JsonArray();
                first.add(charge);
                device.add("first_charges", first);
                charges.add(device);
            }
            JsonArray cardDevices = req.has("card_flow_order_devices") && req.get("card_flow_order_devices").isJsonArray()
                    ? req.getAsJsonArray("card_flow_order_devices") : new JsonArray();
            for (JsonElement e : cardDevices) {
                Object[] dataPlan = dataPlan(str(e.getAsJsonObject(), "standard_package_id"));
                if (dataPlan == null) {
                    return call.fail(NOT_FOUND, "no such data plan");
                }
                total = total.add(new java.math.BigDecimal((String) dataPlan[6]));
                JsonObject charge = new JsonObject();
                charge.addProperty("charge_type", "NewPurchase");
                charge.addProperty("amount", (String) dataPlan[6]);
                charge.addProperty("currency", "USD");
                JsonObject device = new JsonObject();
                device.addProperty("device_id", str(e.getAsJsonObject(), "device_id"));
                device.addProperty("amount", (String) dataPlan[6]);
                device.addProperty("currency", "USD");
                JsonArray first = new JsonArray();
                first.add(charge);
                device.add("first_charges", first);
                charges.add(device);
            }
            JsonObject r = new JsonObject();
            r.addProperty("amount", total.toPlainString());
            r.addProperty("original_amount", total.toPlainString());
            r.addProperty("coupon_discount_amount", "0");
            r.addProperty("currency", "USD");
            r.add("device_first_charges", charges);
            // No service of an earlier plan is there to convert into the one bought.
            r.add("migrate_products", new JsonArray());
            return r;
        });
        onUser("CreateOrderV2", (call, req) -> {
            // An order for the chosen plan of each device; it stays unpaid until a payment
            // provider confirms it, and there is none here.
            JsonArray devices = req.has("create_order_devices") ? req.getAsJsonArray("create_order_devices") : new JsonArray();
            if (devices.size() == 0) {
                return call.fail(BAD_REQUEST, "no device chosen");
            }
            for (JsonObject order : planOrders.getOrDefault(call.user.account, new ArrayList<>())) {
                JsonObject base = order.getAsJsonObject("order_base_info");
                if ("1_unpaid".equals(str(base, "state"))) {
                    return call.fail(50008, "an unpaid order is waiting");
                }
            }
            java.math.BigDecimal total = java.math.BigDecimal.ZERO;
            JsonArray uids = new JsonArray();
            JsonArray cloudProducts = new JsonArray();
            JsonObject plan = null;
            for (JsonElement e : devices) {
                plan = cloudPlanOf(e.getAsJsonObject());
                if (plan == null || visibleDevice(call, str(e.getAsJsonObject(), "device_id")) == null) {
                    return call.fail(NOT_FOUND, "no such plan or device");
                }
                total = total.add(new java.math.BigDecimal(str(plan, "amount")));
                uids.add(str(e.getAsJsonObject(), "device_id"));
                JsonObject item = new JsonObject();
                item.addProperty("device_uid", str(e.getAsJsonObject(), "device_id"));
                item.addProperty("service_ident", str(plan, "ident"));
                item.addProperty("days", plan.get("days").getAsInt());
                item.addProperty("months", plan.get("days").getAsInt() / 30);
                item.addProperty("is_subscription", plan.get("is_subscription").getAsBoolean());
                cloudProducts.add(item);
            }
            String orderId = "PO" + (nextId++);
            JsonObject base = new JsonObject();
            base.addProperty("order_id", orderId);
            base.addProperty("create_utc", now());
            base.addProperty("order_amount", total.toPlainString());
            base.addProperty("order_currency", "USD");
            base.addProperty("coupon_discount_amount", "0");
            base.addProperty("state", "1_unpaid");
            base.addProperty("is_paid", false);
            base.addProperty("is_refunded", false);
            JsonObject product = new JsonObject();
            product.addProperty("category", "cloudstorage");
            product.addProperty("days", plan.get("days").getAsInt());
            product.addProperty("is_subscription", plan.get("is_subscription").getAsBoolean());
            product.addProperty("subject", str(plan, "ident"));
            product.add("device_uids", uids);
            JsonArray products = new JsonArray();
            products.add(product);
            JsonObject order = new JsonObject();
            order.add("order_base_info", base);
            order.add("products", products);
            order.add("cloud_service_products", cloudProducts);
            planOrders.computeIfAbsent(call.user.account, k -> new ArrayList<>()).add(order);
            log("plan order " + orderId + " of " + call.user.account + ": " + total.toPlainString() + " USD, unpaid");
            JsonObject r = new JsonObject();
            r.addProperty("order_id", orderId);
            r.addProperty("order_id_v2", orderId);
            r.addProperty("amount", total.toPlainString());
            r.addProperty("currency", "USD");
            return r;
        });
        onUser("CreateCardflowOrderV3", (call, req) -> {
            // An order for a data plan of each SIM card device; it stays unpaid, as no payment
            // provider is here.
            JsonArray devices = req.has("card_flow_order_devices") && req.get("card_flow_order_devices").isJsonArray()
                    ? req.getAsJsonArray("card_flow_order_devices") : new JsonArray();
            if (devices.size() == 0) {
                return call.fail(BAD_REQUEST, "no device chosen");
            }
            for (JsonObject order : planOrders.getOrDefault(call.user.account, new ArrayList<>())) {
                if ("1_unpaid".equals(str(order.getAsJsonObject("order_base_info"), "state"))) {
                    return call.fail(50008, "an unpaid order is waiting");
                }
            }
            java.math.BigDecimal total = java.math.BigDecimal.ZERO;
            JsonArray uids = new JsonArray();
            Object[] plan = null;
            for (JsonElement e : devices) {
                JsonObject device = e.getAsJsonObject();
                plan = dataPlan(str(device, "standard_package_id"));
                if (plan == null || simCardDevices(call, str(device, "device_id")).isEmpty()) {
                    return call.fail(NOT_FOUND, "no such data plan or SIM card device");
                }
                total = total.add(new java.math.BigDecimal((String) plan[6]));
                uids.add(str(device, "device_id"));
            }
            String orderId = "PO" + (nextId++);
            JsonObject base = new JsonObject();
            base.addProperty("order_id", orderId);
            base.addProperty("create_utc", now());
            base.addProperty("order_amount", total.toPlainString());
            base.addProperty("order_currency", "USD");
            base.addProperty("coupon_discount_amount", "0");
            base.addProperty("state", "1_unpaid");
            base.addProperty("is_paid", false);
            base.addProperty("is_refunded", false);
            JsonObject product = new JsonObject();
            product.addProperty("category", "cardflow");
            product.addProperty("days", (int) plan[3]);
            product.addProperty("is_subscription", (boolean) plan[5]);
            product.addProperty("subject", (String) plan[1]);
            product.add("device_uids", uids);
            JsonArray products = new JsonArray();
            products.add(product);
            JsonObject order = new JsonObject();
            order.add("order_base_info", base);
            order.add("products", products);
            order.add("cloud_service_products", new JsonArray());
            planOrders.computeIfAbsent(call.user.account, k -> new ArrayList<>()).add(order);
            log("data plan order " + orderId + " of " + call.user.account + ": " + total.toPlainString() + " USD, unpaid");
            JsonObject r = new JsonObject();
            r.addProperty("order_id", orderId);
            r.addProperty("amount", total.toPlainString());
            r.addProperty("currency", "USD");
            return r;
        });
        onUser("Card4gOrderCreateDevNoadd", (call, req) -> call.fail(PAYMENT_UNAVAILABLE, "payment is not available"));
        onUser("GetOrderSubscription", (call, req) -> {
            JsonObject r = new JsonObject();
            r.add("list", new JsonArray());
            return r;
        });
        onUser("Card4gInfo", (call, req) -> {
            // A SIM card is known when one of the caller's devices was added with its ICCID. Without
            // a bought plan it has no data left and its plan counts as expired and run out.
            DeviceRecord d = simCardDevice(call, str(req, "icc_id"));
            if (d == null) {
                return call.fail(NOT_FOUND, "no SIM card is known for this device");
            }
            JsonObject r = new JsonObject();
            r.addProperty("batch", "");
            r.addProperty("f_operator", "");
            r.addProperty("data_left", 0.0);
            r.addProperty("flow_unlimit", false);
            r.addProperty("is_lifetime_plan", false);
            r.addProperty("expired_at", "");
            r.addProperty("card_pkg_expire_status", 1);
            r.addProperty("card_pkg_flow_status", 2);
            return r;
        });

        // --- help and texts: this server holds no documents
        onUser("GetDeviceAddHelpDoc", (call, req) -> list("items"));
        onUser("GetDeviceAddUsageRegionTip", (call, req) -> new JsonObject());
        onUser("GetResourceText", (call, req) -> call.fail(NOT_FOUND, "no such text"));
        onUser("QueryDeviceBindIssue", (call, req) -> new JsonObject());

        // --- 4G data plans of devices that were not added: none is known here
        onUser("Card4gPackagesDevNoAdd", (call, req) -> list("packages"));
        onUser("Get4GPackagesPurchasableV3", (call, req) -> list("packages"));
        onUser("CardPackageServicesV2", (call, req) -> {
            JsonObject r = list("card_subscription_suits");
            r.add("card_sgl_purchase_suits", new JsonArray());
            return r;
        });
        onUser("CardPackageServicesV3", (call, req) -> {
            // The data plans for the caller's SIM card devices (the one asked for, or all); a
            // page for one device buys directly. Without a SIM card device nothing is offered.
            List<DeviceRecord> simDevices = simCardDevices(call, str(req, "device_id"));
            JsonObject r = list("card_subscription_suits");
            r.add("card_sgl_purchase_suits", new JsonArray());
            r.add("card_subscription_global_packages", new JsonArray());
            r.add("card_sgl_purchase_global_packages", new JsonArray());
            if (simDevices.isEmpty()) {
                return r;
            }
            JsonArray subGlobals = new JsonArray();
            JsonArray sglGlobals = new JsonArray();
            r.getAsJsonArray("card_subscription_suits").add(dataPlanSuits(simDevices, true, subGlobals));
            r.getAsJsonArray("card_sgl_purchase_suits").add(dataPlanSuits(simDevices, false, sglGlobals));
            r.add("card_subscription_global_packages", subGlobals);
            r.add("card_sgl_purchase_global_packages", sglGlobals);
            r.addProperty("is_direct_purchase", !empty(str(req, "device_id")));
            r.addProperty("short_tip", "");
            r.addProperty("long_tip", "");
            return r;
        });
        onUser("TryFixForAdd4gDevice", (call, req) -> call.fail(NOT_FOUND, "no SIM card is known for this device"));
        onUser("TryActivateEsimKeepalivePackage", (call, req) -> call.fail(NOT_FOUND, "no eSIM is known for this device"));
        onUser("AppGetEsimDeleteProfileList", (call, req) -> call.fail(NOT_FOUND, "no eSIM is known for this device"));
        onUser("AppConfirmEsimEventNotify", (call, req) -> {
            JsonObject event = esimEvents.get(str(req, "esim_eid"));
            if (event == null || !str(event, "event_id").equals(str(req, "event_id"))) {
                return call.fail(NOT_FOUND, "no such eSIM event");
            }
            if (req.has("is_success") && req.get("is_success").getAsBoolean()) {
                esimEvents.remove(str(req, "esim_eid"));
                log("eSIM " + str(req, "esim_eid") + ": the app put the new profile on the card");
            }
            return null;
        });
        onUser("GetPurchaseExtraCondition", (call, req) -> {
            JsonObject r = list("subscription_only_device_ids");
            r.add("lite_cloud_disabled_device_ids", new JsonArray());
            return r;
        });
        onUser("GetCouponDetail", (call, req) -> {
            Long until = coupons.get(str(req, "coupon_id"));
            if (until == null) {
                return call.fail(NOT_FOUND, "no such coupon");
            }
            JsonObject c = new JsonObject();
            c.addProperty("claim_expire_at_utc_sec", until);
            c.addProperty("is_claimed", false);
            JsonObject d = new JsonObject();
            d.add("coupon", c);
            return d;
        });
        onUser("ClaimLifetimePlan", (call, req) -> call.fail(PAYMENT_UNAVAILABLE, "no plan can be claimed"));
        onUser("MigrateCloudServiceProduct", (call, req) -> call.fail(PAYMENT_UNAVAILABLE, "payment is not available"));
        onUser("RemoveSubscriptionDevices", (call, req) -> call.fail(NOT_FOUND, "no such subscription"));
        onUser("AppEventOrderPayResul", (call, req) -> call.fail(NOT_FOUND, "no such order"));

        // --- cloud recordings: no account has a cloud service here, so there are none
        onUser("EventCalendarV2", (call, req) -> list("items"));
        onUser("CloudEventFilterOptions", (call, req) -> list("items"));
        onUser("AiSearchSuggestions", (call, req) -> list("items"));
        onUser("CloudAIDetail", (call, req) -> call.fail(NOT_FOUND, "no such recording"));
        onUser("DeleteCloudVideo", (call, req) -> call.fail(NOT_FOUND, "no such recording"));
        onUser("PutCloudEventTag", (call, req) -> call.fail(NOT_FOUND, "no such recording"));

        // --- voice assistant linking: no account is linked here
        onUser("DeviceAlexa", (call, req) -> call.fail(NOT_FOUND, "the device is not linked to a voice assistant"));
        onUser("DeviceAlexaUst", (call, req) -> call.fail(NOT_FOUND, "the device is not linked to a voice assistant"));

        // --- pets: an avatar upload place, then the avatar kept on the device
        onUser("PutPetAvatar", (call, req) -> {
            if (visibleDevice(call, str(req, "device_uid")) == null) {
                return call.fail(NOT_FOUND, "no such device");
            }
            String url = newFileUrl();
            JsonObject r = new JsonObject();
            r.addProperty("put_url", url);
            r.addProperty("obj_key", url.substring(url.lastIndexOf('/') + 1));
            r.addProperty("bucket", "avatars");
            r.addProperty("cloud_provider", 0);
            return r;
        });
        onUser("ConfirmPetAvatar", (call, req) -> {
            DeviceRecord d = visibleDevice(call, str(req, "device_uid"));
            String key = str(req, "obj_key");
            if (d == null || key == null || !files.containsKey(key)) {
                return call.fail(NOT_FOUND, "no such upload");
            }
            d.info.addProperty("pet_avatar", baseUrl + "/files/" + key);
            return null;
        });
        onUser("GetDeviceInfoForPet", (call, req) -> {
            DeviceRecord d = visibleDevice(call, str(req, "uid"));
            if (d == null) {
                return call.fail(NOT_FOUND, "no such device");
            }
            JsonObject r = new JsonObject();
            copy(d.info, r, "pet_avatar");
            return r;
        });
        onUser("GetDeviceTrackDetail", (call, req) -> {
            // the asked walk of the device, or its latest one
            if (visibleDevice(call, str(req, "uid")) == null) {
                return call.fail(NOT_FOUND, "no such device");
            }
            List<JsonObject> walks = petTracks.getOrDefault(str(req, "uid"), new ArrayList<>());
            boolean latest = req.has("latest_track") && req.get("latest_track").getAsBoolean();
            for (int k = walks.size() - 1; k >= 0; k--) {
                if (latest || walks.get(k).get("track_id").getAsString().equals(str(req, "track_id"))) {
                    return walks.get(k).deepCopy();
                }
            }
            return call.fail(NOT_FOUND, "no track is stored for this device");
        });

        // --- weather: this server has no weather source of its own; it answers from the reports
        // given to it (reportWeather) and the sightings the cameras recorded (recordSighting)
        onUser("GetWeatherInfo", (call, req) -> call.fail(NOT_FOUND, "no weather data"));
        onUser("GetDeviceWeatherInfo", (call, req) -> {
            DeviceRecord d = visibleDevice(call, str(req, "uid"));
            if (d == null) {
                return call.fail(NOT_FOUND, "no such device");
            }
            JsonObject report = weatherReports.get(d.uid);
            if (report == null) {
                return call.fail(NOT_FOUND, "no weather data");
            }
            JsonObject r = report.deepCopy();
            keepFirst(r, "daily_activity_items", num(req, "forecast_daily_cnt", 0));
            keepFirst(r, "hourly_weather_items", num(req, "forecast_hourly_cnt", 0));
            List<double[]> seen = sightings.getOrDefault(d.uid, new ArrayList<>());
            r.addProperty("has_activity_analytics", !seen.isEmpty());
            r.addProperty("activity_summary", seen.size() + " sightings recorded by " + d.name);
            r.addProperty("at", now());
            return r;
        });
        onUser("GetDeviceAnalytics", (call, req) -> {
            DeviceRecord d = visibleDevice(call, str(req, "uid"));
            if (d == null) {
                return call.fail(NOT_FOUND, "no such device");
            }
            return analytics(d.uid, req);
        });
        onUser("ServiceTrial", (call, req) -> call.fail(NOT_OWNER, "no trial is offered"));
    }

    /**
     * "1" (online) while the camera keeps its cloud link: it said so within the last minute (a
     * powered-on camera says so every 20 seconds); else "0".
     */
    private String onlineState(String uid) {
        Long heard = cameraHeard.get(uid);
        return heard != null && System.currentTimeMillis() - heard < 60_000 ? "1" : "0";
    }

    private JsonObject dynamicInfo(Call call, JsonObject req) {
        JsonArray states = new JsonArray();
        for (JsonElement uid : uids(req)) {
            DeviceRecord d = visibleDevice(call, uid.getAsString());
            if (d != null) {
                JsonObject s = new JsonObject();
                s.addProperty("device_uid", d.uid);
                s.addProperty("online_state", onlineState(d.uid));
                copy(d.info, s, "battery", "signal", "battery_flag", "latest_active_utc");
                states.add(s);
            }
        }
        JsonObject r = new JsonObject();
        r.add("dynamic_states", states);
        return r;
    }

    /** The country of a language, as the phone's locale names it: "de" gives "DE". */
    private static String countryOfLanguage(String lang) {
        if (!empty(lang)) {
            // The host's own country when it speaks that language, else the country named like
            // the language ("de" DE), else the first country (by code) that speaks it.
            java.util.Locale host = java.util.Locale.getDefault();
            if (host.getLanguage().equalsIgnoreCase(lang) && host.getCountry().length() == 2) {
                return host.getCountry();
            }
            String first = null;
            for (java.util.Locale l : java.util.Locale.getAvailableLocales()) {
                if (l.getLanguage().equalsIgnoreCase(lang) && l.getCountry().length() == 2) {
                    if (l.getCountry().equalsIgnoreCase(lang)) {
                        return l.getCountry();
                    }
                    if (first == null || l.getCountry().compareTo(first) < 0) {
                        first = l.getCountry();
                    }
                }
            }
            if (first != null) {
                return first;
            }
        }
        return "US";
    }

    private JsonObject offerDetail(ShareOffer o) {
        JsonObject d = new JsonObject();
        DeviceRecord dev = devices.get(o.deviceUid);
        Account from = accounts.get(o.from);
        d.addProperty("share_id", o.id);
        d.addProperty("device_uid", o.deviceUid);
        d.addProperty("device_name", dev == null ? o.deviceUid : dev.name);
        d.addProperty("from_account", o.from);
        d.addProperty("from_name", from == null ? o.from : from.displayName);
        d.addProperty("permissions", o.permissions);
        return d;
    }

    /** Calls of the My tab's screens (fault guide). */
    private void registerMyHandlers() {
        // A device's diagnosis tips, worked out from what the device last reported: never seen,
        // low battery, weak signal; a device that reported fine gets the power-and-network tip.
        onUser("GetDeviceDiagnoseHelpDoc", (call, req) -> {
            DeviceRecord d = visibleDevice(call, str(req, "uid"));
            if (d == null) {
                return call.fail(NOT_FOUND, "no such device");
            }
            JsonArray docs = new JsonArray();
            if (!d.info.has("latest_active_utc")) {
                docs.add(diagDoc("never_online", "The camera has not been online yet: power it and add it to Wi-Fi again."));
            }
            if (d.info.has("battery") && d.info.get("battery").getAsInt() < 20) {
                docs.add(diagDoc("low_battery", "The battery is low: charge the camera."));
            }
            if (d.info.has("signal") && d.info.get("signal").getAsInt() < 30) {
                docs.add(diagDoc("weak_signal", "The Wi-Fi signal is weak: move the camera closer to the router."));
            }
            if (docs.size() == 0) {
                docs.add(diagDoc("offline", "Check that the camera has power and that the router is online."));
            }
            JsonObject r = new JsonObject();
            r.add("diag_help_docs", docs);
            return r;
        });
        // the device list's offline reason asks the same through the older client
        on("v1/getDiagHelpDoc", handlers.get("GetDeviceDiagnoseHelpDoc"));
        // The service ticket form's choices: the kinds of problem and the states of the camera's
        // light (the app draws each state with its own picture, by position).
        on("v1/getIssueLightState", (call, req) -> {
            JsonArray types = new JsonArray();
            types.add(choice("type_id", "offline", "The camera is offline"));
            types.add(choice("type_id", "no_video", "No live video"));
            types.add(choice("type_id", "add_failed", "The camera can't be added"));
            JsonArray lights = new JsonArray();
            lights.add(choice("state_id", "red_on", "Red light on"));
            lights.add(choice("state_id", "red_blinking", "Red light blinking"));
            lights.add(choice("state_id", "blue_blinking", "Blue light blinking"));
            lights.add(choice("state_id", "blue_on", "Blue light on"));
            JsonObject r = new JsonObject();
            r.add("issue_types", types);
            r.add("dev_light_states", lights);
            return r;
        });
        // Customer support's contacts; no device product has contacts of its own here.
        on("v1/getSupportInfoV2", (call, req) -> {
            JsonObject contacts = new JsonObject();
            contacts.addProperty("email", "support@example.com");
            contacts.addProperty("comment", "Replies within one working day");
            JsonObject r = new JsonObject();
            r.add("device_products", new JsonArray());
            r.add("default_support_info", contacts);
            return r;
        });
    }

    private static JsonObject choice(String idName, String id, String text) {
        JsonObject o = new JsonObject();
        o.addProperty(idName, id);
        o.addProperty("text_content", text);
        return o;
    }

    private static JsonObject diagDoc(String status, String tip) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("tip", tip);
        return o;
    }

    /** The calls of NewApiHttpClient, under {base}/api/v1/. */
    private void registerOlderHandlers() {
        on("v1/requestTemporaryToken", (call, req) -> {
            TempToken t = new TempToken();
            t.secret = newToken();
            String token = newToken();
            tempTokens.put(token, t);
            JsonObject top = new JsonObject();
            top.addProperty("Token", token);
            top.addProperty("Token_secret", t.secret);
            return new Top(top);
        });
        onUser("v1/signOrder", (call, req) -> {
            // The Alipay order string of one of the caller's unpaid orders. Alipay itself is not
            // here (its stand-in answers every payment as failed), so the order stays unpaid.
            String orderId = str(req, "order_id_v2");
            for (JsonObject order : planOrders.getOrDefault(call.user.account, new ArrayList<>())) {
                JsonObject base = order.getAsJsonObject("order_base_info");
                if (str(base, "order_id").equals(orderId)) {
                    if (base.get("is_paid").getAsBoolean()) {
                        return call.fail(BAD_REQUEST, "the order is paid");
                    }
                    JsonObject top = new JsonObject();
                    top.addProperty("order_id_v2", orderId);
                    top.addProperty("sign_content", "out_trade_no=" + orderId + "&total_amount="
                            + str(base, "order_amount") + "&currency=" + str(base, "order_currency"));
                    log("alipay order string for " + orderId + " of " + call.user.account);
                    return new Top(top);
                }
            }
            return call.fail(NOT_FOUND, "no such order");
        });
        on("v1/signWxOrder", (call, req) -> call.fail(PAYMENT_UNAVAILABLE, "WeChat Pay is not available"));
        on("v1/getVerificationImage", handlers.get("CaptchaCreate"));
        on("v1/getVerificationCode", (call, req) -> {
            TempToken t = temp(req);
            String account = str(req, "account");
            if (t == null) {
                return call.fail(TOKEN_EXPIRED, "temporary token unknown");
            }
            if (empty(account)) {
                return call.fail(ACCOUNT_EMPTY, "account is empty");
            }
            // type 1: a code to register with, the account must be free; type 2: a code to reset
            // the password with, the account must exist.
            long type = num(req, "type", 1);
            if (type == 1 && accounts.containsKey(account)) {
                return call.fail(ACCOUNT_USED, "account already registered");
            }
            if (type == 2 && !accounts.containsKey(account)) {
                return call.fail(NO_ACCOUNT, "no such account");
            }
            t.account = account;
            t.code = digits(6);
            t.validated = false;
            log("verification code for " + account + ": " + t.code);
            return null;
        });
        on("v1/register", (call, req) -> {
            // The phone path proves the account with the temporary token a code was checked on.
            TempToken t = tempTokens.get(str(req, "temp_token"));
            String account = str(req, "account");
            if (t != null && t.validated && account != null && account.equals(t.account)) {
                return register(call, req, true);
            }
            return register(call, req, false);
        });
        on("v1/logout", (call, req) -> {
            Account a = byToken.remove(str(req, "token"));
            if (a == null) {
                return call.fail(TOKEN_EXPIRED, "not signed in");
            }
            a.token = null;
            return null;
        });
        onUser("v1/updateUserInfo", (call, req) -> {
            String name = str(req, "name");
            if (empty(name)) {
                name = str(req, "user_name");
            }
            if (empty(name)) {
                name = str(req, "display_name");
            }
            if (!empty(name)) {
                call.user.displayName = name;
            }
            return null;
        });

        // regions and places
        on("v1/ip2region", (call, req) -> region(req));
        on("v1/ip2regionUrl", handlers.get("v1/ip2region"));
        onUser("v1/getFamilyList", (call, req) -> {
            JsonArray list = new JsonArray();
            for (JsonObject loc : call.user.locations) {
                JsonObject d = loc.deepCopy();
                d.remove("token");
                d.addProperty("zone_id", num(loc, "id", 0));
                list.add(d);
            }
            return list;
        });
        onUser("v1/addLocation", (call, req) -> {
            JsonObject loc = req.deepCopy();
            loc.remove("token");
            long id = nextId++;
            loc.addProperty("id", id);
            call.user.locations.add(loc);
            JsonObject d = new JsonObject();
            d.addProperty("location_id", id);
            d.addProperty("zoneId", id);
            return d;
        });

        // devices
        onUser("v1/getMyDeviceList", (call, req) -> {
            JsonArray list = new JsonArray();
            JsonObject all = deviceList(call.user);
            for (JsonElement e : all.getAsJsonArray("items")) {
                JsonObject i = e.getAsJsonObject();
                DeviceRecord d = devices.get(str(i, "device_uid"));
                JsonObject o = new JsonObject();
                o.addProperty("device_uid", d.uid);
                o.addProperty("name", d.name);
                o.addProperty("cam_user", str(d.info, "login_id"));
                o.addProperty("cam_pwd", str(d.info, "login_pwd"));
                o.addProperty("add_time", d.addedAt);
                o.addProperty("zone_id", num(d.info, "family_id", 0));
                o.addProperty("family", num(d.info, "family_id", 0));
                o.addProperty("is_orig", d.owner.equals(call.user.account) ? 1 : 0);
                list.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        onUser("v1/getDevcieServiceList", (call, req) -> {
            // The same services as GetDeviceServices, for the uids given as a list (device settings)
            // or as one comma-separated text.
            if (req.has("uids") && req.get("uids").isJsonArray()) {
                return deviceServices(call, req.getAsJsonArray("uids"));
            }
            JsonArray asked = new JsonArray();
            for (String uid : String.valueOf(str(req, "uids")).split(",")) {
                asked.add(uid.trim());
            }
            return deviceServices(call, asked);
        });

        // friends and shares
        onUser("v1/getFriendList", (call, req) -> {
            Map<String, JsonArray> byFriend = new LinkedHashMap<>();
            for (DeviceRecord d : devices.values()) {
                if (d.owner.equals(call.user.account)) {
                    for (String friend : d.sharedWith.keySet()) {
                        byFriend.computeIfAbsent(friend, k -> new JsonArray()).add(sharedDevice(d, 1, friend));
                    }
                } else if (d.sharedWith.containsKey(call.user.account)) {
                    byFriend.computeIfAbsent(d.owner, k -> new JsonArray()).add(sharedDevice(d, 0, call.user.account));
                }
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonArray> e : byFriend.entrySet()) {
                Account f = accounts.get(e.getKey());
                JsonObject o = new JsonObject();
                o.addProperty("id", friendId(call.user, e.getKey()));
                o.addProperty("uuid", call.user.uuid);
                o.addProperty("friend_uid", f == null ? null : f.uuid);
                o.addProperty("friend_account", e.getKey());
                String remark = call.user.friendRemarks.get(e.getKey());
                o.addProperty("friend_user_name", remark != null ? remark : f == null ? e.getKey() : f.displayName);
                o.add("share_devices", e.getValue());
                list.add(o);
            }
            JsonObject count = new JsonObject();
            count.addProperty("page", 1);
            count.addProperty("pages", 1);
            JsonObject data = new JsonObject();
            data.add("count", count);
            data.add("list", list);
            return data;
        });
        onUser("v1/addFriend", (call, req) -> {
            // action 4 ends the friendship: every share between the two accounts goes.
            if (!"4".equals(str(req, "action"))) {
                return call.fail(BAD_REQUEST, "unknown action");
            }
            long id = num(req, "id", -1);
            String friend = null;
            for (String other : accounts.keySet()) {
                if (friendId(call.user, other) == id) {
                    friend = other;
                }
            }
            if (friend == null) {
                return call.fail(NOT_FOUND, "no such friend");
            }
            final String f = friend;
            for (DeviceRecord d : devices.values()) {
                if (d.owner.equals(call.user.account)) {
                    d.sharedWith.remove(f);
                } else if (d.owner.equals(f)) {
                    d.sharedWith.remove(call.user.account);
                }
            }
            return null;
        });
        onUser("v1/emailUserCandidates", (call, req) -> {
            // Accounts whose address starts with what was typed, other than the caller's own.
            String typed = str(req, "email");
            JsonArray users = new JsonArray();
            if (!empty(typed)) {
                for (Account a : accounts.values()) {
                    if (!a.account.equals(call.user.account)
                            && a.account.toLowerCase(java.util.Locale.ROOT).startsWith(typed.toLowerCase(java.util.Locale.ROOT))) {
                        JsonObject u = new JsonObject();
                        u.addProperty("account", a.account);
                        u.addProperty("name", a.displayName);
                        users.add(u);
                    }
                }
            }
            JsonObject d = new JsonObject();
            d.add("users", users);
            return d;
        });
        onUser("v1/getPermissions", (call, req) -> {
            // Numbered as the app reads a share's permissions (PermissionUtil); the app adds 7 (settings) itself.
            JsonArray list = new JsonArray();
            String[] names = {"PTZ", "Talk", "Playback", "Events", "Notifications", "Lock"};
            for (int i = 0; i < names.length; i++) {
                JsonObject o = new JsonObject();
                o.addProperty("id", i + 1);
                o.addProperty("name", names[i]);
                list.add(o);
            }
            return list;
        });
        onUser("v1/shareDevice", (call, req) -> {
            DeviceRecord d = visibleDevice(call, str(req, "device_uid"));
            if (d == null || !d.owner.equals(call.user.account)) {
                return call.fail(NOT_OWNER, "only the owner may share the device");
            }
            String to = str(req, "account");
            if (empty(to) || !accounts.containsKey(to)) {
                return call.fail(NO_ACCOUNT, "no such account");
            }
            if (to.equals(call.user.account)) {
                return call.fail(BAD_REQUEST, "the device is already yours");
            }
            ShareOffer o = new ShareOffer();
            o.id = newToken();
            o.deviceUid = d.uid;
            o.from = call.user.account;
            o.to = to;
            o.permissions = str(req, "permissions");
            o.roleName = str(req, "role_name");
            o.at = now();
            shareOffers.put(o.id, o);
            JsonObject m = new JsonObject();
            m.addProperty("message_id", o.id);
            m.addProperty("device_uid", d.uid);
            m.addProperty("category", 2);
            m.addProperty("text", call.user.account + " shares " + d.name);
            m.addProperty("at", o.at);
            m.addProperty("share_offer", true);
            m.addProperty("read", false);
            accounts.get(to).messages.add(m);
            return null;
        });
        onUser("v1/getShareDeviceUser", (call, req) -> {
            DeviceRecord d = visibleDevice(call, str(req, "device_uid"));
            if (d == null || !d.owner.equals(call.user.account)) {
                return call.fail(NOT_OWNER, "only the owner sees who the device is shared with");
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> e : d.sharedWith.entrySet()) {
                Account f = accounts.get(e.getKey());
                JsonObject o = new JsonObject();
                o.addProperty("id", shareId(d, e.getKey()));
                o.addProperty("device_uid", d.uid);
                o.addProperty("to_user_account", e.getKey());
                o.addProperty("to_user_name", f == null ? e.getKey() : f.displayName);
                o.addProperty("to_uuid", f == null ? "" : f.uuid);
                Long since = d.sharedSince.get(e.getKey());
                o.addProperty("create_at", since == null ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new java.util.Date(since * 1000)));
                o.addProperty("permissions", e.getValue());
                list.add(o);
            }
            return list;
        });
        onUser("v1/deviceShareInfo", (call, req) -> {
            long id = num(req, "id", -1);
            for (DeviceRecord d : devices.values()) {
                for (Map.Entry<String, String> e : d.sharedWith.entrySet()) {
                    boolean mine = d.owner.equals(call.user.account) || e.getKey().equals(call.user.account);
                    if (mine && shareId(d, e.getKey()) == id) {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", id);
                        o.addProperty("device_uid", d.uid);
                        o.addProperty("permissions", e.getValue());
                        return o;
                    }
                }
            }
            return call.fail(NOT_FOUND, "no such share");
        });
        onUser("v1/updateSharePermission", (call, req) -> {
            long id = num(req, "id", -1);
            for (DeviceRecord d : devices.values()) {
                if (!d.owner.equals(call.user.account)) {
                    continue;
                }
                for (Map.Entry<String, String> e : d.sharedWith.entrySet()) {
                    if (shareId(d, e.getKey()) == id) {
                        e.setValue(str(req, "permissions"));
                        return null;
                    }
                }
            }
            return call.fail(NOT_FOUND, "no such share");
        });

        onUser("v1/modifyPassword", (call, req) -> {
            // This call has the passwords in clear; the account keeps it as registration and login send it.
            String old = str(req, "pwd_old");
            String now = str(req, "pwd_new");
            if (old == null || !asLoginSendsIt(old).equals(call.user.password)) {
                return call.fail(WRONG_OLD_PASSWORD, "the old password is wrong");
            }
            if (empty(now)) {
                return call.fail(BAD_REQUEST, "the new password is empty");
            }
            call.user.password = asLoginSendsIt(now);
            return null;
        });
        onUser("v1/noticeTypeSetting", (call, req) -> {
            call.user.noticeType = num(req, "notice_type", call.user.noticeType);
            return null;
        });
        onUser("v1/getCalendarEvent", (call, req) -> {
            // No account has a cloud service here, so no day of the month has recordings.
            if (visibleDevice(call, str(req, "device_uid")) == null) {
                return call.fail(NOT_FOUND, "no such device");
            }
            JsonObject d = new JsonObject();
            d.addProperty("date", str(req, "date"));
            d.add("days", new JsonArray());
            return d;
        });
        onUser("v1/getCloudSaveListV2", (call, req) -> {
            // The cloud recordings of the asked devices the caller sees, begin <= start < end,
            // newest first.
            long begin = req.has("begin") ? req.get("begin").getAsLong() : 0;
            long end = req.has("end") ? req.get("end").getAsLong() : Long.MAX_VALUE;
            JsonArray list = new JsonArray();
            JsonArray asked = req.has("device_uids") && req.get("device_uids").isJsonArray() ? req.getAsJsonArray("device_uids") : new JsonArray();
            for (JsonElement uid : asked) {
                if (visibleDevice(call, uid.getAsString()) == null) {
                    continue;
                }
                List<JsonObject> held = cloudRecordings.getOrDefault(uid.getAsString(), new ArrayList<>());
                for (int k = held.size() - 1; k >= 0; k--) {
                    long at = held.get(k).get("et_utc").getAsLong();
                    if (at >= begin && at < end) {
                        list.add(held.get(k).deepCopy());
                    }
                }
            }
            JsonObject r = new JsonObject();
            r.add("list", list);
            r.addProperty("is_all", true);
            return r;
        });
        onUser("v1/query4GPackges", (call, req) -> list("packages"));
        onUser("v1/query4GPackgesDevNoAdd", (call, req) -> list("packages"));
        onUser("v1/userAuth", (call, req) -> {
            JsonObject d = new JsonObject();
            d.addProperty("email_auth", call.user.emailAuth);
            return d;
        });
        onUser("v1/userAuthMail", (call, req) -> {
            if (!call.user.account.contains("@")) {
                return call.fail(BAD_REQUEST, "the account is not an e-mail address");
            }
            String token = newToken();
            emailConfirmations.put(token, call.user.account);
            log("confirmation mail for " + call.user.account + ": open " + baseUrl + "/confirm/" + token);
            return null;
        });
        onUser("v1/infoChanged", (call, req) -> {
            DeviceRecord d = visibleDevice(call, str(req, "device_uid"));
            if (d == null) {
                return call.fail(NOT_FOUND, "no such device");
            }
            if (req.has("advanced_setting")) {
                d.info.add("advanced_setting", req.get("advanced_setting"));
            }
            return null;
        });
        on("v1/checkNewVersion", (call, req) -> {
            // No release newer than the one asking is known here.
            JsonObject d = new JsonObject();
            d.addProperty("new_version", str(req, "app_version"));
            d.addProperty("release_info", "");
            return d;
        });
        on("v1/getAppConfig", (call, req) -> {
            // What this server offers: no firmware releases to check against (asked daily), no
            // payment methods, the encyclopedia page template for bird species.
            JsonObject fw = new JsonObject();
            fw.addProperty("query_period_sec", 24 * 3600);
            fw.add("version_range", new JsonArray());
            JsonObject d = new JsonObject();
            d.add("firmware_ver_check", fw);
            d.add("cnpay", new JsonArray());
            d.addProperty("not_appraisal_alert", false);
            d.addProperty("bird_wiki_url", "https://{{lang}}wikipedia.org/wiki/{{bird_name}}");
            return d;
        });
        // customer service chat: identities, groups and sessions, and chat files
        on("v1/getIMGuestInfo", (call, req) -> {
            String guest = str(req, "guest_id");
            if (empty(guest)) {
                return call.fail(BAD_REQUEST, "guest_id is empty");
            }
            JsonObject info = chatGuests.get(guest);
            if (info == null) {
                info = new JsonObject();
                info.addProperty("token", newToken());
                info.addProperty("openim_user_id", "guest-" + nextId++);
                info.addProperty("openim_api_url", baseUrl + "/im");
                info.addProperty("openim_ws_url", baseUrl.replace("http", "ws") + "/im");
                info.addProperty("im_instance", "local");
                info.add("ubia_group_info", chatGroup("guest:" + guest, null, "guest"));
                chatGuests.put(guest, info);
            }
            return info;
        });
        on("v1/getIMGuestSession", (call, req) -> openChatSession(call, req));
        onUser("v1/getIMSession", (call, req) -> openChatSession(call, req));
        on("v1/getIMGroupInfo", (call, req) -> {
            // The caller's groups: a signed-in user's, or a guest's by guest_id.
            String owner = call.user != null ? call.user.account : "guest:" + str(req, "guest_id");
            JsonArray groups = new JsonArray();
            for (Map.Entry<String, JsonObject> e : serviceGroups.entrySet()) {
                if (e.getKey().startsWith(owner + "|")) {
                    groups.add(e.getValue());
                }
            }
            JsonObject d = new JsonObject();
            d.add("ubia_groups_info", groups);
            return d;
        });
        onUser("v1/getIMGroup", (call, req) -> {
            JsonObject d = new JsonObject();
            d.add("ubia_group_info", chatGroup(call.user.account, str(req, "device_uid"), str(req, "group_type")));
            return d;
        });
        onUser("v1/putImFile", (call, req) -> chatFile());
        on("v1/putGuestImFile", (call, req) -> chatFile());
        on("v1/getImFileUrl", (call, req) -> chatFileUrl(call, req));
        on("v1/getGuestImFileUrl", (call, req) -> chatFileUrl(call, req));
        on("v1/getStaffAvatarUrl", (call, req) -> call.fail(NOT_FOUND, "no avatar for this staff member"));
        onUser("v1/notificationDetail", handlers.get("GetNotificationDetail"));
        onUser("v1/getCurrentUser", (call, req) -> {
            JsonObject d = new JsonObject();
            d.addProperty("account", call.user.account);
            d.add("notices", new JsonArray());
            return d;
        });

        // payments: there is no payment provider here, so no order can be signed and nothing is
        // ever paid
        on("v1/signOrder", (call, req) -> call.fail(PAYMENT_UNAVAILABLE, "payment is not available"));
        on("v1/signWxOrder", (call, req) -> call.fail(PAYMENT_UNAVAILABLE, "payment is not available"));

        // operations reports: push acknowledgements and device binding records
        on("v1/pushAck", (call, req) -> {
            logs.add(req);
            log("push acknowledged: " + req);
            return null;
        });
        on("v1/bindInfo", (call, req) -> {
            logs.add(req);
            log("device bind report: " + req);
            return null;
        });

        // logs
        on("v1/updateLog", (call, req) -> {
            logs.add(req);
            log("app log: " + req);
            return null;
        });
    }

    /** A shared device as the friends list shows it, with the number of its share with that account. */
    private JsonObject sharedDevice(DeviceRecord d, int isOrig, String sharedWith) {
        JsonObject o = new JsonObject();
        o.addProperty("id", shareId(d, sharedWith));
        o.addProperty("device_uid", d.uid);
        o.addProperty("name", d.name);
        o.addProperty("is_orig", isOrig);
        o.addProperty("status", 1);
        return o;
    }

    /** A friendship's number, the same seen from either account. */
    private static long friendId(Account a, String other) {
        String x = a.account.compareTo(other) < 0 ? a.account + "|" + other : other + "|" + a.account;
        return x.hashCode() & 0x7fffffffL;
    }

    /** A share's number: the device and the account it is shared with. */
    private static long shareId(DeviceRecord d, String account) {
        return (d.uid + "|" + account).hashCode() & 0x7fffffffL;
    }

    private Object register(Call call, JsonObject req, boolean needsValidatedCode) {
        String account = str(req, "account");
        String password = str(req, "password");
        if (empty(account)) {
            return call.fail(ACCOUNT_EMPTY, "account is empty");
        }
        if (accounts.containsKey(account)) {
            return call.fail(ACCOUNT_USED, "account already registered");
        }
        if (empty(password)) {
            return call.fail(BAD_REQUEST, "password is empty");
        }
        TempToken proof;
        if (needsValidatedCode) {
            proof = validatedFor(account);
        } else {
            String captcha = str(req, "captcha");
            proof = null;
            for (TempToken t : tempTokens.values()) {
                if (account.equals(t.account) && t.captcha != null && t.captcha.equals(captcha)) {
                    proof = t;
                }
            }
        }
        if (proof == null) {
            return call.fail(BAD_CODE, "wrong verification code");
        }
        proof.validated = false;
        proof.captcha = null;
        Account a = new Account();
        a.account = account;
        a.password = password;
        a.uuid = UUID.randomUUID().toString();
        a.kuid = String.valueOf(100000 + accounts.size());
        a.lbsCode = str(req, "lbs_code");
        a.displayName = account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
        accounts.put(account, a);
        log("registered " + account);
        return null;
    }

    private TempToken validatedFor(String account) {
        for (TempToken t : tempTokens.values()) {
            if (t.validated && account.equals(t.account)) {
                return t;
            }
        }
        return null;
    }

    private String accountOfUuid(String uuid) {
        if (uuid == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (uuid.equals(a.uuid)) {
                return a.account;
            }
        }
        return null;
    }

    private JsonObject loginReply(Account a) {
        JsonObject d = new JsonObject();
        d.addProperty("Token", a.token);
        d.addProperty("Token_secret", a.tokenSecret);
        d.addProperty("uuid", a.uuid);
        d.addProperty("kuid", a.kuid);
        d.addProperty("login_node", "local");
        d.addProperty("notice_type", a.noticeType);
        d.addProperty("email_auth", a.emailAuth);
        d.addProperty("avatar_url", "");
        d.addProperty("extra_info_json", a.extraInfoJson);
        JsonObject extra = new JsonObject();
        extra.addProperty("display_name", a.displayName);
        d.add("extra", extra);
        JsonObject svcloc = new JsonObject();
        svcloc.addProperty("api_dn", baseUrl);
        svcloc.addProperty("pay", baseUrl);
        svcloc.addProperty("pay_sub", baseUrl);
        d.add("svcloc", svcloc);
        d.add("app_config", new JsonObject());
        return d;
    }

    private JsonObject region(JsonObject req) {
        // A loopback caller has no place on the map: the country is the one the phone's language
        // names.
        String country = countryOfLanguage(str(req, "lang"));
        JsonObject d = new JsonObject();
        d.addProperty("country_code", country);
        d.addProperty("region_name", new java.util.Locale("", country).getDisplayCountry(java.util.Locale.ENGLISH));
        d.addProperty("lbs_code", lbsCodeOf(country));
        return d;
    }

    /** The server region of a country: "2D" for mainland China, "E2" for everywhere else. */
    private static String lbsCodeOf(String iso) {
        return "CN".equalsIgnoreCase(iso) ? "2D" : "E2";
    }

    /** The chat group of an owner (account or guest) about a device and kind of request. */
    private JsonObject chatGroup(String owner, String deviceUid, String groupType) {
        String key = owner + "|" + deviceUid + "|" + groupType;
        JsonObject group = serviceGroups.get(key);
        if (group == null) {
            group = new JsonObject();
            group.addProperty("device_uid", deviceUid);
            group.addProperty("group_type", groupType);
            group.addProperty("state", "created");
            group.addProperty("is_submitted_issue", false);
            group.addProperty("openim_group_id", "group-" + nextId++);
            serviceGroups.put(key, group);
        }
        return group;
    }

    private Object openChatSession(Call call, JsonObject req) {
        String id = str(req, "group_id");
        for (JsonObject group : serviceGroups.values()) {
            if (id != null && id.equals(str(group, "openim_group_id"))) {
                group.addProperty("state", "service_in_progress");
                if (!empty(str(req, "issue_type"))) {
                    group.addProperty("is_submitted_issue", true);
                }
                return null;
            }
        }
        return call.fail(NOT_FOUND, "no such chat group");
    }

    /** An upload place for a chat file: its id and the address to PUT it to. */
    private JsonObject chatFile() {
        String url = newFileUrl();
        JsonObject d = new JsonObject();
        d.addProperty("file_id", url.substring(url.lastIndexOf('/') + 1));
        d.addProperty("file_url", url);
        return d;
    }

    private Object chatFileUrl(Call call, JsonObject req) {
        String id = str(req, "file_id");
        if (id == null || !files.containsKey(id)) {
            return call.fail(NOT_FOUND, "no such file");
        }
        JsonObject d = new JsonObject();
        d.addProperty("obj_url", baseUrl + "/files/" + id);
        return d;
    }

    /** A reply holding one empty list under the given name. */
    private static JsonObject list(String name) {
        JsonObject r = new JsonObject();
        r.add(name, new JsonArray());
        return r;
    }

    private static JsonArray items(JsonObject req) {
        return req.has("items") && req.get("items").isJsonArray() ? req.getAsJsonArray("items") : new JsonArray();
    }

    /** Each asked device the caller sees with its cloud services: off unless the operator gave it a plan. */
    private JsonObject deviceServices(Call call, JsonArray asked) {
        JsonObject r = new JsonObject();
        JsonArray items = new JsonArray();
        for (JsonElement uid : asked) {
            DeviceRecord d = visibleDevice(call, uid.getAsString());
            if (d != null) {
                JsonObject i = new JsonObject();
                i.addProperty("uid", d.uid);
                // Each cloud service is there, off unless the operator gave the device a
                // plan (grantCloudService): none can be paid for in the app.
                JsonObject services = new JsonObject();
                for (String name : new String[]{"Ucloud", "CloudV2"}) {
                    JsonObject off = new JsonObject();
                    off.addProperty("status", cloudOn(d) ? 1 : 0);
                    if (cloudOn(d)) {
                        // The operator's plan: Basic, from today to its last day (yyyy-MM-dd).
                        off.addProperty("service_ident", "Basic");
                        off.addProperty("service_start", java.time.LocalDate.now().toString());
                        off.addProperty("service_end", java.time.Instant.ofEpochSecond(d.info.get("cloud_until").getAsLong())
                                .atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString());
                    }
                    off.addProperty("has_trial", false);
                    off.add("auto_subscribe", new JsonArray());
                    services.add(name, off);
                }
                i.add("services", services);
                items.add(i);
            }
        }
        r.add("items", items);
        return r;
    }

    private static JsonArray uids(JsonObject req) {
        for (String key : new String[]{"uids", "device_uids"}) {
            if (req.has(key) && req.get(key).isJsonArray()) {
                return req.getAsJsonArray(key);
            }
        }
        JsonArray one = new JsonArray();
        if (req.has("device_uid")) {
            one.add(req.get("device_uid"));
        } else if (req.has("uid")) {
            one.add(req.get("uid"));
        }
        return one;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (from.has(k)) {
                to.add(k, from.get(k));
            }
        }
    }

    /** A device as the list shows it: uid, name, when added, alerts paused until, place. */
    private JsonObject deviceListItem(DeviceRecord d) {
        JsonObject i = new JsonObject();
        i.addProperty("device_uid", d.uid);
        i.addProperty("device_name", d.name);
        i.addProperty("add_utc", d.addedAt);
        i.addProperty("zone_id", num(d.info, "family_id", 0));
        // where the device was last seen (the list's geo_info is what the app takes its place from)
        copy(d.info, i, "notice_pause_until_utc", "geo_info");
        return i;
    }

    /** A device's details as the viewer may see them: login, owner, permissions, alerts. */
    private JsonObject deviceInfo(DeviceRecord d, Account viewer) {
        JsonObject i = new JsonObject();
        i.addProperty("device_uid", d.uid);
        i.addProperty("device_user", str(d.info, "login_id"));
        i.addProperty("device_pwd", str(d.info, "login_pwd"));
        i.addProperty("is_owner", d.owner.equals(viewer.account));
        Account owner = accounts.get(d.owner);
        i.addProperty("belong_uid", owner == null ? null : owner.uuid);
        // The place the device is in, as the list's zone_id; 0 when it is in none.
        i.addProperty("address_id", String.valueOf(num(d.info, "family_id", 0)));
        JsonObject dynamic = new JsonObject();
        dynamic.addProperty("online_state", onlineState(d.uid));
        copy(d.info, dynamic, "battery", "signal");
        i.add("dynamic_info", dynamic);
        // the owner holds every permission (live, talk, playback, events, alerts, lock, settings)
        i.addProperty("permissions", d.owner.equals(viewer.account) ? "1,2,3,4,5,6,7" : d.sharedWith.get(viewer.account));
        copy(d.info, i, "model_num", "is_notice_enabled", "notice_pause_until_utc", "pet_avatar", "geo_info", "pet_monitor_work_mode", "fence_info");
        // the device type the camera reported when it was added (e.g. 25 a pet tracker)
        if (d.info.has("dev_type")) {
            i.add("model_dev_type", d.info.get("dev_type"));
        }
        i.addProperty("is_cloud_storage_opened", cloudOn(d));
        // what the camera tells its cloud of itself: lens type (4 two lenses), functions, and its
        // model when no add request told it (a camera that bound itself)
        if (cameraKinds.containsKey(d.uid)) {
            copy(cameraKinds.get(d.uid), i, "device_type", "dev_func", "dev_func_ex");
            if (!i.has("model_num")) {
                copy(cameraKinds.get(d.uid), i, "model_num");
            }
        }
        // Every device here was imported into the platform (the live page calls any other
        // invalid). A device added with its SIM card's ICCID: the card is this platform's and
        // known to it; its plan's state is what Card4gInfo and CardServices tell (no plan is
        // bought here).
        JsonObject card = new JsonObject();
        card.addProperty("is_flag_import", true);
        if (!empty(str(d.info, "icc_id"))) {
            card.addProperty("icc_id", str(d.info, "icc_id"));
            card.addProperty("is_ubia_card", true);
            card.addProperty("is_lifetime_plan", false);
        }
        i.add("card_info", card);
        return i;
    }

    /** A relay router as the list shows it, with the cameras in the list that joined it. */
    private JsonObject relayItem(DeviceRecord d, Account viewer, List<String> listed) {
        JsonObject i = new JsonObject();
        i.addProperty("router_device_id", d.uid);
        i.addProperty("router_device_name", d.name);
        i.addProperty("device_pwd", str(d.info, "login_pwd"));
        i.addProperty("is_owner", d.owner.equals(viewer.account));
        if (!d.owner.equals(viewer.account)) {
            i.addProperty("permissions", d.sharedWith.get(viewer.account));
        }
        i.add("model_dev_type", d.info.get("dev_type"));
        i.addProperty("zone_id", num(d.info, "family_id", 0));
        JsonObject dynamic = new JsonObject();
        dynamic.addProperty("device_uid", d.uid);
        dynamic.addProperty("online_state", onlineState(d.uid));
        i.add("dynamic_info", dynamic);
        JsonArray ids = new JsonArray();
        JsonArray children = new JsonArray();
        for (String uid : listed) {
            if (d.uid.equals(str(devices.get(uid).info, "router_uid"))
                    || relayChildren.getOrDefault(d.uid, new JsonArray()).contains(new com.google.gson.JsonPrimitive(uid))) {
                JsonObject child = new JsonObject();
                child.addProperty("device_uid", uid);
                child.addProperty("slot", children.size());
                children.add(child);
                ids.add(uid);
            }
        }
        i.add("device_ids", ids);
        i.add("child_devices", children);
        return i;
    }

    private JsonObject deviceList(Account a) {
        // Devices the account sees, in its sort order; devices added since come last.
        List<String> order = new ArrayList<>();
        for (String uid : a.sortOrder) {
            DeviceRecord d = devices.get(uid);
            if (d != null && (d.owner.equals(a.account) || d.sharedWith.containsKey(a.account))) {
                order.add(uid);
            }
        }
        for (DeviceRecord d : devices.values()) {
            if (!order.contains(d.uid) && (d.owner.equals(a.account) || d.sharedWith.containsKey(a.account))) {
                order.add(d.uid);
            }
        }
        JsonArray items = new JsonArray();
        JsonArray infos = new JsonArray();
        JsonArray zjItems = new JsonArray();
        JsonArray sorting = new JsonArray();
        for (String uid : order) {
            DeviceRecord d = devices.get(uid);
            // A relay router (type 100, 101 with a data card) is listed in zj_items with the
            // cameras that joined it; everything else, its cameras too, in items.
            long type = num(d.info, "dev_type", 0);
            if (type == 100 || type == 101) {
                zjItems.add(relayItem(d, a, order));
            } else {
                items.add(deviceListItem(d));
                infos.add(deviceInfo(d, a));
            }
            sorting.add(uid);
        }
        JsonObject r = new JsonObject();
        r.add("items", items);
        r.add("infos", infos);
        r.add("zj_items", zjItems);
        r.add("uids_sorting", sorting);
        return r;
    }
}
