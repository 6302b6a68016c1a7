package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.NewsActivity;
import com.evnoren.android.app.mhqc.Activity.NewsDetailActivity;
import com.evnoren.android.app.mhqc.lib.PullToRefreshListView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J21 消息：教师的消息页与学生的消息界面分页列出；打开一条即已读并显示其页面；长按删除一条 */
public class J21NewsTest extends JobTestBase {

	@Test
	public void teacher() throws IOException {
		MainActivity main = login(TEACHER);
		click(main, R.id.main_tab_news_lly);
		PullToRefreshListView lv = firstPage(main);
		lv.setSelection(lv.getCount() - 1);
		shadowOf(main.getMainLooper()).idle();
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idleUntil(() -> lv.getCount() == 6 + 2);
		assertEquals("请核对您的个人信息。", rowText(lv, 6, R.id.tv_detail).trim());

		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.iv_news_unread).getVisibility());
		shadowOf(lv).performItemClick(1);
		NewsDetailActivity d = next(main, NewsDetailActivity.class);
		String url = shadowOf((WebView) d.findViewById(R.id.wv_news_detail)).getLastLoadedUrl();
		assertEquals("http://www.newsportal.example/mhapp/appQryMessageDetail?userid=2&messageid=27", url);
		assertTrue(page(url).contains("本学期教材征订已开始，请及时处理。"));
		assertEquals("1", server.db.one("messages", "id", "27").get("STATUS"));
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.iv_news_unread).getVisibility());

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> lv.getCount() == 5 + 2);
		assertNull(server.db.one("messages", "id", "28"));
		assertEquals("教务处", rowText(lv, 2, R.id.tv_sender));
	}

	@Test
	public void student() {
		MainActivity main = login(STUDENT);
		click(main, R.id.main_tab_news_lly);
		click(main, R.id.shopcar_top_list_lly);
		NewsActivity a = next(main, NewsActivity.class);
		PullToRefreshListView lv = firstPage(a);
		assertEquals("本学期教材征订已开始，请及时处理。", rowText(lv, 1, R.id.tv_detail).trim());
	}

	/** 等第一页 5 条（加头部、底部）出现，再等两次首次查询（创建与恢复时）都已回答 */
	private PullToRefreshListView firstPage(Activity a) {
		PullToRefreshListView lv = a.findViewById(R.id.lv_news);
		awaitQuiet();
		assertEquals(5 + 2, lv.getCount());
		return lv;
	}
}
