/*
 * Calls MangoApi.getRecentLotteryList directly for 七星彩 and checks three outcomes. A success must
 * yield a list matching the server's draws. A non-zero status must reach onError with the server's
 * message. Status 60000 must show a dialog whose button starts LoginActivity. Each test first
 * waits until ApiPathMap.lotteryConfigs holds the lottery's config, which the call takes as an
 * argument. server().failNext makes the next request to a path answer with the given status and
 * message.
 */
package com.pelmebex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.kaijiangqixingcai.AppTestBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The network layer against the stand-in: replies computed from its draw file, and its error envelope. */
public class MangoApiTest extends AppTestBase {

    private static final String QIXINGCAI = "n7xingcai";

    /**
     * Stores whatever the callback receives in atomic references, so waitFor's polling sees values
     * set by the callback.
     */
    private static class Reply implements ResultCallback {
        final AtomicReference<Object> result = new AtomicReference<>();
        final AtomicReference<Object> error = new AtomicReference<>();

        @Override
        public void onSuccess(int requestCode, Object data, Object extra) {
            result.set(data);
        }

        @Override
        public boolean onError(int requestCode, Object err, Object extra) {
            error.set(err);
            return true;
        }
    }

    /** The error dialog showing the server's message (other pages may show their own). */
    private static Dialog errorDialogWith(String message) {
        // Scans every dialog Robolectric recorded and keeps the first showing CommonDialog whose
        // message text contains the given text; returns null when none does.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CommonDialog && d.isShowing()
                    && ((TextView) d.findViewById(com.pelmebex.core.R.id.common_dialog_message)).getText().toString().contains(message)) {
                return d;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void historyReturnsTheServersDraws() {
        startMain();
        waitFor(() -> ApiPathMap.lotteryConfigs.containsKey(QIXINGCAI));
        Reply reply = new Reply();
        // Asks for 20 draws; the reply must hold exactly 20.
        MangoApi.getInstance().getRecentLotteryList(0, reply, ApiPathMap.lotteryConfigs.get(QIXINGCAI), 20, false);
        waitFor(() -> reply.result.get() != null);

        ArrayList<LotteryResult> got = (ArrayList<LotteryResult>) reply.result.get();
        DrawStore.Lottery lottery = server().draws.lotteries.get(QIXINGCAI);
        assertEquals(20, got.size());
        // Replies run newest first, so got[i] matches the draw i places from the end: got[0] is
        // the last draw and got[1] the one before. The numbers joined with commas must equal the
        // stored result string.
        for (int i = 0; i < 20; i++) {
            DrawStore.Draw draw = lottery.draws.get(lottery.draws.size() - 1 - i);
            assertEquals(draw.issue, got.get(i).issue);
            assertEquals(draw.result, String.join(",", ((RedOnlyLotteryResult) got.get(i)).numbers));
        }
    }

    @Test
    public void nonZeroStatusReachesOnErrorWithTheServersMessage() {
        startMain();
        waitFor(() -> ApiPathMap.lotteryConfigs.containsKey(QIXINGCAI));
        // The next recentlist request answers status 1234 with this message, so the callback must
        // get an error and no result.
        server().failNext("v6/lotterynums/recentlist", 1234, "彩种暂停开奖");
        Reply reply = new Reply();
        MangoApi.getInstance().getRecentLotteryList(0, reply, ApiPathMap.lotteryConfigs.get(QIXINGCAI), 20, false);
        waitFor(() -> reply.error.get() != null);
        assertEquals(null, reply.result.get());
        // The error arrives as a Throwable whose message contains the server's text.
        String message = ((Throwable) reply.error.get()).getMessage();
        assertTrue(message, message.contains("彩种暂停开奖"));
    }

    @Test
    public void status60000OpensSignInAgain() {
        MainActivity main = startMain();
        waitFor(() -> ApiPathMap.lotteryConfigs.containsKey(QIXINGCAI));
        // the user closes whatever error dialog the start-up left open: the app shows one at a time
        idle(1000);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CommonDialog && d.isShowing()) {
                d.findViewById(com.pelmebex.core.R.id.common_dialog_button).performClick();
            }
        }
        idle(200);
        server().failNext("v6/lotterynums/recentlist", 60000, "登录已过期，请重新登录");
        // a page hands its errors to its activity (FragmentBase.onError -> ActivityBase.onError)
        ResultCallback page = new ResultCallback() {
            @Override
            public void onSuccess(int requestCode, Object data, Object extra) {
            }

            @Override
            public boolean onError(int requestCode, Object err, Object extra) {
                return main.onError(requestCode, err, extra);
            }
        };
        MangoApi.getInstance().getRecentLotteryList(0, page, ApiPathMap.lotteryConfigs.get(QIXINGCAI), 20, false);
        // Polls for the dialog carrying the 60000 message and ignores any other dialogs that may
        // be showing.
        waitFor(() -> errorDialogWith("登录已过期，请重新登录") != null);
        Dialog dialog = errorDialogWith("登录已过期，请重新登录");
        dialog.findViewById(com.pelmebex.core.R.id.common_dialog_button).performClick();
        idle(200);
        boolean loginStarted = false;
        // Drains every queued started intent, since other starts may come before the login one;
        // loginStarted becomes true if any of them targets LoginActivity.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity()) {
            loginStarted |= next.getComponent() != null
                    && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        }
        assertTrue(loginStarted);
    }
}
