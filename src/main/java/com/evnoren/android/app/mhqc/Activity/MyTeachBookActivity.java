/*
 * Lists the teacher books the user has designated for a semester, lets the user switch between the
 * current semester and a past semester picked from a dropdown, and cancels the designation of
 * checked books. Startup requests the current semester, and its callback calls getMyTeachBook with
 * the returned id. getMyTeachBook replaces MyTeachBookList, itemCheckedList and the adapter
 * together, so a book, its check flag and its row share one index. Past semester names and ids are
 * fetched on the first tap of the past-term tab and cached in two parallel lists. latestSemesterid
 * remembers the last semester that loaded, so a successful cancel reloads that same semester.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.MyTeachBookBean;
import com.evnoren.android.app.mhqc.bean.SemesterInfoBean;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.ui.IOSAlertDialog;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.Json2MapUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One onClick switch serves the back, recent, past-term, select-all and cancel controls because
 * the activity registers itself as their listener.
 */
public class MyTeachBookActivity extends Activity implements OnClickListener {

	private LinearLayout backLly;
	
	private LinearLayout mSellectAllLly;
	private RelativeLayout recentRly;
	private RelativeLayout preTermRly;
	private ListView contentLstv;
	private ImageView mSellectAllIv;
	private TextView mCancelAppointTv;
	private PopupWindow popupWindow;
	private TextView pretermTv;
	private TextView recentTv;

	/**
	 * Filled in the same order as preIdGroups, so the name at index i belongs to the id at index
	 * i; GroupAdapter shows these names and a dropdown click uses its position to index
	 * preIdGroups.
	 */
	private ArrayList<String> pregroups;//popwindow显示的往期数据集合
	private ArrayList<String> preIdGroups;//popwindow显示的往期数据集合Id
	/**
	 * Replaced with a new list on every successful load; the adapter rows read this field
	 * directly, so it must be the same list the current adapter was built with.
	 */
	private ArrayList<MyTeachBookBean> MyTeachBookList;
	/**
	 * Created only in a successful getMyTeachBook callback, with one false per book, and null
	 * before the first load finishes.
	 */
	private ArrayList<Boolean> itemCheckedList;//获取ListView中所有项的选中状态

	private String userid;
	/**
	 * Set by getSemesterInfo and reloaded whenever the recent tab is tapped.
	 */
	private String recentSemesterid;
	private String recentSemestername;
	/**
	 * Mirrored by the mSellectAllIv icon; every place that changes it also sets that icon.
	 */
	private Boolean isAllSelected;
	private int itemCount;
	private MyTeachBookAdapter adapter;
	private DisplayImageOptions options;
	private LinearLayout loadingLly;
	private TextView loadTv;
	/**
	 * Recorded only after a load has been parsed, so it names the semester currently shown.
	 */
	private String latestSemesterid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up before initData starts requests, because the network callbacks write
		// to those views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_teach_book);
		
