/*
 * Shows the classes of one course, picked by pos from a course list shared with the parent
 * adapter, as rows with a checkbox, a class name and an ordering state. Tapping a class row flips
 * its selection, then keeps the course flag, the activity's chosen-class counter and the
 * select-all icon in step, and refreshes this adapter and the parent. Rows with ISORDER "1" fetch
 * order details from the server and open PointStudentBookActivity. Rows with "2" collect the
 * selected classes of all courses and open SearchActivity, or show a toast if any selected entry
 * is marked "-1".
 */
package com.evnoren.android.app.mhqc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.Activity.PointStudentBookActivity;
import com.evnoren.android.app.mhqc.Activity.SearchActivity;
import com.evnoren.android.app.mhqc.Activity.StudentBookActivity;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultCourseClassBean;
import com.evnoren.android.app.mhqc.bean.ResultCourseClassDetailBean;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.PixelFormatUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * StudentBookActivity --> StudentBookAllAdapter --> ItemStudentBookAllAdapter
 * 学生教材管理（全部）的科目列表Adapter
 */
public class ItemStudentBookAllAdapter extends BaseAdapter {
    /**
     * Both constructors cast this to StudentBookActivity, so any other Context throws
     * ClassCastException.
     */
    private Context context;
    /**
     * The whole course list. It is read only when building the SearchActivity selection and when
     * checking select-all; the rows come from data.
     */
    private List<ResultCourseClassBean.Data> datas;
    /**
     * Stays null when the CheckBox constructor is used; clicks then refresh only this adapter.
     */
    private StudentBookAllAdapter superAdapter;
    private View superView;
    private StudentBookActivity studentBookActivity;


    /**
     * pos must be a valid index into datas, or datas.get throws.
     */
    public ItemStudentBookAllAdapter(Context context, List<ResultCourseClassBean.Data> datas, int pos, StudentBookAllAdapter superAdapter, View superView) {
        this.context = context;
        studentBookActivity = (StudentBookActivity) this.context;
        this.datas = datas;
        data = datas.get(pos);
        this.superAdapter = superAdapter;
        this.superView = superView;
        // superView must contain a view with id l_line_botom, or findViewById returns null and
        // this call throws.
        superView.findViewById(R.id.l_line_botom).setVisibility(View.VISIBLE);
    }

    /**
     * This variant leaves superAdapter null.
     */
    public ItemStudentBookAllAdapter(Context context, List<ResultCourseClassBean.Data> datas, int pos, CheckBox cb_item_all_course, View superView) {
        this.context = context;
        studentBookActivity = (StudentBookActivity) this.context;
        this.datas = datas;
        data = datas.get(pos);
        this.superView = superView;
        superView.findViewById(R.id.l_line_botom).setVisibility(View.VISIBLE);
    }

    /**
     * The course whose classes are the rows. Its select flag is set true when any class is
     * selected and false once none is.
     */
    private ResultCourseClassBean.Data data;

