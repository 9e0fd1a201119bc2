package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A drop-down menu built from a layout: callers look its items up with findView and listen to
 * them with setOnItemClickListener. A tap outside closes it.
 */
public class PopupMenu extends PopupWindow {

    public PopupMenu(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /** A wrap-content menu inflated from layoutRes. */
    public static PopupMenu create(Context context, int layoutRes) {
        return create(context, layoutRes, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public static PopupMenu create(Context context, int layoutRes, int width, int height, boolean focusable) {
        View contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        return create(contentView, width, height, focusable);
    }

    public static PopupMenu create(View contentView, int width, int height, boolean focusable) {
        return new PopupMenu(contentView, width, height, focusable);
    }

    public View findView(int id) {
        return getContentView().findViewById(id);
    }

    public View findItem(int id) {
        return findView(id);
    }

    public void setClickListener(View.OnClickListener listener, int... ids) {
        setOnItemClickListener(listener, ids);
    }

    /** Sets listener on each of the items ids that the layout holds; the menu stays open. */
    public void setOnItemClickListener(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            View item = findView(id);
            if (item != null) {
                item.setOnClickListener(listener);
            }
        }
    }

    /** Same as setOnItemClickListener (the name the prediction screens use). */
    public void setOnClickListeners(View.OnClickListener listener, int... ids) {
        setOnItemClickListener(listener, ids);
    }
}
