/*
 * Builds the home tab from the login values saved through StoreUtil. Whether the user is a student
 * decides the label and target of the class shortcut and the notice type sent to the server.
 * Creating the view fires two independent requests, one for the notice title and one for the first
 * page of school books. Their replies fill the notice TextView (and the shared Constant.notice)
 * and the book ListView. Clicks on the search box, notice, school shortcut and class shortcut open
 * other screens, and a book row opens that book's detail.
 */
package com.evnoren.android.app.mhqc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.Activity.AddBookActivity;
import com.evnoren.android.app.mhqc.Activity.BookDetail1Activity;
import com.evnoren.android.app.mhqc.Activity.ClassActivity;
import com.evnoren.android.app.mhqc.Activity.NoticeDetailActivity;
import com.evnoren.android.app.mhqc.Activity.SearchActivity;
import com.evnoren.android.app.mhqc.Activity.SearchInputActivity;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.adapter.TeachingMaterialAdapter;
import com.evnoren.android.app.mhqc.bean.SearchBookBean;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.Json2MapUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * 首页: 搜索框、公告、本校教材、本班课程用书(学生)/我添加的教材(教师)、本校教材列表
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onCreateView and used as the Context for intents, StoreUtil reads and the adapter.
	 */
	private Activity mActivity;
	private TextView tv_home_notice, tv_home_none;
	private ListView lv_home_content;
	/**
	 * Filled only by getSchoolBooks and handed to the adapter, so a clicked row position indexes
	 * the same book here as on screen.
	 */
	private ArrayList<SearchBookBean> list = new ArrayList<>();
	private boolean isStudent;
	private String userid, unitcode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		mActivity = getActivity();
		// The login values are read once per view creation. A student is sent notice type 2;
		// anyone else is sent type 1.
		isStudent = StoreUtil.getBooleanValue(mActivity, "login_is_student_key");
		userid = StoreUtil.getStringValue(mActivity, "login_user_key");
		unitcode = StoreUtil.getStringValue(mActivity, "login_user_unitcode");
		tv_home_notice = (TextView) view.findViewById(R.id.tv_home_notice);
		tv_home_none = (TextView) view.findViewById(R.id.tv_home_none);
		lv_home_content = (ListView) view.findViewById(R.id.lv_home_content);
		TextView tv_home_class = (TextView) view.findViewById(R.id.tv_home_class);
		tv_home_class.setText(isStudent ? "本班课程用书" : "我添加的教材");
		tv_home_class.setOnClickListener(this);
		tv_home_notice.setOnClickListener(this);
		view.findViewById(R.id.tv_home_search).setOnClickListener(this);
		view.findViewById(R.id.tv_home_school).setOnClickListener(this);
		lv_home_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(mActivity, BookDetail1Activity.class);
				intent.putExtra("isFromSearch", true);
				intent.putExtra("bookid", list.get(position).getBOOKID());
				startActivity(intent);
			}
		});
		getNotice();
		getSchoolBooks();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_home_search://搜索
			startActivity(new Intent(mActivity, SearchInputActivity.class).putExtra("fromSearchFirst", true));
			break;
		case R.id.tv_home_notice://公告详情
			String notice = tv_home_notice.getText().toString();
			// The two placeholder texts set by getNotice are not real notices, so clicking them
			// does nothing.
			if (!"暂无公告".equals(notice) && !"公告加载失败".equals(notice)) {
				Intent intent = new Intent(mActivity, NoticeDetailActivity.class);
				// Students get type=2 plus their unitcode in the query string, while others get
				// only type=1. This matches the parameters getNotice sent.
				intent.putExtra("url", "https://www.bookstore.example/mhapp/appGetNoticeDetail?userid=" + userid + "&type="
						+ (isStudent ? "2&unitcode=" + unitcode : "1"));
				startActivity(intent);
			}
			break;
		case R.id.tv_home_school://本校教材
			startActivity(new Intent(mActivity, SearchActivity.class).putExtra("isSchool", true));
			break;
		case R.id.tv_home_class://学生: 本班课程用书; 教师: 我添加的教材
			// The same view leads students to their class books and teachers to the add-book
			// screen.
			startActivity(new Intent(mActivity, isStudent ? ClassActivity.class : AddBookActivity.class));
			break;
		}
	}

	/**
	 * 获取公告标题, 存入 Constant.notice (购物车页也显示它)
	 */
	private void getNotice() {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("type", isStudent ? "2" : "1");
		params.put("unitcode", unitcode);
		HttpUtil.post("https://www.bookstore.example/mhapp/appGetNotice", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody, "UTF-8");
					// The title is read before the code is checked. When the code is "0000", an
					// empty or null title becomes "暂无公告".
					String title = JsonUtil.parseOne(json, "data");
					if ("0000".equals(JsonUtil.parseOne(json, "code"))) {
						showNotice(TextUtils.isEmpty(title) ? "暂无公告" : title);
					} else {
						showNotice("公告加载失败");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showNotice("公告加载失败");
			}
		});
	}

	private void showNotice(String notice) {
		// The text is written to Constant before the view is updated, so other screens read the
		// same text; the failure text is stored this way too.
		Constant.notice = notice;
		tv_home_notice.setText(notice);
	}

	/**
	 * 获取本校教材 (第一页)
	 */
	private void getSchoolBooks() {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("page", "1");
		// Only page 1 is requested; this fragment loads no further pages.
		params.put("type", "1");
		params.put("unitcode", unitcode);
		HttpUtil.post("https://www.bookshop.example/mhapp/appSearchBook", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The reply is turned into a map twice: the data value is itself parsed again
					// to reach its list array, and each array element becomes a SearchBookBean.
					String data = Json2MapUtil.toMap(new String(responseBody, "UTF-8")).get("data").toString();
					// Any data of two characters or fewer, such as "{}", is handled the same way
					// and adds no books.
					if (data.length() > 2) {//data 为 "" 时没有教材
						JSONArray array = new JSONArray(Json2MapUtil.toMap(data).get("list").toString());
						for (int i = 0; i < array.length(); i++) {
							list.add(JsonUtil.parse(array.get(i).toString(), SearchBookBean.class));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					tv_home_none.setText("加载失败");//出错或回答不能解析时不说暂无教材
					return;
				}
				// Reached only after a clean parse. The label text is reset because an earlier
				// failure may have left "加载失败" in it. The label is visible only when no book was
				// added; for example, data "" leaves the list empty and shows "暂无教材".
				lv_home_content.setAdapter(new TeachingMaterialAdapter(list, mActivity));
				tv_home_none.setText("暂无教材");
				tv_home_none.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showShortToast("连接服务器失败");
				tv_home_none.setText("加载失败");
			}
		});
	}
}
