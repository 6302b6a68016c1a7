/*
 * Lists the logged-in user's saved addresses, deletes one after a long press and a confirm dialog,
 * and opens AddressAddUpdateActivity to add one. When started with "confirmorder" true, a tapped
 * address is returned to the caller. queryAddress and removeAddress update the shared addresses
 * list, and both finish by posting to the handler, which switches between the empty text and the
 * list and creates or refreshes the adapter. queryAddress runs from onCreate and again in every
 * onResume, so the list is reloaded each time the screen returns to the front.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.adapter.AddressAdapter;
import com.evnoren.android.app.mhqc.bean.ResultAddressBean;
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
 * 个人中心地址管理
 */
public class AddressActivity extends Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    private RelativeLayout rl_address_back;
    /**
     * Used only to launch the add screen; no result is read here, and the list is refreshed
     * through onResume instead.
     */
    private final int REQUEST_CODE = 1;
    private Button btn_address_add;
    private ListView lv_address;
    private TextView tv_no_address;
    private LinearLayout ll_address_load;
    /**
     * The adapter is built once over this list, so it is always cleared and refilled or removed
     * from in place, never reassigned.
     */
    private List<ResultAddressBean.Address> addresses = new ArrayList<>();
    private AddressAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        initView();
        initListener();
        initDatas();

    }

    private void initDatas() {
        queryAddress();
    }

    /**
     * 查询地址列表
     */
    private void queryAddress() {
        RequestParams params = new RequestParams();
        String userId = StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key");
        params.put("userid", userId);
        HttpUtil.post("https://www.app-server.example/app/appUserAdress", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(json, "code");
                    String msg = JsonUtil.parseOne(json, "msg");
                    // "0000" is the only success code; on any other code the server msg is shown
                    // and the handler still runs to hide the loading view over the unchanged list.
                    if ("0000".equals(code)) {
                        ResultAddressBean resultAddressBean = JsonUtil.parse(json, ResultAddressBean.class);
                        addresses.clear();
                        addresses.addAll(resultAddressBean.getData());
                        handler.sendEmptyMessage(0);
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
                // If the list is still empty, the handler shows this failure text in place of the
                // no-address message.
                tv_no_address.setText("加载失败");
                handler.sendEmptyMessage(0);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (addresses == null || addresses.size() == 0) {
                tv_no_address.setVisibility(View.VISIBLE);
                ll_address_load.setVisibility(View.GONE);
                lv_address.setVisibility(View.GONE);
            } else {
                tv_no_address.setVisibility(View.GONE);
                ll_address_load.setVisibility(View.GONE);
                lv_address.setVisibility(View.VISIBLE);
                // The first non-empty result creates the adapter; later ones only notify it, since
                // the adapter reads the same list object.
                if (adapter == null) {
                    adapter = new AddressAdapter(AddressActivity.this, addresses);
                } else {
                    adapter.notifyDataSetChanged();
                }
                lv_address.setAdapter(adapter);
            }
        }
    };

    private void initListener() {
        rl_address_back.setOnClickListener(this);
        btn_address_add.setOnClickListener(this);
        lv_address.setOnItemLongClickListener(this);
        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing unless the caller asked for a pick through "confirmorder"; the
                // chosen address comes back in a Bundle under "bundle" with key "address".
                if (getIntent().getBooleanExtra("confirmorder", false)) {
                    Intent intent = new Intent(AddressActivity.this, ConfirmOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("address", (Serializable) addresses.get(position));
                    intent.putExtra("bundle", bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void initView() {
        rl_address_back = findViewById(R.id.rl_address_back);
        btn_address_add = findViewById(R.id.btn_address_add);
        lv_address = findViewById(R.id.iv_address);
        tv_no_address = findViewById(R.id.tv_no_address);
        ll_address_load = findViewById(R.id.ll_address_load);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_address_back:
                finish();
                break;
            case R.id.btn_address_add:
                Intent intent = new Intent(this, AddressAddUpdateActivity.class);
                intent.putExtra("msg", "0");
                // The new address appears because onResume re-queries after the add screen closes.
                startActivityForResult(intent, REQUEST_CODE);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
        new IOSAlertDialog(this).builder()
                .setTitle("提示")
                .setMsg("确定要删除这个地址?")
                .setPositiveButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeAddress(position);
                    }
                })
                .setNegativeButton("否", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消
                    }
                })
                .show();
        // Returning true consumes the long press, so the item click listener does not also fire
        // for it.
        return true;
    }

    /**
     * 移除地址
     *
     * @param position
     */
    private void removeAddress(final int position) {
        RequestParams params = new RequestParams();
        // The id is read at the captured position when the request is built; on success the same
        // index is removed locally instead of reloading the whole list.
        params.put("id", addresses.get(position).getId());
        HttpUtil.post("https://www.app-server.example/app/appCanCelUserAdress", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(json, "code");
                    String msg = JsonUtil.parseOne(json, "msg");
                    if ("0000".equals(code)) {

                        addresses.remove(position);
                        handler.sendEmptyMessage(0);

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

    @Override
    protected void onResume() {
        super.onResume();
        queryAddress();
    }
}
