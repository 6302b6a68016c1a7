/*
 * Logs in as a seeded user with no bound phone. It checks that the bind screen refuses a number
 * already in use and a wrong code, then that the correct code binds 13900000003 and leads to
 * MainActivity. A later launch must skip binding.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evnoren.android.app.mhqc.Activity.BoundPhoneActivity;
import com.evnoren.android.app.mhqc.Activity.LoginActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;

/** J04 绑定手机：未绑定的学生登录后进入绑定界面；已被绑定的号码被拒；绑定后进入主界面，再次登录不再要求绑定 */
public class J04BoundPhoneTest extends JobTestBase {

	@Test
	public void bindPhone() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.ed_login_username, "13800000003");
		type(login, R.id.ed_login_password, PASSWORD);
		click(login, R.id.btn_login);
		// This account's login leads to the bind screen instead of the main one.
		BoundPhoneActivity bind = next(login, BoundPhoneActivity.class);

		bind(bind, STUDENT);
		click(bind, R.id.btn_bound_complete);
		awaitToast("该手机号已被绑定");
		assertNull(shadowOf(bind).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // 等获取验证码的倒计时结束
		bind(bind, "13900000003");
		// Overwrites the real code that bind() had just filled in.
		type(bind, R.id.ed_boundphone_verify, "0"); // 验证码不对：服务器拒绝，不绑定
		click(bind, R.id.btn_bound_complete);
		awaitToast("验证码错误");
		assertNull(shadowOf(bind).peekNextStartedActivity());
		type(bind, R.id.ed_boundphone_verify, server.smsCode("13900000003"));
		click(bind, R.id.btn_bound_complete);
		next(bind, MainActivity.class);
		assertTrue(login.isFinishing() && bind.isFinishing());
		Map<String, String> u = server.db.one("users", "id", "3");
		assertEquals("13900000003 0", u.get("telphone") + " " + u.get("isBind"));

		next(start(LoginActivity.class), MainActivity.class);
	}

	/** 输入手机号，获取验证码并填入 */
	private void bind(BoundPhoneActivity a, String phone) {
		type(a, R.id.ed_boundphone_phone, phone);
		click(a, R.id.btn_boundphone_verify);
		awaitToast("短信验证码已发送，请注意查收");
		// The code is read back from the server right after sending, much as a user would read the
		// SMS.
		type(a, R.id.ed_boundphone_verify, server.smsCode(phone));
	}
}
