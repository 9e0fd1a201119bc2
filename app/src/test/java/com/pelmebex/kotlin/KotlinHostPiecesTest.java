/*
 * Each test starts MainActivity for a live app context, then drives one component directly: the
 * home-key receiver, the TrendStats object, the riddle list adapter with its CharacterDialog, and
 * HistoryRequest against the test server. Results are caught in one-element arrays so that lambdas
 * and anonymous listeners can write them. TrendStats is a Kotlin object, so its getters are read
 * right after analyze on the single shared instance.
 */
package com.pelmebex.kotlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;
import android.content.IntentFilter;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedBlueLotteryResult;
import com.pelmebex.core.R;
import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.kotlin.broadcast.HomeKeyBroadcastReceiver;
import com.pelmebex.kotlin.dialog.CharacterDialog;
import com.pelmebex.kotlin.history.HistoryRequest;
import com.pelmebex.view.ViewListener;
import com.pelmebex.kotlin.information.InformationFreshAdapter;
import com.pelmebex.kotlin.model.news.InformationFreshModel;
import com.pelmebex.kotlin.stats.TrendStats;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Kotlin pieces that nothing in the app uses yet, run inside the started app. */
public class KotlinHostPiecesTest extends AppTestBase {

    @Test
    public void homeKeyReceiverReportsOnlyTheHomeKey() {
        MainActivity main = startMain();
        final int[] presses = new int[1];
        HomeKeyBroadcastReceiver receiver = new HomeKeyBroadcastReceiver();
        // The listener counts callbacks. The receiver is registered for
        // ACTION_CLOSE_SYSTEM_DIALOGS, so both broadcasts below reach it.
        receiver.setListener(() -> presses[0]++);
        main.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // A "recentapps" reason must leave the count at 0 while "homekey" raises it to 1, so the
        // receiver tells them apart by the "reason" extra. idle(100) lets each broadcast be
        // delivered before the count is read.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle(100);
        assertEquals(0, presses[0]);
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(100);
        assertEquals(1, presses[0]);
    }

    /**
     * Builds a draw with the reds in the given order and a single blue.
     */
    private static RedBlueLotteryResult draw(String blue, String... reds) {
        RedBlueLotteryResult result = new RedBlueLotteryResult();
        result.redNumbers = reds;
        result.blueNumbers = new String[]{blue};
        return result;
    }

    @Test
    public void trendStatsSumsSpansAndRatiosOfTheGivenDraws() {
        startMain();
        List<LotteryResult> draws = new ArrayList<>();
        draws.add(draw("07", "01", "02", "03", "04", "05", "06"));
        draws.add(draw("07", "10", "12", "14", "16", "18", "33"));
        draws.add(draw("11", "02", "09", "17", "21", "25", "30"));
        TrendStats.INSTANCE.analyze("shuangseqiu", draws);

        // For each draw the span is the largest red minus the smallest, and the sum is the total
        // of the reds. That gives 5 and 21, 23 and 103, and 28 and 104, hence min span 5, max 28,
        // min sum 21, max 104.
        assertEquals(5, TrendStats.INSTANCE.getMinSpan());
        assertEquals(28, TrendStats.INSTANCE.getMaxSpan());
        // The spans average 56 / 3 ≈ 18.67, which is expected as 19, so the average is rounded
        // rather than cut. The sums average 228 / 3 = 76.
        assertEquals(19, TrendStats.INSTANCE.getAverageSpan());
        assertEquals(21, TrendStats.INSTANCE.getMinSum());
        assertEquals(104, TrendStats.INSTANCE.getMaxSum());
        assertEquals(76, TrendStats.INSTANCE.getAverageSum());
        // Blue 07 comes up in two draws and 11 in one. Red 02 is the only red in two draws, so it
        // leads the red ranking.
        assertEquals("07", TrendStats.INSTANCE.getBlueBallRanking().get(0).getKey());
        assertEquals(2, (int) TrendStats.INSTANCE.getBlueBallRanking().get(0).getValue());
        assertEquals("02", TrendStats.INSTANCE.getRedBallRanking().get(0).getKey());
    }

    private static InformationFreshModel riddle(String issue, String date, String content) {
        InformationFreshModel item = new InformationFreshModel();
        item.setLotteryKey("n7xingcai");
        item.setIssue(issue);
        item.setDate(date);
        item.setContent(content);
        return item;
    }

    @Test
    public void tappingATextRiddleOpensTheDialogThatPagesThroughTheList() {
        MainActivity main = startMain();
        ArrayList<InformationFreshModel> riddles = new ArrayList<>();
        riddles.add(riddle("2026001", "01-02", "字谜甲"));
        riddles.add(riddle("2026002", "01-04", "字谜乙"));
        // The row title is built from the name passed here, then the issue, "期 " and the date:
        // 七星彩, 2026001 and 01-02 give "七星彩2026001期 01-02".
        InformationFreshAdapter adapter = new InformationFreshAdapter(main, riddles, "七星彩");
        adapter.setEndOfList(true);
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        list.setAdapter(adapter);
        // Adds the list to the activity's window so it lays out and has children to click.
        // idle(200) lets that layout happen.
        main.addContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idle(200);
        assertEquals("七星彩2026001期 01-02", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Tapping the first row's content opens a CharacterDialog on the first riddle. The
        // dialog's buttons then step through the adapter's list.
        list.getChildAt(0).findViewById(R.id.ll_content).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CharacterDialog);
        assertTrue(dialog.isShowing());
        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        assertEquals("字谜甲", content.getText().toString());
        dialog.findViewById(R.id.tv_next).performClick();
        assertEquals("七星彩2026002期 01-04", title.getText().toString());
        assertEquals("字谜乙", content.getText().toString());
        // With two riddles the second is the last, so the next button is disabled there.
        assertFalse(dialog.findViewById(R.id.tv_next).isEnabled());
        dialog.findViewById(R.id.tv_pervious).performClick();
        assertEquals("字谜甲", content.getText().toString());
    }

    @Test
    public void historyRequestHandsTheLatestDrawOfTheKeyToItsView() {
        final MainActivity main = startMain();
        final Object[] got = new Object[1];
        HistoryRequest request = new HistoryRequest();
        // Stores the event arg on success and the string "error" on failure. The wait below ends
        // either way, and the assertion message shows which case happened.
        request.attachView(new ViewListener<Object>() {
            @Override
            public void notifyEvent(int what, Object arg, Object extra) {
                got[0] = arg;
            }

            @Override
            public void notifyError(int what, Object arg, Object extra) {
                got[0] = "error";
            }

            @Override
            public Context getContext2() {
                return main;
            }
        });
        request.loadByKey("n7xingcai");
        waitFor(() -> got[0] != null);
        String latest = server().draws.lotteries.get("n7xingcai").latest().issue;
        // Checks only that the string form of the result contains the server's latest n7xingcai
        // issue.
        assertTrue(String.valueOf(got[0]), String.valueOf(got[0]).contains(latest));
    }
}
