/*
 * Covers the teacher's added books and handouts, starting from the home screen. AddBookActivity is
 * built with a controller so that pause and resume can make it reload after each form finishes. A
 * book form submitted without a name is refused, then accepted once the name is filled in. A
 * handout form is filled through handoutForm and pick, and the test checks the list and the stored
 * books row. A second handout changes its college after choosing a subject and must be rejected
 * without anything being stored.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.evnoren.android.app.mhqc.Activity.AddBookActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.TeacherAddBookActivity;
import com.evnoren.android.app.mhqc.Activity.TeacherAddHandoutActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J24 教师添加的教材与讲义：首页打开列表；缺名称被拒；添加教材、为学院专业添加讲义后各自出现在列表里 */
public class J24AddBookTest extends JobTestBase {

	@Test
	public void addBookAndHandout() {
		MainActivity main = login(TEACHER);
		click(main, R.id.tv_home_class);
		ActivityController<AddBookActivity> c = Robolectric.buildActivity(AddBookActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		AddBookActivity a = c.get();
		// Once loading ends, the empty page is shown because the teacher has no books yet.
		idleUntil(() -> a.findViewById(R.id.addbook_loading_lly).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.addbook_empty_page_lly).getVisibility());

		click(a, R.id.addbook_empty_page_add_text_tv);
		TeacherAddBookActivity b = next(a, TeacherAddBookActivity.class);
		type(b, R.id.et_teacher_addbook_author, "王老师");
		type(b, R.id.et_teacher_addbook_isbn, "9787000000001");
		type(b, R.id.et_teacher_addbook_publisher, "校内印刷");
		type(b, R.id.et_teacher_addbook_price, "25.50");
		// Every field except the name is filled, and the missing name alone makes the form refuse
		// with a toast.
		click(b, R.id.btn_teacher_addbook_submit);
		assertEquals("请输入完整信息", toast());
		type(b, R.id.et_teacher_addbook_name, "软件测试实践");
		click(b, R.id.btn_teacher_addbook_submit);
		awaitToast("添加成功");
		// A successful submit finishes the form.
		assertEquals(true, b.isFinishing());
		// The list screen reloads on resume, which brings the new book into view.
		c.pause().resume();
		ListView lv = (ListView) a.findViewById(R.id.addbook_content_lstv);
		idleUntil(() -> lv.getAdapter().getCount() == 1);
		assertEquals("软件测试实践", rowText(lv, 0, R.id.add_book_item_title_tv));
		assertEquals(View.GONE, a.findViewById(R.id.addbook_empty_page_lly).getVisibility());

		// The handout tab is selected first, so that after the reload the list shows handouts.
		click(a, R.id.addbook_type_tab_jy_btn);
		TeacherAddHandoutActivity h = handoutForm(a);
		// The school field arrives filled in from the server.
		assertEquals("示范大学", text(h, R.id.tv_teacher_addhandout_school));
		pick(h, R.id.tv_teacher_addhandout_cellage, "计算机学院");
		pick(h, R.id.tv_teacher_addhandout_subject, "软件工程");
		type(h, R.id.et_teacher_addhandout_name, "测试讲义");
		type(h, R.id.et_teacher_addhandout_author, "王老师");
		type(h, R.id.et_teacher_addhandout_publisher, "教研室");
		type(h, R.id.et_teacher_addhandout_price, "8");
		click(h, R.id.btn_teacher_addhandout_submit);
		awaitToast("添加成功");
		c.pause().resume();
		idleUntil(() -> lv.getAdapter().getCount() == 1 && "测试讲义".equals(rowText(lv, 0, R.id.add_book_item_title_tv)));
		assertEquals(View.GONE, a.findViewById(R.id.addbook_empty_page_lly).getVisibility());
		Map<String, String> handout = server.db.one("books", "BOOKNAME", "测试讲义");
		// The handout is stored with owner 2, the teacher, and with the subject chosen in the
		// form.
		assertEquals("2", handout.get("owner"));
		assertEquals("软件工程", handout.get("SUBJECTAPP"));

		// 换了学院而未再选专业：不带着原学院的专业提交
		TeacherAddHandoutActivity h2 = handoutForm(a);
		pick(h2, R.id.tv_teacher_addhandout_cellage, "计算机学院");
		pick(h2, R.id.tv_teacher_addhandout_subject, "软件工程");
		// Choosing a different college after the subject must clear the subject. Submitting then
		// fails with the choose-subject toast, and no books row is created.
		pick(h2, R.id.tv_teacher_addhandout_cellage, "文学院");
		type(h2, R.id.et_teacher_addhandout_name, "古文选读");
		type(h2, R.id.et_teacher_addhandout_author, "李老师");
		type(h2, R.id.et_teacher_addhandout_publisher, "教研室");
		type(h2, R.id.et_teacher_addhandout_price, "6");
		click(h2, R.id.btn_teacher_addhandout_submitandpoint);
		// awaitQuiet lets any request the submit might send finish before the server is checked.
		awaitQuiet();
		assertEquals("请选择专业", toast());
		assertEquals(null, server.db.one("books", "BOOKNAME", "古文选读"));
	}

	/** 点添加，在类别框中选讲义，打开讲义表单 */
	private TeacherAddHandoutActivity handoutForm(AddBookActivity a) {
		// The add button opens a type dialog. The handout option is chosen there, and OK opens the
		// handout form.
		click(a, R.id.addbook_top_add_tv);
		AlertDialog kind = ShadowAlertDialog.getLatestAlertDialog();
		kind.findViewById(R.id.ll_addbooktype_account).performClick();
		kind.findViewById(R.id.btn_addbooktype_ok).performClick();
		return next(a, TeacherAddHandoutActivity.class);
	}

	/** 点开学院或专业的选择框，等列表到达后选中名为 name 的一项 */
	private void pick(TeacherAddHandoutActivity h, int field, String name) {
		// The dialog's list is filled from a server reply, so the test waits for its adapter. It
		// clicks every row whose text matches, then asserts that the field shows the name, which
		// also fails when no row matched.
		click(h, field);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView lv = (ListView) d.findViewById(R.id.lv_dialog_chose_schoolcollage);
		idleUntil(() -> lv.getAdapter() != null);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (name.equals(rowText(lv, i, R.id.tv_item_dialog_addbook))) {
				shadowOf(lv).performItemClick(i);
			}
		}
		assertEquals(name, text(h, field));
	}
}
