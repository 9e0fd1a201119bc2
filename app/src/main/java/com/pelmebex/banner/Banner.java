/*
 * Keeps the list of images, the loader, the tap listener and the style in fields, and each setter
 * returns the banner so calls can be chained before start. start builds the pages and dots from
 * those fields and then begins auto play. While auto play runs, turnTask moves to the next page
 * and posts itself again. Each page change, whether from a swipe or from turnTask, recolours the
 * dots through the page-change listener.
 */
package com.pelmebex.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmebex.banner.listener.BannerListener;
import com.pelmebex.banner.loader.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * An image carousel: one page per image, turned every few seconds while auto play runs. Style 1
 * shows a dot for each page. A tap reports the page's position, counted from 1.
 */
public class Banner extends FrameLayout {

    /**
     * Used both as the gap between turns and as the wait before the first turn after
     * startAutoPlay.
     */
    private static final long DELAY_MS = 3000;
    private static final int STYLE_NONE = 0;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final List<Object> images = new ArrayList<Object>();
    private GlideImageLoader imageLoader;
    private BannerListener bannerListener;
    private int bannerStyle = 1;
    private boolean autoPlay;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // With 0 or 1 image, or once auto play is off, the task does not repost itself, so the
            // loop ends. The modulo wraps the last page back to the first: with 3 images, page 2
            // goes to (2+1)%3 = 0.
            if (autoPlay && images.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % images.size());
                postDelayed(this, DELAY_MS);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // The pager is added first so the indicator, added after it, is drawn on top of the pages.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        int padding = dp(6);
        indicator.setPadding(padding, padding, padding, padding);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot on the shown page, whatever caused the change.
                updateIndicator(position);
            }
        });
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 6dp at density 2.625 gives 15.75 + 0.5 = 16.25, then 16.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public Banner setImages(List<?> imageUrls) {
        // The items are copied into the banner's own list, so later changes to the caller's list
        // do not reach it. A null list leaves the banner empty.
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        return this;
    }

    public Banner setImageLoader(GlideImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    /** 0 hides the page dots; any other style shows them. */
    public Banner setBannerStyle(int style) {
        bannerStyle = style;
        return this;
    }

    public Banner setOnBannerListener(BannerListener listener) {
        bannerListener = listener;
        return this;
    }

    /** Builds the pages from the images and starts auto play. */
    public Banner start() {
        // A fresh adapter is made on each start. It reads images, imageLoader and bannerListener
        // only when it creates each page.
        viewPager.setAdapter(new ImagePagerAdapter());
        indicator.removeAllViews();
        // Dots are made only for a non-zero style with more than one image. Otherwise the
        // indicator stays empty and updateIndicator loops over no children.
        if (bannerStyle != STYLE_NONE && images.size() > 1) {
            for (int i = 0; i < images.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
                lp.leftMargin = dp(3);
                lp.rightMargin = dp(3);
                indicator.addView(dot, lp);
            }
        }
        updateIndicator(0);
        startAutoPlay();
        return this;
    }

    public void startAutoPlay() {
        autoPlay = true;
        // Removing any pending turn first means repeated calls keep a single turn queued instead
        // of several, which would speed up paging.
        removeCallbacks(turnTask);
        postDelayed(turnTask, DELAY_MS);
    }

    public void stopAutoPlay() {
        autoPlay = false;
        removeCallbacks(turnTask);
    }

    private void updateIndicator(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // Each dot gets a new oval: opaque white for the selected page and translucent white
            // for the rest. A position past the last dot highlights none.
            dot.setColor(i == position ? 0xFFFFFFFF : 0x88FFFFFF);
            indicator.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's ImageView is itself the key object returned by instantiateItem, so
            // identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Without a loader the page is left blank but still takes taps.
            if (imageLoader != null) {
                imageLoader.displayImage(container.getContext(), images.get(position), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerListener != null) {
                        // Reports the position counted from 1: the third page, at position 2,
                        // reports 3.
                        bannerListener.onBannerClick(position + 1);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned as the key.
            container.removeView((View) object);
        }
    }
}
