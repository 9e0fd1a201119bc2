/*
 * Tests the strip-picture tool against the local server. The tests open it from the main screen's
 * tools grid and check that it shows the next issue and its date. They also check the picture
 * viewer's read and upvote counts, and its save and share actions. The last test covers the
 * per-name listing, which pages through draws from the next issue to the oldest. The tests seed or
 * read the server's state first, then compare what the screens show with it. openTool is shared,
 * because the statistics tests open their tool the same way.
 */
package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmebex.common.widget.XRecyclerListWithLoadingView;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StripPicturesTest extends AppTestBase {

    /**
     * Scans the grid's adapter for the item whose name equals the given one, clicks it by position
     * with a null view, and returns the activity that click started. It throws if no item matches.
     */
    public static Activity openTool(AppTestBase test, MainActivity main, String name) {
        AdapterView<?> grid = main.findViewById(R.id.tools_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((QixingcaiHomeFragment.ToolItem) grid.getAdapter().getItem(i)).getName())) {
                grid.performItemClick(null, i, 0);
                return test.followStarted(main);
            }
        }
        throw new AssertionError("no tool " + name);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the saved picture is decoded again for the gallery
    public void theViewerShowsAPicturesViewsAndCountsAnUpvoteOnce() {
        DrawStore.Lottery qxc = server().draws.lotteries.get("n7xingcai");
        // The viewer's item id is the next issue times 100 plus 1, e.g. issue "24051" gives
        // 2405101.
        long id = Long.parseLong(qxc.nextIssue()) * 100 + 1;
        // Removing any earlier upvote count makes the viewer start at "0"; the read count is
        // seeded as 37 so the views text can be checked.
        server().tools.thumbs.remove(id);
        server().tools.reads.put(id, 37);
        MainActivity main = startMain();
        Activity strips = openTool(this, main, "长条");
        // The first strip item exists before its text arrives, so the wait needs both the view and
        // a non-empty text.
        waitFor(() -> {
            idle(50);
            return strips.findViewById(R.id.changtiao_item_1) != null
                    && ((TextView) strips.findViewById(R.id.changtiao_item_1)).getText().length() > 0;
        });
        assertTrue(shows(strips, "第" + qxc.nextIssue() + "期"));
        assertTrue(shows(strips, qxc.nextDate().toString()));
        TextView first = strips.findViewById(R.id.changtiao_item_1);
        assertEquals("经典长条", first.getText().toString());
        // Clicking the first strip starts the viewer for that picture.
        first.performClick();

        Activity viewer = followStarted(strips);
        TextView up = viewer.findViewById(R.id.up_count);
        assertEquals("0", up.getText().toString());
        assertTrue(((TextView) viewer.findViewById(R.id.see_text)).getText().toString().contains("37"));
        // The first tap must raise the count to 1. The second tap must leave it at 1, both on
        // screen and in the server's count, so one upvote is counted only once.
        viewer.findViewById(R.id.up).performClick();
        waitFor(() -> "1".equals(up.getText().toString()));
        viewer.findViewById(R.id.up).performClick();
        idle(300);
        assertEquals("1", up.getText().toString());
        assertEquals(Integer.valueOf(1), server().tools.thumbs.get(id));

        // 保存 and 分享 show with their words: once the picture is in, saving it is confirmed, sharing opens the sheet
        ViewGroup pages = viewer.findViewById(R.id.imgs_viewpager);
        // Saving and sharing are checked only after the first page's loading indicator is hidden,
        // meaning its picture has arrived.
        waitFor(() -> {
            idle(100);
            return pages.getChildCount() > 0 && !pages.getChildAt(0).findViewById(R.id.loading).isShown();
        });
        // Success shows as a toast naming the storage folder, which is polled because saving
        // finishes later.
        tap(find(viewer, "保存"));
        waitFor(() -> {
            idle(100);
            return "保存成功,保存图片路径为:手机存储/Images".equals(ShadowToast.getTextOfLatestToast());
        });
        // Sharing opens a dialog; the wait holds until the latest dialog is showing and holds the
        // WeChat share button.
        tap(find(viewer, "分享"));
        waitFor(() -> {
            idle(100);
            Dialog sheet = ShadowDialog.getLatestDialog();
            return sheet != null && sheet.isShowing() && sheet.findViewById(R.id.share_weixin) != null;
        });
    }

    @Test
    public void aNamesPicturesPageThroughNewestFirst() {
        DrawStore.Lottery qxc = server().draws.lotteries.get("n7xingcai");
        // The second entry (index 1) of the server's strip_series list supplies the name whose
        // pictures are paged.
        String name = server().content.data.getAsJsonArray("strip_series").get(1).getAsJsonObject()
                .get("name").getAsString();
        MainActivity main = startMain();
        Activity strips = openTool(this, main, "长条");
        waitFor(() -> {
            idle(50);
            return find(strips, "归类展示") != null;
        });
        // Tapping 归类展示 brings up the grid of names, whose cells arrive from the server.
        tap(find(strips, "归类展示"));
        GridView grid = strips.findViewById(R.id.name_grid);
        waitFor(() -> {
            idle(50);
            return find(grid, name) != null;
        });
        View cell = find(grid, name);
        // performItemClick needs the grid's direct child and its position, so the walk climbs from
        // the matched text to that child.
        while (cell.getParent() != grid) {
            cell = (View) cell.getParent();
        }
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);

        Activity page = followStarted(strips);
        XRecyclerView list = ((XRecyclerListWithLoadingView) page.findViewById(R.id.recyclerview_withloaddingview))
                .getRecyclerViewWithTips().getRecyclerView();
        // With n draws, the first page holds the next issue and then draws n-1 down to n-9, ten
        // rows in all.
        int n = qxc.draws.size();
        // the first page: ten issues, the coming one first, then the drawn ones newest first
        waitFor(() -> {
            idle(50);
            return shows(page, "第" + qxc.nextIssue() + "期 " + name);
        });
        assertTrue(shows(page, "第" + qxc.draws.get(n - 1).issue + "期 " + name));
        assertTrue(shows(page, qxc.draws.get(n - 1).result));
        assertEquals(10, ((XRecyclerView.WrapAdapter) list.getAdapter()).getOriginalAdapter().getItemCount());
        // scrolling to the end loads the next ten, older ones
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> {
            idle(50);
            // The next page is ten older draws, n-10 down to n-19, making 20 rows.
            return ((XRecyclerView.WrapAdapter) list.getAdapter()).getOriginalAdapter().getItemCount() == 20;
        });
        // Jumping to the end makes the newest-loaded rows visible, because shows only finds views
        // that are shown.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(200);
        // Draw n-19 is the oldest one on the second page.
        assertTrue(shows(page, "第" + qxc.draws.get(n - 19).issue + "期 " + name));
        assertTrue(shows(page, qxc.draws.get(n - 19).result));
    }
}
