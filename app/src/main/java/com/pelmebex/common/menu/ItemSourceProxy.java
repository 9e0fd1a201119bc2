package com.pelmebex.common.menu;

import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

/**
 * Until setSource picks a lottery's own source, the items come from the lottery menus by type
 * (LotteryItemSource), as for a lottery with no source of its own such as 七星彩.
 */
public class ItemSourceProxy {
    ItemSource source = new LotteryItemSource();

    public void setSource(ItemSource source) {
        this.source = source;
    }

    public ArrayList<ItemConfig> getBaseItems(String type) {
        return source.getBaseItems(type);
    }

    public ArrayList<ItemConfig> getDetailItems(String type) {
        return source.getDetailItems(type);
    }
}
