/*
 * Lets a user browse their course and class textbook rows in three tabs (all, not yet assigned,
 * assigned), tick rows, and then mark them as not needing a textbook, undo that mark, or go on to
 * pick a textbook for them. Each tab click sets status and posts a query. A successful response
 * replaces resultCourseClassBean and the contents of the shared datas list, and a main-thread
 * handler then refreshes the three tab counts, resets the chosen-class counter and shows the list,
 * the empty text or the spinner. Tick flags live on the row objects themselves, so select-all and
 * the submit buttons read and write the same objects. onResume runs the query for the current
 * status, so rows reload every time the screen comes to the front.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.adapter.StudentBookAllAdapter;
import com.evnoren.android.app.mhqc.bean.ResultCourseClassBean;
import com.evnoren.android.app.mhqc.bean.ResultIsPointCount;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.ui.IOSAlertDialog;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 *学生点教材
 */
public class StudentBookActivity extends FragmentActivity implements View.OnClickListener {


    private LinearLayout student_book_top_back;
    private RelativeLayout student_book_all_rly;
    private RelativeLayout student_book_unappointed_rly;
    private RelativeLayout student_book_appointed_rly;
    /**
     * Selected tab: 0 for all rows, 1 for rows without an assigned textbook, 2 for rows with one.
     * onClick, setStatus and onResume set it, and the need-type callbacks read it to reload the
     * same tab.
     */
    private int status = 0;
    private ListView lv_studentbook_all;
    /**
     * Created once, the first time the handler finds rows to show, and only notified after that.
     * It stays null until a load returns rows, and it is public so other code can refresh it.
     */
    public StudentBookAllAdapter adapter;
    //全选状态,true:已全选,false:未全选
    public boolean selectAll;
    private LinearLayout course_selectall_lly;
    public ImageView course_selectall_iv;
    /**
     * Holds the last successfully parsed query response. Its data list holds the same row objects
     * that datas holds, so ticks set through it by select-all are seen by querySelectCourseClass,
     * which reads datas.
     */
    private ResultCourseClassBean resultCourseClassBean = new ResultCourseClassBean();
    private TextView student_book_all_tv;
    private TextView student_book_unappointed_tv;
    private TextView student_book_appointed_tv;
    private LinearLayout ll_studentbook_load;
    private TextView tv_studentbook_none;
    public LinearLayout student_book_outside_loading_lly;
    private TextView tv_cancel_unneed_book;
    private TextView tv_all;
    private TextView tv_unpoint;
    private TextView tv_point;
    /**
     * The last three tab counts from updateOrderCount, kept only as the values written to the tab
     * labels.
     */
    private String allcount;
    private String ordercount;
    private String notordercount;
    private TextView tv_unneed_book;
    private TextView tv_point_book;
    /**
     * Rows backing the list. They are always cleared and refilled in place rather than reassigned,
     * so the instance handed to the adapter when it is created is the one that later loads update.
     */
    private List<ResultCourseClassBean.Data> datas = new ArrayList<>();
    private TextView tv_student_book_chose_count;
    /**
     * Running number of ticked class rows. Select-all adds to it and subtracts from it, the
     * handler sets it to 0 on every load, and public accessors let other code change it.
     */
    private int choseClassCount;
    /**
     * Assigned in initView and used by the static setStatus. It refers to the most recently
     * created activity and stays null until one has run initView.
     */
    public static StudentBookActivity instance = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_book);

        // No query starts here; onResume follows onCreate and issues the first load for the
        // current status, which is 0 at first.
        initView();
        initListener();

    }



    public void initView() {
        // Published before the views are looked up, so the static setStatus can reach this
        // activity as soon as setup starts.
        instance = StudentBookActivity.this;
        student_book_top_back = (LinearLayout) findViewById(R.id.student_book_top_back);
        student_book_all_rly = (RelativeLayout) findViewById(R.id.student_book_all_rly);
        student_book_unappointed_rly = (RelativeLayout) findViewById(R.id.student_book_unappointed_rly);
        student_book_appointed_rly = (RelativeLayout) findViewById(R.id.student_book_appointed_rly);
        student_book_all_tv = (TextView) findViewById(R.id.student_book_all_tv);
        student_book_unappointed_tv = (TextView) findViewById(R.id.student_book_unappointed_tv);
        student_book_appointed_tv = (TextView) findViewById(R.id.student_book_appointed_tv);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_unpoint = (TextView) findViewById(R.id.tv_unpoint);
        tv_point = (TextView) findViewById(R.id.tv_point);
        tv_studentbook_none = (TextView) findViewById(R.id.tv_studentbook_none);
        lv_studentbook_all = (ListView) findViewById(R.id.lv_studentbook_all);
        ll_studentbook_load = (LinearLayout) findViewById(R.id.ll_studentbook_load);
        student_book_outside_loading_lly = (LinearLayout) findViewById(R.id.student_book_outside_loading_lly);
        course_selectall_lly = (LinearLayout) findViewById(R.id.course_selectall_lly);
        tv_cancel_unneed_book = (TextView) findViewById(R.id.tv_cancel_unneed_book);
        tv_unneed_book = (TextView) findViewById(R.id.tv_unneed_book);
        tv_point_book = (TextView) findViewById(R.id.tv_point_book);
        course_selectall_iv = (ImageView) findViewById(R.id.course_selectall_iv);
        tv_student_book_chose_count = (TextView) findViewById(R.id.tv_student_book_chose_count);

        //全部设置为深灰色,全部选中为主题色
        clearTextColorAndChange(tv_all);

    }


    public void initListener() {
        // All eight clickable views share onClick, which dispatches on the view id.
        student_book_top_back.setOnClickListener(this);
        student_book_all_rly.setOnClickListener(this);
        student_book_unappointed_rly.setOnClickListener(this);
        student_book_appointed_rly.setOnClickListener(this);
        course_selectall_lly.setOnClickListener(this);
        tv_cancel_unneed_book.setOnClickListener(this);
        tv_unneed_book.setOnClickListener(this);
        tv_point_book.setOnClickListener(this);
    }

    private void clearTextColorAndChange(TextView t) {
        // Sets all three tab labels to gray and then colors only the one passed in, so the label
        // given ends up as the single highlighted one.
        tv_all.setTextColor(getResources().getColor(R.color.order_dark_gray));
        tv_unpoint.setTextColor(getResources().getColor(R.color.order_dark_gray));
        tv_point.setTextColor(getResources().getColor(R.color.order_dark_gray));
        t.setTextColor(getResources().getColor(R.color.titleBar_bg));
    }

    @Override
    public void onClick(View view) {
        // Tab clicks set status before querying, so the need-type callbacks and onResume reload
        // the tab the user picked.
        switch (view.getId()) {
            case R.id.student_book_top_back:
                finish();
                break;
            case R.id.student_book_all_rly:
                status = 0;
                queryAllTeacherCourseBook();
                break;
            case R.id.student_book_unappointed_rly:
                status = 1;
                queryUnPointTeacherCourseBook();
                break;
            case R.id.student_book_appointed_rly:
                status = 2;
                queryPointTeacherCourseBook();
                break;
            case R.id.tv_cancel_unneed_book:
                //取消不需要教材
                ResultCourseClassBean selectResultCourseClassBean = querySelectCourseClass();
                // querySelectCourseClass builds a fresh bean from the tick flags on datas. When
                // nothing is ticked its data is never set, so both null and empty count as no
                // selection and stop the request.
                final List<ResultCourseClassBean.Data> selectDatas = selectResultCourseClassBean.getData();
                if (selectDatas == null) {
                    ToastUtil.showShortToast("请选择班级课程");
                    break;
                } else if (selectDatas.size() == 0) {
                    ToastUtil.showShortToast("请选择班级课程");
                    break;
                }
                // The request carries the stored login user key, the comma-joined PARAMS of every
                // selected class row, and needtype "0".
                RequestParams params = new RequestParams();
                params.put("userid", StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key"));
                StringBuilder PARAMS = new StringBuilder();
                //循环去掉多余的逗号
                for (int i = 0; i < selectDatas.size(); i++) {
                    // A comma follows every entry except the last row of the last course. For
                    // example, a first course with rows a and b and a second course with row c
                    // give "a,b,c".
                    for (int j = 0; j < selectDatas.get(i).getList().size(); j++) {
                        if (i == selectDatas.size() - 1 && j == selectDatas.get(i).getList().size() - 1) {
                            PARAMS.append(selectDatas.get(i).getList().get(j).getPARAMS());
                        } else {
                            PARAMS.append(selectDatas.get(i).getList().get(j).getPARAMS() + ",");
                        }
                    }
                }
                params.put("PARAMS", PARAMS);
                //0:取消不需要教材,2:设为不需要教材
                params.put("needtype", "0");
                // Both result branches show the server's msg and reload the current tab, so after
                // an undo the list refreshes whether or not the code is "0000".
                HttpUtil.post("https://www.app-host.example/mhapp/appSetIsNeedType", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String json = null;
                        try {
                            // UTF-8 is a charset every Java platform must support, so the catch
                            // below is not expected to run.
                            json = new String(responseBody, "UTF-8");
                            String code = JsonUtil.parseOne(json, "code");
                            String msg = JsonUtil.parseOne(json, "msg");
                            if ("0000".equals(code)) {
                                ToastUtil.showLongCenterToast(StudentBookActivity.this, msg);
                                if (status == 0) {
                                    queryAllTeacherCourseBook();
                                } else if (status == 1) {
                                    queryUnPointTeacherCourseBook();
                                } else {
                                    queryPointTeacherCourseBook();
                                }
                            } else {
                                ToastUtil.showLongCenterToast(StudentBookActivity.this, msg);
                                if (status == 0) {
                                    queryAllTeacherCourseBook();
                                } else if (status == 1) {
                                    queryUnPointTeacherCourseBook();
                                } else {
                                    queryPointTeacherCourseBook();
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A failed connection only shows a toast; the rows and their ticks stay as
                        // they were.
                        ToastUtil.showShortToast("连接服务器失败");
                    }
                });
                break;
            case R.id.tv_unneed_book:
                //设为不需要教材
                List<ResultCourseClassBean.Data> selectDatas1 = querySelectCourseClass().getData();
                if (selectDatas1 == null) {
                    ToastUtil.showShortToast("请选择班级课程");
                    break;
                } else if (selectDatas1.size() == 0) {
                    ToastUtil.showShortToast("请选择班级课程");
                    break;
                }
                RequestParams params1 = new RequestParams();
                params1.put("userid", StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key"));
                StringBuilder PARAMS1 = new StringBuilder();
                //循环去掉多余的逗号
                for (int i = 0; i < selectDatas1.size(); i++) {
                    for (int j = 0; j < selectDatas1.get(i).getList().size(); j++) {
                        if (i == selectDatas1.size() - 1 && j == selectDatas1.get(i).getList().size() - 1) {
                            PARAMS1.append(selectDatas1.get(i).getList().get(j).getPARAMS());
                        } else {
                            PARAMS1.append(selectDatas1.get(i).getList().get(j).getPARAMS() + ",");
                        }
                    }
                }
                // PARAMS is joined the same way as for the undo, and sent as a String together
                // with needtype "2".
                params1.put("PARAMS", PARAMS1.toString());
                //0:取消不需要,2:设为不需要
                params1.put("needtype", "2");
                HttpUtil.post("https://www.app-host.example/mhapp/appSetIsNeedType", params1, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String json = null;
                        try {
                            json = new String(responseBody, "UTF-8");
                            String code = JsonUtil.parseOne(json, "code");
                            String msg = JsonUtil.parseOne(json, "msg");
                            // Unlike the undo path, the tab reloads only when the code is "0000".
                            // Otherwise only the message is shown and the ticks stay on screen.
                            if ("0000".equals(code)) {
                                ToastUtil.showLongCenterToast(StudentBookActivity.this, msg);
                                if (status == 0) {
                                    queryAllTeacherCourseBook();
                                } else if (status == 1) {
                                    queryUnPointTeacherCourseBook();
                                } else {
                                    queryPointTeacherCourseBook();
                                }
                            } else {
                                ToastUtil.showLongCenterToast(StudentBookActivity.this, msg);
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
                break;
            case R.id.course_selectall_lly:
                //判断有没有班级
                if (resultCourseClassBean.getData() == null) {
                    ToastUtil.showShortToast("没有可选内容");
                    break;
                } else if (resultCourseClassBean.getData().size() == 0) {
                    ToastUtil.showShortToast("没有可选内容");
                    break;
                } else {
                    // selectAll sets the direction: false ticks everything and true clears
                    // everything, and each branch flips the flag at its end.
                    if (!selectAll) {
                        //点全选
                        course_selectall_iv.setImageDrawable(getResources().getDrawable(R.drawable.list_wxz_ico_2x));
                        //true:遍历得到所有的班级课程列表
                        for (ResultCourseClassBean.Data data : resultCourseClassBean.getData()) {
                            //全选改变选中状态
                            data.setIsSelect(true);

                            //判断没有班级,不循环改变状态
                            if (!"-1".equals(data.getList().get(0).getCLASSNAME())) {
                                // A course whose first entry has CLASSNAME "-1" gets only its
                                // course flag. For other courses each class row is ticked, and the
                                // counter grows only for rows not already ticked, so a course with
                                // three classes of which one was ticked raises it by 2.
                                List<ResultCourseClassBean.Data.RelList> relLists = data.getList();
                                for (ResultCourseClassBean.Data.RelList relList : relLists) {
                                    if (!relList.isSelect()) {
                                        choseClassCount++;
                                    }
                                    relList.setIsSelect(true);
                                }
                            }
                        }
                        selectAll = true;
                        // The label shows the running counter, not a fresh count of ticked rows.
                        tv_student_book_chose_count.setText(choseClassCount + "");
                        adapter.notifyDataSetChanged();
                    } else {
                        //点未全选
                        course_selectall_iv.setImageDrawable(getResources().getDrawable(R.drawable.list_wz_ico_2x));
                        for (ResultCourseClassBean.Data data : resultCourseClassBean.getData()) {
                            //全选改变选中状态
                            data.setIsSelect(false);

                            // Clearing mirrors ticking: every course flag drops, and the class
                            // rows of courses that have classes are unticked.
                            if (!"-1".equals(data.getList().get(0).getCLASSNAME())) {
                                List<ResultCourseClassBean.Data.RelList> relLists = data.getList();
                                for (ResultCourseClassBean.Data.RelList relList : relLists) {
                                    relList.setIsSelect(false);
                                    // Subtracts one for every class row whatever its prior state.
                                    // After select-all ticks three classes from 0, the counter
                                    // goes to 3 and then back to 0.
                                    choseClassCount--;
                                }
                            }
                        }
                        selectAll = false;
                        tv_student_book_chose_count.setText(choseClassCount + "");
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.tv_point_book:
                //指定教材
                Constant.searchBookBeans.clear();
                ResultCourseClassBean selectResultCourseClassBean1 = new ResultCourseClassBean();
                List<ResultCourseClassBean.Data> selectDatas2 = new ArrayList<>();
                StringBuilder builder = new StringBuilder();
                // Walks datas the way querySelectCourseClass does, but leaves out any ticked row
                // whose ISORDER is "-1" and records its name for a warning instead.
                for (ResultCourseClassBean.Data data : this.datas) {
                    if ("-1".equals(data.getList().get(0).getCLASSNAME())) {
                        //有没有班级时
                        if (data.isSelect()) {
                            //选中了
                            if (!"-1".equals(data.getList().get(0).getISORDER())) {
                                //不是已设置不需要教材
                                selectDatas2.add(data);
                                selectResultCourseClassBean1.setData(selectDatas2);
                            } else {
                                //已设置为不需要教材
                                builder.append(data.getCOURSENAME() + "\r\n");
                            }
                        }
                    } else {
                        // For courses with classes, a new course object is built that holds only
                        // the ticked rows that are allowed. The course objects in datas are left
                        // as they are.
                        ResultCourseClassBean.Data mData = new ResultCourseClassBean.Data();
                        mData.setCOURSENAME(data.getCOURSENAME());
                        List<ResultCourseClassBean.Data.RelList> mLists = new ArrayList<>();
                        boolean none = true;
                        for (ResultCourseClassBean.Data.RelList list : data.getList()) {
                            if (list.isSelect()) {
                                //选中了
                                if (!"-1".equals(list.getISORDER())) {
                                    //不是已设置为不需要教材
                                    mLists.add(list);
                                    none = false;
                                } else {
                                    //已设置为不需要教材
                                    builder.append(data.getCOURSENAME() + ":" + list.getCLASSNAME() + "\r\n");
                                }
                            }
                        }
                        //判断有没有这个班级课程
                        if (!none) {
                            // none is still true when no allowed class row was ticked, so such a
                            // course is left out of the selection entirely.
                            mData.setList(mLists);
                            selectDatas2.add(mData);
                            selectResultCourseClassBean1.setData(selectDatas2);
                        }
                    }
                }
                // Any recorded row stops navigation. The dialog lists each course, or
                // course:class, one per line, followed by the instruction text, and its OK handler
                // is empty.
                if (builder != null && builder.length() > 0) {
                    builder.append("已设置不需要教材\r\n请先撤销不需要教材,再指定教材");
                    new IOSAlertDialog(this).builder()
                            .setTitle("提示")
                            .setMsg(builder.toString())
                            .setCancelable(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                } else {
                    // With nothing blocked, the search screen gets the filtered selection as a
                    // serialized bean, plus role "0" and the ZDXY flag. When the user comes back,
                    // onResume reloads, and it switches to tab 2 if Constant.pointStudentBook is
                    // 2.
                    Intent intent = new Intent(this, SearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectResultCourseClassBean", selectResultCourseClassBean1);
                    intent.putExtras(bundle);
                    intent.putExtra("role", "0");
                    intent.putExtra("ZDXY", true);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Builds a new bean that holds only ticked rows. A course whose first entry has CLASSNAME "-1"
     * is taken whole when its own flag is set. Other courses are copied with just their ticked
     * class rows and dropped if none are ticked. The copies share row objects with datas, and
     * setData runs only when something is added, so an empty selection leaves the bean's default
     * data.
     */
    private ResultCourseClassBean querySelectCourseClass() {
        ResultCourseClassBean selectResultCourseClassBean = new ResultCourseClassBean();
        List<ResultCourseClassBean.Data> selectDatas = new ArrayList<>();
        for (ResultCourseClassBean.Data data : this.datas) {
            // Reading entry 0 requires each course to have at least one entry in its list.
            if ("-1".equals(data.getList().get(0).getCLASSNAME())) {
                //有没有班级时
                if (data.isSelect()) {
                    //选中了
                    selectDatas.add(data);
                    selectResultCourseClassBean.setData(selectDatas);
                }
            } else {
                ResultCourseClassBean.Data mData = new ResultCourseClassBean.Data();
                mData.setCOURSENAME(data.getCOURSENAME());
                List<ResultCourseClassBean.Data.RelList> mLists = new ArrayList<>();
                boolean none = true;
                for (ResultCourseClassBean.Data.RelList list : data.getList()) {
                    if (list.isSelect()) {
                        //选中了
                        mLists.add(list);
                        none = false;
                    }
                }
                //判断有没有这个班级课程
                if (!none) {
                    mData.setList(mLists);
                    selectDatas.add(mData);
                    selectResultCourseClassBean.setData(selectDatas);
                }
            }
        }
        return selectResultCourseClassBean;
    }

    //点击了全部班级课程教材
    private void queryAllTeacherCourseBook() {
        // Switches to the all tab: highlights its label, shows both need-type buttons, clears
        // select-all and shows the spinner before posting.
        clearTextColorAndChange(tv_all);
        //显示取消不需要教材和设为不需要教材按钮
        tv_cancel_unneed_book.setVisibility(View.VISIBLE);
        tv_unneed_book.setVisibility(View.VISIBLE);
        //修改全选标识及图标
        selectAll = false;
        course_selectall_iv.setImageDrawable(getResources().getDrawable(R.drawable.list_wz_ico_2x));

        lv_studentbook_all.setVisibility(View.GONE);
        ll_studentbook_load.setVisibility(View.VISIBLE);
        tv_studentbook_none.setVisibility(View.GONE);
        // No isorder is sent here; the other two queries use that field to narrow the rows.
        RequestParams params = new RequestParams();
        params.put("userid", StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key"));
        HttpUtil.post("https://www.app-host.example/mhapp/appQryTeacerCourseBook", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(json, "code");
                    String msg = JsonUtil.parseOne(json, "msg");
                    if ("0000".equals(code)) {
                        // The parsed bean replaces resultCourseClassBean and its rows replace the
                        // contents of datas, so both refer to the same row objects.
                        ResultCourseClassBean allResultCourseClassBean = JsonUtil.parse(json, ResultCourseClassBean.class);
                        resultCourseClassBean = allResultCourseClassBean;
                        for (ResultCourseClassBean.Data course : resultCourseClassBean.getData()) {
                            for (ResultCourseClassBean.Data.RelList courseClass : course.getList()) {
                                // Copies each class row's count into its ordercount before the
                                // rows are shown.
                                courseClass.setOrdercount(courseClass.getCount());
                            }
                        }
                        StudentBookActivity.this.datas.clear();
                        StudentBookActivity.this.datas.addAll(allResultCourseClassBean.getData());
                        //重置全选标识及图标
                        selectAll = false;
                        course_selectall_iv.setImageDrawable(getResources().getDrawable(R.drawable.list_wz_ico_2x));
                        // The message hands the view update and the count refresh to the handler.
                        handler.sendEmptyMessage(0);
                    } else {
                        // On a server error code datas is left as it was, so the handler shows the
                        // previous rows again, or the empty text if there were none.
                        ToastUtil.showShortToast(msg);
                        //重置全选标识及图标
                        selectAll = false;
                        course_selectall_iv.setImageDrawable(getResources().getDrawable(R.drawable.list_wz_ico_2x));
                        handler.sendEmptyMessage(0);
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.showShortToast("连接服务器失败");
                // The handler shows this text only when datas is empty; otherwise it shows the
                // rows from the last successful load.
                tv_studentbook_none.setText("加载失败");
                handler.sendEmptyMessage(0);
            }
        });
    }

    //点击了已指定教材班级课程教材
    private void queryPointTeacherCourseBook() {
        // Assigned tab: both need-type buttons are hidden, so rows here can only be sent on to the
        // search screen.
        clearTextColorAndChange(tv_point);
        tv_unneed_book.setVisibility(View.GONE);
        tv_cancel_unneed_book.setVisibility(View.GONE);

        selectAll = false;
        course_selectall_iv.setImageDrawable(getResources().getDrawable(R.drawable.list_wz_ico_2x));
        lv_studentbook_all.setVisibility(View.GONE);
        ll_studentbook_load.setVisibility(View.VISIBLE);
        tv_studentbook_none.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("userid", StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key"));
        //2:已指定,1:未指定
        params.put("isorder", "2");
        // Response handling matches the all-tab query; only the isorder filter and the visible
        // buttons differ.
        HttpUtil.post("https://www.app-host.example/mhapp/appQryTeacerCourseBook", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(json, "code");
                    String msg = JsonUtil.parseOne(json, "msg");
                    if ("0000".equals(code)) {
                        ResultCourseClassBean pointResultCourseClassBean = JsonUtil.parse(json, ResultCourseClassBean.class);
                        resultCourseClassBean = pointResultCourseClassBean;
                        for (ResultCourseClassBean.Data course : resultCourseClassBean.getData()) {
                            for (ResultCourseClassBean.Data.RelList courseClass : course.getList()) {
                                courseClass.setOrdercount(courseClass.getCount());
                            }
                        }
                        StudentBookActivity.this.datas.clear();
                        StudentBookActivity.this.datas.addAll(pointResultCourseClassBean.getData());

                        //重置全选标识及图标
                        selectAll = false;
                        course_selectall_iv.setImageDrawable(getResources().getDrawable(R.drawable.list_wz_ico_2x));
                        handler.sendEmptyMessage(0);
                    } else {
                        ToastUtil.showShortToast(msg);
                        //重置全选标识及图标
                        selectAll = false;
                        course_selectall_iv.setImageDrawable(getResources().getDrawable(R.drawable.list_wz_ico_2x));
                        handler.sendEmptyMessage(0);
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.showShortToast("连接服务器失败");
                tv_studentbook_none.setText("加载失败");
                handler.sendEmptyMessage(0);
            }
        });
    }

    //点击了未指定教材班级课程教材
    private void queryUnPointTeacherCourseBook() {
        // Unassigned tab: only the mark-as-not-needed button is shown, and the undo button is
        // hidden.
        clearTextColorAndChange(tv_unpoint);
        tv_cancel_unneed_book.setVisibility(View.GONE);
        tv_unneed_book.setVisibility(View.VISIBLE);
        selectAll = false;
        course_selectall_iv.setImageDrawable(getResources().getDrawable(R.drawable.list_wz_ico_2x));
        lv_studentbook_all.setVisibility(View.GONE);
        ll_studentbook_load.setVisibility(View.VISIBLE);
        tv_studentbook_none.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("userid", StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key"));
        //2:已指定,1:未指定
        params.put("isorder", "1");
        // Response handling is the same as in the other two queries, with isorder "1" narrowing
        // the rows.
        HttpUtil.post("https://www.app-host.example/mhapp/appQryTeacerCourseBook", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(json, "code");
                    String msg = JsonUtil.parseOne(json, "msg");
                    if ("0000".equals(code)) {
                        ResultCourseClassBean unPointResultCourseClassBean = JsonUtil.parse(json, ResultCourseClassBean.class);
                        resultCourseClassBean = unPointResultCourseClassBean;
                        for (ResultCourseClassBean.Data course : resultCourseClassBean.getData()) {
                            for (ResultCourseClassBean.Data.RelList courseClass : course.getList()) {
                                courseClass.setOrdercount(courseClass.getCount());
                            }
                        }
                        StudentBookActivity.this.datas.clear();
                        StudentBookActivity.this.datas.addAll(unPointResultCourseClassBean.getData());
                        //重置全选标识及图标
                        selectAll = false;
                        course_selectall_iv.setImageDrawable(getResources().getDrawable(R.drawable.list_wz_ico_2x));
                        handler.sendEmptyMessage(0);
                    } else {
                        ToastUtil.showShortToast(msg);
                        //重置全选标识及图标
                        selectAll = false;
                        course_selectall_iv.setImageDrawable(getResources().getDrawable(R.drawable.list_wz_ico_2x));
                        handler.sendEmptyMessage(0);
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.showShortToast("连接服务器失败");
                tv_studentbook_none.setText("加载失败");

                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Created when the activity is constructed, so its messages are handled on the main thread,
     * where views may be changed. Every load, whether it succeeds, returns an error code or fails
     * to connect, ends here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each refresh also re-fetches the three tab counts, so they follow changes made with
            // the need-type buttons.
            updateOrderCount();
            // Zeroed on every load, so ticks counted against the previous rows do not carry over.
            choseClassCount = 0;
            tv_student_book_chose_count.setText(choseClassCount + "");
            if (StudentBookActivity.this.datas == null) {
                lv_studentbook_all.setVisibility(View.GONE);
                ll_studentbook_load.setVisibility(View.GONE);
                tv_studentbook_none.setVisibility(View.VISIBLE);
            } else if (StudentBookActivity.this.datas.size() == 0) {
                lv_studentbook_all.setVisibility(View.GONE);
                ll_studentbook_load.setVisibility(View.GONE);
                tv_studentbook_none.setVisibility(View.VISIBLE);
            } else {
                lv_studentbook_all.setVisibility(View.VISIBLE);
                tv_studentbook_none.setVisibility(View.GONE);
                ll_studentbook_load.setVisibility(View.GONE);

                // The adapter is made once over datas; later loads only notify it, which relies on
                // datas being refilled in place.
                if(adapter == null){
                    adapter = new StudentBookAllAdapter(StudentBookActivity.this, StudentBookActivity.this.datas);
                    lv_studentbook_all.setAdapter(adapter);
                }else{
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    //查询全部、已指定、未指定班级课程数量
    private void updateOrderCount() {
        // Fetches the three tab counts for the stored user and writes them straight into the tab
        // labels. An error code or a failed connection only shows a toast and leaves the previous
        // numbers in place.
        RequestParams params = new RequestParams();
        params.put("userid", StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key"));
        HttpUtil.post("https://www.app-host.example/mhapp/appQryIsOrderCount", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(json, "code");
                    String msg = JsonUtil.parseOne(json, "msg");
                    if ("0000".equals(code)) {
                        ResultIsPointCount resultIsPointCount = JsonUtil.parse(json, ResultIsPointCount.class);
                        // The data is read as a map keyed by allcount, ordercount and
                        // notordercount. The appointed label gets ordercount and the unappointed
                        // label gets notordercount.
                        allcount = resultIsPointCount.getData().get("allcount");
                        ordercount = resultIsPointCount.getData().get("ordercount");
                        notordercount = resultIsPointCount.getData().get("notordercount");
                        student_book_all_tv.setText(allcount);
                        student_book_appointed_tv.setText(ordercount);
                        student_book_unappointed_tv.setText(notordercount);

                    } else {
                        ToastUtil.showShortToast(msg);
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

    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to this screen, so the first load happens here
        // and rows reload after the search screen closes.
        super.onResume();
        // A value of 2 in Constant.pointStudentBook forces the assigned tab once and is then reset
        // to 0, so later resumes go back to using status.
        if (Constant.pointStudentBook == 2) {
            setStatus(2);
            Constant.pointStudentBook = 0;
            queryPointTeacherCourseBook();
        } else if (status == 0) {
            queryAllTeacherCourseBook();
        } else if (status == 1) {
            queryUnPointTeacherCourseBook();
        } else {
            queryPointTeacherCourseBook();
        }
    }

    /**
     * Static so other screens can choose the tab that onResume will load. It writes through
     * instance, so it throws a NullPointerException if no activity has run initView.
     */
    public static void setStatus(int status) {
        instance.status = status;
    }

    /**
     * Changes only the flag. The select-all icon is left as is, and getCourse_selectall_iv gives
     * access to it for that.
     */
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public ImageView getCourse_selectall_iv() {
        return course_selectall_iv;
    }

    /**
     * Together with setChoseClassCount and getTv_student_book_chose_count, lets other code keep
     * the counter and its label in step.
     */
    public int getChoseClassCount() {
        return choseClassCount;
    }

    /**
     * Setting the number does not change the label; the label is updated only where its text is
     * set.
     */
    public void setChoseClassCount(int choseClassCount) {
        this.choseClassCount = choseClassCount;
    }

    public TextView getTv_student_book_chose_count() {
        return tv_student_book_chose_count;
    }

    /**
     * Gives access to the outer loading view, which this class looks up but never shows or hides.
     */
    public LinearLayout getStudent_book_outside_loading_lly() {
        return student_book_outside_loading_lly;
    }


}
