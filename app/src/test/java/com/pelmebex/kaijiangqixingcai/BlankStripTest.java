package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.kaijiangqixingcai.changtiao.ChangtiaoIssueResult;
import com.pelmebex.kaijiangqixingcai.changtiao.ChangtiaoView;
import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class BlankStripTest extends AppTestBase {

    @Test
    public void aBlankStripDrawsTheServersLastDrawsAndCountsTheUse() {
        server().tools.blankViews.put("honghonghuohuo", 7);
        MainActivity main = startMain();
        AdapterView<?> grid = main.findViewById(R.id.tools_grid);
        // Taps the last cell of the tools grid, found from the adapter's count, so the test does
        // not depend on how many tools come before it.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Activity tools = followStarted(main);
        tools.findViewById(R.id.linear_scct).performClick();
        Activity blank = followStarted(tools);
        XRecyclerView list = blank.findViewById(R.id.rv_changtiao_list);
        // The list fills from the server in the background, so the test waits until the entry is
        // there instead of looking it up at once.
        waitFor(() -> find(list, "红红火火") != null);
        View item = find(list, "红红火火");
        // find returns the TextView itself. Climbing until the parent is the list gives the whole
        // row, whose texts include the use count.
        while (item.getParent() != list) {
            item = (View) item.getParent();
        }
        assertEquals(true, texts(item).contains("7次使用"));
        item.performClick();

        Activity detail = followStarted(blank);
        ChangtiaoView strip = detail.findViewById(R.id.changtiao_view);
        waitFor(() -> strip.getData().size() > 0);
        assertEquals("8", ((TextView) detail.findViewById(R.id.view_count)).getText().toString());
        List<DrawStore.Draw> draws = server().draws.lotteries.get("n7xingcai").draws;
        List<ChangtiaoIssueResult> shown = strip.getData();
        // By default the strip holds 20 entries, oldest first. Index 0 is the draw 20 from the end
        // of the server's list, and index 19 is its last draw.
        assertEquals(20, shown.size());
        assertEquals(draws.get(draws.size() - 1).issue, shown.get(19).getIssue());
        assertEquals(draws.get(draws.size() - 20).issue, shown.get(0).getIssue());

        // changing N through the period dialog redraws over the last N draws
        TextView period = detail.findViewById(R.id.introduction);
        period.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar_self)).setProgress(13);
        assertEquals("33", ((TextView) dialog.findViewById(R.id.draw_num)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        // Waiting on the data size makes sure the strip has reloaded before its contents and the
        // period label are checked.
        waitFor(() -> strip.getData().size() == 33);
        assertEquals("33期", period.getText().toString());
        List<ChangtiaoIssueResult> redrawn = strip.getData();
        assertEquals(draws.get(draws.size() - 33).issue, redrawn.get(0).getIssue());
        assertEquals(draws.get(draws.size() - 1).issue, redrawn.get(32).getIssue());
        assertEquals(draws.get(draws.size() - 1).result, redrawn.get(32).getResult());
    }
}
