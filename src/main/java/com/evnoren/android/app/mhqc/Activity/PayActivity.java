/*
 * Shows an order number and amount taken from Intent extras and, when pay is tapped, passes both
 * to PayService.pay. A true result shows a success toast and closes the screen. A false result
 * shows "payment not completed" and keeps the screen open, so the user can try again.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.pay.PayService;
import com.evnoren.android.app.mhqc.util.ToastUtil;

/**
 * 支付订单 (extras: ordercode 订单号, pay 金额, 可能带引号)
 */
public class PayActivity extends Activity implements View.OnClickListener {

	private String ordercode, pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		ordercode = getIntent().getStringExtra("ordercode");
		// Double quotes are stripped from the amount, so an extra of "12.50" wrapped in quotes
		// displays as ￥12.50 and reaches PayService without them.
		pay = getIntent().getStringExtra("pay").replace("\"", "");
		((TextView) findViewById(R.id.tv_pay_ordercode)).setText(ordercode);
		((TextView) findViewById(R.id.tv_pay_money)).setText("￥" + pay);
		findViewById(R.id.tv_pay_back).setOnClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_pay_back://返回
			finish();
			break;
		case R.id.btn_pay://支付
			// PayService.pay is called on the click thread and its boolean result alone decides
			// which toast appears.
			if (PayService.pay(ordercode, pay)) {
				ToastUtil.showShortToast("支付成功");
				finish();
			} else {
				ToastUtil.showShortToast("支付未完成");
			}
			break;
		}
	}
}
