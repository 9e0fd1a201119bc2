/*
 * Shows the app's own splash ad. showAd inflates the layout, picks the last SPLASH item and loads
 * its image with Glide into the holder. Click handlers and the countdown start only when the image
 * is ready. A missing item or a failed load goes straight to the main screen.
 */
package com.pelmebex.advertisement.splash;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.Logger;
import com.pelmebex.doubleball.wxapi.SplashActivity;

import java.util.ArrayList;

public class SelfSplashAd extends BaseSplashAd {

    public SelfSplashAd(SplashActivity activity) {
        super(activity);
    }

    public void bindClicks() {
        splashHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the view stops repeated taps from handling the same click twice.
                v.setEnabled(false);
                CommonUtils.handleAdClick(context, adItem);
            }
        });

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToMain();
            }
        });
    }

    @Override
    public void showAd() {

        //测试输出
        Logger.error("debug ", "---------------------------this is the debug data ------------------------------");
        Logger.error("debug ", "                           the ad type is    self   splash                                ");
        Logger.error("debug ", "---------------------------this is the debug data ------------------------------");
        initViews();

        // This local shadows the inherited adItem but takes the same last list entry. The two
        // agree unless the settings changed after construction.
        AdItem adItem = pickAd();
        if (adItem == null) {
            jumpToMain();
            return;
        }

        // Both listener methods return false, so Glide still does its default handling, such as
        // setting the image on the target.
        Glide.with(context).load(adItem.imageUrl).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                jumpToMain();
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                bindClicks();
                // Raising the skip label keeps it above the ad image so it stays tappable.
                skipView.bringToFront();
                startCountdown();
                return false;
            }
        }).into(splashHolder);
        // Runs right after the load request starts, before the image is ready, and only counts
        // when the inherited adItem is set.
        recordShow();
    }

    private AdItem pickAd() {
        ArrayList<AdItem> adList = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.SPLASH, null);
        if (adList != null && adList.size() > 0) {
            return adList.get(adList.size() - 1);
        }
        return null;
    }
}
