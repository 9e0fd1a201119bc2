/*
 * Robolectric tests that drive the 我的 zone and the 更多工具 screens of MainActivity against accounts,
 * coins and ads seeded on the object returned by server(). Each test first seeds server state,
 * then opens the zone, signs in with signIn, and chains screens by following the activity each
 * click starts. Assertions check both what the screens show and what the server recorded: attend
 * days, points, orders, stored files and ad reports. waitFor is handed a condition wherever the
 * app's result arrives asynchronously, and idle gives queued work time to run.
 */
package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.core.R;
import com.pelmebex.login.ZoneTestBase;
import com.pelmebex.standin.server.UserReplies;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The monthly sign-in from 我的, with the points the server gives. */
public class MyZoneTest extends ZoneTestBase {

    @Test
    public void toolsAndMyZoneShowTheirEntriesByWord() {
        MainActivity main = openMyZone();
        // Every word must appear in the zone; the word doubles as the assertion message, so a
        // failure names the missing entry.
        for (String word : new String[]{"签到", "联系旺彩", "我的旺彩币", "我的积分", "我的消息", "编辑资料", "关于", "好评"}) {
            assertTrue(word, zoneShows(main, word));
        }
        // Tapping 关于 starts an activity, and that screen must show the 版本： label.
        clickText(zone(main), "关于");
        assertTrue(shows(followStarted(main), "版本："));
        MainActivity home = startMain();
        // Passing false taps the first matching view in drawing order rather than the last one;
        // see OpenTableTest.find.
        OpenTableTest.tapText(home, "更多工具", false);
        Activity tools = followStarted(home);
        for (String word : new String[]{"选号大全", "号码库", "号码DNA", "走势图", "画规", "长条统计", "缩水过滤", "智能规"}) {
            assertTrue(word, shows(tools, word));
        }
        // Only one tool entry is opened, to check that it starts a screen showing the same title.
        clickText(tools.getWindow().getDecorView(), "号码DNA");
        assertTrue(shows(followStarted(tools), "号码DNA"));
    }

    @Test
    public void signInDialogSignsTheDayOnceWithTheServersReward() {
        // The account exists before sign-in, so these credentials log in; keeping a lets the test
        // read its attendDays and jifen afterwards.
        UserReplies.Account a = server().users.addAccount("13900004444", "签到者", "pw4444");
        MainActivity main = openMyZone();
        signIn(main, "13900004444", "pw4444", "签到者");
        // Gives the sign-in's pending work time to run before the attend button is pressed.
        idle(1000);
        zone(main).findViewById(R.id.btn_attend).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sign = ShadowDialog.getLatestDialog();
        sign.findViewById(R.id.integral_btn).performClick();
        // The reward appears in a second dialog, and a latest dialog that is no longer sign means
        // it has opened.
        waitFor(() -> ShadowDialog.getLatestDialog() != sign);
        Dialog result = ShadowDialog.getLatestDialog();
        // The expected text is built from ATTEND_POINTS, so it follows that constant; if it were
        // 5, the text would be "+ 5 积分".
        waitFor(() -> texts(result.getWindow().getDecorView()).contains("+ " + UserReplies.ATTEND_POINTS + " 积分"));
        // One attend day and jifen equal to a single reward show that the server counted this
        // sign-in exactly once, starting from zero points.
        assertEquals(1, a.attendDays.size());
        assertEquals(UserReplies.ATTEND_POINTS, a.jifen);
        result.findViewById(R.id.btn_ok).performClick();
        idle(300);
        // After the result dialog is closed, the sign button in the first dialog must read 已签到.
        assertEquals("已签到", ((android.widget.TextView) sign.findViewById(R.id.integral_btn)).getText().toString());
    }

    @Test
    public void coinAccountListsTheServersHistory() {
        UserReplies.Account a = server().users.addAccount("13900005555", "有币者", "pw5555");
        // There are two ledger entries, +50 for 充值 and -20 for 购买, so the balance is 50 - 20 = 30.
        server().users.credit(a, "caibi", 50, "充值", "首充");
        server().users.credit(a, "caibi", -20, "购买", "专家方案");
        MainActivity main = openMyZone();
        signIn(main, "13900005555", "pw5555", "有币者");
        // Seeing 30 in the zone confirms the balance has loaded before the coin account is opened.
        waitFor(() -> zoneShows(main, "30"));
        zone(main).findViewById(R.id.item_caibi).performClick();
        android.app.Activity account = followStarted(main);
        android.widget.ListView list = (android.widget.ListView) account.findViewById(R.id.list);
        // A non-null item at position 1 means that at least two history rows have arrived.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItem(1) != null);
        // newest first
        waitFor(() -> shows(account, "购买:专家方案") && shows(account, "-20"));
        // The balance of 30 shows on the same screen as the history.
        assertTrue(shows(account, "30"));
    }

