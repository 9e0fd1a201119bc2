/*
 * Abstract base for rows on the more screen. It holds a title, subtitle, icon, right-hand text and
 * type code, and acts as its own click listener. bindViews fills a row's views and moves the title
 * depending on whether a subtitle exists. Subclasses set the type through the constructor, and
 * FragmentItem overrides it by title. CacheClearItem and FlowModeItem later change rightText and
 * ask the activity to refresh.
 */
package com.pelmebex.common.fragment.more;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.R;
import com.pelmebex.core.util.CommonUtils;

public abstract class MoreItem implements View.OnClickListener {
	/**
	 * The type code is set by subclasses; within this class, bindViews only compares it with 19.
	 */
	int itemType;
	String title;
	String subtitle;
	int iconRes;
	String rightText;

	public MoreItem(String title, String subtitle, int iconRes, int itemType) {
		this.title = title;
		this.subtitle = subtitle;
		this.iconRes = iconRes;
		this.itemType = itemType;
	}

	void setItemType(int itemType) {
		this.itemType = itemType;
	}

	void bindViews(View contentView, TextView titleView, TextView subtitleView,
				   ImageView imageView, TextView rightTextView) {
		// This can be null. In that case only the text and visibility change, and the title
		// position is left as it was.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
		titleView.setText(this.title);

		if (!TextUtils.isEmpty(this.subtitle)) {
			CommonUtils.setVisibilityAll(View.VISIBLE, new View[]{subtitleView});
			subtitleView.setText(this.subtitle);

			if (layoutParams != null) {
				//adjust title view size and location
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
				layoutParams.topMargin = 0;
				layoutParams.bottomMargin = 0;

				titleView.setLayoutParams(layoutParams);
			}
		} else {
			CommonUtils.setVisibilityAll(View.GONE, new View[]{subtitleView});

			if (layoutParams !=null) {
				// With no subtitle, the title is centred with 7dp
				// margins.
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
				layoutParams.topMargin = CommonUtils.dpToPx(DoubleBallApplication.getInstance().getApplicationContext(),7f);
				layoutParams.bottomMargin = CommonUtils.dpToPx(DoubleBallApplication.getInstance().getApplicationContext(),7f);

				titleView.setLayoutParams(layoutParams);
			}
		}

		// An iconRes of -1 means no icon is set. The image view then keeps whatever drawable it
		// already had.
		if (this.iconRes != -1) {
			imageView.setImageResource(this.iconRes);
		}
		// A null right text is shown as an empty string.
		rightTextView.setText(this.rightText == null ? "" : this.rightText);

		// only items of type 19 show the divider line
		if (this.itemType == 19) {
			contentView.findViewById(R.id.line).setVisibility(View.VISIBLE);
		}else {
			contentView.findViewById(R.id.line).setVisibility(View.GONE);
		}
	}

}
