/*
 * Goes through the profile page: checks the shown profile, then changes the avatar and email. It
 * changes the phone and the password, each behind an SMS code, then submits and reopens the
 * profile. Finally it logs in with the new phone and password. A PNG in the public pictures folder
 * gives the image picker something to return, and server.smsCode reads the code the stub server
 * sent so the test can type it. It also destroys a second main activity while its profile request
 * is pending and checks that nothing opens afterwards.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.evnoren.android.app.mhqc.Activity.LoginActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.ModifyInfoActivity;
import com.evnoren.android.app.mhqc.Activity.ModifyPasswordPhoneActivity;
import com.evnoren.android.app.mhqc.Activity.ModifyPhoneActivity;
import com.evnoren.android.app.mhqc.Activity.ModifypasswordActivity;
import com.evnoren.android.app.mhqc.Activity.MultiImageSelectorActivity;
import com.evnoren.android.app.mhqc.util.StoreUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J17 我的资料：查看；换头像、邮箱、手机号（短信验证码，错误的被拒）和密码，提交后资料里可见，新手机号与新密码能登录 */
public class J17ProfileTest extends JobTestBase {

	/**
	 * The new phone number; the profile first shows STUDENT as the phone.
	 */
	private static final String PHONE = "13900000001";

	@Test
	public void profile() throws IOException {
		MainActivity main = login(STUDENT);
		click(main, R.id.main_tab_user_lly);
		click(main, R.id.ll_me_info);
		ModifyInfoActivity m = next(main, ModifyInfoActivity.class);
		assertEquals("张三 软件工程2301班 " + STUDENT + " zhangsan@example.com", text(m, R.id.tv_modifyinfo_username) + " "
				+ text(m, R.id.tv_modifyinfo_class) + " " + text(m, R.id.tv_modifyinfo_phone) + " " + text(m, R.id.ed_modifyinfo_email));

		File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png");
		pic.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(pic)) {
			// A decodable 4×4 PNG is written rather than arbitrary bytes.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		click(m, R.id.ll_upload_head_ico);
		Intent pick = shadowOf(m).getNextStartedActivity();
		MultiImageSelectorActivity p = start(MultiImageSelectorActivity.class, pick);
		// The result is handed back by hand so that the profile page receives the picked image.
		shadowOf(m).receiveResult(pick, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		type(m, R.id.ed_modifyinfo_email, "zs@school.example");

		click(m, R.id.ll_modifyinfo_resetphone);
		ModifyPhoneActivity ph = next(m, ModifyPhoneActivity.class);
		type(ph, R.id.ed_reset_phone_phone, PHONE);
		click(ph, R.id.btn_reset_phone_verify);
		idleUntil(() -> server.smsCode(PHONE) != null);
		String code = server.smsCode(PHONE);
		// Picks a wrong code that surely differs from the real one: if the server sent 123456 the
		// test types 654321, and otherwise it types 123456.
		type(ph, R.id.ed_reset_phone_verify, code.equals("123456") ? "654321" : "123456");
		click(ph, R.id.btn_reset_phone_submit);
		awaitToast("验证码错误");
		type(ph, R.id.ed_reset_phone_verify, code);
		click(ph, R.id.btn_reset_phone_submit);
		// The phone page closes by itself once the right code is accepted.
		idleUntil(ph::isFinishing);

		click(m, R.id.rl_modifyinfo_resetpassword);
		ModifyPasswordPhoneActivity pp = next(m, ModifyPasswordPhoneActivity.class);
		// No number is typed here, and the code is expected at STUDENT, the number from before the
		// change.
		click(pp, R.id.btn_modifypassword_phone_verify);
		idleUntil(() -> server.smsCode(STUDENT) != null);
		type(pp, R.id.ed_modifypassword_phone_verify, server.smsCode(STUDENT));
		click(pp, R.id.btn_modifypassword_phone_next);
		ModifypasswordActivity pw = next(pp, ModifypasswordActivity.class);
		type(pw, R.id.et_modifypassword_newpwd, "abc123");
		type(pw, R.id.et_modifypassword_repeatpwd, "abc123");
		click(pw, R.id.btn_modifypassword_finish);
		// Finishing the password flow must close both the new-password page and the code page.
		assertTrue(pw.isFinishing() && pp.isFinishing());

		click(m, R.id.btn_modifyinfo_submit);
		awaitToast("修改信息成功");
		// After submit, the stored icon URL must start with the server's /upload/1- path.
		idleUntil(() -> StoreUtil.getStringValue(main, "login_user_icon_url_key").startsWith(server.url() + "/upload/1-"));
		click(main, R.id.ll_me_info);
		ModifyInfoActivity again = next(main, ModifyInfoActivity.class);
		assertEquals(PHONE + " zs@school.example", text(again, R.id.tv_modifyinfo_phone) + " " + text(again, R.id.ed_modifyinfo_email));

		// 资料还没取回就离开了主界面：回答到达时不再打开资料，也不崩溃
		ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup();
		click(gone.get(), R.id.main_tab_user_lly);
		click(gone.get(), R.id.ll_me_info);
		// The activity is torn down right after the tap, before awaitQuiet lets the server answer.
		gone.pause().stop().destroy();
		awaitQuiet();
		// Nothing may be started from the destroyed activity once the answer arrives.
		assertNull(shadowOf(gone.get()).getNextStartedActivity());

		// The saved user name is cleared before the login page opens; login then uses PHONE and
		// the new password abc123.
		StoreUtil.storeStringValue(main, "login_user_key", "");
		LoginActivity l = start(LoginActivity.class);
		type(l, R.id.ed_login_username, PHONE);
		type(l, R.id.ed_login_password, "abc123");
		click(l, R.id.btn_login);
		// Reaching the main page shows that both new credentials work.
		next(l, MainActivity.class);
	}
}
