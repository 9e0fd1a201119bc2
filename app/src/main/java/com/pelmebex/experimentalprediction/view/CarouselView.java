/*
 * Shows a list of text notices one at a time, sliding each new one in on a timer. show or
 * showWithAnimation stores the list and posts setUpFlipping, which clears any earlier run, adds
 * the first notice and starts automatic flipping only when there are at least two notices. Each
 * time the in-animation ends, its listener advances currentIndex (wrapping to 0) and fills the
 * next child with the next notice. Up to three TextViews are created and then reused, and clicks
 * report the shown child's tag as the position.
 */
package com.pelmebex.experimentalprediction.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelmebex.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * use: to show the new message
 * 用viewFliper 做轮播 怎么样
 */
public class CarouselView extends ViewFlipper {


    /**
     * Receives the index stored in the displayed notice's tag and the TextView that was tapped.
     */
    public interface ItemClickListener {
        void onItemClick(int position, TextView tView);
    }


    /**
     * Index into notices of the TextView filled most recently; createNoticeView writes it into
     * that view's tag.
     */
    private int currentIndex;
    /**
     * Milliseconds between automatic flips, applied only in the constructor.
     */
    private int flipInterval = 3000;/* default */
    /**
     * When true, applyAnimations replaces the duration of both loaded animations with duration, in
     * milliseconds.
     */
    private boolean useCustomDuration = false;
    private int duration = 1000;
    /**
     * The styling fields below are applied only when createNoticeView builds a new TextView, so a
     * reused child keeps the style it was created with.
     */
    private int textSize = 15; /* default in sp */
    private int textColor = Color.WHITE;
    private boolean singleLine = false;
    private int gravity = Gravity.CENTER;
    private boolean enabled = false;
    private int startIndex = 0;

    /**
     * Default slide animations used by show.
     */
    private int inAnimRes = R.anim.anim_bottom_in;
    private int outAnimRes = R.anim.anim_top_out;

    /**
     * The caller's list is stored as given, and onAnimationEnd reads it at every flip.
     */
    private List<? extends CharSequence> notices = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 动画时间间隔
        setFlipInterval(flipInterval);
    }

    public CarouselView(Context context) {
        this(context, null);
    }

    public void show(List<? extends CharSequence> notices) {
        showWithAnimation(notices, inAnimRes, outAnimRes);
    }

    public void showWithAnimation(List<? extends CharSequence> notices, int animIn, int animOut) {
        // A null or empty list returns early, so a carousel that is already running keeps its old
        // notices.
        if (notices == null || notices.size() == 0) {
            return;
        }
        setNotices(notices);
        scheduleFlip(animIn, animOut);
    }

    /**
     * start to switch
     * schedule: 安排
     *
     * @param inAnim  → view 进入的动画
     * @param outAnim → view 退出的动画
     */
    private void scheduleFlip(final int inAnim, final int outAnim) {
        // Setup runs later from the view's message queue, not inside the caller's call.
        post(new Runnable() {
            @Override
            public void run() {
                setUpFlipping(inAnim, outAnim);
            }
        });
    }

    private void setUpFlipping(int inAnim, int outAnim) {
        /* cleanup before start */
        removeAllViews();
        clearAnimation();
        stopFlipping();

        // The index is reset before the first view is created, because createNoticeView tags each
        // view with currentIndex.
        currentIndex = 0;
        TextView notice = createNoticeView(notices.get(currentIndex)); /* initialize one first */
        addView(notice);

        // With a single notice the view stays static, with no animations loaded and no flipping.
        if (notices.size() > 1) {
            applyAnimations(inAnim, outAnim);
            startFlipping();/* 开始翻转 */
        }
        // This listener is what loads the following notice, so flipping past the second child
        // depends on an in-animation being set.
        if (getInAnimation() != null)
            getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Example with three notices: index 2 becomes 3, which is not less than the
                    // size, so it wraps to 0.
                    currentIndex++;
                    if (currentIndex >= notices.size())
                        currentIndex = 0;

                    TextView flipNotice = createNoticeView(notices.get(currentIndex));
                    // A reused child is already attached and is only refilled. Only a newly
                    // created view is added, because adding a view that has a parent throws
                    // IllegalStateException.
                    if (flipNotice.getParent() == null) {
                        addView(flipNotice);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    private TextView createNoticeView(CharSequence notice) {
        // This picks the child after the displayed one, modulo three. It is null until three
        // children exist. For example, while child 1 is shown it reads child 2, and while child 2
        // is shown it reads child 0.
        TextView tv = (TextView) getChildAt((getDisplayedChild() + 1) % 3);
        if (tv == null) {
            tv = new TextView(getContext());
            tv.setGravity(gravity);
            tv.setTextColor(textColor);
            tv.setTextSize(textSize);
            tv.setSingleLine(singleLine);
        }
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position comes from getPosition, which reads the tag of the currently
                    // displayed view.
                    itemClickListener.onItemClick(getPosition(), (TextView) v);
                }
            }
        });
        tv.setText(notice);
        tv.setTag(currentIndex);

        return tv;
    }

    public int getPosition() {
        // Works only after setUpFlipping has added a view, since it unboxes the tag set by
        // createNoticeView.
        return (Integer) getCurrentView().getTag();
    }

    public List<? extends CharSequence> getNotices() {
        return notices;
    }

    public void setNotices(List<? extends CharSequence> notices) {
        this.notices = notices;
    }

    public void setOnItemClickListener(ItemClickListener l) {
        itemClickListener = l;
    }

    private void applyAnimations(int inAnim, int outAnim) {

        Animation anim = AnimationUtils.loadAnimation(getContext(), inAnim);/* 导入动画 */
        if (useCustomDuration) {
            anim.setDuration(duration);
        }
        setInAnimation(anim);

        anim = AnimationUtils.loadAnimation(getContext(), outAnim);
        if (useCustomDuration) {
            anim.setDuration(duration);
        }
        setOutAnimation(anim);
    }

}
