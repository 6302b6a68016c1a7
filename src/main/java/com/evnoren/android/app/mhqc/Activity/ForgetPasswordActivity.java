/*
 * Runs the forgotten-password flow. The user enters a phone number and requests an SMS code, then
 * submits the code to be checked before the reset-password screen opens. onClick validates the
 * input locally and hands RequestParams to checkIsBound or checkVerifyCode. Each of these posts
 * asynchronously through HttpUtil and reacts in its handler to the JSON "code" field: "0000"
 * counts as success, and any other value shows the server's "msg". After a successful check, the
 * phone and code are carried forward as intent extras.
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

/**
 * 忘记密码界面
 * 1.输入手机号，点击验证按钮获取验证码
 * 2.输入验证码，点击下一步按钮，跳转到重置密码界面
 * 3.判断异常情况
 *
* */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener{

    /**
     * Public and static, so any class can reach the running activity through it. It is assigned in
     * initView, and each new instance overwrites it.
     */
    public static ForgetPasswordActivity instance=null;
    private RelativeLayout rl_forgetpassword_back;
    private EditText et_forgetpassword_username;
    private EditText et_forgetpassword_verify;
    private Button btn_forgetpassword_verify;
    private Button btn_next;
    /**
     * A new timer is created each time the server accepts a code request; it drives the countdown
     * shown on the verify button.
     */
    private MyCountTimer verifyTimeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
        initListener();
    }

    private void initListener() {
        rl_forgetpassword_back.setOnClickListener(this);
        btn_forgetpassword_verify.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    private void initView() {
        instance=this;
        rl_forgetpassword_back = (RelativeLayout)findViewById(R.id.rl_forgetpassword_back);
        et_forgetpassword_username = (EditText)findViewById(R.id.et_forgetpassword_username);
        et_forgetpassword_verify = (EditText)findViewById(R.id.et_forgetpassword_verify);
        btn_forgetpassword_verify = (Button)findViewById(R.id.btn_verify);
        btn_next = (Button)findViewById(R.id.btn_next);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read before the switch, so every click, including back, reads the
        // current text.
        String phone = et_forgetpassword_username.getText().toString();
        String verify = et_forgetpassword_verify.getText().toString();

        switch (v.getId()){
            case R.id.btn_next: //点击下一步按钮，先验证验证码是否正确，然后跳转到重置密码界面
                if("".equals(phone)){
                    ToastUtil.showShortToast("请输入手机号");
                    return;
                }
                // The empty check runs first so that a blank field gets its own message instead of
                // the format error.
                if(!RegexUtil.isPhoneNumber(phone)){
                    ToastUtil.showShortToast("请输入正确的手机号");
                    return;
                }
                if("".equals(verify)){
                    ToastUtil.showShortToast("请输入验证码");
                    return;
                }

                RequestParams checkCodeParams = new RequestParams();
                checkCodeParams.put("mobile",phone);
                checkCodeParams.put("code",verify);

                // phone and verify are passed separately because the asynchronous handler needs
                // them later as intent extras, after onClick has already returned.
                checkVerifyCode(checkCodeParams,phone,verify);

                break;


            case R.id.rl_forgetpassword_back: //点击了返回按钮，关闭当前activity
                finish();
                break;
            case R.id.btn_verify:
                if("".equals(phone)){
                    ToastUtil.showShortToast("请输入手机号");
                    return;
                }
                if(!RegexUtil.isPhoneNumber(phone)){
                    ToastUtil.showShortToast("请输入正确的手机号");
                    return;
                }
                //判断该手机号码是否绑定过，绑定了就获取验证码
                RequestParams requestParams = new RequestParams();
                // These two values are fixed; only the mobile number changes from one request to
                // the next.
                requestParams.put("userid","-1");
                requestParams.put("mobile",phone);
                requestParams.put("type","1");
                checkIsBound(requestParams);
                break;
        }
    }

    /**
     * 验证验证码是否正确
     */
    private void checkVerifyCode(RequestParams checkCodeParams,final String phone,final String verify) {
        HttpUtil.post("https://www.service.example/mhapp/appCheckCode", checkCodeParams,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch below is
                    // not reached for this decoding in practice.
                    String json = new String(responseBody, "UTF-8");

                    String code = JsonUtil.parseOne(json, "code");
                    String msg =JsonUtil.parseOne(json,"msg");

                    // Only "0000" opens the reset screen. This activity is not finished here, so
                    // it stays beneath the new screen in the back stack.
                    if("0000".equals(code)){  //验证成功，跳转到设置新密码界面

                        Intent intent = new Intent(ForgetPasswordActivity.this,ResetpasswordActivity.class);
                        intent.putExtra("userName",phone);
                        intent.putExtra("verify",verify);
                        startActivity(intent);
                    }else{
                        //验证失败，输出提示信息
                        ToastUtil.showShortToast(msg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any HTTP or network failure ends here with one generic message; neither the
                // status code nor the body is inspected.
                ToastUtil.showShortToast("服务器连接失败");
            }
        });
    }

    /**
     * 判断该手机是否绑定过
     */
    private void checkIsBound(RequestParams requestParams) {
        //执行网络请求
        HttpUtil.post("https://www.service.example/mhapp/appCode",requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //获取json，解析json
                try {
                    String result = new String(responseBody,"UTF-8");

                    String code = JsonUtil.parseOne(result, "code");
                    // msg is read before the branch, although only the failure path shows it.
                    String msg =JsonUtil.parseOne(result, "msg");;

                    if("0000".equals(code)){  //请求成功
                        //提示验证码已发送
                        Toast.makeText(ForgetPasswordActivity.this,"短信验证码已发送，请注意查收",Toast.LENGTH_SHORT).show();
                        //倒计时
                        verifyTimeCount = new MyCountTimer(btn_forgetpassword_verify,0xfff30008,0xff969696);
                        verifyTimeCount.start();
                    }else{  //失败，输出提示框
                        ToastUtil.showShortToast(msg);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                //连接失败，输出提示信息
                ToastUtil.showShortToast("服务器连接失败");
            }
        });
    }

    //按下时点在输入框外则隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is checked, so moves and releases during the same gesture do not
        // trigger hiding again.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            //得到当前界面焦点
            View v = getCurrentFocus();
            //判断是否需要隐藏输入法键盘
            if(KeyboardUtil.isShouldHideKeyboard(v,ev)){
                // hideKeyboard needs the window token of the view that currently holds focus.
                KeyboardUtil.hideKeyboard(v.getWindowToken(),this);
            }
        }
        // The event is always passed on to super, so the touched view still receives it after the
        // keyboard check.
        return super.dispatchTouchEvent(ev);
    }
}
