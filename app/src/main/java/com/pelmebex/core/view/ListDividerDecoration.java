/*
 * Draws a divider drawable between RecyclerView children and reserves space for it, either below
 * each item (orientation 1) or to its right (orientation 0). getItemOffsets and the drawing
 * methods both use the drawable's intrinsic size, so the reserved gap and the drawn line stay
 * aligned.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelmebex.core.R;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;

	// 0: horizontal, 1: vertical
	private int orientation;

	public ListDividerDecoration(Context context, int orientation) {
		this.divider = context.getResources().getDrawable(R.drawable.recycler_divider);
		setOrientation(orientation);
	}

	public ListDividerDecoration(Context context, int orientation, int drawableId) {
		this.divider = context.getResources().getDrawable(drawableId);
		setOrientation(orientation);
	}

	/**
	 * Only 0 and 1 are accepted; any other value throws, including when passed to the
	 * constructors.
	 */
	public void setOrientation(int orientation) {
		if (orientation != 0 && orientation != 1) {
			throw new IllegalArgumentException("invalid orientation");
		}
		this.orientation = orientation;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent) {
		if (orientation == 1) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}

	}

	/**
	 * The loop stops at childCount - 1, so no line is drawn below the last attached child; each
	 * divider spans the padded width and starts at the child's bottom margin.
	 */
	public void drawVertical(Canvas c, RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount - 1; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + divider.getIntrinsicHeight();
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

	/**
	 * Unlike the vertical case, every attached child, including the last, gets a divider at its
	 * right edge.
	 */
	public void drawHorizontal(Canvas c, RecyclerView parent) {

		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight() - parent.getPaddingBottom();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int left = child.getRight() + params.rightMargin;
			final int right = left + divider.getIntrinsicWidth();
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
		super.getItemOffsets(outRect, itemPosition, parent);
		// Requires an adapter to be set. Only a list with exactly one item gets no offset; with 3
		// items, position 2 still gets the divider's height or width, although drawVertical draws
		// nothing there.
		int count = parent.getAdapter().getItemCount();
		if ((count - 1 == itemPosition) && count == 1) {
			outRect.set(0, 0, 0, 0);
		} else if (orientation == 1) {
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		}
	}

}