    @Test
    public void coinRechargeStaysUnpaid() {
        UserReplies.Account a = server().users.addAccount("13900001212", "充值者", "pw1212");
        server().users.credit(a, "caibi", 15, "充值", "首充");
        MainActivity main = openMyZone();
        signIn(main, "13900001212", "pw1212", "充值者");
        zone(main).findViewById(R.id.item_caibi).performClick();
        Activity account = followStarted(main);
        account.findViewById(R.id.opt_btn).performClick();
        Activity recharge = followStarted(account);
        // The recharge page first shows the seeded balance of 15.
        waitFor(() -> shows(recharge, "15"));
        ((android.widget.RadioGroup) recharge.findViewById(R.id.rg_recharge_amount)).check(R.id.rb_recharge_30);
        // The 30 option is chosen before paying; the payment never completes, so the toast 支付未完成
        // is expected.
        recharge.findViewById(R.id.btn_recharge_pay).performClick();
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        // The server still records the newest order with amount "30", yet the balance stays 15 on
        // the server and on the page.
        assertEquals("30", server().users.orders.get(server().users.orders.size() - 1).get("amount"));
        assertEquals(15, a.caibi);
        assertTrue(shows(recharge, "15"));
    }

    @Test
    public void changedSignatureShowsAfterReload() {
        UserReplies.Account a = server().users.addAccount("13900006666", "改签名", "pw6666");
        MainActivity main = openMyZone();
        signIn(main, "13900006666", "pw6666", "改签名");
        zone(main).findViewById(R.id.edit_info).performClick();
        android.app.Activity info = followStarted(main);
        info.findViewById(R.id.lv_userinfo_signature).performClick();
        android.app.Activity desc = followStarted(info);
        type(desc, R.id.edit_description, "守号十年");
        desc.findViewById(R.id.submit).performClick();
        // Polling the account's description confirms the submitted signature reached the server.
        waitFor(() -> "守号十年".equals(a.description));
        // A fresh info screen must load the signature again, so its appearance there proves the
        // reload.
        zone(main).findViewById(R.id.edit_info).performClick();
        android.app.Activity again = followStarted(main);
        waitFor(() -> shows(again, "守号十年"));
    }

    @Test
    public void pickedPictureIsUploadedAndTheProfileShowsTheServersAvatar() throws Exception {
        UserReplies.Account a = server().users.addAccount("13900007777", "换头像", "pw7777");
        // Storage permission is granted up front so the app can go ahead with the picked picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // A 640x480 all-red bitmap is saved as a JPEG at quality 90 in the cache directory and
        // serves as the picked picture.
        Bitmap red = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MainActivity main = openMyZone();
        signIn(main, "13900007777", "pw7777", "换头像");
        zone(main).findViewById(R.id.edit_info).performClick();
        Activity info = followStarted(main);
        waitFor(() -> shows(info, "13900007777"));
        info.findViewById(R.id.rv_userinfo_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_icon).performClick();
        // Robolectric captures the pick request instead of launching it, and that request must use
        // ACTION_PICK.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Replying RESULT_OK with the file's Uri delivers the picture to the info screen as a
        // completed pick.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Icons the server stores get URLs with this prefix; the rest of the URL is the key into
        // server().users.files.
        String uploads = "http://" + Standin.host() + "/qiniu/";
        waitFor(() -> a.icon.startsWith(uploads));
        UserReplies.StoredFile stored = server().users.files.get(a.icon.substring(uploads.length()));
        // The stored key must be eight digits, a slash, 32 lowercase hex characters and ".jpg".
        assertTrue(a.icon, stored != null && stored.key.matches("\\d{8}/[0-9a-f]{32}\\.jpg"));
        // the server keeps the icon before its reply reaches the app
        waitFor(() -> "头像设置成功".equals(ShadowToast.getTextOfLatestToast()));

        zone(main).findViewById(R.id.edit_info).performClick();
        Activity again = followStarted(main);
        ImageView avatar = (ImageView) again.findViewById(R.id.icon).findViewById(R.id.iv);
        // reads > 0 shows that the reopened profile fetched the file from the server, and a
        // BitmapDrawable shows that it decoded into the avatar.
        waitFor(() -> stored.reads > 0 && avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void homeAndMyZoneBannersShowTheServersAdsAndOpenTheirPages() {
        // the first start fetches and caches the ad config; the next start shows its banners
        startMain();
        // Non-null RESULT_LIST items mark the ad config as loaded, which the second start relies
        // on.
        waitFor(() -> AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.RESULT_LIST, null) != null);
        MainActivity main = startMain();
        // The banner's first child is its pager, and its first page must have an image before it
        // is tapped.
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        tap(pager.getChildAt(0));
        // The tap must be reported to the server as "401 click" and must open ad 401's page in a
        // WebView.
        waitFor(() -> server().adReports.contains("401 click"));
        WebView web = (WebView) followStarted(main).findViewById(R.id.webview);
        assertEquals("http://" + Standin.host() + "/static/ads/401.html", shadowOf(web).getLastLoadedUrl());

        MainActivity zoneMain = openMyZone();
        waitFor(() -> zoneShows(zoneMain, "新手选号指南"));
        // 新手选号指南 in the zone is an ad entry, so tapping it reports "501 click" and loads ad 501's
        // page.
        clickText(zone(zoneMain), "新手选号指南");
        waitFor(() -> server().adReports.contains("501 click"));
        WebView zoneWeb = (WebView) followStarted(zoneMain).findViewById(R.id.webview);
        assertEquals("http://" + Standin.host() + "/static/ads/501.html", shadowOf(zoneWeb).getLastLoadedUrl());
    }
}
