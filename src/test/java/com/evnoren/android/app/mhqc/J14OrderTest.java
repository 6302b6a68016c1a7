/*
 * Checks the my-orders list: filtering by state and by term, the unpaid-orders entry, paying from
 * a row or from the detail page, and cancelling. unpaid seeds two open orders on the server. codes
 * joins the order codes of all rows, so one string compare checks both which orders appear and
 * their order. pick chooses an entry from the filter popup. Every unfiltered list also expects the
 * paid order PAID, which this test does not insert.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.OrderActivity;
import com.evnoren.android.app.mhqc.Activity.OrderDetailActivity;
import com.evnoren.android.app.mhqc.Activity.PayActivity;
import com.evnoren.android.app.mhqc.stub.Db;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J14 我的订单：全部、按状态、按学期、待付款；取消一个；从列表和从详情支付一个，都付应付的金额；支付时间外的被拒，其“去付款”为灰色 */
public class J14OrderTest extends JobTestBase {

	/**
	 * Each code has the same length of 18 characters, so a concatenation in codes can match only
	 * one sequence of orders.
	 */
	private static final String PAID = "D20250301093000301", OPEN = "D20250310100000401", LATE = "D20240910100000402";

	@Test
	public void myOrders() {
		unpaid(OPEN, "2", "103", "数据结构与算法分析");
		unpaid(LATE, "1", "104", "线性代数（第六版）");
		MainActivity main = login(STUDENT);
		click(main, R.id.main_tab_user_lly);
		click(main, R.id.rl_me_order);
		OrderActivity all = next(main, OrderActivity.class);
		// Unfiltered, the list shows PAID, then OPEN, then LATE.
		assertEquals(PAID + OPEN + LATE, codes(all));

		click(all, R.id.order_center_allstate_rly);
		// State entry 3 keeps only the fully paid order.
		pick(3);
		assertEquals("已付全款", text(all, R.id.order_center_allstate_tv));
		assertEquals(PAID, codes(all));
		click(all, R.id.order_center_allstate_rly);
		// Entry 0 clears the state filter before the term filter is tried.
		pick(0);
		assertEquals(PAID + OPEN + LATE, codes(all));
		click(all, R.id.order_center_allterm_rly);
		// Term entry 1 leaves only LATE, which was seeded with semester "1" while OPEN has "2".
		pick(1);
		assertEquals("2024-2025学年第一学期", text(all, R.id.order_center_allterm_tv));
		assertEquals(LATE, codes(all));

		click(main, R.id.ll_obligation);
		OrderActivity unpaid = next(main, OrderActivity.class);
		assertEquals("待付款订单", text(unpaid, R.id.order_center_top_title_tv));
		assertEquals(OPEN + LATE, codes(unpaid));
		ListView lv = unpaid.findViewById(R.id.order_center_content_lstv);
		// The first row's pay-text colour must differ from that of the second row, which lies
		// outside the pay window.
		assertEquals(0xFFFF6600, payColor(lv, 0));
		assertEquals(0xFFCCCCCC, payColor(lv, 1));
		row(lv, 1).findViewById(R.id.item_order_center_go_pay_tv1).performClick();
		// Tapping the pay text of LATE only shows the refusal dialog and starts no page.
		assertNotNull(viewWithText(latestDialogView(), "该订单不在支付时间之内\n暂无法支付"));
		assertNull(shadowOf(unpaid).peekNextStartedActivity());
		row(lv, 0).findViewById(R.id.item_order_center_go_pay_tv1).performClick();
		PayActivity pay = next(unpaid, PayActivity.class);
		assertEquals(OPEN, text(pay, R.id.tv_pay_ordercode));
		// Paying charges the seeded earnest of 10.00, not the total of 40.00.
		assertEquals("￥10.00", text(pay, R.id.tv_pay_money));

		shadowOf(lv).performItemClick(0);
		OrderDetailActivity detail = next(unpaid, OrderDetailActivity.class);
		assertEquals("10.00", text(detail, R.id.order_detail_need_pay_tv));
		click(detail, R.id.order_detail_point_btn);
		assertEquals("￥10.00", text(next(detail, PayActivity.class), R.id.tv_pay_money));
		// Cancelling is done on the detail page after the pay page was opened from it, and it must
		// set the server status to -1.
		click(detail, R.id.order_detail_cancel_btn);
		clickText("确定");
		awaitToast("取消订单成功");
		assertEquals("已取消", text(detail, R.id.order_detail_top_title_tv));
		assertEquals("-1", server.db.one("orders", "ordercode", OPEN).get("status"));
		// After its onResume runs again, the list is expected to drop OPEN, so only LATE remains.
		new Instrumentation().callActivityOnResume(unpaid); // 回到列表：取消的第一行已移除
		assertEquals(LATE, codes(unpaid));
	}

	/** 第 position 行“去付款”的文字颜色：能付的橙色，不在支付时间内的灰色 */
	private int payColor(ListView lv, int position) {
		return ((TextView) row(lv, position).findViewById(R.id.item_order_center_go_pay_tv1)).getCurrentTextColor();
	}

	/** 在服务器上放一个未付定金的订单（一本书） */
	private void unpaid(String code, String semester, String book, String name) {
		// Status "0" with orderstatus 待付定金 makes the order unpaid; havepay 0.00 and an earnest of
		// 10.00 set what the pay page must charge.
		server.db.insert("orders", Map.of("ordercode", code, "userid", "1", "semester", semester, "createtime", Db.time(0), "status", "0",
				"orderstatus", "待付定金", "totalmoney", "40.00", "havepay", "0.00", "orderearnestaccount", "10.00", "orderreceiveinfo", ""));
		server.db.insert("orderitems", Map.of("ordercode", code, "productid", book, "productname", name, "productnum", "1",
				"productpice", "40.00", "orderearnestaccount", "10.00", "applystatus", "-1", "auditstatus", "-1", "proapplystatus", ""));
	}

	/** 等列表加载完，依次连起各行的订单号 */
	private String codes(OrderActivity a) {
		ListView lv = a.findViewById(R.id.order_center_content_lstv);
		// Waits until either the list or the loading text is visible, so an empty result also ends
		// the wait.
		idleUntil(() -> lv.getVisibility() == View.VISIBLE || a.findViewById(R.id.order_center_loading_tv).getVisibility() == View.VISIBLE);
		StringBuilder s = new StringBuilder();
		// With no adapter the loop does not run, and the result is an empty string.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			s.append(rowText(lv, i, R.id.item_order_center_ordercode_tv));
		}
		return s.toString();
	}

	/** 在弹出的筛选列表中点第 i 项 */
	private void pick(int i) {
		// The popup opens after the filter tap, and the item is clicked in the popup's own list
		// rather than on the page.
		idleUntil(() -> popup() != null && popup().isShowing());
		ListView lv = popup().getContentView().findViewById(R.id.order_filter_list_lstv);
		shadowOf(lv).performItemClick(i);
	}

	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
