/*
 * Draws a ticket's comma-separated number groups as red and blue ball views, marks the numbers the
 * user also picked, and counts the bets a group-style ticket holds. Group 0 is shown red and group
 * 1 blue. For lotteries in the adapter's blueFirstCodes, a group-0 number found in the user's
 * second group is shown blue instead.
 */
package com.pelmebex.common.selectionrule;

import com.pelmebex.common.NumbersListAdapter;
import com.pelmebex.common.fragment.NumsSelectionBaseClass;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.NumsUtil;
import com.pelmebex.mynums.NumsView;

public class GroupSelectionRule implements SelectionRule {
	@Override
	public void showNums(NumsView view, String[] expertItems, String[] myItems, NumbersListAdapter adapter, int numsType) {
		showFirstGroup(view, expertItems, myItems, adapter, numsType);
		showSecondGroup(view, expertItems, myItems, adapter, numsType);
	}

	/**
	 * 第一组号码；彩种在 blueFirstCodes 中且号码命中我的选号第二组时按蓝球显示
	 */
	private void showFirstGroup(NumsView view, String[] expertItems, String[] myItems, NumbersListAdapter adapter, int numsType) {
		if (expertItems.length > 0) {
			String[] group0 = expertItems[0].split(",");
			for (int i = 0; i < group0.length; i++) {
				String num = group0[i];
				boolean checkSecond = false;
				// The result depends only on the lottery code, not on num.
				for (int j = 0; j < adapter.blueFirstCodes.length; j++) {
					if (adapter.trendType.code.equals(adapter.blueFirstCodes[j])) {
						checkSecond = true;
						break;
					}
				}
				boolean isChecked = false;
				if (checkSecond) {
					if (myItems.length > 1) {
						// For digit lotteries with numsType 0, the index i is passed so the match
						// is tied to that position. Otherwise -1 is passed.
						isChecked = adapter.containsNum(myItems[1].split(","), num,
								TrendUtil.isInDigitCodes(adapter.trendType.code) && numsType == 0 ? i : -1);
					}
					if (isChecked) {
						view.addItem(adapter.createBlueNumberView(num, isChecked));
						// A number already matched as blue is not also checked against the red
						// group.
						continue;
					}
				}
				if (myItems.length > 0) {
					isChecked = adapter.containsNum(myItems[0].split(","), num,
							TrendUtil.isInDigitCodes(adapter.trendType.code) && numsType == 0 ? i : -1);
				}
				view.addItem(adapter.createRedNumberView(num, isChecked));
			}
		}
	}

	private void showSecondGroup(NumsView view, String[] expertItems, String[] myItems, NumbersListAdapter adapter, int numsType) {
		if (expertItems.length > 1) {
			String[] group1 = expertItems[1].split(",");
			for (int i = 0; i < group1.length; i++) {
				boolean isChecked2 = myItems.length > 1 && adapter.containsNum(myItems[1].split(","), group1[i],
						TrendUtil.isInDigitCodes(adapter.trendType.code) && numsType == 0 ? i : -1);
				view.addItem(adapter.createBlueNumberView(group1[i], isChecked2));
			}
		}
	}

	@Override
	public int countBets(String[] pickItems, SelectionNums.TypeBean info, String lotterycode) {
		// Multiplies together, for each group, the combinations of the group's count with the
		// play's pick count, and a group count of 0 forces the result to 0. The 组六 play is the
		// exception: it uses only group 0 with a pick of 3.
		int pickCount = 1;
		// A single digit ticket whose play the catalogue does not list (七星彩 has no "1" style)
		// counts as one bet, as a digit game's machine pick does.
		if (info == null && TrendUtil.isInDigitCodes(lotterycode)) {
			return 1;
		}
		if (info.getName().equals("组六")) {
			int pickCount0 = NumsUtil.countAt(pickItems, 0);
			// If combinations is n-choose-k, five picked numbers give 10 bets.
			pickCount = NumsSelectionBaseClass.combinations(pickCount0, 3);
		} else if (info.getName().equals("机选")) {
			if (TrendUtil.isInDigitCodes(lotterycode)) {
				return 1;
			}
			int items01 = NumsUtil.getPickCount(info, 0);
			int items02 = NumsUtil.getPickCount(info, 1);
			for (int i = 0; i < pickItems.length; i++) {
				int pickCount0 = NumsUtil.countAt(pickItems, i);
				pickCount *= NumsSelectionBaseClass.combinations(pickCount0, i == 0 ? items01 : items02);
				if (pickCount0 == 0) {
					pickCount = 0;
				}
			}
			return pickCount;
		} else {
			// Column 0 uses the play's first pick count and every later group uses the second,
			// which stays 0 for one-column plays. For example, if countAt gives 7 and 2 and the
			// pick counts are 6 and 1, the result is combinations(7,6) * combinations(2,1).
			int newPickCount0 = NumsUtil.getPickCount(info);
			int newPickCount1 = 0;
			if (info.getColumn().size() > 1) {
				newPickCount1 = NumsUtil.getSecondPickCount(info);
			}

			for (int i = 0; i < pickItems.length; i++) {
				int pickCount0 = NumsUtil.countAt(pickItems, i);
				pickCount *= NumsSelectionBaseClass.combinations(pickCount0, i == 0 ? newPickCount0 : newPickCount1);
				if (pickCount0 == 0) {
					pickCount = 0;
				}
			}
		}
		return pickCount;
	}
}
