/*
 * Counts down a fixed number of seconds on the main thread, calling onTick about once a second
 * with the whole seconds left until it reports 0. The constructor throws when the business id is
 * null or empty. start stores the end time in preferences under a key built from that id, then
 * posts the first tick.
 */
package com.pelmebex.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.PrefsManager;

public abstract class CountdownTimer implements Runnable {

    private Handler handler = new Handler(Looper.getMainLooper());
    private long endTime;
    private String buziId;
    private String storageKey;
    private long durationSeconds;
    
    public CountdownTimer(String buziId, int seconds) {
        this.buziId = buziId;
        durationSeconds = seconds;
        storageKey = "buz_last_expected_end_time" + buziId;
        if (TextUtils.isEmpty(this.buziId)) {
            throw new RuntimeException("No buzi id");
        }
    }
    
    public void start() {
        endTime = System.currentTimeMillis() + durationSeconds * 1000L;
        PrefsManager.getInstance().putLong(storageKey, endTime);
        handler.post(this);
    }
    
    public void stop() {
        // Clears every pending callback and message on this handler, so no further ticks run after
        // this returns.
        handler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();
        // Integer division truncates, so 2500 ms left gives 2. Once the end time has passed the
        // value is 0 or negative, and the final tick reports 0 and is not rescheduled.
        int remainingSeconds = (int) ((endTime - currentTime) / 1000);
        Logger.debug("test", "Remaining " + remainingSeconds);
        if (remainingSeconds <= 0) {
            onTick(0);
        } else {
            onTick(remainingSeconds);
            handler.postDelayed(this, 1000);
        }
    }
    
    
    abstract void onTick(int remaining);
}
