/*
 * Shows the textbooks chosen for assignment next to the courses and classes they will go to, lets
 * the user change either list, and sends the assignment to the server. The book list comes from
 * the launching intent the first time; after that it lives in the shared Constant.searchBookBeans
 * while Constant.isZDXY is true. The course-class selection arrives in the intent and is replaced
 * by results from AddCourseClassActivity. Screen updates are posted to handler: "1" binds the book
 * list and "2" rebuilds one row per course. Every path here that calls finish also resets
 * Constant.isZDXY and Constant.isZDJY and finishes BookDetail1Activity through its static
 * instance.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.adapter.AddCourseClassAdapter;
import com.evnoren.android.app.mhqc.adapter.BookAdapter;
import com.evnoren.android.app.mhqc.bean.ResultCourseClassBean;
import com.evnoren.android.app.mhqc.bean.SearchBookBean;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.ui.IOSAlertDialog;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 指定班级课程
 */
public class ChoseCourseClassActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_chose_course_class_back;
    private TextView tv_chose_course_class_comfirm;
    private RelativeLayout rl_chose_course_class_addbook;
    /**
     * Same list object as Constant.searchBookBeans once initData runs, so clearing the shared list
     * also empties this field.
     */
    private List<SearchBookBean> searchBookBeans;
    private BookAdapter bookadapter;
    private AddCourseClassAdapter courseClassAdapter;
    /**
     * Current course-class selection; getData() holds one entry per course, and each entry's
     * getList() holds its classes.
     */
    private ResultCourseClassBean selectResultCourseClassBean;
    private ListView lv_chose_courseclass_book;
    private TextView tv_chose_courseclass_num, tv_chose_courseclass_add;
    /**
     * Set in initView so other screens can reach the running instance.
     */
    public static ChoseCourseClassActivity instance=null;
    private TextView tv_chose_courseclass_none;
    private LinearLayout ll_chose_courseclass_add,ll_chose_courseclass_view;

    /**
     * Runs on the main thread; the messages posted from initData are handled after onCreate
     * returns, in the order they were posted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String obj = (String) msg.obj;
            // The first message creates the book adapter. Later ones reuse it and refresh it, then
            // set it on the list again either way.
            if ("1".equals(obj)) {
                if (bookadapter == null) {
                    bookadapter = new BookAdapter(ChoseCourseClassActivity.this, searchBookBeans);
                } else {
                    bookadapter.notifyDataSetChanged();
                }
                lv_chose_courseclass_book.setAdapter(bookadapter);
            }
            // Rebuilds the course rows from selectResultCourseClassBean; onActivityResult also
            // posts this after the selection changes.
            if ("2".equals(obj)) {
                drawCourseClassView();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_course_class);

        // initView must run first: initListener and initData use the views it looks up.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        // Published before the views are looked up, so the instance is reachable from the moment
        // the layout is set.
        instance=this;
        rl_chose_course_class_back = (RelativeLayout) findViewById(R.id.rl_chose_course_class_back);
        rl_chose_course_class_addbook = (RelativeLayout) findViewById(R.id.rl_chose_course_class_addbook);
        ll_chose_courseclass_add = (LinearLayout) findViewById(R.id.ll_chose_courseclass_add);
        ll_chose_courseclass_view = (LinearLayout) findViewById(R.id.ll_chose_courseclass_view);
        lv_chose_courseclass_book = (ListView) findViewById(R.id.lv_chose_courseclass_book);
        tv_chose_courseclass_num = (TextView) findViewById(R.id.tv_chose_courseclass_num);
        tv_chose_course_class_comfirm = (TextView) findViewById(R.id.tv_chose_course_class_comfirm);
        tv_chose_courseclass_add = (TextView) findViewById(R.id.tv_chose_courseclass_add);
    }

    private void initListener() {
        rl_chose_course_class_back.setOnClickListener(this);
        rl_chose_course_class_addbook.setOnClickListener(this);
        ll_chose_courseclass_add.setOnClickListener(this);
        tv_chose_course_class_comfirm.setOnClickListener(this);
        tv_chose_courseclass_add.setOnClickListener(this);
    }

    private void initData() {
        // Only the first entry in an assign flow copies the book list from the intent into
        // Constant; while isZDXY stays true, later instances ignore the intent's list and reuse
        // the shared one.
        if (!Constant.isZDXY) {
            Constant.isZDXY = true;
            Constant.searchBookBeans = (ArrayList<SearchBookBean>) getIntent().getSerializableExtra("searchBookBeans");
        }
        // Points at the shared list instead of copying it, so books added elsewhere show up here.
        this.searchBookBeans = Constant.searchBookBeans;
        Message message = handler.obtainMessage();
        message.obj = "1";
        message.sendToTarget();
        // The selection always comes from the intent and may be null; drawCourseClassView and
        // onResume both handle null.
        selectResultCourseClassBean = (ResultCourseClassBean) getIntent().getSerializableExtra("selectResultCourseClassBean");

        message = handler.obtainMessage();
        message.obj = "2";
        message.sendToTarget();
    }


    /**
     * Clears and re-inflates every course row, so it can be called again after any change to the
     * selection without leaving old rows behind.
     */
    private void drawCourseClassView() {
        ll_chose_courseclass_view.removeAllViews();
        if(selectResultCourseClassBean != null && selectResultCourseClassBean.getData() != null){
            for (int i = 0; i < selectResultCourseClassBean.getData().size(); i++) {
                View view = View.inflate(ChoseCourseClassActivity.this, R.layout.item_chosecourseclass_course, null);
                /**
                 * 用于展示是否点播
                 */
                /** 当点播课文的时候,课程按钮部分*/
                /** 1. 课程下拉按钮区域总展示（包含课程和班级）*/
                LinearLayout ll_item_all_course_cb = (LinearLayout) view.findViewById(R.id.ll_item_all_course_cb);
                /** 2. 课程下面是否有班级区域*/
                LinearLayout ll_studentbook_all_upordown = (LinearLayout) view.findViewById(R.id.ll_studentbook_all_upordown);
                /** 3. 课程icon*/
                CheckBox cb_item_all_course = (CheckBox) view.findViewById(R.id.cb_item_all_course);
                // The course check box is display only; the row click listener below handles taps.
                cb_item_all_course.setClickable(false);
                /** 4. 课程title*/
                TextView tv_item_all_coursename = (TextView) view.findViewById(R.id.tv_item_all_coursename);
                /** 5. 总展示班级的ListView*/
                ListView lv_studentbook_all_item = (ListView) view.findViewById(R.id.lv_studentbook_all_item);
                /** 6. 上下箭头*/
                ImageView iv_studentbook_all_upordown = (ImageView) view.findViewById(R.id.iv_studentbook_all_upordown);
                /** 7. 请先点播课文*/
                TextView tv_studentbook_all_pleasepoint = (TextView) view.findViewById(R.id.tv_studentbook_all_pleasepoint);
                /** 8. 无需*/
                TextView tv_studentbook_all_unneed = (TextView) view.findViewById(R.id.tv_studentbook_all_unneed);

                /** 9. 课程已点播数量*/
                LinearLayout ll_studentbook_all_ispoint=(LinearLayout)view.findViewById(R.id.ll_studentbook_all_ispoint);
                TextView tv_studentbook_all_ispoint_num=(TextView)view.findViewById(R.id.tv_studentbook_all_ispoint_num);
                /** 10. 课程--班级数量*/
                LinearLayout ll_chosecourseclass_pointcount=(LinearLayout)view.findViewById(R.id.ll_chosecourseclass_pointcount);
                TextView tv_chosecourseclass_pointcount=(TextView)view.findViewById(R.id.tv_chosecourseclass_pointcount);
                /** 1. 课程标题*/
                tv_item_all_coursename.setText(selectResultCourseClassBean.getData().get(i).getCOURSENAME());
                // Every listed course is part of the selection, so its box is always shown
                // checked.
                cb_item_all_course.setChecked(true);
                // Reads the first class entry, so each course's list must hold at least one entry.
                // A CLASSNAME of "-1" marks a course with no separate classes: the class list and
                // its expand control stay hidden.
                if ("-1".equals(selectResultCourseClassBean.getData().get(i).getList().get(0).getCLASSNAME())) {
                    /** 隐藏指定班级的列表和上下图标*/
                    ll_studentbook_all_upordown.setVisibility(View.GONE);
                    /** 课程下面线条*/
                    View v_line_botom = view.findViewById(R.id.l_line_botom);
                    v_line_botom.setVisibility(View.VISIBLE);
                    lv_studentbook_all_item.setVisibility(View.GONE);
                    /** 课程去掉点击事件*/
                    view.findViewById(R.id.ll_studentbook_upordown).setClickable(false);
                    // When isZDJY is false, the course's own status is shown from the first
                    // entry's ordercount: "-1" or "0" shows the please-point prompt, "-2" shows
                    // not-needed, and any other value is shown as the count, e.g. "12".
                    if(!Constant.isZDJY){
                        /** 班级的标识：未点播是-1或0，显示请点播课文；无需是-2，显示无需*/
                        if(!"-1".equals(selectResultCourseClassBean.getData().get(i).getList().get(0).getOrdercount())&&!"0".equals(selectResultCourseClassBean.getData().get(i).getList().get(0).getOrdercount())) {
                            if ("-2".equals(selectResultCourseClassBean.getData().get(i).getList().get(0).getOrdercount())) {
                                tv_studentbook_all_unneed.setVisibility(View.VISIBLE);
                            } else {
                                /** 点播完成，展示点播综述*/
                                ll_studentbook_all_ispoint.setVisibility(View.VISIBLE);
                                tv_studentbook_all_ispoint_num.setText(selectResultCourseClassBean.getData().get(i).getList().get(0).getOrdercount());
                                view.findViewById(R.id.iv_item_chosecourseclass_ispointnum).setVisibility(View.GONE);
                            }
                        }else{
                            tv_studentbook_all_pleasepoint.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    ll_studentbook_all_upordown.setVisibility(View.VISIBLE);
                    View v_line_bottom = view.findViewById(R.id.l_line_botom);
                    v_line_bottom.setVisibility(View.VISIBLE);
                    lv_studentbook_all_item.setVisibility(View.VISIBLE);
                    // Courses with real classes get a class list and a header that collapses or
                    // expands it; the list starts visible, so MyOnClickListener starts in the
                    // shown state.
                    view.findViewById(R.id.ll_studentbook_upordown).setClickable(true);
                    /** 包含多个班级的Adapter*/
                    ItemStudentBookClassAdapter studentBookClassAdapter = new ItemStudentBookClassAdapter(this, selectResultCourseClassBean.getData(), i,view);
                    lv_studentbook_all_item.setAdapter(studentBookClassAdapter);
                    view.findViewById(R.id.ll_studentbook_upordown).setOnClickListener(
                            new MyOnClickListener(lv_studentbook_all_item, iv_studentbook_all_upordown,view));
                    if(!Constant.isZDJY) {
                        /**
                         * 统计课程下已点播的班级数量
                         */
                        ll_chosecourseclass_pointcount.setVisibility(View.VISIBLE);
                        // Counts classes whose ordercount is not "-1", "-2" or "0". For
                        // ordercounts "3", "-1", "-2", "5" the count is 2.
                        int count_course_class = 0;
                        for (ResultCourseClassBean.Data.RelList list : selectResultCourseClassBean.getData().get(i).getList()) {
                            if (!"-1".equals(list.getOrdercount())&&!"-2".equals(list.getOrdercount())&&!"0".equals(list.getOrdercount())) {
                                count_course_class++;
                            }
                        }
                        tv_chosecourseclass_pointcount.setText(count_course_class+"");
                    }
                }
                // Tapping any course row opens AddCourseClassActivity with the whole current
                // selection; its result comes back through onActivityResult with request code 0.
                ll_item_all_course_cb.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ChoseCourseClassActivity.this, AddCourseClassActivity.class);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("hadChoseResultCourseClassBean", selectResultCourseClassBean);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 0);
                            }
                        });
                ll_chose_courseclass_view.addView(view);
            }
            // Shows the number of courses; it is not updated here when the selection is null or
            // has no data.
            tv_chose_courseclass_num.setText(selectResultCourseClassBean.getData().size() + "");
        }
    }
    /**
     * 包含多个班级的Adapter
     */
    class ItemStudentBookClassAdapter extends BaseAdapter {
        private Context context;
        private List<ResultCourseClassBean.Data> datas;
        private ResultCourseClassBean.Data data;
        private int superPosition;
        private View superView;

        /**
         * Keeps the full course list and the row index, but only the course at that index supplies
         * the class rows. It also forces the parent row's bottom line to be visible.
         */
        public ItemStudentBookClassAdapter(Context context, List<ResultCourseClassBean.Data> datas, int position,View view) {
            this.context = context;
            this.datas = datas;
            this.data = datas.get(position);
            this.superView=view;
            this.superPosition=position;
            View botomView = superView.findViewById(R.id.l_line_botom);
            botomView.setVisibility(View.VISIBLE);
        }

        /**
         * One row per class entry of the chosen course.
         */
        @Override
        public int getCount() {
            return data.getList().size();
        }

        /**
         * getItem yields null and getItemId yields 0; nothing in this activity uses them.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses convertView when it is given, so every indicator must be set again on each call;
         * otherwise a recycled row would keep the state of the class it showed before.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                view = View.inflate(context, R.layout.item_chosecourseclass_class, null);
                holder = new ViewHolder();
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            /** 第一部分：班级名称*/
            holder.cb_item_all_class = (CheckBox) view.findViewById(R.id.cb_item_all_class);
            // The holder's views are looked up again on every call, even for recycled rows.
            holder.tv_item_all_classname = (TextView) view.findViewById(R.id.tv_item_all_classname);
            ResultCourseClassBean.Data.RelList relList = data.getList().get(position);
            holder.cb_item_all_class.setChecked(relList.isSelect());
            holder.tv_item_all_classname.setText(relList.getCLASSNAME());
            /** 3.1 无需*/
            view.findViewById(R.id.tv_item_all_unneed).setVisibility(View.GONE);
            /** 3.2 大数字按钮 展示多少人点未请点播课文*/
            view.findViewById(R.id.ll_item_all_point).setVisibility(View.GONE);
            // All three status views start hidden; the block below turns on at most one of them.
            // When isZDJY is true, all three stay hidden.
            view.findViewById(R.id.ll_item_all_unpoint).setVisibility(View.GONE);

            // Every class row opens the same AddCourseClassActivity screen with the full
            // selection; the row position is kept but does not change what is sent.
            view.findViewById(R.id.ll_item_all_class).setOnClickListener(new MyClickListener(position));
            /** 第二部分：课文点播*/
            /**
             * 当是课文点播的时候，显示班级的点播情况
             */
            if(!Constant.isZDJY){
                // Same mapping as the course header: "-2" means not needed, "-1" or "0" means not
                // yet pointed, and any other value is shown as the count.
                if(!"-1".equals(relList.getOrdercount())&&!"0".equals(relList.getOrdercount())) {
                    if ("-2".equals(relList.getOrdercount())) {
                        view.findViewById(R.id.tv_item_all_unneed).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.ll_item_all_unpoint).setVisibility(View.GONE);
                        view.findViewById(R.id.ll_item_all_point).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.ll_item_all_point).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.iv_item_all_point).setVisibility(View.GONE);
                        view.findViewById(R.id.ll_item_all_unpoint).setVisibility(View.GONE);
                        view.findViewById(R.id.tv_item_all_unneed).setVisibility(View.GONE);

                        TextView tv_item_all_point = (TextView) view.findViewById(R.id.tv_item_all_point_num);
                        // Displays the raw ordercount string, e.g. "4".
                        tv_item_all_point.setText(data.getList().get(position).getOrdercount());
                    }

                }else{
                    // Shown for ordercount "-1" or "0".
                    view.findViewById(R.id.ll_item_all_unpoint).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tv_item_all_unneed).setVisibility(View.GONE);
                    view.findViewById(R.id.ll_item_all_point).setVisibility(View.GONE);
                }
            }
            return view;
        }

        /**
         * Holds the check box and name view of one class row; stored as the row's tag.
         */
        class ViewHolder {
            /** 第一部分：班级名称*/
            CheckBox cb_item_all_class;
            TextView tv_item_all_classname;
        }

        /**
         * Keeps the row position, but onClick sends the same full selection for every row.
         */
        class MyClickListener implements View.OnClickListener {
            int index;

            public MyClickListener(int position) {
                index = position;
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChoseCourseClassActivity.this, AddCourseClassActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("hadChoseResultCourseClassBean", selectResultCourseClassBean);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        }
    }



    /**
     * Handles the back key so the shared state is reset. It returns true so the system does not
     * also finish the activity while the confirm dialog is open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A confirm dialog is shown only when books are selected. With a null or empty list
            // the screen exits at once.
            if (searchBookBeans != null) {
                if (searchBookBeans.size() > 0) {

                    new IOSAlertDialog(ChoseCourseClassActivity.this).builder().setTitle("提示").setMsg("是否确定退出当前指定教材?")
                            .setPositiveButton("是", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clears the shared book list, which also empties this
                                    // activity's field and any other holder of the same list, then
                                    // ends the assign flow.
                                    Constant.searchBookBeans.clear();
                                    if (BookDetail1Activity.instance != null) {
                                        BookDetail1Activity.instance.finish();
                                    }
                                    Constant.isZDXY = false;
                                    Constant.isZDJY = false;
                                    finish();
                                }
                            }).setNegativeButton("否", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).show();
                } else {
                    if (BookDetail1Activity.instance != null) {
                        BookDetail1Activity.instance.finish();
                    }
                    Constant.isZDXY = false;
                    Constant.isZDJY = false;
                    finish();
                }
            } else {
                if (BookDetail1Activity.instance != null) {
                    BookDetail1Activity.instance.finish();
                }
                Constant.isZDXY = false;
                Constant.isZDJY = false;
                finish();
            }
            // Reached for every back key press, including when the user picks "否"; the screen then
            // stays open.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Views registered in initListener are handled here; ll_chose_courseclass_add and any other id
     * match no case and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_chose_course_class_back:
                // Same exit rules as the back key: confirm when books are selected, otherwise
                // reset the flags and finish at once.
                if (searchBookBeans != null) {
                    if (searchBookBeans.size() > 0) {

                        new IOSAlertDialog(ChoseCourseClassActivity.this).builder().setTitle("提示").setMsg("是否确定退出当前指定教材?")
                                .setPositiveButton("是", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Constant.searchBookBeans.clear();
                                        if (BookDetail1Activity.instance != null) {
                                            BookDetail1Activity.instance.finish();
                                        }
                                        Constant.isZDXY = false;
                                        Constant.isZDJY = false;
                                        finish();
                                    }
                                }).setNegativeButton("否", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
                    } else {
                        if (BookDetail1Activity.instance != null) {
                            BookDetail1Activity.instance.finish();
                        }
                        Constant.isZDXY = false;
                        Constant.isZDJY = false;
                        finish();
                    }
                } else {
                    if (BookDetail1Activity.instance != null) {
                        BookDetail1Activity.instance.finish();
                    }
                    Constant.isZDXY = false;
                    Constant.isZDJY = false;
                    finish();
                }
                break;
            // Closes the existing search and book detail screens, then opens a new SearchActivity
            // with the current books and selection. Constant.isZDXY stays true, so the book list
            // stays in Constant.
            case R.id.rl_chose_course_class_addbook:
                if (SearchActivity.instance != null) {
                    SearchActivity.instance.finish();//finish掉添加教材页面
                }
                if (BookDetail1Activity.instance != null) {
                    BookDetail1Activity.instance.finish();
                }
                Intent intent = new Intent(this, SearchActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("selectResultCourseClassBean", selectResultCourseClassBean);
                bundle.putSerializable("searchBookBeans", (Serializable) searchBookBeans);
                intent.putExtras(bundle);
                // Extras for SearchActivity: role "0" and ZDXY true.
                intent.putExtra("role", "0");
                intent.putExtra("ZDXY", true);
                startActivity(intent);
                break;
            case R.id.tv_chose_course_class_comfirm:
                // Checks in order: books present, then a selection, its data, and at least one
                // course. The first check that fails decides the toast.
                if (searchBookBeans != null && searchBookBeans.size() != 0) {
                    if (selectResultCourseClassBean == null) {
                        ToastUtil.showShortToast("班级课程不能为空");
                    } else {
                        if (selectResultCourseClassBean.getData() == null) {
                            ToastUtil.showShortToast("班级课程不能为空");
                        } else {
                            if (selectResultCourseClassBean.getData().size() == 0) {
                                ToastUtil.showShortToast("班级课程不能为空");
                            } else {
                                /** 指定*/
                                pointStudentBook();
                            }
                        }
                    }
                } else {
                    ToastUtil.showShortToast("教材不能为空");
                }
                break;
            // Same destination as tapping a course row; the result replaces the selection in
            // onActivityResult.
            case R.id.tv_chose_courseclass_add:
                Intent intent2 = new Intent(ChoseCourseClassActivity.this, AddCourseClassActivity.class);

                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("hadChoseResultCourseClassBean", selectResultCourseClassBean);
                intent2.putExtras(bundle2);
                startActivityForResult(intent2, 0);
                break;
        }
    }

    /**
     * 指定接口
     */
    private void pointStudentBook() {
        // Posts the assignment with four form fields: userid, bookid, PARAMS and settype. Called
        // only after onClick has checked that books and at least one course are present.
        RequestParams params = new RequestParams();
        // The user id is read from stored preferences under "login_user_key".
        params.put("userid", StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key"));
        StringBuilder bookid = new StringBuilder();
        // Each book id gets "-0- ," appended; ids 7 and 9 give "7-0- ,9-0- ,".
        for (int i = 0; i < searchBookBeans.size(); i++) {
            if (i == searchBookBeans.size()) {
                bookid.append(searchBookBeans.get(i).getBOOKID() + "-0- ");
            } else {
                bookid.append(searchBookBeans.get(i).getBOOKID() + "-0- ,");
            }
        }
        params.put("bookid", bookid);
        StringBuilder PARAMS = new StringBuilder();
        // Joins the PARAMS value of every class entry of every course, each followed by a comma:
        // courses [p1, p2] and [p3] give "p1,p2,p3,".
        for (int i = 0; i < selectResultCourseClassBean.getData().size(); i++) {
            if (i == selectResultCourseClassBean.getData().size()) {
                for (int j = 0; j < selectResultCourseClassBean.getData().get(i).getList().size(); j++) {
                    if (j == selectResultCourseClassBean.getData().get(i).getList().size()) {
                        PARAMS.append(selectResultCourseClassBean.getData().get(i).getList().get(j).getPARAMS());
                    }
                    PARAMS.append(selectResultCourseClassBean.getData().get(i).getList().get(j).getPARAMS() + ",");
                }
            } else {
                for (int j = 0; j < selectResultCourseClassBean.getData().get(i).getList().size(); j++) {
                    PARAMS.append(selectResultCourseClassBean.getData().get(i).getList().get(j).getPARAMS() + ",");
                }
            }
        }

        // Both StringBuilders are passed as field values.
        params.put("PARAMS", PARAMS);
        /**
         * 0:课程班级
         */
        params.put("settype","0");
        // The callback runs on the main thread, so it can finish screens and show toasts directly.
        HttpUtil.post("https://www.school-books.example/mhapp/appOrderTeacerCourseBook", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = null;
                try {
                    // The body is decoded as UTF-8 before code and msg are read from the JSON.
                    result = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(result, "code");
                    String msg = JsonUtil.parseOne(result, "msg");
                    // "0000" means success; any other code shows the server's msg and leaves the
                    // screen open.
                    if ("0000".equals(code)) {
                        if (SearchActivity.instance != null) {
                            SearchActivity.instance.finish();//finish掉添加教材页面
                        }
                        if (BookDetail1Activity.instance != null) {
                            BookDetail1Activity.instance.finish();
                        }
                        // finish only marks this activity to close, so the following startActivity
                        // still launches PointSuccessActivity with the books and selection.
                        finish();
                        Intent intent = new Intent(ChoseCourseClassActivity.this, PointSuccessActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("searchBookBeans", (Serializable) searchBookBeans);
                        bundle.putSerializable("selectResultCourseClassBean", selectResultCourseClassBean);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        // The flags are reset only after the success screen has been started.
                        Constant.isZDXY = false;
                        Constant.isZDJY = false;
                        finish();
                    } else {
                        // The empty message has a null obj, so handler matches neither "1" nor "2"
                        // and nothing is redrawn.
                        ToastUtil.showShortToast(msg);
                        handler.sendEmptyMessage(0);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.showShortToast("连接服务器失败");
            }
        });
    }

    /**
     * Only RESULT_OK changes state; any other result code keeps the current selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case RESULT_OK:
                // The new selection comes inside a Bundle under "bundle", stored as
                // "selectResultCourseClassBean", and fully replaces the old one.
                Bundle b = data.getBundleExtra("bundle");
                ResultCourseClassBean selectResultCourseClassBean = (ResultCourseClassBean) b.getSerializable("selectResultCourseClassBean");
                this.selectResultCourseClassBean = null;
                this.selectResultCourseClassBean = selectResultCourseClassBean;
                // Posts "2" so the course rows are rebuilt from the new selection.
                Message message = handler.obtainMessage();
                message = handler.obtainMessage();
                message.obj = "2";
                message.sendToTarget();
                break;
        }
    }

    /**
     * Refreshes the course count each time the screen returns; a null selection, null data or
     * empty data all show "0".
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (selectResultCourseClassBean != null) {
            if (selectResultCourseClassBean.getData() != null) {
                if (selectResultCourseClassBean.getData().size() > 0) {
                    tv_chose_courseclass_num.setText(selectResultCourseClassBean.getData().size() + "");
                } else {
                    tv_chose_courseclass_num.setText("0");
                }
            }else{
                tv_chose_courseclass_num.setText("0");
            }
        }else {
            tv_chose_courseclass_num.setText("0");
        }
    }

    /**
     * 课程的图标，进入课程展开项，点击图标关闭或展开下拉框。
     */
    class MyOnClickListener implements View.OnClickListener {
        /**
         * Remembers the list and arrow of one course row and whether the list is currently shown.
         */
        ListView mListView;
        ImageView mImageView;
        View mView;
        boolean isShow;

        /**
         * The starting state is read from the list's visibility, so the first click always does
         * the opposite of what is on screen.
         */
        public MyOnClickListener(ListView lv, ImageView iv,View view) {
            mListView = lv;
            mImageView = iv;
            mView=view;
            if(lv.getVisibility()==View.VISIBLE){
                isShow=true;
            }else{
                isShow=false;
            }
        }

        @Override
        public void onClick(View view) {
            // Expanded: show the down arrow and hide the class list. Collapsed: show the up arrow
            // and show the list. The bottom line is visible in both states.
            if(isShow){
                /** 课程图标变化*/
                mImageView.setImageDrawable(ChoseCourseClassActivity.this.getResources().
                        getDrawable(R.drawable.user_arrow_down_ico_2x));
                /** 课程下班级视图不显示*/
                mListView.setVisibility(View.GONE);
                /** 下线条展示*/
                View v_line_botom = mView.findViewById(R.id.l_line_botom);
                v_line_botom.setVisibility(View.VISIBLE);
                // Flips the stored state so the next click takes the other branch.
                isShow=isShow?false:true;
            }else{
                /** 课程图标变化*/
                mImageView.setImageDrawable(ChoseCourseClassActivity.this.getResources().
                        getDrawable(R.drawable.user_arrow_up_ico_2x));
                /** 展示课程下班级视图*/
                mListView.setVisibility(View.VISIBLE);
                /** 下线条展示*/
                View v_line_botom = mView.findViewById(R.id.l_line_botom);
                v_line_botom.setVisibility(View.VISIBLE);
                isShow=isShow?false:true;
            }

        }
    }

}
