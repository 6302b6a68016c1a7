/*
 * Runs the teacher-book request flow from a book's detail screen on the real screens, checking
 * both the displays and the stored teacherbooks rows. It covers the back-key guard, choosing a
 * course class through a hand-delivered activity result, and the rule that more than one copy
 * needs a note. The test then lists the requests by term, opens one for its classes and audit log,
 * and cancels another. Last, it picks the final entry of a past-term popup longer than one screen.
 * dialogText and texts collect the text of the latest dialog for the assertions.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.Activity.AddCourseClassActivity;
import com.evnoren.android.app.mhqc.Activity.AskTeachBookActivity;
import com.evnoren.android.app.mhqc.Activity.BookDetail1Activity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.MyTeachBookActivity;
import com.evnoren.android.app.mhqc.Activity.PointSuccessActivity;
import com.evnoren.android.app.mhqc.Activity.SearchActivity;
import com.evnoren.android.app.mhqc.Activity.TeachBookDetailActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J23 教师用书：从教材的“指定到”申请教用（多本须填备注），按学期列出，查看班级与审核日志，取消一项 */
public class J23TeachBookTest extends JobTestBase {

	@Test
	public void teachBooks() {
		MainActivity main = login(TEACHER);
		click(main, R.id.tv_home_school);
		SearchActivity s = next(main, SearchActivity.class);
		ListView books = (ListView) s.findViewById(R.id.search_center_content_lstv);
		idleUntil(() -> books.getAdapter() != null && books.getAdapter().getCount() > 2);
		books.performItemClick(null, 1, 0);
		BookDetail1Activity d = next(s, BookDetail1Activity.class);
		idleUntil(() -> d.findViewById(R.id.book_detail_loading_lly).getVisibility() == View.GONE);
		// For a teacher the book detail button reads as the assign-to action, and pressing it
		// offers a choice of student or teacher book.
		assertEquals("指定到", text(d, R.id.book_detail_add_shopcar_tv));
		click(d, R.id.book_detail_add_shopcar_tv);
		clickText("教师用书");

		AskTeachBookActivity a = next(d, AskTeachBookActivity.class);
		assertEquals("高等数学（第七版）上册", text(a, R.id.ask_teach_book_title_tv));
		// Back does not leave the form. It asks whether to give up the request, and the cancel
		// option keeps the form open.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		assertTrue(dialogText().contains("是否放弃该次申请教学用书"));
		clickText("取消");
		click(a, R.id.ask_teach_book_bottom_ensure_tv);
		assertEquals("请选择班级课程", toast());
		click(a, R.id.ask_teach_book_edit_lesson_lly);
		// The request intent is peeked before next() consumes it, because the result is later
		// delivered against it.
		Intent ask = shadowOf(a).peekNextStartedActivityForResult().intent;
		AddCourseClassActivity c = next(a, AddCourseClassActivity.class);
		ListView courses = (ListView) c.findViewById(R.id.lv_courseclass_search);
		idleUntil(() -> courses.getAdapter() != null);
		// Three course classes are offered to the teacher, and the first is selected.
		assertEquals(3, courses.getAdapter().getCount());
		row(courses, 0).findViewById(R.id.cb_item_all_course).performClick();
		click(c, R.id.tv_course_class_comfirm);
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		// The chooser's result reaches the form and the lesson count becomes 1.
		assertEquals("1", text(a, R.id.ask_teach_book_lesson_count_tv));

		// The plus button raises the quantity to 2. Submitting with no note then raises a dialog
		// instead of sending the request.
		click(a, R.id.ask_teach_book_plus_tv);
		click(a, R.id.ask_teach_book_bottom_ensure_tv);
		assertTrue(dialogText().contains("申请数量超过一本"));
		clickText("确定");
		type(a, R.id.ask_teach_book_tips_et, "备用一本");
		click(a, R.id.ask_teach_book_bottom_ensure_tv);
		PointSuccessActivity p = next(a, PointSuccessActivity.class);
		assertEquals("申请教用成功", text(p, R.id.tv_point_success));
		// The teacher's rows are stored under userid 2, and two exist at this point. The first row
		// stores the chosen course id between pipes.
		List<Map<String, String>> rows = server.db.where("teacherbooks", "userid", "2");
		assertEquals(2, rows.size());
		assertEquals("|11|", rows.get(0).get("courses"));

		click(p, R.id.tv_return_courseclass);
		MyTeachBookActivity m = next(p, MyTeachBookActivity.class);
		ListView lv = (ListView) m.findViewById(R.id.my_teach_book_content_lstv);
		idleUntil(() -> lv.getVisibility() == View.VISIBLE);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("高等数学（第七版）上册", rowText(lv, 0, R.id.item_my_teach_book_title_tv));
		assertEquals("未审核", rowText(lv, 0, R.id.item_my_teach_book_state_tv));

		// Twenty past terms make the popup list longer than a screen, which the last step of the
		// test depends on.
		for (int i = 1; i <= 20; i++) {
			server.db.insert("semesters", Map.of("SEMESTERID", "P" + i, "SEMESTERNAME", "往期学期" + i, "unitcode", "10001", "semesterstarttime", "2001-01-01 00:00:00", "semesterendtime", "2001-06-30 00:00:00"));
		}
		click(m, R.id.my_teach_book_preterm_rly);
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		ListView terms = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.order_filter_list_lstv);
		// populateItems lays out the popup list's rows so that the item click has a view to act
		// on.
		shadowOf(terms).populateItems();
		shadowOf(terms).performItemClick(0);
		// The chosen term has no teacher books. The toast reports this and the term label keeps
		// its current name.
		awaitToast("该学期未指定教师用书");
		assertEquals("2024-2025学年第一学期", text(m, R.id.my_teach_book_preterm_tv));
		click(m, R.id.my_teach_book_recent_rly);
		idleUntil(() -> lv.getVisibility() == View.VISIBLE);

