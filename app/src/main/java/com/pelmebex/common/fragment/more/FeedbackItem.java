/*
 * A list row that opens customer service through CommonUtils when tapped. It also offers a static
 * helper that MarketItem reuses as its last fallback. The four-argument constructor opens customer
 * service immediately, during construction, when openNow is true.
 */
package com.pelmebex.common.fragment.more;

import android.content.Context;
import android.view.View;

import com.pelmebex.core.util.CommonUtils;

public class FeedbackItem extends MoreItem {

	private Context context;

	public FeedbackItem(Context context, String title, int iconRes) {
		// This constructor only builds the item; customer service opens when the item is clicked.
		this(context, title, iconRes,false);
	}

	public FeedbackItem(Context context, String title, int iconRes,boolean openNow) {
		super(title, "", iconRes, 9);

		if (openNow) {
			openFeedback(context);
		}
		this.iconRes = iconRes;
		this.context = context;
	}

	public static void openFeedback(Context context) {
		CommonUtils.openCustomerService(context);

	}

	@Override
	public void onClick(View v) {
		openFeedback(context);
	}

}
