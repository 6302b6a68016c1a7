/*
 * Checks the main screen's tab host and badges for a student and for a teacher. Rows are inserted
 * into the server fixture before login so the badge counts are known. The shown helper confirms
 * that, of the four tab containers, only the one holding a given view is visible.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.Activity.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J05 主界面：四个标签切换；学生为购物车、教师为消息；徽标显示服务器的购物车数、未读数和待付款红点；连按两次返回退出 */
public class J05MainTest extends JobTestBase {

	/** 徽标是静态的，前面测试里未销毁的主界面留下的会被沿用：先销毁一个主界面把它们清空 */
	@Before
	public void clearBadges() {
		Robolectric.buildActivity(MainActivity.class).create().destroy();
	}

	@Test
	public void studentTabsBadgesAndBack() {
		// Two cart rows for user 1 should make the cart badge read "2".
		for (String book : new String[] {"101", "102"}) {
			server.db.insert("carts", Map.of("userid", "1", "PRODUCTTYPE", "2", "PRODUCTID", book, "PRODUCTNUM", "1", "bookid", book, "coursebookid", ""));
		}
		// A copy of order 301 under a new id and code, with status 0, gives the student one unpaid
		// order. That order should light the dot with no number.
		Map<String, String> unpaid = new HashMap<>(server.db.one("orders", "id", "301"));
		unpaid.putAll(Map.of("id", "399", "ordercode", "D20250301093000399", "status", "0", "orderstatus", "待付款"));
		server.db.insert("orders", unpaid);
		MainActivity a = login(STUDENT);
		TextView cart = MainActivity.getBadgeView();
		idleUntil(() -> cart.getVisibility() == View.VISIBLE);
		assertEquals("2", cart.getText().toString());
		TextView dot = badge(a, R.id.ll_user_badgeview_content);
		idleUntil(() -> dot.getVisibility() == View.VISIBLE);
		assertEquals("", dot.getText().toString());

		assertEquals("购物车", text(a, R.id.tv_main_news_shopcar));
		shown(a, R.id.tv_home_notice);
		click(a, R.id.main_tab_search_lly);
		shown(a, R.id.et_search_search);
		click(a, R.id.main_tab_news_lly);
		shown(a, R.id.shopcar_top_list_lly);
		click(a, R.id.main_tab_user_lly);
		shown(a, R.id.tv_user_name);
		click(a, R.id.main_tab_home_lly);
		shown(a, R.id.tv_home_notice);

		back(a);
		assertEquals("再点击一次退出程序", toast());
		assertFalse(a.isFinishing());
		// The second back press comes right after the first one, so the activity finishes.
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void teacherMessagesTab() {
		// The expected count is every message of user 2 whose STATUS is not "1", taken from the
		// server data before login.
		long unread = server.db.where("messages", "userid", "2").stream().filter(m -> !"1".equals(m.get("STATUS"))).count();
		MainActivity a = login(TEACHER);
		TextView news = MainActivity.getBadgeView();
		idleUntil(() -> news.getVisibility() == View.VISIBLE);
		assertEquals("" + unread, news.getText().toString());
		assertEquals("消息", text(a, R.id.tv_main_news_shopcar));
		click(a, R.id.main_tab_news_lly);
		shown(a, R.id.lv_news);
		// 重建（如旋转屏幕）后每个标签仍只有一份，首页显示
		shown(Robolectric.buildActivity(MainActivity.class).setup().recreate().get(), R.id.tv_home_notice);
	}

	/** 徽标与目标控件同在一个 FrameLayout 里，叠在其后 */
	private TextView badge(MainActivity a, int target) {
		// Index 1 is used because the target comes first in the FrameLayout and the badge second.
		return (TextView) ((ViewGroup) a.findViewById(target).getParent()).getChildAt(1);
	}

	/** 标签页容器里只有含 id 这个控件的碎片显示 */
	private void shown(MainActivity a, int id) {
		// Pending fragment transactions run first, so visibility reflects the last tab click.
		a.getSupportFragmentManager().executePendingTransactions();
		ViewGroup tabs = (ViewGroup) a.findViewById(android.R.id.tabcontent);
		// Exactly four containers must exist, which also catches duplicate fragments after
		// re-creation.
		assertEquals(4, tabs.getChildCount());
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View f = tabs.getChildAt(i);
			assertEquals(f.findViewById(id) != null, f.getVisibility() == View.VISIBLE);
		}
	}

	private void back(MainActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
