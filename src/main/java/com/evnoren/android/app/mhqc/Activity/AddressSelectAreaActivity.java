/*
 * Shows the last step of the region picker: it lists the areas passed in by the previous screen
 * and marks the tapped one with a check icon. The picked name goes into Constant.queryArea and
 * Constant.isQueryAreaComplete is set. The screen then closes itself together with the province
 * and city screens, so the address form's onResume can read those statics. isShows runs parallel
 * to the area list and tells the adapter which row shows the icon.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultQueryAreaBean;
import com.evnoren.android.app.mhqc.global.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择区
 */
public class AddressSelectAreaActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RelativeLayout rl_address_selectarea_back;
    private ListView lv_address_selectarea;
    private AreaAdapter adapter;
    /**
     * One flag per area row, added in initData in the same order as the data. After a tap exactly
     * one flag is true.
     */
    private List<Boolean> isShows = new ArrayList<>();
    ResultQueryAreaBean resultQueryAreaBean;

    /**
     * The first message creates the adapter over the bean's list; later messages only refresh it.
     * setAdapter runs in both cases.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (adapter == null) {
                adapter = new AreaAdapter(AddressSelectAreaActivity.this, resultQueryAreaBean.getData());
            }else{
                adapter.notifyDataSetChanged();
            }
            lv_address_selectarea.setAdapter(adapter);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_select_area);
        initView();
        initListener();
        initData();
    }

    private void initData() {
        // The bean comes from the "resultQueryAreaBean" extra. Every row starts with its icon
        // hidden.
        resultQueryAreaBean = (ResultQueryAreaBean) getIntent().getSerializableExtra("resultQueryAreaBean");
        for (int i = 0; i < resultQueryAreaBean.getData().size(); i++) {
            isShows.add(false);
        }
        handler.sendEmptyMessage(0);
    }

    private void initListener() {
        rl_address_selectarea_back.setOnClickListener(this);
        lv_address_selectarea.setOnItemClickListener(this);
    }

    private void initView() {
        rl_address_selectarea_back = (RelativeLayout) findViewById(R.id.rl_address_selectarea_back);
        lv_address_selectarea = (ListView) findViewById(R.id.lv_address_selectarea);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_address_selectarea_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Clears all flags, sets only the tapped row, then refreshes so the check icon moves to
        // that row.
        for (int i = 0; i < isShows.size(); i++) {
            isShows.set(i, false);
        }
        isShows.set(position, true);
        adapter.notifyDataSetChanged();

        Constant.queryArea = resultQueryAreaBean.getData().get(position).getAreaname();

        Constant.isQueryAreaComplete = true;

        // Uses the static instance of the province and city screens to close them. Finishing this
        // screen as well returns control to the address form.
        AddressSelectProvinceActivity.instance.finish();
        AddressSelectCityActivity.instance.finish();
        finish();
    }

    class AreaAdapter extends BaseAdapter {
        private Context context;
        private List<ResultQueryAreaBean.Data> data;

        public AreaAdapter(Context context, List<ResultQueryAreaBean.Data> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses convertView when given one and keeps its views in a ViewHolder stored as the tag,
         * so findViewById runs only for newly inflated rows.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder viewHolder;
            if (convertView == null) {
                view = View.inflate(context, R.layout.item_address_chosearea, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_item_chose_area = (TextView) view.findViewById(R.id.tv_item_chose_area);
                viewHolder.iv_item_chose_area = (ImageView) view.findViewById(R.id.iv_item_chose_area);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tv_item_chose_area.setText(data.get(i).getAreaname());
            // The check icon is visible only for the row whose isShows flag is true; GONE for the
            // others takes away its space.
            if (isShows.get(i)) {
                viewHolder.iv_item_chose_area.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_item_chose_area.setVisibility(View.GONE);
            }
            return view;
        }

        class ViewHolder {
            TextView tv_item_chose_area;
            ImageView iv_item_chose_area;
        }
    }
}
