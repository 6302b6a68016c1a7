/*
 * Drives LoginActivity through four cases: an empty submit, a wrong password, the right password,
 * and a fresh launch that must go straight on to MainActivity.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.evnoren.android.app.mhqc.Activity.LoginActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.util.StoreUtil;

import org.junit.Test;

/** J01 登录：空账号、错误密码被拒；正确密码进入主界面；已存的登录下次自动登录 */
public class J01LoginTest extends JobTestBase {

	@Test
	public void login() {
		LoginActivity a = start(LoginActivity.class, launchIntent());
		click(a, R.id.btn_login);
		assertEquals("请输入用户账号", toast());

		type(a, R.id.ed_login_username, STUDENT);
		type(a, R.id.ed_login_password, "654321");
		click(a, R.id.btn_login);
		awaitToast("用户名或密码错误");
		assertNull(shadowOf(a).peekNextStartedActivity());
		// A rejected login must store no user key.
		assertEquals("", StoreUtil.getStringValue(a, "login_user_key"));

		type(a, R.id.ed_login_password, PASSWORD);
		click(a, R.id.btn_login);
		next(a, MainActivity.class);
		String id = server.db.one("users", "telphone", STUDENT).get("id");
		// On success, both the stored key and the in-memory id equal the id of the student's row
		// in the server data.
		assertEquals(id, StoreUtil.getStringValue(a, "login_user_key"));
		assertEquals(id, MyApplication.getLoginUserId());

		// A new LoginActivity with nothing typed goes straight on to MainActivity, using the login
		// saved above.
		next(start(LoginActivity.class), MainActivity.class);
	}
}
