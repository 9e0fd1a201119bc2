/*
 * Hosts the app's main tabbed screen. The createHostSpec override builds a HostActivitySpec with
 * five tabs: home, prize table, prediction, discussion and my zone. While building it, it also
 * sets the default lottery type, refreshes the online config, sets the color key, shows a pop-up
 * ad, runs push handling on the launch intent and stores a preference flag. Later intents reach
 * the same push handling through onNewIntent. Leaving the screen takes two back presses within
 * 2000 ms. Each tab switch logs an event named after the tab being left.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.pelmebex.advertisement.self.PopAdManager;
import com.pelmebex.common.fragment.CommunityRoomFragment;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.datahandler.OnlineConfigManager;
import com.pelmebex.core.util.ColorUtil;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.rank.PredictionFragment;
import com.pelmebex.lotteryinfo.LotteryBase;
import com.pelmebex.push.PushManager;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;
import mango.common.navigation.HostActivitySpec;

public class MainActivity extends FragmentLauncher {

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast, because the current time minus 0 is far over 2000.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableGesture(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered while the activity is already running goes through push handling
        // too, so a push tapped with the app open is still processed.
        handleIntent(intent);
    }

    @Override
    public Resources getResources() { //禁止字体适配
        Resources res = super.getResources();
        Configuration config=new Configuration();
        // setToDefaults resets every field, including fontScale to 1, and the result is applied on
        // each call, so text size stays the same whatever the system font setting is.
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics());
        return res;
    }

    private void handleIntent(Intent intent) {

        PushManager.handlePushIntent(this, intent);

    }

    @Override
    protected HostActivitySpec createHostSpec() {
        // Set before anything else reads it; ColorUtil below and the discussion tab's key use the
        // same lottery code.
        SysInfo.defaultLotteryType = TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI);
        HostActivitySpec spec = new HostActivitySpec("kaijiangqixingcai");
        spec.showBackButton = false;
        spec.showTabBar = true;
        spec.title ="福星七星彩";
        spec.offscreenPageLimit = 3;
        spec.showTabBar = true;
        spec.swipeTabs = true;
        spec.keepTabsAlive = true;
        // Every tab except discussion starts from innerSpec.copy(), so each one gets
        // setInTab(true) and its own setters apply only to that copy.
        FragmentSpec innerSpec =
                new FragmentSpec().setInTab(true);
        spec.tabs.add(innerSpec.copy().setTabTitle("主页").setTabIcon(R.drawable.ic_tab_home).setShowTitleBar(false).setFragment(QixingcaiHomeFragment.class));
        spec.tabs.add(innerSpec.copy().setFragment(OpenFragment.class)
                .setTitle("奖表").setTabIcon(R.drawable.ic_tab_open).setTabTitle("奖表").setShowTitleBar(false));
        spec.tabs.add(innerSpec.copy().setTabIcon(R.drawable.ic_tab_prediction).setShowTitleBar(false)
                .setTabTitle("预测").put("position",1).setFragment(PredictionFragment.class));
        // The discussion tab builds its own FragmentSpec instead of copying innerSpec, so it does
        // not get setInTab(true). It receives a title and the lottery code under "key".
        spec.tabs.add(new FragmentSpec(CommunityRoomFragment.class)
                .put("title", "七星彩").put("key", TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI)).setTabTitle("讨论").setShowTitleBar(false)
                .setTabIcon(R.drawable.ic_tab_discuss));
        spec.tabs.add(innerSpec.copy().setTabTitle("我的").setTabIcon(R.drawable.ic_tab_my).setFragment(KaijiangqixingcaiMyZoneFragment.class).setShowTitleBar(false));
        OnlineConfigManager.getInstance();
        OnlineConfigManager.updateIfNeeded(this);
        ColorUtil.getInstance().setLotteryKey(SysInfo.defaultLotteryType);
        PopAdManager.getInstance().showPopAd(this);
        // The intent that launched the activity is handled here, since onNewIntent only sees
        // intents that arrive later.
        handleIntent(this.getIntent());
        PrefsManager.getInstance().putBoolean("kaijiang7xing",true);
        return spec;
    }
    @Override
    public void onBackPressed() {
        // Example: with the last toast at 10000 ms, a press at 11500 gives 1500 ≤ 2000 and exits
        // through super. A press at 12500 instead gives 2500, so the toast shows again and the
        // window restarts.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            CommonUtils.showToast("再按一次退出", this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTabChanged(int previousIndex, int currentIndex) {
        // Re-selecting the current tab does nothing, not even the base handler. The logged event
        // names the tab being left, and indices follow the order the tabs were added: 0 home, 1
        // prize table, 2 prediction, 3 discussion, 4 my zone.
        if (previousIndex != currentIndex) {
            if (previousIndex == 0) {
                EventLogger.logEvent("TAB_INDEX", getApplicationContext());
            } else if (previousIndex == 1) {
                EventLogger.logEvent("TAB_JIANGBIAO", getApplicationContext());
            } else if (previousIndex == 2) {
                EventLogger.logEvent("TAB_YUCE", getApplicationContext());
            } else if (previousIndex == 3) {
                EventLogger.logEvent("TAB_TAOLUN", getApplicationContext());
            } else if (previousIndex == 4) {
                EventLogger.logEvent("TAB_WODE", getApplicationContext());
            }
            super.onTabChanged(previousIndex, currentIndex);
        }
    }

    /** The community introduction line over the tabs; hidden until CommunityAttentionFragment shows it. */
    public android.view.View getSocialIntroduceView() {
        return findViewById(R.id.social_introduce);
    }
}
