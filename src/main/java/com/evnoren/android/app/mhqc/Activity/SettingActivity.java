/*
 * Settings screen whose only action besides back is logout. Logout blanks each stored login string
 * through StoreUtil, resets the student flag and clears the in-memory user id in MyApplication. It
 * then finishes the screen held in UserFragment.instance, opens LoginActivity and finishes itself.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.fragment.UserFragment;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.util.StoreUtil;

/**
 * 设置: 退出登录
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.tv_setting_back).setOnClickListener(this);
		findViewById(R.id.btn_setting_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_setting_back://返回
			finish();
			break;
		case R.id.btn_setting_logout://退出登录: 清除保存的登录信息, 关闭主页, 回到登录页
			// Each key is overwritten with an empty string rather than removed, so code that reads
			// these values afterwards sees "" instead of the old login.
			for (String key : new String[]{"login_user_key", "login_user_login_name_key", "login_user_psw_key", "login_user_phone_key",
					"login_user_isvalid", "login_user_classid", "login_user_unitcode", "login_user_unitname", "login_user_name_key",
					"login_user_number_key", "login_user_icon_url_key", "login_user_class_key"}) {
				StoreUtil.storeStringValue(this, key, "");
			}
			// The student flag is a boolean entry, so it is reset to false separately from the
			// string keys.
			StoreUtil.storeBooleanValue(this, "login_is_student_key", false);
			MyApplication.setLoginUserId(null);
			// Finishing this screen before opening the login page means pressing back on the login
			// page does not return to the logged-in screens.
			UserFragment.instance.finish();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		}
	}
}
