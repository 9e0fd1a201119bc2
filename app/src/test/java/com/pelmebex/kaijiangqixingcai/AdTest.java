package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.view.webview.WebviewFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import mango.common.navigation.FragmentLauncher;

/** The pop-up ad (S3), its click (S4) and the in-app web page it opens (S5). */
public class AdTest extends AppTestBase {

    private final Callable<Boolean> popAdCached = () -> {
        ArrayList<AdItem> pop = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.POP_ADS, null);
        return pop != null && !pop.isEmpty();
    };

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
        idle(3500);
        waitFor(() -> shownAdDialog() != null);
        assertEquals(201, PrefsManager.getInstance().getInt("advertisement_id"));

        shownAdDialog().findViewById(R.id.btn_show_img).performClick();
        waitFor(() -> server().adReports.contains("201 click"));
        Activity page = followStarted(main);
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://" + Standin.host() + "/static/ads/201.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shows(page, "开奖提醒"));

        // the same ad is not shown again
        ShadowDialog.reset();
        startMain();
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
        assertEquals("file:///android_asset/web404.html", shadowOf(web).getLastLoadedUrl());
    }
}
