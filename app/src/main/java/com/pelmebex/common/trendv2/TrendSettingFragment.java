/*
 * Builds a settings screen where the user picks how many issues the trend chart shows (30, 50,
 * 100, 200, 300 or 500) and switches a fixed list of display options on or off. onCreateView reads
 * each option from preferences, using the shared TrendConfig values as defaults. It records the
 * starting selection states in originalStates and copies them into currentStates, which the click
 * handlers then update. On the save button, onClick writes the changed issue count and, if any
 * option differs, every option to both preferences and TrendConfig. It marks the activity result
 * with need_update when anything changed and finishes the host activity.
 */
package com.pelmebex.common.trendv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.PrefsManager;

import java.util.ArrayList;

public class TrendSettingFragment extends FragmentBase implements
		android.view.View.OnClickListener {
	
	private PrefsManager prefs;
	private TextView issue30View;
	private TextView issue50View;
	private TextView issue100View;
	private TextView issue200View;
	private TextView issue300View;
	private TextView issue500View;
	
	private int selectedIssue;
	private int savedIssue;
	private ArrayList<ToggleItem> toggles = new ArrayList<TrendSettingFragment.ToggleItem>();
	private SparseArray<Boolean> originalStates;
	private SparseArray<Boolean> currentStates;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_trend_setting, container,
				false);
		// getArguments() must be non-null; isBase only controls whether four rows are shown, and
		// the toggles in hidden rows are still loaded and saved like the others.
		boolean isBase = getArguments().getBoolean("isBase");
		setTitle(view, "走势图设置");
		prefs = PrefsManager.getInstance();
		issue30View = (TextView) view.findViewById(R.id.issue30);
		issue50View = (TextView) view.findViewById(R.id.issue50);
		issue100View = (TextView) view.findViewById(R.id.issue100);
		issue200View = (TextView) view.findViewById(R.id.issue200);
		issue300View = (TextView) view.findViewById(R.id.issue300);
		issue500View = (TextView) view.findViewById(R.id.issue500);
		// Must run before the loop below, which iterates the list this fills.
		initToggles();
		originalStates = new SparseArray<Boolean>();
		try {
			for (int i = 0; i< toggles.size(); i++) {
				final ToggleItem toggle = toggles.get(i);
				final TextView toggleView = (TextView) view
						.findViewById(toggle.viewId);
				// A stored preference wins; the TrendConfig value is used only when the key has
				// never been written.
				boolean s = prefs.getBoolean(toggle.prefKey, toggle.checked);
				toggleView.setSelected(s);
				toggleView.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleView.setSelected(!toggleView.isSelected());
						// The tag holds the toggle's view id and is set just below, before any
						// click can arrive; currentStates is assigned after the loop, also before
						// any click.
						currentStates.put((Integer)toggleView.getTag(), toggleView.isSelected());
					}
				});
				toggleView.setTag(toggle.viewId);
				originalStates.put(toggle.viewId, toggleView.isSelected());

			}
			// Later clicks change only the clone, so originalStates stays the baseline that save
			// compares against.
			currentStates = originalStates.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		CommonUtils.setChildVisibility(view, R.id.layout_xuanhao, isBase ? View.VISIBLE : View.GONE);
		CommonUtils.setChildVisibility(view, R.id.layout_datastatistics, isBase ? View.VISIBLE : View.GONE);
		CommonUtils.setChildVisibility(view, R.id.line_xuanhao, isBase ? View.VISIBLE : View.GONE);
		CommonUtils.setChildVisibility(view, R.id.line_datastatistics, isBase ? View.VISIBLE : View.GONE);
		
		// Falls back to TrendConfig's current amount when no count has been stored.
		savedIssue = prefs.getInt(TrendConfig.ISSUE_AMOUNT_KEY, TrendConfig.getInstance().getIssueAmount());
		selectIssue(savedIssue);
		CommonUtils.setTextIfNotEmpty(view.findViewById(R.id.set_btn),"保存");
		CommonUtils.setChildVisibility(view, R.id.set_btn, View.VISIBLE);
		CommonUtils.setClickListenerAll(view, this, new int[]{R.id.set_btn,
				R.id.issue30, R.id.issue50, R.id.issue100,
				R.id.issue200, R.id.issue300, R.id.issue500});
		return view;
	}

	/**
	 * One switchable option: its view id, its default state and the preference key it is stored
	 * under.
	 */
	private class ToggleItem {
		public int viewId;
		public boolean checked;
		public String prefKey;
		
		ToggleItem(int vId, boolean c, String k) {
			viewId = vId;
			checked = c;
			prefKey = k;
		}
	}
	
	/**
	 * Seven options; this order is the order in which save writes them.
	 */
	private void initToggles() {
		toggles.add(new ToggleItem(R.id.toggle_miss, TrendConfig.getInstance().isShowMiss(), TrendConfig.SHOW_MISS_KEY));
		toggles.add(new ToggleItem(R.id.toggle_chonghao, TrendConfig.getInstance().isShowChonghao(), TrendConfig.SHOW_CHONGHAO_KEY));
		toggles.add(new ToggleItem(R.id.toggle_xuanhao, TrendConfig.getInstance().isShowNumsBar(), TrendConfig.SHOW_NUMSBAR_KEY));
		toggles.add(new ToggleItem(R.id.toggle_datastatistics, TrendConfig.getInstance().isShowDataStatistics(), TrendConfig.SHOW_DATASTATISTICS_KEY));
		toggles.add(new ToggleItem(R.id.toggle_need_scale, TrendConfig.getInstance().isNeedScale(), TrendConfig.NEED_SCALE_KEY));
		toggles.add(new ToggleItem(R.id.toggle_showN, TrendConfig.getInstance().isShowN(), TrendConfig.SHOW_N_KEY));
		toggles.add(new ToggleItem(R.id.toggle_support_horizontal, TrendConfig.getInstance().isSupportHorizontal(), TrendConfig.SUPPORT_HORIZONTAL_KEY));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.issue30) {
			selectIssue(30);
		} else if (id == R.id.issue50) {
			selectIssue(50);
		} else if (id == R.id.issue100) {
			selectIssue(100);
		} else if (id == R.id.issue200) {
			selectIssue(200);
		} else if (id == R.id.issue300) {
			selectIssue(300);
		} else if (id == R.id.issue500) {
			selectIssue(500);
		} else if (id == R.id.set_btn) {
			boolean update = false;
			// selectedIssue stays 0 when the stored count is not one of the six choices and the
			// user taps none, so nothing is written in that case.
			if (selectedIssue != 0 && selectedIssue != savedIssue) {
				prefs.putInt(TrendConfig.ISSUE_AMOUNT_KEY, selectedIssue);
				TrendConfig.getInstance().setIssueAmount(selectedIssue);
				update = true;
			}
			// Both arrays hold the same keys inserted in the same order, so their strings differ
			// exactly when some value differs; then all seven options are rewritten, not only the
			// changed ones.
			if (!originalStates.toString().equals(currentStates.toString())) {
				for (int i = 0; i< toggles.size(); i++) {
					final ToggleItem toggle = toggles.get(i);
					prefs.putBoolean(toggle.prefKey, currentStates.get(toggle.viewId));
					TrendConfig.getInstance().setOption(toggle.prefKey, currentStates.get(toggle.viewId));
				}
				update = true;
			}
			// The OK result with need_update is set only when something was written; otherwise the
			// activity finishes without setting a result here.
			if (update) {
				Intent data = new Intent();
				data.putExtra("need_update", true);
				getActivity().setResult(Activity.RESULT_OK, data);
			}
			getActivity().finish();
		}
	}

	/**
	 * Clears all six highlights first, then highlights the match; any other value leaves none
	 * highlighted and keeps the previous selectedIssue.
	 */
	private void selectIssue(int issue) {
		issue30View.setSelected(false);
		issue50View.setSelected(false);
		issue100View.setSelected(false);
		issue200View.setSelected(false);
		issue300View.setSelected(false);
		issue500View.setSelected(false);
		switch (issue) {
		case 30:
			issue30View.setSelected(true);
			selectedIssue = issue;
			break;
		case 50:
			issue50View.setSelected(true);
			selectedIssue = issue;
			break;
		case 100:
			issue100View.setSelected(true);
			selectedIssue = issue;
			break;
		case 200:
			issue200View.setSelected(true);
			selectedIssue = issue;
			break;
		case 300:
			issue300View.setSelected(true);
			selectedIssue = issue;
			break;
		case 500:
			issue500View.setSelected(true);
			selectedIssue = issue;
			break;
		default:
		}
	}
 }
