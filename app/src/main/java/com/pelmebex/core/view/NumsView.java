package com.pelmebex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * 号码选择区: a grid of NumberView balls, columnCount to a row, with an optional header and a
 * description line under each ball. Tapping a ball toggles it, up to selectAmountMax selected
 * balls; balls listed in excludedIndexes are disabled while unselected.
 */
public class NumsView extends ViewGroup implements View.OnClickListener {

    public interface SelectionListener {
        /** index is the ball's position in the grid. */
        void onNumberSelected(NumberView item, int index);
    }

    /** Balls per row. */
    public int columnCount = 7;
    /** When set, the number of balls to a row, in place of columnCount. */
    public int ballCount = 0;
    /** Spacing between balls in px. */
    public int spacing;
    /** When above 0, a ball is itemWidth times its text size wide; otherwise it fills its column. */
    public float itemWidth = 0;
    /** Indexes that stay disabled while not selected (the numbers taken by the partner column). */
    public ArrayList<Integer> excludedIndexes = new ArrayList<Integer>();
    /** The partner column's selected indexes (胆码/拖码): a ball taken there is disabled here. */
    public ArrayList<Integer> selectIndexes = new ArrayList<Integer>();
    /** The row's number on a page of generated rows (bindRow). */
    public int rowNumber;

    private final ArrayList<NumberView> subItems = new ArrayList<NumberView>();
    private final ArrayList<TextView> subItemsDes = new ArrayList<TextView>();
    private LinearLayout headerLayout;
    private SelectionListener selectionListener;
    private int selectAmountMax = Integer.MAX_VALUE;
    private final Random random = new Random();
    private boolean locked;

    public NumsView(Context context) {
        super(context);
        spacing = dp(5);
    }

