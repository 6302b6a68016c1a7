/*
 * Checks a new password typed twice; when it passes, stores it in the shared
 * Constant.modifyPassword and closes both this screen and ModifyPasswordPhoneActivity. Checks run
 * in a fixed order and stop at the first failure with a toast: empty, format by
 * RegexUtil.isPassword, empty repeat, mismatch. No request is sent from here; the password is only
 * kept in the shared field.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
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
 * 修改密码
 *
 */

public class ModifypasswordActivity extends Activity implements View.OnClickListener {


	private RelativeLayout rl_modifypassword_back;//返回
	private EditText et_modifypassword_newpwd,et_modifypassword_repeatpwd;//新密码、确认密码
	private Button btn_modifypassword_finish;//完成
	
	/**
	 * initView has to run before initListener, since the listeners are set on the fields it fills.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		
		initView();
		initListener();	
	}

	private void initListener() {	
		rl_modifypassword_back.setOnClickListener(this);
		btn_modifypassword_finish.setOnClickListener(this);
	}

	private void initView() {
		rl_modifypassword_back = (RelativeLayout) findViewById(R.id.rl_modifypassword_back);
		et_modifypassword_newpwd = (EditText) findViewById(R.id.et_modifypassword_newpwd);
		et_modifypassword_repeatpwd = (EditText) findViewById(R.id.et_modifypassword_repeatpwd);
		btn_modifypassword_finish = (Button) findViewById(R.id.btn_modifypassword_finish);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_modifypassword_back://返回
			finish();
			break;
		case R.id.btn_modifypassword_finish://完成
			// Both fields are read only when finish is clicked, so the back click skips them.
			final String newPwd = et_modifypassword_newpwd.getText().toString();
			final String repeatPwd = et_modifypassword_repeatpwd.getText().toString();
			if("".equals(newPwd)){
				ToastUtil.showShortToast("请输入新密码");
			}else if(!RegexUtil.isPassword(newPwd)){
				ToastUtil.showShortToast("请输入6到10位的数字或字母格式的密码");
			}else if("".equals(repeatPwd)){
				ToastUtil.showShortToast("请输入确定密码");
			}else if(!newPwd.equals(repeatPwd)){
				ToastUtil.showShortToast("两次密码输入不一致");
			}else{
				Constant.modifyPassword=newPwd;
				// Requires ModifyPasswordPhoneActivity.instance to have been set earlier; if it is
				// null, this line throws and the password stays stored but neither screen closes.
				ModifyPasswordPhoneActivity.instance.finish();
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 制造输入法消失的手势判定
	 * @param ev
	 * @return
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // Same rule as the other screens: on ACTION_DOWN, hide the keyboard if KeyboardUtil says
        // the touch is outside the focused view, then always hand the event on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (KeyboardUtil.isShouldHideKeyboard(v, ev)){
            	KeyboardUtil.hideKeyboard(v.getWindowToken(),this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
