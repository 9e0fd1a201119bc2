package com.pelmebex.standin.server;

/*
 * Stand-in for the backend's prediction service: the experts of content-data.json, their
 * forecasts per issue (worked out from the draws before the issue by each expert's own window),
 * judged against the real draws; the rank lists, expert details, hit statistics and PK games
 * built from them, and the experts users keep (v7/rank/favmaster, myfav). The forecasts of the coming issue are paid content: they are sent only when
 * the server's purchase record ("purchases") holds them for the asking user; only v2/caibi/rankpay adds to it, when the coin balance covers the price.
 * The integral analysis (v7/predict/integralanalysis) runs only for the users in "plans", which no path adds to.
 * The master pages (v4/user/masterlogin) lead to the forms whose predictions v2/master/publish keeps per
 * signed-in user ("published") and v2/master/myprediction lists.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PredictionReplies {

    /** issues judged for rates and ranks */
    static final int RECENT = 30;

    final StandinServer server;
    final ContentReplies content;
    /** what has been bought: "user|master|lottery|issue"; tests may add to it, no path does */
    public final Set<String> purchases = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** the users (account ids) that hold a plan (套餐) for the integral analysis; tests may add to it, no path does */
    public final Set<Integer> plans = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** views of each expert's forecasts (v2/rank/views): master id → count */
    public final Map<String, Integer> views = new ConcurrentHashMap<>();
    /** what signed-in users published on the master pages (v2/master/publish): account id → [{lottery_key, issue, prediction}], newest first */
    public final Map<Integer, List<JsonObject>> published = new ConcurrentHashMap<>();
    /** the experts users keep (v7/rank/favmaster, unfavmaster, listed by v7/rank/myfav): "user|master", oldest first */
    public final Set<String> favourites = Collections.synchronizedSet(new LinkedHashSet<>());

    public PredictionReplies(StandinServer server, ContentReplies content) {
        this.server = server;
        this.content = content;
        for (String prefix : new String[]{"v2/rank/", "v3/rank/", "v6/rank/", "v7/rank/", "v8/rank/", "v7/predict/"}) {
            server.route(prefix, this::rank);
        }
        // longer than the community's "v7/rank/userpredict", which would take it otherwise
        server.route("v7/rank/userpredictdetail", this::rank);
        server.route("v6/pk/", this::pk);
        server.route("v2/caibi/rankpay", this::rankPay);
        server.route("v5/toplist/", this::topList);
        server.route("v2/master/", this::masterPrediction);
        content.pages.put("v4/user/masterlogin", q -> masterHome());
        content.pages.put("v7/predict/predictcountindex", q -> countPage(q.getOrDefault("lottery_key", "")));
        content.pictures.put("master", name -> ContentReplies.solid(new java.awt.Color(0x2E, 0x8B, 0x57), name));
        // the prediction tab's tutorial pictures, /files/lead/yindao<n>.png: each name its own colour
        content.pictures.put("lead", name -> ContentReplies.solid(java.awt.Color.getHSBColor((name.hashCode() % 12) / 12f, 0.7f, 0.85f), name));
    }

    // ---------------------------------------------------------------------------------------
    // experts, plays, forecasts

    static class Play {
        int id;
        String name, kind;
        int price;
    }

    List<JsonObject> experts(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : content.data.getAsJsonArray("experts")) {
            JsonObject x = e.getAsJsonObject();
            if (key == null || key.isEmpty() || lotteriesOf(x).contains(key)) {
                list.add(x);
            }
        }
        return list;
    }

    static List<String> lotteriesOf(JsonObject x) {
        List<String> l = new ArrayList<>();
        x.getAsJsonArray("lotteries").forEach(k -> l.add(k.getAsString()));
        return l;
    }

    JsonObject expert(String id) {
        for (JsonObject x : experts(null)) {
            if (x.get("id").getAsString().equals(id)) {
                return x;
            }
        }
        throw new StandinServer.ApiError(1, "专家不存在: " + id);
    }

    List<Play> plays(DrawStore.Lottery l) {
        List<Play> list = new ArrayList<>();
        for (JsonElement e : content.data.getAsJsonObject("plays").getAsJsonArray(l.isDigits() ? "digits" : "balls")) {
            JsonObject o = e.getAsJsonObject();
            Play p = new Play();
            p.id = o.get("id").getAsInt();
            p.name = o.get("name").getAsString();
            p.kind = o.get("kind").getAsString();
            p.price = o.get("price").getAsInt();
            list.add(p);
        }
        return list;
    }

    Play play(DrawStore.Lottery l, int id) {
        for (Play p : plays(l)) {
            if (p.id == id) {
                return p;
            }
        }
        return plays(l).get(0);
    }

    /** labels of a zone ordered by count over the expert's window before draw i (most first; ties by the expert's shift, hot or cold first) */
    List<String> ranked(DrawStore.Lottery l, JsonObject x, int i, LotteryReplies.Zone z) {
        int window = x.get("window").getAsInt();
        int shift = x.get("shift").getAsInt();
        int[] count = new int[z.labels.size()];
        for (int k = Math.max(0, i - window); k < i; k++) {
            String[] nums = l.draws.get(k).numbers();
            for (int j = 0; j < count.length; j++) {
                count[j] += z.count(l, nums, z.labels.get(j));
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int j = 0; j < count.length; j++) {
            order.add(j);
        }
        order.sort(Comparator.<Integer>comparingInt(j -> -count[j]).thenComparingInt(j -> (j + shift) % count.length));
        List<String> labels = new ArrayList<>();
        order.forEach(j -> labels.add(z.labels.get(j)));
        return labels;
    }

    /** forecasts worked out so far: "lottery|expert|play|index" → numbers (a forecast only reads the draws before it) */
    final Map<String, List<String>> forecasts = new ConcurrentHashMap<>();

    /** The forecast of expert x for play p of draw index i (i = size: the coming issue) as the numbers it names. */
    List<String> forecast(DrawStore.Lottery l, JsonObject x, Play p, int i) {
        String key = l.key + "|" + x.get("id").getAsString() + "|" + p.id + "|" + i;
        List<String> f = forecasts.get(key);
        if (f == null) {
            f = work(l, x, p, i);
            forecasts.put(key, f);
        }
        return f;
    }

    List<String> work(DrawStore.Lottery l, JsonObject x, Play p, int i) {
        List<LotteryReplies.Zone> zones = server.lottery.zones(l);
        boolean hot = x.get("hot").getAsBoolean();
        int pos = x.get("shift").getAsInt() % l.redCount;
        List<String> r;
        switch (p.kind) {
            case "kill1": {
                r = ranked(l, x, i, zones.get(pos));
                return new ArrayList<>(r.subList(r.size() - 1, r.size()));
            }
            case "pos5":
                r = ranked(l, x, i, zones.get(pos));
                return new ArrayList<>(hot ? r.subList(0, 5) : r.subList(r.size() - 5, r.size()));
            case "two": {
                int[] count = new int[10];
                for (int k = Math.max(0, i - x.get("window").getAsInt()); k < i; k++) {
                    for (String n : new LinkedHashSet<>(java.util.Arrays.asList(l.draws.get(k).numbers()))) {
                        count[Integer.parseInt(n) % 10]++;
                    }
                }
                List<String> digits = ToolReplies.ranked(count, x.get("shift").getAsInt()).stream()
                        .map(String::valueOf).collect(java.util.stream.Collectors.toList());
                return new ArrayList<>(hot ? digits.subList(0, 2) : digits.subList(8, 10));
            }
            case "redkill":
                r = ranked(l, x, i, zones.get(0));
                return new ArrayList<>(r.subList(r.size() - 3, r.size()));
            case "blue3":
                r = ranked(l, x, i, zones.get(zones.size() - 1));
                return new ArrayList<>(hot ? r.subList(0, 3) : r.subList(r.size() - 3, r.size()));
            default:
                r = ranked(l, x, i, zones.get(0));
                return new ArrayList<>(hot ? r.subList(0, 12) : r.subList(r.size() - 12, r.size()));
        }
    }

    /** [matched, out of, hit (0/1)] of a forecast against draw i */
    int[] judge(DrawStore.Lottery l, JsonObject x, Play p, List<String> f, int i) {
        String[] nums = l.draws.get(i).numbers();
        int pos = x.get("shift").getAsInt() % l.redCount;
        List<LotteryReplies.Zone> zones = server.lottery.zones(l);
        switch (p.kind) {
            case "kill1":
            case "pos5": {
                boolean in = f.contains(nums[pos]);
                int m = "kill1".equals(p.kind) ? (in ? 0 : 1) : (in ? 1 : 0);
                return new int[]{m, 1, m};
            }
            case "two": {
                int m = 0;
                for (String d : f) {
                    for (String n : nums) {
                        if (Integer.parseInt(n) % 10 == Integer.parseInt(d)) {
                            m++;
                            break;
                        }
                    }
                }
                return new int[]{m, 2, m == 2 ? 1 : 0};
            }
            case "redkill": {
                int m = 0;
                for (String k : f) {
                    m += zones.get(0).hit(l, nums, k) ? 0 : 1;
                }
                return new int[]{m, 3, m == 3 ? 1 : 0};
            }
            case "blue3": {
                int m = 0;
                for (String k : f) {
                    m += zones.get(zones.size() - 1).hit(l, nums, k) ? 1 : 0;
                }
                return new int[]{m, l.blueCount, m > 0 ? 1 : 0};
            }
            default: {
                int m = 0;
                for (String k : f) {
                    m += zones.get(0).hit(l, nums, k) ? 1 : 0;
                }
                return new int[]{m, l.redCount, m >= 3 ? 1 : 0};
            }
        }
    }

    /** hits of expert x's play p over the last n draws */
    int hits(DrawStore.Lottery l, JsonObject x, Play p, int n, int upTo) {
        int h = 0;
        for (int i = Math.max(0, upTo - n); i < upTo; i++) {
            h += judge(l, x, p, forecast(l, x, p, i), i)[2];
        }
        return h;
    }

    /** the user a request is made for: user_id or the session id (header or parameter), "" if none */
    static String user(StandinServer.Request r) {
        return r.param("user_id", UserReplies.sidOf(r));
    }

    /** whether the expert gives his forecasts of lottery l away ("free" in our data) */
    static boolean free(JsonObject x, DrawStore.Lottery l) {
        return x.has("free") && x.getAsJsonArray("free").toString().contains("\"" + l.key + "\"");
    }

    /** how many keep the expert: the count in our data and the users who keep him here */
    int favCount(JsonObject x) {
        int n = x.get("favs").getAsInt();
        synchronized (favourites) {
            for (String f : favourites) {
                n += f.endsWith("|" + x.get("id").getAsString()) ? 1 : 0;
            }
        }
        return n;
    }

    /** what the expert charges for a forecast of play p of lottery l */
    static int price(JsonObject x, DrawStore.Lottery l, Play p) {
        return free(x, l) ? 0 : p.price;
    }

    /** whether the asking user may read the expert's forecast of the issue: it is free or bought */
    boolean bought(StandinServer.Request r, JsonObject x, DrawStore.Lottery l, String issue) {
        return free(x, l) || purchases.contains(user(r) + "|" + x.get("id").getAsString() + "|" + l.key + "|" + issue);
    }

    /** One forecast as Master.Predict reads it: {m, n, max_m, predict_id, predict_name, pre_data, rank, is_new, is_ball}; pre_data "" while unpaid */
    JsonObject predict(StandinServer.Request r, DrawStore.Lottery l, JsonObject x, Play p, int i) {
        List<String> f = forecast(l, x, p, i);
        JsonObject o = new JsonObject();
        boolean open = i < l.draws.size();
        int[] j = open ? judge(l, x, p, f, i) : new int[]{0, 0, 0};
        o.addProperty("m", open ? Integer.toString(j[0]) : "");
        o.addProperty("n", open ? Integer.toString(j[1]) : "");
        o.addProperty("max_m", Integer.toString(maxMatch(l, p)));
        o.addProperty("predict_id", Integer.toString(p.id));
        o.addProperty("predict_name", p.name);
        String issue = open ? l.draws.get(i).issue : l.nextIssue();
        o.addProperty("pre_data", open || bought(r, x, l, issue) ? String.join(",", f) : "");
        o.addProperty("rank", Integer.toString(rankOf(l, x, p)));
        o.addProperty("is_new", open ? 0 : 1);
        o.addProperty("is_ball", l.isDigits() ? 0 : 1);
        o.addProperty("price", price(x, l, p));
        o.addProperty("is_paid", open || bought(r, x, l, issue) ? 1 : 0);
        return o;
    }

    static int maxMatch(DrawStore.Lottery l, Play p) {
        switch (p.kind) {
            case "two":
                return 2;
            case "redkill":
                return 3;
            case "blue3":
                return l.blueCount;
            case "red12":
                return l.redCount;
            default:
                return 1;
        }
    }

    /** the experts of a lottery ordered by hits of play p over the last RECENT draws up to upTo */
    List<JsonObject> ranking(DrawStore.Lottery l, Play p, int upTo) {
        return ranking(l, p, upTo, RECENT);
    }

    /** the experts of a lottery ordered by hits of play p over the last n draws up to upTo */
    List<JsonObject> ranking(DrawStore.Lottery l, Play p, int upTo, int n) {
        List<JsonObject> list = experts(l.key);
        Map<String, Integer> h = new java.util.HashMap<>();
        for (JsonObject x : list) {
            h.put(x.get("id").getAsString(), hits(l, x, p, n, upTo));
        }
        list.sort(Comparator.<JsonObject>comparingInt(x -> -h.get(x.get("id").getAsString()))
                .thenComparing(x -> x.get("id").getAsString()));
        return list;
    }

    int rankOf(DrawStore.Lottery l, JsonObject x, Play p) {
        return ranking(l, p, l.draws.size()).indexOf(x) + 1;
    }

    /** An expert as Master reads it, with the forecasts of issue index i (the coming issue by default). */
    JsonObject master(StandinServer.Request r, DrawStore.Lottery l, JsonObject x, Play focus, int i) {
        String id = x.get("id").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", x.get("name").getAsString());
        o.addProperty("icon", ContentReplies.base(r) + "/files/master/" + id + ".png");
        o.addProperty("is_master", 1);
        o.addProperty("rev_num", Integer.toString(views.getOrDefault(id, 0)));
        o.addProperty("rec_rea", x.get("rec_rea").getAsString());
        o.addProperty("is_predicted", 1);
        o.addProperty("favs_num", x.get("favs").getAsString());
        o.addProperty("fans_num", x.get("fans").getAsString());
        int h = hits(l, x, focus, RECENT, l.draws.size());
        o.addProperty("bet_ach", "近" + RECENT + "期中" + h + "期");
        JsonObject ach = new JsonObject();
        int now = rankOf(l, x, focus);
        int before = ranking(l, focus, l.draws.size() - 1).indexOf(x) + 1;
        ach.addProperty("rank_change", before - now);
        ach.addProperty("pub_time", l.openTime(l.latest().date) - 3600 * 20);
        ach.addProperty("predict_name", focus.name);
        ach.addProperty("hit_rate", Math.round(h * 1000.0 / RECENT) / 10.0);
        ach.addProperty("rank", now);
        o.add("rec_ach", ach);
        JsonObject extra = new JsonObject();
        extra.addProperty("issue", i < l.draws.size() ? l.draws.get(i).issue : l.nextIssue());
        extra.addProperty("admin_ord_num", "0");
        extra.addProperty("admin_rev_num", "0");
        StringBuilder ids = new StringBuilder();
        for (Play p : plays(l)) {
            ids.append(ids.length() > 0 ? "," : "").append(p.id);
        }
        extra.addProperty("def_pre_ids", ids.toString());
        extra.addProperty("max_id", Integer.toString(l.draws.size()));
        o.add("extra", extra);
        JsonArray honors = new JsonArray();
        for (Play p : plays(l)) {
            // a honour per play with three hits in a row among the recent draws
            JsonArray issues = new JsonArray();
            int run = 0;
            for (int k = Math.max(0, l.draws.size() - RECENT); k < l.draws.size(); k++) {
                run = judge(l, x, p, forecast(l, x, p, k), k)[2] == 1 ? run + 1 : 0;
                if (run == 3) {
                    JsonObject hi = new JsonObject();
                    hi.addProperty("p_name", p.name);
                    hi.addProperty("issue", l.draws.get(k).issue);
                    issues.add(hi);
                }
            }
            if (issues.size() > 0) {
                JsonObject hon = new JsonObject();
                hon.addProperty("icon", "");
                hon.addProperty("honor_text", p.name + "三连中");
                hon.addProperty("count", Integer.toString(issues.size()));
                hon.add("issues", issues);
                hon.addProperty("times", Integer.toString(issues.size()));
                honors.add(hon);
            }
        }
        o.add("honors", honors);
        JsonArray predicts = new JsonArray();
        for (Play p : plays(l)) {
            predicts.add(predict(r, l, x, p, i));
        }
        o.add("predicts", predicts);
        return o;
    }

    /** One past forecast as PredictRecord2 reads it: {id, issue, predict_data, hit, open_result, result (1 hit, 0 not), even_in, is_new, is_ball} */
    JsonObject record(DrawStore.Lottery l, JsonObject x, Play p, int i) {
        List<String> f = forecast(l, x, p, i);
        int[] j = judge(l, x, p, f, i);
        int run = 0;
        for (int k = i; k >= 0 && judge(l, x, p, forecast(l, x, p, k), k)[2] == 1; k--) {
            run++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", i + 1);
        o.addProperty("issue", l.draws.get(i).issue);
        o.addProperty("predict_data", String.join(",", f));
        o.addProperty("hit", j[0] + "/" + j[1]);
        o.addProperty("open_result", l.draws.get(i).result);
        o.addProperty("result", j[2]);
        o.addProperty("even_in", run);
        o.addProperty("is_new", 0);
        o.addProperty("is_ball", l.isDigits() ? 0 : 1);
        return o;
    }

    /** An expert as UserInfo reads it: {id, name, icon, is_master, v_tag, create_time, is_followed, is_upped, <lottery>_price} */
    JsonObject userInfo(StandinServer.Request r, JsonObject x) {
        JsonObject u = new JsonObject();
        u.addProperty("id", x.get("id").getAsInt());
        u.addProperty("name", x.get("name").getAsString());
        u.addProperty("icon", ContentReplies.base(r) + "/files/master/" + x.get("id").getAsString() + ".png");
        u.addProperty("is_master", 1);
        u.addProperty("v_tag", 0);
        u.addProperty("create_time", 0);
        u.addProperty("is_followed", false);
        u.addProperty("is_upped", false);
        for (String key : lotteriesOf(x)) {
            DrawStore.Lottery ml = server.lottery.lottery(key);
            u.addProperty(key + "_price", price(x, ml, plays(ml).get(0)));
        }
        return u;
    }

    /** hits in a row up to the latest draw */
    int run(DrawStore.Lottery l, JsonObject x, Play p) {
        int run = 0;
        for (int k = l.draws.size() - 1; k >= 0 && judge(l, x, p, forecast(l, x, p, k), k)[2] == 1; k--) {
            run++;
        }
        return run;
    }

    /** experts of a lottery by hits of play p over the last n draws (most first) */
    List<JsonObject> byHits(DrawStore.Lottery l, Play p, int n, int upTo) {
        List<JsonObject> all = experts(l.key);
        Map<String, Integer> h = new java.util.HashMap<>();
        all.forEach(x -> h.put(x.get("id").getAsString(), hits(l, x, p, n, upTo)));
        all.sort(Comparator.<JsonObject>comparingInt(x -> -h.get(x.get("id").getAsString()))
                .thenComparing(x -> x.get("id").getAsString()));
        return all;
    }

    // ---------------------------------------------------------------------------------------
    // the master pages: v4/user/masterlogin (我要预测), v2/master/publish and v2/master/myprediction

    /** per lottery of the master pages, links that send the bridge commands opening its form and its history */
    String[] masterHome() {
        StringBuilder b = new StringBuilder("<h1>我要预测</h1>");
        for (String key : new String[]{"shuangseqiu", "daletou", "fucai3d", "pailie3", "qilecai"}) {
            b.append("<p>").append(server.lottery.lottery(key).name)
                    .append(" <a href=\"javascript:WangcaiJsBridgeV1.invoke('open-page-v1','master-submit-prediction")
                    .append(key).append("')\">提交预测</a>")
                    .append(" <a href=\"javascript:WangcaiJsBridgeV1.invoke('open-page-v1','master-prediction-history")
                    .append(key).append("')\">历史预测</a></p>");
        }
        return new String[]{"我要预测", b.toString()};
    }

    /** publish: the body is the prediction of the coming issue; myprediction: the user's of the lottery, newest first */
    JsonObject masterPrediction(StandinServer.Request r) {
        UserReplies.Account a = server.users.current(r);
        DrawStore.Lottery l = lottery(r);
        List<JsonObject> mine = published.computeIfAbsent(a.id, k -> Collections.synchronizedList(new ArrayList<>()));
        switch (r.path) {
            case "v2/master/publish": {
                JsonObject o = new JsonObject();
                o.addProperty("lottery_key", l.key);
                o.addProperty("issue", l.nextIssue());
                o.addProperty("prediction", r.bodyText());
                mine.add(0, o);
                return StandinServer.ok(o);
            }
            case "v2/master/myprediction": {
                List<JsonObject> of = new ArrayList<>();
                synchronized (mine) {
                    for (JsonObject o : mine) {
                        if (o.get("lottery_key").getAsString().equals(l.key)) {
                            of.add(o);
                        }
                    }
                }
                JsonArray list = new JsonArray();
                after(of, r.intParam("start", 0), r.intParam("count", 20)).forEach(list::add);
                return StandinServer.ok(list);
            }
            default:
                throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
    }

    // ---------------------------------------------------------------------------------------
    // dispatch

    DrawStore.Lottery lottery(StandinServer.Request r) {
        return server.lottery.lottery(r.param("lottery_key", "n7xingcai"));
    }

    /** the page of a list: items from (page - 1) * count (page from 1) */
    static <T> List<T> page(List<T> all, int page, int count) {
        int from = Math.min(all.size(), Math.max(0, (Math.max(1, page) - 1) * count));
        return all.subList(from, Math.min(all.size(), from + Math.max(1, count)));
    }

    /** the items after max_id (an index into the list; 0 = from the start) */
    static <T> List<T> after(List<T> all, int maxId, int count) {
        int from = Math.min(all.size(), Math.max(0, maxId));
        return all.subList(from, Math.min(all.size(), from + Math.max(1, count)));
    }

    JsonArray masters(StandinServer.Request r, DrawStore.Lottery l, List<JsonObject> list, Play focus) {
        JsonArray out = new JsonArray();
        for (JsonObject x : list) {
            out.add(master(r, l, x, focus, l.draws.size()));
        }
        return out;
    }

    // the app asks with issue "0" while no period is picked: the latest
    int issueIndex(DrawStore.Lottery l, String issue) {
        if (issue == null || issue.isEmpty() || issue.equals("0") || issue.equals(l.nextIssue())) {
            return l.draws.size();
        }
        int i = l.indexOf(issue);
        if (i < 0) {
            throw new StandinServer.ApiError(1, "没有这一期: " + issue);
        }
        return i;
    }

    public JsonObject rank(StandinServer.Request r) {
        String path = r.path;
        if (path.startsWith("v2/rank/rank") || path.startsWith("v3/rank/rank/") || path.equals("v3/rank/rank")) {
            // v2|v3/rank/rank[/<order>]?start=&count=&master_type=&order_by=&has_predicted=
            DrawStore.Lottery l = lottery(r);
            Play p = play(l, 1);
            List<JsonObject> all = ranking(l, p, l.draws.size());
            JsonArray list = new JsonArray();
            for (JsonObject x : after(all, r.intParam("start", 0), r.intParam("count", 20))) {
                // RankEntry (read by field name): {user:{id, name, avatar}, price, purchased (1/0), rank, recentResult, viewCount, winStreak}
                JsonObject u = new JsonObject();
                u.addProperty("id", x.get("id").getAsString());
                u.addProperty("name", x.get("name").getAsString());
                u.addProperty("avatar", ContentReplies.base(r) + "/files/master/" + x.get("id").getAsString() + ".png");
                JsonObject o = new JsonObject();
                o.add("user", u);
                o.addProperty("price", price(x, l, p));
                o.addProperty("purchased", bought(r, x, l, l.nextIssue()) ? 1 : 0);
                o.addProperty("rank", all.indexOf(x) + 1);
                o.addProperty("recentResult", "近" + RECENT + "期中" + hits(l, x, p, RECENT, l.draws.size()) + "期");
                o.addProperty("viewCount", views.getOrDefault(x.get("id").getAsString(), 0));
                o.addProperty("winStreak", run(l, x, p));
                list.add(o);
            }
            return StandinServer.ok(list);
        }
        DrawStore.Lottery l = lottery(r);
        Play focus = play(l, r.intParam("predict_id", r.intParam("category", 1)));
        switch (path) {
            case "v2/rank/landing": {
                // per play: the top three experts
                JsonArray list = new JsonArray();
                for (Play p : plays(l)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("predict_id", p.id);
                    o.addProperty("predict_name", p.name);
                    o.addProperty("issue", l.nextIssue());
                    List<JsonObject> top = ranking(l, p, l.draws.size());
                    o.add("masters", masters(r, l, top.subList(0, Math.min(3, top.size())), p));
                    list.add(o);
                }
                return StandinServer.ok(list);
            }
            case "v7/rank/userpredictdetail": {
                // MineInfo: {user:{id, name, icon, level, vip_status, <lottery>_price}, fav_count, honor_count, review_count, is_fav, medals}
                JsonObject x = expert(r.param("master_id", ""));
                JsonObject u = userInfo(r, x);
                u.addProperty("level", 0);
                u.addProperty("vip_status", 0);
                JsonObject o = new JsonObject();
                o.add("user", u);
                o.addProperty("fav_count", favCount(x));
                o.addProperty("honor_count", 0);
                o.addProperty("review_count", views.getOrDefault(x.get("id").getAsString(), 0));
                UserReplies.Account a = server.users.viewer(r);
                o.addProperty("is_fav", a != null && favourites.contains(a.id + "|" + x.get("id").getAsString()) ? 1 : 0);
                o.add("medals", new JsonArray());
                return StandinServer.ok(o);
            }
            case "v7/rank/curpredict": {
                // CurrentForecastBean: the coming issue (or the one asked), a tab per play, the numbers only once paid
                JsonObject x = expert(r.param("master_id", ""));
                int i = issueIndex(l, r.param("issue"));
                boolean open = i < l.draws.size();
                String issue = open ? l.draws.get(i).issue : l.nextIssue();
                boolean paid = open || bought(r, x, l, issue);
                JsonObject o = new JsonObject();
                o.addProperty("issue", issue);
                o.addProperty("latest_issue", l.latest().issue);
                o.addProperty("issue_status", 1);
                o.addProperty("number_status", paid ? 0 : 1);
                o.addProperty("pay_status", paid ? 1 : 0);
                o.addProperty("kj_data", open ? String.join(",", l.draws.get(i).numbers()) : "");
                JsonArray issues = new JsonArray();
                JsonArray predictions = new JsonArray();
                for (Play p : plays(l)) {
                    JsonObject t = new JsonObject();
                    t.addProperty("id", p.id);
                    t.addProperty("title", p.name);
                    issues.add(t);
                    JsonObject f = new JsonObject();
                    f.addProperty("id", p.id);
                    f.addProperty("rank", Integer.toString(rankOf(l, x, p)));
                    f.addProperty("recent_issues", Integer.toString(RECENT));
                    f.addProperty("hit_issues", Integer.toString(hits(l, x, p, RECENT, l.draws.size())));
                    f.addProperty("win_streak", run(l, x, p));
                    f.addProperty("numbers", paid ? String.join(",", forecast(l, x, p, i)) : "");
                    predictions.add(f);
                }
                o.add("issues", issues);
                o.add("predictions", predictions);
                o.add("cur_predict_list", new JsonArray());
                return StandinServer.ok(o);
            }
            case "v2/rank/masterinfo": {
                JsonObject x = expert(r.param("id", r.param("master_id", "")));
                DrawStore.Lottery ml = server.lottery.lottery(r.param("lottery_key", lotteriesOf(x).get(0)));
                return StandinServer.ok(master(r, ml, x, plays(ml).get(0), ml.draws.size()));
            }
            case "v3/rank/predictiondetail":
            case "v2/rank/issueprediction":
            case "v8/rank/masterpredictdetailnew": {
                // the expert with the forecasts of the issue (the coming one when none is given)
                JsonObject x = expert(r.param("master_id", ""));
                int i = issueIndex(l, r.param("issue"));
                JsonObject o = master(r, l, x, focus, i);
                o.addProperty("issue", i < l.draws.size() ? l.draws.get(i).issue : l.nextIssue());
                o.addProperty("result", i < l.draws.size() ? l.draws.get(i).result : "");
                return StandinServer.ok(o);
            }
            case "v8/rank/predictresultdetail": {
                // an issue's forecasts judged against its draw; the coming issue's only for who may read them
                JsonObject x = expert(r.param("master_id", ""));
                int i = issueIndex(l, r.param("issue"));
                if (i >= l.draws.size()) {
                    if (!bought(r, x, l, l.nextIssue())) {
                        throw new StandinServer.ApiError(1, "本期预测需付费查看");
                    }
                    JsonArray cur = new JsonArray();
                    for (Play p : plays(l)) {
                        JsonObject c = new JsonObject();
                        c.addProperty("title", p.name);
                        c.addProperty("name", p.name);
                        c.addProperty("status", -1);
                        c.addProperty("mode", 1);
                        c.addProperty("combined", String.join(",", forecast(l, x, p, i)));
                        c.addProperty("issue", l.nextIssue());
                        cur.add(c);
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("issue", l.nextIssue());
                    o.addProperty("drawn", 0);
                    o.addProperty("latest_issue", l.nextIssue());
                    o.add("cur_predict_list", cur);
                    return StandinServer.ok(o);
                }
                JsonArray list = new JsonArray();
                // CurrentForecastBean reads: issue, ball_numbers, drawn, hit, award_text, paid, purchased, show_check, latest_issue, cur_predict_list
                JsonArray cur = new JsonArray();
                StringBuilder award = new StringBuilder();
                for (Play p : plays(l)) {
                    JsonObject o = record(l, x, p, i);
                    o.addProperty("predict_id", Integer.toString(p.id));
                    o.addProperty("predict_name", p.name);
                    list.add(o);
                    JsonObject c = new JsonObject();
                    c.addProperty("title", p.name);
                    c.addProperty("name", p.name);
                    c.addProperty("status", o.get("result").getAsInt());
                    c.addProperty("combined", o.get("predict_data").getAsString());
                    c.addProperty("issue", l.draws.get(i).issue);
                    cur.add(c);
                    if (o.get("result").getAsInt() == 1) {
                        award.append(award.length() > 0 ? " " : "").append(p.name).append("命中").append(o.get("hit").getAsString());
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("issue", l.draws.get(i).issue);
                o.addProperty("result", l.draws.get(i).result);
                o.add("predicts", list);
                o.addProperty("ball_numbers", l.draws.get(i).result);
                o.addProperty("drawn", 1);
                o.addProperty("hit", award.length() > 0 ? 1 : 0);
                o.addProperty("award_text", award.toString());
                o.addProperty("paid", free(x, l) ? 0 : 1);
                o.addProperty("purchased", bought(r, x, l, l.nextIssue()) ? 1 : 0);
                o.addProperty("show_check", 1);
                o.addProperty("latest_issue", l.nextIssue());
                // what a share of the expert's record carries: his lottery's hit statistics page
                JsonObject share = new JsonObject();
                share.addProperty("title", x.get("name").getAsString() + "的" + l.name + "预测");
                share.addProperty("content", award.length() > 0 ? "第" + l.draws.get(i).issue + "期" + award : x.get("rec_rea").getAsString());
                share.addProperty("image_url", ContentReplies.base(r) + "/files/master/" + x.get("id").getAsString() + ".png");
                share.addProperty("url", ContentReplies.base(r) + "/api/v7/predict/predictcountindex?lottery_key=" + l.key);
                o.add("share_info", share);
                o.add("cur_predict_list", cur);
                return StandinServer.ok(o);
            }
            case "v7/rank/previouspredict": {
                // common.model.PredictRecord: [{id, issue, predict_id, predict_name, data ("reds+blues"), open_result, hit (the
                // numbers that hit), hit_size, result (1 hit), even_in (hits in a row), w_rank, m_rank, create_time}], newest first
                JsonObject x = expert(r.param("master_id", ""));
                Play p = play(l, r.intParam("predict_id", 1));
                int isHit = r.intParam("is_hit", -1);
                // a row's id is its draw's index + 1: max_id 0 asks for the newest rows, any other the rows older than that id
                int maxId = r.intParam("max_id", 0);
                JsonArray list = new JsonArray();
                for (int i = (maxId > 0 ? Math.min(maxId - 1, l.draws.size()) : l.draws.size()) - 1; i >= 0 && list.size() < 20; i--) {
                    JsonObject rec = record(l, x, p, i);
                    if (isHit == 1 && rec.get("result").getAsInt() == 0) {
                        continue;
                    }
                    List<String> f = forecast(l, x, p, i);
                    List<String> hit = new ArrayList<>();
                    for (String n : f) {
                        if (judge(l, x, p, Collections.singletonList(n), i)[0] == 1) {
                            hit.add(n);
                        }
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("id", i + 1);
                    o.addProperty("issue", l.draws.get(i).issue);
                    o.addProperty("predict_id", p.id);
                    o.addProperty("predict_name", p.name);
                    o.addProperty("data", ("blue3".equals(p.kind) ? "+" : "") + String.join(",", f));
                    o.addProperty("open_result", l.draws.get(i).result);
                    o.addProperty("hit", String.join(",", hit));
                    o.addProperty("hit_size", hit.size());
                    o.add("result", rec.get("result"));
                    o.add("even_in", rec.get("even_in"));
                    o.addProperty("w_rank", ranking(l, p, i + 1, 7).indexOf(x) + 1);
                    o.addProperty("m_rank", ranking(l, p, i + 1).indexOf(x) + 1);
                    o.addProperty("create_time", l.openTime(l.draws.get(i).date) - 3600 * 20);
                    list.add(o);
                }
                return StandinServer.ok(list);
            }
            case "v6/rank/achievement": {
                // LotteryType2 (read by field name): per lottery and play {type, label, extra, rangeStart, rangeEnd}
                JsonObject x = expert(r.param("user_id", ""));
                JsonArray list = new JsonArray();
                for (String key : lotteriesOf(x)) {
                    DrawStore.Lottery ml = server.lottery.lottery(key);
                    for (Play p : plays(ml)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("type", p.id);
                        o.addProperty("label", ml.name + p.name);
                        o.addProperty("extra", "近" + RECENT + "期中" + hits(ml, x, p, RECENT, ml.draws.size()) + "期");
                        o.addProperty("rangeStart", Integer.parseInt(ml.draws.get(Math.max(0, ml.draws.size() - RECENT)).issue));
                        o.addProperty("rangeEnd", Integer.parseInt(ml.latest().issue));
                        list.add(o);
                    }
                }
                return StandinServer.ok(list);
            }
            case "v2/rank/recentprediction":
            case "v2/rank/recentresult":
            case "v8/rank/pastpredict": {
                // past forecasts of one play, newest first; max_id counts draws already sent
                JsonObject x = expert(r.param("master_id", ""));
                Play p = play(l, r.intParam("predict_id", r.intParam("category", r.intParam("selected_category", 1))));
                int isHit = r.intParam("is_hit", -1);
                List<JsonObject> all = new ArrayList<>();
                for (int i = l.draws.size() - 1; i >= 0 && all.size() < RECENT * 2; i--) {
                    JsonObject rec = record(l, x, p, i);
                    if (isHit != 1 || rec.get("result").getAsInt() == 1) {
                        all.add(rec);
                    }
                }
                int count = r.intParam("issue_count", r.intParam("count", 10));
                JsonArray list = new JsonArray();
                after(all, r.intParam("max_id", 0), count).forEach(list::add);
                return StandinServer.ok(list);
            }
            case "v2/rank/predictiondata": {
                JsonObject x = expert(r.param("master_id", ""));
                DrawStore.Lottery ml = server.lottery.lottery(lotteriesOf(x).get(0));
                Play p = play(ml, r.intParam("category", 1));
                return StandinServer.ok(predict(r, ml, x, p, issueIndex(ml, r.param("issue"))));
            }
            case "v2/rank/views": {
                String id = expert(r.param("master_id", "")).get("id").getAsString();
                JsonObject o = new JsonObject();
                o.addProperty("views", views.merge(id, 1, Integer::sum));
                return StandinServer.ok(o);
            }
            case "v7/rank/recommendmaster": {
                // pages from 0: [{id, user_id, recommend_reason, create_time, first_pre_id, views, orders, user}]
                List<JsonObject> all = ranking(l, focus, l.draws.size());
                int count = Math.max(1, r.intParam("count", 10));
                JsonArray list = new JsonArray();
                for (JsonObject x : page(all, r.intParam("page", 0) + 1, count)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", x.get("id").getAsInt());
                    o.addProperty("user_id", x.get("id").getAsInt());
                    o.addProperty("recommend_reason", x.get("rec_rea").getAsString());
                    o.addProperty("create_time", l.openTime(l.latest().date));
                    o.addProperty("first_pre_id", Integer.toString(focus.id));
                    o.addProperty("views", Integer.toString(views.getOrDefault(x.get("id").getAsString(), 0)));
                    o.addProperty("orders", "0");
                    o.add("user", userInfo(r, x));
                    list.add(o);
                }
                return StandinServer.ok(list);
            }
            case "v8/rank/recommendmaster": {
                // the experts who hit most often on any play, by page
                List<JsonObject> all = ranking(l, focus, l.draws.size());
                return StandinServer.ok(masters(r, l, page(all, r.intParam("page", 1),
                        r.intParam("per_page", r.intParam("count", 10))), focus));
            }
            case "v7/rank/rank":
            case "v7/rank/ranklist":
            case "v7/rank/periodranklist": {
                // {masters:[{hit_rate, rank, n_in_m, max_m, even_in, views, orders, user}], issue_list};
                // ranked over the n draws up to "issue" (the latest when none)
                int n = r.intParam("rank_type", r.intParam("type", 2)) == 1 ? 10 : RECENT;
                int upTo = Math.min(l.draws.size(), issueIndex(l, r.param("issue")) + 1);
                List<JsonObject> all = byHits(l, focus, n, upTo);
                int from = r.intParam("max_rank", 0);
                JsonArray masters = new JsonArray();
                for (JsonObject x : after(all, from, r.intParam("count", 20))) {
                    int h = hits(l, x, focus, n, upTo);
                    JsonObject o = new JsonObject();
                    o.addProperty("hit_rate", Double.toString(Math.round(h * 1000.0 / n) / 10.0));
                    o.addProperty("rank", all.indexOf(x) + 1);
                    o.addProperty("n_in_m", h + "/" + n);
                    o.addProperty("max_m", Integer.toString(maxMatch(l, focus)));
                    o.addProperty("even_in", Integer.toString(run(l, x, focus)));
                    o.addProperty("views", Integer.toString(views.getOrDefault(x.get("id").getAsString(), 0)));
                    o.addProperty("orders", "0");
                    o.add("user", userInfo(r, x));
                    masters.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("masters", masters);
                o.add("issue_list", issues(l, 10));
                return StandinServer.ok(o);
            }
            case "v8/rank/ranklist": {
                // rank_type / type: 1 = last 10 draws, otherwise last 30 (RECENT)
                int n = r.intParam("rank_type", r.intParam("type", 2)) == 1 ? 10 : RECENT;
                List<JsonObject> all = experts(l.key);
                Map<String, Integer> h = new java.util.HashMap<>();
                all.forEach(x -> h.put(x.get("id").getAsString(), hits(l, x, focus, n, l.draws.size())));
                all.sort(Comparator.<JsonObject>comparingInt(x -> -h.get(x.get("id").getAsString()))
                        .thenComparing(x -> x.get("id").getAsString()));
                List<JsonObject> shown = r.param("page") != null
                        ? page(all, r.intParam("page", 1), r.intParam("per_page", 20))
                        : after(all, r.intParam("max_rank", 0), r.intParam("count", 20));
                return StandinServer.ok(masters(r, l, shown, focus));
            }
            case "v7/rank/lastpredict": {
                // {issue, pub_list:[{id, create_time (ms), review_count, user, views, orders}]}: who has a forecast of the
                // coming issue, the experts of master_type free or paid
                List<JsonObject> listed = new ArrayList<>();
                for (JsonObject x : experts(l.key)) {
                    if (free(x, l) == "free".equals(r.param("master_type", ""))) {
                        listed.add(x);
                    }
                }
                JsonArray pubs = new JsonArray();
                for (JsonObject x : after(listed, r.intParam("max_id", 0), r.intParam("count", 10))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", x.get("id").getAsInt());
                    o.addProperty("create_time", (l.openTime(l.latest().date) + 3600) * 1000);
                    o.addProperty("review_count", Integer.toString(views.getOrDefault(x.get("id").getAsString(), 0)));
                    o.add("user", userInfo(r, x));
                    o.addProperty("views", Integer.toString(views.getOrDefault(x.get("id").getAsString(), 0)));
                    o.addProperty("orders", "0");
                    pubs.add(o);
                }
                JsonObject o = new JsonObject();
                o.addProperty("issue", l.nextIssue());
                o.add("pub_list", pubs);
                return StandinServer.ok(o);
            }
            case "v8/rank/lastpredict": {
                // the experts' latest forecasts (all have one for the coming issue)
                List<JsonObject> all = experts(l.key);
                return StandinServer.ok(masters(r, l, after(all, r.intParam("max_id", 0),
                        r.intParam("per_page", r.intParam("count", 10))), focus));
            }
            case "v7/rank/rankindex": {
                // PredictGroup rows: per play {title, id, name, predict_icon, masters:[{id, rank, record, user}]}, the top three by recent hits (type 1: by hits in a row)
                boolean streak = r.intParam("rank_type", 0) == 1;
                JsonArray list = new JsonArray();
                for (Play p : plays(l)) {
                    List<JsonObject> top = new ArrayList<>(ranking(l, p, l.draws.size()));
                    if (streak) {
                        top.sort(Comparator.<JsonObject>comparingInt(x -> -run(l, x, p)));
                    }
                    JsonObject g = new JsonObject();
                    g.addProperty("title", streak ? "最大连中" : "当前排行");
                    g.addProperty("id", p.id);
                    g.addProperty("name", p.name);
                    g.addProperty("predict_icon", "");
                    JsonArray ms = new JsonArray();
                    for (int k = 0; k < Math.min(3, top.size()); k++) {
                        JsonObject x = top.get(k);
                        JsonObject m = new JsonObject();
                        m.addProperty("id", x.get("id").getAsInt());
                        m.addProperty("rank", k + 1);
                        m.addProperty("record", streak ? "连中" + run(l, x, p) + "期" : "近" + RECENT + "期中" + hits(l, x, p, RECENT, l.draws.size()) + "期");
                        m.add("user", userInfo(r, x));
                        ms.add(m);
                    }
                    g.add("masters", ms);
                    list.add(g);
                }
                return StandinServer.ok(list);
            }
            case "v7/rank/weekmonthindex": {
                // per play {title, predict_id, predict_name, predict_icon, week_rank, month_rank:[{rank, user}]}: the top
                // three over the last 7 and 30 draws, as v8/rank/weekmonthlist ranks them
                JsonArray list = new JsonArray();
                for (Play p : plays(l)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("title", l.name);
                    o.addProperty("predict_id", p.id);
                    o.addProperty("predict_name", p.name);
                    o.addProperty("predict_icon", "");
                    for (int n : new int[]{7, RECENT}) {
                        List<JsonObject> top = byHits(l, p, n, l.draws.size());
                        JsonArray ranks = new JsonArray();
                        for (int k = 0; k < Math.min(3, top.size()); k++) {
                            JsonObject e = new JsonObject();
                            e.addProperty("rank", k + 1);
                            e.add("user", userInfo(r, top.get(k)));
                            ranks.add(e);
                        }
                        o.add(n == 7 ? "week_rank" : "month_rank", ranks);
                    }
                    list.add(o);
                }
                return StandinServer.ok(list);
            }
            case "v7/rank/periodranklistindex": {
                // the plays and the issues a rank can be asked for
                JsonObject o = new JsonObject();
                JsonArray ps = new JsonArray();
                for (Play p : plays(l)) {
                    JsonObject po = new JsonObject();
                    po.addProperty("predict_id", p.id);
                    po.addProperty("predict_name", p.name);
                    ps.add(po);
                }
                o.add("plays", ps);
                o.add("issue_list", issues(l, 10));
                return StandinServer.ok(o);
            }
            case "v8/rank/weekmonthlist": {
                // r_type 1 = last 7 draws, otherwise 30
                int n = r.intParam("r_type", 1) == 1 ? 7 : RECENT;
                List<JsonObject> all = experts(l.key);
                Map<String, Integer> h = new java.util.HashMap<>();
                all.forEach(x -> h.put(x.get("id").getAsString(), hits(l, x, focus, n, l.draws.size())));
                all.sort(Comparator.<JsonObject>comparingInt(x -> -h.get(x.get("id").getAsString()))
                        .thenComparing(x -> x.get("id").getAsString()));
                JsonObject o = new JsonObject();
                o.add("masters", masters(r, l, all, focus));
                o.add("issue_list", issues(l, n));
                return StandinServer.ok(o);
            }
            case "v6/rank/masterhot": {
                List<JsonObject> all = experts(null);
                all.sort(Comparator.comparingInt(x -> -x.get("fans").getAsInt()));
                JsonArray list = new JsonArray();
                for (JsonObject x : all.subList(0, Math.min(6, all.size()))) {
                    DrawStore.Lottery ml = server.lottery.lottery(lotteriesOf(x).get(0));
                    list.add(master(r, ml, x, plays(ml).get(0), ml.draws.size()));
                }
                return StandinServer.ok(list);
            }
            case "v6/rank/searchmaster": {
                String word = r.param("kword", "");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject x : experts(null)) {
                    if (!word.isEmpty() && x.get("name").getAsString().contains(word)) {
                        found.add(x);
                    }
                }
                JsonArray list = new JsonArray();
                for (JsonObject x : page(found, r.intParam("page", 1), 20)) {
                    DrawStore.Lottery ml = server.lottery.lottery(lotteriesOf(x).get(0));
                    list.add(master(r, ml, x, plays(ml).get(0), ml.draws.size()));
                }
                return StandinServer.ok(list);
            }
            case "v7/rank/mypurchase": {
                // what the purchase record holds for the user
                JsonArray list = new JsonArray();
                for (String p : purchases) {
                    String[] s = p.split("\\|");
                    if (s[0].equals(user(r)) && !s[0].isEmpty()) {
                        JsonObject o = new JsonObject();
                        o.addProperty("master_id", s[1]);
                        o.addProperty("master_name", expert(s[1]).get("name").getAsString());
                        o.addProperty("lottery_key", s[2]);
                        o.addProperty("issue", s[3]);
                        list.add(o);
                    }
                }
                return StandinServer.ok(list);
            }
            case "v7/rank/favmaster":
            case "v7/rank/unfavmaster": {
                String fav = server.users.current(r).id + "|" + expert(r.param("master_id", "")).get("id").getAsString();
                if (path.equals("v7/rank/favmaster")) {
                    favourites.add(fav);
                } else {
                    favourites.remove(fav);
                }
                return StandinServer.ok(new JsonObject());
            }
            case "v7/rank/myfav": {
                // SpecialistInfo: the experts the user keeps, oldest first; id is the place in that list, max_id the last one seen
                String me = server.users.current(r).id + "|";
                List<JsonObject> kept = new ArrayList<>();
                synchronized (favourites) {
                    for (String f : favourites) {
                        if (f.startsWith(me)) {
                            kept.add(expert(f.substring(me.length())));
                        }
                    }
                }
                JsonArray list = new JsonArray();
                int maxId = r.intParam("max_id", 0);
                for (JsonObject x : after(kept, maxId, UserReplies.PAGE_SIZE)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", kept.indexOf(x) + 1);
                    o.addProperty("user_id", x.get("id").getAsInt());
                    o.addProperty("name", x.get("name").getAsString());
                    o.addProperty("avatar", ContentReplies.base(r) + "/files/master/" + x.get("id").getAsString() + ".png");
                    o.addProperty("title", "");
                    o.addProperty("introduction", x.get("rec_rea").getAsString());
                    o.addProperty("user_type", 0);
                    o.addProperty("views", views.getOrDefault(x.get("id").getAsString(), 0));
                    o.addProperty("ups", 0);
                    o.addProperty("favs", favCount(x));
                    o.addProperty("message", "");
                    list.add(o);
                }
                return StandinServer.ok(list);
            }
            case "v8/rank/predicthitcount":
                return StandinServer.ok(hitCounts(l, l.draws.size() - 1));
            case "v8/rank/predicthitcountlist": {
                // per draw, newest first from issue (the latest by default)
                int from = r.param("issue") == null || r.param("issue").isEmpty() ? l.draws.size() - 1
                        : issueIndex(l, r.param("issue"));
                JsonArray list = new JsonArray();
                for (int i = Math.min(from, l.draws.size() - 1); i >= 0 && list.size() < r.intParam("count", 10); i--) {
                    JsonObject o = new JsonObject();
                    o.addProperty("issue", l.draws.get(i).issue);
                    o.add("result", hitCounts(l, i));
                    list.add(o);
                }
                return StandinServer.ok(list);
            }
            case "v8/rank/predicthitawardslist": {
                // the experts whose forecast of the play (awards_key = predict id) hit in the issue
                int i = r.param("issue") == null || r.param("issue").isEmpty() ? l.draws.size() - 1
                        : issueIndex(l, r.param("issue"));
                if (i >= l.draws.size()) {
                    throw new StandinServer.ApiError(1, "本期尚未开奖");
                }
                Play p = play(l, r.intParam("awards_key", 1));
                List<JsonObject> hit = new ArrayList<>();
                for (JsonObject x : experts(l.key)) {
                    if (judge(l, x, p, forecast(l, x, p, i), i)[2] == 1) {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", x.get("id").getAsString());
                        o.addProperty("name", x.get("name").getAsString());
                        o.addProperty("img", ContentReplies.base(r) + "/files/master/" + x.get("id").getAsString() + ".png");
                        o.addProperty("user_id", x.get("id").getAsString());
                        hit.add(o);
                    }
                }
                JsonArray list = new JsonArray();
                page(hit, r.intParam("page", 1), r.intParam("count", 20)).forEach(list::add);
                return StandinServer.ok(list);
            }
            case "v8/rank/predictindex": {
                // recommend_data: the best of the last 30 draws; unwin_data: those who missed the latest draw
                JsonObject o = new JsonObject();
                List<JsonObject> best = ranking(l, focus, l.draws.size());
                o.add("recommend_data", masters(r, l, best.subList(0, Math.min(5, best.size())), focus));
                List<JsonObject> missed = new ArrayList<>();
                int last = l.draws.size() - 1;
                for (JsonObject x : best) {
                    if (judge(l, x, focus, forecast(l, x, focus, last), last)[2] == 0) {
                        missed.add(x);
                    }
                }
                o.add("unwin_data", masters(r, l, missed, focus));
                o.add("pk_data", new JsonArray());
                return StandinServer.ok(o);
            }
            case "v8/rank/curperpredictextend":
            case "v8/rank/unwinrefund": {
                // {user:[experts], extra:{content, is_lottery}}
                List<JsonObject> list = new ArrayList<>();
                if (r.param("master_id") != null) {
                    list.add(expert(r.param("master_id")));
                } else {
                    int last = l.draws.size() - 1;
                    for (JsonObject x : experts(l.key)) {
                        if (judge(l, x, focus, forecast(l, x, focus, last), last)[2] == 0) {
                            list.add(x);
                        }
                    }
                }
                int i = issueIndex(l, r.param("issue"));
                JsonObject o = new JsonObject();
                JsonArray users = new JsonArray();
                list.forEach(x -> users.add(master(r, l, x, focus, i)));
                o.add("user", users);
                JsonObject extra = new JsonObject();
                extra.addProperty("content", l.name + "第" + (i < l.draws.size() ? l.draws.get(i).issue : l.nextIssue()) + "期");
                extra.addProperty("is_lottery", i < l.draws.size() ? 1 : 0);
                o.add("extra", extra);
                return StandinServer.ok(o);
            }
            case "v7/predict/integralanalysis": {
                // GET: the choices {is_taocan, predict_item, rank_type, ranking}; POST: the analysis of
                // the coming issue's (paid) forecasts, refused without a package
                UserReplies.Account a = server.users.viewer(r);
                boolean plan = a != null && plans.contains(a.id);
                if ("POST".equals(r.method)) {
                    if (!plan) {
                        throw new StandinServer.ApiError(1, "开通套餐后可用");
                    }
                    return StandinServer.ok(analysis(l, play(l, r.intParam("predict_item", 1)),
                            "1".equals(r.param("rank_type", "")) ? 10 : RECENT, r.intParam("ranking", 3),
                            r.intParam("ranking_start", 0), r.intParam("ranking_end", 0)));
                }
                JsonObject o = new JsonObject();
                o.addProperty("is_taocan", plan ? 1 : 0);
                JsonArray items = new JsonArray();
                for (Play p : plays(l)) {
                    items.add(item(Integer.toString(p.id), p.name));
                }
                o.add("predict_item", items);
                JsonArray types = new JsonArray();
                types.add(item("1", "近10期"));
                types.add(item("2", "近" + RECENT + "期"));
                o.add("rank_type", types);
                JsonArray ranking = new JsonArray();
                for (int n = 3; n <= experts(l.key).size(); n += 3) {
                    ranking.add(item(Integer.toString(n), "前" + n + "名"));
                }
                o.add("ranking", ranking);
                return StandinServer.ok(o);
            }
            case "v7/predict/realtimeinfo":
            case "v7/predict/realtimeinfolist": {
                // the latest draw's hits: [{master_id, master_name, predict_name, issue, content}]
                int last = l.draws.size() - 1;
                JsonArray list = new JsonArray();
                for (JsonObject x : experts(l.key)) {
                    for (Play p : plays(l)) {
                        int[] j = judge(l, x, p, forecast(l, x, p, last), last);
                        if (j[2] == 1) {
                            JsonObject o = new JsonObject();
                            o.addProperty("master_id", x.get("id").getAsString());
                            o.addProperty("master_name", x.get("name").getAsString());
                            o.addProperty("predict_name", p.name);
                            o.addProperty("issue", l.draws.get(last).issue);
                            o.addProperty("content", x.get("name").getAsString() + "第" + l.draws.get(last).issue
                                    + "期" + p.name + "命中" + j[0] + "/" + j[1]);
                            list.add(o);
                        }
                    }
                }
                return StandinServer.ok(list);
            }
            default:
                throw new StandinServer.ApiError(404, "接口不存在: " + path);
        }
    }

    /**
     * The integral analysis as FilterPredictionResult reads it, [{name, balls:[{ball, count}]}]: how often each
     * ball (digit) is named in the coming issue's forecasts of play p by the experts ranked first to top (or
     * start to end, when both are given) by hits over the last n draws; balls by number.
     */
    JsonArray analysis(DrawStore.Lottery l, Play p, int n, int top, int start, int end) {
        List<JsonObject> ranked = ranking(l, p, l.draws.size(), n);
        int from = start > 0 && end >= start ? start - 1 : 0;
        int to = Math.min(ranked.size(), start > 0 && end >= start ? end : top);
        Map<Integer, Integer> count = new java.util.TreeMap<>();
        for (JsonObject x : ranked.subList(Math.min(from, to), to)) {
            for (String b : forecast(l, x, p, l.draws.size())) {
                count.merge(Integer.parseInt(b), 1, Integer::sum);
            }
        }
        JsonArray balls = new JsonArray();
        count.forEach((b, c) -> {
            JsonObject o = new JsonObject();
            o.addProperty("ball", b);
            o.addProperty("count", c);
            balls.add(o);
        });
        JsonObject o = new JsonObject();
        o.addProperty("name", p.name);
        o.add("balls", balls);
        JsonArray list = new JsonArray();
        list.add(o);
        return list;
    }

    static JsonObject item(String id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    JsonArray issues(DrawStore.Lottery l, int n) {
        JsonArray a = new JsonArray();
        for (int i = l.draws.size() - 1; i >= 0 && a.size() < n; i--) {
            a.add(l.draws.get(i).issue);
        }
        return a;
    }

    /** per play: how many experts hit in draw i: [{awards, master_nums, awards_key}] */
    JsonArray hitCounts(DrawStore.Lottery l, int i) {
        JsonArray list = new JsonArray();
        for (Play p : plays(l)) {
            int n = 0;
            for (JsonObject x : experts(l.key)) {
                n += judge(l, x, p, forecast(l, x, p, i), i)[2];
            }
            JsonObject o = new JsonObject();
            o.addProperty("awards", p.name);
            o.addProperty("master_nums", Integer.toString(n));
            o.addProperty("awards_key", Integer.toString(p.id));
            list.add(o);
        }
        return list;
    }

    /** v7/predict/predictcountindex (a web page): each expert's hits per play over the last RECENT draws */
    String[] countPage(String key) {
        DrawStore.Lottery l = server.lottery.lottery(key);
        StringBuilder b = new StringBuilder("<h1>" + l.name + "命中统计</h1><p>近" + RECENT + "期</p><table><tr><th>专家</th>");
        for (Play p : plays(l)) {
            b.append("<th>").append(p.name).append("</th>");
        }
        b.append("</tr>");
        for (JsonObject x : experts(l.key)) {
            b.append("<tr><td>").append(x.get("name").getAsString()).append("</td>");
            for (Play p : plays(l)) {
                b.append("<td>").append(hits(l, x, p, RECENT, l.draws.size())).append("</td>");
            }
            b.append("</tr>");
        }
        return new String[]{l.name + "命中统计", b.append("</table>").toString()};
    }

    // ---------------------------------------------------------------------------------------
    // v6/pk/...: a PK game per expert and play of the coming issue; a player bets coins on whether the
    // expert's forecast hits; a bet or its payment that the coin balance does not cover is refused

    /** A bet (v6/pk/userpk POST): who, on which game and pick, how many coins; paid once caibipay took them. */
    public static class PkOrder {
        public String id, pkPubId, pick;
        public int user, price;
        public boolean paid;
    }

    /** the bets made, by order id */
    public final Map<String, PkOrder> pkOrders = Collections.synchronizedMap(new java.util.LinkedHashMap<>());

    /** the picks of a game (GameForm: id, name, cent = the odds), the odds following the expert's hits in the last 10 draws */
    JsonArray picks(DrawStore.Lottery l, JsonObject x, Play p) {
        int h = hits(l, x, p, 10, l.draws.size());
        JsonArray list = new JsonArray();
        String[][] picks = {{"1", "专家命中", Double.toString(Math.round(100.0 / Math.max(1, h)) / 10.0)},
                {"0", "专家不中", Double.toString(Math.round(100.0 / Math.max(1, 10 - h)) / 10.0)}};
        for (String[] k : picks) {
            JsonObject o = new JsonObject();
            o.addProperty("id", k[0]);
            o.addProperty("name", k[1]);
            o.addProperty("cent", k[2]);
            list.add(o);
        }
        return list;
    }

    static JsonObject pick(JsonArray picks, String id) {
        for (JsonElement e : picks) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new StandinServer.ApiError(1, "请选择PK选项");
    }

    /** the expert as a PK card's User2 reads him */
    JsonObject user2(JsonObject x, StandinServer.Request r) {
        JsonObject u = new JsonObject();
        u.addProperty("user_id", x.get("id").getAsString());
        u.addProperty("user_name", x.get("name").getAsString());
        u.addProperty("user_icon", ContentReplies.base(r) + "/files/master/" + x.get("id").getAsString() + ".png");
        return u;
    }

    /** A PK game as its id names it: "<lottery key>-<issue>-<expert id>-<play id>". */
    final class PkGame {
        final DrawStore.Lottery l;
        final String issue;
        final JsonObject x;
        final Play p;

        PkGame(String pkPubId) {
            String[] s = pkPubId.split("-");
            if (s.length != 4) {
                throw new StandinServer.ApiError(1, "比赛不存在");
            }
            l = server.lottery.lottery(s[0]);
            issue = s[1];
            x = expert(s[2]);
            p = play(l, Integer.parseInt(s[3]));
        }
    }

    /** An order as CompleteGameUserDetail reads it: status -1 until the issue is drawn, then 1 when the pick came true, else 0. */
    JsonObject orderDetail(StandinServer.Request r, PkOrder order) {
        PkGame g = new PkGame(order.pkPubId);
        DrawStore.Lottery l = g.l;
        JsonObject x = g.x;
        Play p = g.p;
        JsonObject pick = pick(picks(l, x, p), order.pick);
        int i = issueIndex(l, g.issue);
        boolean drawn = i < l.draws.size();
        boolean won = drawn && (judge(l, x, p, forecast(l, x, p, i), i)[2] == 1) == "1".equals(order.pick);
        JsonObject o = new JsonObject();
        o.add("user", user2(x, r));
        o.addProperty("orders_id", order.id);
        o.addProperty("issue", g.issue);
        o.addProperty("lottery_name", l.name);
        o.addProperty("play_name", p.name);
        o.addProperty("status", drawn ? (won ? 1 : 0) : -1);
        o.addProperty("bet_price", Integer.toString(order.price));
        JsonObject result = new JsonObject();
        result.addProperty("name", drawn ? l.draws.get(i).result : "待开奖");
        o.add("lottery_result", result);
        JsonObject master = new JsonObject();
        master.addProperty("name", p.name);
        o.add("master_predict", master);
        o.add("user_predict", pick);
        o.addProperty("win_num", won ? Long.toString(Math.round(order.price * pick.get("cent").getAsDouble())) : "0");
        return o;
    }

    JsonObject user(JsonObject x, StandinServer.Request r) {
        JsonObject u = new JsonObject();
        u.addProperty("id", x.get("id").getAsString());
        u.addProperty("name", x.get("name").getAsString());
        u.addProperty("icon", ContentReplies.base(r) + "/files/master/" + x.get("id").getAsString() + ".png");
        u.addProperty("rec_rea", x.get("rec_rea").getAsString());
        u.addProperty("fans_num", x.get("fans").getAsString());
        u.addProperty("rev_num", Integer.toString(views.getOrDefault(x.get("id").getAsString(), 0)));
        return u;
    }

    JsonObject pk(StandinServer.Request r) {
        if ("POST".equals(r.method) && r.path.equals("v6/pk/userpk")) {
            // a bet: an unpaid order, when the balance covers it
            UserReplies.Account a = server.users.current(r);
            PkGame g = new PkGame(r.param("pk_pub_id", ""));
            DrawStore.Lottery l = g.l;
            JsonObject x = g.x;
            Play p = g.p;
            JsonObject pick = pick(picks(l, x, p), r.param("bet_id", ""));
            int price = r.intParam("bet_price", 0);
            if (price <= 0) {
                throw new StandinServer.ApiError(1, "请输入投注彩币数");
            }
            if (a.caibi < price) {
                throw new StandinServer.ApiError(1, "彩币余额不足");
            }
            PkOrder order = new PkOrder();
            order.id = "pk" + a.id + "-" + (pkOrders.size() + 1);
            order.pkPubId = r.param("pk_pub_id");
            order.pick = pick.get("id").getAsString();
            order.user = a.id;
            order.price = price;
            pkOrders.put(order.id, order);
            JsonObject o = new JsonObject();
            o.addProperty("order_id", order.id);
            o.addProperty("bet_price", price);
            o.addProperty("description", p.name + "：" + pick.get("name").getAsString() + "，支付" + price + "彩币（余额" + a.caibi + "彩币）");
            o.addProperty("caibi", a.caibi);
            return StandinServer.ok(o);
        }
        if ("POST".equals(r.method) && r.path.equals("v6/pk/caibipay")) {
            UserReplies.Account a = server.users.current(r);
            PkOrder order = pkOrders.get(r.param("order_id", ""));
            if (order == null || order.user != a.id || order.paid) {
                throw new StandinServer.ApiError(1, "订单不存在");
            }
            if (a.caibi < order.price) {
                throw new StandinServer.ApiError(1, "彩币余额不足");
            }
            server.users.credit(a, "caibi", -order.price, "PK投注", order.pkPubId);
            order.paid = true;
            return StandinServer.ok(new JsonObject());
        }
        switch (r.path) {
            case "v6/pk/pklist": {
                // {issue, is_filter, pk_data:[{user, pk_pub_id, orders_id, pk_name, cent, pk_progress, status}]}
                DrawStore.Lottery l = lottery(r);
                List<JsonObject> games = new ArrayList<>();
                for (JsonObject x : experts(l.key)) {
                    for (Play p : plays(l)) {
                        JsonObject g = new JsonObject();
                        g.add("user", user(x, r));
                        g.addProperty("pk_pub_id", l.key + "-" + l.nextIssue() + "-" + x.get("id").getAsString() + "-" + p.id);
                        g.addProperty("orders_id", "");
                        g.addProperty("pk_name", p.name);
                        g.addProperty("cent", Integer.toString(p.price));
                        g.addProperty("pk_progress", hits(l, x, p, 10, l.draws.size()) * 10);
                        g.addProperty("status", 0);
                        games.add(g);
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("issue", l.nextIssue());
                o.addProperty("is_filter", 0);
                JsonArray list = new JsonArray();
                after(games, r.intParam("max_id", 0), r.intParam("count", 20)).forEach(list::add);
                o.add("pk_data", list);
                return StandinServer.ok(o);
            }
            case "v6/pk/userpk": {
                // one game: {user, master_predict, pk_pub_id, play_name, lottery_name, lottery_key, play_desc, issue, pk_progress, is_fav, user_predict:[]}
                PkGame g = new PkGame(r.param("pk_pub_id", ""));
                DrawStore.Lottery l = g.l;
                JsonObject x = g.x;
                Play p = g.p;
                JsonObject o = new JsonObject();
                o.add("user", user(x, r));
                JsonObject master = new JsonObject();
                master.addProperty("id", Integer.toString(p.id));
                master.addProperty("name", p.name);
                o.add("master_predict", master);
                o.addProperty("pk_pub_id", r.param("pk_pub_id"));
                o.addProperty("play_name", p.name);
                o.addProperty("lottery_name", l.name);
                o.addProperty("lottery_key", l.key);
                o.addProperty("play_desc", "近10期命中" + hits(l, x, p, 10, l.draws.size()) + "期");
                o.addProperty("issue", g.issue);
                o.addProperty("pk_progress", hits(l, x, p, 10, l.draws.size()) * 10);
                o.addProperty("is_fav", 0);
                o.add("user_predict", picks(l, x, p));
                return StandinServer.ok(o);
            }
            case "v6/pk/pkrecentnews":
                // recent purchases of others: none are made
                return StandinServer.ok(new JsonArray());
            case "v6/pk/pkdetaillist": {
                // the asking user's paid bets of the lottery (PkDetail), newest first
                UserReplies.Account a = server.users.viewer(r);
                List<JsonObject> all = new ArrayList<>();
                synchronized (pkOrders) {
                    for (PkOrder order : pkOrders.values()) {
                        if (a != null && order.user == a.id && order.paid && order.pkPubId.startsWith(r.param("lottery_key", "") + "-")) {
                            all.add(orderDetail(r, order));
                        }
                    }
                }
                Collections.reverse(all);
                JsonArray list = new JsonArray();
                after(all, r.intParam("max_id", 0), r.intParam("count", 20)).forEach(list::add);
                return StandinServer.ok(list);
            }
            case "v6/pk/pkitemdetail": {
                UserReplies.Account a = server.users.current(r);
                PkOrder order = pkOrders.get(r.param("orders_id", ""));
                if (order == null || order.user != a.id || !order.paid) {
                    throw new StandinServer.ApiError(1, "记录不存在: " + r.param("orders_id", ""));
                }
                return StandinServer.ok(orderDetail(r, order));
            }
            default:
                throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
    }

    /** v2/caibi/rankpay: pays a forecast (master_id, lottery_key, issue, category_id) with coins; refused when the balance is short */
    JsonObject rankPay(StandinServer.Request r) {
        UserReplies.Account a = server.users.current(r);
        DrawStore.Lottery l = lottery(r);
        JsonObject x = expert(r.param("master_id", ""));
        int price = price(x, l, play(l, r.intParam("category_id", 1)));
        if (a.caibi < price) {
            throw new StandinServer.ApiError(1, "彩币余额不足");
        }
        server.users.credit(a, "caibi", -price, "购买预测", x.get("name").getAsString());
        purchases.add(user(r) + "|" + x.get("id").getAsString() + "|" + l.key + "|" + r.param("issue", ""));
        return StandinServer.ok(new JsonObject());
    }

    // ---------------------------------------------------------------------------------------
    // v5/toplist/salelist: the experts by forecasts sold (the purchase record); v5/toplist/buylist: the
    // buyers by forecasts bought, then by coins paid for PK bets

    /** the account a purchase names (a session id or a user id), or null */
    UserReplies.Account buyer(String user) {
        UserReplies.Session s = server.users.sessions.get(user);
        return s != null ? server.users.users.get(s.userId)
                : user.matches("\\d+") ? server.users.users.get(Integer.parseInt(user)) : null;
    }

    /** RankEntry as TopRankListAdapter reads it: {rank, user:{id, name, avatar}, summary} */
    JsonObject topList(StandinServer.Request r) {
        boolean sale = r.path.equals("v5/toplist/salelist");
        if (!sale && !r.path.equals("v5/toplist/buylist")) {
            throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
        // id → [forecasts, PK coins]; id → user
        Map<String, int[]> counts = new java.util.HashMap<>();
        Map<String, JsonObject> users = new java.util.HashMap<>();
        for (String p : purchases) {
            String[] s = p.split("\\|");
            UserReplies.Account a = sale ? null : buyer(s[0]);
            if (sale || a != null) {
                String id = sale ? s[1] : Integer.toString(a.id);
                users.put(id, sale ? rankUser(id, expert(id).get("name").getAsString(), ContentReplies.base(r) + "/files/master/" + id + ".png")
                        : rankUser(id, a.name, a.icon));
                counts.computeIfAbsent(id, k -> new int[2])[0]++;
            }
        }
        synchronized (pkOrders) {
            for (PkOrder o : pkOrders.values()) {
                UserReplies.Account a = server.users.users.get(o.user);
                if (!sale && o.paid && a != null) {
                    users.put(Integer.toString(a.id), rankUser(Integer.toString(a.id), a.name, a.icon));
                    counts.computeIfAbsent(Integer.toString(a.id), k -> new int[2])[1] += o.price;
                }
            }
        }
        List<String> ids = new ArrayList<>(counts.keySet());
        ids.sort(Comparator.<String>comparingInt(id -> -counts.get(id)[0]).thenComparingInt(id -> -counts.get(id)[1])
                .thenComparing(id -> id));
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject o = new JsonObject();
            o.addProperty("rank", list.size() + 1);
            o.add("user", users.get(id));
            o.addProperty("summary", sale ? "售出" + counts.get(id)[0] + "份预测"
                    : "购买预测" + counts.get(id)[0] + "份，PK投注" + counts.get(id)[1] + "彩币");
            list.add(o);
        }
        return StandinServer.ok(list);
    }

    static JsonObject rankUser(String id, String name, String avatar) {
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("name", name);
        u.addProperty("avatar", avatar);
        return u;
    }
}
