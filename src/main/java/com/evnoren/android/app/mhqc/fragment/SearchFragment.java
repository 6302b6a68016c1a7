/*
 * Provides a search box with a local history kept in the SQLite table records through DBHelper.
 * Typing filters that history with a LIKE query into datas. Handler then shows either the history
 * panel, backed by MemorySearchAdapter over the same list, or the empty text, depending on whether
 * the table has any rows at all. Submitting by button or Enter stores the trimmed term if it is
 * new, and tapping a history row reuses its text. All three paths pass the term toward
 * SearchActivity in one of three ways, chosen by the launching intent's "fromSearch" and
 * "fromSearchFirst" extras; an absent extra counts as false.
 */
package com.evnoren.android.app.mhqc.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.Activity.SearchActivity;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.ui.IOSAlertDialog;
import com.evnoren.android.app.mhqc.util.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment implements View.OnClickListener {

    private DBHelper helper;
    private View rootView;
    /**
     * True when the records table has at least one row, whatever the current filter. It is set by
     * queryData and read by handler.
     */
    private boolean hasMemory;
    //用来操作数据库
    private SQLiteDatabase db;
    private EditText et_search_search;
    private TextView tv_search_search;
    private TextView tv_search_tip;
    private TextView tv_search_clear;
    private TextView tv_search_none;
    private ListView lv_search_tips;
    private LinearLayout ll_search_back ;
    private LinearLayout ll_search_memory ;
    private Activity mActivity;
    private MemorySearchAdapter adapter;
    /**
     * Holds the current history rows, newest first. The adapter shares this list by reference, so
     * queryData clears and refills it instead of replacing it.
     */
    private List<String> datas = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and wired once per fragment instance, then detached from any previous
        // parent, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, null);
            initView(rootView);
            initDatas();
            initListener();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    private void initListener() {
        tv_search_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏软键盘
                if(mActivity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE){
                    mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
                //添加记录
                //搜索记录是否存在,如果存在，启动搜索页面，不存在，直接启动搜索页面
                boolean hasData = hasData(et_search_search.getText().toString().trim());
                // hasData compares exactly, so a term that differs only in case is stored as a new
                // row. An empty term passes this check but is skipped inside insertData.
                if (!hasData) {
                    insertData(et_search_search.getText().toString().trim());
                    // Reloads the full history so the new term appears first, since rows are
                    // ordered by id descending.
                    queryData("");//查询空字符串
                }
                String info = et_search_search.getText().toString().trim();
                Intent intent = new Intent(mActivity, SearchActivity.class);
                // With "fromSearch", the term goes back as the activity result under "searchinfo"
                // and this screen closes. With "fromSearchFirst", SearchActivity is started with
                // "FromSearch" set and this screen closes. Otherwise SearchActivity is started on
                // top of this screen.
                if (getActivity().getIntent().getBooleanExtra("fromSearch", false)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("searchinfo",info );
                    intent.putExtras(bundle);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else if(getActivity().getIntent().getBooleanExtra("fromSearchFirst", false)){
                    intent.putExtra("FromSearch", true);
                    intent.putExtra("searchinfo", info);
                    startActivity(intent);
                    getActivity().finish();
                }else {
                    intent.putExtra("FromSearch", true);
                    intent.putExtra("searchinfo", info);
                    startActivity(intent);
                }
            }
        });
        ll_search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    private void initView(View view) {
        mActivity = getActivity();
        // One DBHelper is created here and reused by every query and write in this fragment.
        helper = new DBHelper(mActivity);
        et_search_search = (EditText) view.findViewById(R.id.et_search_search);
        tv_search_search = (TextView) view.findViewById(R.id.tv_search_search);
        tv_search_tip = (TextView) view.findViewById(R.id.tv_search_tip);
        tv_search_clear = (TextView) view.findViewById(R.id.tv_search_clear);
        lv_search_tips = (ListView) view.findViewById(R.id.lv_search_tips);
        ll_search_back = (LinearLayout) view.findViewById(R.id.ll_search_back);
        ll_search_memory = (LinearLayout)view.findViewById(R.id.ll_search_memory);
        tv_search_none = (TextView) view.findViewById(R.id.tv_search_none);

        Drawable drawable = getResources().getDrawable(R.drawable.foot_search_ico_2x);
        // setCompoundDrawables draws nothing without bounds, so the icon is given a fixed 25 by 25
        // pixel box here.
        drawable.setBounds(0, 0, 25, 25);
        et_search_search.setCompoundDrawables(drawable,null,null,null);

        //为清除按钮设置点击监听器
        tv_search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new IOSAlertDialog(getActivity()).builder()
                        .setTitle("提示")
                        .setMsg("确定清除搜索历史?")
                        .setPositiveButton("是", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Empties the table and reruns the unfiltered query, which leaves
                                // datas empty and hasMemory false, so handler swaps the panel for
                                // the empty text.
                                deleteData();
                                queryData("");//查询空字符串

                            }
                        }).setNegativeButton("否", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
            }
        });

        //对输入框添加键盘点击
        et_search_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Acting only on ACTION_DOWN gives one submission per Enter press instead of one
                // for the press and another for the release.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Relies on getCurrentFocus being non-null, which holds while the edit text is
                    // receiving its own key event.
                    imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    //添加记录
                    //搜索记录是否存在,如果存在，启动搜索页面，不存在，直接启动搜索页面
                    boolean hasData = hasData(et_search_search.getText().toString().trim());
                    if (!hasData) {
                        insertData(et_search_search.getText().toString().trim());
                        queryData("");//查询空字符串
                    }
                    String info = et_search_search.getText().toString().trim();
                    Intent intent = new Intent(mActivity, SearchActivity.class);
                    if (getActivity().getIntent().getBooleanExtra("fromSearch", false)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("searchinfo",info );
                        intent.putExtras(bundle);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else  if(getActivity().getIntent().getBooleanExtra("fromSearchFirst", false)){
                        intent.putExtra("FromSearch", true);
                        intent.putExtra("searchinfo", info);
                        startActivity(intent);
                        getActivity().finish();
                    }else {
                        intent.putExtra("FromSearch", true);
                        intent.putExtra("searchinfo", info);
                        startActivity(intent);
                    }
                }
                // Returning false lets the key event continue to its default handling after the
                // submission.
                return false;
            }
        });

        //对这个输入框添加文字监听器
        et_search_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() == 0){
                    tv_search_tip.setText("搜索历史");
                }else{
                    tv_search_tip.setText("搜索结果");
                }
                // The untrimmed text is queried. So "a " searches with the pattern "%a %", and
                // clearing the box searches with "%%", which lists the whole history.
                String tempName = et_search_search.getText().toString();
                queryData(tempName);
            }
        });

        //将listview的内容点击
        /*
        将该item内容设置到输入框中，并启动搜索
         */
        lv_search_tips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list has no header, so position indexes datas directly. The row already
                // exists in the table, so nothing is inserted.
                String info = datas.get(position).toString();
                // Setting the text fires afterTextChanged, which re-filters the list to this term
                // before navigating.
                et_search_search.setText(info);
                Intent intent = new Intent(mActivity, SearchActivity.class);
                if (getActivity().getIntent().getBooleanExtra("fromSearch", false)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("searchinfo",info );
                    intent.putExtras(bundle);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else if(getActivity().getIntent().getBooleanExtra("fromSearchFirst", false)){
                    intent.putExtra("FromSearch", true);
                    intent.putExtra("searchinfo", info);
                    startActivity(intent);
                    getActivity().finish();
                }else {
                    intent.putExtra("FromSearch", true);
                    intent.putExtra("searchinfo", info);
                    startActivity(intent);
                }
            }
        });
    }

    private void initDatas() {
        //制作展示控件需要的数据
        //如果是从搜索页面过来的就显示返回键按钮
        if (getActivity().getIntent().getBooleanExtra("fromSearch", false) || getActivity().getIntent().getBooleanExtra("fromSearchFirst", false)) {

        } else {
            ll_search_back.setVisibility(View.GONE);
        }
        // The first load uses an empty filter, so all stored terms are listed.
        queryData("");
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    private void insertData(String tempName) {
        // Empty terms are never stored, so the history holds only non-blank, trimmed entries.
        if ("".equals(tempName)) {
            return;
        }
        db = helper.getWritableDatabase();
        db.execSQL("insert into records(name) values(?)", new Object[]{tempName});
        //关闭数据库
        db.close();
    }

    /**
     * 按名字模糊查找数据库表中的搜索记录
     *
     * @param tempName 需要查询的名字
     */
    private void queryData(String tempName) {

        SQLiteDatabase db = helper.getReadableDatabase();
        // The term is bound inside "%...%", so an empty term matches every row, while a % or _
        // typed by the user still acts as a LIKE wildcard. For example, with rows id 1 "java" and
        // id 2 "javascript", the filter "java" yields ["javascript", "java"].
        Cursor cursor = db.rawQuery("select id as _id,name from records where name like ? order by id desc ", new String[]{"%" + tempName + "%"});
        datas.clear();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int nameColumnIndex = cursor.getColumnIndex("name");//得到名字这一排索引值
                String strValue = cursor.getString(nameColumnIndex);//将这个位置的值取出来
                datas.add(strValue);
            }
            cursor.close();
        }
        // hasMemory looks at the whole table, not at the filter result. A filter that matches
        // nothing in a non-empty table therefore keeps the panel visible with an empty list.
        if (hasMemory()) {
            hasMemory = true;
        } else {
            hasMemory = false;
        }
        // The visibility and adapter update is posted through handler instead of being done
        // inline.
        handler.sendEmptyMessage(0);
    }

    private boolean hasData(String tempName) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Returns true when at least one row has exactly this name. Under SQLite's default binary
        // collation, the match is case-sensitive.
        Cursor cursor = db.rawQuery("select id as _id,name from records where name =?", new String[]{tempName});
        //判断是否有下一个
        boolean hasNext = cursor.moveToNext();
        cursor.close();
        return hasNext;
    }

    private boolean hasMemory() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Checks only whether a first row exists, with no filter, which tells whether the table is
        // empty.
        Cursor cursor = db.rawQuery("select id as _id,name from records", null);
        //判断是否有下一个
        boolean hasNext = cursor.moveToNext();
        cursor.close();
        return hasNext;
    }

    /**
     * 删除所有数据
     */
    private void deleteData() {
        db = helper.getWritableDatabase();
        db.execSQL("delete from records");
        db.close();
    }

    /**
     * Runs after each queryData and applies hasMemory to the panel and the empty text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!hasMemory) {
                ll_search_memory.setVisibility(View.GONE);
                tv_search_none.setVisibility(View.VISIBLE);
            } else {
                ll_search_memory.setVisibility(View.VISIBLE);
                tv_search_none.setVisibility(View.GONE);
                // The adapter is created on the first non-empty display over datas itself, and
                // later calls only notify it.
                if (adapter == null) {
                    adapter = new MemorySearchAdapter(getActivity(), datas);
                    lv_search_tips.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    };

    /**
     * Renders the history strings from the list it is given. getItem returns null and getItemId
     * returns 0, so the row click reads its text from datas by position instead.
     */
    class MemorySearchAdapter extends BaseAdapter {

        private Context context;
        private List<String> memoryDatas = new ArrayList<>();

        public MemorySearchAdapter(Context context, List<String> memoryDatas) {
            this.context = context;
            // The passed list replaces the field's initial list, so the adapter sees every change
            // that queryData makes to datas.
            this.memoryDatas = memoryDatas;
        }

        @Override
        public int getCount() {
            return memoryDatas.size();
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder viewHolder;
            // Recycles row views: a row is inflated and its TextView cached in a ViewHolder tag
            // only when convertView is null, and reused rows just get new text.
            if (convertView == null) {
                view = View.inflate(context, R.layout.item_memory_search, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_item_memory_search = (TextView) view.findViewById(R.id.tv_item_memory_search);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tv_item_memory_search.setText(memoryDatas.get(position));
            return view;
        }

        class ViewHolder {
            TextView tv_item_memory_search;
        }
    }
}