    @Override
    public int getCount() {
        // One row per class; getList() must not be null.
        return data.getList().size();//该科目下的所有班级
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
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        ViewHolder mViewHolder;
        // A recycled row keeps its ViewHolder in the tag. Only the checkbox and name are cached;
        // the other views are looked up on each bind.
        if (view == null) {
            // View.inflate is static, so calling it through the null view reference does not
            // dereference it.
            view = view.inflate(context, R.layout.item_item_studentbook_all, null);
            mViewHolder = new ViewHolder();
            mViewHolder.cb_item_all_class = (CheckBox) view.findViewById(R.id.cb_item_all_class);
            mViewHolder.tv_item_all_classname = (TextView) view.findViewById(R.id.tv_item_all_classname);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }

        final ResultCourseClassBean.Data.RelList relList = data.getList().get(pos);

        // The checkbox only mirrors the model flag; selection changes through the row click
        // listener set below.
        mViewHolder.cb_item_all_class.setChecked(relList.isSelect());
        mViewHolder.tv_item_all_classname.setText(relList.getCLASSNAME());

        /**判断是否需要教材**/
        view.findViewById(R.id.tv_item_all_unneed).setVisibility(View.GONE);
        /**重点已预定****/
        view.findViewById(R.id.ll_item_all_point).setVisibility(View.GONE);
        /**重点未预定******/
        view.findViewById(R.id.ll_item_all_unpoint).setVisibility(View.GONE);

        // All three state views were hidden first because a recycled row may still show another
        // row's state. Then "1" shows the ordered count with a detail link, "2" shows the
        // not-ordered link, and any other value shows the no-book label.
        if ("1".equals(relList.getISORDER())) {//意思是该班已预定
            view.findViewById(R.id.ll_item_all_point).setVisibility(View.VISIBLE);
            TextView tv_item_all_point_num = (TextView) view.findViewById(R.id.tv_item_all_point_num);
            tv_item_all_point_num.setText(data.getList().get(pos).getCount());
            view.findViewById(R.id.ll_item_all_point).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the class again by pos at click time; this is the same entry as
                    // relList.
                    toPointStudentBook(data.getList().get(pos));
                }
            });
        } else if ("2".equals(relList.getISORDER())) {
            view.findViewById(R.id.ll_item_all_unpoint).setVisibility(View.VISIBLE);
            // setCompoundDrawables uses the drawable's own bounds, so they must be set first, here
            // 6 by 10 dp converted to pixels.
            Drawable drawable = context.getResources().getDrawable(R.drawable.user_arrow_ico_2x);
            // 设置图片的大小
            drawable.setBounds(0, 0, PixelFormatUtil.formatDipToPx(context, 6), PixelFormatUtil.formatDipToPx(context, 10));
            // In this layout ll_item_all_unpoint is cast to TextView, so that id must be a
            // TextView.
            TextView ttv = (TextView) view.findViewById(R.id.ll_item_all_unpoint);
            //set drawable to right
            ttv.setCompoundDrawables(null, null, drawable, null);
            ttv.setCompoundDrawablePadding(3);//设置图片与文字间距

            view.findViewById(R.id.ll_item_all_unpoint).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the tapped class and its course before collecting, so the tapped class
                    // is always counted as selected.
                    relList.setIsSelect(true);
                    data.setIsSelect(true);

                    //进入 指定教材
                    Constant.searchBookBeans.clear();
                    /**ResultCourseClassBean--->List<Data>--->ResultCourseClassBean.Data(keycode,List<RelList>(classname,coursename))**/
                    ResultCourseClassBean selectResultCourseClassBean = new ResultCourseClassBean();
                    // Only setData fills the bean, so if no course qualifies, SearchActivity
                    // receives a bean whose data was never set.
                    List<ResultCourseClassBean.Data> selectDatas = new ArrayList<ResultCourseClassBean.Data>();
                    StringBuilder ISORDERMEG = new StringBuilder();//设置了不需要选教材
                    // The loop variable shadows the field data, so inside the loop data is the
                    // course being visited.
                    for (ResultCourseClassBean.Data data : datas) {
                        // A course whose first class name is "-1" is taken whole by its course
                        // flag. get(0) needs every course to have at least one class.
                        if ("-1".equals(data.getList().get(0).getCLASSNAME())) {//全选或全不选
                            if (data.isSelect()) {
                                //只添加未设置不需要教材的课程
                                if (!"-1".equals(data.getList().get(0).getISORDER())) {
                                    selectDatas.add(data);
                                    selectResultCourseClassBean.setData(selectDatas);
                                } else {
                                    //已设置不需要教材
                                    ISORDERMEG.append(data.getCOURSENAME() + "\r\n");
                                }
                            }
                            continue;
                        }
                        // A new Data holding only the qualifying classes, so the shared lists are
                        // not altered. Example: Math with A (selected, "2"), B (selected, "-1"), C
                        // (unselected) yields [A] and adds "Math:B" to the message.
                        ResultCourseClassBean.Data mData = new ResultCourseClassBean.Data();
                        mData.setCOURSENAME(data.getCOURSENAME());
                        List<ResultCourseClassBean.Data.RelList> mLists = new ArrayList<ResultCourseClassBean.Data.RelList>();
                        boolean isSelectNone = true;
                        for (ResultCourseClassBean.Data.RelList list : data.getList()) {
                            if (list.isSelect()) {
                                if (!"-1".equals(list.getISORDER())) {
                                    mLists.add(list);
                                    isSelectNone = false;
                                } else {
                                    //已设置不需要教材
                                    ISORDERMEG.append(data.getCOURSENAME() + ":" + list.getCLASSNAME() + "\r\n");
                                }
                            }
                        }
                        if (!isSelectNone) {//有数据
                            mData.setList(mLists);
                            selectDatas.add(mData);
                            selectResultCourseClassBean.setData(selectDatas);
                        }
                    }

                    // Any excluded entry blocks navigation entirely. The toast lists each one on
                    // its own line, followed by the hint to undo the no-book setting first.
                    if (ISORDERMEG != null && ISORDERMEG.length() > 0) {
                        ISORDERMEG.append("已设置不需要教材" + "\r\n" + "请先撤销不需要教材,再指定教材");
                        ToastUtil.showLongCenterToast(context, ISORDERMEG.toString());
                    } else {
                        Intent intent = new Intent(context, SearchActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("selectResultCourseClassBean", selectResultCourseClassBean);
                        intent.putExtras(bundle);
                        intent.putExtra("role", "0");
                        intent.putExtra("ZDXY", true);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            /**老师不需要配教材**/
            view.findViewById(R.id.tv_item_all_unneed).setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind, so it always carries the row's current pos.
        view.findViewById(R.id.ll_item_all_class).setOnClickListener(new MyClickListener(pos));
        return view;
    }

    /**
     * 进入重点预定教材详情
     */
    private void toPointStudentBook(final ResultCourseClassBean.Data.RelList relList) {
        // Shows the activity's loading overlay. The success, error-code, encoding-failure and
        // connection-failure branches below each hide it again.
        studentBookActivity.getStudent_book_outside_loading_lly().setVisibility(View.VISIBLE);
        RequestParams requestParams = new RequestParams();

        // The user id comes from the value stored under "login_user_key".
        requestParams.put("userid", StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key"));
        requestParams.put("classname", relList.getCLASSNAME());
        requestParams.put("params", relList.getPARAMS());

        HttpUtil.post("https://server.example/app/appQryTeacerCourseBookDetail", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(responseString, "code");
                    String msg = JsonUtil.parseOne(responseString, "msg");
                    // Only code "0000" counts as success. The whole response is parsed into the
                    // detail bean and passed on with the course and class names.
                    if ("0000".equals(code)) {
                        ResultCourseClassDetailBean resultCourseClassDetailBean = JsonUtil.parse(responseString, ResultCourseClassDetailBean.class);
                        Intent intent = new Intent(context, PointStudentBookActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("resultCourseClassDetailBean", resultCourseClassDetailBean);
                        intent.putExtras(bundle);
                        // data here is the field, the course this class belongs to.
                        intent.putExtra("coursename", data.getCOURSENAME());
                        intent.putExtra("classname", relList.getCLASSNAME());
                        intent.putExtra("coursetype", "1");
                        context.startActivity(intent);
                        studentBookActivity.getStudent_book_outside_loading_lly().setVisibility(View.GONE);
                    } else {
                        // Any other code shows the server's msg.
                        ToastUtil.showShortToast(msg);
                        studentBookActivity.getStudent_book_outside_loading_lly().setVisibility(View.GONE);
                    }
                } catch (UnsupportedEncodingException e) {
                    studentBookActivity.getStudent_book_outside_loading_lly().setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.showShortToast("连接服务器失败");
                studentBookActivity.getStudent_book_outside_loading_lly().setVisibility(View.GONE);
            }
        });
    }

    /**
     * 判断是否全都被选中
     */
    private boolean isSelectAll(List<ResultCourseClassBean.Data> datas) {
        // Returns false at the first course whose flag is false. Courses whose first class name is
        // "-1" are judged by that flag alone; others also need every class selected. An empty list
        // gives true.
        boolean all = true;
        for (ResultCourseClassBean.Data data : datas) {

            if (!data.isSelect()) {//保护有科目未被选中(即科目下的全部班级未被选中),返回false
                all = false;
                break;
            }

            // Needs a non-empty class list, like get(0) above.
            if ("-1".equals(data.getList().get(0).getCLASSNAME()))
                continue;

            for (ResultCourseClassBean.Data.RelList relList : data.getList()) {
                if (!relList.isSelect()) {//防止一个班未被选中,返回false
                    return false;
                }
            }
        }
        return all;
    }


    /**
     * 缓存ViewHold
     */
    class ViewHolder {
        CheckBox cb_item_all_class;
        TextView tv_item_all_classname;
    }

    /**
     * 自定义点击事件:
     * 处理全部页面每个item子Item的事件
     */
    class MyClickListener implements View.OnClickListener {
        /**
         * Row position fixed when the listener is created in getView.
         */
        int index;

        public MyClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            /**根据index,直接取到点击的班信息对象,一般来说,其它两个条件都是为了这个做准备**/
            //1:将当前对象的选择值设置为相反的值
            data.getList().get(index).setIsSelect(!data.getList().get(index).isSelect());
            //2:检测data下,所有是否都选了,若都没被选上,data也为没选中状态
            boolean isSelectNone = true;
            StudentBookActivity mActivity = (StudentBookActivity) context;
            // Selecting a class also selects its course at once. The counter moves by one per
            // toggle: up on select, down on deselect.
            if(data.getList().get(index).isSelect()){
                data.setIsSelect(true);
                //选中了,计数加1
                mActivity.setChoseClassCount(mActivity.getChoseClassCount() + 1);
            }else{
                //取消了,计数减1
                mActivity.setChoseClassCount(mActivity.getChoseClassCount() - 1);
            }
            // Scans all classes after the toggle. The course flag is cleared only when none remain
            // selected, so earlier toggles in any order give the same result.
            for (ResultCourseClassBean.Data.RelList relList : data.getList()) {//——>即使先全不选,再部分选中,对结果没有影响
                if (relList.isSelect()) {
                    isSelectNone = false;
                }
            }

            if (isSelectNone) {
                data.setIsSelect(false);
            }
            // Shows the updated counter.
            mActivity.getTv_student_book_chose_count().setText("" + mActivity.getChoseClassCount());
            // This list is refreshed first, then the parent, so the parent's course row picks up
            // the changed course flag.
            ItemStudentBookAllAdapter.this.notifyDataSetChanged();
            if (superAdapter != null) {//勾选框构造时没有上级Adapter
                superAdapter.notifyDataSetChanged();
            }
            //全部课程的全选按钮要改变,判断datas下所有选项
            StudentBookActivity activity = (StudentBookActivity) context;
            // Re-checks the whole course list so the activity's select-all flag and icon follow
            // single-class clicks.
            if (isSelectAll(datas)) {
                activity.setSelectAll(true);
                activity.getCourse_selectall_iv().setImageDrawable(context.getResources().getDrawable(R.drawable.list_wxz_ico_2x));
            } else {
                activity.setSelectAll(false);
                activity.getCourse_selectall_iv().setImageDrawable(context.getResources().getDrawable(R.drawable.list_wz_ico_2x));
            }
        }
    }
}
