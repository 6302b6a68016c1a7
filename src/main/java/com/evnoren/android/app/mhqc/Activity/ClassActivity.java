/*
 * Shows the textbooks assigned to the signed-in user's class and lets the user filter them by
 * course group, select books and add them to the shopping cart, favourite or unfavourite a book,
 * and open a book's detail screen. onCreate finds the views, reads the stored user id, unit code
 * and class id, and starts two requests: one for the current semester's payment window and one for
 * the class's book list. The book response is parsed into a server-order list
 * (firstClassBookBeanlist), then grouped by course type and handed to ClassContentAdapter, whose
 * constructor rebuilds bookList in grouped order. The selection flags in itemCheckedList are
 * indexed by bookList position, so every lookup goes through bookList.indexOf. Adding to the cart
 * needs the semester info loaded first, and onStart refreshes the cart badge each time the screen
 * becomes visible.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ClassBookBean;
import com.evnoren.android.app.mhqc.bean.RecentSemesterInfoBean;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.ui.BadgeView;
import com.evnoren.android.app.mhqc.ui.IOSAlertDialog;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.Json2MapUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for the top-bar and bottom-bar controls, and onClick tells them apart
 * by view id.
 */
public class ClassActivity extends Activity implements OnClickListener {

	private ListView contentLstv;
	private TextView addShopcarTv;
	private LinearLayout backLly;
	private LinearLayout filterLly;
	private LinearLayout shopcarLly;
	private LinearLayout bottomLly;
	private LinearLayout selectAllLly;
	private LinearLayout loadingLly;
	private LinearLayout loadCompleteLly;
	private ImageView selectAllIv;
	private TextView loadingTv;
	/**
	 * Rebuilt on every successful book load, so it always holds the latest grouping.
	 */
	private ClassContentAdapter adapter;
	private PopupWindow popupWindow;
	/**
	 * Starts with the "all courses" label at index 0, and course types are appended as they first
	 * appear. Entries are never removed, so types seen under an earlier filter stay in the menu.
	 */
	private ArrayList<String> coursegroups;
	private String userId;
	private String unitcode;
	private String classid;
	/**
	 * null or "" means no course type filter. Any other value is sent as the coursetype parameter.
	 */
	private String currentCoursetype;
	/**
	 * One flag per book, indexed by the book's position in bookList rather than its row or server
	 * position.
	 */
	private ArrayList<Boolean> itemCheckedList;
	/**
	 * Flipped by the select-all control and reset to false on each reload.
	 */
	private boolean isAllSellected;
	/**
	 * Reassigned inside ClassContentAdapter's constructor. It holds the same books as
	 * firstClassBookBeanlist, but in grouped order.
	 */
	private ArrayList<ClassBookBean> bookList;
	/**
	 * Stays null until the semester request succeeds. Add-to-cart refuses to run while it is null.
	 */
	private RecentSemesterInfoBean recentSemesterInfoBean;
	/**
	 * Books in the order the server returned them, without any whose ISSTATUS is "-1".
	 */
	private ArrayList<ClassBookBean> firstClassBookBeanlist;
	/**
	 * Positions in firstClassBookBeanlist (not bookList) of books whose ISSTATUS is not "2", that
	 * is, books that cannot be bought.
	 */
	private ArrayList<Integer> cannotbuyPositionList;
	private TextView latesttimeTv;
	/**
	 * Set to null in onDestroy, so that a late cart-count response can see the screen is gone.
	 */
	private BadgeView shopCarBadgeView;
	private TextView latEastPaystatus;
	private int shoppingCarCount = 0;// 购物车数量
	/**
	 * bookList index of the book last opened in the detail screen. onActivityResult writes the
	 * returned favourite id back to this book.
	 */
	private int lastPosition = 0;// 最后一个position
	private LinearLayout latesttimeLly;
	private LinearLayout ll_badgeview_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class);
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Views must be looked up before initData starts the requests, because their callbacks
		// write into these views.
		initView();
		initData();
		initListener();
	}

	public void initView() {
		contentLstv = (ListView) findViewById(R.id.class_contnt_lstv);
		latesttimeLly = (LinearLayout) findViewById(R.id.class_activity_latesttime_lly);
		filterLly = (LinearLayout) findViewById(R.id.class_top_right_lly);
		shopcarLly = (LinearLayout) findViewById(R.id.class_shopcar_lly);
		bottomLly = (LinearLayout) findViewById(R.id.class_bottom_lly);
		backLly = (LinearLayout) findViewById(R.id.class_top_back_lly);
		selectAllLly = (LinearLayout) findViewById(R.id.class_selectall_lly);
		loadingLly = (LinearLayout) findViewById(R.id.class_loading_lly);
		loadCompleteLly = (LinearLayout) findViewById(R.id.class_load_complete_lly);
		addShopcarTv = (TextView) findViewById(R.id.class_add_shopcar_tv);
		loadingTv = (TextView) findViewById(R.id.class_loading_tv);
		latesttimeTv = (TextView) findViewById(R.id.class_activity_latesttime_tv);
		latEastPaystatus = (TextView) findViewById(R.id.class_activity_latesttime_paystatus_tv);
		selectAllIv = (ImageView) findViewById(R.id.class_selectall_iv);
		ll_badgeview_content = (LinearLayout) this.findViewById(R.id.ll_badgeview_content);
	}

	public void initData() {
		userId = StoreUtil.getStringValue(this, "login_user_key");
		unitcode = StoreUtil.getStringValue(this, "login_user_unitcode");
		classid = StoreUtil.getStringValue(this, "login_user_classid");
		// null leaves the coursetype parameter out, so the first load covers all courses.
		currentCoursetype = null;
		coursegroups = new ArrayList<String>();
		// Position 0 of the filter menu; choosing it clears the filter.
		coursegroups.add("所有课程");
		getSemesterInfo();
		// A null type leaves the "type" parameter out of the request.
		getClassBooks(null);

	}

	public void initListener() {
		filterLly.setOnClickListener(this);
		shopcarLly.setOnClickListener(this);
		backLly.setOnClickListener(this);
		addShopcarTv.setOnClickListener(this);
		selectAllLly.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.class_top_back_lly:
			finish();
			break;
		case R.id.class_top_right_lly:// 按组别筛选
			showWindow(v, coursegroups);
			break;
		case R.id.class_selectall_lly:// 全选
			// Flips the flag and copies it into every selection entry. notifyDataSetChanged then
			// redraws the visible checkboxes from the list.
			isAllSellected = !isAllSellected;
			for (int i = 0; i < itemCheckedList.size(); i++) {
				itemCheckedList.set(i, isAllSellected);
			}
			selectAllIv.setImageResource(isAllSellected ? R.drawable.list_wxz_ico_2x : R.drawable.list_wz_ico_2x);
			adapter.notifyDataSetChanged();
			break;
		case R.id.class_shopcar_lly:// 跳转购物车
			Intent intent = new Intent(MyApplication.getContext(), ShopcarActivity.class);
			startActivity(intent);
			break;
		case R.id.class_add_shopcar_tv:// 添加到购物车
			// Both time windows below come from the semester info, so nothing can be checked until
			// that request has returned.
			if (recentSemesterInfoBean==null) {
				ToastUtil.showLongToast("数据加载中，请稍候");
				return;
			}
			String payStartTime = recentSemesterInfoBean.getPaystarttime();
			String payEndTime = recentSemesterInfoBean.getPayendtime();
			String semesterstarttime = recentSemesterInfoBean.getSemesterstarttime();
			String semesterendtime = recentSemesterInfoBean.getSemesterendtime();
			String collecttype = recentSemesterInfoBean.getCollecttype();
			String nowtime = recentSemesterInfoBean.getNowtime();
			// Every time string, including nowtime, is parsed with this pattern. nowtime comes
			// from the server, so the window is judged by the server's clock, not the device's.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// collecttype "0" checks the booking window (paystarttime to payendtime). Any other
			// value checks the semester window instead.
			if (collecttype.equals("0")) {
				try {
					Date d1 = df.parse(payEndTime);
					Date d2 = df.parse(nowtime);
					Date d3 = df.parse(payStartTime);
					long diff = d1.getTime() - d2.getTime();// 预定结束时间与获得当前时间的差
					long diff2 = d2.getTime() - d3.getTime();// 获得当前时间与预定开始时间的差
					// The end time is exclusive and the start time inclusive. With start 09:00:00
					// and end 10:00:00: now 10:00:00 gives diff 0, which counts as past the end;
					// now 09:00:00 gives diff2 0, which is allowed.
					if (diff <= 0) {
						ToastUtil.showLongToast("已超出预订时间");
					} else if (diff2 < 0) {
						ToastUtil.showLongToast("当前还未到预订时间");
					} else {
						add2Shopcar();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {// 正常支付
				try {
					Date d1 = df.parse(semesterendtime);
					Date d2 = df.parse(nowtime);
					Date d3 = df.parse(semesterstarttime);
					long diff = d1.getTime() - d2.getTime();// 支付结束时间与获得当前时间的差
					long diff2 = d2.getTime() - d3.getTime();// 获得当前时间与支付开始时间的差
					if (diff <= 0) {
						ToastUtil.showLongToast("已超出支付时间");
					} else if (diff2 < 0) {
						ToastUtil.showLongToast("当前还未到支付时间");
					} else {
						add2Shopcar();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * Posts the user id and unit code. On success it turns "data" into recentSemesterInfoBean,
	 * fills in the deadline banner and then reveals it. If any parsing step throws, the bean stays
	 * null and the banner stays hidden.
	 */
	private void getSemesterInfo() {
		String url = "https://www.campus-books.example/mhapp/appQrySemesterInfo";
		RequestParams params = new RequestParams();
		params.put("userid", userId);
		params.put("unitcode", unitcode);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody, "UTF-8");
					Map<String, String> mmp = Json2MapUtil.toMap(json);
					String data = mmp.get("data").toString();
					recentSemesterInfoBean = JsonUtil.parse(data, RecentSemesterInfoBean.class);
					latesttimeTv.setText(recentSemesterInfoBean.getPayclosetime());
					// The paystatus text "待付定金" selects the deposit wording; any other status gets
					// the full-payment wording.
					if (recentSemesterInfoBean.getPaystatus().equals("待付定金")) {
						latEastPaystatus.setText("前预订您所需的课程教材，并支付相应定金");
					} else {
						latEastPaystatus.setText("前预订您所需的课程教材，并支付相应教材款");
					}
					latesttimeLly.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody,
					Throwable error) {
				ToastUtil.showShortToast("连接服务器失败");
			}
		});
	}

	/**
	 * 添加到购物车
	 */
	private void add2Shopcar() {
		// Unchecks the books that cannot be bought. Their positions are in server order, while
		// itemCheckedList follows the grouped bookList. So each position is turned into its bean
		// and then into that bean's bookList index. Example: server order [A(type X, status 2),
		// B(type Y, status 1), C(type X, status 2)] gives cannotbuy [1]. If bookList came out as
		// [A, C, B], B's index 2 is the flag that gets cleared.
		for (int i = 0; i < cannotbuyPositionList.size(); i++) {
			// Skips positions that fall outside the selection list.
			if (cannotbuyPositionList.get(i) < itemCheckedList.size()) {
				itemCheckedList.set(bookList.indexOf(firstClassBookBeanlist.get(cannotbuyPositionList.get(i))), false);// 勾选记录按分组后的bookList排列
			}
		}
		if (itemCheckedList.contains(true)) {
			String url = "https://www.campus-books.example/mhapp/appShoppingCart";
			String infos = null;
			// Joins each checked book as "COURSEBOOKID-1" with commas, for example "11-1,12-1";
			// the quantity is always 1. The empty check on infos keeps a leading comma off the
			// first entry.
			for (int i = 0; i < itemCheckedList.size(); i++) {
				ClassBookBean bean = bookList.get(i);
				if (itemCheckedList.get(i)) {
					String info = bean.getCOURSEBOOKID() + "-" + 1;
					if (infos != null && infos.length() > 0) {
						infos = infos + "," + info;
					} else {
						infos = info;
					}
				}
			}
			Log.e("infos", infos);
			RequestParams params = new RequestParams();
			// This endpoint is called with type "2" for adding books to the cart.
			params.put("type", "2");
			params.put("userid", userId);
			params.put("infos", infos);
			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers,
						byte[] responseBody) {
					try {
						String json = new String(responseBody, "UTF-8");
						Log.e("json", json);
						Map<String, String> mmp = Json2MapUtil.toMap(json);
						// Takes the characters at indices 1 to 4 of the status text and compares
						// them with "true", ignoring case. A text shorter than five characters
						// throws, and the catch swallows it with no toast.
						String status = mmp.get("status").toString().substring(1, 5);
						if (status.equalsIgnoreCase("true")) {
							ToastUtil.showShortToast("加入购物车成功");
							// Refreshes the badge so it counts the books just added.
							updateShopcarCount();
						} else {
							ToastUtil.showShortToast("加入购物车失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers,
						byte[] responseBody, Throwable error) {
					ToastUtil.showShortToast("连接服务器失败");
				}
			});
		} else {
			ToastUtil.showShortToast("请先选择教材");
		}
	}

	/**
	 * Posts the user, unit and class, plus the coursetype and type values when they are non-empty.
	 * While the request runs, the spinner shows and the other state views are hidden. A successful
	 * response replaces every list and the adapter.
	 */
	private void getClassBooks(String type) {
		String url = "https://www.campus-books.example/mhapp/appQryCourseBook";
		RequestParams params = new RequestParams();
		params.put("userid", userId);
		params.put("unitcode", unitcode);
		params.put("classid", classid);
		if (currentCoursetype != null && currentCoursetype.length() > 0) {
			params.put("coursetype", currentCoursetype);
		}
		if (type != null && type.length() > 0) {
			params.put("type", type);
		}
		loadCompleteLly.setVisibility(View.GONE);
		loadingTv.setVisibility(View.GONE);
		loadingLly.setVisibility(View.VISIBLE);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers,
					byte[] responseBody) {
				// The lists are recreated before parsing, so even an empty result leaves no books
				// from the previous load behind.
				firstClassBookBeanlist = new ArrayList<>();
				cannotbuyPositionList = new ArrayList<Integer>();
				try {
					String json = new String(responseBody, "UTF-8");
					Map<String, String> map = Json2MapUtil.toMap(json);

					// A data text of two characters or fewer (such as an empty pair of brackets)
					// is treated as "no books for this class this term".
					if (map.get("data").toString().length() <= 2) {// 啥都没有
						ToastUtil.showShortToast("本班该学期无课程用书");
						loadingTv.setVisibility(View.VISIBLE);
						loadingLly.setVisibility(View.GONE);
					} else {
						String info = Json2MapUtil.toMap(map.get("data").toString()).get("list").toString();
						if (info.length() <= 2) {
							ToastUtil.showShortToast("本班该学期无课程用书");
							loadingTv.setVisibility(View.VISIBLE);
							loadingLly.setVisibility(View.GONE);
						} else {
							// The list text is split by hand instead of being parsed as an array.
							// Example: [{"a":1}, {"a":2}] loses its first two characters and its
							// last one, leaving "a":1}, {"a":2}. Splitting on "{" gives "a":1},
							// (with a trailing space) and "a":2}. A piece ending in a space loses
							// its last two characters. Each piece then gets "{" put back in front,
							// giving {"a":1} and {"a":2}.
							String bookInfo = info.substring(2, info.length() - 1);
							String[] bookParts = bookInfo.split("\\{");
							Log.e("bookInfo", bookInfo);
							// Counts the books skipped so far, so that i - emptynum is the book's
							// index in firstClassBookBeanlist. With statuses [2, -1, 1], the third
							// book has i=2 and emptynum=1, so it is recorded as index 1, where it
							// actually sits.
							int emptynum = 0;
							for (int i = 0; i < bookParts.length; i++) {
								if (bookParts[i].endsWith(" ")) {
									bookParts[i] = bookParts[i].substring(0, bookParts[i].length() - 2);
								}
								if (!bookParts[i].startsWith("{")) {
									bookParts[i] = "{" + bookParts[i];
								}
								ClassBookBean bean = JsonUtil.parse(bookParts[i], ClassBookBean.class);
								// Books with ISSTATUS "-1" are dropped here and never reach the
								// adapter.
								if (bean.getISSTATUS().equals("-1")) {
									emptynum++;
								} else {
									firstClassBookBeanlist.add(bean);// 返回的是一个json数组，里面包含多个{}
									if (!bean.getISSTATUS().equals("2")) {
										cannotbuyPositionList.add(i - emptynum);
									}
								}
							}

							// Every new load starts with nothing selected, and the list size
							// matches the books kept above.
							isAllSellected = false;
							itemCheckedList = new ArrayList<Boolean>();
							for (int i = 0; i < firstClassBookBeanlist.size(); i++) {
								itemCheckedList.add(false);
							}
							// HashMap key order is unspecified, so groups may appear in a
							// different order from the server's. This is why selections go through
							// bookList.indexOf rather than server positions.
							Map<String, ArrayList<ClassBookBean>> courseTypeAndBeanMap = new HashMap<>();
							if (coursegroups == null || coursegroups.size() <= 0) {
								coursegroups = new ArrayList<String>();
							}
							for (ClassBookBean bean : firstClassBookBeanlist) {
								String cType = bean.getCOURSETYPE();
								if (!courseTypeAndBeanMap.containsKey(cType)) {
									courseTypeAndBeanMap.put(cType, new ArrayList<ClassBookBean>());
									courseTypeAndBeanMap.get(cType).add(bean);
									// The contains check keeps a type from appearing twice in the
									// filter menu across reloads.
									if (!coursegroups.contains(cType)) {
										coursegroups.add(cType);
									}
								} else {
									courseTypeAndBeanMap.get(cType).add(bean);
								}
							}
							// The constructor rebuilds bookList, so the indexes used by
							// add2Shopcar and the rows are only valid from this point on.
							adapter = new ClassContentAdapter(courseTypeAndBeanMap);
							contentLstv.setAdapter(adapter);
							loadCompleteLly.setVisibility(View.VISIBLE);
							loadingTv.setVisibility(View.GONE);
							loadingLly.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody,
					Throwable error) {
				// On a network failure the spinner is swapped for a "load failed" text.
				ToastUtil.showShortToast("连接服务器失败");
				loadingLly.setVisibility(View.GONE);
				loadingTv.setText("加载失败");
				loadingTv.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Opens a full-width drop-down under the filter bar that lists coursegroups. Picking an entry
	 * reloads the books and closes the window.
	 */
	private void showWindow(View parent, final ArrayList<String> groups) {

		View view = View.inflate(MyApplication.getContext(), R.layout.order_filter_list, null);// 新建一个视图
		ListView filterLstv = (ListView) view.findViewById(R.id.order_filter_list_lstv);
		TextView emptyTv = (TextView) view.findViewById(R.id.order_center_filter_empty_tv);
		GroupAdapter groupAdapter = new GroupAdapter(MyApplication.getContext(), groups);
		filterLstv.setAdapter(groupAdapter);

		WindowManager windowManager = (WindowManager) MyApplication.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int popupWidth = windowManager.getDefaultDisplay().getWidth();// 获取屏幕宽度
		popupWindow = new PopupWindow(view, popupWidth, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Focusable plus outside-touchable lets a tap outside the popup or the back key close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 背景必须放在showDown前面，否则无法消失

		int xPos = 0;
		int yPos = 0;
		popupWindow.showAsDropDown(parent, xPos, yPos);

		// The empty area of the popup layout closes the popup when tapped.
		emptyTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// popupWindow隐藏时恢复1f透明度
				backgroundAlpha(1f);
			}
		});

		filterLstv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Row 0 is the "all courses" label: it sets an empty filter, which getClassBooks
				// leaves out of the request. Any other row sends its group text as coursetype.
				if (position == 0) {
					currentCoursetype = "";
					getClassBooks(null);
				} else {
					currentCoursetype = groups.get(position);
					getClassBooks(null);
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the opacity of only the book list and the bottom bar; the top bar is not
		// affected.
		contentLstv.setAlpha(bgAlpha);
		bottomLly.setAlpha(bgAlpha);
	}

	/**
	 * Adapter for the filter menu that shows one string per row. It inflates a fresh row each time
	 * and reports null items and id 0, so only positions carry meaning.
	 */
	public class GroupAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<String> list;

		public GroupAdapter(Context context, ArrayList<String> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context, R.layout.item_order_filter_list, null);
			TextView tv = (TextView) view.findViewById(R.id.item_order_filter_tv);
			tv.setText(list.get(position));
			return view;
		}
	}

	/*
	 * listview显示内容有两种：课程类别标题、具体教材
	 */
	public class ClassContentAdapter extends BaseAdapter {

		/**
		 * Holds the application context, which is used to inflate the replacement row in getView.
		 */
		private Context context = MyApplication.getContext();
		/**
		 * Maps each course type to its books, in the order getClassBooks added them.
		 */
		private Map<String, ArrayList<ClassBookBean>> classAdapterMap;
		/**
		 * Flat row list: a String is a group header and a ClassBookBean is a book row. A ListView
		 * position is an index into this list.
		 */
		private ArrayList titleAndBookList;// 总列表，包含所有的{课程名和书}
		private DisplayImageOptions options;// 对应的image
		private ArrayList courseTitlePosList;

		/**
		 * For each group it appends the header, then the books whose status is not "-1". If the
		 * group has any "-1" books, it appends the header again followed by those books. The same
		 * books are appended to bookList, so bookList is this row list without the headers.
		 * Example: {X:[A,C], Y:[B]} gives rows [X,A,C,Y,B] and bookList [A,C,B].
		 */
		public ClassContentAdapter(Map<String, ArrayList<ClassBookBean>> list) {
			classAdapterMap = list;
			titleAndBookList = new ArrayList<>();
			bookList = new ArrayList<>();
			for (String key : classAdapterMap.keySet()) {
				titleAndBookList.add(key);
				ArrayList<ClassBookBean> tempList = new ArrayList<>();
				for (ClassBookBean tempBean : classAdapterMap.get(key)) {
					if (tempBean.getISSTATUS().equals("-1")) {
						tempList.add(tempBean);
					} else {
						titleAndBookList.add(tempBean);
						bookList.add(tempBean);
					}
				}
				if (tempList != null && tempList.size() > 0) {
					titleAndBookList.add(key);
					for (ClassBookBean tempBean : tempList) {
						titleAndBookList.add(tempBean);
						bookList.add(tempBean);
					}
				}
			}
			// 初始化画图
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.teacher_list_image_3x)
					.showImageForEmptyUri(R.drawable.teacher_list_image_3x)
					.showImageOnFail(R.drawable.teacher_list_image_3x).cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).build();
		}

		@Override
		public int getCount() {
			// Adds up every group's size and then one header per group. This equals
			// titleAndBookList's size as long as no group holds a "-1" book, which holds for lists
			// built by getClassBooks.
			int itemCount = 0;
			Collection<ArrayList<ClassBookBean>> collection = classAdapterMap.values();
			ArrayList list = new ArrayList<>();
			list.addAll(collection);
			for (int i = 0; i < list.size(); i++) {
				itemCount += ((ArrayList) list.get(i)).size();
			}
			return itemCount + classAdapterMap.size();// 二维的数组，需要将所有{课程名、书名}计算在内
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
		public int getViewTypeCount() {
			// Type 0 is a header and type 1 is a book, so the ListView only recycles a row into a
			// row of the same kind.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return titleAndBookList.get(position) instanceof String ? 0 : 1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 1) {
				final ClassHolder holder;
				// Looks up the book row's child views once and keeps them as the view's tag for
				// reuse.
				if (convertView == null) {
					convertView = View.inflate(MyApplication.getContext(), R.layout.item_fragment_class_content, null);
					holder = new ClassHolder();
					holder.bookIcon = (ImageView) convertView.findViewById(R.id.fragment_class_content_item_book_iv);
					holder.selectLly = (LinearLayout) convertView.findViewById(R.id.fragment_class_item_select_lly);
					holder.selectCb = (CheckBox) convertView.findViewById(R.id.fragment_class_item_select_cb);
					holder.bookname = (TextView) convertView.findViewById(R.id.fragment_class_content_item_title_tv);
					holder.authorAndPub = (TextView) convertView
							.findViewById(R.id.fragment_class_content_item_author_tv);
					holder.price = (TextView) convertView.findViewById(R.id.fragment_class_content_item_price_tv);
					holder.isbn = (TextView) convertView.findViewById(R.id.fragment_class_content_item_isbn_tv);
					holder.courseName = (TextView) convertView.findViewById(R.id.fragment_class_content_item_major_tv);
					holder.likeCb = (CheckBox) convertView.findViewById(R.id.fragment_class_content_item_like_cb);
					// 收藏包围
					holder.likeLly = (LinearLayout) convertView.findViewById(R.id.fragment_class_content_item_like_lly);
					// 审核状态
					holder.status = (TextView) convertView.findViewById(R.id.fragment_class_content_item_check_state_tv);
					convertView.setTag(holder);
				} else {
					holder = (ClassHolder) convertView.getTag();
				}
				// Turns the row position into a bookList index, and every listener below works on
				// that index. With rows [X,A,C,Y,B], row 4 (book B) maps to index 2.
				final int checkboxPosition = bookList.indexOf(titleAndBookList.get(position));// 该book在记录的现在的位置
				final ClassHolder holder1 = holder;
				// If the heart is already checked, the tap asks whether to cancel the favourite.
				// Otherwise it posts a request to add the favourite.
				holder.likeLly.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						final ClassBookBean classBookBean = bookList.get(checkboxPosition);
						if (holder1.likeCb.isChecked()) {// 若要取消收藏
							showLikeDialog(holder1.likeCb, position, classBookBean);
						} else {
							String url = "https://www.campus-books.example/mhapp/appCollectionBook";
							String bookid = classBookBean.getBOOKID();
							RequestParams params = new RequestParams();
							params.put("userid", userId);
							params.put("bookid", bookid);
							HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers,
										byte[] responseBody) {
									try {
										String json = new String(responseBody, "UTF-8");
										Map<String, String> resultMap = new HashMap<>();
										resultMap = Json2MapUtil.toMap(json);
										// Checks characters 1 to 4 of the code against "0000". The
										// data text, with its first and last characters dropped,
										// is stored as FAVOURITEID so a later cancel can send it.
										String code = resultMap.get("code").toString().substring(1, 5);
										if (code.equals("0000")) {
											ToastUtil.showShortToast("收藏成功");
											String favouriteId = resultMap.get("data").toString().substring(1,
													resultMap.get("data").toString().length() - 1);
											Log.e("favouriteId", favouriteId);
											classBookBean.setFAVOURITEID(favouriteId);// 记录收藏id
											holder1.likeCb.setChecked(true);
										} else {
											ToastUtil.showShortToast("收藏失败");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers,
										byte[] responseBody, Throwable error) {
									ToastUtil.showShortToast("访问网络失败");
								}
							});
						}
					}
				});
				// Tapping the select area toggles the checkbox, which fires the change listener
				// below.
				holder.selectLly.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						holder1.selectCb.setChecked(!holder1.selectCb.isChecked());
					}
				});
				// The listener is replaced on every bind, and it must be in place before the
				// setChecked call further down. Otherwise a recycled row's old listener would
				// write this row's state into the previous row's index.
				holder.selectCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						itemCheckedList.set(checkboxPosition, isChecked);
						// Shows the "all selected" icon only when every flag is true.
						// isAllSellected itself is not updated here.
						if (itemCheckedList.contains(false)) {
							selectAllIv.setImageResource(R.drawable.list_wz_ico_2x);
						} else {
							selectAllIv.setImageResource(R.drawable.list_wxz_ico_2x);
						}

					}
				});
				// Opens the detail screen for books whose status is not "-1". It passes
				// classcanbuy=true only for status "2", along with the semester info and the two
				// ids. It records lastPosition so that onActivityResult can update this book.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!bookList.get(checkboxPosition).getISSTATUS().equals("-1")) {
							Intent intent = new Intent(ClassActivity.this, BookDetail1Activity.class);
							ClassBookBean classBookBean = bookList.get(checkboxPosition);
							boolean flag = false;
							if (classBookBean.getISSTATUS().equals("2")) {
								flag = true;
							}
							Bundle bundle = new Bundle();
							bundle.putBoolean("classcanbuy", flag);
							bundle.putBoolean("isFromSearch", true);
							bundle.putSerializable("recentSemesterInfoBean", recentSemesterInfoBean);
							bundle.putString("bookid", classBookBean.getBOOKID());
							bundle.putString("coursebookid", classBookBean.getCOURSEBOOKID());
							intent.putExtras(bundle);
							lastPosition = checkboxPosition;
							startActivityForResult(intent, 0);
						}
					}
				});
				final ClassBookBean tempBean = (ClassBookBean) titleAndBookList.get(position);
				String icon = tempBean.getICON();// icon
				// A relative icon path gets the site prefix; a full http(s) URL or null is left as
				// it is.
				if (icon != null && !icon.startsWith("http")) {
					icon = "https://www.campus-books.example/" + icon;
				}
				// A "-1" book gets a separate row layout that shows only its course name.
				if (tempBean.getISSTATUS().equals("-1")) {// 还没审核通过，将这些没审核通过的书重新布局展示
					convertView = View.inflate(context, R.layout.item_class_book_unpointed, null);
					TextView courseName = (TextView) convertView
							.findViewById(R.id.item_class_book_unpointed_courseName_tv);
					courseName.setText(tempBean.getCOURSENAME());
					holder.status.setText("未审核");
				} else {
					// Draws the checkbox from the selection list; with the listener already bound,
					// this writes the same value back.
					holder.selectCb.setChecked(itemCheckedList.get(checkboxPosition));
					ImageLoader.getInstance().displayImage(icon, holder.bookIcon, options);
					// Only status "2" shows the checkbox. Any other status hides it and blocks the
					// select area, and these are the same books add2Shopcar unchecks.
					if (tempBean.getISSTATUS().equals("2")) {
						holder.selectCb.setVisibility(View.VISIBLE);
						holder.selectLly.setClickable(true);
						holder.status.setText("审核完成");
					} else {// 审核中
						holder.selectCb.setVisibility(View.GONE);
						holder.selectLly.setClickable(false);
						holder.status.setText("审核中");
					}

					// Builds "AUTHOR 著/PUBLISHEDDATE/PUBLISHING", showing "--" in place of an
					// empty date.
					String auAndPub = tempBean.getAUTHOR() + " 著/"
							+ (tempBean.getPUBLISHEDDATE().equals("") ? "--" : tempBean.getPUBLISHEDDATE()) + "/"
							+ tempBean.getPUBLISHING();
					holder.authorAndPub.setText(auAndPub);
					holder.bookname.setText(tempBean.getBOOKNAME());
					holder.price.setText(tempBean.getPRICE());
					holder.isbn.setText(tempBean.getISBN());
					holder.courseName.setText(tempBean.getCOURSENAME());
					// A FAVOURITEID of "-1" means the book is not favourited.
					holder.likeCb.setChecked(tempBean.getFAVOURITEID().equals("-1") ? false : true);
				}
			} else {
				// Header rows reuse any type-0 view, and only their title text is set again.
				if (convertView == null) {
					convertView = View.inflate(MyApplication.getContext(), R.layout.item_class_course_title, null);
				}
				TextView tv = (TextView) convertView.findViewById(R.id.item_class_course_title_tv);
				tv.setText((String) titleAndBookList.get(position));

			}

			return convertView;
		}

		/**
		 * Caches the child views of a book row so they are found only once per inflated view.
		 */
		public class ClassHolder {
			ImageView bookIcon;
			LinearLayout selectLly;
			CheckBox selectCb;
			TextView bookname;
			TextView authorAndPub;
			TextView price;
			TextView isbn;
			TextView courseName;
			CheckBox likeCb;
			LinearLayout likeLly;
			TextView status;
		}
	}

	/**
	 * Confirms that the user wants to cancel a favourite. On confirmation it posts the stored
	 * FAVOURITEID. On a "0000" code it resets the id to "-1" and unchecks the heart. Choosing
	 * cancel sets the heart to checked.
	 */
	private void showLikeDialog(final CheckBox cb, final int pos, final ClassBookBean classBookBean) {
		new IOSAlertDialog(ClassActivity.this).builder().setTitle("提示").setMsg("是否取消收藏").setCancelable(false)
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = "https://www.campus-books.example/mhapp/appCancelCollection";
						RequestParams params = new RequestParams();
						params.put("favouriteid", classBookBean.getFAVOURITEID());// 数据中存了,就直接去取
						HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers,
									byte[] responseBody) {
								try {
									String json = new String(responseBody, "UTF-8");
									Map<String, String> resultMap = new HashMap<>();
									resultMap = Json2MapUtil.toMap(json);
									String code = resultMap.get("code").toString().substring(1, 5);
									if (code.equals("0000")) {
										ToastUtil.showShortToast("取消收藏成功");
										// 把bookList和原先的都置为默认
										classBookBean.setFAVOURITEID("-1");
										cb.setChecked(false);
									} else {
										ToastUtil.showShortToast("操作失败");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers,
									byte[] responseBody, Throwable error) {
								ToastUtil.showShortToast("访问网络失败");
							}

						});
					}
				}).setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						cb.setChecked(true);
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets a cart-count response that arrives after the screen is gone return early.
		shopCarBadgeView = null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The badge is created once per instance and attached to ll_badgeview_content. The count
		// is then refetched on every onStart, for example on returning from the cart screen.
		if (shopCarBadgeView == null) {
			shopCarBadgeView = new BadgeView(ClassActivity.this, ll_badgeview_content);
			shopCarBadgeView.setTextSize(10);
			shopCarBadgeView.setBadgeMargin(5, 5);
		}
		updateShopcarCount(); //更新购物车数量
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 更新购物车数量
	 */
	private void updateShopcarCount() {
		// POST请求
		RequestParams params = new RequestParams();
		// Reads the user id again from storage; this local variable hides the field of the same
		// name.
		String userId = StoreUtil.getStringValue(ClassActivity.this, "login_user_key");
		params.put("userid", userId);
		HttpUtil.post("https://www.campus-books.example/mhapp/appQryShoppingCartCount", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
				// Returns early if onDestroy has already run and the badge is gone.
				if (shopCarBadgeView == null) {// 界面已销毁
					return;
				}
				try {
					String json = new String(responseBody, "UTF-8");
					String code = JsonUtil.parseOne(json, "code");
					String msg = JsonUtil.parseOne(json, "msg");
					String strShoppingCarCount = JsonUtil.parseOne(json, "data");
					if ("0000".equals(code)) {
						shoppingCarCount = Integer.parseInt(strShoppingCarCount);
						// A count of 0 hides the badge; any other count is shown as text.
						if (shoppingCarCount == 0) {
							shopCarBadgeView.hide();
						} else {
							 shopCarBadgeView.setText(shoppingCarCount+"");
							 shopCarBadgeView.show();
						}
					} else {
						ToastUtil.showShortToast(msg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// Network failures are ignored, so the badge keeps its last state.
			@Override
			public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from the detail screen carries the book's new FAVOURITEID. It is written
		// into the book at lastPosition and the list is redrawn. Other result codes are ignored.
		switch (resultCode) {
		case 1:
			String favouriteId = data.getStringExtra("FAVOURITEID");
			bookList.get(lastPosition).setFAVOURITEID(favouriteId);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

}
