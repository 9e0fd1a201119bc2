/*
 * Opens an expert's prediction-result screen for drawn issues and checks it against the server's
 * own judgement, read over HTTP from predictresultdetail by get. The second test takes one
 * signed-in user through six n7xingcai experts, each opened at an issue where its forecast hit, to
 * follow the day's free views and the share that unlocks more. Shares are checked through the
 * requests that WXAPIFactory.requests records, and answered by starting WXEntryActivity.
 * Meanwhile, ShareResultEvent codes are gathered from RxBus.
 */
package com.pelmebex.experimentalprediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmebex.experimentalprediction.screen.PredictionInfoFragment;
import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.kaijiangqixingcai.Standin;
import com.pelmebex.kaijiangqixingcai.wxapi.WXEntryActivity;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.standin.server.DrawStore;
import com.pelmebex.standin.server.UserReplies;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import mango.common.navigation.FragmentLauncher;

public class PredictionInfoTest extends AppTestBase {

    /**
     * Returns only the reply's data object, reading the whole UTF-8 body through the \A delimiter.
     */
    private static JsonObject get(String path) throws Exception {
        try (InputStream in = new URL("http://" + Standin.host() + path).openStream();
             Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("data");
        }
    }

    @Test
    public void pastIssueShowsTheExpertsHitAgainstTheDraw() throws Exception {
        String issue = server().draws.get("shuangseqiu").latest().issue;
        // The expected judgement is fetched before the screen opens, for the same expert, lottery
        // and issue.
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
        // The test needs the expert's latest-issue forecast to be judged a hit; a miss fails here.
        assertTrue(judged.get("hit").getAsInt() == 1);
        assertTrue(shows(a, judged.get("award_text").getAsString()));
        assertTrue(shows(a, "立即付费查看最新预测"));
    }

    /** The latest drawn issue of the lottery in which the expert's forecasts hit, as the server judged them. */
    private static String hitIssue(DrawStore.Lottery l, String master) throws Exception {
        // Walks the draws from newest to oldest, one request each, and returns the first issue
        // with hit equal to 1; if there is none, the AssertionError fails the test.
        for (int i = l.draws.size() - 1; i >= 0; i--) {
            String issue = l.draws.get(i).issue;
            if (get("/v8/rank/predictresultdetail?master_id=" + master + "&lottery_key=" + l.key + "&issue=" + issue).get("hit").getAsInt() == 1) {
                return issue;
            }
        }
        throw new AssertionError("no hit of " + master);
    }

    private Activity openResult(MainActivity main, String key, String master, String issue) {
        PredictionNavigator.openPredictionInfo(main, key, master, issue);
        Activity a = followStarted(main);
        // Either text means the latest-forecast control has loaded: free viewing when views
        // remain, the share prompt when they do not.
        waitFor(() -> shows(a, "免费查看最新预测") || shows(a, "分享后可免费查看专家"));
        return a;
    }

    /** Taps the share button and answers the WeChat share the way WeChat does, with the given result. */
    private void shareByWeChat(Activity a, String title, String url, int errCode) {
        TextView button = textContaining(a, "分享后可免费查看专家");
        button.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(com.pelmebex.core.R.id.share_weixin).performClick();
        idle(300);
        // The last recorded request must be a session share carrying the server's share_info title
        // and url.
        WXAPIFactory.Request sent = WXAPIFactory.requests.get(WXAPIFactory.requests.size() - 1);
        assertEquals("session", sent.type);
        assertEquals(title, sent.title);
        assertEquals(url, sent.url);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        // Starting WXEntryActivity with the reply intent delivers errCode as the reply to the
        // share; idle lets the event and any reload run.
        Robolectric.buildActivity(WXEntryActivity.class, WXAPIFactory.respIntent(a, resp)).setup();
        idle(500);
    }

    /**
     * Returns the first view whose text contains text; no match makes get(0) throw.
     */
    private static TextView textContaining(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    @Test
    public void freeForecastsOpenWhileTheDaysViewsLastAndAfterASuccessfulShare() throws Exception {
        MainActivity main = startMain();
        UserReplies.Account me = signIn("分享用户");
        List<Integer> events = new ArrayList<>();
        // Collects the code of each ShareResultEvent the app posts on RxBus.
        RxBus.getInstance().toObservable(ShareResultEvent.class).subscribe(e -> events.add(e.code));

        DrawStore.Lottery l = server().draws.get("n7xingcai");
        // Each id is opened once, at its own hit issue, in this order.
        String[] free = {"1001", "1002", "1003", "1006", "1007", "1012"};
        List<Activity> opened = new ArrayList<>();
        for (int k = 0; k < free.length; k++) {
            String issue = hitIssue(l, free[k]);
            JsonObject share = get("/v8/rank/predictresultdetail?master_id=" + free[k] + "&lottery_key=n7xingcai&issue=" + issue).getAsJsonObject("share_info");
            Activity a = openResult(main, "n7xingcai", free[k], issue);
            // Only the first and sixth opens ask for a share; the list's row count is taken before
            // the share.
            if (k == 0 || k == 5) {
                RecyclerView list = a.findViewById(com.pelmebex.core.R.id.xrv_prediction_information);
                int rows = list.getAdapter().getItemCount();
                // no views left (none yet today, or the five spent): a share is asked for; a cancelled one does not help
                assertTrue(shows(a, "分享后可免费查看专家"));
                if (k == 0) {
                    shareByWeChat(a, share.get("title").getAsString(), share.get("url").getAsString(), BaseResp.ErrCode.ERR_USER_CANCEL);
                    // A cancelled reply is posted with code 1 and leaves the share prompt in
                    // place.
                    assertTrue(events.contains(1) && shows(a, "分享后可免费查看专家"));
                }
                shareByWeChat(a, share.get("title").getAsString(), share.get("url").getAsString(), BaseResp.ErrCode.ERR_OK);
                // A successful reply is posted with code 2.
                assertEquals(2, (int) events.get(events.size() - 1));
                waitFor(() -> shows(a, "免费查看最新预测"));
                // the reload after the share replaces the play rows: the list holds as many as before
                assertEquals(rows, list.getAdapter().getItemCount());
            }
            assertTrue(shows(a, "免费查看最新预测"));
            // Traced: the share at k = 0 grants five views and this open uses one, leaving 4; k =
            // 1 to 4 leave 3, 2, 1, 0; the share at k = 5 brings it back to 4.
            assertEquals("当天还可查看" + (k == 5 ? 4 : 4 - k) + "名专家", ShadowToast.getTextOfLatestToast());
            opened.add(a);
        }
        // the free latest forecast opens: the coming issue with the expert's plays, not yet drawn
        Activity last = opened.get(5);
        textContaining(last, "免费查看最新预测").performClick();
        Activity latest = followStarted(last);
        waitFor(() -> shows(latest, "第" + l.nextIssue() + "期"));
        JsonObject coming = get("/v8/rank/predictresultdetail?master_id=1012&lottery_key=n7xingcai&issue=" + l.nextIssue());
        assertTrue(shows(latest, "待开奖"));
        // Every name in the coming issue's cur_predict_list must be shown.
        for (com.google.gson.JsonElement e : coming.getAsJsonArray("cur_predict_list")) {
            assertTrue(shows(latest, e.getAsJsonObject().get("name").getAsString()));
        }
    }
}
