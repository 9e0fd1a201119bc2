/*
 * Supplies one fixed pair of menus from the getShuangseqiuItems builders of LotteryMenuItems and
 * LotteryDetailMenu. The type argument is unused.
 */
package com.pelmebex.common.menu;

import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

public class ShuangseqiuItemSource implements ItemSource {
    @Override
    public ArrayList<ItemConfig> getBaseItems(String type) {
        return LotteryMenuItems.getInstance().getShuangseqiuItems();
    }

    @Override
    public ArrayList<ItemConfig> getDetailItems(String type) {
        return LotteryDetailMenu.getInstance().getShuangseqiuItems();
    }
}
