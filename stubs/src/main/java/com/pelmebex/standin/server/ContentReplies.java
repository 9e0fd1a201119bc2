/*
 * Answers the app's content calls (tool lists, article lists, prize spread by province, draw
 * videos, push landing entries and riddles) with JSON built from the parsed content data and the
 * draw history, and serves pictures and HTML pages over plain HTTP contexts. The constructor
 * routes the JSON calls through the server's router and fills two tables, pages (web-view pages by
 * API path) and pictures (image makers by kind). attach must run afterwards to add the contexts
 * that read those tables. The read and share counters are concurrent maps written by the page and
 * share handlers and read by every article list, so opening an article raises the read_count later
 * lists report. Unknown paths raise ApiError 404, and unknown articles or issues raise ApiError 1.
 */
package com.pelmebex.standin.server;

/*
 * Stand-in for the backend's content service: the home page's tool list, the information
 * (article) lists and pages, the prize distribution by province, the draw videos, the push
 * landing list, the picture and word riddles, and the files those replies point at (pictures and
 * pages under /files/). Computed from the draw history (DrawStore) and our own content data
 * (content-data.json); read counts and shares are counted here.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds no per-request state beyond the two counters, so one instance serves every request; the
 * draw data it reads belongs to the server's DrawStore.
 */
public class ContentReplies {

    final StandinServer server;
    final DrawStore store;
    /** our content data: tools, articles, strip series, dreams, plays, experts, provinces */
    public final JsonObject data;
    /** article id → times read (articledetail) */
    public final Map<Integer, Integer> articleReads = new ConcurrentHashMap<>();
    /** article id → times shared (shareplus) */
    public final Map<Integer, Integer> articleShares = new ConcurrentHashMap<>();
    /** pages the app opens in a web view, by API path: query values → HTML body (title first line) */
    final Map<String, java.util.function.Function<Map<String, String>, String[]>> pages = new LinkedHashMap<>();
    /** picture makers for /files/<kind>/<name>.png, by kind */
    final Map<String, java.util.function.Function<String, BufferedImage>> pictures = new HashMap<>();

    public ContentReplies(StandinServer server) {
        this.server = server;
        // Taken from the server before anything is routed, since pubTime, article and schoolPage
        // read it directly.
        this.store = server.draws;
        this.data = StandinServer.readJson("content-data.json");
        // Routes are matched by prefix, so each handler checks the full path itself and throws 404
        // for any path under its prefix that it does not know; the chatroom prefix shares the live
        // handler.
        server.route("v7/assist_tools/", this::tools);
        server.route("v7/information/", this::information);
        server.route("v7/provinces/", this::provinces);
        server.route("v6/live/", this::live);
        server.route("v6/chatroom/", this::live);
        server.route("v7/pushlanding/", this::pushLanding);
        server.route("v7/tuzimi/", this::riddles);
        // Only page paths present when attach runs get an HTTP context, so entries added later are
        // never served.
        pages.put("v7/information/articledetail", this::articlePage);
        pages.put("v7/predict/predictcountinstruction", q -> {
            StringBuilder b = new StringBuilder("<h1>命中统计说明</h1>");
            for (JsonElement p : data.getAsJsonArray("instruction")) {
                b.append("<p>").append(p.getAsString()).append("</p>");
            }
            return new String[]{"命中统计说明", b.toString()};
        });
        pictures.put("article", name -> solid(new Color(0x3A, 0x76, 0xE8), name));
        pictures.put("icon", name -> solid(new Color(0xE8, 0x8A, 0x3A), name));
        pictures.put("dream", name -> solid(new Color(0x8A, 0x4F, 0xD8), name));
        // Riddle picture names are "<key>-<issue>", and only the part after the last '-' is drawn;
        // for example, "n7xingcai-123" shows issue 123 followed by the fixed suffix.
        pictures.put("riddle", name -> solid(new Color(0xD8, 0x3A, 0x3A), name.substring(name.lastIndexOf('-') + 1) + "期图谜"));
    }

    /** Adds the /files/ context (pictures and pages) and the pages the app opens in a web view. */
    public void attach(HttpServer http) {
        // HttpServer picks the context with the longest matching prefix, so the weblogin context
        // wins over any shorter /api/ page context.
        http.createContext("/files/", this::serveFile);
        http.createContext("/api/v1/user/weblogin", this::webLogin);
        // Each page gets a context on its own path; because contexts match by prefix, deeper paths
        // reach serveFile too, which walks them back to the page key.
        for (String path : pages.keySet()) {
            http.createContext("/api/" + path, this::serveFile);
        }
    }

