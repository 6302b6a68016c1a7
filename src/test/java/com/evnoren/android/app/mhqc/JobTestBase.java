package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.Activity.LoginActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.stub.StandInServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 任务测试的共同部分：进程内启动替身服务器，mhqc.server 指向它，通过真实界面操作 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	protected static final String STUDENT = "13800000001", TEACHER = "13800000002", PASSWORD = "123456";

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0);
		System.setProperty("mhqc.server", server.url());
	}

	/** 先等进行中的请求都得到回答，免得它们的回调和重试落到下一个测试里 */
	@After
	public void stopServer() {
		awaitQuiet();
		server.stop();
		System.clearProperty("mhqc.server");
	}

	/** 主线程处理消息，直到条件成立（等服务器的回答到达） */
	protected void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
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
		idleUntil(() -> server.quietFor(300));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	protected <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** 等 from 启动下一个界面，断言是 c，再启动它 */
	protected <T extends Activity> T next(Activity from, Class<T> c) {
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

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 等到出现这条提示 */
	protected void awaitToast(String text) {
		idleUntil(() -> text.equals(toast()));
	}

	/** 在登录界面以种子账号登录，返回随后打开的主界面 */
	protected MainActivity login(String phone) {
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.ed_login_username, phone);
		type(a, R.id.ed_login_password, PASSWORD);
		click(a, R.id.btn_login);
		return next(a, MainActivity.class);
	}
}
