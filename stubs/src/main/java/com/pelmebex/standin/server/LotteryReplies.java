package com.pelmebex.standin.server;

/*
 * Stand-in for the backend's lottery-data service: computes the replies of v6/lotterynums/* and
 * v6/lottery/* (config, latest, lists by issue, detail, next issue, miss values, trend data) from
 * the draw history in DrawStore.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LotteryReplies {

    /** draws per page of v6/lotterynums/list */
    public static final int PAGE_SIZE = 20;

    private final DrawStore store;

    public LotteryReplies(DrawStore store) {
        this.store = store;
    }

    DrawStore.Lottery lottery(String key) {
        DrawStore.Lottery l = store.get(key);
        if (l == null) {
            throw new StandinServer.ApiError(1, "彩种不存在: " + key);
        }
        return l;
    }

    /** One draw as the app's LotteryConfig.parseOpen / parseInto read it. */
    public JsonObject draw(DrawStore.Lottery l, DrawStore.Draw d) {
        JsonObject o = new JsonObject();
        o.addProperty("key", l.key);
        o.addProperty("name", l.name);
        o.addProperty("issue", d.issue);
        long open = l.openTime(d.date);
        o.addProperty("open_time", open);
        o.addProperty("time", open * 1000);
        o.addProperty("result", d.result);
        o.addProperty("extra", d.trial);
        o.addProperty("sales", Long.toString(d.sales));
        o.addProperty("money", Long.toString(d.sales));
        o.addProperty("balance", Long.toString(d.pool));
        JsonArray detail = new JsonArray();
        for (int i = 0; i < l.prizes.length; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("name", l.prizes[i]);
            p.addProperty("count", d.counts[i]);
            p.addProperty("money", Long.toString(d.money[i]));
            detail.add(p);
        }
        o.add("detail", detail);
        return o;
    }

    /** the latest draw, with the seconds left until the next one */
    JsonObject latestDraw(DrawStore.Lottery l) {
        JsonObject o = draw(l, l.latest());
        long left = l.openTime(l.nextDate()) - System.currentTimeMillis() / 1000;
        o.addProperty("time_to_next", Math.max(0, left));
        o.addProperty("next_issue", l.nextIssue());
        return o;
    }

    // v6/lotterynums/config: the lotteries, how their results read and their draw weekdays (1 Monday to 7 Sunday)
    public JsonObject config() {
        JsonArray list = new JsonArray();
        for (DrawStore.Lottery l : store.lotteries.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("key", l.key);
            o.addProperty("name", l.name);
            o.addProperty("kind", l.kind);
            o.addProperty("red_count", l.redCount);
            o.addProperty("blue_count", l.blueCount);
            o.addProperty("date_pattern", "yyyy-MM-dd");
            o.addProperty("group", l.group);
            o.addProperty("issuer", l.issuer());
            o.addProperty("week_days", Arrays.toString(l.weekdays).replaceAll("[\\[\\] ]", ""));
            list.add(o);
        }
        JsonObject reply = StandinServer.ok(list);
        JsonObject page = new JsonObject();
        page.addProperty("title", "开奖大厅");
        page.addProperty("description", "");
        page.addProperty("image", "");
        page.addProperty("url", "");
        page.addProperty("enabled", false);
        page.addProperty("position", -1);
        page.addProperty("type", "default");
        page.add("show", new JsonArray());
        reply.add("page_config", page);
        return reply;
    }

    // v6/lotterynums/latest/all: {group: [{title, results:[draw]}]}
    public JsonObject latestAll() {
        JsonObject out = new JsonObject();
        out.add("quanguo", new JsonArray());
        out.add("difang", new JsonArray());
        out.add("gaopin", new JsonArray());
        for (DrawStore.Lottery l : store.lotteries.values()) {
            JsonArray panels = out.getAsJsonArray(l.group);
            String title = "quanguo".equals(l.group) ? l.issuer() : "华东";
            JsonObject panel = null;
            for (int i = 0; i < panels.size(); i++) {
                if (title.equals(panels.get(i).getAsJsonObject().get("title").getAsString())) {
                    panel = panels.get(i).getAsJsonObject();
                }
            }
            if (panel == null) {
                panel = new JsonObject();
                panel.addProperty("title", title);
                panel.add("results", new JsonArray());
                panels.add(panel);
            }
            panel.getAsJsonArray("results").add(latestDraw(l));
        }
        return out;
    }

    // /v6/lotterynums/latest?keys=a,b
    public JsonArray latest(String keys) {
        JsonArray list = new JsonArray();
        for (String key : keys.split(",")) {
            DrawStore.Lottery l = store.get(key.trim());
            if (l != null) {
                list.add(latestDraw(l));
            }
        }
        return list;
    }

    /**
     * v6/lotterynums/list/<key>[/<n>]: newest first. No n (or -1): the latest page. n below 1000:
     * the latest n draws. Otherwise n is an issue: the page of draws up to that issue. "cursor" is
     * the issue of the page's oldest draw when older draws exist, else 0; the app asks for
     * cursor - 1 next.
     */
    public JsonObject list(String key, long n) {
        DrawStore.Lottery l = lottery(key);
        List<DrawStore.Draw> draws = l.draws;
        int end = draws.size();
        int size = PAGE_SIZE;
        if (n == 0) {
            end = 0;
        } else if (n > 0 && n < 1000) {
            size = (int) n;
        } else if (n >= 1000) {
            end = 0;
            while (end < draws.size() && Long.parseLong(draws.get(end).issue) <= n) {
                end++;
            }
        }
        int start = Math.max(0, end - size);
        JsonArray page = new JsonArray();
        for (int i = end - 1; i >= start; i--) {
            page.add(draw(l, draws.get(i)));
        }
        JsonObject reply = StandinServer.ok(page);
        reply.addProperty("cursor", start > 0 ? Long.parseLong(draws.get(start).issue) : 0);
        return reply;
    }

    /**
     * v6/lotterynums/detail/<key>/<issue>: the draw with "neighbours" [next, previous] ("" where
     * there is none). Without an issue: the latest draw of the key.
     */
    public JsonObject detail(String key, String issue) {
        DrawStore.Lottery l = lottery(key);
        if (issue == null) {
            // the draw status the detail page polls: "preopen" with a countdown on the next draw's
            // day before its time, else "opened" with the latest draw (the stand-in has no live
            // draw, so never "opening")
            JsonObject latest = latestDraw(l);
            JsonObject reply = StandinServer.ok(latest);
            long left = latest.get("time_to_next").getAsLong();
            boolean due = left > 0 && l.nextDate().equals(StandinServer.today());
            reply.addProperty("open_status", due ? "preopen" : "opened");
            reply.addProperty("next_issue", l.nextIssue());
            // in milliseconds, as the page formats it
            reply.addProperty("next_open_time", l.openTime(l.nextDate()) * 1000);
            reply.addProperty("time_to_next", left);
            return reply;
        }
        int i = l.indexOf(issue);
        if (i < 0) {
            throw new StandinServer.ApiError(1, "没有这一期: " + issue);
        }
        JsonObject one = draw(l, l.draws.get(i));
        // the issue number the detail page keeps and steps from
        one.addProperty("issue_no", issue);
        JsonObject reply = StandinServer.ok(one);
        JsonArray n = new JsonArray();
        n.add(i + 1 < l.draws.size() ? l.draws.get(i + 1).issue : "");
        n.add(i > 0 ? l.draws.get(i - 1).issue : "");
        reply.add("neighbours", n);
        return reply;
    }

    // v6/lotterynums/batch?key=&issues=a,b,c
    public JsonArray batch(String key, String issues) {
        DrawStore.Lottery l = lottery(key);
        JsonArray list = new JsonArray();
        for (String issue : issues.split("[,;| ]")) {
            int i = l.indexOf(issue.trim());
            if (i >= 0) {
                list.add(draw(l, l.draws.get(i)));
            }
        }
        return list;
    }

    // v6/lotterynums/recentlist?lottery_key=&count=
    public JsonArray recent(String key, int count) {
        DrawStore.Lottery l = lottery(key);
        JsonArray list = new JsonArray();
        for (int i = l.draws.size() - 1; i >= 0 && list.size() < count; i--) {
            list.add(draw(l, l.draws.get(i)));
        }
        return list;
    }

    // v6/lottery/nextissue?key=
    public JsonObject nextIssue(String key) {
        DrawStore.Lottery l = lottery(key);
        JsonObject o = new JsonObject();
        o.addProperty("key", l.key);
        o.addProperty("issue", l.nextIssue());
        o.addProperty("date", l.nextDate().toString());
        o.addProperty("open_time", l.openTime(l.nextDate()));
        return o;
    }

    // v6/lottery/sameweek?key=&week= (1 Monday ... 7 or 0 Sunday): newest first
    public JsonArray sameWeek(String key, int week) {
        DrawStore.Lottery l = lottery(key);
        int w = week == 0 ? 7 : week;
        JsonArray list = new JsonArray();
        for (int i = l.draws.size() - 1; i >= 0; i--) {
            if (l.draws.get(i).date.getDayOfWeek().getValue() == w) {
                list.add(draw(l, l.draws.get(i)));
            }
        }
        return list;
    }

    // v6/lottery/sameissue?key=&issue=: the draws of other years with the same number in the year
    public JsonArray sameIssue(String key, String issue) {
        DrawStore.Lottery l = lottery(key);
        String tail = issue.length() >= 3 ? issue.substring(issue.length() - 3) : issue;
        JsonArray list = new JsonArray();
        for (int i = l.draws.size() - 1; i >= 0; i--) {
            DrawStore.Draw d = l.draws.get(i);
            if (d.issue.endsWith(tail) && !d.issue.equals(issue)) {
                list.add(draw(l, d));
            }
        }
        return list;
    }

    // ---- miss values ----

    /** The zones of a lottery: name, labels, and which positions of a result belong to it (-1 = any red, -2 = any blue). */
    static class Zone {
        String name;
        List<String> labels;
        int position;

        Zone(String name, List<String> labels, int position) {
            this.name = name;
            this.labels = labels;
            this.position = position;
        }

        boolean hit(DrawStore.Lottery l, String[] nums, String label) {
            if (position >= 0) {
                return position < nums.length && norm(nums[position]).equals(norm(label));
            }
            int from = position == -1 ? 0 : l.redCount;
            int to = position == -1 ? l.redCount : l.redCount + l.blueCount;
            for (int i = from; i < to && i < nums.length; i++) {
                if (norm(nums[i]).equals(norm(label))) {
                    return true;
                }
            }
            return false;
        }

        int count(DrawStore.Lottery l, String[] nums, String label) {
            int from = position >= 0 ? position : position == -1 ? 0 : l.redCount;
            int to = position >= 0 ? position + 1 : position == -1 ? l.redCount : l.redCount + l.blueCount;
            int c = 0;
            for (int i = from; i < to && i < nums.length; i++) {
                if (norm(nums[i]).equals(norm(label))) {
                    c++;
                }
            }
            return c;
        }

        static String norm(String s) {
            try {
                return Integer.toString(Integer.parseInt(s));
            } catch (NumberFormatException e) {
                return s;
            }
        }
    }

    static final String[] POSITIONS = {"第1位", "第2位", "第3位", "第4位", "第5位", "第6位", "第7位"};

    List<Zone> zones(DrawStore.Lottery l) {
        List<Zone> zones = new ArrayList<>();
        if (l.isDigits()) {
            for (int i = 0; i < l.redCount; i++) {
                zones.add(new Zone(POSITIONS[i], l.redLabels(), i));
            }
            if (l.isZodiac()) {
                zones.add(new Zone("生肖", l.blueLabels(), l.redCount));
            }
        } else if ("qilecai".equals(l.key)) {
            zones.add(new Zone("基码", l.redLabels(), -1));
            zones.add(new Zone("特码", l.blueLabels(), -2));
        } else {
            zones.add(new Zone("红球", l.redLabels(), -1));
            zones.add(new Zone("蓝球", l.blueLabels(), -2));
        }
        return zones;
    }

    /** draws since each label last came up in the zone, counted up to (not including) draw index "upTo" */
    int[] missBefore(DrawStore.Lottery l, Zone z, int upTo) {
        int[] miss = new int[z.labels.size()];
        Arrays.fill(miss, -1);
        for (int i = upTo - 1, age = 0; i >= 0; i--, age++) {
            String[] nums = l.draws.get(i).numbers();
            for (int j = 0; j < miss.length; j++) {
                if (miss[j] < 0 && z.hit(l, nums, z.labels.get(j))) {
                    miss[j] = age;
                }
            }
        }
        for (int j = 0; j < miss.length; j++) {
            if (miss[j] < 0) {
                miss[j] = upTo;
            }
        }
        return miss;
    }

    // v6/lottery/miss?key=&style=: {groups:[{name, details:[{name, nums:[miss per label]}]}]}
    public JsonObject miss(String key) {
        DrawStore.Lottery l = lottery(key);
        JsonArray groups = new JsonArray();
        for (Zone z : zones(l)) {
            JsonObject g = new JsonObject();
            g.addProperty("name", z.name);
            JsonArray labels = new JsonArray();
            z.labels.forEach(labels::add);
            g.add("labels", labels);
            JsonObject detail = new JsonObject();
            detail.addProperty("name", "当前遗漏");
            JsonArray nums = new JsonArray();
            for (int m : missBefore(l, z, l.draws.size())) {
                nums.add(m);
            }
            detail.add("nums", nums);
            JsonArray details = new JsonArray();
            details.add(detail);
            g.add("details", details);
            groups.add(g);
        }
        JsonObject o = new JsonObject();
        o.addProperty("key", l.key);
        o.addProperty("issue", l.latest().issue);
        o.add("groups", groups);
        return o;
    }

    // ---- trend charts ----

    // v6/lottery/trend?lotteryKey=: the charts of a lottery, [{title, group}]
    public JsonArray trendList(String key) {
        DrawStore.Lottery l = lottery(key);
        JsonArray list = new JsonArray();
        List<Zone> zones = zones(l);
        if (l.isDigits()) {
            list.add(entry("基本走势", "jiben"));
        } else {
            list.add(entry(zones.get(0).name + "走势", "red"));
            list.add(entry(zones.get(1).name + "走势", "blue"));
        }
        if (l.isZodiac()) {
            list.add(entry("生肖走势", "blue"));
        }
        list.add(entry("和值跨度", "hezhi"));
        return list;
    }

    static JsonObject entry(String title, String group) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("group", group);
        return o;
    }

    /**
     * v6/lottery/trendgroup?lotteryKey=&trendGroup=&amount=: the last "amount" draws (oldest
     * first) as columns. Each column: {type: "text"|"ball", name, labels, color, rows}; a row is
     * one draw, a list of [text, flag] cells: flag "1" = came up (text = the number; a count above
     * 1 is the flag instead), "0" = missed (text = draws since it last came up).
     */
    public JsonObject trendGroup(String key, String group, int amount) {
        DrawStore.Lottery l = lottery(key);
        int end = l.draws.size();
        int start = Math.max(0, end - Math.max(1, amount));
        JsonArray columns = new JsonArray();

        JsonArray issues = new JsonArray();
        JsonArray results = new JsonArray();
        for (int i = start; i < end; i++) {
            issues.add(row(cell(l.draws.get(i).issue, "1")));
            results.add(row(cell(l.draws.get(i).result, "1")));
        }
        columns.add(column("text", "期号", new ArrayList<>(), "", issues));
        columns.add(column("text", "开奖号码", new ArrayList<>(), "", results));

        List<Zone> zones = zones(l);
        List<Zone> shown = new ArrayList<>();
        String color = "red";
        if ("jiben".equals(group)) {
            shown.addAll(l.isZodiac() ? zones.subList(0, zones.size() - 1) : zones);
        } else if ("red".equals(group)) {
            shown.add(zones.get(0));
        } else if ("blue".equals(group)) {
            shown.add(zones.get(zones.size() - 1));
            color = "blue";
        } else if (!"hezhi".equals(group)) {
            throw new StandinServer.ApiError(1, "走势不存在: " + group);
        }
        for (Zone z : shown) {
            JsonArray rows = new JsonArray();
            int[] miss = missBefore(l, z, start);
            for (int i = start; i < end; i++) {
                String[] nums = l.draws.get(i).numbers();
                JsonArray row = new JsonArray();
                for (int j = 0; j < z.labels.size(); j++) {
                    int c = z.count(l, nums, z.labels.get(j));
                    if (c > 0) {
                        row.add(cell(z.labels.get(j), c > 1 ? Integer.toString(c) : "1"));
                        miss[j] = 0;
                    } else {
                        miss[j]++;
                        row.add(cell(Integer.toString(miss[j]), "0"));
                    }
                }
                rows.add(row);
            }
            columns.add(column("ball", z.name, z.labels, color, rows));
        }
        if ("hezhi".equals(group)) {
            JsonArray sum = new JsonArray();
            JsonArray span = new JsonArray();
            JsonArray odd = new JsonArray();
            JsonArray big = new JsonArray();
            for (int i = start; i < end; i++) {
                String[] nums = l.draws.get(i).numbers();
                int s = 0, max = Integer.MIN_VALUE, min = Integer.MAX_VALUE, odds = 0, bigs = 0;
                for (int j = 0; j < l.redCount; j++) {
                    int v = Integer.parseInt(nums[j]);
                    s += v;
                    max = Math.max(max, v);
                    min = Math.min(min, v);
                    odds += v % 2;
                    bigs += v > (l.redMin + l.redMax) / 2 ? 1 : 0;
                }
                sum.add(row(cell(Integer.toString(s), "1")));
                span.add(row(cell(Integer.toString(max - min), "1")));
                odd.add(row(cell(odds + ":" + (l.redCount - odds), "1")));
                big.add(row(cell(bigs + ":" + (l.redCount - bigs), "1")));
            }
            columns.add(column("text", "和值", new ArrayList<>(), "", sum));
            columns.add(column("text", "跨度", new ArrayList<>(), "", span));
            columns.add(column("text", "奇偶比", new ArrayList<>(), "", odd));
            columns.add(column("text", "大小比", new ArrayList<>(), "", big));
        }
        JsonObject o = new JsonObject();
        o.addProperty("key", l.key);
        o.addProperty("group", group);
        o.addProperty("next_issue", l.nextIssue());
        o.add("columns", columns);
        return o;
    }

    static JsonArray cell(String text, String flag) {
        JsonArray c = new JsonArray();
        c.add(text);
        c.add(flag);
        return c;
    }

    static JsonArray row(JsonArray onlyCell) {
        JsonArray r = new JsonArray();
        r.add(onlyCell);
        return r;
    }

    static JsonObject column(String type, String name, List<String> labels, String color, JsonArray rows) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("name", name);
        JsonArray a = new JsonArray();
        labels.forEach(a::add);
        o.add("labels", a);
        o.addProperty("color", color);
        // how the app draws the cells: ball colours by zone, plain text otherwise
        o.addProperty("primary_color", "blue".equals(color) ? "#3a76e8" : "red".equals(color) ? "#e83e3e" : "");
        o.addProperty("secondary_color", "blue".equals(color) ? "#a9c4f5" : "red".equals(color) ? "#f5a9a9" : "");
        o.addProperty("text_color", "ball".equals(type) ? "#ffffff" : "#333333");
        o.addProperty("background_color", "#ffffff");
        o.add("rows", rows);
        return o;
    }
}
