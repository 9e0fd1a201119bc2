/*
 * Holds one SelectionRule and forwards both display and bet counting to it. setStrategy must be
 * called before either, and it may be called again between calls to switch rules.
 */
package com.pelmebex.common.selectionrule;

import com.pelmebex.common.NumbersListAdapter;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.mynums.NumsView;

public class RuleDispatcher {

	SelectionRule strategy;

	public void setStrategy(SelectionRule strategy) {
		this.strategy = strategy;
	}

	public void showNums(NumsView view, String[] expertItems, String[] myItems, NumbersListAdapter adapter, int numsType) {
		strategy.showNums(view, expertItems, myItems, adapter, numsType);
	}

	public int countBets(String[] pickItems, SelectionNums.TypeBean info, String lotterycode) {
		return strategy.countBets(pickItems, info, lotterycode);
	}

}
