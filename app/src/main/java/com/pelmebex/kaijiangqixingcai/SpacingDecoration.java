/*
 * Adds bottom space under each row from a shared map, looked up again at every layout pass.
 */
package com.pelmebex.kaijiangqixingcai;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * Leaves the space given under "bottom_decoration" (px) below every row.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final HashMap<String, Integer> config;

    public SpacingDecoration(HashMap<String, Integer> config) {
        this.config = config;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Read on each call, so later changes to the map apply at the next layout. If the key is
        // missing, outRect is left as it was.
        Integer bottom = config.get("bottom_decoration");
        if (bottom != null) {
            outRect.bottom = bottom;
        }
    }
}
