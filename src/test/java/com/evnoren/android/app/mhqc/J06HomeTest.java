/*
 * Drives the home screen as a student and as a teacher against the stub server, checking that each
 * home control opens the expected activity with the expected extras. Both tests first read their
 * notice row from server.db and wait until its title is on screen, so the home notice request has
 * finished before the notice is clicked. The student test then goes through search, school books,
 * class books and one book row's favourite and cart buttons, checking server.db after each. The
 * teacher test differs in the notice URL and in where the class entry leads.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evnoren.android.app.mhqc.Activity.AddBookActivity;
import com.evnoren.android.app.mhqc.Activity.ClassActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.NoticeDetailActivity;
import com.evnoren.android.app.mhqc.Activity.SearchActivity;
import com.evnoren.android.app.mhqc.Activity.SearchInputActivity;
import com.evnoren.android.app.mhqc.Activity.ShopcarActivity;

import java.util.Map;

import org.junit.Test;

/** J06 首页：公告标题与公告页；搜索框；本校教材；学生进本班课程用书、教师进我添加的教材；本校教材列表，行内加入购物车与收藏 */
public class J06HomeTest extends JobTestBase {

	@Test
	public void studentHome() throws Exception {
		MainActivity a = login(STUDENT);
		Map<String, String> notice = server.db.one("notice", "id", "41");
		// Notice 41 is the student's notice; waiting for its title keeps the click below from
		// racing the home request.
		idleUntil(() -> notice.get("title").equals(text(a, R.id.tv_home_notice)));
		click(a, R.id.tv_home_notice);
		String url = next(a, NoticeDetailActivity.class).getIntent().getStringExtra("url");
		// The student's URL carries type=2 and a unitcode, while the teacher's URL further down
		// has type=1 and no unitcode.
		assertTrue(url, url.endsWith("/mhapp/appGetNoticeDetail?userid=1&type=2&unitcode=10001"));
		assertTrue(page(url).contains(notice.get("content")));

		click(a, R.id.tv_home_search);
		SearchInputActivity input = next(a, SearchInputActivity.class);
		type(input, R.id.et_search_search, "线性代数");
		click(input, R.id.tv_search_search);
		assertEquals("线性代数", next(input, SearchActivity.class).getIntent().getStringExtra("searchinfo"));
		// Once the input screen hands the keyword to SearchActivity, it must finish itself.
		assertTrue(input.isFinishing());

		click(a, R.id.tv_home_school);
		SearchActivity school = next(a, SearchActivity.class);
		assertEquals("本校教材", text(school, R.id.search_center_top_title_tv));
		ListView found = (ListView) school.findViewById(R.id.search_center_content_lstv);
		// A full first page is ten books plus two extra adapter rows, the pull header and the
		// load-more footer.
		idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 10 + 2);

		assertEquals("本班课程用书", text(a, R.id.tv_home_class));
		click(a, R.id.tv_home_class);
		next(a, ClassActivity.class);

		ListView list = (ListView) a.findViewById(R.id.lv_home_content);
		idleUntil(() -> list.getAdapter() != null);
		assertEquals(10, list.getAdapter().getCount());
		// Row 1 is the second book; its id 102 is what the favourite and cart checks look for in
		// server.db.
		View row = row(list, 1);
		assertEquals("数据结构（C语言版）", text(row, R.id.home_content_item_title_tv));
		CheckBox like = (CheckBox) row.findViewById(R.id.home_content_item_like_cb);
		assertTrue(!like.isChecked());
		row.findViewById(R.id.home_content_item_like_lly).performClick();
		awaitToast("收藏成功");
		assertTrue(like.isChecked());
		// The favourite is found by bookid among user 1's rows, so other favourites of the same
		// user do not affect the check.
		assertNotNull(server.db.where("favourites", "userid", "1").stream().filter(f -> "102".equals(f.get("bookid"))).findFirst().orElse(null));

		row.findViewById(R.id.home_content_item_add_shopcar_tv).performClick();
		awaitToast("加入购物车成功");
		assertEquals("102", server.db.where("carts", "userid", "1").get(0).get("bookid"));
		// A successful add to cart also starts the cart screen.
		next(a, ShopcarActivity.class);
	}

	@Test
	public void teacherHome() throws Exception {
		MainActivity a = login(TEACHER);
		Map<String, String> notice = server.db.one("notice", "id", "42");
		idleUntil(() -> notice.get("title").equals(text(a, R.id.tv_home_notice)));
		click(a, R.id.tv_home_notice);
		String url = next(a, NoticeDetailActivity.class).getIntent().getStringExtra("url");
		assertTrue(url, url.endsWith("/mhapp/appGetNoticeDetail?userid=2&type=1"));
		assertTrue(page(url).contains(notice.get("content")));

		// Teachers see a different label on the same view, and it leads to AddBookActivity instead
		// of ClassActivity.
		assertEquals("我添加的教材", text(a, R.id.tv_home_class));
		click(a, R.id.tv_home_class);
		next(a, AddBookActivity.class);
	}
}
