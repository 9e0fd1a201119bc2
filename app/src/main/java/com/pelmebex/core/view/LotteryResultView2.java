/*
 * Rebuilds its children from a result on each setLotteryResult, choosing balls or text cells by
 * the result's type, then places them itself on a grid of equal square cells. onMeasure and
 * onLayout share one per-row formula, so the rows measured are the rows laid out. Cell size and
 * spacing are read in dp at every measure, which is why their setters request a layout. Text sizes
 * are read only while the children are created.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.pelmebex.common.lotteryopen.lotteryresult.CharacterLotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedBlueLotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;

/**
 * The drawn numbers of one result: red then blue balls for ball lotteries, plain number cells
 * for character lotteries, wrapped onto as many rows as the width needs. Sizes are in dp (text
 * sizes in sp) and apply to the next setLotteryResult.
 */
public class LotteryResultView2 extends ViewGroup {

    /**
     * Per-view values in dp or sp, changed by the setters below.
     */
    private int DEFAULT_CELLS_SIZE = 30;
    private int DEFAULT_BALL_TEXT_SIZE = 15;
    private int DEFAULT_NOBALL_TEXT_SIZE = 20;
    private int DEFAULT_HORIZONTAL_CELL_SPACING = 5;
    private int DEFAULT_VERTICAL_CELL_SPACING = 5;
    private int CHARACTER_HORIZONTAL_CELL_SPACING = 8;

    /**
     * Set by setLotteryResult and read by horizontalSpacing, so character cells get the wider gap.
     */
    private boolean characterCells;

    public LotteryResultView2(Context context) {
        super(context);
    }

    public LotteryResultView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLotteryResult(LotteryResult result) {
        removeAllViews();
        // A result of none of the three types, or null, clears the view and leaves it empty.
        characterCells = result instanceof CharacterLotteryResult;
        if (result instanceof RedBlueLotteryResult) {
            addBalls(((RedBlueLotteryResult) result).redNumbers, true);
            addBalls(((RedBlueLotteryResult) result).blueNumbers, false);
        } else if (result instanceof RedOnlyLotteryResult) {
            addBalls(((RedOnlyLotteryResult) result).numbers, true);
        } else if (result instanceof CharacterLotteryResult) {
            addCells(((CharacterLotteryResult) result).mainNums, 0xFFD91D36);
            addCells(((CharacterLotteryResult) result).extraNums, 0xFF1E7FD9);
        }
        requestLayout();
    }

    /** Cell size, horizontal and vertical spacing in dp. */
    public void setBallLayout(int cellSize, int horizontalSpacing, int verticalSpacing) {
        DEFAULT_CELLS_SIZE = cellSize;
        DEFAULT_HORIZONTAL_CELL_SPACING = horizontalSpacing;
        DEFAULT_VERTICAL_CELL_SPACING = verticalSpacing;
        requestLayout();
    }

    private void addBalls(String[] numbers, boolean red) {
        if (numbers == null) {
            return;
        }
        for (String number : numbers) {
            // Balls are created selected so they draw filled, and are made unclickable.
            NumberView ball = red ? NumberView.createRed(getContext(), number, true)
                    : NumberView.createBlue(getContext(), number, true);
            ball.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_BALL_TEXT_SIZE);
            ball.setClickable(false);
            addView(ball);
        }
    }

    private void addCells(String[] numbers, int color) {
        if (numbers == null) {
            return;
        }
        for (String number : numbers) {
            NumberView cell = NumberView.createText(getContext(), number);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_NOBALL_TEXT_SIZE);
            cell.setTextColor(color);
            // Fake bold thickens the digits through the paint without needing a bold typeface.
            cell.getPaint().setFakeBoldText(true);
            addView(cell);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5 + 0.5, giving 8.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private int horizontalSpacing() {
        return dp(characterCells ? CHARACTER_HORIZONTAL_CELL_SPACING : DEFAULT_HORIZONTAL_CELL_SPACING);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = dp(DEFAULT_CELLS_SIZE);
        int hSpace = horizontalSpacing();
        int vSpace = dp(DEFAULT_VERTICAL_CELL_SPACING);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Every child is forced to exactly size by size, whatever its text, so the grid
            // arithmetic below holds.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        }
        int natural = getPaddingLeft() + getPaddingRight() + (count == 0 ? 0 : count * size + (count - 1) * hSpace);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? natural
                : MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : Math.min(natural, MeasureSpec.getSize(widthMeasureSpec));
        // n cells need n*size + (n-1)*hSpace, so adding one gap to the inner width and dividing by
        // size + hSpace counts the cells that fit. Example at density 2: size 60, gap 10 and inner
        // width 300 give 310 / 70 = 4 per row. At least one cell goes on each row, even when none
        // fits.
        int perRow = Math.max(1, (width - getPaddingLeft() - getPaddingRight() + hSpace) / (size + hSpace));
        // Rows are rounded up: 7 cells at 4 per row take 2 rows, which are 120 + 10 = 130 pixels
        // tall plus padding.
        int rows = count == 0 ? 0 : (count + perRow - 1) / perRow;
        int height = getPaddingTop() + getPaddingBottom() + (rows == 0 ? 0 : rows * size + (rows - 1) * vSpace);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = dp(DEFAULT_CELLS_SIZE);
        int hSpace = horizontalSpacing();
        int vSpace = dp(DEFAULT_VERTICAL_CELL_SPACING);
        // Recomputed from the final width with the same formula, rather than passed on from
        // onMeasure.
        int perRow = Math.max(1, (getWidth() - getPaddingLeft() - getPaddingRight() + hSpace) / (size + hSpace));
        for (int i = 0; i < getChildCount(); i++) {
            // Child i goes to column i % perRow and row i / perRow, filling each row left to
            // right.
            int x = getPaddingLeft() + (i % perRow) * (size + hSpace);
            int y = getPaddingTop() + (i / perRow) * (size + vSpace);
            getChildAt(i).layout(x, y, x + size, y + size);
        }
    }

    public int getDEFAULT_CELLS_SIZE() {
        return DEFAULT_CELLS_SIZE;
    }

    public void setDEFAULT_CELLS_SIZE(int value) {
        DEFAULT_CELLS_SIZE = value;
        requestLayout();
    }

    /**
     * Text sizes trigger no layout: they take effect only on the next setLotteryResult, which
     * creates the children.
     */
    public void setDEFAULT_BALL_TEXT_SIZE(int value) {
        DEFAULT_BALL_TEXT_SIZE = value;
    }

    public int getDEFAULT_NOBALL_TEXT_SIZE() {
        return DEFAULT_NOBALL_TEXT_SIZE;
    }

    public void setDEFAULT_NOBALL_TEXT_SIZE(int value) {
        DEFAULT_NOBALL_TEXT_SIZE = value;
    }

    public void setDEFAULT_HORIZONTAL_CELL_SPACING(int value) {
        DEFAULT_HORIZONTAL_CELL_SPACING = value;
        requestLayout();
    }

    public void setDEFAULT_VERTICAL_CELL_SPACING(int value) {
        DEFAULT_VERTICAL_CELL_SPACING = value;
        requestLayout();
    }

    public int getCHARACTER_HORIZONTAL_CELL_SPACING() {
        return CHARACTER_HORIZONTAL_CELL_SPACING;
    }

    public void setCHARACTER_HORIZONTAL_CELL_SPACING(int value) {
        CHARACTER_HORIZONTAL_CELL_SPACING = value;
        requestLayout();
    }
}
