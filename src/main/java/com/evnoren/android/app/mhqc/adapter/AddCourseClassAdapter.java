/*
 * Builds one list row per course, each with a checkbox, the course name and a nested ListView of
 * that course's classes fed by ItemAddCourseClassAdapter. A course whose first class entry has
 * CLASSNAME "-1" gets no class list, and its ordercount picks which status view appears. Any other
 * course gets the class list, an expand/collapse toggle and a count of classes. Ticking a course
 * checkbox selects or clears the course and all its classes in the shared datas list, redraws, and
 * pushes the resulting select-all state and icon to the hosting AddCourseClassActivity. The
 * isTeachBook flag, also passed to the nested adapter, hides the order-status views.
 */
package com.evnoren.android.app.mhqc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.Activity.AddCourseClassActivity;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultCourseClassBean;
import com.evnoren.android.app.mhqc.util.ListViewUtil;

import java.util.ArrayList;
import java.util.List;

public class AddCourseClassAdapter extends BaseAdapter {
    private Context context;

    /**
     * The constructor replaces this initializer with the caller's own list, which the nested
     * adapters also receive, so selection changes made here are seen by all of them.
     */
    private List<ResultCourseClassBean.Data> datas = new ArrayList<ResultCourseClassBean.Data>();
    /**
     * Holds only the adapter made for the last bound row; each row's ListView keeps its own.
     */
    private ItemAddCourseClassAdapter adapter;
    private boolean isTeachBook = false;

