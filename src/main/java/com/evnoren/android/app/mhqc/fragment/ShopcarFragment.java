/*
 * Shows the user's shopping cart for the current term and lets them change quantities, delete or
 * favourite selected rows, and go to checkout. On creation it reads the login values and requests
 * the recent-term info. That request's success handler then loads the cart for the selected
 * product type. The rows live in itemList, and itemCheckedList holds one check flag for each row
 * at the same index. Both lists are rebuilt on each cart load, and only the successful delete
 * handler shrinks them. Each selection or quantity change goes through showAccountNum, which
 * recomputes the total and posts the counts of all rows to the server.
 */
package com.evnoren.android.app.mhqc.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.evnoren.android.app.mhqc.Activity.BookDetail1Activity;
import com.evnoren.android.app.mhqc.Activity.ConfirmOrderActivity;
import com.evnoren.android.app.mhqc.Activity.MainActivity;
import com.evnoren.android.app.mhqc.Activity.NewsActivity;
import com.evnoren.android.app.mhqc.Activity.NoticeDetailActivity;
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
 * Every control on this screen, except the list rows and the dialogs, reports to the single
 * onClick switch below. The rows and dialogs register their own listeners.
 */
public class ShopcarFragment extends Fragment implements View.OnClickListener {

    private ListView mListView;
    /**
     * Rows of the product type loaded last. The adapter's getCount, the row click, and the totals
     * all index into this list. It is null until the first successful cart response.
     */
    private ArrayList<ShopcarBean> itemList;
    private ImageView mBackIv;
    private Button mDeleteBtn, likeBtn;
    private ImageView mSelectAllIv;
    private LinearLayout mSelectAllLly;
    private TextView mAccountTv;
    private TextView bottomTotalPrice;
    /**
     * Check flag per row, kept the same length and order as itemList. The delete handler removes
     * entries from both lists at the same indexes so the two stay aligned.
     */
    private ArrayList<Boolean> itemCheckedList;
    /**
     * Mirrors the select-all icon. It is toggled by the select-all bar and by row check box
     * clicks, and it is reset to false after every cart load or delete.
     */
    private Boolean isAllSelected;
    /**
     * True while the bottom bar shows the delete and favourite buttons instead of the total and
     * checkout text. The edit toggle flips it.
     */
    private Boolean iseditting;
    /**
     * Set to the number of rows parsed on each cart load. It is used only to size the fresh
     * check-flag list.
     */
    private int itemCount;
    // 记录选中的item的数目
    private int itemSelectedCount;
    private RelativeLayout mEmptyShopcarRly;
    private LinearLayout mBackLly, mTopRightLly, mShopcarContentlly;
    private Boolean payEarnest;
    private TextView noticeTv, seeNoticeTv, editTv;
    /**
     * Term dates and collect type from the recent-term request. Checkout parses its time strings,
     * so it has to be loaded before checkout can proceed.
     */
    private RecentSemesterInfoBean semesterBean;
    private BadgeView badgeView;
    private LinearLayout loadingLly;
    private ShopAdapter adapter;

    /**
     * "1" requests the course-book cart, whose rows are read from the "classbooklist" key. "2"
     * requests the book cart, read from "booklist". It is sent as the producttype parameter.
     */
    private String producttype;
    private Button classBookBtn, bookBtn;
    /**
     * The term part id taken from semesterBean. It has to be set before getShopcarInfo runs, which
     * is why only the term request's success handler starts the first cart load.
     */
    private String recentSemesterId;
    private String userid;
    private String unitcode;
    private String isvalid;
    private String classid;

    private View view;

    private LinearLayout allTypesLly;

    private Boolean isCourseBook = true;

    private int notReadCount;

    private LinearLayout bottomLly, totalPriceLly;

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflates with the application context and no parent. The order of the next calls
        // matters: initView finds the views that initData and its network callbacks write to, so
        // it has to run first.
        view = View.inflate(MyApplication.getContext(), R.layout.activity_shopcar, null);
        initView();
        initData();
        initListener();
        return view;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Looks up every view once into fields. All later code, including the asynchronous
        // response handlers, uses these references.
        loadingLly = (LinearLayout) view.findViewById(R.id.shopcar_loading_lly);
        bottomLly = (LinearLayout) view.findViewById(R.id.shopcar_content_below_lstv_lly);
        allTypesLly = (LinearLayout) view.findViewById(R.id.shopcar_all_types_Lly);
        mShopcarContentlly = (LinearLayout) view.findViewById(R.id.shopcar_lstv_and_bottom_lly);
        mEmptyShopcarRly = (RelativeLayout) view.findViewById(R.id.shopcar_empty_all_rly);
        mBackLly = (LinearLayout) view.findViewById(R.id.shopcar_top_back);
        mTopRightLly = (LinearLayout) view.findViewById(R.id.shopcar_top_list_lly);
        mBackIv = (ImageView) view.findViewById(R.id.shopcar_top_back_iv);
        mDeleteBtn = (Button) view.findViewById(R.id.shopcar_bottom_dele_btn);
        likeBtn = (Button) view.findViewById(R.id.shopcar_bottom_like_btn);
        mSelectAllIv = (ImageView) view.findViewById(R.id.shopcar_selectall_iv);
        mSelectAllLly = (LinearLayout) view.findViewById(R.id.shopcar_selectall_lly);
        totalPriceLly = (LinearLayout) view.findViewById(R.id.shopcar_bottom_totalprice_lly);
        noticeTv = (TextView) view.findViewById(R.id.shopcar_notice_tv);
        seeNoticeTv = (TextView) view.findViewById(R.id.shopcar_see_notice_tv);
        editTv = (TextView) view.findViewById(R.id.shopcar_top_edit_tv);
        mAccountTv = (TextView) view.findViewById(R.id.shopcar_bottom_account_tv);
        bottomTotalPrice = (TextView) view.findViewById(R.id.shopcar_bottom_totalprice_tv);
        classBookBtn = (Button) view.findViewById(R.id.shopcar_type_tab_class_btn);
        bookBtn = (Button) view.findViewById(R.id.shopcar_type_tab_book_btn);
        mListView = (ListView) view.findViewById(R.id.shopcar_content_lstv);

