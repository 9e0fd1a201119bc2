/*
 * Contract for a lottery's two menus, each looked up by a lottery type string.
 */
package com.pelmebex.common.menu;

import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

public interface ItemSource {

    ArrayList<ItemConfig> getBaseItems(String lotteryType);

    ArrayList<ItemConfig> getDetailItems(String lotteryType);
}
