/*
 * Shows the signed-in user's own added items in two tabs, each backed by its own list (jcList and
 * jyList), with isJcChecked choosing which tab is active. onResume fetches both lists through
 * getBooks in a single POST keyed by the stored user id, and rebuilds the ListView adapter from
 * the active list. Three layouts (content, empty page, loading) are switched so that at most one
 * is meant to be visible at a time. The activity is the click listener for its own views and for
 * the add-type dialog built in showAddbookTypeDialog. Each row of AddBookAdapter can add or remove
 * a favourite through network calls, or hand the book to another screen through shared static
 * lists on Constant.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultCourseClassBean;
import com.evnoren.android.app.mhqc.bean.SearchBookBean;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class AddBookActivity extends Activity implements OnClickListener {

    private LinearLayout backLly, emptyPageLly, contentLly, loadingLly;
    private TextView emptyText, contentText, topAddTv, addBookTv;
    private Button jcBtn, jyBtn;
    private ListView contentLstv;
    /**
     * Both lists are replaced with new objects on every fetch, so an adapter keeps pointing at
     * whichever list existed when it was built; that is why the adapter is rebuilt after each
     * response.
     */
    private ArrayList<SearchBookBean> jcList = new ArrayList<SearchBookBean>(), jyList = new ArrayList<SearchBookBean>();
    /**
     * True while the jc tab is active and false for the jy tab; it decides which list row clicks
     * read, which screen the empty-page link opens and which dialog option starts checked.
     */
    private boolean isJcChecked = true;
    private AddBookAdapter adapter;
    /**
     * Read once when the screen is created and sent with favourite-add requests; getBooks reads
     * the same stored key again instead of using this field.
     */
    private String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_book);
        // Views must be looked up before initListener attaches handlers to them; no data is loaded
        // here because onResume, which follows onCreate, starts the fetch.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        backLly = (LinearLayout) findViewById(R.id.addbook_top_back);
        emptyPageLly = (LinearLayout) findViewById(R.id.addbook_empty_page_lly);
        contentLly = (LinearLayout) findViewById(R.id.addbook_content_lly);
        emptyText = (TextView) findViewById(R.id.addbook_empty_page_text_tv);
        contentText = (TextView) findViewById(R.id.addbook_content_text_tv);
        topAddTv = (TextView) findViewById(R.id.addbook_top_add_tv);
        addBookTv = (TextView) findViewById(R.id.addbook_empty_page_add_text_tv);
        jcBtn = (Button) findViewById(R.id.addbook_type_tab_jc_btn);
        jyBtn = (Button) findViewById(R.id.addbook_type_tab_jy_btn);
        contentLstv = (ListView) findViewById(R.id.addbook_content_lstv);
        loadingLly = (LinearLayout) findViewById(R.id.addbook_loading_lly);
    }

    private void initData() {
        // Looks up the value stored under the fixed key "login_user_key"; the requests send
        // whatever it returns without checking it.
        userid = StoreUtil.getStringValue(AddBookActivity.this, "login_user_key");
    }

    private void initListener() {
        backLly.setOnClickListener(this);
        topAddTv.setOnClickListener(this);
        addBookTv.setOnClickListener(this);
        jcBtn.setOnClickListener(this);
        jyBtn.setOnClickListener(this);

        // The row position indexes the list of the active tab, which matches the list the current
        // adapter was built from as long as the tab and adapter are switched together.
        contentLstv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View parent,
                                    int position, long id) {
                String recentBookid = "";

                if (isJcChecked) {
                    recentBookid = jcList.get(position).getBOOKID();
                } else {
                    recentBookid = jyList.get(position).getBOOKID();
                }

                Intent intent = new Intent(AddBookActivity.this, BookDetail1Activity.class);
                Bundle bundle = new Bundle();
                // The detail screen always gets isFromSearch set to true and the book id of the
                // tapped row.
                bundle.putBoolean("isFromSearch", true);
                bundle.putString("bookid", recentBookid);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });
    }

    /**
     * Handles clicks from the screen's own views and from the add-type dialog's views, because
     * showAddbookTypeDialog registers this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.addbook_top_back:
                finish();
                break;
            case R.id.addbook_top_add_tv:
                showAddbookTypeDialog();
                break;
            case R.id.addbook_type_tab_jc_btn:
                // Acts only when the other tab is active, so tapping the tab that is already
                // selected redraws nothing and does not flip the flag.
                if (!isJcChecked) {
                    contentLly.setVisibility(View.VISIBLE);
                    emptyPageLly.setVisibility(View.GONE);
                    adapter = new AddBookAdapter(jcList);
                    contentLstv.setAdapter(adapter);
                    // An empty list overrides the visibility set just above and shows the empty
                    // page instead of an empty ListView.
                    if (jcList.size() == 0) {
                        contentLly.setVisibility(View.GONE);
                        emptyPageLly.setVisibility(View.VISIBLE);
                    }
                    jcBtn.setTextColor(getResources().getColor(R.color.collect_book_price_text));
                    jyBtn.setTextColor(getResources().getColor(R.color.light_black));

                    addBookTv.setText("添加教材");
                    emptyText.setText("您暂无添加教材记录,去");
                    contentText.setText("我添加的教材");
                    // Always runs with isJcChecked false here, so it sets the flag to true and
                    // marks the jc tab as active.
                    isJcChecked = isJcChecked ? false : true;
                }
                break;
            case R.id.addbook_type_tab_jy_btn:
                // Mirror of the jc branch: it runs only while jc is active, swaps in jyList and
                // the matching labels, then sets the flag to false.
                if (isJcChecked) {
                    contentLly.setVisibility(View.VISIBLE);
                    emptyPageLly.setVisibility(View.GONE);
                    adapter = new AddBookAdapter(jyList);
                    contentLstv.setAdapter(adapter);
                    if (jyList.size() == 0) {
                        contentLly.setVisibility(View.GONE);
                        emptyPageLly.setVisibility(View.VISIBLE);
                    }
                    jyBtn.setTextColor(getResources().getColor(R.color.collect_book_price_text));
                    jcBtn.setTextColor(getResources().getColor(R.color.light_black));

                    addBookTv.setText("添加讲义");
                    emptyText.setText("您暂无添加讲义记录,去");
                    contentText.setText("我添加的讲义");
                    isJcChecked = isJcChecked ? false : true;
                }
                break;
            // The link on the empty page opens the add screen that matches the active tab, with no
            // dialog in between.
            case R.id.addbook_empty_page_add_text_tv:
                Intent emptyIntent = new Intent();
                if (isJcChecked) {
                    emptyIntent.setClass(this, TeacherAddBookActivity.class);
                } else {
                    emptyIntent.setClass(this, TeacherAddHandoutActivity.class);
                }
                startActivity(emptyIntent);
                break;
            // The dialog cases can only arrive after showAddbookTypeDialog has run, because the
            // dialog fields are assigned there and stay null until then.
            case R.id.ll_addbooktype_dsimiss:
                dialog.dismiss();
                break;
            case R.id.ll_addbooktype_advice:
                // Clearing both boxes before checking one makes the pair behave like a single
                // choice.
                closeAllAddbooktypeCheckBox();
                cb_addbooktype_advice.setChecked(true);
                break;
            case R.id.ll_addbooktype_account:
                closeAllAddbooktypeCheckBox();
                cb_addbooktype_account.setChecked(true);
                break;
            case R.id.btn_addbooktype_ok:
                intent = new Intent();
                // The advice box opens TeacherAddBookActivity and the account box opens
                // TeacherAddHandoutActivity; the advice box is tested first.
                if (cb_addbooktype_advice.isChecked()) {
                    intent.setClass(this, TeacherAddBookActivity.class);
                } else if (cb_addbooktype_account.isChecked()) {
                    intent.setClass(this, TeacherAddHandoutActivity.class);
                } else {
                    ToastUtil.showShortToast("请选择添加类型");
                    // Leaving the switch before dismiss keeps the dialog open, so the user can
                    // still pick a type after the toast.
                    break;
                }
                dialog.dismiss();
                startActivity(intent);
                break;
        }
    }

    /**
     * Reassigned every time the dialog is shown, so they always refer to the most recently built
     * dialog.
     */
    private AlertDialog dialog;
    private Button btn_addbooktype_ok;
    private CheckBox cb_addbooktype_advice, cb_addbooktype_account;
    private LinearLayout ll_addbooktype_dsimiss, ll_addbooktype_advice, ll_addbooktype_account;

    private void closeAllAddbooktypeCheckBox() {
        cb_addbooktype_advice.setChecked(false);
        cb_addbooktype_account.setChecked(false);
    }

    /**
     * Builds a new add-type dialog from its layout on every call and pre-checks the option that
     * matches the active tab, so confirming right away opens the add screen for that tab. The
     * activity becomes the listener for the dialog's rows and button, and those clicks are handled
     * in onClick. The dialog is shown first, and only then is its window content replaced with the
     * inflated layout and its width set. The width is 80% of the display width, so a
     * 1080-pixel-wide display gives int(1080 * 0.8) = 864 pixels, while the height wraps the
     * content.
     */
    @SuppressWarnings("deprecation")
    private void showAddbookTypeDialog() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(AddBookActivity.this).inflate(R.layout.dialog_addbook_type, null);

        ll_addbooktype_dsimiss = (LinearLayout) layout.findViewById(R.id.ll_addbooktype_dsimiss);
        ll_addbooktype_advice = (LinearLayout) layout.findViewById(R.id.ll_addbooktype_advice);
        ll_addbooktype_account = (LinearLayout) layout.findViewById(R.id.ll_addbooktype_account);
        cb_addbooktype_advice = (CheckBox) layout.findViewById(R.id.cb_addbooktype_advice);
        cb_addbooktype_account = (CheckBox) layout.findViewById(R.id.cb_addbooktype_account);
        btn_addbooktype_ok = (Button) layout.findViewById(R.id.btn_addbooktype_ok);
        if (isJcChecked) {
            cb_addbooktype_advice.setChecked(true);
        } else {
            cb_addbooktype_account.setChecked(true);
        }

        ll_addbooktype_dsimiss.setOnClickListener(AddBookActivity.this);
        ll_addbooktype_advice.setOnClickListener(AddBookActivity.this);
        ll_addbooktype_account.setOnClickListener(AddBookActivity.this);
        btn_addbooktype_ok.setOnClickListener(AddBookActivity.this);

        dialog = new AlertDialog.Builder(AddBookActivity.this).create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        int height = (int) (d.getHeight() * 0.6);
        int width = (int) (d.getWidth() * 0.8);
        dialogWindow.setLayout(width,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Posts the stored user id and fills both lists from one response, in which the data object
     * carries booklist for jcList and handoutlist for jyList. Each level of the response is turned
     * into a string and parsed again, first through Json2MapUtil and then as a JSONArray. A
     * missing key or bad JSON throws inside the try block and ends on the empty page. Success and
     * failure both hide the loading layout.
     */
    private void getBooks() {

        String url = "https://www.textbook-portal.example/mhapp/appQryMyAddBook";
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("userid", StoreUtil.getStringValue(this, "login_user_key"));
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // New lists are created before parsing, so a parse error part-way through
                    // leaves the fields holding new lists that are empty or partly filled.
                    jcList = new ArrayList<SearchBookBean>();
                    jyList = new ArrayList<SearchBookBean>();
                    String json = new String(responseBody, "UTF-8");
                    Log.e("json", json);
                    String data = Json2MapUtil.toMap(json).get("data").toString();

                    Map dataMap = Json2MapUtil.toMap(data);
                    String bookList = dataMap.get("booklist").toString();
                    String handoutlist = dataMap.get("handoutlist").toString();
                    JSONArray bookArray = new JSONArray(bookList);
                    JSONArray handoutArray = new JSONArray(handoutlist);
                    jcList.clear();
                    for (int i = 0; i < bookArray.length(); i++) {
                        SearchBookBean bean = JsonUtil.parse(bookArray.get(i).toString(), SearchBookBean.class);
                        // A null AWARD is replaced by "--" so the row's award text shows a
                        // placeholder instead of nothing.
                        if (bean.getAWARD() == null) {
                            bean.setAWARD("--");
                        }
                        jcList.add(bean);
                    }
                    jyList.clear();
                    for (int i = 0; i < handoutArray.length(); i++) {
                        SearchBookBean bean = JsonUtil.parse(handoutArray.get(i).toString(), SearchBookBean.class);
                        if (bean.getAWARD() == null) {
                            bean.setAWARD("--");
                        }
                        jyList.add(bean);
                    }

                    // The empty page is hidden first; the size check below shows it again when the
                    // active list has no entries.
                    emptyPageLly.setVisibility(View.GONE);
                    if (isJcChecked) {
                        adapter = new AddBookAdapter(jcList);
                        contentLstv.setAdapter(adapter);
                        contentLly.setVisibility(View.VISIBLE);
                        loadingLly.setVisibility(View.GONE);
                        if (jcList.size() == 0) {
                            contentLly.setVisibility(View.GONE);
                            emptyPageLly.setVisibility(View.VISIBLE);
                        }
                    } else {
                        adapter = new AddBookAdapter(jyList);
                        contentLstv.setAdapter(adapter);
                        contentLly.setVisibility(View.VISIBLE);
                        loadingLly.setVisibility(View.GONE);
                        if (jyList.size() == 0) {
                            contentLly.setVisibility(View.GONE);
                            emptyPageLly.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in parsing or in filling the lists ends here and shows the
                    // empty page, the same as a network failure.
                    e.printStackTrace();
                    contentLly.setVisibility(View.GONE);
                    loadingLly.setVisibility(View.GONE);
                    emptyPageLly.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure and parse errors leave the same layouts visible; only the network
                // failure shows a toast.
                ToastUtil.showShortToast("连接网络失败");
                contentLly.setVisibility(View.GONE);
                loadingLly.setVisibility(View.GONE);
                emptyPageLly.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Renders SearchBookBean rows from the list it is given; getCount uses that list, and getItem
     * and getItemId return only fixed values.
     */
    public class AddBookAdapter extends BaseAdapter {
        private ArrayList<SearchBookBean> list;
        private DisplayImageOptions options;
        /**
         * The row dialogs and the activities they start use the enclosing activity as their
         * context.
         */
        private Context context = AddBookActivity.this;

        /**
         * The raw ArrayList parameter is stored as the bean list without any type check, so
         * callers must pass a list of SearchBookBean.
         */
        public AddBookAdapter(ArrayList lsit) {
            this.list = lsit;

            // A single placeholder drawable covers loading, an empty URI and a failed load, and
            // images are cached in memory and on disk.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.teacher_list_image_3x)
                    .showImageForEmptyUri(R.drawable.teacher_list_image_3x)
                    .showImageOnFail(R.drawable.teacher_list_image_3x)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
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
        public View getView(int position, View convertView, ViewGroup parent) {
            AddBookHolder holder;
            // A view is inflated and its child views are looked up only the first time; a recycled
            // row reuses the holder kept in its tag.
            if (convertView == null) {
                convertView = View.inflate(MyApplication.getContext(), R.layout.item_add_book, null);
                holder = new AddBookHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.add_book_item_book_iv);

                holder.author = (TextView) convertView.findViewById(R.id.add_book_item_author_tv);
                holder.bookname = (TextView) convertView.findViewById(R.id.add_book_item_title_tv);
                holder.price = (TextView) convertView.findViewById(R.id.add_book_item_price_tv);
                holder.publisher = (TextView) convertView.findViewById(R.id.add_book_item_publisher_tv);
                holder.pubdate = (TextView) convertView.findViewById(R.id.add_book_item_pubdate_tv);
                holder.isbn = (TextView) convertView.findViewById(R.id.add_book_item_isbn_tv);
                holder.award = (TextView) convertView.findViewById(R.id.add_book_item_award_tv);
                holder.point = (TextView) convertView.findViewById(R.id.add_book_item_point_tv);
                holder.likeLly = (LinearLayout) convertView.findViewById(R.id.add_book_item_like_lly);
                holder.likeCb = (CheckBox) convertView.findViewById(R.id.add_book_item_like_cb);
                convertView.setTag(holder);
            } else {
                holder = (AddBookHolder) convertView.getTag();
            }
            // A final copy of the holder lets the click listeners and network callbacks below
            // reach this row's checkbox.
            final AddBookHolder currentHolder = holder;
            // The listeners are set again on every getView call because a recycled row may now
            // show a different position.
            holder.likeLly.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A checked box means the book is already a favourite, so the tap asks for
                    // confirmation and then cancels it; otherwise the tap adds it.
                    if (currentHolder.likeCb.isChecked()) {
                        new IOSAlertDialog(AddBookAdapter.this.context).builder()
                                .setTitle("提示").setMsg("是否取消收藏")
                                .setCancelable(false)
                                .setPositiveButton("确定", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String url = "https://www.textbook-portal.example/mhapp/appCancelCollection";
                                        RequestParams params = new RequestParams();
                                        // The cancel request identifies the favourite only by the
                                        // FAVOURITEID stored on the bean.
                                        params.put("favouriteid", list.get(position).getFAVOURITEID());
                                        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                try {
                                                    String json = new String(responseBody, "UTF-8");

                                                    Map map = new HashMap<String, Object>();
                                                    map = Json2MapUtil.toMap(json);
                                                    // Success is read from characters 1 to 4 of the code
                                                    // value, so for example a code string "X0000" passes
                                                    // because substring(1, 5) returns "0000".
                                                    if (map.get("code").toString().substring(1, 5).equals("0000")) {
                                                        currentHolder.likeCb.setChecked(false);
                                                        ToastUtil.showShortToast("取消收藏成功");
                                                        // Setting "-1" marks the bean as not a favourite,
                                                        // which makes the checkbox come out unchecked when
                                                        // the row is next drawn.
                                                        list.get(position).setFAVOURITEID("-1");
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

                                }).setNegativeButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling the dialog sets the box back to checked, because the
                                // favourite was not removed.
                                currentHolder.likeCb.setChecked(true);
                            }
                        }).show();
                    } else {
                        // Adding a favourite sends the screen's userid together with the row's
                        // BOOKID.
                        String url = "https://www.textbook-portal.example/mhapp/appCollectionBook";
                        String bookid = list.get(position).getBOOKID();
                        RequestParams params = new RequestParams();
                        params.put("userid", userid);
                        params.put("bookid", bookid);
                        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                try {
                                    String json = new String(responseBody, "UTF-8");

                                    Map map = new HashMap<String, Object>();
                                    map = Json2MapUtil.toMap(json);
                                    if (map.get("code").toString().substring(1, 5).equals("0000")) {
                                        ToastUtil.showShortToast("收藏成功");
                                        // The new favourite id is the trimmed data value with its
                                        // first and last characters removed; for example "[42]"
                                        // becomes "42".
                                        String favouriteid = map.get("data").toString().trim().substring(
                                                1, map.get("data").toString().trim().length() - 1);
                                        list.get(position).setFAVOURITEID(favouriteid);

                                        currentHolder.likeCb.setChecked(true);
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
                }
            });
            // The point text opens a two-choice dialog; each choice sets Constant.isZDJY and adds
            // the row's bean to a different static list on Constant before starting the next
            // screen.
            holder.point.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new IOSAlertDialog(context).builder()
                            .setTitle("提示").setMsg("请选择指定类型")
                            .setCancelable(true)
                            .setPositiveButton("学生用书", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The student-book choice sets isZDJY to false and adds the
                                    // bean to Constant.searchBookBeans only if it is not already
                                    // there.
                                    Constant.isZDJY = false;
                                    ResultCourseClassBean selectResultCourseClassBean = new ResultCourseClassBean();
                                    List<SearchBookBean> searchBookBeans = Constant.searchBookBeans;
                                    SearchBookBean searchBookBean = list.get(position);
                                    if (!searchBookBeans.contains(searchBookBean)) {
                                        Constant.searchBookBeans.add(searchBookBean);
                                    }
                                    Intent intent = new Intent(AddBookAdapter.this.context, ChoseCourseClassActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("selectResultCourseClassBean", selectResultCourseClassBean);
                                    // The shared Constant.searchBookBeans list, now holding this
                                    // bean, is passed together with a new empty
                                    // ResultCourseClassBean.
                                    bundle.putSerializable("searchBookBeans", (Serializable) searchBookBeans);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                    // After the launch request, any ChoseCourseClassActivity
                                    // instance still held in the static field is finished.
                                    if (ChoseCourseClassActivity.instance != null) {
                                        ChoseCourseClassActivity.instance.finish();
                                    }
                                }

                            }).setNegativeButton("教师用书", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Constant.isZDJY = true;
                            Intent intent = new Intent(AddBookAdapter.this.context, AskTeachBookActivity.class);
                            // The teacher-book choice sets isZDJY to true and appends the bean
                            // without the contains check used in the other choice, so repeated
                            // taps can add the same bean more than once.
                            Constant.TeachBookItemList.add(list.get(position));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }).show();
                }
            });
            Log.e("log", "1");
            // "-1" in FAVOURITEID means the book is not a favourite; any other value checks the
            // box.
            holder.likeCb.setChecked(list.get(position).getFAVOURITEID().equals("-1") ? false : true);
            holder.bookname.setText(list.get(position).getBOOKNAME());
            holder.author.setText(list.get(position).getAUTHOR());
            holder.publisher.setText(list.get(position).getPUBLISHING());
            holder.pubdate.setText(list.get(position).getPUBLISHEDDATE());
            holder.price.setText(list.get(position).getPRICE());
            holder.isbn.setText(list.get(position).getISBN());
            holder.award.setText(list.get(position).getAWARD());

            String icon = list.get(position).getICON();
            // Icon paths that do not start with "http" (which also matches "https") are treated as
            // relative and prefixed with the fixed site root before loading.
            if (!icon.startsWith("http")) {
                icon = "https://www.textbook-portal.example/" + icon;
            }
            ImageLoader.getInstance().displayImage(icon, holder.icon, options);

            return convertView;
        }

        /**
         * Caches the row's child views so a recycled row does not look them up again.
         */
        public class AddBookHolder {
            private ImageView icon;
            private TextView author, bookname, price, publisher, pubdate, isbn, award, point;
            private LinearLayout likeLly;
            private CheckBox likeCb;
        }
    }

    /**
     * Runs after onCreate and each time the screen returns to the foreground, so both lists are
     * fetched again whenever the user comes back, for example after adding an item.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getBooks();
        // This refresh runs before the asynchronous response arrives and redraws the old adapter;
        // the fetched data is shown when getBooks installs a new adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
