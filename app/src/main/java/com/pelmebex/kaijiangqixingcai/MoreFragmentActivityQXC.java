/*
 * Extends the base settings rows: it keeps every row from super.buildItems first, then adds a
 * version-check row. A push-subscription settings row is appended only when SysInfo.isAdEnabled()
 * returns true.
 */
package com.pelmebex.kaijiangqixingcai;

import com.pelmebex.common.fragment.SubscriptionFragment;
import com.pelmebex.common.fragment.VersionCheckItem;
import com.pelmebex.common.fragment.more.FragmentItem;
import com.pelmebex.common.fragment.more.MoreItem;
import com.pelmebex.core.util.SysInfo;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;

public class MoreFragmentActivityQXC extends MoreFragmentActivityBaseQXC {
    @Override
    public ArrayList<MoreItem> buildItems() {
        ArrayList<MoreItem> items = new ArrayList<>();
        items.addAll(super.buildItems());
        final VersionCheckItem versionCheckItem =
                new VersionCheckItem("检查版本更新", -1);
        items.add(versionCheckItem);
        if (SysInfo.isAdEnabled()) {
            items.add(new FragmentItem("消息推送设置", null, -1,
                    new FragmentSpec(SubscriptionFragment.class)));
        }
        return items;
    }
}
