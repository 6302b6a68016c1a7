/*
 * Shows the list of chosen cart items with their price and earnest totals, in one of two modes set
 * by the "seeOrderDetail" extra. In detail mode it shows an existing order's status, paid and due
 * amounts, order code, time and receiver, and can send a cancel request. In confirm mode it
 * submits the items as a new order and moves to PayActivity. onCreate runs initView, initData and
 * initListener in that order, and initData needs the views already found. The isDataLoaded flag
 * blocks a second submit while a request is in flight.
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
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

/**
 * 选择完商品确认页面
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Items read from the "confirmList" extra. They feed the totals, the rows in contentLly and
     * the coursebooks payload that pickOrder sends.
     */
    private ArrayList<ShopcarBean> confirmList;

    /**
     * 显示实付，应付金额相关
     */
    private TextView havePayedTv, needPayTv, needPayText, titleTv, carriage;
    private RelativeLayout carriageRly;
    private LinearLayout havePayedLly;
    /**
     * Made visible only when the order's status is "0" in detail mode.
     */
    private Button cancelBtn;

    /**
     * contentLly:内容LinearLyout
     * ll_comfirmorder_bottom：底部LinearLayout
     */
    private LinearLayout contentLly;
    /**
     * Bottom bar holding the pay and cancel buttons. It is hidden when the order status is "已审核"
     * or after a cancel succeeds.
     */
    private LinearLayout ll_comfirmorder_bottom;

    /**
     * options:ImageLoader相关配置
     */
    private DisplayImageOptions options;

    /**
     * 收货人、收货电话、收货地址
     */
    private TextView name, tel, address;
    private TextView orderNum;
    /**
     * The only view registered in initListener, so it is the only id onClick handles.
     */
    private LinearLayout backLly;

    /**
     * 订单信息相关属性
     */
    private TextView totalPrice, earnest, time;
    /**
     * Labelled "去支付" in detail mode. Greying its background does not disable it, so pickOrder
     * repeats the pay-time and amount checks itself.
     */
    private Button pointBtn;

    private LinearLayout firstLineLly, addressLly, ordernumLly, ordertimeLly;

    //待选中收货地址信息
    private ResultAddressBean.Address addressBean;

    //填充内容相关属性
    private Context context;
    /**
     * True while the rows after the first are expanded. onCreate starts it at false and the fold
     * row's click flips it.
     */
    private boolean isContentOpen;
    /* 地址是否被选择*/
    private boolean isAddressSelected = false;
    /*总金额*/
    private double almostPrice = 0, allEarnest = 0;

    //是否就订单详情页面
    private boolean seeOrderDetail;
    /**
     * Set only in detail mode. pickOrder reads it only when seeOrderDetail is true, so confirm
     * mode never touches a null bean.
     */
    private OrderInfoBean orderInfoBean;
    /**
     * Order code sent by the cancel request in showCancelDia; it is filled only in detail mode.
     */
    private String ordercode;
    /**
     * 是否在支付时间内
     */
    private boolean isBetweenPayTime;
    //userid,unitcode
    private String userid, unitcode;

    /*应付金额、是否支付、订金*/
    private String pay, paystatus, orderearnestaccount, collecttype;

    /**
     * 是否选书，是否可以配送,可以支付，防止多次点击
     */
    private boolean canbuy, candispatch, isDataLoaded;

    /**
     * isDataLoaded stays false until every init step has run. From then on pickOrder accepts
     * clicks, and it clears the flag again while a submit request is pending.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // App-wide Context, used to inflate item rows and to build the PayActivity intents.
        context = MyApplication.getContext();
        isDataLoaded = false;
        isContentOpen = false;
        initView();
        initData();
        initListener();
        isDataLoaded = true;
    }

    /**
     * Looks up every view the other methods write to; it must run before initData.
     */
    public void initView() {
        havePayedTv = (TextView) findViewById(R.id.order_detail_have_payed_tv);
        needPayTv = (TextView) findViewById(R.id.order_detail_need_pay_tv);
        needPayText = (TextView) findViewById(R.id.order_detail_need_pay_text_tv);
        titleTv = (TextView) findViewById(R.id.order_detail_top_title_tv);
        orderNum = (TextView) findViewById(R.id.order_detail_ordernum_tv);

        name = (TextView) findViewById(R.id.order_detail_name);
        tel = (TextView) findViewById(R.id.order_detail_phonenumber);
        address = (TextView) findViewById(R.id.order_detail_address);

        totalPrice = (TextView) findViewById(R.id.order_detail_total_price_tv);
        earnest = (TextView) findViewById(R.id.order_detail_earnest_tv);
        carriage = (TextView) findViewById(R.id.order_detail_carriage_tv);
        time = (TextView) findViewById(R.id.order_detail_ordertime_tv);

        //已付金额部分
        havePayedLly = (LinearLayout) findViewById(R.id.order_detail_have_payed_text_lly);

        //返回
        backLly = (LinearLayout) findViewById(R.id.order_detail_top_back);

        //第一行LinearLayout（包括标题部分）
        firstLineLly = (LinearLayout) findViewById(R.id.order_detail_firstline_lly);

        //添加地址 LinearLayout
        addressLly = (LinearLayout) findViewById(R.id.order_detail_address_lly);

        //填充部分容器
        contentLly = (LinearLayout) findViewById(R.id.order_detail_content_lly);

        //订单编号部分
        ordernumLly = (LinearLayout) findViewById(R.id.order_detail_lly_1);

        //下单时间部分
        ordertimeLly = (LinearLayout) findViewById(R.id.order_detail_lly_2);

        // payedRly and earnestRly are declared further down the class but assigned here.
        payedRly = (RelativeLayout) findViewById(R.id.order_detail_payed_text_rly);

        earnestRly = (RelativeLayout) findViewById(R.id.order_detail_earnest_rly);
        carriageRly = (RelativeLayout) findViewById(R.id.order_detail_carriage_rly);

        //点击去支付、立即取消
        pointBtn = (Button) findViewById(R.id.order_detail_point_btn);
        cancelBtn = (Button) findViewById(R.id.order_detail_cancel_btn);

        //底部部分
        ll_comfirmorder_bottom = (LinearLayout) findViewById(R.id.ll_comfirmorder_bottom);

        // The address block starts hidden. initData shows it when the order has receiver info, and
        // onActivityResult shows it when an address comes back.
        addressLly.setVisibility(View.GONE);
    }

    /**
     * Reads the login ids and the intent extras, fills the detail-mode fields, totals the items
     * and builds the rows. The "pay", "paystatus", "orderearnestaccount" and "collecttype" extras
     * must be present, because calling toString on a missing CharSequence throws.
     */
    public void initData() {
        //读取userid,unitcode；
        userid = StoreUtil.getStringValue(this, "login_user_key");
        unitcode = StoreUtil.getStringValue(this, "login_user_unitcode");

        // One drawable serves as the loading, empty-URI and failure image; images are cached both
        // in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.teacher_list_image_3x) // resource or drawable
                .showImageForEmptyUri(R.drawable.teacher_list_image_3x) // resource or drawable
                .showImageOnFail(R.drawable.teacher_list_image_3x) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

        Intent intent = getIntent();
        confirmList = (ArrayList<ShopcarBean>) intent.getSerializableExtra("confirmList");
        // Shown at once as the amount due, and passed on to PayActivity in detail mode.
        pay = intent.getCharSequenceExtra("pay").toString();
        paystatus = intent.getCharSequenceExtra("paystatus").toString();
        orderearnestaccount = intent.getCharSequenceExtra("orderearnestaccount").toString();
        collecttype = intent.getCharSequenceExtra("collecttype").toString();
        // canbuy, from the "buy" extra, decides whether confirm mode may submit. When candispatch
        // is false, the carriage row is hidden.
        canbuy = intent.getBooleanExtra("buy", false);
        candispatch = intent.getBooleanExtra("dispatch", false);

        //是否是查看订单详情
        seeOrderDetail = intent.getBooleanExtra("seeOrderDetail", false);

        needPayTv.setText(pay);

        //不显示快递费用部分
        if (!candispatch) {
            // Detail mode can show this row again when the order carries receiver info.
            carriageRly.setVisibility(View.GONE);
        }
        //这是已经下订单之后来到的页面
        if (seeOrderDetail) {
            //显示实付、应付部分
            payedRly.setVisibility(View.VISIBLE);
            orderInfoBean = (OrderInfoBean) intent.getSerializableExtra("orderInfoBean");
            ordercode = orderInfoBean.getOrdercode();
            titleTv.setText(orderInfoBean.getOrderstatus());
            pointBtn.setText("去支付");

            //是否在支付时间内
            isBetweenPayTime = orderInfoBean.isBetweenPayTime();
            // An order in status "已审核" loses the whole bottom bar, so neither the pay nor the
            // cancel button appears.
            if (orderInfoBean.getOrderstatus().equals("已审核")) {
                ll_comfirmorder_bottom.setVisibility(View.GONE);
            }
            // Outside the pay window, the dialog appears as soon as the page opens and the pay
            // button is greyed.
            if (!isBetweenPayTime) {
                showCannotBuyDia();
                pointBtn.setBackgroundColor(getResources().getColor(R.color.order_light_gray));
            }
            // paymoney must be numeric text, because a non-number makes parseDouble throw here and
            // in pickOrder.
            if (Double.parseDouble(orderInfoBean.getPaymoney()) <= 0) {
                pointBtn.setBackgroundColor(getResources().getColor(R.color.order_light_gray));
            }

            if(orderInfoBean.getStatus().equals("0")){
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setClickable(true);
            }

            // With nothing paid yet, the paid row is hidden and paymoney is shown as the amount
            // due. Otherwise the paid amount is shown as well.
            if (Double.parseDouble(orderInfoBean.getHavepay().toString()) == 0) {
                havePayedLly.setVisibility(View.GONE);
                needPayTv.setText(orderInfoBean.getPaymoney());
            } else {
                havePayedLly.setVisibility(View.VISIBLE);
                havePayedTv.setText(orderInfoBean.getHavepay());
                // A negative paymoney means money is owed back. The label becomes "待退款" and
                // substring(1) drops the minus sign, so "-12.50" is shown as "12.50".
                if (Double.parseDouble(orderInfoBean.getPaymoney()) < 0) {
                    needPayText.setText("待退款");
                    needPayTv.setText(orderInfoBean.getPaymoney().substring(1));
                } else {
                    needPayTv.setText(orderInfoBean.getPaymoney());
                }
            }

            //显示订单编号、下单时间部分
            ordernumLly.setVisibility(View.VISIBLE);
            ordertimeLly.setVisibility(View.VISIBLE);
            orderNum.setText(orderInfoBean.getOrdercode());
            time.setText(orderInfoBean.getCreatetime());

            /*设置收货人信息*/
            if (orderInfoBean.getOrderreceiveinfo() != null && orderInfoBean.getOrderreceiveinfo().length() > 0) {
                addressLly.setVisibility(View.VISIBLE);
                String orderreceiveinfo = orderInfoBean.getOrderreceiveinfo();
                // Receiver info is comma-separated as name, address, phone, so "A,B,C" puts A in
                // name, B in address and C in tel. Fewer than three parts throws an index
                // exception.
                String[] receiveInfoArray = orderreceiveinfo.split(",");
                name.setText(receiveInfoArray[0].toString());
                address.setText(receiveInfoArray[1].toString());
                tel.setText(receiveInfoArray[2].toString());
                // The carriage row is shown whenever receiver info exists, even if candispatch hid
                // it above.
                carriageRly.setVisibility(View.VISIBLE);
            } else {
                addressLly.setVisibility(View.GONE);
            }
        }

        // Each item adds price × count and earnest × count. For example, price "12.5" with count
        // "2" adds 25.0, and earnest "3" adds 6.0. Both sums start at 0 and are built only here.
        for (int i = 0; i < confirmList.size(); i++) {
            double singlePrice = Double.parseDouble(confirmList.get(i).getPRICE()) * Integer.parseInt(confirmList.get(i).getPRODUCTNUM());
            double singleEarnest = Double.parseDouble(confirmList.get(i).getEARNESTMONEYAMOUNT()) * Integer.parseInt(confirmList.get(i).getPRODUCTNUM());
            almostPrice += singlePrice;
            allEarnest += singleEarnest;
        }
        // Each sum is rounded to two places, half-up, through BigDecimal. 0.1 + 0.2
        // (0.30000000000000004) becomes 0.3. Because the result is a double, it is shown without
        // trailing zeros, as "￥0.3" or "￥25.0".
        BigDecimal priceDecimal = new BigDecimal(almostPrice);
        BigDecimal earnestDecimal = new BigDecimal(allEarnest);
        double price = priceDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        double earnestmoney = earnestDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        totalPrice.setText("￥" + price);
        earnest.setText("￥" + earnestmoney);
        // Rows are built after the totals. fillContent appends to contentLly, so calling it again
        // would add duplicate rows.
        fillContent(confirmList);
    }

    /**
     * Only the back row is registered here. pickOrder and cancelOrder take the clicked View and
     * are not set as listeners in this class.
     */
    public void initListener() {
        backLly.setOnClickListener(this);
    }

    /**
     * Detail mode closes at once. Confirm mode asks whether to abandon the order in a dialog that
     * cannot be dismissed by tapping outside; "取消" just closes it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.order_detail_top_back:
                if (seeOrderDetail) {
                    finish();
                } else {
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
                }
                break;
        }
    }

    /**
     * Mirrors the back row. In confirm mode it returns true to consume the key, so the activity
     * stays open until the dialog is answered.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (seeOrderDetail) {
                finish();
            } else {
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
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Acts only when flag is false, showing the address, earnest and carriage rows; true leaves
     * them unchanged. A null Boolean throws when it is unboxed.
     */
    public void hideOrShowViews(Boolean flag) {
        if (!flag) {
            //显示
            addressLly.setVisibility(View.VISIBLE);
            earnestRly.setVisibility(View.VISIBLE);
            carriageRly.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates one row per item in list order. The fold logic assumes contentLly holds nothing but
     * these rows, so child i is item i.
     */
    public void fillContent(final ArrayList<ShopcarBean> contentList) {
        //添加所有条目
        for (int i = 0; i < contentList.size(); i++) {
            //一个条目
            View view = View.inflate(context, R.layout.item_confirm_order, null);
            contentLly.addView(view);
            TextView bookNumTv = (TextView) view.findViewById(R.id.item_confirm_book_num);
            TextView bookNameTv = (TextView) view.findViewById(R.id.item_confirm_book_title);
            TextView bookEarnestTv = (TextView) view.findViewById(R.id.item_confirm_book_earnest);
            TextView bookPriceTv = (TextView) view.findViewById(R.id.item_confirm_book_perprice);
            ImageView bookIcon = (ImageView) view.findViewById(R.id.item_confirm_book_iv);

            //设置内容
            bookNumTv.setText(contentList.get(i).getPRODUCTNUM());
            bookNameTv.setText(contentList.get(i).getBOOKNAME());
            bookPriceTv.setText(contentList.get(i).getPRICE());
            bookEarnestTv.setText(contentList.get(i).getEARNESTMONEYAMOUNT());
            String icon = contentList.get(i).getICON();
            // Relative icon paths get the server base prefixed. A null icon is passed as it is, so
            // the empty-URI drawable from options is used.
            if (icon != null && !icon.startsWith("http")) {
                icon = "https://www.shop.example/" + icon;
            }
            ImageLoader.getInstance().displayImage(icon, bookIcon, options);
        }

        //多于一个商品时折叠其余条目
        if (contentList.size() >= 2) {
            //不是第一本书的子View都设为隐藏
            for (int i = 1; i < contentList.size(); i++) {
                contentLly.getChildAt(i).setVisibility(View.GONE);
            }
            //添加合并条目
            View view = View.inflate(context, R.layout.confirm_order_otheritems, null);
            contentLly.addView(view);
            final TextView tv = (TextView) view.findViewById(R.id.confirm_order_content_other_tv);
            tv.setText("展开剩下" + (contentList.size() - 1) + "个商品");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle only switches rows 1 to n-1; row 0 and the toggle row itself
                    // always stay visible.
                    if (isContentOpen) {
                        //展开->收起
                        for (int i = 1; i < contentList.size(); i++) {
                            contentLly.getChildAt(i).setVisibility(View.GONE);
                        }
                        tv.setText("展开剩下" + (contentList.size() - 1) + "个商品");
                    } else {
                        //收起->展开
                        for (int i = 1; i < contentList.size(); i++) {
                            contentLly.getChildAt(i).setVisibility(View.VISIBLE);
                        }
                        tv.setText("收起多个商品");
                    }
                    isContentOpen = !isContentOpen;
                }
            });
        }
    }

    /**
     * Detail mode opens PayActivity only when the order is inside the pay window and paymoney is
     * above 0; otherwise the click does nothing. Confirm mode submits only when canbuy is set.
     */
    public void pickOrder(View v) {
        //数据加载完成后才可操作，防止多次点击
        if(isDataLoaded){
            if (seeOrderDetail) {
                //在支付时间内,可以支付
                if (isBetweenPayTime && Double.parseDouble(orderInfoBean.getPaymoney()) > 0) {
                    String ordercode = orderInfoBean.getOrdercode();
                    Intent intent = new Intent(context, PayActivity.class);
                    // Passes the "pay" intent extra, not the bean's paymoney.
                    intent.putExtra("pay", pay);
                    intent.putExtra("ordercode", ordercode);
                    startActivity(intent);
                }
            } else {
                if (canbuy) {
                    //提交订单
                    String url = "https://www.shop.example/mhapp/appUserOrder";
                    // Builds a JSON-like array in which only productid is quoted. Two items give
                    // [{productid:"7",productnum:2,producttype:1,shopingcarid:9},{...}]: the first
                    // item opens with "[" and each later one is prefixed with ",".
                    String coursebooks = null;
                    for (int i = 0; i < confirmList.size(); i++) {
                        String singleBookInfo = "{" + "productid:\"" + confirmList.get(i).getPRODUCTID() + "\"," + "productnum:" + confirmList.get(i).getPRODUCTNUM() + "," + "producttype:" + confirmList.get(i).getPRODUCTTYPE()
                                + "," + "shopingcarid:" + confirmList.get(i).getSHOPINGCARID() + "}";
                        if (coursebooks != null && coursebooks.length() > 0) {
                            coursebooks += ("," + singleBookInfo);
                        } else {
                            coursebooks = "[" + singleBookInfo;
                        }
                    }
                    coursebooks += "]";
                    //参数
                    RequestParams params = new RequestParams();
                    params.put("userid", userid);
                    params.put("unitcode", unitcode);
                    params.put("coursebooks", coursebooks);
                    // Blocks repeat submits until a reply arrives; both callbacks set the flag
                    // back to true.
                    isDataLoaded = false;
                    HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            isDataLoaded = true;
                            try {
                                String json = new String(responseBody, "UTF-8");
                                Log.e("json", json);
                                Map map = Json2MapUtil.toMap(json);
                                // Values from Json2MapUtil keep their JSON quotes when turned to
                                // strings. The code is therefore compared with the quotes
                                // included, and ordercode has them stripped, while pay is passed
                                // on exactly as returned.
                                if (map.get("code").toString().equals("\"0000\"")) {
                                    String orderInfo = map.get("data").toString();
                                    Map orderInfoMap = Json2MapUtil.toMap(orderInfo);
                                    String pay = orderInfoMap.get("pay").toString();
                                    String ordercode = orderInfoMap.get("ordercode").toString().replace("\"", "");
					/* 跳转到支付页面 */
                                    Intent intent = new Intent(context, PayActivity.class);
                                    intent.putExtra("ordercode", ordercode);
                                    intent.putExtra("pay", pay);
                                    startActivity(intent);
                                    // Closing the confirmation page means back from the pay page
                                    // does not return to it.
                                    finish();
                                } else {
                                    ToastUtil.showShortToast(map.get("msg").toString());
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
                } else {
                    ToastUtil.showShortToast("已超出支付时间，无法支付");
                }
            }
        }else{
            ToastUtil.showShortToast("点击过快，请稍候");
        }
    }

    /**
     * Only asks for confirmation; the cancel request is sent from the dialog's positive button.
     */
    public void cancelOrder(View v){
        showCancelDia();
    }

    /**
     * Any RESULT_OK is treated as a chosen address, whatever the requestCode. The data must carry
     * a "bundle" extra holding a serializable "address".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                // 设置地址
                addressBean = (ResultAddressBean.Address) data.getBundleExtra("bundle").getSerializable("address");
                isAddressSelected = true;
                showAddress(addressBean);
                addressLly.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Copies the chosen address, phone and receiver into the receiver views.
     */
    private void showAddress(ResultAddressBean.Address add) {
        address.setText(add.getAddress());
        tel.setText(add.getReceivertel());
        name.setText(add.getReceiver());
    }

    /**
     * Informational only. It can be dismissed, and its button does nothing beyond closing it.
     */
    private void showCannotBuyDia() {
        IOSAlertDialog iosAlertDialog = new IOSAlertDialog(this);
        iosAlertDialog.builder().setTitle("提示").setMsg("当前订单不在支付时间内\n暂无法支付").setCancelable(true)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    private RelativeLayout payedRly, earnestRly;

    /**
     * On confirmation, posts ordercode to the cancel endpoint and updates the page in place
     * instead of closing it.
     */
    private void showCancelDia(){
        IOSAlertDialog iosAlertDialog = new IOSAlertDialog(this);
        iosAlertDialog.builder().setTitle("提示").setMsg("是否确定取消订单").setCancelable(true)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击确定发送网络请求
                        String url = "https://www.shop.example/mhapp/appCancelOrder";
                        RequestParams params = new RequestParams();
                        params.put("ordercode",ordercode);
                        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                try {
                                    String json = new String(responseBody, "UTF-8");
                                    Map map = Json2MapUtil.toMap(json);
                                    // substring(1,5) skips the leading quote, so "\"0000\""
                                    // becomes "0000".
                                    if (map.get("code").toString().substring(1,5).equals("0000")) {
                                        ToastUtil.showShortToast("取消订单成功");
                                        ll_comfirmorder_bottom.setVisibility(View.GONE);
                                        titleTv.setText("已取消");
                                        // Records the list position from the "position" extra (-1
                                        // if absent) in the static Constant.cancelOrderPosition,
                                        // state shared outside this activity.
                                        Constant.cancelOrderPosition=getIntent().getIntExtra("position",-1);
                                    } else {
                                        String msg=map.get("msg").toString();
                                        // Drops the first and last characters to strip the quotes,
                                        // so "\"x\"" becomes "x".
                                        ToastUtil.showShortToast(msg.substring(1,msg.length()-1));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // Only a toast is shown; the page is left unchanged and the user
                                // can retry.
                                ToastUtil.showShortToast("连接服务器失败");
                            }
                        });
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }) .show();
    }
}
