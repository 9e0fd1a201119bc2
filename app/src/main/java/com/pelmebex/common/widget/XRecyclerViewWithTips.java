/*
 * Wraps an XRecyclerView in a FrameLayout with a tip TextView overlay. showTip sets the tip text,
 * either supplied or derived from an ErrorPageEnum. After 500 ms it slides and fades the tip in,
 * and 1000 ms later it slides and fades it out, setting it GONE when the fade-out ends. For
 * example, a call at t=0 shows the tip from 500 to 800 ms and starts hiding it at 1500 ms, so it
 * is gone by 1800 ms.
 */
package com.pelmebex.common.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;

/**
 * XRecyclerView with status tips
 *
 */
public class XRecyclerViewWithTips extends FrameLayout {

    private TextView tipView;
    private XRecyclerView recyclerView;

    public XRecyclerViewWithTips(Context context) {
        this(context,null);
    }

    public XRecyclerViewWithTips(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerViewWithTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with the application instance rather than this view's context, attaching into
        // this frame. initViews must run afterwards because it looks up the inflated children.
        LayoutInflater.from(DoubleBallApplication.getInstance()).inflate(R.layout.tip_recycler_view_layout, this,true);
        initViews();
    }

    public XRecyclerView getRecyclerView(){
        return recyclerView;
    }

    public TextView getTipView(){
        return tipView;
    }

    private void initViews(){
        tipView = (TextView) this.findViewById(R.id.tip_recycler_view_layout_txt);
        recyclerView = (XRecyclerView) this.findViewById(R.id.tip_recycler_view_layout_list);
    }

    /**
     * y is a pixel offset. Showing slides from y above to rest while alpha goes 0 to 0.9; hiding
     * does the reverse. fillAfter keeps the final translate position, and the set shares one
     * interpolator.
     */
    private AnimationSet createFadeAnimation(final boolean isShow, int y) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, isShow ? -y : 0, isShow ? 0 : -y);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(isShow ? 0 : 0.9f, isShow ? 0.9f : 0);
        alphaAnimation.setDuration(300);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the hide animation ends in GONE, so the view is invisible between tips and
                // the next show starts cleanly.
                if(!isShow) {
                    tipView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animationSet;
    }

    /**
     * Same behaviour as showTip, under a second name.
     */
    public void showTips(ErrorPageEnum errorPageEnum, String tips) {
        showTip(errorPageEnum, tips);
    }

    public void showTip(ErrorPageEnum errorPageEnum, String tips) {
        if (tipView == null) {
            return;
        }
        // Failures while setting text or scheduling are printed and swallowed, so the list keeps
        // working without a tip.
        try {
            setTipText(errorPageEnum, tips);
            scheduleShowAnimation();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setTipText(ErrorPageEnum errorPageEnum, String tips){
        // A non-empty tips string wins; null or empty falls back to a status message.
        if (!TextUtils.isEmpty(tips)) {
            tipView.setText(tips);
        }else{
            setTipTextByStatus(errorPageEnum);
        }
    }

    private void setTipTextByStatus(ErrorPageEnum errorPageEnum){
        // Calling equals on the constant makes a null enum fall through to the final "updated"
        // text, as does any status other than SERVER_ERROR or WIFI_ERROR.
        if(ErrorPageEnum.SERVER_ERROR.equals(errorPageEnum)) {
            tipView.setText("加载失败，请重新下拉刷新");
        }else if(ErrorPageEnum.WIFI_ERROR.equals(errorPageEnum)){
            tipView.setText("无网络，请检查网络");
        }else{
            tipView.setText("已更新");
        }
    }

    private void scheduleShowAnimation(){
        try {
            // Each call creates a Handler bound to the calling thread's looper, so showTip must
            // run on a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    showTipAnimation();
                }
            }, 500);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showTipAnimation(){
        try {
            tipView.startAnimation(createFadeAnimation(true, 18));
            // Visibility is set in the same pass as the animation start, so the first drawn frame
            // already uses alpha 0 and the offset position.
            tipView.setVisibility(View.VISIBLE);
            // The hide is scheduled 1000 ms after the show begins. With a 300 ms animation, the
            // tip rests fully visible for about 700 ms.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    hideTipAnimation();
                }
            }, 1000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void hideTipAnimation(){
        tipView.startAnimation(createFadeAnimation(false, 18));
    }
}
