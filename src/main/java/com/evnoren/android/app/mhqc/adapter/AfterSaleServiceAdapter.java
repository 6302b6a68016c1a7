/*
 * Lists after-sale orders, each row showing the order code above a nested ListView of that order's
 * books. Every bind gives the nested list a new ItemAfterSaleServiceAdapter built from the order's
 * book list and its order code.
 */
package com.evnoren.android.app.mhqc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultAfterSaleServiceBean;

import java.util.List;

public class AfterSaleServiceAdapter extends BaseAdapter {

	private List<ResultAfterSaleServiceBean.OrderData> orderDatas;
	/**
	 * Holds only the adapter made for the last bound row; each row's ListView keeps its own.
	 */
	private ItemAfterSaleServiceAdapter itemAfterSaleServiceAdapter;

	private Context context;
	
	public AfterSaleServiceAdapter(List<ResultAfterSaleServiceBean.OrderData> orderDatas,Context context){
		this.orderDatas = orderDatas;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return orderDatas.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = null;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			view = View.inflate(context, R.layout.item_after_sale_service, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_item_aftersaleservice_orderid = (TextView) view.findViewById(R.id.tv_item_aftersaleservice_orderid);
			viewHolder.lv_item_after_sale_service = (ListView) view.findViewById(R.id.lv_item_after_sale_service);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		String orderId = orderDatas.get(position).getOrdercode();
		viewHolder.tv_item_aftersaleservice_orderid.setText(orderId);

		List<ResultAfterSaleServiceBean.OrderData.BookList> bookLists = orderDatas.get(position).getList();
		// With a null book list the adapter is cleared, so a recycled row drops the books of the
		// order it showed before.
		if (bookLists != null){
			itemAfterSaleServiceAdapter = new ItemAfterSaleServiceAdapter(context, bookLists,orderDatas.get(position).getOrdercode());
			viewHolder.lv_item_after_sale_service.setAdapter(itemAfterSaleServiceAdapter);
		} else {
			viewHolder.lv_item_after_sale_service.setAdapter(null);
		}
		return view;
	}
	
	class ViewHolder {
		private TextView tv_item_aftersaleservice_orderid;
		private ListView lv_item_after_sale_service;
	}

}
