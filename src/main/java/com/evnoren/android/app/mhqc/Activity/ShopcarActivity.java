/*
 * Shows the signed-in user's cart for one of two product types, lets the user tick rows, change
 * quantities, favourite, delete and check out, and keeps a running count and total. Start-up reads
 * stored login values, asks the server for the current semester-part record, and only on a
 * successful reply loads the cart for that semester; onResume reloads the cart each time the
 * screen comes back. itemList and itemCheckedList are parallel lists indexed by row position,
 * shared by the adapter, the bottom-bar buttons and showAccountNum, which recomputes the count and
 * total from them. Server calls go through HttpUtil with response handlers that update views
 * directly. Checkout posts the selected rows, then hands them with the server's pay data to the
 * order confirmation screen and closes this one.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.RecentSemesterInfoBean;
import com.evnoren.android.app.mhqc.bean.ResultUnReadNewsCountBean;
import com.evnoren.android.app.mhqc.bean.ShopcarBean;
import com.evnoren.android.app.mhqc.global.Constant;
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
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 购物车详情
 * 课程和教材的购物车，根据选择的类型，显示不同的数据
 */
public class ShopcarActivity extends Activity implements OnClickListener {

    /**
     * Containers that switch between the loading state, the list-plus-bottom-bar state and the
     * empty-cart state; getShopcarInfo, deleteShopcarItem, getSemesterpartInfo and onResume each
     * set them as a group to pick which state shows.
     */
    private LinearLayout mBackLly, bottomLly, totalPriceLly, allTypesLly, mShopcarContentlly,loadingLly;
    private LinearLayout mSelectAllLly, mTopRightLly;
    private RelativeLayout mEmptyShopcarRly;

    private ImageView mSelectAllIv;

    private Button mDeleteBtn, bookBtn, classBookBtn,likeBtn;
    private TextView mAccountTv, editTv, bottomTotalPrice, noticeTv,seeNoticeTv;

    private ListView mListView;

    private ShopAdapter adapter;

    /**
     * True while the bottom bar shows the delete and favourite buttons instead of the total and
     * checkout; only the edit text's click flips it.
     */
    private Boolean iseditting;
    /**
     * Read from stored login data in initData and sent as request parameters; an isvalid of "0"
     * hides the product-type tabs.
     */
    private String userid, unitcode, isvalid, classid;
    private Boolean isAllSelected;
    /**
     * Rows of the cart for the current product type, replaced by a new list on every successful
     * cart reply; removals and quantity edits are made here, then shown through
     * notifyDataSetChanged.
     */
    private ArrayList<ShopcarBean> itemList;
    /**
     * Checked state per row, index-aligned with itemList; built all false when a cart loads and
     * trimmed together with itemList after a delete, so the two lists must always change together.
     */
    private ArrayList<Boolean> itemCheckedList;
    /**
     * Number of checked rows as last counted by showAccountNum; checkout reads it to refuse an
     * empty selection.
     */
    private int itemSelectedCount;
    /**
     * Row count taken right after parsing a cart reply, used to size itemCheckedList.
     */
    private int itemCount;
    /**
     * "1" for course products and "2" for textbooks; sent with each cart request and used to pick
     * which list key to read from the reply.
     */
    private String producttype;
    private Boolean payEarnest;
    /**
     * Set by the two type tabs alongside producttype.
     */
    private Boolean isCourseBook = true;// 是否购买课程书
    private String totalOrderearnestaccount; // 本次订单预交款
    /**
     * Semester-part record from getSemesterpartInfo; checkout reads its order window, payment
     * window, server time and collect type from it.
     */
    private RecentSemesterInfoBean semesterBean;
    /**
     * Semester-part id taken from semesterBean and sent with every cart request.
     */
    private String recentSemesterId;

    // 新消息
    private BadgeView badgeView,newsShopCarBadgeView;
    // 未读的消息数量
    private int notReadCount;
    // 购物车中的课程数量
    private int shoppingCarCount;

    /**
     * Views must be bound before initData, which changes their visibility and starts the first
     * request, and before initListener attaches handlers to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopcar);
        initView();
        initData();
        initListener();

    }

    /**
     * Binds every view field from activity_shopcar and colours the course tab as selected,
     * matching the producttype "1" that initData sets. The cart badge comes from MainActivity and
     * can be null, so every use of it checks for null first.
     */
    public void initView() {
        // 初始化控件
        loadingLly = (LinearLayout) findViewById(R.id.shopcar_loading_lly);
        bottomLly = (LinearLayout) findViewById(R.id.shopcar_content_below_lstv_lly);
        allTypesLly = (LinearLayout) findViewById(R.id.shopcar_all_types_Lly);
        mShopcarContentlly = (LinearLayout) findViewById(R.id.shopcar_lstv_and_bottom_lly);
        mEmptyShopcarRly = (RelativeLayout) findViewById(R.id.shopcar_empty_all_rly);
        mBackLly = (LinearLayout) findViewById(R.id.shopcar_top_back);
        mTopRightLly = (LinearLayout) findViewById(R.id.shopcar_top_list_lly);

        mDeleteBtn = (Button) findViewById(R.id.shopcar_bottom_dele_btn);
        likeBtn = (Button) findViewById(R.id.shopcar_bottom_like_btn);

        mSelectAllIv = (ImageView) findViewById(R.id.shopcar_selectall_iv);
        mSelectAllLly = (LinearLayout) findViewById(R.id.shopcar_selectall_lly);
        totalPriceLly = (LinearLayout) findViewById(R.id.shopcar_bottom_totalprice_lly);

        mAccountTv = (TextView) findViewById(R.id.shopcar_bottom_account_tv);
        noticeTv = (TextView) findViewById(R.id.shopcar_notice_tv);
        seeNoticeTv = (TextView) findViewById(R.id.shopcar_see_notice_tv);
        editTv = (TextView) findViewById(R.id.shopcar_top_edit_tv);
        bottomTotalPrice = (TextView) findViewById(R.id.shopcar_bottom_totalprice_tv);
        classBookBtn = (Button) findViewById(R.id.shopcar_type_tab_class_btn);
        bookBtn = (Button) findViewById(R.id.shopcar_type_tab_book_btn);

        mListView = (ListView) findViewById(R.id.shopcar_content_lstv);

        classBookBtn.setTextColor(getResources().getColor(R.color.collect_book_price_text));


        //初始化 购物车的新消息提示
        newsShopCarBadgeView=MainActivity.getBadgeView();

    }

