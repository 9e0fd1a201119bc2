/*
 * Draws a table of lottery results and lets the user mark it up with freehand strokes, straight
 * and bent lines, rectangles, ovals, cell dots and text-placement taps. onTouchEvent builds the
 * gesture in progress in currentPath and touchPoints. On ACTION_UP, commitStroke snapshots that
 * gesture, with a copy of the current paint, into a Stroke, and for single taps it works out which
 * table cell was hit. onDraw repaints everything from state each time: background bands and grid
 * lines sized by onSizeChanged, the committed strokes in order, a preview of the live gesture,
 * then issue numbers, drawn numbers and row sums, turning a number white where a filled dot sits
 * under it. results must hold RedOnlyLotteryResult items, and setTheme must run before the first
 * draw that has results, since the colour resource fields start at 0.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.core.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch handling calls parentScroll on every event, so parentScroll must be assigned before the
 * view receives touches. All layout fields stay 0 until the first onSizeChanged.
 */
public class SketchView extends View {

    private float downX;
    private float downY;
    private int theme;
    private int bgColorRes1;
    private int bgColorRes2;
    private int textColorRes1;
    private int textColorRes2;
    private int borderColorRes;
    private long downTime;   // 记录点下的时间，区分时短按和长按
    /**
     * Reset to 0 on DOWN, so a press released with no MOVE counts as a 0 ms hold.
     */
    private long holdTime;   // 按下到移动的时长，用于区分点击和长按
    private float viewWidth;
    private float viewHeight;
    private float leftMargin;    // 期号所在列的宽度
    /**
     * Fraction of the view width given to the middle number columns in the large and small
     * layouts. The four ratios of each layout add up to 1 (large 0.128+0.086+0.489+0.297, small
     * 0.158+0.124+0.580+0.138), so the columns span the full width. These two are public static
     * and shared by every instance, so changing either affects every view at its next
     * onSizeChanged and can break that sum.
     */
    public static float largeRatio = 0.489f;
    public static float smallRatio = 0.580f;
    /**
     * Width fractions for the issue, sum and right blocks of the large layout; onSizeChanged
     * splits the large right block into 3 columns.
     */
    private final float largeLeftRatio = 0.128f;
    private final float largeNumberRatio = 0.086f;
    private final float largeRightRatio = 0.297f;
    private final float smallLeftRatio = 0.158f;
    private final float smallNumberRatio = 0.124f;
    private final float smallRightRatio = 0.138f;
    /**
     * Inset in pixels on each side of a cell. Dot marks are sized as the cell width minus
     * 2*textPadding, for example 145 - 16 = 129.
     */
    private final float textPadding = 8;

    /**
     * Pen width applied to paint in DRAW mode. initPaint sets it to 5.
     */
    private float penSize;
    private float eraserSize;      // 橡皮擦的尺寸，在非DRAW模式时使用

    private float numberColumnWidth;       // 数字汇总列的宽度
    private float middleColumnWidth;       // 数字展示列的宽度(center)
    private float rightColumnWidth;        // 数字展示列的宽度(right)
    /**
     * Nothing in this class changes it. rowHeight is middleColumnWidth / 4, so with 4 columns each
     * middle cell is square.
     */
    private int columnCount = 4;             // 有多少个数字展示列
    /**
     * Set to 3 in the large layout and 1 in the small one by onSizeChanged.
     */
    private int rightColumnCount = 0;
    private int rowHeight;                  // 行高

    /**
     * The gesture in progress. It is created on DOWN, then reset and set to null on UP, so the
     * preview in drawContent runs only while a finger is down.
     */
    private Path currentPath;
    /**
     * Previous accepted touch position. CURVE uses it as the quad control point, and commitStroke
     * compares it with downX/downY to decide whether a TEXT press moved.
     */
    private float lastX, lastY;
    /**
     * Rows of the table in draw order. Each element is cast to RedOnlyLotteryResult, and row i
     * shows results.get(i).issue and .numbers. The number count of results.get(0) decides how many
     * columns taps and dots are matched against. When the list is empty, drawContent draws nothing
     * at all, strokes included.
     */
    public ArrayList results = new ArrayList<RedOnlyLotteryResult>();
    //笔
    private Paint paint;
    private Xfermode eraserXfermode;         // 橡皮擦的混合模式，完全清除

    /**
     * In STRAIGHT, INTELLIGENT and the block/circle modes it holds exactly two points after any
     * qualifying move: the down point and the current one.
     */
    private List<Point2> touchPoints;        // touch的轨迹，即笔画由哪些点组成，如果长度等于1，则认为是点击事件
    /**
     * Every stored commit sets it true, and undo sets it false when the list becomes empty;
     * clear() leaves it unchanged. In ERASER mode it gates both CURVE redraws and the commit on
     * UP, so erasing records nothing until some stroke has been committed.
     */
    private boolean hasChanges;              // 是否有已提交的笔画
    /**
     * Static, so it is shared by every SketchView, and setCallback on any view replaces it for
     * all. onChanged calls are null-checked, while onTextPlaced and onTextRemoved calls assume a
     * listener is set.
     */
    public static Listener listener;
    private Mode mode;
    private PenMode penMode;
    /**
     * True from DOWN until the first shape-mode MOVE. It lets that first move extend the moveTo
     * made on DOWN instead of resetting the path.
     */
    private boolean pendingStart;
    /**
     * Read only in onSizeChanged, so a change made after layout takes effect only when the size
     * changes again.
     */
    public boolean large;
    /**
     * Copied into each committed dot: 0 filled circle, 1 outlined circle, 2 filled square, 3
     * outlined square. drawContent draws no mark for other values.
     */
    private int pointType = 0;                // 点的样式type
    /**
     * Copied into each INTELLIGENT stroke. 0 or any other value selects which bounding-box corner
     * the curve bends toward.
     */
    private int trendType = 0;                // 智能画笔的曲线趋势
    /**
     * Committed strokes in the order they were made. drawContent replays them in that order, so
     * later strokes, eraser strokes included, draw over earlier ones.
     */
    private ArrayList<Stroke> strokes;       // 笔画，包括画线和打点
    /**
     * undo appends every removed stroke here except TEXT markers.
     */
    private ArrayList<Stroke> undoneStrokes;

    /**
     * The enclosing ScrollView. onTouchEvent sets whether it may intercept on every event.
     */
    public ScrollView parentScroll;

