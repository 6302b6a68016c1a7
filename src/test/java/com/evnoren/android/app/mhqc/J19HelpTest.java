/*
 * Opens the help centre from the profile tab, checks its three entries and opens the web page of
 * the second entry. It also checks that the contact-service item opens the dialer.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.evnoren.android.app.mhqc.Activity.HelpCenterActivity;
import com.evnoren.android.app.mhqc.Activity.HelpCenterDetailActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;

import org.junit.Test;

/** J19 帮助中心：列表与一篇帮助页（WebView 载入其地址）；联系客服打开拨号界面 */
public class J19HelpTest extends JobTestBase {

	@Test
	public void help() {
		MainActivity main = login(STUDENT);
		click(main, R.id.main_tab_user_lly);
		click(main, R.id.rl_me_help);
		HelpCenterActivity h = next(main, HelpCenterActivity.class);
		ListView lv = h.findViewById(R.id.lv_helpcenter);
		idleUntil(() -> lv.getAdapter() != null);
		assertEquals(3, lv.getCount());
		// Creates the row views so that childText can read the item at position 1.
		shadowOf(lv).populateItems();
		assertEquals("如何申请售后", childText(lv, 1, R.id.tv_item_helpcenter));
		shadowOf(lv).performItemClick(1);
		HelpCenterDetailActivity d = next(h, HelpCenterDetailActivity.class);
		// Position 1 loads the help page with id=2.
		assertEquals("https://www.service.example/mhapp/appHelpDetail?id=2",
				shadowOf((WebView) d.findViewById(R.id.wv_helpcenter_detail)).getLastLoadedUrl());

		click(main, R.id.rl_me_call_service);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// ACTION_DIAL with a tel: URI opens the dialer with the number filled in; it does not
		// place the call.
		assertEquals("tel:4000123456", call.getDataString());
	}
}
