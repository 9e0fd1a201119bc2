/*
 * Handles positional tickets written as bracketed groups such as "(1,2)(3,4,5)", one group per
 * position. It draws each group between plain "(" and ")" views, red for part 0 and blue for part
 * 1, and counts bets as a product over the positions.
 */
package com.pelmebex.common.selectionrule;

import android.text.TextUtils;

import com.pelmebex.common.NumbersListAdapter;
import com.pelmebex.common.fragment.NumsSelectionBaseClass;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.util.NumsUtil;
import com.pelmebex.mynums.NumsView;

import java.util.ArrayList;
import java.util.List;

public class MultiGroupSelectionRule implements SelectionRule {
	@Override
	public void showNums(NumsView view, String[] expertItems, String[] myItems, NumbersListAdapter adapter, int numsType) {
		showGroups(view, expertItems, myItems, adapter, 0);
		showGroups(view, expertItems, myItems, adapter, 1);
	}

	private void showGroups(NumsView view, String[] expertItems, String[] myItems, NumbersListAdapter adapter, int part) {
		if (expertItems.length > part) {
			String expertItem = expertItems[part];
			// 我的选号
			String[] rediVal = null;
			if (myItems != null) {
				rediVal = myItems[part].split(",");
			}
			// Strips the outer brackets and splits on ")(" so that each element holds one
			// position's numbers.
			String[] reds = expertItem.substring(1, expertItem.length() - 1).split("\\)\\(");
			for (int i = 0; i < reds.length; i++) {
				String[] str = reds[i].split(",");
				view.addItem(adapter.createPlainNumberView("("));
				for (String num : str) {
					String newNum = num;
					boolean isChecked;
					String rediV = "";
					if (myItems != null) {
						// The user's pick at the same position index is compared after both sides
						// are padded to two digits, so "5" matches "05". The view still shows the
						// unpadded number.
						rediV = rediVal[i];
					}
					if (newNum.length() <= 1) {
						newNum = "0" + num;
					}
					if (myItems != null && !TextUtils.isEmpty(rediV)) {
						if (rediV.length() <= 1) {
							rediV = "0" + rediV;
						}
					}

					if (myItems != null && rediV.equals(newNum)) {
						isChecked = true;
					} else {
						isChecked = false;
					}
					if (part == 0) {
						view.addItem(adapter.createRedNumberView(num, isChecked));
					} else {
						view.addItem(adapter.createBlueNumberView(num, isChecked));
					}
				}
				view.addItem(adapter.createPlainNumberView(")"));
			}
		}
	}

	@Override
	public int countBets(String[] pickItems, SelectionNums.TypeBean info, String lotterycode) {
		// Only the first part is counted. For "(1,2)(3,4,5)" the lengths are 2 and 3, so with a
		// pick count of 1 and combinations as n-choose-k the result is 2 * 3 = 6.
		String[] reds = pickItems[0].split("\\)\\(");
		List<Integer> lengthList = new ArrayList<>();
		for (int i = 0; i < reds.length; i++) {
			String[] str = reds[i].replaceAll("\\(", "").replaceAll("\\)", "").split(",");
			lengthList.add(str.length);
		}
		int count = 1;
		for (int i = 0; i < lengthList.size(); i++) {
			count *= NumsSelectionBaseClass.combinations(lengthList.get(i), NumsUtil.getPickCount(info));
			int pickCount0 =lengthList.get(i);
			if (pickCount0 == 0) {
				count = 0;
			}
		}
		return count;
	}
}