    /**
     * Reads login values, sets the starting flags, shows the loading view and starts the semester
     * request whose success loads the cart. The notice text falls back to a placeholder when
     * Constant.notice is empty, and the link to the full notice is hidden for empty or placeholder
     * text.
     */
    public void initData() {
        // 获取用户相关数据
        userid = StoreUtil.getStringValue(ShopcarActivity.this,
                "login_user_key");
        unitcode = StoreUtil.getStringValue(ShopcarActivity.this,
                "login_user_unitcode");
        isvalid = StoreUtil.getStringValue(ShopcarActivity.this,
                "login_user_isvalid");
        classid = StoreUtil.getStringValue(ShopcarActivity.this,
                "login_user_classid");

        // isvalid 为 0 时隐藏商品类型切换
        if (isvalid.equals("0")) {
            allTypesLly.setVisibility(View.GONE);
        }

        // Each start is on the course list, with nothing ticked and outside edit mode.
        producttype = "1";// 1 课程 2 教材
        payEarnest = true;
        isAllSelected = false;
        iseditting = false;
        // The loading view stays until a semester or cart reply chooses between the list and the
        // empty-cart view.
        loadingLly.setVisibility(View.VISIBLE);
        mEmptyShopcarRly.setVisibility(View.GONE);
        //获得半年制信息（半年id）
        getSemesterpartInfo();

        // 设置公告
        if(Constant.notice.equals("")||Constant.notice.equals("暂无公告")){
            seeNoticeTv.setVisibility(View.GONE);
        }else{
            seeNoticeTv.setVisibility(View.VISIBLE);
        }

        noticeTv.setText(Constant.notice.equals("")?"暂无公告":Constant.notice);
    }

