/*
 * Has no base menu, returning null for it, and builds detail items from the passed type through
 * LotteryDetailMenu.getBaseItemsFor.
 */
package com.pelmebex.common.menu;

import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

public class GenericItemSource implements ItemSource {

    @Override
    public ArrayList<ItemConfig> getBaseItems(String lotteryType) {
        return null;
    }

    @Override
    public ArrayList<ItemConfig> getDetailItems(String lotteryType) {
        return LotteryDetailMenu.getInstance().getBaseItemsFor(lotteryType);
    }
}
