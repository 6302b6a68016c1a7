/*
 * Binds a phone number to the logged-in user in two steps: request an SMS code, then submit the
 * phone number together with that code. onClick reads both input fields on every click and
 * validates them, then calls checkIsBound or boundPhone. checkIsBound starts a countdown on the
 * code button when the server answers "0000". boundPhone, on "0000", finishes
 * LoginActivity.instance, opens MainActivity and closes this screen. dispatchTouchEvent hides the
 * soft keyboard on touches that KeyboardUtil judges to be outside the focused field.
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

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultBoundPhoneBean;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.global.MyCountTimer;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.KeyboardUtil;
import com.evnoren.android.app.mhqc.util.RegexUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

public class BoundPhoneActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rl_boundid_back;
    private EditText ed_boundphone_phone;
    private EditText ed_boundphone_verify;
    private Button btn_boundphone_verify;
    private Button btn_bound_complete;
    private Gson gson = new Gson();
    /**
     * A new timer is created for each successful code request and drives btn_boundphone_verify,
     * which it receives.
     */
    private MyCountTimer verifyTimeCount;
    private String phone;
    private String verify;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_bound_phone);
        initView();
        initListener();
    }

    private void initListener() {
        rl_boundid_back.setOnClickListener(this);
        btn_boundphone_verify.setOnClickListener(this);
        btn_bound_complete.setOnClickListener(this);
    }

    private void initView() {
        rl_boundid_back = (RelativeLayout) findViewById(R.id.rl_boundid_back);
        ed_boundphone_phone = (EditText) findViewById(R.id.ed_boundphone_phone);
        ed_boundphone_verify = (EditText) findViewById(R.id.ed_boundphone_verify);
        btn_boundphone_verify = (Button) findViewById(R.id.btn_boundphone_verify);
        btn_bound_complete = (Button) findViewById(R.id.btn_bound_complete);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read before the switch, so each branch sees the current text, including
        // the back button, which ignores it.
        phone = ed_boundphone_phone.getText().toString();
        verify = ed_boundphone_verify.getText().toString();

        switch (v.getId()) {
            case R.id.rl_boundid_back:
                finish();
                break;
            case R.id.btn_boundphone_verify:
                // The empty check runs before the RegexUtil format check, so an empty field gets
                // its own message. The first failing check shows a toast and returns without
                // sending a request.
                if ("".equals(phone)) {
                    ToastUtil.showShortToast("请输入手机号");
                    return;
                } else if (!RegexUtil.isPhoneNumber(phone)) {
                    ToastUtil.showShortToast("请输入正确的手机号");
                    return;
                }
                RequestParams params = new RequestParams();
                // The code request sends userid "-1" and type "1" rather than the logged-in id,
                // which is sent only with the bind request.
                params.put("userid", "-1");
                params.put("mobile", phone);
                // type为1
                params.put("type", "1");
                /**
                 * 判断手机是否已被绑定
                 * 是-> 弹出提示
                 * 否-> 验证码发送
                 */
                checkIsBound(params);

                break;
            /** 绑定手机号码
             *  1. 判断准备提交的手机号码合不合理
             *  2. 参数(当前登录用户的id, 准备绑定的手机号)
             *  3. 跳转到首页，销毁LoginActivity和BoundPhoneActivity
             */
            case R.id.btn_bound_complete :
                // Checks run in a fixed order: phone present, phone format, code present. Only the
                // first failure is reported.
                if ("".equals(phone)) {
                    ToastUtil.showShortToast("请输入需要绑定的手机号码");
                    return;
                } else if (!RegexUtil.isPhoneNumber(phone)) {
                    ToastUtil.showShortToast("手机号码格式不正确");
                    return;
                } else if ("".equals(verify)) {
                    ToastUtil.showShortToast("请输入验证码");
                    return;
                }
                /**
                 * 参数1: 当前登录用户的id
                 * 参数2: 手机号码
                 * 参数3: 验证码，由服务器核对
                 */
                RequestParams params_bound_phone = new RequestParams();
                // The user id comes from MyApplication, so a login must have stored it before this
                // screen is used.
                params_bound_phone.put("userid",MyApplication.getLoginUserId());
                params_bound_phone.put("mobile",phone);
                params_bound_phone.put("code",verify);
                boundPhone("https://www.app-host.example/mhapp/appBindMobile",params_bound_phone);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the given params to the code endpoint. On "0000" it shows a sent notice and starts the
     * countdown. Other codes show the server msg, and a transport failure shows a fixed toast.
     */
    private void checkIsBound(RequestParams params) {
        String remote = "https://www.app-host.example/mhapp/appCode";
        HttpUtil.post(remote, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(response, "code");
                    String msg = JsonUtil.parseOne(response, "msg");
                    if ("0000".equals(code)) {
                        // 成功
                        Toast.makeText(BoundPhoneActivity.this, "短信验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
                        // 开启倒计时计时器..
                        verifyTimeCount = new MyCountTimer(btn_boundphone_verify, 0xfff30008, 0xff969696);
                        verifyTimeCount.start();
                    } else {
                        // 失败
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
     * Posts the user id, phone number and code to the given URL. On "0000" it leaves both the
     * login and bind screens and opens MainActivity. Otherwise it shows the server's msg.
     */
    private void boundPhone(String remote, RequestParams params) {
        HttpUtil.post(remote, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(response, "code");
                    // The msg is parsed with Gson and shown before the code is checked. On success
                    // the response is parsed again with JsonUtil and its msg is shown a second
                    // time. On failure the separately parsed "msg" is shown after it.
                    ResultBoundPhoneBean resultBoundPhoneBean = gson.fromJson(response,ResultBoundPhoneBean.class);
                    ToastUtil.showShortToast(resultBoundPhoneBean.getMsg());
                    if ("0000".equals(code)) {
                        // 成功
                        resultBoundPhoneBean = JsonUtil.parse(response, ResultBoundPhoneBean.class);
                        ToastUtil.showShortToast(resultBoundPhoneBean.getMsg());
                        //跳转到首页，销毁LoginActivity和BoundPhoneActivity
                        LoginActivity.instance.finish();
                        Intent intent = new Intent(BoundPhoneActivity.this, MainActivity.class);
                        startActivity(intent);
                        // This screen finishes after MainActivity is started, so Back from the
                        // main screen does not return to the bind or login screen.
                        BoundPhoneActivity.this.finish();
                    } else {
                        // 失败
                        String msg = JsonUtil.parseOne(response, "msg");
                        ToastUtil.showShortToast(msg);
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

    // 点击输入框以外的区域时隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected. Every event is still passed to super afterwards, so views
        // keep receiving their touches.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtil.isShouldHideKeyboard(v, ev)) {
                KeyboardUtil.hideKeyboard(v.getWindowToken(), this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