    /**
     * Defaults to DRAW mode with the CURVE pen. initPaint sets a pen width of 5 and an eraser
     * width of 40.
     */
    public SketchView(Context context) {
        super(context);
        strokes = new ArrayList<Stroke>();
        undoneStrokes = new ArrayList<Stroke>();
        touchPoints = new ArrayList<Point2>();
        mode = Mode.DRAW;
        penMode = PenMode.CURVE;
        initPaint();
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Switches the shared paint between pen and eraser. Every non-DRAW mode, SCROLL included, gets
     * the CLEAR transfer mode and eraserSize width. Setting the current mode returns early, so a
     * new eraserSize reaches the paint only on the next change into ERASER or SCROLL.
     */
    public void setMode(Mode mode) {
        if (mode == this.mode)  // 若没有修改过模式，则不做任何处理
            return;

        this.mode = mode;
        if (this.mode == Mode.DRAW) {
            paint.setXfermode(null);
            paint.setStrokeWidth(penSize);
        } else {
            paint.setXfermode(eraserXfermode);
            paint.setStrokeWidth(eraserSize);
        }
    }

    /**
     * Affects only dots committed afterwards; existing dots keep the style stored in their Stroke.
     */
    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    /**
     * Only INTELLIGENT strokes committed afterwards store the new value, while the live preview
     * reads trendType directly.
     */
    public void setTrendType(int trendType) {
        this.trendType = trendType;
    }

    public PenMode getPenMode() {
        return penMode;
    }

    /**
     * Read on each MOVE, by commitStroke and by the preview, so it should change between gestures
     * rather than during one.
     */
    public void setPenMode(PenMode penMode) {
        this.penMode = penMode;
    }

    /**
     * Only stored here; the paint picks it up in setMode.
     */
    public void setEraserSize(float size) {
        eraserSize = size;
    }

    /**
     * Applied to the paint at once, even in eraser mode. setMode(DRAW) applies it again.
     */
    public void setPenRawSize(float size) {
        penSize = size;
        paint.setStrokeWidth(penSize);
    }

    /**
     * Changes only the shared paint. Committed strokes hold their own copy, so only later strokes
     * and the live preview change colour. Paint.setColor also replaces alpha, so call setPenAlpha
     * after this.
     */
    public void setPenColor(int color) {
        paint.setColor(color);
    }

    public void setPenAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /**
     * Writes the static field, so the listener becomes shared with every other SketchView.
     */
    public void setCallback(Listener listener) {
        SketchView.listener = listener;
    }

    /**
     * Round joins and caps keep quad segments smooth. STROKE style makes E_BLOCK and E_CIRCLE draw
     * outlines, while the filled modes copy the paint and switch the copy to FILL.
     */
    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        penSize = 5.0f;
        eraserSize = 40.0f;

        paint.setStrokeWidth(penSize);
        paint.setColor(0xFFF5A623);

        // PorterDuff CLEAR clears destination pixels wherever the eraser paint draws.
        eraserXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    /**
     * True whenever any committed stroke exists, a pending TEXT marker included.
     */
    public boolean canUndo() {
        int size = strokes == null ? 0 : strokes.size();
        return size > 0;
    }

    /**
     * Removes the newest stroke. A TEXT marker is not kept in undoneStrokes; it only triggers
     * onTextRemoved, with no invalidate and no onChanged. Any other stroke moves to undoneStrokes,
     * then the view redraws and onChanged fires.
     */
    public void undo() {
        int size = strokes == null ? 0 : strokes.size();
        if (size > 0) {
            Stroke stroke = strokes.remove(size - 1);
            if (stroke.isPoint && stroke.penMode == PenMode.TEXT) {
                listener.onTextRemoved();
            } else {
                if (undoneStrokes == null)
                    undoneStrokes = new ArrayList<Stroke>(999);

                // size was taken before the removal, so 1 means the list is now empty.
                if (size == 1)
                    hasChanges = false;

                undoneStrokes.add(stroke);
                invalidate();
                if (listener != null)
                    listener.onChanged();
            }
        }
    }

    /**
     * Drops every committed stroke and redraws. Unlike undo, it does not fill undoneStrokes, reset
     * hasChanges or call the listener.
     */
    public void clear() {
        int size = strokes.size();
        if (size > 0) {
            strokes.clear();
            invalidate();
        }
    }

    /**
     * Picks the background and five colour resources for theme 0 to 3; any other value keeps the
     * previous ones. A redraw is requested only when results is non-empty, because drawContent
     * draws nothing without rows.
     */
    public void setTheme(int theme) {
        this.theme = theme;
        if (this.theme == 0) {
            setBackgroundColor(getResources().getColor(R.color.white));
            bgColorRes1 = R.color.background_red1;
            bgColorRes2 = R.color.background_red2;
            textColorRes1 = R.color.text_write;
            textColorRes2 = R.color.text_red;
            borderColorRes = R.color.text_red;
        } else if (this.theme == 1) {
            setBackgroundColor(getResources().getColor(R.color.white));
            bgColorRes1 = R.color.white;
            bgColorRes2 = R.color.white;
            textColorRes1 = R.color.sketch_green;
            textColorRes2 = R.color.sketch_green;
            borderColorRes = R.color.text_red;
        } else if (this.theme == 2) {
            setBackgroundColor(getResources().getColor(R.color.white));
            bgColorRes1 = R.color.sketch_green_bg;
            bgColorRes2 = R.color.sketch_green_light;
            textColorRes1 = R.color.text_write;
            textColorRes2 = R.color.sketch_green_border;
            borderColorRes = R.color.sketch_green_border;
        } else if (this.theme == 3) {
            setBackgroundColor(getResources().getColor(R.color.sketch_black));
            bgColorRes1 = R.color.sketch_black;
            bgColorRes2 = R.color.sketch_black;
            textColorRes1 = R.color.white;
            textColorRes2 = R.color.white;
            borderColorRes = R.color.sketch_black_border;
        }
        if(results.size()>0)
            invalidate();
    }


    /**
     * Turns the finished gesture into a Stroke. The path and paint are copied so later pen changes
     * and reuse of currentPath don't alter it. A single point outside TEXT mode is a dot tap and
     * gets its table cell; a single point in TEXT mode reports a text position; anything else is a
     * line or shape. The early returns leave strokes, hasChanges and onChanged untouched.
     */
    private void commitStroke() {
        if (strokes == null)
            strokes = new ArrayList<Stroke>(999);
        Path path = new Path(currentPath);
        Paint paint = new Paint(this.paint);
        Stroke stroke = new Stroke();
        stroke.path = path;
        stroke.paint = paint;
        stroke.points.addAll(touchPoints);
        stroke.penMode = penMode;
        stroke.pointStyle = pointType;
        stroke.trend = trendType;

        // touchPoints holds one point only when no MOVE passed the 200 ms / 10 px threshold, which
        // is what makes the gesture a tap.
        if (touchPoints.size() == 1 && penMode != PenMode.TEXT) {// 点事件
            stroke.isPoint = true;
            // Taps in the issue column are dropped.
            if (touchPoints.get(0).pointX < leftMargin) {
                return;
            }
            if (results.size() != 0) {
                //取点在哪个单元格内
                Point2 point = stroke.points.get(0);
                // The row is the first whose bottom edge lies below the tap. With rowHeight 145
                // and y = 300, 435 > 300 first holds at i = 2, giving rowTop 290 and textY 290 +
                // 72 = 362 (integer halving). A tap below the last row leaves the row fields at 0.
                for (int i = 0; i < results.size(); i++) {
                    if ((i + 1) * rowHeight > point.pointY) {
                        stroke.rowIndex = i;
                        stroke.rowTop = rowHeight * i;
                        stroke.rowHeight = rowHeight;
                        stroke.textY = rowHeight * i + rowHeight / 2;
                        break;
                    }
                }
                // Only the first result's number count bounds the column search; the loop variable
                // number serves just to count columns.
                RedOnlyLotteryResult result = (RedOnlyLotteryResult) results.get(0);
                // Column 0 is the sum column. textX is its centre, because leftMargin +
                // textPadding + (width - 2*textPadding)/2 equals leftMargin + width/2.
                if (point.pointX > leftMargin && point.pointX <= leftMargin + numberColumnWidth) {
                    stroke.columnIndex = 0;
                    stroke.textX = leftMargin + textPadding + (numberColumnWidth - 2 * textPadding) / 2;
                    stroke.columnLeft = leftMargin;
                    stroke.columnWidth = numberColumnWidth;
                } else if (point.pointX <= leftMargin + numberColumnWidth + middleColumnWidth) {
                    int i = 0;
                    String[] numbers = result.numbers;
                    for (String number : numbers) {
                        if (i < columnCount && point.pointX <= leftMargin + numberColumnWidth + middleColumnWidth * (i + 1) / columnCount) {
                            stroke.columnIndex = i + 1;
                            stroke.textX = leftMargin + numberColumnWidth + middleColumnWidth * i / columnCount + textPadding + (middleColumnWidth / columnCount - 2 * textPadding) / 2;
                            stroke.columnLeft = leftMargin + numberColumnWidth + middleColumnWidth * i / columnCount;
                            stroke.columnWidth = middleColumnWidth / columnCount;
                            break;
                        }
                        i++;
                    }
                } else {
                    // Right columns continue the numbering after the middle ones, because the loop
                    // skips the first columnCount indexes. In the small layout, with one right
                    // column from 862 to 1000, a tap at x = 900 gets columnIndex 5. If
                    // result.numbers has no more than columnCount entries, the column fields stay
                    // 0.
                    int i = 0;
                    String[] numbers = result.numbers;
                    for (String number : numbers) {
                        if (i < columnCount) {

                        } else if (point.pointX <= leftMargin + numberColumnWidth + middleColumnWidth + rightColumnWidth * (i + 1 - columnCount) / rightColumnCount) {
                            stroke.columnIndex = i + 1;
                            stroke.textX = leftMargin + numberColumnWidth + middleColumnWidth + rightColumnWidth * (i - columnCount) / rightColumnCount + textPadding + (rightColumnWidth / rightColumnCount - 2 * textPadding) / 2;
                            stroke.columnLeft = leftMargin + numberColumnWidth + middleColumnWidth + rightColumnWidth * (i - columnCount) / rightColumnCount;
                            stroke.columnWidth = rightColumnWidth / rightColumnCount;
                            break;
                        }
                        i++;
                    }
                }
            }
        } else if (touchPoints.size() == 1 && penMode == PenMode.TEXT) {
            // A press held 200 ms or longer, or dragged 10 px or more, in TEXT mode is not a tap
            // and records nothing.
            if (holdTime >= 200 || Math.abs(lastX - downX) >= 10 || Math.abs(lastY - downY) >= 10) {
                return;
            }
            // If the newest stroke is already a TEXT marker, the listener only gets the new
            // position and no second marker is stored, so one undo removes the single marker.
            if (strokes.size() > 0 && strokes.get(strokes.size() - 1).isPoint && strokes.get(strokes.size() - 1).penMode == PenMode.TEXT) {
                listener.onTextPlaced(touchPoints.get(0).pointX, touchPoints.get(0).pointY);
                return;
            }
            // First TEXT tap: report it and record a marker stroke. drawContent never draws
            // markers; they exist for undo and canUndo.
            listener.onTextPlaced(touchPoints.get(0).pointX, touchPoints.get(0).pointY);
            stroke.isPoint = true;
        } else
            stroke.isPoint = false;
        // Reached by dots, first TEXT markers and multi-point strokes.
        strokes.add(stroke);
        hasChanges = true;
        if (listener != null)
            listener.onChanged();
    }

    /**
     * CURVE is freehand, STRAIGHT a line, INTELLIGENT a snapped bent curve, F_ and E_ the filled
     * and outlined rectangle or oval, and TEXT collects tap positions.
     */
    public enum PenMode {
        CURVE, INTELLIGENT, STRAIGHT, TEXT, F_BLOCK, E_BLOCK, F_CIRCLE, E_CIRCLE
    }

    /**
     * DRAW paints with the pen, ERASER with the CLEAR paint, and SCROLL hands touches to
     * parentScroll and records nothing.
     */
    public enum Mode {
        DRAW, ERASER, SCROLL
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    /**
     * Repaints everything in passes: backgrounds and grid, committed strokes, the live gesture,
     * then text last so numbers stay readable above the marks.
     */
    private void drawContent(Canvas canvas) {
        if (results.size() == 0) {
            return;
        }
        //绘制背景
        Paint paint1 = new Paint();
        paint1.setColor(getResources().getColor(bgColorRes1));
        // Background bands: the issue column uses bgColorRes1, and the sum column and right block
        // use bgColorRes2. The middle columns show the view background.
        canvas.drawRect(0, 0, leftMargin, viewHeight, paint1);
        Paint paint2 = new Paint();
        paint2.setColor(getResources().getColor(bgColorRes2));
        canvas.drawRect(leftMargin, 0, leftMargin + numberColumnWidth, viewHeight, paint2);
        Paint paint3 = new Paint();
        paint3.setColor(getResources().getColor(bgColorRes2));
        canvas.drawRect(viewWidth - rightColumnWidth, 0, viewWidth, viewHeight, paint3);

        Paint leftPaint = new Paint();
        // Text sizes scale with column widths. Issue text is leftMargin/4 (39.5 for 158), sums are
        // 2/5 of the sum column, middle numbers half a cell (72.5 for 145), and right numbers 2/5
        // of a right cell.
        leftPaint.setTextSize(leftMargin / columnCount);
        leftPaint.setColor(getResources().getColor(textColorRes1));  //期号的文字颜色
        leftPaint.setTypeface(Typeface.DEFAULT_BOLD);
        leftPaint.setTextAlign(Paint.Align.CENTER);
        leftPaint.setFakeBoldText(true);
        //------------------和值文字样式-------------------
        Paint text1 = new Paint();
        text1.setTextSize(numberColumnWidth * 2 / 5);
        text1.setColor(getResources().getColor(textColorRes2));
        text1.setTypeface(Typeface.DEFAULT_BOLD);
        text1.setTextAlign(Paint.Align.CENTER);
        text1.setFakeBoldText(true);
        //-------------------number---------------------
        Paint text2 = new Paint();
        text2.setTextSize(middleColumnWidth / columnCount * 2 / 4);
        text2.setColor(getResources().getColor(textColorRes2));
        text2.setTypeface(Typeface.DEFAULT_BOLD);
        text2.setTextAlign(Paint.Align.CENTER);
        text2.setFakeBoldText(true);
        //-------------------右侧号码---------------------
        Paint text3 = new Paint();
        text3.setTextSize(rightColumnWidth / rightColumnCount * 2 / 5);
        text3.setColor(getResources().getColor(textColorRes2));
        text3.setTypeface(Typeface.DEFAULT_BOLD);
        text3.setTextAlign(Paint.Align.CENTER);
        text3.setFakeBoldText(true);
        //-------------------分割线-----------------------
        Paint linePaint1 = new Paint();
        linePaint1.setStrokeWidth(1);
        linePaint1.setColor(getResources().getColor(borderColorRes));
        Paint linePaint2 = new Paint();
        linePaint2.setStrokeWidth(3);
        linePaint2.setColor(getResources().getColor(borderColorRes));

        // Horizontal dividers between rows. The thick ones fall where (i+1) % 4 equals (size - 4)
        // % 4, so groups of four are counted up from the last row. With 10 rows the thick lines
        // sit below rows 1 and 5, leaving rows 6 to 9 as the bottom group. With fewer than 4 rows
        // the right side is negative, so no line is thick.
        for (int i = 0; i < results.size() - 1; i++) {
            if ((i + 1) % 4 == (results.size() - 3 - 1) % 4) {
                canvas.drawLine(0, (i + 1) * rowHeight, viewWidth, (i + 1) * rowHeight, linePaint2);
            } else
                canvas.drawLine(0, (i + 1) * rowHeight, viewWidth, (i + 1) * rowHeight, linePaint1);
        }

        // Vertical dividers: i = 0 after the issue column; i = 1 thick after the sum column; i = 2
        // to columnCount between middle cells; i = columnCount+1 thick after the middle block. The
        // rest are right dividers spaced rightColumnWidth / 3; in the large layout i = 6, 7 and 8
        // give offsets 0, 1/3 and 2/3 of the right block.
        for (int i = 0; i < 2 + columnCount + rightColumnCount; i++) {
            if (i == 0) {
                canvas.drawLine(leftMargin, 0, leftMargin, viewHeight, linePaint1);
            } else if (i == 1) {
                canvas.drawLine(leftMargin + numberColumnWidth, 0, leftMargin + numberColumnWidth, viewHeight, linePaint2);
            } else if (i < 1 + columnCount) {
                canvas.drawLine(leftMargin + numberColumnWidth + middleColumnWidth * (i + 1 - 2) / columnCount, 0, leftMargin + numberColumnWidth + middleColumnWidth * (i + 1 - 2) / columnCount, viewHeight, linePaint1);
            } else if (i == 1 + columnCount) {
                canvas.drawLine(leftMargin + numberColumnWidth + middleColumnWidth, 0, leftMargin + numberColumnWidth + middleColumnWidth, viewHeight, linePaint2);
            } else {
                canvas.drawLine(leftMargin + numberColumnWidth + middleColumnWidth + rightColumnWidth / 3 * (i - 2 - columnCount), 0, leftMargin + numberColumnWidth + middleColumnWidth + rightColumnWidth / 3 * (i - 2 - columnCount), viewHeight, linePaint1);
            }
        }

        // The text pass below consumes drawnDots, removing each dot once it has matched a number.
        ArrayList<Stroke> drawnDots = new ArrayList<Stroke>();//选中号码的坐标点
        ArrayList<Stroke> remainingStrokes = new ArrayList<Stroke>();//待绘制的笔画
        ArrayList<Stroke> dots = new ArrayList<Stroke>();//有效的打点，直线和智能画笔的端点吸附到这些点上
        // Filtering works on a copy, so strokes is never changed here and undo still sees every
        // tap.
        remainingStrokes.addAll(strokes);
        for (int i = 0; i < remainingStrokes.size(); i++) {
            Stroke stroke = remainingStrokes.get(i);
            // TEXT markers are never drawn.
            if (stroke.isPoint && stroke.penMode == PenMode.TEXT) {//文本标记选中
                remainingStrokes.remove(stroke);
                i--;
            } else if (stroke.isPoint) {
                // 同一单元格点两次则取消该点
                boolean isRemoved = false;
                // Only later taps are searched, so taps cancel in pairs by order: three taps on
                // one cell leave the third, and four leave none. After the pair is removed, i--
                // makes the loop revisit the index that now holds the next stroke.
                for (int j = i + 1; j < remainingStrokes.size(); j++) {
                    Stroke textStroke = remainingStrokes.get(j);
                    if (textStroke.isPoint && textStroke.penMode != PenMode.TEXT && stroke.columnIndex == textStroke.columnIndex && stroke.rowIndex == textStroke.rowIndex) {
                        remainingStrokes.remove(stroke);
                        remainingStrokes.remove(textStroke);
                        isRemoved = true;
                        break;
                    }
                }
                if (isRemoved) {
                    i--;
                } else {
                    // Only surviving dots become snap targets for STRAIGHT and INTELLIGENT ends.
                    dots.add(stroke);
                }
            }
        }

        for (int i = 0; i < remainingStrokes.size(); i++) {
            Stroke stroke = remainingStrokes.get(i);
            Path path2 = new Path();
            // A copy, so snapping below moves the drawn end without changing the stored point.
            Point2 startPoint = new Point2(stroke.points.get(0).pointX, stroke.points.get(0).pointY, stroke.points.get(0).ctrlX, stroke.points.get(0).ctrlY);
            path2.moveTo(startPoint.pointX, startPoint.pointY);

            // The dot's cell is found again from the tap position with the same bounds as
            // commitStroke. r is the mark's diameter or side: the cell width minus both paddings.
            if (stroke.isPoint) {
                drawnDots.add(stroke);
                float x = 0;
                float y = 0;
                float r = 0;
                float left = 0;
                float top = 0;
                //取点在哪个单元格内
                RedOnlyLotteryResult result = (RedOnlyLotteryResult) results.get(0);
                if (startPoint.pointX > leftMargin && startPoint.pointX <= leftMargin + numberColumnWidth) {
                    r = numberColumnWidth - 2 * textPadding;
                    x = leftMargin + textPadding;
                    left = x;
                    x += r / 2;
                } else if (startPoint.pointX <= leftMargin + numberColumnWidth + middleColumnWidth) {
                    int j = 0;
                    String[] numbers = result.numbers;
                    for (String number : numbers) {
                        if (j < columnCount && startPoint.pointX <= leftMargin + numberColumnWidth + middleColumnWidth * (j + 1) / columnCount) {
                            r = middleColumnWidth / columnCount - 2 * textPadding;
                            x = leftMargin + numberColumnWidth + middleColumnWidth * j / columnCount + textPadding;
                            left = x;
                            x += r / 2;
                            break;
                        }
                        j++;
                    }
                } else {
                    int j = 0;
                    String[] numbers = result.numbers;
                    for (String number : numbers) {
                        if (j < columnCount) {

                        } else if (startPoint.pointX <= leftMargin + numberColumnWidth + middleColumnWidth + rightColumnWidth * (j + 1 - columnCount) / rightColumnCount) {
                            r = rightColumnWidth / rightColumnCount - 2 * textPadding;
                            x = leftMargin + numberColumnWidth + middleColumnWidth + rightColumnWidth * (j - columnCount) / 3 + textPadding;
                            left = x;
                            x += r / 2;
                            break;
                        }
                        j++;
                    }
                }
                // top centres the r-sized mark vertically. For row 2 with rowHeight 145 and r 129,
                // top = 290 + 8 = 298 and y = 362.5.
                for (int j = 0; j < results.size(); j++) {
                    if ((j + 1) * rowHeight > startPoint.pointY) {
                        top = rowHeight * j + (rowHeight - r) / 2;
                        y = top + r / 2;
                        break;
                    }
                }
                // Filled styles stack three shapes: full size in a fixed colour, 2 px in white,
                // and 6 px in in the stroke's own colour, giving an edge and a white ring around
                // the coloured centre. Outlined styles draw one stroked shape 5 px inside at width
                // 4. Any other pointStyle draws nothing but still goes into drawnDots.
                if (stroke.pointStyle == 0) {//实心小园点
                    Paint pai3 = new Paint(stroke.paint);
                    pai3.setStyle(Paint.Style.FILL);
                    pai3.setColor(0x14000000);
                    canvas.drawCircle(x, y, r / 2, pai3);
                    Paint pai4 = new Paint(stroke.paint);
                    pai4.setStyle(Paint.Style.FILL);
                    pai4.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, r / 2 - 2, pai4);
                    Paint pai5 = new Paint(stroke.paint);
                    pai5.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x, y, r / 2 - 6, pai5);
                } else if (stroke.pointStyle == 1) {//空心园点-描边
                    Paint pai3 = new Paint(stroke.paint);
                    pai3.setStrokeWidth(4);
                    canvas.drawCircle(x, y, r / 2 - 5, pai3);
                } else if (stroke.pointStyle == 2) {//实心方块
                    Paint pai3 = new Paint(stroke.paint);
                    pai3.setStyle(Paint.Style.FILL);
                    pai3.setColor(0x14000000);
                    canvas.drawRect(left, top, left + r, top + r - 1, pai3);
                    Paint pai4 = new Paint(stroke.paint);
                    pai4.setStyle(Paint.Style.FILL);
                    pai4.setColor(Color.WHITE);
                    canvas.drawRect(left + 2, top + 2, left + r - 2, top + r - 2, pai4);
                    Paint pai5 = new Paint(stroke.paint);
                    pai5.setStyle(Paint.Style.FILL);
                    canvas.drawRect(left + 6, top + 6, left + r - 6, top + r - 6, pai5);
                } else if (stroke.pointStyle == 3) {//空心方块-描边
                    Paint pai3 = new Paint(stroke.paint);
                    pai3.setStrokeWidth(4);
                    canvas.drawRect(left + 5, top + 5, left + r - 5, top + r - 5, pai3);
                }


            } else if (stroke.penMode == PenMode.CURVE) {
                // Rebuilds the live path. Point j holds the previous position in pointX/pointY and
                // the touch in ctrlX/ctrlY, so quadTo(previous, midpoint) repeats the segment
                // added on that MOVE. Point 0 is the DOWN position and only starts the path.
                for (int j = 1; j < stroke.points.size(); j++) {
                    Point2 point = stroke.points.get(j);
                    path2.quadTo(point.pointX, point.pointY, (point.ctrlX + point.pointX) / 2, (point.ctrlY + point.pointY) / 2);
                }
                canvas.drawPath(path2, stroke.paint);

            } else if (stroke.penMode == PenMode.STRAIGHT) {
                // An end strictly inside the cell of a surviving dot moves to that cell's centre;
                // the first matching dot in stroke order wins.
                for (int j = 0; j < dots.size(); j++) {
                    Stroke stroke2 = dots.get(j);
                    if (startPoint.pointX > stroke2.columnLeft && startPoint.pointX < stroke2.columnLeft + stroke2.columnWidth && startPoint.pointY > stroke2.rowTop && startPoint.pointY < stroke2.rowTop + stroke2.rowHeight) {
                        startPoint.pointX = stroke2.textX;
                        startPoint.pointY = stroke2.textY;
                        path2.moveTo(startPoint.pointX, startPoint.pointY);
                        break;
                    }
                }
                // The last point is the finger position at the final qualifying MOVE.
                Point2 endPoint = new Point2(stroke.points.get(stroke.points.size() - 1).pointX, stroke.points.get(stroke.points.size() - 1).pointY, stroke.points.get(stroke.points.size() - 1).ctrlX, stroke.points.get(stroke.points.size() - 1).ctrlY);
                for (int j = 0; j < dots.size(); j++) {
                    Stroke stroke2 = dots.get(j);
                    if (endPoint.pointX > stroke2.columnLeft && endPoint.pointX < stroke2.columnLeft + stroke2.columnWidth && endPoint.pointY > stroke2.rowTop && endPoint.pointY < stroke2.rowTop + stroke2.rowHeight) {
                        endPoint.pointX = stroke2.textX;
                        endPoint.pointY = stroke2.textY;
                        break;
                    }
                }

                path2.lineTo(endPoint.pointX, endPoint.pointY);
                canvas.drawPath(path2, stroke.paint);

            } else if (stroke.penMode == PenMode.F_BLOCK) {
                // Shapes use only the first and last points, as opposite corners ordered so left <
                // right and top < bottom whatever the drag direction.
                Point2 endPoint = stroke.points.get(stroke.points.size() - 1);
                float left = 0;
                float right = 0;
                float top = 0;
                float bottom = 0;
                if (startPoint.pointX > endPoint.pointX) {
                    left = endPoint.pointX;
                } else {
                    left = startPoint.pointX;
                }
                if (startPoint.pointX > endPoint.pointX) {
                    right = startPoint.pointX;
                } else {
                    right = endPoint.pointX;
                }
                if (startPoint.pointY > endPoint.pointY) {
                    top = endPoint.pointY;
                } else {
                    top = startPoint.pointY;
                }
                if (startPoint.pointY > endPoint.pointY) {
                    bottom = startPoint.pointY;
                } else {
                    bottom = endPoint.pointY;
                }
                // Same three-layer fill as the dot styles, with insets 0, 4 and 8 px.
                Paint pai2 = new Paint(stroke.paint);
                pai2.setStyle(Paint.Style.FILL);
                pai2.setColor(0x14000000);
                canvas.drawRect(left, top, right, bottom, pai2);
                Paint pai3 = new Paint(stroke.paint);
                pai3.setStyle(Paint.Style.FILL);
                pai3.setColor(Color.WHITE);
                canvas.drawRect(left + 4, top + 4, right - 4, bottom - 4, pai3);
                Paint pai4 = new Paint(stroke.paint);
                pai4.setStyle(Paint.Style.FILL);
                canvas.drawRect(left + 8, top + 8, right - 8, bottom - 8, pai4);
            } else if (stroke.penMode == PenMode.E_BLOCK) {
                Point2 endPoint = stroke.points.get(stroke.points.size() - 1);
                float left = 0;
                float right = 0;
                float top = 0;
                float bottom = 0;
                if (startPoint.pointX > endPoint.pointX) {
                    left = endPoint.pointX;
                } else {
                    left = startPoint.pointX;
                }
                if (startPoint.pointX > endPoint.pointX) {
                    right = startPoint.pointX;
                } else {
                    right = endPoint.pointX;
                }
                if (startPoint.pointY > endPoint.pointY) {
                    top = endPoint.pointY;
                } else {
                    top = startPoint.pointY;
                }
                if (startPoint.pointY > endPoint.pointY) {
                    bottom = startPoint.pointY;
                } else {
                    bottom = endPoint.pointY;
                }
                // Drawn with the stroke's paint as copied, so its STROKE style gives an outline at
                // pen width.
                canvas.drawRect(left, top, right, bottom, stroke.paint);


            } else if (stroke.penMode == PenMode.F_CIRCLE) {
                Point2 endPoint = stroke.points.get(stroke.points.size() - 1);
                float left = 0;
                float right = 0;
                float top = 0;
                float bottom = 0;
                if (startPoint.pointX > endPoint.pointX) {
                    left = endPoint.pointX;
                } else {
                    left = startPoint.pointX;
                }
                if (startPoint.pointX > endPoint.pointX) {
                    right = startPoint.pointX;
                } else {
                    right = endPoint.pointX;
                }
                if (startPoint.pointY > endPoint.pointY) {
                    top = endPoint.pointY;
                } else {
                    top = startPoint.pointY;
                }
                if (startPoint.pointY > endPoint.pointY) {
                    bottom = startPoint.pointY;
                } else {
                    bottom = endPoint.pointY;
                }
                Paint pai2 = new Paint(stroke.paint);
                pai2.setStyle(Paint.Style.FILL);
                pai2.setColor(0x14000000);
                // Same layering as F_BLOCK, inside the bounding oval.
                RectF rectF = new RectF(left, top, right, bottom);
                canvas.drawOval(rectF, pai2);
                Paint pai3 = new Paint(stroke.paint);
                pai3.setStyle(Paint.Style.FILL);
                pai3.setColor(Color.WHITE);
                rectF.set(left + 4, top + 4, right - 4, bottom - 4);
                canvas.drawOval(rectF, pai3);
                Paint pai4 = new Paint(stroke.paint);
                pai4.setStyle(Paint.Style.FILL);
                rectF.set(left + 8, top + 8, right - 8, bottom - 8);
                canvas.drawOval(rectF, pai4);
            } else if (stroke.penMode == PenMode.E_CIRCLE) {
                Point2 endPoint = stroke.points.get(stroke.points.size() - 1);
                float left = 0;
                float right = 0;
                float top = 0;
                float bottom = 0;
                if (startPoint.pointX > endPoint.pointX) {
                    left = endPoint.pointX;
                } else {
                    left = startPoint.pointX;
                }
                if (startPoint.pointX > endPoint.pointX) {
                    right = startPoint.pointX;
                } else {
                    right = endPoint.pointX;
                }
                if (startPoint.pointY > endPoint.pointY) {
                    top = endPoint.pointY;
                } else {
                    top = startPoint.pointY;
                }
                if (startPoint.pointY > endPoint.pointY) {
                    bottom = startPoint.pointY;
                } else {
                    bottom = endPoint.pointY;
                }
                canvas.drawOval(new RectF(left, top, right, bottom), stroke.paint);
            } else if (stroke.penMode == PenMode.INTELLIGENT) {
                // Both ends snap as for STRAIGHT. Then a cubic is drawn whose first control point
                // is the start itself and whose second is a corner of the start/end bounding box.
                for (int j = 0; j < dots.size(); j++) {
                    Stroke point = dots.get(j);
                    if (startPoint.pointX > point.columnLeft && startPoint.pointX < point.columnLeft + point.columnWidth && startPoint.pointY > point.rowTop && startPoint.pointY < point.rowTop + point.rowHeight) {
                        startPoint.pointX = point.textX;
                        startPoint.pointY = point.textY;
                        path2.moveTo(startPoint.pointX, startPoint.pointY);
                        break;
                    }
                }
                Point2 endPoint = new Point2(stroke.points.get(stroke.points.size() - 1).pointX, stroke.points.get(stroke.points.size() - 1).pointY, stroke.points.get(stroke.points.size() - 1).ctrlX, stroke.points.get(stroke.points.size() - 1).ctrlY);
                for (int j = 0; j < dots.size(); j++) {
                    Stroke point = dots.get(j);
                    if (endPoint.pointX > point.columnLeft && endPoint.pointX < point.columnLeft + point.columnWidth && endPoint.pointY > point.rowTop && endPoint.pointY < point.rowTop + point.rowHeight) {
                        endPoint.pointX = point.textX;
                        endPoint.pointY = point.textY;
                        break;
                    }
                }
                float p1XE = endPoint.pointX;
                float p1YE = endPoint.pointY;
                // Trend 0 picks (endX, startY) when the end is lower on screen and (startX, endY)
                // when it is higher; any other trend takes the opposite corner. Example: start
                // (100,100) and end (300,400) give control (300,100) for trend 0, bowing toward
                // the upper right, and (100,400) for trend 1.
                if (stroke.trend == 0) {
                    if (startPoint.pointX > endPoint.pointX && startPoint.pointY < endPoint.pointY) {

                        p1XE = endPoint.pointX;
                        p1YE = startPoint.pointY;
                    } else if (startPoint.pointX > endPoint.pointX && startPoint.pointY > endPoint.pointY) {
                        p1XE = startPoint.pointX;
                        p1YE = endPoint.pointY;
                    } else if (startPoint.pointX < endPoint.pointX && startPoint.pointY < endPoint.pointY) {
                        p1XE = endPoint.pointX;
                        p1YE = startPoint.pointY;
                    } else if (startPoint.pointX < endPoint.pointX && startPoint.pointY > endPoint.pointY) {
                        p1XE = startPoint.pointX;
                        p1YE = endPoint.pointY;
                    }
                } else if (startPoint.pointX > endPoint.pointX && startPoint.pointY < endPoint.pointY) {

                    p1XE = startPoint.pointX;
                    p1YE = endPoint.pointY;
                } else if (startPoint.pointX > endPoint.pointX && startPoint.pointY > endPoint.pointY) {
                    p1XE = endPoint.pointX;
                    p1YE = startPoint.pointY;
                } else if (startPoint.pointX < endPoint.pointX && startPoint.pointY < endPoint.pointY) {
                    p1XE = startPoint.pointX;
                    p1YE = endPoint.pointY;
                } else if (startPoint.pointX < endPoint.pointX && startPoint.pointY > endPoint.pointY) {
                    p1XE = endPoint.pointX;
                    p1YE = startPoint.pointY;
                }
                // When the ends share x or y there is no box corner, so the control is pushed one
                // rowHeight off the midpoint. Vertical lines bend right for trend 0 and left
                // otherwise; horizontal lines bend up for trend 0 and down otherwise. Identical
                // ends leave the control on the end point.
                if (startPoint.pointX == endPoint.pointX && startPoint.pointY != endPoint.pointY) {
                    if (stroke.trend == 0) {
                        p1XE = startPoint.pointX + rowHeight;
                        p1YE = startPoint.pointY + (endPoint.pointY - startPoint.pointY) / 2;
                    } else {
                        p1XE = startPoint.pointX - rowHeight;
                        p1YE = startPoint.pointY + (endPoint.pointY - startPoint.pointY) / 2;
                    }
                }
                if (startPoint.pointX != endPoint.pointX && startPoint.pointY == endPoint.pointY) {
                    if (stroke.trend == 0) {
                        p1XE = startPoint.pointX + (endPoint.pointX - startPoint.pointX) / 2;
                        p1YE = startPoint.pointY - rowHeight;
                    } else {
                        p1XE = startPoint.pointX + (endPoint.pointX - startPoint.pointX) / 2;
                        p1YE = startPoint.pointY + rowHeight;
                    }
                }
                path2.cubicTo(startPoint.pointX, startPoint.pointY, p1XE, p1YE, endPoint.pointX, endPoint.pointY);
                canvas.drawPath(path2, stroke.paint);

            } else if (stroke.penMode == PenMode.TEXT) {
                Point2 endPoint = stroke.points.get(stroke.points.size() - 1);
                path2.lineTo(endPoint.pointX, endPoint.pointY);
            }
        }
        // Preview of the gesture still under the finger, drawn with the live paint.
        if (currentPath != null && paint != null) {
            if (penMode == PenMode.CURVE) {
                canvas.drawPath(currentPath, paint);
            } else if (penMode == PenMode.STRAIGHT && touchPoints.size() > 1) {
                // startPoint is the stored first touch point itself, so snapping writes into
                // touchPoints. The next MOVE rebuilds it from downX/downY, and a commit on UP
                // copies whatever it holds then. startPoint2 keeps the unsnapped position for the
                // bounds test.
                Point2 startPoint = touchPoints.get(0);
                Point2 startPoint2 = new Point2(touchPoints.get(0).pointX, touchPoints.get(0).pointY, touchPoints.get(0).ctrlX, touchPoints.get(0).ctrlY);
                for (int j = 0; j < dots.size(); j++) {
                    Stroke point = dots.get(j);
                    if (startPoint2.pointX > point.columnLeft && startPoint2.pointX < point.columnLeft + point.columnWidth && startPoint2.pointY > point.rowTop && startPoint2.pointY < point.rowTop + point.rowHeight) {
                        startPoint.pointX = point.textX;
                        startPoint.pointY = point.textY;
                        break;
                    }
                }

                // After a shape MOVE, index 1 is the current finger position. The preview end is
                // not snapped.
                Point2 endPoint = touchPoints.get(1);
                Path path2 = new Path();
                path2.moveTo(startPoint.pointX, startPoint.pointY);
                path2.lineTo(endPoint.pointX, endPoint.pointY);
                canvas.drawPath(path2, paint);
            } else if (penMode == PenMode.INTELLIGENT && touchPoints.size() > 1) {
                Point2 startPoint = touchPoints.get(0);
                Point2 startPoint2 = new Point2(touchPoints.get(0).pointX, touchPoints.get(0).pointY, touchPoints.get(0).ctrlX, touchPoints.get(0).ctrlY);
                for (int j = 0; j < dots.size(); j++) {
                    Stroke point = dots.get(j);
                    if (startPoint2.pointX > point.columnLeft && startPoint2.pointX < point.columnLeft + point.columnWidth && startPoint2.pointY > point.rowTop && startPoint2.pointY < point.rowTop + point.rowHeight) {
                        startPoint.pointX = point.textX;
                        startPoint.pointY = point.textY;
                        break;
                    }
                }

                Point2 endPoint = touchPoints.get(1);
                Path path2 = new Path();
                path2.moveTo(startPoint.pointX, startPoint.pointY);
                float p1XE = endPoint.pointX;
                float p1YE = endPoint.pointY;
                // Same corner choice as the committed INTELLIGENT replay, without its special
                // cases for ends sharing x or y.
                if (trendType == 0) {
                    if (startPoint.pointX > endPoint.pointX && startPoint.pointY < endPoint.pointY) {
                        p1XE = endPoint.pointX;
                        p1YE = startPoint.pointY;
                    } else if (startPoint.pointX > endPoint.pointX && startPoint.pointY > endPoint.pointY) {
                        p1XE = startPoint.pointX;
                        p1YE = endPoint.pointY;
                    } else if (startPoint.pointX < endPoint.pointX && startPoint.pointY < endPoint.pointY) {
                        p1XE = endPoint.pointX;
                        p1YE = startPoint.pointY;
                    } else if (startPoint.pointX < endPoint.pointX && startPoint.pointY > endPoint.pointY) {
                        p1XE = startPoint.pointX;
                        p1YE = endPoint.pointY;
                    }
                } else if (startPoint.pointX > endPoint.pointX && startPoint.pointY < endPoint.pointY) {
                    p1XE = startPoint.pointX;
                    p1YE = endPoint.pointY;
                } else if (startPoint.pointX > endPoint.pointX && startPoint.pointY > endPoint.pointY) {
                    p1XE = endPoint.pointX;
                    p1YE = startPoint.pointY;
                } else if (startPoint.pointX < endPoint.pointX && startPoint.pointY < endPoint.pointY) {
                    p1XE = startPoint.pointX;
                    p1YE = endPoint.pointY;
                } else if (startPoint.pointX < endPoint.pointX && startPoint.pointY > endPoint.pointY) {
                    p1XE = endPoint.pointX;
                    p1YE = startPoint.pointY;
                }
                path2.cubicTo(startPoint.pointX, startPoint.pointY, p1XE, p1YE, endPoint.pointX, endPoint.pointY);
                canvas.drawPath(path2, paint);

            } else if (penMode == PenMode.TEXT) {
                canvas.drawPath(currentPath, paint);
            } else if (penMode == PenMode.F_BLOCK && touchPoints.size() > 1) {
                // The shape previews mirror the committed shapes, using touchPoints 0 and 1 and
                // the live paint.
                Point2 startPoint = touchPoints.get(0);
                Point2 endPoint = touchPoints.get(1);
                float left = 0;
                float right = 0;
                float top = 0;
                float bottom = 0;
                if (startPoint.pointX > endPoint.pointX) {
                    left = endPoint.pointX;
                } else {
                    left = startPoint.pointX;
                }
                if (startPoint.pointX > endPoint.pointX) {
                    right = startPoint.pointX;
                } else {
                    right = endPoint.pointX;
                }
                if (startPoint.pointY > endPoint.pointY) {
                    top = endPoint.pointY;
                } else {
                    top = startPoint.pointY;
                }
                if (startPoint.pointY > endPoint.pointY) {
                    bottom = startPoint.pointY;
                } else {
                    bottom = endPoint.pointY;
                }

                Paint pai2 = new Paint(paint);
                pai2.setStyle(Paint.Style.FILL);
                pai2.setColor(0x14000000);
                canvas.drawRect(left, top, right, bottom, pai2);
                Paint pai3 = new Paint(paint);
                pai3.setStyle(Paint.Style.FILL);
                pai3.setColor(Color.WHITE);
                canvas.drawRect(left + 4, top + 4, right - 4, bottom - 4, pai3);
                Paint pai4 = new Paint(paint);
                pai4.setStyle(Paint.Style.FILL);
                canvas.drawRect(left + 8, top + 8, right - 8, bottom - 8, pai4);
            } else if (penMode == PenMode.E_BLOCK && touchPoints.size() > 1) {
                Point2 startPoint = touchPoints.get(0);
                Point2 endPoint = touchPoints.get(1);
                float left = 0;
                float right = 0;
                float top = 0;
                float bottom = 0;
                if (startPoint.pointX > endPoint.pointX) {
                    left = endPoint.pointX;
                } else {
                    left = startPoint.pointX;
                }
                if (startPoint.pointX > endPoint.pointX) {
                    right = startPoint.pointX;
                } else {
                    right = endPoint.pointX;
                }
                if (startPoint.pointY > endPoint.pointY) {
                    top = endPoint.pointY;
                } else {
                    top = startPoint.pointY;
                }
                if (startPoint.pointY > endPoint.pointY) {
                    bottom = startPoint.pointY;
                } else {
                    bottom = endPoint.pointY;
                }
                canvas.drawRect(left, top, right, bottom, paint);
            } else if (penMode == PenMode.F_CIRCLE && touchPoints.size() > 1) {
                Point2 startPoint = touchPoints.get(0);
                Point2 endPoint = touchPoints.get(1);
                float left = 0;
                float right = 0;
                float top = 0;
                float bottom = 0;
                if (startPoint.pointX > endPoint.pointX) {
                    left = endPoint.pointX;
                } else {
                    left = startPoint.pointX;
                }
                if (startPoint.pointX > endPoint.pointX) {
                    right = startPoint.pointX;
                } else {
                    right = endPoint.pointX;
                }
                if (startPoint.pointY > endPoint.pointY) {
                    top = endPoint.pointY;
                } else {
                    top = startPoint.pointY;
                }
                if (startPoint.pointY > endPoint.pointY) {
                    bottom = startPoint.pointY;
                } else {
                    bottom = endPoint.pointY;
                }
                Paint pai2 = new Paint(paint);
                pai2.setStyle(Paint.Style.FILL);
                pai2.setColor(0x14000000);
                RectF rectF = new RectF(left, top, right, bottom);
                canvas.drawOval(rectF, pai2);
                Paint pai3 = new Paint(paint);
                pai3.setStyle(Paint.Style.FILL);
                pai3.setColor(Color.WHITE);
                rectF.set(left + 4, top + 4, right - 4, bottom - 4);
                canvas.drawOval(rectF, pai3);
                Paint pai4 = new Paint(paint);
                pai4.setStyle(Paint.Style.FILL);
                rectF.set(left + 8, top + 8, right - 8, bottom - 8);
                canvas.drawOval(rectF, pai4);

            } else if (penMode == PenMode.E_CIRCLE && touchPoints.size() > 1) {
                Point2 startPoint = touchPoints.get(0);
                Point2 endPoint = touchPoints.get(1);
                float left = 0;
                float right = 0;
                float top = 0;
                float bottom = 0;
                if (startPoint.pointX > endPoint.pointX) {
                    left = endPoint.pointX;
                } else {
                    left = startPoint.pointX;
                }
                if (startPoint.pointX > endPoint.pointX) {
                    right = startPoint.pointX;
                } else {
                    right = endPoint.pointX;
                }
                if (startPoint.pointY > endPoint.pointY) {
                    top = endPoint.pointY;
                } else {
                    top = startPoint.pointY;
                }
                if (startPoint.pointY > endPoint.pointY) {
                    bottom = startPoint.pointY;
                } else {
                    bottom = endPoint.pointY;
                }
                canvas.drawOval(new RectF(left, top, right, bottom), paint);
            }
        }
        // Text pass. Each row prints its issue centred in the issue column, then its numbers and
        // the sum of the middle ones.
        for (int i = 0; i < results.size(); i++) {
            RedOnlyLotteryResult result = (RedOnlyLotteryResult) results.get(i);
            // getTextBaseline reads only the rect's top and bottom, so its x range does not
            // matter.
            Rect qiRect = new Rect(0, rowHeight * i, 0, rowHeight * (i + 1));
            canvas.drawText(result.issue, leftMargin / 2, getTextBaseline(qiRect, leftPaint), leftPaint);
            // Rows without numbers show only the issue and no sum.
            if (result.numbers == null || result.numbers.length <= 0)
                continue;
            int sum = 0;
            if (result.numbers != null) {
                int j = 0;
                String[] numbers = result.numbers;
                for (String num : numbers) {
                    boolean isColored = false;
                    // Each matched dot is removed from drawnDots after use, so it colours at
                    // most one number and later rows search a shorter list.
                    for (int n = 0; n < drawnDots.size(); n++) {
                        Stroke stroke = drawnDots.get(n);
                        if (stroke.rowIndex == i && stroke.columnIndex == j + 1) {
                            // Only the filled styles 0 and 2 turn the number white to stand out on
                            // the coloured centre. An outlined mark still uses up the dot but
                            // leaves the normal colour.
                            if (stroke.pointStyle == 0 || stroke.pointStyle == 2) {
                                isColored = true;
                            } else
                                isColored = false;
                            drawnDots.remove(stroke);
                            break;
                        }
                    }
                    // The first columnCount numbers go in the middle cells and are summed; the
                    // rest go in the right cells and are not. For numbers 1, 2, 3, 4, 5 the sum is
                    // 10. Integer.parseInt throws NumberFormatException on a non-numeric entry.
                    if (j < columnCount) {
                        Rect numberRect = new Rect(0, rowHeight * i, (int) viewWidth, rowHeight * (i + 1));
                        sum += Integer.parseInt(num);
                        if (isColored) {
                            drawWhiteText(canvas, numberRect, text2, num, leftMargin + numberColumnWidth + middleColumnWidth * j / columnCount + middleColumnWidth / columnCount / 2);
                        } else
                            canvas.drawText(num, leftMargin + numberColumnWidth + middleColumnWidth * j / columnCount + middleColumnWidth / columnCount / 2, getTextBaseline(numberRect, text2), text2);

                    } else {
                        Rect numberRect = new Rect(0, rowHeight * i, (int) viewWidth, rowHeight * (i + 1));
                        if (isColored) {
                            drawWhiteText(canvas, numberRect, text3, num, leftMargin + numberColumnWidth + middleColumnWidth + rightColumnWidth * (j - columnCount) / rightColumnCount + rightColumnWidth / rightColumnCount / 2);
                        } else {
                            canvas.drawText(num, leftMargin + numberColumnWidth + middleColumnWidth + rightColumnWidth * (j - columnCount) / rightColumnCount + rightColumnWidth / rightColumnCount / 2, getTextBaseline(numberRect, text3), text3);
                        }
                    }
                    j++;
                }

                // The sum cell is column 0 and follows the same white-text rule.
                boolean isColored = false;
                for (int k = 0; k < drawnDots.size(); k++) {
                    Stroke stroke = drawnDots.get(k);
                    if (stroke.rowIndex == i && stroke.columnIndex == 0) {
                        if (stroke.pointStyle == 0 || stroke.pointStyle == 2) {
                            isColored = true;
                        } else
                            isColored = false;
                        drawnDots.remove(stroke);
                        break;
                    }
                }
                Rect numberRect = new Rect(0, rowHeight * i, (int) viewWidth, rowHeight * (i + 1));
                if (isColored) {
                    drawWhiteText(canvas, numberRect, text1, Integer.toString(sum), leftMargin + numberColumnWidth / 2);
                } else {
                    canvas.drawText(Integer.toString(sum), leftMargin + numberColumnWidth / 2, getTextBaseline(numberRect, text1), text1);
                }
            }
        }
    }

