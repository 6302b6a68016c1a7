/*
 * Counts down 60 seconds in one-second ticks on a button. While the timer runs, the button is
 * disabled, recolored and shows the seconds left. On finish, the enabled state, the normal color
 * and the original text come back.
 */
package com.evnoren.android.app.mhqc.global;

import android.os.CountDownTimer;
import android.widget.Button;

/** 获取短信验证码按钮的60秒倒计时 */
public class MyCountTimer extends CountDownTimer {

	private Button btn;
	private int normalColor;
	private int timingColor;
	private CharSequence normalText;

	/**
	 * @param normalColor 可点击时的文字颜色
	 * @param timingColor 倒计时中的文字颜色
	 */
	public MyCountTimer(Button btn, int normalColor, int timingColor) {
		super(60000, 1000);
		this.btn = btn;
		this.normalColor = normalColor;
		this.timingColor = timingColor;
		// The text is captured here, so it must already be set when the timer is built; onFinish
		// restores exactly this text.
		normalText = btn.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setEnabled(false);
		btn.setTextColor(timingColor);
		// Integer division truncates, so 59400 ms left shows as 59s.
		btn.setText(millisUntilFinished / 1000 + "s后重新获取");
	}

	@Override
	public void onFinish() {
		btn.setEnabled(true);
		btn.setTextColor(normalColor);
		btn.setText(normalText);
	}
}
