/*
 * Binds a list of book entries to rows in a list view and wires each row's two actions to server
 * calls and other screens. getView reuses row views through homeHolder, fills the text and cover
 * image from the entry at that position, and attaches a favourite toggle and an action button. The
 * favourite path posts to a collect or cancel endpoint and writes the returned favourite id back
 * into the entry, so later rebinds show the new state. The action button adds the book to the cart
 * for students; for other accounts it adds the entry to a shared static list in Constant and opens
 * the next screen, with the branch chosen by the static flags Constant.isZDJY and Constant.isZDXY.
 */
package com.evnoren.android.app.mhqc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.Activity.AskTeachBookActivity;
import com.evnoren.android.app.mhqc.Activity.ChoseCourseClassActivity;
import com.evnoren.android.app.mhqc.Activity.ShopcarActivity;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.SearchBookBean;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.Json2MapUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeachingMaterialAdapter extends BaseAdapter {
	/**
	 * Backing data, read by position in every callback; entries are changed in place when a
	 * favourite is added.
	 */
	private ArrayList<SearchBookBean> list;
	private Context context;
	private DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
	/**
	 * Both are read once here, so a login change after the adapter is built is not seen until a
	 * new adapter is made.
	 */
	private String isvalid,userId;

	public TeachingMaterialAdapter(ArrayList<SearchBookBean> list,
			Context context) {
		this.context = context;
		this.list = list;
		userId = StoreUtil.getStringValue(MyApplication.getContext(),
				"login_user_key");
		isvalid = StoreUtil.getStringValue(MyApplication.getContext(),
				"login_user_isvalid");
		// Built once per adapter and shared by every row, so each cover uses the same placeholder
		// for loading, empty URI and failure, and is cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.teacher_list_image_3x) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.teacher_list_image_3x) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.teacher_list_image_3x) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数
				.build();

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers get nothing from these two methods; the rest of the adapter reads entries
		// straight from list by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Holds the looked-up child views of one inflated row, so a recycled row skips the
	 * findViewById calls.
	 */
	public class homeHolder {
		LinearLayout likeLly;
		CheckBox likeCb;
		ImageView bookIcon;
		TextView bookName, price, author, publisedDate, publishing, isbn, award,
				add2Shopcar;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final homeHolder holder;
		// A fresh row is inflated and its holder is stored as the view's tag; a recycled row gets
		// its holder back from that tag.
		if (convertView == null) {
			convertView = View
					.inflate(MyApplication.getContext(),
							R.layout.item_home_content, null);
			holder = new homeHolder();
			holder.bookIcon = (ImageView) convertView
					.findViewById(R.id.home_content_item_book_iv);
			holder.add2Shopcar = (TextView) convertView
					.findViewById(R.id.home_content_item_add_shopcar_tv);
			holder.bookName = (TextView) convertView
					.findViewById(R.id.home_content_item_title_tv);
			holder.price = (TextView) convertView
					.findViewById(R.id.home_content_item_price_tv);
			holder.author = (TextView) convertView
					.findViewById(R.id.home_content_item_author_tv);
			holder.publisedDate = (TextView) convertView
					.findViewById(R.id.home_content_item_pubdate_tv);
			holder.publishing = (TextView) convertView
					.findViewById(R.id.home_content_item_publisher_tv);
			holder.isbn = (TextView) convertView
					.findViewById(R.id.home_content_item_isbn_tv);
			holder.award = (TextView) convertView
					.findViewById(R.id.home_content_item_award_tv);
			holder.likeCb = (CheckBox) convertView
					.findViewById(R.id.home_content_item_like_cb);
			holder.likeLly = (LinearLayout) convertView
					.findViewById(R.id.home_content_item_like_lly);
			convertView.setTag(holder);
		} else {
			holder = (homeHolder) convertView.getTag();
		}
		// Hides the action button for student accounts whose stored validity flag is "0"; any
		// other account keeps the button.
		if(isvalid.equals("0")&&StoreUtil.getBooleanValue(context, "login_is_student_key")){
			holder.add2Shopcar.setVisibility(View.GONE);
		}
		final TextView tv = holder.add2Shopcar;
		// Only non-student rows get new button text, chosen by the same static flags that the
		// click handler below checks, so the label matches the action taken.
		if (!StoreUtil.getBooleanValue(context, "login_is_student_key")) {
			if (Constant.isZDJY) {
				tv.setText("申请教师用书");
			} else {
				if (Constant.isZDXY) {
					tv.setText("确定指定");
				} else {
					tv.setText("指定到");
				}
			}
		}
		// The click listeners are re-attached on every bind, so each one captures the current
		// position and holder of a recycled row.
		final homeHolder likeHolder = holder;
		holder.likeLly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap is on the surrounding layout, so the box's current state picks the
				// action: checked asks to remove the favourite, unchecked adds one.
				if (likeHolder.likeCb.isChecked()) {
					showLikeDialog(likeHolder.likeCb, position);
				} else {
					String url = "https://www.bookshop.example/mhapp/appCollectionBook";
					String bookid = list.get(position).getBOOKID();
					RequestParams params = new RequestParams();
					params.put("userid",userId);
					params.put("bookid",bookid);
					HttpUtil.post(url, params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									try {
										String json = new String(responseBody,
												"UTF-8");
										Map<String, String> result = new HashMap<String, String>();
										result = (Map<String, String>) Json2MapUtil
												.toMap(json);

										// Success is judged by characters 1 to 4 of the code
										// value's text, so the first character is skipped; a value
										// shorter than five characters throws and is caught below
										// with no toast.
										if (result.get("code").toString()
												.substring(1, 5)
												.equals("0000")) {
											ToastUtil.showShortToast("收藏成功");
											String favouriteId = result.get(
													"data").toString().trim();
											// Drops the first and last character of the trimmed
											// data value, so a value of length n keeps characters
											// 1 to n-2, for example "x42y" becomes "42".
											favouriteId = favouriteId
													.substring(
															1,
															result.get("data")
																	.toString()
																	.trim()
																	.length() - 1);
											// Stores the new id in the entry so a later rebind
											// checks the box and a later cancel sends this id.
											list.get(position)
													.setFAVOURITEID(
															favouriteId);
											likeHolder.likeCb.setChecked(true);
										} else {
											ToastUtil.showShortToast("收藏失败");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(
										int statusCode,
										Header[] headers,
										byte[] responseBody,
										Throwable error) {
									ToastUtil.showShortToast("访问网络失败");
								}
							});
				}
			}
		});
		holder.add2Shopcar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Student accounts add one cart line made from the book id followed by "-1"; for
				// example book id "B7" gives "B7-1".
				if (StoreUtil.getBooleanValue(context,
						"login_is_student_key")) {// 如果是学生账户则有权加入购物车
					String url = "https://www.bookshop.example/mhapp/appShoppingCart";
					String infos = list.get(position).getBOOKID() + "-" + "1";
					RequestParams params = new RequestParams();
					params.put("type", "1");
					params.put("userid", userId);
					params.put("infos", infos);
					HttpUtil.post(url, params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									try {
										String json = new String(responseBody,
												"UTF-8");
										Map<String, String> result = new HashMap<String, String>();
										result = (Map<String, String>) Json2MapUtil
												.toMap(json);
										// Like the favourite check, this compares characters 1 to
										// 4 of the status text with "true", ignoring case.
										if (result.get("status").toString()
												.substring(1, 5)
												.equalsIgnoreCase("true")) {
											ToastUtil.showShortToast("加入购物车成功");
											Intent intent = new Intent(
													MyApplication.getContext(),
													ShopcarActivity.class);
											// The activity is started from the stored context, so
											// the new-task flag is set on this intent.
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);
										} else {
											ToastUtil.showShortToast("加入购物车失败");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(
										int statusCode,
										Header[] headers,
										byte[] responseBody,
										Throwable error) {
									ToastUtil.showShortToast("连接服务器失败");
								}
							});
				} else {// 非学生账户
					if (Constant.isZDJY) {
						// The check uses the entry's equals, so a book already in the shared list
						// is not added again and only a toast is shown.
						if (!Constant.TeachBookItemList.contains(list
								.get(position))) {
							Intent intent = new Intent(context,
									AskTeachBookActivity.class);
							Constant.TeachBookItemList.add(list.get(position));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							ToastUtil.showShortToast("该教材已指定");
						}
					} else {
						if (Constant.isZDXY) {
							// An open course-class screen is finished before a new one is started
							// with the updated shared list.
							if (ChoseCourseClassActivity.instance != null) {
								ChoseCourseClassActivity.instance.finish();
							}
							List<SearchBookBean> searchBookBeans = Constant.searchBookBeans;
							SearchBookBean searchBookBean = list.get(position);
							// The same list object from Constant is both added to and passed in
							// the bundle, so the new screen gets every book chosen so far.
							if (!searchBookBeans.contains(searchBookBean)) {
								Constant.searchBookBeans.add(searchBookBean);
								Intent intent = new Intent(context,
										ChoseCourseClassActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable(
										"selectResultCourseClassBean", null);
								bundle.putSerializable("searchBookBeans",
										(Serializable) searchBookBeans);
								intent.putExtras(bundle);
								context.startActivity(intent);
							} else {
								ToastUtil.showShortToast("该教材已指定");
							}
						} else {
							// With neither flag set, the user picks student or teacher book in a
							// dialog.
							showDialog(position);
						}
					}

				}
			}
		});

		/**
		 * 设置填充数据
		 */
		String bookName = list.get(position).getBOOKNAME();
		String price = list.get(position).getPRICE();
		String author = list.get(position).getAUTHOR();
		String publishedDate = list.get(position).getPUBLISHEDDATE();
		String publishing = list.get(position).getPUBLISHING();
		String isbn = list.get(position).getISBN();
		String award = list.get(position).getAWARD();
		String favouriteId = list.get(position).getFAVOURITEID();
		String imageUrl = list.get(position).getICON();
		// Any icon value not starting with "http" is treated as a path under the shop base
		// address.
		if (!imageUrl.startsWith("http")) {// 将相对地址补全为绝对地址
			imageUrl = "https://www.bookshop.example/mhapp/" + imageUrl;
		}
		// Only award is checked for null; every other field read above must be non-null, because
		// each one is compared with "" below.
		if (award == null) {
			award = "--";
		}
		ImageLoader.getInstance().displayImage(imageUrl, holder.bookIcon,
				options); // 加载图片
		// Each empty field shows "--" so a row never keeps text left over from the entry it showed
		// before.
		holder.bookName.setText(bookName.equals("") ? "--" : bookName);
		holder.price.setText(price.equals("") ? "--" : price);
		holder.author.setText(author.equals("") ? "--" : author);
		holder.publisedDate
				.setText(publishedDate.equals("") ? "--" : publishedDate);
		holder.publishing.setText(publishing.equals("") ? "--" : publishing);
		holder.isbn.setText(isbn.equals("") ? "--" : isbn);
		holder.award.setText(award.equals("") ? "--" : award);
		// A favourite id of "-1" marks the entry as not a favourite; any other value checks the
		// box.
		holder.likeCb.setChecked(favouriteId.equals("-1") ? false : true);
		return convertView;
	}

	/**
	 * Lets a user with neither flag set choose how the book at pos is assigned.
	 */
	private void showDialog(final int pos) {
		AlertDialog.Builder normalDia = new AlertDialog.Builder(context);
		normalDia.setTitle("请选择指定类型");
		normalDia.setPositiveButton("学生用书", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The entry is added only if it is missing, but the screen opens either way with
				// the whole shared list.
				List<SearchBookBean> searchBookBeans = Constant.searchBookBeans;
				SearchBookBean searchBookBean = list.get(pos);
				if (!searchBookBeans.contains(searchBookBean)) {
					Constant.searchBookBeans.add(searchBookBean);
				}
				Intent intent = new Intent(context,
						ChoseCourseClassActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectResultCourseClassBean", null);
				bundle.putSerializable("searchBookBeans",
						(Serializable) searchBookBeans);
				intent.putExtras(bundle);
				context.startActivity(intent);
				// Runs after startActivity for the new screen, so an already open course-class
				// screen is closed.
				if (ChoseCourseClassActivity.instance != null) {
					ChoseCourseClassActivity.instance.finish();
				}
			}

		});
		normalDia.setNegativeButton("教师用书", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 教师用书
				Constant.isZDJY = true;
				// Setting the flag also changes later rows: their buttons get the teacher-book
				// label and take the teacher-book branch on click.
				Intent intent = new Intent(context, AskTeachBookActivity.class);
				// Unlike the button path, this branch adds the entry without checking whether it
				// is already in the list.
				Constant.TeachBookItemList.add(list.get(pos));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		final AlertDialog dialog = normalDia.create();
		dialog.show();
	}

	/**
	 * Asks before removing a favourite and keeps the box in step with the user's choice.
	 */
	private void showLikeDialog(final CheckBox cb, final int pos) {
		AlertDialog.Builder normalDia = new AlertDialog.Builder(context);
		normalDia.setTitle("是否取消收藏");
		normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url = "https://www.bookshop.example/mhapp/appCancelCollection";
				RequestParams params = new RequestParams();
				// Sends the id saved when the favourite was added or loaded with the entry.
				params.put("favouriteid", list.get(pos).getFAVOURITEID());
				HttpUtil.post(url, params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								try {
									String json = new String(responseBody,
											"UTF-8");
									Map<String, String> result = new HashMap<String, String>();
									result = (Map<String, String>) Json2MapUtil
											.toMap(json);
									// The server's own message is shown when the code check below
									// fails.
									String msg = JsonUtil.parseOne(json, "msg");
									// Same check as on adding a favourite: characters 1 to 4 of
									// the code must read "0000".
									if (result.get("code").toString()
											.substring(1, 5).equals("0000")) {
										cb.setChecked(false);
										ToastUtil.showShortToast("取消收藏成功");
									} else {
										ToastUtil.showShortToast(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								ToastUtil.showShortToast("访问网络失败");
							}
						});
			}
		});
		normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling leaves the favourite in place, so the box is set back to checked.
				cb.setChecked(true);
			}
		});
		final AlertDialog dialog = normalDia.create();
		dialog.show();
	}
}
