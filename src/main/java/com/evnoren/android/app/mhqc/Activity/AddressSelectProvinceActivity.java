/*
 * First step of the picker: shows the province list, records the tapped province in
 * Constant.queryProvince and requests its cities. queryArea is the step shared by both levels. It
 * posts the type and parent area id. On a "0000" code it parses the whole reply into a
 * ResultQueryAreaBean and starts the given next Activity with it under "resultQueryAreaBean", the
 * key each step's onCreate reads. AreaAdapter draws both the province and city lists and takes
 * each row's check mark from a Boolean list the Activity owns.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultQueryAreaBean;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * 选择省 (省市区选择第一步)
 */
public class AddressSelectProvinceActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static AddressSelectProvinceActivity instance;
	private AreaAdapter adapter;
	/**
	 * Parallel to the data list and handed to the adapter by reference, so changing a flag here
	 * and calling notifyDataSetChanged redraws the check marks.
	 */
	private List<Boolean> isShows = new ArrayList<>();
	private ResultQueryAreaBean resultQueryAreaBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_address_select_province);
		resultQueryAreaBean = (ResultQueryAreaBean) getIntent().getSerializableExtra("resultQueryAreaBean");
		for (int i = 0; i < resultQueryAreaBean.getData().size(); i++) {
			isShows.add(false);
		}
		adapter = new AreaAdapter(this, resultQueryAreaBean.getData(), isShows);
		ListView lv_address_selectprovince = (ListView) findViewById(R.id.lv_address_selectprovince);
		lv_address_selectprovince.setAdapter(adapter);
		lv_address_selectprovince.setOnItemClickListener(this);
		findViewById(R.id.tv_address_selectprovince_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		// Only the tapped row becomes true; every other row is cleared.
		for (int i = 0; i < isShows.size(); i++) {
			isShows.set(i, i == position);
		}
		adapter.notifyDataSetChanged();
		ResultQueryAreaBean.Data data = resultQueryAreaBean.getData().get(position);
		Constant.queryProvince = data.getAreaname();
		// Type "2" requests the cities under this province; the city step is started later from
		// the response callback.
		queryArea(this, "2", data.getAreaid(), AddressSelectCityActivity.class);
	}

	/**
	 * 查询下一级地区 (type 2 市, 3 区), 然后打开下一步
	 */
	static void queryArea(final Activity activity, String type, String areaid, final Class<?> next) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("areaid", areaid);
		// The request runs asynchronously and this Activity stays open, so pressing back in the
		// next step returns to this list.
		HttpUtil.post("https://www.shop-app.example/mhapp/appQryArea", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body is decoded as UTF-8 before the JSON is read; an encoding exception
					// is only printed, and the user stays on the current step.
					String result = new String(responseBody, "UTF-8");
					// Any code other than "0000" shows the server's msg text as a toast and opens
					// no step.
					if ("0000".equals(JsonUtil.parseOne(result, "code"))) {
						Intent intent = new Intent(activity, next);
						// ResultQueryAreaBean and its Data are Serializable, which is what lets
						// the parsed list travel as an Intent extra.
						intent.putExtra("resultQueryAreaBean", JsonUtil.parse(result, ResultQueryAreaBean.class));
						activity.startActivity(intent);
					} else {
						ToastUtil.showShortToast(JsonUtil.parseOne(result, "msg"));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a network or HTTP failure a toast says the server could not be reached, and
				// nothing else changes.
				ToastUtil.showShortToast("连接服务器失败");
			}
		});
	}

	/**
	 * 地区列表 (省、市两步共用), 选中项显示对勾
	 */
	static class AreaAdapter extends BaseAdapter {
		private Context context;
		/**
		 * The caller's own list, not a copy, so the adapter always shows what the Activity holds.
		 */
		private List<ResultQueryAreaBean.Data> data;
		/**
		 * Indexed with the same position as data, so it must be at least as long as data or
		 * getView fails.
		 */
		private List<Boolean> isShows;

		AreaAdapter(Context context, List<ResultQueryAreaBean.Data> data, List<Boolean> isShows) {
			this.context = context;
			this.data = data;
			this.isShows = isShows;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int i) {
			// The Activities never ask the adapter for items; they read the tapped row from their
			// own data list by position.
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			// Reuses the recycled row view when one is given and inflates a new row only when
			// convertView is null.
			View view = convertView == null ? View.inflate(context, R.layout.item_address_chosearea, null) : convertView;
			((TextView) view.findViewById(R.id.tv_item_chose_area)).setText(data.get(i).getAreaname());
			((ImageView) view.findViewById(R.id.iv_item_chose_area)).setVisibility(isShows.get(i) ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
