/*
 * Picks a splash ad implementation from the SPLASH slot's code once, at construction, and forwards
 * the splash screen's lifecycle calls to it. Codes above 10099 select SelfSplashAd and every other
 * code, including the fallback 10000, selects DefaultSplashAd.
 */
package com.pelmebex.advertisement;

import com.pelmebex.advertisement.splash.BaseSplashAd;
import com.pelmebex.advertisement.splash.DefaultSplashAd;
import com.pelmebex.advertisement.splash.SelfSplashAd;
import com.pelmebex.core.util.Logger;
import com.pelmebex.doubleball.wxapi.SplashActivity;

public class SplashAdController {
    private BaseSplashAd splashAd;

    public SplashAdController(SplashActivity splashActivity) {
        chooseSplashAd(splashActivity);
    }

    /**
     * 10002, 10003 and 10000 are listed separately but give the same DefaultSplashAd as the final
     * branch.
     */
    private void chooseSplashAd(SplashActivity splashActivity) {
        int adType = AdHelper.getAdTypeCode(AdOnlineSettings.ADTypeEnum.SPLASH);
        Logger.error("debug ", "---------------------------this is the debug data ------------------------------");
        Logger.error("debug ", "                                        the ad type is    " + adType + "                               ");
        Logger.error("debug ", "---------------------------this is the debug data ------------------------------");
        if (adType == 10002) {
            splashAd = new DefaultSplashAd(splashActivity);
        } else if (adType == 10003) {
            splashAd = new DefaultSplashAd(splashActivity);
        } else if (adType == 10000) {
            splashAd = new DefaultSplashAd(splashActivity);
        } else if (adType > 10099) {
            splashAd = new SelfSplashAd(splashActivity);
        } else {
            splashAd = new DefaultSplashAd(splashActivity);
        }
    }

    /**
     * No null check is needed because the constructor sets splashAd on every branch.
     */
    public void start() {
        splashAd.showAd();
    }

    /**
     * Called when the splash screen pauses, so the countdown stops while it is not shown.
     */
    public void pause() {
        if (splashAd != null) {
            splashAd.stopCountdown();
        }
    }

    /**
     * On return to the screen, the ad is given the chance to skip ahead if it has already
     * finished.
     */
    public void resume() {
        if (splashAd != null) {
            splashAd.skipIfDone();
        }
    }

    /**
     * Cancels whatever the ad still has pending, so nothing runs after the screen is gone.
     */
    public void destroy() {
        if (splashAd != null) {
            splashAd.cancelPending();
        }
    }
}
