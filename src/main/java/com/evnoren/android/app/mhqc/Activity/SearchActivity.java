/*
 * Shows a paged list of books fetched from a search service and lets the user narrow it by a typed
 * keyword or by a category picked in a drop-down panel, while a badge shows the logged-in user's
 * cart count. onCreate looks up the views, then initData starts the flat-category fetch and the
 * first search. Every later search goes through getSearchBooks, which reads the shared params,
 * pagenum and isSchool fields and fills list through one ContentAdapter. The panel has two tabs: a
 * flat list from getFilterInfo, and a two-level list from getMajorFilterInfo1 that is loaded on
 * first open and then cached in majorFilter1List and majorFilter2List. Picking a category replaces
 * params and restarts at page 1. onActivityResult applies a keyword returned from the input
 * screen, or a favourite id returned from the detail screen.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.adapter.ContentAdapter;
import com.evnoren.android.app.mhqc.bean.ResultCourseClassBean;
import com.evnoren.android.app.mhqc.bean.SearchBookBean;
import com.evnoren.android.app.mhqc.bean.SearchFilterBean;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.lib.PullToRefreshListView;
import com.evnoren.android.app.mhqc.ui.BadgeView;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.Json2MapUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.KeyboardUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 搜索
 */
public class SearchActivity extends Activity implements View.OnClickListener {
    private LinearLayout loadinLly;//加载提示
    private LinearLayout backLly;//返回键
    private LinearLayout loadCompleteLly;//列表加载完成提示

    /**
     * Set to this in initView, so it refers to the most recently created search screen.
     */
    public static SearchActivity instance = null;//当前界面实例
    /**
     * Shared with ContentAdapter by reference, so clearing or appending here and then calling
     * notifyDataSetChanged is how the list view updates; a clicked row position minus one indexes
     * into it.
     */
    private ArrayList<SearchBookBean> list;//数据列表
    private ContentAdapter adapter;//内容适配器
    /**
     * Set in initData; getSearchBooks posts every search here.
     */
    private String url;//接口地址
    /**
     * Accumulates across calls: getSearchBooks overwrites userid, page and type each time, and a
     * keyword from onActivityResult is added on top of what is already there. Only a category pick
     * replaces the whole object.
     */
    private RequestParams params;//请求参数
    /**
     * Login id read from StoreUtil and sent as userid with every search.
     */
    private String userid;
    /**
     * Sent as unitcode only when isSchool is true.
     */
    private String unitcode;
    private boolean isSchool;//是否是学校
    /**
     * Index into majorFilter2List for the right-hand list; a left row i greater than 0 sets it to
     * i - 1, because the first left row has no second level.
     */
    private int major1Position;//现在的专业分类第一级属性
    /**
     * Defaults to an empty bean so it is never null when handed to the detail screen; initData
     * replaces it when the intent carries one.
     */
    private ResultCourseClassBean selectResultCourseClassBean=new ResultCourseClassBean();;//课程班级信息
    /**
     * A value of 1 makes getSearchBooks clear list before adding results, while higher values
     * append to it.
     */
    private int pagenum = 1;//列表接口当前页码
    /**
     * Parsed from each non-empty search reply; onLoadingMore requests another page only while
     * pagenum is below it.
     */
    private int totalpage = 1;//列表接口总页数
    private int shoppingCarCount = 0;//购物车中教材数量
    /**
     * Set on item click, so that a result code 1 from the detail screen updates the same book.
     */
    private int lastPosition = 0;//上次浏览的教材索引

    /**
     * Rebuilt on every showWindow call, but it always wraps the same popView, so the lists and
     * adapters inside keep their state between openings.
     */
    private PopupWindow popupWindow;//列表上方弹框
    private View popView;//放到弹框中的自定义view
    private ListView popviewLeftLstv;//放到弹框中的左侧列表
    private ListView popviewRightLstv;//放到弹框中的右侧列表
    private ListView popviewFullLstv;//放到弹框中的全屏列表
    private LinearLayout filterFullLly;//弹框中的指示信息
    private TextView emptyTv;//列表为空时提示
    private TextView filterLoadingTv;//弹框中的加载指示
    /**
     * Tab header for the flat category list; it is highlighted by colour when selected.
     */
    private TextView filterLeftTv;
    /**
     * Tab header for the two-level list; selecting it loads the majorFilter lists or reuses them.
     */
    private TextView filterRightTv;

