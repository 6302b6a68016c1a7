/*
 * Walks a view tree recursively and gives every view except an EditText a touch listener that
 * hides the soft keyboard through KeyboardUtil, so touching outside an input field dismisses it.
 */
package com.evnoren.android.app.mhqc.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/** 点击输入框以外的任意控件时隐藏软键盘 */
public class HideSoftKeyboardUtil {

	/** 递归给界面中所有非输入框控件设置触摸监听 */
	public static void setupUI(View view, final Activity activity) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					View focus = activity.getCurrentFocus();
					if (focus != null) {
						KeyboardUtil.hideKeyboard(focus.getWindowToken(), activity);
					}
					// Returning false leaves the touch unconsumed, so the view still gets its own
					// clicks and scrolling.
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setupUI(group.getChildAt(i), activity);
			}
		}
	}
}
