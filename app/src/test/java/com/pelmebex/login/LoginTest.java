/*
 * Drives the 我的 tab through ZoneTestBase's helpers against the server's user store: registering
 * with the code the server issued, signing in after a wrong password, logging out from settings,
 * and meeting an expired session. Tests create accounts on the server directly and then read its
 * state back, such as the stored password or the code sent for a phone. openMyZone first logs out
 * any user left in the LoginManager singleton by an earlier test.
 */
package com.pelmebex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.pelmebex.core.R;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.standin.server.UserReplies;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The 我的 tab signed out, registering with the server's code, signing in, logging out. */
public class LoginTest extends ZoneTestBase {

    @Test
    public void registerFromMyZoneShowsTheNewName() {
        MainActivity main = openMyZone();
        assertTrue(zoneShows(main, "登录"));
        Activity login = openLogin(main);
        login.findViewById(R.id.login_register).performClick();
        Activity register = followStarted(login);
        String phone = "13900001111";
        type(register, R.id.register_phone, phone);
        register.findViewById(R.id.register_send_code).performClick();
        // The code exists on the server only once the send-code request has arrived. The test
        // waits for it, then reads it back to type it in.
        waitFor(() -> server().users.codeFor(phone) != null);
        idle(300);
        type(register, R.id.register_code, server().users.codeFor(phone));
        type(register, R.id.register_nickname, "七星新手");
        type(register, R.id.register_password, "secret123");
        register.findViewById(R.id.register_submit).performClick();
        // The register page finishing marks success. The server must then hold the account with
        // exactly the typed password.
        waitFor(register::isFinishing);
        UserReplies.Account a = server().users.byPhone(phone);
        assertNotNull(a);
        assertEquals("secret123", a.password);
        waitFor(() -> shows(main, "七星新手"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheRightOneTheBalances() {
        UserReplies.Account a = server().users.addAccount("13900002222", "老彩民", "right-pw");
        // Credits 30 caibi and 12 jifen so that the balances shown after sign-in can be matched.
        server().users.credit(a, "caibi", 30, "充值", "");
        server().users.credit(a, "jifen", 12, "签到", "");
        MainActivity main = openMyZone();
        Activity login = openLogin(main);
        type(login, R.id.login_phone, "13900002222");
        type(login, R.id.login_password, "wrong-pw");
        login.findViewById(R.id.login_submit).performClick();
        // The server's 密码错误 text must appear in a dialog while the login page stays open.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && String.join(" ", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains("密码错误"));
        assertTrue(!login.isFinishing());
        type(login, R.id.login_password, "right-pw");
        login.findViewById(R.id.login_submit).performClick();
        waitFor(login::isFinishing);
        waitFor(() -> shows(main, "老彩民"));
        // Looks for "30" and "12" anywhere on the main screen.
        waitFor(() -> shows(main, "30") && shows(main, "12"));
    }

    @Test
    public void settingsLogoutShowsLoginAgain() {
        server().users.addAccount("13900003333", "退出者", "pw3333");
        MainActivity main = openMyZone();
        signIn(main, "13900003333", "pw3333", "退出者");
        zone(main).findViewById(R.id.setting).performClick();
        Activity more = followAction(main);
        more.findViewById(R.id.logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Presses "是的" in the confirm dialog, or the nearest clickable view that holds that text.
        clickText(confirm.getWindow().getDecorView(), "是的");
        idle(300);
        assertTrue(more.isFinishing());
        // Done once LoginManager has no user and the tab again offers 登录.
        waitFor(() -> LoginManager.getInstance().getCurrentUser() == null && zoneShows(main, "登录"));
    }

    @Test
    public void expiredSessionAsksToSignInAgain() {
        server().users.addAccount("13900007777", "过期者", "pw7777");
        MainActivity main = openMyZone();
        signIn(main, "13900007777", "pw7777", "过期者");
        // Clearing the server's sessions leaves the signed-in user's session unknown to the
        // server. The info page's next request is then answered as expired.
        server().users.sessions.clear();
        zone(main).findViewById(R.id.edit_info).performClick();
        Activity info = followStarted(main);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && String.join(" ", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains("登录已过期"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Pressing 确定 on that dialog must start LoginActivity from the info page.
        assertEquals(LoginActivity.class, followStarted(info).getClass());
    }
}
