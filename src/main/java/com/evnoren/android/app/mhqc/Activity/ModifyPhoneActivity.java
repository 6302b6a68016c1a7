/*
 * Lets the user change the bound phone number through two asynchronous server calls made with
 * HttpUtil. The verify button checks the typed number and asks the server to send an SMS code.
 * When the server replies "0000", a countdown starts on that button. The submit button sends the
 * number and code to be checked. Only a "0000" reply stores the number in the shared
 * Constant.modifyPhone and closes the screen. Any other reply shows the server's msg as a toast.
 * Touching outside the focused input hides the soft keyboard.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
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
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.global.MyCountTimer;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.KeyboardUtil;
import com.evnoren.android.app.mhqc.util.RegexUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

/**
 * 修改手机号码
 *
 */

public class ModifyPhoneActivity extends Activity implements View.OnClickListener {

	private RelativeLayout rl_reset_phone_back;
	private EditText ed_reset_phone_phone, ed_reset_phone_verify;
	private Button btn_reset_phone_verify, btn_reset_phone_submit;
	/**
	 * Built anew on each successful code request and left null until then.
	 */
	private MyCountTimer verifyTimeCount;

	/**
	 * initView must run before initListener, because initListener uses the fields that initView
	 * fills.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone);

		initView();
		initListener();
	}

	private void initListener() {
		rl_reset_phone_back.setOnClickListener(this);
		btn_reset_phone_verify.setOnClickListener(this);
		btn_reset_phone_submit.setOnClickListener(this);
	}

	private void initView() {
		rl_reset_phone_back = (RelativeLayout) findViewById(R.id.rl_reset_phone_back);
		ed_reset_phone_phone = (EditText) findViewById(R.id.ed_reset_phone_phone);
		ed_reset_phone_verify = (EditText) findViewById(R.id.ed_reset_phone_verify);
		btn_reset_phone_verify = (Button) findViewById(R.id.btn_reset_phone_verify);
		btn_reset_phone_submit = (Button) findViewById(R.id.btn_reset_phone_submit);
	}

	/**
	 * Both inputs are read on every click, back included, and each branch puts only the keys its
	 * own request needs into the fresh RequestParams.
	 */
	@Override
	public void onClick(View v) {
		// 获取手机号和验证码
		final String phone = ed_reset_phone_phone.getText().toString();
		String verify = ed_reset_phone_verify.getText().toString();
		RequestParams params = new RequestParams();
		switch (v.getId()) {
		case R.id.rl_reset_phone_back:// 返回原页面
			finish();
			break;
		case R.id.btn_reset_phone_verify:// 获取验证码
			// The empty check comes before the format check, so an empty field gets its own
			// message instead of the format one.
			if ("".equals(phone)) {
				ToastUtil.showShortToast("请输入手机号");
			} else if (!RegexUtil.isPhoneNumber(phone)) {
				ToastUtil.showShortToast("请输入正确的手机号");
			} else {
				// Only the mobile value comes from the user; userid "-1" and type "1" are the same
				// on every send request.
				params.put("userid", "-1");
				params.put("mobile", phone);
				params.put("type", "1");
				checkIsBound(params);
			}
			break;
		case R.id.btn_reset_phone_submit:// 确定
			// Uses the same phone checks as the verify branch, then requires a non-empty code and
			// leaves the code's format to the server.
			if ("".equals(phone)) {
				ToastUtil.showShortToast("请输入手机号");
			} else if (!RegexUtil.isPhoneNumber(phone)) {
				ToastUtil.showShortToast("请输入正确的手机号");
			} else if ("".equals(verify)) {
				ToastUtil.showShortToast("请输入验证码");
			} else {
				params.put("mobile", phone);
				params.put("code", verify);
				checkVerifyCode(params, phone, verify);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查手机验证码
	 * 
	 * @param params
	 */
	private void checkVerifyCode(RequestParams params, final String phone, final String verify) {
		// The callback stores the phone captured at click time, not whatever the field holds when
		// the reply arrives.
		HttpUtil.post("https://www.shop.example/app/appCheckCode", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// Java requires UTF-8 support, so this decode does not throw and the catch
					// below is not reached for this charset.
					String result = new String(responseBody, "UTF-8");
					String code = JsonUtil.parseOne(result, "code");
					String msg = JsonUtil.parseOne(result, "msg");
					// Putting the literal first keeps a null code from throwing and sends it to
					// the else branch.
					if ("0000".equals(code)) {
						// The new number goes back through this static field rather than an
						// activity result, and it is written only here on success.
						Constant.modifyPhone = phone;
						finish();
					} else {
						ToastUtil.showShortToast(msg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a transport or HTTP failure the inputs stay as typed, so the user can submit
				// again.
				ToastUtil.showShortToast("服务器连接失败");
			}
		});
	}

	/**
	 * 请求发送短信验证码，成功后开始倒计时
	 * 
	 * @param params
	 */
	private void checkIsBound(RequestParams params) {
		// Posts userid, mobile and type to the code endpoint; the countdown starts only on a
		// "0000" reply, so a rejected request leaves the button as it was.
		HttpUtil.post("https://www.shop.example/app/appCode", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody, "UTF-8");
					String code = JsonUtil.parseOne(result, "code");
					String msg = JsonUtil.parseOne(result, "msg");
					if ("0000".equals(code)) {
						Toast.makeText(ModifyPhoneActivity.this, "短信验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
						// The timer is given the same verify button that sent the request, along
						// with two colour values.
						verifyTimeCount = new MyCountTimer(btn_reset_phone_verify, 0xFFF30008, 0xFF969696);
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

	/**
	 * 制造输入法消失的手势判定
	 * 
	 * @param ev
	 * @return
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is examined, so the hide decision is made once per gesture, and the
		// event is always passed to super so the tapped view still receives it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (KeyboardUtil.isShouldHideKeyboard(v, ev)) {
				KeyboardUtil.hideKeyboard(v.getWindowToken(), this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
