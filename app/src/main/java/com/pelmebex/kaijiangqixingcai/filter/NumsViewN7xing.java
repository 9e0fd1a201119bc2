/*
 * Lays out number balls in a grid of columnCount columns, optionally under a header and with a
 * caption below each ball, and keeps their selection within a maximum count. A tap on a ball goes
 * through onClick to selectItem. selectItem toggles the ball, then either disables every
 * unselected ball once the maximum is reached or re-enables them, and finally notifies the
 * SelectionListener. Each ball gets its index from its order in addNumbers, and captions pair with
 * balls by list position. onMeasure forces each ball to a square of itemSize and adds up the row
 * heights; onLayout then places the balls row by row.
 */
package com.pelmebex.kaijiangqixingcai.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.kaijiangqixingcai.R;

import java.util.ArrayList;

/**
 * 数字的容器类
 */
public class NumsViewN7xing extends ViewGroup implements View.OnClickListener {
	/**
	 * 按钮选中数事件
	 */
	public interface SelectionListener {
		/**
		 * index is the ball's position among the balls in the order they were added.
		 */
		void onNumberSelected(NumberViewN7xing item, int index);
	}
	
	/**
	 * The header views are public and set from outside. When headerLayout is set, onMeasure also
	 * reads titleView's text size, so both must be set together.
	 */
	public LinearLayout headerLayout;
	/**
	 * 标题
	 */
	public TextView titleView;
	/**
	 * 描述
	 */
	public TextView desView;
	
	private SelectionListener selectionListener;
	
	/**
	 * The balls in the order they were added; each ball's index field equals its position here.
	 * removeAllViews empties this list together with the child views.
	 */
	private ArrayList<NumberViewN7xing> subItems = new ArrayList<NumberViewN7xing>();
	/**
	 * Caption i belongs to ball i. If this list is shorter than the ball list, the remaining balls
	 * simply get no caption.
	 */
	private ArrayList<TextView> subItemsDes = new ArrayList<>();
	/**
	 * refreshEnable reads this as indexes into subItems, and reset(true) clears it. No method in
	 * this class adds to it.
	 */
	public ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
	
	/**
	 * Must be above zero. onMeasure and onLayout take remainders by it, and onLayout divides by
	 * it.
	 */
	public int columnCount = 6;
	/**
	 * In pixels. initView sets it to 5dp, and the constructors that take a spacing argument then
	 * overwrite it with that argument.
	 */
	public int itemSpacing = 5; // px
	/**
	 * onMeasure adds the title text size times this ratio, plus the header's vertical padding, to
	 * the total height.
	 */
	public float titleHeightRatio = 2f;
	private boolean showDes = false; // 是否显示描述文字
	private int textPadding = 16;
	
	/**
	 * 为true时按固定间距排列
	 */
	public boolean spacedLayout = false;
	/**
	 * 居中布局
	 */
	public boolean centerLayout = false;

	/**
	 * 最大可选择个数，默认为999999999(即不限)
	 */
	private int selectAmountMax = 999999999;
	
	/**
	 * The padding is in pixels and applies to all four sides.
	 */
	public NumsViewN7xing(Context context, int columnCount, int itemSpacing,
			int padding) {
		super(context);
		initView(context);
		this.columnCount = columnCount;
		this.itemSpacing = itemSpacing;
		this.setPadding(padding, padding, padding, padding);
	}

	public NumsViewN7xing(Context context, int columnCount, int itemSpacing,
			int padding, float titleHeightRatio) {
		super(context);
		initView(context);
		this.columnCount = columnCount;
		this.itemSpacing = itemSpacing;
		this.titleHeightRatio = titleHeightRatio;
		this.setPadding(padding, padding, padding, padding);
	}
	
    public NumsViewN7xing(Context context) {
        super(context);
        initView(context);
    }

