/*
 * Declares one callback that reports an item's selection state, position, object, view and an int
 * method code.
 */
package com.pelmebex.common.widget;

import android.view.View;

public interface OnItemSelectListener {
	void onItemSelected(boolean isSelect,int position,Object object,View v, int method);
}
