/*
 * Shows two rankings in a ViewPager, a SalesRankAdapter list on page 0 and a TuhaoRankAdapter list
 * on page 1, switched by swiping or by two title buttons. selectTab is the one place that records
 * selectedTab and colours the two buttons. It also moves the pager when the change did not come
 * from the pager. The start page comes from the "key_pager_index" argument that launch puts in the
 * bundle, and is 0 when that argument is absent.
 */
package com.pelmebex.rank;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;
import mango.common.navigation.FragmentLauncher;

public class TopRankFragment extends FragmentBase implements
        View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {

	/**
	 * This is both the page count and the offscreen limit, so both pages stay built once they have
	 * been created.
	 */
	private int pageCount = 2;
	private ViewPager pager;
	private LinearLayout titleContainer;
	private int selectedTab = 0;

	public static void launch(Context context, int tab) {
		Bundle args = new Bundle();
		args.putInt("key_pager_index", tab);
		FragmentLauncher.launch(context, TopRankFragment.class, args);
	}


	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_top_rank_list, container, false);

		ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
		pager.setAdapter(new TopRankPagerAdapter());
		pager.setOffscreenPageLimit(pageCount);

		setTitle(v, "排行榜");
		titleContainer = (LinearLayout) v.findViewById(R.id.category_titles);
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// fromPager is true, so selectTab only restyles the buttons and leaves the pager
				// on the page it has just reached.
				selectTab(position, true, false);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// titleContainer and pager are already set at this point, so this call styles the buttons
		// and also moves the pager to the start page without animation.
		selectTab(getArguments().getInt("key_pager_index", 0), false, false);
		CommonUtils.setClickListenerAll(v, this, new int[]{
				R.id.btn_sale,
				R.id.btn_tuhao
				});

		return v;
	}

	class TopRankPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a plain ListView whose adapter starts loading as soon as the page is
			// built.
			ListView listView = (ListView) LayoutInflater.from(container.getContext()).inflate(R.layout.list, container, false);
			if (position == 0) {
				SalesRankAdapter adapter = new SalesRankAdapter(TopRankFragment.this);
				adapter.load(getContext());
				listView.setAdapter(adapter);
			} else {
				TuhaoRankAdapter adapter = new TuhaoRankAdapter(TopRankFragment.this);
				adapter.load();
				listView.setAdapter(adapter);
			}
			container.addView(listView);
			return listView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onSuccess(int requestCode, Object result, Object tag) {

	}

	@Override
	public void onClick(View v) {
		// Any clicked view other than btn_sale counts as page 1, and a click on the tab that is
		// already selected does nothing.
		int index = v.getId() == R.id.btn_sale ? 0 : 1;
		if (index != selectedTab) {
			selectTab(index, false, true);
		}
	}

	/**
	 * smoothScroll only matters when fromPager is false, since only then is the pager moved.
	 */
	private void selectTab(int i, boolean fromPager, boolean smoothScroll) {
		selectedTab = i;
		if (titleContainer != null) {
			TextView sale = (TextView) titleContainer.findViewById(R.id.btn_sale);
			TextView tuhao = (TextView) titleContainer.findViewById(R.id.btn_tuhao);
			// Any index other than 1 styles the first button as selected.
			if (i == 1) {
				tuhao.setTextColor(Color.RED);
				sale.setTextColor(Color.BLACK);
				tuhao.setBackgroundResource(R.drawable.high_light);
				// Clearing the background removes the highlight from the button that is not
				// selected.
				sale.setBackgroundDrawable(null);
			} else {
				tuhao.setTextColor(Color.BLACK);
				sale.setTextColor(Color.RED);
				sale.setBackgroundResource(R.drawable.high_light);
				tuhao.setBackgroundDrawable(null);
			}
		}
		if (pager != null && !fromPager) {
			pager.setCurrentItem(selectedTab, smoothScroll);
		}
	}

}
