/*
 * Tests the student's class course-book list: a list grouped under required and elective headings,
 * a review state per book, favourites carried back from the detail screen, refusal when nothing is
 * selected, select-all and single-select add to cart, and the cart badge. Each test adds courses
 * and course books for class CL01 to server.db before openClassBooks() logs in. That helper waits
 * for both the list adapter and the latest-purchase-time bar. Cart rows are checked by
 * coursebookid and in order.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.Activity.BookDetail1Activity;
import com.evnoren.android.app.mhqc.Activity.ClassActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.stub.Db;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J09 本班课程用书：学生从首页打开本学期的课程用书（必修、选修两组），未选时被拒，全选后只有审核完成的加入购物车，购物车数量随之更新；从第二组打开的教材收藏后回来，标记在它上面 */
public class J09ClassBooksTest extends JobTestBase {

	@Test
	public void classBooks() {
		// 选修：一门课有审核完成的教材 204，其后一门课尚未指定教材（服务器答一个占位项）
		server.db.insert("courses", Map.of("id", "16", "COURSENAME", "软件工程导论", "COURSETYPE", "选修", "classid", "CL01", "teacher", "2", "semester", "2"));
		server.db.insert("courses", Map.of("id", "17", "COURSENAME", "大学英语", "COURSETYPE", "选修", "classid", "CL01", "teacher", "2", "semester", "2"));
		// Course book 204 gets ISSTATUS 2 and is expected in the cart after select-all.
		server.db.insert("coursebooks", Map.of("id", "204", "course", "16", "bookid", "106", "ISSTATUS", "2", "ORDERCOUNT", "2", "userid", "2", "createtime", Db.time(0)));
		ClassActivity a = openClassBooks();
		ListView lv = (ListView) a.findViewById(R.id.class_contnt_lstv);
		shadowOf(lv).populateItems();
		// The adapter holds six entries, with the required heading at 0 and the elective heading
		// at 4.
		assertEquals(6, lv.getAdapter().getCount());
		assertEquals("必修", childText(lv, 0, R.id.item_class_course_title_tv));
		assertEquals("高等数学（第七版）上册", childText(lv, 1, R.id.fragment_class_content_item_title_tv));
		assertEquals("审核完成", childText(lv, 1, R.id.fragment_class_content_item_check_state_tv));
		assertEquals("审核中", childText(lv, 3, R.id.fragment_class_content_item_check_state_tv));
		// Entry 4 is drawn straight from the adapter, with row 0's view passed as convertView, and
		// must come out as the 选修 heading.
		assertEquals("选修", text(lv.getAdapter().getView(4, row(lv, 0), lv), R.id.item_class_course_title_tv));

		lv.getChildAt(5).performClick();
		// The intent is peeked before next() takes it, so it can be matched when the result is
		// handed back.
		Intent open = shadowOf(a).peekNextStartedActivityForResult().intent;
		BookDetail1Activity d = next(a, BookDetail1Activity.class);
		idleUntil(() -> d.findViewById(R.id.book_detail_loading_lly).getVisibility() == View.GONE);
		click(d, R.id.book_detail_like_lly);
		awaitToast("收藏成功");
		click(d, R.id.book_detail_back_lly);
		// Handing the detail screen's result to ClassActivity by hand is what must mark the
		// favourite on row 5.
		shadowOf(a).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertTrue(((CheckBox) row(lv, 5).findViewById(R.id.fragment_class_content_item_like_cb)).isChecked());

		click(a, R.id.class_add_shopcar_tv);
		// Add to cart with nothing selected is refused.
		awaitToast("请先选择教材");

		click(a, R.id.class_selectall_lly);
		click(a, R.id.class_add_shopcar_tv);
		awaitToast("加入购物车成功");
		List<String> carts = server.db.where("carts", "userid", "1").stream().map(c -> c.get("coursebookid")).collect(Collectors.toList());
		// After select-all only 201, 202 and 204 reach the cart, in that order; the book at row 3,
		// shown as 审核中, is left out.
		assertEquals(List.of("201", "202", "204"), carts);
		TextView badge = (TextView) ((ViewGroup) a.findViewById(R.id.ll_badgeview_content).getParent()).getChildAt(1);
		// The badge must show 3, the number of cart rows just added.
		idleUntil(() -> "3".equals(badge.getText().toString()));
		assertTrue(badge.getVisibility() == View.VISIBLE);
	}

	/** 服务器按课答出教材（必修、选修、又一门必修），列表按类别分组：勾选的那本（后一门必修的 205）加入购物车；界面关闭后购物车数量才答回来也不出错 */
	@Test
	public void checkedBookInGroup() {
		// Course 18 is a required course inserted after an elective one; the list still groups by
		// type, so its book 205 sits at row 4.
		server.db.insert("courses", Map.of("id", "16", "COURSENAME", "软件工程导论", "COURSETYPE", "选修", "classid", "CL01", "teacher", "2", "semester", "2"));
		server.db.insert("courses", Map.of("id", "18", "COURSENAME", "线性代数", "COURSETYPE", "必修", "classid", "CL01", "teacher", "2", "semester", "2"));
		server.db.insert("coursebooks", Map.of("id", "204", "course", "16", "bookid", "106", "ISSTATUS", "2", "ORDERCOUNT", "2", "userid", "2", "createtime", Db.time(0)));
		server.db.insert("coursebooks", Map.of("id", "205", "course", "18", "bookid", "104", "ISSTATUS", "2", "ORDERCOUNT", "2", "userid", "2", "createtime", Db.time(0)));
		ClassActivity a = openClassBooks();
		ListView lv = (ListView) a.findViewById(R.id.class_contnt_lstv);
		View book = row(lv, 4);
		assertEquals("线性代数（第六版）", text(book, R.id.fragment_class_content_item_title_tv));
		book.findViewById(R.id.fragment_class_item_select_lly).performClick();
		click(a, R.id.class_add_shopcar_tv);
		awaitToast("加入购物车成功");
		// Only the checked book is sent, so the cart holds 205 alone.
		assertEquals(List.of("205"), server.db.where("carts", "userid", "1").stream().map(c -> c.get("coursebookid")).collect(Collectors.toList()));

		// The whole lifecycle runs inside the block so replies arrive after destroy; awaitQuiet
		// then waits for them, and the test passes only if handling them does not throw.
		synchronized (server.db) {// 服务器在界面关闭后才回答
			Robolectric.buildActivity(ClassActivity.class).setup().pause().stop().destroy();
		}
		awaitQuiet();
	}

	/** 学生从首页打开本班课程用书，等列表和最晚购买时间都显示出来 */
	private ClassActivity openClassBooks() {
		MainActivity main = login(STUDENT);
		click(main, R.id.tv_home_class);
		ClassActivity a = next(main, ClassActivity.class);
		idleUntil(() -> ((ListView) a.findViewById(R.id.class_contnt_lstv)).getAdapter() != null
				&& a.findViewById(R.id.class_activity_latesttime_lly).getVisibility() == View.VISIBLE);
		return a;
	}
}
