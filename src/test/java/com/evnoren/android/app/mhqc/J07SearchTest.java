/*
 * Exercises book search: keyword search from the search tab and from the results screen, search
 * history with clearing, category filters in a popup, paging, and edge cases around typing,
 * rotation, blank prices and refresh. Results appear in search_center_content_lstv, whose adapter
 * puts one extra row before the books and one after, so titles() compares rows 1 to count-1 and a
 * full page is checked as 10 + 2. History is shown newest first, and a keyword searched on the
 * input screen also shows up on the search tab. The helpers drive the popup lists with item clicks
 * and the list with raw touch events.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.SearchActivity;
import com.evnoren.android.app.mhqc.Activity.SearchInputActivity;
import com.evnoren.android.app.mhqc.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCloseGuard;

/** J07 搜索教材：按关键字（记入搜索历史，可清除）、按分类筛选、翻到下一页 */
public class J07SearchTest extends JobTestBase {

	@Test
	public void search() {
		// Book 103's price is set before login so that row 2, the second result, must read exactly
		// 69.90.
		server.db.one("books", "id", "103").put("PRICE", "69.90");
		MainActivity a = login(STUDENT);
		click(a, R.id.main_tab_search_lly);
		type(a, R.id.et_search_search, "数据结构");
		click(a, R.id.tv_search_search);
		SearchActivity s = next(a, SearchActivity.class);
		assertEquals("数据结构", text(s, R.id.search_center_search_et));
		titles(s, "数据结构（C语言版）", "数据结构与算法分析");
		ListView found = (ListView) s.findViewById(R.id.search_center_content_lstv);
		assertEquals("69.90", rowText(found, 2, R.id.home_content_item_price_tv));

		click(s, R.id.search_center_search_et);
		// The results screen starts the input screen for a result; the test builds that screen
		// from the same intent and later hands the result code and intent back by hand.
		ShadowActivity.IntentForResult ask = shadowOf(s).getNextStartedActivityForResult();
		SearchInputActivity input = start(SearchInputActivity.class, ask.intent);
		// At this point only the first keyword is in the history.
		assertEquals(List.of("数据结构"), history(input));
		type(input, R.id.et_search_search, "线性代数");
		click(input, R.id.tv_search_search);
		shadowOf(s).receiveResult(ask.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		titles(s, "线性代数（第六版）");

		// Emptying the tab's search box brings the history back, with the newer keyword first.
		type(a, R.id.et_search_search, "");
		assertEquals(List.of("线性代数", "数据结构"), history(a));
		click(a, R.id.tv_search_clear);
		clickText("是");
		// The always-true condition only lets queued work run after the 是 confirmation, before the
		// visibility checks.
		idleUntil(() -> true);
		assertEquals(View.GONE, a.findViewById(R.id.ll_search_memory).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_search_none).getVisibility());

		View pop = filters(s);
		// Item 1 of the full list narrows the results to the two books named below.
		pick(pop, R.id.order_filter_list_full_lstv, 1);
		titles(s, "机械设计（第十版）", "理论力学（第8版）");
		// The popup is reopened and switched to its two-column view; pick() keeps using pop, the
		// content view taken the first time.
		filters(s).findViewById(R.id.order_filter_right_tv).performClick();
		ListView left = (ListView) pop.findViewById(R.id.order_filter_list_left_lstv);
		// The left list is filled after the switch, so the test waits for its adapter before
		// clicking.
		idleUntil(() -> left.getAdapter() != null);
		pick(pop, R.id.order_filter_list_left_lstv, 3);
		pick(pop, R.id.order_filter_list_right_lstv, 0);
		titles(s, "现代汉语（增订六版）", "中国古代文学史");

		filters(s).findViewById(R.id.order_filter_right_tv).performClick();
		pick(pop, R.id.order_filter_list_left_lstv, 0);
		PullToRefreshListView list = (PullToRefreshListView) s.findViewById(R.id.search_center_content_lstv);
		// Left item 0 widens the results so that a full first page of ten books shows again.
		idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 10 + 2);
		// Resting the list at its end loads further pages until every book in server.db is listed,
		// plus the two extra rows.
		restAtEnd(list);
		idleUntil(() -> list.getAdapter().getCount() == server.db.rows("books").size() + 2);
	}

	/** 逐字输入不留下打开的查询；输入页旋转后只有一个输入框；价格为空显示 --；下拉刷新时结果已空，列表随之清空 */
	@Test
	public void searchEdges() {
		MainActivity a = login(STUDENT);
		click(a, R.id.main_tab_search_lly);
		// Close-guard errors are reset so that only leaks from the per-keystroke queries below are
		// counted; only errors whose stack trace mentions SearchFragment are kept.
		ShadowCloseGuard.reset();
		for (String t : new String[] {"线", "线性", "线性代数"}) {
			type(a, R.id.et_search_search, t);
		}
		assertEquals(List.of(), ShadowCloseGuard.getErrors().stream().filter(e -> Arrays.toString(e.getStackTrace()).contains("SearchFragment")).toList());
		// Recreating the input screen must not leave a second content view stacked in
		// android.R.id.content.
		ActivityController<SearchInputActivity> input = Robolectric.buildActivity(SearchInputActivity.class).setup().recreate();
		assertEquals(1, ((ViewGroup) input.get().findViewById(android.R.id.content)).getChildCount());

		// The book whose name starts with 线性代数 gets a blank price, so its row must show the --
		// placeholder.
		Map<String, String> book = server.db.rows("books").stream().filter(b -> b.get("BOOKNAME").startsWith("线性代数")).findFirst().get();
		book.put("PRICE", "");
		click(a, R.id.tv_search_search);
		SearchActivity s = next(a, SearchActivity.class);
		titles(s, "线性代数（第六版）");
		PullToRefreshListView list = (PullToRefreshListView) s.findViewById(R.id.search_center_content_lstv);
		assertEquals("--", rowText(list, 1, R.id.home_content_item_price_tv));

		// With the book removed from server.db, the first pull returns an empty result and a
		// toast; a second pull must leave only the two extra rows.
		server.db.rows("books").remove(book);
		pull(list);
		awaitToast("教材列表为空");
		pull(list);
		awaitQuiet();
		assertEquals(2, list.getCount());
	}

	/** 像用户那样在列表顶部下拉再松开（触发下拉刷新） */
	private static void pull(ListView l) {
		// Each pair is {action, extra y}: down at y 10, then move and up at y 1010, so the gesture
		// is a 1000-pixel drag straight down.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}}) {
			l.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, 10 + e[1], 0));
		}
	}

	/** 打开列表上方的分类弹框，返回其内容 */
	private View filters(SearchActivity s) {
		click(s, R.id.search_center_top_list_lly);
		// Takes whichever popup window the app showed most recently.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView();
	}

	/** 点击弹框中某个列表的第 position 项 */
	private void pick(View pop, int id, int position) {
		ListView l = (ListView) pop.findViewById(id);
		// ListView.performItemClick with a null view and id 0 fires the list's item-click listener
		// for that position.
		l.performItemClick(null, position, 0);
	}

	/** 等搜索结果列表显示出这些书名 */
	private void titles(SearchActivity s, String... names) {
		ListView l = (ListView) s.findViewById(R.id.search_center_content_lstv);
		// The names must match rows 1 to count-2 exactly and in order, which skips the extra first
		// and last rows.
		idleUntil(() -> l.getVisibility() == View.VISIBLE && List.of(names).equals(rows(l, 1, l.getAdapter().getCount() - 1)));
	}

	private List<String> history(Activity a) {
		// Lets pending work finish before lv_search_tips is read.
		idleUntil(() -> true);
		ListView l = (ListView) a.findViewById(R.id.lv_search_tips);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			r.add(rowText(l, i, R.id.tv_item_memory_search));
		}
		return r;
	}

	private List<String> rows(ListView l, int from, int to) {
		List<String> r = new ArrayList<>();
		for (int i = from; i < to; i++) {
			r.add(rowText(l, i, R.id.home_content_item_title_tv));
		}
		return r;
	}
}
