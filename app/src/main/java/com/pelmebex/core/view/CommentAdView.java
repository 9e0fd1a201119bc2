package com.pelmebex.core.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.pelmebex.advertisement.self.AdItem;

/**
 * An ad card among a post's comments, with a time and an optional line above it.
 */
public class CommentAdView extends ADMessageView {

    public CommentAdView(Context context) {
        super(context);
    }

    public CommentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAd(AdItem ad, String time) {
        setSelfAaMessage(ad);
        timeView.setText(time);
        timeView.setVisibility(TextUtils.isEmpty(time) ? GONE : VISIBLE);
    }

    public void setIsNeedTopLine(boolean needTopLine) {
        topLine.setVisibility(needTopLine ? VISIBLE : GONE);
    }
}
