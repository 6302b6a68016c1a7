/*
 * Second step of the province, city and district picker. It shows the city list passed in as a
 * serialized extra and marks the tapped city with a check. It then stores the city name in the
 * shared Constant.queryCity and asks the server for that city's districts before opening the
 * district step. The list rows and the request come from the province step's AreaAdapter and
 * queryArea, so both steps draw and behave alike.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultQueryAreaBean;
import com.evnoren.android.app.mhqc.global.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择市 (省市区选择第二步)
 */
public class AddressSelectCityActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Static reference to the most recently created instance, set in onCreate, so other screens
	 * can reach this step.
	 */
	public static AddressSelectCityActivity instance;
	private AddressSelectProvinceActivity.AreaAdapter adapter;
	/**
	 * One flag per city, in the same order as the data list; the adapter reads the same list
	 * object to decide where the check mark shows.
	 */
	private List<Boolean> isShows = new ArrayList<>();
	private ResultQueryAreaBean resultQueryAreaBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_address_select_city);
		resultQueryAreaBean = (ResultQueryAreaBean) getIntent().getSerializableExtra("resultQueryAreaBean");
		// Every flag starts false, so no row is checked until the user taps one.
		for (int i = 0; i < resultQueryAreaBean.getData().size(); i++) {
			isShows.add(false);
		}
		adapter = new AddressSelectProvinceActivity.AreaAdapter(this, resultQueryAreaBean.getData(), isShows);
		ListView lv_address_selectcity = (ListView) findViewById(R.id.lv_address_selectcity);
		lv_address_selectcity.setAdapter(adapter);
		lv_address_selectcity.setOnItemClickListener(this);
		findViewById(R.id.tv_address_selectcity_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		// Single selection: tapping position 2 of four rows leaves the flags as false, false,
		// true, false.
		for (int i = 0; i < isShows.size(); i++) {
			isShows.set(i, i == position);
		}
		adapter.notifyDataSetChanged();
		ResultQueryAreaBean.Data data = resultQueryAreaBean.getData().get(position);
		Constant.queryCity = data.getAreaname();
		// Type "3" asks for the districts under the chosen city id; the district step opens only
		// from the response callback.
		AddressSelectProvinceActivity.queryArea(this, "3", data.getAreaid(), AddressSelectAreaActivity.class);
	}
}
