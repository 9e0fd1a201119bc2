package com.pelmebex.standin.server;

/*
 * Stand-in for the backend's 七星彩 tool service: the strip pictures (v7/qxclongpic/*: the
 * pictures by issue and by name, their statistics, the blank strips), the dream lookup
 * (v7/guessdream/*), the rule search (v8/zhinenggui/generatenumbers), the recommended numbers
 * (v6/recommend/number) and the shrink filter (v6/shrink/filter/<key>). Every strip picture's
 * forecast is worked out from the draws before its issue and judged against the draw itself;
 * the pictures are drawn here and served under /files/strip/<id>.png.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ToolReplies {

    /** the forecasts every strip picture carries, in the app's order */
    static final String[] METHODS = {"dingtou", "dingshi", "dingbai", "dingwei", "shatou", "shawei", "shashi",
            "shabai", "ershuhe", "sanshuhe", "hezhi", "touweihe", "zhongduhe", "tielv", "erzixian", "sanzixian",
            "sizixian"};
    static final String[] METHOD_NAMES = {"定头", "定十", "定百", "定尾", "杀头", "杀尾", "杀十", "杀百", "二数合", "三数合",
            "和值", "头尾合", "中肚合", "铁率", "二字现", "三字现", "四字现"};
    /** combination letters: A 千位 (头), B 百位, C 十位, D 个位 (尾), and their ding methods */
    static final String LETTERS = "ABCD";
    static final String[] LETTER_METHODS = {"dingtou", "dingbai", "dingshi", "dingwei"};

    final StandinServer server;
    final ContentReplies content;
    final DrawStore.Lottery qxc;
    /** strip picture id → times read / thumbed up */
    public final Map<Long, Integer> reads = new ConcurrentHashMap<>();
    public final Map<Long, Integer> thumbs = new ConcurrentHashMap<>();
    /** blank strip theme → times made */
    public final Map<String, Integer> blankViews = new ConcurrentHashMap<>();

    public ToolReplies(StandinServer server, ContentReplies content) {
        this.server = server;
        this.content = content;
        this.qxc = server.draws.get("n7xingcai");
        server.route("v7/qxclongpic/", this::strips);
        server.route("v7/guessdream/", this::dreams);
        server.route("v8/zhinenggui/", this::rules);
        server.route("v6/recommend/", this::recommend);
        server.route("v6/shrink/", this::shrink);
        server.route("v7/calendar/daycalendar", this::dayCalendar);
        content.pictures.put("strip", this::stripPicture);
        content.pages.put("v8/zhinenggui/explain", q -> {
            String title = q.getOrDefault("title", "");
            JsonArray text = content.data.getAsJsonObject("rule_explain").getAsJsonArray(title);
            return new String[]{title, "<h1>" + title + "</h1>" + ContentReplies.paragraphs(text == null ? new JsonArray() : text)};
        });
        content.pages.put("v6/shrink/explain", q -> new String[]{"缩水过滤说明", "<h1>缩水过滤说明</h1>"
                + ContentReplies.paragraphs(content.data.getAsJsonArray("shrink_explain"))});
        content.pages.put("v6/dna/lotterykind", this::dnaPage);
    }

    // ---------------------------------------------------------------------------------------
    // v6/dna/lotterykind/<key>/<numbers>?sid=: the number's DNA (a signed-in user's page), worked
    // out from the lottery's draws: its sum, odd/even and big/small split, how often each number
    // came up and how long it is missing, and the draw it matched best

    String[] dnaPage(Map<String, String> q) {
        if (server.users.sessions.get(q.getOrDefault("sid", "")) == null) {
            return new String[]{"号码DNA", "<h1>号码DNA</h1><p>请先登录</p>"};
        }
        String[] rest = q.getOrDefault("_rest", "").replaceFirst("^/", "").split("/", 2);
        DrawStore.Lottery l = server.lottery.lottery(rest[0]);
        String[] nums = (rest.length > 1 ? rest[1] : "").split(",");
        StringBuilder b = new StringBuilder("<h1>" + l.name + "号码DNA</h1><p>号码: " + String.join(",", nums) + "</p>");
        int sum = 0, odd = 0, big = 0;
        int half = (l.redMin + l.redMax + 1) / 2;
        for (String n : nums) {
            int v = Integer.parseInt(n.trim());
            sum += v;
            odd += v % 2;
            big += v >= half ? 1 : 0;
        }
        b.append("<p>和值: ").append(sum).append("</p><p>奇偶比: ").append(odd).append(":").append(nums.length - odd)
                .append("</p><p>大小比: ").append(big).append(":").append(nums.length - big).append("</p>");
        int best = -1;
        DrawStore.Draw bestDraw = null;
        for (int i = 0; i < nums.length; i++) {
            int times = 0, missing = -1;
            final int v = Integer.parseInt(nums[i].trim());
            for (int k = l.draws.size() - 1; k >= 0; k--) {
                String[] drawn = l.draws.get(k).numbers();
                boolean hit = l.isDigits() ? i < drawn.length && Integer.parseInt(drawn[i]) == v
                        : Arrays.stream(drawn).anyMatch(d -> Integer.parseInt(d) == v);
                if (hit) {
                    times++;
                    if (missing < 0) {
                        missing = l.draws.size() - 1 - k;
                    }
                }
            }
            b.append("<p>").append(l.isDigits() ? "第" + (i + 1) + "位 " : "").append(nums[i].trim()).append(": 近")
                    .append(l.draws.size()).append("期出现").append(times).append("次, 遗漏")
                    .append(missing < 0 ? l.draws.size() : missing).append("期</p>");
        }
        for (DrawStore.Draw d : l.draws) {
            String[] drawn = d.numbers();
            int same = 0;
            for (int i = 0; i < nums.length && i < drawn.length; i++) {
                same += Integer.parseInt(drawn[i]) == Integer.parseInt(nums[i].trim()) ? 1 : 0;
            }
            if (same > best) {
                best = same;
                bestDraw = d;
            }
        }
        if (bestDraw != null) {
            b.append("<p>历史最佳: 第").append(bestDraw.issue).append("期 ").append(bestDraw.result)
                    .append(" 同位相同").append(best).append("个</p>");
        }
        return new String[]{"号码DNA", b.toString()};
    }

    // ---------------------------------------------------------------------------------------
    // strip pictures: series s (content-data strip_series) × issue index i of 七星彩 (i = draws.size() is the next issue)

    List<JsonObject> series() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : content.data.getAsJsonArray("strip_series")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    int seriesIndex(String name) {
        List<JsonObject> s = series();
        for (int i = 0; i < s.size(); i++) {
            if (s.get(i).get("name").getAsString().equals(name)) {
                return i;
            }
        }
        throw new StandinServer.ApiError(1, "没有这种图纸: " + name);
    }

    /** the issue indexes that have pictures, oldest first: the last strip_issues draws and the next issue */
    int firstIndex() {
        return Math.max(0, qxc.draws.size() - content.data.get("strip_issues").getAsInt());
    }

    String issueAt(int i) {
        return i < qxc.draws.size() ? qxc.draws.get(i).issue : qxc.nextIssue();
    }

    long pictureId(int s, int i) {
        return Long.parseLong(issueAt(i)) * 100 + s + 1;
    }

    /** [series, issue index] of a picture id, or null */
    int[] picture(long id) {
        int s = (int) (id % 100) - 1;
        String issue = Long.toString(id / 100);
        int i = issue.equals(qxc.nextIssue()) ? qxc.draws.size() : qxc.indexOf(issue);
        if (s < 0 || s >= series().size() || i < firstIndex()) {
            return null;
        }
        return new int[]{s, i};
    }

    int[] pictureOrFail(String qid) {
        int[] p;
        try {
            p = picture(Long.parseLong(qid));
        } catch (NumberFormatException e) {
            p = null;
        }
        if (p == null) {
            throw new StandinServer.ApiError(1, "图纸不存在: " + qid);
        }
        return p;
    }

    /** the first four digits of draw i, or null for the next issue */
    int[] digits(int i) {
        if (i >= qxc.draws.size()) {
            return null;
        }
        String[] n = qxc.draws.get(i).numbers();
        return new int[]{Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]), Integer.parseInt(n[3])};
    }

    /** the digits 0-9 ordered by count (most first), ties by the series' shift */
    static List<Integer> ranked(int[] count, int shift) {
        List<Integer> d = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            d.add(i);
        }
        d.sort(Comparator.<Integer>comparingInt(x -> -count[x]).thenComparingInt(x -> (x + shift) % 10));
        return d;
    }

    static String join(List<Integer> digits) {
        StringBuilder b = new StringBuilder();
        for (int d : digits) {
            b.append(d);
        }
        return b.toString();
    }

    /** forecasts worked out so far, by "series|index" (a forecast only reads the draws before it) */
    final Map<String, Map<String, String>> forecasts = new ConcurrentHashMap<>();

    /** The forecast of series s for issue i: method → digits, from the series' window of draws before i. */
    Map<String, String> forecast(int s, int i) {
        return forecasts.computeIfAbsent(s + "|" + i, k -> work(s, i));
    }

    Map<String, String> work(int s, int i) {
        JsonObject series = series().get(s);
        int window = series.get("window").getAsInt();
        int shift = series.get("shift").getAsInt();
        int[][] pos = new int[4][10];
        int[] any = new int[10];
        int[][] sums = new int[5][10];
        for (int k = Math.max(0, i - window); k < i; k++) {
            int[] d = digits(k);
            for (int p = 0; p < 4; p++) {
                pos[p][d[p]]++;
            }
            for (int v : new LinkedHashSet<>(Arrays.asList(d[0], d[1], d[2], d[3]))) {
                any[v]++;
            }
            sums[0][(d[0] + d[1]) % 10]++;
            sums[1][(d[0] + d[1] + d[2]) % 10]++;
            sums[2][(d[0] + d[1] + d[2] + d[3]) % 10]++;
            sums[3][(d[0] + d[3]) % 10]++;
            sums[4][(d[1] + d[2]) % 10]++;
        }
        Map<String, String> f = new LinkedHashMap<>();
        int[] dingPos = {0, 2, 1, 3};
        for (int m = 0; m < 4; m++) {
            f.put(METHODS[m], join(ranked(pos[dingPos[m]], shift).subList(0, 5)));
        }
        int[] shaPos = {0, 3, 2, 1};
        for (int m = 0; m < 4; m++) {
            f.put(METHODS[4 + m], join(ranked(pos[shaPos[m]], shift).subList(9, 10)));
        }
        for (int m = 0; m < 5; m++) {
            f.put(METHODS[8 + m], join(ranked(sums[m], shift).subList(0, 3)));
        }
        List<Integer> hot = ranked(any, shift);
        f.put("tielv", join(hot.subList(0, 2)));
        f.put("erzixian", join(hot.subList(0, 2)));
        f.put("sanzixian", join(hot.subList(0, 3)));
        f.put("sizixian", join(hot.subList(0, 4)));
        return f;
    }

    /** How many parts of a forecast came true in the draw d, and whether it fully hit: [count, right]. */
    static int[] judge(String method, String predict, int[] d) {
        Set<Integer> drawn = new LinkedHashSet<>(Arrays.asList(d[0], d[1], d[2], d[3]));
        int hits = 0;
        switch (method) {
            case "dingtou":
            case "dingshi":
            case "dingbai":
            case "dingwei": {
                int p = method.equals("dingtou") ? 0 : method.equals("dingbai") ? 1 : method.equals("dingshi") ? 2 : 3;
                hits = predict.indexOf('0' + d[p]) >= 0 ? 1 : 0;
                return new int[]{hits, hits};
            }
            case "shatou":
            case "shawei":
            case "shashi":
            case "shabai": {
                int p = method.equals("shatou") ? 0 : method.equals("shabai") ? 1 : method.equals("shashi") ? 2 : 3;
                hits = predict.indexOf('0' + d[p]) < 0 ? 1 : 0;
                return new int[]{hits, hits};
            }
            case "tielv":
                for (char c : predict.toCharArray()) {
                    hits += drawn.contains(c - '0') ? 1 : 0;
                }
                return new int[]{hits, hits > 0 ? 1 : 0};
            case "erzixian":
            case "sanzixian":
            case "sizixian":
                for (char c : predict.toCharArray()) {
                    hits += drawn.contains(c - '0') ? 1 : 0;
                }
                return new int[]{hits, hits == predict.length() ? 1 : 0};
            default: {
                int v;
                switch (method) {
                    case "ershuhe":
                        v = d[0] + d[1];
                        break;
                    case "sanshuhe":
                        v = d[0] + d[1] + d[2];
                        break;
                    case "hezhi":
                        v = d[0] + d[1] + d[2] + d[3];
                        break;
                    case "touweihe":
                        v = d[0] + d[3];
                        break;
                    default:
                        v = d[1] + d[2];
                        break;
                }
                hits = predict.indexOf('0' + v % 10) >= 0 ? 1 : 0;
                return new int[]{hits, hits};
            }
        }
    }

    /** The digits of a forecast that came true in the draw d, comma-separated: what the screens mark in the forecast. */
    static String hitDigits(String method, String predict, int[] d) {
        StringBuilder b = new StringBuilder();
        for (char c : predict.toCharArray()) {
            if (judge(method, String.valueOf(c), d)[0] > 0) {
                b.append(b.length() > 0 ? "," : "").append(c);
            }
        }
        return b.toString();
    }

    int methodIndex(String method) {
        int m = Arrays.asList(METHODS).indexOf(method);
        if (m < 0) {
            throw new StandinServer.ApiError(1, "没有这种统计: " + method);
        }
        return m;
    }

    /** One picture as the lists read it: {id, read_count, thumbup_count, thumbup_state, name, issue, opendate, result, imgurl:[url]}. */
    JsonObject pictureItem(StandinServer.Request r, int s, int i) {
        long id = pictureId(s, i);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("read_count", reads.getOrDefault(id, 0));
        o.addProperty("thumbup_count", thumbs.getOrDefault(id, 0));
        o.addProperty("thumbup_state", thumbs.containsKey(id) ? 1 : 0);
        o.addProperty("name", series().get(s).get("name").getAsString());
        o.addProperty("issue", Integer.parseInt(issueAt(i)));
        o.addProperty("opendate", qxc.openTime(i < qxc.draws.size() ? qxc.draws.get(i).date : qxc.nextDate()) * 1000);
        o.addProperty("result", i < qxc.draws.size() ? qxc.draws.get(i).result : "");
        JsonArray urls = new JsonArray();
        urls.add(ContentReplies.base(r) + "/files/strip/" + id + ".png");
        o.add("imgurl", urls);
        return o;
    }

    /** /files/strip/<id>.png: the series' colour with its name, issue and forecast written on it */
    java.awt.image.BufferedImage stripPicture(String name) {
        int[] p = picture(Long.parseLong(name));
        if (p == null) {
            return null;
        }
        JsonObject s = series().get(p[0]);
        List<String> lines = ContentReplies.listOf(s.get("name").getAsString(), "第" + issueAt(p[1]) + "期");
        Map<String, String> f = forecast(p[0], p[1]);
        for (int m = 0; m < METHODS.length; m++) {
            lines.add(METHOD_NAMES[m] + " " + f.get(METHODS[m]));
        }
        return ContentReplies.strip(new Color(Integer.parseInt(s.get("color").getAsString(), 16)), lines);
    }

    /** the newest n issue indexes that have a draw, newest first */
    List<Integer> judged(int n) {
        List<Integer> list = new ArrayList<>();
        for (int i = qxc.draws.size() - 1; i >= firstIndex() && list.size() < n; i--) {
            list.add(i);
        }
        return list;
    }

    JsonObject strips(StandinServer.Request r) {
        switch (r.path) {
            case "v7/qxclongpic/getnames": {
                JsonArray names = new JsonArray();
                series().forEach(s -> names.add(s.get("name").getAsString()));
                return StandinServer.ok(names);
            }
            case "v7/qxclongpic/picinfo": {
                int[] p = pictureOrFail(r.param("qid", ""));
                reads.merge(pictureId(p[0], p[1]), 1, Integer::sum);
                return StandinServer.ok(pictureItem(r, p[0], p[1]));
            }
            case "v7/qxclongpic/thumbup": {
                int[] p = pictureOrFail(r.param("qid", ""));
                JsonObject reply = new JsonObject();
                reply.addProperty("status", 0);
                reply.addProperty("data", thumbs.merge(pictureId(p[0], p[1]), 1, Integer::sum));
                return reply;
            }
            case "v7/qxclongpic/picgroupbyissue": {
                // newest issue first, each {"<issue>": [picture per series]}; page from 1
                int count = r.intParam("count", 10);
                int skip = (Math.max(1, r.intParam("page", 1)) - 1) * count;
                JsonArray list = new JsonArray();
                for (int i = qxc.draws.size() - skip; i >= firstIndex() && list.size() < count; i--) {
                    JsonArray items = new JsonArray();
                    for (int s = 0; s < series().size(); s++) {
                        items.add(pictureItem(r, s, i));
                    }
                    JsonObject group = new JsonObject();
                    group.add(issueAt(i), items);
                    list.add(group);
                }
                return StandinServer.ok(list);
            }
            case "v7/qxclongpic/picbyname": {
                int s = seriesIndex(r.param("name", ""));
                int count = r.intParam("count", 20);
                int skip = (Math.max(1, r.intParam("page", 1)) - 1) * count;
                JsonArray list = new JsonArray();
                for (int i = qxc.draws.size() - skip; i >= firstIndex() && list.size() < count; i--) {
                    list.add(pictureItem(r, s, i));
                }
                return StandinServer.ok(list);
            }
            case "v7/qxclongpic/emptypics": {
                JsonObject o = new JsonObject();
                for (JsonElement t : content.data.getAsJsonArray("blank_strip_themes")) {
                    o.addProperty(t.getAsString(), Integer.toString(blankViews.getOrDefault(t.getAsString(), 0)));
                }
                return StandinServer.ok(o);
            }
            case "v7/qxclongpic/emptypicinfo": {
                // a blank strip of the theme over the last num draws: {count, issues:[{total, issue, result}]}, oldest first
                String theme = r.param("name", "");
                int made = blankViews.merge(theme, 1, Integer::sum);
                int num = Math.max(1, r.intParam("num", 30));
                JsonArray issues = new JsonArray();
                for (int i = Math.max(0, qxc.draws.size() - num); i < qxc.draws.size(); i++) {
                    int[] d = digits(i);
                    JsonObject o = new JsonObject();
                    o.addProperty("total", Integer.toString(d[0] + d[1] + d[2] + d[3]));
                    o.addProperty("issue", qxc.draws.get(i).issue);
                    o.addProperty("result", qxc.draws.get(i).result);
                    issues.add(o);
                }
                JsonObject o = new JsonObject();
                o.addProperty("count", Integer.toString(made));
                o.add("issues", issues);
                return StandinServer.ok(o);
            }
            case "v7/qxclongpic/hotrank":
                return StandinServer.ok(hotRank(r.param("method", "dingtou")));
            case "v7/qxclongpic/originstatics":
                return StandinServer.ok(summary(r.param("name", ""), r.intParam("nums", 10)));
            case "v7/qxclongpic/combinerank":
                return StandinServer.ok(combineRank(r.param("combine", "A"), r.intParam("nums", 10),
                        r.intParam("count", 20), r.intParam("page", 1)));
            case "v7/qxclongpic/hitsdetail":
                return StandinServer.ok(hitsDetail(r.param("method", "dingtou"), r.param("name", ""),
                        r.intParam("nums", 10)));
            case "v7/qxclongpic/onestatic": {
                int[] p = pictureOrFail(r.param("qid", ""));
                return StandinServer.ok(oneStatic(p[0], p[1]));
            }
            case "v7/qxclongpic/hitsrank":
                return StandinServer.ok(hitsRank(r.param("method", "dingtou"), r.intParam("total", 10)));
            case "v7/qxclongpic/combinedetail":
                return StandinServer.ok(combineDetail(r.param("combine", "A"), r.param("names", ""),
                        r.intParam("nums", 10)));
            default:
                throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
    }

    /** draw i's numbers run together ("2278665"), as the statistics screens show and mark them */
    String digitsOf(int i) {
        return qxc.draws.get(i).result.replace(",", "");
    }

    /** hotrank?method=: the next issue's forecasts; {statics:[[{result, predict, id, name}] per digit 0-9], rank:[digits, most forecast first], total, issue} */
    JsonObject hotRank(String method) {
        methodIndex(method);
        int next = qxc.draws.size();
        int[] count = new int[10];
        List<List<JsonObject>> byDigit = new ArrayList<>();
        for (int d = 0; d < 10; d++) {
            byDigit.add(new ArrayList<>());
        }
        for (int s = 0; s < series().size(); s++) {
            String predict = forecast(s, next).get(method);
            for (char c : predict.toCharArray()) {
                JsonObject o = new JsonObject();
                o.addProperty("result", "");
                o.addProperty("predict", predict);
                o.addProperty("id", Long.toString(pictureId(s, next)));
                o.addProperty("name", series().get(s).get("name").getAsString());
                byDigit.get(c - '0').add(o);
                count[c - '0']++;
            }
        }
        JsonArray statics = new JsonArray();
        for (int d = 0; d < 10; d++) {
            JsonArray list = new JsonArray();
            byDigit.get(d).forEach(list::add);
            statics.add(list);
        }
        JsonArray rank = new JsonArray();
        for (int d : ranked(count, 0)) {
            if (count[d] > 0) {
                rank.add(Integer.toString(d));
            }
        }
        JsonObject o = new JsonObject();
        o.add("statics", statics);
        o.add("rank", rank);
        o.addProperty("total", Integer.toString(series().size()));
        o.addProperty("issue", qxc.nextIssue());
        return o;
    }

    JsonArray predicts(int s, int i) {
        Map<String, String> f = forecast(s, i);
        int[] d = digits(i);
        JsonArray list = new JsonArray();
        for (String m : METHODS) {
            JsonObject o = new JsonObject();
            o.addProperty("predict", f.get(m));
            o.addProperty("method", m);
            o.addProperty("hit", d == null ? "" : hitDigits(m, f.get(m), d));
            list.add(o);
        }
        return list;
    }

    /** originstatics?name=&nums= (no name: the first series): {names:[series], ret:[{id, result, issue, name, predicts:[{predict, method, hit}]}]}, newest first */
    JsonObject summary(String name, int nums) {
        int s = name.isEmpty() ? 0 : seriesIndex(name);
        name = series().get(s).get("name").getAsString();
        JsonArray names = new JsonArray();
        series().forEach(x -> names.add(x.get("name").getAsString()));
        JsonArray ret = new JsonArray();
        for (int i : judged(nums)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Long.toString(pictureId(s, i)));
            o.addProperty("result", digitsOf(i));
            o.addProperty("issue", qxc.draws.get(i).issue);
            o.addProperty("name", name);
            o.add("predicts", predicts(s, i));
            ret.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("names", names);
        o.add("ret", ret);
        return o;
    }

    /** the letters of a combination ("AD", "ABC") as positions 0-3 */
    static List<Integer> letters(String combine) {
        List<Integer> list = new ArrayList<>();
        for (char c : combine.toUpperCase().toCharArray()) {
            int p = LETTERS.indexOf(c);
            if (p < 0) {
                throw new StandinServer.ApiError(1, "组合不存在: " + combine);
            }
            list.add(p);
        }
        return list;
    }

    /** whether every letter's ding forecast of series s hit in draw i */
    boolean allRight(int s, int i, List<Integer> letters) {
        Map<String, String> f = forecast(s, i);
        for (int p : letters) {
            if (judge(LETTER_METHODS[p], f.get(LETTER_METHODS[p]), digits(i))[1] == 0) {
                return false;
            }
        }
        return true;
    }

    JsonArray letterPredicts(int s, int i, List<Integer> letters) {
        Map<String, String> f = forecast(s, i);
        int[] d = digits(i);
        JsonArray list = new JsonArray();
        for (int p : letters) {
            String m = LETTER_METHODS[p];
            JsonObject o = new JsonObject();
            o.addProperty("predict", f.get(m));
            o.addProperty("hit", d == null ? "" : hitDigits(m, f.get(m), d));
            o.addProperty("issue", issueAt(i));
            o.addProperty("name", series().get(s).get("name").getAsString());
            o.addProperty("alphabit", String.valueOf(LETTERS.charAt(p)));
            o.addProperty("method", m);
            list.add(o);
        }
        return list;
    }

    /**
     * combinerank?combine=&nums=&count=&page=: the series by how often all letters hit in the last
     * nums draws; each {count, result, all_right (the latest draw), issue, predicts (the next issue)}.
     */
    JsonArray combineRank(String combine, int nums, int count, int page) {
        List<Integer> letters = letters(combine);
        List<Integer> judged = judged(nums);
        int latest = qxc.draws.size() - 1;
        List<JsonObject> all = new ArrayList<>();
        for (int s = 0; s < series().size(); s++) {
            int n = 0;
            for (int i : judged) {
                n += allRight(s, i, letters) ? 1 : 0;
            }
            JsonObject o = new JsonObject();
            o.addProperty("count", Integer.toString(n));
            o.addProperty("result", digitsOf(qxc.draws.size() - 1));
            o.addProperty("all_right", allRight(s, latest, letters) ? 1 : 0);
            o.addProperty("issue", qxc.nextIssue());
            o.add("predicts", letterPredicts(s, qxc.draws.size(), letters));
            all.add(o);
        }
        all.sort(Comparator.comparingInt(o -> -Integer.parseInt(o.get("count").getAsString())));
        JsonArray list = new JsonArray();
        int skip = (Math.max(1, page) - 1) * count;
        for (int k = skip; k < all.size() && k < skip + count; k++) {
            list.add(all.get(k));
        }
        return list;
    }

    /** combinedetail?combine=&names=a,b&nums= (a name given once per letter counts once): per draw (newest first) {count of series all right, result, all_right, issue, predicts} */
    JsonArray combineDetail(String combine, String names, int nums) {
        List<Integer> letters = letters(combine);
        Set<Integer> chosen = new LinkedHashSet<>();
        for (String n : names.split(",")) {
            if (!n.trim().isEmpty()) {
                chosen.add(seriesIndex(n.trim()));
            }
        }
        JsonArray list = new JsonArray();
        for (int i : judged(nums)) {
            int right = 0;
            JsonArray predicts = new JsonArray();
            for (int s : chosen) {
                right += allRight(s, i, letters) ? 1 : 0;
                predicts.addAll(letterPredicts(s, i, letters));
            }
            JsonObject o = new JsonObject();
            o.addProperty("count", Integer.toString(right));
            o.addProperty("result", digitsOf(i));
            o.addProperty("all_right", right == chosen.size() && right > 0 ? 1 : 0);
            o.addProperty("issue", qxc.draws.get(i).issue);
            o.add("predicts", predicts);
            list.add(o);
        }
        return list;
    }

    /** hitsdetail?method=&name=&nums=: [{right, hit, predict, result, issue, id}], newest first */
    JsonArray hitsDetail(String method, String name, int nums) {
        methodIndex(method);
        int s = seriesIndex(name);
        JsonArray list = new JsonArray();
        for (int i : judged(nums)) {
            String predict = forecast(s, i).get(method);
            int[] j = judge(method, predict, digits(i));
            JsonObject o = new JsonObject();
            o.addProperty("right", j[1]);
            o.addProperty("hit", hitDigits(method, predict, digits(i)));
            o.addProperty("predict", predict);
            o.addProperty("result", digitsOf(i));
            o.addProperty("issue", qxc.draws.get(i).issue);
            o.addProperty("id", Long.toString(pictureId(s, i)));
            list.add(o);
        }
        return list;
    }

    /** hitsrank?method=&total=: the series by hits in the last total draws: [{name, serials_count (hits in a row up to now), hit_count, predicts:{predict, hit, issue, right} (the next issue)}] */
    JsonArray hitsRank(String method, int total) {
        methodIndex(method);
        List<JsonObject> all = new ArrayList<>();
        for (int s = 0; s < series().size(); s++) {
            int hits = 0;
            int run = 0;
            boolean running = true;
            for (int i : judged(total)) {
                boolean right = judge(method, forecast(s, i).get(method), digits(i))[1] == 1;
                hits += right ? 1 : 0;
                running &= right;
                run += running ? 1 : 0;
            }
            JsonObject p = new JsonObject();
            p.addProperty("predict", forecast(s, qxc.draws.size()).get(method));
            p.addProperty("hit", "");
            p.addProperty("issue", qxc.nextIssue());
            p.addProperty("right", 0);
            JsonObject o = new JsonObject();
            o.addProperty("name", series().get(s).get("name").getAsString());
            o.addProperty("serials_count", Integer.toString(run));
            o.addProperty("hit_count", Integer.toString(hits));
            o.add("predicts", p);
            all.add(o);
        }
        all.sort(Comparator.comparingInt(o -> -Integer.parseInt(o.get("hit_count").getAsString())));
        JsonArray list = new JsonArray();
        all.forEach(list::add);
        return list;
    }

    /** onestatic?qid=: {id, result (none before the draw), issue, name, <method>, <method>_hit ...} of one picture */
    JsonObject oneStatic(int s, int i) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Long.toString(pictureId(s, i)));
        if (i < qxc.draws.size()) {
            o.addProperty("result", digitsOf(i));
        }
        o.addProperty("issue", issueAt(i));
        o.addProperty("name", series().get(s).get("name").getAsString());
        Map<String, String> f = forecast(s, i);
        int[] d = digits(i);
        for (String m : METHODS) {
            o.addProperty(m, f.get(m));
            o.addProperty(m + "_hit", d == null ? "" : hitDigits(m, f.get(m), d));
        }
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // v7/calendar/daycalendar?year=&month=&day=: the day's weekday, its lunar date and the lotteries that draw on it
    // (open_lottery: their keys); now is the server clock in milliseconds

    static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    JsonObject dayCalendar(StandinServer.Request r) {
        java.time.LocalDate d;
        try {
            d = java.time.LocalDate.of(r.intParam("year", 0), r.intParam("month", 0), r.intParam("day", 0));
        } catch (java.time.DateTimeException e) {
            throw new StandinServer.ApiError(1, "日期不对");
        }
        JsonObject o = new JsonObject();
        o.addProperty("now", System.currentTimeMillis());
        o.addProperty("thedate", d.toString());
        o.addProperty("weekday", WEEKDAYS[d.getDayOfWeek().getValue() - 1]);
        String[] lunar = LunarDates.of(d);
        o.addProperty("lunar_month", lunar[0]);
        o.addProperty("lunar_day", lunar[1]);
        JsonArray open = new JsonArray();
        for (DrawStore.Lottery l : server.draws.lotteries.values()) {
            if (l.drawsOn(d)) {
                open.add(l.key);
            }
        }
        o.add("open_lottery", open);
        o.add("predict", new JsonArray());
        return StandinServer.ok(o);
    }

    // ---------------------------------------------------------------------------------------
    // v7/guessdream/...: dreams of ours {id, title, picture_url, first_number, second_number}

    List<JsonObject> dreamList(StandinServer.Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : content.data.getAsJsonArray("dreams")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("picture_url", ContentReplies.base(r) + "/files/dream/" + o.get("id").getAsString() + ".png");
            list.add(o);
        }
        return list;
    }

    JsonObject dreams(StandinServer.Request r) {
        List<JsonObject> dreams = dreamList(r);
        switch (r.path) {
            case "v7/guessdream/getrandomlist": {
                // nine titles, a new pick each time
                List<JsonObject> pick = new ArrayList<>(dreams);
                java.util.Collections.shuffle(pick, new Random());
                JsonArray list = new JsonArray();
                pick.subList(0, Math.min(9, pick.size())).forEach(d -> list.add(d.get("title").getAsString()));
                return StandinServer.ok(list);
            }
            case "v7/guessdream/getquerydata": {
                String keyword = r.param("keyword", "");
                JsonArray list = new JsonArray();
                for (JsonObject d : dreams) {
                    if (!keyword.isEmpty() && d.get("title").getAsString().contains(keyword)) {
                        list.add(d);
                    }
                }
                return StandinServer.ok(list);
            }
            case "v7/guessdream/getguesslist": {
                // issue_list: drawn numbers (digits run together), comma-separated; each gets the
                // titles of the dreams whose first or second number it holds as two digits in a row
                JsonObject out = new JsonObject();
                for (String nums : r.param("issue_list", "").split(",")) {
                    if (nums.isEmpty()) {
                        continue;
                    }
                    JsonArray titles = new JsonArray();
                    for (JsonObject d : dreams) {
                        if (nums.contains(d.get("first_number").getAsString())
                                || nums.contains(d.get("second_number").getAsString())) {
                            titles.add(d.get("title").getAsString());
                        }
                    }
                    if (titles.size() > 0) {
                        out.add(nums, titles);
                    }
                }
                return StandinServer.ok(out);
            }
            default:
                throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
    }

    // ---------------------------------------------------------------------------------------
    // v8/zhinenggui/generatenumbers

    /** "2~10" or "4" → the number (the lower end of a range) */
    static int low(String s, int def) {
        try {
            return Integer.parseInt(s.split("~")[0].trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * The rule search. The draws (columns = the first "span" positions) are searched for groups of
     * group_contains draws, interval draws apart, whose first draw's number in an anchor column
     * names numbers for the group's last draw by one fixed step: the num_count numbers nearest
     * (anchor + step) mod 10. tielv holds when one of them is among the last draw's span digits,
     * duiying when the last draw's number in the target column is among them, shama1 / shama2 when
     * it is not (they are killed). A rule is result_count such steps (groups) that all held for
     * "times" groups in a row up to the latest draw; it gives the next issue's numbers (position,
     * when given, picks the target column; hit keeps the rules whose numbers hold it).
     * Reply: {draws:[the coming issue (no numbers yet), then the draws shown, newest first],
     * result:[row per rule: [column per position: {hit_num:[[numbers] per result group],
     * hit:[[row, col] of the coming groups' first cells, the next cell last], groups:[[row, col] of
     * the first group's past groups that held, then the next cell]}]]}; rows count from the bottom
     * of the shown table: the coming issue is 0, the newest draw 1, and so on.
     */
    public JsonObject generate(StandinServer.Request r) {
        DrawStore.Lottery l = server.lottery.lottery(r.param("lottery", "n7xingcai"));
        int span = Math.min(l.redCount, Math.max(1, low(r.param("span"), 4)));
        String regularity = r.param("regularity", "duiying");
        int group = Math.max(2, low(r.param("group_contains"), 4));
        int times = Math.max(1, low(r.param("times"), 3));
        int interval = Math.max(0, low(r.param("interval"), 0));
        int numCount = Math.min(9, Math.max(1, low(r.param("num_count"), 1)));
        int resultCount = Math.min(3, Math.max(1, low(r.param("result_count"), 1)));
        String hit = r.param("hit", "");
        int position = low(r.param("position", ""), -1);
        boolean kill = regularity.startsWith("shama");
        boolean iron = regularity.equals("tielv");
        int step = interval + 1;
        int groupRows = (group - 1) * step;
        int next = l.draws.size();
        // rows shown: the groups back to back before the coming one
        int shown = Math.min(l.draws.size(), groupRows * (times + 1) + 1);
        int first = l.draws.size() - shown;
        JsonArray draws = new JsonArray();
        JsonObject coming = new JsonObject();
        coming.addProperty("key", l.key);
        coming.addProperty("name", l.name);
        coming.addProperty("issue", l.nextIssue());
        draws.add(coming);
        for (int i = l.draws.size() - 1; i >= first; i--) {
            draws.add(server.lottery.draw(l, l.draws.get(i)));
        }
        JsonArray results = new JsonArray();
        for (int target = 0; target < span && results.size() < 20; target++) {
            if (position >= 0 && position < span && position != target) {
                continue;
            }
            if (iron && position < 0 && target > 0) {
                break; // tielv looks at every column: one pass
            }
            // the single steps (anchor column, delta) that held every time
            List<int[]> held = new ArrayList<>();
            List<JsonArray> heldGroups = new ArrayList<>();
            for (int anchor = 0; anchor < span; anchor++) {
                for (int delta = 0; delta < 10; delta++) {
                    boolean holds = true;
                    JsonArray groups = new JsonArray();
                    for (int t = 1; t <= times && holds; t++) {
                        int end = next - t * groupRows;
                        int start = end - groupRows;
                        if (start < first || start < 0) {
                            holds = false;
                            break;
                        }
                        List<Integer> nums = near((cell(l, start, anchor) + delta) % 10, numCount);
                        boolean in = false;
                        for (int c = 0; c < span; c++) {
                            if ((iron || c == target) && nums.contains(cell(l, end, c))) {
                                in = true;
                            }
                        }
                        holds = in != kill;
                        groups.add(point(row(next, start), anchor));
                        groups.add(point(row(next, end), target));
                    }
                    if (holds) {
                        held.add(new int[]{anchor, delta});
                        heldGroups.add(groups);
                    }
                }
            }
            int start = next - groupRows;
            // rules: result_count of the held steps (in order, each naming other numbers)
            for (int[] pick : picks(held.size(), resultCount)) {
                if (results.size() >= 20) {
                    break;
                }
                List<List<Integer>> floors = new ArrayList<>();
                Set<Integer> all = new LinkedHashSet<>();
                for (int k : pick) {
                    List<Integer> nums = near((cell(l, start, held.get(k)[0]) + held.get(k)[1]) % 10, numCount);
                    if (floors.contains(nums)) {
                        break;
                    }
                    floors.add(nums);
                    all.addAll(nums);
                }
                if (floors.size() < pick.length || (hit.matches("\\d") && !all.contains(Integer.parseInt(hit)))) {
                    continue;
                }
                JsonArray row = new JsonArray();
                for (int c = 0; c < span; c++) {
                    JsonObject column = new JsonObject();
                    JsonArray hitNum = new JsonArray();
                    JsonArray hitPoints = new JsonArray();
                    JsonArray groupPoints = new JsonArray();
                    if (c == target) {
                        for (int g = 0; g < pick.length; g++) {
                            JsonArray floor = new JsonArray();
                            floors.get(g).forEach(floor::add);
                            hitNum.add(floor);
                            hitPoints.add(point(row(next, start), held.get(pick[g])[0]));
                        }
                        hitPoints.add(point(row(next, next), target));
                        groupPoints.addAll(heldGroups.get(pick[0]));
                        groupPoints.add(point(row(next, next), target));
                    }
                    column.add("hit_num", hitNum);
                    column.add("hit", hitPoints);
                    column.add("groups", groupPoints);
                    row.add(column);
                }
                results.add(row);
            }
        }
        JsonObject o = new JsonObject();
        o.add("draws", draws);
        o.add("result", results);
        return o;
    }

    /** the k-element index sets of 0..n-1, in order */
    static List<int[]> picks(int n, int k) {
        List<int[]> out = new ArrayList<>();
        int[] p = new int[k];
        for (int i = 0; i < k; i++) {
            p[i] = i;
        }
        while (k <= n) {
            out.add(p.clone());
            int i = k - 1;
            while (i >= 0 && p[i] == n - k + i) {
                i--;
            }
            if (i < 0) {
                break;
            }
            p[i]++;
            for (int j = i + 1; j < k; j++) {
                p[j] = p[j - 1] + 1;
            }
        }
        return out;
    }

    /** row of draw index i counted from the bottom of the shown table: the coming issue (i = next) is 0 */
    static int row(int next, int i) {
        return next - i;
    }

    /** the n digits nearest to center: center, center + 1, center - 1, center + 2, ... */
    static List<Integer> near(int center, int n) {
        List<Integer> list = new ArrayList<>();
        for (int k = 0; list.size() < n; k++) {
            list.add((center + (k % 2 == 0 ? k / 2 : 10 - (k + 1) / 2)) % 10);
        }
        return list;
    }

    static int cell(DrawStore.Lottery l, int row, int col) {
        return Integer.parseInt(l.draws.get(row).numbers()[col]) % 10;
    }

    static JsonArray point(int row, int col) {
        JsonArray p = new JsonArray();
        p.add(row);
        p.add(col);
        return p;
    }

    JsonObject rules(StandinServer.Request r) {
        if (!r.path.equals("v8/zhinenggui/generatenumbers")) {
            throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
        return StandinServer.ok(generate(r));
    }

    // ---------------------------------------------------------------------------------------
    // v6/recommend/number?lottery=: {status, issue, open_time, data:[{red, blue, alt}]} (issue and open_time at the top level)

    JsonObject recommend(StandinServer.Request r) {
        if (!r.path.equals("v6/recommend/number")) {
            throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
        DrawStore.Lottery l = server.lottery.lottery(r.param("lottery", ""));
        // five tickets from the last 30 draws: the hottest numbers of each zone, then each next
        // ticket one step further down the list
        List<LotteryReplies.Zone> zones = server.lottery.zones(l);
        int from = Math.max(0, l.draws.size() - 30);
        JsonArray list = new JsonArray();
        for (int t = 0; t < 5; t++) {
            // {red, blue, alt}: the main numbers, the extra ones, and for the three-digit games the digits again
            List<String> red = new ArrayList<>();
            List<String> blue = new ArrayList<>();
            for (int z = 0; z < zones.size(); z++) {
                LotteryReplies.Zone zone = zones.get(z);
                int[] count = new int[zone.labels.size()];
                for (int i = from; i < l.draws.size(); i++) {
                    String[] nums = l.draws.get(i).numbers();
                    for (int j = 0; j < count.length; j++) {
                        count[j] += zone.count(l, nums, zone.labels.get(j));
                    }
                }
                List<Integer> order = new ArrayList<>();
                for (int j = 0; j < count.length; j++) {
                    order.add(j);
                }
                order.sort(Comparator.comparingInt(j -> -count[j]));
                int pick = zone.position >= 0 ? 1 : zone.position == -1 ? l.redCount : l.blueCount;
                List<String> chosen = new ArrayList<>();
                for (int k = 0; k < pick; k++) {
                    chosen.add(zone.labels.get(order.get((t + k) % order.size())));
                }
                if (zone.position < 0) {
                    chosen.sort(Comparator.naturalOrder());
                }
                (zone.position == -2 || (l.isZodiac() && z == zones.size() - 1) ? blue : red).addAll(chosen);
            }
            JsonObject ticket = new JsonObject();
            ticket.addProperty("red", String.join(",", red));
            ticket.addProperty("blue", String.join(",", blue));
            ticket.addProperty("alt", l.redCount == 3 && l.isDigits() ? String.join(",", red) : "");
            list.add(ticket);
        }
        JsonObject reply = StandinServer.ok(list);
        reply.addProperty("issue", l.nextIssue());
        reply.addProperty("open_time", l.openTime(l.nextDate()));
        return reply;
    }

    // ---------------------------------------------------------------------------------------
    // v6/shrink/filter/<key>: body {nums, nums_type, conditions:[{key, name, exclude, content:[{key, name, data}]}]}

    /** the value of a number (its digits) under a condition key */
    static String attribute(String key, int[] n) {
        int sum = 0, max = 0, min = 9, odd = 0, big = 0;
        Set<Integer> distinct = new LinkedHashSet<>();
        for (int d : n) {
            sum += d;
            max = Math.max(max, d);
            min = Math.min(min, d);
            odd += d % 2;
            big += d >= 5 ? 1 : 0;
            distinct.add(d);
        }
        switch (key) {
            case "hezhi":
                return Integer.toString(sum);
            case "hezhiwei":
                return Integer.toString(sum % 10);
            case "kuadu":
                return Integer.toString(max - min);
            case "jiou":
                return odd + ":" + (n.length - odd);
            case "daxiao":
                return big + ":" + (n.length - big);
            case "chongfu":
                return Integer.toString(n.length - distinct.size());
            default:
                if (key.matches("\\d")) {
                    int p = Integer.parseInt(key);
                    return p < n.length ? Integer.toString(n[p]) : "";
                }
                return null;
        }
    }

    /** whether a number meets one content entry: its attribute is one of data (for unknown keys: holds one of the digits in data) */
    static boolean meets(JsonObject entry, int[] n) {
        String key = entry.has("key") ? entry.get("key").getAsString() : "";
        Set<String> values = new LinkedHashSet<>();
        if (entry.has("data")) {
            for (JsonElement v : entry.getAsJsonArray("data")) {
                values.add(v.getAsString());
            }
        }
        if (values.isEmpty()) {
            return true;
        }
        String a = attribute(key, n);
        if (a != null) {
            return values.contains(a);
        }
        for (int d : n) {
            if (values.contains(Integer.toString(d))) {
                return true;
            }
        }
        return false;
    }

    /**
     * the tickets of the picked numbers: one digit set per position ("12,345,6,...", a single
     * ticket with nums_type 0 or a compound one with 1, as the app's pickers and number library
     * send them), or whole tickets ("1234;5678" or one per line)
     */
    static List<int[]> tickets(String nums, int type) {
        List<int[]> out = new ArrayList<>();
        if (!nums.matches("(?s).*[;\\n|].*")) {
            String[] parts = nums.split("\\+")[0].split(",");
            out.add(new int[0]);
            for (String part : parts) {
                List<int[]> grown = new ArrayList<>();
                for (int[] t : out) {
                    for (char c : part.trim().toCharArray()) {
                        if (Character.isDigit(c)) {
                            int[] g = Arrays.copyOf(t, t.length + 1);
                            g[t.length] = c - '0';
                            grown.add(g);
                        }
                    }
                }
                out = grown;
            }
            return out;
        }
        for (String t : nums.split("[;\\n|]")) {
            String digits = t.replaceAll("[^0-9]", "");
            if (!digits.isEmpty()) {
                int[] n = new int[digits.length()];
                for (int i = 0; i < n.length; i++) {
                    n[i] = digits.charAt(i) - '0';
                }
                out.add(n);
            }
        }
        return out;
    }

    /**
     * Reply: {status, before_shrink, after_shrink, shrink_rate, data:{"<ticket, digits
     * comma-separated>": {"<condition name>": {"<content name>": value}}}}: the tickets that pass
     * every condition (a condition passes when one of its content entries is met, or none when it
     * excludes).
     */
    JsonObject shrink(StandinServer.Request r) {
        if (!r.path.startsWith("v6/shrink/filter/")) {
            throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
        server.lottery.lottery(r.rest("v6/shrink/filter/")[0]);
        JsonObject body;
        try {
            body = new JsonParser().parse(r.bodyText()).getAsJsonObject();
        } catch (Exception e) {
            throw new StandinServer.ApiError(1, "筛选内容有误");
        }
        List<int[]> tickets = tickets(body.has("nums") ? body.get("nums").getAsString() : "",
                body.has("nums_type") ? body.get("nums_type").getAsInt() : 0);
        JsonArray conditions = body.has("conditions") ? body.getAsJsonArray("conditions") : new JsonArray();
        JsonObject kept = new JsonObject();
        for (int[] n : tickets) {
            boolean pass = true;
            JsonObject detail = new JsonObject();
            for (JsonElement ce : conditions) {
                JsonObject c = ce.getAsJsonObject();
                boolean exclude = c.has("exclude") && (c.get("exclude").isJsonPrimitive()
                        && (c.get("exclude").getAsJsonPrimitive().isBoolean() ? c.get("exclude").getAsBoolean()
                        : "1".equals(c.get("exclude").getAsString())));
                boolean met = false;
                JsonObject values = new JsonObject();
                JsonArray entries = c.has("content") ? c.getAsJsonArray("content") : new JsonArray();
                for (JsonElement ee : entries) {
                    JsonObject e = ee.getAsJsonObject();
                    met |= meets(e, n);
                    String key = e.has("key") ? e.get("key").getAsString() : "";
                    String a = attribute(key, n);
                    values.addProperty(e.has("name") ? e.get("name").getAsString() : key, a == null ? "" : a);
                }
                if (entries.size() == 0) {
                    met = true;
                }
                if (met == exclude) {
                    pass = false;
                    break;
                }
                detail.add(c.has("name") ? c.get("name").getAsString() : "", values);
            }
            if (pass) {
                StringBuilder k = new StringBuilder();
                for (int d : n) {
                    k.append(k.length() > 0 ? "," : "").append(d);
                }
                kept.add(k.toString(), detail);
            }
        }
        JsonObject reply = StandinServer.ok(kept);
        reply.addProperty("before_shrink", Integer.toString(tickets.size()));
        reply.addProperty("after_shrink", Integer.toString(kept.size()));
        reply.addProperty("shrink_rate", tickets.isEmpty() ? "0%"
                : (100 - kept.size() * 100 / tickets.size()) + "%");
        return reply;
    }
}
