/*
 * Draws a lottery-result chart as a grid and overlays the user's marks on it. The grid has one row
 * per entry in results, with an issue-label margin, a sum column, four head number columns and one
 * or three tail columns. Each mark is kept as a Stroke snapshot in strokes: commitStroke turns the
 * shared path, paint and currentPoints into one, placing single-point taps in a row and slot, and
 * buildPointPaths turns grid positions from pointData into such strokes. onSizeChanged must run
 * before both, because it sets the column widths and cellHeight they depend on. onDraw then paints
 * the grid, a summary band from resultItem, the marks and finally the numbers.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.ScrollView;

import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.util.LotteryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A single-touch sketch layer over a lottery grid; all geometry comes from the fields set in
 * onSizeChanged, and every mark is replayed from strokes on each draw.
 */
public class IntelligenceSketchView extends View {

    /**
     * Only DRAW clears the transfer mode in setMode; ERASER and SCROLL share the same erase
     * settings.
     */
    public enum Mode {
        DRAW,
        ERASER,
        SCROLL
    }
    /**
     * Set through setPenMode and copied into each committed stroke; drawSketch picks the shape to
     * draw from the copied value.
     */
    public enum PenMode {
        CURVE,//曲线
        INTELLIGENT,//智能线
        STRAIGHT,//直线
        TEXT,//文字
        F_BLOCK,//实心矩形
        E_BLOCK,//空心矩形
        F_CIRCLE,//实心圆
        E_CIRCLE//空心圆
    }

    /**
     * ctrlX and ctrlY hold a second point. In buildPointPaths the second point of a pair stores
     * the first point here, and CURVE drawing ends each segment at the midpoint between the point
     * and its ctrl.
     */
    public class SketchPoint{
        float x;
        float y;
        float ctrlX;
        float ctrlY;

        public SketchPoint(float x, float y, float ctrlX, float ctrlY) {
            this.x = x;
            this.y = y;
            this.ctrlX = ctrlX;
            this.ctrlY = ctrlY;
        }
    }

    /**
     * Self-contained record of one mark with its own copies of the path and paint, so later
     * changes to the shared pen do not alter marks already made. Row, slot and area fields are
     * filled only for taps, in commitStroke.
     */
    private static class Stroke{
        Path path;
        Paint paint;
        PenMode penMode = PenMode.CURVE;
        boolean isPoint = false;
        int pointTypeValue = 0;//单击点位置类型
        int slot = 0;//所属列 0表示首列
        int row = 0;//所属行
        /**
         * Copied from trendType at commit time; only INTELLIGENT drawing reads it, to choose which
         * side the curve bends to.
         */
        int trend = 0;
        /**
         * Full cell rectangle without padding. STRAIGHT and INTELLIGENT drawing use it to snap
         * line ends that fall strictly inside it.
         */
        float areaLeft = 0;//点击区域
        float areaTop = 0;
        float areaWidth = 0;
        float areaHeight = 0;
        /**
         * Centre of the padded cell, e.g. first column at leftMargin 128 and width 86: 128 + 8 +
         * (86 - 16) / 2 = 171.
         */
        float textX = 0;//图形中心
        float textY = 0;
        List<SketchPoint> points = new ArrayList<SketchPoint>();//当前笔迹
    }

    /**
     * Rows per bold separator group; drawSketch counts the groups from the bottom row upward.
     */
    private int groupNum = 4;
    private  int bottomHeight;
    /**
     * Read only in onSizeChanged, so it must be set before the view is sized to take effect.
     */
    public boolean compactLayout;//是否允许压缩布局
    /**
     * Each ratio set sums to the full width: compact 0.128 + 0.086 + 0.489 + 0.297 = 1.000, wide
     * 0.158 + 0.124 + 0.580 + 0.138 = 1.000.
     */
    public static float columnRatioWide = 0.580f;//栏位比例
    public static float columnRatioTall = 0.489f;//栏位比例
    private final float leftRatioTall = 0.128f;//栏位比例
    private final float firstRatioTall = 0.086f;//栏位比例
    private final float lastRatioTall = 0.297f;//栏位比例
    private final float leftRatio = 0.158f;//栏位比例
    private final float firstRatio = 0.124f;//栏位比例
    private final float lastRatio = 0.138f;//栏位比例
    /**
     * Pixel widths derived from viewWidth in onSizeChanged, left to right: issue margin, sum
     * column, head block, tail block.
     */
    private float leftMargin;//栏位宽度
    private float firstColumnWidth;//栏位宽度
    private float middleColumnWidth;
    private float lastColumnWidth;
    private float viewHeight;//视图高度
    private float viewWidth;
    /**
     * Width of the head block divided by 4, which equals one head column's width, so head cells
     * are square; e.g. 489 px gives 122.
     */
    private int cellHeight;
    private final float textPadding = 8;
    /**
     * The head block always has 4 number columns; tailColumns is set by onSizeChanged to 3
     * (compact) or 1 (wide).
     */
    private int headColumns = 4;
    private int tailColumns = 0;
    /**
     * Raw list cast to RedOnlyLotteryResult wherever it is read. Index 0 is the top row, and the
     * numbers of entry 0 bound the column search in commitStroke.
     */
    public ArrayList results = new ArrayList();//数据集合

    /**
     * Shared pen state. commitStroke copies both paint and path, so changing them later affects
     * only new strokes.
     */
    private Paint paint;
    private Path path;
    private float penSize;
    private float eraserSize;
    private Xfermode eraseMode;

    public ScrollView scrollView;
    /**
     * Grid positions in columns and rows, with y counted from the bottom row; converted to pixels
     * only in buildPointPaths.
     */
    public ArrayList<GestureData> pointData = new ArrayList<GestureData>();//单击点列表
    private ResultGroup resultItem;
    private boolean dirty;
    private long textTapInterval;
    private boolean wasDrawn = false;
    private int pointType = 0;//单击点位置类型
    private int trendType = 0;//0左斜1右斜
    private int themeIndex = 0;
    private int bgColorRes = 0;
    private int bgLightColorRes = 0;
    private int textColorRes = 0;
    private int accentColorRes = 0;
    private int borderColorRes = 0;
    /**
     * Draw order is insertion order. gestureStrokes is the subset created by buildPointPaths, kept
     * so that it can be replaced.
     */
    private ArrayList<Stroke> strokes = new ArrayList<Stroke>();
    private ArrayList<Stroke> undoStrokes = new ArrayList<Stroke>();
    private ArrayList<Stroke> gestureStrokes = new ArrayList<Stroke>();
    /**
     * Points of the mark being built; commitStroke copies them into the stroke.
     */
    private ArrayList<SketchPoint> currentPoints = new ArrayList<SketchPoint>();
    private Mode mode = Mode.DRAW;
    private PenMode penMode = PenMode.CURVE;

