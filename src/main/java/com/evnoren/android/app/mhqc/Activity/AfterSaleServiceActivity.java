/*
 * Lists the logged-in user's paid orders that can still get after-sale service. Each time the
 * screen comes to the front, onResume calls queryRefundOrder, which posts the stored user id and
 * unit code. On a "0000" reply it fills the ListView through AfterSaleServiceAdapter. A single
 * TextView serves both as the empty-list notice and as the load-failure notice.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.adapter.AfterSaleServiceAdapter;
import com.evnoren.android.app.mhqc.bean.ResultAfterSaleServiceBean;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * 售后服务: 已付款的订单及其教材的售后状态
 */
public class AfterSaleServiceActivity extends Activity {

	private ListView lv_aftersaleservice;
	private TextView tv_aftersaleservice_none;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_after_sale_service);
		lv_aftersaleservice = (ListView) findViewById(R.id.lv_aftersaleservice);
		tv_aftersaleservice_none = (TextView) findViewById(R.id.tv_aftersaleservice_none);
		findViewById(R.id.tv_aftersaleservice_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 每次回到本页都重新加载 (申请售后后状态会变)
	 */
	@Override
	protected void onResume() {
		super.onResume();
		queryRefundOrder();
	}

	/**
	 * 查询已付款的订单
	 */
	private void queryRefundOrder() {
		RequestParams params = new RequestParams();
		// The user id and unit code are read from storage on every reload, so a change of login is
		// picked up on the next resume.
		params.put("userid", StoreUtil.getStringValue(this, "login_user_key"));
		params.put("unitcode", StoreUtil.getStringValue(this, "login_user_unitcode"));
		HttpUtil.post("https://www.bookshop.example/shopapp/appRefundOrder", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody, "UTF-8");
					if ("0000".equals(JsonUtil.parseOne(json, "code"))) {
						List<ResultAfterSaleServiceBean.OrderData> orders = JsonUtil.parse(json, ResultAfterSaleServiceBean.class).getData();
						// A new adapter replaces the old one on every successful reload, so the
						// list shows the latest reply rather than adding to the previous rows.
						lv_aftersaleservice.setAdapter(new AfterSaleServiceAdapter(orders, AfterSaleServiceActivity.this));
						// The text is reset here because an earlier failed load may have left
						// "加载失败" in the same view. An empty order list then shows this text, and a
						// reply with three orders hides it.
						tv_aftersaleservice_none.setText("暂无可申请售后的订单");
						tv_aftersaleservice_none.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
					} else {
						// Any code other than "0000" only toasts the server's msg, and the list
						// keeps whatever it showed before.
						ToastUtil.showShortToast(JsonUtil.parseOne(json, "msg"));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showShortToast("连接服务器失败");
				tv_aftersaleservice_none.setText("加载失败");
			}
		});
	}
}
