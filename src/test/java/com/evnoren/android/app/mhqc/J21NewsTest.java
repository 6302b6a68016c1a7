package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.NewsActivity;
import com.evnoren.android.app.mhqc.Activity.NewsDetailActivity;
import com.evnoren.android.app.mhqc.lib.PullToRefreshListView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J21 消息：教师的消息页与学生的消息界面分页列出；打开一条即已读并显示其页面；长按删除一条；翻到底后删除或读一条，每条仍只出现一次 */
public class J21NewsTest extends JobTestBase {

	@Test
	public void teacher() throws IOException {
		MainActivity main = login(TEACHER);
		click(main, R.id.main_tab_news_lly);
		// firstPage has to come first because it waits for both initial queries to be answered.
		// Only after that can lastPage rely on the count reaching 6 + 2.
		PullToRefreshListView lv = lastPage(firstPage(main));
		assertEquals("请核对您的个人信息。", rowText(lv, 6, R.id.tv_detail).trim());

		// Position 1 is the first message, because position 0 is the list header, which is why
		// every count adds 2.
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.iv_news_unread).getVisibility());
		shadowOf(lv).performItemClick(1);
		NewsDetailActivity d = next(main, NewsDetailActivity.class);
		String url = shadowOf((WebView) d.findViewById(R.id.wv_news_detail)).getLastLoadedUrl();
		// The detail page is requested for userid 2, the seeded teacher, and messageid 27, the
		// message behind row 1.
		assertEquals("https://www.newsportal.example/mhapp/appQryMessageDetail?userid=2&messageid=27", url);
		assertTrue(page(url).contains("本学期教材征订已开始，请及时处理。"));
		// A STATUS of "1" on the server row shows that opening the message marked it read there,
		// not only on screen.
		assertEquals("1", server.db.one("messages", "id", "27").get("STATUS"));
		// row() builds a new view from the adapter, so GONE here reflects the adapter's data
		// rather than a view left on screen.
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.iv_news_unread).getVisibility());

		// The listener is called directly with a null view at position 2, which holds message 28.
		// Confirming the dialog sends the delete to the server.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The delete is answered asynchronously. The count drops from 6 + 2 to 5 + 2 only once the
		// reply has been handled.
		idleUntil(() -> lv.getCount() == 5 + 2);
		assertNull(server.db.one("messages", "id", "28"));
		assertEquals("教务处", rowText(lv, 2, R.id.tv_sender));

		// 按住一条不放：只弹出删除框，不同时打开这条消息
		lv.setSelection(0);
		// setSelection takes effect at the next layout. Waiting here makes child 2 of the list the
		// row at adapter position 2 when longPress reads it.
		idleUntil(() -> lv.getFirstVisiblePosition() == 0);
		longPress(lv, 2);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// No activity was started, so the long press did not also count as an item click.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void student() {
		MainActivity main = login(STUDENT);
		click(main, R.id.main_tab_news_lly);
		click(main, R.id.shopcar_top_list_lly);
		ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		PullToRefreshListView lv = firstPage(c.get());
		assertEquals("本学期教材征订已开始，请及时处理。", rowText(lv, 1, R.id.tv_detail).trim());
		lastPage(lv);
		// 读一条消息后回到消息界面，重新查询的这一页不再接到列表后面
		shadowOf(lv).performItemClick(1);
		c.pause().resume();
		awaitQuiet();
		assertEquals(6 + 2, lv.getCount());
		// 重建（如旋转屏幕）后只有一份消息列表
		assertEquals(1, ((ViewGroup) c.recreate().get().findViewById(R.id.fl_news_content)).getChildCount());
	}

	/** 滑到底加载第二页（共 6 条），再在底部停一次（已无下一页） */
	private PullToRefreshListView lastPage(PullToRefreshListView lv) {
		restAtEnd(lv);
		idleUntil(() -> lv.getCount() == 6 + 2);
		restAtEnd(lv);
		return lv;
	}

	/** 等第一页 5 条（加头部、底部）出现，再等两次首次查询（创建与恢复时）都已回答 */
	private PullToRefreshListView firstPage(Activity a) {
		PullToRefreshListView lv = a.findViewById(R.id.lv_news);
		awaitQuiet();
		assertEquals(5 + 2, lv.getCount());
		return lv;
	}
}
