/*
 * Shows review comments as rows with content, user name, time and a five-checkbox star rating.
 * getView reuses rows through the dialogDetailHolder tag. It turns APPRAISE into a string and, for
 * values "1" to "5", checks that many boxes from the left and clears the rest. Any other value
 * clears all five. The inflating context always comes from MyApplication rather than from a
 * caller.
 */
package com.evnoren.android.app.mhqc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.CommentBean;
import com.evnoren.android.app.mhqc.global.MyApplication;

import java.util.ArrayList;

/**
 * 详情界面评价列表
 */
public class DialogContentAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CommentBean> list;

    /**
     * Keeps the caller's list by reference, so changes to it appear after notifyDataSetChanged.
     */
    public DialogContentAdapter(ArrayList<CommentBean> list) {
        this.context = MyApplication.getContext();
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; rows are read straight from list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final dialogDetailHolder holder;
        // A new row is inflated and its views looked up once; a recycled row brings its holder
        // back through the tag.
        if (convertView == null) {
            convertView = View.inflate(MyApplication.getContext(), R.layout.item_detail_dialog, null);
            holder = new dialogDetailHolder();
            holder.CONTENT = (TextView) convertView.findViewById(R.id.item_detail_dialog_dia_content_tv);
            holder.USERNAME = (TextView) convertView.findViewById(R.id.item_detail_dialog_dia_name_tv);
            holder.CREATETIME = (TextView) convertView.findViewById(R.id.item_detail_dialog_dia_time_tv);
            holder.cb1 = (CheckBox) convertView.findViewById(R.id.item_detail_dialog_cb1_star);
            holder.cb2 = (CheckBox) convertView.findViewById(R.id.item_detail_dialog_cb2_star);
            holder.cb3 = (CheckBox) convertView.findViewById(R.id.item_detail_dialog_cb3_star);
            holder.cb4 = (CheckBox) convertView.findViewById(R.id.item_detail_dialog_cb4_star);
            holder.cb5 = (CheckBox) convertView.findViewById(R.id.item_detail_dialog_cb5_star);
            convertView.setTag(holder);
        }else {
            holder = (dialogDetailHolder) convertView.getTag();
        }
        // String.valueOf makes a numeric or a string APPRAISE match the same cases: an integer 3
        // gives "3" and checks cb1 to cb3, while "3.0" or a null value gives a string that falls
        // to default and clears all stars.
        switch (String.valueOf(list.get(position).getAPPRAISE())){
            // Each case sets all five boxes, so a recycled row never keeps stars from the comment
            // it showed before.
            case "1":
                holder.cb1.setChecked(true);
                holder.cb2.setChecked(false);
                holder.cb3.setChecked(false);
                holder.cb4.setChecked(false);
                holder.cb5.setChecked(false);
                break;
            case "2":
                holder.cb1.setChecked(true);
                holder.cb2.setChecked(true);
                holder.cb3.setChecked(false);
                holder.cb4.setChecked(false);
                holder.cb5.setChecked(false);
                break;
            case "3":
                holder.cb1.setChecked(true);
                holder.cb2.setChecked(true);
                holder.cb3.setChecked(true);
                holder.cb4.setChecked(false);
                holder.cb5.setChecked(false);
                break;
            case "4":
                holder.cb1.setChecked(true);
                holder.cb2.setChecked(true);
                holder.cb3.setChecked(true);
                holder.cb4.setChecked(true);
                holder.cb5.setChecked(false);
                break;
            case "5":
                holder.cb1.setChecked(true);
                holder.cb2.setChecked(true);
                holder.cb3.setChecked(true);
                holder.cb4.setChecked(true);
                holder.cb5.setChecked(true);
                break;
            default://没有评分时不沿用复用行的星级
                holder.cb1.setChecked(false);
                holder.cb2.setChecked(false);
                holder.cb3.setChecked(false);
                holder.cb4.setChecked(false);
                holder.cb5.setChecked(false);
                break;
        }

        holder.CONTENT.setText(list.get(position).getCONTENT());
        holder.USERNAME.setText(list.get(position).getUSERNAME());
        holder.CREATETIME.setText(list.get(position).getCREATETIME());

        return convertView;
    }


    /**
     * Holds one row's views so that a reused row skips the lookups in getView.
     */
    public class dialogDetailHolder{
        private TextView CONTENT;
        private TextView USERNAME;
        private TextView CREATETIME;
        private CheckBox cb1;
        private CheckBox cb2;
        private CheckBox cb3;
        private CheckBox cb4;
        private CheckBox cb5;
    }
}
