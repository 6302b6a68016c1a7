/*
 * Takes one student through cart, confirm and pay, and checks that the pay page follows the static
 * test flag in PayService. While the flag says unpaid, the page shows a toast and stays open; once
 * it says paid, the page closes. unpaid() resets the flag after each test so other tests start
 * unpaid.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evnoren.android.app.mhqc.Activity.ConfirmOrderActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.PayActivity;
import com.evnoren.android.app.mhqc.pay.PayService;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** J13 支付：支付页显示订单号与金额；支付替身答未支付时提示并留在本页；测试设为已支付后支付页关闭 */
public class J13PayTest extends JobTestBase {

	@After
	public void unpaid() {
		PayService.setPaidForTest(false);
	}

	@Test
	public void pay() {
		// One cart row with quantity 2; the confirm page is then submitted without choosing
		// delivery.
		server.db.insert("carts", Map.of("userid", "1", "PRODUCTTYPE", "1", "PRODUCTID", "201", "PRODUCTNUM", "2", "bookid", "101", "coursebookid", "201"));
		MainActivity main = login(STUDENT);
		click(main, R.id.main_tab_news_lly);
		idleUntil(() -> main.findViewById(R.id.shopcar_loading_lly).getVisibility() == View.GONE);
		click(main, R.id.shopcar_selectall_lly);
		click(main, R.id.shopcar_bottom_account_tv);
		ConfirmOrderActivity c = next(main, ConfirmOrderActivity.class);
		click(c, R.id.confirm_order_point_btn);
		PayActivity p = next(c, PayActivity.class);
		assertEquals(server.db.one("orders", "status", "0").get("ordercode"), text(p, R.id.tv_pay_ordercode));
		// The pay page shows the order's earnest of ￥20.00.
		assertEquals("￥20.00", text(p, R.id.tv_pay_money));

		click(p, R.id.btn_pay);
		assertEquals("支付未完成", toast());
		assertFalse(p.isFinishing());
		// Only after the flag flips does the second tap count as paid.
		PayService.setPaidForTest(true);
		click(p, R.id.btn_pay);
		assertEquals("支付成功", toast());
		assertTrue(p.isFinishing());
	}
}