    public AddCourseClassAdapter(Context context, List<ResultCourseClassBean.Data> datas, boolean isTeachBook) {
        this.context = context;
        this.datas = datas;
        this.isTeachBook = isTeachBook;
    }


    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        // With null and 0 returned here, rows are read from datas by position rather than through
        // these methods.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_studentbook_all, null);
            holder = new ViewHolder();
            holder.cb_item_all_course = (CheckBox) view.findViewById(R.id.cb_item_all_course);
            holder.tv_item_all_coursename = (TextView) view.findViewById(R.id.tv_item_all_coursename);
            holder.iv_studentbook_all_upordown = (ImageView) view.findViewById(R.id.iv_studentbook_all_upordown);
            holder.lv_studentbook_all_item = (ListView) view.findViewById(R.id.lv_studentbook_all_item);
            holder.ll_item_addcourseclass_class = (LinearLayout) view.findViewById(R.id.ll_item_addcourseclass_class);
            holder.tv_studentbook_all_pointcount = (TextView) view.findViewById(R.id.tv_studentbook_all_pointcount);
            holder.ll_studentbook_all_pointcount = (LinearLayout) view.findViewById(R.id.ll_studentbook_all_pointcount);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.cb_item_all_course.setChecked(datas.get(position).isSelect());
        holder.tv_item_all_coursename.setText(datas.get(position).getCOURSENAME());
        //课本是否可以领取及有多少学生预定
        view.findViewById(R.id.ll_studentbook_all_ispoint).setVisibility(View.GONE);
        view.findViewById(R.id.tv_studentbook_all_unneed).setVisibility(View.GONE);
        view.findViewById(R.id.ll_studentbook_all_upordown).setVisibility(View.GONE);
        view.findViewById(R.id.tv_studentbook_all_pleasepoint).setVisibility(View.GONE);
        holder.ll_studentbook_all_pointcount.setVisibility(View.GONE);
        // Each course must have at least one class entry, since get(0) is read unconditionally. A
        // first CLASSNAME of "-1" marks a course shown without a class list.
        if ("-1".equals(datas.get(position).getList().get(0).getCLASSNAME())) {
            view.findViewById(R.id.teach_book_detail_class_lly).setClickable(false);
            // ordercount "-1" shows the pleasepoint view and "-2" the unneed view. Any other value
            // is shown as text in the ispoint view, e.g. "12" appears as 12.
            if ("-1".equals(datas.get(position).getList().get(0).getOrdercount())) {
                view.findViewById(R.id.tv_studentbook_all_pleasepoint).setVisibility(View.VISIBLE);
            } else if ("-2".equals(datas.get(position).getList().get(0).getOrdercount())) {
                view.findViewById(R.id.tv_studentbook_all_unneed).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.ll_studentbook_all_ispoint).setVisibility(View.VISIBLE);
                TextView tv_studentbook_all_ispoint_num = (TextView) view.findViewById(R.id.tv_studentbook_all_ispoint_num);
                tv_studentbook_all_ispoint_num.setText(datas.get(position).getList().get(0).getOrdercount());
                view.findViewById(R.id.iv_item_studentbook_all_ispointnum).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.ll_studentbook_all_upordown).setVisibility(View.VISIBLE);
            // A fresh nested adapter is made on every bind from the shared list, this row's
            // position, this adapter and the isTeachBook flag.
            adapter = new ItemAddCourseClassAdapter(context, datas, position, this, isTeachBook);
            holder.lv_studentbook_all_item.setAdapter(adapter);
            ListViewUtil.setListViewHeightBasedOnChildren(holder.lv_studentbook_all_item);
            holder.ll_studentbook_all_pointcount.setVisibility(View.VISIBLE);
            // Counts classes whose ordercount is neither "-1" nor "-2": ordercounts "3", "-1", "0"
            // give 2.
            int pointClassCount = 0;
            for (ResultCourseClassBean.Data.RelList classData : datas.get(position).getList()) {
                if ("-1".equals(classData.getOrdercount()) || "-2".equals(classData.getOrdercount())) {
                    continue;
                }
                pointClassCount++;
            }
            holder.tv_studentbook_all_pointcount.setText(pointClassCount + "");
        }

        // Runs after both branches, so for teaching books it overrides any status view they turned
        // on, while the class list and toggle stay as set.
        if (isTeachBook) {
            view.findViewById(R.id.tv_studentbook_all_pleasepoint).setVisibility(View.GONE);
            view.findViewById(R.id.tv_studentbook_all_unneed).setVisibility(View.GONE);
            view.findViewById(R.id.ll_studentbook_all_ispoint).setVisibility(View.GONE);
            holder.ll_studentbook_all_pointcount.setVisibility(View.GONE);
        }
        // Listeners are recreated on each bind so they refer to this position's course and views,
        // not those of the row a recycled view last showed.
        holder.cb_item_all_course.setOnClickListener(new MyCheckOnClickListener(datas.get(position)));
        view.findViewById(R.id.ll_studentbook_upordown).setOnClickListener(new MyOnClickListener(holder.lv_studentbook_all_item, holder.iv_studentbook_all_upordown));
        return view;
    }

    class ViewHolder {
        CheckBox cb_item_all_course;
        TextView tv_item_all_coursename, tv_studentbook_all_pointcount;
        ImageView iv_studentbook_all_upordown;
        ListView lv_studentbook_all_item;
        LinearLayout ll_item_addcourseclass_class, ll_studentbook_all_pointcount;
    }

    class MyOnClickListener implements View.OnClickListener {
        ListView lv_studentbook_all_item;
        LinearLayout ll_item_addcourseclass_class;
        boolean isShow;
        ImageView mImageView;

        /**
         * The starting state is read from the nested list's current visibility. A new listener
         * replaces the old one on every bind, so the toggle stays in step with what is shown.
         */
        public MyOnClickListener(ListView lv_studentbook_all_item, ImageView mImageView) {
            this.lv_studentbook_all_item = lv_studentbook_all_item;
            this.mImageView = mImageView;
            if (lv_studentbook_all_item.getVisibility() == View.VISIBLE) {
                isShow = true;
            } else {
                isShow = false;
            }
        }

        @Override
        public void onClick(View view) {
            // Each tap flips the state. A shown list is hidden and gets the down arrow; a hidden
            // one is shown and gets the up arrow. isShow is then inverted to match.
            if (isShow) {
                mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.user_arrow_down_ico_2x));
                lv_studentbook_all_item.setVisibility(View.GONE);
                isShow = isShow ? false : true;
            } else {
                mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.user_arrow_up_ico_2x));
                lv_studentbook_all_item.setVisibility(View.VISIBLE);
                isShow = isShow ? false : true;
            }
        }
    }

    class MyCheckOnClickListener implements View.OnClickListener {
        ResultCourseClassBean.Data data;

        public MyCheckOnClickListener(ResultCourseClassBean.Data data) {
            this.data = data;
        }

        @Override
        public void onClick(View view) {
            // The adapter must be built with an AddCourseClassActivity as its context, or this
            // cast throws.
            AddCourseClassActivity activity = (AddCourseClassActivity) context;
            // The course's new state is copied onto each of its classes, so after a tap here the
            // course and its classes agree.
            data.setIsSelect(!data.isSelect());
            List<ResultCourseClassBean.Data.RelList> lists = data.getList();
            for (ResultCourseClassBean.Data.RelList list : lists) {
                list.setIsSelect(data.isSelect());
            }
            // Redraws every row so the nested class checkboxes show the copied state.
            notifyDataSetChanged();
            // If every course is selected, the activity is marked select-all and gets the list_wxz
            // icon. Otherwise it is cleared and gets list_wz.
            if (isSelectAll(datas)) {
                activity.setSelectAll(true);
                activity.getIv_course_selectall().setImageDrawable(context.getResources().getDrawable(R.drawable.list_wxz_ico_2x));
            } else {
                activity.setSelectAll(false);
                activity.getIv_course_selectall().setImageDrawable(context.getResources().getDrawable(R.drawable.list_wz_ico_2x));
            }
        }
    }

    /**
     * 判断是否全部已选择上课班级
     *
     * @param datas 课程列表
     * @return 全部课程及其班级都已选中时为true
     */
    private boolean isSelectAll(List<ResultCourseClassBean.Data> datas) {
        // An empty list yields true. Courses marked "-1" only need the course itself selected,
        // since their class entries are skipped. For example, one selected "-1" course plus one
        // course with an unselected class gives false.
        for (ResultCourseClassBean.Data data : datas) {
            if (!data.isSelect()) {
                return false;
            }
            if ("-1".equals(data.getList().get(0).getCLASSNAME())) {
                continue;
            }
            for (ResultCourseClassBean.Data.RelList relList : data.getList()) {
                if (!relList.isSelect()) {
                    return false;
                }
            }
        }
        return true;
    }
}