    public IntelligenceSketchView(Context context) {
        super(context);
        initPaints();
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Only acts on a real change. Switching to ERASER or SCROLL applies CLEAR and the eraser
     * width, and switching back to DRAW restores penSize. Strokes already committed keep their own
     * paint copies.
     */
    public void setMode(Mode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            if (this.mode == Mode.DRAW) {
                paint.setXfermode(null);
                paint.setStrokeWidth(penSize);
            }
            else {
                paint.setXfermode(eraseMode);
                paint.setStrokeWidth(eraserSize);
            }
        }
    }

    /**
     * Stored in each later stroke as pointTypeValue: 0 filled circle, 1 hollow circle, 2 filled
     * square, 3 hollow square; drawSketch draws nothing for other values.
     */
    public void setPointType(int type){
        pointType = type;
    }
    public void setTrendType(int trend){
        trendType = trend;
    }
    public PenMode getPenMode() {
        return penMode;
    }

    public void setPenMode(PenMode mode) {
        penMode = mode;
    }

    public void setEraserSize(float size) {
        eraserSize = size;
    }

    /**
     * Applied to the paint at once, even in eraser mode; setMode restores penSize when returning
     * to DRAW.
     */
    public void setPenRawSize(float size) {
        penSize = size;
        paint.setStrokeWidth(penSize);
    }

    public void setPenColor(int color) {
        paint.setColor(color);
    }

    /**
     * Call after setPenColor, because setting a colour also replaces the paint's alpha.
     */
    public void setPenAlpha(int alpha){
        paint.setAlpha(alpha);
    }

    /**
     * Used as an int modulus in drawSketch, so zero would throw there.
     */
    public void setGroupNum(int num) {
        groupNum = num;
    }

    /**
     * drawSketch reads its numbers, type and repeatCount without a null check, so it must be set
     * before the first draw with non-empty results.
     */
    public void setResultItem(ResultGroup item) {
        resultItem = item;
    }

    /**
     * In dp; drawSketch converts it to pixels for the bottom text band.
     */
    public void setBottomHeight(int height) {
        bottomHeight = height;
    }

    /**
     * Only stored; it is turned into strokes the next time onSizeChanged runs buildPointPaths.
     */
    public void setPointData(ArrayList<GestureData> pointData) {
        this.pointData = pointData;
    }

    /**
     * Converts pointData into strokes through the same commitStroke path as touches. Each down
     * point becomes a single tap. Each up point becomes a tap plus, if a next up point exists, a
     * two-point line to it.
     */
    private void buildPointPaths(){
        Paint hitPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);//轮廓笔
        hitPaint.setStyle(Paint.Style.STROKE);//设置为线条形式
        hitPaint.setFilterBitmap(true);
        hitPaint.setStrokeJoin(Paint.Join.ROUND);
        hitPaint.setStrokeCap(Paint.Cap.ROUND);
        hitPaint.setColor(getResources().getColor(R.color.intelligence_hit));

