/*
 * Shows a small thumbnail of a shared screenshot URL that closes itself after a few seconds and
 * opens the share dialog when tapped. A Handler drives the timing: message 0, sent 400 ms after
 * construction, loads the image with Glide and starts message 1, which repeats every second while
 * counting countdown down and closes the popup once it reaches 0. A listener installed through
 * setOnDismissListener also clears any pending messages, which stops the loop.
 */
package com.pelmebex.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelmebex.appinfo.ShareInfo;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.kotlin.stats.Analytics;

public class ScreenshotPopup extends PopupWindow {
    private Context context;
    private ImageView screenshotView;
    private String shareUrl;
    /**
     * Tick count after the image loads: ticks at 1.4, 2.4 and 3.4 s take it from 3 to 0, and the
     * tick at about 4.4 s after construction closes the popup.
     */
    private int countdown = 3;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    com.bumptech.glide.Glide.with(DoubleBallApplication.getInstance()).load(shareUrl).into(screenshotView);
                    handler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 1:
                    if(countdown==0) {
                        closePopup();
                    } else if(countdown>0) {
                        countdown--;
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        closePopup();
                    }
                    break;
            }
        }
    };

    public ScreenshotPopup(Context context, String shareUrl) {
        super(context);
        this.shareUrl = shareUrl;
        this.context = context;
        initView();
    }

    /**
     * Requires the context to be an ActivityBase, since the cast runs first; dismissal is skipped
     * while the host is finishing.
     */
    private void closePopup() {
        ActivityBase host = (ActivityBase) context;
        if (host != null && !host.isFinishing()) {
            dismiss();
        }
    }

    private void initView() {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popupwindow_screenshot, null);
        screenshotView = (ImageView) view.findViewById(R.id.iv_screen_shots);
        //load the screenshot of share
        handler.sendEmptyMessageDelayed(0,400);
        // Tapping closes the popup first, then records the click and opens the share dialog for
        // the same URL.
        LinearLayout ll_screen_shots = (LinearLayout) view.findViewById(R.id.ll_screen_shots);
        ll_screen_shots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
                Analytics.instance.trackClick("","截屏分享");
                DialogHelper.showShareDialog(context, new ShareInfo(shareUrl));
            }
        });
        setContentView(view);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_screenshots));
        // Fixed size taken from dimension resources rather than from the image.
        int h = (int) context.getResources().getDimension(R.dimen.dimens_115_dp);
        int w = (int) context.getResources().getDimension(R.dimen.dimens_62_dp);
        setHeight(h);
        setWidth(w);
        setAnimationStyle(R.style.popupwindow_anim_style);
    }

    @Override
    public void setOnDismissListener(final OnDismissListener onDismissListener) {
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (screenshotView != null) {
                    Drawable drawable = screenshotView.getDrawable();
                    if (drawable != null && drawable instanceof BitmapDrawable) {
                        Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                        if (b != null && !b.isRecycled()) {
                        }
                    }
                }
                if (handler!=null){
                    handler.removeCallbacksAndMessages(null);
                }
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
    }
}
