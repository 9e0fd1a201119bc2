/*
 * Rounds to cents half-up, works on the absolute value and puts 负 in front of negatives.
 * integerPart splits the yuan into four-digit groups from the low end, and sectionText spells each
 * group, with runs of zeros collapsed into a single 零.
 */
package com.pelmebex.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额转为中文大写, 如 1203.5 为 壹仟贰佰零叁元伍角
 */
public class ChineseCurrencyFormatter {
	private static final String[] DIGITS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
	private static final String[] UNITS = {"", "拾", "佰", "仟"};
	private static final String[] SECTIONS = {"", "万", "亿", "万亿"};

	public static String toChineseCurrency(BigDecimal amount) {
		// Example: 12.345 rounds to 12.35, which is 1235 cents, so yuan 12, jiao 3, fen 5.
		long cents = amount.setScale(2, RoundingMode.HALF_UP).movePointRight(2).abs().longValue();
		long yuan = cents / 100;
		int jiao = (int) (cents / 10 % 10);
		int fen = (int) (cents % 10);

		StringBuilder sb = new StringBuilder();
		if (amount.signum() < 0) {
			sb.append("负");
		}
		if (yuan > 0) {
			sb.append(integerPart(yuan)).append("元");
		}
		// No jiao and no fen means a whole amount, such as 0 giving 零元整.
		if (jiao == 0 && fen == 0) {
			if (yuan == 0) {
				sb.append("零元");
			}
			sb.append("整");
		} else {
			if (jiao > 0) {
				sb.append(DIGITS[jiao]).append("角");
			} else if (yuan > 0) {
				sb.append("零");
			}
			if (fen > 0) {
				sb.append(DIGITS[fen]).append("分");
			}
		}
		return sb.toString();
	}

	private static String integerPart(long value) {
		StringBuilder sb = new StringBuilder();
		int section = 0;
		boolean needZero = false;
		while (value > 0) {
			int part = (int) (value % 10000);
			value /= 10000;
			if (part > 0) {
				String text = sectionText(part) + SECTIONS[section];
				if (needZero) {
					text = text + "零";
				}
				sb.insert(0, text);
			}
			// Example 10005: the low group 5 gives 伍, and since 5 < 1000 with a higher group left,
			// needZero is set; the next group 1 becomes 壹万 followed by 零, giving 壹万零伍.
			needZero = part == 0 ? (needZero || sb.length() > 0) : (part < 1000 && value > 0);
			section++;
		}
		return sb.toString();
	}

	private static String sectionText(int part) {
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		for (int i = 3; i >= 0; i--) {
			// Digits are read from the thousands down; a zero sets the flag only after an earlier
			// digit, so leading zeros add nothing. Example: 1050 gives 壹仟零伍拾.
			int digit = part / (int) Math.pow(10, i) % 10;
			if (digit == 0) {
				zero = sb.length() > 0;
			} else {
				if (zero) {
					sb.append("零");
					zero = false;
				}
				sb.append(DIGITS[digit]).append(UNITS[i]);
			}
		}
		return sb.toString();
	}
}
