/*
 * Tests the app's start-up against the local server. They cover the path from splash to main
 * screen and the data the first requests leave in app-wide state. They also check the analytics
 * events that tab switches record and the double back press that closes the main screen. Each test
 * starts from a fresh activity, helped by the base class's start, wait and idle helpers.
 */
package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.doubleball.wxapi.SplashActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends AppTestBase {

    @Test
    public void splashLeadsToTheFiveTabs() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The splash's started activity must be the main screen, and the splash must be finishing,
        // so back cannot return to it.
        Activity main = followStarted(splash);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(splash.isFinishing());
        // Each label is the assert message, so a failure names the missing tab.
        for (String tab : new String[]{"主页", "奖表", "预测", "讨论", "我的"}) {
            assertTrue(tab, shows(main, tab));
        }
    }

    @Test
    public void startUpRequestsLandInTheAppState() {
        startMain();
        // the lottery config the server built from its draw file
        waitFor(() -> ApiPathMap.lotteryConfigs.keySet().containsAll(server().draws.lotteries.keySet()));
        // the ad config, cached with its pop-up ad
        waitFor(() -> {
            // Passing null as the second argument reads the cached ad config as it stands; the
            // check needs exactly one pop-up item, with id 201.
            ArrayList<AdItem> pop = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.POP_ADS, null);
            return pop != null && pop.size() == 1 && pop.get(0).id == 201;
        });
        // the device id the server issued on activation
        waitFor(() -> server().devices.containsValue(SysInfo.clientDeviceId));
    }

    @Test
    public void switchingTabsLogsTheTabLeftAndBackTwiceLeaves() {
        MainActivity main = startMain();
        // Clearing first drops the events logged during start-up, so only the two clicks below
        // count.
        MobclickAgent.events.clear();
        ViewGroup tabBar = (ViewGroup) main.getTabLayout();
        // Tab bar children are indexed from 0, so this moves from tab 0 to tab 1, then to tab 4.
        tabBar.getChildAt(1).performClick();
        idle(200);
        assertEquals(1, main.getCurrentTab());
        tabBar.getChildAt(4).performClick();
        idle(200);
        assertEquals(4, main.getCurrentTab());
        List<String> tabEvents = new ArrayList<>();
        // Keeps only tab events and cuts everything up to the first "_TAB_", e.g. "X_TAB_INDEX"
        // becomes "TAB_INDEX"; each switch logs the tab being left.
        for (String e : MobclickAgent.events) {
            if (e.contains("_TAB_")) {
                tabEvents.add(e.replaceAll("^.*?_TAB_", "TAB_"));
            }
        }
        assertEquals(Arrays.asList("TAB_INDEX", "TAB_JIANGBIAO"), tabEvents);

        // The first back press only shows a toast and keeps the screen; the second, right after,
        // finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