		initView();
		initData();
		initListener();
	}

	public void initView() {
		loadingLly = (LinearLayout) findViewById(R.id.my_teach_book_loading_lly);
		
		backLly = (LinearLayout) findViewById(R.id.my_teach_book_top_back);
		mSellectAllLly = (LinearLayout) findViewById(R.id.my_teach_book_selectall_lly);
		recentRly = (RelativeLayout) findViewById(R.id.my_teach_book_recent_rly);
		preTermRly = (RelativeLayout) findViewById(R.id.my_teach_book_preterm_rly);
		contentLstv = (ListView) findViewById(R.id.my_teach_book_content_lstv);
		mSellectAllIv = (ImageView) findViewById(R.id.my_teach_book_selectall_iv);
		mCancelAppointTv = (TextView) findViewById(R.id.my_teach_book_bottom_cancel_appoint_tv);
		loadTv = (TextView) findViewById(R.id.my_teach_book_loading_tv);
		recentTv = (TextView) findViewById(R.id.my_teach_book_recent_tv);
		pretermTv = (TextView) findViewById(R.id.my_teach_book_preterm_tv);
		
	}

	public void initData() {
		// The stored user id is sent with every request this screen makes.
		this.userid = StoreUtil.getStringValue(this, "login_user_key");
		this.pregroups = new ArrayList<String>();
		this.preIdGroups = new ArrayList<String>();
		this.MyTeachBookList = new ArrayList<MyTeachBookBean>();

		this.isAllSelected = false;
		getSemesterInfo();
		// The same placeholder image covers loading, an empty URI and a failed load; images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.teacher_list_image_3x)
			.showImageForEmptyUri(R.drawable.teacher_list_image_3x)
			.showImageOnFail(R.drawable.teacher_list_image_3x)
			.cacheInMemory(true)
			.cacheOnDisk(true).
			considerExifParams(true)
			.build();
	
	}

	public void initListener() {
		backLly.setOnClickListener(this);
		recentRly.setOnClickListener(this);
		preTermRly.setOnClickListener(this);
		mSellectAllLly.setOnClickListener(this);
		mCancelAppointTv.setOnClickListener(this);
		// Row taps are handled by the click listener the adapter puts on each row view, so this
		// item listener does nothing.
		contentLstv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_teach_book_top_back:
			finish();
			break;
		case R.id.my_teach_book_recent_rly:
			//点击最近显示最近学期数据
			((TextView) preTermRly.getChildAt(0)).setText("往期");
			((TextView) preTermRly.getChildAt(0)).setTextColor(this.getResources().getColor(R.color.order_dark_gray));
			((TextView) recentRly.getChildAt(0)).setTextColor(this.getResources().getColor(R.color.collect_book_price_text));
			// Resets the past-term tab label and colours, then reloads the current semester.
			getMyTeachBook(recentSemesterid);
			break;

		case R.id.my_teach_book_preterm_rly:
			//点击往期显示往期学期数据

			if (pregroups.isEmpty()) {
				getPreSemesterInfo(v);
			}else{
				showWindow(v, pregroups);
				pretermTv.setTextColor(this.getResources().getColor(R.color.collect_book_price_text));
				recentTv.setTextColor(this.getResources().getColor(R.color.order_dark_gray));
			}

			break;

		case R.id.my_teach_book_selectall_lly:
			// Ignored while the loading indicator shows, because the check flags may still belong
			// to an earlier load or not exist yet.
			if (loadingLly.getVisibility()!=View.GONE) {
				return;
			}
			if (MyTeachBookList.size()>0) {
				isAllSelected = isAllSelected ? false:true;
				// Every flag is set, including rows with status 2 whose box is hidden; the cancel
				// step later skips those by status.
				for (int i = 0; i < itemCheckedList.size(); i++) {
					itemCheckedList.set(i, isAllSelected);
				}
				mSellectAllIv.setImageResource(isAllSelected ? R.drawable.list_wxz_ico_2x
						: R.drawable.list_wz_ico_2x);
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.my_teach_book_bottom_cancel_appoint_tv:
			// Cancel does nothing while the list is hidden, which is the case during loading and
			// after a failed load.
			if (contentLstv.getVisibility()==View.GONE) {
				return;
			}
			// The confirmation dialog opens only when at least one flag is true.
			if (itemCheckedList.contains(true)) {
				
				showDialog();
			}
			
			break;
		default:
			break;
		}
	}

	private void getPreSemesterInfo(final View v) {
		String url = "https://www.bookstore.example/mhapp/appQrySemsterList";
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		// The same endpoint serves both lists; isnow 0 asks for past semesters, while
		// getSemesterInfo sends 1 for the current one.
		params.put("isnow", "0");
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json;
				try {
					json = new String(responseBody,"UTF-8");
					Log.e("json", json);
					Map<String, Object> searchFilterMap = new HashMap<String, Object>();
					Map<String, Object> map = Json2MapUtil.toMap(json);
					// The data value is split by hand. For a data string such as [{a}, {b}],
					// substring(2, len-1) gives a}, {b and splitting on { gives "a}, " and "b}".
					// The first ends with a space, so its last two characters are cut to a}, and
					// each piece is then prefixed with { to give {a} and {b}.
					String data = map.get("data").toString();
					// An empty array such as [] leaves nothing between the brackets, so the else
					// branch shows the empty state.
					if (data.substring(1,data.length()-1)!=null&&data.substring(1,data.length()-1).length() > 0) {
						String[] items = data.substring(2,data.length()-1).split("\\{");
						for (int i = 0; i < items.length; i++) {
							if (items[i].endsWith(" ")) {
								items[i] = items[i].substring(0,(items[i].length()-2));
							}
							if (!items[i].startsWith("{")) {
								items[i] = "{"+items[i];
							}
							SemesterInfoBean info = JsonUtil.parse(items[i], SemesterInfoBean.class);
							// Name and id are appended in the same step to keep the two lists
							// parallel.
							pregroups.add(info.getSEMESTERNAME());
							preIdGroups.add(info.getSEMESTERID());
						}
						showWindow(v, pregroups);
					}else{
						ToastUtil.showShortToast("暂无往期");
						// An empty adapter replaces the previous rows, the list is hidden and the
						// empty-state text is shown.
						contentLstv.setAdapter(new MyTeachBookAdapter(new ArrayList<MyTeachBookBean>()));
						contentLstv.setVisibility(View.GONE);
						loadTv.setVisibility(View.VISIBLE);
					}
					// The past-term tab is highlighted whether or not any semesters came back.
					pretermTv.setTextColor(MyTeachBookActivity.this.getResources().getColor(R.color.collect_book_price_text));
					recentTv.setTextColor(MyTeachBookActivity.this.getResources().getColor(R.color.order_dark_gray));
				} catch (Exception e) {
					// A parse error is printed and dropped, and any semesters added before it stay
					// in the cache.
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showShortToast("访问网络失败");
			}
		});
	}

	private void getSemesterInfo() {
		String url = "https://www.bookstore.example/mhapp/appQrySemsterList";
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("isnow", "1");

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				try {
					String json = new String(responseBody, "UTF-8");
					Log.e("log", json);
					Map<String, Object> mapKey = new HashMap<String, Object>();
					Map<String, Object> resultMap = Json2MapUtil
							.toMap(json);

					// Takes four characters after the first one of the code's string form, so a
					// quoted value such as "0000" matches.
					if (resultMap.get("code").toString().substring(1, 5)
							.equals("0000")) {
						// Strips the first and last characters of the data string, turning a
						// one-element array [{...}] into the single object {...} that is parsed.
						String semesterJson = resultMap
								.get("data")
								.toString()
								.substring(
										1,
										(resultMap.get("data").toString()
												.length() - 1));
						SemesterInfoBean semesterInfo = JsonUtil.parse(
								semesterJson, SemesterInfoBean.class);
						recentSemesterid = semesterInfo.getSEMESTERID();
						recentSemestername = semesterInfo.getSEMESTERNAME();
						getMyTeachBook(recentSemesterid);
					} else {
						// The message has its first and last characters removed before it is
						// shown, the same stripping used for the code.
						ToastUtil.showShortToast(resultMap.get("msg").toString().substring(1, resultMap.get("msg").toString().length()-1));
						loadingLly.setVisibility(View.GONE);
						loadTv.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtil.showShortToast("加载失败");
			}
		});

	}

	private void getMyTeachBook(final String semesterid) {
		// The list and empty text are hidden and the loading indicator shown before the request,
		// which also blocks select-all and cancel until the callback runs.
		contentLstv.setVisibility(View.GONE);
		loadTv.setVisibility(View.GONE);
		loadingLly.setVisibility(View.VISIBLE);
		String url = "https://www.bookstore.example/mhapp/appMyTeacherBook";
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("semesterid", semesterid);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MyTeachBookList = new ArrayList<MyTeachBookBean>();
				 try {
						String json = new String(responseBody, "UTF-8");
						Map<String, Object> mapKey = new HashMap<String, Object>();
						Map<String, Object> MyTBMap = Json2MapUtil.toMap(json);
						// With an empty data array the toast and empty text are shown, but
						// execution continues below and still installs an empty adapter and resets
						// the flags.
						if(MyTBMap.get("data").toString().substring(1, MyTBMap.get("data").toString().length()-1).isEmpty()){
							ToastUtil.showShortToast("该学期未指定教师用书");
							loadingLly.setVisibility(View.GONE);
							loadTv.setVisibility(View.VISIBLE);
						}else{
							// Same bracket stripping, splitting on {, space trimming and
							// re-prefixing as the past-semester parsing.
							String[] items = MyTBMap.get("data").toString().substring(2, MyTBMap.get("data").toString().length()-1).split("\\{");
							for (int i = 0; i < items.length; i++) {
								if (items[i].endsWith(" ")) {
									items[i] = items[i].substring(0,(items[i].length()-2));
								}
								if (!items[i].startsWith("{")) {
									items[i] = "{"+items[i];
								}
								MyTeachBookBean bean = JsonUtil.parse(items[i], MyTeachBookBean.class);
								MyTeachBookList.add(bean);
							}
						}
						// 初始化选中状态集合
						itemCheckedList = new ArrayList<Boolean>();
						
						// One false flag per parsed book, in list order.
						for (int i = 0; i < MyTeachBookList.size(); i++) {
							itemCheckedList.add(false);
						}
						adapter = new MyTeachBookAdapter(MyTeachBookList);
						contentLstv.setAdapter(adapter);
						// A new load always starts with select-all off and its icon in the
						// unselected state.
						isAllSelected = false;
						mSellectAllIv.setImageResource(R.drawable.list_wz_ico_2x);
						contentLstv.setVisibility(View.VISIBLE);
						loadingLly.setVisibility(View.GONE);
						latestSemesterid = semesterid;
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtil.showShortToast("加载失败");
				// On failure the list stays hidden and the empty text is shown instead.
				loadingLly.setVisibility(View.GONE);
				loadTv.setVisibility(View.VISIBLE);
			}
		});
		
	}
	private void showDialog() {
        new IOSAlertDialog(this).builder()
            .setTitle("提示")
            .setMsg("是否确定取消指定")
            .setCancelable(false)
            .setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //对选中项做出操作
                	final String url = "https://www.bookstore.example/mhapp/appCancelMyTeacherBook";
                	String infos = null;
                	// Walks from the last index to the first, so records are joined in reverse.
                	// For example, if rows 0 and 2 are checked, infos becomes the row 2 record, a
                	// comma, then the row 0 record.
                	for (int i = itemCheckedList.size()-1; i>=0; i--) {
						//如果选中则取消
						if (itemCheckedList.get(i)) {
							MyTeachBookBean bean = MyTeachBookList.get(i);
							// Books with status 2 are skipped even if select-all flagged them.
							if (!bean.getISSTATUS().equals("2")) {
								//判断选中项是否为已审核，如果不是则向infos中添加
								String info = userid;
								// Each record is userid, COURSEBOOKID, TEACHERBOOKID and USETYPE
								// joined with hyphens; records are joined with commas.
								info +="-" + bean.getCOURSEBOOKID() +"-"+ bean.getTEACHERBOOKID()+"-"+bean.getUSETYPE();
								if (infos!=null&&infos.length()>0) {
									infos +="," + info;
								}else{
									infos = info;
								}
							}
						}
					}
                	RequestParams params = new RequestParams();
                	// infos is still null when no checked book passes the status test, and it is
                	// posted as is.
                	params.put("infos", infos);
                	HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
                	    @Override
                	    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                	    	// Success turns select-all off and reloads the last shown semester,
                	    	// which rebuilds the list and its flags.
                	    	isAllSelected = false;
    						mSellectAllIv.setImageResource(R.drawable.list_wz_ico_2x);
                	    	ToastUtil.showShortToast("取消教师用书成功");
                	    	getMyTeachBook(latestSemesterid);
                	    }

                	    @Override
                	    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                	    	ToastUtil.showShortToast("操作失败");
                	    }
                	});
                }
            })
            .setNegativeButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
		
	}
	/**
	 * A new popup is built on every call, listing the cached past-semester names at full screen
	 * width under the tapped tab.
	 */
	private void showWindow(View parent, ArrayList<String> groups) {
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
		    R.layout.order_filter_list, null);
		// 往期下拉框适配
		final ListView filterLstv = (ListView) view.findViewById(R.id.order_filter_list_lstv);
		GroupAdapter groupAdapter = new GroupAdapter(this, groups);
		filterLstv.setAdapter(groupAdapter);

		// 得到屏幕宽度，下拉折叠框与屏幕等宽
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int popupWidth = windowManager.getDefaultDisplay().getWidth();
		popupWindow = new PopupWindow(view, popupWidth, LayoutParams.WRAP_CONTENT);
		// 设置popwindow可获取焦点
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	    int xPos = 0;
	    int yPos = 0;
		// Anchored directly below the tapped tab with zero offsets.
		popupWindow.showAsDropDown(parent,xPos,yPos);
		
		//popwindow消失监听方法
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		
		// 下拉框子项点击监听
		filterLstv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the label from the second child of the row, so the row layout must be a
				// LinearLayout whose child at index 1 is the TextView.
				String name = ((TextView)((LinearLayout)view).getChildAt(1)).getText().toString();
				((TextView) preTermRly.getChildAt(0)).setText(name);
				((TextView) preTermRly.getChildAt(0)).setTextColor(MyTeachBookActivity.this.getResources().getColor(R.color.collect_book_price_text));
				((TextView) recentRly.getChildAt(0)).setTextColor(MyTeachBookActivity.this.getResources().getColor(R.color.order_dark_gray));
				
				// The clicked position indexes preIdGroups, which parallels the names the dropdown
				// shows.
				getMyTeachBook(preIdGroups.get(position));
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	
	
	/**
	 * Changes the alpha of the list view only, not the window.
	 */
	public void backgroundAlpha(float bgAlpha) {
		        contentLstv.setAlpha(bgAlpha);
	}
	
	/**
	 * Dropdown adapter for past-semester names; getItem and getItemId return fixed values because
	 * clicks work from the position.
	 */
	public class GroupAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<String> list;

		public GroupAdapter(Context context, ArrayList<String> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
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
			// A fresh row is inflated on each call; convertView is not reused here.
			View view = View.inflate(context, R.layout.item_order_filter_list, null);
			TextView tv = (TextView) view.findViewById(R.id.item_order_filter_tv);
			tv.setText(list.get(position));

			return view;
		}

	}
	
