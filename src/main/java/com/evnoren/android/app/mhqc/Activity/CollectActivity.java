/*
 * Shows the signed-in user's collected books in a pull-to-refresh list that is loaded page by page
 * from a remote endpoint. onCreate binds the views, wires the listeners, then reads the stored
 * user id and requests page 1. Each response either replaces (page 1) or extends (later pages)
 * collectionList, which the ContentAdapter renders. The shared pagenum and totalpage fields decide
 * whether loading more is allowed. Tapping a row opens the book detail screen for a result, and a
 * result reporting the favourite as removed drops that row locally.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.adapter.ContentAdapter;
import com.evnoren.android.app.mhqc.bean.SearchBookBean;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.lib.PullToRefreshListView;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.Json2MapUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CollectActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout rl_collect_back;
	private PullToRefreshListView collectLstv;

	private String userid;
	/**
	 * pagenum is the page last requested; totalpage is overwritten by each successful response.
	 */
	private int pagenum = 1;
	private int totalpage = 1;
	private ArrayList<SearchBookBean> collectionList;
	private ContentAdapter adapter;
	
	private TextView loadingTv;
	private LinearLayout loadingLly;
	/**
	 * Index into collectionList of the row last opened, used to remove that row when the detail
	 * screen returns.
	 */
	private int lastPosition = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		initView();
		initlistener();
		// initDatas must run after initView, since getCollection uses the loading views.
		initDatas();
	}

	private void initDatas() {
		Constant.isZDJY=false;
		userid = StoreUtil.getStringValue(this,
				"login_user_key");
		collectionList =new ArrayList<SearchBookBean>();
		getCollection();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_collect_back:
			finish();
			break;

		default:
			break;
		}
	}
	private void initlistener() {
		rl_collect_back.setOnClickListener(this);
		
		collectLstv.setOnRefreshListener(new  PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 so that the success handler clears the list first.
				// onRefreshComplete is called at once with the current time, while the
				// asynchronous request is still in flight.
				pagenum=1;
				getCollection();
				Date date=new Date(); 
				DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				String time = format.format(date); 
				collectLstv.onRefreshComplete(time);
			}

			
			@Override
			public void onLoadingMore() {
				// Fetches only when another page exists: with pagenum 2 and totalpage 3 it
				// requests page 3, while at 3 of 3 it reports that no more data remains.
				if(pagenum<totalpage){
					pagenum++;
					getCollection();
					collectLstv.onLoadingMoreComplete(false);
				}else{
					collectLstv.onLoadingMoreComplete(true);
				}
			}
		});
		collectLstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header, so items start at 1
				if(position > 0 && position<= collectionList.size()){
					Intent intent = new Intent(CollectActivity.this,BookDetail1Activity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isFromSearch", true);
					bundle.putString("bookid",collectionList.get(position-1).getBOOKID());
					intent.putExtras(bundle);
					// position-1 turns the list position, which counts the header, into the
					// collectionList index.
					lastPosition =position-1;
					startActivityForResult(intent, 0);
				
				}
			}
		});
	}

	private void initView() {
		rl_collect_back = (RelativeLayout) findViewById(R.id.rl_collect_back);
		collectLstv = (PullToRefreshListView) findViewById(R.id.activity_collect_lstv);
		loadingTv = (TextView) findViewById(R.id.activity_collect_loading);
		loadingLly = (LinearLayout) findViewById(R.id.activity_collect_loading_lly);
	}
	/** 获取收藏列表*/
	private void getCollection() {
		// Every request hides the status text and shows the progress layout until a response
		// arrives.
		loadingTv.setVisibility(View.GONE);
		loadingLly.setVisibility(View.VISIBLE);
		String url = "https://www.bookapp.example/mhapp/appQryCollection";
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("page", pagenum+"");
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(pagenum==1){
					collectionList.clear();
					if(adapter!=null){//清空后通知列表，收藏为空时不留旧行
						adapter.notifyDataSetChanged();
					}
				}
				try {
					String json = new String(responseBody, "UTF-8");
					Map<String, Object> map = new HashMap<String, Object>();
					map = Json2MapUtil.toMap(json);
					// A code whose characters 1 to 4 are not "0000", or data whose text is two
					// characters or fewer, is reported as an empty collection and leaves the
					// status text showing.
					if(!map.get("code").toString().substring(1, 5).equals("0000")){
						ToastUtil.showShortToast("收藏列表为空");
						loadingLly.setVisibility(View.GONE);
						loadingTv.setVisibility(View.VISIBLE);
						return;
					}else if(map.get("data").toString().length() <=2){
						ToastUtil.showShortToast("收藏列表为空");
						loadingLly.setVisibility(View.GONE);
						loadingTv.setVisibility(View.VISIBLE);
						return;
					}else{
						Map<String, Object> map2 = new HashMap<String, Object>();
						map2 = Json2MapUtil.toMap(map.get("data").toString());
						
						// The first and last characters of totalpage's text are dropped before
						// parsing, so the number must be wrapped by exactly one character on each
						// side.
						totalpage = Integer.parseInt(map2.get("totalpage").toString().substring(1, map2.get("totalpage").toString().length()-1));
						// The list is split into objects by hand. For the text [{a}, {b}], the
						// slice drops "[{" and "]" to give a}, {b}. Splitting on { gives "a}, "
						// and "b}". A piece ending in a space loses its last two characters, and
						// every piece gets its brace back, giving {a} and {b}.
						String[] bean = map2.get("list").toString().substring(2, map2.get("list").toString().length()-1).split("\\{");
						for(int i=0;i<bean.length;i++){
							if(bean[i].endsWith(" ")){
								bean[i] = bean[i].substring(0,bean[i].length()-2);
							}
							if(!bean[i].startsWith("{")){
								bean[i] = "{"+bean[i];
							}
							SearchBookBean sbb = JsonUtil.parse(bean[i],SearchBookBean.class);
							collectionList.add(sbb);
						}
						if(adapter==null){//首次创建适配器，之后只刷新数据，加载更多时不跳回顶部
							adapter = new ContentAdapter(collectionList, CollectActivity.this);
							collectLstv.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
						loadingTv.setVisibility(View.GONE);
						loadingLly.setVisibility(View.GONE);
						collectLstv.setVisibility(View.VISIBLE);
						// On the last page the list is told that no more data remains.
						if(pagenum==totalpage){
							collectLstv.onLoadingMoreComplete(true);
						}
					}
				} catch (Exception e) {
					// A parsing failure is only printed, and the list keeps the rows it already
					// had.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
				// On a network failure the progress layout is replaced by a failure message.
				loadingLly.setVisibility(View.GONE);
				loadingTv.setText("加载失败");
				loadingTv.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	protected void onResume() {
		// Resets the shared Constant flags and clears the shared searchBookBeans list each time
		// this screen becomes visible again.
		Constant.isZDJY=false;
		Constant.isZDXY=false;
		Constant.searchBookBeans.clear();
		super.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled. A FAVOURITEID of "-1" removes the row at lastPosition,
		// and the adapter is refreshed in either case.
		switch (resultCode) {
		case 1:
			if(data.getStringExtra("FAVOURITEID").equals("-1")){
				collectionList.remove(lastPosition);
			}
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
}
