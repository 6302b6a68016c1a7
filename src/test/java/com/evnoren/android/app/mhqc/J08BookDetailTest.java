/*
 * Covers the book detail screen: its three tabs, favouriting and unfavouriting, when add to cart
 * is allowed, writing a comment and paging through comments. It also covers the screen for an
 * unknown book id and a teacher assigning a book to a class. Detail screens are built with
 * detail(), which waits for the loading layer to hide, so each check starts from a loaded page.
 * After server.db changes, the same controller is paused and resumed to reload the count and the
 * list, and further comment pages are loaded with restAtEnd. Favourites, comments and carts are
 * checked back in the stub database tables.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.Activity.BookDetail1Activity;
import com.evnoren.android.app.mhqc.Activity.ChoseCourseClassActivity;
import com.evnoren.android.app.mhqc.Activity.ClassActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.WriteCommentActivity;
import com.evnoren.android.app.mhqc.lib.PullToRefreshListView;
import com.evnoren.android.app.mhqc.stub.Db;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J08 教材详情：三个页签来自服务器；收藏、取消收藏；首页进入的不能加入购物车，课程用书可以；写评价后评价页签显示它；评价分页，加载更多接在第一页之后 */
public class J08BookDetailTest extends JobTestBase {

	@Test
	public void bookDetail() {
		MainActivity main = login(STUDENT);
		ListView home = (ListView) main.findViewById(R.id.lv_home_content);
		idleUntil(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0);
		shadowOf(home).performItemClick(0);
		// Home row 0 is book 101, the id that the favourite, comment and cart checks below use.
		ActivityController<BookDetail1Activity> c = detail(main);
		BookDetail1Activity d = c.get();
		assertEquals("高等数学（第七版）上册", text(d, R.id.detial_main_title_tv));
		assertEquals("47.60", text(d, R.id.detial_main_price_tv));
		// A book with no comments shows 暂无评价 in the judge-more label.
		idleUntil(() -> "暂无评价".equals(text(d, R.id.tv_detail_main_judge_more)));
		click(d, R.id.book_detail_detail_tv);
		idleUntil(() -> text(d, R.id.detail_detail_content_profile_tv).startsWith("高等数学（第七版）上册，同济大学"));

		CheckBox like = (CheckBox) d.findViewById(R.id.book_detail_like_cb);
		click(d, R.id.book_detail_like_lly);
		awaitToast("收藏成功");
		assertTrue(like.isChecked());
		assertEquals("101", server.db.one("favourites", "userid", "1").get("bookid"));
		// Unfavouriting only goes ahead after the 确定 confirmation; the favourites table is then
		// empty because book 101 was its only entry.
		click(d, R.id.book_detail_like_lly);
		clickText("确定");
		awaitToast("取消收藏成功");
		assertFalse(like.isChecked());
		assertTrue(server.db.rows("favourites").isEmpty());

		click(d, R.id.book_detail_add_shopcar_tv);
		// A book opened from the home list cannot be ordered.
		assertEquals("当前无法订购该教材", toast());

		click(d, R.id.book_detail_dialog_tv);
		// The comment tab starts with a count of 0.
		idleUntil(() -> "0".equals(text(d, R.id.tv_detail_dialog_judge_count)));
		click(d, R.id.book_detail_call_lly);
		WriteCommentActivity w = next(d, WriteCommentActivity.class);
		click(w, R.id.write_comment_top_right_lly);
		// Submitting without text is refused with a toast.
		assertEquals("请输入评论内容", toast());
		type(w, R.id.write_comment_content_et, "例题丰富，讲解清楚");
		click(w, R.id.write_comment_star_four);
		click(w, R.id.write_comment_top_right_lly);
		awaitToast("发表评论成功");
		assertTrue(w.isFinishing());
		// Selecting star four stores APPRAISE 4 on book 101's comment.
		assertEquals("4", server.db.one("comments", "bookid", "101").get("APPRAISE"));
		// Pausing and resuming the detail screen makes it fetch again, so the new count and
		// comment appear.
		c.pause().resume();
		idleUntil(() -> "1".equals(text(d, R.id.tv_detail_dialog_judge_count)));
		ListView comments = (ListView) d.findViewById(R.id.detail_dialog_content_lstv);
		// populateItems lays out the comment rows so that the first comment's views can be found
		// by id.
		shadowOf(comments).populateItems();
		assertEquals("例题丰富，讲解清楚", text(d, R.id.item_detail_dialog_dia_content_tv));
		assertEquals("张三", text(d, R.id.item_detail_dialog_dia_name_tv));
		// 共 11 条评价：第一页 10 条，滑到底再加上第二页的 1 条
		for (int i = 0; i < 10; i++) {
			server.db.insert("comments", Map.of("bookid", "101", "userid", "1", "USERNAME", "张三", "CONTENT", "第" + i + "条", "APPRAISE", "5", "CREATETIME", Db.time(0)));
		}
		c.pause().resume();
		// With 11 comments, page one holds 10 rows plus the two extra rows.
		idleUntil(() -> "11".equals(text(d, R.id.tv_detail_dialog_judge_count)) && comments.getAdapter().getCount() == 10 + 2);
		restAtEnd((PullToRefreshListView) comments);
		idleUntil(() -> comments.getAdapter().getCount() == 11 + 2);
		// Appending page two must keep the list scrolled down instead of jumping back to the top.
		assertTrue("加载第二页后跳回了顶部", comments.getFirstVisiblePosition() > 0);
		// 再多 10 条共 21 条：第三页也能接上
		for (int i = 10; i < 20; i++) {
			server.db.insert("comments", Map.of("bookid", "101", "userid", "1", "USERNAME", "张三", "CONTENT", "第" + i + "条", "APPRAISE", "5", "CREATETIME", Db.time(0)));
		}
		c.pause().resume();
		idleUntil(() -> "21".equals(text(d, R.id.tv_detail_dialog_judge_count)));
		// Two loads at the end bring 20 and then all 21 comments, so page three is appended after
		// page two.
		for (int n : new int[] {20, 21}) {
			restAtEnd((PullToRefreshListView) comments);
			idleUntil(() -> comments.getAdapter().getCount() == n + 2);
		}

		click(main, R.id.tv_home_class);
		ClassActivity a = next(main, ClassActivity.class);
		ListView books = (ListView) a.findViewById(R.id.class_contnt_lstv);
		idleUntil(() -> books.getAdapter() != null);
		shadowOf(books).populateItems();
		// Child 1 is the first book row; child 0 is a course heading.
		books.getChildAt(1).performClick();
		BookDetail1Activity b = detail(a).get();
		click(b, R.id.book_detail_add_shopcar_tv);
		awaitToast("加入购物车成功");
		// A course book opened from the class list can be added, and the cart row records
		// coursebookid 201 instead of a book id.
		assertEquals("201", server.db.one("carts", "userid", "1").get("coursebookid"));
		// The badge is the second child of the badge container's parent, and it must show 1 and be
		// visible.
		TextView badge = (TextView) ((ViewGroup) b.findViewById(R.id.ll_badgeview_content).getParent()).getChildAt(1);
		idleUntil(() -> "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
	}

	/** 详情没加载出来时点页签、收藏、写评论不崩溃；写评论仍用这本书 */
	@Test
	public void detailNotLoaded() {
		login(STUDENT);
		// No book has id 999, so the detail request ends with 该教材不存在.
		BookDetail1Activity d = start(BookDetail1Activity.class, new Intent().putExtra("bookid", "999"));
		awaitToast("该教材不存在");
		// Clicking the tab, favourite and comment controls must not crash, and the favourite click
		// must not write anything.
		click(d, R.id.book_detail_detail_tv);
		click(d, R.id.book_detail_like_lly);
		assertTrue(server.db.rows("favourites").isEmpty());
		click(d, R.id.book_detail_call_lly);
		// The comment screen still gets the id from the detail screen's intent.
		assertEquals("999", next(d, WriteCommentActivity.class).getIntent().getStringExtra("bookid"));
	}

	/** 教师：详情没加载出来不能指定；把教材指定到班级，列表里收藏再取消后，重画的行不再显示已收藏 */
	@Test
	public void pointedBookLike() {
		MainActivity main = login(TEACHER);
		BookDetail1Activity none = start(BookDetail1Activity.class, new Intent().putExtra("bookid", "999"));
		awaitToast("该教材不存在");
		click(none, R.id.book_detail_add_shopcar_tv);
		// With no detail loaded, the cart button must not open any dialog.
		assertNull("详情没加载出来不能指定", ShadowDialog.getLatestDialog());
		ListView home = (ListView) main.findViewById(R.id.lv_home_content);
		idleUntil(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0);
		shadowOf(home).performItemClick(0);
		click(detail(main).get(), R.id.book_detail_add_shopcar_tv);
		// For a loaded book, the teacher's cart button offers 学生用书, which leads to
		// ChoseCourseClassActivity.
		clickText("学生用书");
		ListView books = (ListView) next(main, ChoseCourseClassActivity.class).findViewById(R.id.lv_chose_courseclass_book);
		idleUntil(() -> books.getAdapter() != null);
		View row = row(books, 0);
		row.findViewById(R.id.ll_item_chose_courseclass_like).performClick();
		awaitToast("收藏成功");
		row.findViewById(R.id.ll_item_chose_courseclass_like).performClick();
		clickText("确定");
		awaitToast("取消收藏成功");
		// row() is called again so the row is redrawn from the adapter, and its checkbox must then
		// be unchecked.
		assertFalse("取消收藏后仍显示已收藏", ((CheckBox) row(books, 0).findViewById(R.id.cb_item_chosecourseclass)).isChecked());
	}

	/** 启动 from 打开的教材详情，等详情加载完 */
	private ActivityController<BookDetail1Activity> detail(Activity from) {
		// The app starts the detail activity; the test waits for that intent and builds the screen
		// from it.
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		ActivityController<BookDetail1Activity> c = Robolectric.buildActivity(BookDetail1Activity.class, shadowOf(from).getNextStartedActivity()).setup();
		// A hidden book_detail_loading_lly means the detail request has finished.
		idleUntil(() -> c.get().findViewById(R.id.book_detail_loading_lly).getVisibility() == View.GONE);
		return c;
	}
}
