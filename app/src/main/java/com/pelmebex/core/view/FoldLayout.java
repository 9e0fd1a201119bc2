/*
 * Measures each child at its own size and advances by two thirds of a child's width. Each child
 * after the first therefore covers the right third of the one before it and is drawn over it,
 * being added later. Example: three 30-pixel avatars measure 30 + 20 + 20 = 70 wide plus padding,
 * and are laid at lefts 0, 20 and 40, the last ending at 70.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of avatars that overlap by a third of their width, laid left to right.
 */
public class FoldLayout extends ViewGroup {

    public FoldLayout(Context context) {
        super(context);
    }

    public FoldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width += i == 0 ? child.getMeasuredWidth() : child.getMeasuredWidth() * 2 / 3;
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            // Integer division floors the step: a 31-pixel child advances by 20.
            x += child.getMeasuredWidth() * 2 / 3;
        }
    }
}
