/*
 * Shows the signed-in user's book orders fetched from the server, in one of two modes picked by
 * the "unpayed" intent extra: a to-be-paid list with the filter bar hidden, or a full list that
 * can be narrowed by order status and semester through a drop-down popup. Each successful load
 * parses the JSON into two parallel lists, order headers in orderInfoBeans and the books of each
 * order in allOrderList, and both are indexed by the same list position. OrderAdapter, the row
 * click handler and onResume all read those two lists by that shared index. Popup choices write
 * the orderstatus or semesterid fields, and getOrders reads them when it builds the next request.
 * onRestart reloads the list, and onResume drops an order whose position another screen left in
 * Constant.cancelOrderPosition.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.OrderBean;
import com.evnoren.android.app.mhqc.bean.OrderInfoBean;
import com.evnoren.android.app.mhqc.bean.SemesterInfoBean;
import com.evnoren.android.app.mhqc.bean.ShopcarBean;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.ui.IOSAlertDialog;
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
import java.util.Map;

import org.json.JSONArray;

/**
 * The activity itself is the click listener for the title and filter bar views, and onClick
 * dispatches on the view id.
 */
public class OrderActivity extends Activity implements View.OnClickListener{

	/**
	 * Set once in initData from the "unpayed" intent extra. It decides whether onCreate and
	 * onRestart call getUnpayedOrders or getOrders.
	 */
	private boolean isUnpayedOrder;
	/** * 整个界面的listview*///内容展示 
	private ListView contentLstv;
	/** * 标题栏布局*///标题栏布局
	private RelativeLayout titleBarRly;
	/** * 筛选栏布局*///筛选栏布局 
	private LinearLayout filterBarLly;
	/** * 标题*///标题 
	private TextView titleTv;
	/** * 学期*///学期 
	private TextView allTermTv;
	/** * 状态*///状态 
	private TextView allStateTv; 
	/** * 返回键*///返回键
	private LinearLayout backLly; 
	/** * 右上角图片*///右上角图片
	private LinearLayout topRightLly; 
	/** * 加载 */
	private TextView loadingTv;
	/** * 加载 */
	private LinearLayout loadingLly;
	
	/** * 选择学期 */
	private RelativeLayout allTermsRly;
	/** * 选择状态 */
	private RelativeLayout allStatesRly;
	/** * 订单状态列表 */
	private ArrayList<String> stategroups;
	/** * 订单状态id列表 */
	private ArrayList<String> statusgroups;
	/** * 学期列表 */
	private ArrayList<String> termgroups;
	/** * 学期id列表 */
	private ArrayList<String> termIdGroups;
	/** * 弹出框 */
	private PopupWindow popupWindow;
	/** * 每个订单内的书籍列表 */
	private ArrayList<ArrayList<OrderBean>> allOrderList;
	/** * 订单列表 */
	private ArrayList<OrderInfoBean> orderInfoBeans;
	/** * 用户id */
	private String userid;
	/** * 学期id */
	private String semesterid;
	/** * 订单状态 */
	private String orderstatus;
	/** * 单位编码 */
	private String unitcode;
	
	/**
	 * Replaced by a new adapter on every successful load. onResume calls notifyDataSetChanged on
	 * it after removing a cancelled order.
	 */
	private OrderAdapter orderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because initData hides the filter bar, sets the title
		// and starts a load that changes the loading views. Listeners are attached last, once
		// every view field is set.
		setContentView(R.layout.activity_order);
		
