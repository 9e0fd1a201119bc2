/*
 * Tests the 智能规 tool against the server's rule generator. search() drives the rule form through
 * its option dialogs as a user would, while computed() asks the server directly with the same
 * rule, so the tests know which groups the screens should show. The sketch's marks are read by
 * reflection from IntelligenceSketchView's private strokes list. The json result rows are turned
 * into the comma-joined digit text the lists display. One test appends a draw to the shared
 * DrawStore and removes it again in finally.
 */
package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.standin.server.DrawStore;
import com.pelmebex.standin.server.StandinServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 智能规: the rule form sends the chosen rule, the result screen lists the groups the server
 * computed and the sketch marks their cells. Favourites saved from there reopen with their
 * rule, count combinations into the number library and show their hit state once drawn.
 */
public class RuleFinderTest extends AppTestBase {

    /** the rule the tests choose: 千位, 铁律, 1组2码, defaults for the rest */
    private JsonObject computed() {
        // These params must stay in step with the picks in search(): position 0 is 千位, tielv is
        // 铁律, num_count 2 with result_count 1 is 1组2码. If they differ, the groups compared against
        // the screens are not the ones the app fetched.
        StandinServer.Request r = new StandinServer.Request();
        r.params.put("lottery", "n7xingcai");
        r.params.put("span", "4");
        r.params.put("position", "0");
        r.params.put("regularity", "tielv");
        r.params.put("num_count", "2");
        r.params.put("result_count", "1");
        r.params.put("group_contains", "4");
        r.params.put("times", "3");
        r.params.put("interval", "0");
        return server().tools.generate(r);
    }

    @Test
    public void chosenRuleListsTheServersGroupsAndTheSketchMarksThem() throws Exception {
        Activity results = search();
        JsonArray rows = computed().getAsJsonArray("result");
        // At least two groups are needed for the (1/N) page count and for the later test that
        // looks for a second group with other numbers.
        assertTrue(rows.size() > 1);
        assertTrue(shows(results, "第1组"));
        assertTrue(shows(results, "千位 铁律"));
        assertTrue(shows(results, numbers(rows.get(0))));

        OpenTableTest.tapText(results, "第1组", false);
        Activity sketch = followStarted(results);
        DrawStore.Lottery qxc = server().draws.get("n7xingcai");
        // The title counts groups: group 1 of N, where N is the size of the result array.
        assertTrue(shows(sketch, "第" + qxc.nextIssue() + "期(1/" + rows.size() + ")"));
        IntelligenceSketchView view = find(sketch.getWindow().getDecorView(), IntelligenceSketchView.class);
        // the coming issue is the bottom row, above it the draws newest first
        RedOnlyLotteryResult bottom = (RedOnlyLotteryResult) view.results.get(view.results.size() - 1);
        assertEquals(qxc.nextIssue(), bottom.issue);
        // the hit mark sits on the first draw of the coming group (4 draws: 3 rows above the coming issue)
        List<int[]> marks = hitMarks(view);
        assertEquals(1, marks.size());
        RedOnlyLotteryResult marked = (RedOnlyLotteryResult) view.results.get(marks.get(0)[0]);
        // Draws are appended, so the newest is at the end. A group of 4 whose 4th is the coming
        // issue starts at the third-newest stored draw; with 100 draws, that is index 97.
        assertEquals(qxc.draws.get(qxc.draws.size() - 3).issue, marked.issue);
        // The anchor is the second value of the first hit pair in group 1's first column, and the
        // sketch's slot is that value plus one.
        int anchor = rows.get(0).getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("hit")
                .get(0).getAsJsonArray().get(1).getAsInt();
        assertEquals(anchor + 1, marks.get(0)[1]);
    }

