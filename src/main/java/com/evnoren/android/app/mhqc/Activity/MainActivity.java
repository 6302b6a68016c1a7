/*
 * Runs the main screen: a bottom bar of four tabs switches which of several fragments is visible
 * in one shared container. The stored boolean "login_is_student_key" picks the role, which sets
 * the theme, decides whether tab 2 holds the shopping cart or the news fragment, and decides which
 * badges appear. onCreate binds the views and calls showFragment to add the fragments. onClick
 * hides every fragment, shows the chosen one, records currentPage and calls changeColor. onRestart
 * swaps in fresh fragment instances and reselects currentPage. onStart creates static badges and
 * posts count requests whose callbacks show or hide those badges.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultUnPayOrderCountBean;
import com.evnoren.android.app.mhqc.bean.ResultUnReadNewsCountBean;
import com.evnoren.android.app.mhqc.fragment.HomeFragment;
import com.evnoren.android.app.mhqc.fragment.NewsFragment;
import com.evnoren.android.app.mhqc.fragment.SearchFragment;
import com.evnoren.android.app.mhqc.fragment.ShopcarFragment;
import com.evnoren.android.app.mhqc.fragment.UserFragment;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.ui.BadgeView;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.KeyboardUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

/**
 * 主页
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Its children are cleared before fragments are added; every fragment is added to this same
	 * android.R.id.tabcontent container, and visibility alone decides which one is seen.
	 */
	private FrameLayout contentFly;// 包含碎片的控件
	private LinearLayout homeLly;// 首页
	private LinearLayout newsLly;// 消息
	private LinearLayout userLly;// 我的
	private LinearLayout searchLly;// 搜索

	private ImageView iv_main_home;
	private ImageView iv_main_me;
	private ImageView iv_main_news_shopcar;
	private TextView tv_main_home;
	private TextView tv_main_me;
	private TextView tv_main_news_shopcar;
	private ImageView iv_main_search;
	private TextView tv_main_search;

	/**
	 * Static so getBadgeView can hand it out without an activity reference. It is created lazily
	 * in onStart and nulled in onDestroy, so it is null before the first onStart and after
	 * destruction.
	 */
	private static BadgeView newsShopCarBadgeView;
	private LinearLayout ll_badgeview_content;

	/**
	 * Has the same lifecycle as newsShopCarBadgeView but is only created for the student role,
	 * where it marks unpaid orders.
	 */
	private static BadgeView userBadgeView;
	private LinearLayout ll_user_badgeview_content;

	/**
	 * All five are constructed up front, but only four are ever added, because the role adds
	 * either mShopcarFragment or mNewsFragment.
	 */
	private Fragment mHomeFragment = new HomeFragment();// 首页
	private Fragment mShopcarFragment = new ShopcarFragment();// 购物车
	private Fragment mUserFragment = new UserFragment();// 我的
	private Fragment mNewsFragment = new NewsFragment();// 消息
	private Fragment mSearchFragment = new SearchFragment();// 搜索

	/**
	 * Tab index: 0 home, 1 search, 2 cart or news, 3 user. onClick sets it and onRestart reads it
	 * to reselect the same tab after rebuilding.
	 */
	private int currentPage = 0;// 当前页

	private int shoppingCarCount;// 购物车数量
	private int notReadCount;// 未读的消息数
	private int unPayOrderCount;// 待支付订单数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is chosen before setContentView so the inflated layout uses the role's styles.
		if (StoreUtil.getBooleanValue(MainActivity.this, "login_is_student_key")) {
			setTheme(R.style.studentTheme);
		} else {
			setTheme(R.style.teacherTheme);
		}
		setContentView(R.layout.activity_main);
		contentFly = (FrameLayout) findViewById(android.R.id.tabcontent);
		homeLly = (LinearLayout) findViewById(R.id.main_tab_home_lly);
		newsLly = (LinearLayout) findViewById(R.id.main_tab_news_lly);
		userLly = (LinearLayout) findViewById(R.id.main_tab_user_lly);
		searchLly = (LinearLayout) findViewById(R.id.main_tab_search_lly);

		// 主页底部导航
		iv_main_home = (ImageView) findViewById(R.id.iv_main_home);
		iv_main_news_shopcar = (ImageView) findViewById(R.id.iv_main_news_shopcar);
		iv_main_me = (ImageView) findViewById(R.id.iv_main_me);
		tv_main_home = (TextView) findViewById(R.id.tv_main_home);
		tv_main_news_shopcar = (TextView) findViewById(R.id.tv_main_news_shopcar);
		tv_main_me = (TextView) findViewById(R.id.tv_main_me);
		tv_main_search = (TextView) findViewById(R.id.tv_main_search);
		iv_main_search = (ImageView) findViewById(R.id.iv_main_search);
		// 购物车徽标
		ll_badgeview_content = (LinearLayout) findViewById(R.id.ll_badgeview_content);
		// 我的徽标
		ll_user_badgeview_content = (LinearLayout) findViewById(R.id.ll_user_badgeview_content);
		// 显示Fragment
		showFragment();

		// 如果是老师端
		if (!StoreUtil.getBooleanValue(MainActivity.this, "login_is_student_key")) {
			// For teachers tab 2 is relabelled as messages; students keep the icon and label from
			// the layout.
			iv_main_news_shopcar.setImageResource(R.drawable.foot_news_ico_2x);
			tv_main_news_shopcar.setText("消息");
		}

		// 底部菜单点击事件
		homeLly.setOnClickListener(this);
		newsLly.setOnClickListener(this);
		userLly.setOnClickListener(this);
		searchLly.setOnClickListener(this);
	}

	/**
	 * 重新打开主页时，重建Fragment
	 */
	@Override
	protected void onRestart() {
		// Home, search and user are always replaced with new instances, so their content is
		// rebuilt each time this screen returns. Only the role's own fragment in tab 2 is
		// replaced, in the branch below.
		contentFly.removeAllViews();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(mHomeFragment);
		ft.remove(mSearchFragment);
		ft.remove(mUserFragment);
		mHomeFragment = new HomeFragment();
		mSearchFragment = new SearchFragment();
		mUserFragment = new UserFragment();
		ft.add(android.R.id.tabcontent, mHomeFragment);
		ft.add(android.R.id.tabcontent, mUserFragment);
		ft.add(android.R.id.tabcontent, mSearchFragment);

		// 如果是学生
		if (StoreUtil.getBooleanValue(MainActivity.this, "login_is_student_key")) {
			ft.remove(mShopcarFragment);
			mShopcarFragment = new ShopcarFragment();
			ft.add(android.R.id.tabcontent, mShopcarFragment);
		}
		// 如果是老师
		else {
			ft.remove(mNewsFragment);
			mNewsFragment = new NewsFragment();
			ft.add(android.R.id.tabcontent, mNewsFragment);
		}

		// Every slot is hidden first, then only the fragment matching currentPage is shown, so the
		// selected tab survives the rebuild.
		ft.hide(mNewsFragment);
		ft.hide(mShopcarFragment);
		ft.hide(mUserFragment);
		ft.hide(mHomeFragment);
		ft.hide(mSearchFragment);

		switch (currentPage) {
		case 0:
			ft.show(mHomeFragment);
			break;
		case 1:
			ft.show(mSearchFragment);
			break;
		case 2:
			// 如果是学生
			if (StoreUtil.getBooleanValue(MainActivity.this, "login_is_student_key")) {
				ft.show(mShopcarFragment);
			}
			// 如果是老师
			else {
				ft.show(mNewsFragment);
			}
			break;
		case 3:
			ft.show(mUserFragment);
			break;

		default:
			break;
		}
		// Unlike commit, this does not throw if the activity's state has already been saved.
		ft.commitAllowingStateLoss();

		// Clears two global flags in Constant each time this screen is restarted.
		Constant.isZDJY = false;
		Constant.isZDXY = false;

		super.onRestart();
	}

	/** 不保存碎片状态：重建时不恢复旧的碎片，由 showFragment 重新添加 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * 主页底部菜单点击事件
	 */
	@Override
	public void onClick(View v) {
		// One transaction per click: it hides the other slots, shows the chosen one, updates
		// currentPage and recolours the bar. A click on any other view commits an empty
		// transaction.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		switch (v.getId()) {
		// 首页
		case R.id.main_tab_home_lly:
			currentPage = 0;

			ft.hide(mNewsFragment);
			ft.hide(mShopcarFragment);
			ft.hide(mUserFragment);
			ft.hide(mSearchFragment);

			ft.show(mHomeFragment);

			changeColor(currentPage);
			break;
		// 搜索
		case R.id.main_tab_search_lly:
			currentPage = 1;

			ft.hide(mNewsFragment);
			ft.hide(mShopcarFragment);
			ft.hide(mHomeFragment);
			ft.hide(mUserFragment);

			ft.show(mSearchFragment);

			changeColor(currentPage);
			break;
		// 消息或购物车
		case R.id.main_tab_news_lly:
			currentPage = 2;

			ft.hide(mNewsFragment);
			ft.hide(mShopcarFragment);
			ft.hide(mUserFragment);
			ft.hide(mSearchFragment);

			ft.hide(mHomeFragment);

			// 如果是学生
			if (StoreUtil.getBooleanValue(MainActivity.this, "login_is_student_key")) {
				ft.show(mShopcarFragment);
			}
			// 如果是老师
			else {
				ft.show(mNewsFragment);
			}

			changeColor(currentPage);
			break;
		// 我的
		case R.id.main_tab_user_lly:
			currentPage = 3;

			ft.hide(mNewsFragment);
			ft.hide(mShopcarFragment);
			ft.hide(mHomeFragment);
			ft.hide(mSearchFragment);

			ft.show(mUserFragment);

			changeColor(currentPage);
			break;

		default:
			break;
		}

		ft.commit();
	}

	/**
	 * 添加片段
	 */
	public void showFragment() {
		// Adds home, user, search and the role's fragment to the same container, then shows only
		// home, which matches the initial currentPage of 0.
		contentFly.removeAllViews();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.add(android.R.id.tabcontent, mHomeFragment);
		ft.add(android.R.id.tabcontent, mUserFragment);
		ft.add(android.R.id.tabcontent, mSearchFragment);

		// 如果是学生
		if (StoreUtil.getBooleanValue(MainActivity.this, "login_is_student_key")) {
			ft.add(android.R.id.tabcontent, mShopcarFragment);
		}
		// 如果是老师
		else {
			ft.add(android.R.id.tabcontent, mNewsFragment);
		}

		ft.hide(mNewsFragment);
		ft.hide(mShopcarFragment);
		ft.hide(mUserFragment);
		ft.hide(mSearchFragment);
		ft.show(mHomeFragment);

		ft.commitAllowingStateLoss();
	}

	/**
	 * 点击底部菜单，改变颜色
	 * 
	 * @param pos
	 */
	public void changeColor(int pos) {
		// Every tab is first reset to its grey icon and dark grey text; then only the tab at pos
		// is highlighted. For example, pos 2 for a student sets the cart "up" icon and the
		// highlight colour, and any pos outside 0..3 leaves all tabs grey.
		iv_main_home.setImageResource(R.drawable.foot_home_ico_2x);
		tv_main_home.setTextColor(getResources().getColor(R.color.order_dark_gray));
		if (StoreUtil.getBooleanValue(MainActivity.this, "login_is_student_key")) {
			iv_main_news_shopcar.setImageResource(R.drawable.foot_car_ico_2x);
			tv_main_news_shopcar.setTextColor(getResources().getColor(R.color.order_dark_gray));
		} else {
			iv_main_news_shopcar.setImageResource(R.drawable.foot_news_ico_2x);
			tv_main_news_shopcar.setTextColor(getResources().getColor(R.color.order_dark_gray));
		}
		iv_main_me.setImageResource(R.drawable.foot_user_ico_2x);
		tv_main_me.setTextColor(getResources().getColor(R.color.order_dark_gray));
		iv_main_search.setImageResource(R.drawable.foot_search_ico_2x);
		tv_main_search.setTextColor(getResources().getColor(R.color.order_dark_gray));

		switch (pos) {
		case 0:
			iv_main_home.setImageResource(R.drawable.foot_home_up_ico_2x);
			tv_main_home.setTextColor(getResources().getColor(R.color.collect_book_price_text));
			break;
		case 1:
			iv_main_search.setImageResource(R.drawable.foot_search_up_ico_2x);
			tv_main_search.setTextColor(getResources().getColor(R.color.collect_book_price_text));
			break;
		case 2:
			if (StoreUtil.getBooleanValue(MainActivity.this, "login_is_student_key")) {
				iv_main_news_shopcar.setImageResource(R.drawable.foot_car_up_ico_2x);
				tv_main_news_shopcar.setTextColor(getResources().getColor(R.color.collect_book_price_text));
			} else {
				iv_main_news_shopcar.setImageResource(R.drawable.foot_news_up_ico_2x);
				tv_main_news_shopcar.setTextColor(getResources().getColor(R.color.collect_book_price_text));
			}

			break;
		case 3:
			iv_main_me.setImageResource(R.drawable.foot_user_up_ico_2x);
			tv_main_me.setTextColor(getResources().getColor(R.color.collect_book_price_text));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the static references lets the badges built on this activity's views be
		// released. The next instance's onStart creates fresh badges.
		newsShopCarBadgeView = null;
		userBadgeView = null;
	}

	/**
	 * 启动
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Students get a cart badge on tab 2 and an unpaid-order badge on the user tab; teachers
		// get a news badge on tab 2. Counts are requested on every onStart, so they refresh
		// whenever the screen becomes visible again.
		if (StoreUtil.getBooleanValue(MainActivity.this, "login_is_student_key")) {
			// 购物车徽标
			if (newsShopCarBadgeView == null) {
				newsShopCarBadgeView = new BadgeView(MainActivity.this, ll_badgeview_content);
				newsShopCarBadgeView.setTextSize(10);
				newsShopCarBadgeView.setBadgeMargin(5, 5);
			}
			updateShopcarCount();

			// 支付徽标
			if (userBadgeView == null) {
				userBadgeView = new BadgeView(MainActivity.this, ll_user_badgeview_content);
				userBadgeView.setTextSize(7);
				userBadgeView.setBadgeMargin(10, 10);
			}
			updateUnPayOrderCount();
		} else {
			// 消息徽标
			if (newsShopCarBadgeView == null) {
				newsShopCarBadgeView = new BadgeView(MainActivity.this, ll_badgeview_content);
				newsShopCarBadgeView.setTextSize(10);
				newsShopCarBadgeView.setBadgeMargin(5, 5);
			}
			updateNewsCount();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 查询购物车
	 */
	private void updateShopcarCount() {
		RequestParams params = new RequestParams();
		// The user id is whatever string is stored under "login_user_key".
		params.put("userid", StoreUtil.getStringValue(MainActivity.this, "login_user_key"));

		// The request is asynchronous, so the callback may run after onDestroy has nulled the
		// badge; the null checks below cover that.
		HttpUtil.post("https://api.shop.example/mhapp/appQryShoppingCartCount", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody, "UTF-8");

					String code = JsonUtil.parseOne(json, "code");
					JsonUtil.parseOne(json, "msg");
					String strShoppingCarCount = JsonUtil.parseOne(json, "data");

					// Only code "0000" changes the badge. Other codes, and the empty onFailure,
					// leave it as it was. The count comes straight from the "data" field: for
					// example "3" shows a badge reading 3, and "0" hides it.
					if ("0000".equals(code)) {
						shoppingCarCount = Integer.parseInt(strShoppingCarCount);

						if (shoppingCarCount == 0) {
							if (newsShopCarBadgeView != null) {
								newsShopCarBadgeView.hide();
							}
						} else {
							if (newsShopCarBadgeView != null) {
								newsShopCarBadgeView.setText(shoppingCarCount + "");
								newsShopCarBadgeView.show();
							}
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * 未读的消息数
	 */
	private void updateNewsCount() {
		RequestParams params = new RequestParams();
		params.put("userid", StoreUtil.getStringValue(MainActivity.this, "login_user_key"));

		HttpUtil.post("https://api.shop.example/mhapp/appQryIdeaCount", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody, "UTF-8");

					String code = JsonUtil.parseOne(json, "code");
					JsonUtil.parseOne(json, "msg");

					if ("0000".equals(code)) {

						// Unlike the cart response, the unread count sits in the data map under
						// the key "notcount", so the whole body is parsed into a bean.
						ResultUnReadNewsCountBean resultUnReadNewsCountBean = JsonUtil.parse(json,
								ResultUnReadNewsCountBean.class);
						String strNotReadCount = resultUnReadNewsCountBean.getData().get("notcount");

						notReadCount = Integer.parseInt(strNotReadCount);

						if (notReadCount == 0) {
							if (newsShopCarBadgeView != null) {
								newsShopCarBadgeView.hide();
							}
						} else {
							if (newsShopCarBadgeView != null) {
								newsShopCarBadgeView.setText(notReadCount + "");
								newsShopCarBadgeView.show();
							}
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * 待支付的订单数
	 */
	private void updateUnPayOrderCount() {
		RequestParams params = new RequestParams();
		params.put("userid", StoreUtil.getStringValue(MainActivity.this, "login_user_key"));
		// Sent with the fixed value "000000" alongside the user id.
		params.put("typecode", "000000");

		HttpUtil.post("https://api.shop.example/mhapp/appQryToBePaidCount", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody, "UTF-8");

					String code = JsonUtil.parseOne(json, "code");
					JsonUtil.parseOne(json, "msg");

					if ("0000".equals(code)) {

						ResultUnPayOrderCountBean resultUnPayOrderCountBean = JsonUtil.parse(json,
								ResultUnPayOrderCountBean.class);
						// Here data is a plain string holding the count, parsed the same way as
						// the cart count.
						String strUnPayOrderCount = resultUnPayOrderCountBean.getData();

						unPayOrderCount = Integer.parseInt(strUnPayOrderCount);

						if (unPayOrderCount == 0) {
							if (userBadgeView != null) {
								userBadgeView.hide();
							}
						} else {
							// 只显示红点，不显示数量
							if (userBadgeView != null) {
								// Empty text shows the badge as a dot, so any non-zero count looks
								// the same.
								userBadgeView.setText("");
								userBadgeView.show();
							}
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * 上次点击返回键的时间
	 */
	private long lastClickTime;

	/**
	 * 拦截返回键<br>
	 * 点击返回键提示退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pressing back twice within 3000 ms exits. lastClickTime starts at 0, so the first press
		// always shows the toast. For example, presses at 1000 and 3500 ms are 2500 ms apart and
		// finish the activity, while presses at 1000 and 5000 ms are 4000 ms apart and show the
		// toast again.
		boolean returnStatus;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long time = System.currentTimeMillis();
			if (time - lastClickTime < 3000) {
				finish();
			} else {
				ToastUtil.showShortToast("再点击一次退出程序");
			}
			// Updated on every press, including the one that finishes, so each press starts a new
			// 3-second window.
			lastClickTime = time;
			// Back never reaches super.onKeyDown, so the activity's default back handling is
			// skipped and only the logic above applies.
			returnStatus = false;
			break;
		default:
			returnStatus = super.onKeyDown(keyCode, event);
			break;
		}
		return returnStatus;
	}

	/**
	 * 
	 * 拦截触摸事件,触摸空白处隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Acts only on ACTION_DOWN. The focused view may be null, and KeyboardUtil decides from it
		// and the touch whether to hide the keyboard.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			if (KeyboardUtil.isShouldHideKeyboard(v, ev)) {
				KeyboardUtil.hideKeyboard(v.getWindowToken(), this);
			}
		}
		// The event is always passed on afterwards, so hiding the keyboard never swallows the
		// touch.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 消息购物车徽章
	 * 
	 * @return
	 */
	public static BadgeView getBadgeView() {
		// Returns the shared cart or news badge. It is null before the first onStart and after
		// onDestroy, so callers must check for null.
		return newsShopCarBadgeView;
	}

}
