/*
 * Supplies one fixed pair of menus: LotteryMenuItems.getPailie3Items for the base list and
 * LotteryDetailMenu.getPailie3Items for details. The type argument is unused.
 */
package com.pelmebex.common.menu;

import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

public class Pailie3ItemSource implements ItemSource {
    @Override
    public ArrayList<ItemConfig> getBaseItems(String type) {
        return LotteryMenuItems.getInstance().getPailie3Items();
    }

    @Override
    public ArrayList<ItemConfig> getDetailItems(String type) {
        return LotteryDetailMenu.getInstance().getPailie3Items();
    }
}
