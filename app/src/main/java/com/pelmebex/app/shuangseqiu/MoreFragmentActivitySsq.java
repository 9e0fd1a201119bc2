/*
 * Builds the "more" screen for this app. It extends the shared item list with a version check, an
 * optional push setting and an about page. It also times each visit: it records the resume time
 * and, on pause, sends the elapsed milliseconds to analytics as a "stay" event under the page
 * name.
 */
package com.pelmebex.app.shuangseqiu;

import android.text.TextUtils;

import com.pelmebex.common.fragment.AboutFragment;
import com.pelmebex.common.fragment.SubscriptionFragment;
import com.pelmebex.common.fragment.VersionCheckItem;
import com.pelmebex.common.fragment.more.FragmentItem;
import com.pelmebex.common.fragment.more.MoreFragmentActivityBase;
import com.pelmebex.common.fragment.more.MoreItem;
import com.pelmebex.core.analytics.AnalyticsTracker;
import com.pelmebex.core.util.SysInfo;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;

public class MoreFragmentActivitySsq extends MoreFragmentActivityBase {
    private long resumeTime = 0;

    @Override
    protected String getPageName(){
        return "more";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guard only matters if a subclass returns an empty page name; here the name is always
        // "more".
        if(!TextUtils.isEmpty(getPageName())){
            this.resumeTime = System.currentTimeMillis();
        }
    }
    @Override
    protected void onPause(){
        super.onPause();
        if(!TextUtils.isEmpty(getPageName())){
            // Resumed at 10000 ms and paused at 12500 ms, this sends stay_time 2500. Resetting to
            // 0 marks that no visit is in progress.
            AnalyticsTracker.getInstance().trackEvent(getPageName(),"stay","none","stay_time", String.valueOf(System.currentTimeMillis()-resumeTime));
            resumeTime=0;
        }
    }


    @Override
    public ArrayList<MoreItem> buildItems(){
        ArrayList<MoreItem> moreItems = new ArrayList<MoreItem>();
        // Shared items come first; the version check, optional push setting and about page follow
        // in that order.
        moreItems.addAll(super.buildItems());

        moreItems.add(new VersionCheckItem("检查版本更新", -1));
        if(SysInfo.isAdEnabled()){
            moreItems.add(new FragmentItem("消息推送设置", null, -1, new FragmentSpec(SubscriptionFragment.class)));
        }
        moreItems.add(new FragmentItem("关于", null, -1, new FragmentSpec(AboutFragment.class)));

        return moreItems;
    }
}
