/*
 * Hosts NewsFragment below a back bar: the back control finishes the activity, and the fragment
 * goes into the fl_news_content container only on a first start.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.fragment.NewsFragment;

/**
 * 消息 (学生从购物车的消息图标进入): 返回栏 + NewsFragment
 */
public class NewsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		findViewById(R.id.tv_news_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (savedInstanceState == null) {//重建时 NewsFragment 已由系统恢复
			getSupportFragmentManager().beginTransaction().add(R.id.fl_news_content, new NewsFragment()).commit();
		}
	}
}