    public void initListener() {
        // 监听器初始化
        seeNoticeTv.setOnClickListener(this);
        mBackLly.setOnClickListener(this);
        mTopRightLly.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        likeBtn.setOnClickListener(this);
        mSelectAllLly.setOnClickListener(this);
        mAccountTv.setOnClickListener(this);
        classBookBtn.setOnClickListener(this);
        bookBtn.setOnClickListener(this);
        editTv.setOnClickListener(this);

        // Opens the book detail screen for the tapped row, passing its book id, course-book id and
        // a flag marking that the visit comes from the cart.
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(MyApplication.getContext(),
                        BookDetail1Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("bookid", itemList.get(position).getBOOKID());
                bundle.putString("coursebookid", itemList.get(position).getCOURSEBOOKID());
                bundle.putBoolean("isFromShopcar", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Single handler for every view registered in initListener, switching on view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopcar_top_back:
                finish();
                break;
            // Edit mode swaps the bottom bar between delete/favourite buttons and total/checkout;
            // the label names the action the next tap performs, so "完成" shows while editing.
            case R.id.shopcar_top_edit_tv:
                // 编辑模式切换
                if (iseditting) {
                    mDeleteBtn.setVisibility(View.GONE);
                    likeBtn.setVisibility(View.GONE);
                    totalPriceLly.setVisibility(View.VISIBLE);
                    mAccountTv.setVisibility(View.VISIBLE);

                    editTv.setText("编辑");
                } else {
                    mDeleteBtn.setVisibility(View.VISIBLE);
                    likeBtn.setVisibility(View.VISIBLE);
                    totalPriceLly.setVisibility(View.GONE);
                    mAccountTv.setVisibility(View.GONE);

                    editTv.setText("完成");
                }
                // The flip comes after the views are set, so the branch above reads the mode being
                // left.
                iseditting = !iseditting;
                break;
            case R.id.shopcar_top_list_lly:

                Intent intent = new Intent(MyApplication.getContext(), NewsActivity.class);
                startActivity(intent);

                break;
            // The cart reloads only when the type really changes; tapping the tab already active
            // only sets isCourseBook.
            case R.id.shopcar_type_tab_class_btn:
                isCourseBook = true;
                if (producttype.equals("2")) {
                    // 切换到课程商品数据
                    producttype = "1";
                    getShopcarInfo();

                    bookBtn.setTextColor(getResources().getColor(R.color.light_black));
                    classBookBtn.setTextColor(getResources().getColor(R.color.collect_book_price_text));

                }
                break;
            case R.id.shopcar_type_tab_book_btn:
                // 切换到教材商品数据
                isCourseBook = false;
                if (producttype.equals("1")) {
                    producttype = "2";
                    getShopcarInfo();
                    classBookBtn.setTextColor(getResources().getColor(
                            R.color.light_black));
                    bookBtn.setTextColor(getResources().getColor(
                            R.color.collect_book_price_text));
                }
                break;

            case R.id.shopcar_see_notice_tv:

                // Only real notice text opens the detail page; both placeholder strings are
                // skipped. Students get type "2" plus their unit code in the page address, other
                // users type "1" without it.
                if (!"暂无公告".equals(noticeTv.getText().toString()) && !"公告加载失败".equals(noticeTv.getText().toString())) {
                    Intent noticeIntent = new Intent(this, NoticeDetailActivity.class);
                    String type = null;
                    if (StoreUtil.getBooleanValue(this, "login_is_student_key")) {
                        type = "2";
                        noticeIntent.putExtra("url", "https://www.campus-books.example/mhapp/appGetNoticeDetail" + "?userid=" +
                                StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key") + "&type=" + type + "&unitcode=" + StoreUtil.getStringValue(this, "login_user_unitcode"));

                    } else {
                        type = "1";
                        noticeIntent.putExtra("url", "https://www.campus-books.example/mhapp/appGetNoticeDetail" + "?userid=" +
                                StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key") + "&type=" + type);
                    }
                    startActivity(noticeIntent);
                }

                break;

            case R.id.shopcar_selectall_lly:
                // 全选
                isAllSelected = !isAllSelected;
                // The null check covers clicks before the first cart reply, when no checked list
                // exists yet; the toggle of isAllSelected above still happens in that case.
                if (itemCheckedList != null) {
                    for (int i = 0; i < itemCheckedList.size(); i++) {
                        itemCheckedList.set(i, isAllSelected);
                    }
                    mSelectAllIv
                            .setImageResource(isAllSelected ? R.drawable.list_wxz_ico_2x
                                    : R.drawable.list_wz_ico_2x);
                    // 更新数据
                    adapter.notifyDataSetChanged();
                    // 设置人数和总价
                    showAccountNum();
                }
                break;
            // Collects every checked row, joins each as bookid-name-cartid with commas and posts
            // them in one call, e.g. two rows give "b1-Maths-c9,b4-Physics-c12".
            case R.id.shopcar_bottom_like_btn:

                if (itemCheckedList.contains(true)) {
                    String infos = null;
                    ArrayList<ShopcarBean> shopcarPayList = new ArrayList<ShopcarBean>();
                    // 收集被选中的教材
                    for (int i = 0; i < itemCheckedList.size(); i++) {
                        if (itemCheckedList.get(i)) {
                            shopcarPayList.add(itemList.get(i));
                        }
                    }

                    // 拼接收藏参数
                    for (int i = 0; i < shopcarPayList.size(); i++) {
                        String singleBookInfo = shopcarPayList.get(i).getBOOKID() + "-" + shopcarPayList.get(i).getBOOKNAME() + "-" + shopcarPayList.get(i).getSHOPINGCARID();
                        if (infos != null && infos.length() > 0) {
                            infos += "," + singleBookInfo;
                        } else {
                            infos = singleBookInfo;
                        }
                    }
                    add2Favour(infos);
                } else {
                    ToastUtil.showShortToast("请选择教材");
                }

                break;
            case R.id.shopcar_bottom_dele_btn:
                // 判断是否勾选
                if (itemCheckedList.contains(true)) {
                    // Deletion runs only after the user confirms; with nothing ticked, a
                    // one-button dialog says at least one book must be chosen.
                    new IOSAlertDialog(this).builder().setTitle("提示")
                            .setMsg("是否确定删除该教材").setCancelable(false)
                            .setPositiveButton("确定", new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    deleteShopcarItem();
                                }
                            }).setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).show();
                } else {

                    new IOSAlertDialog(this).builder().setTitle("提示")
                            .setMsg("至少选择1本书进行删除").setCancelable(true)
                            .setPositiveButton("确定", new OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                }
                break;

            case R.id.shopcar_bottom_account_tv:


                // itemSelectedCount is refreshed by showAccountNum on every tick, so zero here
                // means no checked row, which also keeps the order list built below from being
                // empty.
                if (itemSelectedCount == 0) {
                    ToastUtil.showShortToast("请选择需要的书籍");
                    break;
                }

                // 判断当前是否在订购时间和付款时间内
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // If semesterBean has not loaded or a time fails to parse, the exception lands in
                // the outer catch and no order request is sent.
                try {
                    Date starttime = df.parse(semesterBean.getSemesterstarttime());
                    Date endtime = df.parse(semesterBean.getSemesterendtime());
                    Date currenttime = df.parse(semesterBean.getNowtime());
                    // Ordering is open only strictly between start and end, using the server's
                    // current time; a time equal to either bound gives false. E.g. start 09:00,
                    // end 18:00, now 12:00 gives true.
                    Boolean canbuy = (currenttime.getTime() - starttime.getTime() > 0 && endtime.getTime() - currenttime.getTime() > 0) ? true : false;
                    final boolean buy = canbuy;

                    Date paystarttime = df.parse(semesterBean.getPaystarttime());
                    Date payendtime = df.parse(semesterBean.getPayendtime());
                    Date paycurrenttime = df.parse(semesterBean.getNowtime());
                    // Same strict test against the payment window.
                    Boolean candispatch = (paycurrenttime.getTime() - paystarttime.getTime() > 0 && payendtime.getTime() - paycurrenttime.getTime() > 0) ? true : false;
                    final boolean dispatch = candispatch;

                    String url = "https://www.campus-books.example/mhapp/appUserOrderPay";

                    // Final so the response handler can pass these same selected rows to the next
                    // screen.
                    final ArrayList<ShopcarBean> shopcarPayList = new ArrayList<ShopcarBean>();
                    // 组织被选中的教材进入支付界面
                    for (int i = 0; i < itemCheckedList.size(); i++) {
                        if (itemCheckedList.get(i)) {
                            shopcarPayList.add(itemList.get(i));
                        }
                    }

                    // 拼接订单商品参数
                    String coursebooks = null;
                    // Builds an array text by hand with only productid quoted; the bracket opens
                    // on the first row and closes after the loop, e.g. two rows give
                    // [{productid:"p1",productnum:2,producttype:1},{productid:"p7",productnum:1,producttype:1}].
                    for (int i = 0; i < shopcarPayList.size(); i++) {
                        String singleBookInfo = "{productid:" + "\"" + shopcarPayList.get(i).getPRODUCTID() + "\"" + "," + "productnum:" + shopcarPayList.get(i).getPRODUCTNUM() + "," + "producttype:" + shopcarPayList.get(i).getPRODUCTTYPE() + "}";
                        if (coursebooks != null && coursebooks.length() > 0) {
                            coursebooks += "," + singleBookInfo;
                        } else {
                            coursebooks = "[" + singleBookInfo;
                        }
                    }

                    coursebooks += "]";

                    Log.e("coursebooks", coursebooks);

                    RequestParams params = new RequestParams();
                    params.put("userid", userid);
                    params.put("unitcode", unitcode);
                    params.put("coursebooks", coursebooks);

                    HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            try {
                                String json = new String(responseBody, "UTF-8");
                                Log.e("json", json);
                                // The data field is parsed again as a map; pay and paystatus each
                                // have their first and last character cut off before being passed
                                // on.
                                String payInfo = Json2MapUtil.toMap(json).get("data").toString();
                                Log.e("tag", payInfo);

                                Map payMap = Json2MapUtil.toMap(payInfo);

                                String pay = payMap.get("pay").toString().substring(1, payMap.get("pay").toString().length() - 1);
                                String paystatus = payMap.get("paystatus").toString().substring(1, payMap.get("paystatus").toString().length() - 1);

                                // 去确认订单页面，并传递数据
                                Intent intent = new Intent(MyApplication.getContext(), ConfirmOrderActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("confirmList", shopcarPayList);
                                bundle.putCharSequence("pay", pay);
                                bundle.putCharSequence("paystatus", paystatus);
                                bundle.putCharSequence("collecttype", semesterBean.getCollecttype());
                                Log.e("tag", "1");
                                // Adds each selected row's earnest amount once, without
                                // multiplying by its quantity, e.g. rows of 10 and 15.5 give
                                // "25.5".
                                double dtotalOrderearnestaccount = 0;
                                Log.e("tag", "2");
                                for (int i = 0; i < shopcarPayList.size(); i++) {
                                    dtotalOrderearnestaccount += Double.valueOf(shopcarPayList.get(i).getEARNESTMONEYAMOUNT());
                                }
                                bundle.putCharSequence("orderearnestaccount", "" + dtotalOrderearnestaccount);
                                Log.e("tag", "3");

                                bundle.putBoolean("dispatch", dispatch);

                                bundle.putBoolean("buy", buy);
                                Log.e("tag", "4");
                                intent.putExtras(bundle);
                                startActivity(intent);
                                // Closing here means backing out of the confirmation screen does
                                // not return to this cart.
                                ShopcarActivity.this.finish();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            ToastUtil.showShortToast("连接服务器失败");
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    // 删除购物车数据
    private void deleteShopcarItem() {
        // Posts the cart ids of all checked rows as one comma-joined parameter; on success the
        // local lists and views are updated.
        String url = "https://www.campus-books.example/mhapp/appDeleteShoping";

        String shopingcarids = null;
        // Walks from the last row to the first, so with rows 0 and 2 checked the parameter reads
        // "id2,id0".
        for (int i = itemCheckedList.size() - 1; i >= 0; i--) {
            if (itemCheckedList.get(i)) {
                if (shopingcarids != null && shopingcarids.length() > 0) {
                    shopingcarids += "," + itemList.get(i).getSHOPINGCARID();
                } else {
                    shopingcarids = itemList.get(i).getSHOPINGCARID();
                }
            }
        }

        RequestParams params = new RequestParams();
        params.put("shopingcarids", shopingcarids);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // 更新相关信息显示
                for (int i = itemCheckedList.size() - 1; i >= 0; i--) {
                    // Removal walks backwards so deleting one index does not shift rows not yet
                    // visited; both lists lose the same index to stay aligned. Rows are dropped on
                    // any successful HTTP reply without reading its content.
                    if (itemCheckedList.get(i)) {
                        itemList.remove(i);
                        itemCheckedList.remove(i);
                    }
                }
                // No row stays ticked after a delete, so the select-all icon is reset; an emptied
                // list switches to the empty-cart view.
                isAllSelected = false;
                mSelectAllIv.setImageResource(R.drawable.list_wz_ico_2x);
                if (itemList.size() == 0) {
                    editTv.setVisibility(View.GONE);
                    bottomLly.setVisibility(View.GONE);
                    mShopcarContentlly.setVisibility(View.GONE);
                    mEmptyShopcarRly.setVisibility(View.VISIBLE);
                }
                // Recount and redraw, then ask the server for the new cart total to refresh the
                // main screen's badge.
                showAccountNum();
                adapter.notifyDataSetChanged();
                updateShopcarCount();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                ToastUtil.showShortToast("访问网络失败");
            }
        });
    }

    // 更新图标上的数量显示
    private void updateShopcarCount() {

        // Fetches the user's total cart item count and shows it on the badge taken from
        // MainActivity, hiding it at zero; only a "0000" code changes the badge and failures are
        // ignored.
        RequestParams params = new RequestParams();
        params.put("userid", StoreUtil.getStringValue(ShopcarActivity.this, "login_user_key"));

        HttpUtil.post("https://www.campus-books.example/mhapp/appQryShoppingCartCount", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(json, "code");
                    JsonUtil.parseOne(json, "msg");

                    String strShoppingCarCount = JsonUtil.parseOne(json, "data");

                    if ("0000".equals(code)) {
                        shoppingCarCount = Integer.parseInt(strShoppingCarCount);
                        Log.d("aaa", "shoppingCarCount:---------" + shoppingCarCount);
                        if (shoppingCarCount == 0) {
                            if (newsShopCarBadgeView != null)
                                newsShopCarBadgeView.hide();
                        } else {
                            if (newsShopCarBadgeView != null) {
                                newsShopCarBadgeView.setText(shoppingCarCount + "");
                                newsShopCarBadgeView.show();
                            }
                        }
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });


    }

    // 获得半年制信息
    private void getSemesterpartInfo() {
        // Called once from initData. On success it stores the semester record and its id, then
        // loads the cart; on an error code it shows the server message and the empty view. A
        // network failure leaves the loading view showing.
        String url = "https://www.campus-books.example/mhapp/appQrySemesterInfo";

        RequestParams params = new RequestParams();
        params.put("userid", userid);
        params.put("unitcode", unitcode);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    Map partInfoMap = new HashMap();

                    partInfoMap = Json2MapUtil.toMap(json);
                    // Characters 1 to 4 of the code's text must read "0000"; the same check is
                    // used by every map-based reply in this class.
                    if (partInfoMap.get("code").toString().substring(1, 5).equals("0000")) {
                        String partIdText = partInfoMap.get("data").toString();
                        semesterBean = JsonUtil.parse(partIdText, RecentSemesterInfoBean.class);
                        recentSemesterId = semesterBean.getSemesterpartid();

                        getShopcarInfo(); // 获取购物车数据
                    } else {
                        // The message text has its first and last character removed before it is
                        // shown.
                        ToastUtil.showShortToast(partInfoMap.get("msg").toString().substring(1, partInfoMap.get("msg").toString().length() - 1));
                        loadingLly.setVisibility(View.GONE);
                        mEmptyShopcarRly.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
            }
        });
    }

    // 获取购物车数据
    private void getShopcarInfo() {
        // Requests the cart for the current producttype and semester part; the reply replaces
        // itemList, clears all ticks and picks the list or empty view.
        String url = "https://www.campus-books.example/mhapp/appQryShoppingCart";

        RequestParams params = new RequestParams();
        params.put("userid", userid);
        params.put("producttype", producttype);
        params.put("semesterpartid", recentSemesterId);
        params.put("unitcode", unitcode);
        params.put("classid", classid);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // A new list is made before parsing, so a failed or empty reply leaves itemList
                // empty instead of holding the previous tab's rows.
                itemList = new ArrayList<ShopcarBean>();

                try {
                    String json = new String(responseBody, "UTF-8");
                    Log.e("shopcar", json);
                    Map resultMap = Json2MapUtil.toMap(json);
                    String shopcarData = resultMap.get("data").toString();


                    // A data field of 20 characters or fewer is handled like an error code and
                    // shows the empty view.
                    if (resultMap.get("code").toString().substring(1, 5).equals("0000") && resultMap.get("data").toString().length() > 20) {
                        Map listMap = Json2MapUtil.toMap(shopcarData);
                        String listTypeText;
                        // Course replies hold their rows under classbooklist, textbook replies
                        // under booklist.
                        if (producttype.equals("1")) {
                            listTypeText = "classbooklist";
                        } else {
                            listTypeText = "booklist";
                        }

                        // 按 "{" 拆分列表文本，逐条还原成 JSON 后解析
                        String[] bookStrings = listMap.get(listTypeText).toString().substring(2, listMap.get(listTypeText).toString().length() - 1).split("\\{");

                        // The list text is cut after its first two characters and before its last,
                        // then split on "{"; each piece loses a trailing two-character separator
                        // and gets its "{" back. A text reading [{a:1}, {b:2}] yields {a:1} and
                        // {b:2}, each parsed into one ShopcarBean.
                        for (int i = 0; i < bookStrings.length; i++) {
                            if (bookStrings[i].endsWith(" ")) {
                                bookStrings[i] = bookStrings[i].substring(0, bookStrings[i].length() - 2);
                            }
                            if (!bookStrings[i].startsWith("{")) {
                                bookStrings[i] = "{" + bookStrings[i];
                            }
                            ShopcarBean bean = JsonUtil.parse(bookStrings[i], ShopcarBean.class);
                            itemList.add(bean);
                        }

                        // Fresh loads start with nothing ticked, so the count and total shown by
                        // showAccountNum read zero.
                        itemSelectedCount = 0;
                        itemCheckedList = new ArrayList<Boolean>();
                        itemCount = itemList.size();
                        for (int j = 0; j < itemCount; j++) {
                            itemCheckedList.add(false);
                        }

                        showAccountNum();

                        if (itemList == null || itemList.size() == 0) {
                            editTv.setVisibility(View.GONE);
                            bottomLly.setVisibility(View.GONE);
                            mShopcarContentlly.setVisibility(View.GONE);
                            loadingLly.setVisibility(View.GONE);
                            mEmptyShopcarRly.setVisibility(View.VISIBLE);
                        } else {
                            // A new adapter is built per non-empty load because its mAdapterList
                            // is fixed at construction.
                            adapter = new ShopAdapter(itemList);
                            mListView.setAdapter(adapter);

                            editTv.setVisibility(View.VISIBLE);
                            mShopcarContentlly.setVisibility(View.VISIBLE);
                            bottomLly.setVisibility(View.VISIBLE);

                            loadingLly.setVisibility(View.GONE);
                            mEmptyShopcarRly.setVisibility(View.GONE);
                        }
                    } else {
                        // Error code or short data: list, bottom bar and edit link are hidden.
                        editTv.setVisibility(View.GONE);
                        bottomLly.setVisibility(View.GONE);
                        mShopcarContentlly.setVisibility(View.GONE);
                        loadingLly.setVisibility(View.GONE);
                        mEmptyShopcarRly.setVisibility(View.VISIBLE);
                    }
                    // The select-all icon is reset on every parsed reply, matching the all-false
                    // ticks.
                    isAllSelected = false;
                    mSelectAllIv.setImageResource(R.drawable.list_wz_ico_2x);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

                // On network failure the loading view gives way to the empty view.
                loadingLly.setVisibility(View.GONE);
                mEmptyShopcarRly.setVisibility(View.VISIBLE);
                ToastUtil.showShortToast("网络请求失败");
            }
        });
    }

    // 购物车列表项
    public class ShopcarHolder {
        /**
         * Views of one row, found once per inflated layout and kept as the row view's tag so
         * recycled rows skip the lookups.
         */
        public CheckBox listCb, likeCb;
        public ImageView bookIv;
        public TextView title, price, discount, earnest, school, count, plus,
                minus, oldprice;
        private LinearLayout likeLly;
    }

    /**
     * Row adapter for the cart list. getCount reads the activity's itemList, while quantity edits
     * are written through mAdapterList; getShopcarInfo passes itemList itself, so both name the
     * same list.
     */
    public class ShopAdapter extends BaseAdapter {

        private ArrayList<ShopcarBean> mAdapterList;
        private LayoutInflater mInflater = LayoutInflater.from(MyApplication
                .getContext());
        private DisplayImageOptions options;

        public ShopAdapter(ArrayList<ShopcarBean> list) {
            mAdapterList = list;

            // One placeholder image serves loading, empty address and failure; images are cached
            // in memory and on disk.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.teacher_list_image_3x)
                    .showImageForEmptyUri(R.drawable.teacher_list_image_3x)
                    .showImageOnFail(R.drawable.teacher_list_image_3x)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .build();
        }

        /**
         * getItem and getItemId return fixed values; rows read their data from itemList by
         * position instead.
         */
        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ShopcarHolder holder;
            // First use inflates item_shopcar and caches its views in a holder; a recycled view
            // reuses the holder in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_shopcar, null);
                holder = new ShopcarHolder();
                holder.listCb = (CheckBox) convertView
                        .findViewById(R.id.shopcar_item_select_cb);
                holder.bookIv = (ImageView) convertView
                        .findViewById(R.id.shopcar_item_book_iv);
                holder.title = (TextView) convertView
                        .findViewById(R.id.shopcar_item_title_tv);
                holder.price = (TextView) convertView
                        .findViewById(R.id.shopcar_item_price_tv);
                holder.discount = (TextView) convertView
                        .findViewById(R.id.shopcar_item_discount_tv);
                holder.earnest = (TextView) convertView
                        .findViewById(R.id.shopcar_item_earnest_tv);
                holder.school = (TextView) convertView
                        .findViewById(R.id.shopcar_item_school);
                holder.count = (TextView) convertView
                        .findViewById(R.id.shopcar_item_count_tv);
                holder.plus = (TextView) convertView
                        .findViewById(R.id.shopcar_item_plus_tv);
                holder.minus = (TextView) convertView
                        .findViewById(R.id.shopcar_item_minus_tv);
                holder.oldprice = (TextView) convertView
                        .findViewById(R.id.shopcar_item_old_price_tv);

                holder.likeLly = (LinearLayout) convertView
                        .findViewById(R.id.shopcar_item_like_lly);
                holder.likeCb = (CheckBox) convertView
                        .findViewById(R.id.shopcar_item_like_cb);
                convertView.setTag(holder);
            } else {
                holder = (ShopcarHolder) convertView.getTag();
            }
            // The change listener is replaced before setChecked so a recycled row's earlier
            // listener cannot write this row's state into another position; setChecked then stores
            // the same value back at this position.
            holder.listCb
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            itemCheckedList.set(position, isChecked);
                            showAccountNum();
                        }
                    });
            holder.listCb.setChecked(itemCheckedList.get(position));
            // A CheckBox reports its new state through the change listener before this click
            // listener runs, so itemCheckedList is already current here. Unticking any row while
            // all were selected clears the select-all flag; ticking the last unticked row sets it.
            holder.listCb.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isAllSelected) {
                        isAllSelected = isAllSelected ? false : true;
                        mSelectAllIv
                                .setImageResource(R.drawable.list_wz_ico_2x);
                    } else {
                        if (!itemCheckedList.contains(false)) {
                            isAllSelected = isAllSelected ? false : true;
                            mSelectAllIv
                                    .setImageResource(R.drawable.list_wxz_ico_2x);
                        }
                    }
                }
            });
            final ShopcarHolder boundHolder = holder;
            // Acts on the heart's current look: a checked heart asks to remove the favourite, an
            // unchecked one posts a single bookid-name-cartid entry and checks the heart only when
            // the reply code reads "0000".
            holder.likeLly.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {


                    // 判断是否收藏教材
                    if (boundHolder.likeCb.isChecked()) {
                        // 取消收藏
                        showLikeDialog(boundHolder.likeCb, position);
                    } else {
                        // 添加收藏，直接执行网络请求
                        String infos = itemList.get(position).getBOOKID() + "-" + itemList.get(position).getBOOKNAME() + "-" + itemList.get(position).getSHOPINGCARID();
                        String url = "https://www.campus-books.example/mhapp/appBatchCollectionBook";

                        Log.e("infos", infos);
                        RequestParams params = new RequestParams();
                        params.put("userid", userid);
                        params.put("infos", infos);

                        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  byte[] responseBody) {
                                try {
                                    String json = new String(responseBody, "UTF-8");
                                    Map map = Json2MapUtil.toMap(json);
                                    if (map.get("code").toString().substring(1, 5).equals("0000")) {
                                        ToastUtil.showShortToast("收藏成功");
                                        boundHolder.likeCb.setChecked(true);
                                    } else {
                                        ToastUtil.showShortToast(map.get("msg").toString().substring(1, map.get("msg").toString().length() - 1));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  byte[] responseBody, Throwable error) {
                                ToastUtil.showShortToast("访问服务器失败");
                            }
                        });
                    }
                }
            });
            // Minus never goes below 1: at 2 it drops to 1 and greys the button, at 1 it stays,
            // above 2 it just drops. The count is read from the row's text, written back to the
            // row, and all counts are then sent to the server.
            holder.minus.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int tempCount = Integer.parseInt(boundHolder.count.getText()
                            .toString());
                    if (tempCount == 2) {
                        tempCount -= 1;
                        boundHolder.count.setText("" + tempCount);
                        mAdapterList.get(position).setPRODUCTNUM("" + tempCount);
                        boundHolder.minus
                                .setTextColor(Color.GRAY);
                    } else if (tempCount != 1) {
                        tempCount -= 1;
                        mAdapterList.get(position).setPRODUCTNUM("" + tempCount);
                        boundHolder.count.setText("" + tempCount);
                    }
                    itemList.get(position).setPRODUCTNUM("" + tempCount);
                    showAccountNum();
                    updateToService();
                }
            });
            // Plus has no upper bound; going from 1 to 2 turns the minus button black again.
            holder.plus.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int tempCount = Integer.parseInt(boundHolder.count.getText()
                            .toString());
                    if (tempCount == 1) {
                        tempCount++;
                        boundHolder.count.setText("" + tempCount);
                        mAdapterList.get(position).setPRODUCTNUM("" + tempCount);
                        boundHolder.minus.setTextColor(Color.BLACK);

                    } else {
                        tempCount++;
                        mAdapterList.get(position).setPRODUCTNUM("" + tempCount);
                        boundHolder.count.setText("" + tempCount);
                    }
                    itemList.get(position).setPRODUCTNUM("" + tempCount);
                    showAccountNum();
                    updateToService();
                }
            });
            // Tapping the count opens a dialog for a typed number; empty or zero input only shows
            // a toast, any other number replaces the row's count, then the total and the server
            // are updated.
            holder.count.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder customDia = new AlertDialog.Builder(
                            ShopcarActivity.this);
                    final View viewDia = LayoutInflater.from(
                            ShopcarActivity.this).inflate(
                            R.layout.dia_ask_teach_book, null);
                    customDia.setTitle("请填写数量");
                    customDia.setView(viewDia);
                    customDia.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    EditText diaInput = (EditText) viewDia
                                            .findViewById(R.id.dia_ask_teach_book_count_et);
                                    if (TextUtils
                                            .isEmpty(diaInput.getText().toString())) {
                                        ToastUtil.showShortToast("无效的数量");
                                    } else {
                                        int tempCount = Integer.parseInt(diaInput
                                                .getText().toString());
                                        if (tempCount == 0) {
                                            ToastUtil.showShortToast("无效的数量");
                                        } else {
                                            mAdapterList.get(position)
                                                    .setPRODUCTNUM("" + tempCount);
                                            boundHolder.count.setText("" + tempCount);
                                            showAccountNum();
                                            updateToService();
                                        }
                                    }
                                }
                            });
                    customDia.create().show();
                }
            });

            // Relative icon paths get the site root prefixed; empty values and values already
            // starting with "http" pass unchanged.
            String bookIcon=itemList.get(position).getICON();
            if(bookIcon!=null &&bookIcon.length()>0&&!bookIcon.startsWith("http"))
            {
                bookIcon="https://www.campus-books.example/"+bookIcon;
            }

            ImageLoader.getInstance().displayImage(bookIcon, holder.bookIv, options);





            // With a student rate the shown price is price times rate, rounded half-up to two
            // places, e.g. 10 at rate 0.9 shows "9.0"; with an empty rate the raw price text is
            // shown.
            if (itemList.get(position).getSTUDENTRATE().equals("")) {
                holder.price.setText(itemList.get(position).getPRICE());
            } else {
                double studentRate = Double.parseDouble(itemList.get(position).getSTUDENTRATE());
                double originalPrice = Double.parseDouble(itemList.get(position).getPRICE());
                double discountedPrice = studentRate * originalPrice;
                double price = new BigDecimal(discountedPrice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                holder.price.setText(price + "");
            }
            // Greys minus when the count is 1, so the lower bound is visible on first draw.
            if (Integer.parseInt(itemList.get(position).getPRODUCTNUM()) == 1) {
                holder.minus.setTextColor(Color.GRAY);
            }

            holder.earnest.setText(itemList.get(position)
                    .getEARNESTMONEYAMOUNT());

            holder.title.setText(itemList.get(position).getBOOKNAME());
            // The full price is shown struck through beside the discounted one.
            holder.oldprice.setText("原价￥"+itemList.get(position).getPRICE());
            holder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.count.setText(itemList.get(position).getPRODUCTNUM());

            return convertView;
        }
    }

    /**
     * Recounts checked rows and their total from itemCheckedList and itemList and writes both to
     * the bottom bar. Each checked row adds price times rate times quantity, an empty rate
     * counting as 1; e.g. price 30, rate 0.85, quantity 2 gives ￥51.0.
     */
    public void showAccountNum() {
        itemSelectedCount = 0;
        double totalprice = 0.0;
        for (int i = 0; i < itemCheckedList.size(); i++) {
            if (itemCheckedList.get(i)) {
                itemSelectedCount++;
                double singlePrice = Double.parseDouble(itemList.get(i).getPRICE()) * (itemList.get(i).getSTUDENTRATE().equals("") ? 1 : Double.parseDouble(itemList.get(i).getSTUDENTRATE())) * Integer.parseInt(itemList.get(i).getPRODUCTNUM());// 折扣为空时按原价计算
                totalprice += singlePrice;
            }
        }
        // Rounds half-up to two places; the double's text form drops trailing zeros beyond one
        // decimal, so 12 shows as 12.0.
        totalprice = new BigDecimal(totalprice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        mAccountTv.setText("去结算(" + itemSelectedCount + ")");
        bottomTotalPrice.setText("￥" + totalprice);
    }

    // 更新教材数量
    private void updateToService() {
        // Posts every row's cart id and quantity, not only the changed one, as comma-joined
        // "id-count" pairs, e.g. "c9-2,c12-1"; the reply and failures are both ignored.
        if (itemList != null && itemList.size() > 0) {
            String url = "https://www.campus-books.example/mhapp/appUpdateCount";
            String infos = null;
            for (int i = 0; i < itemList.size(); i++) {
                String info = itemList.get(i).getSHOPINGCARID() + "-"
                        + itemList.get(i).getPRODUCTNUM();
                if (infos != null && infos.length() > 0) {
                    infos += "," + info;
                } else {
                    infos = info;
                }
            }

            RequestParams params = new RequestParams();
            params.put("infos", infos);

            HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {

                }
            });
        }
    }

    /**
     * Batch favourite for rows chosen in edit mode; a "0000" code redraws the list, any other code
     * shows the server message with its first and last character removed.
     */
    private void add2Favour(String infos) {
        String url = "https://www.campus-books.example/mhapp/appBatchCollectionBook";
        Log.e("infos", infos);
        RequestParams params = new RequestParams();
        params.put("userid", userid);
        params.put("infos", infos);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    Map map = Json2MapUtil.toMap(json);
                    if (map.get("code").toString().substring(1, 5).equals("0000")) {
                        ToastUtil.showShortToast("收藏成功");
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showShortToast(map.get("msg").toString().substring(1, map.get("msg").toString().length() - 1));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                ToastUtil.showShortToast("访问服务器失败");
            }
        });
    }

    /**
     * Confirm dialog for removing a favourite. Confirming posts the row's favourite id and
     * unchecks the heart only on a "0000" code; cancelling sets the heart back to checked.
     */
    private void showLikeDialog(final CheckBox cb, final int pos) {
        AlertDialog.Builder normalDia = new AlertDialog.Builder(
                ShopcarActivity.this);
        normalDia.setTitle("是否取消收藏");
        normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 取消收藏
                String url = "https://www.campus-books.example/mhapp/appCancelCollection";

                RequestParams params = new RequestParams();
                params.put("favouriteid", itemList.get(pos).getFAVOURITEID());

                HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            String json = new String(responseBody, "UTF-8");
                            Map map = new HashMap();
                            map = Json2MapUtil.toMap(json);
                            if (map.get("code").toString().substring(1, 5).equals("0000")) {
                                cb.setChecked(false);
                                ToastUtil.showShortToast("取消收藏成功");
                            } else {
                                ToastUtil.showShortToast("操作失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        ToastUtil.showShortToast("访问网络失败");
                    }
                });
            }
        });
        normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cb.setChecked(true);
            }
        });
        normalDia.create().show();
    }


    /**
     * 新消息
     */
    @Override
    protected void onStart() {

        super.onStart();
        // 新消息
        if (badgeView == null) {
            // Created once and attached to the top-right news area; each start then refreshes the
            // unread count.
            badgeView = new BadgeView(this, mTopRightLly);
            badgeView.setTextSize(10);
            badgeView.setBadgeMargin(10, 10);
        }
        updateNewsCount();

    }

    /**
     * Each return to the screen shows the loading view and reloads the cart, so the list matches
     * the server's current cart.
     */
    @Override
    protected void onResume() {

        editTv.setVisibility(View.GONE);
        mShopcarContentlly.setVisibility(View.GONE);
        bottomLly.setVisibility(View.GONE);
        loadingLly.setVisibility(View.VISIBLE);
        mEmptyShopcarRly.setVisibility(View.GONE);
        getShopcarInfo(); // 获取购物车数据
        super.onResume();
    }

    /**
     * Fetches the unread message count and shows it on the badge, hiding it at zero; other codes
     * and failures leave the badge as it was.
     */
    private void updateNewsCount() {
        RequestParams params = new RequestParams();
        params.put("userid", StoreUtil.getStringValue(ShopcarActivity.this, "login_user_key"));

        HttpUtil.post("https://www.campus-books.example/mhapp/appQryIdeaCount", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(json, "code");
                    JsonUtil.parseOne(json, "msg");

                    if ("0000".equals(code)) {

                        // The whole reply is parsed as a bean whose data map holds the count under
                        // "notcount".
                        ResultUnReadNewsCountBean resultUnReadNewsCountBean = JsonUtil.parse(json, ResultUnReadNewsCountBean.class);

                        String strNotReadCount = resultUnReadNewsCountBean.getData().get("notcount");

                        notReadCount = Integer.parseInt(strNotReadCount);
                        if (notReadCount == 0) {
                            if (badgeView != null)
                                badgeView.hide();
                        } else {
                            if (badgeView != null) {
                                badgeView.setText(notReadCount + "");
                                badgeView.show();
                            }
                        }

                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }


}
