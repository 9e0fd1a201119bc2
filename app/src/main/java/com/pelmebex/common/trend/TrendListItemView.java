/*
 * Lays out an optional icon with a title beside it, then a grid of text cells below in columnCount
 * columns. onMeasure and onLayout walk the children in the same order with the same arithmetic:
 * the icon's size sets the title's offset and height, and each row of cells adds its height plus
 * the vertical spacing. The constructor sets the spacing through initSpacing before any measuring.
 */
package com.pelmebex.common.trend;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.core.R;

import java.util.ArrayList;

public class TrendListItemView extends ViewGroup {
	private ImageView iconView = null;
	private TextView titleView = null;
	/**
	 * Grid cells in list order; both passes skip null entries, so a null takes no cell.
	 */
	private ArrayList<TextView> itemViews = new ArrayList<TextView>();
	
	/**
	 * Must be at least one, because both passes divide the available width by it.
	 */
	public int columnCount = 3;
	
	private int verticalSpacing = 18;
	private int horizontalSpacing = 18;
	
	/**
	 * Replaces the 18-pixel field defaults with 18dp converted to pixels for the current screen
	 * density.
	 */
	private void initSpacing () {
		verticalSpacing = LotteryUtil.dpToPx(getContext(), 18.0F);
		horizontalSpacing = LotteryUtil.dpToPx(getContext(), 18.0F);
	}

	public TrendListItemView(Context context) {
		super(context);
		initSpacing();
	}
	
	public void setIcon(ImageView itemView) {
		iconView = itemView;
		addView(iconView);
	}
	
	/**
	 * A null title is ignored, leaving any earlier title in place; a non-null one is recolored and
	 * added as a child.
	 */
	public void setTitle(TextView itemView) {
		if (itemView != null) {
			titleView = itemView;
			titleView.setTextColor(getResources().getColor(R.color.black1));
			addView(titleView);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int nHeight = 0;
		
        int nUnspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        
        if (iconView != null) {
        	// Measured with no constraints so the icon keeps its natural size, which then fixes
        	// the title's width and height.
        	iconView.measure(nUnspecified, nUnspecified);
        }
        
        int nWidthSize = MeasureSpec.getSize(widthMeasureSpec)
        		- this.getPaddingLeft()
        		- this.getPaddingRight();

        int nWidthModle = MeasureSpec.getMode(widthMeasureSpec);
        if (nWidthModle == MeasureSpec.EXACTLY || nWidthModle == MeasureSpec.AT_MOST) {
        	if (titleView != null) {
        		int nIconViewWidth = 0;
        		int nIconViewHeight = 0;
        		if (iconView != null) {
        			nIconViewWidth = iconView.getMeasuredWidth();
        			nIconViewHeight = iconView.getMeasuredHeight();
        		}
        		// The title fills the width left of the icon and gets exactly the icon's height,
        		// so both share one row.
        		titleView.measure(
        				MeasureSpec.makeMeasureSpec(nWidthSize - nIconViewWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(
								nIconViewHeight + nHeight,
								MeasureSpec.EXACTLY));
        		nHeight += nIconViewHeight;
        	}
        	
        	nHeight += verticalSpacing;
        	
            // Cell width is the inner width minus one spacing between each pair of columns, split
            // evenly: 300px inner width, 3 columns and 18px spacing give (300 - 36) / 3 = 88px.
            int nRealColumnCount = columnCount - 1;
        	int nItemCount = 0;
        	
        	int nSpacingSize = horizontalSpacing * nRealColumnCount;
        	
            for (TextView textView : itemViews) {
            	if (textView != null) {
            		textView.measure(
                    		MeasureSpec.makeMeasureSpec((nWidthSize - nSpacingSize) / columnCount, MeasureSpec.EXACTLY),
                    		nUnspecified);

            		// Height grows once per row, on the first cell of each row (counts 0, 3, 6
            		// with three columns), by that cell's height plus the spacing.
            		if (nItemCount++ % columnCount == 0) {
            			nHeight += textView.getMeasuredHeight() + verticalSpacing;
            		}
            	}
            }
        }
		
        // One trailing spacing goes below the grid whenever the cell list is not empty.
        if (itemViews.size() > 0) {
        	nHeight += verticalSpacing;
        }

        // 测量自己的宽高
        setMeasuredDimension(
        		nWidthSize + this.getPaddingLeft() + this.getPaddingRight(),
                nHeight
                + this.getPaddingTop()
                + this.getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int nPosX = 0;
		int nPosY = this.getPaddingTop();
		
		nPosX = this.getPaddingLeft();
		if (iconView != null) {
			iconView.layout(
					nPosX,
					nPosY,
					iconView.getMeasuredWidth() + nPosX,
					iconView.getMeasuredHeight() + nPosY);
			nPosX += iconView.getMeasuredWidth();
		}
		
		if (titleView != null) {
			titleView.layout(
					nPosX,
					nPosY,
					titleView.getMeasuredWidth() + nPosX,
					titleView.getMeasuredHeight() + nPosY);
			nPosY += titleView.getMeasuredHeight();
		}

		nPosY += verticalSpacing;
		nPosX = this.getPaddingLeft();

		int nRealColumnCount = columnCount - 1;
		int nSpacingSize = horizontalSpacing * nRealColumnCount;
		
		// Cells split the inner width less the spacing between columns evenly. Columns are
		// separated by the horizontal spacing.
		int nItemWidth = (r - l - this.getPaddingLeft() - this.getPaddingRight() - nSpacingSize) / columnCount;
    	int nItemCount = 0;
        for (TextView textView : itemViews) {
        	if (textView != null) {
        		textView.layout(
                		nPosX,
                		nPosY,
                		nPosX + nItemWidth,
                		nPosY + textView.getMeasuredHeight());
        		
        		// After the columnCount-th cell of a row the cursor returns to the left padding
        		// and drops by that cell's height plus spacing; otherwise it moves right by one
        		// cell and one spacing.
        		if (++nItemCount % columnCount == 0) {
        			nPosY += textView.getMeasuredHeight() + verticalSpacing;
        			nPosX = this.getPaddingLeft();
        		} else {
        			nPosX += nItemWidth + horizontalSpacing;
        		}
        	}
        }
	}
}
