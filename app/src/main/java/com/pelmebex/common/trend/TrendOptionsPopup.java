/*
 * Popup that holds the lottery, fee-type and sort option tables; its rules button opens the
 * prediction rules dialog and its ok button closes it.
 */
package com.pelmebex.common.trend;

import android.view.View;
import android.widget.PopupWindow;

import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.R;

public class TrendOptionsPopup extends PopupWindow implements View.OnClickListener {
	/**
	 * Index-aligned with lotteryNames: each key pairs with the name at the same position.
	 */
	public static String[] lotteryKeys = {
		"shuangseqiu",
		"daletou",
		"fucai3d",
		"pailie3",
		"qilecai"
		};
	
	public static String[] lotteryNames = {
		"双色球",
		"大乐透",
		"福彩3D",
		"排列3",
		"七乐彩"
		};
	
	public static String[] feeTypeNames = {
		"收费专家",
		"免费专家"
		};
	
	public static String[] feeTypeKeys = {
		"paid",
		"free"
		};
	
	public static String[] sortLabels = {
		"最近中率",
		"最近连中",
		"排名变化",
		"查看次数"
		};
	
	public static String[] sortKeys = {
		"recent_result",
		"recent_hit",
		"rank_change",
		"views"
		};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rank_des_btn) {
			DialogHelper.showPredictionRules(v.getContext());
		} else if (id == R.id.ok_btn) {
			dismiss();
		}
	}

}
