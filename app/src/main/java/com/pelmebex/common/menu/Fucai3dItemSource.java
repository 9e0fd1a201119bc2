/*
 * Supplies one fixed pair of menus: base items from LotteryMenuItems.getFucai3dItems and detail
 * items from LotteryDetailMenu.getFucai3dItems. The lotteryType argument is ignored.
 */
package com.pelmebex.common.menu;

import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

public class Fucai3dItemSource implements ItemSource {
    @Override
    public ArrayList<ItemConfig> getBaseItems(String lotteryType) {
        return LotteryMenuItems.getInstance().getFucai3dItems();
    }

    @Override
    public ArrayList<ItemConfig> getDetailItems(String lotteryType) {
        return LotteryDetailMenu.getInstance().getFucai3dItems();
    }
}
