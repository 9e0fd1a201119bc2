/*
 * Lets the user pick one of four sketch themes, indexed 0 to 3 in the order of themeTextViews. It
 * reads the cached style to highlight the current choice, and each tap passes the index to the
 * static themeListener and moves the highlight. The index lines up with the cache value that
 * IntelligenceSketchFragment persists.
 */
package com.pelmebex.kaijiangqixingcai;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CacheUtils;

import java.util.ArrayList;

public class IntelligenceSketchSettingFragment extends FragmentBase implements
		View.OnClickListener {

	private LinearLayout rootView;
	private ArrayList<TextView> themeTextViews = new ArrayList<TextView>();
	private int themeStyle;
	/**
	 * Assigned by IntelligenceSketchFragment before this screen is launched, and used without a
	 * null check.
	 */
	public static ThemeChangeListener themeListener;

	@Override
	public View onCreateView(LayoutInflater li, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (LinearLayout) li.inflate(
				R.layout.intelligence_sketch_setting, container, false);
		initViews();
		return rootView;
	}

	private void initViews() {
		themeStyle = CacheUtils.getCacheInt(getActivity(),
				"intelligenceSketchThemeStyle");
		themeTextViews.add((TextView) rootView
				.findViewById(R.id.sketch_default_text));
		themeTextViews.add((TextView) rootView
				.findViewById(R.id.sketch_white_text));
		themeTextViews.add((TextView) rootView
				.findViewById(R.id.sketch_green_text));
		themeTextViews.add((TextView) rootView
				.findViewById(R.id.sketch_black_text));
		highlightTheme(themeStyle);
		rootView.findViewById(R.id.sketch_default_theme).setOnClickListener(
				this);
		rootView.findViewById(R.id.sketch_white_theme)
				.setOnClickListener(this);
		rootView.findViewById(R.id.sketch_green_theme).setOnClickListener(this);
		rootView.findViewById(R.id.sketch_black_theme).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sketch_default_theme) {
			themeListener.setThemeStyle(0);
			highlightTheme(0);
		} else if (v.getId() == R.id.sketch_white_theme) {
			themeListener.setThemeStyle(1);
			highlightTheme(1);
		} else if (v.getId() == R.id.sketch_green_theme) {
			themeListener.setThemeStyle(2);
			highlightTheme(2);
		} else if (v.getId() == R.id.sketch_black_theme) {
			themeListener.setThemeStyle(3);
			highlightTheme(3);
		}

	}

	/**
	 * Marks only the view at index style as selected. A style outside 0 to 3 leaves all four
	 * unselected.
	 */
	private void highlightTheme(int style) {
		for (int i = 0; i < themeTextViews.size(); i++) {
			TextView t = themeTextViews.get(i);
			if (i == style) {
				t.setSelected(true);
			} else {
				t.setSelected(false);
			}
		}
	}

}
