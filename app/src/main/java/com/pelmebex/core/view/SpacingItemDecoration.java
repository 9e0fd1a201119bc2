/*
 * Adds grid or list spacing between RecyclerView items that follow a leading run of skipped
 * positions.
 */
package com.pelmebex.core.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

	private int spacing;
	private int spanCount;
	private int skipCount;

	public SpacingItemDecoration(int space, int spanCount, int skipCount) {
		this.spacing = space;
		this.spanCount = spanCount;
		this.skipCount = skipCount;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildLayoutPosition(view);
		// Positions up to skipCount get no offset, and later ones are shifted down by skipCount.
		// With skipCount 1 and spanCount 3, position 2 becomes 1 and gets left spacing only, while
		// position 4 becomes 3 and gets top spacing only. A spanCount of 0 gives top spacing to
		// each item.
		if (position > skipCount) {
			position = position - skipCount;
			if (spanCount != 0) {
				if (position % spanCount != 0)
					outRect.left = spacing;
				if (position >= spanCount)
					outRect.top = spacing;
			} else {
				outRect.top = spacing;
			}
		}
	}
}
