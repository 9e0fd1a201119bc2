package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.pelmebex.core.R;
import com.pelmebex.login.ZoneTestBase;
import com.pelmebex.standin.server.UserReplies;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** M1: the monthly sign-in from 我的, with the points the server gives. */
public class MyZoneTest extends ZoneTestBase {

    @Test
    public void signInDialogSignsTheDayOnceWithTheServersReward() {
        UserReplies.Account a = server().users.addAccount("13900004444", "签到者", "pw4444");
        MainActivity main = openMyZone();
        signIn(main, "13900004444", "pw4444", "签到者");
        idle(1000);
        zone(main).findViewById(R.id.btn_attend).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sign = ShadowDialog.getLatestDialog();
        sign.findViewById(R.id.integral_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != sign);
        Dialog result = ShadowDialog.getLatestDialog();
        waitFor(() -> texts(result.getWindow().getDecorView()).contains("+ " + UserReplies.ATTEND_POINTS + " 积分"));
        assertEquals(1, a.attendDays.size());
        assertEquals(UserReplies.ATTEND_POINTS, a.jifen);
        result.findViewById(R.id.btn_ok).performClick();
        idle(300);
        assertEquals("已签到", ((android.widget.TextView) sign.findViewById(R.id.integral_btn)).getText().toString());
    }
}
