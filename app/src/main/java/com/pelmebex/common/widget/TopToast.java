/*
 * Shows a short text in a window centred near the top of the screen and removes it after a given
 * delay. One view, one window manager and one layout parameter set live in static fields. initView
 * creates them once on the first show call, using the application context, and every later call
 * reuses them. show drops any pending hide, posts the re-add of the view with the new text to the
 * handler, and then schedules hideRunnable. Each call therefore restarts the display time.
 */
package com.pelmebex.common.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.util.CommonUtils;

public class TopToast {
    private static final String tag = TopToast.class.getSimpleName();
    private static int gravity;
    private static View toastView;
    private static WindowManager windowManager;
    private static int offsetY;
    private static int offsetX;
    private static final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    /**
     * Built at class load, so it binds to the looper of the thread that loaded the class.
     */
    private static Handler handler = new Handler();
    private static Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Runs only while the view or window manager is still null. The passed context must still be
     * an Activity for the screen height cast, even though the services come from the application
     * context.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void initView(Context context) {
        // Scales 130 px for a 1280 px tall screen: a 1920 px screen gives 1920*130/1280 = 195 px
        // below the top.
        offsetY = CommonUtils.getScreenHeight((Activity) context) * 130 / 1280;
        gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Uses the application context so the stored inflater and window manager do not keep the
        // calling Activity alive.
        LayoutInflater inflate = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        toastView = inflate.inflate(R.layout.toast_top_layout, null);
        TextView name = (TextView) toastView.findViewById(R.id.toast_text);
        // Create the layout parameters for this view
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.setTitle("Toast");
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON // 保持屏幕亮
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE         // 不接收触摸事件
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;        // 不获得焦点
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // 根据布局方向计算绝对对齐方式
        Configuration config = toastView.getContext().getResources().getConfiguration();
        // The local shadows the field, so TopToast.gravity names the stored TOP |
        // CENTER_HORIZONTAL value.
        int gravity = Gravity.getAbsoluteGravity(TopToast.gravity, config.getLayoutDirection());
        params.gravity = gravity;
        // A fill gravity gets a weight of 1 so the window stretches along that axis.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            params.horizontalWeight = 1.0f;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            params.verticalWeight = 1.0f;
        }
        params.x = offsetX;
        params.y = offsetY;
        params.packageName = context.getPackageName();
    }

    public static void show(Context context, final CharSequence text, int duration) {
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        if (windowManager == null || toastView == null) {
            initView(context);
        }

        // Cancels the earlier hide so that a quick second call is not cut short by the first
        // call's timer.
        handler.removeCallbacks(hideRunnable);
        handler.post(new Runnable() {
            @Override
            public void run() {
                TextView name = (TextView) toastView.findViewById(R.id.toast_text);
                name.setText(text);
                // Detaches the view before adding it again, because adding an already attached
                // view fails.
                if (toastView.getParent() != null) {
                    windowManager.removeView(toastView);
                }
                windowManager.addView(toastView, params);
            }
        });
        // Schedules removal after duration milliseconds on the same handler, so it always runs
        // after the posted add.
        handler.postDelayed(hideRunnable, duration);
    }

    public static void hide() {
        if (toastView != null) {
            if (toastView.getParent() != null) {
                // Removes the view at once rather than later, so the window is gone when hide
                // returns.
                windowManager.removeViewImmediate(toastView);
            }
        }
    }

}
