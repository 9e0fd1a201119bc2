/*
 * Robolectric tests that reach the toolbox page through the last cell of the main screen's tools
 * grid and check what its rows open against the test server's data. The article tests compare the
 * page with the server's articles, filtered by lottery key. The draw-video tests sign in first,
 * then read the video page's issue column and its day, hour, minute and second countdown. Two
 * tests change the n7xingcai draw list only for their own run and undo the change in a finally
 * block, so later tests see the list unchanged.
 */
package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.pelmebex.activity.InformationWebViewActivity;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ToolboxArticlesTest extends AppTestBase {

    /** The server's articles about lottery key, newest first. */
    private List<JsonObject> articles(String key) {
        // Walks the server's "articles" array in its stored order and keeps those whose "lottery"
        // field equals key exactly. A key that no article carries gives an empty list.
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server().content.data.getAsJsonArray("articles")) {
            if (key.equals(e.getAsJsonObject().get("lottery").getAsString())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private Activity openToolbox() {
        MainActivity main = startMain();
        GridView grid = main.findViewById(R.id.tools_grid);
        // The last adapter position is the cell that opens the toolbox. With 8 cells, more is 7
        // and the click is sent for position 7 with id 7. getChildAt uses the same index, so that
        // cell must be laid out as a child of the grid.
        int more = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(more), more, more);
        Activity tools = followStarted(main);
        // Checks by its title text that the started activity is the toolbox before any row is
        // clicked.
        assertTrue(shows(tools, "工具箱"));
        return tools;
    }

    @Test
    public void toolboxRowOpensTheArticlePage() {
        Activity tools = openToolbox();
        tools.findViewById(R.id.linear_yc).performClick();
        Activity page = followStarted(tools);
        List<JsonObject> mine = articles("n7xingcai");
        // Polls because the list loads from the server. Both of the two newest n7xingcai titles
        // must appear, so the server data needs at least two such articles or get(1) throws.
        waitFor(() -> shows(page, mine.get(0).get("title").getAsString())
                && shows(page, mine.get(1).get("title").getAsString()));
        assertTrue(shows(page, "预测·推荐·分析"));
        // None of the shuangseqiu titles may show, which proves that the page keeps only its own
        // lottery's articles.
        for (JsonObject a : articles("shuangseqiu")) {
            assertFalse(shows(page, a.get("title").getAsString()));
        }
    }

    @Test
    public void anArticleOpensItsDetailPage() {
        Activity tools = openToolbox();
        tools.findViewById(R.id.linear_yc).performClick();
        Activity page = followStarted(tools);
        JsonObject first = articles("n7xingcai").get(0);
        waitFor(() -> shows(page, first.get("title").getAsString()));
        // findViewById returns the first rl_view in the tree. That row is expected to be the
        // newest article, whose title was waited for above.
        View row = page.findViewById(R.id.rl_view);
        row.performClick();
        // peekNextStartedActivity reads the intent without taking it off the shadow's queue.
        Intent next = shadowOf(page).peekNextStartedActivity();
        // Only the end of the url is compared, so the host part is free. With id 42 the url must
        // end in "v7/information/articledetail?id=42".
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith("v7/information/articledetail?id=" + first.get("id").getAsInt()));
        assertEquals(InformationWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first.get("title").getAsString(), next.getBundleExtra("bundle").getString("article_title"));
    }

    @Test
    public void drawVideoAsksAGuestToSignInFirst() {
        Activity tools = openToolbox();
        tools.findViewById(R.id.linear_kjzb).performClick();
        // No signIn call runs in this test, so the 开奖直播 row starts LoginActivity instead of the
        // video page.
        Intent next = shadowOf(tools).peekNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** 开奖直播 as a signed-in user opens it from the toolbox. */
    private Activity openDrawVideo() {
        // Signs in before the toolbox opens, so the same row leads to the video page rather than
        // to LoginActivity.
        signIn("看直播");
        Activity tools = openToolbox();
        tools.findViewById(R.id.linear_kjzb).performClick();
        return followStarted(tools);
    }

    /** The issues of the video grid, top first. */
    private static List<String> issues(Activity video) {
        List<String> out = new ArrayList<>();
        // Only all-digit texts count as issues, so labels and dates with separators are dropped.
        // Order follows texts().
        for (String t : texts(video.findViewById(R.id.xrecycle_list))) {
            if (t.matches("\\d+")) {
                out.add(t);
            }
        }
        return out;
    }

    private static long secondsLeft(Activity video) {
        // Adds each field times its unit in seconds: 0 days, 2 hours, 5 minutes and 30 seconds
        // give 7200 + 300 + 30 = 7530. An empty or non-numeric field makes Long.parseLong throw.
        long s = 0;
        for (int[] unit : new int[][]{{R.id.tv_day, 86400}, {R.id.tv_hour, 3600}, {R.id.tv_minute, 60}, {R.id.tv_second, 1}}) {
            s += Long.parseLong(((TextView) video.findViewById(unit[0])).getText().toString()) * unit[1];
        }
        return s;
    }

    @Test
    public void drawVideoCountsDownToTheServersComingDraw() {
        DrawStore.Lottery qxc = server().draws.get("n7xingcai");
        // on a draw evening the coming draw is no longer ahead: it is drawn here, and the one after it comes next
        boolean evening = qxc.openTime(qxc.nextDate()) - System.currentTimeMillis() / 1000 <= 60;
        if (evening) {
            DrawStore.Draw latest = qxc.latest();
            // Becomes the newest drawn entry: the coming issue and date, with the latest draw's
            // result, trial, counts and money copied over.
            DrawStore.Draw drawn = new DrawStore.Draw();
            drawn.issue = qxc.nextIssue();
            drawn.date = qxc.nextDate();
            drawn.result = latest.result;
            drawn.trial = latest.trial;
            drawn.counts = latest.counts;
            drawn.money = latest.money;
            qxc.draws.add(drawn);
        }
        try {
            // left is taken before the page opens, so the countdown read later must be lower. With
            // left = 7530, the shown value must lie strictly between 7410 and 7530.
            long left = qxc.openTime(qxc.nextDate()) - System.currentTimeMillis() / 1000;
            Activity video = openDrawVideo();
            waitFor(() -> issues(video).size() > 2);
            // the grid leads with the coming issue, then the drawn ones, newest first
            assertEquals(Arrays.asList(qxc.nextIssue(), qxc.latest().issue), issues(video).subList(0, 2));
            // Waits over a second so the countdown has ticked before it is read.
            idle(1200);
            long shown = secondsLeft(video);
            assertTrue(shown + " of " + left, shown > left - 120 && shown < left);
            // A second wait of 1200 ms must lower the total again, showing that the countdown
            // keeps running.
            idle(1200);
            assertTrue(secondsLeft(video) < shown);
        } finally {
            if (evening) {
                // Undoes the add above by removing the last entry, so other tests see the server's
                // draws unchanged.
                qxc.draws.remove(qxc.draws.size() - 1);
            }
        }
    }

    @Test
    public void drawVideoShowsTheComingIssueLiveOnceItsCountdownIsOver() {
        DrawStore.Lottery qxc = server().draws.get("n7xingcai");
        // a draw evening: the coming draw's time has passed and its numbers are not in yet
        DrawStore.Draw drawing = qxc.draws.remove(qxc.draws.size() - 1);
        try {
            Activity video = openDrawVideo();
            // its video comes up (after the mobile-data question)
            waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "观看") != null);
            tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "观看"));
            waitFor(() -> issues(video).size() > 2);
            // The heading is built as "第" + issue + "期": issue 2026050 gives 第2026050期.
            assertTrue(shows(video, "第" + drawing.issue + "期"));
            // the grid leads with it, then the drawn issues, each once
            assertEquals(Arrays.asList(drawing.issue, qxc.latest().issue), issues(video).subList(0, 2));
        } finally {
            // Restores the server's draw list for later tests, even if an assertion failed.
            qxc.draws.add(drawing);
        }
    }
}
