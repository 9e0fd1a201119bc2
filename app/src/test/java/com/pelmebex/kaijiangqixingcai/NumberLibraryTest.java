/*
 * Robolectric tests for picking on the trend chart and for the number library (号码库). Balls drawn
 * on a TrendView are touched, and the save button must store them through MyNumsDbManager for the
 * next issue. Numbers inserted into that database directly must show in the library with hits
 * marked against the server's draw, and can be guarded from the operations dialog. tool opens a
 * screen from 更多工具 by view id, and graph reads the chart's private layout by reflection so that
 * tapBall can compute where a ball is drawn. Issues and results come from server().draws rather
 * than being written into the tests.
 */
package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.trendv2.TrendBlockCell;
import com.pelmebex.common.trendv2.TrendColumn;
import com.pelmebex.common.trendv2.TrendData;
import com.pelmebex.common.trendv2.TrendView;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Trend chart pick and save, number library (号码库), both opened from the home page's 更多工具. */
public class NumberLibraryTest extends AppTestBase {

    /**
     * The screen takes two starts: the 更多工具 tap starts the tools activity, and the click on id
     * starts the tool; each followStarted picks up the activity the previous click started.
     */
    private Activity tool(MainActivity main, int id) {
        OpenTableTest.tapText(main, "更多工具", false);
        Activity tools = followStarted(main);
        tools.findViewById(id).performClick();
        return followStarted(tools);
    }

