/*
 * A ViewPager whose dragging between pages can be switched off; when swipeEnabled is false, it
 * neither intercepts nor handles touch events, so the touches stay with the page's child views.
 */
package mango.common.navigation;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The tab host's pager; swiping between tabs can be turned off (HostActivitySpec.swipeTabs). */
public class TabViewPager extends ViewPager {
	private boolean swipeEnabled = true;

	public TabViewPager(Context context) {
		super(context);
	}

	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeEnabled(boolean enabled) {
		this.swipeEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Short-circuits, so the ViewPager's own touch logic is not run at all while swiping is
		// disabled.
		return swipeEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipeEnabled && super.onTouchEvent(ev);
	}
}
