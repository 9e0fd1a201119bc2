/*
 * Shows a circular avatar image. The constructor inflates a layout with a main image, an overlay
 * image and a background view, and attaches it to this RelativeLayout. loadImage fetches a remote
 * icon and setImageFile loads a local file. Both go through Glide with a circle-crop transform and
 * use the default icon drawable as placeholder and error image. Both loaders, like reset, first
 * hide the background and overlay views, so only the cropped main image is visible afterwards.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.util.StringUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.base.glidemodule.CircleCropTransformation;
import com.pelmebex.core.base.glidemodule.UrlModel;
import com.pelmebex.core.util.CommonUtils;

/**
 * 头像View.
 */
public class HeadPortraitView extends RelativeLayout {

    /**
     * Glide writes its results only into mainImage; the code here only ever hides overlayImage.
     */
    private ImageView mainImage, overlayImage;
    private View bgView;
    /**
     * Set once in the constructor to 3dp converted to pixels for the current screen density.
     */
    private int borderWidth;

    public HeadPortraitView(Context context) {
        this(context, null);
    }

    public HeadPortraitView(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and then added by addView below, so the inflated root
        // gets its layout params from this RelativeLayout.
        final View view = inflater.inflate(
                R.layout.header_portrait, this, false);
        mainImage = (ImageView) view.findViewById(R.id.iv);
        overlayImage = (ImageView) view.findViewById(R.id.v);
        bgView = view.findViewById(R.id.bg);
        borderWidth = CommonUtils.dpToPx(context, 3.0F);
        addView(view);
    }

    /**
     * Sets the default drawable directly, without Glide, and hides both extra layers.
     */
    public void reset() {
        mainImage.setImageResource(R.drawable.icon_1);
        bgView.setVisibility(View.GONE);
        overlayImage.setVisibility(View.GONE);
    }

    public void loadImage(String iconUrl, boolean vip) {
        // Zeroing all four margins lets the image fill the view. The cast requires the image's
        // parent in header_portrait to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainImage
                .getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        mainImage.setLayoutParams(layoutParams);

        bgView.setVisibility(View.GONE);
        overlayImage.setVisibility(View.GONE);

        // The vip flag is passed to the transform unchanged.
        CircleCropTransformation transform = new CircleCropTransformation(
                getContext(), vip);
        // A null or empty URL, or the literal text "null", loads "" so Glide falls back to the
        // error drawable; any other URL is wrapped in a UrlModel. The request uses the application
        // instance rather than the view's context, and dontAnimate shows the result without a
        // fade.
        Glide.with(DoubleBallApplication.getInstance())
                .load(StringUtil.isEmpty(iconUrl) || "null".equals(iconUrl) ? "" : new UrlModel(iconUrl))
                .asBitmap().placeholder(R.drawable.icon_1)
                .error(R.drawable.icon_1).dontAnimate().transform(new Transformation[]{transform}).into(mainImage);
    }

    public void setImageFile(String filePath) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainImage
                .getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        mainImage.setLayoutParams(layoutParams);

        bgView.setVisibility(View.GONE);
        overlayImage.setVisibility(View.GONE);

        // Local files always get the non-vip transform, and filePath goes to Glide without any
        // empty check.
        CircleCropTransformation transform = new CircleCropTransformation(getContext(), false);
        Glide.with(DoubleBallApplication.getInstance()).load(filePath).asBitmap().placeholder(R.drawable.icon_1)
                .error(R.drawable.icon_1).dontAnimate().transform(new Transformation[]{transform}).into(mainImage);
    }

}
