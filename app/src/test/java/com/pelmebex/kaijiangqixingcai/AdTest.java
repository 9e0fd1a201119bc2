/*
 * Drives the app's ad handling against the local server. It covers a pop-up ad cached by one start
 * and shown by the next, along with its click report and page; the 404 page WebviewFragment loads
 * after a failed load; and six lottery-page ads whose type picks the browser, a market app,
 * WeChat, a guide page, an apk download or an upgrade toast. Results are read from Robolectric
 * shadows of started intents, dialogs, toasts, notifications and the clipboard, and
 * removeDetailAds drops the test's lottery_detail ads after every test.
 */
package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.apache.IOUtils;
import com.pelmebex.core.view.webview.WebviewFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import mango.common.navigation.FragmentLauncher;

/** The pop-up ad, its click and the in-app web page it opens. */
public class AdTest extends AppTestBase {

    /**
     * True once AdOnlineSettings holds a non-empty POP_ADS list, meaning the first start's config
     * fetch was cached.
     */
    private final Callable<Boolean> popAdCached = () -> {
        ArrayList<AdItem> pop = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.POP_ADS, null);
        return pop != null && !pop.isEmpty();
    };

    /**
     * Finds a recorded dialog that is still showing and holds the ad image button, which tells the
     * pop-up ad apart from other dialogs; returns null if there is none.
     */
    private static Dialog shownAdDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.btn_show_img) != null) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void popAdShowsOncePerAdAndItsClickOpensTheAdPageAndReportsIt() {
        // the first start fetches and caches the ad config; the next start shows the cached pop-up ad
        startMain();
        waitFor(popAdCached);
        MainActivity main = startMain();
        // Gives the start 3500 ms of idling before the dialog is looked for.
        idle(3500);
        waitFor(() -> shownAdDialog() != null);
        // The shown ad's id, 201, is kept in PrefsManager under advertisement_id.
        assertEquals(201, PrefsManager.getInstance().getInt("advertisement_id"));

        shownAdDialog().findViewById(R.id.btn_show_img).performClick();
        // Clicking reports "201 click" to the server and starts the ad page.
        waitFor(() -> server().adReports.contains("201 click"));
        Activity page = followStarted(main);
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://" + Standin.host() + "/static/ads/201.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shows(page, "开奖提醒"));

        // the same ad is not shown again
        ShadowDialog.reset();
        startMain();
        // A longer idle than before, so an absent dialog is not simply late.
        idle(4000);
        assertEquals(null, shownAdDialog());
    }

    @Test
    public void webPageThatFailsToLoadShowsThe404Page() {
        MainActivity main = startMain();
        String missing = "http://" + Standin.host() + "/static/ads/999.html";
        FragmentLauncher.launch(main, WebviewFragment.newWebSpec(missing, "活动", true, true, false, true));
        Activity page = followStarted(main);
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals(missing, shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the failure the server answers with is handed to the page's client
        shadowOf(web).getWebViewClient().onReceivedError(web, 404, "Not Found", missing);
        // The client answers the error by loading the bundled 404 asset page.
        assertEquals("file:///android_asset/web404.html", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Builds one lottery_detail entry in the server's shape: ad_type 4, icon and image at
     * /static/ads/<id>.png (id 705 gives /static/ads/705.png), dialog confirm mode, and an empty
     * markets array the caller may fill.
     */
    private static JsonObject ad(int id, String type, String title, String url) {
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("ad_type", 4);
        a.addProperty("type", type);
        a.addProperty("title", title);
        a.addProperty("description", title + "的说明");
        a.addProperty("url", url);
        a.addProperty("icon_url", "/static/ads/" + id + ".png");
        a.addProperty("image_url", "/static/ads/" + id + ".png");
        a.addProperty("package_name", "com.example.lucky");
        a.addProperty("confirm_mode", "dialog");
        a.add("markets", new JsonArray());
        a.addProperty("position", 0);
        a.addProperty("update_time", 1765000000);
        return a;
    }

    /**
     * Runs after each test, so ads added under lottery_detail do not reach later tests.
     */
    @After
    public void removeDetailAds() {
        server().ads.remove("lottery_detail");
    }

    @Test
    public void lotteryPageAdsTakeTheirRoutes() throws Exception {
        JsonArray ads = new JsonArray();
        ads.add(ad(701, "url_browser_sys", "浏览器活动", "/static/ads/701.html"));
        JsonObject market = ad(702, "android_market", "去市场", "");
        market.getAsJsonArray("markets").add("xiaomi");
        ads.add(market);
        ads.add(ad(703, "weixin", "加公众号", "开奖助手"));
        ads.add(ad(704, "weixin_search", "搜公众号", "开奖助手"));
        ads.add(ad(705, "apk", "装应用", "/update/705.apk"));
        ads.add(ad(706, "vr", "新玩法", ""));
        server().ads.add("lottery_detail", ads);
        // as on a new start of the app (an earlier test in this JVM has just fetched the ads)
        AdOnlineSettings.lastRequestTime = 0;
        MainActivity main = startMain();
        // The page ads are read from AdOnlineSettings, so the fetched list must be there before
        // the lottery page opens.
        waitFor(() -> AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.LOTTERY_DETAIL, null) != null);
        // qxc opens the lottery page that shows the detail ads; "新玩法" being shown means that list
        // is bound.
        main.findViewById(R.id.qxc).performClick();
        Activity page = followStarted(main);
        waitFor(() -> shows(page, "新玩法"));

        // the system browser
        OpenTableTest.tapText(page, "浏览器活动");
        // getNextStartedActivity consumes the intent, so each later tap is checked against its own
        // intent.
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The ad's relative url is resolved against the server host.
        assertEquals("http://" + Standin.host() + "/static/ads/701.html", browser.getDataString());
        waitFor(() -> server().adReports.contains("701 click"));

        // the first of the ad's markets
        OpenTableTest.tapText(page, "去市场");
        Intent store = shadowOf(page).getNextStartedActivity();
        // The market intent opens details for the ad's package_name and is sent to the package of
        // its first market.
        assertEquals("market://details?id=com.example.lucky", store.getDataString());
        assertEquals("com.xiaomi.market", store.getPackage());

        // WeChat: the tip dialog, then WeChat opens with the account name copied
        OpenTableTest.tapText(page, "加公众号");
        // The tip dialog's btn_ok copies the account name and starts WeChat's launcher activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent weixin = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.LauncherUI", weixin.getComponent().getClassName());
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("开奖助手", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // the follow guide page
        OpenTableTest.tapText(page, "搜公众号");
        Activity guide = followStarted(page);
        assertTrue(shows(guide, "关注公众号：开奖助手"));

        // an app not installed: download confirmation with the ad's title and text; the download ends in the
        // notification whose tap installs the server's apk
        OpenTableTest.tapText(page, "装应用");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("装应用", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        assertEquals("装应用的说明", ((TextView) confirm.findViewById(R.id.content)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        NotificationManager nm = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for a notification with a content intent, the one posted when the download ends;
        // it must not be ongoing.
        waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> n.contentIntent != null));
        Notification done = shadowOf(nm).getAllNotifications().stream().filter(n -> n.contentIntent != null).findFirst().get();
        assertEquals(0, done.flags & Notification.FLAG_ONGOING_EVENT);
        // The intent saved inside the PendingIntent is the install request; its data URI must read
        // back the server's apk bytes.
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream in = page.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(server().updateApk(), IOUtils.toByteArray(in));
        }

        // a type this version does not know
        OpenTableTest.tapText(page, "新玩法");
        assertEquals("请升级到最新版本", ShadowToast.getTextOfLatestToast());
    }
}
