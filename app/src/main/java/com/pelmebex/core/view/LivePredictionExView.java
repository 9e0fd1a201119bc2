/*
 * Turns a LivePrediction into one grey TextView per data row, each built as a single styled
 * string. Items are joined by two spaces, and each is prefixed by its label when it has one. An
 * item's numbers are joined by single spaces, and only the hit ones are coloured red. Each call
 * clears the previous lines first; a null prediction leaves the view empty.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.live.LivePrediction;

/**
 * The numbers of a live prediction: one line per data row, each item as "label: numbers", with
 * the numbers that hit in red.
 */
public class LivePredictionExView extends LinearLayout {

    public LivePredictionExView(Context context) {
        this(context, null);
    }

    public LivePredictionExView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLivePrediction(LivePrediction prediction) {
        removeAllViews();
        if (prediction == null) {
            return;
        }
        for (LivePrediction.PredictionData data : prediction.dataList) {
            SpannableStringBuilder line = new SpannableStringBuilder();
            for (LivePrediction.PredictionItem item : data.items) {
                if (line.length() > 0) {
                    line.append("  ");
                }
                if (!TextUtils.isEmpty(item.label)) {
                    line.append(item.label).append(": ");
                }
                for (int i = 0; i < item.numbers.size(); i++) {
                    String number = item.numbers.get(i);
                    // The span covers just this number: start is taken before the append, and the
                    // exclusive flags keep later text from picking up the red. Example: label "A"
                    // with numbers 01 and 05, where 05 hit, gives "A: 01 05" with only "05" red.
                    int start = line.length();
                    line.append(number);
                    if (item.hitNumbers.contains(number)) {
                        line.setSpan(new ForegroundColorSpan(0xFFD91D36), start, line.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // No space after the last number, so the two-space item separator stays exact.
                    if (i < item.numbers.size() - 1) {
                        line.append(" ");
                    }
                }
            }
            TextView text = new TextView(getContext());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setTextColor(0xFF444444);
            text.setText(line);
            addView(text);
        }
    }
}
