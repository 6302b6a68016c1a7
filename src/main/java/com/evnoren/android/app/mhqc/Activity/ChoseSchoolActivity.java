/*
 * Shows the schools passed in through the Intent, marks the tapped one with a check image, stores
 * its name and unit code in Constant, then posts that unit code to the server and opens
 * ChoseCollegeActivity with the parsed reply. onCreate runs initView, initListener and initData in
 * that order, and initData ends by sending a message to the handler, which picks between the
 * empty-text view and the list. The isShows flags are shared by onItemClick, which writes them,
 * and the adapter's getView, which reads them by position. The itemClickable flag blocks taps
 * while a request is pending, and the static instance lets ChoseSubjectActivity finish this screen
 * later.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultRegisterChoseInfoBean;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 注册选择
 *
 * @描述：学校选择
 *       </p>
 */

public class ChoseSchoolActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    //当前activity的实例：作为activity出栈管理
    public static ChoseSchoolActivity instance = null;

    //返回按钮
    private RelativeLayout rl_chose_school_back;
    //学校列表
    private ListView lv_chose_school;
    //适配器
    private ChoseSchoolAdapter adapter;
    //选择对象
    private ResultRegisterChoseInfoBean resultRegisterChoseInfoBean;
    //标记学校是否被选中
    private List<Boolean> isShows = new ArrayList<>();
    //标识是否可以进行列表点击
    private boolean itemClickable = true;
    //无数据文本提示
    private TextView tv_chose_school_none;
    //数据加载
    private LinearLayout ll_chose_school_load;


    /**
     * The order inside onCreate matters: views must be found before listeners are attached to them
     * and before the handler touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_school);
        initView();
        initListener();
        initData();

    }

    private void initData() {

        // The extra key must match the one used by the screen that starts this one; choseCollege
        // uses the same key when it starts ChoseCollegeActivity.
        resultRegisterChoseInfoBean = (ResultRegisterChoseInfoBean) getIntent().getSerializableExtra("resultRegisterChoseInfoBean");

        // One false flag is added per school, so isShows has the same size as the list. With null
        // data or a null list it stays empty, and the handler then shows only the no-data text.
        if (resultRegisterChoseInfoBean.getData() != null && resultRegisterChoseInfoBean.getData().getList() != null) {
            for (int i = 0; i < resultRegisterChoseInfoBean.getData().getList().size(); i++) {
                isShows.add(false);
            }
        }

        // The list is not built here. It is built when the handler processes this message on the
        // main thread, after onCreate returns.
        handler.sendEmptyMessage(0);

    }

    private void initListener() {
        rl_chose_school_back.setOnClickListener(this);

        lv_chose_school.setOnItemClickListener(this);

    }

    private void initView() {
        // Kept in a static field so that ChoseSubjectActivity can finish this screen when
        // registration ends without a class step.
        instance = this;

        rl_chose_school_back = (RelativeLayout) findViewById(R.id.rl_chose_school_back);

        lv_chose_school = (ListView) findViewById(R.id.lv_chose_school);

        tv_chose_school_none = (TextView) findViewById(R.id.tv_chose_school_none);

        ll_chose_school_load = (LinearLayout) findViewById(R.id.ll_chose_school_load);
    }


    @Override
    public void onClick(View v) {
        // Only the back area is handled, and tapping it just closes this screen.
        switch (v.getId()) {
            case R.id.rl_chose_school_back:
                this.finish();
                break;
        }
    }

    /**
     * The message content is ignored. A null data object, a null list and an empty list all lead
     * to the same result: only the no-data text is shown. The loading layout is hidden in every
     * branch. For example, with 3 schools the list is shown and the adapter is built over those 3
     * entries.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (resultRegisterChoseInfoBean.getData() == null) {
                lv_chose_school.setVisibility(View.GONE);
                ll_chose_school_load.setVisibility(View.GONE);
                tv_chose_school_none.setVisibility(View.VISIBLE);
            } else if (resultRegisterChoseInfoBean.getData().getList() == null) {
                lv_chose_school.setVisibility(View.GONE);
                ll_chose_school_load.setVisibility(View.GONE);
                tv_chose_school_none.setVisibility(View.VISIBLE);
            } else if(resultRegisterChoseInfoBean.getData().getList().size()==0){
                lv_chose_school.setVisibility(View.GONE);
                ll_chose_school_load.setVisibility(View.GONE);
                tv_chose_school_none.setVisibility(View.VISIBLE);
            }else {
                lv_chose_school.setVisibility(View.VISIBLE);
                ll_chose_school_load.setVisibility(View.GONE);
                tv_chose_school_none.setVisibility(View.GONE);

                // The adapter is created once and reused on later messages. setAdapter runs in
                // both cases.
                if (adapter == null) {
                    adapter = new ChoseSchoolAdapter(ChoseSchoolActivity.this, resultRegisterChoseInfoBean.getData());
                } else {
                    adapter.notifyDataSetChanged();
                }
                lv_chose_school.setAdapter(adapter);
            }

        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // While a request is pending this flag is false, so taps are ignored and at most one
        // request runs at a time.
        if (itemClickable) {

            // All flags are cleared and then the tapped row is set, which keeps a single
            // selection. For example, tapping row 2 after row 0 gives [false, false, true].
            for (int i = 0; i < isShows.size(); i++) {
                isShows.set(i, false);
            }
            isShows.set(position, true);
            adapter.notifyDataSetChanged();

            // Both values go into Constant before the request, because choseCollege reads the unit
            // code from there.
            Constant.registerSchool = resultRegisterChoseInfoBean.getData().getList().get(position).getCOLLEGENAME();

            Constant.registerSchoolUnitCode = resultRegisterChoseInfoBean.getData().getList().get(position).getUNITCODE();

            choseCollege();
        }

    }

    private void choseCollege() {

        // This is cleared before posting. Each branch of the callback below sets it back to true.
        itemClickable = false;

        RequestParams myRequestParams = new RequestParams();
        myRequestParams.put("unitcode", Constant.registerSchoolUnitCode);

        HttpUtil.post("https://www.campus-register.example/app/appSchooldata", myRequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {

                    // The body is decoded as UTF-8. The catch below covers only the checked
                    // encoding exception.
                    String responseString = new String(responseBody, "UTF-8");

                    String code = JsonUtil.parseOne(responseString, "code");

                    // Only a code of "0000" leads on. In that case the whole body is parsed into
                    // the same bean type this screen received and is passed to the college screen.
                    if ("0000".equals(code)) {

                        ResultRegisterChoseInfoBean myResultRegisterChoseInfoBean = JsonUtil.parse(responseString, ResultRegisterChoseInfoBean.class);

                        Intent intent = new Intent(ChoseSchoolActivity.this, ChoseCollegeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("resultRegisterChoseInfoBean", myResultRegisterChoseInfoBean);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        itemClickable = true;

                    } else {

                        // For any other code, the server's msg field is shown as a toast and the
                        // user stays on this list.
                        String msg = JsonUtil.parseOne(responseString, "msg");
                        ToastUtil.showShortToast(msg);

                        itemClickable = true;

                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    itemClickable = true;
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // A connection or HTTP failure shows a fixed message and allows taps again.
                ToastUtil.showShortToast("连接服务器失败");
                itemClickable = true;

            }
        });

    }

    /**
     * Row text comes from the data passed in, and the check marks come from the outer isShows
     * list. Because getItem and getItemId return fixed values, selection works only through the
     * position.
     */
    class ChoseSchoolAdapter extends BaseAdapter {

        private Context context;
        private ResultRegisterChoseInfoBean.Data data;

        public ChoseSchoolAdapter(Context context, ResultRegisterChoseInfoBean.Data data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.getList().size();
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

            ViewHolder viewHolder;

            // A new row is inflated only when there is no recycled view. Its child views are
            // cached in a ViewHolder tag, so later calls skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(this.context, R.layout.item_register_choseinfo, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_item_register_chose = (TextView) convertView.findViewById(R.id.tv_item_register_chose);
                viewHolder.iv_item_register_chose = (ImageView) convertView.findViewById(R.id.iv_item_register_chose);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tv_item_register_chose.setText(this.data.getList().get(position).getCOLLEGENAME());

            // The visibility is set in both branches because recycled rows keep their previous
            // state.
            if (isShows.get(position)) {
                viewHolder.iv_item_register_chose.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_item_register_chose.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView tv_item_register_chose;
            ImageView iv_item_register_chose;
        }

    }

}
