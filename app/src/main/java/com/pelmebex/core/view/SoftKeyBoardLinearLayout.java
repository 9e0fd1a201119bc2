/*
 * Watches its own height changes to judge the soft keyboard's state, and reports it through
 * InputWindowListener.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A root layout that tells when the soft keyboard opens (the layout shrinks by more than
 * 100dp) or closes (it grows back).
 */
public class SoftKeyBoardLinearLayout extends LinearLayout {

    public interface InputWindowListener {
        void onInputWindowShown();

        void onInputWindowHidden();
    }

    private InputWindowListener inputWindowListener;

    public SoftKeyBoardLinearLayout(Context context) {
        super(context);
    }

    public SoftKeyBoardLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInputWindowListener(InputWindowListener listener) {
        inputWindowListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout, which is not a keyboard change, so nothing is reported
        // then.
        if (inputWindowListener == null || oldh == 0) {
            return;
        }
        // Only changes above 100dp count, e.g. more than 300px at density 3, so small resizes
        // report nothing. A shrink reports shown and a growth reports hidden.
        int threshold = (int) (100 * getResources().getDisplayMetrics().density);
        if (oldh - h > threshold) {
            inputWindowListener.onInputWindowShown();
        } else if (h - oldh > threshold) {
            inputWindowListener.onInputWindowHidden();
        }
    }
}
