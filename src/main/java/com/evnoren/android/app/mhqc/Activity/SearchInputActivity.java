/*
 * Has no layout of its own: its only UI is a SearchFragment placed directly in the window's
 * content view.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evnoren.android.app.mhqc.fragment.SearchFragment;

/**
 * 搜索输入界面: 承载 SearchFragment (fromSearch / fromSearchFirst 由它处理)
 */
public class SearchInputActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {//重建时 SearchFragment 已由系统恢复
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SearchFragment()).commit();
		}
	}
}
