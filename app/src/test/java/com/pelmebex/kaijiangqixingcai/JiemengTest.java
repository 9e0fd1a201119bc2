package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.SearchView;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.google.gson.JsonObject;
import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class JiemengTest extends AppTestBase {

    private Activity openJiemeng() {
        MainActivity main = startMain();
        main.findViewById(R.id.kxjm).performClick();
        Activity jiemeng = followStarted(main);
        jiemeng.findViewById(R.id.input_box).performClick();
        return jiemeng;
    }

    private void query(Activity jiemeng, String word) {
        ((SearchView) jiemeng.findViewById(R.id.search_view)).setQuery(word, false);
        jiemeng.findViewById(R.id.search_btn).performClick();
    }

    @Test
    public void aDreamWordShowsItsNumbers() {
        JsonObject dream = new JsonObject();
        dream.addProperty("id", 9901);
        dream.addProperty("title", "梦见测试灯塔");
        dream.addProperty("first_number", "83");
        dream.addProperty("second_number", "46");
        server().content.data.getAsJsonArray("dreams").add(dream);

        Activity jiemeng = openJiemeng();
        query(jiemeng, "测试灯塔");
        // Idling inside the condition lets the search reply arrive. The check waits for the first
        // number, 83, to appear among the list's texts.
        waitFor(() -> {
            idle(60);
            return texts(jiemeng.findViewById(R.id.recyclerview_withloaddingview)).contains("83");
        });
        List<String> shown = texts(jiemeng.findViewById(R.id.recyclerview_withloaddingview));
        assertTrue(shown.toString(), shown.contains("梦见测试灯塔") && shown.contains("46"));
        assertFalse(jiemeng.findViewById(R.id.no_result).isShown());
    }

    @Test
    public void aWordNotFoundShowsTheEmptyState() {
        Activity jiemeng = openJiemeng();
        query(jiemeng, "无此梦境");
        View noResult = jiemeng.findViewById(R.id.no_result);
        waitFor(noResult::isShown);
    }

    /**
     * Collects shown JiemengTableItemView rows depth-first under v. A hidden row is not added, but
     * its children are still visited.
     */
    private static void rows(View v, List<JiemengTableItemView> out) {
        if (v instanceof JiemengTableItemView && v.isShown()) {
            out.add((JiemengTableItemView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                rows(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** the table row shown for the issue, after scrolling the table to the row at position */
    private JiemengTableRow rowAt(Activity table, RecyclerView list, int position) {
        // the list's own header row comes before the table's rows
        list.scrollToPosition(position + 1);
        idle(100);
        List<JiemengTableItemView> shown = new ArrayList<>();
        rows(table.getWindow().getDecorView(), shown);
        for (JiemengTableItemView v : shown) {
            // Rows are matched by their bound position, not by their place in the view tree.
            if (v.position == position) {
                return v.data;
            }
        }
        throw new AssertionError("row " + position + " not shown");
    }

    @Test
    public void theDreamTableShowsTheLatestDrawsWithTheDreamsTheirNumbersHold() {
        DrawStore.Lottery qxc = server().draws.lotteries.get("n7xingcai");
        DrawStore.Draw latest = qxc.latest();
        // The latest result with its commas removed (for example "1,2,3" becomes "123") is the
        // string the row is expected to show and the string the dream numbers are searched in.
        String run = latest.result.replace(",", "");
        JsonObject dream = new JsonObject();
        dream.addProperty("id", 9902);
        dream.addProperty("title", "梦见测试表格");
        // The added dream's first number is the first two characters of the run, so at least this
        // dream is expected to match the latest draw.
        dream.addProperty("first_number", run.substring(0, 2));
        dream.addProperty("second_number", "99");
        server().content.data.getAsJsonArray("dreams").add(dream);
        List<String> expected = new ArrayList<>();
        for (JsonElement e : server().content.data.getAsJsonArray("dreams")) {
            JsonObject d = e.getAsJsonObject();
            // A dream matches when either of its numbers occurs anywhere in the run. The expected
            // list keeps the server's order, which the row's first and second texts must follow.
            if (run.contains(d.get("first_number").getAsString()) || run.contains(d.get("second_number").getAsString())) {
                expected.add(d.get("title").getAsString());
            }
        }

        MainActivity main = startMain();
        main.findViewById(R.id.kxjm).performClick();
        Activity jiemeng = followStarted(main);
        jiemeng.findViewById(R.id.jiemeng_table).performClick();
        Activity table = followStarted(jiemeng);
        List<JiemengTableItemView> shown = new ArrayList<>();
        waitFor(() -> {
            idle(50);
            shown.clear();
            rows(table.getWindow().getDecorView(), shown);
            return !shown.isEmpty();
        });
        // The row view's grandparent is the RecyclerView. Its adapter is XRecyclerView's wrapper,
        // so the item count is read from the original adapter, which leaves out the header.
        RecyclerView rv = (RecyclerView) shown.get(0).getParent().getParent();
        int count = ((XRecyclerView.WrapAdapter) rv.getAdapter()).getOriginalAdapter().getItemCount();
        // The last row is the next issue, not yet drawn, and the row before it is the latest draw.
        JiemengTableRow next = rowAt(table, rv, count - 1);
        assertEquals(qxc.nextIssue(), next.getIssue());
        assertEquals("未开奖", next.getNumbers());
        JiemengTableRow last = rowAt(table, rv, count - 2);
        assertEquals(latest.issue, last.getIssue());
        assertEquals(run, last.getNumbers());
        assertEquals(expected.get(0), last.getFirstText());
        // A second dream text is checked only when at least two dreams match.
        if (expected.size() > 1) {
            assertEquals(expected.get(1), last.getSecondText());
        }
    }
}
