/*
 * ListView with a pull-down refresh header and a load-more footer. Touch handling moves the
 * header's top padding with the finger. It also drives a four-state machine whose setState changes
 * the header text and padding. Releasing past the header height calls onRefresh. When scrolling
 * stops on the last row, onLoadingMore is called. The caller then calls onRefreshComplete or
 * onLoadingMoreComplete, and only those calls clear the refreshing state or the loading flag.
 */
package com.evnoren.android.app.mhqc.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** 下拉刷新、滑到底部加载更多的ListView；头部占第0项，数据从第1项开始 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * REFRESHING keeps the header fully shown and ignores drags until onRefreshComplete sets DONE.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	/** 刷新与加载更多的回调 */
	public interface OnRefreshListener {
		void onRefresh();

		void onLoadingMore();
	}

	private OnRefreshListener listener;
	private LinearLayout header;
	private TextView tv_state;
	private TextView tv_time;
	private TextView footer;
	private int headerHeight;
	private int state = DONE;
	/**
	 * -1 means no drag start is recorded; one is set on touch down at the top, or on the first
	 * move there.
	 */
	private float startY = -1;
	/**
	 * Blocks repeated onLoadingMore calls until onLoadingMoreComplete clears it.
	 */
	private boolean loadingMore;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		tv_state = new TextView(context);
		tv_state.setText("下拉刷新");
		tv_state.setPadding(0, pad, 0, 0);
		tv_time = new TextView(context);
		tv_time.setTextSize(12);
		tv_time.setPadding(0, 0, 0, pad);
		header.addView(tv_state);
		header.addView(tv_time);
		// Measured without constraints before it is attached, so its natural height is known; a
		// negative top padding of that height then hides it above the list.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		header.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(header);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, pad, 0, pad);
		footer.setText("上拉加载更多");
		addFooterView(footer);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** 刷新结束：收起头部并显示最后更新时间 */
	public void onRefreshComplete(String lastUpdateTime) {
		tv_time.setText("最后更新: " + lastUpdateTime);
		setState(DONE);
	}

	/** 加载更多结束，allLoaded为true时页脚显示已全部加载（是否还有下一页由调用者判断） */
	public void onLoadingMoreComplete(boolean allLoaded) {
		loadingMore = false;
		footer.setText(allLoaded ? "已全部加载" : "上拉加载更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag counts only when it starts with the header row as the first visible item.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING || getFirstVisiblePosition() != 0) {
				break;
			}
			if (startY < 0) {
				startY = ev.getY();
			}
			// Half the finger distance gives resistance. With a 120 px header, 200 px of drag
			// gives dy 100, padding -20 and PULL, while 260 px gives 130 > 120 and RELEASE.
			int dy = (int) (ev.getY() - startY) / 2;
			if (dy > 0) {
				header.setPadding(0, dy - headerHeight, 0, 0);
				setState(dy > headerHeight ? RELEASE : PULL);
				// Consuming the move keeps the list from scrolling while the header is being
				// pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE) {
				setState(REFRESHING);
				// Resetting the footer and loadingMore lets a fresh load-more start after the
				// refresh.
				onLoadingMoreComplete(false);
				listener.onRefresh();
			} else if (state == PULL) {
				setState(DONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops with the last item, the footer at index getCount() - 1,
		// visible and no refresh running.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& !loadingMore && state != REFRESHING) {
			loadingMore = true;
			footer.setText("正在加载...");
			listener.onLoadingMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void setState(int newState) {
		state = newState;
		if (state == DONE) {
			header.setPadding(0, -headerHeight, 0, 0);
			tv_state.setText("下拉刷新");
		} else if (state == PULL) {
			tv_state.setText("下拉刷新");
		} else if (state == RELEASE) {
			tv_state.setText("松开刷新");
		} else {
			// The refreshing header sits at full height with zero padding until DONE hides it
			// again.
			header.setPadding(0, 0, 0, 0);
			tv_state.setText("正在刷新...");
		}
	}
}
