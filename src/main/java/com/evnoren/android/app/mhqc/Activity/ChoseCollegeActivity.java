/*
 * Shows the colleges handed over by the previous registration screen. A tap stores the chosen
 * college in Constant and requests that college's subjects from the server. onCreate runs
 * initView, initListener, then initData, which reads the college bean from the intent, adds one
 * false flag to isShows per college, and posts a message so the handler can choose between the
 * list and the empty view. On a tap, onItemClick marks the row and stores the college name and
 * unit code, then choseSubject posts the unit code. A "0000" reply opens ChoseSubjectActivity with
 * the parsed subject bean; any other code shows the server's msg text. itemClickable stops further
 * taps while a request is pending. The success, error-code, encoding-exception and failure
 * branches all set it back to true.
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
import com.evnoren.android.app.mhqc.bean.ResultRegisterChoseSubjectBean;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ChoseCollegeActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ResultRegisterChoseInfoBean resultRegisterChoseInfoBean;
	private RelativeLayout rl_chose_college_back;
	private ListView lv_chose_college;
	private TextView tv_chose_college_none;
	private LinearLayout ll_chose_college_load;
	/**
	 * The adapter looks up this list by row position, so it holds exactly one flag per college.
	 */
	private List<Boolean> isShows = new ArrayList<Boolean>();  //记录listview的item是否要显示对勾
	private ChoseCollegelAdapter adapter;
	/**
	 * ChoseClassActivity reads this field to finish this screen once a class is chosen; it is set
	 * in initView and never cleared.
	 */
	public static ChoseCollegeActivity instance = null;
	/**
	 * Set to false by choseSubject and back to true when the response is handled.
	 */
	private boolean itemClickable = true;

	/**
	 * Created on the main thread. A null data object, a null list and an empty list all show the
	 * empty text; otherwise the list appears and the loading view is hidden.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(resultRegisterChoseInfoBean.getData() == null){
				lv_chose_college.setVisibility(View.GONE);
				ll_chose_college_load.setVisibility(View.GONE);
				tv_chose_college_none.setVisibility(View.VISIBLE);
			}else if(resultRegisterChoseInfoBean.getData().getList() == null){
				lv_chose_college.setVisibility(View.GONE);
				ll_chose_college_load.setVisibility(View.GONE);
				tv_chose_college_none.setVisibility(View.VISIBLE);
			}else if(resultRegisterChoseInfoBean.getData().getList().size() == 0){
				lv_chose_college.setVisibility(View.GONE);
				ll_chose_college_load.setVisibility(View.GONE);
				tv_chose_college_none.setVisibility(View.VISIBLE);
			}else{
				lv_chose_college.setVisibility(View.VISIBLE);
				ll_chose_college_load.setVisibility(View.GONE);
				tv_chose_college_none.setVisibility(View.GONE);

				// The adapter keeps a reference to the data object, so later messages only refresh
				// it.
				if(adapter == null){
					adapter = new ChoseCollegelAdapter(ChoseCollegeActivity.this, resultRegisterChoseInfoBean.getData());
				}else{
					adapter.notifyDataSetChanged();
				}
				lv_chose_college.setAdapter(adapter);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_college);
		initView();
		initListener();
		initData();
	}

	private void initData() {
		// If the extra is missing, the cast gives null and the getData call below throws.
		resultRegisterChoseInfoBean = (ResultRegisterChoseInfoBean)getIntent().getSerializableExtra("resultRegisterChoseInfoBean");

		// missing data or list is shown as the empty view by the handler
		if(resultRegisterChoseInfoBean.getData() != null && resultRegisterChoseInfoBean.getData().getList() != null){
			for(int i=0; i<resultRegisterChoseInfoBean.getData().getList().size(); i++){
				isShows.add(false);
			}
		}
		// Queued on the main looper, so the views switch only after onCreate returns.
		handler.sendEmptyMessage(0);
	}

	private void initListener() {
		rl_chose_college_back.setOnClickListener(this);
		lv_chose_college.setOnItemClickListener(this);
	}

	private void initView() {
		instance = this;
		rl_chose_college_back = (RelativeLayout)findViewById(R.id.rl_chose_college_back);
		lv_chose_college = (ListView)findViewById(R.id.lv_chose_college);
		tv_chose_college_none = (TextView)findViewById(R.id.tv_chose_college_none);
		ll_chose_college_load = (LinearLayout)findViewById(R.id.ll_chose_college_load);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_chose_college_back:
				ChoseCollegeActivity.this.finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// While a request is pending, taps are ignored completely, including the check-mark
		// update.
		if(itemClickable){
			for(int i=0; i<isShows.size(); i++){
				isShows.set(i, false);
			}
			isShows.set(position, true);
			adapter.notifyDataSetChanged();
			// Stored before choseSubject runs, because the request reads its unit code from
			// Constant.registerCollegeUniCode.
			Constant.registerCollege = resultRegisterChoseInfoBean.getData().getList().get(position).getCOLLEGENAME();
			Constant.registerCollegeUniCode = resultRegisterChoseInfoBean.getData().getList().get(position).getUNITCODE();

			choseSubject();
		}
	}

	private void choseSubject(){
		// Cleared before the request is sent, so a second tap made during the round trip does
		// nothing.
		itemClickable = false;

		RequestParams params = new RequestParams();
		params.put("unitcode", Constant.registerCollegeUniCode);

		// The callbacks below, not this method, decide what happens next. This method returns as
		// soon as the request is queued.
		HttpUtil.post("https://www.server.example/app/appSubjectdata", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body is decoded as UTF-8 before the JSON code field is read. The checked
					// exception comes from the String constructor.
					String json = new String(responseBody,"UTF-8");
					String code = JsonUtil.parseOne(json, "code");
					// Only the code "0000" counts as success. Any other value, including a missing
					// one, goes to the msg toast.
					if("0000".equals(code)){
						ResultRegisterChoseSubjectBean myResultRegisterChoseSubjectBean = JsonUtil.parse(json, ResultRegisterChoseSubjectBean.class);

						Intent intent = new Intent(ChoseCollegeActivity.this,ChoseSubjectActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("resultRegisterChoseSubjectBean", myResultRegisterChoseSubjectBean);
						intent.putExtras(bundle);

						startActivity(intent);
						// Cleared again after the subject screen starts, so a different college
						// can be picked when the user comes back.
						itemClickable = true;
					}else{
						String msg = JsonUtil.parseOne(json, "msg");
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
				ToastUtil.showShortToast("连接服务器失败");
				// Re-enables taps so the user can try again after a network or HTTP failure.
				itemClickable = true;
			}
		});

	}
	/**
	 * Row text comes from data's list, and the check marks come from the enclosing activity's
	 * isShows.
	 */
	class ChoseCollegelAdapter extends BaseAdapter{
		private Context context;
		private ResultRegisterChoseInfoBean.Data data;

		public ChoseCollegelAdapter(Context context,ResultRegisterChoseInfoBean.Data data) {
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

			View view = null;
			ViewHolder viewHolder = null;
			// A new row is inflated only when there is no recycled view; a reused row gets its
			// ViewHolder back from the tag.
			if(convertView == null){
				view = View.inflate(context, R.layout.item_register_choseinfo, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_item_register_chose = (TextView)view.findViewById(R.id.tv_item_register_chose);
				viewHolder.iv_item_register_chose = (ImageView)view.findViewById(R.id.iv_item_register_chose);
				view.setTag(viewHolder);
			}
			else{
				view = convertView;
				viewHolder = (ViewHolder)view.getTag();
			}

			viewHolder.tv_item_register_chose.setText(data.getList().get(position).getCOLLEGENAME());
			// Both branches set visibility, so a recycled row never keeps the check mark from its
			// old position.
			if(isShows.get(position)){
				viewHolder.iv_item_register_chose.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_item_register_chose.setVisibility(View.GONE);
			}

			return view;
		}
		class ViewHolder{
			TextView tv_item_register_chose;
			ImageView iv_item_register_chose;
		}
	}
}
