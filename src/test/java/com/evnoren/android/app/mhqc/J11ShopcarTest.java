/*
 * Covers the student cart both as the main screen's tab and as ShopcarActivity opened from search.
 * Before each test, two course books and one plain book are put in the cart, and the tests switch
 * between the class and book tabs, change quantities, favourite, delete, select all and check out.
 * Prices, totals, confirm-order amounts and the notice come from the stub server, so several steps
 * wait on server.db changes. serverDown points later requests at a failing path to check that
 * loading layers hide on error.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.view.View;
import android.widget.ListView;

import com.evnoren.android.app.mhqc.Activity.ConfirmOrderActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.NewsActivity;
import com.evnoren.android.app.mhqc.Activity.NoticeDetailActivity;
import com.evnoren.android.app.mhqc.Activity.SearchActivity;
import com.evnoren.android.app.mhqc.Activity.ShopcarActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J11 购物车（学生的购物车标签与搜索页的购物车）：课程用书与教材；改数量；删除；移入收藏；全选；去结算（请求失败时收起加载层）；未选时被拒；公告行；消息图标 */
public class J11ShopcarTest extends JobTestBase {

	/**
	 * The notice title the student's home screen loads, and the ending of the URL its detail page
	 * opens with.
	 */
	private static final String NOTICE = "2024-2025学年第二学期教材征订开始", NOTICE_URL = "/mhapp/appGetNoticeDetail?userid=1&type=2&unitcode=10001";

	/** 购物车里两本课程用书（201 即教材 101，202 即 102）和一本教材 105，存法同 appShoppingCart */
	@Before
	public void fillCart() {
		// Runs before every test, so each one starts with the same three cart rows.
		insertCart("1", "201", "101", "201");
		insertCart("1", "202", "102", "202");
		insertCart("2", "105", "105", "");
	}

	@Test
	public void cartTab() {
		MainActivity main = login(STUDENT);
		// The cart tab shows the notice the home screen fetched, so the test waits for it first.
		idleUntil(() -> NOTICE.equals(text(main, R.id.tv_home_notice)));
		click(main, R.id.main_tab_news_lly);
		ListView lv = list(main, 2);
		assertEquals(View.GONE, main.findViewById(R.id.shopcar_empty_all_rly).getVisibility());
		assertEquals(NOTICE, text(main, R.id.shopcar_notice_tv));
		assertEquals(View.VISIBLE, main.findViewById(R.id.shopcar_see_notice_tv).getVisibility());
		assertEquals("高等数学（第七版）上册", rowText(lv, 0, R.id.shopcar_item_title_tv));
		// 38.08 is 47.60 × 0.8; noStudentRate shows the same book at 47.6 when the semester's
		// student rate is blank.
		assertEquals("38.08", rowText(lv, 0, R.id.shopcar_item_price_tv));
		click(main, R.id.shopcar_bottom_account_tv);
		// Checkout with nothing selected is refused.
		assertEquals("请选择需要的书籍", toast());

		row(lv, 0).findViewById(R.id.shopcar_item_plus_tv).performClick();
		idleUntil(() -> "2".equals(server.db.one("carts", "PRODUCTID", "201").get("PRODUCTNUM")));
		click(main, R.id.shopcar_selectall_lly);
		assertEquals("去结算(2)", text(main, R.id.shopcar_bottom_account_tv));
		// After the plus, book 101 counts twice: 2 × 38.08 = 76.16, plus 28.00 for book 102, gives
		// 104.16; the (2) counts selected rows, not copies.
		assertEquals("￥104.16", text(main, R.id.shopcar_bottom_totalprice_tv));
		// While requests fail, the loading layer must be hidden again after the failure toast.
		serverDown(true);
		click(main, R.id.shopcar_bottom_account_tv);
		awaitToast("连接服务器失败");
		assertEquals(View.GONE, main.findViewById(R.id.shopcar_loading_lly).getVisibility());
		serverDown(false);
		click(main, R.id.shopcar_bottom_account_tv);
		// The deposit stays 30.00 for the three books, and the total matches the cart.
		amounts(next(main, ConfirmOrderActivity.class), "￥104.16");
		assertEquals(View.GONE, main.findViewById(R.id.shopcar_empty_all_rly).getVisibility());

		click(main, R.id.shopcar_type_tab_book_btn);
		lv = list(main, 1);
		assertEquals("概率论与数理统计", rowText(lv, 0, R.id.shopcar_item_title_tv));
		click(main, R.id.shopcar_top_edit_tv);
		// In edit mode the row checkbox selects book 105 for the bottom buttons.
		row(lv, 0).findViewById(R.id.shopcar_item_select_cb).performClick();
		click(main, R.id.shopcar_bottom_like_btn);
		awaitToast("收藏成功");
		assertTrue(favourite("105"));
		delete(main);

		click(main, R.id.shopcar_top_list_lly);
		next(main, NewsActivity.class);
		// 从消息页回到主界面时重建购物车页，这时显示首页取到的公告
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnRestart(main);
		idleUntil(() -> main.findViewById(R.id.shopcar_notice_tv) != null);
		notice(main);
	}

