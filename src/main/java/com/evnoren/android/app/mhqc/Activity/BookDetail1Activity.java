/*
 * Shows one book's detail screen. On create it reads the login state and intent extras, then posts
 * the book id and user id to a detail service. When a non-empty detail comes back, it builds three
 * fragments over one SearchBookBean and puts them in a three-page ViewPager. The bottom bar then
 * lets the user favourite or unfavourite the book, open comments or the cart, and either add the
 * book to the cart as a student or assign it for teacher or student use through static lists and
 * flags on Constant that other screens share. The cart badge is refreshed on every resume and
 * after each successful add.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultCourseClassBean;
import com.evnoren.android.app.mhqc.bean.SearchBookBean;
import com.evnoren.android.app.mhqc.fragment.DetailDetailFragment;
import com.evnoren.android.app.mhqc.fragment.DetailDialogFragment;
import com.evnoren.android.app.mhqc.fragment.DetailMainFragment;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.ui.BadgeView;
import com.evnoren.android.app.mhqc.ui.IOSAlertDialog;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.Json2MapUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for all views registered in initListener. The tab listener methods
 * are empty, so paging is driven by the ViewPager and the three tab text views.
 */
public class BookDetail1Activity extends FragmentActivity implements View.OnClickListener, ActionBar.TabListener {

    // View
    private LinearLayout backLly;
    private LinearLayout homeLly;
    private TextView addShopcarTv;
    private TextView loadingTv;
    private LinearLayout loadingLly;
    private ImageView mainCursorIv;
    private ImageView detailCursorIv;
    private ImageView dialogCursorIv;
    private TextView mainTv;
    private TextView detailTv;
    private TextView dialogTv;
    private LinearLayout commentLly;
    private LinearLayout shopcarLly;
    private LinearLayout likeLly;
    private CheckBox likeCb;
    /**
     * Null until the detail request succeeds and setUpViewPager runs, so tab clicks and callers of
     * getmViewPager must allow for null.
     */
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    // Data
    // 导航栏下标 0-2参数对应位置：0,1,2
    private static final int TAB_INDEX_COUNT = 3;
    private static final int TAB_INDEX_ONE = 0;
    private static final int TAB_INDEX_TWO = 1;
    private static final int TAB_INDEX_THREE = 2;

    // 各导航对应的fragment
    private DetailMainFragment detailMainFragment;
    private DetailDetailFragment detailDetailFragment;
    private DetailDialogFragment dialogDetailFragment;
    private LinearLayout ll_badgeview_content;
    private BadgeView shopCarBadgeView;

