/*
 * Walks the teacher's student-book assignment flow end to end on the real screens and checks both
 * what they show and the server rows behind them. The first test marks a course as needing no
 * book, then assigns a book to a course class through the book detail, course-class and add-course
 * screens. It then opens the assigned books to change a quantity, cancel books and view the audit
 * log, and finally resumes the first screen. Screens opened for a result are wired back by hand
 * with receiveResult. The second test checks that a recycled course row shows only its own
 * indicators.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.Activity.AddCourseClassActivity;
import com.evnoren.android.app.mhqc.Activity.AuditScheduleActivity;
import com.evnoren.android.app.mhqc.Activity.BookDetail1Activity;
import com.evnoren.android.app.mhqc.Activity.ChoseCourseClassActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.PointStudentBookActivity;
import com.evnoren.android.app.mhqc.Activity.PointSuccessActivity;
import com.evnoren.android.app.mhqc.Activity.SearchActivity;
import com.evnoren.android.app.mhqc.Activity.StudentBookActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J22 指定学生用书：课程班级列表与全部/已指定/未指定数；设为不需要教材；从教材的“指定到”选课程班级并指定；查看已指定教材，改数量，取消一本，看审核进度，回来仍是已指定的列表 */
public class J22StudentBookTest extends JobTestBase {

