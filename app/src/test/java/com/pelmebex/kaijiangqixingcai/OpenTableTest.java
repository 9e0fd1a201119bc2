/*
 * Robolectric tests for the 奖表 tab. They compare its rows with server().draws, pull the list down
 * to load older draws, switch to 排列五, and check that sharing saves a picture and hands it to
 * WeChat by intent. Draw-table rows are OpenItemView instances that draw their text instead of
 * holding TextViews, so rows and items read each row's result field, and drawnTexts records
 * drawText calls on a canvas. The static helpers walk the view tree recursively; find and tapText
 * locate and click a view by its text, and the other test classes here call tapText too.
 */
package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.standin.server.DrawStore;
import com.pelmebex.standin.server.LotteryReplies;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The draw table tab 奖表 shows the server's latest 七星彩 draws. */
public class OpenTableTest extends AppTestBase {

    @Test
    public void drawTableTabShowsTheLatestDraws() {
        MainActivity main = startMain();
        tapText(main, "奖表");
        DrawStore.Lottery qxc = server().draws.get("n7xingcai");
        DrawStore.Draw latest = qxc.latest();
        // Polls until the latest draw's row appears in the "issue result" format that rows
        // produces.
        waitFor(() -> {
            idle(100);
            return rows(main.getWindow().getDecorView(), new ArrayList<>()).contains(latest.issue + " " + latest.result);
        });
        DrawStore.Draw earlier = qxc.draws.get(qxc.draws.size() - 2);
        assertTrue(rows(main.getWindow().getDecorView(), new ArrayList<>()).contains(earlier.issue + " " + earlier.result));
    }

    @Test
    public void drawTableListsDrawsWithSumsPagesOlderAndSwitchesToPailie5() {
        MainActivity main = startMain();
        tapText(main, "奖表");
        DrawStore.Lottery qxc = server().draws.get("n7xingcai");
        // true selects the 七星彩 page of the tab.
        View page = page(main, true).getView();
        waitFor(() -> {
            idle(100);
            return rows(page, new ArrayList<>()).contains(qxc.latest().issue + " " + qxc.latest().result);
        });
        // the shown rows are the server's draws in order, the newest at the bottom, each with the sum of its first four digits
        List<OpenItemView> shown = items(page, new ArrayList<>());
        OpenItemView newest = shown.get(shown.size() - 1);
        List<String> order = rows(page, new ArrayList<>());
        // at is the server index of the first shown row; with 60 draws and 20 shown rows, the rows
        // must equal draws 40 through 59 in order.
        int at = qxc.draws.size() - order.size();
        for (String row : order) {
            DrawStore.Draw d = qxc.draws.get(at++);
            assertEquals(d.issue + " " + d.result, row);
        }
        String[] digits = qxc.latest().result.split(",");
        int sum = 0;
        // The sum covers only the first four digits; 3,1,4,1 gives 9, and it must be the last text
        // the newest row draws.
        for (int i = 0; i < 4; i++) {
            sum += Integer.parseInt(digits[i]);
        }
        List<String> drawn = drawnTexts(newest);
        assertTrue(drawn.containsAll(Arrays.asList(digits)));
        assertEquals(Integer.toString(sum), drawn.get(drawn.size() - 1));

        // pulling the list down at its top loads the page of older draws above
        XRecyclerView list = view(page, XRecyclerView.class);
        // The item count is taken first, so growth afterwards shows that a page of older draws
        // arrived.
        int before = list.getAdapter().getItemCount();
        list.scrollToPosition(0);
        idle(200);
        pullDown(list);
        waitFor(() -> {
            idle(100);
            return list.getAdapter().getItemCount() > before;
        });
        list.scrollToPosition(0);
        idle(300);
        // The draw 2 × PAGE_SIZE from the end lies on the second page, so it can show only after
        // the older page has loaded.
        DrawStore.Draw older = qxc.draws.get(qxc.draws.size() - 2 * LotteryReplies.PAGE_SIZE);
        assertTrue(rows(page, new ArrayList<>()).contains(older.issue + " " + older.result));

        // the 排列五 tab shows that lottery's draws from the server
        tapText(main, " 排列五 ");
        DrawStore.Draw p5 = server().draws.get("pailie5").latest();
        View p5page = page(main, false).getView();
        waitFor(() -> {
            idle(100);
            return rows(p5page, new ArrayList<>()).contains(p5.issue + " " + p5.result);
        });
    }

