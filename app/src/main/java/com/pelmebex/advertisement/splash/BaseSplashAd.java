/*
 * Runs a splash ad screen for SplashActivity. The constructor picks the last SPLASH ad and its
 * countdown length. Subclasses inflate views through initViews and act in showAd. startCountdown
 * ticks every second on a Timer and updates the skip label on the UI thread until it reaches zero.
 * jumpToMain checks finished, so goToMain runs at most once per instance, whether the countdown, a
 * skip, a failure or skipIfDone triggers it.
 */
package com.pelmebex.advertisement.splash;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.doubleball.wxapi.SplashActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseSplashAd {
    protected SplashActivity activity;
    protected Context context;
    TextView skipView;
    ImageView splashHolder;
    ViewGroup splashContainer, adContainer;
    private Timer timer;
    /**
     * countdownDone is set when stopCountdown cancels the timer. finished stops goToMain from
     * running twice.
     */
    private boolean countdownDone, finished;
    /**
     * Stays 0 when no splash ad is listed.
     */
    private int countdown;
    protected Handler handler = new Handler();
    AdItem adItem;

    BaseSplashAd(SplashActivity activity) {
        int defaultCountdown = 5;
        this.activity = activity;
        context = DoubleBallApplication.getInstance();

        ArrayList<AdItem> adList = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.SPLASH, null);
        if (adList != null && adList.size() > 0) {
            adItem = adList.get(adList.size() - 1);
            // A missing item, or a duration of zero or less, falls back to 5 seconds. For example,
            // duration 3 counts 3 and duration 0 counts 5.
            countdown = (adItem != null && adItem.duration > 0) ? adItem.duration : defaultCountdown;
        }
    }

    protected void initViews() {
        View splashView = LayoutInflater.from(context).inflate(R.layout.activity_splash, null);
        activity.show(splashView);

        splashContainer = (ViewGroup) splashView.findViewById(R.id.splash_container);
        adContainer = (ViewGroup) splashView.findViewById(R.id.container);
        skipView = (TextView) splashView.findViewById(R.id.skip_view);
        splashHolder = (ImageView) splashView.findViewById(R.id.splash_holder);
    }

    void recordShow() {
        if (adItem != null) {
            CacheUtils.putCacheInt(context, "splash_ad_count", CacheUtils.getCacheInt(context, "splash_ad_count") + 1);
            MangoApi.getInstance().reportAdEntry(0, adItem.id, "show", null);
        }
    }

    void startCountdown() {
        timer = new Timer();
        // There is no initial delay, so the first tick runs at once and later ones follow every
        // 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (activity != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The post-decrement shows the current value and then lowers it.
                            // Starting from 3, the label reads 3, 2, 1, and the tick that shows 1
                            // leaves countdown at 0 and ends the run.
                            skipView.setText(String.format(Locale.CHINA, "点击跳过 %d", countdown <= 0 ? 0 : countdown--));
                            if (countdown <= 0) {
                                // If stopCountdown already ran, the jump is left to skipIfDone.
                                if (!countdownDone)
                                    jumpToMain();
                                stopCountdown();
                            }
                        }
                    });
            }
        }, 0, 1000);
    }

    public void stopCountdown() {
        if (timer != null) {
            countdownDone = true;
            timer.cancel();
        }
    }

    public void jumpToMain() {
        if (!finished) {
            finished = true;
            if (timer != null) timer.cancel();
            activity.goToMain();
        }
    }

    /**
     * Removes every callback posted on this handler, such as the delayed jump in DefaultSplashAd.
     */
    public void cancelPending() {
        try {
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves on only when the countdown has been stopped.
     */
    public void skipIfDone() {
        if (countdownDone) jumpToMain();
    }

    public abstract void showAd();
}
