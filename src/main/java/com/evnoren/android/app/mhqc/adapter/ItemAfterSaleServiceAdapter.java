/*
 * Shows the books of one after-sale order as rows with a cover image, name, price, earnest amount
 * and quantity, plus an apply button and an audit-status strip. Each row reads straight from the
 * given list of order book entries. The apply button opens the detail activity with that entry and
 * the order code passed to the constructor. Covers load through the shared Universal Image Loader
 * instance, using options built once per adapter.
 */
package com.evnoren.android.app.mhqc.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.Activity.AfterSaleServiceDetailActivity;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultAfterSaleServiceBean.OrderData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

/**
 * 售后Item适配器
 */
public class ItemAfterSaleServiceAdapter extends BaseAdapter {
	private Context context;
	private List<OrderData.BookList> bookLists;
	private DisplayImageOptions options;
	private String ordercode;

	public ItemAfterSaleServiceAdapter(Context context,
			List<OrderData.BookList> bookLists, String ordercode) {
		this.context = context;
		this.bookLists = bookLists;
		this.ordercode = ordercode;
		// One placeholder drawable covers loading, empty URI and failure. Memory and disk caching
		// let rows scrolled back into view reuse downloaded covers, and EXIF orientation is
		// honored.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.teacher_list_image_3x)
				.showImageForEmptyUri(R.drawable.teacher_list_image_3x)
				.showImageOnFail(R.drawable.teacher_list_image_3x)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	@Override
	public int getCount() {
		return bookLists.size();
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
		View v = convertView;
		ViewHolder holder = null;
		if (v == null) {
			v = View.inflate(context, R.layout.item_item_after_sale_service,
					null);
			holder = new ViewHolder();
			holder.iv_item_aftersaleservice_book = (ImageView) v
					.findViewById(R.id.iv_item_aftersaleservice_book);
			holder.tv_item_aftersaleservice_bookname = (TextView) v
					.findViewById(R.id.tv_item_aftersaleservice_bookname);
			holder.tv_item_item_aftersaleservice_price = (TextView) v
					.findViewById(R.id.tv_item_item_aftersaleservice_price);
			holder.tv_item_aftersaleservice_earnest = (TextView) v
					.findViewById(R.id.tv_item_aftersaleservice_earnest);
			holder.tv_item_aftersaleservice_num = (TextView) v
					.findViewById(R.id.tv_item_aftersaleservice_num);
			holder.tv_item_aftersaleservice_apply = (TextView) v
					.findViewById(R.id.tv_item_aftersaleservice_apply);
			holder.ll_item_aftersaleservice_status = (LinearLayout) v
					.findViewById(R.id.ll_item_aftersaleservice_status);
			holder.tv_item_aftersaleservice_status = (TextView) v
					.findViewById(R.id.tv_item_aftersaleservice_status);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// The apply button appears only when applystatus is exactly "-1". The else branch matters
		// because a recycled view may still show it from another row.
		if("-1".equals(bookLists.get(position).getApplystatus())){
			holder.tv_item_aftersaleservice_apply.setVisibility(View.VISIBLE);
		}else{
			holder.tv_item_aftersaleservice_apply.setVisibility(View.GONE);
		}
		// Audit status: "-1" hides the strip, "0" shows it as under review, and any other value,
		// null included, shows it as review complete.
		if("-1".equals(bookLists.get(position).getAuditstatus())){
			holder.ll_item_aftersaleservice_status.setVisibility(View.GONE);
		}else if("0".equals(bookLists.get(position).getAuditstatus())){
			holder.ll_item_aftersaleservice_status.setVisibility(View.VISIBLE);
			holder.tv_item_aftersaleservice_status.setText("正在审核");
		}else{
			holder.ll_item_aftersaleservice_status.setVisibility(View.VISIBLE);
			holder.tv_item_aftersaleservice_status.setText("审核完成");
		}

		String icon_url = bookLists.get(position).getICON();
		String title = bookLists.get(position).getProductname();
		// Names over 16 characters are cut to 16 plus an ellipsis, so a 20-character name becomes
		// 19 characters.
		if (title.length() > 16) {
			title = title.substring(0, 16) + "...";
		}
		String price = bookLists.get(position).getProductpice();
		String earnest = bookLists.get(position).getOrderearnestaccount();
		String num = bookLists.get(position).getProductnum();
		// 加载图片
		String img_url = icon_url;
		// Relative icon paths get the app server's base address prepended. Values already starting
		// with "http" pass through unchanged, as does null, which the loader treats as an empty
		// URI and shows the placeholder.
		if (img_url != null && !img_url.startsWith("http")) {
			img_url = "https://www.app-server.example/" + img_url;
		}
		ImageLoader.getInstance().displayImage(img_url,
				holder.iv_item_aftersaleservice_book, options);

		// Only an exactly empty string displays as "--"; other values, whitespace included, are
		// shown as given.
		holder.tv_item_aftersaleservice_bookname
				.setText(("".equals(title)) ? "--" : title);
		holder.tv_item_item_aftersaleservice_price
				.setText(("".equals(price)) ? "--" : price);
		holder.tv_item_aftersaleservice_earnest
				.setText(("".equals(earnest)) ? "--" : earnest);
		holder.tv_item_aftersaleservice_num
				.setText(("".equals(num)) ? "--" : num);

		// A new listener is set on every bind so the captured position matches the row now shown.
		holder.tv_item_aftersaleservice_apply
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								AfterSaleServiceDetailActivity.class);
						Bundle bundle = new Bundle();
						// The entry is cast to Serializable to go into the bundle under the key
						// "bookList", alongside the order code under "ordercode"; the cast fails
						// at runtime unless the entry type implements Serializable.
						bundle.putSerializable("bookList",
								(Serializable) bookLists.get(position));
						intent.putExtra("ordercode", ordercode);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});

		return v;
	}

	/**
	 * Caches the row's child views in the view tag so recycled rows skip repeated findViewById
	 * lookups.
	 */
	class ViewHolder {
		ImageView iv_item_aftersaleservice_book;
		TextView tv_item_aftersaleservice_bookname;
		TextView tv_item_item_aftersaleservice_price;
		TextView tv_item_aftersaleservice_earnest;
		TextView tv_item_aftersaleservice_num;
		TextView tv_item_aftersaleservice_apply;
		LinearLayout ll_item_aftersaleservice_status;
		TextView tv_item_aftersaleservice_status;
	}
}