    public NumsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(5);
    }

    public NumsView(Context context, int columnCount, int spacing, int padding) {
        super(context);
        this.columnCount = columnCount;
        this.spacing = spacing;
        setPadding(padding, padding, padding, padding);
    }

    public static NumsView create(Context context) {
        NumsView view = new NumsView(context);
        int padding = view.dp(10);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /** The small text shown under a ball (遗漏值 and the like). */
    public static TextView createDesView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        view.setTextColor(0xFF999999);
        return view;
    }

    public static TextView createDescView(Context context, String text) {
        return createDesView(context, text);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void addNumbers(NumberView... items) {
        for (NumberView item : items) {
            if (item != null) {
                item.index = subItems.size();
                subItems.add(item);
                addView(item);
                item.setOnClickListener(this);
            }
        }
        requestLayout();
    }

    public void addSubItemDes(TextView... items) {
        for (TextView item : items) {
            if (item != null) {
                subItemsDes.add(item);
                addView(item);
            }
        }
        requestLayout();
    }

    /** Adds the balls from..to, two digits each when to is 10 or more, columnCount to a row. */
    public void setRange(int from, int to, boolean red, int columnCount) {
        this.columnCount = columnCount;
        for (int i = from; i <= to; i++) {
            String text = to >= 10 ? String.format("%02d", i) : String.valueOf(i);
            addNumbers(red ? NumberView.createRed(getContext(), text, false)
                    : NumberView.createBlue(getContext(), text, false));
        }
    }

    public void setHeader(String title, String subTitle) {
        setHeader(title, subTitle, 0, null);
    }

    /** A header line: title, sub title and, when iconRes is set, a tappable icon at its end. */
    public void setHeader(String title, String subTitle, int iconRes, View.OnClickListener iconListener) {
        if (headerLayout != null) {
            removeView(headerLayout);
        }
        headerLayout = new LinearLayout(getContext());
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        headerLayout.addView(titleView);
        TextView subTitleView = new TextView(getContext());
        subTitleView.setText(subTitle);
        subTitleView.setTextColor(0xFF999999);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subTitleView.setPadding(dp(8), 0, 0, 0);
        headerLayout.addView(subTitleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (iconRes != 0) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(iconRes);
            icon.setOnClickListener(iconListener);
            headerLayout.addView(icon, new LinearLayout.LayoutParams(dp(28), dp(28)));
        }
        addView(headerLayout);
        requestLayout();
    }

    public NumberView getSubItem(int index) {
        if (index < 0 || index >= subItems.size()) {
            return null;
        }
        return subItems.get(index);
    }

    public ArrayList<NumberView> getSubItems() {
        return subItems;
    }

    public ArrayList<TextView> getSubItemsDes() {
        return subItemsDes;
    }

    /** The texts of all balls joined. */
    public String getSubItemsString() {
        StringBuilder builder = new StringBuilder();
        for (NumberView item : subItems) {
            builder.append(item.getText());
        }
        return builder.toString();
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setSelectAmountMax(int count) {
        selectAmountMax = count;
        refreshEnable();
    }

    public void setAllNumbersClickable(boolean clickable) {
        for (NumberView item : subItems) {
            item.setClickable(clickable);
        }
    }

    @Override
    public void onClick(View v) {
        if (locked) {
            return;
        }
        if (v instanceof NumberView) {
            selectItem(((NumberView) v).index, !v.isSelected());
        }
    }

    public void selectItem(int index, boolean selected) {
        NumberView item = getSubItem(index);
        if (item == null) {
            return;
        }
        if (selected && getSelectCount() >= selectAmountMax) {
            return;
        }
        item.setSelected(selected);
        if (selected) {
            item.setEnabled(true);
        }
        refreshEnable();
        if (selectionListener != null) {
            selectionListener.onNumberSelected(item, index);
        }
    }

    /** Enables or disables one ball; a disabled ball loses its selection. */
    public void setItemEnabled(int index, boolean enabled) {
        NumberView item = getSubItem(index);
        if (item == null) {
            return;
        }
        if (!enabled) {
            item.setSelected(false);
        }
        item.setEnabled(enabled);
    }

    /** Unselected balls are disabled when the maximum is reached or when they are excluded. */
    private void refreshEnable() {
        boolean full = getSelectCount() >= selectAmountMax;
        for (int i = 0; i < subItems.size(); i++) {
            NumberView item = subItems.get(i);
            if (!item.isSelected()) {
                item.setEnabled(!full && !excludedIndexes.contains(i));
            }
        }
    }

    public int getSelectCount() {
        int count = 0;
        for (NumberView item : subItems) {
            if (item.isSelected() && item.isEnabled()) {
                count++;
            }
        }
        return count;
    }

    public ArrayList<Integer> getSelectIndexs() {
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        for (int i = 0; i < subItems.size(); i++) {
            if (subItems.get(i).isSelected()) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    /** Clears every selection and enables every ball; clearExcluded also forgets excludedIndexes. */
    public void clearSelection(boolean clearExcluded) {
        if (clearExcluded) {
            excludedIndexes.clear();
        }
        for (NumberView item : subItems) {
            item.setSelected(false);
            item.setEnabled(true);
        }
        refreshEnable();
    }

    /** Selects count balls at random, after clearing the current selection. */
    public void randomSelect(int count) {
        clearSelection(false);
        ArrayList<Integer> pool = new ArrayList<Integer>();
        for (int i = 0; i < subItems.size(); i++) {
            if (!excludedIndexes.contains(i)) {
                pool.add(i);
            }
        }
        for (int n = 0; n < count && !pool.isEmpty(); n++) {
            selectItem(pool.remove(random.nextInt(pool.size())), true);
        }
    }

    /**
     * Selects one ball at random other than lastIndex and returns its index, so that columns
     * filled one after another never repeat the previous column's pick.
     */
    public int adjustSlot(int lastIndex) {
        if (subItems.isEmpty()) {
            return lastIndex;
        }
        int index;
        do {
            index = random.nextInt(subItems.size());
        } while (index == lastIndex && subItems.size() > 1);
        selectItem(index, true);
        return index;
    }

    public void addSubItems(NumberView[] items) {
        addNumbers(items);
    }

    /** Shows or hides the description line (miss values) under the balls. */
    public void setNeedShowDes(boolean show) {
        for (TextView des : subItemsDes) {
            des.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The partner column selected (enabled false) or freed (enabled true) the ball at index; the
     * partner's selection, in selectIndexes, stays excluded here.
     */
    public void onPartnerItemChanged(int index, boolean enabled) {
        excludedIndexes = new ArrayList<Integer>(selectIndexes);
        setItemEnabled(index, enabled);
        refreshEnable();
    }

    /** A locked column ignores taps; its balls change only through code. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Selects one ball at random, after clearing this column, other than the balls the two
     * columns picked before (11 is none), and returns its index.
     */
    public int pickSlot(int leftIndex, int rightIndex) {
        clearSelection(false);
        ArrayList<Integer> pool = new ArrayList<Integer>();
        for (int i = 0; i < subItems.size(); i++) {
            if (i != leftIndex && i != rightIndex) {
                pool.add(i);
            }
        }
        if (pool.isEmpty()) {
            return rightIndex;
        }
        int index = pool.get(random.nextInt(pool.size()));
        selectItem(index, true);
        return index;
    }

    /** Marks this view as the row rowNumber of a page of generated rows. */
    public void bindRow(int rowNumber, java.util.HashMap<Integer, com.pelmebex.common.model.Ball> picked) {
        this.rowNumber = rowNumber;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        subItems.clear();
        subItemsDes.clear();
        headerLayout = null;
    }

    private int itemSize(int width) {
        int columns = Math.max(1, ballCount > 0 ? ballCount : columnCount);
        if (itemWidth > 0 && !subItems.isEmpty()) {
            return (int) (subItems.get(0).getTextSize() * itemWidth);
        }
        return Math.max(0, (width - spacing * (columns - 1)) / columns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int columns = Math.max(1, ballCount > 0 ? ballCount : columnCount);
        int own = getPaddingLeft() + getPaddingRight() + columns * dp(34) + spacing * (columns - 1);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = own;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST && itemWidth <= 0) {
            // a wrap_content row leaves the room beside it (the 更多 icon) to its siblings
            width = Math.min(width, own);
        }
        int inner = width - getPaddingLeft() - getPaddingRight();
        int size = itemSize(inner);
        if (itemWidth > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int count = Math.min(columns, Math.max(1, subItems.size()));
            width = Math.min(width, getPaddingLeft() + getPaddingRight() + count * size + spacing * (count - 1));
        }
        int height = getPaddingTop() + getPaddingBottom();
        if (headerLayout != null) {
            headerLayout.measure(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height += headerLayout.getMeasuredHeight() + spacing;
        }
        int desHeight = 0;
        for (TextView des : subItemsDes) {
            if (des.getVisibility() == View.GONE) {
                continue;
            }
            des.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            desHeight = Math.max(desHeight, des.getMeasuredHeight());
        }
        for (NumberView item : subItems) {
            item.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        }
        int rows = (subItems.size() + columns - 1) / columns;
        if (rows > 0) {
            height += rows * (size + desHeight) + (rows - 1) * spacing;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = Math.max(1, ballCount > 0 ? ballCount : columnCount);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (headerLayout != null) {
            headerLayout.layout(left, top, left + headerLayout.getMeasuredWidth(), top + headerLayout.getMeasuredHeight());
            top += headerLayout.getMeasuredHeight() + spacing;
        }
        int size = subItems.isEmpty() ? 0 : subItems.get(0).getMeasuredWidth();
        int desHeight = 0;
        for (TextView des : subItemsDes) {
            if (des.getVisibility() == View.GONE) {
                continue;
            }
            desHeight = Math.max(desHeight, des.getMeasuredHeight());
        }
        for (int i = 0; i < subItems.size(); i++) {
            int x = left + (i % columns) * (size + spacing);
            int y = top + (i / columns) * (size + desHeight + spacing);
            subItems.get(i).layout(x, y, x + size, y + size);
            if (i < subItemsDes.size()) {
                subItemsDes.get(i).layout(x, y + size, x + size, y + size + desHeight);
            }
        }
    }
}
