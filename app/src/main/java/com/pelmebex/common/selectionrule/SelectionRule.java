/*
 * Strategy contract with one implementation per ticket layout: each draws the numbers into a view
 * and counts the bets a ticket holds.
 */
package com.pelmebex.common.selectionrule;

import com.pelmebex.common.NumbersListAdapter;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.mynums.NumsView;

public interface SelectionRule {

	void showNums(NumsView view, String[] expertItems, String[] myItems, NumbersListAdapter adapter, int numsType);

	int countBets(String[] expertItems, SelectionNums.TypeBean info, String lotterycode);

}