		initView();
		initData();
		initListener();
	}
	
	@Override
	protected void onRestart() {
		// When the user comes back from another screen, the list is reloaded in the same mode and
		// with the current filter fields, so orders paid or changed elsewhere show their new
		// state.
		if (isUnpayedOrder){
			getUnpayedOrders();
		} else {
			getOrders();
		}
		super.onRestart();
	}
	/**
	 * 监听
	 */
	private void initListener() {
		backLly.setOnClickListener(this);
		allStatesRly.setOnClickListener(this);
		allTermsRly.setOnClickListener(this);
		topRightLly.setOnClickListener(this);
		
		// The clicked position indexes both allOrderList and orderInfoBeans, so it picks the books
		// and the header of the same order.
		contentLstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击进入订单详情
				Intent intent;
				// Each OrderBean of the order is copied into a ShopcarBean, the type the detail
				// screen receives under "confirmList".
				ArrayList<ShopcarBean> orderDetailBeans = new ArrayList<ShopcarBean>();
				for (int i = 0; i < allOrderList.get(position).size(); i++) {
					OrderBean orderBean = allOrderList.get(position).get(i);
					ShopcarBean bean = new ShopcarBean();
					bean.setBOOKNAME(orderBean.getProductname());
					bean.setPRICE(orderBean.getProductpice());
					bean.setPRODUCTNUM(orderBean.getProductnum());
					bean.setEARNESTMONEYAMOUNT(orderBean.getOrderearnestaccount());
					bean.setICON(orderBean.getICON());
					bean.setBOOKID(orderBean.getProductid());
					orderDetailBeans.add(bean);
				}
				// collecttype is derived from the status text. For example "待付定金" gives "1",
				// "已付全款" or "已付金付全款" gives "3", and any other status keeps "0".
				String orderStatus = orderInfoBeans.get(position).getOrderstatus();
				String collecttype = "0";
				if (orderStatus.equals("待付定金")) {
					collecttype = "1";
				} else if (orderStatus.equals("已付全款") || orderStatus.equals("已付金付全款")) {
					collecttype = "3";
				}
				intent = new Intent(OrderActivity.this, OrderDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("confirmList", orderDetailBeans);
				// The cast needs OrderInfoBean to implement Serializable, or it throws
				// ClassCastException at runtime.
				bundle.putSerializable("orderInfoBean", (Serializable) orderInfoBeans.get(position));
				bundle.putCharSequence("pay", orderInfoBeans.get(position).getPaymoney());
				bundle.putCharSequence("paystatus", orderStatus);
				bundle.putCharSequence("collecttype", collecttype);
				bundle.putCharSequence("orderearnestaccount", orderInfoBeans.get(position).getOrderearnestaccount());
				bundle.putBoolean("seeOrderDetail", true);
				// The list position is passed on together with the order data.
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}
	/**
	 * 初始化数据
	 */
	public void initData() {
		//初始化
		userid = StoreUtil.getStringValue(OrderActivity.this, "login_user_key");
		// unitcode is only sent by the semester request.
		unitcode = StoreUtil.getStringValue(OrderActivity.this, "login_user_unitcode");
		isUnpayedOrder = getIntent().getBooleanExtra("unpayed", false);
		// An empty string means no filter; getOrders leaves out a parameter whose value is empty.
		semesterid = "";
		orderstatus = "";
		stategroups = new ArrayList<String>();
		statusgroups = new ArrayList<String>();
		termgroups = new ArrayList<String>();
		termIdGroups = new ArrayList<String>();
		//先获取订单信息
		if (isUnpayedOrder){
			// In to-be-paid mode the filter bar is hidden, so neither filter popup can be opened.
			filterBarLly.setVisibility(View.GONE);
			titleTv.setText("待付款订单");
			getUnpayedOrders();
		} else {
			getOrders();
		}
		//初始化状态列表
		stategroups.add("全部状态");
		stategroups.add("未付款");
		stategroups.add("待付教材款");
		stategroups.add("已付全款");
		stategroups.add("已付定金全款");
		stategroups.add("已审核");
		// statusgroups runs parallel to stategroups, so index i of one is the code for label i of
		// the other. For example, picking position 3, "已付全款", sends orderstatus "2", and position
		// 0 sends "" so no status filter applies.
		statusgroups.add("");
		statusgroups.add("0");
		statusgroups.add("1");
		statusgroups.add("2");
		statusgroups.add("3");
		statusgroups.add("9");
	}
	/**
	 * 初始化界面
	 */
	private void initView() {
		titleTv = (TextView) findViewById(R.id.order_center_top_title_tv);
		allStateTv = (TextView) findViewById(R.id.order_center_allstate_tv);
		allTermTv = (TextView) findViewById(R.id.order_center_allterm_tv);
		loadingTv = (TextView) findViewById(R.id.order_center_loading_tv);
		loadingLly = (LinearLayout) findViewById(R.id.order_center_loading_lly);

		topRightLly = (LinearLayout) findViewById(R.id.order_center_top_right_lly);
		backLly = (LinearLayout) findViewById(R.id.order_center_back_lly);
		filterBarLly = (LinearLayout) findViewById(R.id.order_center_filterbar_lly);
		titleBarRly = (RelativeLayout) findViewById(R.id.order_center_titlebar_rly);
		allStatesRly = (RelativeLayout) findViewById(R.id.order_center_allstate_rly);
		allTermsRly = (RelativeLayout) findViewById(R.id.order_center_allterm_rly);
		
		contentLstv = (ListView) findViewById(R.id.order_center_content_lstv);
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// topRightLly is registered as well, but its id has no case here, so its clicks reach
		// default and do nothing.
		switch (v.getId()) {
		case R.id.order_center_back_lly:
			this.finish();
			break;
		case R.id.order_center_allterm_rly:
			// The tapped header turns highlighted, and the popup's dismiss listener turns it back
			// to gray.
			allTermTv.setTextColor(getResources().getColor(R.color.collect_book_price_text));
			// Semesters are fetched on the first term click only. Later clicks reuse the cached
			// termgroups.
			if (termgroups.isEmpty()){
				getSemesterInfo(v);
			}else{
				showWindow(v, termgroups);
			}
			break;
		case R.id.order_center_allstate_rly:
			allStateTv.setTextColor(getResources().getColor(R.color.collect_book_price_text));
			showWindow(v, stategroups);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取所有学期信息
	 * 
	 * @param v
	 */
	private void getSemesterInfo(final View v) {
		// The "所有学期" entry with id "" goes first, so position 0 clears the semester filter and the
		// two term lists stay index-aligned. Because it is added before the request returns,
		// termgroups is no longer empty after this call, whatever the response.
		termgroups.add("所有学期");
		termIdGroups.add("");
		String url = "https://www.bookshop.example/mhapp/appQrySemsterList";
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("isnow", "3");
		params.put("unitcode", unitcode);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String json = new String(responseBody, "UTF-8");
					Map<String, Object> semesterInfoMap = new HashMap<String, Object>();
					semesterInfoMap = Json2MapUtil.toMap(json);
					// The "data" value from the converted map is handled as its string form and
					// split by hand below, not parsed as a JSON array.
					String data = semesterInfoMap.get("data").toString();
					Log.e("data", data);
					if (data.substring(1, data.length() - 1) != null
							&& data.substring(1, data.length() - 1).length() > 0) {

						// 截取有效数据
						data = data.substring(2, data.length() - 1);
						// Worked trace for a value shaped like "[{a:1}, {b:2}]": substring(2,
						// len-1) gives "a:1}, {b:2}", and splitting on "{" gives "a:1}, " and
						// "b:2}". The first piece ends with a space, so its last two characters
						// are cut to "a:1}", and each piece then gets "{" put back in front.
						String[] semesterArray = data.split("\\{");
						for (int i = 0; i < semesterArray.length; i++) {
							// 如果以空格结尾提前截取
							if (semesterArray[i].endsWith(" ")) {
								semesterArray[i] = semesterArray[i].substring(0, semesterArray[i].length() - 2);
							}
							// 如果开头没有{就加上
							if (!semesterArray[i].startsWith("{")) {
								semesterArray[i] = "{" + semesterArray[i];
							}
							// 解析json数组
							SemesterInfoBean bean = JsonUtil.parse(semesterArray[i], SemesterInfoBean.class);

							// Name and id are added together so termgroups and termIdGroups keep
							// the same indexes.
							termgroups.add(bean.getSEMESTERNAME());
							termIdGroups.add(bean.getSEMESTERID());
						}
					}else {
						ToastUtil.showShortToast("没有往期信息");
					}
					
					// The popup opens even when no semesters came back. It then lists only the
					// "所有学期" entry.
					showWindow(v, termgroups);
				} catch (Exception e) {
					// A parse error is only printed, and no popup opens for that click.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On a network failure only a toast shows. The "所有学期" entry added above stays in
				// place.
				ToastUtil.showShortToast("访问网络失败");
			}
		});
		

	}
	
	/**获取列表
	 */
	private void getOrders() {
		//重置listview
		loadingLly.setVisibility(View.VISIBLE);
		// While loading, only the loading layout shows. The message text and the list stay hidden
		// until the response arrives.
		loadingTv.setVisibility(View.GONE);
		contentLstv.setVisibility(View.GONE);
		String url = "https://www.bookshop.example/mhapp/appQryMyOrder";
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("typecode", "000000");
		// The status and semester filters are added only when non-empty, so with both empty every
		// order is requested.
		if (orderstatus != null && orderstatus.length()>0){
			params.put("orderstatus", orderstatus);
		}
		if (semesterid != null && semesterid.length()>0){
			params.put("semesterid", semesterid);
		}
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Fresh lists are put in the fields as soon as the response arrives. The adapter,
				// the row click handler and onResume all read these fields.
				allOrderList = new ArrayList<ArrayList<OrderBean>>();
				orderInfoBeans = new ArrayList<OrderInfoBean>();
				try {
					String json = new String(responseBody, "UTF-8");
					Log.e("json", json);
					Map<String, Object> orderMap = new HashMap<String, Object>();
					orderMap = Json2MapUtil.toMap(json);
					String orderData = orderMap.get("data").toString();
					// A data string of length 2 or less, such as "[]", is treated as no orders.
					if (orderData != "\"\"" && orderData.length() > 2) {
						JSONArray array = new JSONArray(orderData);

						for (int i = 0; i < array.length(); i++) {
							// Each array element is read twice: once as the order header, and once
							// through a map to get its "list" array of books.
							OrderInfoBean orderInfoBean = JsonUtil.parse(array.get(i).toString(), 
									OrderInfoBean.class);
							orderInfoBeans.add(orderInfoBean);
							//订单列表信息
							String perOrderInfo = array.get(i).toString();
							//获取每条订单信息
							Map<String, Object> perOrderMap = new HashMap<String, Object>();
							perOrderMap = Json2MapUtil.toMap(perOrderInfo);
							String orderListText = perOrderMap.get("list")
									.toString();
							// 建立json数组
							JSONArray orderArray = new JSONArray(orderListText);
							ArrayList<OrderBean> orderList = new ArrayList<OrderBean>();
							for (int j = 0; j < orderArray.length(); j++) {
								// 每条订单内的书的信息
								String perBookInfo = orderArray.get(j).toString();
								OrderBean bean = JsonUtil.parse(perBookInfo, OrderBean.class);
								orderList.add(bean);
							}
							// Book lists are appended in the same loop step as the headers, so
							// index i in allOrderList belongs to header i in orderInfoBeans.
							allOrderList.add(orderList);
						}
						// A new adapter replaces the old one, so rows from the previous filter are
						// gone.
						orderAdapter = new OrderAdapter(OrderActivity.this,allOrderList);
						contentLstv.setAdapter(orderAdapter);
						loadingLly.setVisibility(View.GONE);
						loadingTv.setVisibility(View.GONE);
						contentLstv.setVisibility(View.VISIBLE);
					} else {
						// An empty adapter is installed so earlier rows are cleared, and the
						// message view is shown in place of the list.
						ToastUtil.showShortToast("没有符合该状态的订单");
						allOrderList.addAll(new ArrayList<ArrayList<OrderBean>>());
						orderAdapter = new OrderAdapter(OrderActivity.this,allOrderList);
						contentLstv.setAdapter(orderAdapter);
						
						loadingLly.setVisibility(View.GONE);
						loadingTv.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					// A parse error is only printed. The loading layout then stays visible,
					// because the code that hides it was skipped.
					e.printStackTrace();
				}
			}



			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the message view shows the load-failed text, and the list stays
				// hidden.
				loadingTv.setText("加载失败");
				loadingTv.setVisibility(View.VISIBLE);
				loadingLly.setVisibility(View.GONE);
			}

		});
	}
	
	/**
	 * Loads the to-be-paid orders. It works like getOrders but calls another endpoint, sends no
	 * status or semester filter, and parses the response the same way into the same two parallel
	 * lists.
	 */
	private void getUnpayedOrders() {
		//重置listview
		loadingLly.setVisibility(View.VISIBLE);
		loadingTv.setVisibility(View.GONE);
		contentLstv.setVisibility(View.GONE);
		String url = "https://www.bookshop.example/mhapp/appQryToBePaid";
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("typecode", "000000");
		Log.e("url", url);
		Log.e("url", params.toString());
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				allOrderList = new ArrayList<ArrayList<OrderBean>>();
				orderInfoBeans = new ArrayList<OrderInfoBean>();
				try {
					String json = new String(responseBody, "UTF-8");
					Log.e("json", json);
					Map<String, Object> orderMap = new HashMap<String, Object>();
					orderMap = Json2MapUtil.toMap(json);
					String orderData = orderMap.get("data").toString();
					// As in getOrders, a data string of two characters or fewer counts as no
					// orders.
					if (orderData != "\"\"" && orderData.length() > 2) {
						JSONArray array = new JSONArray(orderData);

						for (int i = 0; i < array.length(); i++) {
							OrderInfoBean orderInfoBean = JsonUtil.parse(array.get(i).toString(), 
									OrderInfoBean.class);
							orderInfoBeans.add(orderInfoBean);
							//订单列表信息
							String perOrderInfo = array.get(i).toString();
							//获取每条订单信息
							Map<String, Object> perOrderMap = new HashMap<String, Object>();
							perOrderMap = Json2MapUtil.toMap(perOrderInfo);
							String orderListText = perOrderMap.get("list")
									.toString();
							// 建立json数组
							JSONArray orderArray = new JSONArray(orderListText);
							ArrayList<OrderBean> orderList = new ArrayList<OrderBean>();
							for (int j = 0; j < orderArray.length(); j++) {
								// 每条订单内的书的信息
								String perBookInfo = orderArray.get(j).toString();
								OrderBean bean = JsonUtil.parse(perBookInfo, OrderBean.class);
								orderList.add(bean);
							}
							// Book lists stay index-aligned with orderInfoBeans, which the adapter
							// and the row click handler rely on.
							allOrderList.add(orderList);
						}
						orderAdapter = new OrderAdapter(OrderActivity.this,allOrderList);
						contentLstv.setAdapter(orderAdapter);
						loadingLly.setVisibility(View.GONE);
						loadingTv.setVisibility(View.GONE);
						contentLstv.setVisibility(View.VISIBLE);
					} else {
						ToastUtil.showShortToast("没有符合该状态的订单");
						// An empty adapter clears any earlier rows before the message view is
						// shown.
						allOrderList.addAll(new ArrayList<ArrayList<OrderBean>>());
						orderAdapter = new OrderAdapter(OrderActivity.this,allOrderList);
						contentLstv.setAdapter(orderAdapter);
						
						loadingLly.setVisibility(View.GONE);
						loadingTv.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				loadingTv.setText("加载失败");
				loadingTv.setVisibility(View.VISIBLE);
				loadingLly.setVisibility(View.GONE);
			}

		});
	}
	
	/**
	 * 弹出框
	 * @param parent
	 * @param groups
	 */
	private void showWindow(View parent, final ArrayList<String> groups) {  
		 LayoutInflater layoutInflater
         = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
        View view = layoutInflater.inflate(R.layout.order_filter_list, null);  
        //初始化
        TextView emptyTv = (TextView) view.findViewById(R.id.order_center_filter_empty_tv);
        ListView filterLstv = (ListView) view.findViewById(R.id.order_filter_list_lstv);
        
        GroupAdapter groupAdapter = new GroupAdapter(this, groups);
        filterLstv.setAdapter(groupAdapter);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);   
        // The popup is as wide as the default display and fills the height below the anchor.
        int popupWidth = windowManager.getDefaultDisplay().getWidth();  
        popupWindow = new PopupWindow(view, popupWidth, ViewGroup.LayoutParams.MATCH_PARENT);  
        // Focus, outside touches and a background drawable are set together so that touching
        // outside the popup, or pressing back, dismisses it.
        popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		int xPos = 0;
		int yPos = 0;

        // Offsets of zero place the popup directly under the tapped filter header.
        popupWindow.showAsDropDown(parent, xPos, yPos);
        //背景变暗
        backgroundAlpha(0.6f);
        //窗口关闭监听
  		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
  			@Override
  			public void onDismiss() {
  				// 恢复背景
  				backgroundAlpha(1.0f);
  				// Both header labels are set back to gray on dismiss, whichever one opened the
  				// popup.
  				allTermTv.setTextColor(getResources().getColor(R.color.order_dark_gray));
  				allStateTv.setTextColor(getResources().getColor(R.color.order_dark_gray));
  			}
  		});
  		
  		// Tapping the empty area of the popup layout closes the popup without changing any filter.
  		emptyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
                    popupWindow.dismiss();
				 }
			}
		});
			
		filterLstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {// 选择学期或者状态后重新加载订单列表
				// The state list is recognised by its "未付款" label; any other list is treated as
				// the semester list.
				if (groups.contains("未付款")){
					//选择状态
					orderstatus = statusgroups.get(position);
					getOrders();
					// The header label is set right after the asynchronous request starts, so it
					// changes before the new orders arrive.
					allStateTv.setText(groups.get(position));
				}else{
					//选择学期
					semesterid = termIdGroups.get(position);
					getOrders();
					allTermTv.setText(groups.get(position));
				}
				
                 // Dismissing runs the dismiss listener, which restores the list alpha and the
                 // header colours.
                 if( popupWindow != null) {
                     popupWindow.dismiss();
				 }
			}

		});
    }  
	
	/**
	 * Only the list view's alpha changes; the rest of the window is left as it is.
	 */
	public void backgroundAlpha(float bgAlpha) {
		
		contentLstv.setAlpha(bgAlpha);
	}
	
	/**
	 * 弹出框的listview适配器
	 */
	public class GroupAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<String> list;

		/**
		 * The list is kept by reference, so it is stategroups or termgroups itself.
		 */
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
			// getItem and getItemId return no data. The popup click handler uses the position
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call.
			View view = View.inflate(context, R.layout.item_order_filter_list,
					null);
			TextView tv = (TextView) view
					.findViewById(R.id.item_order_filter_tv);
			
			// A row is highlighted when its text equals either header's current label. For
			// example, after picking "已付全款", that row shows in the highlight colour the next time
			// the popup opens.
			if (list.get(position).equals(allStateTv.getText().toString())
					|| list.get(position).equals(allTermTv.getText().toString())) {
				tv.setTextColor(getResources().getColor(
						R.color.collect_book_price_text));
			}
			
			tv.setText(list.get(position));

			return view;
		}
	}
	
	
	/**
	 * Builds the order rows. The list it holds is the per-order book lists, while the header
	 * values (money, status, code) come from the activity's orderInfoBeans at the same position,
	 * so the two must stay index-aligned.
	 */
	public class OrderAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<ArrayList<OrderBean>> list;
		private DisplayImageOptions options; 

		public OrderAdapter(Context context, ArrayList<ArrayList<OrderBean>> list) {
			super();
			this.context = context;
			this.list = list;
			// One placeholder drawable is shown while loading, for an empty URI and on failure.
			// Images are cached in memory and on disk.
			options = new DisplayImageOptions.Builder()  
				.showImageOnLoading(R.drawable.teacher_list_image_3x) 
				.showImageForEmptyUri(R.drawable.teacher_list_image_3x)
				.showImageOnFail(R.drawable.teacher_list_image_3x)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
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
		public View getView( final int position, View convertView,  ViewGroup parent) {
			OrderHolder holder;
			// The usual holder pattern is used: a row's views are looked up once when it is
			// inflated, and reused views get them back from the tag.
			if (convertView == null) {
				convertView = View.inflate(MyApplication.getContext(), R.layout.item_order_center_content ,null);
				holder = new OrderHolder();
				
				holder.totalCount = (TextView) convertView.findViewById(R.id.item_order_center_total_count_tv);
				holder.goPay = (TextView) convertView.findViewById(R.id.item_order_center_go_pay_tv1);
				holder.productname = (TextView) convertView.findViewById(R.id.item_order_center_product_name);
				holder.productpice = (TextView) convertView.findViewById(R.id.item_order_center_product_price);
				holder.orderearnestaccount = (TextView) convertView.findViewById(R.id.item_order_center_book_earnest_account);
				holder.productnum = (TextView) convertView.findViewById(R.id.item_order_center_product_num);
				holder.ordercode = (TextView) convertView.findViewById(R.id.item_order_center_ordercode_tv);
				holder.totalPrice = (TextView) convertView.findViewById(R.id.item_order_center_total_price_tv);
				holder.havepay = (TextView) convertView.findViewById(R.id.item_order_center_have_pay_tv);
				holder.needpay = (TextView) convertView.findViewById(R.id.item_order_center_need_pay_tv);
				holder.needpayText = (TextView) convertView.findViewById(R.id.item_order_center_need_pay_text_tv);
				holder.orderstate = (TextView) convertView.findViewById(R.id.item_order_center_order_state_tv);
				holder.customName = (TextView) convertView.findViewById(R.id.item_order_center_custom_name_tv);
				holder.totalText = (TextView) convertView.findViewById(R.id.item_order_center_total_price_text_tv);
				holder.moreBookTv = (TextView) convertView.findViewById(R.id.item_order_center_content_some_more_tv);
				
				holder.bookIv = (ImageView) convertView.findViewById(R.id.item_order_center_content_book_iv);
				holder.book1Iv = (ImageView) convertView.findViewById(R.id.item_order_center_content_some_book1_iv);
				holder.book2Iv = (ImageView) convertView.findViewById(R.id.item_order_center_content_some_book2_iv);
				holder.book3Iv = (ImageView) convertView.findViewById(R.id.item_order_center_content_some_book3_iv);
				
				holder.itemContentLly = (LinearLayout) convertView.findViewById(R.id.item_order_center_content_some_lly);
				holder.itemContentRly = (RelativeLayout) convertView.findViewById(R.id.item_order_center_content_one_rly);
				
				convertView.setTag(holder);
			}else{
				holder = (OrderHolder) convertView.getTag();
			}
			// The sign of paymoney decides the pay button. Above 0 it pays if the order is within
			// its pay time, 0 shows a dialog naming the status, and below 0 shows the refund
			// notice.
			final double paymoney = Double.parseDouble(orderInfoBeans.get(position).getPaymoney());
			// The listener is set again on every bind, so a reused row acts on its current
			// position and not the one it was first made for.
			holder.goPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (paymoney>0.0){
						// Only when the pay-time check passes does it open PayActivity with the
						// amount and the order code. Otherwise a dialog explains that paying is
						// not possible now.
						if (orderInfoBeans.get(position).isBetweenPayTime()){
							//跳转到支付界面
							String ordercode = orderInfoBeans.get(position).getOrdercode();	
							Intent intent = new Intent(context, PayActivity.class);
							intent.putExtra("pay", orderInfoBeans.get(position).getPaymoney());
							intent.putExtra("ordercode", ordercode);
							startActivity(intent);
						}else{
							new IOSAlertDialog(OrderActivity.this).builder().setTitle("支付提示")
							.setMsg("该订单不在支付时间之内\n暂无法支付")
							.setCancelable(false)
							.setPositiveButton("我知道了", new View.OnClickListener() {
				
								@Override
								public void onClick(View v) {
									
								}
							}).show();
						}
						
						
					}  else if(paymoney==0.0){
						// A zero amount means nothing is owed. The dialog puts the order's status
						// text into its message.
						new IOSAlertDialog(OrderActivity.this).builder().setTitle("支付提示")
						.setMsg("该订单为" + orderInfoBeans.get(position).getOrderstatus()  +"订单\n无法支付")
						.setCancelable(false)
						.setPositiveButton("我知道了", new View.OnClickListener() {
			
							@Override
							public void onClick(View v) {
								
							}
						}).show();
					} else {
						// A negative amount is shown as an order waiting for a refund, so no
						// payment is needed.
						new IOSAlertDialog(OrderActivity.this).builder().setTitle("支付提示")
						.setMsg("该订单为待退款订单\n无需支付")
						.setCancelable(false)
						.setPositiveButton("我知道了", new View.OnClickListener() {
			
							@Override
							public void onClick(View v) {
								
							}
						}).show();
					}
				}
			});
			
			// The layout depends on the number of books: one book uses the single-book layout with
			// name, count, price and earnest amount; two or three books show that many covers;
			// more than three show three covers plus the "more" marker.
			if (list.get(position).size() == 1){//一本书
				//隐藏多图布局
				holder.itemContentRly.setVisibility(View.VISIBLE);
				holder.itemContentLly.setVisibility(View.GONE);
				String icon1 = list.get(position).get(0).getICON();
				// A relative icon path gets the site base address in front, a path starting with
				// "http" is used as is, and null is passed through so the empty-URI placeholder
				// shows.
				if (icon1 != null && !icon1.startsWith("http")) {
					icon1 = "https://www.bookshop.example/" + icon1;
				}
				ImageLoader.getInstance().displayImage(icon1, holder.bookIv, options);
				
				holder.productname.setText(list.get(position).get(0).getProductname());
				holder.productnum.setText(list.get(position).get(0).getProductnum());
				holder.productpice.setText(list.get(position).get(0).getProductpice());
				holder.orderearnestaccount.setText(list.get(position).get(0).getOrderearnestaccount());
			} else if (list.get(position).size() == 2) {//两本书
				//显示图片
				holder.itemContentRly.setVisibility(View.GONE);
				holder.itemContentLly.setVisibility(View.VISIBLE);
				// Visibility is set again each time because a reused row may have hidden views
				// from an order with a different book count.
				holder.book1Iv.setVisibility(View.VISIBLE);
				holder.book2Iv.setVisibility(View.VISIBLE);
				
				//加载图片
				String icon1 = list.get(position).get(0).getICON();
				if (icon1 != null && !icon1.startsWith("http")) {
					icon1 = "https://www.bookshop.example/" + icon1;
				}
				String icon2 = list.get(position).get(1).getICON();
				if (icon2 != null && !icon2.startsWith("http")) {
					icon2 = "https://www.bookshop.example/" + icon2;
				}
				ImageLoader.getInstance().displayImage(icon1, holder.book1Iv, options);
				ImageLoader.getInstance().displayImage(icon2, holder.book2Iv, options);
				// INVISIBLE, rather than GONE, keeps the third slot's space so the two covers stay
				// where they would be in a three-cover row.
				holder.book3Iv.setVisibility(View.INVISIBLE);
				holder.moreBookTv.setVisibility(View.INVISIBLE);
			} else if (list.get(position).size() == 3) {//三本书
				holder.itemContentRly.setVisibility(View.GONE);
				holder.itemContentLly.setVisibility(View.VISIBLE);
				holder.book1Iv.setVisibility(View.VISIBLE);
				holder.book2Iv.setVisibility(View.VISIBLE);
				holder.book3Iv.setVisibility(View.VISIBLE);
				//加载图片
				String icon1 = list.get(position).get(0).getICON();
				if (icon1!=null) {
					if ( !icon1.startsWith("http") ) {
						icon1 = "https://www.bookshop.example/" + icon1;
					}
				}
				String icon2 = list.get(position).get(1).getICON();
				if (icon2!=null) {
					if ( !icon2.startsWith("http") ) {
						icon2 = "https://www.bookshop.example/" + icon2;
					}
				}
				String icon3 = list.get(position).get(2).getICON();
				if (icon3!=null) {
					if ( !icon3.startsWith("http") ) {
						icon3 = "https://www.bookshop.example/" + icon3;
					}
				}
				ImageLoader.getInstance().displayImage(icon1, holder.book1Iv, options);
				ImageLoader.getInstance().displayImage(icon2, holder.book2Iv, options);
				ImageLoader.getInstance().displayImage(icon3, holder.book3Iv, options);
				holder.moreBookTv.setVisibility(View.INVISIBLE);
			} else {//三本以上的书
				holder.itemContentRly.setVisibility(View.GONE);
				holder.itemContentLly.setVisibility(View.VISIBLE);
				holder.book1Iv.setVisibility(View.VISIBLE);
				holder.book2Iv.setVisibility(View.VISIBLE);
				holder.book3Iv.setVisibility(View.VISIBLE);
				holder.moreBookTv.setVisibility(View.VISIBLE);
				//加载图片
				String icon1 = list.get(position).get(0).getICON();
				if (icon1!=null) {
					if ( !icon1.startsWith("http") ) {
						icon1 = "https://www.bookshop.example/" + icon1;
					}
				}
				String icon2 = list.get(position).get(1).getICON();
				if (icon2!=null) {
					if ( !icon2.startsWith("http") ) {
						icon2 = "https://www.bookshop.example/" + icon2;
					}
				}
				String icon3 = list.get(position).get(2).getICON();
				if (icon3!=null) {
					if ( !icon3.startsWith("http") ) {
						icon3 = "https://www.bookshop.example/" + icon3;
					}
				}
				ImageLoader.getInstance().displayImage(icon1, holder.book1Iv, options);
				ImageLoader.getInstance().displayImage(icon2, holder.book2Iv, options);
				ImageLoader.getInstance().displayImage(icon3, holder.book3Iv, options);
				
			}
			// The button looks active only under the same condition that lets a click open
			// PayActivity: an amount above 0 and within pay time.
			if (paymoney > 0.0 && orderInfoBeans.get(position).isBetweenPayTime()) {
				holder.goPay.setTextColor(getResources().getColor(R.color.collect_book_price_text));
				holder.goPay.setBackgroundResource(R.drawable.shape_order_gopay_orange);
			} else {
				holder.goPay.setTextColor(getResources().getColor(R.color.btn_gray));
				holder.goPay.setBackgroundResource(R.drawable.shape_textview_border);
			}
			// The total adds up each book's productnum. For example, quantities "2" and "3" show
			// "共5本".
			int bookCount = 0;
			for (int i = 0; i < list.get(position).size(); i++) {
				bookCount += Integer.parseInt(list.get(position).get(i).getProductnum());
			}
			// A negative amount is shown without its leading minus under the refund label. For
			// example "-12.50" shows as "待退：￥" with "12.50".
			if (Double.parseDouble(orderInfoBeans.get(position).getPaymoney())<0){
				holder.needpayText.setText("待退：￥");
				holder.needpay.setText(orderInfoBeans.get(position).getPaymoney().substring(1));
			}else{
				holder.needpay.setText(orderInfoBeans.get(position).getPaymoney());
				holder.needpayText.setText("待付：￥");
			}
			
			holder.orderstate.setText(orderInfoBeans.get(position).getOrderstatus());
			holder.totalPrice.setText(orderInfoBeans.get(position).getTotalmoney());
			holder.havepay.setText(orderInfoBeans.get(position).getHavepay());
			holder.ordercode.setText(orderInfoBeans.get(position).getOrdercode());
			holder.totalCount.setText("共" + bookCount + "本");
			return convertView;
			}
		}
	
	/**
	 * Holds a row's views, filled once in getView when the row is inflated and then stored as the
	 * row's tag.
	 */
	public class OrderHolder {
		public TextView productname;
		public TextView productpice;
		public TextView orderearnestaccount;
		public TextView productnum;
		public TextView ordercode;
		public TextView orderstate;
		public TextView goPay;
		public TextView judge;
		public TextView customName;
		public TextView totalPrice;
		public TextView totalText;
		public TextView havepay;
		public TextView needpay;
		public TextView needpayText;
		public TextView totalCount;
		public TextView moreBookTv;
		/**订单内只有一本书*/
		public ImageView bookIv;
		/**订单内左侧有三本大的书*/
		public ImageView book1Iv;
		/**订单内左侧有三本大的书*/
		public ImageView book2Iv;
		/**订单内左侧有三本大的书*/
		public ImageView book3Iv;
		/**图片只展示3本书*/
		public LinearLayout itemContentLly;
		/**图片只展示一本书*/
		public RelativeLayout itemContentRly;
	}
	
	@Override
	protected void onResume() {
		// onRestart has already sent a reload request by this point, and this removal acts on the
		// lists as they are until that response replaces them.
		super.onResume();
		//移除已取消的订单
		if (Constant.cancelOrderPosition != -1) {
			allOrderList.remove(Constant.cancelOrderPosition);
			orderInfoBeans.remove(Constant.cancelOrderPosition);
			orderAdapter.notifyDataSetChanged();
			Constant.cancelOrderPosition = -1;
		}
	}
}
