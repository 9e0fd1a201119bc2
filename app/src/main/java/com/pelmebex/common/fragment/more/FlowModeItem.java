/*
 * A list row that picks how images are fetched on non-Wi-Fi networks. A tap opens a dialog seeded
 * with the stored flow_flag boolean. Picking an option writes the flag, sets this row's right-hand
 * label to the same text MoreFragmentActivityBase uses for that value, and refreshes the list.
 * True stands for original images and false for the data-saving mode.
 */
package com.pelmebex.common.fragment.more;

import android.view.View;

import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.R;
import com.pelmebex.core.util.CacheUtils;

public class FlowModeItem extends MoreItem {
	private MoreFragmentActivityBase	activity;

	public FlowModeItem(String title, String subtitle, int iconRes, MoreFragmentActivityBase activity, String rightText) {
		super(title, subtitle, iconRes, 1);
		this.activity = activity;
		this.rightText = rightText;
	}

	@Override
	public void onClick(View v) {

		View.OnClickListener optionListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int id = view.getId();
				if (id == R.id.well) {
					CacheUtils.putCacheBoolean(activity, "flow_flag",true);
					rightText="最佳效果(下载原图)";
					activity.refreshList();
				} else if (id == R.id.spare) {
					CacheUtils.putCacheBoolean(activity, "flow_flag",false);
					rightText="较省流量(智能下图)";
					activity.refreshList();
				}
			}
		};

		DialogHelper.showFlowDialog(activity, CacheUtils.getCacheBoolean(activity, "flow_flag"),optionListener);

	}
}
