/*
 * Validates a date string against a pattern by strict parsing plus an exact length match.
 */
package com.telnenia.app.widget.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为指定格式的日期
 */
public class JudgeDate {

	/**
	 * date 按 pattern 能完整且严格地解析时返回 true，null 或空串返回 false
	 */
	public static boolean isDate(String date, String pattern) {
		if (date == null || date.length() == 0) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			format.parse(date);
		} catch (ParseException e) {
			return false;
		}
		// parse accepts a valid prefix, so "2020-01-01x" against "yyyy-MM-dd" parses but fails
		// here because 11 is not 10.
		return date.length() == pattern.length();
	}
}