        // The back arrow is hidden because this screen is a fragment inside the main activity. The
        // course-book tab starts highlighted to match producttype "1", which initData sets.
        mBackIv.setVisibility(View.INVISIBLE);
        classBookBtn.setTextColor(getResources().getColor(R.color.collect_book_price_text));

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Login values stored elsewhere under these keys. userid and unitcode go out with most
        // requests, and classid goes out with the cart query.
        userid = StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key");
        unitcode = StoreUtil.getStringValue(MyApplication.getContext(), "login_user_unitcode");
        isvalid = StoreUtil.getStringValue(MyApplication.getContext(), "login_user_isvalid");
        classid = StoreUtil.getStringValue(MyApplication.getContext(), "login_user_classid");

        producttype = "1";
        // When the stored valid flag is "0", the tab bar for switching between course books and
        // books is hidden, so the user only ever sees producttype "1".
        if (isvalid.equals("0")) {
            allTypesLly.setVisibility(View.GONE);
        }

        payEarnest = true;

        isAllSelected = false;
        iseditting = false;

        // The loading panel stays up until one of the term or cart handlers hides it, on success,
        // failure, or an error code.
        loadingLly.setVisibility(View.VISIBLE);
        mEmptyShopcarRly.setVisibility(View.GONE);
        // 获取最近学期
        getSemesterpartInfo();