    @Test
    public void favouriteReopensWithItsRuleAndCountsIntoTheNumberLibrary() throws Exception {
        Activity results = search();
        JsonArray rows = computed().getAsJsonArray("result");
        String nums = numbers(rows.get(0));
        // The first visible favourite star belongs to group 1; idle lets the save finish before
        // the favourites screen opens.
        tapFirst(results, R.id.group_fav);
        idle(200);

        OpenTableTest.tapText(results, "收藏", false);
        Activity favs = followStarted(results);
        String next = server().draws.get("n7xingcai").nextIssue();
        waitFor(() -> {
            idle(100);
            return shows(favs, "第" + next + "期");
        });
        assertTrue(shows(favs, "待开奖"));
        assertTrue(shows(favs, "结果：" + nums));
        assertTrue(shows(favs, "铁律"));
        assertTrue(shows(favs, "千位"));

        // the favourite reopens its saved result
        OpenTableTest.tapText(favs, "结果：" + nums, false);
        Activity sketch = followStarted(favs);
        assertTrue(shows(sketch, "第" + next + "期(1/" + rows.size() + ")"));
        assertEquals(1, hitMarks(find(sketch.getWindow().getDecorView(), IntelligenceSketchView.class)).size());

        // 铁律 numbers stand for every one of the four positions: 2 numbers give 2^4 combinations
        OpenTableTest.tapText(favs, "算注", false);
        Activity combos = followStarted(favs);
        // idle gives the combination screen time to build its list before save_all stores every
        // ticket.
        idle(500);
        combos.findViewById(R.id.save_all).performClick();
        idle(200);
        ArrayList<Numbers> saved = new MyNumsDbManager(combos).queryAllNumbers("n7xingcai");
        assertEquals(16, saved.size());
        // Each stored ticket must be for the coming issue and use only the digits of the group's
        // "a,b" text.
        for (Numbers n : saved) {
            assertEquals(next, n.mIssue);
            for (String d : n.mNums.split(",")) {
                assertTrue(n.mNums, nums.contains(d));
            }
        }
    }

    @Test
    public void favouritesListNewestFirstAndShowTheirHitStateOnceDrawn() throws Exception {
        Activity results = search();
        JsonArray rows = computed().getAsJsonArray("result");
        // a second group naming other numbers than the first
        int other = 1;
        // The search starts at 1 so that group 1 is never compared with itself. If every group had
        // the same numbers, rows.get would run past the end and throw.
        while (numbers(rows.get(other)).equals(numbers(rows.get(0)))) {
            other++;
        }
        tapFirst(results, R.id.group_fav);
        idle(300);
        // all() collects visible stars depth-first in layout order, so index other is that group's
        // star when each row shows one.
        all(results.getWindow().getDecorView(), R.id.group_fav, new ArrayList<>()).get(other).performClick();
        idle(200);

        DrawStore.Lottery qxc = server().draws.get("n7xingcai");
        DrawStore.Draw latest = qxc.latest();
        DrawStore.Draw drawn = new DrawStore.Draw();
        drawn.issue = qxc.nextIssue();
        drawn.date = qxc.nextDate();
        // the first group's first number comes up in the first four; the second group's only if shared
        String first = numbers(rows.get(0));
        String hitDigit = first.split(",")[0];
        // Putting the digit in all four first places makes group 1 hit at whichever position it is
        // checked. For example, digit 3 gives 3,3,3,3,0,0,0, which the list shows joined as
        // 3333000.
        drawn.result = hitDigit + "," + hitDigit + "," + hitDigit + "," + hitDigit + ",0,0,0";
        // Trial, counts and money are copied from the latest draw so the added draw is complete
        // for the screens.
        drawn.trial = latest.trial;
        drawn.counts = latest.counts;
        drawn.money = latest.money;
        qxc.draws.add(drawn);
        try {
            OpenTableTest.tapText(results, "收藏", false);
            Activity favs = followStarted(results);
            waitFor(() -> {
                idle(100);
                return shows(favs, hitDigit + hitDigit + hitDigit + hitDigit + "000");
            });
            String second = numbers(rows.get(other));
            // 2中1 means one of two favourites hit; when the second group also holds the digit, it
            // reads 2中2.
            int wins = second.contains(hitDigit) ? 2 : 1;
            assertTrue(shows(favs, "2中" + wins));
            assertFalse(shows(favs, "待开奖"));
            // the group saved last is listed first
            List<String> texts = texts(favs.getWindow().getDecorView());
            int newer = texts.indexOf("结果：" + second);
            int older = texts.indexOf("结果：" + first);
            // Both favourites must be listed, and the later-saved second group must come before
            // the first.
            assertTrue(texts.toString(), newer >= 0 && newer < older);
        } finally {
            // Removing the draw restores the shared draw history whatever the assertions did.
            qxc.draws.remove(drawn);
        }
    }

    @Test
    public void ruleFormLinksItsChoicesAndClampsValues() {
        Activity form = openForm();
        // a fixed position turns 出现对应 into 杀二码 with its own result counts
        choose(form, "任意位", "千位");
        assertTrue(shows(form, "杀二码"));
        assertTrue(shows(form, "1组杀2码"));
        // Entering 99 in row 4 reads back as 30, so that field clamps at 30.
        EditText times = rowEdit(form, 4);
        times.setText("99");
        assertEquals("30", times.getText().toString());
        // Entering 1 in row 2 reads back as 2, a lower bound of 2.
        EditText group = rowEdit(form, 2);
        group.setText("1");
        assertEquals("2", group.getText().toString());
    }

