package com.pelmebex.standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class StandinServerContentTest {

    private StandinServer server;
    private String base;

    @Before
    public void start() throws Exception {
        server = new StandinServer();
        base = "http://127.0.0.1:" + server.start() + "/";
    }

    @After
    public void stop() {
        server.stop();
    }

    private HttpURLConnection open(String path, String body, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    private String text(String path) throws Exception {
        try (InputStream in = open(path, null, null).getInputStream();
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    private JsonObject raw(String path, String body, String type) throws Exception {
        try (InputStream in = open(path, body, type).getInputStream();
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JsonParser().parse(s.next()).getAsJsonObject();
        }
    }

    private JsonObject call(String path, String body, String type) throws Exception {
        JsonObject reply = raw(path, body, type);
        assertEquals(reply.toString(), 0, reply.get("status").getAsInt());
        return reply;
    }

    private JsonObject get(String path) throws Exception {
        return call(path, null, null);
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void homeRepliesComeFromOurContentAndTheDraws() throws Exception {
        JsonArray tools = get("api/v7/assist_tools/gettools/n7xingcai").getAsJsonArray("data");
        assertEquals(server.content.data.getAsJsonObject("tools").getAsJsonArray("n7xingcai"), tools);

        JsonArray articles = get("api/v7/information/articlelist?tag=2&count=20").getAsJsonArray("data");
        assertTrue(articles.size() > 0);
        for (JsonElement a : articles) {
            assertEquals("2", a.getAsJsonObject().get("tag").getAsString());
        }
        int id = articles.get(0).getAsJsonObject().get("id").getAsInt();
        String page = text("api/v7/information/articledetail?id=" + id);
        assertTrue(page.contains(articles.get(0).getAsJsonObject().get("title").getAsString()));
        JsonObject again = get("api/v7/information/articlelist?tag=2&count=1").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(1, again.get("read_count").getAsInt());

        DrawStore.Lottery ssq = server.draws.get("shuangseqiu");
        DrawStore.Draw d = ssq.latest();
        JsonArray prizes = call("api/v7/provinces/lotteryinfo", "issue=" + d.issue + "&key=shuangseqiu",
                "application/x-www-form-urlencoded").getAsJsonArray("data");
        assertEquals(ssq.prizes.length, prizes.size());
        for (int level = 0; level < prizes.size(); level++) {
            int notes = 0;
            for (JsonElement p : prizes.get(level).getAsJsonObject().getAsJsonArray("details")) {
                notes += p.getAsJsonObject().get("noteNumber").getAsInt();
            }
            assertEquals(d.counts[level], notes);
        }

        JsonArray videos = get("api/v6/live/livevideos?lottery=n7xingcai&page=0&count=5").getAsJsonArray("data");
        assertEquals(server.draws.get("n7xingcai").latest().issue, videos.get(0).getAsJsonObject().get("issue").getAsString());
        assertTrue(text(videos.get(0).getAsJsonObject().get("url").getAsString().replaceAll("^http://[^/]+/", ""))
                .contains(server.draws.get("n7xingcai").latest().result));

        JsonArray landing = get("api/v7/pushlanding/getpushlanding?key=fucai3d").getAsJsonArray("data");
        assertTrue(landing.get(0).getAsJsonObject().get("title").getAsString()
                .contains(server.draws.get("fucai3d").latest().issue));
    }

    @Test
    public void toolRepliesAreWorkedOutFromTheDraws() throws Exception {
        DrawStore.Lottery qxc = server.draws.get("n7xingcai");
        JsonArray names = get("api/v7/qxclongpic/getnames").getAsJsonArray("data");
        String name = names.get(0).getAsString();
        JsonArray pics = get("api/v7/qxclongpic/picbyname?name=" + enc(name) + "&count=5&page=1").getAsJsonArray("data");
        assertEquals(Integer.parseInt(qxc.nextIssue()), pics.get(0).getAsJsonObject().get("issue").getAsInt());
        assertEquals(qxc.latest().result, pics.get(1).getAsJsonObject().get("result").getAsString());
        String img = pics.get(1).getAsJsonObject().getAsJsonArray("imgurl").get(0).getAsString();
        HttpURLConnection c = open(img.replaceAll("^http://[^/]+/", ""), null, null);
        assertEquals("image/png", c.getContentType());
        String qid = pics.get(1).getAsJsonObject().get("id").getAsString();
        assertEquals(1, call("api/v7/qxclongpic/thumbup?qid=" + qid, "", "application/x-www-form-urlencoded").get("data").getAsInt());

        // 定头: right exactly when the draw's first digit is among the forecast digits
        JsonArray detail = get("api/v7/qxclongpic/hitsdetail?method=dingtou&name=" + enc(name) + "&nums=20").getAsJsonArray("data");
        assertEquals(20, detail.size());
        for (JsonElement e : detail) {
            JsonObject o = e.getAsJsonObject();
            boolean in = o.get("predict").getAsString().contains(o.get("result").getAsString().substring(0, 1));
            assertEquals(in ? 1 : 0, o.get("right").getAsInt());
        }

        String digits = qxc.latest().result.replace(",", "");
        JsonObject guess = get("api/v7/guessdream/getguesslist?issue_list=" + digits).getAsJsonObject("data");
        for (JsonElement d : server.content.data.getAsJsonArray("dreams")) {
            JsonObject o = d.getAsJsonObject();
            boolean holds = digits.contains(o.get("first_number").getAsString()) || digits.contains(o.get("second_number").getAsString());
            assertEquals(holds, guess.has(digits) && guess.getAsJsonArray(digits).toString().contains(o.get("title").getAsString()));
        }

        JsonObject rule = get("api/v8/zhinenggui/generatenumbers?lottery=n7xingcai&span=4&regularity=duiying&num_count=2"
                + "&group_contains=2&times=2&interval=0").getAsJsonObject("data");
        assertEquals(qxc.latest().issue, rule.getAsJsonArray("draws").get(0).getAsJsonObject().get("issue").getAsString());
        for (JsonElement row : rule.getAsJsonArray("result")) {
            assertEquals(4, row.getAsJsonArray().size());
        }

        JsonObject shrink = call("api/v6/shrink/filter/n7xingcai", "{\"nums\":\"12,34,5,6\",\"nums_type\":0,\"conditions\":"
                + "[{\"key\":\"hezhi\",\"name\":\"和值\",\"exclude\":false,\"content\":[{\"key\":\"hezhi\",\"name\":\"和值\",\"data\":[\"15\",\"16\"]}]}]}",
                "application/json");
        assertEquals("4", shrink.get("before_shrink").getAsString());
        // sums: 1+3+5+6=15, 1+4=16, 2+3=16, 2+4=17
        assertEquals("3", shrink.get("after_shrink").getAsString());
        assertTrue(shrink.getAsJsonObject("data").has("1,3,5,6"));
        assertFalse(shrink.getAsJsonObject("data").has("2,4,5,6"));

        JsonObject rec = get("api/v6/recommend/number?lottery=shuangseqiu");
        assertEquals(server.draws.get("shuangseqiu").nextIssue(), rec.get("issue").getAsString());
        assertEquals(5, rec.getAsJsonArray("data").size());
    }

    @Test
    public void forecastsAreJudgedAgainstTheDrawsAndTheComingOneIsPaid() throws Exception {
        DrawStore.Lottery qxc = server.draws.get("n7xingcai");
        JsonArray masters = get("api/v8/rank/recommendmaster?lottery_key=n7xingcai&page=1&per_page=3").getAsJsonArray("data");
        assertEquals(3, masters.size());
        JsonObject m = masters.get(0).getAsJsonObject();
        String id = m.get("id").getAsString();
        for (JsonElement p : m.getAsJsonArray("predicts")) {
            assertEquals("", p.getAsJsonObject().get("pre_data").getAsString());
        }

        // 定位五码 of a past draw: hit exactly when the forecast holds the drawn digit of its position
        JsonArray past = get("api/v8/rank/pastpredict?lottery_key=n7xingcai&predict_id=2&master_id=" + id
                + "&max_id=0&is_hit=0").getAsJsonArray("data");
        assertEquals(qxc.latest().issue, past.get(0).getAsJsonObject().get("issue").getAsString());
        int pos = server.predictions.expert(id).get("shift").getAsInt() % qxc.redCount;
        for (JsonElement e : past) {
            JsonObject o = e.getAsJsonObject();
            String drawn = o.get("open_result").getAsString().split(",")[pos];
            assertEquals(o.get("predict_data").getAsString().contains(drawn) ? 1 : 0, o.get("result").getAsInt());
        }

        server.predictions.purchases.add("u1|" + id + "|n7xingcai|" + qxc.nextIssue());
        JsonObject bought = get("api/v7/rank/curpredict?master_id=" + id + "&lottery_key=n7xingcai&issue=&first_pre_id=&user_id=u1")
                .getAsJsonObject("data");
        assertFalse(bought.getAsJsonArray("predicts").get(0).getAsJsonObject().get("pre_data").getAsString().isEmpty());
        JsonObject other = get("api/v7/rank/curpredict?master_id=" + id + "&lottery_key=n7xingcai&issue=&first_pre_id=&user_id=u2")
                .getAsJsonObject("data");
        assertEquals("", other.getAsJsonArray("predicts").get(0).getAsJsonObject().get("pre_data").getAsString());

        JsonArray counts = get("api/v8/rank/predicthitcount?lottery_key=n7xingcai").getAsJsonArray("data");
        assertEquals(3, counts.size());
        JsonObject pk = get("api/v6/pk/pklist?lottery_key=n7xingcai&max_id=0&count=5").getAsJsonObject("data");
        assertEquals(qxc.nextIssue(), pk.get("issue").getAsString());
        assertEquals(1, raw("api/v6/pk/caibipay", "order_id=1", "application/x-www-form-urlencoded").get("status").getAsInt());
    }
}
