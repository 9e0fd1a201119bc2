/*
 * Shows a spinner over a fixed text and, after startPredicting, fires one delayed completion
 * callback through the view's own message queue. A single Runnable instance is posted, so
 * removeCallbacks finds it by identity. Restarting resets the two-second wait, and stopPredicting
 * cancels it without hiding the view.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmebex.core.R;

/**
 * 大师预测中: a spinner with a text, shown for PREDICT_MS after startPredicting; then the
 * PredictListener is told the prediction is done.
 */
public class MasterPredictingView extends LinearLayout {

    public interface PredictListener {
        void onPredictCompleted();
    }

    private static final long PREDICT_MS = 2000;

    private PredictListener predictListener;
    /**
     * Reads the listener when it runs, so a listener set or replaced during the wait is the one
     * told.
     */
    private final Runnable completeTask = new Runnable() {
        @Override
        public void run() {
            if (predictListener != null) {
                predictListener.onPredictCompleted();
            }
        }
    };

    public MasterPredictingView(Context context) {
        this(context, null);
    }

    public MasterPredictingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.views_master_predicting);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(0xFF666666);
        addView(text);
    }

    public void setMasterPredictListener(PredictListener listener) {
        predictListener = listener;
    }

    public void startPredicting() {
        setVisibility(VISIBLE);
        // Drops any pending completion first, so repeated starts end in one callback, two seconds
        // after the last start.
        removeCallbacks(completeTask);
        postDelayed(completeTask, PREDICT_MS);
    }

    public void stopPredicting() {
        removeCallbacks(completeTask);
    }
}
