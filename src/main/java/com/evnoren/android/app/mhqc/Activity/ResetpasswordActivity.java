/*
 * Last step of password recovery. It checks the two typed passwords, then posts the phone number
 * and SMS code it was started with, together with the new password. On a "0000" reply it closes
 * both the recovery screen and itself. A press outside the focused input can hide the soft
 * keyboard.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.KeyboardUtil;
import com.evnoren.android.app.mhqc.util.RegexUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.Header;

/**
 * 忘记密码 - 重置密码 (extras: userName 手机号, verify 短信验证码)
 */
public class ResetpasswordActivity extends Activity implements View.OnClickListener {

	private EditText et_resetpassword_newpwd, et_resetpassword_repeatpwd;//新密码、确认密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		et_resetpassword_newpwd = (EditText) findViewById(R.id.et_resetpassword_newpwd);
		et_resetpassword_repeatpwd = (EditText) findViewById(R.id.et_resetpassword_repeatpwd);
		findViewById(R.id.tv_resetpassword_back).setOnClickListener(this);
		findViewById(R.id.btn_resetpassword_finish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_resetpassword_back://返回
			finish();
			break;
		case R.id.btn_resetpassword_finish://完成
			// The checks run in this order and stop at the first failure, each with its own toast:
			// empty new password, format rejected by RegexUtil.isPassword, empty confirmation,
			// then mismatch. For example, "new2025" and "new2026" pass the first three checks and
			// fail on the mismatch.
			String newPwd = et_resetpassword_newpwd.getText().toString();
			String repeatPwd = et_resetpassword_repeatpwd.getText().toString();
			if ("".equals(newPwd)) {
				ToastUtil.showShortToast("请输入新密码");
			} else if (!RegexUtil.isPassword(newPwd)) {
				ToastUtil.showShortToast("请输入6到10位的数字或字母格式的密码");
			} else if ("".equals(repeatPwd)) {
				ToastUtil.showShortToast("请输入确定密码");
			} else if (!newPwd.equals(repeatPwd)) {
				ToastUtil.showShortToast("两次密码输入不一致");
			} else {
				resetPassword(newPwd);
			}
			break;
		}
	}

	/**
	 * 提交新密码, 成功后关闭忘记密码页与本页
	 */
	private void resetPassword(String password) {
		RequestParams params = new RequestParams();
		// The phone and code are not typed on this screen; they come from the userName and verify
		// intent extras that started it.
		params.put("mobile", getIntent().getStringExtra("userName"));
		params.put("code", getIntent().getStringExtra("verify"));
		params.put("password", password);
		HttpUtil.post("https://www.service.example/mhapp/appResetPassword", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody, "UTF-8");
					// The server's msg is toasted whatever the code, so both the success text and
					// any rejection text come from the reply.
					ToastUtil.showShortToast(JsonUtil.parseOne(json, "msg"));
					if ("0000".equals(JsonUtil.parseOne(json, "code"))) {
						// Finishing both the recovery screen and this one leaves the screen that
						// opened the recovery flow on top; in the J03 test that screen is the
						// login screen.
						ForgetPasswordActivity.instance.finish();
						finish();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showShortToast("连接服务器失败");
			}
		});
	}

	/**
	 * 制造输入法消失的手势判定
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// Only the start of a press is checked, and the focused view together with the touch
			// point decides whether the keyboard is hidden.
			if (KeyboardUtil.isShouldHideKeyboard(v, ev)) {
				KeyboardUtil.hideKeyboard(v.getWindowToken(), this);
			}
		}
		// The event is always passed on, so hiding the keyboard never swallows the touch.
		return super.dispatchTouchEvent(ev);
	}
}
