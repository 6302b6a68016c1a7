/*
 * Recovers the student's password through the forgot-password screens. It then shows on the same
 * login screen that the old password is refused and the new one is accepted.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evnoren.android.app.mhqc.Activity.ForgetPasswordActivity;
import com.evnoren.android.app.mhqc.Activity.LoginActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.ResetpasswordActivity;

import org.junit.Test;

/** J03 忘记密码：验证码、新密码（两次不一致被拒）；新密码能登录，旧密码不能 */
public class J03ForgetPasswordTest extends JobTestBase {

	@Test
	public void resetPassword() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_to_forget_password);
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		type(forget, R.id.et_forgetpassword_username, STUDENT);
		click(forget, R.id.btn_verify);
		awaitToast("短信验证码已发送，请注意查收");
		type(forget, R.id.et_forgetpassword_verify, server.smsCode(STUDENT));
		click(forget, R.id.btn_next);
		ResetpasswordActivity reset = next(forget, ResetpasswordActivity.class);

		type(reset, R.id.et_resetpassword_newpwd, "new2025");
		type(reset, R.id.et_resetpassword_repeatpwd, "new2026");
		click(reset, R.id.btn_resetpassword_finish);
		// The mismatch is caught on the device without a server call, so the toast is already
		// there.
		assertEquals("两次密码输入不一致", toast());
		type(reset, R.id.et_resetpassword_repeatpwd, "new2025");
		click(reset, R.id.btn_resetpassword_finish);
		awaitToast("密码重置成功");
		// Success finishes both recovery screens, which leaves the original login screen to reuse.
		assertTrue(reset.isFinishing() && forget.isFinishing());

		type(login, R.id.ed_login_username, STUDENT);
		type(login, R.id.ed_login_password, PASSWORD);
		click(login, R.id.btn_login);
		awaitToast("用户名或密码错误");
		assertNull(shadowOf(login).peekNextStartedActivity());
		type(login, R.id.ed_login_password, "new2025");
		click(login, R.id.btn_login);
		next(login, MainActivity.class);
	}
}
