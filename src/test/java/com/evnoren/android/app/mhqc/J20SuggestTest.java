/*
 * Opens feedback from the profile tab and checks that an empty submission is refused. It then
 * picks a type in a dialog, fills in content and phone, submits, and checks the stored feedback
 * row.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.SuggestActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J20 意见反馈：空内容被拒；选类型、填内容和联系电话提交后存到服务器 */
public class J20SuggestTest extends JobTestBase {

	@Test
	public void suggest() {
		MainActivity main = login(STUDENT);
		click(main, R.id.main_tab_user_lly);
		click(main, R.id.rl_me_suggestion);
		SuggestActivity s = next(main, SuggestActivity.class);
		click(s, R.id.btn_suggest_finish);
		assertEquals("请输入内容", toast());

		click(s, R.id.rl_suggest_type);
		Dialog d = ShadowDialog.getLatestDialog();
		// The account entry is chosen and then confirmed with the dialog's OK button.
		d.findViewById(R.id.ll_suggesttype_account).performClick();
		d.findViewById(R.id.btn_suggesttype_ok).performClick();
		assertEquals("账号问题", text(s, R.id.tv_suggest_type));
		type(s, R.id.ed_suggest_content, "登录后看不到班级");
		type(s, R.id.ed_suggest_phone, "13912345678");
		click(s, R.id.btn_suggest_finish);
		awaitToast("意见反馈提交成功,感谢您的反馈，我们将努力改进");
		assertTrue(s.isFinishing());
		// get(0) expects this submission to be the first feedback row.
		Map<String, String> f = server.db.rows("feedback").get(0);
		// The fields are joined with | so one compare covers all four; the account type is stored
		// as "2" and the user id as "1".
		assertEquals("1|2|登录后看不到班级|13912345678", f.get("userid") + "|" + f.get("type") + "|" + f.get("content") + "|" + f.get("phone"));
	}
}
