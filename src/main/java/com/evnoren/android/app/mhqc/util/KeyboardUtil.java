/*
 * Helpers for dismissing the soft keyboard: one tests whether a touch falls outside an EditText's
 * rectangle, the other asks the input method manager to hide the keyboard for a window token.
 */
package com.evnoren.android.app.mhqc.util;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** 软键盘工具类：点击输入框以外的区域时隐藏软键盘 */
public class KeyboardUtil {

	/** 焦点在输入框上且点击位置在输入框以外时返回true */
	public static boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v instanceof EditText) {
			int[] l = new int[2];
			v.getLocationInWindow(l);
			float x = event.getX(), y = event.getY();
			// With the field at (100,200) sized 300x80, a touch at x=50 lies left of it and gives
			// true.
			return x < l[0] || x > l[0] + v.getWidth() || y < l[1] || y > l[1] + v.getHeight();
		}
		return false;
	}

	/** 隐藏软键盘 */
	public static void hideKeyboard(IBinder token, Context context) {
		InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
