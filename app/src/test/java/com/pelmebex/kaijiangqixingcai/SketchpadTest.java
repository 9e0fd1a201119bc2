/*
 * Checks the 画规 board built from the server's draws and drawing on it. Both tests poll until a
 * SketchView with results is laid out, then feed it touch events made with MotionEvent.obtain. The
 * tests then compare rendered bitmaps, undo state or saved files. find() walks the view tree for
 * the board, and the first test looks it up again after switching lotteries because a different
 * view takes its place.
 */
package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 画规 draws its board from the server's recent 七星彩 draws, oldest at the top, three blank rows below. */
public class SketchpadTest extends AppTestBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the board's lines are measured on a picture of it
    public void sketchpadBoardHoldsTheRecentDraws() {
        MainActivity main = startMain();
        OpenTableTest.tapText(main, "画规", false);
        Activity pad = followStarted(main);
        SketchView[] board = new SketchView[1];
        waitFor(() -> {
            idle(100);
            board[0] = find(pad.getWindow().getDecorView());
            // results fills asynchronously from the server, so the wait lasts until the list is
            // non-empty.
            return board[0] != null && !board[0].results.isEmpty();
        });
        List<?> rows = board[0].results;
        // The last three rows are blank, so the newest draw sits at size - 4; with 33 rows that is
        // index 29.
        RedOnlyLotteryResult last = (RedOnlyLotteryResult) rows.get(rows.size() - 4);
        DrawStore.Draw latest = server().draws.get("n7xingcai").latest();
        assertEquals(latest.issue, last.issue);
        assertEquals(latest.result, String.join(",", last.numbers));
        // Blank rows carry an empty issue.
        assertEquals("", ((RedOnlyLotteryResult) rows.get(rows.size() - 1)).issue);

        // the widest pen, picked before the other lottery's board is made, draws on that board
        tap(pad.findViewById(R.id.current_pen));
        tap(pad.findViewById(R.id.pen_width4));
        tap(pad.findViewById(R.id.switch_2));
        SketchView first = board[0];
        waitFor(() -> {
            idle(100);
            board[0] = find(pad.getWindow().getDecorView());
            // A different board with results and a laid-out height shows the switch has finished;
            // the height is needed to size the bitmaps.
            return board[0] != first && !board[0].results.isEmpty() && board[0].getHeight() > 0;
        });
        SketchView v = board[0];
        Bitmap before = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(before));
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        // A horizontal stroke at mid-height, from 30% to 70% of the width.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * 0.3f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, v.getWidth() * 0.5f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, v.getWidth() * 0.7f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, v.getWidth() * 0.7f, y, 0));
        Bitmap after = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(after));
        // the rows the line took
        int drawn = 0;
        // Counts the pixel rows with any changed pixel. A horizontal line changes about as many
        // rows as it is thick, so 16 or more shows the wide pen was used.
        for (int row = 0; row < v.getHeight(); row++) {
            for (int x = 0; x < v.getWidth(); x++) {
                if (before.getPixel(x, row) != after.getPixel(x, row)) {
                    drawn++;
                    break;
                }
            }
        }
        assertTrue("line " + drawn + " px wide", drawn >= 16);
    }

    @Test
    public void aLineDrawnOverTheTableIsKeptAndSavedAsAPicture() {
        MainActivity main = startMain();
        OpenTableTest.tapText(main, "画规", false);
        Activity pad = followStarted(main);
        SketchView[] board = new SketchView[1];
        waitFor(() -> {
            idle(100);
            board[0] = find(pad.getWindow().getDecorView());
            return board[0] != null && !board[0].results.isEmpty() && board[0].getHeight() > 0;
        });
        SketchView v = board[0];
        // No stroke has been drawn yet, so there is nothing to undo.
        assertFalse(v.canUndo());
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * 0.3f, y, 0));
        // a frame drawn while the finger rests, before it moves
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        // The stroke moves down as well as across.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, v.getWidth() * 0.5f, y + 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, v.getWidth() * 0.7f, y + 80, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, v.getWidth() * 0.7f, y + 80, 0));
        // The finished stroke is kept, so undo becomes possible.
        assertTrue(v.canUndo());

        File folder = new File(Environment.getExternalStorageDirectory(), "wangcai");
        // Existing file names are recorded so the new picture can be found by difference; list()
        // returns null when the folder doesn't exist yet.
        List<String> before = folder.list() == null ? new ArrayList<>() : Arrays.asList(folder.list());
        // Taps whichever of the two save buttons the current layout shows.
        tap(pad.findViewById(R.id.save).isShown() ? pad.findViewById(R.id.save) : pad.findViewById(R.id.full_save));
        waitFor(() -> {
            idle(100);
            return "图片已保存至wangcai文件夹".equals(ShadowToast.getTextOfLatestToast());
        });
        List<String> after = new ArrayList<>(Arrays.asList(folder.list()));
        after.removeAll(before);
        // Exactly one new, non-empty file must appear.
        assertEquals(1, after.size());
        assertTrue(new File(folder, after.get(0)).length() > 0);
    }

    private static SketchView find(View view) {
        if (view instanceof SketchView) {
            return (SketchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SketchView s = find(((ViewGroup) view).getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }
}
