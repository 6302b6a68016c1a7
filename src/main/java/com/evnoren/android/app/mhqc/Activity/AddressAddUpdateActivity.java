/*
 * Shows a form that creates a new delivery address or edits an existing one, depending on the
 * "msg" intent extra. In edit mode, initView fills the form from the passed address, splitting its
 * stored string on "-" into three area parts and the detail text. The area is picked through a
 * chain of selection screens started by choseProvince. The chosen province, city and area come
 * back through static fields in Constant, which onResume reads and then clears. Saving checks the
 * fields, joins the address as area-detail and posts it to the server. On success code "0000" it
 * hands the values back through setResult and finishes.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultAddressBean;
import com.evnoren.android.app.mhqc.bean.ResultQueryAreaBean;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.KeyboardUtil;
import com.evnoren.android.app.mhqc.util.RegexUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

/**
 * 收货地址添加/修改
 */
public class AddressAddUpdateActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rl_address_addupdate_back;
    private LinearLayout ll_address_area, ll_address_addupdate_default;
    private EditText et_address_receiver, et_address_phone, et_address_detailaddress;
    private TextView tv_address_area;
    private CheckBox cb_address_addupdate_default;
    private Button btn_address_addorupdate;
    /**
     * actionStatus holds the "msg" extra, where "1" loads an existing address and "0" saves as a
     * new one. position holds the "index" extra, which is only passed back as "index" in the
     * update result.
     */
    private String actionStatus, position;
    /**
     * Set only when actionStatus is "1". The save path changes this same object in place before
     * updateAddress sends it.
     */
    ResultAddressBean.Address address;

    private final int RESULT_CODE  =101;//添加成功 返回码
    private final int RESULT_CODE_UPDATE  =102;//修改成功 返回码
    private final int REQUEST_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add_update);
        initView();

        initListener();
    }

    private void initListener() {
        rl_address_addupdate_back.setOnClickListener(this);
        ll_address_area.setOnClickListener(this);
        ll_address_addupdate_default.setOnClickListener(this);
        btn_address_addorupdate.setOnClickListener(this);

        // 详细地址中不允许输入"-"，保存时用它作分隔符
        et_address_detailaddress.addTextChangedListener(new TextWatcher() {

            // tmp holds the text as it was before each change. Comparing against it ends the chain
            // of nested callbacks that setText below starts. Once the text is already filtered,
            // the recorded text equals the new text and nothing more happens.
            String tmp = "";
            String forbiddenChars = "-";
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Puts the cursor right after the inserted text. For example, typing one character
                // at index 3 gives start 3 and count 1, so the cursor moves to 4.
                et_address_detailaddress.setSelection(start + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tmp = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!str.equals(tmp)) {
                    // Builds a copy of the text that leaves out every character found in
                    // forbiddenChars.
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < str.length(); i++) {
                        if(forbiddenChars.indexOf(str.charAt(i)) < 0 ){
                            sb.append(str.charAt(i));
                        }
                    }
                    // Moves the cursor back by the number of characters removed, so it stays at
                    // the same spot in the remaining text. For example, "ab-c" with the cursor at
                    // 3 gives 3 - 4 + 3 = 2, which is just after "b".
                    int selection = et_address_detailaddress.getSelectionStart() - str.length() + sb.length();
                    tmp = sb.toString();
                    // setText fires this watcher again. The comparison with tmp above is what
                    // stops the repeat.
                    et_address_detailaddress.setText(tmp);
                    et_address_detailaddress.setSelection(selection);
                }
            }
        });

    }

    private void initView() {
        rl_address_addupdate_back = (RelativeLayout) findViewById(R.id.rl_address_addupdate_back);
        ll_address_area = (LinearLayout) findViewById(R.id.ll_address_area);
        ll_address_addupdate_default = (LinearLayout) findViewById(R.id.ll_address_addupdate_default);
        et_address_receiver = (EditText) findViewById(R.id.et_address_receiver);
        et_address_phone = (EditText) findViewById(R.id.et_address_phone);
        et_address_detailaddress = (EditText) findViewById(R.id.et_address_detailaddress);
        tv_address_area = (TextView) findViewById(R.id.tv_address_area);
        cb_address_addupdate_default = (CheckBox) findViewById(R.id.cb_address_addupdate_default);
        btn_address_addorupdate = (Button) findViewById(R.id.btn_address_addorupdate);

        actionStatus = getIntent().getStringExtra("msg");
        position = getIntent().getStringExtra("index");
        // The stored address has the form province-city-area-detail, as built by the save path in
        // onClick. Parts 0 to 2 become the area label and part 3 the detail text. The detail field
        // cannot hold "-" because of the watcher, so part 3 is the whole detail.
        if ("1".equals(actionStatus)) {
            address = (ResultAddressBean.Address) getIntent().getSerializableExtra("address");
            et_address_receiver.setText(address.getReceiver());
            et_address_phone.setText(address.getReceivertel());
            String[] split = address.getAddress().split("-");
            tv_address_area.setText(split[0] + "-" + split[1] + "-"+split[2]);
            et_address_detailaddress.setText(split[3]);
            // An isuse of "1" marks the default address and ticks the box; any other value leaves
            // it unticked.
            if ("1".equals(address.getIsuse())) {
                cb_address_addupdate_default.setChecked(true);
            } else {
                cb_address_addupdate_default.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.rl_address_addupdate_back:
                finish();
                break;

            //选择地区
            case R.id.ll_address_area:
                choseProvince();
                break;

            // Tapping anywhere on the default row flips the checkbox, the same as tapping the box
            // itself.
            case R.id.ll_address_addupdate_default:
                cb_address_addupdate_default.setChecked(!cb_address_addupdate_default.isChecked());
                break;
            case R.id.btn_address_addorupdate:
                String receiver = et_address_receiver.getText().toString();
                String phone = et_address_phone.getText().toString();
                String area = tv_address_area.getText().toString();
                String detailAddress = et_address_detailaddress.getText().toString();
                // Any empty field stops the save with a single "fill in everything" toast before
                // the phone or area checks run.
                if ("".equals(receiver) || "".equals(phone) || "".equals(area) || "".equals(detailAddress)) {
                    ToastUtil.showShortToast("请填写完整信息");
                } else {
                    //验证手机号
                    if(!RegexUtil.isPhoneNumber(phone)){
                        ToastUtil.showShortToast("请填写正确的手机号");
                        return;
                    }
                    // An area label that still reads "选择地区" counts as no area chosen.
                    if ("选择地区".equals(area)) {
                        ToastUtil.showShortToast("请选择地区");
                        return;
                    }
                    // "0" builds a fresh Address. Any other value edits the address loaded in
                    // initView, which keeps its id for updateAddress.
                    if ("0".equals(actionStatus)) {
                        ResultAddressBean.Address addAddress = new ResultAddressBean.Address();
                        if (cb_address_addupdate_default.isChecked()) {
                            addAddress.setIsuse("1");
                        }else{
                            addAddress.setIsuse("0");
                        }
                        addAddress.setReceiver(receiver);
                        addAddress.setReceivertel(phone);
                        // area already holds province-city-area, so the saved string has the four
                        // dash-separated parts that initView splits.
                        addAddress.setAddress(area+"-"+detailAddress);
                        addAddress(addAddress);
                    } else {
                        if (cb_address_addupdate_default.isChecked()) {
                            address.setIsuse("1");
                        }else{
                            address.setIsuse("0");
                        }
                        address.setReceiver(receiver);
                        address.setReceivertel(phone);
                        address.setAddress(area+"-"+detailAddress);
                        updateAddress(address);
                    }
                }
                break;
        }
    }

    //选择省市区
    private void choseProvince() {
        // The row stays unclickable while the area request is pending, so repeated taps start no
        // extra requests. Every callback path below makes it clickable again.
        ll_address_area.setClickable(false);
        RequestParams params = new RequestParams();
        params.put("type", "1");
        HttpUtil.post("https://www.shop-app.example/mhapp/appQryArea", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(result, "code");
                    String msg = JsonUtil.parseOne(result,"msg");
                    // "0000" means success. The whole response is parsed into ResultQueryAreaBean
                    // and handed to the province screen. The final pick comes back through
                    // Constant in onResume, not through an activity result.
                    if ("0000".equals(code)) {
                        ResultQueryAreaBean resultQueryAreaBean = JsonUtil.parse(result, ResultQueryAreaBean.class);
                        Intent intent = new Intent(AddressAddUpdateActivity.this, AddressSelectProvinceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("resultQueryAreaBean", resultQueryAreaBean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        ll_address_area.setClickable(true);
                    } else{
                        ToastUtil.showShortToast(msg);
                        ll_address_area.setClickable(true);
                    }


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    ll_address_area.setClickable(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.showShortToast("连接服务器失败");
                ll_address_area.setClickable(true);
            }
        });

    }

    //修改收货地址
    private void updateAddress(final ResultAddressBean.Address addressBean) {
        RequestParams params = new RequestParams();
        params.put("receiver", addressBean.getReceiver());
        params.put("receivertel", addressBean.getReceivertel());
        params.put("address", addressBean.getAddress());
        // useradressid tells the server which stored address to change; it comes from the id of
        // the address loaded in initView.
        params.put("useradressid", addressBean.getId());
        // userid is sent only when the address is marked as default. The isuse flag follows the
        // checkbox at the moment of sending.
        if (cb_address_addupdate_default.isChecked()) {
            params.put("userid", StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key"));
            params.put("isuse", "1");
        } else {
            params.put("isuse", "0");
        }

        HttpUtil.post("https://www.shop-app.example/mhapp/appUpdateUserAdress", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(result, "code");
                    String msg = JsonUtil.parseOne(result,"msg");
                    if ("0000".equals(code)) {
                        // The caller gets the saved values back as extras, plus the original
                        // "index", under result code 102.
                        Intent mIntent = new Intent();
                        mIntent.putExtra("name",addressBean.receiver);
                        mIntent.putExtra("phone",addressBean.getReceivertel());
                        mIntent.putExtra("address",addressBean.getAddress());
                        if (cb_address_addupdate_default.isChecked()) {
                            mIntent.putExtra("isuse","1");
                        }else{
                            mIntent.putExtra("isuse","0");
                        }
                        // position is whatever "index" extra the screen was opened with, so it may
                        // be null.
                        mIntent.putExtra("index",position);
                        setResult(RESULT_CODE_UPDATE,mIntent);
                        ToastUtil.showShortToast(msg);
                        finish();
                    }else{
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

    //添加收货地址
    private void addAddress(final ResultAddressBean.Address addressBean) {
        RequestParams params = new RequestParams();
        // userid comes from the stored "login_user_key" value and is always sent when adding.
        params.put("userid", StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key"));
        params.put("receiver", addressBean.getReceiver());
        params.put("receivertel", addressBean.getReceivertel());
        params.put("address", addressBean.getAddress());
        if (cb_address_addupdate_default.isChecked()) {
            params.put("isuse", "1");
        } else {
            params.put("isuse", "0");
        }

        HttpUtil.post("https://www.shop-app.example/mhapp/appAddUserAdress", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "UTF-8");
                    String code = JsonUtil.parseOne(result, "code");
                    String msg = JsonUtil.parseOne(result,"msg");
                    // The caller gets the new values back as extras under result code 101. On any
                    // other code the server's msg is shown and the form stays open.
                    if ("0000".equals(code)) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("name",addressBean.getReceiver());
                        mIntent.putExtra("phone",addressBean.getReceivertel());
                        mIntent.putExtra("address",addressBean.getAddress());
                        if (cb_address_addupdate_default.isChecked()) {
                            mIntent.putExtra("isuse","1");
                        }else{
                            mIntent.putExtra("isuse","0");
                        }
                        setResult(RESULT_CODE,mIntent);
                        ToastUtil.showShortToast(msg);
                        finish();
                    }else{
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

    /**
     * Runs on return from the selection screens. AddressSelectAreaActivity sets
     * isQueryAreaComplete after a pick. Province P, city C and area A become the label "P-C-A".
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Constant.isQueryAreaComplete) {
            tv_address_area.setText(Constant.queryProvince + "-" + Constant.queryCity + "-" + Constant.queryArea);
            // Clearing the shared values and the flag stops a later resume, such as returning from
            // another app, from applying the same pick again.
            Constant.queryProvince="";
            Constant.queryCity="";
            Constant.queryArea="";
            Constant.isQueryAreaComplete = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On each touch-down, KeyboardUtil decides from the focused view and the touch whether to
     * close the soft keyboard. The event is then dispatched as usual either way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (KeyboardUtil.isShouldHideKeyboard(v, ev)) {
                KeyboardUtil.hideKeyboard(v.getWindowToken(), this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
