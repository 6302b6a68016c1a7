/*
 * Drives checkout from the cart through the confirm-order page or the order-detail page to the pay
 * page, then checks the order rows on the stub server. Each test seeds cart and address rows in
 * server.db and logs in. It then uses checkout to get the intent the cart tab starts and opens an
 * order page from it. After submit, order requires exactly one unpaid order with the expected
 * amounts and an empty cart, so a second submit that made another order fails the test.
 */
package com.evnoren.android.app.mhqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.evnoren.android.app.mhqc.Activity.AddressActivity;
import com.evnoren.android.app.mhqc.Activity.ConfirmOrderActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.OrderDetailActivity;
import com.evnoren.android.app.mhqc.Activity.PayActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** J12 确认订单：默认地址或在地址页选的地址；金额；提交后服务器按教材定价生成订单并打开支付页；确认订单页与订单详情页两种；返回键先问是否放弃；选地址时长按只问删除；连点两次提交也只下一单 */
public class J12ConfirmOrderTest extends JobTestBase {

	@Test
	public void confirmOrder() {
		insertCart("1", "201", "101", "201");
		insertCart("1", "202", "102", "202");
		address("王丽", "13900000001", "北京市-北京市-海淀区-学院路1号", "1");
		address("张三", "13900000002", "河北省-石家庄市-长安区-中山路2号", "0");
		// checkout with false stays on the default cart tab, so select-all picks up the two rows
		// seeded above.
		ConfirmOrderActivity c = start(ConfirmOrderActivity.class, checkout(login(STUDENT), false));
		// The total is the sum of the two item prices checked later, 38.08 + 28.00 = 66.08, while
		// the should-pay field shows the earnest of 20.00.
		assertEquals("￥66.08", text(c, R.id.confirm_order_total_price_tv));
		assertEquals("￥20.00", text(c, R.id.confirm_order_should_pay_tv));
		backAndStay(c);

		click(c, R.id.confirm_order_necessity_dispatch_lly);
		// Choosing delivery fills in the address seeded with isuse "1", so 王丽 appears rather than
		// 张三.
		idleUntil(() -> "王丽".equals(text(c, R.id.confirm_order_name)));
		assertEquals("北京市-北京市-海淀区-学院路1号", text(c, R.id.confirm_order_address));
		click(c, R.id.confirm_order_address_lly);
		Intent pick = shadowOf(c).getNextStartedActivity();
		AddressActivity a = start(AddressActivity.class, pick);
		ListView lv = a.findViewById(R.id.iv_address);
		idleUntil(() -> lv.getChildCount() == 2);
		// Long-pressing row 0 and answering 否 must leave the picker open, because the real choice
		// is made on the same page below.
		longPress(lv, 0);
		clickText("否");
		assertFalse(a.isFinishing());
		shadowOf(lv).performItemClick(1);
		// The picker's result is handed back by hand so that the confirm page's result handling
		// runs, which switches the receiver to row 1, 张三.
		shadowOf(c).receiveResult(pick, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals("张三", text(c, R.id.confirm_order_name));
		assertEquals("13900000002", text(c, R.id.confirm_order_phonenumber));

		click(c, R.id.confirm_order_point_btn);
		// Two taps in a row; order() later requires exactly one unpaid order, so a duplicate
		// submit fails here.
		click(c, R.id.confirm_order_point_btn);
		PayActivity p = next(c, PayActivity.class);
		Map<String, String> o = order("66.08", "20.00");
		// The receive info is receiver, address and phone, joined by commas in that order.
		assertEquals("张三,河北省-石家庄市-长安区-中山路2号,13900000002", o.get("orderreceiveinfo"));
		List<Map<String, String>> items = server.db.where("orderitems", "ordercode", o.get("ordercode"));
		assertEquals("38.08", items.get(0).get("productpice"));
		assertEquals("28.00", items.get(1).get("productpice"));
		assertEquals(o.get("ordercode"), text(p, R.id.tv_pay_ordercode));
		assertEquals("￥20.00", text(p, R.id.tv_pay_money));
		// The confirm page has closed once the pay page is open.
		assertTrue(c.isFinishing());
	}

	/** 没有默认地址时要配送被拒；订单详情页（同一结算数据）不配送直接提交 */
	@Test
	public void noAddressAndOrderDetail() {
		insertCart("2", "105", "105", "");
		Intent checkout = checkout(login(STUDENT), true);
		// No address row is seeded in this test, so asking for delivery can only show the
		// add-address prompt.
		ConfirmOrderActivity c = start(ConfirmOrderActivity.class, checkout);
		click(c, R.id.confirm_order_necessity_dispatch_lly);
		idleUntil(() -> c.findViewById(R.id.confirm_order_add_address_tv).getVisibility() == View.VISIBLE);
		click(c, R.id.confirm_order_point_btn);
		assertEquals("请选择配送地址", toast());
		click(c, R.id.confirm_order_add_address_tv);
		assertEquals(AddressActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

		// setClass retargets the same checkout intent at the order-detail variant over the same
		// selection. That page is never put into delivery mode, so the stored receive info is
		// empty.
		OrderDetailActivity d = start(OrderDetailActivity.class, checkout.setClass(c, OrderDetailActivity.class));
		assertEquals("10.00", text(d, R.id.order_detail_need_pay_tv));
		backAndStay(d);
		click(d, R.id.order_detail_point_btn);
		click(d, R.id.order_detail_point_btn);
		PayActivity p = next(d, PayActivity.class);
		// The single textbook cart row gives a total of 29.92 and an earnest of 10.00.
		Map<String, String> o = order("29.92", "10.00");
		assertEquals("", o.get("orderreceiveinfo"));
		assertEquals(o.get("ordercode"), text(p, R.id.tv_pay_ordercode));
		assertEquals("￥10.00", text(p, R.id.tv_pay_money));
	}

	/** 按下并松开返回键，在“放弃此次订单”中点“取消”：仍留在本页 */
	private void backAndStay(Activity a) {
		// Both the down and the up event are sent so the page sees a complete back press;
		// clickText then needs the abandon prompt to be showing.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		clickText("取消");
		assertFalse(a.isFinishing());
	}

	/**
	 * Seeds an address for user 1; isuse "1" marks the default that delivery fills in first.
	 */
	private void address(String receiver, String tel, String address, String isuse) {
		server.db.insert("addresses", Map.of("userid", "1", "receiver", receiver, "receivertel", tel, "address", address, "isuse", isuse));
	}

	/** 在购物车标签（books 为教材页）全选并去结算，返回购物车启动确认订单的 Intent */
	private Intent checkout(MainActivity main, boolean books) {
		click(main, R.id.main_tab_news_lly);
		// The book tab is tapped only after loading ends, and select-all only once the list has an
		// adapter, so both taps reach a loaded list.
		idleUntil(() -> main.findViewById(R.id.shopcar_loading_lly).getVisibility() == View.GONE);
		if (books) {
			click(main, R.id.shopcar_type_tab_book_btn);
		}
		ListView lv = main.findViewById(R.id.shopcar_content_lstv);
		idleUntil(() -> lv.getAdapter() != null);
		click(main, R.id.shopcar_selectall_lly);
		click(main, R.id.shopcar_bottom_account_tv);
		// peek waits without consuming the intent; getNext then takes it, so later next() calls on
		// main see only newer starts.
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/** 服务器上唯一新生成的未付款订单，金额按教材价与折扣算出 */
	private Map<String, String> order(String total, String earnest) {
		// awaitQuiet lets the server work from the submit settle before the rows are counted.
		awaitQuiet();
		assertEquals(1, server.db.where("orders", "status", "0").size());
		Map<String, String> o = server.db.one("orders", "status", "0");
		assertEquals(total, o.get("totalmoney"));
		assertEquals(earnest, o.get("orderearnestaccount"));
		// Placing the order must also clear every cart row of user 1.
		assertTrue(server.db.where("carts", "userid", "1").isEmpty());
		return o;
	}
}
