/*
 * Shows one day of a lottery almanac beneath a month calendar. The day held in date is requested
 * from the server, and successHandler fills the text views, the lunar date, the predictions and
 * the hourly good-time strip from the reply. Calendar taps, the date picker and the today button
 * all go through runIfIdle, set date, and call refreshCalendar, which starts the next request; any
 * of these that arrives while a request is loading is ignored. now tracks today from the server
 * timestamp and decides whether the back-to-today flag and the current-hour highlight appear.
 * Sharing renders the content view plus a footer image into a bitmap on a worker thread.
 */
package com.pelmebex.kaijiangqixingcai.lotterycalendar

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelmebex.appinfo.ShareInfo
import com.pelmebex.common.trend.TrendUtil
import com.pelmebex.common.util.DialogHelper
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.core.util.CommonUtils
import com.pelmebex.experimentalprediction.util.isListNotEmpty
import com.pelmebex.experimentalprediction.util.showLoginExpiredDialog
import com.pelmebex.experimentalprediction.net.PredictClient
import com.pelmebex.experimentalprediction.net.RequestExecutor
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.net.ResultListener
import com.pelmebex.experimentalprediction.net.Status
import com.pelmebex.kaijiangqixingcai.BitmapSaver
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.lotterycalendar.gregorianlunarcalendar.DialogGLC
import com.pelmebex.kaijiangqixingcai.lotterycalendar.ncalendar.listener.MonthChangeListener
import com.pelmebex.kaijiangqixingcai.lotterycalendar.ncalendar.util.CalendarCache
import com.pelmebex.kaijiangqixingcai.lotterycalendar.ncalendar.calendar.MonthCalendar
import com.ui.viewutils.setVisible
import org.joda.time.DateTime
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MonthlyCalendarActivity : ActivityBase(), ResultListener {
    /**
     * Date picker built in onCreate; PickerClickListener shows it and seeds it with date and now
     * each time it opens.
     */
    lateinit var pickerDialog: DialogGLC

    /**
     * Day whose data is requested and shown. onCreate replaces it with the intent's calendar, and
     * each listener replaces it before a reload.
     */
    var date: Calendar = Calendar.getInstance()
    /**
     * Today, taken from the last reply's timestamp or from the device clock when the reply has
     * none; compared with date to decide the today flag and the hour highlight.
     */
    var now: Calendar = Calendar.getInstance()
    var intentCalendar: Calendar? = null
        private set
    /**
     * Last rendered share image; it is recycled before the next capture and in onDestroy.
     */
    private var contentBitmap: Bitmap? = null
    private var bottomBitmap: Bitmap? = null
    private var yearText = ""
    private var monthText = ""
    private var dayText = ""
    /**
     * Tracks request status per RequestType; runIfIdle reads it and onDestroy disposes it.
     */
    private val requestManager = RequestExecutor()

    /**
     * Names of the twelve two-hour slots, indexed by getTimeSlot and by the position of each
     * character in the good-time string.
     */
    val earthlyBranches = listOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")

    companion object CalendarIntents {
        // Builds the launch intent. The calendar is stored under the same key that onCreate reads
        // back, so the two keys must stay in step.
        fun create(context: Context, calendar: Calendar): Intent {
            val intent = Intent(context, MonthlyCalendarActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("com.qixingcai.calendar.intent_param_calendarid", calendar as Serializable)
            intent.putExtras(bundle)
            return intent
        }

        // Lets the listener classes start a reload, since loadCalendar is private.
        fun refreshCalendar(activity: MonthlyCalendarActivity) {
            activity.loadCalendar()
        }
    }

    /**
     * Each getter returns an empty string when its field is unset; these strings become the
     * request parameters in loadCalendar.
     */
    fun getYear(): String = if (date.isSet(Calendar.YEAR)) date[Calendar.YEAR].toString() else ""

    /**
     * Calendar.MONTH is zero-based, so a January date gives 0 + 1 = "1".
     */
    fun getMonth(): String = if (date.isSet(Calendar.MONTH)) (date[Calendar.MONTH] + 1).toString() else ""

    fun getDay(): String = if (date.isSet(Calendar.DAY_OF_MONTH)) date[Calendar.DAY_OF_MONTH].toString() else ""

    /**
     * Moves the month view to the given day and sets the header to year and month; it neither
     * changes date nor starts a request.
     */
    fun showDate(monthCalendar: MonthCalendar, calendar: Calendar) {
        monthCalendar.setDate(SimpleDateFormat("yyyy-MM-dd").format(calendar.time))
        val title = findViewById<TextView>(R.id.page_header_title)
        title.text = SimpleDateFormat("yyyy年MM月").format(calendar.time)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_lottery_monthly_calendar)

        findViewById<ImageView>(R.id.back_btn).setOnClickListener(View.OnClickListener { finish() })

        pickerDialog = DialogGLC(this)
        // The view starts with no default selection. The selected-date listener updates date and
        // reloads, while the unselect listener below only retitles the header.
        findViewById<MonthCalendar>(R.id.monthcalendar).setDefaultSelect(false)
        findViewById<MonthCalendar>(R.id.monthcalendar).setOnMonthCalendarChangedListener(DateChangeListener(this))

        findViewById<MonthCalendar>(R.id.monthcalendar).setonMonthCalendarChangedUnSelectListener(object : MonthChangeListener {
            override fun onDateChanged(dateTime: DateTime) {
                val title = findViewById<TextView>(R.id.page_header_title)
                title.text = SimpleDateFormat("yyyy年MM月").format(dateTime.toCalendar(Locale.CHINA).time)
            }
        })

        // The key must match the one used in create.
        intentCalendar = intent.extras!!.get("com.qixingcai.calendar.intent_param_calendarid") as Calendar

        if (intentCalendar != null) {
            date = intentCalendar!!

            // post queues showDate on the UI thread to run after onCreate has returned.
            findViewById<MonthCalendar>(R.id.monthcalendar).post {
                showDate(findViewById(R.id.monthcalendar), intentCalendar!!)
            }
        }

        // Runs after date has taken the intent's value, so the first request is for that day.
        loadCalendar()

        findViewById<LinearLayout>(R.id.todayflag).setOnClickListener(TodayClickListener(this))

        // Hands date back to the caller under the "calendar" extra with RESULT_OK before closing.
        findViewById<TextView>(R.id.more).setOnClickListener(View.OnClickListener {
            if (date != null) {
                intent.putExtra("calendar", date as Serializable)
                setResult(RESULT_OK, intent)
            }
            finish()
        })

        // 点击分享
        findViewById<TextView>(R.id.share).setOnClickListener(View.OnClickListener {
            // The progress dialog stays up until the worker thread posts either the share dialog
            // or an error toast back to the UI thread.
            showProgressDialog()
            Thread {
                try {
                    val sharedInfo = ShareInfo("", "七星彩",
                            "专业彩票资讯、预测、技巧文章大全",
                            "http://a.app.qq.com/o/simple.jsp?pkgname="
                                    + getPackageName())
                    // The full-size capture and a copy scaled by compressBitmap are saved
                    // separately; each captureContentBitmap call renders a fresh bitmap.
                    sharedInfo.localImagePath = BitmapSaver.saveBitmap(this, captureContentBitmap(), "wangcai")
                    sharedInfo.cachedImagePath = BitmapSaver.saveBitmap(this,
                            compressBitmap(captureContentBitmap()), "wangcai")
                    sharedInfo.extra = "彩票日月历分享"
                    runOnUiThread {
                        hideProgressDialog()
                        DialogHelper.showShareDialog(this@MonthlyCalendarActivity,
                                sharedInfo)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    runOnUiThread {
                        hideProgressDialog()
                        CommonUtils.showToast("分享失败", this)
                    }
                } catch (e: OutOfMemoryError) {
                    // OutOfMemoryError is an Error, not an Exception, so the catch above does not
                    // take it; bitmap allocation can raise it.
                    runOnUiThread {
                        hideProgressDialog()
                        CommonUtils.showToast("内存不足", this)
                    }
                    e.printStackTrace()
                }
            }.start()

        })

        findViewById<TextView>(R.id.page_header_title).setOnClickListener(PickerClickListener(this))

    }

    /**
     * captureContentBitmap sets its shader once, to the clamped footer image, and it fills the
     * footer strip.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    /**
     * Calls l only when no TYPE_CALENDAR request is loading. Otherwise the change is dropped, not
     * queued, so date and the header stay on the day being loaded.
     */
    fun runIfIdle(l: () -> Unit) {
        if (requestManager.getStatus(RequestType.TYPE_CALENDAR) != Status.LOADING) l()
    }

    /**
     * Reply handler for loadCalendar, run with the CalendarResult; it hides the progress dialog
     * and repaints every section of the page.
     */
    @SuppressLint("SetTextI18n")
    private val successHandler: (CalendarResult) -> Unit = {
        hideProgressDialog()

        if (!date.isSet(Calendar.DAY_OF_MONTH)) {
            // A day that is not yet set takes the server timestamp, falling back to the device
            // clock when the reply has none.
            date.timeInMillis = it.timestamp ?: System.currentTimeMillis()
        }
        val tempToday = Calendar.getInstance()
        tempToday.timeInMillis = it.timestamp ?: System.currentTimeMillis()

        if (now.isSet(Calendar.DAY_OF_MONTH)) {
            // now is replaced only when the server's day differs, so on the same day it keeps the
            // time of day from when it was last set, and getTimeSlot uses that hour.
            if (!isSameDay(now, tempToday)) {
                now = tempToday
            }
        } else {
            now = tempToday
        }

        // 是否显示“回到今天”标签
        val showToday = isSameDay(date, now)
        findViewById<LinearLayout>(R.id.todayflag).setVisible(!showToday)

        val tvDay = findViewById<TextView>(R.id.tv_date)
        tvDay.text = date[Calendar.DAY_OF_MONTH].toString()

        var showLunarDate = it.lunarMonth + it.lunarDay

        if (showLunarDate.contains("年")) {
            // Keeps the text after the first 年 and drops every 小 and 大; for example "X年冬月大" + "初五"
            // becomes "冬月初五".
            val tempIndex = showLunarDate.indexOf("年") + 1
            showLunarDate = showLunarDate
                    .substring(tempIndex)
                    .replace("小", "")
                    .replace("大", "")
        }

        val lunarDate = findViewById<TextView>(R.id.date_l)
        lunarDate.text = showLunarDate

        val weekView = findViewById<TextView>(R.id.week)
        weekView.text = "" + it.weekday + ' ' + (it.festival ?: "")

        val goodThings = findViewById<TextView>(R.id.goodthings)
        goodThings.text = it.goodThings

        val badThings = findViewById<TextView>(R.id.badthings)
        badThings.text = it.badThings

        val caishendirect = findViewById<TextView>(R.id.caishen)
        caishendirect.text = it.godOfWealth

        val xishendirect = findViewById<TextView>(R.id.xishen)
        xishendirect.text = it.happinessGod

        val fushendirect = findViewById<TextView>(R.id.fushen)
        fushendirect.text = it.fortuneGod

        val wuxing = findViewById<TextView>(R.id.wuxing)
        wuxing.text = it.fiveElements

        val chongsha = findViewById<TextView>(R.id.chongsha)
        chongsha.text = it.clashSign

        val pengzubaiji = findViewById<TextView>(R.id.pengzubaiji)
        pengzubaiji.text = it.pengzuTaboo

        val kaijiangResult = findViewById<TextView>(R.id.kaijiang_result)
        kaijiangResult.text = it.openLottery?.map { TrendUtil.getNameByCode(it) }?.joinToString("、") ?: ""

        val predictResultBuilder = StringBuilder()

        if (isListNotEmpty(it.predictions)) {
            // Each prediction becomes one line of name, red and blue numbers, 头 and 尾. A newline
            // follows every entry not equal to the last one, so the text has no trailing newline.
            val lastPrediction = it.predictions?.last()

            it.predictions?.forEach {
                predictResultBuilder.append("")
                        .append("${TrendUtil.getNameByCode(it.lotteryType)}:")
                        .append("${it.result?.red ?: ""}")
                        .append("${it.result?.blue ?: ""}")
                        .append(" 头:${it.dingtou}")
                        .append(" 尾:${it.dingwei}")

                if (it != lastPrediction) predictResultBuilder.append("\n")
            }
        }

        val predictResultView = findViewById<TextView>(R.id.predict_result)
        predictResultView.text = predictResultBuilder.toString()

        val goodTimes = it.goodTime
        findViewById<LinearLayout>(R.id.group).removeAllViews()
        val groupWidth = findViewById<LinearLayout>(R.id.group).width - CommonUtils.dpToPx(this, 15f)
        val itemWidth = groupWidth / (goodTimes?.length?.takeIf { len -> len > 0 } ?: 1)

        goodTimes?.indices?.forEach {
            val inflate = LayoutInflater.from(this).inflate(R.layout.calendar_goodtime, findViewById<LinearLayout>(
                    R.id.group), false)
            val params = inflate.layoutParams
            params.width = itemWidth
            inflate.layoutParams = params

            // Characters past the twelfth get no view, and the slot matching now's hour is drawn
            // red only when date is today.
            if (it < earthlyBranches.size) {
                if (showToday) {
                    if (getTimeSlot(now) == it) {
                        inflate.findViewById<TextView>(R.id.title)?.setTextColor(Color.parseColor("#d91d36"))
                        inflate.findViewById<TextView>(R.id.content)?.setTextColor(Color.parseColor("#d91d36"))
                    }
                }

                inflate.findViewById<TextView>(R.id.title)?.text = earthlyBranches[it]
                inflate.findViewById<TextView>(R.id.content)?.text = goodTimes[it].toString()
                findViewById<LinearLayout>(R.id.group).addView(inflate)
            }
        }

        Unit
    }

    /**
     * Shows the login-expired dialog for this request type, hides the progress dialog and toasts
     * the server's message.
     */
    override fun onError(type: RequestType, errorMsg: String) {
        showLoginExpiredDialog(type)
        hideProgressDialog()
        CommonUtils.showToast(errorMsg, this)
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    fun compressBitmap(bitmap: Bitmap?): Bitmap? {
        // Returns the bitmap unchanged up to 2,097,152 bytes (512×1024×4). Above that, both sides
        // shrink by the square root of the size ratio, so the byte count lands near the limit: a
        // 1080×2000 ARGB_8888 image has 8,640,000 bytes, a ratio of about 4.12 and a scale of
        // about 2.03, giving 532×985. Null input, or API levels below 12, return null.
        return if (bitmap == null) {
            null
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (bitmap.byteCount > 512 * 1024 * 4) {
                val targetScale = Math.sqrt(1.0 * bitmap.byteCount / (512 * 1024 * 4))
                Bitmap.createScaledBitmap(bitmap, (bitmap.width / targetScale).toInt(), (bitmap.height / targetScale).toInt(), true)
            } else {
                bitmap
            }
        } else {
            null
        }
    }

    fun captureContentBitmap(): Bitmap? {
        // The footer image is decoded and wrapped in the paint's shader once, then reused on later
        // captures.
        if (bottomBitmap == null) {
            bottomBitmap = BitmapFactory.decodeResource(resources, R.drawable.changtiao_bottom)
            paint.shader = BitmapShader(bottomBitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }

        // Only one capture is kept: the previous one is recycled before a new one is allocated.
        if (contentBitmap != null && !contentBitmap!!.isRecycled) contentBitmap!!.recycle()

        val bottomHeight = bottomBitmap?.height ?: 0
        // The bitmap is the content view's size plus the footer image's height, so the footer fits
        // below the drawn content.
        contentBitmap = Bitmap.createBitmap(findViewById<LinearLayout>(R.id.content)!!.width,
                findViewById<LinearLayout>(R.id.content)!!.height + bottomHeight,
                Bitmap.Config.ARGB_8888)

        val bitmapCanvas = Canvas(contentBitmap!!)
        findViewById<LinearLayout>(R.id.content)!!.draw(bitmapCanvas)
        bitmapCanvas.save()
        // Moves the origin to the bottom of the content, so the shader-filled rectangle covers the
        // footer strip with the image aligned at its top-left.
        bitmapCanvas.translate(0.0f, findViewById<LinearLayout>(R.id.content)!!.height.toFloat())
        bitmapCanvas.drawRect(0.0f, 0.0f,
                findViewById<LinearLayout>(R.id.content)!!.width.toFloat(),
                bottomHeight.toFloat(),
                paint)

        bitmapCanvas.restore()
        return contentBitmap
    }

    override fun onDestroy() {
        super.onDestroy()
        // 释放Bitmap资源
        if (contentBitmap != null && !contentBitmap!!.isRecycled) {
            contentBitmap!!.recycle()
        }
        if (bottomBitmap != null && !bottomBitmap!!.isRecycled) {
            bottomBitmap!!.recycle()
        }
        // Also disposes the request executor and clears CalendarCache when the screen is
        // destroyed.
        requestManager.dispose()
        CalendarCache.clear()
    }

    /**
     * Matches era, year, month and day of year, so the time of day is ignored.
     */
    @SuppressLint("WrongConstant")
    fun isSameDay(c1: Calendar, c2: Calendar): Boolean =
            c1[Calendar.ERA] == c2[Calendar.ERA] &&
                    c1[Calendar.YEAR] == c2[Calendar.YEAR] &&
                    c1[Calendar.MONTH] == c2[Calendar.MONTH] &&
                    c1[Calendar.DAY_OF_YEAR] == c2[Calendar.DAY_OF_YEAR]

    /**
     * Maps the hour to a two-hour slot index into earthlyBranches, e.g. 13:xx -> 7 (未), 23:xx -> 0 (子).
     */
    @SuppressLint("WrongConstant")
    fun getTimeSlot(c: Calendar): Int {
        return (c[Calendar.HOUR_OF_DAY] + 1) / 2 % 12
    }

    /**
     * Asks for the day in date; the result arrives in successHandler or onError.
     */
    private fun loadCalendar() {
        // The progress dialog opened here is hidden by successHandler or onError; unset date
        // fields are sent as empty strings.
        showProgressDialog()
        val request = PredictClient.retrofit.create(CalendarApi::class.java)
                .fetchDayCalendar(getYear(), getMonth(), getDay())

        requestManager.requestSingle<CalendarResult>(request,
                RequestType.TYPE_CALENDAR,
                this,
                successHandler)
    }
}
