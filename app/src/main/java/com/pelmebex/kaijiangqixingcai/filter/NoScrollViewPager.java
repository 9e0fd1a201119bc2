/*
 * A ViewPager whose swipe paging can be switched off with setNoScroll, while pages can still be
 * changed from code. The one-argument setCurrentItem always jumps without animation.
 */
package com.pelmebex.kaijiangqixingcai.filter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止左右滑动的自定义viewpager
 */
public class NoScrollViewPager extends ViewPager {
	private boolean noScroll = false;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置是否需要禁用左右手势
	 */
	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();

		// Returning false tells the framework the pager did not consume the gesture, so drags
		// never move pages while noScroll is set.
		if (noScroll) {
			return false;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// Not intercepting leaves the whole gesture with the child views, so taps and scrolls
		// inside a page keep working.
		if (noScroll) {
			return false;
		} else {
			return super.onInterceptTouchEvent(arg0);
		}
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		// Passes smoothScroll through, so callers that ask for animation explicitly still get it.
		super.setCurrentItem(item, smoothScroll);
	}

	/**
	 * setCurrentItem(int item)默认改为无滑动
	 */
	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item, false);
	}
}
