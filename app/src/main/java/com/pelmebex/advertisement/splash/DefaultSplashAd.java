/*
 * Fallback splash that shows no ad. showAd logs a debug banner and uses the shared handler to move
 * to the main screen after two seconds, unless cancelPending removes that callback first.
 */
package com.pelmebex.advertisement.splash;

import com.pelmebex.core.util.Logger;
import com.pelmebex.doubleball.wxapi.SplashActivity;

public class DefaultSplashAd extends BaseSplashAd {
    public DefaultSplashAd(SplashActivity activity) {
        super(activity);
    }

    @Override
    public void showAd() {

        //测试输出
        Logger.error("debug ", "---------------------------this is the debug data ------------------------------");
        Logger.error("debug ", "                           the ad type is    defult   splash                                ");
        Logger.error("debug ", "---------------------------this is the debug data ------------------------------");
        // No views are inflated here, so the countdown never starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpToMain();
            }
        }, 2000);
    }
}
