/*
 * Stands in for the app's backend. Each API or push request goes through serve: it is logged,
 * answers with any error queued by failNext for its exact path, and otherwise goes to the route
 * with the longest matching prefix. A thrown ApiError keeps its status, any other exception
 * becomes 500, and the HTTP status is always 200. The constructor loads the draws and data,
 * registers the routes, and moves the community's seed users and follows into the user store.
 * start must then bind a free port before getHost is used. Device activation only succeeds with a
 * timestamp that v5/server/timestamp issued earlier.
 */
package com.pelmebex.standin.server;

/*
 * Stand-in for the app's backend (the API, push and prediction hosts). A small HTTP server on a
 * free port of 127.0.0.1 that answers the paths the app calls in the envelope the app reads:
 * {"status":0,"data":...}, or a non-zero status with "msg". Plain JSON, never the encrypted form.
 * Every answer is computed from the draw history it loads (DrawStore) and from what requests
 * create (devices, push bindings), plus its own ads and online settings (ads.json, settings.json).
 *
 * URLs: http://127.0.0.1:<port>/api/<path> (API hosts and the Retrofit services) and
 * http://127.0.0.1:<port>/push/v1/... (push host). Later areas add a path family by adding one
 * method and one route line in the constructor.
 */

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
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StandinServer {

    /** Status 0 is success; the app shows "(status) msg" for any other. */
    public static class ApiError extends RuntimeException {
        public final int status;

        public ApiError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** One request: the path under /api/ (or /push/), query and form values merged, headers and raw body. */
    public static class Request {
        public String method;
        public String path;
        public String host;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (Exception e) {
                return def;
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** path segments after the given prefix */
        public String[] rest(String prefix) {
            String r = path.substring(prefix.length());
            return r.isEmpty() ? new String[0] : r.split("/");
        }
    }

    public interface Handler {
        /** Returns the whole reply object (with "status"), or throws ApiError. */
        JsonObject handle(Request request) throws Exception;
    }

    /** path prefix (without leading "/") → handler; the longest matching prefix wins */
    private final LinkedHashMap<String, Handler> routes = new LinkedHashMap<>();

    public final DrawStore draws;
    public final LotteryReplies lottery;
    /** users, sessions, codes, follows, sign-ins, balances, messages, uploads */
    public final UserReplies users = new UserReplies();
    public final SocialReplies social;
    public final ContentReplies content;
    public final ToolReplies tools;
    public final PredictionReplies predictions;

    // ---- what requests create, and the data of ours tests may change ----
    /** issued device ids, by the client's "i" + "s" values */
    public final Map<String, String> devices = Collections.synchronizedMap(new LinkedHashMap<>());
    /** timestamps handed out by v5/server/timestamp */
    public final List<String> timestamps = Collections.synchronizedList(new ArrayList<>());
    /** push registrations: token → {platform, app_flag, channel_name, device_id, user_id} */
    public final Map<String, Map<String, String>> pushTokens = Collections.synchronizedMap(new LinkedHashMap<>());
    /** the ads, keyed by ad type ("splash", "pop_ads", "information_flow", ...) */
    public final JsonObject ads;
    /** the online settings (updateConfig_1, channelConfig_1, banner_1, ...) */
    public final JsonObject settings;
    /** favor replies by "type" (get_favor, prediction, qxckj) */
    public final JsonObject favor;
    /** errors a test asked for: the next request of the path gets this status and msg */
    /** The ad reports received (dbcoll/v1/advertisement): "ad_entry_id type", oldest first. */
    public final List<String> adReports = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, ApiError> pendingErrors = Collections.synchronizedMap(new HashMap<>());
    /** every request served, as "METHOD path", for tests */
    public final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());

    private final AtomicInteger deviceCounter = new AtomicInteger(1000);
    private HttpServer server;
    private java.util.concurrent.ExecutorService executor;
    private int port;

    public StandinServer() {
        draws = DrawStore.load();
        lottery = new LotteryReplies(draws);
        JsonObject data = readJson("standin-data.json");
        ads = data.getAsJsonObject("ads");
        settings = data.getAsJsonObject("settings");
        favor = data.getAsJsonObject("favor");

        route("v6/lotterynums/", this::lotteryNums);
        route("v6/lottery/", this::lotteryTools);
        route("v6/config/", this::config);
        route("v7/config/", this::config);
        route("v5/server/", this::device);
        route("push/v1/", this::push);
        route("dbcoll/v1/advertisement", r -> {
            adReports.add(r.param("ad_entry_id", "") + " " + r.param("type", ""));
            return ok(null);
        });
        route("v2/verify/", users::verify);
        route("v6/user/", users::user);
        route("v7/user/", users::user);
        route("v5/userinfo/", users::user);
        route("v6/social/follow", users::follows);
        route("v6/social/isfollow", users::follows);
        route("v6/usermq/", users::messages);
        route("v6/thirdpart/", users::thirdpart);
        route("v6/social/report", users::reports);
        route("v7/cashout/", users::cashout);
        route("v3/trade/orders", users::tradeOrders);
        social = new SocialReplies(draws);
        route("v7/social/", social::v7Social);
        route("v6/social/", social::v6Social);
        route("v6/rank/achievement", social::achievement);
        route("v7/rank/userpredict", social::userPredict);
        route("v7/rank/favfansnum", social::favFansNum);
        route("v4/reward/", social::reward);
        route("amap/v3/", social::amap);
        social.callerOf = r -> { UserReplies.Account a = users.viewer(r); return a == null ? "" : String.valueOf(a.id); };
        social.directory = id -> { UserReplies.Account a = id.matches("\\d+") ? users.users.get(Integer.valueOf(id)) : null; return a == null ? null : users.userJson(a, null); };
        social.followGraph = (f, t) -> f.matches("\\d+") && t.matches("\\d+") && users.isFollowing(Integer.parseInt(f), Integer.parseInt(t));
        social.messageSink = (to, type, body) -> users.addMessage(Integer.parseInt(to), type, body);
        users.notices = social.notices;
        // the community's seed users are accounts (no phone, no password); their follows move to the user store
        for (JsonObject u : social.users.values()) {
            UserReplies.Account a = new UserReplies.Account();
            a.id = u.get("id").getAsInt();
            a.name = u.get("name").getAsString();
            a.icon = u.get("icon").getAsString();
            a.description = u.get("description").getAsString();
            a.vTag = u.get("v_tag").getAsInt();
            a.isMaster = u.get("is_master").getAsInt();
            a.createTime = u.get("create_time").getAsLong();
            users.users.put(a.id, a);
        }
        for (SocialReplies.Follow f : social.follows) {
            UserReplies.Follow g = new UserReplies.Follow();
            g.id = f.id;
            g.from = Integer.parseInt(f.from);
            g.to = Integer.parseInt(f.to);
            g.time = f.time / 1000;
            users.follows.add(g);
        }
        social.follows.clear();
        content = new ContentReplies(this);
        content.pages.put("html/mytaocan", users::plansPage);
        tools = new ToolReplies(this, content);
        predictions = new PredictionReplies(this, content);
    }

    /** Adds a path family; later areas call this (or add a line above) for their paths. */
    public void route(String prefix, Handler handler) {
        routes.put(prefix, handler);
    }

    /** Makes the next request of the path (as "v6/lotterynums/config") answer the status and msg, e.g. 60000. */
    public void failNext(String path, int status, String msg) {
        pendingErrors.put(path, new ApiError(status, msg));
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.createContext("/static/", this::serveStatic);
        server.createContext("/qiniu", users::serveQiniu);
        server.createContext("/update/", this::serveUpdate);
        content.attach(server);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        port = server.getAddress().getPort();
        return port;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            executor.shutdownNow();
        }
    }

    public int getPort() {
        return port;
    }

    /** "127.0.0.1:<port>", the value the app's host setting takes */
    public String getHost() {
        return "127.0.0.1:" + port;
    }

    public static void main(String[] args) throws Exception {
        StandinServer s = new StandinServer();
        System.out.println(s.start());
    }

    // ---------------------------------------------------------------------------------------
    // dispatch

    private void serve(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            Request r = read(ex);
            requestLog.add(r.method + " " + r.path);
            ApiError pending = pendingErrors.remove(r.path);
            if (pending != null) {
                throw pending;
            }
            Handler h = null;
            String best = null;
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                if (r.path.startsWith(e.getKey()) && (best == null || e.getKey().length() > best.length())) {
                    best = e.getKey();
                    h = e.getValue();
                }
            }
            if (h == null) {
                throw new ApiError(404, "接口不存在: " + r.path);
            }
            reply = h.handle(r);
        } catch (ApiError e) {
            reply = error(e.status, e.getMessage());
        } catch (Exception e) {
            reply = error(500, "服务器错误: " + e);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** /static/ads/<id>.png (a solid picture) and /static/ads/<id>.html (the ad's title and text) */
    private void serveStatic(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().replaceAll(".*/", "");
        String id = name.replaceAll("\\..*", "");
        JsonObject ad = null;
        for (Map.Entry<String, JsonElement> e : ads.entrySet()) {
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                if (id.equals(item.getAsJsonObject().get("id").getAsString())) {
                    ad = item.getAsJsonObject();
                }
            }
        }
        byte[] out;
        String type;
        byte[] school = ad == null ? content.schoolPage(name) : null;
        if (school != null) {
            out = school;
            type = "text/html; charset=utf-8";
        } else if (ad == null) {
            out = new byte[0];
            type = "text/plain";
        } else if (name.endsWith(".png")) {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new java.awt.Color(0xD8, 0x3A, 0x3A));
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", b);
            out = b.toByteArray();
            type = "image/png";
        } else {
            out = ("<html><head><meta charset=\"utf-8\"><title>" + ad.get("title").getAsString()
                    + "</title></head><body><h1>" + ad.get("title").getAsString() + "</h1><p>"
                    + ad.get("description").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(ad == null && school == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * The apk of the version the online update config names (updateConfig_1's "android"): a zip
     * holding that version's name and code and a classes.dex of bytes drawn from the code, stored
     * uncompressed. The same config gives the same bytes.
     */
    /** the time stamp of the apk's entries, so the same config gives the same bytes */
    private static final long APK_TIME = 1700000000000L;

    public byte[] updateApk() throws IOException {
        JsonObject update = new JsonParser().parse(settings.getAsJsonObject("updateConfig_1").get("android").getAsString())
                .getAsJsonObject();
        int code = update.get("versionCode").getAsInt();
        String name = update.has("versionName") ? update.get("versionName").getAsString() : String.valueOf(code);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(b)) {
            java.util.zip.ZipEntry version = new java.util.zip.ZipEntry("assets/version.txt");
            version.setTime(APK_TIME);
            zip.putNextEntry(version);
            zip.write((name + "\n" + code + "\n").getBytes(StandardCharsets.UTF_8));
            byte[] dex = new byte[256 * 1024];
            new java.util.Random(code).nextBytes(dex);
            java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry("classes.dex");
            entry.setMethod(java.util.zip.ZipEntry.STORED);
            entry.setTime(APK_TIME);
            entry.setSize(dex.length);
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(dex);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(dex);
        }
        return b.toByteArray();
    }

    /** /update/<name>.apk: the apk of the version the update config names, with its length */
    private void serveUpdate(HttpExchange ex) throws IOException {
        requestLog.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath().substring(1));
        byte[] out = ex.getRequestURI().getPath().endsWith(".apk") ? updateApk() : new byte[0];
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(out.length == 0 ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        // the API lives under /api/, push under /push/; paths may carry doubled slashes
        path = path.replaceAll("/+", "/");
        if (path.startsWith("/api/")) {
            path = path.substring(5);
        } else if (path.startsWith("/")) {
            path = path.substring(1);
        }
        r.path = decode(path);
        r.host = ex.getRequestHeaders().getFirst("Host");
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                b.write(buf, 0, n);
            }
            r.body = b.toByteArray();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (r.body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
            String text = r.bodyText();
            if (text.contains("=") && !text.trim().startsWith("{")) {
                parseForm(text, r.params);
            }
        }
        return r;
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                into.put(decode(pair), "");
            } else {
                into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    public static JsonObject error(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject readJson(String name) {
        try (Reader reader = new InputStreamReader(
                StandinServer.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // v6/lotterynums/...

    JsonObject lotteryNums(Request r) {
        String p = r.path;
        if (p.equals("v6/lotterynums/config")) {
            return lottery.config();
        }
        if (p.equals("v6/lotterynums/latest/all")) {
            return ok(lottery.latestAll());
        }
        if (p.equals("v6/lotterynums/latest")) {
            return ok(lottery.latest(r.param("keys", "")));
        }
        if (p.startsWith("v6/lotterynums/list/")) {
            String[] s = r.rest("v6/lotterynums/list/");
            return lottery.list(s.length > 0 ? s[0] : "", s.length > 1 ? Long.parseLong(s[1]) : -1);
        }
        if (p.startsWith("v6/lotterynums/detail/")) {
            String[] s = r.rest("v6/lotterynums/detail/");
            return s.length > 1 ? lottery.detail(s[0], s[1]) : lottery.detail(s[0], null);
        }
        if (p.equals("v6/lotterynums/batch")) {
            return ok(lottery.batch(r.param("key", ""), r.param("issues", "")));
        }
        if (p.equals("v6/lotterynums/recentlist")) {
            return ok(lottery.recent(r.param("lottery_key", ""), r.intParam("count", 650)));
        }
        throw new ApiError(404, "接口不存在: " + p);
    }

    // v6/lottery/...
    JsonObject lotteryTools(Request r) {
        switch (r.path) {
            case "v6/lottery/nextissue":
                return ok(lottery.nextIssue(r.param("key", "")));
            case "v6/lottery/miss":
                return ok(lottery.miss(r.param("key", "")));
            case "v6/lottery/trend":
                return ok(lottery.trendList(r.param("lotteryKey", "")));
            case "v6/lottery/trendgroup":
                return ok(lottery.trendGroup(r.param("lotteryKey", ""), r.param("trendGroup", ""),
                        r.intParam("amount", 30)));
            case "v6/lottery/sameweek":
                return ok(lottery.sameWeek(r.param("key", ""), r.intParam("week", 0)));
            case "v6/lottery/sameissue":
                return ok(lottery.sameIssue(r.param("key", ""), r.param("issue", "")));
            default:
                throw new ApiError(404, "接口不存在: " + r.path);
        }
    }

    // v6/config/..., v7/config/...
    JsonObject config(Request r) {
        switch (r.path) {
            case "v6/config/favor": {
                JsonObject f = favor.getAsJsonObject(r.param("type", ""));
                if (f == null) {
                    throw new ApiError(1, "未知类型: " + r.param("type", ""));
                }
                return ok(f);
            }
            case "v6/config/settings": {
                // report urls given as paths point at this server
                JsonObject out = settings.deepCopy();
                JsonObject report = out.getAsJsonObject("reportStaticsConfig");
                for (Map.Entry<String, JsonElement> e : report.entrySet()) {
                    if (e.getValue().isJsonPrimitive() && e.getValue().getAsString().startsWith("/")) {
                        report.addProperty(e.getKey(), "http://" + r.host + e.getValue().getAsString());
                    }
                }
                // so do the toolbox icons
                for (JsonElement item : out.has("toolboxConfig_1") ? out.getAsJsonArray("toolboxConfig_1") : new JsonArray()) {
                    JsonObject o = item.getAsJsonObject();
                    if (o.has("icon") && o.get("icon").getAsString().startsWith("/")) {
                        o.addProperty("icon", "http://" + r.host + o.get("icon").getAsString());
                    }
                }
                return ok(out);
            }
            case "v7/config/ad":
            case "v7/config/adtest":
            {
                // the app sends its last request time in milliseconds
                long lastTime = Long.parseLong(r.param("last_time", "0"));
                return ok(adsSince(r, lastTime > 100000000000L ? lastTime / 1000 : lastTime));
            }
            case "v7/config/addefind":
                return ok(adsSince(r, 0));
            default:
                throw new ApiError(404, "接口不存在: " + r.path);
        }
    }

    /** The ads changed after last_time (seconds; 0 = all), each type with its list; image urls point at this server. */
    JsonObject adsSince(Request r, long lastTime) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : ads.entrySet()) {
            JsonArray list = new JsonArray();
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                JsonObject ad = item.getAsJsonObject().deepCopy();
                if (ad.has("update_time") && ad.get("update_time").getAsLong() <= lastTime) {
                    continue;
                }
                for (String k : new String[]{"image_url", "icon_url", "close_image_url", "url"}) {
                    if (ad.has(k) && ad.get(k).getAsString().startsWith("/")) {
                        ad.addProperty(k, "http://" + r.host + ad.get(k).getAsString());
                    }
                }
                list.add(ad);
            }
            if (list.size() > 0) {
                out.add(e.getKey(), list);
            }
        }
        return out;
    }

    // v5/server/... : device activation
    JsonObject device(Request r) {
        JsonObject data = new JsonObject();
        if (r.path.equals("v5/server/timestamp")) {
            String t = Long.toString(System.currentTimeMillis() / 1000);
            timestamps.add(t);
            data.addProperty("errno", 0);
            data.addProperty("timestamp", t);
            return ok(data);
        }
        if (r.path.equals("v5/server/activate")) {
            if (!timestamps.contains(r.param("t", ""))) {
                data.addProperty("errno", 2);
                data.addProperty("errmsg", "timestamp expired");
                return ok(data);
            }
            String client = r.param("i", "") + "|" + r.param("s", "");
            String id = devices.computeIfAbsent(client, k -> "d" + deviceCounter.incrementAndGet());
            data.addProperty("errno", 1);
            data.addProperty("errmsg", id);
            return ok(data);
        }
        throw new ApiError(404, "接口不存在: " + r.path);
    }

    // push/v1/... : online, bind/device, bind/user, unbind/user
    JsonObject push(Request r) {
        String token = r.param("token", "");
        Map<String, String> entry = pushTokens.computeIfAbsent(token, k -> new LinkedHashMap<>());
        switch (r.path) {
            case "push/v1/online":
                entry.put("platform", r.param("platform", ""));
                entry.put("app_flag", r.param("app_flag", ""));
                entry.put("channel_name", r.param("channel_name", ""));
                break;
            case "push/v1/bind/device":
                entry.put("device_id", r.param("device_id", ""));
                entry.put("platform", r.param("platform", ""));
                entry.put("app_flag", r.param("app_flag", ""));
                break;
            case "push/v1/bind/user":
                entry.put("user_id", r.param("user_id", ""));
                break;
            case "push/v1/unbind/user":
                entry.remove("user_id");
                break;
            default:
                throw new ApiError(404, "接口不存在: " + r.path);
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        for (Map.Entry<String, String> e : entry.entrySet()) {
            data.addProperty(e.getKey(), e.getValue());
        }
        return ok(data);
    }

    /** today in the draws' time zone; tests may not care, the next-issue countdown does */
    static LocalDate today() {
        return LocalDate.now(DrawStore.ZONE);
    }
}
