package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StripStatisticsTest extends AppTestBase {

    private static void hitCounts(View v, List<String> out) {
        if (v.getId() == R.id.content && v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().startsWith("近期")) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                hitCounts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void theCombinationTabShowsTheHitsTheServerCountedFromTheDraws() throws Exception {
        MainActivity main = startMain();
        Activity stats = StripPicturesTest.openTool(this, main, "长条统计");
        List<String> shown = new ArrayList<>();
        waitFor(() -> {
            idle(50);
            shown.clear();
            hitCounts(stats.getWindow().getDecorView(), shown);
            return !shown.isEmpty();
        });
        String first = shown.get(0);
        String total = first.substring(2, first.indexOf('中'));
        String combine = null;
        for (String t : texts(stats.getWindow().getDecorView())) {
            if (combine == null && t.matches("[ABCDX]{4}")) {
                combine = t.replace("X", "");
            }
        }
        URL url = new URL("http://" + Standin.host() + "/v7/qxclongpic/combinerank?combine=" + combine + "&nums=" + total
                + "&count=" + shown.size() + "&page=1");
        JsonObject reply;
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            reply = new JsonParser().parse(in).getAsJsonObject();
        }
        List<String> expected = new ArrayList<>();
        for (JsonElement e : reply.getAsJsonArray("data")) {
            expected.add("近期" + total + "中" + e.getAsJsonObject().get("count").getAsString());
        }
        assertFalse(expected.isEmpty());
        assertEquals(expected.subList(0, shown.size()), shown);
    }
}
