/*
 * Feeds a list or grid with trend entries, showing an icon and a title for each; the item id is
 * simply the position. Row views are reused through a tag-held holder.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.common.model.TrendItem;

import java.util.List;

/**
 * 走势适配器
 */
public class TrendAdapter extends BaseAdapter {
	List<TrendItem> items;
	private Context context;

	public TrendAdapter(Context context, List<TrendItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row inflates the layout and looks up its two views. A recycled row gets its
		// holder back from the tag, so every convertView passed in must come from this adapter.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.grasp_list_trend_item, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.trend_item_img);
			holder.label = (TextView) convertView.findViewById(R.id.trend_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		TrendItem item = items.get(position);
		holder.image.setImageResource(item.getImageRes());
		holder.label.setText(item.getTitle());
		
		return convertView;
	}
	
	/**
	 * Caches the icon and title views of one row, so rebinding needs no findViewById calls.
	 */
	private class ViewHolder {
		ImageView image;
		TextView label;
	}
}
