/*
 * Logs in, opens settings and logs out. It then checks that the main and settings pages close,
 * that the login page shows its button, that the saved credentials are empty and that the
 * application holds no user id.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evnoren.android.app.mhqc.Activity.LoginActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.SettingActivity;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.util.StoreUtil;

import org.junit.Test;

/** J18 设置：退出登录，回到登录界面，保存的登录信息已清除，不再自动登录 */
public class J18SettingTest extends JobTestBase {

	@Test
	public void logout() {
		MainActivity main = login(STUDENT);
		click(main, R.id.main_tab_user_lly);
		click(main, R.id.rl_me_setting);
		SettingActivity s = next(main, SettingActivity.class);
		click(s, R.id.btn_setting_logout);
		LoginActivity l = next(s, LoginActivity.class);
		assertTrue(main.isFinishing() && s.isFinishing());
		assertTrue(l.findViewById(R.id.btn_login).isShown());
		// The two values are concatenated, so either one being non-empty fails the check.
		assertEquals("", StoreUtil.getStringValue(l, "login_user_key") + StoreUtil.getStringValue(l, "login_user_psw_key"));
		assertNull(MyApplication.getLoginUserId());
		// Runs the pending main-thread tasks; had the login page still signed in by itself, it
		// would have started another page by now.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(l).peekNextStartedActivity());
	}
}
