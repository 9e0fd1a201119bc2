/*
 * Lists the filter conditions of a FilterFragment, one row per FilterConditionEntry: its title,
 * whether it excludes or keeps, a remove button and a nested list of its contents. getView
 * recycles rows through FilterViewHolder and bindItem fills them. The nested FilterContentAdapter
 * turns each content's type name and description lines into a pair of labels. Removing a condition
 * is left to the fragment's removeCondition.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.fragment.FilterFragment;
import com.pelmebex.kaijiangqixingcai.filter.FilterConditionEntry;
import com.pelmebex.core.R;

import java.util.ArrayList;
import java.util.List;

public class FilterConditionAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held as passed in, not copied, so rows follow whatever the caller's list holds.
	 */
	private List<FilterConditionEntry> entries;
	private FilterFragment fragment;
	
	/**
	 * Replaced by the contents of each entry as it is bound, just before that row's nested adapter
	 * is built.
	 */
	private ArrayList<FilterConditionEntry.FilterConditionContent> contents;
	
	public FilterConditionAdapter(Context context,
								  FilterFragment fragment, 
								  List<FilterConditionEntry> entries) {
		this.context = context;
		this.fragment = fragment;
		this.entries = entries;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are built from entries by position, so getItem and getItemId return fixed values
		// that callers cannot use to identify a row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FilterViewHolder holder;
		
		// A row is inflated only when no recycled view is given; a recycled view carries its
		// holder as its tag.
		if (convertView == null){
			holder = new FilterViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listcondition_item, null, false);
			initViews(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (FilterViewHolder) convertView.getTag();
		}
		
		bindItem(holder, position);
		return convertView;
	}
	
	private void bindItem(FilterViewHolder holder, final int position){
		FilterConditionEntry entry = entries.get(position);
		holder.titleView.setText(entry.getTitle());
		// Filter mode 0 labels the condition as excluding (排除); any other value labels it as
		// keeping (保留).
		if(entry.getFilterMode()==0)
			holder.descView.setText("(排除)");
		else
			holder.descView.setText("(保留)");
		
		contents = entry.getContents();
		// The listener is set again on every bind, so a recycled row removes the entry at the
		// position it shows now, not the one it showed first.
		holder.iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.removeCondition(position);
			}
		});
		
		// A new nested adapter on every bind, over that entry's own contents.
		holder.contentList.setAdapter(new FilterContentAdapter(contents));
	}
	
	private void initViews(FilterViewHolder holder, View parentView) {
		holder.iconView = (ImageView) parentView.findViewById(R.id.img_btn_listcon);
		holder.titleView = (TextView) parentView.findViewById(R.id.tv_name);
		holder.descView = (TextView) parentView.findViewById(R.id.tv_desc);
		holder.contentList = (ListView) parentView.findViewById(R.id.listview_text_group);
	}
	
	/**
	 * Shared by both adapters: condition rows use the first four fields, content rows only the two
	 * type fields.
	 */
	static class FilterViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView descView;
		ListView contentList;
		TextView typeNameView;
		TextView typeDescView;
	}
	
	class FilterContentAdapter extends BaseAdapter{
		private final ArrayList<FilterConditionEntry.FilterConditionContent> contents;

		FilterContentAdapter(ArrayList<FilterConditionEntry.FilterConditionContent> contents) {
			this.contents = contents;
		}

		@Override
		public int getCount() {
			// Null contents give an empty nested list.
			return contents==null?0:contents.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			FilterViewHolder holder = null;
			if(convertView==null){
				holder = new FilterViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.sub_ll_desc, null, false);
				holder.typeNameView = (TextView) convertView.findViewById(R.id.tv_typename);
				holder.typeDescView = (TextView) convertView.findViewById(R.id.tv_typedesc);
				convertView.setTag(holder);
			}else{
				holder = (FilterViewHolder) convertView.getTag();
			}
			
			holder.typeNameView.setText(contents.get(position).getTypeName()+":");
			
			ArrayList<String> descs = contents.get(position).getDescs();
			// Description lines are joined with a line break between them and none after the last:
			// the lines "1,2" and "3" give "1,2", a break, then "3".
			StringBuffer desc = new StringBuffer();
			if(descs!=null){
				for(int i=0;i<descs.size();i++){
					String d = descs.get(i);
					if(i==descs.size()-1)
						desc.append(d);
					else
						desc.append(d+"\n");
				}
			}
			// Any escaped backslash-n pairs inside the lines are also turned into real line
			// breaks.
			holder.typeDescView.setText(desc.toString().replace("\\n", "\n"));
			
			return convertView;
		}
	}
}
