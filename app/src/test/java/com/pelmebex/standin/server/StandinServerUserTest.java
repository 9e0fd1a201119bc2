package com.pelmebex.standin.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class StandinServerUserTest {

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

    /** GET (form null) or POST of the form; sid (may be null) goes in the "sid" header as the app sends it */
    private JsonObject call(String path, String form, String sid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "api/" + path).openConnection();
        if (sid != null) {
            c.setRequestProperty("sid", sid);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JsonParser().parse(s.next()).getAsJsonObject();
        }
    }

    /** registers through sendcode + reg and returns the login reply's data */
    private JsonObject register(String phone, String name) throws Exception {
        String smsId = call("v2/verify/sendcode?phone=" + phone + "&business_id=register&_t=1", null, null)
                .get("sms_id").getAsString();
        String code = server.users.codeFor(phone);
        JsonObject reply = call("v6/user/reg", "phone=" + phone + "&passwd=secret1&sms_id=" + smsId + "&name=" + name
                + "&code=" + code + "&channel=test", null);
        assertEquals(0, reply.get("status").getAsInt());
        return reply.getAsJsonObject("data");
    }

    @Test
    public void codesRegistrationLoginAndSessions() throws Exception {
        JsonObject first = register("13800000001", "alice");
        assertEquals("alice", first.getAsJsonObject("user").get("name").getAsString());
        assertEquals("13800000001", first.getAsJsonObject("profile").get("phone").getAsString());
        String sid = first.get("sid").getAsString();
        assertEquals(first.getAsJsonObject("user").get("id").getAsInt(),
                call("v7/user/myinfo", null, sid).getAsJsonObject("data").getAsJsonObject("user").get("id").getAsInt());

        // a taken phone, a wrong code, a wrong password
        assertEquals(1, call("v2/verify/sendcode?phone=13800000001&business_id=register", null, null).get("status").getAsInt());
        String smsId = call("v2/verify/sendcode?phone=13800000002&business_id=register", null, null).get("sms_id").getAsString();
        String wrong = server.users.codeFor("13800000002").equals("000000") ? "111111" : "000000";
        assertEquals(0, call("v2/verify/checkcode?phone=13800000002&sms_id=" + smsId + "&code=" + wrong, null, null).get("valid").getAsInt());
        assertEquals(1, call("v2/verify/checkcode?phone=13800000002&sms_id=" + smsId + "&code="
                + server.users.codeFor("13800000002"), null, null).get("valid").getAsInt());
        assertTrue(call("v6/user/reg", "phone=13800000002&passwd=x123456&sms_id=" + smsId + "&name=bob&code=" + wrong, null)
                .get("msg").getAsString().contains("验证码"));
        assertTrue(call("v6/user/phonelogin", "phone=13800000001&passwd=nope12", null).get("msg").getAsString().contains("密码"));
        JsonObject again = call("v6/user/phonelogin", "phone=13800000001&passwd=secret1", null).getAsJsonObject("data");
        assertFalse(sid.equals(again.get("sid").getAsString()));

        // logging out ends only that session; checksid and myinfo see it
        call("v6/user/logout", "", sid);
        assertEquals(60000, call("v7/user/myinfo", null, sid).get("status").getAsInt());
        assertEquals(0, call("v7/user/checksid", null, sid).getAsJsonObject("data").get("is_login").getAsInt());
        assertEquals(1, call("v7/user/checksid", null, again.get("sid").getAsString()).getAsJsonObject("data").get("is_login").getAsInt());

        // a third-party token logs into the same account each time
        String wx = call("v6/user/login", "package=p&token=wxcode&channel=c&type=weixin", null)
                .getAsJsonObject("data").getAsJsonObject("user").get("id").getAsString();
        assertEquals(wx, call("v6/user/login", "package=p&token=wxcode&channel=c&type=weixin", null)
                .getAsJsonObject("data").getAsJsonObject("user").get("id").getAsString());
    }

    @Test
    public void followsShowInProfilesAndLists() throws Exception {
        String aliceSid = register("13800000011", "alice").get("sid").getAsString();
        String bobId = register("13800000012", "bob").getAsJsonObject("user").get("id").getAsString();
        assertEquals(60000, call("v6/user/follow?user_id=" + bobId, null, null).get("status").getAsInt());
        assertEquals(1, call("v6/user/follow?user_id=" + bobId, null, aliceSid).getAsJsonObject("data").get("fans_count").getAsInt());
        JsonObject info = call("v6/user/info?user_id=" + bobId, null, aliceSid).getAsJsonObject("data");
        assertTrue(info.getAsJsonObject("user").get("is_followed").getAsBoolean());
        assertEquals(1, info.getAsJsonObject("profile").get("fans_count").getAsInt());
        JsonArray fans = call("v6/social/followerlist?user_id=" + bobId, null, aliceSid).getAsJsonArray("data");
        assertEquals("alice", fans.get(0).getAsJsonObject().getAsJsonObject("user").get("name").getAsString());
        assertEquals(bobId, call("v7/rank/myfav?max_id=0", null, aliceSid).getAsJsonArray("data").get(0)
                .getAsJsonObject().get("user_id").getAsString());
        assertTrue(call("v6/social/isfollow?user_id=" + bobId, null, aliceSid).get("followed").getAsBoolean());
        call("v6/user/unfollow?user_id=" + bobId, null, aliceSid);
        assertEquals(0, call("v6/social/followlist", null, aliceSid).getAsJsonArray("data").size());
        call("v6/social/reportcomment", "user_id=" + bobId + "&device_id=d1&reason=2&comment_id=7", aliceSid);
        assertEquals("7", server.users.reports.get(0).get("comment_id"));
    }

    @Test
    public void signInAddsPointsOncePerDayWithItsHistory() throws Exception {
        String sid = register("13800000021", "carol").get("sid").getAsString();
        assertFalse(call("v6/user/attendstatus", "", sid).getAsJsonObject("data").get("enabled").getAsBoolean());
        JsonObject attend = call("v6/user/newattend", "", sid).getAsJsonObject("data");
        assertEquals(UserReplies.ATTEND_POINTS, attend.get("points").getAsInt());
        assertTrue(attend.getAsJsonObject("drawDetail").get("enabled").getAsBoolean());
        assertEquals(1, call("v6/user/newattend", "", sid).get("status").getAsInt());
        assertEquals(String.valueOf(UserReplies.ATTEND_POINTS),
                call("v6/user/account", null, sid).getAsJsonObject("data").get("jifen").getAsString());
        JsonObject h = call("v6/user/accounthistory/jifen?page=1", null, sid).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(UserReplies.ATTEND_POINTS, h.get("currentAmount").getAsInt() - h.get("previousAmount").getAsInt());
        assertEquals(0, call("v6/user/accounthistory/caibi?page=1", null, sid).getAsJsonArray("data").size());
    }

    @Test
    public void messageCentreCountsListsAndMarksRead() throws Exception {
        JsonObject dave = register("13800000031", "dave");
        String sid = dave.get("sid").getAsString();
        JsonObject body = new JsonObject();
        body.addProperty("title", "公告");
        server.users.addMessage(dave.getAsJsonObject("user").get("id").getAsInt(), "notice", body);
        server.users.addMessage(dave.getAsJsonObject("user").get("id").getAsInt(), "comment", new JsonObject());
        assertEquals(2, call("v6/usermq/mqlen?type=all", null, sid).get("data").getAsInt());
        JsonArray notices = call("v6/usermq/mqlist?max_id=0&type=notice", null, sid).getAsJsonArray("data");
        assertEquals(1, notices.size());
        assertEquals("公告", notices.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals(2, call("v6/usermq/mqread?read_all=1", null, sid).get("data").getAsInt());
        assertEquals(0, call("v6/usermq/mqlen?type=all", null, sid).get("data").getAsInt());
    }

    @Test
    public void qiniuUploadStoresTheFileAndServesItBack() throws Exception {
        String sid = register("13800000041", "erin").get("sid").getAsString();
        String token = call("v6/thirdpart/qiniuauth", null, sid).get("token").getAsString();
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        String boundary = "b0undary";
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        for (String[] f : new String[][]{{"token", token}, {"key", "20261215/abc.png"}}) {
            form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n"
                    + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        form.write(image);
        form.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(base + "qiniu").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toByteArray());
        }
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getHeaderField("X-Reqid") != null);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JsonObject reply = new JsonParser().parse(s.next()).getAsJsonObject();
            assertEquals("20261215/abc.png", reply.get("key").getAsString());
            assertEquals(UserReplies.etag(image), reply.get("hash").getAsString());
        }
        HttpURLConnection get = (HttpURLConnection) new URL(base + "qiniu/20261215/abc.png").openConnection();
        assertEquals("image/png", get.getContentType());
        try (InputStream in = get.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int n;
            while ((n = in.read()) >= 0) {
                b.write(n);
            }
            assertArrayEquals(image, b.toByteArray());
        }
        JsonObject icon = call("v6/user/updateinfo", "icon=" + base + "qiniu/20261215/abc.png", sid).getAsJsonObject("data");
        assertEquals(base + "qiniu/20261215/abc.png", icon.getAsJsonObject("user").get("icon").getAsString());
    }
}
