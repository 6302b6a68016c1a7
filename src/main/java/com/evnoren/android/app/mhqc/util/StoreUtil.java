/*
 * Reads and writes strings and booleans in one private SharedPreferences file named by NAME, which
 * every method shares.
 */
package com.evnoren.android.app.mhqc.util;

import android.content.Context;
import android.content.SharedPreferences;

/** 本地存储工具类（SharedPreferences） */
public class StoreUtil {

	private static final String NAME = "mhqc_store";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 取字符串，没有时返回"" */
	public static String getStringValue(Context context, String key) {
		// A missing key and a stored empty string both read as "".
		return sp(context).getString(key, "");
	}

	/** 取布尔值，没有时返回false */
	public static boolean getBooleanValue(Context context, String key) {
		return sp(context).getBoolean(key, false);
	}

	/** 存字符串 */
	public static void storeStringValue(Context context, String key, String value) {
		// apply() updates memory at once and writes to disk in the background.
		sp(context).edit().putString(key, value).apply();
	}

	/** 存布尔值 */
	public static void storeBooleanValue(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).apply();
	}
}
