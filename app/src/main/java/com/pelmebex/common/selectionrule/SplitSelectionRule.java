/*
 * Handles tickets whose red and blue parts each hold two number sets separated by "&". It draws
 * them with plain "+" views between the parts and between the sets, and counts bets from the set
 * sizes.
 */
package com.pelmebex.common.selectionrule;

import com.pelmebex.common.NumbersListAdapter;
import com.pelmebex.common.fragment.NumsSelectionBaseClass;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.NumsUtil;
import com.pelmebex.mynums.NumsView;

public class SplitSelectionRule implements SelectionRule{
	@Override
	public void showNums(NumsView view, String[] expertItems, String[] myItems,
			NumbersListAdapter adapter, int numsType) {

		// 红球
		showPart(view, expertItems, myItems, adapter, 0);
		// 蓝球
		showPart(view, expertItems, myItems, adapter, 1);
	}

	/**
	 * @param part
	 *            0红球 1蓝球
	 */
	private void showPart(NumsView view, String[] expertItems,
			String[] myItems, NumbersListAdapter adapter, int part) {
		if (expertItems.length > part) {
			if (1 == part) {
				view.addItem(adapter.createPlainNumberView("+"));
			}
			String[] splits = expertItems[part].split("&");
			// Sets beyond the second are not drawn.
			showItems(view, myItems, adapter, splits, 0, part);
			showItems(view, myItems, adapter, splits, 1, part);
		}
	}

	/**
	 * @param item
	 *            以"&"分隔的第几组号码
	 * @param part
	 *            0红球 1蓝球
	 */
	private void showItems(NumsView view, String[] myItems,
			NumbersListAdapter adapter, String[] splits, int item, int part) {
		if (splits.length > item) {
			if (1 == item) {
				view.addItem(adapter.createPlainNumberView("+"));
			}
			String[] numArray = splits[item].split(",");
			for (int i = 0; i < numArray.length; i++) {
				String num = numArray[i];
				boolean isChecked;
				if (myItems.length > part) {
					// Each number is matched against the user's whole part with position -1,
					// whichever "&" set it came from.
					isChecked = adapter.containsNum(myItems[part].split(","),num, -1);
				} else {
					isChecked = false;
				}
				if (0 == part) {
					view.addItem(adapter.createRedNumberView(num, isChecked));
				} else {
					view.addItem(adapter.createBlueNumberView(num, isChecked));
				}
			}
		}
	}

	@Override
	public int countBets(String[] items, SelectionNums.TypeBean bean,
			String lotterycode) {
		// red and blue are the counts of the first and second "&" sets of part 0, not of the red
		// and blue parts.
		String[] pickCounts = items[0].split("&");
		int red = NumsUtil.countAt(pickCounts, 0);
		int blue = NumsUtil.countAt(pickCounts, 1);
		int pickCount = 0;
		// For the five listed games the result is combinations(blue, redCount - red) *
		// combinations(count of part 1, blueCount). If countAt counts comma items, part 0
		// "01,02&03,04,05,06,07" with redCount 6 gives red 2 and blue 5, so the first factor is
		// combinations(5, 4).
		if (TrendUtil.getNameByCode(lotterycode).equals("双色球") || TrendUtil.getNameByCode(lotterycode).equals("东方6+1") || TrendUtil.getNameByCode(lotterycode).equals("浙江体彩6加1")
				|| TrendUtil.getNameByCode(lotterycode).equals("黑龙江体彩6+1") || TrendUtil.getNameByCode(lotterycode).equals("黑龙江P62")) {
			int blue1 =NumsUtil.countAt(items, 1);
			int redCount = NumsUtil.getRedCount(bean);
			int blueCount = NumsUtil.getBlueCount(bean);
			int redPickCount = NumsSelectionBaseClass.combinations(blue,redCount - red);
			int bluePickCount = NumsSelectionBaseClass.combinations(blue1,blueCount);
			pickCount = redPickCount * bluePickCount;

		}else {
			if (TrendUtil.getNameByCode(lotterycode).equals("大乐透")){
				// This branch expects a second part, whose second "&" set supplies the blue
				// factor.
				String[] multSpan = items[1].split("&");
				int multVal = NumsUtil.countAt(multSpan,1);
				pickCount =  NumsSelectionBaseClass.combinations(blue,  NumsUtil.getRedCount(bean) - red) * NumsSelectionBaseClass.combinations(multVal, NumsUtil.getBlueCount(bean));
			} else {
				// All other games use only the part-0 factor.
				pickCount =  NumsSelectionBaseClass.combinations(blue,  NumsUtil.getRedCount(bean) - red);
			}
		}

		return pickCount;
	}
}
