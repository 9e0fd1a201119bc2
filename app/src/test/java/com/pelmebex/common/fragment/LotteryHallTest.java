/*
 * Checks the 开奖大厅 hall: the national list, the 双色球 page in its result or countdown state, and
 * following a local lottery from the add page. Each test starts MainActivity, opens the hall and
 * compares what is shown with the server's DrawStore. showsPart matches substrings, whereas shows
 * is used for exact texts. page walks the support fragment managers breadth-first to find the
 * LotteryHomeChildFragment whose "type" argument matches; these tests use 0 for the follow tab and
 * 1 for the 全国 page. Because a draw can fall due while a test runs, the 双色球 test accepts either
 * page state and checks it against samples taken before and after the click.
 */
package com.pelmebex.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.kaijiangqixingcai.R;
import com.pelmebex.kaijiangqixingcai.StripPicturesTest;
import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class LotteryHallTest extends AppTestBase {

    /**
     * Unlike shows, this accepts any text that contains part, such as an issue embedded in a
     * longer label.
     */
    private static boolean showsPart(Activity a, String part) {
        for (String t : texts(a.getWindow().getDecorView())) {
            if (t.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void hallListsTheServersLotteriesWithTheirLatestDraws() {
        MainActivity main = startMain();
        // 开奖大厅 is one of the server's home tools
        waitFor(() -> shows(main, "开奖大厅"));
        Activity hall = StripPicturesTest.openTool(this, main, "开奖大厅");
        DrawStore.Lottery national = null;
        // Takes the first lottery in the "quanguo" group in the map's iteration order.
        for (DrawStore.Lottery l : server().draws.lotteries.values()) {
            if ("quanguo".equals(l.group)) {
                national = l;
                break;
            }
        }
        // Copied to a final local because the lambda cannot capture national, which the loop
        // reassigns.
        DrawStore.Lottery shown = national;
        waitFor(() -> shows(hall, shown.name) && showsPart(hall, shown.latest().issue));
        assertTrue(shows(hall, "全国"));
    }

    @Test
    public void shuangseqiuShowsItsLatestDrawOrOnItsDrawDayBeforeTheDrawTheCountdown() {
        DrawStore.Lottery ssq = server().draws.get("shuangseqiu");
        DrawStore.Draw latest = ssq.latest();
        // a draw is due while the next draw's day is today (in the draws' zone) and its time is ahead
        BooleanSupplier due = () -> ssq.nextDate().equals(LocalDate.now(DrawStore.ZONE))
                && ssq.openTime(ssq.nextDate()) > System.currentTimeMillis() / 1000;
        MainActivity main = startMain();
        waitFor(() -> shows(main, "开奖大厅"));
        Activity hall = StripPicturesTest.openTool(this, main, "开奖大厅");
        // the 全国 page's 双色球 row
        tap(find(hall, "全国"));
        ListView list = page(hall, 1).getView().findViewById(R.id.list_view);
        waitFor(() -> list.getCount() > 0);
        int at = 0;
        // Walks the list positions until the row whose config name is 双色球's.
        while (!ssq.name.equals(((LotteryResult) list.getItemAtPosition(at)).config.name)) {
            at++;
        }
        // Sampling due before the click and again after the page loads brackets the moment the
        // page chose its state, since the draw time can pass in between.
        boolean dueBefore = due.getAsBoolean();
        // performItemClick needs a row view, so one is built from the adapter for position at; the
        // position also serves as the id argument.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        Activity page = followStarted(hall);
        // Waits for either layout: item1 appears on the result page and count_time_down on the
        // countdown page.
        waitFor(() -> page.findViewById(R.id.item1) != null || page.findViewById(R.id.count_time_down) != null);
        boolean preopen = page.findViewById(R.id.count_time_down) != null;
        // The countdown page shows the next issue and its date, and the result page shows the
        // latest draw's. Both use "%02d月%02d日", so month 3, day 7 reads "03月07日".
        LocalDate day = preopen ? ssq.nextDate() : latest.date;
        assertTrue(shows(page, (preopen ? ssq.nextIssue() : latest.issue) + " 期开奖结果"));
        assertTrue(shows(page, String.format("%02d月%02d日", day.getMonthValue(), day.getDayOfMonth())));
        if (preopen) {
            // When the countdown shows, a draw must have been due at one of the two samples.
            assertTrue(dueBefore || due.getAsBoolean());
            // h:m an hour or more ahead, else mm:ss
            String[] clock = ((TextView) page.findViewById(R.id.count_time_down)).getText().toString().split(":");
            // The clock is read both ways against the seconds left, with 120 s of slack. For
            // example, "01:30" with 5400 s left matches as 1 h 30 m, and with 90 s left it matches
            // as 1 m 30 s.
            long a = Long.parseLong(clock[0]), b = Long.parseLong(clock[1]);
            long left = ssq.openTime(ssq.nextDate()) - System.currentTimeMillis() / 1000;
            assertTrue(a + ":" + b + " of " + left, Math.abs(a * 3600 + b * 60 - left) < 120 || Math.abs(a * 60 + b - left) < 120);
        } else {
            // The result page is wrong only if a draw was due at both samples.
            assertFalse(dueBefore && due.getAsBoolean());
            assertEquals(Arrays.asList(latest.numbers()), texts(page.findViewById(R.id.lottery_result)));
            // "%,d" adds locale grouping separators, so 1234567 becomes "1,234,567" under a
            // comma-grouping default locale. plain strips whitespace from the shown text before it
            // is compared.
            assertEquals("销售额" + String.format("%,d", latest.sales), plain(page, R.id.xiaoliang));
            assertEquals("奖池" + String.format("%,d", latest.pool), plain(page, R.id.jiangchi));
            // The prize name, the winner count and "注" run together because plain removes the
            // spacing between them.
            assertEquals(ssq.prizes[0] + latest.counts[0] + "注", plain(page, R.id.item1));
            assertEquals(ssq.prizes[1] + latest.counts[1] + "注", plain(page, R.id.item2));
        }
    }

    private static String plain(Activity a, int id) {
        // Removes ordinary whitespace and no-break spaces (U+00A0), so spacing in the layout does
        // not affect the comparisons.
        return ((TextView) a.findViewById(id)).getText().toString().replaceAll("[\\s\u00a0]", "");
    }

    @Test
    public void aLotteryFollowedOnTheAddPageShowsOnTheFollowTab() {
        MainActivity main = startMain();
        DrawStore.Lottery local = null;
        for (DrawStore.Lottery l : server().draws.lotteries.values()) {
            // Takes the first lottery of the "difang" group as the one to follow.
            if ("difang".equals(l.group)) {
                local = l;
                break;
            }
        }
        DrawStore.Lottery chosen = local;
        Activity hall = openHall(main);
        waitFor(() -> shows(hall, chosen.name));
        // Page 0 must not list the chosen lottery yet, or the final check would pass without any
        // follow.
        assertFalse(texts(page(hall, 0).getView()).contains(chosen.name));

        // Opens AddAttentionFragment from the hall for a result, with request code 0.
        FragmentLauncher.launchForResult(hall, 0, new FragmentSpec(AddAttentionFragment.class));
        Activity add = followStarted(hall);
        ListView list = add.findViewById(R.id.list_view);
        waitFor(() -> list.getChildCount() > 0);
        View row = null;
        // Builds each row from the adapter rather than reading the list's children, so rows that
        // are not laid out are searched too. The loop stops at the first name match.
        for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView name = v.findViewById(R.id.key_name);
            if (name != null && chosen.name.equals(name.getText().toString())) {
                row = v;
            }
        }
        // Clicks the matched row's operation view, then finishes the add page.
        row.findViewById(R.id.key_operation).performClick();
        add.finish();

        // A fresh hall is opened so the follow tab loads again; it must then show the chosen name
        // and the latest issue followed by "期".
        Activity again = openHall(main);
        waitFor(() -> texts(page(again, 0).getView()).contains(chosen.name));
        assertTrue(texts(page(again, 0).getView()).contains(chosen.latest().issue + "期"));
    }

    private Activity openHall(MainActivity main) {
        FragmentLauncher.launch(main, new FragmentSpec(LotteryHomeFragment.class)
                .putString("order", "ssq").putBoolean("logo", true).setFlag(true));
        return followStarted(main);
    }

    private static LotteryHomeChildFragment page(Activity hall, int type) {
        // Breadth-first over the activity's fragments and each fragment's children; an
        // AssertionError is thrown if no page has the requested type.
        java.util.ArrayDeque<Fragment> todo = new java.util.ArrayDeque<>(
                ((FragmentActivity) hall).getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            Fragment f = todo.poll();
            if (f instanceof LotteryHomeChildFragment && f.getArguments().getInt("type") == type) {
                return (LotteryHomeChildFragment) f;
            }
            todo.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no page " + type);
    }
}
