package com.pelmebex.core.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * A post's text: setFullString shows it folded to COLLAPSED_LINES lines, and a tap unfolds or
 * folds it again.
 */
public class CollapsibleTextView extends AppCompatTextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 6;

    private boolean collapsed;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFullString(String text) {
        setText(text);
        collapsed = true;
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
    }
}
