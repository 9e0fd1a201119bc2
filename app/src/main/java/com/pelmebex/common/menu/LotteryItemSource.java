/*
 * Default source held by ItemSourceProxy. Both menus depend on the passed type: the base list
 * holds only ads, and the detail list comes from getDetailItemsFor.
 */
package com.pelmebex.common.menu;

import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

public class LotteryItemSource implements ItemSource {
    @Override
    public ArrayList<ItemConfig> getBaseItems(String type) {
        return LotteryMenuItems.getInstance().getItemsFor(type);
    }

    @Override
    public ArrayList<ItemConfig> getDetailItems(String type) {
        return LotteryDetailMenu.getInstance().getDetailItemsFor(type);
    }
}
