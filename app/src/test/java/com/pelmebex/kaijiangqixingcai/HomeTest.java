package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelmebex.standin.server.DrawStore;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTest extends AppTestBase {

    /**
     * Article objects added to the server's list, removed again one by one after the test.
     */
    private final List<JsonElement> added = new ArrayList<>();
    /**
     * The original articles array while a test has replaced it with an empty one; null when
     * nothing was replaced.
     */
    private JsonArray setAside;

    /** Ten older 七星彩 articles of the test's own, so that the list has a second page. */
    private List<String> addArticles() {
        JsonArray articles = server().content.data.getAsJsonArray("articles");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("id", 900 + i);
            a.addProperty("tag", "1");
            a.addProperty("title", "测试文章第" + (i + 1) + "篇");
            a.addProperty("author_name", "测试作者");
            a.addProperty("author_id", "9900");
            a.addProperty("lottery", "n7xingcai");
            a.addProperty("images", 0);
            a.addProperty("video", false);
            a.add("paragraphs", new JsonArray());
            // days_ago rises with i, so the ten articles have a fixed order among themselves, with
            // the first one added being the newest.
            a.addProperty("days_ago", 20 + i);
            articles.add(a);
            added.add(a);
            titles.add(a.get("title").getAsString());
        }
        return titles;
    }

    @After
    public void removeArticles() {
        for (JsonElement a : added) {
            server().content.data.getAsJsonArray("articles").remove(a);
        }
        // Puts the original array back only when noArticlesShowsTheEmptyState set it aside.
        if (setAside != null) {
            server().content.data.add("articles", setAside);
        }
    }

    @Test
    public void noArticlesShowsTheEmptyState() {
        setAside = server().content.data.getAsJsonArray("articles");
        server().content.data.add("articles", new JsonArray());
        MainActivity main = startMain();
        // Idling inside the condition lets the main looper handle the server's reply between
        // checks.
        waitFor(() -> {
            idle(100);
            return shows(main, "没有发表的文章");
        });
    }

    @Test
    public void homeShowsLatestDrawToolsInServerOrderAndArticlesWithLoadMore() {
        List<String> mine = addArticles();
        DrawStore.Draw latest = server().draws.get("n7xingcai").latest();
        MainActivity main = startMain();
        // Waiting for both the issue header and the sixth test article means both the draw card
        // and the first page of articles have loaded.
        waitFor(() -> shows(main, latest.issue + " 期") && shows(main, mine.get(5)));

        // the latest 七星彩 draw's numbers in the card
        for (String n : latest.numbers()) {
            assertTrue(n, texts(main.findViewById(R.id.lottery_result)).contains(n));
        }
        // the tools grid starts with the server's tools, in its order
        GridView grid = main.findViewById(R.id.tools_grid);
        JsonArray tools = server().content.data.getAsJsonObject("tools").getAsJsonArray("n7xingcai");
        // Only the first seven cells come from the server. The eighth is the app's own 更多工具 entry,
        // which is checked after returning to the page.
        for (int i = 0; i < 7; i++) {
            assertEquals(tools.get(i).getAsJsonObject().get("name").getAsString(),
                    texts(grid.getChildAt(i)).get(0));
        }
        // the first page holds ten articles, newest first; the older ones come on "load more"
        assertTrue(shows(main, "七星彩第一位近期走势回顾"));
        // The first page ends before the seventh test article, so mine.get(6) appears only after
        // bottom_tips loads the next page.
        assertFalse(shows(main, mine.get(6)));
        main.findViewById(R.id.bottom_tips).performClick();
        waitFor(() -> shows(main, mine.get(9)));
        // The footer still reads 点击加载更多 after the second page has loaded.
        assertEquals("点击加载更多", ((TextView) main.findViewById(R.id.load_text)).getText().toString());
        // 我的 lies past the tabs kept alive, so coming back builds the page again, with the same eight tools
        tap(find(main, "我的"));
        idle(300);
        tap(find(main, "主页"));
        waitFor(() -> main.findViewById(R.id.tools_grid) != null);
        GridView again = main.findViewById(R.id.tools_grid);
        assertEquals(8, again.getAdapter().getCount());
        assertEquals("更多工具", ((QixingcaiHomeFragment.ToolItem) again.getAdapter().getItem(7)).name);
    }

    @Test
    public void hotLotteryStripShowsAllEightCellsAndOpensTheirPages() {
        MainActivity main = startMain();
        GridView strip = main.findViewById(R.id.horizontal_grid);
        // The strip fills in the background, so the test waits until all eight cell texts are
        // present.
        waitFor(() -> texts(strip).size() == 8);
        assertEquals(Arrays.asList("排列五", "福彩3D", "排列三", "双色球", "大乐透", "七乐彩", "东方6+1", "更多彩种"), texts(strip));
        // the tools above it stand four to a row
        GridView tools = main.findViewById(R.id.tools_grid);
        // Cells 0 and 3 share a top, and cell 4 starts at or below cell 0's bottom, which holds
        // only with four columns.
        assertEquals(tools.getChildAt(0).getTop(), tools.getChildAt(3).getTop());
        assertTrue(tools.getChildAt(4).getTop() >= tools.getChildAt(0).getBottom());

        OpenTableTest.tapText(main, "双色球", false);
        Activity page = followStarted(main);
        assertEquals("双色球", ((TextView) page.findViewById(R.id.page_header_title)).getText().toString());
        // the strip scrolls sideways to its last cell
        ((View) strip.getParent()).scrollTo(strip.getChildAt(7).getLeft(), 0);
        OpenTableTest.tapText(main, "更多彩种", false);
        Activity hall = followStarted(main);
        waitFor(() -> shows(hall, "全国"));
    }
}
