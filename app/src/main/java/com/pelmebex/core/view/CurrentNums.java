package com.pelmebex.core.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.List;

/**
 * The numbers of one past prediction: a ball is filled when it hit.
 */
public class CurrentNums extends PredictionNums {

    public CurrentNums(Context context) {
        super(context);
    }

    public CurrentNums(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * data holds the predicted numbers ("reds+blues"); hit lists the numbers that hit, or, when
     * empty, the draw (openResult) decides.
     */
    public void showNumbers(Context context, String data, String hit, String openResult, String predictName) {
        removeAllViews();
        String hits = TextUtils.isEmpty(hit) ? openResult : hit;
        List<String> hitList = split(hits == null ? "" : hits.replace("+", ","));
        String[] parts = data == null ? new String[0] : data.split("\\+", 2);
        for (int part = 0; part < parts.length; part++) {
            for (String number : split(parts[part])) {
                addBall(context, number, part == 0, hitList.contains(number));
            }
        }
    }
}