//-------------------------内部类-----------------------------------------
	/**
	 * 我的教师用书订单ListView适配器
	 * 
	 */
	public class MyTeachBookAdapter extends BaseAdapter {
		private Context context = MyTeachBookActivity.this;
		/**
		 * Only used for the row count; getView reads the activity field MyTeachBookList for the
		 * content.
		 */
		private ArrayList list;

		public MyTeachBookAdapter(ArrayList list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Views are found once per inflated row and kept in a Holder tag; recycled rows reuse
			// the Holder.
			if(convertView == null){
                // Rows are inflated with the application context.
                convertView = View.inflate(MyApplication.getContext(), R.layout.item_my_teach_book, null);
				holder = new Holder();
				holder.bookIcon = (ImageView) convertView.findViewById(R.id.item_my_teach_book_book_iv);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_my_teach_book_cb);
				holder.bookname = (TextView) convertView.findViewById(R.id.item_my_teach_book_title_tv);
				holder.status = (TextView) convertView.findViewById(R.id.item_my_teach_book_state_tv);
				holder.count = (TextView) convertView.findViewById(R.id.item_my_teach_book_count_tv);
				holder.author = (TextView) convertView.findViewById(R.id.item_my_teach_book_author_tv);
				holder.pubdate = (TextView) convertView.findViewById(R.id.item_my_teach_book_pubdate_tv);
				holder.publisher = (TextView) convertView.findViewById(R.id.item_my_teach_book_publisher_tv);
				holder.isbn = (TextView) convertView.findViewById(R.id.item_my_teach_book_isbn_tv);
				
				convertView.setTag(holder);
			}else{
				
				holder = (Holder) convertView.getTag();
			}
			// The listener is rebound before setChecked so that setChecked writes into this row's
			// flag. If a view reused from position 3 for position 10 were set checked first, the
			// old listener would overwrite flag 3 with flag 10's value.
			holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						itemCheckedList.set(position, isChecked);
					}
				});
			//checkbox选中判断，改变全选框状态
			holder.checkBox.setChecked(itemCheckedList.get(position));
			// Runs after the checked-change listener has updated the flag. With select-all on, any
			// box click turns it off; with it off, it turns on only when no false flag remains,
			// and flags of rows with hidden boxes count toward that.
			holder.checkBox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//如果全选框为选中状态时，任意一项取消选中则关闭全选框。
					if (isAllSelected) {
						isAllSelected = isAllSelected ? false :true;
						mSellectAllIv.setImageResource(R.drawable.list_wz_ico_2x);
					}else{
						//如果全选框为非选中状态时，判断：若任意一项选中,如果所有项都为选中，则打开全选框。
						if (!itemCheckedList.contains(false)) {
							isAllSelected = isAllSelected ? false :true;
							mSellectAllIv.setImageResource(R.drawable.list_wxz_ico_2x);
						}
					}
					
				}
			});
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the detail screen with the bean passed as a Serializable extra;
					// NEW_TASK is added because the activity is started from the application
					// context.
					Intent intent = new Intent(MyApplication.getContext(), TeachBookDetailActivity.class);				
					Bundle bundle = new Bundle();
					bundle.putSerializable("myteachbookbean", (Serializable) MyTeachBookList.get(position));
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MyApplication.getContext().startActivity(intent);
				}
			});
			String status = null;
			// Status 0 and 1 show the box and status 2 hides it; any other value leaves the text
			// null and the box visibility as the recycled view had it.
			switch (MyTeachBookList.get(position).getISSTATUS()) {
				case "0":
					status="未审核";
					holder.checkBox.setVisibility(View.VISIBLE);
					break;
				case "1":
					status="审核中";
					holder.checkBox.setVisibility(View.VISIBLE);
					break;
				case "2":
					status="审核完成";
					holder.checkBox.setVisibility(View.GONE);
					break;	
				default:
					break;
			}
			String icon = MyTeachBookList.get(position).getICON();
			// A relative icon path gets the site root prefixed; a null icon is passed on and shows
			// the empty-URI placeholder.
			if(icon != null && !(icon.startsWith("http"))){
				icon = "https://www.bookstore.example/"+icon;
			}
			ImageLoader.getInstance().displayImage(icon, holder.bookIcon, options);
			holder.bookname.setText(MyTeachBookList.get(position).getBOOKNAME());
			holder.count.setText(MyTeachBookList.get(position).getORDERQTY());
			holder.author.setText(MyTeachBookList.get(position).getAUTHOR());
			// A published date of -1 is displayed as --.
			holder.pubdate.setText(MyTeachBookList.get(position).getPUBLISHEDDATE().equals("-1")?"--":
									MyTeachBookList.get(position).getPUBLISHEDDATE());
			holder.publisher.setText(MyTeachBookList.get(position).getPUBLISHING());
			holder.isbn.setText(MyTeachBookList.get(position).getISBN());
			holder.status.setText(status);
			
			return convertView;
		}

		
		/**
		 * Holds the row views found at inflation so recycled rows skip the findViewById lookups.
		 */
		public class Holder{

			CheckBox checkBox;
			ImageView bookIcon;
			TextView bookname, count, status;
			TextView author, pubdate, publisher, isbn;
		}
	}

}