    @Test
    public void shareButtonSavesTheTableAndHandsItToWeChat() {
        MainActivity main = startMain();
        tapText(main, "奖表");
        DrawStore.Draw latest = server().draws.get("n7xingcai").latest();
        View page = page(main, true).getView();
        waitFor(() -> {
            idle(100);
            return rows(page, new ArrayList<>()).contains(latest.issue + " " + latest.result);
        });
        // The wangcai folder is listed before and after the share; exactly one new, non-empty file
        // must appear.
        File folder = new File(Environment.getExternalStorageDirectory(), "wangcai");
        // list() returns null when the folder does not exist yet, which counts as empty.
        List<String> before = folder.list() == null ? new ArrayList<>() : Arrays.asList(folder.list());
        table(main).getView().findViewById(R.id.share).performClick();
        waitFor(() -> {
            idle(100);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin) != null;
        });
        List<String> after = new ArrayList<>(Arrays.asList(folder.list()));
        after.removeAll(before);
        assertEquals(1, after.size());
        File saved = new File(folder, after.get(0));
        assertTrue(saved.length() > 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin).performClick();
        idle(300);
        // the build names no WeChat app id, so the picture goes to WeChat's share page as a stream
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"), sent.getComponent());
        assertEquals("image/*", sent.getType());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(saved.getName(), image.getLastPathSegment());
        assertTrue(saved.exists());
    }

    /** the draw-table page of 七星彩 (or 排列五) inside the shown 奖表 tab */
    static OpenChildFragment page(MainActivity main, boolean qxc) {
        // Matches the child fragment by its isQixingcai flag and throws instead of returning null.
        for (Fragment c : table(main).getChildFragmentManager().getFragments()) {
            if (c instanceof OpenChildFragment && ((OpenChildFragment) c).isQixingcai == qxc) {
                return (OpenChildFragment) c;
            }
        }
        throw new AssertionError("no draw-table page");
    }

    static OpenFragment table(MainActivity main) {
        // Returns the first OpenFragment among the activity's fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OpenFragment) {
                return (OpenFragment) f;
            }
        }
        throw new AssertionError("no 奖表 tab");
    }

    /** the shown draw-table rows that hold a draw, top to bottom */
    static List<OpenItemView> items(View view, List<OpenItemView> out) {
        // Only shown rows whose result has numbers are collected, and the walk still descends into
        // children after a match.
        if (view instanceof OpenItemView && view.isShown() && ((OpenItemView) view).result != null
                && ((OpenItemView) view).result.numbers != null) {
            out.add((OpenItemView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                items(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Depth first, the view itself before its children; returns the first match in child order, or
     * null.
     */
    static <T> T view(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T t = view(((ViewGroup) view).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** the texts the row draws, in drawing order */
    static List<String> drawnTexts(OpenItemView row) {
        List<String> out = new ArrayList<>();
        // The bitmap matches the row's size, so the row must be laid out; a zero width or height
        // makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        // Only drawText(String, float, float, Paint) is overridden, so text drawn through other
        // overloads is not recorded.
        row.draw(new Canvas(b) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.add(text);
            }
        });
        return out;
    }

    /** a finger pulling the list down from its top and letting go */
    public static void pullDown(View list) {
        // Down at y = 10, then 20 moves of 40 px each 10 ms apart, reaching y = 810, then up at
        // 810 after 300 ms; every event shares down time t.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 810, 0));
    }

    /** "issue result" of each shown draw-table row (the rows are drawn, not TextViews). */
    static List<String> rows(View view, List<String> out) {
        if (view instanceof OpenItemView && view.isShown() && ((OpenItemView) view).result != null
                && ((RedOnlyLotteryResult) ((OpenItemView) view).result).numbers != null) {
            RedOnlyLotteryResult r = ((OpenItemView) view).result;
            // Formats the row as issue, a space, then the numbers joined by commas, the same
            // format the tests build from a Draw's issue and result.
            out.add(r.issue + " " + String.join(",", r.numbers));
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                rows(g.getChildAt(i), out);
            }
        }
        return out;
    }

    public static void tapText(Activity activity, String text) {
        // Defaults to the last matching view in drawing order.
        tapText(activity, text, true);
    }

    /** taps the last (or the first) view showing text, or its clickable parent */
    public static void tapText(Activity activity, String text, boolean last) {
        View v = find(activity.getWindow().getDecorView(), text, last);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        // Climbs to the first clickable ancestor; if an AdapterView is met first, it performs an
        // item click with the view's position and id instead, and returns.
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = (View) v.getParent();
        }
        // If no clickable ancestor is found, the topmost view reached gets the click.
        v.performClick();
    }

    /** the last (or the first) view in drawing order showing text */
    public static View find(View view, String text, boolean last) {
        // Hidden subtrees are skipped entirely.
        if (!view.isShown()) {
            return null;
        }
        // contentEquals needs the whole text to match, so a partial text never matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int k = 0; k < g.getChildCount(); k++) {
                // With last set, children are visited from the highest index down, so the match
                // drawn last wins.
                View f = find(g.getChildAt(last ? g.getChildCount() - 1 - k : k), text, last);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
