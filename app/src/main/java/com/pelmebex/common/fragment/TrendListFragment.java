/*
 * Lists nine lotteries in a grid and opens the trend-chart screen for the one tapped. names and
 * lotteryKeys are parallel arrays, so the tapped grid position picks the key sent as "lottery_key"
 * to TrendFeatureFragment. Each time the view is created, a "GONGJU_SHOW" event is logged.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelmebex.common.adapter.TrendAdapter;
import com.pelmebex.common.model.TrendItem;
import com.pelmebex.common.trendv2.TrendFeatureFragment;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class TrendListFragment extends FragmentBase {
	private GridView gridView;
	private TrendAdapter adapter;
	/**
	 * Holds a single icon, and every grid item uses icons[0].
	 */
	private int[] icons = {
		R.drawable.ic_lottery_default,
	};
	private String[] names = {
		"双色球",
		"大乐透",
		"福彩3D",
		"七乐彩",
		"排列三",
		"排列五",
		"七星彩",
		"华东福彩15选5",
		"东方6+1"
	};
	// lottery keys, in the same order as names
	private String[] lotteryKeys = {
		"shuangseqiu",
		"daletou",
		"fucai3d",
		"qilecai",
		"pailie3",
		"pailie5",
		"n7xingcai",
		"huadong_fucai15x5",
		"huadong_dongfang6jia1"
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_trend_list, container, false);
		setTitle(view, "彩票走势图");
		List<TrendItem> mTrendItems = new ArrayList<TrendItem>();
		// Adds one TrendItem per name, so adapter positions 0 to 8 line up with the indexes of
		// lotteryKeys.
		for (int i = 0; i < names.length; i++) {
			mTrendItems.add(new TrendItem(icons[0], names[i]));
		}
		adapter = new TrendAdapter(getActivity(), mTrendItems);
		gridView = (GridView)view.findViewById(R.id.trend_list_gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes lotteryKeys directly; for example, position 6 ("七星彩") gives
				// "n7xingcai". This only works while both arrays keep the same length and order.
				FragmentLauncher.launch(getActivity(), new FragmentSpec(TrendFeatureFragment.class)
				.put("lottery_key", lotteryKeys[position]));
			}
		});
		
		EventLogger.logEventWithValues("GONGJU_SHOW",getActivity(), new String[]{"type","走势图"});
		return view;
	}

	@Override
	public String getDefaultPageName() {
		return "lottery_trend";
	}

}
