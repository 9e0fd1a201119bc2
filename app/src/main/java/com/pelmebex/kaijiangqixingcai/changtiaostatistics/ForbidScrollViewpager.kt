/*
 * A ViewPager subclass that ignores touch while its flag is false, returning false from both touch
 * hooks.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

// Swiping is disabled; pages are changed only through setCurrentItem.
class ForbidScrollViewpager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var scrollEnabled = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (scrollEnabled) super.onTouchEvent(event) else false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Returning false here stops the pager from taking touch streams from its children, so
        // child views still get their taps.
        return if (scrollEnabled) super.onInterceptTouchEvent(event) else false
    }

}
