/*
 * The upload half follows Qiniu's form upload only loosely: tokens are not signed and never
 * expire, and a repeated key replaces the stored file.
 */
package com.pelmebex.standin.server;

/*
 * Stand-in for the backend's user service and for Qiniu's form upload: phone verification codes
 * (v2/verify/*, no SMS is sent: tests read the code through codeFor), registration, phone and
 * third-party login, sessions, profiles, follows, balances with their histories, monthly sign-ins
 * and their rewards, the cash account and its withdrawals (v7/cashout/*), the message centre
 * (v6/usermq/*), reports, the Qiniu upload token and the
 * upload itself (POST /qiniu/, multipart token/key/file, answered {"key","hash"} as Qiniu does;
 * stored files are served back under /qiniu/<key>). Everything is computed from what requests
 * create; tests reach it through the public fields and methods.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import static com.pelmebex.standin.server.StandinServer.ok;

public class UserReplies {

    /** status the app reads as "session expired, log in again" */
    public static final int SESSION_EXPIRED = 60000;
    /** entries per page of the follow lists, histories and message lists */
    public static final int PAGE_SIZE = 20;
    /** points for each day's sign-in */
    public static final int ATTEND_POINTS = 5;
    /** sign-in tiers of a month: days signed → bonus points */
    public static final int[][] ATTEND_TIERS = {{3, 20}, {10, 100}, {15, 200}, {20, 400}};
    /** the bucket named in the upload tokens */
    public static final String BUCKET = "standin";

    public static class Account {
        public int id;
        public String phone = "";
        public String password = "";
        public String name = "";
        public String icon = "";
        public String description = "";
        public String label = "";
        /** "weixin:<token>" / "qq:<token>" for a third-party account, else "" */
        public String thirdParty = "";
        public long createTime;
        public int vTag, isMaster;
        public int ups;
        /** balances: 积分, 彩币 and cash in fen */
        public int jifen, caibi, rmbFen;
        /** jifen/caibi changes, oldest first */
        public final List<History> jifenHistory = new ArrayList<>();
        public final List<History> caibiHistory = new ArrayList<>();
        /** days signed in */
        public final TreeSet<LocalDate> attendDays = new TreeSet<>();
        /** the Alipay account cash goes out to ("" none) and the name on it */
        public String alipay = "", alipayName = "";
        /** cash (rmb, in fen) changes, oldest first */
        public final List<History> rmbHistory = new ArrayList<>();
        /** withdrawals, oldest first */
        public final List<Withdrawal> withdrawals = new ArrayList<>();
        /** the plans (套餐) held, as shown: name and end; only a test's own call adds one (payment answers unpaid) */
        public final List<String> plans = new ArrayList<>();
    }

    public static class Withdrawal {
        public int id, amountFen;
        public String account;
        /** milliseconds */
        public long time;
        /** 0 under way, 1 paid out, -1 failed */
        public int state;
    }

    public static class History {
        public String title, detail;
        public long time;
        public int previousAmount, currentAmount;
    }

    public static class Session {
        public String sid, token;
        public int userId;
    }

    public static class Code {
        public String smsId, phone, businessId, code;
        public boolean used;
    }

    public static class Follow {
        public int id, from, to;
        public long time;
    }

    public static class Message {
        public int id, userId;
        /** comment, thumb_up or notice */
        public String type;
        public long time;
        public boolean read;
        public JsonObject body;
    }

    public static class StoredFile {
        public String key, hash, mimeType;
        public byte[] bytes;
        /** times served back (GET /qiniu/<key>) */
        public int reads;
    }

    public final Map<Integer, Account> users = Collections.synchronizedMap(new LinkedHashMap<>());
    /** sid → session */
    public final Map<String, Session> sessions = Collections.synchronizedMap(new LinkedHashMap<>());
    /** sms_id → code */
    public final Map<String, Code> codes = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<Follow> follows = Collections.synchronizedList(new ArrayList<>());
    public final List<Message> messages = Collections.synchronizedList(new ArrayList<>());
    /** notices every user's 通知 list shows after the user's own (the community's, set by StandinServer) */
    public JsonArray notices = new JsonArray();
    /** reports of posts and comments: the form as sent, plus "path" and "id" */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    /** trade orders (v3/trade/orders): the form as sent plus "user_id", "order_id" and "paid"; the payment stand-in leaves every one unpaid */
    public final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<>());
    /** upload tokens handed out by v6/thirdpart/qiniuauth */
    public final List<String> uploadTokens = Collections.synchronizedList(new ArrayList<>());
    /** uploaded files by key */
    public final Map<String, StoredFile> files = Collections.synchronizedMap(new LinkedHashMap<>());

    private final AtomicInteger userCounter = new AtomicInteger(10000);
    private final AtomicInteger counter = new AtomicInteger(1);
    private final SecureRandom random = new SecureRandom();

    // ---------------------------------------------------------------------------------------
    // what tests and other families use

    /** A phone account as registration makes it, for tests that start from an existing user. */
    public Account addAccount(String phone, String name, String password) {
        Account a = create(name);
        a.phone = phone;
        a.password = password;
        return a;
    }

    /** the last code sent to the phone, or null */
    public String codeFor(String phone) {
        String code = null;
        synchronized (codes) {
            for (Code c : codes.values()) {
                if (c.phone.equals(phone)) {
                    code = c.code;
                }
            }
        }
        return code;
    }

    public Account byPhone(String phone) {
        synchronized (users) {
            for (Account a : users.values()) {
                if (!a.phone.isEmpty() && a.phone.equals(phone)) {
                    return a;
                }
            }
        }
        return null;
    }

    public Account byName(String name) {
        synchronized (users) {
            for (Account a : users.values()) {
                if (a.name.equals(name)) {
                    return a;
                }
            }
        }
        return null;
    }

    /** the user of the request's session (header "sid", else parameter "sid"), or null */
    public Account viewer(StandinServer.Request r) {
        Session s = sessions.get(sidOf(r));
        if (s == null) {
            return null;
        }
        String i = r.headers.get("i");
        if (i != null && !i.isEmpty() && !i.equals(String.valueOf(s.userId))) {
            return null;
        }
        return users.get(s.userId);
    }

    static String sidOf(StandinServer.Request r) {
        String sid = r.headers.get("sid");
        return sid == null || sid.isEmpty() ? r.param("sid", "") : sid;
    }

    /** the user of the request's session; status 60000 when there is none */
    public Account current(StandinServer.Request r) {
        Account a = viewer(r);
        if (a == null) {
            throw new StandinServer.ApiError(SESSION_EXPIRED, "登录已过期，请重新登录");
        }
        return a;
    }

    /** Changes a balance ("jifen", "caibi" or "rmb" in fen) and records it in that history. */
    public void credit(Account a, String kind, int amount, String title, String detail) {
        History h = new History();
        h.title = title;
        h.detail = detail;
        h.time = System.currentTimeMillis() / 1000;
        if ("caibi".equals(kind)) {
            h.previousAmount = a.caibi;
            a.caibi += amount;
            h.currentAmount = a.caibi;
            a.caibiHistory.add(h);
        } else if ("rmb".equals(kind)) {
            h.previousAmount = a.rmbFen;
            a.rmbFen += amount;
            h.currentAmount = a.rmbFen;
            a.rmbHistory.add(h);
        } else {
            h.previousAmount = a.jifen;
            a.jifen += amount;
            h.currentAmount = a.jifen;
            a.jifenHistory.add(h);
        }
    }

    /** Puts a message into the user's message centre; body holds what the list shows. */
    public Message addMessage(int userId, String type, JsonObject body) {
        Message m = new Message();
        m.id = counter.incrementAndGet();
        m.userId = userId;
        m.type = type;
        m.time = System.currentTimeMillis();
        m.body = body == null ? new JsonObject() : body;
        messages.add(m);
        return m;
    }

    public boolean isFollowing(int from, int to) {
        synchronized (follows) {
            for (Follow f : follows) {
                if (f.from == from && f.to == to) {
                    return true;
                }
            }
        }
        return false;
    }

    public int fansCount(int id) {
        int n = 0;
        synchronized (follows) {
            for (Follow f : follows) {
                n += f.to == id ? 1 : 0;
            }
        }
        return n;
    }

    public int followCount(int id) {
        int n = 0;
        synchronized (follows) {
            for (Follow f : follows) {
                n += f.from == id ? 1 : 0;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------------------------------
    // JSON shapes

    /** user{...} as UserInfo.fromJson reads it; is_followed as seen by the viewer */
    public JsonObject userJson(Account a, Account viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("icon", a.icon);
        o.addProperty("v_tag", a.vTag);
        o.addProperty("create_time", a.createTime);
        o.addProperty("is_followed", viewer != null && isFollowing(viewer.id, a.id));
        o.addProperty("is_upped", false);
        o.addProperty("is_master", a.isMaster);
        return o;
    }

    /** profile{...} as UserProfile.fromJson reads it */
    public JsonObject profileJson(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", a.id);
        o.addProperty("fans_count", fansCount(a.id));
        o.addProperty("follow_count", followCount(a.id));
        o.addProperty("description", a.description);
        o.addProperty("label", a.label);
        o.addProperty("phone", a.phone);
        o.addProperty("ups", a.ups);
        return o;
    }

    /** the login reply's data, as User.fromJson reads it */
    JsonObject loginJson(Account a, Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("sid", s.sid);
        o.addProperty("token", s.token);
        o.addProperty("has_password", !a.password.isEmpty());
        o.addProperty("attend", a.attendDays.contains(StandinServer.today()));
        o.add("user", userJson(a, a));
        o.add("profile", profileJson(a));
        JsonObject idNo = new JsonObject();
        idNo.addProperty("name", "");
        idNo.addProperty("id_no", "");
        idNo.addProperty("status", 0);
        idNo.addProperty("hint", "未实名认证");
        o.add("id_no", idNo);
        o.add("vip", new JsonObject());
        return o;
    }

    /** ok(data) with data's fields also at the top level, for the parsers that read them there */
    static JsonObject okFlat(JsonObject data) {
        JsonObject o = ok(data);
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    static StandinServer.ApiError fail(String msg) {
        return new StandinServer.ApiError(1, msg);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    Session login(Account a) {
        Session s = new Session();
        s.sid = hex(16);
        s.token = hex(16);
        s.userId = a.id;
        sessions.put(s.sid, s);
        return s;
    }

    Account create(String name) {
        Account a = new Account();
        a.id = userCounter.incrementAndGet();
        a.name = name;
        a.createTime = System.currentTimeMillis() / 1000;
        users.put(a.id, a);
        return a;
    }

    /** Uses up the code sent under sms_id to the phone; a wrong one is an error. */
    void useCode(StandinServer.Request r, String phone) {
        Code c = codes.get(r.param("sms_id", ""));
        if (c == null || c.used || !c.phone.equals(phone) || !c.code.equals(r.param("code", ""))) {
            throw fail("验证码错误");
        }
        c.used = true;
    }

    Account userParam(StandinServer.Request r) {
        Account a = null;
        try {
            a = users.get(Integer.parseInt(r.param("user_id", "")));
        } catch (NumberFormatException ignored) {
        }
        if (a == null) {
            throw fail("用户不存在");
        }
        return a;
    }

    // ---------------------------------------------------------------------------------------
    // v2/verify/...: gettime, sendcode, checkcode

    public JsonObject verify(StandinServer.Request r) {
        JsonObject data = new JsonObject();
        String phone = r.param("phone", "");
        switch (r.path) {
            case "v2/verify/gettime":
                data.addProperty("timestamp", Long.toString(System.currentTimeMillis() / 1000));
                return okFlat(data);
            case "v2/verify/sendcode": {
                if (!phone.matches("1\\d{10}")) {
                    throw fail("手机号格式不正确");
                }
                String business = r.param("business_id", "");
                boolean registered = byPhone(phone) != null;
                if (registered && ("register".equals(business) || "bind_phone".equals(business))) {
                    throw fail("该手机号已注册");
                }
                if (!registered && "reset_password".equals(business)) {
                    throw fail("该手机号未注册");
                }
                Code c = new Code();
                c.smsId = "sms" + counter.incrementAndGet();
                c.phone = phone;
                c.businessId = business;
                c.code = String.format("%06d", random.nextInt(1000000));
                codes.put(c.smsId, c);
                data.addProperty("sms_id", c.smsId);
                return okFlat(data);
            }
            case "v2/verify/checkcode": {
                Code c = codes.get(r.param("sms_id", ""));
                boolean valid = c != null && !c.used && c.phone.equals(phone) && c.code.equals(r.param("code", ""));
                data.addProperty("valid", valid ? 1 : 0);
                return okFlat(data);
            }
            default:
                throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
    }

    // ---------------------------------------------------------------------------------------
    // v6/user/..., v7/user/..., v5/userinfo/...: accounts, sessions and profiles; the balance,
    // sign-in and follow paths under v6/user/ go on to their families

    public JsonObject user(StandinServer.Request r) {
        String p = r.path;
        if (p.startsWith("v6/user/follow") || p.startsWith("v6/user/unfollow")) {
            return follows(r);
        }
        if (p.startsWith("v6/user/account") || p.startsWith("v7/user/account")
                || p.startsWith("v6/user/attendstatus") || p.startsWith("v6/user/newattend")) {
            return accounts(r);
        }
        JsonObject data = new JsonObject();
        switch (p) {
            case "v6/user/reg": {
                String phone = r.param("phone", "");
                String name = r.param("name", "").trim();
                if (byPhone(phone) != null) {
                    throw fail("该手机号已注册");
                }
                if (name.isEmpty() || byName(name) != null) {
                    throw fail("昵称已被使用");
                }
                if (r.param("passwd", "").isEmpty()) {
                    throw fail("请输入密码");
                }
                useCode(r, phone);
                Account a = create(name);
                a.phone = phone;
                a.password = r.param("passwd", "");
                return ok(loginJson(a, login(a)));
            }
            case "v6/user/phonelogin": {
                Account a = byPhone(r.param("phone", ""));
                if (a == null) {
                    throw fail("该手机号未注册");
                }
                if (a.password.isEmpty() || !a.password.equals(r.param("passwd", ""))) {
                    throw fail("密码错误");
                }
                return ok(loginJson(a, login(a)));
            }
            case "v6/user/login": {
                String type = r.param("type", "");
                String token = r.param("token", "");
                if (token.isEmpty() || !("weixin".equals(type) || "qq".equals(type))) {
                    throw fail("登录失败");
                }
                String key = type + ":" + token;
                Account a = null;
                synchronized (users) {
                    for (Account u : users.values()) {
                        if (u.thirdParty.equals(key)) {
                            a = u;
                        }
                    }
                }
                if (a == null) {
                    a = create(("weixin".equals(type) ? "微信用户" : "QQ用户") + (userCounter.get() + 1));
                    a.thirdParty = key;
                }
                return ok(loginJson(a, login(a)));
            }
            case "v6/user/resetpasswd": {
                String phone = r.param("phone", "");
                Account a = byPhone(phone);
                if (a == null) {
                    throw fail("该手机号未注册");
                }
                if (r.param("passwd", "").isEmpty()) {
                    throw fail("请输入密码");
                }
                useCode(r, phone);
                a.password = r.param("passwd", "");
                return ok(data);
            }
            case "v7/user/bindphone": {
                Account a = current(r);
                String phone = r.param("phone", "");
                Account owner = byPhone(phone);
                if (owner != null && owner != a) {
                    throw fail("该手机号已注册");
                }
                useCode(r, phone);
                a.phone = phone;
                return ok(profileJson(a));
            }
            case "v6/user/nicknamecanuse": {
                String name = r.param("name", "").trim();
                boolean taken = byName(name) != null;
                data.addProperty("can_use", name.isEmpty() || taken ? 0 : 1);
                data.addProperty("reason", name.isEmpty() ? "昵称不能为空" : taken ? "昵称已被使用" : "");
                return okFlat(data);
            }
            case "v6/user/phoneisregistered":
                data.addProperty("is_registered", byPhone(r.param("phone", "")) != null ? 1 : 0);
                return okFlat(data);
            case "v6/user/logout": {
                if (viewer(r) != null) {
                    sessions.remove(sidOf(r));
                }
                return ok(data);
            }
            case "v7/user/myinfo": {
                Account a = current(r);
                return ok(loginJson(a, sessions.get(sidOf(r))));
            }
            case "v6/user/info": {
                Account a = userParam(r);
                data.add("user", userJson(a, viewer(r)));
                data.add("profile", profileJson(a));
                return ok(data);
            }
            case "v6/user/updateinfo": {
                Account a = current(r);
                String name = r.param("name");
                if (name != null) {
                    Account owner = byName(name.trim());
                    if (name.trim().isEmpty() || owner != null && owner != a) {
                        throw fail("昵称已被使用");
                    }
                    a.name = name.trim();
                }
                if (r.param("icon") != null) {
                    a.icon = r.param("icon");
                }
                if (r.param("description") != null) {
                    a.description = r.param("description");
                }
                data.add("user", userJson(a, a));
                data.add("profile", profileJson(a));
                return ok(data);
            }
            case "v6/user/updatedesc": {
                Account a = current(r);
                a.description = r.param("description", "");
                data.addProperty("description", a.description);
                return ok(data);
            }
            case "v5/userinfo/userdesc":
                data.addProperty("description", current(r).description);
                return ok(data);
            case "v7/user/checksid": {
                Account a = viewer(r);
                data.addProperty("is_login", a != null ? 1 : 0);
                data.addProperty("user_id", a != null ? a.id : 0);
                return ok(data);
            }
            default:
                throw new StandinServer.ApiError(404, "接口不存在: " + p);
        }
    }

    // ---------------------------------------------------------------------------------------
    // balances and sign-ins: v6|v7/user/account, v6/user/accounthistory/<jifen|caibi>,
    // v6/user/attendstatus, v6/user/newattend

    public JsonObject accounts(StandinServer.Request r) {
        Account a = current(r);
        String p = r.path;
        if (p.equals("v6/user/account") || p.equals("v7/user/account")) {
            JsonObject data = new JsonObject();
            data.addProperty("rmb", String.format("%d.%02d", a.rmbFen / 100, a.rmbFen % 100));
            data.addProperty("caibi", String.valueOf(a.caibi));
            data.addProperty("jifen", String.valueOf(a.jifen));
            return ok(data);
        }
        if (p.startsWith("v6/user/accounthistory")) {
            String[] kind = r.rest("v6/user/accounthistory");
            List<History> list = kind.length > 1 && "caibi".equals(kind[1]) ? a.caibiHistory : a.jifenHistory;
            int page = Math.max(1, r.intParam("page", 1));
            JsonArray out = new JsonArray();
            for (int i = list.size() - 1 - (page - 1) * PAGE_SIZE, n = 0; i >= 0 && n < PAGE_SIZE; i--, n++) {
                History h = list.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("title", h.title);
                o.addProperty("detail", h.detail);
                o.addProperty("time", h.time);
                o.addProperty("previousAmount", h.previousAmount);
                o.addProperty("currentAmount", h.currentAmount);
                out.add(o);
            }
            return ok(out);
        }
        if (p.equals("v6/user/attendstatus")) {
            return ok(attendStatus(a));
        }
        if (p.equals("v6/user/newattend")) {
            LocalDate today = StandinServer.today();
            if (a.attendDays.contains(today)) {
                throw fail("今天已经签到过了");
            }
            a.attendDays.add(today);
            credit(a, "jifen", ATTEND_POINTS, "签到", today.toString());
            int days = monthDays(a, today).size();
            JsonObject data = new JsonObject();
            data.addProperty("points", ATTEND_POINTS);
            for (int[] tier : ATTEND_TIERS) {
                if (days == tier[0]) {
                    credit(a, "jifen", tier[1], "签到奖励", "本月签到" + tier[0] + "天");
                    JsonObject prize = new JsonObject();
                    prize.addProperty("text", "本月签到满" + tier[0] + "天，获得" + tier[1] + "积分");
                    prize.addProperty("type", tier[0]);
                    data.add("prize", prize);
                }
            }
            int remaining = 0;
            String next = "";
            for (int[] tier : ATTEND_TIERS) {
                if (tier[0] > days) {
                    remaining = tier[0] - days;
                    next = tier[1] + "积分";
                    break;
                }
            }
            data.addProperty("remainingDays", remaining);
            data.addProperty("nextReward", next);
            data.add("drawDetail", attendStatus(a));
            return ok(data);
        }
        throw new StandinServer.ApiError(404, "接口不存在: " + p);
    }

    static List<Integer> monthDays(Account a, LocalDate today) {
        List<Integer> days = new ArrayList<>();
        for (LocalDate d : a.attendDays) {
            if (d.getYear() == today.getYear() && d.getMonth() == today.getMonth()) {
                days.add(d.getDayOfMonth());
            }
        }
        return days;
    }

    /** this month's sign-ins as DrawDetail: enabled = signed today, entries = the tiers reached */
    JsonObject attendStatus(Account a) {
        LocalDate today = StandinServer.today();
        List<Integer> days = monthDays(a, today);
        JsonObject o = new JsonObject();
        o.addProperty("enabled", a.attendDays.contains(today));
        o.addProperty("timestamp", System.currentTimeMillis());
        JsonArray entries = new JsonArray();
        JsonArray tags = new JsonArray();
        tags.add("每天签到可得" + ATTEND_POINTS + "积分");
        for (int[] tier : ATTEND_TIERS) {
            JsonObject e = new JsonObject();
            e.addProperty("number", days.size() >= tier[0] ? 1 : 0);
            e.addProperty("count", tier[0]);
            e.addProperty("label", tier[1] + "积分");
            entries.add(e);
            tags.add("本月签到满" + tier[0] + "天，再得" + tier[1] + "积分");
        }
        o.add("entries", entries);
        JsonArray numbers = new JsonArray();
        for (int d : days) {
            numbers.add(d);
        }
        o.add("numbers", numbers);
        o.add("tags", tags);
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // cash: v7/cashout/getalipay, rmb, withdraw (password, amount in yuan, the Alipay account's
    // id), accounthistory and withdrawlist (newest first, below max_id), withdrawdetail

    public JsonObject cashout(StandinServer.Request r) {
        Account a = current(r);
        JsonObject data = new JsonObject();
        switch (r.path) {
            case "v7/cashout/getalipay":
                if (!a.alipay.isEmpty()) {
                    data.addProperty("id", String.valueOf(a.id));
                    data.addProperty("account", a.alipay);
                    data.addProperty("name", a.alipayName);
                }
                return ok(data);
            case "v7/cashout/rmb":
                data.addProperty("amount", yuan(a.rmbFen));
                return ok(data);
            case "v7/cashout/withdraw": {
                if (a.password.isEmpty() || !a.password.equals(r.param("passwd", ""))) {
                    throw fail("密码错误");
                }
                if (a.alipay.isEmpty() || !String.valueOf(a.id).equals(r.param("cash_out_account_id", ""))) {
                    throw fail("请先绑定支付宝账号");
                }
                int fen;
                try {
                    fen = new java.math.BigDecimal(r.param("amount", "")).movePointRight(2).intValueExact();
                } catch (RuntimeException e) {
                    fen = 0;
                }
                if (fen <= 0) {
                    throw fail("提现金额不正确");
                }
                if (fen > a.rmbFen) {
                    throw fail("余额不足");
                }
                a.rmbFen -= fen;
                Withdrawal w = new Withdrawal();
                w.id = counter.incrementAndGet();
                w.amountFen = fen;
                w.account = a.alipay;
                w.time = System.currentTimeMillis();
                a.withdrawals.add(w);
                data.addProperty("id", w.id);
                data.addProperty("amount", yuan(a.rmbFen));
                return ok(data);
            }
            case "v7/cashout/accounthistory":
            case "v7/cashout/withdrawlist": {
                boolean income = r.path.endsWith("accounthistory");
                int size = income ? a.rmbHistory.size() : a.withdrawals.size();
                int maxId = r.intParam("max_id", 0);
                int count = r.intParam("count", PAGE_SIZE);
                JsonArray out = new JsonArray();
                for (int i = size - 1; i >= 0 && out.size() < count; i--) {
                    JsonObject o = new JsonObject();
                    if (income) {
                        // an income row's id is its place in the history, counted from 1
                        History h = a.rmbHistory.get(i);
                        o.addProperty("id", i + 1);
                        o.addProperty("amount", yuan(h.currentAmount - h.previousAmount));
                        o.addProperty("name", h.title + (h.detail.isEmpty() ? "" : ":" + h.detail));
                        o.addProperty("time", h.time * 1000);
                    } else {
                        Withdrawal w = a.withdrawals.get(i);
                        o = withdrawalJson(w);
                    }
                    if (maxId <= 0 || o.get("id").getAsInt() < maxId) {
                        out.add(o);
                    }
                }
                return ok(out);
            }
            case "v7/cashout/withdrawdetail":
                for (Withdrawal w : a.withdrawals) {
                    if (String.valueOf(w.id).equals(r.param("id", ""))) {
                        JsonObject o = withdrawalJson(w);
                        o.addProperty("account", w.account);
                        o.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(w.time)));
                        o.addProperty("state", w.state < 0 ? "提现失败" : w.state > 0 ? "提现成功" : "提现中");
                        return ok(o);
                    }
                }
                throw fail("提现记录不存在");
            default:
                throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
    }

    /** html/mytaocan (a web page, session "sid" in the query): the plans the user holds and the coins to buy one with */
    public String[] plansPage(Map<String, String> q) {
        Session s = sessions.get(q.getOrDefault("sid", ""));
        Account a = s == null ? null : users.get(s.userId);
        if (a == null) {
            return new String[]{"我的套餐", "<h1>我的套餐</h1><p>请先登录</p>"};
        }
        StringBuilder b = new StringBuilder("<h1>我的套餐</h1><p>" + a.name + "</p><p>彩币余额 " + a.caibi + "</p>");
        synchronized (a.plans) {
            for (String plan : a.plans) {
                b.append("<p>").append(plan).append("</p>");
            }
        }
        if (a.plans.isEmpty()) {
            b.append("<p>暂无套餐</p>");
        }
        return new String[]{"我的套餐", b.toString()};
    }

    /** v3/trade/orders: places the order; payment is a stand-in that answers unpaid, so nothing is credited */
    public JsonObject tradeOrders(StandinServer.Request r) {
        Account a = current(r);
        Map<String, String> order = new LinkedHashMap<>(r.params);
        order.put("user_id", String.valueOf(a.id));
        order.put("order_id", String.valueOf(counter.incrementAndGet()));
        order.put("paid", "false");
        orders.add(order);
        JsonObject data = new JsonObject();
        data.addProperty("order_id", order.get("order_id"));
        data.addProperty("business", order.getOrDefault("business", ""));
        data.addProperty("amount", order.getOrDefault("amount", ""));
        data.addProperty("paid", false);
        return ok(data);
    }

    static JsonObject withdrawalJson(Withdrawal w) {
        JsonObject o = new JsonObject();
        o.addProperty("id", w.id);
        o.addProperty("amount", yuan(w.amountFen));
        o.addProperty("name", "提现到支付宝 " + w.account);
        o.addProperty("time", w.time);
        o.addProperty("state", w.state);
        return o;
    }

    static String yuan(int fen) {
        return String.format("%s%d.%02d", fen < 0 ? "-" : "", Math.abs(fen) / 100, Math.abs(fen) % 100);
    }

    // ---------------------------------------------------------------------------------------
    // follows: v6/user/follow|unfollow, v6/social/isfollow, v6/social/followlist|followerlist

    public JsonObject follows(StandinServer.Request r) {
        String p = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        JsonObject data = new JsonObject();
        switch (p) {
            case "v6/user/follow":
            case "v6/user/unfollow": {
                Account a = current(r);
                Account other = userParam(r);
                if (other == a) {
                    throw fail("不能关注自己");
                }
                synchronized (follows) {
                    boolean following = isFollowing(a.id, other.id);
                    if (p.equals("v6/user/follow") && !following) {
                        Follow f = new Follow();
                        f.id = counter.incrementAndGet();
                        f.from = a.id;
                        f.to = other.id;
                        f.time = System.currentTimeMillis() / 1000;
                        follows.add(f);
                    } else if (p.equals("v6/user/unfollow")) {
                        follows.removeIf(f -> f.from == a.id && f.to == other.id);
                    }
                }
                data.addProperty("user_id", other.id);
                data.addProperty("followed", isFollowing(a.id, other.id));
                data.addProperty("fans_count", fansCount(other.id));
                return ok(data);
            }
            case "v6/social/isfollow": {
                Account a = viewer(r);
                Account other = userParam(r);
                data.addProperty("followed", a != null && isFollowing(a.id, other.id));
                return okFlat(data);
            }
            case "v6/social/followlist":
            case "v6/social/followerlist": {
                Account viewer = viewer(r);
                Account of = r.param("user_id", "").isEmpty() ? current(r) : userParam(r);
                boolean fans = p.equals("v6/social/followerlist");
                int maxId = r.intParam("max_id", 0);
                List<Follow> page = new ArrayList<>();
                synchronized (follows) {
                    for (int i = follows.size() - 1; i >= 0 && page.size() < PAGE_SIZE; i--) {
                        Follow f = follows.get(i);
                        if ((fans ? f.to : f.from) == of.id && (maxId <= 0 || f.id < maxId)) {
                            page.add(f);
                        }
                    }
                }
                JsonArray out = new JsonArray();
                for (Follow f : page) {
                    Account u = users.get(fans ? f.from : f.to);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", f.id);
                    o.add("user", userJson(u, viewer));
                    o.add("profile", profileJson(u));
                    out.add(o);
                }
                return ok(out);
            }
            default:
                throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
    }

    // ---------------------------------------------------------------------------------------
    // message centre: v6/usermq/mqlen?type, mqlist?max_id&type, mqread?read_all=1

    public JsonObject messages(StandinServer.Request r) {
        Account a = current(r);
        String type = r.param("type", "all");
        switch (r.path) {
            case "v6/usermq/mqlen": {
                int n = 0;
                synchronized (messages) {
                    for (Message m : messages) {
                        n += m.userId == a.id && !m.read && ("all".equals(type) || m.type.equals(type)) ? 1 : 0;
                    }
                }
                JsonObject o = ok(null);
                o.addProperty("data", n);
                return o;
            }
            case "v6/usermq/mqlist": {
                int maxId = r.intParam("max_id", 0);
                JsonArray out = new JsonArray();
                synchronized (messages) {
                    for (int i = messages.size() - 1; i >= 0 && out.size() < PAGE_SIZE; i--) {
                        Message m = messages.get(i);
                        if (m.userId == a.id && ("all".equals(type) || m.type.equals(type))
                                && (maxId <= 0 || m.id < maxId)) {
                            JsonObject o = m.body.deepCopy();
                            o.addProperty("id", m.id);
                            o.addProperty("type", m.type);
                            o.addProperty("time", m.time);
                            out.add(o);
                        }
                    }
                }
                if ("notice".equals(type) && maxId <= 0) {
                    out.addAll(notices);
                }
                return ok(out);
            }
            case "v6/usermq/mqread": {
                int n = 0;
                synchronized (messages) {
                    for (Message m : messages) {
                        if (m.userId == a.id && !m.read) {
                            m.read = true;
                            n++;
                        }
                    }
                }
                JsonObject o = ok(null);
                o.addProperty("data", n);
                return o;
            }
            default:
                throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
    }

    // ---------------------------------------------------------------------------------------
    // v6/thirdpart/qiniuauth (an upload token for /qiniu/), dblogin (the points mall's address),
    // dbmall (that address: the user's points)

    public JsonObject thirdpart(StandinServer.Request r) {
        JsonObject data = new JsonObject();
        switch (r.path) {
            case "v6/thirdpart/qiniuauth": {
                current(r);
                JsonObject policy = new JsonObject();
                policy.addProperty("scope", BUCKET);
                policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
                Base64.Encoder b64 = Base64.getUrlEncoder();
                // A real Qiniu upload token is the access key, then an HMAC-SHA1 signature of the
                // encoded policy made with the secret key, then the encoded policy. Here the
                // middle part is only url-safe base64 of random hex, so it signs nothing and
                // nothing can check it.
                String token = "standin:" + b64.encodeToString(hex(20).getBytes(StandardCharsets.UTF_8)) + ":"
                        + b64.encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
                uploadTokens.add(token);
                data.addProperty("token", token);
                data.addProperty("domain", "http://" + r.host + "/qiniu/");
                return okFlat(data);
            }
            case "v6/thirdpart/dblogin": {
                Account a = current(r);
                String redirect = r.param("redirect", "");
                JsonObject o = ok(null);
                o.addProperty("data", "http://" + r.host + "/api/v6/thirdpart/dbmall?uid=" + a.id
                        + (redirect.isEmpty() ? "" : "&redirect=" + redirect));
                return o;
            }
            case "v6/thirdpart/dbmall": {
                Account a = users.get(r.intParam("uid", 0));
                if (a == null) {
                    throw fail("用户不存在");
                }
                data.addProperty("uid", a.id);
                data.addProperty("credits", a.jifen);
                return ok(data);
            }
            default:
                throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
    }

    // ---------------------------------------------------------------------------------------
    // v6/social/report, v6/social/reportcomment

    public JsonObject reports(StandinServer.Request r) {
        if (!r.path.equals("v6/social/report") && !r.path.equals("v6/social/reportcomment")) {
            throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
        Map<String, String> report = new LinkedHashMap<>(r.params);
        report.put("path", r.path);
        report.put("id", String.valueOf(counter.incrementAndGet()));
        reports.add(report);
        JsonObject data = new JsonObject();
        data.addProperty("id", Integer.parseInt(report.get("id")));
        JsonObject reply = ok(data);
        reply.addProperty("msg", "举报成功");
        return reply;
    }

    // ---------------------------------------------------------------------------------------
    // Qiniu: POST /qiniu/ (multipart token, key, file) → {"key","hash"}; GET /qiniu/<key>

    public void serveQiniu(HttpExchange ex) throws IOException {
        byte[] out;
        int code = 200;
        String type = "application/json";
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                b.write(buf, 0, n);
            }
            if ("POST".equals(ex.getRequestMethod())) {
                JsonObject reply = new JsonObject();
                Map<String, Part> form = multipart(ex.getRequestHeaders().getFirst("Content-Type"), b.toByteArray());
                Part file = form.get("file");
                String token = form.containsKey("token") ? form.get("token").text() : "";
                // Qiniu decodes the token, checks its signature and rejects it once the policy's
                // deadline has passed. This check only asks whether qiniuauth handed out this
                // exact string. An issued token therefore works for any number of uploads and
                // never expires, even though the policy carries a deadline one hour ahead.
                if (!uploadTokens.contains(token)) {
                    code = 401;
                    reply.addProperty("error", "bad token");
                } else if (file == null) {
                    code = 400;
                    reply.addProperty("error", "file is empty");
                } else {
                    StoredFile f = new StoredFile();
                    f.bytes = file.data;
                    f.hash = etag(file.data);
                    f.key = form.containsKey("key") ? form.get("key").text() : f.hash;
                    f.mimeType = file.contentType == null || file.contentType.startsWith("application/octet")
                            ? mimeOf(f.key) : file.contentType;
                    // With a scope of just the bucket name, Qiniu treats the upload as insert-only
                    // and refuses a key that already holds different content. This map put simply
                    // replaces the earlier file under the same key, and its read count starts
                    // again from zero.
                    files.put(f.key, f);
                    reply.addProperty("key", f.key);
                    reply.addProperty("hash", f.hash);
                }
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                String key = StandinServer.decode(ex.getRequestURI().getRawPath().replaceFirst("^/qiniu/?", ""));
                StoredFile f = files.get(key);
                if (f == null) {
                    code = 404;
                    out = "{\"error\":\"no such file or directory\"}".getBytes(StandardCharsets.UTF_8);
                } else {
                    f.reads++;
                    out = f.bytes;
                    type = f.mimeType;
                }
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("X-Reqid", "standin" + counter.incrementAndGet());
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static String mimeOf(String key) {
        String k = key.toLowerCase();
        return k.endsWith(".png") ? "image/png" : k.endsWith(".gif") ? "image/gif"
                : k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    /** Qiniu's etag: 0x16 + sha1 of a file up to 4 MB, else 0x96 + sha1 of the 4 MB blocks' sha1s; url-safe base64 */
    static String etag(byte[] data) {
        try {
            int block = 4 * 1024 * 1024;
            byte[] out;
            if (data.length <= block) {
                byte[] sha = MessageDigest.getInstance("SHA-1").digest(data);
                out = new byte[21];
                out[0] = 0x16;
                System.arraycopy(sha, 0, out, 1, 20);
            } else {
                MessageDigest all = MessageDigest.getInstance("SHA-1");
                for (int i = 0; i < data.length; i += block) {
                    MessageDigest one = MessageDigest.getInstance("SHA-1");
                    one.update(data, i, Math.min(block, data.length - i));
                    all.update(one.digest());
                }
                out = new byte[21];
                out[0] = (byte) 0x96;
                System.arraycopy(all.digest(), 0, out, 1, 20);
            }
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static class Part {
        String contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** the parts of a multipart/form-data body by field name */
    static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replaceAll(";.*", "")
                .replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            int dataEnd = next - 2; // CRLF before the next boundary
            part.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            String name = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition")) {
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(line);
                    if (m.find()) {
                        name = m.group(1);
                    }
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            if (name != null) {
                parts.put(name, part);
            }
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
