/*
 * First registration step: collects a phone number and an SMS verification code, and enables the
 * next button only while the agreement box is checked. The verify button validates the number and
 * posts it to the code-sending endpoint; on a "0000" reply it starts a MyCountTimer on that
 * button. The next button validates both fields and posts them to the check endpoint. On "0000" it
 * stores the phone and code in Constant and opens RegisterEnterPasswordActivity, passing them
 * through Constant rather than intent extras. Any other code shows the server's msg as a toast,
 * and an HTTP failure shows a fixed toast.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
 * 注册第一步的输入手机号
 */
public class RegisterActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private EditText ed_register_phone;
	private EditText ed_register_verify;
	private Button btn_register_verify;
	private Button btn_register_next;
	private CheckBox cb_register_agree;
	private LinearLayout ll_register_agree;
	private TextView tv_register_agreement;
	private RelativeLayout rl_register_back;
	/**
	 * Set in initView so that other screens can reach this activity. It is never reset in this
	 * class.
	 */
	public static RegisterActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		initListener();
	}

	private void initListener() {
		rl_register_back.setOnClickListener(this);
		btn_register_verify.setOnClickListener(this);
		btn_register_next.setOnClickListener(this);
		ll_register_agree.setOnClickListener(this);
		// The checkbox gets both a click listener and a checked-change listener. onClick has no
		// case for its id, so only onCheckedChanged reacts to it.
		cb_register_agree.setOnClickListener(this);
		cb_register_agree.setOnCheckedChangeListener(this);
		tv_register_agreement.setOnClickListener(this);
	}

	/**
	 * Replaced with a new timer on each successful code request.
	 */
	private MyCountTimer verifyTimeCount;

	private void initView() {
		instance = this;
		rl_register_back = (RelativeLayout) findViewById(R.id.rl_register_back);
		btn_register_verify = (Button) findViewById(R.id.btn_register_verify);
		btn_register_next = (Button) findViewById(R.id.btn_register_next);
		cb_register_agree = (CheckBox) findViewById(R.id.cb_register_agree);
		ll_register_agree = (LinearLayout) findViewById(R.id.ll_register_agree);
		ed_register_phone = (EditText) findViewById(R.id.ed_register_phone);
		ed_register_verify = (EditText) findViewById(R.id.ed_register_verify);
		tv_register_agreement = (TextView) findViewById(R.id.tv_register_agreement);
		tv_register_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	public void onClick(View v) {
		// Both fields are read on every click, even for controls that do not use them.
		String phone = ed_register_phone.getText().toString();
		String verify = ed_register_verify.getText().toString();

		switch (v.getId()) {
		case R.id.rl_register_back:
			finish();
			break;


		case R.id.btn_register_verify:
			// 判断输入的手机号是否正确
			if ("".equals(phone)) {
				ToastUtil.showShortToast("\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
				return;
			}
			if (!RegexUtil.isPhoneNumber(phone)) {
				ToastUtil.showShortToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7");
				return;
			}
			//向后台发送手机号码
			RequestParams params = new RequestParams();
			params.put("userid", "-1");
			params.put("mobile", phone);
			params.put("type", "1");
			checkIsBound(params);
			break;


		case R.id.btn_register_next:
			// The phone number is checked again because it may have been edited after the code was
			// requested. The code itself is only checked for emptiness; whether it is correct is
			// decided by the server.
			if ("".equals(phone)) {
				ToastUtil.showShortToast("\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
				return;
			}
			if (!RegexUtil.isPhoneNumber(phone)) {
				ToastUtil.showShortToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7");
				return;
			}
			if ("".equals(verify)) {
				ToastUtil.showShortToast("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
				return;
			}
			// 向后台发送手机号码和验证码
			RequestParams params1 = new RequestParams();
			params1.put("mobile", phone);
			params1.put("code", verify);
			checkVerifyCode(params1,phone,verify);
			break;



		case R.id.ll_register_agree:
			// 点击的时候取反
			cb_register_agree.setChecked(!cb_register_agree.isChecked());
			if (!cb_register_agree.isChecked()) {
				btn_register_next.setEnabled(false);
			} else {
				btn_register_next.setEnabled(true);
			}
			break;

		// 跳转到注册协议：
		case R.id.tv_register_agreement:
			Intent intent = new Intent(this, RegisterAggrementActivity.class);
			intent.putExtra("url", "https://www.sample-host.example/mhapp/appQryAbout");
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	// 向服务器发送验证码并作校验：
	private void checkVerifyCode(RequestParams params1,final String phone,final String verify) {
		// The result arrives on the handler's callbacks. The body is decoded as UTF-8, and its
		// code field decides the outcome.
		HttpUtil.post("https://www.sample-host.example/mhapp/appCheckCode", params1,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] data) {
						try {
							String json = new String(data, "UTF-8");
							String code = JsonUtil.parseOne(json, "code");
							String msg = JsonUtil.parseOne(json, "msg");
							// Putting the literal first means equals cannot throw, even if
							// parseOne returns null.
							if ("0000".equals(code)) {
								// Phone and code reach Constant only after the server accepts
								// them, so the later steps never see an unchecked pair.
								Constant.registerPhone = phone;
								Constant.verifyCode = verify;
								Intent intent = new Intent(RegisterActivity.this,RegisterEnterPasswordActivity.class);
								// This screen stays on the back stack, and the next one is started
								// without extras.
								startActivity(intent);
							} else {
								ToastUtil.showShortToast(msg);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] data, Throwable error) {
						ToastUtil.showShortToast("\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25");
					}
				});
	}

	private void checkIsBound(RequestParams params) {
		HttpUtil.post("https://www.sample-host.example/mhapp/appCode", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] data) {
						try {
							String json = new String(data, "UTF-8");
							String code = JsonUtil.parseOne(json, "code");
							String msg = JsonUtil.parseOne(json, "msg");

							if ("0000".equals(code)) {

								Toast.makeText(RegisterActivity.this,
										"\u77ed\u4fe1\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536",
										Toast.LENGTH_SHORT).show();
								//点击之后计时
								verifyTimeCount = new MyCountTimer(
										btn_register_verify, 0xfff30008,
										0xff969696);
								verifyTimeCount.start();
							} else {
								ToastUtil.showShortToast(msg);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] data, Throwable error) {
						ToastUtil.showShortToast("\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25");
					}
				});
	}

	// 此处为CheckBox的回调方法
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reads the checkbox directly instead of the isChecked parameter. The result is the same,
		// since this listener is registered only on cb_register_agree.
		if (!cb_register_agree.isChecked()) {
			btn_register_next.setEnabled(false);
		} else {
			btn_register_next.setEnabled(true);
		}
	}
	/**
	 * 按下屏幕时根据当前焦点判断是否需要隐藏输入法，然后照常分发事件。
	 * */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Only ACTION_DOWN is examined, so the keyboard decision is made once per gesture. The
		// event always goes on to super, so touches still reach the views.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			//getCurrentFocus可以得到当前的焦点
			View v = getCurrentFocus();
			if(KeyboardUtil.isShouldHideKeyboard(v, ev)){
				KeyboardUtil.hideKeyboard(v.getWindowToken(),this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