        showNotice();
    }

    /**
     * 显示首页取到的公告 (Constant.notice)
     */
    private void showNotice() {
        // The see-notice link is hidden when the shared notice is empty or already equals the
        // placeholder literal. In both cases the label shows that placeholder, so there is nothing
        // to open.
        if (Constant.notice.equals("") || Constant.notice.equals("暂无公告")) {
            seeNoticeTv.setVisibility(View.GONE);
        } else {
            seeNoticeTv.setVisibility(View.VISIBLE);
        }
        noticeTv.setText(Constant.notice.equals("") ? "暂无公告" : Constant.notice);
    }

    /**
     * 切换到购物车页时重新显示公告: 首页的公告可能在本页创建之后才取到 (视图尚未创建时不必, 创建时会显示)
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && view != null) {
            showNotice();
        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {

        // The fragment itself handles all of these clicks, dispatching on view id in onClick.
        seeNoticeTv.setOnClickListener(this);
        mTopRightLly.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mSelectAllLly.setOnClickListener(this);
        mAccountTv.setOnClickListener(this);
        classBookBtn.setOnClickListener(this);
        bookBtn.setOnClickListener(this);
        editTv.setOnClickListener(this);
        likeBtn.setOnClickListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // The row position indexes itemList directly. The detail screen receives both ids
                // plus a flag saying it was opened from the cart.
                Intent intent = new Intent(MyApplication.getContext(), BookDetail1Activity.class);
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
     * Dispatches every registered click by view id. Branches that act on the selection assume a
     * cart has already loaded, because itemCheckedList and adapter are created only by
     * getShopcarInfo.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 右上编辑
            case R.id.shopcar_top_edit_tv:
                // Edit mode swaps the bottom bar between two sets of controls. It shows delete and
                // favourite and hides the total and checkout, or the reverse. The label switches
                // between its two texts to match.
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
                iseditting = iseditting ? false : true;
                break;
            // 消息列表
            case R.id.shopcar_top_list_lly:
                // Opens the message list. The badge on this same layout is refreshed from onStart
                // when the user comes back.
                Intent intent = new Intent(MyApplication.getContext(), NewsActivity.class);
                startActivity(intent);
                break;
            // The course-book and book tabs only reload when the type actually changes. Tapping
            // the tab that is already active does not send a request.
            case R.id.shopcar_type_tab_class_btn:
                isCourseBook = true;
                if (producttype.equals("2")) {
                    producttype = "1";
                    getShopcarInfo();
                    bookBtn.setTextColor(getResources().getColor(R.color.light_black));
                    classBookBtn.setTextColor(getResources().getColor(R.color.collect_book_price_text));
                }
                break;
            case R.id.shopcar_type_tab_book_btn:
                isCourseBook = false;
                if (producttype.equals("1")) {
                    producttype = "2";
                    getShopcarInfo();
                    classBookBtn.setTextColor(getResources().getColor(R.color.light_black));
                    bookBtn.setTextColor(getResources().getColor(R.color.collect_book_price_text));
                }
                break;
            // 点击右侧查看公告
            case R.id.shopcar_see_notice_tv:
                // 进入公告详情
                if (!"暂无公告".equals(noticeTv.getText().toString()) && !"公告加载失败".equals(noticeTv.getText().toString())) {
                    // Opens the notice detail page only when the label holds a real notice, not
                    // one of the two placeholder literals. Students get type "2" with their unit
                    // code added to the URL. Everyone else gets type "1" with no unit code.
                    Intent noticeIntent = new Intent(getActivity(), NoticeDetailActivity.class);
                    String type;
                    if (StoreUtil.getBooleanValue(getActivity(), "login_is_student_key")) {
                        type = "2";
                        noticeIntent.putExtra("url", "https://www.bookstore.example/mhapp/appGetNoticeDetail?userid=" + StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key") + "&type=" + type + "&unitcode="
                                + StoreUtil.getStringValue(getActivity(), "login_user_unitcode"));
                    } else {
                        type = "1";
                        noticeIntent.putExtra("url", "https://www.bookstore.example/mhapp/appGetNoticeDetail?userid=" + StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key") + "&type=" + type);
                    }
                    startActivity(noticeIntent);
                }
                break;
            // 全选
            case R.id.shopcar_selectall_lly:
                // Flips the select-all state and writes it into every row flag. Redrawing the rows
                // re-checks their boxes. showAccountNum then recounts the selection and the total.
                isAllSelected = isAllSelected ? false : true;
                for (int i = 0; i < itemCheckedList.size(); i++) {
                    itemCheckedList.set(i, isAllSelected);
                }
                mSelectAllIv.setImageResource(isAllSelected ? R.drawable.list_wxz_ico_2x
                        : R.drawable.list_wz_ico_2x);
                adapter.notifyDataSetChanged();
                showAccountNum();
                break;
            // 添加到收藏
            case R.id.shopcar_bottom_like_btn:
                // Builds one entry per checked row in the form bookid-bookname-shopingcarid,
                // joined by commas, in list order. For example, two checked rows give
                // "B1-NameA-S1,B2-NameB-S2".
                if (itemCheckedList.contains(true)) {
                    String infos = null;
                    // 该列表用来存储选择的教材
                    ArrayList<ShopcarBean> shopcarPayList;
                    shopcarPayList = new ArrayList<ShopcarBean>();
                    for (int i = 0; i < itemCheckedList.size(); i++) {
                        if (itemCheckedList.get(i)) {
                            shopcarPayList.add(itemList.get(i));
                        }
                    }
                    for (int i = 0; i < shopcarPayList.size(); i++) {
                        String singleBookInfo = shopcarPayList.get(i).getBOOKID()
                                + "-"+shopcarPayList.get(i).getBOOKNAME()+ "-"+
                                shopcarPayList.get(i).getSHOPINGCARID();
                        if (infos != null && infos.length() > 0) {
                            infos = infos + "," + singleBookInfo;
                        } else {
                            infos = singleBookInfo;
                        }
                    }
                    add2Favour(infos);
                } else {
                    ToastUtil.showShortToast("请选择教材");
                }
                break;
            // 删除
            case R.id.shopcar_bottom_dele_btn:

                // Deletion needs at least one checked row and a confirmed dialog. With nothing
                // checked, only an informational dialog is shown, and its button does nothing
                // more.
                if (itemCheckedList.contains(true)) {
                    new IOSAlertDialog(getActivity()).builder().setTitle("提示").setMsg("是否确定删除该教材")
                            .setCancelable(false)
                            .setPositiveButton("确定", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    deleteShopcarItem();

                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                } else {
                    new IOSAlertDialog(getActivity()).builder().setTitle("提示").setMsg("至少选择1本书进行删除")
                            .setCancelable(true)
                            .setPositiveButton("确定", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                }
                break;
            // 去结算
            case R.id.shopcar_bottom_account_tv:
                // itemSelectedCount is kept current by showAccountNum. Zero means no row is
                // checked, so the server is never called.
                if (itemSelectedCount == 0) {
                    ToastUtil.showShortToast("请选择需要的书籍");
                } else {
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        // The loading panel goes up before the term dates are parsed. A parse
                        // failure or a missing semesterBean falls to the outer catch, which only
                        // prints the stack trace.
                        loadingLly.setVisibility(View.VISIBLE);
                        // 判断是否能进行购书、配送操作
                        Date semesterstarttime = df
                                .parse(semesterBean.getSemesterstarttime());
                        Date semesterendtime = df.parse(semesterBean.getSemesterendtime());
                        Date buynowtime = df.parse(semesterBean.getNowtime());
                        // 当前时间在购书时间之后,且在结束之前，允许购书
                        Boolean buy = false;
                        // Buying is allowed only strictly between the term start and end, compared
                        // in milliseconds against the server's now time. For example, a start of 2
                        // Sep 00:00:00, an end of 31 Dec, and a now of 2 Sep 00:00:00 give a
                        // difference of 0, so buy stays false.
                        if (buynowtime.getTime() - semesterstarttime.getTime() > 0
                                && semesterendtime.getTime() - buynowtime.getTime() > 0) {
                            buy = true;
                        }

                        // The same strict window test is applied to the pay start and end times to
                        // decide whether delivery is allowed. It reads the same now time again.
                        Date paystarttime = df.parse(semesterBean
                                .getPaystarttime());
                        Date payendtime = df.parse(semesterBean.getPayendtime());
                        Date nowtime = df.parse(semesterBean.getNowtime());
                        // 当前时间在配送时间之后，且在结束之前，允许配送
                        Boolean dispatch = false;
                        if (nowtime.getTime() - paystarttime.getTime() > 0
                                && payendtime.getTime() - nowtime.getTime() > 0) {
                            dispatch = true;
                        }

                        // 该列表用来存储选择的教材
                        ArrayList<ShopcarBean> shopcarPayList;
                        // Collects the checked beans in row order. The same list is later passed
                        // whole to the confirm screen as a Serializable extra.
                        shopcarPayList = new ArrayList<ShopcarBean>();
                        // 选择的itemcount
                        for (int i = 0; i < itemCheckedList.size(); i++) {
                            if (itemCheckedList.get(i)) {
                                shopcarPayList.add(itemList.get(i));
                            }
                        }

                        String url = "https://www.bookstore.example/mhapp/appUserOrderPay";
                        String coursebooks = null;
                        String singleBookInfo;

                        for (int i = 0; i < shopcarPayList.size(); i++) {
                            // Each row becomes an object literal with a quoted productid and an
                            // unquoted productnum and producttype. The first row opens the array
                            // and the closing bracket is added after the loop. For example, two
                            // rows give
                            // [{productid:"A1",productnum:2,producttype:1},{productid:"A2",productnum:1,producttype:1}].
                            singleBookInfo = "{" + "productid:\""
                                    + shopcarPayList.get(i).getPRODUCTID() + "\","
                                    + "productnum:" + shopcarPayList.get(i).getPRODUCTNUM() + "," + "producttype:"
                                    + shopcarPayList.get(i).getPRODUCTTYPE()
                                    + "}";
                            if (coursebooks != null && coursebooks.length() > 0) {
                                coursebooks = coursebooks + "," + singleBookInfo;
                            } else {
                                coursebooks = "[" + singleBookInfo;
                            }
                        }
                        coursebooks = coursebooks + "]";
                        Log.e("coursebooks", coursebooks);
                        RequestParams params = new RequestParams();
                        params.put("userid", userid);
                        params.put("unitcode", unitcode);
                        params.put("coursebooks", coursebooks);
                        // The lambda-free anonymous handler can only capture effectively final
                        // locals, so the two window results are copied into final variables.
                        final Boolean finalDispatch = dispatch;
                        final Boolean finalBuy = buy;
                        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                    byte[] responseBody) {
                                try {
                                    String json = new String(responseBody, "UTF-8");
                                    // The data value is converted to text and parsed again as a
                                    // map. pay and paystatus then have their first and last
                                    // characters dropped. That strips the surrounding quotes when
                                    // the text is a quoted JSON string.
                                    String dataStr = Json2MapUtil.toMap(json).get(
                                            "data").toString();
                                    Map dataMap = Json2MapUtil.toMap(dataStr);
                                    String pay = dataMap
                                            .get("pay")
                                            .toString()
                                            .substring(
                                                    1,
                                                    dataMap.get("pay").toString()
                                                            .length() - 1);
                                    String paystatus = dataMap
                                            .get("paystatus")
                                            .toString()
                                            .substring(
                                                    1,
                                                    dataMap.get("paystatus")
                                                            .toString().length() - 1);

                                    // The confirm screen receives the checked beans, pay,
                                    // paystatus, the term's collect type, the summed earnest
                                    // money, and the two window flags.
                                    Intent intent = new Intent(MyApplication
                                            .getContext(), ConfirmOrderActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("confirmList", shopcarPayList);
                                    bundle.putCharSequence("pay", pay);
                                    bundle.putCharSequence("paystatus", paystatus);
                                    bundle.putCharSequence("collecttype", semesterBean.getCollecttype());
                                    Log.e("tag","1");
                                    double dtotalOrderearnestaccount=0.0;
                                    Log.e("tag","2");
                                    // Earnest money is summed once per checked row, not multiplied
                                    // by its PRODUCTNUM. For example, rows with "10" and "5.5"
                                    // give 15.5, which is sent as the text "15.5".
                                    for (int i = 0; i < shopcarPayList.size(); i++) {
                                        dtotalOrderearnestaccount += Double.valueOf(shopcarPayList
                                                .get(i).getEARNESTMONEYAMOUNT());
                                    }
                                    bundle.putCharSequence("orderearnestaccount",""+dtotalOrderearnestaccount);
                                    Log.e("tag","3");
                                    bundle.putBoolean("dispatch", finalDispatch);
                                    bundle.putBoolean("buy", finalBuy);
                                    Log.e("tag","4");
                                    intent.putExtras(bundle);
                                    loadingLly.setVisibility(View.GONE);
                                    mEmptyShopcarRly.setVisibility(View.GONE);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    // Any parse error after a success response is only printed. In
                                    // that case the loading panel set visible above is not hidden
                                    // on this path.
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                    byte[] responseBody, Throwable error) {
                                ToastUtil.showShortToast("连接服务器失败");
                                loadingLly.setVisibility(View.GONE);

                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                break;
            default:
                break;
        }
    }

    /**
     * Sends the checked rows' cart ids as one comma-separated list to the delete endpoint. The
     * rows are removed locally only after an HTTP success, and the response body is not read.
     */
    private void deleteShopcarItem() {
        String url = "https://www.bookstore.example/mhapp/appDeleteShoping";
        String shopingcarids = null;
        // Walks from the last row to the first, so the ids come out in reverse list order. For
        // example, flags [true,false,true] give "S3,S1".
        for (int i = itemCheckedList.size() - 1; i >= 0; i--) {
            if (itemCheckedList.get(i)) {
                if (shopingcarids != null && shopingcarids.length() > 0) {
                    shopingcarids = shopingcarids + ","
                            + itemList.get(i).getSHOPINGCARID();
                } else {
                    shopingcarids = itemList.get(i).getSHOPINGCARID();
                }
            }
        }
        RequestParams params = new RequestParams();
        params.put("shopingcarids", shopingcarids);
        HttpUtil.post(url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Removing from the back keeps the lower indexes valid while deleting from
                        // both parallel lists. For example, with flags [true,false,true], index 2
                        // goes first and then index 0, leaving only the middle row.
                        for (int i = itemCheckedList.size() - 1; i >= 0; i--) {
                            if (itemCheckedList.get(i)) {
                                itemList.remove(i);
                                itemCheckedList.remove(i);
                            }
                        }

                        // Whatever was selected has been removed, so select-all is cleared. When
                        // nothing remains, the screen switches to the empty-cart view.
                        isAllSelected = false;
                        mSelectAllIv.setImageResource(R.drawable.list_wz_ico_2x);

                        if (itemList.size() == 0) {
                            editTv.setVisibility(View.GONE);
                            bottomLly.setVisibility(View.GONE);
                            mShopcarContentlly.setVisibility(View.GONE);
                            mEmptyShopcarRly.setVisibility(View.VISIBLE);
                        }

                        // Recomputes the total, which is now zero for the unchecked remainder, and
                        // posts the remaining counts. The separate count query then refreshes the
                        // main cart badge.
                        showAccountNum();
                        adapter.notifyDataSetChanged();

                        //刷新购物车数量
                        updateShopcarCount();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        ToastUtil.showShortToast("访问网络失败");

                    }

                });
    }

    /**
     * Loads the recent term part. Only its success path starts getShopcarInfo, so the cart query
     * always carries the term id. The other paths hide the loading panel and show the empty view,
     * except when an exception is thrown.
     */
    private void getSemesterpartInfo() {
        String url = "https://www.bookstore.example/mhapp/appQrySemesterInfo";
        RequestParams params = new RequestParams();
        params.put("userid", userid);
        params.put("unitcode", unitcode);
        HttpUtil.post(url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String json = new String(responseBody, "UTF-8");
                            Map<String, Object> map = new HashMap<String, Object>();
                            Map partInfomap = Json2MapUtil.toMap(json);
                            // Characters 1 to 4 of the code text are compared. For a quoted value
                            // "\"0000\"", substring(1,5) yields 0000.
                            if (partInfomap.get("code").toString().substring(1, 5).equals("0000")) {
                                String dataStr = partInfomap.get("data").toString();
                                // 将json解析为bean数据类
                                semesterBean = JsonUtil.parse(dataStr,
                                        RecentSemesterInfoBean.class);
                                recentSemesterId = semesterBean.getSemesterpartid();
                                getShopcarInfo();
                            } else {
                                // On a non-success code, the message is shown with its first and
                                // last characters removed, and the empty view replaces the loading
                                // panel.
                                ToastUtil.showShortToast(partInfomap.get("msg")
                                        .toString().substring(1, partInfomap.get("msg").toString().length() - 1));
                                loadingLly.setVisibility(View.GONE);
                                mEmptyShopcarRly.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        loadingLly.setVisibility(View.GONE);
                        mEmptyShopcarRly.setVisibility(View.VISIBLE);
                        ToastUtil.showShortToast("网络请求失败");

                    }

                });
    }

    /**
     * Requests the cart rows for the current producttype and term, and rebuilds itemList,
     * itemCheckedList, the adapter, and the panel visibility from the response.
     */
    private void getShopcarInfo() {

        String url = "https://www.bookstore.example/mhapp/appQryShoppingCart";
        RequestParams params = new RequestParams();
        params.put("userid", userid);
        params.put("producttype", producttype);
        params.put("semesterpartid", recentSemesterId);
        params.put("unitcode", unitcode);
        params.put("classid", classid);
        HttpUtil.post(url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // itemList is replaced at the start of every response, before the code is
                        // checked. The previous rows are dropped even when the new response
                        // reports an error.
                        itemList = new ArrayList<ShopcarBean>();
                        try {
                            String json = new String(responseBody, "UTF-8");
                            Log.e("json", json);
                            Map shopCarInfomap = Json2MapUtil.toMap(json);
                            String dataStr = shopCarInfomap.get("data").toString();
                            // The code must equal the quoted text "0000", and the data text must
                            // be longer than 20 characters. Shorter data is treated like an error
                            // and shows the empty view.
                            if (shopCarInfomap.get("code").toString().equals("\"0000\"") && shopCarInfomap.get("data").toString().length() > 20) {
                                Map map = Json2MapUtil.toMap(dataStr);
                                String listTypeText;
                                if (producttype.equals("1")) {
                                    listTypeText = "classbooklist";
                                } else {
                                    listTypeText = "booklist";
                                }
                                // Splits the list text into objects by hand. For list text
                                // "[{a:1}, {b:2}]", substring(2, length-1) gives "a:1}, {b:2}",
                                // and splitting on "{" gives "a:1}, " and "b:2}".
                                String[] itemArray = map.get(listTypeText).toString().substring(2, map.get(listTypeText).toString().length() - 1).split("\\{");
                                for (int i = 0; i < itemArray.length; i++) {
                                    // A piece ending in a space loses its last two characters, the
                                    // ", " separator. For example, "a:1}, " becomes "a:1}".
                                    if (itemArray[i].endsWith(" ")) {
                                        itemArray[i] = itemArray[i].substring(0, itemArray[i].length() - 2);
                                    }
                                    // The split consumed each opening brace, so it is put back
                                    // before parsing. "a:1}" becomes "{a:1}" and "b:2}" becomes
                                    // "{b:2}".
                                    if (!itemArray[i].startsWith("{")) {
                                        itemArray[i] = "{" + itemArray[i];
                                    }
                                    // 将json解析为bean数据类
                                    ShopcarBean bean = JsonUtil.parse(
                                            itemArray[i], ShopcarBean.class);
                                    itemList.add(bean);
                                }

                                // Each load starts with every row unchecked, so the flag list is
                                // rebuilt with one false per parsed row. This keeps it the same
                                // length as itemList.
                                itemSelectedCount = 0;
                                itemCheckedList = new ArrayList<Boolean>();
                                itemCount = itemList.size();
                                for (int i = 0; i < itemCount; i++) {
                                    itemCheckedList.add(false);
                                }

                                // This resets the total to zero. It also calls updateToService, so
                                // the counts just loaded are posted straight back.
                                showAccountNum();

                                if (itemList.size() == 0) {
                                    editTv.setVisibility(View.GONE);
                                    bottomLly.setVisibility(View.GONE);
                                    mShopcarContentlly.setVisibility(View.GONE);
                                    loadingLly.setVisibility(View.GONE);
                                    mEmptyShopcarRly.setVisibility(View.VISIBLE);
                                } else {
                                    // A new adapter is built only when there are rows. It holds
                                    // this itemList as mAdapterList, so the quantity edits made
                                    // through it change the same beans the totals read.
                                    adapter = new ShopAdapter(itemList);
                                    mListView.setAdapter(adapter);
                                    editTv.setVisibility(View.VISIBLE);
                                    bottomLly.setVisibility(View.VISIBLE);
                                    mShopcarContentlly.setVisibility(View.VISIBLE);
                                    loadingLly.setVisibility(View.GONE);
                                    mEmptyShopcarRly.setVisibility(View.GONE);
                                }
                                // The shared count is set to the number of rows of the loaded type
                                // only, and only on the success path.
                                Constant.shopcarCount = itemList.size();
                            } else {
                                // An error code or short data hides the list, the bottom bar, and
                                // the edit text, and shows the empty-cart view.
                                editTv.setVisibility(View.GONE);
                                bottomLly.setVisibility(View.GONE);
                                mShopcarContentlly.setVisibility(View.GONE);
                                loadingLly.setVisibility(View.GONE);
                                mEmptyShopcarRly.setVisibility(View.VISIBLE);
                            }
                            // Reached on both branches. The select-all icon and flag go back to
                            // unselected to match the fresh all-false flags.
                            isAllSelected = false;
                            mSelectAllIv.setImageResource(R.drawable.list_wz_ico_2x);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        loadingLly.setVisibility(View.GONE);
                        mEmptyShopcarRly.setVisibility(View.VISIBLE);
                        ToastUtil.showShortToast("网络请求失败");
                    }

                });
    }

    // 购书页签的adapter
    public class ShopAdapter extends BaseAdapter {

        /**
         * Created from the application context. Rows are inflated without a parent.
         */
        private LayoutInflater mInflater;
        /**
         * The list given to the constructor. The quantity handlers write through it, while
         * getCount and the bound texts read the fragment's itemList.
         */
        private ArrayList<ShopcarBean> mAdapterList;
        private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

        public ShopAdapter(ArrayList<ShopcarBean> list) {
            mInflater = LayoutInflater.from(MyApplication.getContext());
            mAdapterList = list;
            // A single image-loading option set shared by all rows. The same placeholder drawable
            // is shown while loading, for a null or empty URI, and on failure.
            options = new DisplayImageOptions.Builder()
                    // 设置图片下载期间显示的图片
                    .showImageOnLoading(R.drawable.teacher_list_image_3x)
                    // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageForEmptyUri(R.drawable.teacher_list_image_3x)
                    // 设置图片加载/解码过程中错误时候显示的图片
                    .showImageOnFail(R.drawable.teacher_list_image_3x)
                    // 设置下载的图片是否缓存在内存中
                    .cacheInMemory(true)
                    // 设置下载的图片是否缓存在SD卡中
                    .cacheOnDisk(true)
                    // 解码时考虑图片的EXIF参数（旋转、翻转）
                    .considerExifParams(true)
                    .build();// 构建完成
        }

        /**
         * Counts the fragment's itemList, so the row count follows that field rather than
         * mAdapterList.
         */
        @Override
        public int getCount() {
            return itemList.size();
        }

        /**
         * No item object is exposed. The fragment's row click looks beans up in itemList by
         * position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Binds one cart row. A new view is inflated only when there is none to reuse, and its
         * views are cached in a holder stored as the tag. Every listener is set again on each bind
         * because each one captures the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ShopcarHolder holder;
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
                convertView.setTag(holder);
            } else {
                holder = (ShopcarHolder) convertView.getTag();
            }

            // The change listener is set before setChecked, so a reused box first drops the old
            // row's listener. setChecked then calls the new listener with this row's stored flag,
            // which writes the same value back and recomputes the total.
            holder.listCb
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            itemCheckedList.set(position, isChecked);
                            showAccountNum();
                        }
                    });
            holder.listCb.setChecked(itemCheckedList.get(position));
            // This runs after the check box has toggled and its change listener has stored the new
            // state. A click while all rows were selected clears select-all. A click that leaves
            // no unchecked row turns select-all on.
            holder.listCb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isAllSelected) {
                        isAllSelected = isAllSelected ? false : true;
                        mSelectAllIv.setImageResource(R.drawable.list_wz_ico_2x);
                    } else {
                        if (!itemCheckedList.contains(false)) {
                            isAllSelected = isAllSelected ? false : true;
                            mSelectAllIv.setImageResource(R.drawable.list_wxz_ico_2x);
                        }
                    }
                }
            });

            // A final copy of the holder is needed so the anonymous listeners below can update
            // this row's count text.
            final ShopcarHolder finalHolder = holder;
            holder.minus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The current count is read from the row's text, not from the bean. Going from
                    // 2 to 1 greys the minus sign, and at 1 nothing changes. For example, 5
                    // becomes 4 and 2 becomes 1, but 1 stays 1.
                    int tempCount = Integer.parseInt(finalHolder.count.getText()
                            .toString());
                    if (tempCount == 2) {
                        tempCount -= 1;
                        finalHolder.count.setText("" + tempCount);
                        mAdapterList.get(position).setPRODUCTNUM(tempCount + "");
                        finalHolder.minus.setTextColor(Color.GRAY);
                    } else if (tempCount == 1) {
                        // 数量为1时不能再减
                    } else {
                        tempCount -= 1;
                        mAdapterList.get(position).setPRODUCTNUM(tempCount + "");
                        finalHolder.count.setText("" + tempCount);
                    }
                    // Also written to itemList and the total recomputed, even when the count was
                    // already 1. The written value then equals the existing one.
                    itemList.get(position).setPRODUCTNUM(tempCount + "");
                    showAccountNum();
                }
            });
            // Adds one with no upper bound. Going from 1 to 2 turns the minus sign back to black,
            // since it was greyed at 1.
            holder.plus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int tempCount = Integer.parseInt(finalHolder.count.getText()
                            .toString());
                    if (tempCount == 1) {
                        tempCount += 1;
                        finalHolder.count.setText("" + tempCount);
                        mAdapterList.get(position).setPRODUCTNUM(tempCount + "");
                        finalHolder.minus.setTextColor(Color.BLACK);
                    } else {
                        tempCount += 1;
                        mAdapterList.get(position).setPRODUCTNUM(tempCount + "");
                        finalHolder.count.setText("" + tempCount);
                    }
                    itemList.get(position).setPRODUCTNUM(tempCount + "");
                    showAccountNum();
                }
            });
            // Tapping the count opens a dialog for a typed quantity. The view is inflated on the
            // activity's context so the dialog can use it.
            holder.count.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder customDia = new AlertDialog.Builder(getActivity());
                    final View viewDia = LayoutInflater.from(getActivity()).inflate(R.layout.dia_ask_teach_book, null);
                    customDia.setTitle("请填写数量");
                    customDia.setView(viewDia);
                    customDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditText diaInput = (EditText) viewDia.findViewById(R.id.dia_ask_teach_book_count_et);
                            // Empty input or zero is refused with a toast, and the row stays
                            // unchanged. The number is parsed with Integer.parseInt.
                            if (TextUtils.isEmpty(diaInput.getText().toString())) {
                                ToastUtil.showShortToast("无效的数量");
                            } else {
                                int tempCount = Integer.parseInt(diaInput.getText().toString());
                                if (tempCount == 0) {
                                    ToastUtil.showShortToast("无效的数量");
                                } else {
                                    // A valid number is stored only through mAdapterList and the
                                    // row text. The total is recomputed from itemList, which is
                                    // the same list when this adapter was built from it.
                                    mAdapterList.get(position).setPRODUCTNUM(tempCount + "");
                                    finalHolder.count.setText("" + tempCount);
                                    showAccountNum();
                                }
                            }

                        }
                    });

                    AlertDialog dia = customDia.create();
                    dia.show();
                }
            });

            // An empty student rate shows the PRICE text unchanged. Otherwise rate times price is
            // rounded half up to two places and shown as a double. For example, 0.8 times 30.00
            // gives 24.0.
            if (itemList.get(position).getSTUDENTRATE().equals("")) {
                holder.price.setText(itemList.get(position).getPRICE());
            } else {
                Log.e("log", itemList.get(position).getPRICE());
                double studentPrice = Double.parseDouble(itemList.get(position).getSTUDENTRATE())
                        * Double.parseDouble(itemList.get(position).getPRICE());
                studentPrice = new BigDecimal(studentPrice).setScale(2,
                        BigDecimal.ROUND_HALF_UP).doubleValue();
                holder.price.setText(studentPrice + "");
            }
            String bookIconOneUrl = itemList.get(position).getICON();
            // Icon paths that do not start with "http" are treated as relative and prefixed with
            // the site root before loading. A null icon is passed through as it is.
            if (bookIconOneUrl != null && !bookIconOneUrl.startsWith("http")) {
                bookIconOneUrl = "https://www.bookstore.example/" + bookIconOneUrl;
            }
            ImageLoader.getInstance().displayImage(bookIconOneUrl, holder.bookIv, options);
            // 数量为1时，减号置灰
            if (Integer.parseInt(itemList.get(position).getPRODUCTNUM()) == 1) {
                // Only greys the minus sign. A reused row whose count is above 1 keeps whatever
                // colour its last row left.
                holder.minus.setTextColor(Color.GRAY);
            }
            holder.earnest.setText(itemList.get(position).getEARNESTMONEYAMOUNT());
            holder.title.setText(itemList.get(position).getBOOKNAME());
            // The plain PRICE is shown as the original price with a strike-through. setFlags
            // replaces the paint's existing flags.
            holder.oldprice.setText("原价￥" + itemList.get(position).getPRICE());
            holder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.count.setText(itemList.get(position).getPRODUCTNUM());

            holder.earnest.setText(itemList.get(position).getEARNESTMONEYAMOUNT());
            return convertView;
        }
    }

    /**
     * Caches one row's child views so a reused row skips findViewById. Instances are stored as the
     * row view's tag.
     */
    public class ShopcarHolder {
        public CheckBox listCb;
        public ImageView bookIv;
        public TextView title;
        public TextView price;
        public TextView oldprice;
        public TextView discount;
        public TextView earnest;
        public TextView school;
        public TextView count;
        public TextView plus;
        public TextView minus;
        private LinearLayout likeLly;
    }

    // 计算并显示选中商品的总价
    public void showAccountNum() {
        // Recounts the checked rows and sums price times rate times quantity for each, with an
        // empty rate counting as 1. For example, 30 × 0.8 × 2 = 48.0 plus 12.5 × 1 × 1 gives 60.5,
        // shown as "￥60.5", and the checkout text shows (2).
        itemSelectedCount = 0;
        double totalprice = 0;
        for (int i = 0; i < itemCheckedList.size(); i++) {
            if (itemCheckedList.get(i)) {
                itemSelectedCount++;
                // 折扣为空时按原价计算
                String rate = itemList.get(i).getSTUDENTRATE();
                double singlePrice;
                // Throws if PRICE, a non-empty rate, or PRODUCTNUM is not numeric. Every caller
                // passes through here after a selection or quantity change.
                singlePrice = Double
                        .parseDouble(itemList.get(i)
                                .getPRICE())
                        * (TextUtils.isEmpty(rate) ? 1 : Double.parseDouble(rate))
                        * Integer
                        .parseInt(itemList.get(i)
                                .getPRODUCTNUM());
                totalprice += singlePrice;
            }
        }

        //格式化小数点显示
        totalprice = new BigDecimal(totalprice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // The rounded total is a double, so trailing zeros are dropped. 60.50 shows as 60.5 and
        // 48.00 shows as 48.0. The counts are then posted to the server on every call.
        mAccountTv.setText("去结算(" + itemSelectedCount + ")");
        bottomTotalPrice.setText("￥" + totalprice);

        //将数量同步到服务器
        updateToService();
    }

    /**
     * Posts every row's cart id and count when the fragment pauses, and ignores the response.
     * Nothing is sent when the cart is null or empty.
     */
    @Override
    public void onPause() {
        //页面暂停时，把数量更新到服务器上
        if (itemList != null && itemList.size() > 0) {
            String url = "https://www.bookstore.example/mhapp/appUpdateCount";
            String infos = null;
            // Builds shopingcarid-count pairs joined by commas, in list order. For example, two
            // rows give "S1-2,S2-1".
            for (int i = 0; i < itemList.size(); i++) {
                //数据格式为，shopincarid-count
                String info = itemList.get(i).getSHOPINGCARID() + "-" + itemList.get(i).getPRODUCTNUM();
                if (infos != null && infos.length() > 0) {
                    infos = infos + "," + info;
                } else {
                    infos = info;
                }
            }
            RequestParams params = new RequestParams();
            params.put("infos", infos);
            HttpUtil.post(url, params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                              Throwable error) {

                        }
                    });
        }
        // The superclass call comes after the request is queued. The request is sent
        // asynchronously, so the pause does not wait for it.
        super.onPause();
    }

    /**
     * 将数量更新到服务器上
     */
    private void updateToService() {
        // Same payload as in onPause, sent after every total recomputation. Each HTTP success then
        // refreshes the main cart badge through updateShopcarCount.
        if (itemList != null && itemList.size() > 0) {
            String url = "https://www.bookstore.example/mhapp/appUpdateCount";
            String infos = null;
            for (int i = 0; i < itemList.size(); i++) {
                //数据格式为，shopincarid-count
                String info = itemList.get(i).getSHOPINGCARID() + "-" + itemList.get(i).getPRODUCTNUM();
                if (infos != null && infos.length() > 0) {
                    infos = infos + "," + info;
                } else {
                    infos = info;
                }
            }
            RequestParams params = new RequestParams();
            params.put("infos", infos);
            // The failure handler is empty, so a failed sync leaves the local counts as they are
            // with no message.
            HttpUtil.post(url, params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            //刷新购物车数量
                            updateShopcarCount();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                              Throwable error) {

                        }
                    });
        }
    }

    /**
     * 更新购物车数量
     */
    private void updateShopcarCount() {
        // Asks the server for the cart count and mirrors it on the main activity's badge. A zero
        // count hides the badge. The badge is looked up statically and skipped when it is null.
        RequestParams params = new RequestParams();
        params.put("userid", userid);
        HttpUtil.post("https://www.bookstore.example/mhapp/appQryShoppingCartCount", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String json = new String(responseBody, "UTF-8");
                    // code, msg and data are read as separate values. On code "0000", data is
                    // parsed as an integer count. Any other code shows msg as a toast.
                    String code = JsonUtil.parseOne(json, "code");
                    String msg = JsonUtil.parseOne(json, "msg");
                    String strShoppingCarCount = JsonUtil.parseOne(json, "data");
                    if ("0000".equals(code)) {
                        int shoppingCarCount = Integer.parseInt(strShoppingCarCount);
                        if (shoppingCarCount == 0) {
                            if (MainActivity.getBadgeView() != null) {
                                MainActivity.getBadgeView().hide();
                            }
                        } else {
                            if (MainActivity.getBadgeView() != null) {
                                MainActivity.getBadgeView().setText(shoppingCarCount + "");
                                MainActivity.getBadgeView().show();
                            }
                        }
                    } else {
                        ToastUtil.showShortToast(msg);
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

    /**
     * 添加到收藏中
     */
    private void add2Favour(String infos) {

        // Sends the userid and the joined book entries in one request. On success only a toast is
        // shown and the rows are redrawn, so the cart contents do not change.
        String url = "https://www.bookstore.example/mhapp/appBatchCollectionBook";
        Log.e("infos",infos);
        RequestParams params = new RequestParams();
        params.put("userid", userid);
        params.put("infos", infos);

        HttpUtil.post(url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String json = new String(responseBody, "UTF-8");
                            Map map = Json2MapUtil.toMap(json);
                            // Characters 1 to 4 of the code text are compared, as in the term
                            // request. An error message is shown with its first and last
                            // characters removed.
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
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        ToastUtil.showShortToast("访问服务器失败");
                    }

                });
    }

    /**
     * Creates the unread-message badge on the top-right layout once, and reuses it on later
     * starts. The unread count is then refreshed on every start, for example when the user returns
     * from the message list.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (badgeView == null) {
            badgeView = new BadgeView(getActivity(), mTopRightLly);
            badgeView.setTextSize(10);
            badgeView.setBadgeMargin(10, 10);
        }
        updateNewsCount();
    }

    /**
     * 更新信息数量
     */
    private void updateNewsCount() {
        // Asks for the unread message count. On code "0000", the "notcount" entry of the parsed
        // data sets notReadCount. Zero hides the badge and any other number is shown on it. Other
        // codes and failures leave the badge unchanged.
        RequestParams params = new RequestParams();
        params.put("userid", StoreUtil.getStringValue(getActivity(), "login_user_key"));
        HttpUtil.post("https://www.bookstore.example/mhapp/appQryIdeaCount", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String json = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(json, "code");
                    String msg = JsonUtil.parseOne(json, "msg");
                    if ("0000".equals(code)) {
                        ResultUnReadNewsCountBean resultUnReadNewsCountBean = JsonUtil.parse(json, ResultUnReadNewsCountBean.class);
                        String strNotReadCount = resultUnReadNewsCountBean.getData().get("notcount");
                        notReadCount = Integer.parseInt(strNotReadCount);
                        if (notReadCount == 0) {
                            if (badgeView != null) {
                                badgeView.hide();
                            }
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
