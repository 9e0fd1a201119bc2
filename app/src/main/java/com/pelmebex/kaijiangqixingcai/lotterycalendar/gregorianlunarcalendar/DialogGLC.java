/*
 * Dialog that lets the user pick a date on a GregorianLunarCalendarView, switch its display
 * between Gregorian and lunar, and report the chosen date through OnDateSelectedListener. onCreate
 * inflates the layout and sizes the window. It also wires the clicks and a date-change listener
 * that keeps selectedDate and the header text in step with the wheel. initDialog has to run after
 * onCreate because it uses the views found there; it sets the start and "today" dates and forces
 * Gregorian mode. The today and OK buttons each hand a date to the listener, if one is set, and
 * then dismiss the dialog.
 */
package com.pelmebex.kaijiangqixingcai.lotterycalendar.gregorianlunarcalendar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelmebex.kaijiangqixingcai.R;

import java.util.Calendar;

public class DialogGLC extends Dialog implements View.OnClickListener{

	private GregorianLunarCalendarView calendarView;
	private TextView lunarView, gregorianView, dateView, todayButton, okButton;
	private Calendar today;
	private Calendar selectedDate;
	/**
	 * Picks the header format in updateDateText; switchMode and initDialog set it.
	 */
	public boolean gregorianSelected = true;
	private OnDateSelectedListener listener;
	private Context context;
	
	public DialogGLC(Context context){
		super(context, R.style.common_dialog);
		this.context = context;
	}
	