    // ------------------------------------------------------------------------------------------

    private Activity openForm() {
        MainActivity main = startMain();
        OpenTableTest.tapText(main, "智能规", false);
        Activity form = followStarted(main);
        waitFor(() -> {
            idle(100);
            return shows(form, "任意位");
        });
        return form;
    }

    /** picks 千位, 铁律 and 1组2码 in the form, as a user does, and searches */
    private Activity search() {
        Activity form = openForm();
        choose(form, "任意位", "千位");
        choose(form, "杀二码", "铁律");
        choose(form, "1组1码", "1组2码");
        form.findViewById(R.id.bottom_view).performClick();
        // the results screen starts once the server's groups arrive
        waitFor(() -> {
            idle(100);
            // The results activity starts only after the server replies, so the test polls for a
            // started activity instead of following at once.
            return shadowOf(form).peekNextStartedActivity() != null;
        });
        Activity results = followStarted(form);
        waitFor(() -> {
            idle(100);
            return shows(results, "第1组");
        });
        return results;
    }

    private void choose(Activity form, String button, String option) {
        OpenTableTest.tapText(form, button, false);
        idle(100);
        Dialog dialog = null;
        // The last showing dialog that holds tools_grid is used. If none is found, dialog stays
        // null and the next line throws.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tools_grid) != null) {
                dialog = d;
            }
        }
        View content = dialog.findViewById(R.id.content);
        OpenTableTest.find(content, option, false).performClick();
        dialog.findViewById(R.id.btn_done).performClick();
        idle(100);
        // The chosen option replaces the button's label on the form.
        assertTrue(shows(form, option));
    }

    private static EditText rowEdit(Activity form, int row) {
        View v = OpenTableTest.find(form.getWindow().getDecorView(), "千位", false);
        // The walk climbs from the 千位 text up to list_view, so row is a child index within the
        // list, not an adapter position.
        while (v.getId() != R.id.list_view) {
            v = (View) v.getParent();
        }
        ViewGroup list = (ViewGroup) v;
        return (EditText) list.getChildAt(row).findViewById(R.id.edit_text);
    }

    /** the numbers of a result row as the list shows them: "a,b" */
    private static String numbers(JsonElement row) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement column : row.getAsJsonArray()) {
            for (JsonElement floor : column.getAsJsonObject().getAsJsonArray("hit_num")) {
                for (JsonElement n : floor.getAsJsonArray()) {
                    // The digits of all columns and floors are joined in order with commas; for
                    // example, hit_num [[3],[7]] gives 3,7.
                    sb.append(sb.length() > 0 ? "," : "").append(n.getAsInt());
                }
            }
        }
        return sb.toString();
    }

    private static void tapFirst(Activity activity, int id) {
        all(activity.getWindow().getDecorView(), id, new ArrayList<>()).get(0).performClick();
    }

    private static List<View> all(View view, int id, List<View> out) {
        // Only shown views are collected, so hidden copies of the id don't shift the indices
        // callers pick by.
        if (view.getId() == id && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
        return out;
    }

    /**
     * Depth-first search that returns the first view of the type, or null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T t = find(((ViewGroup) view).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** [row, slot] of the sketch's taps in the hit colour */
    private static List<int[]> hitMarks(IntelligenceSketchView view) throws Exception {
        Field strokesField = IntelligenceSketchView.class.getDeclaredField("strokes");
        strokesField.setAccessible(true);
        // Points are kept only when their paint has the intelligence_hit colour, so points in
        // other colours are not counted.
        int hitColor = view.getResources().getColor(R.color.intelligence_hit);
        List<int[]> out = new ArrayList<>();
        for (Object stroke : (List<?>) strokesField.get(view)) {
            Class<?> c = stroke.getClass();
            // isPoint is read by reflection as a boxed Boolean, hence equals(true).
            if (field(c, stroke, "isPoint").equals(true)
                    && ((android.graphics.Paint) field(c, stroke, "paint")).getColor() == hitColor) {
                out.add(new int[]{(Integer) field(c, stroke, "row"), (Integer) field(c, stroke, "slot")});
            }
        }
        return out;
    }

    /**
     * getDeclaredField looks only at the stroke's own class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
