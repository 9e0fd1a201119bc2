package com.pelmebex.core.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.core.R;
import com.pelmebex.core.util.CommonUtils;

/**
 * An ad card in a feed: its title and picture; a tap opens the ad.
 */
public class ADMessageView extends LinearLayout {

    protected TextView titleView;
    protected ImageView imageView;
    protected TextView timeView;
    protected View topLine;

    public ADMessageView(Context context) {
        this(context, null);
    }

    public ADMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ad_message_view, this, true);
        topLine = findViewById(R.id.ad_message_top_line);
        titleView = (TextView) findViewById(R.id.ad_message_title);
        imageView = (ImageView) findViewById(R.id.ad_message_image);
        timeView = (TextView) findViewById(R.id.ad_message_time);
    }

    public void setSelfAaMessage(final AdItem ad) {
        if (ad == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        titleView.setText(ad.title);
        titleView.setVisibility(TextUtils.isEmpty(ad.title) ? GONE : VISIBLE);
        if (TextUtils.isEmpty(ad.imageUrl)) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            Glide.with(getContext()).load(ad.imageUrl).into(imageView);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.handleAdClick(getContext(), ad);
            }
        });
    }
}
