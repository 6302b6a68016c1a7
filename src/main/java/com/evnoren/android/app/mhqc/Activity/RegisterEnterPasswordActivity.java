/*
 * Second registration step: checks the password and its confirmation on the device only. When both
 * pass, it stores the password in Constant.registerPassword and opens RegisterTypeActivity with no
 * network call. The checks run in a fixed order and stop at the first failure with a toast: empty
 * password, RegexUtil.isPassword, empty confirmation, mismatch. A touch-down may hide the keyboard
 * through KeyboardUtil.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.util.KeyboardUtil;
import com.evnoren.android.app.mhqc.util.RegexUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

/**
 * 注册第二步输入密码
 */
public class RegisterEnterPasswordActivity extends Activity implements  View.OnClickListener{

	private RelativeLayout rl_enterpassword_back;
	private Button btn_register_enterpassword_next;
	private EditText ed_register_enterpassword_password;
	private EditText ed_register_enterpassword_comfirmpassword;
	/**
	 * Set in initView and never cleared in this class, so other screens have a handle on this
	 * activity.
	 */
	public static RegisterEnterPasswordActivity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_enter_password);
		initView();
		initListener();
	}
	private void initListener() {
		rl_enterpassword_back.setOnClickListener(this);
		btn_register_enterpassword_next.setOnClickListener(this);
	}
	private void initView() {
		instance = this;
		rl_enterpassword_back = (RelativeLayout) findViewById(R.id.rl_enterpassword_back);
		btn_register_enterpassword_next = (Button) findViewById(R.id.btn_register_enterpassword_next);
		ed_register_enterpassword_password = (EditText) findViewById(R.id.ed_register_enterpassword_password);
		ed_register_enterpassword_comfirmpassword = (EditText) findViewById(R.id.ed_register_enterpassword_comfirmpassword);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_enterpassword_back:
			finish();
			break;

			//注册第二步到第三步不需要发送请求，页面跳转不带参
		case R.id.btn_register_enterpassword_next:
			String password = ed_register_enterpassword_password.getText().toString();
			String comfirmPassword = ed_register_enterpassword_comfirmpassword.getText().toString();
			if("".equals(password)){
				ToastUtil.showShortToast("\u8bf7\u8f93\u5165\u5bc6\u7801");
				return ;
			}
			// The format check runs before the confirmation is looked at, so an invalid password
			// is reported even when both fields match.
			if(!RegexUtil.isPassword(password)){
				ToastUtil.showShortToast("\u8bf7\u8f93\u51656\u523010\u4f4d\u7684\u6570\u5b57\u6216\u5b57\u6bcd\u683c\u5f0f\u7684\u5bc6\u7801");
				return ;
			}
			if("".equals(comfirmPassword)){
				ToastUtil.showShortToast("\u8bf7\u8f93\u5165\u786e\u5b9a\u5bc6\u7801");
				return ;
			}
			// The confirmation only has to equal the password exactly. It needs no format check of
			// its own, because the password has already passed one.
			if(!password.equals(comfirmPassword)){
				ToastUtil.showShortToast("\u4e24\u6b21\u5bc6\u7801\u8f93\u5165\u4e0d\u4e00\u81f4");
				return ;
			}
			// Stored only after every check passes. This screen is not finished, so pressing back
			// on the next step returns here.
			Constant.registerPassword = password;
			Intent intent = new Intent(this,RegisterTypeActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	/**
	 * 按下屏幕时根据当前焦点判断是否需要隐藏输入法，然后照常分发事件。
	 * */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Only a touch-down triggers the keyboard check, and the event is still passed on to
		// super.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			 //getCurrentFocus可以得到当前的焦点
			View v = getCurrentFocus();
			if (KeyboardUtil.isShouldHideKeyboard(v, ev)) {
				KeyboardUtil.hideKeyboard(v.getWindowToken(),this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
