/*
 * Tests the strip-statistics tool by comparing each of its four tabs with the server's direct JSON
 * answers. The tabs are summary, hit ranking, hot digits and combination. Each test opens the tool
 * through the shared openTool. Each then waits until rows show and reads the same data over HTTP
 * with reply. The test asserts the texts match, then follows a row into the activity it starts.
 * The view helpers walk the window depth first and count only shown views, so rows on hidden pages
 * are never mixed in. The N buttons (issue_10) switch counts from 5 to 10 draws, and the tests
 * check the lists follow.
 */
package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.ChangtiaoStatisticsActivity;
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticshot.StatisticsHotFragment;
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticssummary.StatisticsSummaryFragment;
import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StripStatisticsTest extends AppTestBase {

    /**
     * Collects shown "content" TextViews whose text starts with 近期, in depth-first order. It still
     * descends into every group, because a hidden parent makes its children fail isShown anyway.
     */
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

    /** the shown TextViews with the id under root, in order */
    private static List<TextView> views(View root, int id) {
        List<TextView> out = new ArrayList<>();
        collectViews(root, id, out);
        return out;
    }

    /**
     * Returns at the first hidden view, so a hidden subtree adds nothing even where ids match.
     */
    private static void collectViews(View v, int id, List<TextView> out) {
        if (!v.isShown()) {
            return;
        }
        if (v.getId() == id && v instanceof TextView) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectViews(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    private List<String> textsOf(View root, int id) {
        List<String> out = new ArrayList<>();
        for (TextView t : views(root, id)) {
            out.add(t.getText().toString());
        }
        return out;
    }

    /**
     * Polls until the first row with the id starts with the prefix, then reads the rows again. An
     * empty prefix waits only for any row to show.
     */
    private List<String> waitForRows(View root, int id, String prefix) {
        waitFor(() -> {
            idle(50);
            List<String> t = textsOf(root, id);
            return !t.isEmpty() && t.get(0).startsWith(prefix);
        });
        return textsOf(root, id);
    }

    /** taps the list row that holds the view */
    private static void tapRow(View inRow) {
        // The view must sit inside a RecyclerView; the climb stops at the RecyclerView's direct
        // child, the row itself, which takes the click.
        View v = inRow;
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** a hot page's title (its list's header) once it names the position */
    private TextView waitForTitle(View page, String position) {
        // The page's title is the list's first header view, which is set once data arrives, so the
        // wait checks for the position text too.
        XRecyclerView list = page.findViewById(R.id.rc_list);
        waitFor(() -> {
            idle(50);
            return !list.getmHeaderViews().isEmpty()
                    && ((TextView) list.getmHeaderViews().get(0)).getText().toString().contains(position);
        });
        return (TextView) list.getmHeaderViews().get(0);
    }

    /** taps the tab with the label, scrolling the tab list down to it */
    private void tapTab(View root, String label) {
        // Tabs are searched from the top. Each of up to 20 rounds looks at the shown tab labels,
        // then scrolls down half the list's height. The error lists the labels seen last.
        RecyclerView tabs = root.findViewById(R.id.stcs_tab);
        tabs.scrollToPosition(0);
        for (int tries = 0; tries < 20; tries++) {
            idle(50);
            for (TextView t : views(root, R.id.item_content)) {
                if (t.getText().toString().equals(label)) {
                    tapRow(t);
                    return;
                }
            }
            tabs.scrollBy(0, tabs.getHeight() / 2);
        }
        throw new AssertionError("no tab " + label + " in " + textsOf(root, R.id.item_content));
    }

    private static int rowCount(RecyclerView list) {
        // Counts the items of the adapter inside the XRecyclerView wrapper.
        return ((XRecyclerView.WrapAdapter) list.getAdapter()).getOriginalAdapter().getItemCount();
    }

    private static JsonElement reply(String pathAndQuery) throws Exception {
        // Fetches the server's answer directly, without the app, and returns its "data" member as
        // the reference for what the screens must show.
        URL url = new URL("http://" + Standin.host() + "/" + pathAndQuery);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject().get("data");
        }
    }

    private ChangtiaoStatisticsActivity open() {
        MainActivity main = startMain();
        return (ChangtiaoStatisticsActivity) StripPicturesTest.openTool(this, main, "长条统计");
    }

    private DrawStore.Lottery qxc() {
        return server().draws.lotteries.get("n7xingcai");
    }

    /** "2,2,7,8,6,6,5" as the screens show it: " 2 2 7 8 6 6 5 " */
    private static String spaced(String result) {
        // An empty regex matches before each character and at the end, so every digit gets a space
        // on each side.
        return result.replace(",", "").replaceAll("", " ");
    }

    @Test
    public void theCombinationTabShowsTheHitsTheServerCountedFromTheDraws() throws Exception {
        ChangtiaoStatisticsActivity stats = open();
        List<String> shown = new ArrayList<>();
        waitFor(() -> {
            idle(50);
            shown.clear();
            hitCounts(stats.getWindow().getDecorView(), shown);
            return !shown.isEmpty();
        });
        // The first row reads like "近期10中3"; skipping the two characters of 近期 up to 中 leaves the
        // draw count, here "10".
        String first = shown.get(0);
        String total = first.substring(2, first.indexOf('中'));
        String combine = null;
        for (String t : texts(stats.getWindow().getDecorView())) {
            // The first shown text made of exactly four letters from A, B, C, D and X is taken as
            // the combination; its X is dropped for the query, e.g. "ABXD" becomes "ABD".
            if (combine == null && t.matches("[ABCDX]{4}")) {
                combine = t;
            }
        }
        // count asks for as many entries as rows are shown, and the shown rows must equal the
        // start of the ranking in order.
        JsonArray rank = reply("v7/qxclongpic/combinerank?combine=" + combine.replace("X", "") + "&nums=" + total
                + "&count=" + shown.size() + "&page=1").getAsJsonArray();
        List<String> expected = new ArrayList<>();
        for (JsonElement e : rank) {
            expected.add("近期" + total + "中" + e.getAsJsonObject().get("count").getAsString());
        }
        assertFalse(expected.isEmpty());
        assertEquals(expected.subList(0, shown.size()), shown);

        // N = 10: the ranking is counted over the last ten draws
        stats.findViewById(R.id.group).performClick();
        // Fragment 3 is the combination page; its issue_10 button recounts the ranking over ten
        // draws.
        View group = stats.getFragments().get(3).getView();
        group.findViewById(R.id.issue_10).performClick();
        List<String> ten = waitForRows(group, R.id.content, "近期10中");
        JsonArray rank10 = reply("v7/qxclongpic/combinerank?combine=" + combine.replace("X", "")
                + "&nums=10&count=20&page=1").getAsJsonArray();
        assertEquals("近期10中" + rank10.get(0).getAsJsonObject().get("count").getAsString(), ten.get(0));

        // drill-down: the last ten draws with the series' forecasts for the combination
        tapRow(views(group, R.id.content).get(0));
        Activity list = followStarted(stats);
        assertEquals(combine, ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView rows = list.findViewById(R.id.xrc_list);
        // The drilled-down list needs exactly ten rows. Row k must be draw size-1-k, so row 0 is
        // the latest draw, with its result shown without commas.
        waitFor(() -> rows.getAdapter() != null && rowCount(rows) == 10);
        List<DrawStore.Draw> draws = qxc().draws;
        List<String> issues = textsOf(rows, R.id.issue);
        for (int k = 0; k < issues.size(); k++) {
            DrawStore.Draw d = draws.get(draws.size() - 1 - k);
            assertEquals("第" + d.issue + "期", issues.get(k));
            assertEquals(d.result.replace(",", ""), textsOf(rows, R.id.tv_result_stcs).get(k));
        }
        String name = rank10.get(0).getAsJsonObject().getAsJsonArray("predicts").get(0).getAsJsonObject().get("name").getAsString();
        // The first row's forecast text starts with the quoted name of the top-ranked
        // combination's first series, followed by 千位:.
        assertTrue(textsOf(rows, R.id.text).get(0).startsWith("\"" + name + "\"千位:"));
    }

    @Test
    public void theSummaryTabListsTheLatestDrawsWithTheForecastsAndNChangesHowMany() throws Exception {
        ChangtiaoStatisticsActivity stats = open();
        StatisticsSummaryFragment summary = (StatisticsSummaryFragment) stats.getFragments().get(0);
        // The titles only need to be non-empty. The first title names the latest issue and its
        // result, spaced as the screens show it.
        List<String> titles = waitForRows(summary.getView(), R.id.stcs_detail_item_title, "");
        DrawStore.Draw latest = qxc().latest();
        assertEquals(latest.issue + "期开奖号码：" + spaced(latest.result), titles.get(0));

        // The query uses the tab the summary has selected and N of 5. The first 17 forecast texts
        // must match the first entry's predicts in order.
        JsonObject ret = reply("v7/qxclongpic/originstatics?name=" + URLEncoder.encode(summary.getSelectedTab(), "UTF-8")
                + "&nums=5").getAsJsonObject().getAsJsonArray("ret").get(0).getAsJsonObject();
        List<String> labels = textsOf(summary.getView(), R.id.stcs_content_title);
        List<String> predicts = textsOf(summary.getView(), R.id.stcs_content_detail);
        assertEquals("定头", labels.get(0));
        for (int k = 0; k < 17; k++) {
            assertEquals(ret.getAsJsonArray("predicts").get(k).getAsJsonObject().get("predict").getAsString(), predicts.get(k));
        }
        RecyclerView list = summary.getDetailFragments().get(0).getView().findViewById(R.id.rc_list);
        // At the default N the first detail list holds five rows; issue_10 must raise it to ten
        // while the top title stays the same.
        assertEquals(5, rowCount(list));

        summary.getView().findViewById(R.id.issue_10).performClick();
        waitFor(() -> {
            idle(50);
            return rowCount(list) == 10;
        });
        assertEquals(titles.get(0), textsOf(summary.getView(), R.id.stcs_detail_item_title).get(0));
    }

    @Test
    public void theHitRankingListsTheSeriesByHitsAndDrillsDownToTheirDraws() throws Exception {
        ChangtiaoStatisticsActivity stats = open();
        stats.findViewById(R.id.detail).performClick();
        View detail = stats.getFragments().get(1).getView();
        // Waiting for the N of 5 rows first ensures the page loaded before switching to ten, so
        // the later wait sees the recount.
        waitForRows(detail, R.id.hit_count, "近期5中");
        detail.findViewById(R.id.issue_10).performClick();
        List<String> hits = waitForRows(detail, R.id.hit_count, "近期10中");
        // Row k's author and hit count must match ranking entry k for 定头 over ten draws.
        JsonArray rank = reply("v7/qxclongpic/hitsrank?method=dingtou&total=10").getAsJsonArray();
        List<String> authors = textsOf(detail, R.id.author);
        for (int k = 0; k < hits.size(); k++) {
            JsonObject r = rank.get(k).getAsJsonObject();
            assertEquals(r.get("name").getAsString(), authors.get(k));
            assertEquals("近期10中" + r.get("hit_count").getAsString(), hits.get(k));
        }

        // the draws behind the first series' 定头 hits, newest first, the drawn 千位 marked in the forecast
        String name = authors.get(0);
        tapRow(views(detail, R.id.author).get(0));
        Activity list = followStarted(stats);
        assertEquals(name + "-定头", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView rows = list.findViewById(R.id.xrc_list);
        waitFor(() -> rows.getAdapter() != null && rowCount(rows) == 10);
        DrawStore.Draw latest = qxc().latest();
        assertEquals("第" + latest.issue + "期", textsOf(rows, R.id.issue).get(0));
        TextView content = views(rows, R.id.content).get(0);
        // The forecast is the row text after the 定头: prefix, and the drawn digit is the latest
        // draw's first number.
        String predict = content.getText().toString().substring("定头:".length());
        String drawn = latest.numbers()[0];
        ForegroundColorSpan[] marks = ((Spanned) content.getText()).getSpans(0, content.length(), ForegroundColorSpan.class);
        // A digit the forecast contains gets exactly one colored span, at the prefix length plus
        // its index. For example, forecast "1357" with drawn "5" starts at 3 + 2 = 5. A miss gets
        // none.
        if (predict.contains(drawn)) {
            assertEquals(1, marks.length);
            assertEquals("定头:".length() + predict.indexOf(drawn), ((Spanned) content.getText()).getSpanStart(marks[0]));
        } else {
            assertEquals(0, marks.length);
        }

        // one draw's forecasts of that series
        tapRow(content);
        Activity one = followStarted(list);
        waitFor(() -> ((TextView) one.findViewById(R.id.kaijiang)).length() > 0);
        assertEquals("详情汇总--" + name, ((TextView) one.findViewById(R.id.stcs_title)).getText().toString());
        assertEquals(latest.issue + "期开奖号码：" + spaced(latest.result), ((TextView) one.findViewById(R.id.kaijiang)).getText().toString());
        assertEquals(predict, ((TextView) one.findViewById(R.id.dingtou)).getText().toString());
    }

    @Test
    public void theHotTabListsTheSeriesThatForecastADigitForTheNextIssue() throws Exception {
        ChangtiaoStatisticsActivity stats = open();
        stats.findViewById(R.id.hot).performClick();
        StatisticsHotFragment hot = (StatisticsHotFragment) stats.getFragments().get(2);
        // The top digit in the 定头 ranking picks the tab to open. The detail fragments are indexed
        // by digit, so that digit's page must title 千位 with it.
        String first = reply("v7/qxclongpic/hotrank?method=dingtou").getAsJsonObject().getAsJsonArray("rank").get(0).getAsString();
        tapTab(hot.getView(), first);
        waitForTitle(hot.getDetailFragments().get(Integer.parseInt(first)).getView(), "千位" + first);

        // Switching to 百位 asks for the dingbai ranking. statics is indexed by digit, and the entry
        // for the top digit holds the series that forecast it.
        hot.getView().findViewById(R.id.tv_baiwei).performClick();
        JsonObject reply = reply("v7/qxclongpic/hotrank?method=dingbai").getAsJsonObject();
        int digit = Integer.parseInt(reply.getAsJsonArray("rank").get(0).getAsString());
        JsonArray picks = reply.getAsJsonArray("statics").get(digit).getAsJsonArray();
        tapTab(hot.getView(), String.valueOf(digit));
        View page = hot.getDetailFragments().get(digit).getView();
        String next = qxc().nextIssue();
        TextView title = waitForTitle(page, "百位" + digit);
        // The title shows the next issue, the position and digit, and the count of series picking
        // it out of the server's total.
        assertEquals("第" + next + "期 百位" + digit + " 被以下长条看好 " + picks.size() + "/" + reply.get("total").getAsString(), title.getText().toString());
        JsonObject top = picks.get(0).getAsJsonObject();
        assertEquals(top.get("name").getAsString(), textsOf(page, R.id.author).get(0));
        assertEquals("定百:" + top.get("predict").getAsString(), textsOf(page, R.id.result).get(0));

        tapRow(views(page, R.id.author).get(0));
        Activity one = followStarted(stats);
        waitFor(() -> ((TextView) one.findViewById(R.id.kaijiang)).length() > 0);
        // The next issue has no draw yet, so its detail page shows 未开奖 in place of the numbers.
        assertEquals(next + "期开奖号码：未开奖", ((TextView) one.findViewById(R.id.kaijiang)).getText().toString());
        assertEquals(top.get("predict").getAsString(), ((TextView) one.findViewById(R.id.dingbai)).getText().toString());
    }
}
