package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.pelmebex.experimentalprediction.module.PredictData;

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
        String[] openParts = openResult == null ? new String[0] : openResult.split("\\+", 2);
        String[] parts = data == null ? new String[0] : data.split("\\+", 2);
        for (int part = 0; part < parts.length; part++) {
            List<String> zoneHits = !TextUtils.isEmpty(hit) ? hitList
                    : split(part < openParts.length ? openParts[part] : "");
            for (String number : split(parts[part])) {
                addBall(context, number, part == 0, zoneHits.contains(number));
            }
        }
    }

    /** The name the experimental forecast list uses for showNumbers. */
    public void showPredict(Context context, String data, String hit, String openResult, String predictName) {
        showNumbers(context, data, hit, openResult, predictName);
    }

    /**
     * The new prediction format: one entry per number with its own hit flag; as balls when isBall,
     * otherwise as plain text (a hit in red).
     */
    public void showNewPredict(Context context, List<PredictData> data, String predictName, boolean isBall) {
        removeAllViews();
        if (data == null) {
            return;
        }
        for (PredictData item : data) {
            if (isBall) {
                addBall(context, item.number, true, item.isWin == 1);
            } else {
                TextView text = new TextView(context);
                text.setText(item.number);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                text.setTextColor(item.isWin == 1 ? Color.parseColor("#d81e36") : Color.parseColor("#444444"));
                addView(text);
            }
        }
    }
}
