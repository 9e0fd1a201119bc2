package com.pelmebex.core.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入框只接受不大于max且小数位不超过decimals的数字
 */
public class NumberRangeInputFilter implements InputFilter {
	private final double max;
	private final int decimals;

	public NumberRangeInputFilter() {
		this(100.0, 0);
	}

	public NumberRangeInputFilter(double max, int decimals) {
		this.max = max;
		this.decimals = decimals;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (result.length() == 0) {
			return null;
		}
		int dot = result.indexOf('.');
		if (dot >= 0 && (decimals == 0 || result.length() - dot - 1 > decimals)) {
			return "";
		}
		try {
			return Double.parseDouble(result) <= max ? null : "";
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
