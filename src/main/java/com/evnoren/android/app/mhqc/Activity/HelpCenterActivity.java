/*
 * Shows a list of help topics fetched from the server and opens a chosen topic in a web-page
 * screen. onCreate binds the views, starts queryQuestion and then attaches listeners. The network
 * callback stores the parsed ResultHelpCenterBean in a field and sends an empty message to the
 * handler. The handler hides the loading area and shows either the list or the "none" text. The
 * adapter and onItemClick read the same bean's data list, so a clicked position matches its row. A
 * separate row opens the phone dialer for customer service.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultHelpCenterBean;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class HelpCenterActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RelativeLayout rl_helpcenter_back;
    private ListView lv_helpcenter;
    private TextView tv_help_center_none;
    private LinearLayout ll_help_center_load;
    private LinearLayout ll_call_service;
    private ResultHelpCenterBean resultHelpCenterBean;
    private HelpCenterAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        initView();
        initData();
        initListener();
    }

    private void initData() {
        // The request is asynchronous, so initListener runs before any result arrives.
        queryQuestion();
    }

    /**
     * 1.查询列表
     */
    private void queryQuestion() {
        //执行网络请求
        HttpUtil.post("https://www.service.example/mhapp/apphelp",new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //获取json，解析json
                try {
                    String result = new String(responseBody,"UTF-8");

                    String code = JsonUtil.parseOne(result, "code");

                    // Only a "0000" code parses the full bean. On any other code the field keeps
                    // its old value, which on first load is null, so the handler shows the empty
                    // text.
                    if("0000".equals(code)){  //请求成功
                        resultHelpCenterBean = JsonUtil.parse(result, ResultHelpCenterBean.class);

                        // This branch, the failure branch and onFailure each send message 0, so
                        // the handler replaces the loading area with either the list or the empty
                        // text.
                        handler.sendEmptyMessage(0);
                    }else{  //失败，输出提示框
                        String msg =JsonUtil.parseOne(result, "msg");;
                        ToastUtil.showShortToast(msg);

                        handler.sendEmptyMessage(0);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                //连接失败，输出提示信息
                ToastUtil.showShortToast("连接服务器失败");
                // Replaces the empty-state text with a load-failure message before the handler
                // makes that text visible.
                tv_help_center_none.setText("加载失败");
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * The handler is created while the activity is being constructed on the main thread, so
     * handleMessage runs there and may change views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null bean, null data and an empty list all lead to the same state: the list and
            // loader are hidden and the empty text is shown.
            if(resultHelpCenterBean==null){
                lv_helpcenter.setVisibility(View.GONE);
                ll_help_center_load.setVisibility(View.GONE);
                tv_help_center_none.setVisibility(View.VISIBLE);
            }else if(resultHelpCenterBean.getData()==null){
                lv_helpcenter.setVisibility(View.GONE);
                ll_help_center_load.setVisibility(View.GONE);
                tv_help_center_none.setVisibility(View.VISIBLE);
            }else if(resultHelpCenterBean.getData().size()==0){
                lv_helpcenter.setVisibility(View.GONE);
                ll_help_center_load.setVisibility(View.GONE);
                tv_help_center_none.setVisibility(View.VISIBLE);
            }else{
                lv_helpcenter.setVisibility(View.VISIBLE);
                ll_help_center_load.setVisibility(View.GONE);
                tv_help_center_none.setVisibility(View.GONE);

                // The adapter is created once with the bean's current list. Later messages only
                // refresh it through notifyDataSetChanged.
                if(adapter==null){
                    adapter = new HelpCenterAdapter(HelpCenterActivity.this,resultHelpCenterBean.getData());
                    lv_helpcenter.setAdapter(adapter);
                }else{
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void initListener() {
        rl_helpcenter_back.setOnClickListener(this);
        lv_helpcenter.setOnItemClickListener(this);
        ll_call_service.setOnClickListener(this);
    }

    private void initView() {
        rl_helpcenter_back = (RelativeLayout)findViewById(R.id.rl_helpcenter_back);
        lv_helpcenter = (ListView)findViewById(R.id.lv_helpcenter);
        tv_help_center_none = (TextView)findViewById(R.id.tv_help_center_none);
        ll_help_center_load = (LinearLayout)findViewById(R.id.ll_help_center_load);
        ll_call_service = (LinearLayout)findViewById(R.id.ll_call_service);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_helpcenter_back:
                finish();
                break;
            case R.id.ll_call_service:
                Intent intent;
                // ACTION_DIAL opens the dialer with the number already filled in and leaves
                // placing the call to the user, so no call permission is needed.
                intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:4001234567");
                intent.setData(data);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(HelpCenterActivity.this,HelpCenterDetailActivity.class);
        // The item's path from the server is appended to a fixed base address.
        // HelpCenterDetailActivity reads the result from the "url" extra.
        intent.putExtra("url", "https://www.service.example/mhapp/"+resultHelpCenterBean.getData().get(position).getPath());
        startActivity(intent);
    }

    /*
    列表的适配器
     */
    private class HelpCenterAdapter extends BaseAdapter{
        private Context context;
        List<ResultHelpCenterBean.Data> datas;

        public HelpCenterAdapter(Context context,  List<ResultHelpCenterBean.Data> datas) {
            this.context = context;
            this.datas = datas;
        }

        @Override
        public int getCount() {
            // The row count follows the list size. onItemClick reads the bean directly, so the
            // null from getItem and the 0 from getItemId are not used by this screen.
            return datas.size();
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
            // A row view is inflated only when no recycled view is supplied. A ViewHolder is
            // stored in its tag so that reused rows skip findViewById.
            if(convertView==null){
                convertView = View.inflate(context, R.layout.item_helpcenter,null);
                viewHolder = new ViewHolder();
                viewHolder.tv_item_helpcenter = (TextView)convertView.findViewById(R.id.tv_item_helpcenter);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            viewHolder.tv_item_helpcenter.setText(datas.get(position).getTitle());
            return convertView;
        }

        class ViewHolder{
            TextView tv_item_helpcenter;
        }
    }
}
