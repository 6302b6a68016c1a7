/*
 * Logs in, walks the main window's view tree, and prints the text of every visible, non-empty
 * TextView, one per line, depth first.
 */
package com.evnoren.android.app.mhqc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.Activity.MainActivity;

import org.junit.Test;

/**
 * 启动程序：mvn -q test -Dtest=AppStart
 * 进程内启动替身服务器，打开启动界面（LoginActivity），以种子学生登录，打印主界面显示的文字
 */
public class AppStart extends JobTestBase {

	@Test
	public void start() {
		MainActivity main = login(STUDENT);
		idleUntil(() -> true);
		StringBuilder out = new StringBuilder();
		collect(main.getWindow().getDecorView(), out);
		System.out.println("mhqc 主界面（替身服务器 " + server.url() + "）：\n" + out);
	}

	private void collect(View v, StringBuilder out) {
		// A view that is not visible cuts off its whole subtree, so text on hidden tabs is left
		// out.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