        Paint groupPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);//轮廓笔
        groupPaint.setStyle(Paint.Style.STROKE);//设置为线条形式
        groupPaint.setFilterBitmap(true);
        groupPaint.setStrokeJoin(Paint.Join.ROUND);
        groupPaint.setStrokeCap(Paint.Cap.ROUND);
        groupPaint.setStrokeWidth(LotteryUtil.dpToPxInt(getContext(),2));;
        groupPaint.setColor(getResources().getColor(R.color.intelligence_group));

        // Drops the strokes made by the previous call so that repeated size changes replace them
        // instead of piling up; new ones start at firstGestureStroke.
        strokes.removeAll(gestureStrokes);
        gestureStrokes.clear();
        int firstGestureStroke = strokes.size();
        for (int i = 0; i < pointData.size(); i++){
            GestureData data = pointData.get(i);
            for (int ii = 0; ii < data.downPoints.size(); ii++) {
                android.graphics.Point point = data.downPoints.get(ii);
                //行号从底部算起，换算为自顶向下的纵坐标
                float y = (results.size() - point.y) * cellHeight - (cellHeight / 2);
                float x;
                // Centre of a head column, e.g. compact width 1000 and point.x 1: 128 + 86 + 1.5 *
                // 489 / 4 = 397.4. Tail columns (x >= 4) start after the head block.
                if (point.x < headColumns) {
                    x = (float) (leftMargin + firstColumnWidth + (point.x + 0.5) * (middleColumnWidth / headColumns));
                } else {
                    x = (float) (leftMargin + firstColumnWidth + middleColumnWidth + (point.x - headColumns + 0.5) * (lastColumnWidth / tailColumns));
                }
                if (path == null) {
                    path = new Path();
                }
                path.moveTo(x, y);
                currentPoints.clear();
                currentPoints.add(new SketchPoint(x, y, 0, 0));
                // Sets the shared pen colour, which stays in effect after this method returns.
                paint.setColor(getResources().getColor(R.color.intelligence_hit));
                commitStroke();
            }
            for (int ii = 0; ii < data.upPoints.size(); ii++) {
                android.graphics.Point point = data.upPoints.get(ii);
                float y = (results.size() - point.y) * cellHeight - (cellHeight / 2);
                float x;
                if (point.x < headColumns) {
                    x = (float) (leftMargin + firstColumnWidth + (point.x + 0.5) * (middleColumnWidth / headColumns));
                } else {
                    x = (float) (leftMargin + firstColumnWidth + middleColumnWidth + (point.x - headColumns + 0.5) * (lastColumnWidth / tailColumns));
                }
                if (path == null) {
                    path = new Path();
                }
                // Joins this up point to the next one with a two-point stroke whose second point
                // stores the first as its ctrl; the pen width is set to 2 dp, as for groupPaint.
                if (ii + 1 < data.upPoints.size()) {
                    android.graphics.Point nextPoint = data.upPoints.get(ii + 1);
                    float x1 = nextPoint.x;
                    float y1 = (results.size() - nextPoint.y) * cellHeight - (cellHeight / 2);
                    float x2;
                    if (nextPoint.x < headColumns) {
                        x2 = (float) (leftMargin + firstColumnWidth + (nextPoint.x + 0.5) * (middleColumnWidth / headColumns));
                    } else {
                        x2 = (float) (leftMargin + firstColumnWidth + middleColumnWidth + (nextPoint.x - headColumns + 0.5) * (lastColumnWidth / tailColumns));
                    }
                    path.moveTo(x, y);
                    path.lineTo(x2, y1);
                    currentPoints.clear();
                    currentPoints.add(new SketchPoint(x, y, 0, 0));
                    currentPoints.add(new SketchPoint(x2, y1, x, y));
                    paint.setColor(getResources().getColor(R.color.intelligence_group));
                    paint.setStrokeWidth(LotteryUtil.dpToPxInt(getContext(),2));
                    commitStroke();
                    currentPoints.clear();
                }
                // After the joining line, the up point itself is also committed as a one-point
                // tap.
                if (path == null) {
                    path = new Path();
                }
                path.moveTo(x, y);
                currentPoints.clear();
                currentPoints.add(new SketchPoint(x, y, 0, 0));
                paint.setColor(getResources().getColor(R.color.intelligence_group));
                commitStroke();
            }
        }
        // Copies the new tail of strokes, so gestureStrokes does not depend on that range staying
        // the same.
        gestureStrokes.addAll(strokes.subList(firstGestureStroke, strokes.size()));
    }

    /**
     * Default pen: round-capped orange 5 px stroke; the eraser width is 40 px and its transfer
     * mode is CLEAR.
     */
    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        penSize = 5;
        eraserSize = 40;
        paint.setStrokeWidth(penSize);
        paint.setColor(0xfff5a623);
        eraseMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }
    /**
     * Maps theme 0-3 to colour resource ids that drawSketch reads each time it draws; other
     * indices leave the previous ids in place.
     */
    public void setTheme(int theme){
        themeIndex = theme;
        if(themeIndex == 0){
            this.setBackgroundColor(getResources().getColor(R.color.white));
            bgColorRes = R.color.background_red1;
            bgLightColorRes = R.color.background_red2;
            textColorRes = R.color.text_write;
            accentColorRes = R.color.text_red;
            borderColorRes = R.color.text_red;
        } else if(themeIndex == 1){
            this.setBackgroundColor(getResources().getColor(R.color.white));
            bgColorRes = R.color.white;
            bgLightColorRes = R.color.white;
            textColorRes = R.color.sketch_green;
            accentColorRes = R.color.sketch_green;
            borderColorRes = R.color.text_red;
        } else if(themeIndex == 2){
            this.setBackgroundColor(getResources().getColor(R.color.white));
            bgColorRes = R.color.sketch_green_bg;
            bgLightColorRes = R.color.sketch_green_light;
            textColorRes = R.color.text_write;
            accentColorRes = R.color.sketch_green_border;
            borderColorRes = R.color.sketch_green_border;
        } else if(themeIndex == 3){
            this.setBackgroundColor(getResources().getColor(R.color.sketch_black));
            bgColorRes = R.color.sketch_black;
            bgLightColorRes = R.color.sketch_black;
            textColorRes = R.color.white;
            accentColorRes = R.color.white;
            borderColorRes = R.color.sketch_black_border;
        }
        // drawSketch draws nothing without results, so a redraw is requested only when there is
        // data.
        if(results.size() > 0){
            invalidate();
        }
    }
    /**
     * Snapshots the shared path, paint, pen mode, point type, trend and currentPoints into a new
     * Stroke. One-point non-text strokes are placed in a grid row and slot. A text tap is skipped
     * within the time guard or when the previous stroke is already a text tap.
     */
    private void commitStroke() {
        if (strokes == null) {
            strokes = new ArrayList<Stroke>(999);
        }

        // Copies, so the stroke is unaffected when the shared path or paint change later.
        Path pth = new Path(path);
        Paint pt = new Paint(paint);

        Stroke stroke = new Stroke();
        stroke.path = pth;
        stroke.paint = pt;
        stroke.points.addAll(currentPoints);
        stroke.penMode = penMode;
        stroke.pointTypeValue = pointType;
        stroke.trend = trendType;

        if(currentPoints.size() == 1 && penMode != PenMode.TEXT){
            //单击
            stroke.isPoint = true;
            // Taps over the issue margin are discarded before the stroke is added.
            if (currentPoints.get(0).x < leftMargin) {//未到应用区域
                return;
            }
            // 判断所属行列区域
            if(results.size() != 0){
                SketchPoint sketchPoint = stroke.points.get(0);
                for(int i=0; i < results.size(); i++) {
                    // First row whose bottom edge lies below the tap, e.g. cellHeight 122 and y
                    // 300: 122 and 244 fail, 366 > 300 gives row 2, areaTop 244, textY 305.
                    if (((i + 1) * cellHeight) > sketchPoint.y) {//行
                        stroke.row = i;
                        stroke.areaTop = i * cellHeight;
                        stroke.areaHeight = cellHeight;
                        stroke.textY = i * cellHeight + cellHeight / 2;
                        break;
                    }
                }
                RedOnlyLotteryResult result = (RedOnlyLotteryResult) results.get(0);
                // Slot 0 is the sum column; head columns are slots 1-4 and tail columns slots 5
                // and up. If nothing matches, slot and the area fields keep their zero defaults.
                if(sketchPoint.x > leftMargin && sketchPoint.x <= leftMargin + firstColumnWidth){
                    stroke.slot = 0;
                    stroke.textX = leftMargin + textPadding + (firstColumnWidth - 2 * textPadding) / 2;
                    stroke.areaLeft = leftMargin;
                    stroke.areaWidth = firstColumnWidth;
                }else if(sketchPoint.x <= leftMargin + firstColumnWidth + middleColumnWidth){
                    int a = 0;
                    // result.numbers only bounds the loop; e.g. x 397 with a head start of 214 and
                    // a column width of 122.25: 336.25 fails, 458.5 gives a = 1, slot 2.
                    for (String item : result.numbers) {//交错区
                        if (a < headColumns && sketchPoint.x <= leftMargin + firstColumnWidth + middleColumnWidth * (a + 1) / headColumns) {
                            stroke.slot = a + 1;
                            stroke.textX = leftMargin + firstColumnWidth + middleColumnWidth * (a) / headColumns + textPadding + (middleColumnWidth / headColumns - 2 * textPadding) / 2;
                            stroke.areaLeft = leftMargin + firstColumnWidth + middleColumnWidth * (a) / headColumns;
                            stroke.areaWidth = middleColumnWidth / headColumns;
                            break;
                        }
                        a++;
                    }
                }else {
                    // The first headColumns numbers are skipped so that a counts tail columns from
                    // 4; in compact layout slots 5, 6 and 7 cover the three tail columns.
                    int a = 0;
                    for (String item : result.numbers) {
                        if (a < headColumns) {
                            a++;
                            continue;
                        }
                        if (sketchPoint.x <= leftMargin + firstColumnWidth + middleColumnWidth + lastColumnWidth * (a + 1 - headColumns) / tailColumns) {
                            stroke.slot = a + 1;
                            stroke.textX = leftMargin + firstColumnWidth + middleColumnWidth + lastColumnWidth * (a - headColumns) / tailColumns + textPadding + (lastColumnWidth / tailColumns - 2 * textPadding) / 2;
                            stroke.areaLeft = leftMargin + firstColumnWidth + middleColumnWidth + lastColumnWidth * (a - headColumns) / tailColumns;
                            stroke.areaWidth = lastColumnWidth / tailColumns;
                            break;
                        }
                        a++;
                    }
                }
            }
        } else if(currentPoints.size() == 1 && penMode == PenMode.TEXT) {
            //文字时防重复提交
            if(textTapInterval >= 200){
                return;
            }
            if(strokes.size() > 0) {
                Stroke lastStroke = strokes.get(strokes.size() - 1);
                if (lastStroke.isPoint && lastStroke.penMode == PenMode.TEXT) {
                    return;
                }
            }
            stroke.isPoint = true;
        } else {
            stroke.isPoint = false;
        }

        strokes.add(stroke);

        // Marks that the stroke list changed since the flag was last cleared.
        dirty = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawSketch(canvas);
    }

    /**
     * Paints, in order: background bands, grid lines, the summary band, marks, then row numbers on
     * top, so white highlighted text sits over filled markers.
     */
    private void drawSketch(Canvas canvas) {
        if (results.size() == 0) {
            return;
        }

        // Margin and bottom band use the main theme colour; the sum and tail columns use the
        // lighter one.
        Paint leftPaint = new Paint();
        leftPaint.setColor(getResources().getColor(bgColorRes));
        canvas.drawRect(0, 0, leftMargin, viewHeight, leftPaint);

        Paint firstPaint = new Paint();
        firstPaint.setColor(getResources().getColor(bgLightColorRes));
        canvas.drawRect(leftMargin, 0, leftMargin + firstColumnWidth, viewHeight, firstPaint);

        Paint lastPaint = new Paint();
        lastPaint.setColor(getResources().getColor(bgLightColorRes));
        canvas.drawRect(viewWidth - lastColumnWidth, 0, viewWidth, viewHeight, lastPaint);

        Paint indexPaint = new Paint();
        // Text sizes scale with the column widths, e.g. issue text leftMargin / 4 = 32 px at
        // leftMargin 128.
        indexPaint.setTextSize(leftMargin / headColumns);
        indexPaint.setColor(getResources().getColor(textColorRes));
        indexPaint.setTypeface(Typeface.DEFAULT_BOLD);
        indexPaint.setTextAlign(Paint.Align.CENTER);
        indexPaint.setFakeBoldText(true);

        Paint numberPaint = new Paint();
        numberPaint.setTextSize(firstColumnWidth * 2 / 5);
        numberPaint.setColor(getResources().getColor(accentColorRes));
        numberPaint.setTypeface(Typeface.DEFAULT_BOLD);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setFakeBoldText(true);

        Paint sumPaint = new Paint();
        sumPaint.setTextSize(middleColumnWidth / headColumns * 2 / 4);
        sumPaint.setColor(getResources().getColor(accentColorRes));
        sumPaint.setTypeface(Typeface.DEFAULT_BOLD);
        sumPaint.setTextAlign(Paint.Align.CENTER);
        sumPaint.setFakeBoldText(true);

        Paint dataPaint = new Paint();
        dataPaint.setTextSize(lastColumnWidth / tailColumns * 2 / 5);
        dataPaint.setColor(getResources().getColor(accentColorRes));
        dataPaint.setTypeface(Typeface.DEFAULT_BOLD);
        dataPaint.setTextAlign(Paint.Align.CENTER);
        dataPaint.setFakeBoldText(true);

        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(1);
        linePaint.setColor(getResources().getColor(borderColorRes));

        Paint boldLinePaint = new Paint();
        boldLinePaint.setStrokeWidth(3);
        boldLinePaint.setColor(getResources().getColor(borderColorRes));

        for (int a = 0; a < results.size() - 1; a++) {
            if (((a + 1) % groupNum) == (results.size() % groupNum)) {
                canvas.drawLine(0, (a + 1) * cellHeight, viewWidth, (a + 1) * cellHeight, boldLinePaint);
            } else {
                canvas.drawLine(0, (a + 1) * cellHeight, viewWidth, (a + 1) * cellHeight, linePaint);
            }
        }

        // a 0 is the margin edge, a 1 the bold edge of the sum column, a 2-4 the inner head
        // dividers at 1/4, 2/4 and 3/4, and a 5 the bold end of the head block. From a 6 on, tail
        // dividers fall at thirds: the loop reaches a 8 in compact layout (4 + 2 + 3) and only a 6
        // in wide layout.
        for (int a = 0; a < headColumns + 2 + tailColumns; a++) {
            if (a == 0) {
                canvas.drawLine(leftMargin, 0, leftMargin, viewHeight, linePaint);
            } else if (a == 1) {
                canvas.drawLine(leftMargin + firstColumnWidth, 0, leftMargin + firstColumnWidth, viewHeight, boldLinePaint);
            } else if (a < 5) {
                canvas.drawLine(leftMargin + firstColumnWidth + middleColumnWidth * (a + 1 - 2) / headColumns, 0, leftMargin + firstColumnWidth + middleColumnWidth * (a + 1 - 2) / headColumns, viewHeight, linePaint);
            } else if (a == 5) {
                canvas.drawLine(leftMargin + firstColumnWidth + middleColumnWidth, 0, leftMargin + firstColumnWidth + middleColumnWidth, viewHeight, boldLinePaint);
            } else {
                canvas.drawLine(leftMargin + firstColumnWidth + middleColumnWidth + (lastColumnWidth / 3) * (a - 6), 0, leftMargin + firstColumnWidth + middleColumnWidth + (lastColumnWidth / 3) * (a - 6), viewHeight, linePaint);
            }
        }
        // The band covers the bottom bottomHeight dp of the view, 3 px lower than its bold top
        // line.
        Paint bottomPaint = new Paint();
        bottomPaint.setColor(getResources().getColor(bgColorRes));
        canvas.drawRect(0, viewHeight - LotteryUtil.dpToPxInt(getContext(),bottomHeight) + 3,
                viewWidth, viewHeight, bottomPaint);

        canvas.drawLine(0,3 + (viewHeight - LotteryUtil.dpToPxInt(getContext(),bottomHeight)),
                viewWidth, 3 + (viewHeight - LotteryUtil.dpToPxInt(getContext(),bottomHeight)), boldLinePaint);
        // Summary text; the \r\n breaks force line breaks in the StaticLayout.
        String signature = getResources().getString(R.string.app_name) + "APP智能规\r\n";
        String resultString = "";
        // Joins the numbers with commas, e.g. [3, 7] gives "3,7".
        for (int i = 0; i < resultItem.numbers.size(); i++){
            if(resultString.length() == 0){
                resultString = resultString + String.valueOf(resultItem.numbers.get(i));
            } else {
                resultString = resultString + "," + String.valueOf(resultItem.numbers.get(i));
            }
        }
        signature = signature + "结果：" + resultString + "\r\n";
        // resultItem.type chooses the analysis sentence; an unknown type leaves only the label.
        if(resultItem.type.equals("shama1")){
            signature = signature + "走势分析：最后一组红球三数合" + resultString + "，本\r\n" +
                    "期绿球不开" + resultString + "，此前规律已经连续出现" + resultItem.repeatCount + "次";

        } else if(resultItem.type.equals("shama2")){
            signature = signature + "走势分析：最后一组红球三数合以及对\r\n数为" + resultString + "，本期绿球不开" + resultString + "，此前规律\r\n已经连续出现" + resultItem.repeatCount + "次";

        } else if(resultItem.type.equals("duiying")){
            signature = signature + "走势分析：最后一组红球和绿球合数\r\n对应，此前规律已经连续出现" + resultItem.repeatCount + "次";
        } else if(resultItem.type.equals("tielv")){
            signature = signature + "走势分析：最后一组绿球合" + resultString + "，本期\r\n至少一数上奖，此前规律已经连续出现" + resultItem.repeatCount + "次";
        } else {
            signature = signature + "走势分析：";
        }
        // Text size is one ninth of the band height in pixels, so it scales with bottomHeight.
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(textColorRes));// 字体颜色
        textPaint.setTextSize(LotteryUtil.dpToPxInt(getContext(),bottomHeight) / 9);// 字体大小
        textPaint.setAntiAlias(true);// 是否开启抗锯齿
        StaticLayout layout = new StaticLayout(signature, textPaint,  (int) (viewWidth - LotteryUtil.dpToPxInt(getContext(),15f)),
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        // StaticLayout draws at the origin, so the canvas is shifted to 15 dp in and 20 dp below
        // the band top, then restored for the marks.
        canvas.save();
        canvas.translate(LotteryUtil.dpToPxInt(getContext(),15f),
                viewHeight - LotteryUtil.dpToPxInt(getContext(),bottomHeight) + LotteryUtil.dpToPxInt(getContext(),20f));
        layout.draw(canvas);
        canvas.restore();

        // Works on a copy so that cancelling taps never changes the stored strokes. Text taps are
        // dropped, and a tap followed later by a stroke with the same slot and row is removed
        // along with it, so tapping a cell twice clears it and a third tap marks it again.
        ArrayList<Stroke> remainingStrokes = new ArrayList<Stroke>();
        ArrayList<Stroke> pointStrokes = new ArrayList<Stroke>();
        remainingStrokes.addAll(strokes);
        for (int i = 0; i < remainingStrokes.size(); i++) {//清除点线
            Stroke tStroke = remainingStrokes.get(i);
            if(tStroke.isPoint && tStroke.penMode == PenMode.TEXT){
                remainingStrokes.remove(tStroke);//删除文字点
                i--;
                continue;
            }
            if(tStroke.isPoint) {
                boolean isRemove = false;
                for (int ii = i+1; ii < remainingStrokes.size(); ii++) {
                    Stroke eStroke = remainingStrokes.get(ii);
                    if (tStroke.slot == eStroke.slot && tStroke.row == eStroke.row) {
                        isRemove = true;
                        remainingStrokes.remove(tStroke);
                        remainingStrokes.remove(eStroke);
                        break;
                    }
                }
                if(isRemove){
                    // Removing the current element shifts the next one into index i, so i is
                    // stepped back to avoid skipping it.
                    i--;
                } else {
                    // Unpaired taps become the snap targets for STRAIGHT and INTELLIGENT lines.
                    pointStrokes.add(tStroke);
                }
            }
        }
        // Taps drawn here are matched to numbers later to choose highlighted text.
        ArrayList<Stroke> drawnPoints = new ArrayList<Stroke>();
        //绘制线
        for (int i = 0; i < remainingStrokes.size(); i++) {
            Stroke stroke = remainingStrokes.get(i);
            Path temPath = new Path();
            SketchPoint startPoint = new SketchPoint(stroke.points.get(0).x, stroke.points.get(0).y, stroke.points.get(0).ctrlX, stroke.points.get(0).ctrlY);
            temPath.moveTo(startPoint.x, startPoint.y);
            // The marker area is recomputed from the tap's x as a square inset by textPadding on
            // both sides, so its size follows the column width.
            if(stroke.isPoint){
                drawnPoints.add(stroke);
                float areaLeft = 0;
                float areaTop = 0;
                float areaWidth = 0;
                float textX = 0;
                float textY = 0;
                RedOnlyLotteryResult result = (RedOnlyLotteryResult) results.get(0);
                if(startPoint.x > leftMargin && startPoint.x <= leftMargin + firstColumnWidth){
                    areaWidth = firstColumnWidth - 2 * textPadding;
                    areaLeft = leftMargin + textPadding;
                    textX = areaLeft + (areaWidth / 2);
                }else if(startPoint.x <= leftMargin + firstColumnWidth + middleColumnWidth){
                    int a = 0;
                    for (String item : result.numbers) {//交错区
                        if (a < headColumns && startPoint.x <= leftMargin + firstColumnWidth + middleColumnWidth * (a + 1) / headColumns) {
                            areaWidth = middleColumnWidth / headColumns - 2 * textPadding;
                            areaLeft = leftMargin + firstColumnWidth + middleColumnWidth * (a) / headColumns + textPadding;
                            textX = areaLeft + (areaWidth / 2);
                            break;
                        }
                        a++;
                    }
                } else {
                    int a = 0;
                    for (String item : result.numbers) {
                        if (a < headColumns) {
                            a++;
                            continue;
                        }
                        if (startPoint.x <= leftMargin + firstColumnWidth + middleColumnWidth + lastColumnWidth * (a + 1 - headColumns) / tailColumns) {
                            areaWidth = lastColumnWidth / tailColumns - 2 * textPadding;
                            areaLeft = leftMargin + firstColumnWidth + middleColumnWidth + lastColumnWidth * (a - headColumns) / 3 + textPadding;
                            textX = areaLeft + (areaWidth / 2);
                            break;
                        }
                        a++;
                    }
                }
                // Centres the square in its row, e.g. width 86 - 16 = 70 and cellHeight 122: inset
                // (122 - 70) / 2 = 26, textY = top + 26 + 35 = top + 61, the row centre.
                for(int a=0; a < results.size(); a++) {
                    if (((a + 1) * cellHeight) > startPoint.y) {//行
                        areaTop = a * cellHeight;
                        // 标记为正方形，在行内垂直居中
                        areaTop = areaTop + (cellHeight - areaWidth) / 2;
                        textY = areaTop + (areaWidth / 2);
                        break;
                    }
                }
                // Filled markers are three layers: a faint grey shadow, a white ring 2 px in and
                // the pen colour 6 px in.
                if(stroke.pointTypeValue == 0){//圆点
                    Paint fillPaint = new Paint(stroke.paint);
                    fillPaint.setStyle(Paint.Style.FILL);
                    fillPaint.setColor(0x14000000);
                    canvas.drawCircle(textX, textY, areaWidth / 2, fillPaint);
                    Paint maskPaint = new Paint(stroke.paint);
                    maskPaint.setStyle(Paint.Style.FILL);
                    maskPaint.setColor(Color.WHITE);
                    canvas.drawCircle(textX, textY, areaWidth / 2 - 2, maskPaint);
                    Paint solidPaint = new Paint(stroke.paint);
                    solidPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(textX, textY, areaWidth / 2 - 6, solidPaint);
                } else if(stroke.pointTypeValue == 1){//空心圆点
                    Paint emptyPaint = new Paint(stroke.paint);
                    emptyPaint.setStrokeWidth(4);
                    canvas.drawCircle(textX, textY, areaWidth / 2 - 5, emptyPaint);
                } else if(stroke.pointTypeValue == 2){//实心方块
                    Paint fillPaint = new Paint(stroke.paint);
                    fillPaint.setStyle(Paint.Style.FILL);
                    fillPaint.setColor(0x14000000);
                    canvas.drawRect(areaLeft, areaTop, areaLeft + areaWidth, areaTop + areaWidth - 1, fillPaint);
                    Paint maskPaint = new Paint(stroke.paint);
                    maskPaint.setStyle(Paint.Style.FILL);
                    maskPaint.setColor(Color.WHITE);
                    canvas.drawRect(areaLeft + 2, areaTop + 2, areaLeft + areaWidth - 2, areaTop + areaWidth - 2, maskPaint);
                    Paint solidPaint = new Paint(stroke.paint);
                    solidPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(areaLeft + 6, areaTop + 6, areaLeft + areaWidth - 6, areaTop + areaWidth - 6, solidPaint);
                } else if(stroke.pointTypeValue == 3){//空心方块
                    Paint emptyPaint = new Paint(stroke.paint);
                    emptyPaint.setStrokeWidth(4);
                    canvas.drawRect(areaLeft + 5, areaTop + 5, areaLeft + areaWidth - 5, areaTop + areaWidth - 5, emptyPaint);
                }

            } else {
                // Each segment takes the point as its control and ends midway between the point
                // and its ctrl, which smooths a freehand trail.
                if (stroke.penMode == PenMode.CURVE) {
                    for (int a = 1; a < stroke.points.size(); a++) {
                        SketchPoint point = stroke.points.get(a);
                        temPath.quadTo(point.x, point.y, (point.ctrlX + point.x) / 2, (point.ctrlY + point.y) / 2);
                    }
                    canvas.drawPath(temPath, stroke.paint);
                } else if(stroke.penMode == PenMode.STRAIGHT){
                    for(int a=0; a < pointStrokes.size(); a++){
                        Stroke tStroke = pointStrokes.get(a);
                        if(startPoint.x > tStroke.areaLeft && startPoint.x < tStroke.areaLeft + tStroke.areaWidth &&
                                startPoint.y > tStroke.areaTop && startPoint.y < tStroke.areaTop + tStroke.areaHeight){
                            startPoint.x = tStroke.textX;
                            startPoint.y = tStroke.textY;
                            temPath.moveTo(startPoint.x, startPoint.y);
                            break;
                        }
                    }
                    float endCtrlX = stroke.points.get(stroke.points.size() - 1).x;
                    float endCtrlY = stroke.points.get(stroke.points.size() - 1).y;
                    SketchPoint endPoint = new SketchPoint(endCtrlX, endCtrlY, stroke.points.get(stroke.points.size() - 1).ctrlX, stroke.points.get(stroke.points.size() - 1).ctrlY);
                    for(int a=0; a < pointStrokes.size(); a++){
                        Stroke tStroke = pointStrokes.get(a);
                        if(endPoint.x > tStroke.areaLeft && endPoint.x < tStroke.areaLeft + tStroke.areaWidth &&
                                endPoint.y > tStroke.areaTop && endPoint.y < tStroke.areaTop + tStroke.areaHeight){
                            endPoint.x = tStroke.textX;
                            endPoint.y = tStroke.textY;
                            break;
                        }
                    }
                    temPath.lineTo(endPoint.x, endPoint.y);
                    canvas.drawPath(temPath, stroke.paint);
                } else if(stroke.penMode == PenMode.F_BLOCK) {//实心矩形
                    SketchPoint endPoint = stroke.points.get(stroke.points.size() - 1);
                    float areaLeft = startPoint.x > endPoint.x ? endPoint.x : startPoint.x;
                    float areaRight = startPoint.x > endPoint.x ? startPoint.x : endPoint.x;
                    float areaTop = startPoint.y > endPoint.y ? endPoint.y : startPoint.y;
                    float areaBottom = startPoint.y > endPoint.y ? startPoint.y : endPoint.y;

                    Paint fillPaint = new Paint(stroke.paint);
                    fillPaint.setStyle(Paint.Style.FILL);
                    fillPaint.setColor(0x14000000);
                    canvas.drawRect(areaLeft, areaTop, areaRight, areaBottom, fillPaint);
                    Paint maskPaint = new Paint(stroke.paint);
                    maskPaint.setStyle(Paint.Style.FILL);
                    maskPaint.setColor(Color.WHITE);
                    canvas.drawRect(areaLeft + 4, areaTop + 4, areaRight - 4, areaBottom - 4, maskPaint);
                    Paint solidPaint = new Paint(stroke.paint);
                    solidPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(areaLeft + 8, areaTop + 8, areaRight - 8, areaBottom - 8, solidPaint);
                } else if(stroke.penMode == PenMode.E_BLOCK) {//空心矩形
                    SketchPoint endPoint = stroke.points.get(stroke.points.size() - 1);
                    float areaLeft = startPoint.x > endPoint.x ? endPoint.x : startPoint.x;
                    float areaRight = startPoint.x > endPoint.x ? startPoint.x : endPoint.x;
                    float areaTop = startPoint.y > endPoint.y ? endPoint.y : startPoint.y;
                    float areaBottom = startPoint.y > endPoint.y ? startPoint.y : endPoint.y;
                    canvas.drawRect(areaLeft, areaTop, areaRight, areaBottom, stroke.paint);
                } else if(stroke.penMode == PenMode.F_CIRCLE) {//实心圆
                    SketchPoint endPoint = stroke.points.get(stroke.points.size() - 1);
                    float areaLeft = startPoint.x > endPoint.x ? endPoint.x : startPoint.x;
                    float areaRight = startPoint.x > endPoint.x ? startPoint.x : endPoint.x;
                    float areaTop = startPoint.y > endPoint.y ? endPoint.y : startPoint.y;
                    float areaBottom = startPoint.y > endPoint.y ? startPoint.y : endPoint.y;

                    Paint fillPaint = new Paint(stroke.paint);
                    fillPaint.setStyle(Paint.Style.FILL);
                    fillPaint.setColor(0x14000000);
                    RectF ovalRectF = new RectF(areaLeft, areaTop, areaRight, areaBottom);
                    canvas.drawOval(ovalRectF, fillPaint);
                    Paint maskPaint = new Paint(stroke.paint);
                    maskPaint.setStyle(Paint.Style.FILL);
                    maskPaint.setColor(Color.WHITE);
                    ovalRectF.set(areaLeft + 4, areaTop + 4, areaRight - 4, areaBottom - 4);
                    canvas.drawOval(ovalRectF, maskPaint);
                    Paint solidPaint = new Paint(stroke.paint);
                    solidPaint.setStyle(Paint.Style.FILL);
                    ovalRectF.set(areaLeft + 8, areaTop + 8, areaRight - 8, areaBottom - 8);
                    canvas.drawOval(ovalRectF, solidPaint);
                } else if(stroke.penMode == PenMode.E_CIRCLE) {//空心圆
                    SketchPoint endPoint = stroke.points.get(stroke.points.size() - 1);
                    float areaLeft = startPoint.x > endPoint.x ? endPoint.x : startPoint.x;
                    float areaRight = startPoint.x > endPoint.x ? startPoint.x : endPoint.x;
                    float areaTop = startPoint.y > endPoint.y ? endPoint.y : startPoint.y;
                    float areaBottom = startPoint.y > endPoint.y ? startPoint.y : endPoint.y;
                    canvas.drawOval(new RectF(areaLeft, areaTop, areaRight, areaBottom), stroke.paint);
                } else if(stroke.penMode == PenMode.INTELLIGENT) {
                    for(int a=0; a < pointStrokes.size(); a++){
                        Stroke tStroke = pointStrokes.get(a);
                        if(startPoint.x > tStroke.areaLeft && startPoint.x < tStroke.areaLeft + tStroke.areaWidth &&
                                startPoint.y > tStroke.areaTop && startPoint.y < tStroke.areaTop + tStroke.areaHeight){
                            startPoint.x = tStroke.textX;
                            startPoint.y = tStroke.textY;
                            temPath.moveTo(startPoint.x, startPoint.y);
                            break;
                        }
                    }
                    float endCtrlX = stroke.points.get(stroke.points.size() - 1).x;
                    float endCtrlY = stroke.points.get(stroke.points.size() - 1).y;
                    SketchPoint endPoint = new SketchPoint(endCtrlX, endCtrlY, stroke.points.get(stroke.points.size() - 1).ctrlX, stroke.points.get(stroke.points.size() - 1).ctrlY);
                    for(int a=0; a < pointStrokes.size(); a++){
                        Stroke tStroke = pointStrokes.get(a);
                        if(endPoint.x > tStroke.areaLeft && endPoint.x < tStroke.areaLeft + tStroke.areaWidth &&
                                endPoint.y > tStroke.areaTop && endPoint.y < tStroke.areaTop + tStroke.areaHeight){
                            endPoint.x = tStroke.textX;
                            endPoint.y = tStroke.textY;
                            break;
                        }
                    }
                    float ctrlX = endPoint.x;
                    float ctrlY = endPoint.y;
                    // E.g. start (100,100), end (300,300), trend 0 takes control (300,100), bowing
                    // up and right; trend 1 takes (100,300).
                    if(stroke.trend == 0){
                        if(startPoint.x > endPoint.x && startPoint.y < endPoint.y){//右上往左下
                            ctrlX = endPoint.x; ctrlY = startPoint.y;
                        }else if(startPoint.x > endPoint.x && startPoint.y > endPoint.y){//右下往左上
                            ctrlX = startPoint.x; ctrlY = endPoint.y;
                        } else if(startPoint.x < endPoint.x && startPoint.y < endPoint.y){//左上往右下
                            ctrlX = endPoint.x; ctrlY = startPoint.y;
                        } else if(startPoint.x < endPoint.x && startPoint.y > endPoint.y){//左下往右上
                            ctrlX = startPoint.x; ctrlY = endPoint.y;
                        }
                    } else {
                        if (startPoint.x > endPoint.x && startPoint.y < endPoint.y) {//右上往左下
                            ctrlX = startPoint.x; ctrlY = endPoint.y;
                        } else if (startPoint.x > endPoint.x && startPoint.y > endPoint.y) {//右下往左上
                            ctrlX = endPoint.x; ctrlY = startPoint.y;
                        } else if (startPoint.x < endPoint.x && startPoint.y < endPoint.y) {//左上往右下
                            ctrlX = startPoint.x; ctrlY = endPoint.y;
                        } else if (startPoint.x < endPoint.x && startPoint.y > endPoint.y) {//左下往右上
                            ctrlX = endPoint.x; ctrlY = startPoint.y;
                        }
                    }
                    // For vertical lines the box has no corner, so the control sits one cellHeight
                    // to the right (trend 0) or to the left, at mid-height.
                    if(startPoint.x == endPoint.x && startPoint.y != endPoint.y){
                        if(stroke.trend == 0){
                            ctrlX = startPoint.x + cellHeight; ctrlY = startPoint.y + (endPoint.y - startPoint.y) / 2;
                        }else {
                            ctrlX = startPoint.x - cellHeight; ctrlY = startPoint.y + (endPoint.y - startPoint.y) / 2;
                        }
                    }
                    // For horizontal lines the control sits one cellHeight above (trend 0) or
                    // below, at mid-width.
                    if(startPoint.x != endPoint.x && startPoint.y == endPoint.y){
                        if(stroke.trend == 0) {
                            ctrlX = startPoint.x + (endPoint.x - startPoint.x) / 2;
                            ctrlY = startPoint.y - cellHeight;
                        }else {
                            ctrlX = startPoint.x + (endPoint.x - startPoint.x) / 2;
                            ctrlY = startPoint.y + cellHeight;
                        }
                    }
                    // The first control equals the start point, so the bend comes only from the
                    // second control; when start equals end the control stays on the end point.
                    temPath.cubicTo(startPoint.x, startPoint.y, ctrlX, ctrlY, endPoint.x, endPoint.y);
                    canvas.drawPath(temPath, stroke.paint);
                } else if(stroke.penMode == PenMode.TEXT) {//文字
                    SketchPoint endPoint = stroke.points.get(stroke.points.size() - 1);
                    temPath.lineTo(endPoint.x, endPoint.y);
                }
            }
        }

        // Each row shows its issue in the margin; rows with more than 4 numbers also show each
        // number and, in the sum column, the total of the head numbers.
        for(int i=0; i < results.size(); i++) {
            RedOnlyLotteryResult result = (RedOnlyLotteryResult) results.get(i);
            Rect resultRect = new Rect(0, i * cellHeight, 0, (i + 1) * cellHeight);
            canvas.drawText(result.issue, leftMargin / 2, getTextBaseline(resultRect, indexPaint), indexPaint);
            if(result.numbers != null && result.numbers.length > 4) {
                int a = 0;
                int sum = 0;
                for (String item : result.numbers) {
                    int findPen = 0;
                    // A tap in this row and slot a + 1 gives white text only for filled types 0
                    // and 2; it is removed so it matches only once.
                    for(int x=0; x < drawnPoints.size(); x++) {
                        Stroke tpoint = drawnPoints.get(x);
                        if(tpoint.row == i && tpoint.slot == a + 1){
                            findPen = tpoint.pointTypeValue == 0 || tpoint.pointTypeValue == 2 ? 1 : 0;
                            drawnPoints.remove(tpoint);
                            break;
                        }
                    }
                    if (a < headColumns) {
                        Rect itemRect = new Rect(0, i * cellHeight, (int)viewWidth, (i + 1) * cellHeight);
                        // Only head numbers are summed, e.g. "3", "5", "1", "8" give 17; parseInt
                        // throws on non-numeric text.
                        sum += Integer.parseInt(item);
                        if(findPen != 0){
                            drawHighlightedText(canvas, itemRect, sumPaint, item, leftMargin + firstColumnWidth + middleColumnWidth * (a) / headColumns + middleColumnWidth / headColumns / 2);
                        } else {
                            canvas.drawText(item, leftMargin + firstColumnWidth + middleColumnWidth * (a) / headColumns + middleColumnWidth / headColumns / 2, getTextBaseline(itemRect, sumPaint), sumPaint);
                        }
                    } else {
                        Rect itemRect = new Rect(0, i * cellHeight, (int)viewWidth, (i + 1) * cellHeight);
                        if(findPen != 0){
                            drawHighlightedText(canvas, itemRect, dataPaint, item, leftMargin + firstColumnWidth + middleColumnWidth + lastColumnWidth * (a - headColumns) / tailColumns + lastColumnWidth / tailColumns / 2);
                        } else {
                            canvas.drawText(item, leftMargin + firstColumnWidth + middleColumnWidth + lastColumnWidth * (a - headColumns) / tailColumns + lastColumnWidth / tailColumns / 2, getTextBaseline(itemRect, dataPaint), dataPaint);
                        }
                    }
                    a++;
                }
                // The sum column is slot 0, so a filled tap there highlights the total.
                int findPen = 0;
                for(int x=0; x < drawnPoints.size(); x++) {
                    Stroke tpoint = drawnPoints.get(x);
                    if(tpoint.row == i && tpoint.slot == 0){
                        findPen = tpoint.pointTypeValue == 0 || tpoint.pointTypeValue == 2 ? 1 : 0;
                        drawnPoints.remove(tpoint);
                        break;
                    }
                }
                Rect itemRect = new Rect(0, i * cellHeight, (int)viewWidth, (i + 1) * cellHeight);
                if(findPen != 0){
                    drawHighlightedText(canvas, itemRect, numberPaint, Integer.toString(sum), leftMargin + firstColumnWidth / 2);
                } else {
                    canvas.drawText(Integer.toString(sum), leftMargin + firstColumnWidth / 2, getTextBaseline(itemRect, numberPaint), numberPaint);
                }
            }
        }

    }

    /**
     * Centres text vertically in rect using font metrics, e.g. top 0, bottom 122, metrics top -30,
     * bottom 8: (122 - 8 + 30) / 2 = 72.
     */
    private int getTextBaseline(Rect rect, Paint paint) {
        return (int) ((rect.bottom + rect.top - paint.getFontMetrics().bottom - paint.getFontMetrics().top) / 2);
    }

    /**
     * Draws the text in white fill over a copy of the given paint, keeping its size and alignment,
     * so it reads on top of the pen-coloured marker.
     */
    private void drawHighlightedText(Canvas canvas, Rect rect, Paint paint, String item, float textX) {
        Paint point = new Paint(paint);
        point.setStyle(Paint.Style.FILL);
        point.setColor(Color.WHITE);
        canvas.drawText(item, textX, getTextBaseline(rect, point), point);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        if(compactLayout){
            leftMargin = viewWidth * leftRatioTall;
            firstColumnWidth = viewWidth * firstRatioTall;
            middleColumnWidth = viewWidth * columnRatioTall;
            lastColumnWidth = viewWidth * lastRatioTall;
            cellHeight = (int) (middleColumnWidth / 4);
            tailColumns = 3;
        } else {
            leftMargin = viewWidth * leftRatio;
            firstColumnWidth = viewWidth * firstRatio;
            middleColumnWidth = viewWidth * columnRatioWide;
            lastColumnWidth = viewWidth * lastRatio;
            cellHeight = (int) (middleColumnWidth / 4);
            tailColumns = 1;
        }
        // Must follow the width and cellHeight updates, because the gesture positions are
        // converted with them; results should be loaded before this runs, since y uses its size.
        buildPointPaths();
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
