/*
 * Feeds a ListView with one row per FilterConditionEntry: the entry's name, an exclude/keep tag, a
 * delete button and a nested ListView of that entry's condition values. getView inflates a row or
 * reuses one through the ConditionViewHolder stored in the view's tag, then bindData fills it. The
 * delete button calls back into the owning QixingcaiFilterFragment with the row's position. The
 * inner FilterContentAdapter renders each content item as its name followed by its data strings,
 * one per line.
 */
package com.pelmebex.kaijiangqixingcai.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.kaijiangqixingcai.R;

import java.util.ArrayList;
import java.util.List;

public class FilterConditionAdapter extends BaseAdapter {
	
	private List<FilterConditionEntry> entries;
	private Context context;
	private ArrayList<FilterConditionEntry.FilterConditionContent> conditionContents;
	private QixingcaiFilterFragment fragment;
	
	/**
	 * The list is stored as given, so getCount and bindData always read its current contents.
	 */
	public FilterConditionAdapter(Context context, QixingcaiFilterFragment fragment,
								  List<FilterConditionEntry> entries) {
		this.context=context;
		this.fragment = fragment;
		this.entries = entries;
	}

	@Override
	public int getCount() {
		return entries.size();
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
		ConditionViewHolder holder;
		// A null convertView means a fresh row; a recycled row already carries its holder in the
		// tag and only needs rebinding.
		if (convertView == null) {
			holder = new ConditionViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.listcondition_item, null, false);
			initViews(holder,convertView);
			convertView.setTag(holder);
		}else {
			holder=(ConditionViewHolder) convertView.getTag();
		}
		bindData(holder,position);
		return convertView;
	}
	
	private void bindData(ConditionViewHolder holder, final int position) {
		FilterConditionEntry filterConditionEntry = entries.get(position);
		holder.nameView.setText(filterConditionEntry.getFilterName());

		//是否为排除
		if(filterConditionEntry.getIsExclude() == 0){
			// An isExclude of 0 shows "(排除)"; every other value shows "(保留)".
			holder.descView.setText("(排除)");
		} else {
			holder.descView.setText("(保留)");
		}

		conditionContents=filterConditionEntry.getFilterConditions();
		
		//删除一条筛选
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is captured per bind, so when a recycled row is rebound its
				// listener is replaced and deletes the row now shown.
				fragment.removeCondition(position);
			}
		});

		//适配条件内容
		holder.listView.setAdapter(new FilterContentAdapter(filterConditionEntry.getFilterConditions()));
	}

	private void initViews(ConditionViewHolder holder, View convertView) {
		holder.button =(ImageView)convertView.findViewById(R.id.img_btn_listcon);
		holder.nameView =(TextView)convertView.findViewById(R.id.tv_name);
		holder.descView =(TextView)convertView.findViewById(R.id.tv_desc);
		holder.listView =(ListView)convertView.findViewById(R.id.listview_text_group);
	}
	
	class FilterContentAdapter extends BaseAdapter {
		/** This row's own contents, so every row shows its own condition values. */
		private final ArrayList<FilterConditionEntry.FilterConditionContent> conditionContents;

		FilterContentAdapter(ArrayList<FilterConditionEntry.FilterConditionContent> conditionContents) {
			this.conditionContents = conditionContents;
		}

		@Override
		public int getCount() {
			// A null contents list yields zero rows instead of failing.
			return conditionContents==null?0:conditionContents.size();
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

			ConditionViewHolder holder;
			if (convertView == null) {
				holder = new ConditionViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.sub_ll_desc, null, false);
				holder.typeNameView =(TextView)convertView.findViewById(R.id.tv_typename);
				holder.typeDescView =(TextView)convertView.findViewById(R.id.tv_typedesc);
				convertView.setTag(holder);
			}else {
				holder=(ConditionViewHolder) convertView.getTag();
			}

			//条件
			holder.typeNameView.setText(conditionContents.get(position).getName()+":");

			//条件文字
			StringBuffer stringBuffer = new StringBuffer();
			// Null data leaves the description empty; the name line is still shown.
			ArrayList<String> conditionContent = conditionContents.get(position).getData();
			if (conditionContent != null) {
				for (int i=0; i<conditionContent.size(); i++) {
					String string = conditionContent.get(i);
					// The last string gets no trailing newline, so ["a","b"] becomes "a\nb".
					if(i == conditionContent.size()-1){
						stringBuffer.append(string);
					}else{
						stringBuffer.append(string+"\n");
					}
				}
			}

			// Turns literal two-character backslash-n sequences inside the data into real line
			// breaks.
			holder.typeDescView.setText((stringBuffer.toString()).replace("\\n","\n"));
			return convertView;
		}
	}

	/**
	 * One holder type serves both adapters: outer rows fill the first four fields, inner rows only
	 * the two type views.
	 */
	static class ConditionViewHolder {
		ImageView button;
		TextView nameView;
		TextView descView;

		ListView listView;

		TextView typeNameView;
		TextView typeDescView;
	}
}