	@SuppressLint("WrongConstant")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_glc);
		setupWindow();
		calendarView = (GregorianLunarCalendarView) findViewById(R.id.calendar_view);
		lunarView = (TextView) findViewById(R.id.lunar);
		gregorianView = (TextView) findViewById(R.id.gregorian);
		dateView = (TextView) findViewById(R.id.date);
		todayButton = (TextView) findViewById(R.id.btn_today);
		okButton = (TextView) findViewById(R.id.btn_ok);
		
		lunarView.setOnClickListener(this);
		todayButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		gregorianView.setOnClickListener(this);
		calendarView.setOnDateChangedListener(new GregorianLunarCalendarView.OnDateChangedListener() {

			@Override
			public void onDateChanged(GregorianLunarCalendarView.CalendarData data) {
				// Every wheel change both refreshes the header and becomes the date the OK button
				// will report.
				Calendar date = data.getCalendar();
				updateDateText(date);
				selectedDate = date;
			}
		});
	}
	
	public void setListener(OnDateSelectedListener listener){
		this.listener = listener;
	}
	
	private String appendWeekday(String text, int day) {
		// Calendar.SUNDAY is 1, so DAY_OF_WEEK 1..7 maps to cases 0..6; Wednesday (4) gives case 3
		// and appends "三".
		switch (day - Calendar.SUNDAY) {
		case 0:
			text += "日";
			break;
		case 1:
			text += "一";
			break;
		case 2:
			text += "二";
			break;
		case 3:
			text += "三";
			break;
		case 4:
			text += "四";
			break;
		case 5:
			text += "五";
			break;
		case 6:
			text += "六";
			break;
		default:
			// An out-of-range day drops the prefix too and returns an empty string.
			text = "";
			break;
		}
		return text;
	}
	
	@SuppressLint("WrongConstant")
	private void switchMode(boolean isGregorian) {
		// The date is read before the mode switch so the header redraws the same day in the new
		// format.
		Calendar currentDate = calendarView.getCalendarData().getCalendar();

		gregorianView.setSelected(isGregorian);
		lunarView.setSelected(!isGregorian);
		if (isGregorian) {
			gregorianView.setTextColor(Color.WHITE);
			lunarView.setTextColor(Color.parseColor("#d91d36"));
			useGregorianMode();
		} else {
			lunarView.setTextColor(Color.WHITE);
			gregorianView.setTextColor(Color.parseColor("#d91d36"));
			useLunarMode();
		}

		gregorianSelected = isGregorian;
		updateDateText(currentDate);
	}
	
	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lunar:
			switchMode(false);
			break;
		case R.id.gregorian:
			switchMode(true);
			break;
		case R.id.btn_today:
			// Reports the stored today date, not the wheel's current date.
			selectedDate = today;
			if(listener!=null)
				listener.onDateSelected(selectedDate);
			dismiss();
			break;
		case R.id.btn_ok:
			// Reports the last wheel date or initDialog's start date; with no listener the dialog
			// just closes.
			if(listener!=null)
				listener.onDateSelected(selectedDate);
			dismiss();
			break;
		default:
			break;
		}
	}
	
	
	@SuppressLint("WrongConstant")
	private void updateDateText(Calendar calendar) {
		ChineseCalendar chineseCalendar;
		// A plain Calendar is wrapped so the lunar fields are available in either mode.
		if (calendar instanceof ChineseCalendar) {
			chineseCalendar = (ChineseCalendar) calendar;
		} else {
			chineseCalendar = new ChineseCalendar(calendar);
		}
		String text = "";
		if (gregorianSelected) {
			// MONTH is zero-based, hence +1; the result reads year年month月day[week-of-year周]
			// followed by 周 and the weekday character.
			text = chineseCalendar.get(Calendar.YEAR) + "年"
					+ (chineseCalendar.get(Calendar.MONTH) + 1) + "月"
					+ chineseCalendar.get(Calendar.DATE) + "["
					+ chineseCalendar.get(Calendar.WEEK_OF_YEAR) + "周]";
			text += appendWeekday("周", chineseCalendar.get(Calendar.DAY_OF_WEEK));
			dateView.setText(text);
		} else {
			// The lunar fields come from ChineseCalendar and are joined as year-month-day, then 星期
			// and the weekday character.
			text = chineseCalendar.get(ChineseCalendar.CHINESE_YEAR) + "-"
					+ chineseCalendar.get(ChineseCalendar.CHINESE_MONTH) + "-"
					+ chineseCalendar.get(ChineseCalendar.CHINESE_DATE) + " ";
			text += appendWeekday("星期", chineseCalendar.get(Calendar.DAY_OF_WEEK));
			dateView.setText(text);
		}
	}
	
	
	public void initDialog(Calendar firstDate, Calendar todayDate) {
		// With no start date the wheel resets to today and the selection starts at the current
		// time.
		if (firstDate == null) {
			calendarView.resetToToday();
			firstDate = Calendar.getInstance();
		} else {
			calendarView.setDate(firstDate);
		}

		if (todayDate == null) {
			today = Calendar.getInstance();
		} else {
			today = todayDate;
		}
		selectedDate = firstDate;
		gregorianView.setSelected(true);
		lunarView.setSelected(false);
		gregorianView.setTextColor(Color.WHITE);
		lunarView.setTextColor(Color.parseColor("#d91d36"));
		useGregorianMode();
		gregorianSelected = true;
		updateDateText(firstDate);
	}
	
	private void useGregorianMode() {
		calendarView.showGregorian();
	}

	private void useLunarMode() {
		calendarView.showLunar();
	}
	 
	private void setupWindow() {
		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Width is 82% of the screen, capped at 480dp: a 2000px screen at density 2 gives 1640px,
		// which is cut to 960px.
		lp.width = (int) (getScreenWidth(getContext()) * 0.82);
		if(lp.width>dpToPx(getContext(), 480)){
			lp.width = dpToPx(getContext(), 480);
		}
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;

		window.setAttributes(lp);
	}
	
	private int getScreenWidth(Context mContext) {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
	
	/** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
	private int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 480dp at density 3 gives
		// 1440.5, which becomes 1440.
		return (int) (dpValue * scale + 0.5f);
	}

	public interface OnDateSelectedListener {
		public void onDateSelected(Calendar calendar);
	}
	
}
