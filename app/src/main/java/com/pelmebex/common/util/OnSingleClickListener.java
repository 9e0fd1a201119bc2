/*
 * Because onClick is final, subclasses put their action in onSingleClick and receive only the
 * clicks that pass the time check.
 */
package com.pelmebex.common.util;

import android.view.View;

/**
 * A click listener that ignores a second click within 1 s.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 1000;
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = System.currentTimeMillis();
        // An ignored click leaves lastClickTime alone, so of taps 600 ms and 1000 ms after an
        // accepted one, the first is dropped and the second runs.
        if (now - lastClickTime >= MIN_INTERVAL_MS) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
