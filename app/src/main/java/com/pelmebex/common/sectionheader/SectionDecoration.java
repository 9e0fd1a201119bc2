/*
 * Draws sticky section headers over a RecyclerView, using a SectionCallback that maps each adapter
 * position to a section id and a title. getItemOffsets reserves headerTopHeight of space above the
 * first item of every section. onDrawOver paints a header band in that space, pins the current
 * section's header to the top edge, and pushes it up as the next section's first item scrolls in.
 * Positions with a negative section id get neither space nor a header.
 */
package com.pelmebex.common.sectionheader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.pelmebex.core.R;
import com.pelmebex.core.util.CommonUtils;

public class SectionDecoration extends RecyclerView.ItemDecoration {
    /**
     * Height of the strip drawn above a header that is not pinned at the top.
     */
    private final int textGap;
    private Paint.FontMetrics fontMetrics;
    private Paint dividerPaint;
    private SectionCallback callback;
    private TextPaint textPaint;
    private int headerBgColor;
    private int headerTextColor;
    /**
     * Height of each header band, from R.dimen.sectioned_top. It is also the top offset given to
     * the first item of a section.
     */
    private int headerTopHeight;
    /**
     * Horizontal offset of the header text from the parent's left padding. It is 10dp unless
     * setTextStyle changes it.
     */
    private int textOffset;

    public SectionDecoration(Context context, SectionCallback callback) {
        Resources res = context.getResources();
        this.callback = callback;
        dividerPaint = new Paint();
        dividerPaint.setColor(res.getColor(R.color.gray5));
        headerBgColor = res.getColor(R.color.gray5);
        headerTextColor = res.getColor(R.color.white);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // lineHeight only sets the starting text size, which setTextStyle can replace.
        int lineHeight = CommonUtils.dpToPx(context, 40.0F);
        textGap = CommonUtils.dpToPx(context, 10.0F);

        textPaint.setTextSize(lineHeight);
        textPaint.setColor(Color.BLACK);
        textPaint.getFontMetrics(fontMetrics);
        textPaint.setTextAlign(Paint.Align.LEFT);
        fontMetrics = new Paint.FontMetrics();
        headerTopHeight = res.getDimensionPixelSize(R.dimen.sectioned_top);
        textOffset = CommonUtils.dpToPx(context, 10.0F);
    }

    /**
     * Replaces the text offset and the text size in pixels. It returns this so the call can be
     * chained after the constructor.
     */
    public SectionDecoration setTextStyle(int offset, int textSize) {
        textOffset = offset;
        textPaint.setTextSize(textSize);
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        long id = callback.getSectionId(pos);
        if (id < 0) {
            return;
        }

        // The pos == 0 case is also covered by isFirstInSection. All other items get no extra
        // space, so only the start of each section is pushed down.
        if (pos == 0 || isFirstInSection(pos)) {
            outRect.top = headerTopHeight;
        } else {
            outRect.top = 0;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int count = state.getItemCount();

        final int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // The previous visible child's section id. Starting at -1 means the first visible child
        // with an id of 0 or more always draws a header.
        long preId = -1l;

        for (int layoutPos = 0; layoutPos < childCount; layoutPos++) {
            View view = parent.getChildAt(layoutPos);
            int pos = parent.getChildAdapterPosition(view);
            long id = callback.getSectionId(pos);
            if (id >= 0 && id != preId) {
                String headerText = callback.getSectionTitle(pos).toUpperCase();
                if (!TextUtils.isEmpty(headerText)) {
                    int viewBottom = view.getBottom();
                    // textY is the bottom of the header band. It normally sits at the view's top,
                    // but it never rises above headerTopHeight, so a view scrolled to top -30
                    // still gets textY = 40 when headerTopHeight is 40, and the header stays
                    // pinned.
                    float textY = Math.max(headerTopHeight, view.getTop());
                    // push the header up when the next item starts another section
                    if ((pos + 1 < count) && (callback.getSectionId(pos + 1) != id)) {
                        // Example with headerTopHeight 40: a view bottom of 25 is above textY 40,
                        // so textY becomes 25. The band then spans -15 to 25 and slides off the
                        // top as the view leaves.
                        if (viewBottom < textY) {
                            textY = viewBottom;
                        }
                    }

                    // Only a band whose top is below the list's top edge gets the textGap strip
                    // drawn above it.
                    if ((textY - headerTopHeight) <= 0) {
                        dividerPaint.setColor(headerBgColor);
                    } else {
                        dividerPaint.setColor(headerBgColor);
                        c.drawRect(left, textY - headerTopHeight - textGap, right, textY - headerTopHeight, dividerPaint);
                        dividerPaint.setColor(headerTextColor);
                    }
                    c.drawRect(left, textY - headerTopHeight, right, textY, dividerPaint);
                    // Centers the baseline in the band: the band's middle, textY - headerTopHeight
                    // / 2 (integer division), minus half of descent + ascent. That sum is normally
                    // negative, so the text moves down by half its height.
                    c.drawText(headerText, textOffset+left, (int) (textY - headerTopHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2), textPaint);
                }
            }
            // Updated for every child, including those with a negative id. A section that resumes
            // after such a child therefore draws its header again.
            preId = id;
        }
    }

    /**
     * Compares with the previous adapter position, not the previous visible child.
     */
    private boolean isFirstInSection(int pos) {
        return pos == 0 || callback.getSectionId(pos - 1) != callback.getSectionId(pos);
    }

    /**
     * getSectionId returns a negative value for items outside any section. getSectionTitle's
     * result is upper-cased, and no header is drawn when it is empty.
     */
    public interface SectionCallback {
        long getSectionId(int position);

        String getSectionTitle(int position);
    }
}
