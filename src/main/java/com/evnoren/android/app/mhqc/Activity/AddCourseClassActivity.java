/*
 * Lets the user pick courses and their classes from a server list, optionally filtered by a
 * keyword, and hands the picks back to the screen that opened it. initData reads the intent extras
 * and starts the first query. Each successful response replaces the list and re-marks earlier
 * picks by matching names. The handler then either shows the empty text or builds a fresh
 * AddCourseClassAdapter over datas. The select-all toggle and the confirm button work on the same
 * Data objects: confirm gathers the flagged ones into a new ResultCourseClassBean and finishes
 * with RESULT_OK.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.adapter.AddCourseClassAdapter;
import com.evnoren.android.app.mhqc.bean.ResultCourseClassBean;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 学生课本课程班级查找
 */
public class AddCourseClassActivity extends Activity implements View.OnClickListener {
    private LinearLayout ll_searchcourse_black;
    private EditText et_searchcourse_search;
    private LinearLayout ll_searchcourse_search;
    private ListView lv_courseclass_search;
    private TextView tv_course_class_comfirm, tv_addcourseclass_none;
    /**
     * Latest parsed response; it is replaced on each successful query, and its getData() holds the
     * same Data objects that datas holds.
     */
    private ResultCourseClassBean resultCourseClassBean = new ResultCourseClassBean();
    /**
     * Overwritten in initData by the "hadChoseResultCourseClassBean" extra, so it is null when the
     * caller passed no earlier selection.
     */
    private ResultCourseClassBean hadChoseResultCourseClassBean = new ResultCourseClassBean();
    /**
     * Backing list for the adapter; it is cleared and refilled in place rather than reassigned, so
     * it always holds the Data objects of the latest successful response.
     */
    private List<ResultCourseClassBean.Data> datas = new ArrayList<>();
    private LinearLayout ll_addcourseclass_load;
    private LinearLayout ll_course_selectall;
    private ImageView iv_course_selectall;
    private AddCourseClassAdapter adapter;
    /**
     * Public, with setSelectAll and getIv_course_selectall below, so code outside this class can
     * keep the flag and the icon in step with per-item changes.
     */
    public boolean selectAll;//是否选择所有
    /**
     * Read from the "ZDJY" extra; it picks setType "1" (true) or "0" (false) for every query and
     * picks the activity class put into the result intent.
     */
    private boolean isTeacherBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studentbook_courseclass_search);

        // Views must be bound before listeners are attached and before the query can reach the
        // handler that touches them.
        initView();
        initListener();
        initData();

    }

    private void initData() {
        isTeacherBook = getIntent().getBooleanExtra("ZDJY", false);

        // getSerializableExtra returns null when the extra is absent, which the response handler
        // treats as "nothing chosen before".
        hadChoseResultCourseClassBean = (ResultCourseClassBean) getIntent().getSerializableExtra("hadChoseResultCourseClassBean");

        String userId = StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key");
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        if (isTeacherBook) {
            params.put("setType", "1");
        } else {
            params.put("setType", "0");
        }
        queryTeacherCourseBook(params);
    }

    private void initListener() {
        ll_searchcourse_black.setOnClickListener(this);
        ll_searchcourse_search.setOnClickListener(this);
        tv_course_class_comfirm.setOnClickListener(this);
        ll_course_selectall.setOnClickListener(this);
    }

    /**
     * 绑定控件
     */
    private void initView() {
        ll_searchcourse_black = findViewById(R.id.ll_searchcourse_black);
        et_searchcourse_search = findViewById(R.id.et_searchcourse_search);
        ll_searchcourse_search = findViewById(R.id.ll_searchcourse_search);
        lv_courseclass_search = findViewById(R.id.lv_courseclass_search);
        tv_course_class_comfirm = findViewById(R.id.tv_course_class_comfirm);
        tv_addcourseclass_none = findViewById(R.id.tv_addcourseclass_none);
        ll_addcourseclass_load = findViewById(R.id.ll_addcourseclass_load);
        ll_course_selectall = findViewById(R.id.ll_course_selectall);
        iv_course_selectall = findViewById(R.id.iv_course_selectall);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_searchcourse_black:
                finish();
                break;
            case R.id.ll_searchcourse_search:
                // Same request as initData plus the typed keyword, so a search replaces the whole
                // list and the earlier picks are re-applied to the new results.
                String key = et_searchcourse_search.getText().toString();
                String userId1 = StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key");
                RequestParams params = new RequestParams();
                params.put("userid", userId1);
                if (isTeacherBook) {
                    params.put("setType", "1");
                } else {
                    params.put("setType", "0");
                }
                params.put("key", key);
                queryTeacherCourseBook(params);
                break;
            case R.id.ll_course_selectall:
                if (resultCourseClassBean.getData() == null) {
                    ToastUtil.showShortToast("没有可选内容");
                    return;
                }
                if (resultCourseClassBean.getData().size() == 0) {
                    ToastUtil.showShortToast("没有可选内容");
                    return;
                }
                // Toggles every course and, for courses whose first class name is not "-1", every
                // class under it; changes made here show in the confirm step because datas holds
                // the same objects.
                if (!selectAll) {
                    iv_course_selectall.setImageDrawable(getResources().getDrawable(R.drawable.list_wxz_ico_2x));
                    for (ResultCourseClassBean.Data data : resultCourseClassBean.getData()) {
                        data.setIsSelect(true);
                        // A first class name of "-1" marks a course without classes, so only the
                        // course-level flag is set for it.
                        if (!("-1").equals(data.getList().get(0).getCLASSNAME())) {
                            List<ResultCourseClassBean.Data.RelList> relLists = data.getList();
                            for (ResultCourseClassBean.Data.RelList relList : relLists) {
                                if (!relList.isSelect()) {

                                }
                                relList.setIsSelect(true);
                            }

                        }
                    }
                    selectAll = true;
                    adapter.notifyDataSetChanged();
                } else {
                    // Clears the flags on the same objects that the branch above sets, and
                    // restores the unselected icon.
                    iv_course_selectall.setImageDrawable(getResources().getDrawable(R.drawable.list_wz_ico_2x));
                    for (ResultCourseClassBean.Data data : resultCourseClassBean.getData()) {
                        data.setIsSelect(false);
                        if (!("-1").equals(data.getList().get(0).getCLASSNAME())) {
                            List<ResultCourseClassBean.Data.RelList> relLists = data.getList();
                            for (ResultCourseClassBean.Data.RelList relList : relLists) {
                                relList.setIsSelect(false);
                            }

                        }
                    }
                    selectAll = false;
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_course_class_comfirm:
                ResultCourseClassBean selectResultCourseClassBean = new ResultCourseClassBean();
                List<ResultCourseClassBean.Data> selectDatas = new ArrayList<>();
                // Example: A has no classes and is flagged, B has classes b1 (flagged) and b2, and
                // C has none flagged; the result is [A, new Data(B, [b1])], and C is left out.
                for (ResultCourseClassBean.Data data :
                        datas) {
                    // A course without classes is added as the original object, flags included; a
                    // classed course is rebuilt with only its name and its flagged classes.
                    if (("-1").equals(data.getList().get(0).getCLASSNAME())) {
                        //"未班级化课程"：选中的整体放入选中的结果中
                        if (data.isSelect()) {
                            selectDatas.add(data);
                            // setData is only called once something has been added, so with
                            // nothing selected the returned bean never gets its data set.
                            selectResultCourseClassBean.setData(selectDatas);
                        }
                    } else {
                        ResultCourseClassBean.Data mData = new ResultCourseClassBean.Data();
                        mData.setCOURSENAME(data.getCOURSENAME());

                        List<ResultCourseClassBean.Data.RelList> mLists = new ArrayList<>();
                        boolean none = true;
                        for (ResultCourseClassBean.Data.RelList list :
                                data.getList()) {
                            if (list.isSelect()) {
                                mLists.add(list);
                                none = false;
                            }
                        }
                        if (!none) {
                            mData.setList(mLists);
                            selectDatas.add(mData);
                            selectResultCourseClassBean.setData(selectDatas);
                        }
                    }
                }
                Intent intent = new Intent();
                if (isTeacherBook) {
                    intent.setClass(this, AskTeachBookActivity.class);
                } else {
                    intent.setClass(this, ChoseCourseClassActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("selectResultCourseClassBean", selectResultCourseClassBean);
                // The result travels as a Bundle under "bundle", with the bean under
                // "selectResultCourseClassBean"; the caller has to unwrap it in that order.
                intent.putExtra("bundle", bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * 查询课程班级列表
     *
     * @param params
     */
    private void queryTeacherCourseBook(RequestParams params) {
        // Both the first load and keyword searches go through here; only the params differ.
        HttpUtil.post("https://www.app-server.example/app/appSubjectClassList", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(json, "code");
                    String msg = JsonUtil.parseOne(json, "msg");
                    // "0000" is the only success code; any other code shows the server's msg and
                    // still posts to the handler, so the list keeps its previous contents.
                    if ("0000".equals(code)) {
                        Log.e("30", "3");
                        ResultCourseClassBean allResultCourseClassBean =
                                JsonUtil.parse(json, ResultCourseClassBean.class);
                        Log.e("30", "0");
                        resultCourseClassBean = allResultCourseClassBean;
                        // Cleared and refilled in place so the existing adapter reference keeps
                        // pointing at the list in use.
                        datas.clear();
                        datas.addAll(allResultCourseClassBean.getData());
                        Log.e("30", "1");
                        //如果之前没有选择过的信息，那么只显示全部请求下来的数据
                        if (hadChoseResultCourseClassBean == null) {
                            handler.sendEmptyMessage(0);
                        } else {
                            if (hadChoseResultCourseClassBean.getData() != null) {
                                // Re-marks earlier picks by name. For each earlier course, every
                                // fetched course with the same COURSENAME is flagged; for a
                                // classed course, each fetched class whose CLASSNAME equals an
                                // earlier class name is flagged too. Example: earlier B[b1]
                                // against fetched B[b1, b2] flags B and b1 only.
                                for (int i = 0; i
                                        < hadChoseResultCourseClassBean.getData().size(); i++) {
                                    for (int j = 0; j
                                            < resultCourseClassBean.getData().size(); j++) {
                                        if (resultCourseClassBean.getData().get(j).getCOURSENAME()
                                                .equals(hadChoseResultCourseClassBean.getData().get(i).getCOURSENAME())) {//如果课程名称相同
                                            //判断是不是未班级化课程
                                            if (("-1").equals(resultCourseClassBean.getData().get(j).getList().get(0).getCLASSNAME())) {
                                                resultCourseClassBean.getData().get(j).setIsSelect(true);
                                            } else {
                                                resultCourseClassBean.getData().get(j).setIsSelect(true);
                                                for (int i1 = 0; i1
                                                        < hadChoseResultCourseClassBean.getData().get(i).getList().size(); i1++) {
                                                    for (int j1 = 0; j1
                                                            < resultCourseClassBean.getData().get(j).getList().size(); j1++) {
                                                        if (resultCourseClassBean.getData().get(j).getList().get(j1).getCLASSNAME()
                                                                .equals(hadChoseResultCourseClassBean.getData().get(i).getList().get(i1).getCLASSNAME())) {
                                                            resultCourseClassBean.getData().get(j).getList().get(j1).setIsSelect(true);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            if ((resultCourseClassBean != null) && (resultCourseClassBean.getData() != null)
                                    && (hadChoseResultCourseClassBean != null) && (hadChoseResultCourseClassBean.getData() != null)) {
                                // The icon is switched to the select-all drawable only when both
                                // lists have the same non-zero course count and the courses at
                                // each index have equal class counts; names are not compared here.
                                if ((resultCourseClassBean.getData().size() != 0) && resultCourseClassBean.getData().size() == hadChoseResultCourseClassBean.getData().size()) {
                                    boolean includeAll = true;
                                    for (int i = 0; i < resultCourseClassBean.getData().size(); i++) {
                                        if (resultCourseClassBean.getData().get(i).getList().size() != hadChoseResultCourseClassBean.getData().get(i).getList().size()) {
                                            includeAll = false;
                                        }
                                    }
                                    if (includeAll) {
                                        iv_course_selectall.setImageDrawable(getResources().getDrawable(R.drawable.list_wxz_ico_2x));
                                    }
                                }
                            }
                            handler.sendEmptyMessage(0);
                        }

                    } else {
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
     * Created on the main thread while the activity is constructed, so the UI updates in
     * handleMessage run on the main looper; the message's what value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (datas == null || datas.size() == 0) {
                tv_addcourseclass_none.setVisibility(View.VISIBLE);
                ll_addcourseclass_load.setVisibility(View.GONE);
                lv_courseclass_search.setVisibility(View.GONE);

            } else {
                tv_addcourseclass_none.setVisibility(View.GONE);
                ll_addcourseclass_load.setVisibility(View.GONE);
                lv_courseclass_search.setVisibility(View.VISIBLE);
                // A new adapter is built on each message, so after a search the list shows exactly
                // the latest datas.
                adapter = new AddCourseClassAdapter(AddCourseClassActivity.this,
                        datas, isTeacherBook);
                lv_courseclass_search.setAdapter(adapter);
            }
        }
    };

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public ImageView getIv_course_selectall() {
        return iv_course_selectall;
    }

    /**
     * 点击空白处隐藏键盘
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, a focused EditText's keyboard is hidden when the touch falls outside it, and
        // the event is then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * True only when v is an EditText and the touch lies outside its window bounds. Example: a
     * field at (20,100), 300 by 50, keeps the keyboard for x strictly between 20 and 320 and y
     * strictly between 100 and 150; a touch exactly on an edge counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