    /**
     * Centres text vertically: baseline = (top + bottom)/2 - (fm.top + fm.bottom)/2, with fm.top
     * negative above the baseline. For a row from 145 to 290 with metrics top -40 and bottom 10,
     * that gives 217.5 + 15 = 232.5, truncated to 232.
     */
    private int getTextBaseline(Rect rect, Paint paint) {
        return (int) (((rect.bottom + rect.top) - paint.getFontMetrics().bottom - paint.getFontMetrics().top) / 2);
    }

    /**
     * Copies the paint so the shared text paint keeps its colour. Size and centre alignment carry
     * over, so the white text lands where the normal text would.
     */
    private void drawWhiteText(Canvas canvas, Rect rect, Paint paint, String text, float basePosX) {
        Paint text0 = new Paint(paint);
        text0.setStyle(Paint.Style.FILL);
        text0.setColor((Color.WHITE));
        canvas.drawText(text, basePosX, getTextBaseline(rect, text0), text0);
    }

    /**
     * Derives every column width from the new width. At width 1000, the small layout gives issue
     * 158, sum 124, middle 580, right 138, rowHeight 145 and one right column. The large layout
     * gives 128, 86, 489 and 297, rowHeight 122 after truncation, and three right columns of 99.
     * viewHeight bounds the bands and vertical lines.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        if (large) {
            leftMargin = viewWidth * largeLeftRatio;
            numberColumnWidth = viewWidth * largeNumberRatio;
            middleColumnWidth = viewWidth * largeRatio;
            rightColumnWidth = viewWidth * largeRightRatio;
            rowHeight = (int) (middleColumnWidth / 4);
            rightColumnCount = 3;
        } else {
            leftMargin = viewWidth * smallLeftRatio;
            numberColumnWidth = viewWidth * smallNumberRatio;
            middleColumnWidth = viewWidth * smallRatio;
            rightColumnWidth = viewWidth * smallRightRatio;
            rowHeight = (int) (middleColumnWidth / 4);
            rightColumnCount = 1;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /*
     * SCROLL模式下允许父ScrollView拦截滑动，其他模式禁止其拦截以便绘制。
     * */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.debug("SketchView", "onTouchEvent");
        // In SCROLL mode the parent may take the gesture for scrolling; the event is still
        // consumed and nothing is recorded.
        if (mode == Mode.SCROLL) {
            parentScroll.requestDisallowInterceptTouchEvent(false);
        } else {
            // Other modes stop the ScrollView from turning the gesture into a scroll.
            parentScroll.requestDisallowInterceptTouchEvent(true);
            int action = event.getAction();
            // Masking drops the pointer index bits. Only DOWN, MOVE and UP are handled,
            // so events for extra pointers fall through.
            int action1 = action & MotionEvent.ACTION_MASK;

            float touchX = event.getX();
            float touchY = event.getY();

            switch (action1) {
                // DOWN starts a new gesture: path start, a single touch point, press position and
                // press time.
                case MotionEvent.ACTION_DOWN: {
                    downX = touchX;
                    downY = touchY;
                    lastX = touchX;
                    lastY = touchY;

                    if (currentPath == null) {
                        currentPath = new Path();
                    }
                    currentPath.moveTo(touchX, touchY);
                    touchPoints.clear();
                    touchPoints.add(new Point2(touchX, touchY, 0, 0));
                    pendingStart = true;
                    downTime = System.currentTimeMillis();
                    holdTime = 0;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    holdTime = System.currentTimeMillis() - downTime;
                    // Moves within 200 ms and under 10 px on both axes are ignored, so small drift
                    // during a tap keeps touchPoints at one point. A 6 px drift after 120 ms is
                    // skipped; a 12 px drag is not.
                    if (!(holdTime >= 200 || Math.abs(touchX - downX) >= 10 || Math.abs(touchY - downY) >= 10)) {
                        break;
                    }
                    if (penMode == PenMode.CURVE) {
                        currentPath.quadTo(lastX, lastY, (lastX + touchX) / 2, (lastY + touchY) / 2);
                        // pointX/pointY hold the position before this move and ctrlX/ctrlY the
                        // current touch. This is the layout the CURVE replay in drawContent
                        // expects when it rebuilds the same quadTo segments.
                        touchPoints.add(new Point2(lastX, lastY, touchX, touchY));

                        // In ERASER mode before any commit, the point is still recorded but no
                        // redraw happens and lastX/lastY stay put, so the next segment starts from
                        // the older position.
                        if (mode == Mode.ERASER && !hasChanges)
                            break;
                        invalidate();
                        lastX = touchX;
                        lastY = touchY;
                    } else if (penMode == PenMode.STRAIGHT || penMode == PenMode.F_BLOCK || penMode == PenMode.E_BLOCK || penMode == PenMode.F_CIRCLE || penMode == PenMode.E_CIRCLE || penMode == PenMode.INTELLIGENT) {
                        // Shape modes keep a single segment from the down point: the first move
                        // extends the moveTo from DOWN, and later moves reset and restart from
                        // downX/downY.
                        if (pendingStart) {
                            pendingStart = false;
                        } else {
                            currentPath.reset();
                            currentPath.moveTo(downX, downY);
                        }
                        if (touchPoints.size() > 0)
                            touchPoints.clear();
                        lastX = touchX;
                        lastY = touchY;

                        // Point 0 is the press position; point 1 is the current position, with its
                        // ctrl fields equal to it.
                        touchPoints.add(new Point2(downX, downY, 0, 0));
                        touchPoints.add(new Point2(lastX, lastY, touchX, touchY));

                        currentPath.lineTo(touchX, touchY);
                        invalidate();
                    } else if (penMode == PenMode.TEXT) {
                        // A TEXT press that moves or lasts past the threshold stores lastX/lastY.
                        // Together with holdTime, commitStroke uses them to reject the gesture as
                        // a tap.
                        holdTime = System.currentTimeMillis() - downTime;
                        if (holdTime >= 200 || Math.abs(touchX - downX) >= 10 || Math.abs(touchY - downY) >= 10) {
                            lastX = touchX;
                            lastY = touchY;
                            return true;
                        }
                    }

                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // Always commits in DRAW; in other modes only once something has been
                    // committed. The path is then dropped, so the next draw shows no preview.
                    if (mode == Mode.DRAW || hasChanges)
                        commitStroke();

                    currentPath.reset();
                    currentPath = null;
                    invalidate();
                    break;
                }
            }
        }
        return true;
    }

    /**
     * A committed gesture. points drive all replay, and paint is the pen's snapshot at commit
     * time. Cell fields are filled only for dot taps: columnIndex 0 is the sum column, 1 to
     * columnCount the middle cells and higher the right cells. columnLeft/columnWidth and
     * rowTop/rowHeight are the cell bounds used for snapping, and textX/textY the cell centre.
     */
    private static class Stroke {
        Path path;
        Paint paint;
        List<Point2> points;
        PenMode penMode = PenMode.CURVE;
        boolean isPoint = false;
        int pointStyle = 0;
        int columnIndex = 0;
        int rowIndex = 0;
        int trend = 0;
        float columnLeft = 0;
        float rowTop = 0;
        float columnWidth = 0;
        float rowHeight = 0;
        float textX = 0;
        float textY = 0;

        Stroke() {
            points = new ArrayList<Point2>();
        }
    }

    /**
     * A touch point. What ctrlX/ctrlY hold depends on where the point was added in ACTION_MOVE.
     */
    public class Point2 {

        /**
         * DOWN stores the touch with ctrl 0,0. CURVE moves store the previous position plus the
         * current touch in ctrl. Shape moves store the down point and a current point whose ctrl
         * equals its position.
         */
        float pointX;
        float pointY;
        float ctrlX;
        float ctrlY;

        public Point2(float px, float py, float ctrlX, float ctrlY) {
            this.pointX = px;
            this.pointY = py;
            this.ctrlX = ctrlX;
            this.ctrlY = ctrlY;

        }
    }

    /**
     * onTextPlaced receives the coordinates of each accepted TEXT tap, including repeat taps while
     * a marker is newest. onTextRemoved fires when undo removes a marker, and onChanged follows
     * each stored commit and each undo of another stroke.
     */
    public interface Listener {
        void onTextPlaced(float x, float y);

        void onTextRemoved();

        void onChanged();
    }
}