		row(lv, 0).performClick();
		// The row starts the detail screen through the application context, so its intent is read
		// from the application's shadow rather than from m.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		TeachBookDetailActivity t = start(TeachBookDetailActivity.class, open);
		ListView classes = (ListView) t.findViewById(R.id.teach_book_detail_class_lstv);
		idleUntil(() -> classes.getAdapter() != null);
		assertEquals("未审核", text(t, R.id.teach_book_detail_state_tv));
		assertEquals("软件工程2301班", rowText(classes, 0, R.id.teach_book_class_content_tv));
		ListView notes = (ListView) t.findViewById(R.id.teach_book_detail_checknote_lstv);
		assertEquals("教师申请教师用书", rowText(notes, 0, R.id.teach_book_note_action_tv));

		// Row 1 is checked and cancelled. Afterwards the list shows one row, and the server keeps
		// a single row for the teacher, with USETYPE "0".
		row(lv, 1).findViewById(R.id.item_my_teach_book_cb).performClick();
		click(m, R.id.my_teach_book_bottom_cancel_appoint_tv);
		clickText("确定");
		awaitToast("取消教师用书成功");
		idleUntil(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter().getCount() == 1);
		assertEquals(List.of("0"), server.db.where("teacherbooks", "userid", "2").stream().map(r -> r.get("USETYPE")).toList());

		// 往期多于一屏：滑到底再点最后一项
		click(m, R.id.my_teach_book_preterm_rly);
		ListView more = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.order_filter_list_lstv);
		// Index 20 holds the last of the inserted terms, so the list is scrolled to it and laid
		// out by the idle call.
		more.setSelection(20);
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only on-screen rows, so the child index is the position minus the
		// first visible position.
		more.performItemClick(more.getChildAt(20 - more.getFirstVisiblePosition()), 20, 0);
		assertEquals("往期学期20", text(m, R.id.my_teach_book_preterm_tv));
	}

	/** 最近弹出的对话框里各文字连在一起 */
	private String dialogText() {
		// The text is joined with no separators, so callers test it with contains rather than
		// equals.
		StringBuilder b = new StringBuilder();
		texts(latestDialogView(), b);
		return b.toString();
	}

	/**
	 * Walks depth-first in child order and appends every TextView's text, including subclasses
	 * such as buttons.
	 */
	private static void texts(View v, StringBuilder b) {
		if (v instanceof TextView tv) {
			b.append(tv.getText());
		}
		if (v instanceof ViewGroup g) {
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), b);
			}
		}
	}
}
