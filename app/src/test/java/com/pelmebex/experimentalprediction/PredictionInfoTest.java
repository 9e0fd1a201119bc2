package com.pelmebex.experimentalprediction;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmebex.experimentalprediction.screen.PredictionInfoFragment;
import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.kaijiangqixingcai.Standin;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import mango.common.navigation.FragmentLauncher;

public class PredictionInfoTest extends AppTestBase {

    private static JsonObject get(String path) throws Exception {
        try (InputStream in = new URL("http://" + Standin.host() + path).openStream();
             Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("data");
        }
    }

    @Test
    public void pastIssueShowsTheExpertsHitAgainstTheDraw() throws Exception {
        String issue = server().draws.get("shuangseqiu").latest().issue;
        JsonObject judged = get("/v8/rank/predictresultdetail?master_id=1005&lottery_key=shuangseqiu&issue=" + issue);
        MainActivity main = startMain();
        Bundle args = new Bundle();
        args.putString("lottery_key", "shuangseqiu");
        args.putString("master_id", "1005");
        args.putString("issue", issue);
        FragmentLauncher.launch(main, PredictionInfoFragment.class, args);
        Activity a = followStarted(main);
        waitFor(() -> shows(a, "第" + issue + "期"));
        idle(500);
        // the draw's balls, the plays the server judged as hits, and the paid latest issue stays behind payment
        for (String ball : server().draws.get("shuangseqiu").latest().numbers()) {
            assertTrue(ball, shows(a, ball));
        }
        assertTrue(judged.get("hit").getAsInt() == 1);
        assertTrue(shows(a, judged.get("award_text").getAsString()));
        assertTrue(shows(a, "立即付费查看最新预测"));
    }
}
