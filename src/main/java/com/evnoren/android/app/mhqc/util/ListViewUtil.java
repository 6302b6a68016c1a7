/*
 * Sums every row's measured height plus the dividers and sets the total as the ListView's layout
 * height.
 */
package com.evnoren.android.app.mhqc.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/** ListView工具类 */
public class ListViewUtil {

	/** 嵌套在列表项里的ListView按所有子项的高度设置自身高度 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// An adapter must already be set, since its count and rows are read directly.
		ListAdapter adapter = listView.getAdapter();
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Measuring with 0 specs (unspecified) gives each row its natural height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows need n-1 dividers: three 100px rows with 2px dividers give 304, and no rows give
		// 0.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
