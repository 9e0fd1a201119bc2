/*
 * A movable text label for a scrollable sketch canvas, with two corner handles and a border that
 * appear only in edit mode. The constructor inflates the layout and starts out of edit mode.
 * setPenColor and the bottom-left tap apply the same two looks: a pen-coloured frame with a
 * translucent black fill and white text, or no frame or fill with text in the pen colour.
 * onTouchEvent reads scrollView on every touch, so scrollView must be assigned before the first
 * touch. Body taps go to the static listener, which must also be set.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 画笔文字输入框
 */

public class SketchTextView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private RelativeLayout rootView;
    private TextView mLeftTextView;
    private TextView mRightTextView;
    public TextView mContentView;
    private LinearLayout mBigBorder;
    private LinearLayout mSmallBorder;
    private int penColor;   //当前画笔颜色
    public boolean editMode = false;   //编辑模式
    /**
     * Static, so every instance reports taps to the same single receiver.
     */
    public static SketchTextListener listener;
    /**
     * Picks which look the small border shows. The bottom-left tap toggles it, and setPenColor
     * reads it when it reapplies colours.
     */
    private boolean transparent = false;   //透明状态
    public ScrollView scrollView;
    /**
     * While true, touches are left to the ScrollView and this view neither drags nor reports taps.
     */
    public boolean scrollLocked;
    private float downX, downY;   //触点原始位置
    public float offsetX, offsetY;
    /**
     * pressDuration is reset on ACTION_DOWN and updated on ACTION_MOVE, measured from downTime;
     * 200 ms separates a tap from a hold.
     */
    private long pressDuration, downTime;   //按压间隔

    public SketchTextView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.sketch_text_view, this);
        mLeftTextView = (TextView) rootView.findViewById(R.id.left_view);
        mRightTextView = (TextView) rootView.findViewById(R.id.right_view);
        mBigBorder = (LinearLayout) rootView.findViewById(R.id.big_border);
        mSmallBorder = (LinearLayout) rootView.findViewById(R.id.small_border);
        mContentView = (TextView) rootView.findViewById(R.id.content_view);
        setEdit(false);
    }

    /**
     * Shows or hides both corner handles and swaps the outer stroke between the pen colour and
     * transparent, so the frame width stays the same. It also records the mode that setPenColor
     * reads.
     */
    public void setEdit(boolean edit) {
        if (edit) {
            mLeftTextView.setVisibility(VISIBLE);
            mRightTextView.setVisibility(VISIBLE);
            ((GradientDrawable) mBigBorder.getBackground()).setStroke(2, penColor);
        } else {
            mLeftTextView.setVisibility(GONE);
            mRightTextView.setVisibility(GONE);
            ((GradientDrawable) mBigBorder.getBackground()).setStroke(2, Color.TRANSPARENT);
        }
        editMode = edit;
    }

    public void setText(String text) {
        mContentView.setText(text);
    }

    /**
     * Reapplies every coloured part from the current editMode and transparent flags, so calling it
     * in either state leaves the drawables consistent.
     */
    public void setPenColor(int penColor) {
        this.penColor = penColor;
        ((GradientDrawable) mLeftTextView.getBackground()).setColor(penColor);
        ((GradientDrawable) mRightTextView.getBackground()).setColor(penColor);
        GradientDrawable backgroundDrawable = (GradientDrawable) mBigBorder.getBackground();
        if(editMode) {
            backgroundDrawable.setStroke(2, penColor);
        } else {
            backgroundDrawable.setStroke(2, Color.TRANSPARENT);
        }
        GradientDrawable smallBackgroundDrawable = (GradientDrawable) mSmallBorder.getBackground();
        if(transparent) {
            smallBackgroundDrawable.setStroke(4, Color.TRANSPARENT);
            smallBackgroundDrawable.setColor(Color.TRANSPARENT);
            mContentView.setTextColor(this.penColor);
        } else {
            smallBackgroundDrawable.setStroke(4, this.penColor);
            smallBackgroundDrawable.setColor(Color.parseColor("#4c000000"));
            mContentView.setTextColor(Color.WHITE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(scrollLocked) {
            scrollView.requestDisallowInterceptTouchEvent(false);
        } else {
            // Stops the ScrollView from intercepting, so vertical drags move this label instead of
            // scrolling. The method returns true either way, so the view consumes the whole
            // gesture.
            scrollView.requestDisallowInterceptTouchEvent(true);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    downTime = System.currentTimeMillis();
                    pressDuration = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    // pressDuration is updated only on ACTION_MOVE, so a tap with no move events
                    // keeps the 0 set on ACTION_DOWN and counts as a tap.
                    if (pressDuration < 200) {
                        // Hit test for the bottom-left handle in view-relative coordinates.
                        // Example: in a 300x200 view with a 40x40 handle, a touch at (20, 180)
                        // matches because 20 < 40 and 180 > 160.
                        if (downX < mLeftTextView.getWidth() && downY > getHeight() - mLeftTextView.getHeight()) {
                            GradientDrawable backgroundDrawable = (GradientDrawable) mSmallBorder.getBackground();
                            transparent = !transparent;
                            if (transparent) {
                                backgroundDrawable.setStroke(4, Color.TRANSPARENT);
                                backgroundDrawable.setColor(Color.TRANSPARENT);
                                mContentView.setTextColor(this.penColor);
                            } else {
                                backgroundDrawable.setStroke(4, this.penColor);
                                backgroundDrawable.setColor(Color.parseColor("#4c000000"));
                                mContentView.setTextColor(Color.WHITE);
                            }
                        } else if (downX > getWidth() - mRightTextView.getWidth() && downY > getHeight() - mRightTextView.getHeight()) {
                            Log.e("SketchTextView", "mRightTextView");
                            Log.e("SketchTextView", downX + "   " + downY);
                            Log.e("mRightTextView", mRightTextView.getX() + "   " + mRightTextView.getY());
                            Log.e("mLeftTextView", mLeftTextView.getX() + "   " + mLeftTextView.getY());
                            Log.e("mContentView", mContentView.getX() + "   " + mContentView.getY());
                            Log.e("mBigBorder", mBigBorder.getX() + "   " + mBigBorder.getY());
                        } else {
                            // Any short tap outside both corners is reported with this view as the
                            // argument.
                            listener.onTextItemClick(this);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Elapsed time since ACTION_DOWN. Corner touches must exceed 200 ms before
                    // they drag, while body touches drag at once.
                    pressDuration = System.currentTimeMillis() - downTime;
                    if (downX < mLeftTextView.getWidth() && downY > getHeight() - mLeftTextView.getHeight()) {
                        if (pressDuration >= 200) {
                            dragView(event);
                        }
                    } else if (downX > getWidth() - mRightTextView.getWidth() && downY > getHeight() - mRightTextView.getHeight()) {
                        Log.e("ACTION_MOVE", getWidth() + "   " + (event.getX() - downX));
                        if (pressDuration >= 200) {
                            dragView(event);
                        }
                    } else {
                        dragView(event);
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Moves the view by how far the finger now sits from the point first touched inside it, added
     * to the current on-screen position. Example: getX() 100, downX 40, event X 55 gives a
     * translation of 115.
     */
    private void dragView(MotionEvent event) {
        float viewX = getX() + (event.getX() - downX);
        float viewY = getY() + (event.getY() - downY);
        setTranslationX(viewX);
        setTranslationY(viewY);
    }

    @Override
    public void onClick(View view) {
    }
}
