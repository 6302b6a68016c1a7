/*
 * Validates phone numbers, passwords and email addresses; String.matches must match the whole
 * string and throws on null.
 */
package com.evnoren.android.app.mhqc.util;

/** 正则校验工具类 */
public class RegexUtil {

	/** 11位手机号 */
	public static boolean isPhoneNumber(String s) {
		// A 1, then a digit from 3 to 9, then nine more digits.
		return s.matches("^1[3-9]\\d{9}$");
	}

	/** 6到10位的数字或字母 */
	public static boolean isPassword(String s) {
		return s.matches("^[A-Za-z0-9]{6,10}$");
	}

	/** 邮箱地址 */
	public static boolean isEmail(String s) {
		return s.matches("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
	}
}
