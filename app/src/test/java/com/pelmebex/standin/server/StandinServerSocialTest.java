package com.pelmebex.standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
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

public class StandinServerSocialTest {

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

    /** a call as the given user ("i" header; null = not logged in), with a form or JSON body */
    private JsonObject call(String path, String user, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (user != null) {
            c.setRequestProperty("i", user);
            c.setRequestProperty("sid", "s" + user);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JsonParser().parse(s.next()).getAsJsonObject();
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static boolean hasId(JsonArray list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPublishedPostShowsUpInTheListsAndCarriesItsPredictionAndPlace() throws Exception {
        assertEquals(60000, call("api/v6/social/publish?message=x", null, "{}").get("status").getAsInt());
        String t = call("api/v6/social/timestamp", "7", null).get("timestamp").getAsString();
        String key = SocialReplies.md5Hex("longitude=116.4&latitude=39.9&landmarker=朝阳公园" + t);
        String issue = server.draws.get("pailie3").latest().issue;
        JsonObject predict = new JsonObject();
        predict.addProperty("type", "3");
        predict.addProperty("lottery_key", "pailie3");
        predict.addProperty("issue", issue);
        JsonArray row = new JsonArray();
        String[] drawn = server.draws.get("pailie3").latest().numbers();
        row.add(drawn[0]);
        row.add("");
        row.add("");
        JsonArray data = new JsonArray();
        data.add(row);
        predict.add("data", data);
        JsonObject body = new JsonObject();
        body.addProperty("predict_data", predict.toString());
        JsonObject reply = call("api/v6/social/publish?message=" + enc("看好小号") + "&lottery_key=pailie3&longitude=116.4"
                + "&latitude=39.9&landmarker=" + enc("朝阳公园") + "&timestamp=" + t + "&secret_key=" + key, "7", body.toString());
        assertEquals(0, reply.get("status").getAsInt());
        JsonObject msg = reply.getAsJsonObject("message");
        String id = msg.get("id").getAsString();
        assertEquals(7, msg.getAsJsonObject("user").get("id").getAsInt());
        assertEquals("朝阳公园", msg.getAsJsonObject("position").get("landmarker").getAsString());
        JsonObject p = msg.getAsJsonObject("predict_data");
        assertEquals("1", p.get("is_open").getAsString());
        assertEquals(drawn[0], p.getAsJsonArray("hit_data").get(0).getAsJsonArray().get(0).getAsString());

        assertEquals(id, call("api/v7/social/newlist?count=10&lottery_key=pailie3", null, null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString());
        assertTrue(hasId(call("api/v6/social/userlist?user_id=7&count=10", null, null).getAsJsonArray("data"), id));
        assertFalse(hasId(call("api/v7/social/newlist?count=10&max_id=" + id, null, null).getAsJsonArray("data"), id));
        assertTrue(hasId(call("api/v7/social/topandnoticelist", null, null).getAsJsonArray("data"), "1001"));
        JsonArray predicted = call("api/v7/rank/userpredict?master_id=7", "7", null).getAsJsonArray("data");
        assertEquals("pailie3", predicted.get(0).getAsJsonObject().get("lottery_key").getAsString());
        assertEquals(1, predicted.get(0).getAsJsonObject().get("score").getAsInt());
    }

    @Test
    public void commentsLikesAndRepliesCountAndReachTheMessageCentre() throws Exception {
        int before = call("api/v6/social/message/1003", null, null).getAsJsonObject("info").get("commentCount").getAsInt();
        JsonObject c = call("api/v6/social/comment", "7", "content=" + enc("有道理") + "&message_id=1003").getAsJsonObject("comment");
        JsonObject r = call("api/v6/social/comment", "20002", "content=" + enc("谢谢") + "&message_id=1003&reply_to_comment="
                + c.get("id").getAsInt()).getAsJsonObject("comment");
        assertEquals(c.get("id").getAsInt(), r.getAsJsonObject("reply").get("id").getAsInt());
        JsonObject page = call("api/v6/social/message/1003", null, null);
        assertEquals(before + 2, page.getAsJsonObject("info").get("commentCount").getAsInt());
        assertEquals(before + 2, page.getAsJsonObject("message").get("comment_count").getAsInt());

        call("api/v6/social/upmessage?message_id=1003", "7", null);
        int ups = call("api/v6/social/message/1003", null, null).getAsJsonObject("message").get("thumb_up_count").getAsInt();
        call("api/v6/social/unupmessage?message_id=1003", "7", null);
        assertEquals(ups - 1, call("api/v6/social/message/1003", null, null).getAsJsonObject("message").get("thumb_up_count").getAsInt());

        call("api/v6/social/upcomment?comment_id=" + r.get("id").getAsInt(), "7", null);
        JsonArray comments = call("api/v6/social/commentlist?message_id=1003&max_id=0&count=10", null, null).getAsJsonArray("data");
        assertEquals(r.get("id").getAsInt(), comments.get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals(1, comments.get(0).getAsJsonObject().get("praiseCount").getAsInt());

        // the author of 1003 (20002) heard of the comment and the like; user 7 of the reply
        assertEquals(1, call("api/v6/usermq/mqlist?max_id=0&type=thumb_up", "20002", null).getAsJsonArray("data").size());
        JsonArray toSeven = call("api/v6/usermq/mqlist?max_id=0&type=comment", "7", null).getAsJsonArray("data");
        assertEquals("谢谢", toSeven.get(0).getAsJsonObject().getAsJsonObject("betInfo").get("content").getAsString());
        assertEquals(1, call("api/v6/usermq/mqlen?type=comment", "7", null).get("data").getAsInt());
        call("api/v6/usermq/mqread?read_all=1", "7", null);
        assertEquals(0, call("api/v6/usermq/mqlen?type=comment", "7", null).get("data").getAsInt());

        assertEquals(1, call("api/v6/social/1003?comment_id=" + c.get("id").getAsInt(), "20004", null).get("status").getAsInt());
        assertEquals(0, call("api/v6/social/1003?comment_id=" + c.get("id").getAsInt(), "7", null).get("status").getAsInt());
        assertEquals(before + 1, call("api/v6/social/message/1003", null, null).getAsJsonObject("info").get("commentCount").getAsInt());

        call("api/v6/social/report", "7", "reporter_id=7&message_id=1003&user_id=20002&device_id=d&reason=1&comment_id=");
        assertEquals("post", server.social.reports.get(0).get("kind"));
    }

    @Test
    public void followsChangeTheFollowListsAndTheFollowFeed() throws Exception {
        assertFalse(call("api/v6/social/isfollow?user_id=20004", "7", null).get("followed").getAsBoolean());
        assertFalse(call("api/v6/social/userfollowlist?user_id=7&count=10", "7", null).get("isfollow").getAsBoolean());
        call("api/v6/user/follow?user_id=20004", "7", null);
        assertTrue(call("api/v6/social/isfollow?user_id=20004", "7", null).get("followed").getAsBoolean());
        JsonArray feed = call("api/v6/social/userfollowlist?user_id=7&count=10", "7", null).getAsJsonArray("data");
        assertTrue(hasId(feed, "1006"));
        assertTrue(feed.get(0).getAsJsonObject().getAsJsonObject("user").get("is_followed").getAsBoolean());
        JsonArray fans = call("api/v6/social/followerlist?user_id=20004", "7", null).getAsJsonArray("data");
        assertEquals(7, fans.get(0).getAsJsonObject().getAsJsonObject("user").get("id").getAsInt());
        assertEquals(fans.size(), call("api/v7/rank/favfansnum?user_id=20004", null, null).getAsJsonObject("data")
                .get("fans_count").getAsInt());
        call("api/v6/user/unfollow?user_id=20004", "7", null);
        assertEquals(0, call("api/v6/social/followlist?user_id=7", "7", null).getAsJsonArray("data").size());
    }

    @Test
    public void anotherUserStoreJoinsThroughTheHooks() throws Exception {
        java.util.List<String> sent = new java.util.ArrayList<>();
        JsonObject nine = new JsonObject();
        nine.addProperty("id", 9);
        nine.addProperty("name", "九号");
        server.social.directory = id -> id.equals("9") ? nine : null;
        server.social.followGraph = (from, to) -> from.equals("9") && to.equals("20002");
        server.social.messageSink = (to, type, body) -> sent.add(to + " " + type);
        server.social.callerOf = r -> "s9".equals(r.headers.get("sid")) ? "9" : "";
        assertEquals(60000, call("api/v6/social/comment", "8", "content=x&message_id=1003").get("status").getAsInt());
        JsonObject c = call("api/v6/social/comment", "9", "content=" + enc("好") + "&message_id=1003").getAsJsonObject("comment");
        assertEquals("九号", c.getAsJsonObject("user").get("name").getAsString());
        assertEquals("[20002 comment]", sent.toString());
        JsonArray feed = call("api/v6/social/userfollowlist?user_id=9&count=10", "9", null).getAsJsonArray("data");
        assertTrue(hasId(feed, "1003"));
        assertTrue(feed.get(0).getAsJsonObject().getAsJsonObject("user").get("is_followed").getAsBoolean());
    }

    @Test
    public void rewardsHiddenByTheMasterAreLeftOutForOthers() throws Exception {
        JsonArray own = call("api/v4/reward/list?sid=20002", "20002", null).getAsJsonArray("data");
        String id = own.get(0).getAsJsonObject().get("status").getAsString();
        call("api/v4/reward/state?id=" + id + "&state=0", "20002", null);
        assertEquals(own.size(), call("api/v4/reward/list?sid=20002", "20002", null).getAsJsonArray("data").size());
        assertEquals(own.size() - 1, call("api/v4/reward/list?master_id=20002", "7", null).getAsJsonArray("data").size());
        assertEquals(2, call("api/v6/rank/achievement?user_id=20004", null, null).getAsJsonArray("data").size());
    }

    @Test
    public void mapCallsAnswerInTheMapServiceShapeFromOurPlaces() throws Exception {
        JsonObject regeo = call("amap/v3/geocode/regeo?output=JSON&location=116.4780,39.9400&key=k&radius=1000&extensions=all", null, null);
        assertEquals("1", regeo.get("status").getAsString());
        JsonObject area = regeo.getAsJsonObject("regeocode").getAsJsonObject("addressComponent");
        assertEquals("北京市", area.get("province").getAsString());
        assertEquals("朝阳公园", regeo.getAsJsonObject("regeocode").getAsJsonArray("pois").get(0).getAsJsonObject()
                .get("name").getAsString());
        JsonObject around = call("amap/v3/place/around?output=JSON&location=116.4780,39.9400&types=x&key=k&page=1&extensions=all", null, null);
        assertEquals("1", around.get("status").getAsString());
        assertEquals(3, around.get("count").getAsInt());
        assertEquals("116.4786,39.9402", around.getAsJsonArray("pois").get(0).getAsJsonObject().get("location").getAsString());
        JsonObject search = call("amap/v3/place/around?output=JSON&location=116.4780,39.9400&key=k&keywords=" + enc("彩票"), null, null);
        assertEquals(1, search.getAsJsonArray("pois").size());
    }
}
