package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.Activity.LoginActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.lib.PullToRefreshListView;
import com.evnoren.android.app.mhqc.stub.StandInServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 任务测试的共同部分：进程内启动替身服务器，mhqc.server 指向它，通过真实界面操作 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	/**
	 * These are the seeded phone numbers, and both use the same password. In server rows the
	 * teacher appears as userid 2.
	 */
	protected static final String STUDENT = "13800000001", TEACHER = "13800000002", PASSWORD = "123456";

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server pick a free port, and url() reports the address it actually got.
		server = StandInServer.start(0);
		// HttpUtil.target sends requests to this address, keeping their path and query, as
		// HttpUtilTest shows.
		System.setProperty("mhqc.server", server.url());
	}

	/** 全局状态（指定流程、首页取到的公告）会留在进程里：从干净的状态开始 */
	@Before
	public void clearGlobalState() {
		Constant.notice = "";
		Constant.isZDJY = Constant.isZDXY = false;
		Constant.TeachBookItemList.clear();
		Constant.searchBookBeans.clear();
	}

	/** 先等进行中的请求都得到回答，免得它们的回调和重试落到下一个测试里 */
	@After
	public void stopServer() {
		// The server is stopped only after the wait, so a late reply or retry cannot hit a closed
		// server or leak into the next test.
		awaitQuiet();
		server.stop();
		System.clearProperty("mhqc.server");
	}

	/** 主线程处理消息，直到条件成立（等服务器的回答到达） */
	protected void idleUntil(BooleanSupplier done) {
		// The deadline uses wall-clock time, because replies come from real server threads that
		// the looper does not control.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before each check, so callbacks that are already posted run
			// first. The 20 ms sleep gives server threads time to answer.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("等待超时");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** 等服务器回答完所有进行中的请求，并在主线程处理这些回答 */
	protected void awaitQuiet() {
		// quietFor(300) holds once the server has seen no request activity for 300 ms. The extra
		// idle then runs callbacks posted by the last replies.
		idleUntil(() -> server.quietFor(300));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends Activity> T start(Class<T> c) {
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(c).setup().get();
	}

	protected <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** 等 from 启动下一个界面，断言是 c，再启动它 */
	protected <T extends Activity> T next(Activity from, Class<T> c) {
		// peek waits without consuming the intent. getNextStartedActivity then takes it, so a
		// later call sees only later starts.
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return start(c, intent);
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** view 中 id 的文字 */
	protected String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** 列表的适配器新建的第 position 行 */
	protected View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row from its current data instead of
		// returning a view already on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** 列表的适配器新建的第 position 行中 id 的文字 */
	protected String rowText(ListView list, int position, int id) {
		return text(row(list, position), id);
	}

	/** 像用户那样把列表滑到底再停下（触发加载更多） */
	protected void restAtEnd(PullToRefreshListView list) {
		// The scroll-idle event is sent only after layout shows the last row. Sending it earlier
		// would not be at the end and would not load more.
		list.setSelection(list.getCount() - 1);
		idleUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** 手指按住列表正显示的第 position 个子视图，过了长按时间再松开 */
	protected void longPress(ListView lv, int position) {
		// position is an index among on-screen children, not an adapter position, so callers
		// scroll the list first.
		View row = lv.getChildAt(position);
		// The touch lands 10 px inside the row's top-left corner.
		float x = row.getLeft() + 10, y = row.getTop() + 10;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling the looper for twice the long-press timeout makes the long-press callback fire
		// while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		// The up event reuses downTime t, so it belongs to the same gesture as the down.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 列表正显示的第 position 个子视图中 id 的文字 */
	protected String childText(ListView list, int position, int id) {
		return text(list.getChildAt(position), id);
	}

	/** root 下第一个显示 text 的视图，没有则为 null */
	protected View viewWithText(View root, String text) {
		// The search is depth-first in child order and returns the first exact match.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** 点击 root 下显示 text 的视图，没有则失败 */
	protected void clickText(View root, String text) {
		View view = viewWithText(root, text);
		assertNotNull("没有显示“" + text + "”的视图", view);
		view.performClick();
	}

	/** 点击最近弹出的对话框里显示 text 的视图 */
	protected void clickText(String text) {
		clickText(latestDialogView(), text);
	}

	/** 最近弹出的对话框的根视图 */
	protected View latestDialogView() {
		// This is the decor view of the latest dialog, so the search covers its title, message and
		// buttons.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** 像 WebView 那样取页面：地址的路径与参数发往替身服务器 */
	protected String page(String url) throws IOException {
		// getFile keeps only the path and query. For example, an address ending
		// /mhapp/appQryMessageDetail?userid=2&messageid=27 becomes server.url() followed by that
		// same path and query.
		try (InputStream in = new URL(server.url() + new URL(url).getFile()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** 在服务器上给学生放一行购物车，存法同 appShoppingCart */
	protected void insertCart(String type, String product, String book, String coursebook) {
		// The row is always stored under userid 1, with a quantity of 1.
		server.db.insert("carts", Map.of("userid", "1", "PRODUCTTYPE", type, "PRODUCTID", product, "PRODUCTNUM", "1", "bookid", book, "coursebookid", coursebook));
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 等到出现这条提示 */
	protected void awaitToast(String text) {
		// The toast text is compared with equals on the given text, so having no toast yet simply
		// keeps the wait going.
		idleUntil(() -> text.equals(toast()));
	}

	/** 清单里的启动界面的 Intent（LoginActivity） */
	protected Intent launchIntent() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evnoren.android.app.mhqc");
		// This checks that the manifest's launcher is the login screen before the test uses it.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		return launch;
	}

	/** 在登录界面以种子账号登录，返回随后打开的主界面 */
	protected MainActivity login(String phone) {
		// Each call starts a new login screen from the launch intent and returns the main screen
		// that the login opens.
		LoginActivity a = start(LoginActivity.class, launchIntent());
		type(a, R.id.ed_login_username, phone);
		type(a, R.id.ed_login_password, PASSWORD);
		click(a, R.id.btn_login);
		return next(a, MainActivity.class);
	}
}
