/*
 * Renders the classes of one course as checkbox rows. The course is picked by position from the
 * shared course list, and selection state lives in the bean objects themselves. Tapping a row
 * toggles that class and keeps the course's own flag in step: it is set when any class is selected
 * and cleared when none are. The tap then refreshes both this adapter and the outer course
 * adapter. Finally it recomputes whether every course and class is selected and pushes that to the
 * hosting activity's select-all flag and icon, so the context must be an AddCourseClassActivity.
 */
package com.evnoren.android.app.mhqc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.Activity.AddCourseClassActivity;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultCourseClassBean.Data;

import java.util.List;

/**
 * 课程所有班级Item适配器
 */
public class ItemAddCourseClassAdapter extends BaseAdapter {
	/**
	 * Full course list, kept so a click can re-evaluate select-all across every course, not only
	 * this one.
	 */
	private List<Data> datas;
	private Data data = new Data();
	private Context context;
	private AddCourseClassAdapter superAdapter;
	private boolean isTeachBook;

	public ItemAddCourseClassAdapter(Context context, List<Data> datas,
			int position, AddCourseClassAdapter superAdapter, boolean isTeachBook) {
		this.context = context;
		this.datas = datas;
		// The course shown here; its class list drives the row count and holds the selection flags
		// that the outer adapter also reads.
		data = datas.get(position);
		this.superAdapter = superAdapter;
		this.isTeachBook = isTeachBook;
	}

	@Override
	public int getCount() {
		return data.getList().size();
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
		View v = convertView;
		ViewHolder holder = null;
		if (v == null) {
			v = View.inflate(context, R.layout.item_item_studentbook_all, null);
			holder = new ViewHolder();
			holder.cb_item_all_class = (CheckBox) v
					.findViewById(R.id.cb_item_all_class);
			holder.tv_item_all_classname = (TextView) v
					.findViewById(R.id.tv_item_all_classname);
			holder.tv_item_all_point = (TextView) v
					.findViewById(R.id.tv_item_all_point);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.cb_item_all_class.setChecked(data.getList().get(position)
				.isSelect());
		holder.tv_item_all_classname.setText(data.getList().get(position)
				.getCLASSNAME());
		// The checkbox only mirrors state; turning off its own clicks leaves the row container as
		// the one toggle target.
		holder.cb_item_all_class.setClickable(false);
		v.findViewById(R.id.ll_item_all_class).setOnClickListener(
				new MyClickListener(position));
		
		// One status view is shown per row: an ordercount of "-1" wins, then an ISORDER of "-2",
		// otherwise the count view with the count text. The others are hidden explicitly because a
		// recycled row may carry another row's visibility.
		if("-1".equals(data.getList().get(position).getOrdercount())){
			v.findViewById(R.id.ll_item_all_unpoint).setVisibility(View.VISIBLE);
			v.findViewById(R.id.tv_item_all_unneed).setVisibility(View.GONE);
			v.findViewById(R.id.ll_item_all_point).setVisibility(View.GONE);
		}else{
			if("-2".equals(data.getList().get(position).getISORDER())){
				v.findViewById(R.id.tv_item_all_unneed).setVisibility(View.VISIBLE);
				v.findViewById(R.id.ll_item_all_unpoint).setVisibility(View.GONE);
				v.findViewById(R.id.ll_item_all_point).setVisibility(View.GONE);
			}else{
				v.findViewById(R.id.ll_item_all_point).setVisibility(View.VISIBLE);
				v.findViewById(R.id.iv_item_all_point).setVisibility(View.GONE);
				v.findViewById(R.id.ll_item_all_unpoint).setVisibility(View.GONE);
				v.findViewById(R.id.tv_item_all_unneed).setVisibility(View.GONE);
				TextView tv = (TextView) v.findViewById(R.id.tv_item_all_point_num);
				tv.setText(data.getList().get(position).getOrdercount());
			}
		}
		// In teach-book mode all three status views are hidden, whatever the branch above chose.
		if(isTeachBook){
			v.findViewById(R.id.ll_item_all_point).setVisibility(View.GONE);
			v.findViewById(R.id.ll_item_all_unpoint).setVisibility(View.GONE);
			v.findViewById(R.id.tv_item_all_unneed).setVisibility(View.GONE);
		}
		return v;
	}

	class MyClickListener implements View.OnClickListener {
		/**
		 * Row position captured at bind time; each rebind installs a fresh listener, so a recycled
		 * view never acts on a stale row.
		 */
		private int index;

		public MyClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			data.getList().get(index)
					.setIsSelect(!data.getList().get(index).isSelect());
			// Selecting a class marks its course selected; deselecting clears the course flag only
			// once the loop below confirms no class in it remains selected.
			if (data.getList().get(index).isSelect()) {
				data.setIsSelect(true);
			}
			// 判断该课程下的班级是否全部未选中
			boolean isSelectNone = true;
			for (Data.RelList item : data.getList()) {
				if (item.isSelect()) {
					isSelectNone = false;
				}
			}
			if (isSelectNone) {
				data.setIsSelect(false);
			}
			notifyDataSetChanged();// 刷新Item适配器
			// The outer adapter is refreshed too so the course-level checkbox reflects the changed
			// course flag.
			superAdapter.notifyDataSetChanged();// 刷新总适配器
			// 判断是否全部选中
			AddCourseClassActivity mActivity = (AddCourseClassActivity) context;
			if (isSelectAll(datas)) {
				mActivity.setSelectAll(true);
				mActivity.getIv_course_selectall().setImageDrawable(
						context.getResources().getDrawable(
								R.drawable.list_wxz_ico_2x));
			} else {
				mActivity.setSelectAll(false);
				mActivity.getIv_course_selectall().setImageDrawable(
						context.getResources().getDrawable(
								R.drawable.list_wz_ico_2x));
			}
		}

	}

	/**
	 * 是否全选
	 * 
	 * @param datas
	 */
	private boolean isSelectAll(List<Data> datas) {
		// True only when every course is flagged selected and, unless its first class is named
		// "-1", all its classes are selected too; such a course counts on its course flag alone.
		// The first entry is read, so each course's list must be non-empty. Example: two flagged
		// courses, the second with one unselected class, gives false at that class.
		boolean isSelectAll = true;
		for (Data dat : datas) {
			if (!dat.isSelect()) {
				isSelectAll = false;
				break;
			}
			if ("-1".equals(dat.getList().get(0).getCLASSNAME())) {
				continue;
			}
			boolean pitchOn = true;
			for (Data.RelList item : dat.getList()) {
				if (!item.isSelect()) {
					pitchOn = false;
					break;
				}
			}
			if (!pitchOn) {
				isSelectAll = false;
				break;
			}
		}

		return isSelectAll;
	}

	/**
	 * Caches child views in the row's tag so recycled rows skip repeated lookups.
	 */
	class ViewHolder {
		CheckBox cb_item_all_class;
		TextView tv_item_all_classname;
		TextView tv_item_all_point;
	}
}
