/*
 * Tests the favourites list reached from the user tab: the empty case, removing one favourite,
 * adding another book to the cart, and paging when every book is a favourite. Favourites are
 * inserted straight into server.db before the list opens, and the checks read the table back after
 * each action. count() measures only the wrapped adapter, which leaves out the pull header and the
 * load-more footer.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.evnoren.android.app.mhqc.Activity.CollectActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.ShopcarActivity;
import com.evnoren.android.app.mhqc.lib.PullToRefreshListView;

import java.util.Map;

import org.junit.Test;

/** J10 我的收藏：空列表有提示；学生从“我的”打开收藏列表，取消一本后它从列表移除，另一本加入购物车 */
public class J10CollectTest extends JobTestBase {

	@Test
	public void collect() {
		MainActivity main = login(STUDENT);
		click(main, R.id.main_tab_user_lly);
		click(main, R.id.rl_me_collect_pointbook);
		CollectActivity empty = next(main, CollectActivity.class);
		awaitToast("收藏列表为空");
		// With no favourites, the loading layer stays visible after the empty toast.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.activity_collect_loading).getVisibility());

		for (String book : new String[] {"101", "105"}) {
			server.db.insert("favourites", Map.of("userid", "1", "bookid", book));
		}
		click(main, R.id.rl_me_collect_pointbook);
		CollectActivity a = next(main, CollectActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.activity_collect_lstv);
		idleUntil(() -> lv.getAdapter() != null);
		shadowOf(lv).populateItems();
		// Books 101 and 105 are listed; child 1 is the first book row after the header.
		assertEquals(2, count(lv));
		assertEquals("高等数学（第七版）上册", childText(lv, 1, R.id.home_content_item_title_tv));

		lv.getChildAt(1).findViewById(R.id.home_content_item_like_lly).performClick();
		clickText("确定");
		awaitToast("取消收藏成功");
		assertEquals(1, server.db.where("favourites", "userid", "1").size());
		// Rows are laid out again after the removal, so child 1 is now book 105.
		shadowOf(lv).populateItems();
		assertEquals(1, count(lv));
		String name = server.db.one("books", "id", "105").get("BOOKNAME");
		assertEquals(name, childText(lv, 1, R.id.home_content_item_title_tv));

		lv.getChildAt(1).findViewById(R.id.home_content_item_add_shopcar_tv).performClick();
		awaitToast("加入购物车成功");
		// A plain book's cart row stores the book id under PRODUCTID.
		assertEquals("105", server.db.one("carts", "userid", "1").get("PRODUCTID"));
		next(a, ShopcarActivity.class);
	}

	/** 收藏多于一页：第二页接在后面，列表不跳回顶部 */
	@Test
	public void pages() {
		MainActivity main = login(STUDENT);
		// Every book is favourited, so the list holds as many favourites as there are books.
		for (Map<String, String> b : server.db.rows("books")) {
			server.db.insert("favourites", Map.of("userid", "1", "bookid", b.get("id")));
		}
		click(main, R.id.main_tab_user_lly);
		click(main, R.id.rl_me_collect_pointbook);
		PullToRefreshListView lv = (PullToRefreshListView) next(main, CollectActivity.class).findViewById(R.id.activity_collect_lstv);
		idleUntil(() -> lv.getAdapter() != null);
		restAtEnd(lv);
		idleUntil(() -> count(lv) == server.db.rows("books").size());
		// Appending the next page must keep the list scrolled down instead of jumping back to the
		// top.
		assertTrue("加载第二页后跳回了顶部", lv.getFirstVisiblePosition() > 0);
	}

	/** 列表条数（不含下拉头和加载更多的脚） */
	private static int count(ListView lv) {
		// Unwraps the HeaderViewListAdapter that the list puts around its own adapter.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}
}
