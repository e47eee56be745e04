/*
 * Strictly checks that text parses in a SimpleDateFormat pattern; any parse exception means false,
 * while a pattern the constructor rejects throws to the caller.
 */
package com.belleren.baoyanghuitechnician.ui.widget.time;

import java.text.SimpleDateFormat;

/**
 * 判断日期格式
 */
public class JudgeDate {

	/**
	 * Whether date is a real date in pattern, e.g. "2015-3-8" in "yyyy-MM-dd" is, "2015-13-8" is
	 * not.
	 */
	public static boolean isDate(String date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			format.parse(date);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
