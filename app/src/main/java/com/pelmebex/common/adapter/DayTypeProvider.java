package com.pelmebex.common.adapter;

import com.pelmebex.core.view.SignCalendarView;

/**
 * 日期类型提供者
 */
public abstract class DayTypeProvider {
	/**
	 * 获取日期的类型
	 */
	public abstract SignCalendarView.DayType getDayType(int date);
}
