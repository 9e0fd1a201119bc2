/*
 * Receives clicks on list items (by view) or their children (by id).
 */
package com.pelmebex.core.callback;

import android.view.View;

/**
 * 列表项(view)及其子控件(viewId)的点击
 */
public interface ClickCallback {
	void onItemClick(View view, int position);

	void onItemClick(int viewId, int position);
}