    private LinearLayout topListLly;//列表分类
    private PullToRefreshListView contentLstv;//内容上拉加载下拉刷新列表
    private TextView titleTv;//标题
    private TextView loadingTv;//加载进度

    private ArrayList<String> bookgroups;//列表上方分类

    private TextView searchEt;//搜索框
    private ImageButton shopcarIb;//购物车按钮
    private LinearLayout ll_badgeview_content;//Badge布局容器
    private BadgeView shopCarBadgeView;//角标

    /**
     * Entry k holds the second-level rows for majorFilter1List entry k + 1, because the parser
     * stores no second level for the first top-level entry.
     */
    private ArrayList<ArrayList<SearchFilterBean>> majorFilter2List;//专业分类信息2
    private ArrayList<SearchFilterBean> majorFilter1List;//专业分类信息1
    /**
     * Filled by getFilterInfo and shown in popviewFullLstv; it stays null until that reply is
     * parsed.
     */
    private ArrayList<SearchFilterBean> filterSchoolList;//学校分类

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//去除键盘自动弹出
        // initView must run first, because initData and initListener use the views it looks up,
        // and the network callbacks started in initData write to them.
        initView();
        initData();
        initListener();
    }

    /**
     * 点击其他位置，隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is checked, so drags and releases never trigger hiding.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // KeyboardUtil decides from the focused view and the event whether to hide the
            // keyboard.
            if (KeyboardUtil.isShouldHideKeyboard(v, ev)) {
                KeyboardUtil.hideKeyboard(v.getWindowToken(), this);
            }
        }
        // The event is always passed on, so hiding the keyboard does not swallow the tap.
        return super.dispatchTouchEvent(ev);
    }

    public void initView() {
        instance = this;
        loadinLly = (LinearLayout) findViewById(R.id.search_center_loading_lly);
        backLly = (LinearLayout) findViewById(R.id.search_center_back_lly);
        topListLly = (LinearLayout) findViewById(R.id.search_center_top_list_lly);
        loadCompleteLly = (LinearLayout) findViewById(R.id.search_center_load_complete_lly);
        contentLstv = (PullToRefreshListView) findViewById(R.id.search_center_content_lstv);
        searchEt= (TextView) findViewById(R.id.search_center_search_et);
        loadingTv = (TextView) findViewById(R.id.search_center_loading_tv);
        titleTv = (TextView) findViewById(R.id.search_center_top_title_tv);
        shopcarIb = (ImageButton) findViewById(R.id.search_center_shopcar_ib);
        ll_badgeview_content = (LinearLayout) findViewById(R.id.ll_badgeview_content);

        //非学生用户不显示购物车
        if (!StoreUtil.getBooleanValue(SearchActivity.this, "login_is_student_key")) {
            ll_badgeview_content.setVisibility(View.GONE);
        }

        //弹框
        popView = View.inflate(this, R.layout.order_filter_list_double, null);
        emptyTv = (TextView) popView.findViewById(R.id.order_filter_list_empty_tv);
        filterLoadingTv = (TextView) popView.findViewById(R.id.order_filter_list_loading_tv);
        filterLeftTv= (TextView) popView.findViewById(R.id.order_filter_left_tv);
        filterRightTv= (TextView) popView.findViewById(R.id.order_filter_right_tv);
        popviewLeftLstv = (ListView) popView.findViewById(R.id.order_filter_list_left_lstv);
        popviewRightLstv = (ListView) popView.findViewById(R.id.order_filter_list_right_lstv);
        popviewFullLstv = (ListView) popView.findViewById(R.id.order_filter_list_full_lstv);
        filterFullLly = (LinearLayout) popView.findViewById(R.id.order_filter_list_lly);
        // The left tab starts highlighted because getFilterInfo's reply makes the flat list the
        // panel's visible content.
        filterLeftTv.setTextColor(getResources().getColor(R.color.collect_book_price_text));
    }

    public void initData() {
        userid = StoreUtil.getStringValue(SearchActivity.this, "login_user_key");
        unitcode = StoreUtil.getStringValue(SearchActivity.this, "login_user_unitcode");
        // Chooses the search type: true sends type 1 plus unitcode, and false sends type 2.
        isSchool = getIntent().getBooleanExtra("isSchool", false);
        url = "https://www.bookshop.example/mhapp/appSearchBook";
        list = new ArrayList<>();
        if (isSchool) {
            titleTv.setText("本校教材");
        }
        majorFilter2List=new ArrayList<>();
        majorFilter1List=new ArrayList<>();
        major1Position=0;
        // Asynchronous and independent of params; its callback fills filterSchoolList and touches
        // only popView widgets while the first search also runs.
        getFilterInfo();
        // Must exist before the keyword put below and before getSearchBooks, which writes into it.
        params = new RequestParams();
        //首页搜索跳转
        if (getIntent().getBooleanExtra("FromSearch",false)){
            params.put("key",getIntent().getStringExtra("searchinfo"));
            searchEt.setText(getIntent().getStringExtra("searchinfo"));
        }
        // Stays hidden until getSearchBooks gets a non-empty reply and shows it.
        contentLstv.setVisibility(View.GONE);
        getSearchBooks();
        bookgroups=new ArrayList<>();
        bookgroups.add("本校");
        bookgroups.add("本班");
        // The global Constant flags are set from the intent on each creation, so a missing extra
        // resets them to false instead of keeping an earlier value.
        if(getIntent().getBooleanExtra("ZDJY",false)){
            Constant.isZDJY=true;
        }else{
            Constant.isZDJY=false;
        }
        if(getIntent().getBooleanExtra("ZDXY",false)){
            Constant.isZDXY=true;
        }else{
            Constant.isZDXY=false;
        }
        // Only a non-null extra replaces the default bean.
        if(((ResultCourseClassBean) getIntent()
                .getSerializableExtra("selectResultCourseClassBean"))!=null){
            selectResultCourseClassBean = (ResultCourseClassBean) getIntent()
                    .getSerializableExtra("selectResultCourseClassBean");
        }
    }

    public void initListener() {
        // All of these clicks go to onClick, which switches on the view id.
        backLly.setOnClickListener(this);
        topListLly.setOnClickListener(this);
        shopcarIb.setOnClickListener(this);
        filterLeftTv.setOnClickListener(this);
        filterRightTv.setOnClickListener(this);
        emptyTv.setOnClickListener(this);
        searchEt.setOnClickListener(this);
        //下拉刷新，上拉加载回调函数
        contentLstv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down restarts from page 1 and keeps the current params, so the same keyword
                // or category is reloaded.
                pagenum = 1;
                getSearchBooks();
                Date date = new Date();
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = format.format(date);
                // Marks the refresh as finished right after the request is issued, using the
                // current time as the label, without waiting for the reply.
                contentLstv.onRefreshComplete(time);//完成下拉刷新，更新时间
            }

            @Override
            public void onLoadingMore() {
                // With totalpage 3, pagenum steps from 1 to 2 and from 2 to 3 with a fetch each
                // time; at 3 the footer switches to all loaded.
                if (pagenum < totalpage) {
                    pagenum++;
                    getSearchBooks();
                    contentLstv.onLoadingMoreComplete(false);//完成上拉加载
                } else {
                    contentLstv.onLoadingMoreComplete(true);//显示已全部加载
                }
            }
        });
        //内容列表的点击监听
        contentLstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the pull-to-refresh header and rows past list.size() are footers, so
                // the list index is position - 1; position 3 opens list.get(2).
                if (position > 0 && position <= list.size()) {//避免页头、页脚点击
                    Intent intent = new Intent(MyApplication.getContext(), BookDetail1Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromSearch", true);
                    bundle.putString("bookid", list.get(position - 1).getBOOKID());
                    // Passes on the course-class bean from the intent, or the empty default.
                    bundle.putSerializable("selectResultCourseClassBean", getSelectResultCourseClassBean());
                    intent.putExtras(bundle);
                    // Remembered so that a result code 1 in onActivityResult updates this row's
                    // favourite id.
                    lastPosition = position - 1;
                    startActivityForResult(intent, 0);
                }
            }
        });
        //弹框中右侧列表的点击监听
        popviewRightLstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // A category pick starts a fresh query: page 1, plus new params that drop any
               // earlier keyword.
               pagenum=1;
                params=new RequestParams();
                // major1Position was set by the last left-list click, or reset to 0 when the tab
                // opened, so this row belongs to that group.
                String subjectcode= majorFilter2List.get(major1Position).get(position).getBooktypecode();
                params.put("subjectcode", subjectcode);
                loadinLly.setVisibility(View.VISIBLE);
                contentLstv.setVisibility(View.GONE);
                // The search box goes back to its placeholder text because the keyword no longer
                // applies.
                searchEt.setText("搜索");
                getSearchBooks();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        //弹框中左侧列表的点击监听
        popviewLeftLstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first left entry has no second level, so picking it searches directly by its
                // own code; any other row only swaps the right-hand list.
                if(position==0){
                    params=new RequestParams();
                    pagenum=1;
                    String subjectcode=majorFilter1List.get(position).getBooktypecode();
                    params.put("subjectcode", subjectcode);
                    loadinLly.setVisibility(View.VISIBLE);
                    contentLstv.setVisibility(View.GONE);
                    searchEt.setText("搜索");
                    getSearchBooks();
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }else{
                    // Shifted by one: left row 2 shows majorFilter2List.get(1), and a later
                    // right-list click reads that same index.
                    major1Position = position - 1;
                    SearchActivity.GroupAdapter rightAdapter = new SearchActivity.GroupAdapter(
                            majorFilter2List.get(position-1));
                    popviewRightLstv.setAdapter(rightAdapter);
                }

            }
        });
        //弹框中全屏列表的点击监听
        popviewFullLstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This also overwrites major1Position; opening the two-level tab resets it to 0
                // before it is used there.
                major1Position=position;
                pagenum=1;
                params=new RequestParams();
                // The position indexes filterSchoolList directly, because the flat list has no
                // header rows.
                String subjectcode= filterSchoolList.get(position).getBooktypecode();
                params.put("subjectcode", subjectcode);
                loadinLly.setVisibility(View.VISIBLE);
                contentLstv.setVisibility(View.GONE);
                searchEt.setText("搜索");
                getSearchBooks();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

    }

    /**
     * 点击监听
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_center_back_lly://返回
                finish();
                break;
            case R.id.search_center_top_list_lly://列表之上分类
                // The panel drops down below the tapped category bar.
                showWindow(v, bookgroups);
                break;
            case R.id.search_center_search_et:
                // The typed keyword comes back in onActivityResult with RESULT_OK and the
                // searchinfo extra.
                Intent searchIntent = new Intent(this,SearchInputActivity.class);
                searchIntent.putExtra("fromSearch", true);
                startActivityForResult(searchIntent, 0);
                break;
            case R.id.search_center_shopcar_ib://购物车
                Intent intent = new Intent(this, ShopcarActivity.class);
                startActivity(intent);
                break;
            case R.id.order_filter_left_tv://弹框书籍分类
                // Switches the panel to the flat list that getFilterInfo already loaded; no new
                // request is made here.
                filterLoadingTv.setVisibility(View.GONE);
                popviewFullLstv.setVisibility(View.VISIBLE);
                filterFullLly.setVisibility(View.GONE);
                filterLeftTv.setTextColor(getResources().getColor(R.color.collect_book_price_text));
                filterRightTv.setTextColor(getResources().getColor(R.color.order_dark_gray));
                break;
            case R.id.order_filter_right_tv://弹框专业分类
                // Reset so that the right-hand list starts on the first group, matching
                // majorFilter2List.get(0) below.
                major1Position = 0;
                filterLoadingTv.setText("加载中...");
                filterLoadingTv.setVisibility(View.VISIBLE);
                filterFullLly.setVisibility(View.GONE);
                popviewFullLstv.setVisibility(View.GONE);
                // Both lists are filled together by getMajorFilterInfo1, so once they are loaded,
                // later openings reuse them without another request.
                if (majorFilter1List.isEmpty()&&majorFilter2List.isEmpty()){
                    getMajorFilterInfo1();
                }else{
                    GroupAdapter adapter = new GroupAdapter(majorFilter1List);
                    popviewLeftLstv.setAdapter(adapter);
                    SearchActivity.GroupAdapter rightAdapter = new SearchActivity.GroupAdapter(
                            majorFilter2List.get(0));
                    popviewRightLstv.setAdapter(rightAdapter);
                    filterLoadingTv.setVisibility(View.GONE);
                    filterFullLly.setVisibility(View.VISIBLE);
                    popviewFullLstv.setVisibility(View.GONE);
                }
                // Runs in both branches, so in the fetch branch the two-level layout becomes
                // visible alongside the loading text.
                popviewFullLstv.setVisibility(View.GONE);
                filterFullLly.setVisibility(View.VISIBLE);
                filterLeftTv.setTextColor(getResources().getColor(R.color.order_dark_gray));
                filterRightTv.setTextColor(getResources().getColor(R.color.collect_book_price_text));
                break;
            case R.id.order_filter_list_empty_tv://点击空
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            default:
                // Any other id closes the panel if one exists.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
        }
    }
    /**
     * 获取专业分类信息
     */
    private void getMajorFilterInfo1() {
       String url="https://www.bookshop.example/mhapp/appBookBy";
        RequestParams params = new RequestParams();
        params.put("type", "00000001");//查询专业类型
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("TAG1", "000");
                //处理返回数据，解析为列表
                try {
                    String json = new String(responseBody, "UTF-8");
                    Map searchFilterMap = new HashMap<String, String>();
                    searchFilterMap = Json2MapUtil.toMap(json);
                    Log.e("TAG1", "001");
                    // Expects a map with a data key; a missing key throws, and the catch below
                    // handles it.
                    String filterInfo = searchFilterMap.get("data").toString();
                    // A data string of two characters or fewer, such as [], counts as no
                    // categories and only shows a toast.
                    if (filterInfo != "\"\"" && filterInfo.length() > 2) {
                        JSONArray array = new JSONArray(filterInfo);
                        for (int i = 0; i < array.length(); i++) {
                            // Every element becomes a top-level row, including the first.
                            SearchFilterBean leftAllBean = JsonUtil.parse(array.get(i).toString(),
                                    SearchFilterBean.class);
                            majorFilter1List.add(leftAllBean);
                            // Only elements after the first have their listtwo array parsed, so
                            // three elements give 3 entries in majorFilter1List and 2 in
                            // majorFilter2List.
                            if (i > 0) {
                                String list2Text = Json2MapUtil.toMap(array.get(i).toString()).get("listtwo").toString();
                                JSONArray list2Array = new JSONArray(list2Text);
                                ArrayList<SearchFilterBean> list2BeanList = new ArrayList<>();
                                for (int j = 0; j < list2Array.length(); j++) {
                                    SearchFilterBean bean = JsonUtil.parse(list2Array.get(j).toString(), SearchFilterBean.class);
                                    list2BeanList.add(bean);
                                }
                                majorFilter2List.add(list2BeanList);
                            }
                        }
                        // The adapters hold references to the lists, so they show what was just
                        // filled.
                        GroupAdapter adapter = new GroupAdapter(majorFilter1List);
                        popviewLeftLstv.setAdapter(adapter);
                        // Needs at least two top-level elements; with only one, get(0) throws, the
                        // catch prints it, and the panel keeps showing the loading text.
                        SearchActivity.GroupAdapter rightAdapter = new SearchActivity.GroupAdapter(
                                majorFilter2List.get(0));
                        popviewRightLstv.setAdapter(rightAdapter);
                        filterLoadingTv.setVisibility(View.GONE);
                        filterFullLly.setVisibility(View.VISIBLE);
                        popviewFullLstv.setVisibility(View.GONE);
                    } else {//没有数据
                        ToastUtil.showShortToast("查询不到分类信息");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure both lists stay empty, so the next opening of the tab retries.
                filterLoadingTv.setText("加载失败");
            }
        });
    }

    /**
     * 获取学校分类筛选信息
     */
    private void getFilterInfo() {
       String url="https://www.bookshop.example/mhapp/appBookBy";
        RequestParams params = new RequestParams();
        params.put("type", "00000002");//查询学校信息
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Replaced on each reply, and a new adapter is built for it below.
                filterSchoolList = new ArrayList<>();
                try {
                    String json = new String(responseBody, "UTF-8");
                    Map searchFilterMap = new HashMap<String, String>();
                    searchFilterMap = Json2MapUtil.toMap(json);
                    // Parses by string slicing: for data such as [{"a":1}, {"b":2}], dropping the
                    // first two characters and the last one gives "a":1}, {"b":2}, and splitting
                    // on { gives "a":1},  and "b":2}.
                    String jsonString = searchFilterMap.get("data").toString().substring(2, searchFilterMap.get("data").toString().length() - 1);
                    String[] bookArray = jsonString.split("\\{");
                    for (int i = 0; i < bookArray.length; i++) {
                        // Removing the trailing ", " and prepending { turns the pieces into
                        // {"a":1} and {"b":2} for JsonUtil.parse.
                        if (bookArray[i].endsWith(" ")) {
                            bookArray[i] = bookArray[i].substring(0, bookArray[i].length() - 2);
                        }
                        if (!bookArray[i].startsWith("{")) {
                            bookArray[i] = "{" + bookArray[i];
                        }
                        SearchFilterBean bean = JsonUtil.parse(bookArray[i], SearchFilterBean.class);
                        filterSchoolList.add(bean);
                    }
                    // Shown on success, which makes the flat list the panel's default content.
                    GroupAdapter adapter = new GroupAdapter(filterSchoolList);
                    popviewFullLstv.setAdapter(adapter);
                    filterLoadingTv.setVisibility(View.GONE);
                    filterFullLly.setVisibility(View.GONE);
                    popviewFullLstv.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Writes to the same loading label that the two-level tab uses.
                filterLoadingTv.setText("加载失败");
            }
        });
    }
    /**
     * 向服务器发出请求获取搜索结果列表
     */
    private void getSearchBooks() {
        // Hides the empty or failure hint before each request.
        loadingTv.setVisibility(View.GONE);
        //向服务端发出的请求参数
        params.put("userid", userid);
        params.put("page", pagenum + "");
        if (isSchool) {
            params.put("type", "1");
            params.put("unitcode", unitcode);
        } else {
            params.put("type", "2");
        }
        //POST请求获取搜索结果
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Page 1 replaces the results: list is emptied and the view notified even if the
                // reply turns out empty.
                if (pagenum == 1) {
                    list.clear();
                    if (adapter != null) {//清空后通知列表，结果为空时不留旧行
                        adapter.notifyDataSetChanged();
                    }
                }
                try {
                    String json = new String(responseBody, "UTF-8");
                    Map searchBookMap = new HashMap<String, String>();
                    searchBookMap = Json2MapUtil.toMap(json);
                    String searchBookData = searchBookMap.get("data").toString();
                    // Data of up to two characters counts as empty: the loading layout hides, a
                    // toast appears and the hint is shown, while the content list keeps the
                    // visibility its caller gave it.
                    if (searchBookData.length() <= 2) {
                        loadinLly.setVisibility(View.GONE);
                        ToastUtil.showShortToast("教材列表为空");
                        loadingTv.setVisibility(View.VISIBLE);
                    } else {
                        Map searchBookMap1 = new HashMap<String, String>();
                        searchBookMap1 = Json2MapUtil.toMap(searchBookData);
                        // Strips the first and last character of totalpage, so "3" in quotes
                        // becomes 3 before parseInt.
                        String totalpageString=searchBookMap1.get("totalpage").toString().substring(1, searchBookMap1.get("totalpage").toString().length() - 1);
                        totalpage = Integer.parseInt(totalpageString);
                        Log.e("totalpage",totalpage+"");
                        // Same slicing as getFilterInfo: drop the leading two characters and the
                        // trailing one, split on {, strip any trailing ", " and restore { on each
                        // piece.
                        String jsonString = searchBookMap1.get("list").toString().substring(2, searchBookMap1.get("list").toString().length() - 1);
                        String[] bookArray = jsonString.split("\\{");
                        for (int i = 0; i < bookArray.length; i++) {
                            if (bookArray[i].endsWith(" ")) {
                                bookArray[i] = bookArray[i].substring(0, bookArray[i].length() - 2);
                            }
                            if (!bookArray[i].startsWith("{")) {
                                bookArray[i] = "{" + bookArray[i];
                            }
                            SearchBookBean bean = JsonUtil.parse(bookArray[i], SearchBookBean.class);
                            list.add(bean);
                        }
                        if (adapter == null) {//首次创建适配器，之后只刷新数据
                            adapter = new ContentAdapter(list,SearchActivity.this);
                            contentLstv.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        contentLstv.setVisibility(View.VISIBLE);
                        loadingTv.setVisibility(View.GONE);
                        loadinLly.setVisibility(View.GONE);
                        if (pagenum == 1 ) {//第一页时回到内容列表开头
                            contentLstv.smoothScrollToPosition(0);
                        }
                        if (pagenum == totalpage) {//显示列表已全部加载完成
                            contentLstv.onLoadingMoreComplete(true);
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only printed, and the loading views stay as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.showShortToast("连接服务器失败");
                // The loading layout hides and the hint shows the failure text; list keeps its
                // current contents.
                loadinLly.setVisibility(View.GONE);
                loadingTv.setText("加载失败");
                loadingTv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 显示对话框
     *
     * @param parent
     * @param groups 学校信息列表
     */
    private void showWindow(View parent, ArrayList<String> groups) {
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Uses the default display's width, so the panel spans the screen.
        int popupWidth = windowManager.getDefaultDisplay().getWidth();//弹框宽度为屏幕宽度
        popupWindow = new PopupWindow(popView, popupWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable with a background drawable lets outside taps and the back key close the
        // panel.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int xPos = 0; // 无偏移
        int yPos = 0; // 无偏移
        // Anchored directly below the tapped view with no offset.
        popupWindow.showAsDropDown(parent, xPos, yPos);
        // Dims only the content list; onDismiss restores it to 1, so every way of closing undoes
        // the dimming.
        backgroundAlpha(0.6f);
        // 弹框消失时恢复背景
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 弹框显示时背景的变化，改变内容列表透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        contentLstv.setAlpha(bgAlpha);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the next onStart builds a new badge; pending count replies check for null
        // before using it.
        shopCarBadgeView = null;
    }

    /**
     * 绘制角标或改变角标数值
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Built only when missing, so a restart after onStop reuses the existing badge.
        if (shopCarBadgeView == null) {
            shopCarBadgeView = new BadgeView(this, shopcarIb);
            shopCarBadgeView.setTextSize(10);//sp
            shopCarBadgeView.setBadgeMargin(5, 5);//dp
        }
        //向服务器查询购物车数量
        updateShopcarCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 向服务器查询购物车数量
     */
    private void updateShopcarCount() {
       String url="https://www.bookshop.example/mhapp/appQryShoppingCartCount";
        RequestParams params = new RequestParams();
        String login_userid = StoreUtil.getStringValue(SearchActivity.this, "login_user_key");
        params.put("userid", login_userid);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(json, "code");
                    String msg = JsonUtil.parseOne(json, "msg");
                    String strShoppingCarCount = JsonUtil.parseOne(json, "data");
                    // Success only when code is "0000"; otherwise the server's msg is shown as a
                    // toast.
                    if ("0000".equals(code)) {
                        shoppingCarCount = Integer.parseInt(strShoppingCarCount);
                        // Zero hides the badge, and any other count is shown as text; for example
                        // 3 shows "3".
                        if (shoppingCarCount == 0) {
                            // Null check because the reply can arrive after onDestroy has cleared
                            // the badge.
                            if (shopCarBadgeView != null) {
                                shopCarBadgeView.hide();
                            }
                        } else {
                            if (shopCarBadgeView != null) {
                                shopCarBadgeView.setText(shoppingCarCount + "");
                                shopCarBadgeView.show();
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

    public ResultCourseClassBean getSelectResultCourseClassBean() {
        return selectResultCourseClassBean;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode rather than requestCode, because both child screens are started
        // with request 0.
        switch (resultCode) {
            case RESULT_OK://搜索文字回调
                Log.e("1", "1");
                String info = data.getExtras().getString("searchinfo");
                // The keyword is added to the existing params, so a subjectcode picked earlier
                // stays in the query.
                params.put("key", info);
                pagenum = 1;
                searchEt.setText(info);
                contentLstv.setVisibility(View.GONE);
                getSearchBooks();
                break;
            case 1://教材详情返回，更新收藏状态
                // The detail screen's FAVOURITEID is applied to the row remembered in
                // lastPosition.
                String favouriteId = data.getStringExtra("FAVOURITEID");
                list.get(lastPosition).setFAVOURITEID(favouriteId);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * GroupAdapter，分类信息专用
     */
    public class GroupAdapter extends BaseAdapter {
        /**
         * Used by every category list; each row shows the bean's name and count.
         */
        private Context context;
        private ArrayList<SearchFilterBean> list;

        public GroupAdapter(ArrayList<SearchFilterBean> list) {
            // Uses the application context for inflation and keeps the given list by reference, so
            // later changes to it show after a refresh.
            this.context = MyApplication.getContext();
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null and getItemId returns 0; the click listeners index the
            // activity's own lists by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not used.
            View view = View.inflate(context, R.layout.item_search_filter_right_list, null);
            TextView majorTv = (TextView) view.findViewById(R.id.item_search_filter_right_major_tv);
            TextView countTv = (TextView) view.findViewById(R.id.item_search_filter_right_count_tv);
            majorTv.setText(list.get(position).getBooktypename());
            countTv.setText(list.get(position).getCount());
            return view;
        }
    }

}