	@Test
	public void studentBooks() {
		MainActivity main = login(TEACHER);
		click(main, R.id.main_tab_user_lly);
		click(main, R.id.rl_me_collect_pointbook);
		StudentBookActivity s = next(main, StudentBookActivity.class);
		ListView lv = (ListView) s.findViewById(R.id.lv_studentbook_all);
		// counts() checks the three labels for all, assigned and unassigned. The list is ready
		// only when the labels read 4/2/2 and the adapter holds 2 rows.
		idleUntil(() -> counts(s, "4", "2", "2") && lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		click(s, R.id.student_book_all_rly);
		idleUntil(() -> lv.getAdapter().getCount() == 3);
		// Pressing the no-book button with no course selected is refused with a toast and changes
		// nothing.
		click(s, R.id.tv_unneed_book);
		assertEquals("请选择班级课程", toast());
		View course = row(lv, 2);
		assertEquals("软件工程导论", text(course, R.id.tv_item_all_coursename));
		// This clicks the checkbox container of the course in row 2, which selects that course for
		// the next press.
		course.findViewById(R.id.ll_item_all_course_cb).performClick();
		click(s, R.id.tv_unneed_book);
		awaitToast("设置成功");
		// The unassigned count falls from 2 to 1, and course 14 is stored with needtype "2".
		idleUntil(() -> counts(s, "4", "2", "1"));
		assertEquals("2", server.db.one("courses", "id", "14").get("needtype"));
		// Each course row holds its own nested ListView of classes, and row 0 of it carries the
		// no-book mark.
		ListView marked = (ListView) row(lv, 2).findViewById(R.id.lv_studentbook_all_item);
		assertEquals(View.VISIBLE, row(marked, 0).findViewById(R.id.tv_item_all_unneed).getVisibility());

		click(main, R.id.main_tab_home_lly);
		click(main, R.id.tv_home_school);
		SearchActivity search = next(main, SearchActivity.class);
		ListView books = (ListView) search.findViewById(R.id.search_center_content_lstv);
		idleUntil(() -> books.getAdapter() != null && books.getAdapter().getCount() > 2);
		books.performItemClick(null, 1, 0);
		BookDetail1Activity d = next(search, BookDetail1Activity.class);
		idleUntil(() -> d.findViewById(R.id.book_detail_loading_lly).getVisibility() == View.GONE);
		click(d, R.id.book_detail_add_shopcar_tv);
		clickText("学生用书");
		ChoseCourseClassActivity c = next(d, ChoseCourseClassActivity.class);
		// The back key is sent as a full down-and-up pair. The screen stays open and shows a
		// dialog, which is answered with the no option.
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(c.isFinishing());
		clickText("否");
		click(c, R.id.tv_chose_course_class_comfirm);
		assertEquals("班级课程不能为空", toast());
		click(c, R.id.tv_chose_courseclass_add);
		// The request intent is peeked before next() consumes it, because receiveResult later
		// needs that same intent to match the request.
		Intent pick = shadowOf(c).peekNextStartedActivityForResult().intent;
		AddCourseClassActivity add = next(c, AddCourseClassActivity.class);
		ListView courses = (ListView) add.findViewById(R.id.lv_courseclass_search);
		idleUntil(() -> courses.getAdapter() != null);
		row(courses, 1).findViewById(R.id.cb_item_all_course).performClick();
		click(add, R.id.tv_course_class_comfirm);
		// The result intent of the add screen is handed to the chooser by hand, since each
		// activity here is built on its own.
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		idleUntil(() -> "1".equals(text(c, R.id.tv_chose_courseclass_num)));
		click(c, R.id.tv_chose_course_class_comfirm);
		PointSuccessActivity p = next(c, PointSuccessActivity.class);
		assertEquals("指定学生用书成功", text(p, R.id.tv_point_success));
		// Course 13 now has exactly one linked book, 101.
		assertEquals(List.of("101"), server.db.where("coursebooks", "course", "13").stream().map(r -> r.get("bookid")).toList());

		click(p, R.id.tv_return_courseclass);
		StudentBookActivity s2 = next(p, StudentBookActivity.class);
		ListView lv2 = (ListView) s2.findViewById(R.id.lv_studentbook_all);
		// After the assignment the labels move to 4/3/0.
		idleUntil(() -> counts(s2, "4", "3", "0") && lv2.getAdapter() != null && lv2.getAdapter().getCount() == 2);
		ListView classes = (ListView) row(lv2, 1).findViewById(R.id.lv_studentbook_all_item);
		View cl01 = row(classes, 0);
		assertEquals("3", text(cl01, R.id.tv_item_all_point_num));
		assertEquals("已指定", text(cl01, R.id.tv_item_all_point));
		assertNotNull(viewWithText(cl01, "本教材"));
		// This opens the assigned-book screen for the first class row, which has three books.
		cl01.findViewById(R.id.ll_item_all_point).performClick();

		PointStudentBookActivity b = next(s2, PointStudentBookActivity.class);
		ListView lvb = (ListView) b.findViewById(R.id.lv_point_student_book);
		assertEquals(3, lvb.getAdapter().getCount());
		View first = row(lvb, 0);
		((TextView) first.findViewById(R.id.ed_item_pointstudentbook_booknum)).setText("30");
		first.findViewById(R.id.ll_item_pointstudentbook).performClick();
		click(b, R.id.tv_point_student_book_savemodify);
		awaitToast("修改成功");
		// The edit is stored on coursebook 202 as ORDERCOUNT 30.
		assertEquals("30", server.db.one("coursebooks", "id", "202").get("ORDERCOUNT"));

		// The first click on row 0 clears the selection left from the quantity edit, and the
		// second selects row 2. The count dropping from 3 to 2 confirms that only one book was
		// cancelled.
		row(lvb, 0).findViewById(R.id.ll_item_pointstudentbook).performClick();
		row(lvb, 2).findViewById(R.id.ll_item_pointstudentbook).performClick();
		click(b, R.id.tv_point_student_book_canclepoint);
		clickText("是");
		awaitToast("取消指定成功");
		assertEquals(2, lvb.getAdapter().getCount());
		assertEquals(List.of("102", "103"), server.db.where("coursebooks", "course", "12").stream().map(r -> r.get("bookid")).toList());

		row(lvb, 0).findViewById(R.id.ll_item_point_student_book_check).performClick();
		AuditScheduleActivity au = next(b, AuditScheduleActivity.class);
		// The audit screen shows the quantity of 30 saved above.
		assertEquals("30", text(au, R.id.iv_auditschedule_booknum));
		ListView log = (ListView) au.findViewById(R.id.lv_item_audit_schedule);
		idleUntil(() -> log.getAdapter() != null);
		assertEquals(2, log.getAdapter().getCount());
		assertEquals("审核通过", rowText(log, 1, R.id.teach_book_note_action_tv));

		// 取消第一本，余下的一本显示它自己的数量
		row(lvb, 0).findViewById(R.id.ll_item_pointstudentbook).performClick();
		click(b, R.id.tv_point_student_book_canclepoint);
		clickText("是");
		idleUntil(() -> lvb.getAdapter().getCount() == 1);
		// The remaining row must show its own quantity of 2, not the 30 of the cancelled first
		// book.
		assertEquals("2", rowText(lvb, 0, R.id.ed_item_pointstudentbook_booknum));

		// 回到学生用书界面，仍是已指定的列表
		Instrumentation ins = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// s2 was built by next() and has no controller, so its pause and resume go through
		// Instrumentation instead.
		ins.callActivityOnPause(s2);
		ins.callActivityOnResume(s2);
		awaitQuiet();
		// The tv_point label keeping the title-bar colour shows that the assigned tab is still the
		// selected one.
		assertEquals(s2.getResources().getColor(R.color.titleBar_bg), ((TextView) s2.findViewById(R.id.tv_point)).getCurrentTextColor());
		assertEquals(2, lv2.getAdapter().getCount());
	}

	/** 选课程班级的列表行被另一课程重用时，“请指定”与已指定班级数只属于各自的课程 */
	@Test
	public void courseRowsReused() {
		login(TEACHER);
		// Course 15 has an empty classid, so it has no classes and appears as row 3 in the list.
		server.db.insert("courses", Map.of("id", "15", "COURSENAME", "形势与政策", "COURSETYPE", "必修", "classid", "", "teacher", "2", "semester", "2"));
		AddCourseClassActivity add = start(AddCourseClassActivity.class);
		ListView lv = (ListView) add.findViewById(R.id.lv_courseclass_search);
		idleUntil(() -> lv.getAdapter() != null);
		// Row 3 is the course without classes, which shows the please-assign prompt. Row 1 is a
		// course with classes, which shows the assigned-class count.
		View plain = row(lv, 3), classes = row(lv, 1);
		assertEquals(View.VISIBLE, plain.findViewById(R.id.tv_studentbook_all_pleasepoint).getVisibility());
		assertEquals(View.VISIBLE, classes.findViewById(R.id.ll_studentbook_all_pointcount).getVisibility());
		// Passing the other course's view as convertView imitates row recycling. The indicator
		// that belonged to the previous course must be hidden again.
		assertEquals(View.GONE, lv.getAdapter().getView(1, plain, lv).findViewById(R.id.tv_studentbook_all_pleasepoint).getVisibility());
		assertEquals(View.GONE, lv.getAdapter().getView(3, classes, lv).findViewById(R.id.ll_studentbook_all_pointcount).getVisibility());
	}

	/** 全部、已指定、未指定的班级课程数 */
	private boolean counts(StudentBookActivity s, String all, String point, String unpoint) {
		// The method returns a boolean rather than asserting, so idleUntil can poll it until all
		// three labels match.
		return all.equals(text(s, R.id.student_book_all_tv)) && point.equals(text(s, R.id.student_book_appointed_tv))
				&& unpoint.equals(text(s, R.id.student_book_unappointed_tv));
	}
}
