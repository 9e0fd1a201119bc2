/*
 * Lists saved number picks, each with a type label, a delete button and a row of red and blue
 * balls drawn from an encoded string. parseGroup splits that string into up to four groups.
 * getView lays them out as reds, then a plus and more reds, then the blue groups, with a plus
 * before each blue group only for type 2. Delete removes the entry from the shared list and
 * redraws. The context must be an Activity, since it is cast to one to read the screen width.
 */
package com.pelmebex.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.domain.FilterChoiceBean;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.common.util.LotteryUtil;

import java.util.ArrayList;

public class NumberChoiceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FilterChoiceBean> entries;
	private int textSize;
	
	public NumberChoiceAdapter(FragmentActivity context,
			ArrayList<FilterChoiceBean> entries) {
		this.context = context;
		this.entries = entries;
		textSize = LotteryUtil.dpToPxInt(context, 15);
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always 0, so callers must read entries
		// directly for item data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChoiceViewHolder holder = null;
		
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listchoice_layout, null, false);
			holder = new ChoiceViewHolder();
			holder.numsView = (NumsView) convertView.findViewById(R.id.numsview);
			holder.iconView = (ImageView)convertView.findViewById(R.id.img_btn_listcon);
			holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
			int screenWidth = CommonUtils.getScreenWidth((Activity) context);
			// Screens 480 px wide or narrower get five balls per row and wider ones get six; this
			// is set only when the holder is first created.
			if(screenWidth<=480){
				holder.numsView.columnCount = 5;
			}else{
				holder.numsView.columnCount = 6;
			}
			convertView.setTag(holder);
		}else{
			holder = (ChoiceViewHolder) convertView.getTag();
		}
		
		// Throws NumberFormatException if the type string is not an integer; 0 shows 单注, 1 shows
		// 复式, and any other value shows 胆拖.
		int type = Integer.parseInt(entries.get(position).getType());
		String name = "";
		if(type == 0){
			name = "单注";
		}else if(type == 1){
			name = "复式";
		}else{
			name = "胆拖";
		}
		holder.nameView.setText(name);
		holder.iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the one captured at bind time, and the removal happens on the list
				// passed to the constructor, so the caller's list loses the item too.
				entries.remove(position);
				notifyDataSetChanged();
			}
		});
		
		String nums = entries.get(position).getNums();
		String[] reds1 = parseGroup(1, nums);
		String[] reds2 = parseGroup(2, nums);
		String[] blues1 = parseGroup(3, nums);
		String[] blues2 = parseGroup(4, nums);
		
		// Cleared first because a recycled row still holds the balls added on its previous bind.
		holder.numsView.removeAllViews();
		for(int i=0;i<reds1.length;i++){
			NumberView numView = createRedNumberView(reds1[i], true);
			holder.numsView.addNumbers(new NumberView[]{numView});
		}
		if(reds2.length>0){
			NumberView addNumberView = NumberView.createText(context, "+");
			holder.numsView.addNumbers(new NumberView[]{addNumberView});
			for(int i=0;i<reds2.length;i++){
				NumberView numView = createRedNumberView(reds2[i], true);
				holder.numsView.addNumbers(new NumberView[]{numView});
			}
		}
		if(blues1.length>0){
			if(type==2){
				NumberView addNumberView = NumberView.createText(context, "+");
				holder.numsView.addNumbers(new NumberView[]{addNumberView});
			}
			for(int i=0;i<blues1.length;i++){
				NumberView numView = createBlueNumberView(blues1[i], true);
				holder.numsView.addNumbers(new NumberView[]{numView});
			}
		}
		if(blues2.length>0){
			if(type==2){
				NumberView addNumberView = NumberView.createText(context, "+");
				holder.numsView.addNumbers(new NumberView[]{addNumberView});
			}
			for(int i=0;i<blues2.length;i++){
				NumberView numView = createBlueNumberView(blues2[i], true);
				holder.numsView.addNumbers(new NumberView[]{numView});
			}
		}
		
		//禁用点击
		for(int i=0;i<holder.numsView.getChildCount();i++){
			holder.numsView.getChildAt(i).setClickable(false);
		}
		
		return convertView;
	}
	
	/**
	 * 解析一组的数
	 */
	public String[] parseGroup(int group, String nums){
		String[] group1 = {};
		String[] group2 = {};
		
		String[] parts = nums.split("\\+");
		String part1 = null;
		if(parts.length>0)
			part1 = parts[0];
		String part2 = null;
		if(parts.length>1)
			part2 = parts[1];
		
		if(!TextUtils.isEmpty(part1))
			group1 = part1.split("&");
		if(!TextUtils.isEmpty(part2))
			group2 = part2.split("&");
		
		String part11 = null;
		if(group1.length>0)
			part11 = group1[0];
		String part12 = null;
		if(group1.length>1)
			part12 = group1[1];
		
		String part21 = null;
		if(group2.length>0)
			part21 = group2[0];
		String part22 = null;
		if(group2.length>1)
			part22 = group2[1];		

		if(group==1){
			if(!TextUtils.isEmpty(part11))
				return part11.split(",");
		}else if(group==2){
			if(!TextUtils.isEmpty(part12))
				return part12.split(",");
		}else if(group==3){
			if(!TextUtils.isEmpty(part21))
				return part21.split(",");
		}else if(group==4){
			if(!TextUtils.isEmpty(part22))
				return part22.split(",");
		}
		return new String[]{};
	}
	static class ChoiceViewHolder{
		NumsView numsView;
		ImageView iconView;
		TextView nameView;
	}
	
	/**
	 * The red and blue builders differ only in their factory and checked colours; both set the
	 * shared text size, a 0.84 text scale and white text when checked.
	 */
	private NumberView createRedNumberView(String numText, boolean checked){
		NumberView numberView = NumberView.createRed(context, numText, checked);
		numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		numberView.textScale = 0.84f;
		numberView.checkedBorderColor = Color.parseColor("#fae9ec");
		numberView.checkedFillColor = Color.parseColor("#d81e36");
		numberView.checkedBackgroundColor = Color.parseColor("#fccdd0");
		numberView.whiteTextWhenChecked = true;
		return numberView;
	}
	
	private NumberView createBlueNumberView(String numText, boolean checked){
		NumberView numberView = NumberView.createBlue(context, numText, checked);
		numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		numberView.textScale = 0.84f;
		numberView.checkedBorderColor = Color.parseColor("#e7f3fa");
		numberView.checkedFillColor = Color.parseColor("#1e7fd9");
		numberView.checkedBackgroundColor = Color.parseColor("#abcce8");
		numberView.whiteTextWhenChecked = true;
		return numberView;
	}	
}