	@Test
	public void cartFromSearch() {
		MainActivity main = login(STUDENT);
		idleUntil(() -> NOTICE.equals(text(main, R.id.tv_home_notice)));
		click(main, R.id.tv_home_school);
		SearchActivity s = next(main, SearchActivity.class);
		click(s, R.id.search_center_shopcar_ib);
		ShopcarActivity a = next(s, ShopcarActivity.class);
		ListView lv = list(a, 2);
		assertEquals(View.GONE, a.findViewById(R.id.shopcar_empty_all_rly).getVisibility());
		notice(a);
		click(a, R.id.shopcar_top_list_lly);
		next(a, NewsActivity.class);
		click(a, R.id.shopcar_bottom_account_tv);
		assertEquals("请选择需要的书籍", toast());

		row(lv, 1).findViewById(R.id.shopcar_item_plus_tv).performClick();
		idleUntil(() -> "2".equals(server.db.one("carts", "PRODUCTID", "202").get("PRODUCTNUM")));
		row(lv, 0).findViewById(R.id.shopcar_item_like_lly).performClick();
		awaitToast("收藏成功");
		assertTrue(favourite("101"));

		click(a, R.id.shopcar_type_tab_book_btn);
		list(a, 1);
		click(a, R.id.shopcar_top_edit_tv);
		click(a, R.id.shopcar_selectall_lly);
		delete(a);

		click(a, R.id.shopcar_type_tab_class_btn);
		list(a, 2);
		click(a, R.id.shopcar_selectall_lly);
		assertEquals("去结算(2)", text(a, R.id.shopcar_bottom_account_tv));
		// Here the plus went to book 102 instead: 38.08 + 2 × 28.00 = 94.08.
		assertEquals("￥94.08", text(a, R.id.shopcar_bottom_totalprice_tv));
		click(a, R.id.shopcar_bottom_account_tv);
		amounts(next(a, ConfirmOrderActivity.class), "￥94.08");
		// Checking out from the standalone cart also finishes it.
		assertTrue(a.isFinishing());
	}

	/** 学期没有给学生折扣（折扣为空）：勾选后按原价合计 */
	@Test
	public void noStudentRate() {
		// A blank studentrate leaves the price undiscounted, so the total shows 47.6 with no
		// trailing zero.
		server.db.one("semesters", "id", "2").put("studentrate", "");
		login(STUDENT);
		ShopcarActivity a = start(ShopcarActivity.class);
		row(list(a, 2), 0).findViewById(R.id.shopcar_item_select_cb).performClick();
		assertEquals("去结算(1)", text(a, R.id.shopcar_bottom_account_tv));
		assertEquals("￥47.6", text(a, R.id.shopcar_bottom_totalprice_tv));
	}

	/** 回到主界面重建的购物车页取学期信息失败：收起加载层并提示 */
	@Test
	public void semesterFails() {
		MainActivity main = login(STUDENT);
		click(main, R.id.main_tab_news_lly);
		serverDown(true);
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnRestart(main);
		awaitToast("网络请求失败");
		assertEquals(View.GONE, main.findViewById(R.id.shopcar_loading_lly).getVisibility());
	}

	/** 此后发出的请求得到错误回答（如同连不上服务器），或恢复正常 */
	private void serverDown(boolean down) {
		// Waits for requests in flight so the switch only affects later ones; adding /down to the
		// mhqc.server property selects the failing path.
		awaitQuiet();
		System.setProperty("mhqc.server", server.url() + (down ? "/down" : ""));
	}

	/** 等购物车列表显示出 n 行 */
	private ListView list(Activity a, int n) {
		ListView lv = a.findViewById(R.id.shopcar_content_lstv);
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
		return lv;
	}

	private boolean favourite(String book) {
		// True when user 1 has a favourites row for the given book.
		return server.db.where("favourites", "userid", "1").stream().anyMatch(f -> book.equals(f.get("bookid")));
	}

	/** 确认订单页显示服务器算出的应付定金（3 本各 10 元）与商品总额 */
	private void amounts(ConfirmOrderActivity c, String total) {
		assertEquals("应付定金", text(c, R.id.confirm_order_should_pay_text_tv));
		assertEquals("￥30.00", text(c, R.id.confirm_order_should_pay_tv));
		assertEquals(total, text(c, R.id.confirm_order_total_price_tv));
	}

	/** 删除选中的那本教材 105，确认后服务器上也没有了，列表空，显示购物车是空的 */
	private void delete(Activity a) {
		click(a, R.id.shopcar_bottom_dele_btn);
		clickText("确定");
		// The list and bottom bar hide once the tab is empty.
		idleUntil(() -> a.findViewById(R.id.shopcar_lstv_and_bottom_lly).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.shopcar_empty_all_rly).getVisibility());
		assertNull(server.db.one("carts", "PRODUCTID", "105"));
	}

	/**
	 * Checks the notice text, then that its link opens the notice detail with the student's URL.
	 */
	private void notice(Activity a) {
		assertEquals(NOTICE, text(a, R.id.shopcar_notice_tv));
		click(a, R.id.shopcar_see_notice_tv);
		assertTrue(next(a, NoticeDetailActivity.class).getIntent().getStringExtra("url").endsWith(NOTICE_URL));
	}
}
