/*
 * Shows toasts: the short and long variants use the application context from MyApplication so
 * callers pass none, while the centered variants take a context and go through showCenter.
 */
package com.evnoren.android.app.mhqc.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.evnoren.android.app.mhqc.global.MyApplication;

/** 吐司提示工具类 */
public class ToastUtil {

	/** 短时间提示 */
	public static void showShortToast(String msg) {
		Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/** 长时间提示 */
	public static void showLongToast(String msg) {
		Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_LONG).show();
	}

	/** 屏幕中间短时间提示 */
	public static void showShortCenterToast(Context context, String msg) {
		showCenter(context, msg, Toast.LENGTH_SHORT);
	}

	/** 屏幕中间长时间提示 */
	public static void showLongCenterToast(Context context, String msg) {
		showCenter(context, msg, Toast.LENGTH_LONG);
	}

	private static void showCenter(Context context, String msg, int duration) {
		Toast toast = Toast.makeText(context, msg, duration);
		// Centers the toast with no x or y offset.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
