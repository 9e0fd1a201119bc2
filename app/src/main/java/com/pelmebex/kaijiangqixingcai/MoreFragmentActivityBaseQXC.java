/*
 * Builds the shared rows of the "more" settings screen, which subclasses extend by calling
 * super.buildItems and appending their own. The rows are a cache-clear row labelled with the image
 * cache size plus "MB", and a mobile-data mode row whose hint follows the cached flow_flag value.
 * A row opening SysInfoFragment is added only when the cached OPEN_TEST_KEY flag is set.
 */
package com.pelmebex.kaijiangqixingcai;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.fragment.SysInfoFragment;
import com.pelmebex.common.fragment.more.CacheClearItem;
import com.pelmebex.common.fragment.more.FlowModeItem;
import com.pelmebex.common.fragment.more.FragmentItem;
import com.pelmebex.common.fragment.more.MoreFragmentActivityBase;
import com.pelmebex.common.fragment.more.MoreItem;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.FileUtils;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;

public class MoreFragmentActivityBaseQXC extends MoreFragmentActivityBase {

    private boolean hasFlowMenu = false;

    @Override
    public ArrayList<MoreItem> buildItems() {
        AppConfig.getInstance();
        ArrayList<MoreItem> items = new ArrayList<>();
        // If reading the cache directory size throws, only the cache-clear row is left out; the
        // other rows are still built.
        try {
            String imageCacheSize = "" + FileUtils.getDirSize(FileUtils.getGlideCacheDir(this));
            items.add(new CacheClearItem("清除缓存", null, -1, this, imageCacheSize + "MB"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tips = "";
        // With flow_flag set, the hint names the full-quality image mode; otherwise it names the
        // data-saving mode.
        if (CacheUtils.getCacheBoolean(this, "flow_flag")) {
            tips = "最佳效果(下载原图)";
        } else {
            tips = "较省流量(智能下图)";
        }
        items.add(new FlowModeItem("非Wi-Fi网络流量", null, -1, this, tips));
        // The test page row is gated on a flag read through the application context, not this
        // activity.
        if (CacheUtils.getCacheBoolean(DoubleBallApplication.getInstance()
                .getApplicationContext(), "OPEN_TEST_KEY")) {
            items.add(new FragmentItem("测试管理页面", null, -1,
                    new FragmentSpec(SysInfoFragment.class.getName())));
        }
        return items;
    }

}
