/*
 * A list row that launches the fragment described by its FragmentSpec when tapped.
 */
package com.pelmebex.common.fragment.more;

import android.view.View;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class FragmentItem extends MoreItem {
	private FragmentSpec	fragmentSpec;

	public FragmentItem(String title, String subtitle, int iconRes, FragmentSpec fragmentSpec) {
		super(title, subtitle, iconRes, 0);

		// The item type is chosen from the title text: the push-settings title gives 4, the about
		// title gives 6, and any other title keeps 0. This overrides the 0 passed to super.
		int itemType = 0;

		if ("消息推送设置".equals(title)) {
			itemType = 4;
		}else {
			if ("关于".equals(title))
				itemType = 6;
		}

		setItemType(itemType);

		this.fragmentSpec = fragmentSpec;
	}

	@Override
	public void onClick(View v) {
		FragmentLauncher.launch(v.getContext(), this.fragmentSpec);
	}

}
