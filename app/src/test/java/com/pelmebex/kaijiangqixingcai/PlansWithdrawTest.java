/*
 * Drives the 我的 zone against the test server: it creates and credits an account, signs in, and
 * then checks the plan page a WebViewActivity loads and the withdraw page's flow. The ZoneTestBase
 * helpers must run in order: openMyZone, then signIn, then clicks. followStarted takes the
 * activity that the previous click started, and waitFor polls until the server's reply is on
 * screen. The Account objects from server().users are read directly after clicks, so balances and
 * withdrawals are checked on the server side as well as on screen.
 */
package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.pelmebex.activity.WebViewActivity;
import com.pelmebex.common.fragment.PlansFragment;
import com.pelmebex.common.fragment.WithdrawDepositFragment;
import com.pelmebex.core.R;
import com.pelmebex.login.ZoneTestBase;
import com.pelmebex.standin.server.UserReplies;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/** 优惠套餐 from 我的, and the cash withdraw page (which this package's 我的 leaves to the 双色球 app). */
public class PlansWithdrawTest extends ZoneTestBase {

    /** The page the web view was pointed at, as the server sends it. */
    private static String loadedPage(Activity web) throws Exception {
        // Robolectric's WebView shadow only records the URL it was given, so the test opens that
        // URL itself to read what the server returns.
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty body makes next() throw NoSuchElementException.
            return new java.util.Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    @Test
    public void plansOpenTheServersPlanPageOfTheSignedInUser() throws Exception {
        UserReplies.Account a = server().users.addAccount("13900009999", "套餐用户", "pw9999");
        // The 40 caibi credited here must come back as 彩币余额 40 in the page text.
        server().users.credit(a, "caibi", 40, "充值", "首充");
        MainActivity main = openMyZone();
        signIn(main, "13900009999", "pw9999", "套餐用户");
        zone(main).findViewById(R.id.predict_taocan).performClick();
        Activity web = followStarted(main);
        assertEquals(WebViewActivity.class, web.getClass());
        String page = loadedPage(web);
        assertTrue(page, page.contains("套餐用户") && page.contains("彩币余额 40") && page.contains("暂无套餐"));

        // where the server's prediction switch is off, 我的 opens PlansFragment, which shows the same page
        FragmentLauncher.launch(main, new FragmentSpec(PlansFragment.class));
        // launch starts a host activity for the fragment, and the fragment then starts the web
        // view, hence two followStarted calls in a row.
        Activity host = followStarted(main);
        Activity again = followStarted(host);
        assertEquals(WebViewActivity.class, again.getClass());
        // Equal page bodies show both routes load the same server page for the same user.
        assertEquals(page, loadedPage(again));
    }

    @Test
    public void withdrawTakesTheServersCashToTheAlipayAccount() {
        UserReplies.Account a = server().users.addAccount("13900001010", "提现者", "pw1010");
        // The balance is kept in fen: 5000 fen is 50.00 yuan, which is why the page must show +
        // 50.00.
        server().users.credit(a, "rmb", 5000, "打赏收入", "方案被打赏");
        a.alipay = "tixian@example.com";
        MainActivity main = openMyZone();
        signIn(main, "13900001010", "pw1010", "提现者");
        // in this package the cash row stays hidden: withdrawing belongs to the 双色球 app
        assertFalse(zone(main).findViewById(R.id.item_rmb).isShown());

        // The balance the page shows comes from the rmb_amount argument, given as the yuan text
        // matching the 5000 fen credited.
        FragmentLauncher.launch(main, new FragmentSpec(WithdrawDepositFragment.class).put("rmb_amount", "50.00"));
        Activity page = followStarted(main);
        waitFor(() -> shows(page, "tixian@example.com") && shows(page, "+ 50.00") && shows(page, "打赏收入:方案被打赏"));

        type(page, R.id.et_withdraw_amount, "20");
        type(page, R.id.et_withdraw_password, "pw0000");
        page.findViewById(R.id.btn_withdraw).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("(1) 密码错误"));
        ShadowDialog.getLatestDialog().dismiss();
        // A rejected password must leave the balance unchanged at 5000 fen.
        assertEquals(5000, a.rmbFen);

        type(page, R.id.et_withdraw_password, "pw1010");
        page.findViewById(R.id.btn_withdraw).performClick();
        // Withdrawing 20.00 from 50.00 leaves 30.00 on screen.
        waitFor(() -> shows(page, "30.00"));
        assertEquals(1, a.withdrawals.size());
        ((ViewPager) page.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitFor(() -> shows(page, "20.00") && shows(page, "提现中"));
        // a record opens its details
        clickText(page.getWindow().getDecorView(), "提现中");
        Activity detail = followStarted(page);
        waitFor(() -> shows(detail, "提现详情") && shows(detail, "20.00") && shows(detail, "tixian@example.com")
                && shows(detail, "提现中"));
    }
}
