/*
 * Signs a user in, either automatically at start from credentials kept in StoreUtil or from the
 * typed username and password when the login button is pressed. Both paths call login, which on
 * code "0000" stores the returned user fields, puts the user id in MyApplication and then calls
 * queryInfoAndSave for name, number, picture and role. That second response decides between
 * opening BoundPhoneActivity and finishing into MainActivity. The shared resultLogin field must be
 * filled by login before queryInfoAndSave reads it, and the loading overlay stays up across both
 * requests.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultLoginBean;
import com.evnoren.android.app.mhqc.bean.ResultQueryUserInfoBean;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.KeyboardUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Points at the most recently created screen because initView assigns it; nothing here clears
     * it again.
     */
    public static LoginActivity instance = null;

    private LinearLayout loadingLly;    //加载动画
    private RelativeLayout el_login_back;

    private TextView tv_to_register;    //立即注册
    private TextView tv_to_forget_password;     //忘记密码

    private EditText ed_login_username;
    private EditText ed_login_password;

    private Button btn_login;

    /**
     * Filled only by a button press, so on the auto-login path username and password stay null
     * when login's success branch reads them.
     */
    private String username;
    private String password;

    /**
     * Written by login's success handler; queryInfoAndSave and its callback later read usertype,
     * isBind and msg from it.
     */
    private ResultLoginBean resultLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A user id saved by an earlier successful login; if it is present, onCreate logs in again
        // without waiting for input.
        String user = StoreUtil.getStringValue(LoginActivity.this, "login_user_key");

        // Views must be bound before the auto-login below, because login immediately touches
        // loadingLly.
        initView();
        initListener();

        // A null or empty id means no earlier login, so the screen just waits for the user.
        if (!"".equals(user) && user != null) {

            RequestParams params = new RequestParams();
            // Auto-login resends the saved login name, password and device id rather than reading
            // the form fields.
            params.put("username", StoreUtil.getStringValue(LoginActivity.this, "login_user_login_name_key"));
            params.put("password", StoreUtil.getStringValue(LoginActivity.this, "login_user_psw_key"));
            params.put("phoneid", StoreUtil.getStringValue(LoginActivity.this, "login_user_phone_key"));
            // phonetype is the fixed value "1" on both login paths.
            params.put("phonetype", "1");

            //登录
            login("https://www.school-app.example/mhapp/appLogin", params);
        }
    }


    /**
     * 事件监听
     */
    private void initListener() {
        el_login_back.setOnClickListener(this);
        tv_to_register.setOnClickListener(this);
        tv_to_forget_password.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }


    /**
     * 初始化布局
     */
    private void initView() {
        instance = this;
        loadingLly = (LinearLayout) findViewById(R.id.login_loading_lly);
        el_login_back = (RelativeLayout) findViewById(R.id.el_login_back);
        tv_to_register = (TextView) findViewById(R.id.tv_to_register);
        tv_to_forget_password = (TextView) findViewById(R.id.tv_to_forget_password);
        ed_login_username = (EditText) findViewById(R.id.ed_login_username);
        ed_login_password = (EditText) findViewById(R.id.ed_login_password);
        btn_login = (Button) findViewById(R.id.btn_login);

        // An optional "phone" extra prefills the username field; a missing or empty extra leaves
        // the field as the layout defines it.
        String phone = getIntent().getStringExtra("phone");
        if (phone != null && !"".equals(phone)) {
            ed_login_username.setText(phone);
        }

    }

    /**
     * 事件监听
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.el_login_back:
                finish();
                break;
            case R.id.btn_login:
                // The device id from MyApplication is sent as phoneid and is stored again on
                // success.
                String phoneid = MyApplication.getAndroidId();
                username = ed_login_username.getText().toString();
                password = ed_login_password.getText().toString();

                // Only exact emptiness is rejected, so input made only of spaces passes and is
                // sent as typed.
                if ("".equals(username)) {
                    ToastUtil.showShortToast("请输入用户账号");
                    return;
                }

                if ("".equals(password)) {
                    ToastUtil.showShortToast("请输入密码");
                    return;
                }

                RequestParams params = new RequestParams();
                params.put("username", username);
                params.put("password", password);
                params.put("phoneid", phoneid);
                params.put("phonetype", "1");

                //登录
                login("https://www.school-app.example/mhapp/appLogin", params);
                break;
            case R.id.tv_to_register:
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_to_forget_password:
                Intent intent_forget_pass = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent_forget_pass);
                break;

        }
    }

    //登录
    private void login(String url, RequestParams params) {

        // The overlay is shown before posting; it is hidden on failure or an error code, but on
        // success it stays visible until queryInfoAndSave finishes.
        loadingLly.setVisibility(View.VISIBLE);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded as UTF-8, and the catch below covers only this decoding
                    // step.
                    String json = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(json, "code");
                    // Any code other than "0000" shows the server's msg and ends the flow here.
                    if ("0000".equals(code)) {
                        resultLogin = JsonUtil.parse(json, ResultLoginBean.class);

                        StoreUtil.storeStringValue(LoginActivity.this, "login_user_key", resultLogin.getData().getUserid());

                        // The login name and password are saved only when none is stored yet, so a
                        // later manual login as "b" after "a" keeps "a" saved while the user id
                        // and the fields below switch to b's values.
                        if (StoreUtil.getStringValue(LoginActivity.this, "login_user_login_name_key") == null || StoreUtil.getStringValue(LoginActivity.this, "login_user_login_name_key").length() <= 0) {
                            StoreUtil.storeStringValue(LoginActivity.this, "login_user_login_name_key", username);
                            StoreUtil.storeStringValue(LoginActivity.this, "login_user_psw_key", password);
                        }
                        StoreUtil.storeStringValue(LoginActivity.this, "login_user_phone_key", MyApplication.getAndroidId());
                        StoreUtil.storeStringValue(LoginActivity.this, "login_user_isvalid", resultLogin.getData().getIsvalid());
                        StoreUtil.storeStringValue(LoginActivity.this, "login_user_classid", resultLogin.getData().getClassid());
                        StoreUtil.storeStringValue(LoginActivity.this, "login_user_unitcode", resultLogin.getData().getUnitcode());
                        StoreUtil.storeStringValue(LoginActivity.this, "login_user_unitname", resultLogin.getData().getUnitname());

                        // The user id is also kept in application-wide state, next to the stored
                        // copy.
                        MyApplication.setLoginUserId(resultLogin.getData().getUserid());

                        //查询并存储用户信息
                        queryInfoAndSave(resultLogin.getData().getUserid());
                    } else {
                        String msg = JsonUtil.parseOne(json, "msg");
                        loadingLly.setVisibility(View.GONE);
                        ToastUtil.showShortToast(msg);
                    }
                } catch (UnsupportedEncodingException e) {
                    loadingLly.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // A connection or HTTP error hides the overlay and shows one generic message
                // whatever the status.
                loadingLly.setVisibility(View.GONE);
                ToastUtil.showShortToast("连接服务器失败");
            }
        });
    }

    //查询并存储用户信息
    private void queryInfoAndSave(String userid) {
        RequestParams params = new RequestParams();
        params.put("userid", userid);
        // A usertype of exactly "|1|" is sent as type "|1|", and any other value, null included,
        // is sent as "|2|".
        if ("|1|".equals(resultLogin.getData().getUsertype())) {
            params.put("type", "|1|");
        } else {
            params.put("type", "|2|");
        }

        HttpUtil.post("https://www.school-app.example/mhapp/appQryUserInfo", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(json, "code");
                    // msg is read before branching so the error branch can show it.
                    String msg = JsonUtil.parseOne(json, "msg");

                    if ("0000".equals(code)) {
                        ResultQueryUserInfoBean resultQueryInfo = JsonUtil.parse(json, ResultQueryUserInfoBean.class);

                        StoreUtil.storeStringValue(LoginActivity.this, "login_user_name_key", resultQueryInfo.getData().get("name"));
                        StoreUtil.storeStringValue(LoginActivity.this, "login_user_number_key", resultQueryInfo.getData().get("number"));
                        // A picture path that does not start with "http" is prefixed with the
                        // server's base address, so "img/a.jpg" becomes base plus "img/a.jpg";
                        // absolute addresses and null are stored unchanged.
                        if (resultQueryInfo.getData().get("pictureurl") != null && !resultQueryInfo.getData().get("pictureurl").startsWith("http")) {
                            StoreUtil.storeStringValue(LoginActivity.this, "login_user_icon_url_key", "https://www.school-app.example/" + resultQueryInfo.getData().get("pictureurl"));
                        } else {
                            StoreUtil.storeStringValue(LoginActivity.this, "login_user_icon_url_key", resultQueryInfo.getData().get("pictureurl"));
                        }

                        // usertype "|1|" sets the student flag and stores classname; otherwise the
                        // flag is set false and the class key is left as it was, so an earlier
                        // value remains.
                        if ("|1|".equals(resultLogin.getData().getUsertype())) {
                            StoreUtil.storeBooleanValue(LoginActivity.this, "login_is_student_key", true);
                            StoreUtil.storeStringValue(LoginActivity.this, "login_user_class_key", resultQueryInfo.getData().get("classname"));
                        } else {
                            StoreUtil.storeBooleanValue(LoginActivity.this, "login_is_student_key", false);
                        }

                        // isBind "1" opens BoundPhoneActivity and keeps this screen open; any
                        // other value shows the login msg, finishes this screen and opens
                        // MainActivity.
                        if ("1".equals(resultLogin.getData().getIsBind())) {
                            Intent intent = new Intent(LoginActivity.this, BoundPhoneActivity.class);
                            startActivity(intent);
                        } else {
                            ToastUtil.showShortToast(resultLogin.getMsg());
                            finish();

                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                        }

                        // The overlay is hidden only after either navigation has been started.
                        loadingLly.setVisibility(View.GONE);

                    } else {
                        loadingLly.setVisibility(View.GONE);
                        ToastUtil.showShortToast(msg);
                    }
                } catch (UnsupportedEncodingException e) {
                    // A decoding error is only logged, and the overlay is hidden so the screen
                    // becomes usable again.
                    e.printStackTrace();
                    loadingLly.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed second request leaves everything stored by login in place; only the
                // navigation step is skipped.
                ToastUtil.showShortToast("连接服务器失败");
                loadingLly.setVisibility(View.GONE);
            }
        });
    }

    /**
     * On each touch-down, KeyboardUtil decides from the focused view and the event whether to hide
     * the soft keyboard.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            if (KeyboardUtil.isShouldHideKeyboard(v, ev)) {
                KeyboardUtil.hideKeyboard(v.getWindowToken(), this);
            }
        }
        // The event is always passed on, so taps still reach the buttons and fields after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }
}
