/*
 * Pairs a fixed base list from LotteryMenuItems.getPailie5Items with detail items from
 * getDetailItemsFor. Only the detail menu depends on the type passed.
 */
package com.pelmebex.common.menu;

import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

public class Pailie5ItemSource implements ItemSource {
    @Override
    public ArrayList<ItemConfig> getBaseItems(String type) {
        return LotteryMenuItems.getInstance().getPailie5Items();
    }

    @Override
    public ArrayList<ItemConfig> getDetailItems(String type) {
        return LotteryDetailMenu.getInstance().getDetailItemsFor(type);
    }
}
