/*
 * Supplies one fixed pair of menus: base items from LotteryMenuItems.getDaletouItems and detail
 * items from LotteryDetailMenu.getDaletouItems. The lotteryType argument is ignored.
 */
package com.pelmebex.common.menu;

import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

public class DaletouItemSource implements ItemSource {
    @Override
    public ArrayList<ItemConfig> getBaseItems(String lotteryType) {
        return LotteryMenuItems.getInstance().getDaletouItems();
    }

    @Override
    public ArrayList<ItemConfig> getDetailItems(String lotteryType) {
        return LotteryDetailMenu.getInstance().getDaletouItems();
    }
}