    // 学生购物车数量
    private int shoppingCarCount = 0;
    /**
     * Null until the detail response parses. Its FAVOURITEID is "-1" when the book is not
     * favourited, and this object is what gets added to Constant's assignment lists.
     */
    private SearchBookBean bookdetail;
    /**
     * 从搜索界面或者点击课程班跳转过来时所传参数
     */
    private boolean isFromSearch;
    /**
     * Set from the classcanbuy extra; lets a student add the book to the cart directly.
     */
    private boolean classCanBuy;
    private String userId;
    private String bookid;
    private String isvalid;
    /**
     * Set from the isFromShopcar extra; a student who cannot buy through the class may still add
     * to the cart when this is true.
     */
    private boolean isFromShopcar;
    /**
     * Static handle set in initView so other screens can reach this activity; it keeps pointing at
     * the most recently created instance.
     */
    public static BookDetail1Activity instance = null;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }

    };
    // 传过来的已经选择的班级对象
    private ResultCourseClassBean selectResultCourseClassBean = new ResultCourseClassBean();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail1);
        // 进入页面时始终隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // initView must run first because initData and initListener use the views it finds, and
        // initData also starts the detail request.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void initView() {
        instance = BookDetail1Activity.this;
        mainCursorIv = (ImageView) findViewById(R.id.book_detail_main_cursor_iv);
        detailCursorIv = (ImageView) findViewById(R.id.book_detail_detail_cursor_iv);
        dialogCursorIv = (ImageView) findViewById(R.id.book_detail_dialog_cursor_iv);
        loadingLly = (LinearLayout) findViewById(R.id.book_detail_loading_lly);
        backLly = (LinearLayout) findViewById(R.id.book_detail_back_lly);
        homeLly = (LinearLayout) findViewById(R.id.book_detail_top_home_lly);
        commentLly = (LinearLayout) findViewById(R.id.book_detail_call_lly);
        shopcarLly = (LinearLayout) findViewById(R.id.book_detail_shopcar_lly);
        likeLly = (LinearLayout) findViewById(R.id.book_detail_like_lly);
        loadingTv = (TextView) findViewById(R.id.book_detail_loading_tv);
        addShopcarTv = (TextView) findViewById(R.id.book_detail_add_shopcar_tv);
        mainTv = (TextView) findViewById(R.id.book_detail_main_tv);
        detailTv = (TextView) findViewById(R.id.book_detail_detail_tv);
        dialogTv = (TextView) findViewById(R.id.book_detail_dialog_tv);
        likeCb = (CheckBox) findViewById(R.id.book_detail_like_cb);
        ll_badgeview_content = (LinearLayout) findViewById(R.id.ll_badgeview_content);
        // The three checks run in order and each later match overwrites the button text. For
        // example, a non-student with Constant.isZDXY set ends with 指定学用 and the cart entry
        // hidden.
        if (!StoreUtil.getBooleanValue(this, "login_is_student_key")) {// 不是学生则没有购物车
            shopcarLly.setVisibility(View.GONE);
            findViewById(R.id.book_detail_empty_lly).setVisibility(View.VISIBLE);
            addShopcarTv.setText("指定到");
        }
        // Constant.isZDJY and isZDXY are static flags shared across screens and are read here only
        // at creation, so changing them later does not relabel this screen.
        if (Constant.isZDJY) {
            shopcarLly.setVisibility(View.GONE);
            findViewById(R.id.book_detail_empty_lly).setVisibility(View.VISIBLE);
            addShopcarTv.setText("申请教用");
        }
        if (Constant.isZDXY) {
            shopcarLly.setVisibility(View.GONE);
            findViewById(R.id.book_detail_empty_lly).setVisibility(View.VISIBLE);
            addShopcarTv.setText("指定学用");
        }
    }

    public void initData() {

        // userId and bookid must be read before getBookDetail, since that request posts both.
        userId = StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key");
        isvalid = StoreUtil.getStringValue(MyApplication.getContext(), "login_user_isvalid");

        bookid = getIntent().getStringExtra("bookid");
        // For a student whose stored valid flag is "0" the add button turns gray. getBookDetail
        // runs next and repaints it when classcanbuy or isFromShopcar is set, so those flags win
        // over the gray.
        if (isvalid.equals("0") && StoreUtil.getBooleanValue(this, "login_is_student_key")) {
            addShopcarTv.setBackgroundResource(R.color.order_light_gray);
        }
        getBookDetail();
        // Set after the request is sent; the clicks that forward this object can only run after
        // onCreate returns.
        selectResultCourseClassBean = (ResultCourseClassBean) getIntent().getSerializableExtra("selectResultCourseClassBean");
    }

    public void initListener() {
        backLly.setOnClickListener(this);
        homeLly.setOnClickListener(this);
        mainTv.setOnClickListener(this);
        detailTv.setOnClickListener(this);
        dialogTv.setOnClickListener(this);
        commentLly.setOnClickListener(this);
        shopcarLly.setOnClickListener(this);
        addShopcarTv.setOnClickListener(this);
        likeLly.setOnClickListener(this);
    }

    /**
     * 初始化ViewPager导航布局
     */
    private void setUpViewPager() {
        // Called from the detail success callback after the three fragments exist, because the
        // adapter hands those fields back directly.
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.book_detail_vpager);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Shows only the cursor under the selected tab; any position other than 0 or 1 is
                // treated as the third tab.
                if (position == 0) {
                    mainCursorIv.setVisibility(View.VISIBLE);
                    detailCursorIv.setVisibility(View.INVISIBLE);
                    dialogCursorIv.setVisibility(View.INVISIBLE);
                } else if (position == 1) {
                    mainCursorIv.setVisibility(View.INVISIBLE);
                    dialogCursorIv.setVisibility(View.INVISIBLE);
                    detailCursorIv.setVisibility(View.VISIBLE);
                } else {
                    mainCursorIv.setVisibility(View.INVISIBLE);
                    detailCursorIv.setVisibility(View.INVISIBLE);
                    dialogCursorIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        break;
                }
            }

        });
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    // 点击回退按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        /* "返回"将操作的结果返回到起始的Activity中 */
        if (loadingLly.getVisibility() == View.GONE && loadingTv.getVisibility() == View.GONE) {
            // A result is set only when both loading views are gone. The success path hides the
            // loading layout after the bean is assigned, while the failure path shows the loading
            // text, so a failed load returns nothing. The favourite id goes back with result code
            // 1, where "-1" means not favourited.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("FAVOURITEID", bookdetail.getFAVOURITEID());
                setResult(1, resultIntent);
            }
        }
        // The key event still goes to default handling, so Back closes the screen whether or not a
        // result was set.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The switch covers the nine views registered in initListener.
        switch (v.getId()) {
            case R.id.book_detail_back_lly:
                // Same rule as onKeyDown: the favourite id is returned only after a successful
                // load, but finish runs in every case.
                if (loadingLly.getVisibility() == View.GONE && loadingTv.getVisibility() == View.GONE) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("FAVOURITEID", bookdetail.getFAVOURITEID());
                    setResult(1, resultIntent);
                }
                finish();
                break;
            case R.id.book_detail_main_tv:
                if (mViewPager != null && mViewPager.getCurrentItem() != 0) {// 详情加载出来后才有页签
                    mViewPager.setCurrentItem(0);
                }
                break;
            case R.id.book_detail_detail_tv:
                if (mViewPager != null && mViewPager.getCurrentItem() != 1) {
                    mViewPager.setCurrentItem(1);
                }
                break;
            case R.id.book_detail_dialog_tv:
                if (mViewPager != null && mViewPager.getCurrentItem() != 2) {
                    mViewPager.setCurrentItem(2);
                }
                break;
            case R.id.book_detail_call_lly:
                // The comment screen gets the intent's book id, so this works even before the
                // detail has loaded.
                intent = new Intent(this, WriteCommentActivity.class);
                intent.putExtra("bookid", bookid);
                startActivity(intent);
                break;
            case R.id.book_detail_top_home_lly:
                // Opens the main screen and closes this one, so no result is returned to the
                // caller.
                Intent home = new Intent(this, MainActivity.class);
                startActivity(home);
                finish();
                break;
            case R.id.book_detail_like_lly:
                // A checked box means the book is already favourited, so the click asks to cancel;
                // otherwise a favourite request is posted.
                if (likeCb.isChecked()) {
                    showLikeDialog();
                } else if (bookdetail != null) {// 详情加载出来后才能收藏
                    String url = "https://www.bookshop.example/mhapp/appCollectionBook";
                    // These locals shadow the fields, and the id comes from the loaded bean rather
                    // than the intent.
                    String bookid = bookdetail.getBOOKID();
                    String userId = StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key");
                    RequestParams params = new RequestParams();
                    params.put("userid", userId);
                    params.put("bookid", bookid);
                    // The callback runs after the click returns. The bean was checked non-null
                    // before posting and nothing here clears it.
                    HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String json;
                            try {
                                json = new String(responseBody, "UTF-8");
                                Map<String, Object> map = new HashMap<String, Object>();
                                map = Json2MapUtil.toMap(json);
                                // Drops the first character of the code's string form and compares
                                // the next four with 0000. A string form shorter than five
                                // characters throws inside the try and is only printed, with no
                                // toast.
                                if (map.get("code").toString().substring(1, 5).equals("0000")) {
                                    ToastUtil.showShortToast("收藏成功");
                                    // Trims the data value and strips its first and last
                                    // character, so a seven-character form keeps the middle five.
                                    // That becomes the id later sent to the cancel service and
                                    // returned on exit.
                                    String favouriteId = map.get("data").toString().trim().substring(1, map.get("data").toString().trim().length() - 1);
                                    bookdetail.setFAVOURITEID(favouriteId);
                                    // Checking the box here keeps it in step with the bean's new
                                    // favourite id.
                                    likeCb.setChecked(true);
                                } else {
                                    ToastUtil.showShortToast("收藏失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            ToastUtil.showShortToast("访问网络失败");
                        }
                    });
                }
                break;
            case R.id.book_detail_shopcar_lly:
                intent = new Intent(this, ShopcarActivity.class);
                startActivity(intent);
                break;
            // 根据是否为学生用户 再次指定
            case R.id.book_detail_add_shopcar_tv:
                // 学生
                if (StoreUtil.getBooleanValue(this, "login_is_student_key")) {
                    // 可以加入购物车
                    if (classCanBuy) {
                        String url = "https://www.bookshop.example/mhapp/appShoppingCart";
                        RequestParams params = new RequestParams();
                        params.put("userid", userId);
                        params.put("type", "2");
                        // The cart entry is the intent's coursebookid followed by -1, so 88
                        // becomes 88-1. A missing extra gives null-1, since string concatenation
                        // prints null.
                        String infos = getIntent().getStringExtra("coursebookid") + "-1";
                        params.put("infos", infos);
                        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                String json;
                                try {
                                    json = new String(responseBody, "UTF-8");
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map = Json2MapUtil.toMap(json);
                                    // Takes characters 1 to 4 of the status value's string form
                                    // and compares them, ignoring case, with true. On a match the
                                    // badge count is fetched again from the server rather than
                                    // counted locally.
                                    if (map.get("status").toString().substring(1, 5).equalsIgnoreCase("true")) {
                                        ToastUtil.showShortToast("加入购物车成功");
                                        updateShopcarCount();
                                    } else {
                                        // On refusal the server message is shown with its first
                                        // and last character removed.
                                        ToastUtil.showShortToast(map.get("msg").toString().substring(1, map.get("msg").toString().length() - 1));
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
                    } else {// 不可以加入购物车
                        if (isFromShopcar) {//从购物车过来的
                            // Same request and handling as the classcanbuy branch above, so a
                            // change to one should be mirrored in the other.
                            String url = "https://www.bookshop.example/mhapp/appShoppingCart";
                            RequestParams params = new RequestParams();
                            params.put("userid", userId);
                            params.put("type", "2");
                            String infos = getIntent().getStringExtra("coursebookid") + "-1";
                            params.put("infos", infos);
                            HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    String json;
                                    try {
                                        json = new String(responseBody, "UTF-8");
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        map = Json2MapUtil.toMap(json);
                                        if (map.get("status").toString().substring(1, 5).equalsIgnoreCase("true")) {
                                            ToastUtil.showShortToast("加入购物车成功");
                                            updateShopcarCount();
                                        } else {
                                            ToastUtil.showShortToast(map.get("msg").toString().substring(1, map.get("msg").toString().length() - 1));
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
                        }else{
                            ToastUtil.showShortToast("当前无法订购该教材");
                        }
                    }
                } else if (bookdetail == null) {
                    // 详情加载出来后才能指定
                } else if (Constant.isZDJY) {// 是否是指定教用
                    // Teacher-use path: the bean goes into the shared Constant.TeachBookItemList
                    // rather than the intent before AskTeachBookActivity opens. A bean the list
                    // already contains, as judged by its equals, only gets a toast.
                    if (!(Constant.TeachBookItemList.contains(bookdetail))) {
                        Intent intent1 = new Intent(MyApplication.getContext(), AskTeachBookActivity.class);
                        Constant.TeachBookItemList.add(bookdetail);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                    } else {
                        ToastUtil.showShortToast("该教材已指定");
                    }
                } else if (Constant.isZDXY) {// 是否是指定学用
                    // Student-use path: the bean joins Constant.searchBookBeans, the chosen class
                    // travels in the bundle, and this activity stays open.
                    if (!Constant.searchBookBeans.contains(bookdetail)) {
                        Constant.searchBookBeans.add(bookdetail);
                        Intent intent1 = new Intent(BookDetail1Activity.this, ChoseCourseClassActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("selectResultCourseClassBean", selectResultCourseClassBean);
                        intent1.putExtras(b);
                        startActivity(intent1);
                        // startActivity only queues the launch, so instance here still names an
                        // earlier ChoseCourseClassActivity, if any, and that one is closed.
                        if (ChoseCourseClassActivity.instance != null) {
                            ChoseCourseClassActivity.instance.finish();
                        }
                    } else {
                        ToastUtil.showShortToast("该教材已指定");
                    }
                } else {
                    // With neither Constant flag set, a dialog asks whether to assign the book for
                    // student or teacher use.
                    showDialog();
                }
                break;
        }
    }

    // 获取详情页内容
    private void getBookDetail() {
        // The intent flags are read first so the button colour is settled before the request goes
        // out.
        Intent intent = getIntent();
        isFromSearch = intent.getBooleanExtra("isFromSearch", false);
        classCanBuy = intent.getBooleanExtra("classcanbuy", false);
        isFromShopcar = intent.getBooleanExtra("isFromShopcar", false);
        // 以下两种情况都为可加入购物车
        if (isFromShopcar) {
            // Either flag marks the book as addable to the cart, shown by the same highlight
            // colour.
            addShopcarTv.setBackgroundColor(getResources().getColor(R.color.collect_book_price_text));
        }
        if (classCanBuy) {
            addShopcarTv.setBackgroundColor(getResources().getColor(R.color.collect_book_price_text));
        }
        String url = "https://www.bookshop.example/mhapp/appSelectBookDetail";
        RequestParams params = new RequestParams();
        params.put("bookid", bookid);
        params.put("userid", userId);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json;
                try {
                    json = new String(responseBody, "UTF-8");
                    Log.e("json", json);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map = Json2MapUtil.toMap(json);
                    String data = map.get("data").toString();
                    // A data value whose string form has two characters or fewer is treated as no
                    // book. The server message is toasted with its outer characters stripped, and
                    // the loading layout stays up.
                    if (data.length() <= 2) {
                        ToastUtil.showLongToast(map.get("msg").toString().substring(1, map.get("msg").toString().length() - 1));
                    } else {
                        // One parsed bean is put in one bundle that all three fragments receive as
                        // arguments.
                        bookdetail = JsonUtil.parse(data, SearchBookBean.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("searchBean", bookdetail);
                        detailMainFragment = new DetailMainFragment();
                        detailMainFragment.setArguments(bundle);
                        detailDetailFragment = new DetailDetailFragment();
                        detailDetailFragment.setArguments(bundle);
                        dialogDetailFragment = new DetailDialogFragment();
                        dialogDetailFragment.setArguments(bundle);
                        // A favourite id of -1 leaves the box clear; any other value checks it.
                        likeCb.setChecked(!bookdetail.getFAVOURITEID().equals("-1"));
                        // The pager is built only now, after the fragments exist, and the loading
                        // layout is hidden last; that hidden state is what onKeyDown and the back
                        // button test.
                        setUpViewPager();
                        loadingLly.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On network failure the loading layout is swapped for the loading text, which
                // also keeps the back handlers from reading the missing bean.
                loadingLly.setVisibility(View.GONE);
                loadingTv.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showDialog() {
        // Reached only when the detail has loaded and neither Constant flag is set.
        new IOSAlertDialog(this).builder().setTitle("提示").setMsg("请选择指定类型").setCancelable(true).
                setPositiveButton("学生用书", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The student option adds the bean to the shared list and passes the whole
                        // list in the bundle. Any open ChoseCourseClassActivity is closed first,
                        // then this screen finishes too.
                        if (!Constant.searchBookBeans.contains(bookdetail)) {
                            Constant.searchBookBeans.add(bookdetail);
                            Intent intent = new Intent(MyApplication.getContext(), ChoseCourseClassActivity.class);
                            selectResultCourseClassBean = (ResultCourseClassBean) getIntent().getSerializableExtra("selectResultCourseClassBean");
                            Bundle b = new Bundle();
                            b.putSerializable("searchBookBeans", (Serializable) Constant.searchBookBeans);
                            intent.putExtras(b);
                            if (ChoseCourseClassActivity.instance != null) {
                                ChoseCourseClassActivity.instance.finish();
                            }
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtil.showShortToast("该教材已指定");
                        }
                    }
                }).setNegativeButton("教师用书", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The teacher option also sets the static Constant.isZDJY, which stays set until
                // other code clears it. Later detail screens then show 申请教用 and take the
                // teacher-use path directly.
                if (!Constant.TeachBookItemList.contains(bookdetail)) {
                    Constant.isZDJY = true;
                    Intent intent;
                    intent = new Intent(MyApplication.getContext(), AskTeachBookActivity.class);
                    Constant.TeachBookItemList.add(bookdetail);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    ToastUtil.showShortToast("该教材已指定");
                }
            }
        }).show();
    }

    private void showLikeDialog() {
        // Confirms cancelling a favourite; the cancel service is keyed only by the bean's
        // favourite id.
        new IOSAlertDialog(this).builder().setTitle("提示").setMsg("是否取消收藏").setCancelable(true).
                setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String url = "https://www.bookshop.example/mhapp/appCancelCollection";
                        RequestParams params = new RequestParams();
                        params.put("favouriteid", bookdetail.getFAVOURITEID());
                        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                String json;
                                try {
                                    json = new String(responseBody, "UTF-8");
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map = Json2MapUtil.toMap(json);
                                    // Same four-character code check as the favourite request. On
                                    // success the box is cleared and the id reset to -1, so the
                                    // next click posts a new favourite.
                                    if (map.get("code").toString().substring(1, 5).equals("0000")) {
                                        ToastUtil.showShortToast("取消收藏成功");
                                        likeCb.setChecked(false);
                                        bookdetail.setFAVOURITEID("-1");
                                    } else {
                                        ToastUtil.showShortToast("操作失败");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                ToastUtil.showShortToast("访问网络失败");
                            }
                        });
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the checked state, since the book stays favourited.
                likeCb.setChecked(true);
            }
        }).show();
    }

    /**
     * 功能描述：设置viewpager的适配器
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fields set in getBookDetail, so an adapter created before they exist
            // would hand out null; positions outside 0 to 2 throw.
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = detailMainFragment;
                    break;
                case 1:
                    fragment = detailDetailFragment;
                    break;
                case 2:
                    fragment = dialogDetailFragment;
                    break;
                default:
                    throw new IllegalStateException("No fragment at position " + position);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at three to match the three fragments and the three tab views.
            return TAB_INDEX_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 2 return null.
            String tabLabel = null;
            switch (position) {
                case 0:
                    tabLabel = getString(R.string.title_activity_my_teach_book);
                    break;
                case 1:
                    tabLabel = getString(R.string.title_activity_class);
                    break;
                case 2:
                    tabLabel = getString(R.string.title_activity_class);
                    break;
            }
            return tabLabel;
        }
    }

    @Override
    protected void onResume() {
        // 消息气泡框
        super.onResume();
        // A new badge is attached to the container on each resume and then filled from the server,
        // so coming back from the cart screen shows the current count.
        shopCarBadgeView = null;
        shopCarBadgeView = new BadgeView(this, ll_badgeview_content);
        shopCarBadgeView.setTextSize(10);
        // 设置气泡框的间距
        shopCarBadgeView.setBadgeMargin(5, 5);
        updateShopcarCount();
    }

    /**
     *
     * 功能描述：更新购物车数量
     */
    private void updateShopcarCount() {
        // Called on resume and after each successful cart add; shoppingCarCount and the badge
        // change only when the service answers with code 0000.
        RequestParams params = new RequestParams();
        params.put("userid", StoreUtil.getStringValue(this, "login_user_key"));
        // 查询购物车中总数量
        HttpUtil.post("https://www.bookshop.example/mhapp/appQryShoppingCartCount", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String json;
                        String code;
                        String msg;
                        String strShoppingCarCount;

                        try {
                            json = new String(responseBody, "UTF-8");
                            code = JsonUtil.parseOne(json, "code");
                            msg = JsonUtil.parseOne(json, "msg");
                            strShoppingCarCount = JsonUtil.parseOne(json,
                                    "data");
                            // Here the code value is compared with 0000 whole. The data value must
                            // parse as an integer: 3 shows a badge reading 3, and 0 hides it.
                            if ("0000".equals(code)) {
                                shoppingCarCount = Integer
                                        .parseInt(strShoppingCarCount);
                                if (shoppingCarCount == 0) {
                                    shopCarBadgeView.hide();
                                } else {
                                    shopCarBadgeView.setText(shoppingCarCount
                                            + "");
                                    shopCarBadgeView.show();
                                }
                            } else {
                                ToastUtil.showShortToast(msg);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    // Network failures leave the badge as it was.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                    }
                });
    }

    /**
     * Returns the pager, which is null until the detail has loaded.
     */
    public ViewPager getmViewPager() {
        return mViewPager;
    }
}