    public NumsViewN7xing(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NumsViewN7xing(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    private void initView(Context context) {
    	// Both values become dp-based pixel sizes here, which is why every constructor calls this
    	// before applying its own arguments.
    	itemSpacing = LotteryUtil.dpToPx(context, 5f);
    	textPadding = LotteryUtil.dpToPx(context, 16f);
    }
    
    /**
     * 添加数字球
     */
    public void addNumbers(NumberViewN7xing... items) {
    	// Null entries are skipped and take no index, so indexes stay contiguous. Each ball gets
    	// this container as its click listener, which routes taps to selectItem.
    	for (NumberViewN7xing numberView : items) {
			if (numberView != null) {
				numberView.index = this.subItems.size();
				subItems.add(numberView);
				this.addView(numberView);
				numberView.setOnClickListener(this);
			}
		}
		this.requestLayout();
    }

	public void addSubItemsDes(TextView... subItemsDes) {
		// Captions are paired with balls by the order they are added here, so add them in ball
		// order.
		for (TextView des : subItemsDes) {
			if(des != null) {
				des.setTextColor(getResources().getColor(R.color.gray4));
				this.subItemsDes.add(des);
				this.addView(des);
			}
		}
		this.requestLayout();
	}
    
    /**
     * 获取子数字
     */
    public NumberViewN7xing getSubItem(int index) {
    	// Returns null for an out-of-range index instead of throwing.
    	if (index < 0 || index >= subItems.size()) {
    		return null;
    	}
    	return subItems.get(index);
    }
    
	/**
	 * 返回数字集合，注意返回的是内部对象!
	 */
	public ArrayList<NumberViewN7xing> getSubItems() {
		return subItems;
	}

	public ArrayList<TextView> getSubItemsDes() {
		return subItemsDes;
	}

	/**
	 * 清除选择
	 */
	public void clearSelection() {
		// Only the selected flag changes. Enabled states, selectedIndexes and the listener are not
		// touched.
		for (NumberViewN7xing item : subItems) {
			item.setSelected(false);
		}
	}
	
	/**
	 * 设置未选下球的可选性
	 * 
	 * @param selected 是否可被选
	 */
    public void setUnselectedNumsEnable(boolean selected) {
        if (getSubItems().size() > 0) {
            ArrayList<NumberViewN7xing> subViews = getSubItems();
            for (int i = 0; i < subViews.size(); i++) {
                NumberViewN7xing numberView = getSubItems().get(i);
                // 只更新未选择的
                if (numberView != null && !numberView.isSelected()) {
                    numberView.setEnabled(selected);
                }
            }
        }
    }

	/**
	 * 根据是否选择刷新按钮状态
	 */
    public void refreshEnable() {
    	// 首先更新未选择球状态
    	setUnselectedNumsEnable(true);
    	
    	// 然后更新已选球状态
    	ArrayList<Integer> indexes = selectedIndexes;
    	// After the blanket enable above, balls listed in selectedIndexes that are not currently
    	// selected are disabled again. An index outside subItems throws from get.
    	for (int i = 0; i < indexes.size(); i++) {
            NumberViewN7xing numberView = subItems.get(indexes.get(i));
            // 只更新未选择的
            if (numberView != null && !numberView.isSelected() ) {
                numberView.setEnabled(false);
            }
        }
    }
    
    /***
     * 全部变为可选 
     */
	public void enableAll() {
		for (NumberViewN7xing item : subItems) {
			if (item != null) {
				item.setEnabled(true);
			}
		}
	}
	
	/**
	 * 是否屏蔽所有点击事件，屏蔽后 不会出现选中和未选中效果
	 */
	public void setAllNumbersClickable(boolean change) {
		for (NumberViewN7xing numberView : subItems) {
			if (numberView != null) {
				numberView.setClickable(change);
			}
		}
	}
	
	/**
	 * 设置最大选择数目，默认为999999999(即不限)
	 */
	public void setSelectAmountMax(int count) {
		selectAmountMax = count;
	}
	
	/**
	 * 获取最大选择数目，默认为999999999(即不限)
	 */
	public int getSelectAmountMax() {
		return selectAmountMax;
	}
	
	/**
	 * 按索引选择某个选项
	 */
	public void selectItem(int index, boolean selected) {
		// An out-of-range index is ignored, and the listener is not called.
		if ((index < 0) || (index >= subItems.size())) {
			return;
		}
		NumberViewN7xing item = getSubItems().get(index);
		item.setSelected(selected);
		
		// 这里只要选中就亮,未选中按功能需求来
		if (selected) {
			// 有些球可能原来是禁止了的
			item.setEnabled(true);
		}
		// getSelectCount counts only balls that are both selected and enabled. Example: with a
		// maximum of 3, selecting a third ball gives 3 >= 3, so every unselected ball is disabled.
		// Deselecting one drops the count to 2, and refreshEnable enables them again.
		if(getSelectCount() >= selectAmountMax){
			setUnselectedNumsEnable(false);
		}else{
			refreshEnable();
		}
		// The listener runs after the enabled states are updated. It runs for both selecting and
		// deselecting, including the calls made by randomSelect and onClick.
		if (selectionListener != null) {
			selectionListener.onNumberSelected(item, index);
		}
	}
	
	/**
	 * @return 被选中且可用的数目
	 */
	public int getSelectCount() {
		int retCount = 0;
		ArrayList<NumberViewN7xing> subviews = getSubItems();
		for (NumberViewN7xing num : subviews) {
			if (num.isSelected() && num.isEnabled()) {
				retCount ++;
			}
		}
		return retCount;
	}
	
	/**
	 * @return 当前已选数字
	 */
	public ArrayList<Integer> getSelectNums() {
		ArrayList<Integer> retChecked = new ArrayList<>();
		ArrayList<NumberViewN7xing> subviews = getSubItems();
		int iSize = subviews.size();
		for (int i = 0; i < iSize; i++) {
			NumberViewN7xing num = subviews.get(i);
			if (num != null && num.isSelected()) {
				// Each ball's label is parsed as an integer, so a two-digit label like 05 gives 5.
				// A label that is not a number throws NumberFormatException.
				retChecked.add(Integer.valueOf(num.getText().toString()));
			}
		}
		return retChecked;
	}
	
	/**
	 * @return 当前已选索引
	 */
	public ArrayList<Integer> getSelectIndexs() {
		ArrayList<NumberViewN7xing> subviews = getSubItems();
		int iSize = subviews.size();
		ArrayList<Integer> retChecked = new ArrayList<>();
		for (int i = 0; i < iSize; i++) {
			NumberViewN7xing num = subviews.get(i);
			if (num != null && num.isSelected()) {
				// These are positions in subItems, which match each ball's index field.
				retChecked.add(i);
			}
		}
		return retChecked;
	}
	
    /**
     * @return 当前已选可用数字
     */
    public ArrayList<Integer> getEnableSelectNums() {
        ArrayList<NumberViewN7xing> subviews = getSubItems();
        int iSize = subviews.size();
	    ArrayList<Integer> retChecked = new ArrayList<>();
        for (int i = 0; i < iSize; i++) {
            NumberViewN7xing num = subviews.get(i);
            // Same as getSelectNums, but a ball greyed out by the maximum or by refreshEnable is
            // left out.
            if (num != null && num.isSelected() && num.isEnabled()) {
            	retChecked.add(Integer.valueOf(num.getText().toString()));
            }
        }
        return retChecked;
    }
    
	@Override
	public void removeAllViews() {
		// Both lists are emptied as well, so they stay in step with the children. selectedIndexes
		// and the header references are kept.
		super.removeAllViews();
		subItems.clear();
		subItemsDes.clear();
	}

	public void setNeedShowDes(boolean isShow) {
		showDes = isShow;
		requestLayout();
	}
	
	public void setTitle(String title) {
		// A null or empty title leaves the current text and visibility unchanged.
		if(titleView != null && !TextUtils.isEmpty(title)) {
			titleView.setText(title);
			titleView.setTextColor(getResources().getColor(R.color.black));
			titleView.setVisibility(VISIBLE);
		}
	}

	public void setTitleFlag(int resId) {
		// Any exception, such as a missing drawable or a titleView that was never set, is only
		// printed.
		try {
			titleView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId), null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDes(String des) {
		if(desView != null && !TextUtils.isEmpty(des)) {
			desView.setText(des);
			desView.setVisibility(VISIBLE);
		}
	}

	public void setDesFlag(int resId) {
		try {
			desView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(resId), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void randomSelect(int count) {
		// Does nothing when count exceeds the number of balls. Otherwise it re-enables and
		// deselects every ball while keeping selectedIndexes. It then selects the indexes returned
		// by LotteryUtil.randomUniqueNumbers, one by one through selectItem, so the maximum and
		// the listener both apply.
		if (count <= subItems.size()) {
			reset(false);
			ArrayList<Integer> indexs = LotteryUtil.randomUniqueNumbers(count,
					0, subItems.size(), true);
			for (int i = 0; i < indexs.size(); i++) {
				selectItem(indexs.get(i), true);
			}
		}
	}

	/**
	 * 重置
	 * 
	 * @param clearIndexes 是否同时清空selectedIndexes
	 */
	public void reset(boolean clearIndexes) {
		// Every ball is enabled first and then deselected; neither step calls the listener.
		enableAll();
		clearSelection();
		if (clearIndexes) {
			selectedIndexes.clear();
		}
	}

	/**
	 * 添加一排数字(二位)
	 * 
	 * @param from（开始号码）
	 * @param to（结束号码）
	 * @param formatTwoDigits（是否时间二位，如01,02,03,04，如不需要只传入false）
	 * @param redBall
	 *            是否红球
	 */
    public void addRange(int from, int to, float circleScale, boolean redBall,
                         int textSize, boolean formatTwoDigits) {
        String number;
        int i = from;
        // Both ends are included: 1 to 7 adds seven balls, and a from greater than to adds none.
        // Each ball goes through addNumbers separately, so each one requests a layout.
        while (i <= to) {
            if (redBall) {
                number = formatTwoDigits ? LotteryUtil.formatTwoDigits(i) : (i + "");
                addNumbers(NumberViewN7xing
                        .createRed(getContext(),
                        		number,
                                circleScale, false, textSize));
            } else {
                number = formatTwoDigits ? LotteryUtil.formatTwoDigits(i) : (i + "");
                addNumbers(NumberViewN7xing
                        .createBlue(getContext(),
                        		number,
                                circleScale, false, textSize));
            }
            i++;
        }
    }
    
    // 行间距
    int rowSpacing = LotteryUtil.dpToPxInt(getContext(), 8f);
	/**
	 * The side of each ball in pixels (30dp). onMeasure forces every ball to exactly this square,
	 * so a ball's own circleSize does not decide its bounds.
	 */
	public int itemSize = LotteryUtil.dpToPxInt(getContext(), 30f);
    
	@Override
	public void onClick(View v) {
		// Only balls toggle on click. The new state is the opposite of the current one, and it
		// goes through selectItem.
		if (v instanceof NumberViewN7xing) {
			int index = ((NumberViewN7xing) v).index;
			selectItem(index, !v.isSelected());
		}
	}
	
	// 选择按钮监听事件
	public void setSelectionListener(SelectionListener listener) {
		this.selectionListener = listener;
	}

	/**
	 * 选中或未选中
	 */
    public void setCheck(boolean check) {
        // Sets every ball's selected flag directly. This skips the maximum check, the enabled
        // updates and the listener.
        for (NumberViewN7xing item : subItems) {
            item.setSelected(check);
        }
    }

    public String getSubItemsString() {
        // Joins the ball labels with no separator; labels 1, 2 and 3 give "123".
        String result = "";
        if (subItems == null) {
            return result;
        }
        StringBuilder buffer = new StringBuilder();
        int size = subItems.size();
        for (int i = 0; i < size; i++) {
            buffer.append(subItems.get(i).getText());
        }
        result = buffer.toString();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Two containers are equal when their joined label strings are non-empty and identical.
        return o instanceof NumsViewN7xing
                && !TextUtils.isEmpty(getSubItemsString())
                && getSubItemsString().equals(
                        ((NumsViewN7xing) o).getSubItemsString());
    }

    @Override
    public int hashCode() {
        // Built from the same joined string as equals, so equal containers share a hash.
        return getSubItemsString().hashCode();
    }
	
	// 高度为header高度加上每行数字球和描述的高度,再加上内边距
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec's size minus the horizontal padding, resolved against the spec's mode.
		int widthSize = resolveSize(
				MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
						- getPaddingRight(),
				widthMeasureSpec);
		int resultWidth = widthSize;
		// 第一次需要加上header的距离
		int resultHeight = 0;
		// 有header时加上header的高度
		if (headerLayout != null) {
			// The height reserved for the header uses titleHeightRatio, while the header itself is
			// measured at exactly twice the title size. The two match only when the ratio is 2.
			resultHeight += (int) (titleView.getTextSize() * titleHeightRatio)
					+ headerLayout.getPaddingTop()
					+ headerLayout.getPaddingBottom();
			
			int headerHeight = (int) (titleView.getTextSize() * 2.0f)
					+ headerLayout.getPaddingTop()
					+ headerLayout.getPaddingBottom();
			headerLayout.measure(
					MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
		}
		
		int iSize = subItems.size();
		int maxItemsHeight = -1;
		for (int i = 0; i < iSize; i++) {
			NumberViewN7xing view = subItems.get(i);
			
			// Every ball is forced to the same itemSize square, so maxItemsHeight becomes itemSize
			// as soon as one ball is measured.
			int finalCircleSize = itemSize;
			
			if (view != null) {
				view.measure(
						MeasureSpec.makeMeasureSpec(finalCircleSize, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(finalCircleSize, MeasureSpec.EXACTLY));
				if (finalCircleSize > maxItemsHeight) {
					maxItemsHeight = finalCircleSize;
				}
			}

			int desHeight = 0;
			if (subItemsDes.size() > i) {
				TextView desView = subItemsDes.get(i);
				if (desView != null) {
					if (showDes) {
						desHeight = (int) (desView.getTextSize() * 1.5f);
						desView.measure(
							MeasureSpec.makeMeasureSpec(finalCircleSize, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(desHeight, MeasureSpec.EXACTLY));
					} else {
						// Hidden captions are measured at 0 × 0 so they take no space.
						desView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
					}
				}
			}
			
			// Height is added once per row, at the row's first ball: index 0, columnCount, 2 ×
			// columnCount and so on. Example: 10 balls in 6 columns add at i = 0 and i = 6, giving
			// two rows. The caption height used is that of each row's first ball.
			if (i % columnCount == 0) {
				resultHeight += desHeight + maxItemsHeight + rowSpacing;
			}
		}
		if (headerLayout != null) {
			resultHeight += headerLayout.getPaddingTop()+ headerLayout.getPaddingBottom();
		}
		// 加入内边距
		resultHeight += getPaddingTop() + getPaddingBottom();
		
		setMeasuredDimension(resultWidth, resultHeight);
	}
	
	// 先摆放header,再按列数逐行摆放数字球和描述
	@Override
	protected void onLayout(boolean b, int l, int t, int r, int b1) {
		// The column width. Example: 360 px across 6 columns gives 60 px per column.
		int widthSize = getWidth() / columnCount;
		
		int top = getPaddingTop(), left = getPaddingLeft();
		int rowCount = 0, maxItemsHeight = -1;
		
		// 移动游标位置覆盖起始位置
		if (headerLayout != null) {
			// The header gets its measured height plus its bottom padding, and the cursor moves
			// below it before any ball is placed.
			int headHeight = headerLayout.getMeasuredHeight() + headerLayout.getPaddingBottom();
			headerLayout.layout(left, top + headerLayout.getPaddingTop(),
					getMeasuredWidth() - getPaddingRight(),
					top + headHeight);
			top += headHeight;
		}
		
		int iSize = subItems.size();
		for (int i = 0; i < iSize; i++) {
			NumberViewN7xing numberView = subItems.get(i);
			int viewWidth = 0;
			int viewHeight = 0;
			
			if (numberView != null) {
				viewWidth = numberView.getMeasuredWidth();
				viewHeight = numberView.getMeasuredHeight();
				
				if (viewHeight > maxItemsHeight) {
					maxItemsHeight = viewHeight;
				}
				
				// Every ball is shifted by half of what remains after columnCount − 1 column
				// widths and one ball width. Example: r − l = 360 with 6 columns of 60 and a 45 px
				// ball gives (360 − 300 − 45) / 2 = 7 px.
				if (centerLayout) {
					numberView.layout(left
							+ (r - l - (columnCount - 1) * widthSize - viewWidth)
							/ 2,
							top
									+ (maxItemsHeight - viewHeight)
									/ 2, left + (r - l - (columnCount - 1) * widthSize - viewWidth)
							/ 2 + viewWidth, top + maxItemsHeight);
				} else {
					// Each ball is centered vertically within the tallest ball height seen so far.
					numberView.layout(left, top + (maxItemsHeight - viewHeight) / 2,
							left + viewWidth, top + maxItemsHeight);
				}
			}
			
			int desHeight = 0;
			// The caption starts right under the ball and takes the ball's width.
			int desY = top + viewHeight;
			if (subItemsDes.size() > i) {
				TextView desView = subItemsDes.get(i);
				if (desView != null) {
					if (showDes) {
						desHeight = desView.getMeasuredHeight();
						desView.layout(left, desY, left + viewWidth, desY + desHeight);
					} else {
						// Hidden captions are placed at zero bounds so nothing of them shows.
						desView.layout(0, 0, 0, 0);
					}
				}
			}
			
			// rowCount counts balls, not rows. When a row fills, the cursor moves down by the
			// ball, caption and row spacing, and returns to the left padding.
			rowCount++;
			if (rowCount % columnCount == 0) {
				top += desHeight + maxItemsHeight + rowSpacing;
				left = getPaddingLeft();
			} else {
				// In spaced mode each ball is followed by itemSpacing. Otherwise balls step by a
				// full column width, whatever the ball's own width.
				if (spacedLayout) {
					left += itemSpacing + viewWidth;
				} else {
					// 每次都累加bounds
					left += widthSize;
				}
			}
		}
	}
	
}
