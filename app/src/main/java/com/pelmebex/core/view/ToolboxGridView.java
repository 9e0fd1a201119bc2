package com.pelmebex.core.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The toolbox grid of a lottery page, as tall as all its rows.
 */
public class ToolboxGridView extends GrideViewForScrollView {

    public ToolboxGridView(Context context) {
        super(context);
    }

    public ToolboxGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
