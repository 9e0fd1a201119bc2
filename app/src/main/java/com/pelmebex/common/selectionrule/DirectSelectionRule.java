/*
 * Draws a two-part expert pick as red number items and counts the bets it forms. showNums draws
 * the first comma list, then, when a second part exists, a "+" and that list, marking each number
 * against my first part: a first-part number needs two occurrences there, a second-part number at
 * least one. countBets multiplies combinations(n, 1) of the values NumsUtil.countAt gives for
 * parts 0 and 1.
 */
package com.pelmebex.common.selectionrule;

import com.pelmebex.common.NumbersListAdapter;
import com.pelmebex.common.fragment.NumsSelectionBaseClass;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.util.NumsUtil;
import com.pelmebex.mynums.NumsView;

import java.util.Arrays;

/**
 * Both parts are drawn red; the second follows a "+" separator.
 */
public class DirectSelectionRule implements SelectionRule{
	@Override
	public void showNums(NumsView view,String[] expertItems,String[] myItems,NumbersListAdapter adapter,int numsType){

		// The first part is drawn first so its items come before the "+" that showSecondPart adds.
		showFirstPart(view, expertItems, myItems, adapter);
		showSecondPart(view, expertItems, myItems, adapter);
	}
	
	private void showSecondPart(NumsView view, String[] expertItems, String[] myItems, NumbersListAdapter adapter) {
		boolean isChecked;
		if (expertItems.length > 1) {
			view.addItem(adapter.createPlainNumberView("+"));
			String[] numArray = expertItems[1].split(",");
			// Both parts are checked only against my first part; if it is absent or null,
			// everything is unmarked.
			if (myItems.length > 0
					&& myItems[0] != null) {
				for (int i = 0; i < numArray.length; i++) {
					// A whole-number match against the comma-separated numbers of my first part.
					isChecked = Arrays.asList(myItems[0].split(",")).contains(numArray[i]);
					view.addItem(adapter.createRedNumberView(numArray[i], isChecked));
				}
			} else {
				showUnchecked(view,adapter,numArray);
			}
		}
		
	}

	private void showFirstPart(NumsView view, String[] expertItems, String[] myItems, NumbersListAdapter adapter) {
		boolean isChecked;
		if (expertItems.length > 0) {

			String[] numArray = expertItems[0].split(",");

			// The null check on myItems[0] keeps split from running on a null entry.
			if (myItems.length > 0
					&& myItems[0] != null) {
				String[] selectNumArray = myItems[0].split(",");
				int jx;
				for (int i = 0; i < numArray.length; i++) {
					// jx is reset for each expert number and counts how often it appears in my
					// first part; with mine "3,3,5", "3" gives 2 and is marked, while "5" gives 1
					// and is not.
					jx = 0;
					for (int j = 0; j < selectNumArray.length; j++) {
						if (numArray[i].equals(selectNumArray[j])) {
							++jx;
						}
					}
					// 在我的选号中出现两次才算命中
					isChecked = jx == 2;
					view.addItem(adapter.createRedNumberView(numArray[i], isChecked));
				}
			} else {
				showUnchecked(view,adapter,numArray);
			}
		}
		
	}

	/**
	 * Used when my first part is missing or null, so every number is drawn unmarked.
	 */
	private void showUnchecked(NumsView view, NumbersListAdapter adapter,String[] numArray){
		for (int i = 0; i < numArray.length; i++) {
			view.addItem(adapter.createRedNumberView(numArray[i], false));
		}
	}
	
	@Override
	public int countBets(String[] items, SelectionNums.TypeBean bean,String lotterycode) {
		int pickCount0 = NumsUtil.countAt(items, 0);
		int pickCount1 = NumsUtil.countAt(items, 1);
		
		// E.g. values 3 and 4 give combinations(3, 1) * combinations(4, 1).
		return NumsSelectionBaseClass.combinations(pickCount0, 1) * NumsSelectionBaseClass.combinations(pickCount1, 1);
	}

}
