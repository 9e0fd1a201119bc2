package com.pelmebex.banner.listener;

/**
 * Told when a banner page is tapped; position counts from 1.
 */
public interface BannerListener {
    void onBannerClick(int position);
}
