/*
 * Draws a results table (issue column, value column, a four-cell head section and a three-cell
 * tail section, then three blank rows and a theme image) in fixed content units of W by getH(),
 * and lets the user zoom and pan it. One Matrix holds all zoom and pan state: fitToView resets it
 * to a centred fit whenever data, size or style change, and it records that fit as minScale.
 * Pinch, double-tap animation and drag each post-multiply the matrix, then re-clamp it with
 * fitMatrixToBounds or clampTranslation before invalidating. onDraw concatenates the matrix and
 * calls drawTable, while getBItmap runs the same drawTable untransformed into an offscreen bitmap.
 */
package com.pelmebex.kaijiangqixingcai.changtiao

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.text.TextPaint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import com.pelmebex.kaijiangqixingcai.R
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt

/**
 * The view implements both the scale listener and its own touch listener; init registers it as its
 * own OnTouchListener, so every touch event goes through onTouch.
 */
class ChangtiaoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs),
    ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
    /**
     * Set on each drag step and read by clampTranslation; an axis is true only while the content
     * is at least as large as the view on that axis.
     */
    var checkTopAndBottom = false
    var checkLeftAndRight = false
    /**
     * Pointer count of the previous event. A change resets the drag anchor, so the centroid
     * jumping when a finger is added or lifted is not applied as a translation.
     */
    var lastPointerCount = 0
    var mLastX = 0f
    var mLastY = 0f
    /**
     * Becomes true once a single move delta reaches the touch slop, and is reset whenever the
     * pointer count changes.
     */
    var canDrag = false
    private var mInitY = 0f
    private var mBoldStartLine: Int = 0
    /**
     * Double-tap cycle: below SCALE_MID it animates to SCALE_MID, from SCALE_MID up to below
     * SCALE_AUTOMAX it goes to SCALE_AUTOMAX, otherwise back to minScale.
     */
    var SCALE_MID = 0.8f
    var SCALE_AUTOMAX = 1.2f
    /**
     * Upper bound applied only in onScale; the double-tap animation targets never exceed
     * SCALE_AUTOMAX, so they stay under it.
     */
    val SCALE_MAX = 4.0f
    val mGestureDetector: GestureDetector

    private var autoScale = false
    val mTouchSlop: Int
    /**
     * Per-frame factors for AutoScaleRunnable. For example, 0.5 to 0.8 needs a ratio of 1.6:
     * 1.07^6 ≈ 1.50 falls short and 1.07^7 ≈ 1.606 passes it, so it takes seven frames and a final
     * correction back to 0.8.
     */
    internal val BIGGER = 1.07f
    internal val SMALLER = 0.93f
    /**
     * Header row height and per-row height, in content units; getH and drawTable both depend on
     * them.
     */
    val titleH = 93
    val lineH = 138
    /**
     * Every new list refits the matrix, so any zoom or pan in progress is discarded.
     */
    var data: List<ChangtiaoIssueResult> = ArrayList()
        set(value) {
            field = value
            fitToView()
        }
    /**
     * Read with !! by getH, drawTable and setStyle, so it must be non-null whenever any of them
     * runs.
     */
    var themeBitmap: Bitmap? = null
    /**
     * Margin above the header and below the theme image.
     */
    val decorationPadding = 40
    /**
     * Content width used for the fit scale and the export bitmap width. The drawn columns end at
     * 30+150+84+504+288 = 1056 and the right decorative line sits at 1078.
     */
    var W = 1080f
    /**
     * Fit scale from fitToView, and the lower bound for pinch-out and the double-tap reset.
     */
    private var minScale = 1f
    private val matrixValues = FloatArray(9)
    private var scaleGestureDetector: ScaleGestureDetector
    /**
     * Maps content coordinates to view pixels. Only scales and translations are applied, which
     * scale relies on.
     */
    private val matrix = Matrix()

    var issuetitleTextPaint: TextPaint = TextPaint()
    var issueTextPaint: TextPaint = TextPaint()
    var valuetitleTextPaint: TextPaint = TextPaint()
    var valueTextPaint: TextPaint = TextPaint()
    var headtitleTextPaint: TextPaint = TextPaint()
    var headTextPaint: TextPaint = TextPaint()
    var taletitleTextPaint: TextPaint = TextPaint()
    var taleTextPaint: TextPaint = TextPaint()
    var issuetitlebgPaint: Paint = Paint()
    var issuebgPaint: Paint = Paint()
    var valuetitlebgPaint: Paint = Paint()
    var valuebgPaint: Paint = Paint()
    var headtitlebgPaint: Paint = Paint()
    var headbgPaint: Paint = Paint()
    var taletitlebgPaint: Paint = Paint()
    var talebgPaint: Paint = Paint()
    var linePaint: Paint = Paint()
    var boldLinePaint: Paint = Paint()
    var decorLinePaint: Paint = Paint()
    var decorationRowPaint: Paint = Paint()
    var decorationColumnPaint: Paint = Paint()
    val themeBitmapPaint = Paint()

    var bitmap: Bitmap? = null

    init {
        this.setOnTouchListener(this)
        // Double taps go through this detector first; while an animation is running, a new tap is
        // ignored so two runnables never fight over the matrix.
        mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(ev: MotionEvent): Boolean {
                if (!isAutoScale()) {
                    val x = ev.getX()
                    val y = ev.getY()

                    if (scale < SCALE_MID) {
                        // A 16 ms delay is roughly one frame; the flag is set right away so a
                        // third tap during the delay is also ignored.
                        postDelayed(AutoScaleRunnable(SCALE_MID, x, y), 16)
                        setAutoScale(true)
                    } else if (scale >= SCALE_MID && scale < SCALE_AUTOMAX) {
                        postDelayed(AutoScaleRunnable(SCALE_AUTOMAX, x, y), 16)
                        setAutoScale(true)
                    } else {
                        postDelayed(AutoScaleRunnable(minScale, x, y), 16)
                        setAutoScale(true)
                    }
                }
                return true
            }
        })
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop()
        // Decoded once here; its height is part of getH, and setStyle turns it into the shader
        // that paints the image band.
        themeBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.changtiao_bottom)

        scaleGestureDetector = ScaleGestureDetector(context, this)

        // These are defaults only; setStyle replaces every colour and adds the bitmap shaders.
        issuetitleTextPaint.isAntiAlias = true
        issuetitleTextPaint.textSize = 45f
        issuetitleTextPaint.color = Color.BLACK //色彩
        issuetitleTextPaint.textAlign = Paint.Align.CENTER
        issueTextPaint.isAntiAlias = true
        issueTextPaint.textSize = 45f
        issueTextPaint.color = Color.BLACK //色彩
        issueTextPaint.textAlign = Paint.Align.CENTER
        valuetitleTextPaint.isAntiAlias = true
        valuetitleTextPaint.textSize = 45f
        valuetitleTextPaint.color = Color.BLACK //色彩
        valuetitleTextPaint.textAlign = Paint.Align.CENTER
        valueTextPaint.isAntiAlias = true
        valueTextPaint.textSize = 39f
        valueTextPaint.color = Color.BLACK //色彩
        valueTextPaint.textAlign = Paint.Align.CENTER
        headtitleTextPaint.isAntiAlias = true
        headtitleTextPaint.textSize = 45f
        headtitleTextPaint.color = Color.BLACK //色彩
        headtitleTextPaint.textAlign = Paint.Align.CENTER
        headTextPaint.isAntiAlias = true
        headTextPaint.textSize = 69f
        headTextPaint.color = Color.BLACK //色彩
        headTextPaint.textAlign = Paint.Align.CENTER
        taletitleTextPaint.isAntiAlias = true
        taletitleTextPaint.textSize = 45f
        taletitleTextPaint.color = Color.BLACK //色彩
        taletitleTextPaint.textAlign = Paint.Align.CENTER
        taleTextPaint.isAntiAlias = true
        taleTextPaint.textSize = 39f
        taleTextPaint.color = Color.BLACK //色彩
        taleTextPaint.textAlign = Paint.Align.CENTER
        issuetitlebgPaint.isAntiAlias = true
        issuetitlebgPaint.setColor(Color.WHITE)
        issuebgPaint.isAntiAlias = true
        issuebgPaint.style = Paint.Style.FILL
        issuebgPaint.color = Color.WHITE
        valuetitlebgPaint.isAntiAlias = true
        valuetitlebgPaint.style = Paint.Style.FILL
        valuetitlebgPaint.color = Color.WHITE
        valuebgPaint.isAntiAlias = true
        valuebgPaint.style = Paint.Style.FILL
        valuebgPaint.color = Color.WHITE
        headtitlebgPaint.isAntiAlias = true
        headtitlebgPaint.style = Paint.Style.FILL
        headtitlebgPaint.color = Color.WHITE
        headbgPaint.isAntiAlias = true
        headbgPaint.style = Paint.Style.FILL
        headbgPaint.color = Color.WHITE
        taletitlebgPaint.isAntiAlias = true
        taletitlebgPaint.style = Paint.Style.FILL
        taletitlebgPaint.color = Color.WHITE
        talebgPaint.isAntiAlias = true
        talebgPaint.style = Paint.Style.FILL
        talebgPaint.color = Color.WHITE
        linePaint.isAntiAlias = true
        linePaint.setStyle(Paint.Style.STROKE)
        linePaint.setColor(Color.BLACK)
        linePaint.setStrokeWidth(2f)
        boldLinePaint.isAntiAlias = true
        boldLinePaint.style = Paint.Style.STROKE
        boldLinePaint.color = Color.BLACK
        boldLinePaint.strokeWidth = 6f
        decorLinePaint.isAntiAlias = true
        decorLinePaint.style = Paint.Style.STROKE
        decorLinePaint.color = Color.BLACK
        decorLinePaint.strokeWidth = 3f
        decorationRowPaint.isAntiAlias = true
        decorationRowPaint.color = Color.BLACK
        decorationRowPaint.style = Paint.Style.STROKE
        decorationRowPaint.strokeWidth = 12.0f
        decorationColumnPaint.isAntiAlias = true
        decorationColumnPaint.color = Color.BLACK
        decorationColumnPaint.style = Paint.Style.STROKE
        decorationColumnPaint.strokeWidth = 12.0f
        themeBitmapPaint.setAntiAlias(true)
        themeBitmapPaint.style = Paint.Style.FILL
    }

    /**
     * Animates toward mTargetScale by multiplying the matrix by a fixed factor about the tap point
     * every 16 ms. It stops after the first frame that reaches or passes the target, then applies
     * one exact correction.
     */
    private inner class AutoScaleRunnable(
        private val mTargetScale: Float,
        private val x: Float,
        private val y: Float
    ) : Runnable {
        private var tmpScale: Float

        init {
            // 如果当前比例 < 目标比例, 就不断的放大, 否则就不断缩小
            this.tmpScale = if (this@ChangtiaoView.scale < mTargetScale) BIGGER else SMALLER
        }

        override fun run() {
            // 进行缩放
            matrix.postScale(
                this.tmpScale, this.tmpScale, this.x, this.y
            )

            // Re-clamping after each step can shift the content, so the tap point does not always
            // stay under the finger.
            fitMatrixToBounds()
            invalidate()

            val currentScale = this@ChangtiaoView.scale
            // 如果值在合法范围内，继续缩放
            if ((this.tmpScale > 1f) && (currentScale < mTargetScale)) {
                postDelayed(this, 16)
            } else if ((this.tmpScale < 1f) && (mTargetScale < currentScale)) {
                postDelayed(this, 16)
            } else { // 设置为目标比例
                // Undoes the overshoot of the last step. For example, target 0.8 and current
                // ≈0.803 give ≈0.996.
                val deltaScale = mTargetScale / currentScale
                matrix.postScale(
                    deltaScale, deltaScale, this.x, this.y
                )
                fitMatrixToBounds()
                invalidate()
                // Clearing the flag only here lets the next double tap start once this animation
                // has finished.
                setAutoScale(false)
            }
        }
    }

    fun isAutoScale(): Boolean {
        return autoScale
    }

    fun setAutoScale(autoScale: Boolean) {
        this.autoScale = autoScale
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {

    }

    /**
     * Applies only when zooming in below SCALE_MAX or out above minScale. The factor is trimmed so
     * the result lands exactly on the bound: at scale 3.8 with factor 1.1 the product 4.18 is cut
     * to 4/3.8 ≈ 1.053. The pivot is the view centre, not the pinch focus.
     */
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val tmpScale = this.scale
        var scaleFactor = detector.getScaleFactor()
        if (((tmpScale < SCALE_MAX) && (scaleFactor > 1.0f)) || ((tmpScale > minScale) && (scaleFactor < 1.0f))) {
            // 最大值/最小值判断
            if (scaleFactor * tmpScale < minScale) {
                scaleFactor = minScale / tmpScale
            }
            if (scaleFactor * tmpScale > SCALE_MAX) {
                scaleFactor = SCALE_MAX / tmpScale
            }

            //1.进行缩放
            matrix.postScale(scaleFactor, scaleFactor, width.toFloat() / 2, height.toFloat() / 2)

            //2.把该移动的位移
            fitMatrixToBounds()
            invalidate()
        }
        // Returning true marks the event as handled, so the detector's factor is measured from
        // this event on instead of accumulating.
        return true
    }

    /**
     * 拖动后的边界检测
     */
    private fun clampTranslation() {
        // Used after drag translations. Each axis is corrected only when its check flag is set,
        // and a bottom or right gap takes precedence over a top or left gap because it is tested
        // second.
        val rect = this.MatrixRectF
        val width = this.getWidth().toFloat()
        val height = this.getHeight().toFloat()
        val dY: Float = if (((rect.top > 0) && checkTopAndBottom)) {
            -rect.top
        } else 0f
        val deltaY: Float = if (((rect.bottom < height) && checkTopAndBottom)) {
            height - rect.bottom
        } else dY

        val dX: Float = if (((rect.left > 0) && checkLeftAndRight)) {
            -rect.left
        } else 0f

        val deltaX: Float = if (((rect.right < width) && checkLeftAndRight)) {
            width - rect.right
        } else dX
        matrix.postTranslate(deltaX, deltaY)
    }

    /**
     * 和当前矩阵有关的矩形
     */
    private val MatrixRectF: RectF
        get() {
            val rect = RectF()
            // Sets the rect to the content bounds (0, 0, W, getH()); mapRect then gives where the
            // content currently sits on screen.
            rect[0f, 0f, W] = getH()

            matrix.mapRect(rect)

            return rect
        }

    private fun isBeyondTouchSlop(dx: Float, dy: Float): Boolean {
        // Euclidean distance against the platform touch slop, so a diagonal move of 6 and 8 counts
        // as 10.
        return sqrt((dx * dx + dy * dy).toDouble()) >= mTouchSlop
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // 先交给双击手势处理
        if (mGestureDetector.onTouchEvent(event)) {
            return true
        }

        // The scale detector sees every event; pinch scaling happens in its callback, and its
        // return value is ignored.
        scaleGestureDetector.onTouchEvent(event)

        // 表示滑动
        var dx = 0f
        var dy = 0f

        val pointerCnt = event.getPointerCount()
        // 1.拿到中心点
        var x = 0f
        var y = 0f
        // The drag position is the centroid of all pointers, so a symmetric pinch barely moves it
        // and produces little translation.
        for (i in 0 until pointerCnt) {
            x += event.getX(i)
            y += event.getY(i)
        }
        x /= pointerCnt
        y /= pointerCnt

        // 2.事件判断
        if (pointerCnt != lastPointerCount) {
            canDrag = false
            mLastX = x
            mLastY = y
        }
        lastPointerCount = pointerCnt
        // Secondary pointer down and up actions carry an index in getAction() and match neither
        // branch; those cases are handled by the pointer-count reset above.
        when (event.getAction()) {
            MotionEvent.ACTION_MOVE -> {
                dx = x - mLastX
                dy = y - mLastY

                if (!canDrag) {
                    canDrag = isBeyondTouchSlop(dx, dy)
                }

                if (canDrag) {
                    // 偏移到边界的处理(拖动的时候)
                    val rect = MatrixRectF
                    checkTopAndBottom = true
                    checkLeftAndRight = checkTopAndBottom
                    // When the content is narrower or shorter than the view on an axis, movement
                    // on that axis is dropped, because fitMatrixToBounds keeps it centred there.
                    if (rect.width() < width) {
                        checkLeftAndRight = false
                        dx = 0f
                    }
                    if (rect.height() < height) {
                        checkTopAndBottom = false
                        dy = 0f
                    }

                    // The move is applied first and then pulled back, so a drag can never leave a
                    // gap at an edge on a checked axis.
                    matrix.postTranslate(dx, dy)
                    clampTranslation()
                    invalidate()
                }

                // The anchor advances on every move, even before dragging starts, so each delta
                // and the slop test use only the distance since the previous event.
                mLastX = x
                mLastY = y
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Resetting to 0 makes the next gesture's first event count as a pointer change,
                // which re-anchors the drag.
                lastPointerCount = 0
            }
        }

        return true
    }

    val scale: Float
        get() {
            // MSCALE_X equals the zoom because the matrix only ever receives uniform scales and
            // translations.
            matrix.getValues(matrixValues)
            return matrixValues[Matrix.MSCALE_X]
        }

    /**
     * 当缩放的时候，进行边界检测，防止出现白边
     */
    private fun fitMatrixToBounds() {
        //1.当前的矩形
        val rect = this.MatrixRectF

        //2.控件宽高
        val width = this.getWidth()
        val height = this.getHeight()

        var deltaX = 0f
        var deltaY = 0f
        if (rect.width() >= width) {
            // 1.进行左右边界的检测
            if (rect.left > 0) {
                deltaX = -rect.left
            }
            if (rect.right < width) {
                deltaX = width - rect.right
            }
        }

        if (rect.height() >= height) {
            if (rect.top > 0) {
                deltaY = -rect.top
            }
            if (rect.bottom < height) {
                deltaY = height - rect.bottom
            }
        }
        // 如果宽或高小于控件的宽高,让其居中
        if (rect.width() < width) {
            deltaX = width * 0.5f - rect.right + 0.5f * rect.width()
        }
        if (rect.height() < height) {
            deltaY = height * 0.5f - rect.bottom + 0.5f * rect.height()
        }

        matrix.postTranslate(deltaX, deltaY)
    }

    fun getH(): Float {
        // Header, then the data rows plus three blank rows, then the theme image and the top and
        // bottom margins. With 10 rows: 93 + 138·13 + 80 = 1967 plus the image height.
        return titleH + lineH * (data.size + 3) + themeBitmap!!.height + decorationPadding * 2f
    }

    fun setH(H: Float) {
        mInitY = H
    }

    /**
     * The first row that gets a bold top line. Every fourth row after it is also bold, so groups
     * of four line up against the blank rows. With 10 rows this gives 2, so rows 2 and 6 are bold
     * and the first blank row (index 10) starts the next group.
     */
    fun getBoldStartLine(): Int {
        return data.size % 4
    }

    fun setBoldStartLine(boldStartLine: Int) {
       this.mBoldStartLine = boldStartLine
    }

    /**
     * Each branch gives a scale no greater than 1, so content is only shrunk to fit, never
     * enlarged. The translate centres the content at scale 1, and scaling about the view centre
     * keeps it centred. Example: a 1080x1920 view with H = 2200 gives scale 1920/2200 ≈ 0.873.
     * Before layout the view is 0x0, so the scale becomes 0 until onSizeChanged calls this again.
     */
    fun fitToView() {
        matrix.reset()

        var scale = 1f
        if ((W > getWidth()) && (getH() <= getHeight())) { // 宽度超出控件, 按宽缩放
            scale = getWidth() * 1.0f / W
        }
        if ((getH() > getHeight()) && (W <= getWidth())) { // 高度超出控件, 按高缩放
            scale = getHeight() * 1.0f / getH()
        }
        if ((W > getWidth()) && (getH() > getHeight())) { // 宽高都超出, 取较小的缩放比例
            scale = min((getWidth() * 1.0f / W), (1.0f * getHeight() / getH()))
        }
        minScale = scale

        matrix.postTranslate((getWidth() - W) / 2, (getHeight() - getH()) / 2)
        matrix.postScale(scale, scale, getWidth().toFloat() / 2, getHeight().toFloat() / 2)

        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 控件尺寸变化后重新适配
        fitToView()
    }

    override fun onDraw(canvas: Canvas) {
        // With no data nothing is drawn, not even the background, and getBItmap returns null for
        // the same case.
        if (data.isNotEmpty()) {
            canvas.save()
            canvas.concat(matrix)
            drawTable(canvas)
            canvas.restore()
        }
    }

    /**
     * Draws in content units: the columns start at x = 30 with widths 150, 84, 504 and 288, the
     * header spans y 40..133, and the column backgrounds run down to bottomY, where the image band
     * begins.
     */
    private fun drawTable(canvas: Canvas) {
        canvas.drawColor(Color.WHITE)
        // 表格内容的底部, 下面是主题图片
        val bottomY = getH() - decorationPadding - themeBitmap!!.height
        val startY = decorationPadding.toFloat()
        val titleEndY = startY + titleH

        // 期数列
        var startX = 30f
        var endX1: Float = startX + 150
        canvas.drawRect(startX, startY, endX1, titleEndY, issuetitlebgPaint)
        canvas.drawRect(startX, titleEndY, endX1, bottomY, issuebgPaint)
        var fontMetrics = issuetitleTextPaint.getFontMetrics()
        var top = fontMetrics.ascent
        var bottom = fontMetrics.descent
        // ascent is negative, so -(ascent + descent) / 2 moves the baseline to put the glyphs'
        // midpoint on the cell centre. For example, ascent -42 and descent 11 give +15.5.
        var baseLineY = abs(0 - (bottom + top) / 2)
        canvas.drawText(
            "期数",
            startX + (150f / 2),
            baseLineY + (startY + titleEndY) / 2,
            issuetitleTextPaint
        )


        // 值列
        startX = endX1
        endX1 = startX + 84
        canvas.drawRect(startX, startY, endX1, titleEndY, valuetitlebgPaint)
        canvas.drawRect(startX, titleEndY, endX1, bottomY, valuebgPaint)
        fontMetrics = valuetitleTextPaint.getFontMetrics()
        top = fontMetrics.ascent
        bottom = fontMetrics.descent
        baseLineY = abs(0 - (bottom + top) / 2)
        canvas.drawText(
            "值",
            startX + (84f / 2),
            baseLineY + (startY + titleEndY) / 2,
            valuetitleTextPaint
        )
        // Only the header part of each column divider is drawn here; the row loops draw the body
        // dividers.
        canvas.drawLine(
            startX,
            startY,
            startX,
            titleEndY,
            linePaint
        )


        // 头奖列
        startX = endX1
        endX1 = startX + 504
        canvas.drawRect(startX, startY, endX1, titleEndY, headtitlebgPaint)
        canvas.drawRect(startX, titleEndY, endX1, bottomY, headbgPaint)
        fontMetrics = headtitleTextPaint.getFontMetrics()
        top = fontMetrics.ascent
        bottom = fontMetrics.descent
        baseLineY = abs(0 - (bottom + top) / 2)
        canvas.drawText(
            "头             奖",
            startX + (504f / 2),
            baseLineY + (startY + titleEndY) / 2,
            headtitleTextPaint
        )
        canvas.drawLine(
            startX,
            startY,
            startX,
            titleEndY,
            boldLinePaint
        )


        // 尾奖列
        startX = endX1
        endX1 = startX + 288
        canvas.drawRect(startX, startY, endX1, titleEndY, taletitlebgPaint)
        canvas.drawRect(startX, titleEndY, endX1, bottomY, talebgPaint)
        fontMetrics = taletitleTextPaint.getFontMetrics()
        top = fontMetrics.ascent
        bottom = fontMetrics.descent
        baseLineY = abs(0 - (bottom + top) / 2)
        canvas.drawText(
            "尾         奖",
            startX + (288f / 2),
            baseLineY + (startY + titleEndY) / 2,
            taletitleTextPaint
        )
        canvas.drawLine(
            startX,
            startY,
            startX,
            titleEndY,
            boldLinePaint
        )
        // The right edge of the table, 1056, shared by the frame, the image band and the outer
        // border.
        val tableEndX = endX1

        // 装饰边框
        val decorEndX = 22 + tableEndX
        // Decorative vertical strokes at x = 6 and, after the translate, at x = decorEndX, each 12
        // wide, drawn with the tiled shaders from setStyle.
        canvas.drawLine(6f, 16f, 6f, getH() - 16, decorationRowPaint)
        canvas.save()
        canvas.translate(decorEndX - 6f, 0f)
        canvas.drawLine(6f, 16f, 6f, getH() - 16, decorationRowPaint)
        canvas.restore()

        canvas.save()
        // Horizontal decorative strokes at y = 16 and at getH() - 16, matching the vertical
        // strokes' end points.
        canvas.translate(0f, 10f)
        canvas.drawLine(6f, 6f, decorEndX, 6f, decorationColumnPaint)
        canvas.restore()

        canvas.save()
        canvas.translate(0f, getH() - 22f)
        canvas.drawLine(6f, 6f, decorEndX, 6f, decorationColumnPaint)
        canvas.restore()

        // 主题图片
        canvas.save()
        // The band covers x 30..1056 with exactly the theme bitmap's height. The translate puts
        // the CLAMP shader's origin at the band's top-left, so the image starts there and its edge
        // pixels extend to the right. The shader is only set in setStyle.
        canvas.translate(30f, bottomY)
        canvas.drawRect(0f, 0f, tableEndX - 30f, getH() - decorationPadding - bottomY, themeBitmapPaint)
        canvas.restore()

        // 绘制表格外框线
        canvas.drawRect(30f, startY, tableEndX, getH() - decorationPadding, decorLinePaint)

        // 遍历数据，绘制每一行
        var rowTop = startY + titleH
        // Each row draws its text, its vertical dividers and its top line. Bottom lines come from
        // the next row or, for the last data row, the first blank row.
        for (index in data.indices) {
            val result: ChangtiaoIssueResult = data.get(index)
            val issueEndX = 30f + 150
            val rowBottom = rowTop + lineH
            fontMetrics = issueTextPaint.getFontMetrics()
            top = fontMetrics.ascent
            bottom = fontMetrics.descent
            baseLineY = abs(0 - (bottom + top) / 2)
            canvas.drawText(result.issue.orEmpty(), 30f + 75f, baseLineY + (rowTop + rowBottom) / 2, issueTextPaint)

            var lineX = issueEndX + 84
            fontMetrics = valueTextPaint.getFontMetrics()
            top = fontMetrics.ascent
            bottom = fontMetrics.descent
            baseLineY = abs(0 - (bottom + top) / 2)
            canvas.drawText(result.total.orEmpty(), issueEndX + 42f, baseLineY + (rowTop + rowBottom) / 2, valueTextPaint)
            canvas.drawLine(issueEndX, rowTop, issueEndX, rowBottom, linePaint)

            // Codes are comma-separated. The first four go in 126-wide head cells (4·126 = 504)
            // and the rest in 96-wide tail cells (3·96 = 288), so seven codes fill the grid; with
            // fewer, the dividers and the row's top line stop early.
            val codes = result.result?.split(",")
            fontMetrics = headTextPaint.getFontMetrics()
            top = fontMetrics.ascent
            bottom = fontMetrics.descent
            val codeY = (rowTop + rowBottom) / 2 + abs(0 - (bottom + top) / 2)
            if (codes != null) {
                // 前四个为头奖号码, 其余为尾奖号码
                for (i in codes.indices) {
                    // Bold dividers mark the value/head boundary (index 0) and the head/tail
                    // boundary (index 4); the others are thin.
                    if (i == 0) {
                        canvas.drawText(codes[i], lineX + 63f, codeY, headTextPaint)
                        canvas.drawLine(lineX, rowTop, lineX, rowBottom, boldLinePaint)
                        lineX += 126f
                    } else if (i < 4) {
                        canvas.drawText(codes[i], lineX + 63f, codeY, headTextPaint)
                        canvas.drawLine(lineX, rowTop, lineX, rowBottom, linePaint)
                        lineX += 126f
                    } else if (i == 4) {
                        canvas.drawText(codes[i], lineX + 48f, codeY, taleTextPaint)
                        canvas.drawLine(lineX, rowTop, lineX, rowBottom, boldLinePaint)
                        lineX += 96f
                    } else {
                        canvas.drawText(codes[i], lineX + 48f, codeY, taleTextPaint)
                        canvas.drawLine(lineX, rowTop, lineX, rowBottom, linePaint)
                        lineX += 96f
                    }
                }
            }
            // The top line runs from x = 30 to wherever the last code cell ended, and is bold for
            // rows that start a group of four.
            canvas.drawLine(
                30f,
                rowTop,
                lineX,
                rowTop,
                if (getBoldStartLine() == index || index > getBoldStartLine() && (index - getBoldStartLine()) % 4 == 0) boldLinePaint else linePaint
            )
            rowTop += lineH.toFloat()
        }

        // 末尾三行空白行
        for (j in 0 until 3) {
            val issueEndX = 30f + 150
            val rowBottom = rowTop + lineH
            canvas.drawLine(issueEndX, rowTop, issueEndX, rowBottom, linePaint)
            var lineX = issueEndX + 84
            for (i in 0 until 7) {
                if (i == 0) {
                    canvas.drawLine(lineX, rowTop, lineX, rowBottom, boldLinePaint)
                    lineX += 126f
                } else if (i < 4) {
                    canvas.drawLine(lineX, rowTop, lineX, rowBottom, linePaint)
                    lineX += 126f
                } else if (i == 4) {
                    canvas.drawLine(lineX, rowTop, lineX, rowBottom, boldLinePaint)
                    lineX += 96f
                } else {
                    canvas.drawLine(lineX, rowTop, lineX, rowBottom, linePaint)
                    lineX += 96f
                }
            }
            canvas.drawLine(30f, rowTop, lineX, rowTop, if (j == 0) boldLinePaint else linePaint)
            rowTop += lineH.toFloat()
        }
    }

    fun setStyle(styleId: Int) {
        // Attributes are read by position in the ChangtiaoStyle array, so reordering that
        // styleable breaks these indices. 0–2 are line colours and 3–4 the decoration bitmaps.
        // From 5, each column takes four slots in order: header background, header text, body
        // background, body text (issue 5–8, value 9–12, head 13–16, tail 17–20).
        val typedArray = context.obtainStyledAttributes(
            styleId,
            R.styleable.ChangtiaoStyle
        )

        issueTextPaint.setColor(
            typedArray.getColor(
                8, Color.BLACK
            )
        )
        issuetitleTextPaint.setColor(
            typedArray.getColor(
                6, Color.BLACK
            )
        )

        valueTextPaint.setColor(
            typedArray.getColor(
                12, Color.BLACK
            )
        )
        valuetitleTextPaint.setColor(
            typedArray.getColor(
                10, Color.BLACK
            )
        )

        headTextPaint.setColor(
            typedArray.getColor(
                16, Color.BLACK
            )
        )
        headtitleTextPaint.setColor(
            typedArray.getColor(
                14, Color.BLACK
            )
        )

        taleTextPaint.setColor(
            typedArray.getColor(
                20, Color.BLACK
            )
        )
        taletitleTextPaint.setColor(
            typedArray.getColor(
                18, Color.BLACK
            )
        )

        issuebgPaint.setColor(
            typedArray.getColor(
                7, Color.WHITE
            )
        )
        issuetitlebgPaint.setColor(
            typedArray.getColor(
                5, Color.WHITE
            )
        )

        valuebgPaint.setColor(
            typedArray.getColor(
                11, Color.WHITE
            )
        )
        valuetitlebgPaint.setColor(
            typedArray.getColor(
                9, Color.WHITE
            )
        )

        headbgPaint.setColor(
            typedArray.getColor(
                15, Color.WHITE
            )
        )
        headtitlebgPaint.setColor(
            typedArray.getColor(
                13, Color.WHITE
            )
        )

        talebgPaint.setColor(
            typedArray.getColor(
                19, Color.WHITE
            )
        )
        taletitlebgPaint.setColor(
            typedArray.getColor(
                17, Color.WHITE
            )
        )
        linePaint.setColor(
            typedArray.getColor(
                0, Color.BLACK
            )
        )
        decorLinePaint.setColor(
            typedArray.getColor(
                1, Color.BLACK
            )
        )
        boldLinePaint.setColor(
            typedArray.getColor(
                2, Color.BLACK
            )
        )
        // REPEAT shaders in content coordinates turn the thick decorative strokes into a tiled
        // bitmap pattern that scales with the matrix.
        decorationRowPaint.setShader(
            BitmapShader(
                BitmapFactory.decodeResource(
                    context.getResources(),
                    typedArray.getResourceId(
                        3,
                        R.drawable.row_heibaishijie
                    )
                ), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT
            )
        )
        decorationColumnPaint.setShader(
            BitmapShader(
                BitmapFactory.decodeResource(
                    context.getResources(),
                    typedArray.getResourceId(
                        4,
                        R.drawable.column_heibaishijie
                    )
                ), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT
            )
        )
        this.themeBitmapPaint.setShader(
            BitmapShader(
                themeBitmap!!,
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP
            )
        )

        // The array is recycled before the refit; every value needed has already been copied into
        // the paints.
        typedArray.recycle()
        fitToView()
    }

    /**
     * Renders at scale 1 with no matrix into a W x getH() bitmap. The previously returned bitmap
     * is recycled first, so callers must not keep using an earlier result.
     */
    fun getBItmap(): Bitmap? {
        if (data.isEmpty()) {
            return null
        }

        // 回收上一次生成的图片
        if (bitmap != null && !bitmap!!.isRecycled) {
            bitmap?.recycle()
        }
        bitmap = Bitmap.createBitmap(W.toInt(), getH().toInt(), Bitmap.Config.ARGB_8888)
        drawTable(Canvas(bitmap!!))

        return bitmap
    }

    /**
     * Releases the pixel memory of the export bitmap and the theme bitmap, but keeps both
     * references. getH, drawTable and the theme shader all read the theme bitmap, so call this
     * only once the view will no longer draw or export.
     */
    fun recycleBitmaps() {
        if (bitmap != null && !bitmap!!.isRecycled) {
            bitmap?.recycle()
        }
        if (themeBitmap != null && !themeBitmap!!.isRecycled) {
            themeBitmap?.recycle()
        }
    }
}
