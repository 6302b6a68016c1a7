/*
 * Shows the subjects passed in through the Intent, marks the tapped one, and stores its name and
 * id in Constant. It then either posts the id to fetch classes and opens ChoseClassActivity, or
 * closes the earlier selection screens and flags registration as complete. onCreate runs initView,
 * initListener and initData in that order, and the handler then chooses between the no-data text
 * and the list. The isShows flags are written by onItemClick and read by the adapter per row. The
 * itemClickable flag blocks taps while the class request is pending.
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
import com.evnoren.android.app.mhqc.bean.ResultRegisterChoseClassBean;
import com.evnoren.android.app.mhqc.bean.ResultRegisterChoseSubjectBean;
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
 * @描述：专业
 *       </p>
 */

public class ChoseSubjectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    //当前activity出栈管理
    public static ChoseSubjectActivity instance = null;

    //返回按钮
    private RelativeLayout rl_chose_subject_back;
    //专业列表
    private ListView lv_chose_subject;
    //适配器
    private ChoseSubjectAdapter adapter;
    //专业数据
    private ResultRegisterChoseSubjectBean resultRegisterChoseSubjectBean;
    //标记专业是否被选中
    private List<Boolean> isShows = new ArrayList<>();
    //标识是否可以进行列表点击
    private boolean itemClickable = true;
    //无数据文本提示
    private TextView tv_chose_subject_none;
    //数据加载
    private LinearLayout ll_chose_subject_load;

    /**
     * Views must be bound before listeners are attached and before the handler shows or hides
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_subject);
        initView();
        initListener();
        initData();

    }

    private void initData() {

        // The key must match the one the starting screen puts in its bundle. If it does not, the
        // extra is null.
        resultRegisterChoseSubjectBean = (ResultRegisterChoseSubjectBean) getIntent().getSerializableExtra("resultRegisterChoseSubjectBean");

        // One false flag is added per subject so that positions line up with the list. A null data
        // object or a null list leaves isShows empty.
        if (resultRegisterChoseSubjectBean.getData() != null && resultRegisterChoseSubjectBean.getData().getList() != null) {
            for (int i = 0; i < resultRegisterChoseSubjectBean.getData().getList().size(); i++) {
                isShows.add(false);
            }
        }

        // The list is set up when the main-thread handler processes this message, after onCreate
        // returns.
        handler.sendEmptyMessage(0);

    }

    private void initListener() {
        rl_chose_subject_back.setOnClickListener(this);

        lv_chose_subject.setOnItemClickListener(this);

    }

    private void initView() {
        // Stored statically so that other screens in the registration flow can reach and close
        // this activity.
        instance = this;

        rl_chose_subject_back = (RelativeLayout) findViewById(R.id.rl_chose_subject_back);

        lv_chose_subject = (ListView) findViewById(R.id.lv_chose_subject);

        tv_chose_subject_none = (TextView) findViewById(R.id.tv_chose_subject_none);

        ll_chose_subject_load = (LinearLayout) findViewById(R.id.ll_chose_subject_load);
    }


    @Override
    public void onClick(View v) {
        // Only the back area has a click action, and tapping it closes just this screen.
        switch (v.getId()) {
            case R.id.rl_chose_subject_back:
                this.finish();
                break;
        }
    }

    /**
     * msg.what is not checked. A null data object, a null list and a zero-size list all show only
     * the no-data text. The loading layout is hidden in every branch. For example, with 5 subjects
     * the list appears with 5 rows.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (resultRegisterChoseSubjectBean.getData() == null) {
                lv_chose_subject.setVisibility(View.GONE);
                ll_chose_subject_load.setVisibility(View.GONE);
                tv_chose_subject_none.setVisibility(View.VISIBLE);
            } else if (resultRegisterChoseSubjectBean.getData().getList() == null) {
                lv_chose_subject.setVisibility(View.GONE);
                ll_chose_subject_load.setVisibility(View.GONE);
                tv_chose_subject_none.setVisibility(View.VISIBLE);
            } else if (resultRegisterChoseSubjectBean.getData().getList().size() == 0) {
                lv_chose_subject.setVisibility(View.GONE);
                ll_chose_subject_load.setVisibility(View.GONE);
                tv_chose_subject_none.setVisibility(View.VISIBLE);
            } else {
                lv_chose_subject.setVisibility(View.VISIBLE);
                ll_chose_subject_load.setVisibility(View.GONE);
                tv_chose_subject_none.setVisibility(View.GONE);

                // The adapter is built on the first message only. Later messages refresh the
                // existing one, and setAdapter runs either way.
                if (adapter == null) {
                    adapter = new ChoseSubjectAdapter(ChoseSubjectActivity.this, resultRegisterChoseSubjectBean.getData());
                } else {
                    adapter.notifyDataSetChanged();
                }
                lv_chose_subject.setAdapter(adapter);
            }

        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps are ignored while choseClass is waiting for the server.
        if (itemClickable) {
            // All flags are cleared and then the tapped one is set, so exactly one row shows the
            // check mark. For example, tapping row 1 gives [false, true, false] for three
            // subjects.
            for (int i = 0; i < isShows.size(); i++) {
                isShows.set(i, false);
            }
            isShows.set(position, true);
            adapter.notifyDataSetChanged();

            // The name and id are stored before the branch below, so choseClass and later screens
            // can read them from Constant.
            Constant.registerSubject = resultRegisterChoseSubjectBean.getData().getList().get(position).getSUBJECTNAME();

            Constant.registerSubjectUniCode = resultRegisterChoseSubjectBean.getData().getList().get(position).getSUBJECTID();

            //注册类型为|1|时继续选择班级，否则注册选择完成
            if ("|1|".equals(Constant.registerType)) {

                choseClass();

            } else {

                // Both earlier screens are closed through their static instances if they were set.
                // Together with finish() below, this returns past the whole selection flow.
                if (ChoseSchoolActivity.instance != null) {
                    ChoseSchoolActivity.instance.finish();
                }

                if (ChoseCollegeActivity.instance != null) {
                    ChoseCollegeActivity.instance.finish();
                }

                // This is set before finishing so that code reading Constant after the flow can
                // tell that the selection has ended.
                Constant.isRegisterComplete = true;

                finish();

            }

        }

    }

    private void choseClass() {

        // This is cleared before posting, and every path of the callback sets it true again.
        // Without that, the list would stay unresponsive after an error.
        itemClickable = false;

        RequestParams myRequestParams = new RequestParams();
        myRequestParams.put("subjectid", Constant.registerSubjectUniCode);

        HttpUtil.post("https://www.campus-register.example/app/appClassdata", myRequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {

                    // The body is decoded as UTF-8. Only the checked encoding exception is caught
                    // below.
                    String respnseString = new String(responseBody, "UTF-8");

                    String code = JsonUtil.parseOne(respnseString, "code");

                    // Only a code of "0000" continues. The full body is then parsed into the class
                    // bean and handed to ChoseClassActivity under the key
                    // resultRegisterChoseClassBean.
                    if ("0000".equals(code)) {

                        ResultRegisterChoseClassBean myResultRegisterChoseClassBean = JsonUtil.parse(respnseString, ResultRegisterChoseClassBean.class);

                        Intent intent = new Intent(ChoseSubjectActivity.this, ChoseClassActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("resultRegisterChoseClassBean", myResultRegisterChoseClassBean);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        itemClickable = true;

                    } else {

                        // For other codes the server's msg text is shown, and the user can pick
                        // another subject.
                        String msg = JsonUtil.parseOne(respnseString, "msg");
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

                // A failed connection or an HTTP error status shows a fixed toast and re-enables
                // the list.
                ToastUtil.showShortToast("连接服务器失败");

                itemClickable = true;

            }
        });

    }

    /**
     * Row names come from the passed data, and the check state comes from the activity's isShows
     * list. getItem and getItemId return constants, so onItemClick relies on the position alone.
     */
    class ChoseSubjectAdapter extends BaseAdapter {

        private Context context;
        private ResultRegisterChoseSubjectBean.Data data;

        public ChoseSubjectAdapter(Context context, ResultRegisterChoseSubjectBean.Data data) {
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

            // Rows are inflated only when none is available for reuse. The ViewHolder tag saves
            // the child lookups on reused rows.
            if (convertView == null) {
                convertView = View.inflate(this.context, R.layout.item_register_choseinfo, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_item_register_chose = (TextView) convertView.findViewById(R.id.tv_item_register_chose);
                viewHolder.iv_item_register_chose = (ImageView) convertView.findViewById(R.id.iv_item_register_chose);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tv_item_register_chose.setText(this.data.getList().get(position).getSUBJECTNAME());

            // Both visibility states are set explicitly because a reused row may still show the
            // previous row's check mark.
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
