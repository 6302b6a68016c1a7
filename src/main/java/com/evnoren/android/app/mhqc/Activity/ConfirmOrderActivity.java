/*
 * Shows a cart for the user to confirm as a new order, or the details of an existing order, and
 * then submits, pays for or cancels it. onCreate runs initView, initData and initListener in that
 * order. initData fills the looked-up views from the launching intent, and the listeners read
 * fields such as userid that initData sets. In new-order mode, ticking delivery fetches or picks
 * an address, and pickOrder posts the cart and opens PayActivity with the returned order code.
 * addressBean and isAddressSelected are shared by the address fetch, onActivityResult and
 * pickOrder, while isDataLoaded blocks a second submit while one is pending.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.OrderInfoBean;
import com.evnoren.android.app.mhqc.bean.ResultAddressBean;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

public class ConfirmOrderActivity extends Activity implements View.OnClickListener{

	private LinearLayout dispatchLly;
	private LinearLayout addressLly;
	private LinearLayout backLly;
	private Button cancelBtn;
	private Button pointBtn;
	private CheckBox dispatchCb;
	private LinearLayout firstLineLly;
	private ArrayList<ShopcarBean> confirmList;
	private LinearLayout contentLly;
	/**
	 * Whether the second and later item rows are currently expanded; fillContent's toggle row
	 * flips it on each tap.
	 */
	private boolean isContentOpen;
	private TextView addAddressTv;
	private TextView needPayTv;
	private TextView havePayedTv;
	private TextView name;
	private TextView tel;
	private TextView address;
	/**
	 * Delivery address used in the order's receive info; set either by the default-address request
	 * or by AddressActivity's result.
	 */
	private ResultAddressBean.Address addressBean;
	private Context context;
	private DisplayImageOptions options;
	private TextView totalPrice;
	private TextView earnest;
	private TextView carriage;
	private TextView shouldPay;
	private TextView shouldPayText;
	private LinearLayout shouldPayLly;
	private RelativeLayout payedRly;
	private RelativeLayout earnestRly;
	private RelativeLayout carriageRly;
	private LinearLayout havePayedLly;
	private TextView titleTv;
	private OrderInfoBean orderInfoBean;
	private String userid;
	private String unitcode;
	/**
	 * Becomes true once addressBean holds an address, so later ticks of the delivery box show it
	 * without another request and pickOrder can submit with delivery.
	 */
	private boolean isAddressSelected = false;
	/**
	 * Running sums over confirmList built in initData: the price after the student rate, and the
	 * earnest money, both unrounded.
	 */
	private double almostPrice = 0;
	private double allEarnest;
	/**
	 * True when the screen shows an existing order rather than a new cart; it switches back
	 * handling, address taps and pickOrder to their read-only or pay-only paths.
	 */
	private boolean seeOrderDetail;
	private String ordercode;
	private String pay;
	private LinearLayout ll_comfirmorder_bottom;
	private boolean isBetweenPayTime;
	private String paystatus;
	private String orderearnestaccount;
	private boolean canbuy;
	private boolean candispatch;
	private String collecttype;
	/**
	 * Acts as a busy flag: false during onCreate and while an order request is in flight, so
	 * pickOrder refuses taps until it is true again.
	 */
	private boolean isDataLoaded;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		context = MyApplication.getContext();
		// The flag stays false until all three init steps finish, so a pickOrder tap during setup
		// is turned away.
		isDataLoaded = false;
		isContentOpen = false;
		
		initView();
		initData();
		initListener();
		isDataLoaded = true;
	}

	public void initView(){
		havePayedTv = (TextView) findViewById(R.id.confirm_order_have_payed_tv);
		needPayTv = (TextView) findViewById(R.id.confirm_order_need_pay_tv);
		addAddressTv = (TextView) findViewById(R.id.confirm_order_add_address_tv);
		titleTv = (TextView) findViewById(R.id.confirm_order_top_title_tv);
		
		name = (TextView) findViewById(R.id.confirm_order_name);
		tel = (TextView) findViewById(R.id.confirm_order_phonenumber);
		address = (TextView) findViewById(R.id.confirm_order_address);
		totalPrice = (TextView) findViewById(R.id.confirm_order_total_price_tv);
		earnest = (TextView) findViewById(R.id.confirm_order_earnest_tv);
		carriage = (TextView) findViewById(R.id.confirm_order_carriage_tv);
		shouldPayText = (TextView) findViewById(R.id.confirm_order_should_pay_text_tv);
		shouldPay = (TextView) findViewById(R.id.confirm_order_should_pay_tv);
		shouldPayLly = (LinearLayout) findViewById(R.id.confirm_order_should_pay_text_lly);
		havePayedLly = (LinearLayout) findViewById(R.id.confirm_order_have_payed_text_lly);
		
		backLly = (LinearLayout) findViewById(R.id.confirm_order_top_back);
		firstLineLly = (LinearLayout) findViewById(R.id.confirm_order_firstline_lly);
		dispatchLly = (LinearLayout) findViewById(R.id.confirm_order_necessity_dispatch_lly);
		dispatchCb = (CheckBox) findViewById(R.id.confirm_order_necessity_diapatch_cb);
		addressLly = (LinearLayout) findViewById(R.id.confirm_order_address_lly);
		contentLly = (LinearLayout) findViewById(R.id.confirm_order_content_lly);
		
		payedRly = (RelativeLayout) findViewById(R.id.confirm_order_payed_text_rly);
		earnestRly = (RelativeLayout) findViewById(R.id.confirm_order_earnest_rly);
		carriageRly = (RelativeLayout) findViewById(R.id.confirm_order_carriage_rly);
		pointBtn = (Button) findViewById(R.id.confirm_order_point_btn);
		ll_comfirmorder_bottom = (LinearLayout) findViewById(R.id.ll_comfirmorder_bottom);
		carriageRly.setVisibility(View.GONE);
		addressLly.setVisibility(View.GONE);
	}
	
	public void initData(){
		// Both values are read from local storage under the login keys and are sent with the
		// address and order requests.
		userid = StoreUtil.getStringValue(this, "login_user_key");
		unitcode = StoreUtil.getStringValue(this, "login_user_unitcode");
		ordercode = "";
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.teacher_list_image_3x)
		.showImageForEmptyUri(R.drawable.teacher_list_image_3x)
		.showImageOnFail(R.drawable.teacher_list_image_3x)
		.cacheInMemory(true)  //设置下载的图片放在内存中缓存起来
		.cacheOnDisk(true)   //设置图片下载到磁盘中缓存起来
		.considerExifParams(true)
        .build();
		
		Intent intent = getIntent();
		confirmList = (ArrayList<ShopcarBean>) intent.getSerializableExtra("confirmList");
		// The caller must supply pay, paystatus, orderearnestaccount and collecttype, because
		// calling toString on a missing extra throws here.
		pay = intent.getCharSequenceExtra("pay").toString();
		paystatus = intent.getCharSequenceExtra("paystatus").toString();
		orderearnestaccount = intent.getCharSequenceExtra("orderearnestaccount").toString();
		collecttype = intent.getCharSequenceExtra("collecttype").toString();
		canbuy = intent.getBooleanExtra("buy", false);
		candispatch = true;
		// In detail mode the intent must also carry an OrderInfoBean, since its fields are read
		// without a null check below.
		seeOrderDetail = intent.getBooleanExtra("seeOrderDetail", false);
		needPayTv.setText(pay);
		if(seeOrderDetail){
			payedRly.setVisibility(View.VISIBLE);
			shouldPayLly.setVisibility(View.INVISIBLE);
			orderInfoBean = (OrderInfoBean) intent.getSerializableExtra("orderInfoBean");
			ordercode = orderInfoBean.getOrdercode();
			titleTv.setText(orderInfoBean.getOrderstatus());
			pointBtn.setText("去支付");
			isBetweenPayTime = orderInfoBean.isBetweenPayTime();
			// An order whose status equals the "已审核" text loses its whole bottom bar, so neither
			// pay nor cancel is offered.
			if(orderInfoBean.getOrderstatus().equals("已审核")){
				ll_comfirmorder_bottom.setVisibility(View.GONE);	
			}
			// Outside the pay window, the warning dialog appears at once and the pay button is
			// greyed. pickOrder checks isBetweenPayTime again, so the greyed button does nothing.
			if(!isBetweenPayTime){
				showCannotBuyDia();
				pointBtn.setBackgroundColor(getResources().getColor(R.color.order_light_gray));
			}
			// Paymoney must be numeric text. A zero or negative amount only greys the button, and
			// pickOrder skips payment for it.
			if(Double.parseDouble(orderInfoBean.getPaymoney())<=0){
				pointBtn.setBackgroundColor(getResources().getColor(R.color.order_light_gray));
			}
			if(orderInfoBean.getStatus().equals("0")){
				cancelBtn.setVisibility(View.VISIBLE);
				cancelBtn.setClickable(true);		
			}
			// When nothing has been paid yet, the "already paid" row is hidden. Either way, the
			// amount still due comes from paymoney and not from the pay extra.
			if(Double.parseDouble(orderInfoBean.getHavepay().toString()) ==0){
				havePayedLly.setVisibility(View.GONE);
				needPayTv.setText(orderInfoBean.getPaymoney());
			}else{
				havePayedLly.setVisibility(View.VISIBLE);
				havePayedTv.setText(orderInfoBean.getHavepay());
				needPayTv.setText(orderInfoBean.getPaymoney());
			}
				dispatchLly.setVisibility(View.GONE);
				
			// Only the stored username is written to the name field here, so the phone and address
			// views keep their layout text in detail mode.
			if((orderInfoBean.getOrderreceiveinfo()!=null)&&(orderInfoBean.getOrderreceiveinfo().length()>0)){
				addressLly.setVisibility(View.VISIBLE);
				name.setText(orderInfoBean.getUsername());
				carriageRly.setVisibility(View.VISIBLE);
			}else{
				addressLly.setVisibility(View.GONE);
			}
		}
		Log.e("paystatus", paystatus);
		shouldPayText.setText(paystatus);
		shouldPay.setText("￥"+pay);
		// Each line adds price × quantity × student rate, and earnest × quantity. For PRICE
		// "20.00", PRODUCTNUM "3" and STUDENTRATE "0.8", the line adds 48.0 to almostPrice, and
		// EARNESTMONEYAMOUNT "5" adds 15.0 to allEarnest. Every field must parse as a number, or a
		// NumberFormatException stops initData here.
		for(int i = 0;i < confirmList.size();i++){
			double singlePrice = Double.parseDouble(confirmList.get(i).getPRICE())*Integer.parseInt(confirmList.get(i).getPRODUCTNUM())*Double.parseDouble(confirmList.get(i).getSTUDENTRATE());
			double singleEarnest = Double.parseDouble(confirmList.get(i).getEARNESTMONEYAMOUNT())*Integer.parseInt(confirmList.get(i).getPRODUCTNUM());
			almostPrice = almostPrice+singlePrice;
			allEarnest = allEarnest+singleEarnest;
		}
		// The sums are rounded half-up to two decimals before display. For example, 47.996 becomes
		// 48.00, and its doubleValue prints as "￥48.0" because the double keeps no trailing zeros.
		BigDecimal priceDecimal = new BigDecimal(almostPrice);
		BigDecimal   earnestDecimal = new BigDecimal(allEarnest);
		double price = priceDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		double earnestmoney = earnestDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		totalPrice.setText("￥"+price);
		earnest.setText("￥"+earnestmoney);
		fillContent(confirmList);
		
	}
	
	public void initListener(){
		backLly.setOnClickListener(this);
		dispatchLly.setOnClickListener(this);
		addressLly.setOnClickListener(this);
		addAddressTv.setOnClickListener(this);
		dispatchCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ticking the box reveals the carriage row and an address. A remembered address is
				// shown directly; otherwise the user's address with isuse 1 is requested.
				if(isChecked){
					if(isAddressSelected){
						addressLly.setVisibility(View.VISIBLE);
					}else{
						String url = "https://www.store.example/mhapp/appUserAdress";   
						RequestParams params = new RequestParams();
						params.put("userid", userid);			
				    	params.put("isuse", "1");
				    	HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								try {
									String json = new String(responseBody, "UTF-8");
									Log.e("json", json);
									Map< String,Object> data = Json2MapUtil.toMap(json);
									// strip the enclosing brackets of the returned array
									String strdata = data.get("data").toString().substring(1, data.get("data").toString().length()-1);
									if((strdata!=null)&&(strdata.length()>0)){
										addressBean = JsonUtil.parse(strdata, ResultAddressBean.Address.class);
							    		isAddressSelected = true;
							    		showAddress(addressBean);
										addressLly.setVisibility(View.VISIBLE);									
									}else{
										addAddressTv.setVisibility(View.VISIBLE);
									}
								} catch (Exception e) {
									// Any parse error is only printed, so the address row stays
									// hidden and the add-address link is not shown either.
									e.printStackTrace();
								}
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								ToastUtil.showShortToast("连接服务器失败");
								addAddressTv.setVisibility(View.VISIBLE);
							}
						});
					}
					carriageRly.setVisibility(View.VISIBLE);
				}
				else{
					// Unticking hides the address views but keeps addressBean and
					// isAddressSelected, so ticking again shows the same address without a
					// request.
					addressLly.setVisibility(View.GONE);
					addAddressTv.setVisibility(View.GONE);
					carriageRly.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.confirm_order_top_back:
			// A new order asks before leaving, because finishing discards the unsaved cart
			// confirmation. A detail view closes at once.
			if(seeOrderDetail){
				ConfirmOrderActivity.this.finish();
			}else{
				new IOSAlertDialog(this).builder().setTitle("提示").setMsg("放弃此次订单").setCancelable(false)
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ConfirmOrderActivity.this.finish();
							}
						}).setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();			
			}
			break;
		case R.id.confirm_order_necessity_dispatch_lly:	
			if(candispatch){
				// Flipping the box fires the checked-change listener from initListener, so tapping
				// the row has the same effect as tapping the box.
				dispatchCb.setChecked(dispatchCb.isChecked()?false:true);
			}else{
				ToastUtil.showShortToast("当前订单不支持配送");
			}
			break;
		case R.id.confirm_order_add_address_tv:
			Intent address = new Intent(this,AddressActivity.class);
			address.putExtra("confirmorder", true);
			// Both address launches use request code 0. onActivityResult ignores the code and only
			// checks for RESULT_OK.
			startActivityForResult(address, 0);
			break;
		case R.id.confirm_order_address_lly:
			// In detail mode the address row is display-only, so taps on it do nothing.
			if(!seeOrderDetail){
				Intent selectAddress = new Intent(this,AddressActivity.class);
				selectAddress.putExtra("confirmorder", true);
				startActivityForResult(selectAddress, 0);
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 捕捉返回事件按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In detail mode, finish runs and the key then still falls through to the default
			// handling.
			if(seeOrderDetail){
				finish();
			}else{
				new IOSAlertDialog(this).builder().setTitle("提示").setMsg("放弃此次订单").setCancelable(false)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
				// Returning true consumes the back key, so the activity stays open until the
				// dialog's confirm button finishes it.
				return true;
			}
		}		
		return super.onKeyDown(keyCode, event);
	}	
	/**
	 * Showing happens only when isOpen is false. Passing true changes no visibility at all.
	 */
	public void hideOrShowViews(Boolean isOpen){
		if(!isOpen){
			dispatchLly.setVisibility(View.VISIBLE);
			addressLly.setVisibility(View.VISIBLE);
			earnestRly.setVisibility(View.VISIBLE);
			carriageRly.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Each item gets an inflated row with its count, title, unit price, earnest and cover image.
	 * Icon paths that do not start with "http" are joined to the store's base address before
	 * loading.
	 */
	public void fillContent(final ArrayList<ShopcarBean> contentList){
		for(int i=0;i<contentList.size();i++){
			View inflateView = View.inflate(context, R.layout.item_confirm_order, null);
			contentLly.addView(inflateView);
			TextView bookNumTv = (TextView) inflateView.findViewById(R.id.item_confirm_book_num);
			TextView bookTitleTv = (TextView) inflateView.findViewById(R.id.item_confirm_book_title);
			TextView bookEarnestTv = (TextView) inflateView.findViewById(R.id.item_confirm_book_earnest);
			TextView bookPerPriceTv = (TextView) inflateView.findViewById(R.id.item_confirm_book_perprice);
			ImageView bookIv = (ImageView) inflateView.findViewById(R.id.item_confirm_book_iv);
			bookNumTv.setText(contentList.get(i).getPRODUCTNUM());
			bookTitleTv.setText(contentList.get(i).getBOOKNAME());
			bookPerPriceTv.setText(contentList.get(i).getPRICE());
			bookEarnestTv.setText(contentList.get(i).getEARNESTMONEYAMOUNT());
			String url = contentList.get(i).getICON();
			if((url!=null)&&(!url.startsWith("http"))){
				url = "https://www.store.example/"+url;
			}
			ImageLoader.getInstance().displayImage(url, bookIv,options);
		}
		// With two or more items, only the first row stays visible and a toggle row is appended
		// after the item rows. The loops hide rows by child index, so the item rows must be the
		// first children of contentLly. For three items, children 1 and 2 are hidden and the
		// toggle row reads "展开剩下2个商品".
		if(contentList.size()>=2){
			for(int i=1;i<contentList.size();i++){
				contentLly.getChildAt(i).setVisibility(View.GONE);
			}
			View inflateView = View.inflate(context, R.layout.confirm_order_otheritems, null);			
			contentLly.addView(inflateView);	
			final TextView tv = (TextView) inflateView.findViewById(R.id.confirm_order_content_other_tv);
			tv.setText("展开剩下"+(contentList.size()-1)+"个商品");	
			inflateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isContentOpen){
						for(int i=1;i<contentList.size();i++){
							contentLly.getChildAt(i).setVisibility(View.GONE);
						}
						tv.setText("展开剩下"+(contentList.size()-1)+"个商品");
					}else{
						for(int i=1;i<contentList.size();i++){
							contentLly.getChildAt(i).setVisibility(View.VISIBLE);
						}
						tv.setText("收起多个商品");
					}
					// The flag flips after the rows are updated, so the next tap takes the other
					// branch.
					isContentOpen = !isContentOpen?true:false;
				}
			});
		}
	}
	
	public void pickOrder(View v){
		if(isDataLoaded){
			if(seeOrderDetail){
				if(isBetweenPayTime){
					// Detail-mode payment forwards the pay extra from the launching intent
					// together with the bean's order code. Nothing happens when paymoney is zero
					// or less, or when the time is outside the pay window.
					if(Double.parseDouble(orderInfoBean.getPaymoney())>0){
						String ordercode = orderInfoBean.getOrdercode();
						Intent payIntent = new Intent(context,PayActivity.class);
						payIntent.putExtra("pay", pay);
						payIntent.putExtra("ordercode", ordercode);
						startActivity(payIntent);
					}
				}
			}else{
				if(canbuy){
					
					String url = "https://www.store.example/mhapp/appUserOrder";   
				    String coursebooks = null;
				    // Builds a bracketed list of item objects with unquoted keys, where only
				    // productid is quoted. Two items give
				    // "[{productid:\"A1\",productnum:2,...},{...}]". An empty confirmList leaves
				    // coursebooks null, which then yields "null]".
				    for(int i=0;i<confirmList.size();i++){
				    	String singleBookInfo =  "{productid:\""+confirmList.get(i).getPRODUCTID()+"\",productnum:"+confirmList.get(i).getPRODUCTNUM()+",producttype:"+confirmList.get(i).getPRODUCTTYPE()+",shopingcarid:"+confirmList.get(i).getSHOPINGCARID()+"}";
				    	if((coursebooks!=null)&&(coursebooks.length()>0)){
				    		coursebooks = coursebooks+","+singleBookInfo;
				    	}else{
				    		coursebooks = "["+singleBookInfo;
				    	}
				    }
				    coursebooks = coursebooks+"]";
				    RequestParams params = new RequestParams();
			    	params.put("userid", userid);
			    	params.put("unitcode", unitcode);
			    	params.put("coursebooks", coursebooks);
			    	Log.e("userid",userid);
			    	Log.e("unitcode",unitcode);
			    	Log.e("coursebooks",coursebooks);
			    	// Delivery requires a chosen address. Without one the method returns before
			    	// the busy flag is cleared, so the user can retry at once.
			    	if(dispatchCb.isChecked()){
						if(isAddressSelected){
							// Receive info is the receiver, address and phone joined by commas, in
							// that order.
							String orderreceiveinfo = addressBean.getReceiver()+","+addressBean.getAddress()+","+addressBean.getReceivertel();
							params.put("orderreceiveinfo", orderreceiveinfo);
						}else{
							ToastUtil.showShortToast("请选择配送地址");
							return;
						}
					}    
			    	Log.e("url", ""+params);
			    	// Cleared just before posting, and restored in both callbacks, so repeated
			    	// taps during the request only show the "too fast" toast.
			    	isDataLoaded = false;
					HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] header, byte[] body) {
							isDataLoaded = true;
							try {
								String json = new String(body, "UTF-8");
								Log.e("json", json);
								Map<String, Object> data = Json2MapUtil.toMap(json);
								// The map's values keep their JSON quoting, which is why the
								// success code is compared with the quotes included and the order
								// code has its quotes removed below.
								if(data.get("code").toString().equals("\"0000\"")){
									String dataStr = data.get("data").toString();
						    		Map<String, Object> orderInfo = Json2MapUtil.toMap(dataStr);
					    			String pay = orderInfo.get("pay").toString();
					    			String ordercode = orderInfo.get("ordercode").toString().replace("\"","");
									Intent payIntent = new Intent(context,PayActivity.class);
									payIntent.putExtra("ordercode", ordercode);
									payIntent.putExtra("pay", pay);
									startActivity(payIntent);
									// This screen closes after PayActivity starts, so going back
									// from payment does not return to the confirmation.
									ConfirmOrderActivity.this.finish();
								}else{
									ToastUtil.showShortToast(data.get("msg").toString());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							isDataLoaded = true;
							Log.e("fail", "fail");
							ToastUtil.showShortToast("访问失败");
						}
					});
				}else{
					// canbuy comes from the "buy" extra. When it is false, no order request is
					// made.
					ToastUtil.showShortToast("已超出支付时间，无法支付");
				}
			} 
		}else{
			ToastUtil.showShortToast("点击过快，请稍候");
		}	
	}
	
	public void cancelOrder(View v){
		String url = "https://www.store.example/mhapp/appCancelOrder";   
		RequestParams params = new RequestParams();
		// ordercode is empty unless detail mode set it from the order bean in initData.
		params.put("ordercode", ordercode);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody, "UTF-8");
					Map< String,Object> data = Json2MapUtil.toMap(json);
					// substring(1, 5) takes the four characters inside the quoted code, so
					// "\"0000\"" yields "0000".
					if(data.get("code").toString().substring(1, 5).equals("0000")){
						ToastUtil.showShortToast("取消订单成功");
						ll_comfirmorder_bottom.setVisibility(View.GONE);
						
						// The list position from the launching intent, or -1 when absent, is
						// stored in the static Constant.cancelOrderPosition. That value outlives
						// this activity.
						int position = getIntent().getIntExtra("position", -1);
						Constant.cancelOrderPosition = position;
					}else{
						String msg = data.get("msg").toString();
						// The message has its surrounding quote characters cut off before display.
						ToastUtil.showShortToast(msg.substring(1, msg.length()-1));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showShortToast("连接服务器失败");
			}
		});		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result changes state. It replaces the address, marks it selected and
		// swaps the add link for the address row.
		switch(resultCode){
		case RESULT_OK:
			// The result intent must carry a bundle named "bundle" holding the address under
			// "address".
			addressBean = (ResultAddressBean.Address) data.getBundleExtra("bundle").getSerializable("address");
			isAddressSelected = true;
			showAddress(addressBean);
			addAddressTv.setVisibility(View.GONE);
			addressLly.setVisibility(View.VISIBLE);
			break;
		} 
	}
	
    private void showAddress(ResultAddressBean.Address add){
    	address.setText(add.getAddress());
    	tel.setText(add.getReceivertel());
    	name.setText(add.getReceiver());
    }
    
    /**
     * Shown from initData when the order is outside its pay window. Its confirm button only closes
     * the dialog.
     */
    private void showCannotBuyDia(){   
		IOSAlertDialog iosAlertDialog =  new IOSAlertDialog(this);	
		iosAlertDialog.builder().setTitle("提示")
								.setMsg("当前订单不在支付时间内\n暂无法支付")
								.setCancelable(true)
								.setPositiveButton("确定", new View.OnClickListener() {						
									@Override
									public void onClick(View v) {
									}
								})
								.show();	
    }

	
	
}