    /**
     * Reads TrendView's private field trendGraph by reflection; if that field is renamed, every
     * caller fails with IllegalStateException.
     */
    private static TrendData graph(TrendView view) {
        try {
            Field f = TrendView.class.getDeclaredField("trendGraph");
            f.setAccessible(true);
            return (TrendData) f.get(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A single event whose down time and event time are both now; it is recycled after dispatch
     * because obtain takes it from the shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Scrolls the pick row until the ball labelled "label" in ball column "column" is in sight, and taps it. */
    private static float tapBall(TrendView view, float scrolled, int column, String label) {
        TrendData data = graph(view);
        float start = 0;
        // start is the column's left edge in chart coordinates, the sum of the widths of all
        // columns before it.
        for (int i = 0; i < column; i++) {
            start += data.getColumns().get(i).getColumn().getWidth();
        }
        TrendColumn col = data.getColumns().get(column).getColumn();
        List<TrendBlockCell> balls = col.getCells().get(0).cells;
        // The pick row is row 0 of the column, and its balls share the column width equally; a
        // width of 300 with 10 balls gives 30 per ball.
        float cellWidth = col.getWidth() / balls.size();
        int index = 0;
        // If no ball carries label, the index runs past the end and get throws
        // IndexOutOfBoundsException.
        while (!balls.get(index).getText().equals(label)) {
            index++;
        }
        // target is the zero-or-negative offset that puts the column's left edge at the view's
        // left, clamped between the chart's right end and 0. With start 500, view width 400 and
        // total width 1200: max(-500, -800) = -500, then min(0, -500) = -500.
        float target = Math.max(-start, view.getWidth() - data.getTotalWidth());
        target = Math.min(0, target);
        // Only the difference from the previous offset is scrolled, so every caller must pass back
        // the value the last call returned.
        view.scrollBy(target - scrolled, 0);
        // The view is drawn once at its new scroll, into a bitmap that is then dropped, before the
        // touches are sent.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // x is the ball's centre on screen: the scroll offset, plus the column start, plus index +
        // 0.5 cell widths.
        float x = target + start + (index + 0.5f) * cellWidth;
        // If the chart is no taller than the view, y is half the chart's height; if it is taller,
        // y = view height - total height / 2.
        float y = Math.min(0, view.getHeight() - data.getTotalHeight()) + data.getTotalHeight() / 2;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        return target;
    }

    @Test
    public void ballsPickedOnTheTrendChartAreSavedToTheLibraryForTheNextIssue() {
        MainActivity main = startMain();
        Activity catalogue = tool(main, R.id.linear_zst);
        // Polls with 100 ms idles until the catalogue lists 基本走势.
        waitFor(() -> {
            idle(100);
            return shows(catalogue, "基本走势");
        });
        OpenTableTest.tapText(catalogue, "基本走势", false);
        Activity chart = followStarted(catalogue);
        TrendView picks = chart.findViewById(R.id.trend_2);
        // graph stays null until the chart has data to lay out.
        waitFor(() -> {
            idle(100);
            return graph(picks) != null;
        });
        idle(500);

        // Seven digits, one per place; the last place is tapped only after the empty-place check.
        String[] mine = {"3", "1", "4", "1", "5", "9", "2"};
        float scrolled = 0;
        for (int i = 0; i < mine.length; i++) {
            // On the last pass the seventh place is still empty, so saving must be refused and the
            // database must stay empty.
            if (i == mine.length - 1) {
                // a place left empty: nothing is saved
                chart.findViewById(R.id.save).performClick();
                idle(300);
                assertEquals(chart.getString(R.string.please_selected_ball), ShadowToast.getTextOfLatestToast());
                assertTrue(new MyNumsDbManager(chart).queryAllNumbers("n7xingcai").isEmpty());
            }
            // column 0 (期号, "我要选号" in the pick row), column 1 开奖号码, then one ball column per place
            scrolled = tapBall(picks, scrolled, 2 + i, mine[i]);
        }
        // The picks show in place order, each in parentheses and separated by two spaces.
        assertEquals("(3)  (1)  (4)  (1)  (5)  (9)  (2)",
                ((TextView) chart.findViewById(R.id.boll_text)).getText().toString().trim());

        idle(1000); // the save button takes one tap a second
        chart.findViewById(R.id.save).performClick();
        idle(300);
        // Exactly one row is saved: the lottery's next issue, the digits joined by commas, and
        // type 0.
        List<Numbers> saved = new MyNumsDbManager(chart).queryAllNumbers("n7xingcai");
        assertEquals(1, saved.size());
        assertEquals(server().draws.get("n7xingcai").nextIssue(), saved.get(0).mIssue);
        assertEquals("3,1,4,1,5,9,2", saved.get(0).mNums);
        assertEquals(0, saved.get(0).mNumsType);
        assertEquals(chart.getString(R.string.already_save), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Collects every NumberView under view, depth first in child order; the children of a
     * NumberView are not searched.
     */
    private static List<NumberView> balls(View view, List<NumberView> out) {
        if (view instanceof NumberView) {
            out.add((NumberView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                balls(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void libraryShowsTheDrawOfASavedIssueWithTheHitsMarked() {
        DrawStore.Lottery qxc = server().draws.get("n7xingcai");
        // The third-newest draw is an issue that has already been drawn, so the library can show
        // its result.
        DrawStore.Draw draw = qxc.draws.get(qxc.draws.size() - 3);
        String[] drawn = draw.numbers();
        // the draw's digit in the even places, another digit in the odd ones: four hits
        String[] mine = new String[drawn.length];
        for (int i = 0; i < drawn.length; i++) {
            // In odd places the digit becomes (digit + 1) % 10, so 9 turns into 0 and no odd place
            // matches the draw.
            mine[i] = i % 2 == 0 ? drawn[i] : String.valueOf((Integer.parseInt(drawn[i]) + 1) % 10);
        }
        MainActivity main = startMain();
        new MyNumsDbManager(main).insertNumbers(MyNumsDbManager.getTableName(),
                new Numbers("n7xingcai", draw.issue, 0, String.join(",", mine)));

        Activity library = tool(main, R.id.linear_hmk);
        waitFor(() -> {
            idle(100);
            return shows(library, "已开奖");
        });
        assertTrue(shows(library, draw.issue + "期"));
        // One ticket priced at 2 元 makes up the total.
        assertTrue(shows(library, "合计: 1注 2元"));

        RecyclerView list = library.findViewById(R.id.mynums_list);
        List<String> result = new ArrayList<>();
        List<Boolean> hits = new ArrayList<>();
        // Rows are told apart by marker text: texts before 开奖 make up the draw result, and texts
        // before 单注 are the ticket's numbers.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = texts(list.getChildAt(i));
            if (texts.contains("开奖")) {
                result.addAll(texts.subList(0, texts.indexOf("开奖")));
            } else if (texts.contains("单注")) {
                assertEquals(String.join(",", mine), String.join(",", texts.subList(0, texts.indexOf("单注"))));
                for (NumberView ball : balls(list.getChildAt(i), new ArrayList<>())) {
                    // A ball counts as a hit when its NumberView is selected.
                    hits.add(ball.isSelected());
                }
            }
        }
        assertEquals(draw.result, String.join(",", result));
        List<Boolean> expected = new ArrayList<>();
        for (int i = 0; i < drawn.length; i++) {
            // Only even places, four of the seven, are expected as hits.
            expected.add(i % 2 == 0);
        }
        assertEquals(expected, hits);
    }

    /**
     * Taps the operation button of the first shown row whose texts before 单注 join to nums, and
     * fails if no row matches.
     */
    public static void openOperations(RecyclerView list, String nums) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = texts(list.getChildAt(i));
            if (texts.contains("单注") && String.join(",", texts.subList(0, texts.indexOf("单注"))).equals(nums)) {
                list.getChildAt(i).findViewById(R.id.operation).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + nums);
    }

    @Test
    public void guardingATicketFromItsOperationsListsItUnderMyGuardOnce() {
        DrawStore.Lottery qxc = server().draws.get("n7xingcai");
        // The second-newest draw supplies an issue for the ticket.
        DrawStore.Draw draw = qxc.draws.get(qxc.draws.size() - 2);
        MainActivity main = startMain();
        new MyNumsDbManager(main).insertNumbers(MyNumsDbManager.getTableName(),
                new Numbers("n7xingcai", draw.issue, 0, "1,2,3,4,5,6,7"));
        Activity library = tool(main, R.id.linear_hmk);
        waitFor(() -> {
            idle(100);
            return shows(library, "单注");
        });
        RecyclerView list = library.findViewById(R.id.mynums_list);
        openOperations(list, "1,2,3,4,5,6,7");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_shouhao).performClick();
        idle(300);
        assertEquals("添加守号成功", ShadowToast.getTextOfLatestToast());
        List<String> shown = texts(list);
        // After guarding, the list starts with a 我的守号 section holding the ticket, followed by the
        // 我的选号 header, so the first twelve texts are fixed.
        assertEquals(Arrays.asList("我的守号", "1", "2", "3", "4", "5", "6", "7", "单注", "操作", "合计: 1注 2元", "我的选号"),
                shown.subList(0, 12));
        assertTrue(shown.contains(draw.issue + "期"));

        // the ticket left under 我的选号 is already guarded
        openOperations(list, "1,2,3,4,5,6,7");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_shouhao).performClick();
        idle(300);
        // A second guard of the same numbers is refused with 该号码已守号.
        assertEquals("该号码已守号", ShadowToast.getTextOfLatestToast());
        // Two rows hold these numbers, the original and its guarded copy; the refused attempt
        // added none.
        assertEquals(2, new MyNumsDbManager(library).queryAllNumbers("n7xingcai").stream()
                .filter(n -> n.mNums.equals("1,2,3,4,5,6,7")).count());
    }
}
