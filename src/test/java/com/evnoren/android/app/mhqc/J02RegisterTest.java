/*
 * Walks one new student through the whole registration chain against the server fixture, checking
 * that each screen hands over to the next. It reads the SMS code from the server and writes a
 * small PNG into the public pictures folder for the avatar picker. It then drives the four linked
 * choice lists, checks the saved user row, and logs in with the new phone and password.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.evnoren.android.app.mhqc.Activity.ChoseClassActivity;
import com.evnoren.android.app.mhqc.Activity.ChoseCollegeActivity;
import com.evnoren.android.app.mhqc.Activity.ChoseSchoolActivity;
import com.evnoren.android.app.mhqc.Activity.ChoseSubjectActivity;
import com.evnoren.android.app.mhqc.Activity.CompleteInfoActivity;
import com.evnoren.android.app.mhqc.Activity.LoginActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.MultiImageSelectorActivity;
import com.evnoren.android.app.mhqc.Activity.RegisterActivity;
import com.evnoren.android.app.mhqc.Activity.RegisterAggrementActivity;
import com.evnoren.android.app.mhqc.Activity.RegisterEnterPasswordActivity;
import com.evnoren.android.app.mhqc.Activity.RegisterTypeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** J02 注册：协议页；手机号与验证码（错误验证码被拒）、密码、学生身份、学校/学院/专业/班级、姓名、相册头像；新账号登录 */
public class J02RegisterTest extends JobTestBase {

	@Test
	public void register() throws Exception {
		String phone = "13900000009";
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_to_register);
		RegisterActivity reg = next(login, RegisterActivity.class);
		click(reg, R.id.tv_register_agreement);
		WebView agreement = next(reg, RegisterAggrementActivity.class).findViewById(R.id.wv_register_aggrement);
		// Only the path of the loaded agreement page is checked, so the assertion holds whatever
		// host HttpUtil.target picked.
		assertTrue(shadowOf(agreement).getLastLoadedUrl().endsWith("/mhapp/appQryAbout"));

		type(reg, R.id.ed_register_phone, phone);
		click(reg, R.id.btn_register_verify);
		awaitToast("短信验证码已发送，请注意查收");
		String code = server.smsCode(phone);
		// Always a different six-digit code: "123456" becomes "123457", and "999999" wraps to
		// "000000".
		type(reg, R.id.ed_register_verify, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		click(reg, R.id.btn_register_next);
		awaitToast("验证码错误");
		assertNull(shadowOf(reg).peekNextStartedActivity());
		type(reg, R.id.ed_register_verify, code);
		click(reg, R.id.btn_register_next);
		RegisterEnterPasswordActivity pw = next(reg, RegisterEnterPasswordActivity.class);
		type(pw, R.id.ed_register_enterpassword_password, "abc123");
		type(pw, R.id.ed_register_enterpassword_comfirmpassword, "abc123");
		click(pw, R.id.btn_register_enterpassword_next);
		RegisterTypeActivity kind = next(pw, RegisterTypeActivity.class);
		click(kind, R.id.iv_type_student);
		idleUntil(() -> shadowOf(kind).peekNextStartedActivity() != null);
		// The info screen is built by hand from the recorded intent, and setup runs it through
		// create, start and resume. This lets the test pause and resume it later.
		ActivityController<CompleteInfoActivity> info = Robolectric.buildActivity(CompleteInfoActivity.class, shadowOf(kind).getNextStartedActivity()).setup();
		CompleteInfoActivity a = info.get();

		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
			// A 4×4 bitmap saved as me.png gives the image picker a picture to offer.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		click(a, R.id.ll_completeinfo_upload_head_ico);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
		ShadowActivity picker = shadowOf(start(MultiImageSelectorActivity.class, pick));
		// The picker runs from the captured intent, and whatever result it set is delivered back
		// to the info screen.
		shadowOf(a).receiveResult(pick, picker.getResultCode(), picker.getResultIntent());

		click(a, R.id.ll_register_school);
		choose(next(a, ChoseSchoolActivity.class), R.id.lv_chose_school, "示范大学");
		// Each later choice screen is looked up from the previous one's static instance, because
		// that screen, not the info screen, starts the next one.
		choose(next(ChoseSchoolActivity.instance, ChoseCollegeActivity.class), R.id.lv_chose_college, "计算机学院");
		choose(next(ChoseCollegeActivity.instance, ChoseSubjectActivity.class), R.id.lv_chose_subject, "软件工程");
		ChoseClassActivity classes = next(ChoseSubjectActivity.instance, ChoseClassActivity.class);
		choose(classes, R.id.lv_chose_class, "软件工程2302班");
		// Picking a class must finish both the class list and the school list that began the
		// chain.
		assertTrue(classes.isFinishing() && ChoseSchoolActivity.instance.isFinishing());
		// The four labels are read only after the info screen has been paused and resumed.
		info.pause().resume();
		assertEquals("示范大学计算机学院软件工程软件工程2302班", text(a, R.id.tv_register_school) + text(a, R.id.tv_register_college)
				+ text(a, R.id.tv_register_subject) + text(a, R.id.tv_register_class));
		type(a, R.id.ed_completeinfo_name, "赵六");
		type(a, R.id.ed_ompleteinfo_number, "2023010109");
		click(a, R.id.btn_completeinfo_submit);
		awaitToast("注册成功");
		assertTrue(login.isFinishing() && reg.isFinishing() && a.isFinishing());
		Map<String, String> u = server.db.one("users", "telphone", phone);
		// The fields are joined into one string so they can be compared at once: type "|1|" marks
		// a student, followed by name, number and class id.
		assertEquals("|1|赵六2023010109CL02", u.get("type") + u.get("name") + u.get("number") + u.get("classid"));
		// The picked avatar must have been uploaded, since the stored picture path lies under
		// /upload/.
		assertTrue(u.get("pictureurl").startsWith("/upload/"));

		// The login screen started after registration must already show the new phone.
		LoginActivity again = next(a, LoginActivity.class);
		assertEquals(phone, text(again, R.id.ed_login_username));
		type(again, R.id.ed_login_password, "abc123");
		click(again, R.id.btn_login);
		next(again, MainActivity.class);
	}

	/** 等列表出现后点击显示为 name 的那一行 */
	private void choose(Activity a, int list, String name) {
		ListView lv = a.findViewById(list);
		// Waits until the reply has set the adapter before reading any row.
		idleUntil(() -> lv.getAdapter() != null);
		// Rows are scanned from position 0 until one whose label equals name, and that row is
		// clicked.
		for (int i = 0; ; i++) {
			View row = row(lv, i);
			if (name.equals(text(row, R.id.tv_item_register_chose))) {
				lv.performItemClick(row, i, 0);
				return;
			}
		}
	}
}
