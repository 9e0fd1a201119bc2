/*
 * Fills a wrapping layout with square TextView "balls" that show a comma-separated list of
 * numbers. For the codes "shuangseqiu", "qilecai" and "daletou", a "+" cell is inserted before the
 * trailing group, and that group is coloured apart from the leading red numbers. Child views are
 * inflated only when the layout is empty. Later calls reuse those children and blank any that are
 * left over.
 */
package com.pelmebex.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.view.WrapLinearLayout;

public class PredictNumberHelper {

	public static void fillPredictNumbers(Context context, WrapLinearLayout llPredictNumbers, String predictNums, String code) {
		if(TextUtils.isEmpty(predictNums) || llPredictNumbers == null || context == null){
			return;
		}
		boolean multiplus = false;
		if(code.equals("shuangseqiu") || code.equals("qilecai") || code.equals("daletou")){
			multiplus = true;
		}
		// Cell size is the rendered width of "00" in the item layout's paint. It is used for both
		// width and height, so every ball is square and wide enough for two digits.
		int width = (int) (((TextView) LayoutInflater.from(context).inflate(R.layout.item_predict_num, null, false)).getPaint().measureText("00"));
		llPredictNumbers.setCellHeight(width);
		llPredictNumbers.setCellWidth(width);

		// 初始化彩球
		if(llPredictNumbers.getChildCount() == 0){
			int count;
			if(multiplus){
				// The extra slot holds the "+" separator that is inserted below.
				count = predictNums.split(",").length + 1;
			}else{
				count = predictNums.split(",").length;
			}

			// Runs count+1 times, so one spare cell is created beyond the balls. Spare cells are
			// blanked by the loop that follows the text fill.
			for(int i=0; i<count+1; i++){
				TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_predict_num,null,false);
				textView.setWidth(width);
				textView.setHeight(width);
				llPredictNumbers.addView(textView);
			}
		}

		String[] balls;
		if(multiplus){
			String[] balls_origin = predictNums.split(",");
			int index = 0;
			// The index is where "+" goes: before the last number for shuangseqiu/qilecai, or
			// before the last two for daletou. For example, "01,02,03,04,05,06,07" as shuangseqiu
			// gives index 6 and the result 01..06,+,07.
			if(code.equals("shuangseqiu") || code.equals("qilecai")){
				index = balls_origin.length - 1;
			}else{
				index = balls_origin.length - 2;
			}
			balls = new String[balls_origin.length + 1];

			for(int i = 0; i < balls_origin.length; i++){
				balls[i] = balls_origin[i];
			}
			// Shifts the tail one slot right, from the last element down to the index, so the "+"
			// can overwrite balls[index] without losing a number.
			for(int i = index; i < balls.length - 1;i++){
				balls[i+1] = balls_origin[i];
			}
			balls[index] = "+";
		}else{
			balls = predictNums.split(",");
		}

		for(int i = 0; i < balls.length; i++){
			((TextView)llPredictNumbers.getChildAt(i)).setText(balls[i]);
			((TextView)llPredictNumbers.getChildAt(i)).setTextColor(context.getResources().getColor(R.color.color_da5454));
		}

		for(int i = balls.length; i < llPredictNumbers.getChildCount(); i++){
			((TextView)llPredictNumbers.getChildAt(i)).setText("");
		}

		// The last ball turns blue and the "+" cell before it turns dark. For daletou, the last
		// two balls are blue and the "+" is at length-3.
		if(code.equals("shuangseqiu") || code.equals("qilecai")){
			((TextView)llPredictNumbers.getChildAt(balls.length - 1)).setTextColor(context.getResources().getColor(R.color.color_4a90e2));
			((TextView)llPredictNumbers.getChildAt(balls.length - 2)).setTextColor(context.getResources().getColor(R.color.color_222222));
		}
		if(code.equals("daletou")){
			((TextView)llPredictNumbers.getChildAt(balls.length - 1)).setTextColor(context.getResources().getColor(R.color.color_4a90e2));
			((TextView)llPredictNumbers.getChildAt(balls.length - 2)).setTextColor(context.getResources().getColor(R.color.color_4a90e2));
			((TextView)llPredictNumbers.getChildAt(balls.length - 3)).setTextColor(context.getResources().getColor(R.color.color_222222));
		}
	}
}
