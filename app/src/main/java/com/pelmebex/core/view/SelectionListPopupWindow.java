package com.pelmebex.core.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 机选注数: a popup whose items each name a number of tickets ("5注"). A tap records that number
 * in amount and closes the popup. amount starts at 5.
 */
public class SelectionListPopupWindow extends PopupWindow implements View.OnClickListener {

    public int amount = 5;

    public SelectionListPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        bindItems(contentView);
    }

    /** Every TextView whose text starts with a number is an item. */
    private void bindItems(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindItems(group.getChildAt(i));
            }
        } else if (view instanceof TextView && leadingNumber((TextView) view) > 0) {
            view.setOnClickListener(this);
        }
    }

    private static int leadingNumber(TextView view) {
        CharSequence text = view.getText();
        int value = 0;
        for (int i = 0; i < text.length() && Character.isDigit(text.charAt(i)); i++) {
            value = value * 10 + (text.charAt(i) - '0');
        }
        return value;
    }

    @Override
    public void onClick(View v) {
        amount = leadingNumber((TextView) v);
        dismiss();
    }
}
