/*
 * Shows the classes handed over by the previous registration screen and, once the user taps one,
 * records it as the registration result. onCreate runs initView, initListener, then initData.
 * initData reads the class bean from the launching intent, adds one false flag to isShows per
 * class, and posts a message. The handler then shows either the empty view or the list. isShows is
 * shared by the activity and its adapter. A tap stores the class name and id in Constant, closes
 * the school, college and subject screens through their static instance fields, sets
 * isRegisterComplete and finishes this screen.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultRegisterChoseClassBean;
import com.evnoren.android.app.mhqc.global.Constant;

import java.util.ArrayList;
import java.util.List;

public class ChoseClassActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private RelativeLayout rl_chose_class_back;
	private ListView lv_chose_class;
	private TextView tv_chose_class_none;
	private LinearLayout ll_chose_class_load;
	private ResultRegisterChoseClassBean registerChoseClassBean;
	/**
	 * The adapter reads this list by row position, so it must hold exactly one entry per class in
	 * the data list.
	 */
	private List<Boolean> isShows = new ArrayList<Boolean>();  //记录listview的item是否要显示对勾
	private ChoseClassAdapter adapter;
	/**
	 * Set to the newest instance in initView and not cleared when this screen finishes.
	 */
	public static ChoseClassActivity instance = null;

	/**
	 * Created on the main thread, so the view changes below run there; the message's what value is
	 * not read.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A null data object, a null list and an empty list all lead to the same screen: the
			// empty text is shown and the list is hidden.
			if(registerChoseClassBean.getData() == null){
				lv_chose_class.setVisibility(View.GONE);
				ll_chose_class_load.setVisibility(View.GONE);
				tv_chose_class_none.setVisibility(View.VISIBLE);
			}else if(registerChoseClassBean.getData().getList() == null){
				lv_chose_class.setVisibility(View.GONE);
				ll_chose_class_load.setVisibility(View.GONE);
				tv_chose_class_none.setVisibility(View.VISIBLE);
			}else if(registerChoseClassBean.getData().getList().size() == 0){
				lv_chose_class.setVisibility(View.GONE);
				ll_chose_class_load.setVisibility(View.GONE);
				tv_chose_class_none.setVisibility(View.VISIBLE);
			}else{
				lv_chose_class.setVisibility(View.VISIBLE);
				ll_chose_class_load.setVisibility(View.GONE);
				tv_chose_class_none.setVisibility(View.GONE);

				// The adapter keeps a reference to the data object, so it is built only once; any
				// later message just refreshes it.
				if(adapter == null){
					adapter = new ChoseClassAdapter(ChoseClassActivity.this, registerChoseClassBean.getData());
				}else{
					adapter.notifyDataSetChanged();
				}
				lv_chose_class.setAdapter(adapter);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_class);
		initView();
		initListener();
		initData();
	}

	private void initData() {
		// If the extra is absent, the cast yields null and the getData call on the next line
		// throws.
		registerChoseClassBean = (ResultRegisterChoseClassBean)getIntent().getSerializableExtra("resultRegisterChoseClassBean");

		// missing data or list is shown as the empty view by the handler
		if(registerChoseClassBean.getData() != null && registerChoseClassBean.getData().getList() != null){
			for(int i=0; i<registerChoseClassBean.getData().getList().size(); i++){
				isShows.add(false);
			}
		}
		// The message is queued on the main looper, so the view switch runs after onCreate has
		// returned.
		handler.sendEmptyMessage(0);
	}

	private void initListener() {
		rl_chose_class_back.setOnClickListener(this);
		lv_chose_class.setOnItemClickListener(this);
	}

	private void initView() {
		instance = this;
		rl_chose_class_back = (RelativeLayout)findViewById(R.id.rl_chose_class_back);
		lv_chose_class = (ListView)findViewById(R.id.lv_chose_class);
		tv_chose_class_none = (TextView)findViewById(R.id.tv_chose_class_none);
		ll_chose_class_load = (LinearLayout)findViewById(R.id.ll_chose_class_load);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_chose_class_back:
				ChoseClassActivity.this.finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every flag is cleared before the tapped row's flag is set, so only one check mark shows.
		// For example, tapping row 2 after row 0 leaves only index 2 true.
		for(int i=0; i<isShows.size(); i++){
			isShows.set(i, false);
		}
		isShows.set(position, true);
		adapter.notifyDataSetChanged();
		Constant.registerClass = registerChoseClassBean.getData().getList().get(position).getCLASSNAME();
		Constant.registerClassUniCode = registerChoseClassBean.getData().getList().get(position).getCLASSID();

		// Each earlier screen is finished only if it has set its static field, which removes it
		// from the back stack.
		if(ChoseSchoolActivity.instance != null){
			ChoseSchoolActivity.instance.finish();
		}
		if(ChoseCollegeActivity.instance != null){
			ChoseCollegeActivity.instance.finish();
		}
		if(ChoseSubjectActivity.instance != null){
			ChoseSubjectActivity.instance.finish();
		}

		Constant.isRegisterComplete = true;
		ChoseClassActivity.this.finish();
	}

	/**
	 * Reads the enclosing activity's isShows for each row, so rows are only correct while that
	 * list matches data's list in length.
	 */
	class ChoseClassAdapter extends BaseAdapter{
		private Context context;
		private ResultRegisterChoseClassBean.Data data;

		public ChoseClassAdapter(Context context,ResultRegisterChoseClassBean.Data data) {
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
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a new
			// row is inflated.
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

			viewHolder.tv_item_register_chose.setText(data.getList().get(position).getCLASSNAME());
			// Visibility is set in both branches because a recycled row still shows the state from
			// its previous position.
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
