/*
 * Tests the analysis entry of the third main tab: go_plan opens WebViewForPayActivity, and posting
 * "_by_plan_success_" on the RxBus singleton makes that page start FilterPredictionActivity. The
 * first test shows that without a plan the filter page only shows its 购买套餐后可使用积分分析 notice. The
 * second adds the signed-in account to server().predictions.plans, runs a filter and compares the
 * bars drawn with the counts the server gives for the same query, asked through the post helper.
 * The plan is removed in a finally block, so later tests find the server without it.
 */
package com.pelmebex.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.pelmebex.activity.WebViewForPayActivity;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.experimentalprediction.screen.FilterPredictionActivity;
import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.experimentalprediction.view.ColumnView;
import com.pelmebex.standin.server.UserReplies;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

public class AnalysisPageTest extends AppTestBase {

    @Test
    public void analysisFilterStaysShutWithoutAPlan() {
        MainActivity main = startMain();
        ((ViewGroup) main.getTabLayout()).getChildAt(2).performClick();
        idle(300);
        main.findViewById(com.pelmebex.core.R.id.go_plan).performClick();
        Activity page = followStarted(main);
        assertEquals(WebViewForPayActivity.class, page.getClass());
        idle(500);
        // no plan: nothing runs
        for (Intent next; (next = shadowOf(page).getNextStartedActivity()) != null; ) {
            assertFalse(FilterPredictionActivity.class.getName().equals(next.getComponent() == null ? "" : next.getComponent().getClassName()));
        }
        // This is the string the pay page reacts to; the assertions below show it is what makes
        // the page start the filter activity.
        RxBus.getInstance().post("_by_plan_success_");
        idle(300);
        Activity filter = followStarted(page);
        assertEquals(FilterPredictionActivity.class, filter.getClass());
        // the page's word alone buys nothing: the server holds no plan for this user, so the filter stays shut
        waitFor(() -> shows(filter, "购买套餐后可使用积分分析"));
        // The play list still shows while the run stays withheld.
        assertTrue(shows(filter, "红球杀三码"));
    }

    @Test
    public void planHolderSeesTheBallFrequenciesTheServerCounted() throws Exception {
        UserReplies.Account a = signIn("套餐");
        // The server's plan set is keyed by the account id that signIn returned.
        server().predictions.plans.add(a.id);
        // The rest runs under try so that the finally block takes the plan away even when an
        // assertion fails.
        try {
            MainActivity main = startMain();
            ((ViewGroup) main.getTabLayout()).getChildAt(2).performClick();
            idle(300);
            main.findViewById(com.pelmebex.core.R.id.go_plan).performClick();
            // signed in, the session is checked with the server first
            waitFor(() -> server().requestLog.toString().contains("v7/user/checksid"));
            idle(300);
            Activity page = followStarted(main);
            idle(500);
            RxBus.getInstance().post("_by_plan_success_");
            idle(300);
            Activity filter = followStarted(page);
            View run = filter.findViewById(com.pelmebex.core.R.id.btn_filter);
            // The run button turns visible once the page has the plan; only then must the notice
            // be gone.
            waitFor(() -> run.getVisibility() == View.VISIBLE);
            assertFalse(shows(filter, "购买套餐后可使用积分分析"));
            // 蓝球定三码 (the second play), 近30期, 前3名
            tapOption(filter, com.pelmebex.core.R.id.gv_predict_item, 1);
            tapOption(filter, com.pelmebex.core.R.id.gv_rank_type, 1);
            run.performClick();
            ViewGroup results = filter.findViewById(com.pelmebex.core.R.id.ll_results);
            // The results hold a title TextView followed by the bar RecyclerView, so two children
            // mean that the single play's result has arrived.
            waitFor(() -> results.getChildCount() == 2);
            idle(300);
            assertEquals("蓝球定三码", ((TextView) results.getChildAt(0)).getText().toString());
            RecyclerView bars = (RecyclerView) results.getChildAt(1);
            Map<Integer, Integer> shown = new TreeMap<>();
            // Only laid-out rows are children of the RecyclerView; the size check below makes sure
            // every adapter item was drawn, so none is left out of the comparison.
            for (int i = 0; i < bars.getChildCount(); i++) {
                View bar = bars.getChildAt(i);
                // Each bar maps its tv_ball number to the number its ColumnView reports; TreeMap
                // sorts both maps by ball, so they compare equal whatever order the rows came in.
                shown.put(Integer.valueOf(((TextView) bar.findViewById(com.pelmebex.core.R.id.tv_ball)).getText().toString()),
                        ((ColumnView) bar.findViewById(com.pelmebex.core.R.id.cloumn)).getNumber());
            }
            assertEquals(bars.getAdapter().getItemCount(), shown.size());
            // the same question asked of the server: the 3 best experts over 30 draws, 3 blue balls each
            String sid = server().users.sessions.values().stream().filter(s -> s.userId == a.id).findFirst().get().sid;
            Map<Integer, Integer> counted = new TreeMap<>();
            for (JsonElement b : post("v7/predict/integralanalysis", "sid=" + sid + "&lottery_key="
                    + filter.getIntent().getStringExtra("lottery_key") + "&predict_item=2&rank_type=2&ranking=3")
                    .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("balls")) {
                // Reads data[0].balls from the reply, one ball and count per entry.
                counted.put(b.getAsJsonObject().get("ball").getAsInt(), b.getAsJsonObject().get("count").getAsInt());
            }
            assertEquals(counted, shown);
            // Three experts naming three blue balls each give 3 × 3 = 9 picks in all, however many
            // balls they share.
            assertEquals(9, shown.values().stream().mapToInt(Integer::intValue).sum());
        } finally {
            server().predictions.plans.remove(a.id);
        }
    }

    /**
     * Clicks the grid child at the given position; getChildAt counts only laid-out children, so
     * the option must be on screen.
     */
    private void tapOption(Activity filter, int gridId, int position) {
        GridView grid = filter.findViewById(gridId);
        grid.getChildAt(position).performClick();
        idle(100);
    }

    /**
     * Sends form as a UTF-8 url-encoded body to /api/path on the server's host and parses the
     * whole reply as JSON; a reply with an error status makes getInputStream throw.
     */
    private JsonElement post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + server().getHost() + "/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The "\A" delimiter makes Scanner return the whole stream as one token; an empty
            // reply makes next() throw NoSuchElementException.
            return new JsonParser().parse(s.useDelimiter("\\A").next());
        }
    }
}
