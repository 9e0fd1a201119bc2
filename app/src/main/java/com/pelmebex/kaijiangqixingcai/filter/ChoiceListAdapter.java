/*
 * Shows the chosen filter conditions as a list. Each row has a delete icon, the chosen numbers and
 * a style text. The adapter keeps the caller's list itself and does not copy it. Tapping a row's
 * icon removes that entry from the caller's list, passes the removed index to the listener set
 * through setRemoveListener, and then redraws. The listener must be set before any row can be
 * tapped.
 */
package com.pelmebex.kaijiangqixingcai.filter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.core.domain.FilterChoiceBean;
import com.pelmebex.kaijiangqixingcai.R;

import java.util.ArrayList;

public class ChoiceListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FilterChoiceBean> items;
	private OnItemRemovedListener removeListener;
	
	private int itemPadding;
	
	public interface OnItemRemovedListener{
		public void onItemRemoved(int index);
	}
	
	public ChoiceListAdapter(FragmentActivity activity,
			final ArrayList<FilterChoiceBean> items) {
		this.context = activity;
		this.items = items;

		itemPadding = LotteryUtil.dpToPxInt(context, 15f);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled. A row is inflated only when there is no old view to reuse, and its
		// child views are cached in a ViewHolder tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_listchoice_layout_n7xing, null, false);
			
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.img_btn_listcon);
			holder.selectText =  (TextView) convertView.findViewById(R.id.select_content);
			holder.styleText = (TextView) convertView.findViewById(R.id.style_content);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A new listener is attached on every bind because a recycled row may now show another
		// position. The captured position must match the data this row currently shows.
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry is removed from the shared list before the listener runs, so the
				// listener sees the shorter list. notifyDataSetChanged then rebinds every row with
				// the shifted positions.
				items.remove(position); //数据集合中的数据删除
				removeListener.onItemRemoved(position);
				notifyDataSetChanged(); // 更新视图
			}
		});
		
		items.get(position).getNums();
		holder.selectText.setText(items.get(position).getNums());
		holder.styleText.setText(items.get(position).getStyleContent());

		return convertView;
	}
	
	public void setRemoveListener(OnItemRemovedListener removeListener) {
		this.removeListener = removeListener;
	}

	static class ViewHolder {
		 ImageView  icon; 
		 TextView selectText;
		 TextView styleText;
	}

}
