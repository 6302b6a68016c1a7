/*
 * Confirms by SMS code the phone number passed in as the "phone" extra before opening
 * ModifypasswordActivity. The number is shown in a disabled field, so both buttons work on the
 * number supplied by the caller. "Get code" checks the number and posts to the code-sending
 * endpoint; on success it starts a countdown on that button. "Next" posts the number and the typed
 * code to the checking endpoint and opens the password screen on success. A static field exposes
 * the running instance.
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
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.global.MyCountTimer;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.KeyboardUtil;
import com.evnoren.android.app.mhqc.util.RegexUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

public class ModifyPasswordPhoneActivity extends Activity implements View.OnClickListener {

	/**
	 * Assigned in initView and never cleared here, so it keeps pointing at the most recently
	 * created instance.
	 */
	public static ModifyPasswordPhoneActivity instance = null;// 修改密码手机号的实例

	private RelativeLayout rl_modifypassword_phone_back;// 返回键

	private EditText ed_modifypassword_phone_phone;// 手机号码

	private EditText ed_modifypassword_phone_verify;// 校验码

	private Button btn_modifypassword_phone_verify;// 获取验证码

	private Button btn_modifypassword_phone_next;// 下一步

	private MyCountTimer verifyTimeCount;// 获取校验码的计时器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password_phone);
		initView();
		initListener();
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		rl_modifypassword_phone_back.setOnClickListener(this);
		btn_modifypassword_phone_verify.setOnClickListener(this);
		btn_modifypassword_phone_next.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		instance = this;
		rl_modifypassword_phone_back = (RelativeLayout) findViewById(R.id.rl_modifypassword_phone_back);
		ed_modifypassword_phone_phone = (EditText) findViewById(R.id.ed_modifypassword_phone_phone);
		ed_modifypassword_phone_verify = (EditText) findViewById(R.id.ed_modifypassword_phone_verify);
		btn_modifypassword_phone_verify = (Button) findViewById(R.id.btn_modifypassword_phone_verify);
		btn_modifypassword_phone_next = (Button) findViewById(R.id.btn_modifypassword_phone_next);

		// The number comes only from the intent; disabling the field means the user can request
		// and check codes only for that number.
		ed_modifypassword_phone_phone.setText(getIntent().getStringExtra("phone"));
		ed_modifypassword_phone_phone.setEnabled(false);
	}

	@Override
	public void onClick(View view) {
		// Both inputs are read on every click, so each button sees the current text.
		String phone = ed_modifypassword_phone_phone.getText().toString();
		String verify = ed_modifypassword_phone_verify.getText().toString();
		switch (view.getId()) {
		case R.id.rl_modifypassword_phone_back:// 返回键
			finish();
			break;
		case R.id.btn_modifypassword_phone_verify:// 获取验证码
			// An empty number gets its own message before the format check, so the two cases show
			// different toasts.
			if ("".equals(phone)) {
				ToastUtil.showShortToast("请输入手机号");
			} else if (!RegexUtil.isPhoneNumber(phone)) {
				ToastUtil.showShortToast("请输入正确的手机号");
			} else {
				RequestParams params = new RequestParams();
				// userid "-1" and type "2" are sent as fixed values with the mobile number.
				params.put("userid", "-1");
				params.put("mobile", phone);
				params.put("type", "2");
				checkIsBound(params);
			}
			break;
		case R.id.btn_modifypassword_phone_next:// 下一步
			if ("".equals(phone)) {
				ToastUtil.showShortToast("请输入手机号");
			} else if (!RegexUtil.isPhoneNumber(phone)) {
				ToastUtil.showShortToast("请输入正确的手机号");
			} else {
				// The code must be non-empty; its correctness is left entirely to the server.
				if ("".equals(verify)) {
					ToastUtil.showShortToast("请输入验证码");
				} else {
					RequestParams requestParams = new RequestParams();
					requestParams.put("mobile", phone);
					requestParams.put("code", verify);
					checkVerifyCode(requestParams, phone, verify);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 校验验证码是否正确
	 * 
	 * @param params
	 *            请求参数
	 * @param phone
	 *            手机号码
	 * @param verify
	 *            验证码
	 */
	private void checkVerifyCode(RequestParams params, final String phone, final String verify) {
		HttpUtil.post("https://www.school-app.example/mhapp/appCheckCode", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String restule = new String(responseBody, "UTF-8");
					String code = JsonUtil.parseOne(restule, "code");
					String msg = JsonUtil.parseOne(restule, "msg");
					// On "0000" the password screen opens and this activity stays on the back
					// stack; any other code shows the server's msg.
					if ("0000".equals(code)) {
						Intent intent = new Intent(ModifyPasswordPhoneActivity.this, ModifypasswordActivity.class);
						startActivity(intent);
					} else {
						ToastUtil.showShortToast(msg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showShortToast("服务器连接失败");
			}
		});
	}

	/**
	 * 校验用户是否存在
	 * 
	 * @param params
	 *            请求参数
	 */
	private void checkIsBound(RequestParams params) {
		HttpUtil.post("https://www.school-app.example/mhapp/appCode", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String restule = new String(responseBody, "UTF-8");
					String code = JsonUtil.parseOne(restule, "code");
					String msg = JsonUtil.parseOne(restule, "msg");
					if ("0000".equals(code)) {
						Toast.makeText(ModifyPasswordPhoneActivity.this, "短信验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
						// A new timer bound to the get-code button is created and started on each
						// successful send.
						verifyTimeCount = new MyCountTimer(btn_modifypassword_phone_verify, 0xFFF30008, 0xFF969696);
						verifyTimeCount.start();
					} else {
						ToastUtil.showShortToast(msg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showShortToast("服务器连接失败");
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, KeyboardUtil decides from the focused view and the event whether to
		// hide the keyboard, and the event is always passed on to super.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (KeyboardUtil.isShouldHideKeyboard(v, ev)) {
				KeyboardUtil.hideKeyboard(v.getWindowToken(), this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
