/*
 * Shows the details of one teaching book passed in the launching Intent, then fetches its review
 * log and class list from the server and renders them in two collapsible lists. onCreate binds the
 * views, fills the header from the bean, starts the POST and then wires the click handlers. The
 * loading panel stays up until the request succeeds, fails or throws while parsing, after which
 * the scrolling content is shown. The response is parsed into two list fields that onClick reads
 * to decide whether a section may expand. Each ListView is resized to its full content height so
 * that it can sit inside the ScrollView.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.CheckNoteBean;
import com.evnoren.android.app.mhqc.bean.MyTeachBookBean;
import com.evnoren.android.app.mhqc.bean.TeachBookClassBean;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.Json2MapUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

public class TeachBookDetailActivity extends Activity implements View.OnClickListener {

    private ImageView classArrow;
    private ImageView checknoteArrow;
    private ImageView bookIv;
    private ScrollView contentScv;
    private TextView auAndPubTv;
    private TextView booknameTv, booknumTv, stateTv;
    private RelativeLayout topRly, backRly;
    private DisplayImageOptions options;
    private LinearLayout loadingLly, classLly, checknotelly;
    private ListView classLstv, checknoteLstv;
    /**
     * Expanded state of the class and review-log sections. Both start false in initData and are
     * flipped only by onClick, and only when the matching list has entries.
     */
    private boolean classShow, checknoteShow;
    private MyTeachBookBean myTeachBookBean;
    /**
     * Both lists are filled from getCheckNote's response. They are replaced with new empty lists
     * before each request, so onClick sees an empty list until data arrives.
     */
    private ArrayList teachBookNoteList;   //审核日志
    private ArrayList teachBookClassList;   //班级列表
    private ArrayList<Boolean> classTitleClickableList;  //控制班级可点击状态
    private ArrayList<Boolean> classTitleOpenList;  //班级栏目展开状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teach_book_detail);
        // Views must be bound before initData writes into them and before initListener registers
        // clicks on them.
        initView();
        initData();
        initListener();
    }

    public void initView() {
        classArrow = (ImageView) findViewById(R.id.teach_book_detail_class_arrow);
        checknoteArrow = (ImageView) findViewById(R.id.teach_book_detail_checknote_arrow);
        bookIv = (ImageView) findViewById(R.id.teach_book_detail_book_iv);
        contentScv = (ScrollView) findViewById(R.id.teach_book_detail_content_scrollView);
        auAndPubTv = (TextView) findViewById(R.id.teach_book_detail_auandpub_tv);
        booknameTv = (TextView) findViewById(R.id.teach_book_detail_title_tv);
        booknumTv = (TextView) findViewById(R.id.teach_book_detail_count_tv);
        stateTv = (TextView) findViewById(R.id.teach_book_detail_state_tv);
        topRly = (RelativeLayout) findViewById(R.id.teach_book_detail_top_rly);
        backRly = (RelativeLayout) findViewById(R.id.teach_book_detail_top_back);
        loadingLly = (LinearLayout) findViewById(R.id.teach_book_detail_loading_lly);
        classLly = (LinearLayout) findViewById(R.id.teach_book_detail_class_lly);
        checknotelly = (LinearLayout) findViewById(R.id.teach_book_detail_checknote_lly);
        classLstv = (ListView) findViewById(R.id.teach_book_detail_class_lstv);
        checknoteLstv = (ListView) findViewById(R.id.teach_book_detail_checknote_lstv);
    }

    public void initData() {
        // Precondition: the launching Intent must carry a MyTeachBookBean under this key, because
        // every getter below dereferences it directly.
        myTeachBookBean = (MyTeachBookBean) getIntent().getSerializableExtra("myteachbookbean");
        booknameTv.setText(myTeachBookBean.getBOOKNAME());
        // Builds "author 著/date/publisher", showing "--" when the published date is empty. For
        // example, author A, date "" and publisher P give "A 著/--/P".
        String auPub = myTeachBookBean.getAUTHOR() + " 著/"
                + ((myTeachBookBean.getPUBLISHEDDATE().equals("")) ? "--" : myTeachBookBean.getPUBLISHEDDATE())
                + "/" + myTeachBookBean.getPUBLISHING();
        auAndPubTv.setText(auPub);
        booknumTv.setText(myTeachBookBean.getORDERQTY());
        Log.e("state", myTeachBookBean.getISSTATUS());
        // Maps status codes "0", "1" and "2" to not reviewed, under review and reviewed. Any other
        // code leaves the status text as the layout set it.
        switch (myTeachBookBean.getISSTATUS()) {
            case "0":
                stateTv.setText("未审核");
                break;
            case "1":
                stateTv.setText("审核中");
                break;
            case "2":
                stateTv.setText("已审核");
                break;
        }
        String icon = myTeachBookBean.getICON();
        // Relative icon paths get the server root as a prefix. Null, empty and http-prefixed
        // values are passed through unchanged.
        if (icon != null && icon.length() > 0 && !icon.startsWith("http")) {
            icon = "https://www.bookapp.example/" + icon;
        }
        // One placeholder drawable is used while loading, for an empty URI and on failure, and
        // loaded images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.teacher_list_image_3x) // resource or drawable
                .showImageForEmptyUri(R.drawable.teacher_list_image_3x) // resource or drawable
                .showImageOnFail(R.drawable.teacher_list_image_3x) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        ImageLoader.getInstance().displayImage(icon, bookIv, options);
        classShow = false;
        checknoteShow = false;
        // Started last, so the request's callbacks find the header filled and both section flags
        // reset.
        getCheckNote();
    }

    public void initListener() {
        topRly.setOnClickListener(this);
        backRly.setOnClickListener(this);
        classLly.setOnClickListener(this);
        checknotelly.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.teach_book_detail_top_back:
                finish();
                break;
            case R.id.teach_book_detail_top_rly:
                // Opens the full book page for this book ID with isFromSearch set to true.
                Intent intent = new Intent(TeachBookDetailActivity.this, BookDetail1Activity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromSearch", true);
                bundle.putString("bookid", myTeachBookBean.getBOOKID());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.teach_book_detail_class_lly:
                // A section expands only when its list has entries. Otherwise a toast says no data
                // was found, and the flag and arrow stay unchanged.
                if (teachBookClassList.size() > 0) {
                    if (classShow) {
                        classLstv.setVisibility(View.GONE);
                        classArrow.setImageResource(R.drawable.user_arrow_down_ico_2x);
                    } else {
                        classLstv.setVisibility(View.VISIBLE);
                        classArrow.setImageResource(R.drawable.user_arrow_up_ico_2x);
                    }
                    // The flag is toggled after the view change, so it always matches the
                    // visibility just set and the arrow direction shown.
                    classShow = !classShow;
                } else {
                    ToastUtil.showShortToast("暂未查询到班级课程");
                }
                break;
            case R.id.teach_book_detail_checknote_lly:
                if (teachBookNoteList.size() > 0) {
                    if (checknoteShow) {
                        checknoteLstv.setVisibility(View.GONE);
                        checknoteArrow.setImageResource(R.drawable.user_arrow_down_ico_2x);
                    } else {
                        checknoteLstv.setVisibility(View.VISIBLE);
                        checknoteArrow.setImageResource(R.drawable.user_arrow_up_ico_2x);
                    }
                    checknoteShow = !checknoteShow;
                } else {
                    ToastUtil.showShortToast("暂未查询到审核日志");
                }
                break;
        }
    }

    /**
     * 获取审核日志与班级
     */
    private void getCheckNote() {
        // Fresh lists are created before the request, so onClick never sees null even when the
        // request fails or returns nothing.
        teachBookNoteList = new ArrayList();
        teachBookClassList = new ArrayList();
        String url = "https://www.bookapp.example/mhapp/appBookDetail";
        RequestParams params = new RequestParams();
        // The server looks up the log and the classes by both the course-book ID and the
        // teacher-book ID taken from the bean.
        params.put("coursebookid", myTeachBookBean.getCOURSEBOOKID());
        params.put("teacherbookid", myTeachBookBean.getTEACHERBOOKID());
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    Log.e("json", json);
                    Map map = Json2MapUtil.toMap(json);
                    Log.e("data", map.get("data").toString());
                    // A data value whose string form is two characters or fewer, such as an empty
                    // object "{}", is treated as no result. Both lists then stay empty.
                    if (map.get("data").toString().length() <= 2) {
                        ToastUtil.showShortToast("未查询到审核日志与班级信息");
                    } else {
                        String checknoteInfo = map.get("data").toString();
                        Log.e("checknoteInfo", checknoteInfo);
                        Map checknoteMap = Json2MapUtil.toMap(checknoteInfo);
                        // "list" holds the class entries and "list1" holds the review-log entries.
                        // Each array element is parsed into its bean in array order.
                        String classInfo = checknoteMap.get("list").toString();
                        String noteInfo = checknoteMap.get("list1").toString();
                        JSONArray noteArray = new JSONArray(noteInfo);
                        for (int i = 0; i < noteArray.length(); i++) {
                            CheckNoteBean bean = JsonUtil.parse(noteArray.get(i).toString(), CheckNoteBean.class);
                            teachBookNoteList.add(bean);
                        }
                        checknoteLstv.setAdapter(new teachBookNoteAdapter(teachBookNoteList));
                        // Must follow setAdapter, because the height helper measures rows through
                        // the adapter and returns early if there is none.
                        setListViewHeightBasedOnChildren(checknoteLstv);

                        JSONArray classArray = new JSONArray(classInfo);
                        for (int i = 0; i < classArray.length(); i++) {
                            TeachBookClassBean bean = JsonUtil.parse(classArray.get(i).toString(), TeachBookClassBean.class);
                            teachBookClassList.add(bean);
                        }
                        classLstv.setAdapter(new teachBookClassAdapter(teachBookClassList));
                        setListViewHeightBasedOnChildren(classLstv);
                    }
                    // The content is revealed on success, on empty data and on any parsing
                    // exception, so the loading panel never stays up after a response.
                    loadingLly.setVisibility(View.GONE);
                    contentScv.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingLly.setVisibility(View.GONE);
                    contentScv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.showShortToast("访问网络失败");
                loadingLly.setVisibility(View.GONE);
                contentScv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sets the ListView's height to the sum of its rows plus dividers. This lets a list nested in
     * the ScrollView show every row instead of scrolling on its own.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is built fresh, with no recycled view, and measured unconstrained, so the
            // total reflects each row's natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, three rows of 40px with a 1px
        // divider give 120 + 2 = 122.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * 审核日志适配器
     */
    public class teachBookNoteAdapter extends BaseAdapter {
        /**
         * After construction this holds the same list object the activity passed in, not a copy.
         */
        private ArrayList list = new ArrayList();
        private Context context;

        public teachBookNoteAdapter(ArrayList news) {
            // Rows are inflated with the application context from MyApplication, not with the
            // activity.
            context = MyApplication.getContext();
            list = news;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row caches its three text views in its tag, and a recycled row reuses them
            // without calling findViewById again.
            if (view == null) {
                view = View.inflate(context, R.layout.item_teach_book_note, null);
                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(R.id.teach_book_note_name_tv);
                holder.action = (TextView) view.findViewById(R.id.teach_book_note_action_tv);
                holder.time = (TextView) view.findViewById(R.id.teach_book_note_date_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Each row shows the user name, node name and creation time of one CheckNoteBean.
            holder.name.setText(((CheckNoteBean) list.get(i)).getUSERNAME());
            holder.action.setText(((CheckNoteBean) list.get(i)).getNODENAME());
            holder.time.setText(((CheckNoteBean) list.get(i)).getCREATETIME());
            return view;
        }

        class ViewHolder {
            TextView name, action, time;
        }
    }

    /**
     * 班级课程适配器
     */
    public class teachBookClassAdapter extends BaseAdapter {
        private ArrayList list = new ArrayList();
        private Context context;

        public teachBookClassAdapter(ArrayList news) {
            context = MyApplication.getContext();
            list = news;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ClassViewHolder holder;
            if (view == null) {
                view = View.inflate(context, R.layout.item_teach_book_class, null);
                holder = new ClassViewHolder();
                holder.classTitleLly = (LinearLayout) view.findViewById(R.id.teach_book_class_title_lly);
                holder.courseTv = (TextView) view.findViewById(R.id.teach_book_class_title_tv);
                holder.classTv = (TextView) view.findViewById(R.id.teach_book_class_content_tv);
                view.setTag(holder);
            } else {
                holder = (ClassViewHolder) view.getTag();
            }
            // Each row shows the course name and, underneath it, the class name of one
            // TeachBookClassBean.
            holder.courseTv.setText(((TeachBookClassBean) list.get(i)).getCOURSENAME());
            // The class-name line is hidden when the bean has a null or empty class name.
            if (((TeachBookClassBean) list.get(i)).getCLASSNAME() != null && ((TeachBookClassBean) list.get(i)).getCLASSNAME().length() > 0) {
                holder.classTv.setText(((TeachBookClassBean) list.get(i)).getCLASSNAME());
            } else {
                holder.classTv.setVisibility(View.GONE);
            }
            return view;
        }

        class ClassViewHolder {
            LinearLayout classTitleLly;
            TextView courseTv, classTv;
        }
    }
}