    String[] articlePage(Map<String, String> q) {
        // A missing id becomes -1, which articleById rejects with an ApiError; that exception,
        // like a NumberFormatException from a non-numeric id, is a RuntimeException that serveFile
        // answers with 404.
        JsonObject a = articleById(Integer.parseInt(q.getOrDefault("id", "-1")));
        // The read is counted before the page is built, so every fetch of the page counts, keyed
        // by the article's own id.
        articleReads.merge(a.get("id").getAsInt(), 1, Integer::sum);
        StringBuilder b = new StringBuilder("<h1>" + a.get("title").getAsString() + "</h1><p>"
                + a.get("author_name").getAsString() + "</p>");
        for (JsonElement p : a.getAsJsonArray("paragraphs")) {
            b.append("<p>").append(p.getAsString()).append("</p>");
        }
        return new String[]{a.get("title").getAsString(), b.toString()};
    }

    static String base(StandinServer.Request r) {
        // Built from the request's host, so every picture and page URL points back at whatever
        // address the app used to reach the server.
        return "http://" + r.host;
    }

    // ---------------------------------------------------------------------------------------
    // v7/assist_tools/gettools/<key>: [{name, tag?}] in our order; the app moves them to the front

    JsonObject tools(StandinServer.Request r) {
        // The first segment after the prefix is used as the lottery key.
        String[] s = r.rest("v7/assist_tools/gettools/");
        if (!r.path.startsWith("v7/assist_tools/gettools/") || s.length == 0) {
            throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
        JsonObject all = data.getAsJsonObject("tools");
        if (!all.has(s[0])) {
            throw new StandinServer.ApiError(1, "彩种不存在: " + s[0]);
        }
        // A copy is sent, so nothing later done to the reply can change the shared content data.
        return StandinServer.ok(all.getAsJsonArray(s[0]).deepCopy());
    }

    // ---------------------------------------------------------------------------------------
    // v7/information/...

    /** seconds since the epoch at which an article came out: its days_ago before the history's last day, 9:00 */
    long pubTime(JsonObject a) {
        // Counts back from the history's last day; for example, days_ago 2 gives two days before
        // store.end at 09:00 in DrawStore.ZONE, so publish times move with the draw history.
        java.time.LocalDate day = store.end.minusDays(a.get("days_ago").getAsInt());
        return day.atTime(9, 0).atZone(DrawStore.ZONE).toEpochSecond();
    }

    /** One article as the lists read it: {id, title, author_name, author_id, tag, read_count, share_count, author_pub_time, images:[url], video_src}. */
    JsonObject article(StandinServer.Request r, JsonObject a) {
        int id = a.get("id").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", a.get("title").getAsString());
        o.addProperty("author_name", a.get("author_name").getAsString());
        o.addProperty("author_id", a.get("author_id").getAsString());
        o.addProperty("tag", a.get("tag").getAsString());
        o.addProperty("lottery_key", a.get("lottery").getAsString());
        // Counters start empty, so an article never read or shared reports 0.
        o.addProperty("read_count", articleReads.getOrDefault(id, 0));
        o.addProperty("share_count", articleShares.getOrDefault(id, 0));
        o.addProperty("author_pub_time", pubTime(a));
        JsonArray images = new JsonArray();
        // The data holds a count, not URLs; for example, article 7 with images 2 gets 7-0.png and
        // 7-1.png, which serveFile hands to the "article" picture maker.
        for (int i = 0; i < a.get("images").getAsInt(); i++) {
            images.add(base(r) + "/files/article/" + id + "-" + i + ".png");
        }
        o.add("images", images);
        // A video link always points at the latest drawn issue's page for the article's lottery;
        // an article with video false gets an empty string.
        o.addProperty("video_src", a.get("video").getAsBoolean()
                ? base(r) + "/files/live/" + a.get("lottery").getAsString() + "-"
                + store.get(a.get("lottery").getAsString()).latest().issue + ".html" : "");
        return o;
    }

    /**
     * Rebuilt from the data on every call and kept in the file's order, which every list below
     * follows.
     */
    List<JsonObject> articles() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /**
     * Linear scan; the ApiError thrown when nothing matches is what shareplus and articlePage use
     * to reject unknown ids.
     */
    JsonObject articleById(int id) {
        for (JsonObject a : articles()) {
            if (a.get("id").getAsInt() == id) {
                return a;
            }
        }
        throw new StandinServer.ApiError(1, "文章不存在: " + id);
    }

    /** the authors of our articles, in first-seen order: user_id → name */
    Map<String, String> authors() {
        Map<String, String> m = new LinkedHashMap<>();
        for (JsonObject a : articles()) {
            // putIfAbsent keeps the first name seen for an author id if later articles spell it
            // differently.
            m.putIfAbsent(a.get("author_id").getAsString(), a.get("author_name").getAsString());
        }
        return m;
    }

    JsonObject information(StandinServer.Request r) {
        // Used as the page size by articlelist and expertsarticles; the other cases ignore it.
        int count = r.intParam("count", 20);
        switch (r.path) {
            case "v7/information/articlelist": {
                // newest first; tag "0" (or none) is every tag; author_pub_time is the cursor
                String tag = r.param("tag", "0");
                // A client passes the publish time of the last article it holds to get older ones;
                // 0 or a missing value turns the cursor off.
                long before = Long.parseLong(r.param("author_pub_time", "0"));
                JsonArray list = new JsonArray();
                for (JsonObject a : articles()) {
                    // tag "10" is the 七星彩 column that the home tab and its article page ask for
                    if (("0".equals(tag) || tag.equals(a.get("tag").getAsString())
                            || ("10".equals(tag) && "n7xingcai".equals(a.get("lottery").getAsString())))
                            && (before <= 0 || pubTime(a) < before) && list.size() < count) {
                        list.add(article(r, a));
                    }
                }
                return StandinServer.ok(list);
            }
            case "v7/information/expertsarticles": {
                String user = r.param("user_id", "");
                // Negative pages are clamped to the first page.
                int page = Math.max(0, r.intParam("page", 0));
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject a : articles()) {
                    if (user.equals(a.get("author_id").getAsString())) {
                        mine.add(a);
                    }
                }
                JsonArray list = new JsonArray();
                // Pages are counted from 0; for example, page 1 with count 20 returns that
                // author's articles 20 to 39, and a page past the end returns an empty list.
                for (int i = page * count; i < mine.size() && i < (page + 1) * count; i++) {
                    list.add(article(r, mine.get(i)));
                }
                return StandinServer.ok(list);
            }
            case "v7/information/followedarticles":
            case "v7/information/favsexperts": {
                // follows belong to a signed-in user; the stand-in holds none
                JsonObject reply = StandinServer.ok(new JsonArray());
                reply.add("followed_experts", new JsonArray());
                return reply;
            }
            case "v7/information/moreexperts": {
                JsonArray list = new JsonArray();
                // One entry per author in first-seen order; each entry rescans every article, so
                // the cost grows with authors times articles.
                for (Map.Entry<String, String> e : authors().entrySet()) {
                    int n = 0;
                    int reads = 0;
                    for (JsonObject a : articles()) {
                        if (e.getKey().equals(a.get("author_id").getAsString())) {
                            n++;
                            reads += articleReads.getOrDefault(a.get("id").getAsInt(), 0);
                        }
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("user_id", e.getKey());
                    o.addProperty("name", e.getValue());
                    o.addProperty("icon", base(r) + "/files/icon/" + e.getKey() + ".png");
                    o.addProperty("descriptions", "发表" + n + "篇文章");
                    // Reported as fans_count, but the value is the total reads of the author's
                    // articles.
                    o.addProperty("fans_count", reads);
                    list.add(o);
                }
                JsonObject reply = StandinServer.ok(list);
                reply.add("followed_experts", new JsonArray());
                return reply;
            }
            case "v7/information/shareplus": {
                int id = r.intParam("article_id", -1);
                // Validates the id first, so an unknown article throws before the counter map is
                // touched.
                articleById(id);
                JsonObject o = new JsonObject();
                // merge returns the new total, so the first share of an article answers 1.
                o.addProperty("share_count", articleShares.merge(id, 1, Integer::sum));
                return StandinServer.ok(o);
            }
            default:
                throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
    }

    // ---------------------------------------------------------------------------------------
    // v7/provinces/lotteryinfo (issue, key): [{name, count, money, details:[{province, sale, noteNumber}]}]
    // one entry per prize level; the winners of the draw and its sales spread over the provinces

    JsonObject provinces(StandinServer.Request r) {
        // startsWith, so paths with a suffix after lotteryinfo are accepted too.
        if (!r.path.startsWith("v7/provinces/lotteryinfo")) {
            throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
        String key = r.param("key", "");
        DrawStore.Lottery l = server.lottery.lottery(key);
        // With no issue parameter the latest draw is used; indexOf gives a negative value for an
        // issue not in the history.
        int i = l.indexOf(r.param("issue", l.latest().issue));
        if (i < 0) {
            throw new StandinServer.ApiError(1, "没有这一期: " + r.param("issue", ""));
        }
        DrawStore.Draw d = l.draws.get(i);
        JsonArray provinces = data.getAsJsonArray("provinces");
        // Seeded from the lottery key plus issue, so the same draw always gets the same spread;
        // the one generator feeds the sales weights and then each prize level in order, so
        // reordering those steps changes every number.
        Random random = new Random((key + d.issue).hashCode());
        // sales share per province, fixed for the draw
        long[] sale = new long[provinces.size()];
        long total = 0;
        for (int p = 0; p < sale.length; p++) {
            // Each province gets a weight from 1 to 100, so no province has a zero share from
            // weighting alone.
            sale[p] = 1 + random.nextInt(100);
            total += sale[p];
        }
        long given = 0;
        for (int p = 0; p < sale.length; p++) {
            // Each province gets the floor of sales times weight over total, and the last takes
            // the remainder so the shares add up to d.sales exactly; for example, sales 1000 with
            // weights 1, 1, 1 give 333, 333 and 334.
            sale[p] = p == sale.length - 1 ? d.sales - given : d.sales * sale[p] / total;
            given += sale[p];
        }
        JsonArray list = new JsonArray();
        for (int level = 0; level < l.prizes.length; level++) {
            int[] notes = new int[provinces.size()];
            for (int n = 0; n < d.counts[level]; n++) {
                // a winner is more likely where more was sold
                long pick = (long) (random.nextDouble() * d.sales);
                int p = 0;
                // The loop never goes past the last province, so it catches any leftover; with
                // zero sales every pick is 0, no share exceeds it, and all winners land in the
                // last province.
                while (p < sale.length - 1 && pick >= sale[p]) {
                    pick -= sale[p];
                    p++;
                }
                notes[p]++;
            }
            JsonArray details = new JsonArray();
            for (int p = 0; p < notes.length; p++) {
                JsonObject o = new JsonObject();
                o.addProperty("province", provinces.get(p).getAsString());
                o.addProperty("sale", sale[p]);
                o.addProperty("noteNumber", notes[p]);
                details.add(o);
            }
            JsonObject w = new JsonObject();
            w.addProperty("name", l.prizes[level]);
            w.addProperty("issue", d.issue);
            w.addProperty("count", d.counts[level]);
            // The prize money is sent as a string.
            w.addProperty("money", Long.toString(d.money[level]));
            w.add("details", details);
            list.add(w);
        }
        return StandinServer.ok(list);
    }

    // ---------------------------------------------------------------------------------------
    // v6/live/livevideo?lottery=&issue=, v6/live/livevideos?lottery=&page=&count=,
    // v6/chatroom/nextissuecountdown?lottery=

    /** the video of draw index; index draws.size() is the coming issue's, live */
    JsonObject video(StandinServer.Request r, DrawStore.Lottery l, int index) {
        // One past the last draw stands for the coming issue, whose time and issue come from
        // nextDate and nextIssue instead of the history.
        boolean coming = index == l.draws.size();
        String issue = coming ? l.nextIssue() : l.draws.get(index).issue;
        JsonObject o = new JsonObject();
        // Ids start at 1, so draw index 0 has id 1 and the coming issue has id draws.size() + 1.
        o.addProperty("id", index + 1);
        o.addProperty("open_time", (int) l.openTime(coming ? l.nextDate() : l.draws.get(index).date));
        o.addProperty("issue", issue);
        o.addProperty("lottery", l.key);
        o.addProperty("url", base(r) + "/files/live/" + l.key + "-" + issue + ".html");
        o.addProperty("live", coming);
        return o;
    }

    JsonObject live(StandinServer.Request r) {
        String key = r.param("lottery", "n7xingcai");
        DrawStore.Lottery l = server.lottery.lottery(key);
        JsonObject reply;
        switch (r.path) {
            case "v6/live/livevideo": {
                String issue = r.param("issue", l.latest().issue);
                // The coming issue maps to index draws.size(); any other issue missing from the
                // history gives a negative index and an error.
                int i = issue.equals(l.nextIssue()) ? l.draws.size() : l.indexOf(issue);
                if (i < 0) {
                    throw new StandinServer.ApiError(1, "没有这一期: " + issue);
                }
                reply = StandinServer.ok(video(r, l, i));
                break;
            }
            case "v6/live/livevideos": {
                int page = Math.max(0, r.intParam("page", 0));
                int count = r.intParam("count", 20);
                JsonArray list = new JsonArray();
                // Newest first, starting page pages back from the last draw; for example, with 50
                // draws, page 1 and count 20 run from index 29 down to 10. The coming issue is
                // never listed here.
                for (int i = l.draws.size() - 1 - page * count; i >= 0 && list.size() < count; i--) {
                    list.add(video(r, l, i));
                }
                reply = StandinServer.ok(list);
                break;
            }
            case "v6/chatroom/nextissuecountdown": {
                reply = StandinServer.ok(new JsonObject());
                // Seconds until the next draw opens, clamped to 0 once that time has passed.
                long left = l.openTime(l.nextDate()) - System.currentTimeMillis() / 1000;
                reply.addProperty("opentime_count_down", (int) Math.max(0, left));
                reply.addProperty("video_issue", l.nextIssue());
                // Returns early, so this reply does not get the string status set below.
                return reply;
            }
            default:
                throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
        // the video readers take the status as a string
        reply.addProperty("status", "0");
        return reply;
    }

    // ---------------------------------------------------------------------------------------
    // v7/pushlanding/getpushlanding?key=: [{title, type, idmodel}], the lottery's newest post (social), its
    // community room (socialmodel) and its articles (news)

    JsonObject pushLanding(StandinServer.Request r) {
        if (!r.path.equals("v7/pushlanding/getpushlanding")) {
            throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
        DrawStore.Lottery l = server.lottery.lottery(r.param("key", ""));
        JsonArray list = new JsonArray();
        SocialReplies.Post newest = null;
        // Holds the lock on server.social while reading its posts; a strict comparison keeps the
        // first post when publish times tie.
        synchronized (server.social) {
            for (SocialReplies.Post p : server.social.posts) {
                if (l.key.equals(p.lotteryKey) && (newest == null || p.publishTime > newest.publishTime)) {
                    newest = p;
                }
            }
        }
        if (newest != null) {
            JsonObject post = new JsonObject();
            post.addProperty("title", newest.content);
            post.addProperty("type", "social");
            post.addProperty("idmodel", newest.id);
            list.add(post);
        }
        JsonObject room = new JsonObject();
        room.addProperty("title", l.name + "讨论区");
        room.addProperty("type", "socialmodel");
        // The discussion room entry always has idmodel 0 and is listed even when the lottery has
        // no posts.
        room.addProperty("idmodel", 0);
        list.add(room);
        // Then every article of this lottery, in the data file's order.
        for (JsonObject a : articles()) {
            if (l.key.equals(a.get("lottery").getAsString())) {
                JsonObject o = new JsonObject();
                o.addProperty("title", a.get("title").getAsString());
                o.addProperty("type", "news");
                o.addProperty("idmodel", a.get("id").getAsInt());
                list.add(o);
            }
        }
        return StandinServer.ok(list);
    }

    // ---------------------------------------------------------------------------------------
    // v7/tuzimi/tuzimilist?count=&category=tuku|zimi&caizhong=&page= (from 0): a riddle per issue, the coming
    // one first, then the drawn ones newest first: [{id, issue, title, date, content, image_url}]; a picture
    // riddle (tuku) is drawn under /files/riddle/<key>-<issue>.png, a word riddle (zimi) is one of our verses

    JsonObject riddles(StandinServer.Request r) {
        if (!r.path.equals("v7/tuzimi/tuzimilist")) {
            throw new StandinServer.ApiError(404, "接口不存在: " + r.path);
        }
        DrawStore.Lottery l = server.lottery.lottery(r.param("caizhong", ""));
        // Any category other than "zimi", including a missing one, gives picture riddles.
        boolean picture = !"zimi".equals(r.param("category", "tuku"));
        JsonArray verses = data.getAsJsonArray("riddle_verses");
        int count = r.intParam("count", 20);
        JsonArray list = new JsonArray();
        // Position 0 is the coming issue and position i is draw draws.size() - i, so position 1 is
        // the latest; the bound <= draws.size() reaches the oldest draw. For example, page 1 with
        // count 20 starts at position 20.
        for (int i = r.intParam("page", 0) * count; list.size() < count && i <= l.draws.size(); i++) {
            String issue = i == 0 ? l.nextIssue() : l.draws.get(l.draws.size() - i).issue;
            JsonObject o = new JsonObject();
            o.addProperty("id", l.key + "-" + issue);
            o.addProperty("issue", issue);
            o.addProperty("title", l.name + issue + "期" + (picture ? "图谜" : "字谜"));
            o.addProperty("date", (i == 0 ? l.nextDate() : l.draws.get(l.draws.size() - i).date).toString());
            // The verse is picked by issue number modulo the verse count; for example, issue 123
            // with 10 verses gives verse 3, so an issue always gets the same verse.
            o.addProperty("content", picture ? "" : verses.get(Integer.parseInt(issue) % verses.size()).getAsString());
            o.addProperty("image_url", picture ? base(r) + "/files/riddle/" + l.key + "-" + issue + ".png" : "");
            list.add(o);
        }
        return StandinServer.ok(list);
    }

    // ---------------------------------------------------------------------------------------
    // files: /files/<kind>/<name>.png (pictures), /files/live/<key>-<issue>.html (a draw's page),
    // and the pages the app opens in a web view

    void serveFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        StandinServer.parseForm(ex.getRequestURI().getRawQuery(), q);
        byte[] out = null;
        String type = "text/html; charset=utf-8";
        try {
            if (path.startsWith("/api/")) {
                // a page serves its path and the paths under it (the rest goes in as "_rest")
                String key = path.substring(5).replaceAll("/+$", "");
                String full = key;
                // Drops one segment at a time until a page matches; for example,
                // /api/v7/information/articledetail/5 gives that page's key with _rest "/5". If
                // nothing matches, pages.get gives null and the resulting exception becomes a 404
                // below.
                while (!pages.containsKey(key) && key.contains("/")) {
                    key = key.substring(0, key.lastIndexOf('/'));
                }
                q.put("_rest", full.substring(key.length()));
                String[] p = pages.get(key).apply(q);
                out = page(p[0], p[1]);
            } else if (path.startsWith("/files/live/") && path.endsWith(".html")) {
                // The file name is "<key>-<issue>", split at the last '-'.
                String name = path.substring("/files/live/".length(), path.length() - 5);
                String key = name.substring(0, name.lastIndexOf('-'));
                String issue = name.substring(name.lastIndexOf('-') + 1);
                DrawStore.Lottery l = server.lottery.lottery(key);
                // The coming issue has no draw and shows its date with a live note; an issue
                // outside the history makes get fail and ends as 404.
                DrawStore.Draw d = issue.equals(l.nextIssue()) ? null : l.draws.get(l.indexOf(issue));
                out = page(l.name + issue, "<h1>" + l.name + "第" + issue + "期</h1><p>"
                        + (d == null ? l.nextDate() + "</p><p>直播中" : d.date + "</p><p>" + d.result) + "</p>");
            } else if (path.startsWith("/files/") && path.endsWith(".png")) {
                // For example, /files/article/7-0.png gives kind "article" and name "7-0"; a path
                // with no slash makes substring throw, which also ends as 404.
                String rest = path.substring("/files/".length(), path.length() - 4);
                int slash = rest.indexOf('/');
                java.util.function.Function<String, BufferedImage> maker = pictures.get(rest.substring(0, slash));
                if (maker != null) {
                    BufferedImage img = maker.apply(rest.substring(slash + 1));
                    if (img != null) {
                        ByteArrayOutputStream b = new ByteArrayOutputStream();
                        javax.imageio.ImageIO.write(img, "png", b);
                        out = b.toByteArray();
                        type = "image/png";
                    }
                }
            }
        } catch (RuntimeException e) {
            out = null;
        }
        ex.getResponseHeaders().set("Content-Type", out == null ? "text/plain" : type);
        // A length of -1 tells HttpServer there is no body.
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (out != null) {
                os.write(out);
            }
        }
    }

    /** api/v1/user/weblogin?action=<page>: signs the web page in (nothing to keep here) and sends the browser on to the page */
    void webLogin(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        StandinServer.parseForm(ex.getRequestURI().getRawQuery(), q);
        // With no action parameter the browser is sent to "/".
        ex.getResponseHeaders().set("Location", q.getOrDefault("action", "/"));
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    /** the lottery school's pages (/static/<page>.html, named as the app names them), by lottery key */
    static final Map<String, String> SCHOOL = new HashMap<>();

    static {
        SCHOOL.put("ssq.html", "shuangseqiu");
        SCHOOL.put("dlt.html", "daletou");
        SCHOOL.put("x3d.html", "fucai3d");
        SCHOOL.put("qlc.html", "qilecai");
        SCHOOL.put("qxc.html", "n7xingcai");
        SCHOOL.put("pl3.html", "pailie3");
        SCHOOL.put("pl5.html", "pailie5");
    }

    /**
     * Index 0 is blank, so weekday numbers 1 (Monday) to 7 (Sunday) index the table directly.
     */
    static final String[] WEEKDAYS = {"", "一", "二", "三", "四", "五", "六", "日"};

    /** A lottery's rules page, worked out from its rules and draws; null for a lottery we do not hold. */
    byte[] schoolPage(String file) {
        // A file name that is not in SCHOOL, or a lottery the store does not hold, gives null.
        DrawStore.Lottery l = SCHOOL.containsKey(file) ? store.lotteries.get(SCHOOL.get(file)) : null;
        if (l == null) {
            return null;
        }
        StringBuilder b = new StringBuilder("<h1>" + l.name + "玩法规则</h1><p>");
        // Digit games are described by position, and ball games by their red range plus a blue
        // range when blueCount is above 0.
        if (l.isDigits()) {
            b.append("每注由").append(l.redCount).append("位数字组成，每位从").append(l.redMin).append("～")
                    .append(l.redMax).append("中选择，按位与开奖号码相同即中奖。");
        } else {
            b.append("每注由").append(l.redCount).append("个红球号码(").append(l.redMin).append("～").append(l.redMax).append(")");
            if (l.blueCount > 0) {
                b.append("和").append(l.blueCount).append("个蓝球号码(").append(l.blueMin).append("～").append(l.blueMax).append(")");
            }
            b.append("组成。");
        }
        b.append("每注2元。</p><p>开奖日: 每周");
        for (int i = 0; i < l.weekdays.length; i++) {
            b.append(i > 0 ? "、" : "").append(WEEKDAYS[l.weekdays[i]]);
        }
        b.append(" ").append(l.openHm).append("</p><p>奖级: ").append(String.join("、", l.prizes)).append("</p><p>最近一期: 第")
                .append(l.latest().issue).append("期 ").append(l.latest().result).append("</p>");
        return page(l.name + "玩法规则", b.toString());
    }

    static String paragraphs(JsonArray text) {
        StringBuilder b = new StringBuilder();
        for (JsonElement p : text) {
            b.append("<p>").append(p.getAsString()).append("</p>");
        }
        return b.toString();
    }

    static byte[] page(String title, String body) {
        // Encoded as UTF-8 to match the meta charset the page declares.
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** a small solid picture with its name written on it */
    static BufferedImage solid(Color color, String text) {
        // Fixed at 120 by 80 pixels, with text drawn from x 6 on the y 44 baseline; text wider
        // than the picture is cut off at the edge.
        BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 120, 80);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
        g.drawString(text, 6, 44);
        g.dispose();
        return img;
    }

    /** a strip picture: one row per line of text, on the series' colour */
    static BufferedImage strip(Color color, List<String> lines) {
        // Height grows 22 pixels per line over a 20-pixel base; for example, 3 lines give 86
        // pixels, with baselines at 26, 48 and 70.
        int h = 20 + 22 * lines.size();
        BufferedImage img = new BufferedImage(200, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 200, h);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(lines.get(i), 8, 26 + 22 * i);
        }
        g.dispose();
        return img;
    }

    static List<String> listOf(String... s) {
        // Returns a modifiable ArrayList, so callers may add lines to it.
        List<String> l = new ArrayList<>();
        Collections.addAll(l, s);
        return l;
    }
}
