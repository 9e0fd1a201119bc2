/*
 * Receives clicks on a list item's view, or its child by id.
 */
package com.pelmebex.core.callback;

import android.view.View;

/**
 * 列表项及其子控件的点击
 */
public interface OnItemClickListener {
	void onItemClick(View view, int position);

	void onChildClick(int viewId, int position);
}
