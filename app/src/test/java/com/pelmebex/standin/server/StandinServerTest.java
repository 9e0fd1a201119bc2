package com.pelmebex.standin.server;

import static org.junit.Assert.assertEquals;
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
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

public class StandinServerTest {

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

    private JsonObject call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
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

    @Test
    public void pagesByIssueCoverTheWholeHistoryOnce() throws Exception {
        for (String key : new String[]{"n7xingcai", "shuangseqiu", "fucai3d"}) {
            Set<String> seen = new HashSet<>();
            long cursor = -1;
            String previous = null;
            do {
                JsonObject page = call("api/v6/lotterynums/list/" + key + "/" + cursor, null);
                assertEquals(0, page.get("status").getAsInt());
                for (int i = 0; i < page.getAsJsonArray("data").size(); i++) {
                    String issue = page.getAsJsonArray("data").get(i).getAsJsonObject().get("issue").getAsString();
                    assertTrue(seen.add(issue));
                    assertTrue(previous == null || Long.parseLong(issue) < Long.parseLong(previous));
                    previous = issue;
                }
                cursor = page.get("cursor").getAsLong() - 1;
            } while (cursor >= 0);
            assertEquals(server.draws.get(key).draws.size(), seen.size());
        }
    }

    @Test
    public void missIsZeroForTheLatestNumbersAndTheLatestIsTheHistorysLast() throws Exception {
        JsonObject latest = call("api/v6/lotterynums/latest?keys=pailie3", null).getAsJsonArray("data").get(0).getAsJsonObject();
        DrawStore.Lottery pl3 = server.draws.get("pailie3");
        assertEquals(pl3.latest().issue, latest.get("issue").getAsString());
        String[] nums = latest.get("result").getAsString().split(",");
        JsonArray groups = call("api/v6/lottery/miss?key=pailie3", null).getAsJsonObject("data").getAsJsonArray("groups");
        assertEquals(3, groups.size());
        for (int p = 0; p < 3; p++) {
            JsonArray miss = groups.get(p).getAsJsonObject().getAsJsonArray("details").get(0).getAsJsonObject().getAsJsonArray("nums");
            assertEquals(0, miss.get(Integer.parseInt(nums[p])).getAsInt());
        }
    }

    @Test
    public void errorsComeInTheEnvelopeWithTheirMessage() throws Exception {
        JsonObject reply = call("api/v6/lottery/nextissue?key=nosuchgame", null);
        assertEquals(1, reply.get("status").getAsInt());
        assertTrue(reply.get("msg").getAsString().contains("nosuchgame"));
        server.failNext("v6/lotterynums/config", 60000, "登录已过期");
        assertEquals(60000, call("api/v6/lotterynums/config", null).get("status").getAsInt());
        assertEquals(0, call("api/v6/lotterynums/config", null).get("status").getAsInt());
    }

    @Test
    public void activationIssuesOneDeviceIdPerClient() throws Exception {
        String t = call("api/v5/server/timestamp", null).getAsJsonObject("data").get("timestamp").getAsString();
        JsonObject first = call("api/v5/server/activate", "t=" + t + "&i=imei1&s=android1").getAsJsonObject("data");
        JsonObject again = call("api/v5/server/activate", "t=" + t + "&i=imei1&s=android1").getAsJsonObject("data");
        assertEquals(1, first.get("errno").getAsInt());
        assertEquals(first.get("errmsg").getAsString(), again.get("errmsg").getAsString());
        call("push/v1/bind/device", "token=tok&device_id=" + first.get("errmsg").getAsString() + "&platform=android");
        assertEquals(first.get("errmsg").getAsString(), server.pushTokens.get("tok").get("device_id"));
    }
}
