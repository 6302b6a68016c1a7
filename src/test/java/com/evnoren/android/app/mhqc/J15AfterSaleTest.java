/*
 * Walks a student from the after-sale list into the apply page for the second book, then through
 * reason selection, a one-photo voucher and submission. The list nests one book list inside each
 * paid order row. The test then returns to the list to see that book under review. A small file is
 * written into the public pictures folder first so that the image picker has something to return.
 * The list activity is kept as a controller so that pause and resume can make it show the new
 * status.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.evnoren.android.app.mhqc.Activity.AfterSaleServiceActivity;
import com.evnoren.android.app.mhqc.Activity.AfterSaleServiceDetailActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.MultiImageSelectorActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** J15 售后：列出已付款订单的教材；原因类型未到时点原因栏不崩溃；选原因、附一张照片申请售后；该书随后显示正在审核 */
public class J15AfterSaleTest extends JobTestBase {

	@Test
	public void afterSale() throws Exception {
		// A three-byte file is enough for this test, and its content is never checked.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		Files.write(new File(pictures, "voucher.png").toPath(), new byte[] {1, 2, 3});
		MainActivity main = login(STUDENT);
		click(main, R.id.main_tab_user_lly);
		click(main, R.id.ll_goods);
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The list is built through a controller rather than start so that it can be paused and
		// resumed later.
		ActivityController<AfterSaleServiceActivity> c = Robolectric.buildActivity(AfterSaleServiceActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		AfterSaleServiceActivity list = c.get();
		View book = book(list, 1);
		assertEquals("D20250301093000301", text(row(list), R.id.tv_item_aftersaleservice_orderid));
		assertEquals("数据结构（C语言版）", text(book, R.id.tv_item_aftersaleservice_bookname));
		// Before anything is applied for, the book's status area is hidden and its apply button is
		// the one tapped.
		assertEquals(View.GONE, book.findViewById(R.id.ll_item_aftersaleservice_status).getVisibility());
		book.findViewById(R.id.tv_item_aftersaleservice_apply).performClick();
		// The reason field is tapped before the reason types arrive and the page must survive it;
		// the field then shows 教材破损 once the types have loaded.
		AfterSaleServiceDetailActivity detail = openAndTapReason(list);
		idleUntil(() -> "教材破损".equals(text(detail, R.id.tv_after_sale_service_reason)));

		// Reason 3 needs a problem description, so submitting with it is refused.
		reason(detail, 3);
		click(detail, R.id.btn_after_sale_service_commit);
		assertEquals("请填写问题描述", toast());
		reason(detail, 1);
		assertEquals("教材印刷错误", text(detail, R.id.tv_after_sale_service_reason));

		GridView grid = detail.findViewById(R.id.gv_after_sale_service);
		// Tapping grid cell 0 asks for an image through a start-for-result call to the picker.
		grid.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
		Activity picker = start(MultiImageSelectorActivity.class, pick.intent);
		// The picker's result is fed back by hand, after which the grid holds two cells.
		shadowOf(detail).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(2, grid.getAdapter().getCount());

		click(detail, R.id.btn_after_sale_service_commit);
		awaitToast("售后申请已提交，请等待审核");
		Map<String, String> refund = server.db.one("refunds", "productid", "102");
		assertNotNull(refund);
		// List position 1, 教材印刷错误, is stored as reasontype "2", and photos is "1" with the one
		// picture attached.
		assertEquals("2", refund.get("reasontype"));
		assertEquals("1", refund.get("photos"));
		assertTrue(detail.isFinishing());

		// After pause and resume, the book row is expected to show 正在审核 and to hide its apply
		// button.
		c.pause().resume();
		idleUntil(() -> book(list, 1).findViewById(R.id.ll_item_aftersaleservice_status).getVisibility() == View.VISIBLE);
		assertEquals("正在审核", text(book(list, 1), R.id.tv_item_aftersaleservice_status));
		assertEquals(View.GONE, book(list, 1).findViewById(R.id.tv_item_aftersaleservice_apply).getVisibility());
		new File(pictures, "voucher.png").delete();
	}

	/** 服务器正忙、还没答出原因类型时，打开申请页就点原因栏 */
	private AfterSaleServiceDetailActivity openAndTapReason(Activity list) {
		// The page is opened and tapped while this thread holds the monitor of server.db, so any
		// server code synchronized on that object cannot answer until the tap is done.
		synchronized (server.db) {
			AfterSaleServiceDetailActivity a = next(list, AfterSaleServiceDetailActivity.class);
			click(a, R.id.tv_after_sale_service_reason);
			return a;
		}
	}

	/** 售后列表的第一个订单行 */
	private View row(AfterSaleServiceActivity a) {
		ListView lv = a.findViewById(R.id.lv_aftersaleservice);
		return row(lv, 0);
	}

	/** 等列表加载后，第一个订单中的第 i 本书 */
	private View book(AfterSaleServiceActivity a, int i) {
		ListView lv = a.findViewById(R.id.lv_aftersaleservice);
		idleUntil(() -> lv.getAdapter() != null);
		// Each order row has its own inner book list, and i indexes into the one in order 0.
		ListView books = row(a).findViewById(R.id.lv_item_after_sale_service);
		return row(books, i);
	}

	/** 在弹出的原因列表中选第 i 项 */
	private void reason(AfterSaleServiceDetailActivity a, int i) {
		click(a, R.id.tv_after_sale_service_reason);
		// The reason list lives in the latest popup window, which is found through the application
		// shadow.
		ListView lv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup);
		shadowOf(lv).performItemClick(i);
	}
}
