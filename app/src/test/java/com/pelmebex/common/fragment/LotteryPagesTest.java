/*
 * Exercises the 七星彩 pages (key "n7xingcai"): the home card opening the lottery page, the history
 * list, a history row's detail with its prize and analysis tables, the pocket toolbox, and the
 * lottery page's topic tabs. Every test starts MainActivity and compares what is rendered with the
 * server's draws, settings, posts and articles. Pages are reached either by clicking or by
 * launching them with FragmentLauncher, then followed with followStarted. A lottery's draw list is
 * read oldest first, so the latest draw is its last element and the draw before it is second to
 * last.
 */
package com.pelmebex.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.kaijiangqixingcai.OpenTableTest;
import com.pelmebex.kaijiangqixingcai.R;
import com.pelmebex.kaijiangqixingcai.Standin;
import com.pelmebex.standin.server.DrawStore;
import com.pelmebex.standin.server.SocialReplies;

import org.junit.Test;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class LotteryPagesTest extends AppTestBase {

    @Test
    public void drawCardOpensTheLotteryPageWithItsLatestResultAndItsHistory() {
        DrawStore.Draw latest = server().draws.get("n7xingcai").latest();
        MainActivity main = startMain();
        // The home card is ready once it shows the latest issue followed by " 期".
        waitFor(() -> shows(main, latest.issue + " 期"));
        main.findViewById(R.id.qxc).performClick();
        Activity page = followStarted(main);
        waitFor(() -> shows(page, latest.issue + " 期开奖结果"));
        // Each drawn number must appear among the texts of the result container.
        for (String n : latest.numbers()) {
            assertTrue(n, texts(page.findViewById(R.id.lottery_item_container)).contains(n));
        }
        assertTrue(shows(page, "七星彩"));

        DrawStore.Lottery qxc = server().draws.get("n7xingcai");
        String first = texts(page.findViewById(R.id.item1)).get(0);
        // The first prize row starts with the first prize name and ends with its winner count plus
        // "注".
        assertTrue(first, first.startsWith(qxc.prizes[0]) && first.endsWith(latest.counts[0] + "注"));

        // 往期开奖 opens the lottery's history list with the server's draws
        page.findViewById(R.id.tv_look_old).performClick();
        Activity list = followStarted(page);
        // The second-to-last draw proves that the list holds more than the latest issue.
        DrawStore.Draw before = qxc.draws.get(qxc.draws.size() - 2);
        waitFor(() -> shows(list, latest.issue + "期") && shows(list, before.issue + "期"));
    }

    @Test
    public void historyListShowsTheServersDrawsNewestFirst() {
        java.util.List<DrawStore.Draw> draws = server().draws.get("n7xingcai").draws;
        DrawStore.Draw latest = draws.get(draws.size() - 1);
        DrawStore.Draw before = draws.get(draws.size() - 2);
        MainActivity main = startMain();
        FragmentLauncher.launch(main, new FragmentSpec(LotteryResultListByKeyFragment.class)
                .setTitle("七星彩").putString("klk11c", "n7xingcai"));
        Activity list = followStarted(main);
        waitFor(() -> shows(list, latest.issue + "期") && shows(list, before.issue + "期"));
        java.util.List<String> shown = texts(list.getWindow().getDecorView());
        // Texts are collected in layout order, so a smaller index for the latest issue means it is
        // listed above the earlier one.
        int at = shown.indexOf(latest.issue + "期");
        assertTrue(at < shown.indexOf(before.issue + "期"));
        // The numbers sit three texts after the issue label. For example, with the issue at index
        // 10 and n numbers, they are read from index 13 up to index 12+n.
        assertEquals(java.util.Arrays.asList(latest.numbers()),
                shown.subList(at + 3, at + 3 + latest.numbers().length));
    }

    @Test
    public void aHistoryRowOpensItsIssueWithThePrizeTable() {
        DrawStore.Lottery qxc = server().draws.get("n7xingcai");
        DrawStore.Draw latest = qxc.latest();
        MainActivity main = startMain();
        FragmentLauncher.launch(main, new FragmentSpec(LotteryResultListByKeyFragment.class)
                .setTitle("七星彩").putString("klk11c", "n7xingcai"));
        Activity list = followStarted(main);
        waitFor(() -> shows(list, latest.issue + "期"));
        ((android.view.View) list.findViewById(R.id.issue).getParent().getParent()).performClick();
        Activity detail = followStarted(list);
        waitFor(() -> shows(detail, qxc.prizes[0]));
        assertTrue(shows(detail, latest.issue + "期"));
        java.util.List<String> shown = texts(detail.getWindow().getDecorView());
        for (int k = 0; k < qxc.prizes.length; k++) {
            int at = shown.indexOf(qxc.prizes[k]);
            // Each prize name must be followed directly by its winner count; the prize name serves
            // as the assertion message.
            assertEquals(qxc.prizes[k], String.valueOf(latest.counts[k]), shown.get(at + 1));
        }
        assertEquals(java.util.Arrays.asList(latest.numbers()), texts(detail.findViewById(R.id.lottery_result)));

        // the analysis table: its header row and the row of the draw's own figures
        int sum = 0, min = Integer.MAX_VALUE, max = Integer.MIN_VALUE, odd = 0, big = 0, count = latest.numbers().length;
        for (String n : latest.numbers()) {
            int v = Integer.parseInt(n);
            sum += v;
            min = Math.min(min, v);
            max = Math.max(max, v);
            odd += v % 2;
            big += 2 * v > qxc.redMax ? 1 : 0;
        }
        android.view.View table = detail.findViewById(R.id.data_container);
        // Waits for the "和值" header before comparing the whole table: four headers, then the four
        // figures in the same order.
        waitFor(() -> texts(table).contains("和值"));
        assertEquals(java.util.Arrays.asList("和值", "跨度", "奇偶比", "大小比", String.valueOf(sum), String.valueOf(max - min),
                odd + ":" + (count - odd), big + ":" + (count - big)), texts(table));
    }

    @Test
    public void pocketToolboxListsTheServersToolsAndOpensOne() {
        MainActivity main = startMain();
        waitFor(() -> !AppConfig.getInstance().itemConfigs.isEmpty());
        // opened as the hall's lottery rows open it, with no arguments
        FragmentLauncher.launch(main, ToolboxFragment.class, null);
        Activity box = followStarted(main);
        assertTrue(shows(box, "掌上工具箱"));
        // Every entry of the server's "toolboxConfig_1" array must show both its title and its
        // description.
        JsonArray tools = server().settings.getAsJsonArray("toolboxConfig_1");
        for (JsonElement e : tools) {
            assertTrue(shows(box, e.getAsJsonObject().get("title").getAsString()));
            assertTrue(shows(box, e.getAsJsonObject().get("description").getAsString()));
        }
        OpenTableTest.tapText(box, "开奖直播");
        Activity live = followStarted(box);
        // Robolectric's WebView shadow keeps the last loaded URL. It must point at the server
        // host's shuangseqiu live page with today's date as "?date=" in yyyy-M-d form, so month 3,
        // day 5 appears as "-3-5" without leading zeros.
        String url = shadowOf((WebView) live.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://" + Standin.host() + "/static/live/shuangseqiu.html"));
        assertTrue(url, url.endsWith("?date=" + new java.text.SimpleDateFormat("yyyy-M-d").format(new java.util.Date())));
        assertTrue(shows(live, "开奖直播"));

        // a lottery page hands over the titles it already shows: those are left out
        android.os.Bundle args = new android.os.Bundle();
        // Titles passed in the "data" string array drop out of the toolbox, while other tools such
        // as "彩票学堂" and "中奖分布" still show.
        args.putStringArray("data", new String[]{"号码查询", "九转连环图"});
        FragmentLauncher.launch(main, ToolboxFragment.class, args);
        Activity fewer = followStarted(main);
        assertFalse(shows(fewer, "号码查询") || shows(fewer, "九转连环图"));
        assertTrue(shows(fewer, "彩票学堂") && shows(fewer, "中奖分布"));
    }

    @Test
    public void lotteryPageShowsTheServersTopicsAndAnArticleTopicOpensTheArticle() {
        SocialReplies.Post newest = null;
        for (SocialReplies.Post p : server().social.posts) {
            // Keeps the n7xingcai post with the greatest publishTime; the lottery page's topics
            // must show its content.
            if ("n7xingcai".equals(p.lotteryKey) && (newest == null || p.publishTime > newest.publishTime)) {
                newest = p;
            }
        }
        String post = newest.content;
        // The first article in the server's content data; its title is tapped below and its id
        // checked in the URL.
        com.google.gson.JsonObject article = server().content.data.getAsJsonArray("articles").get(0).getAsJsonObject();
        MainActivity main = startMain();
        waitFor(() -> shows(main, server().draws.get("n7xingcai").latest().issue + " 期"));
        main.findViewById(R.id.qxc).performClick();
        Activity page = followStarted(main);
        // the newest post, the lottery's room and its articles, each a topic tab
        waitFor(() -> shows(page, article.get("title").getAsString()));
        assertTrue(shows(page, post));
        assertTrue(shows(page, "七星彩讨论区"));

        tap(find(page, article.get("title").getAsString()));
        // peekNextStartedActivity reads the queued intent without removing it.
        android.content.Intent next = shadowOf(page).peekNextStartedActivity();
        assertEquals(com.pelmebex.activity.InformationWebViewActivity.class.getName(), next.getComponent().getClassName());
        // The detail URL must end with the article-detail path and the article's integer id.
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith("v7/information/articledetail?id=" + article.get("id").getAsInt()));
    }
}
