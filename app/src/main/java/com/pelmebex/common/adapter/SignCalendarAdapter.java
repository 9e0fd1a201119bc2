/*
 * Gives the sign-in calendar each day's type by reading that day's count from the list; date is
 * 1-based, so day 1 reads index 0.
 */
package com.pelmebex.common.adapter;

import com.pelmebex.common.model.CountHolder;
import com.pelmebex.core.view.SignCalendarView;

import java.util.List;

/**
 *
 * 日历的适配器
 */
public class SignCalendarAdapter extends DayTypeProvider {
	private List<CountHolder> days;

	public SignCalendarAdapter(List<CountHolder> days) {
		this.days = days;
	}

	@Override
	public SignCalendarView.DayType getDayType(int date) {
		return SignCalendarView.DayType.fromValue(days.get(date - 1).getCount());
	}

}
