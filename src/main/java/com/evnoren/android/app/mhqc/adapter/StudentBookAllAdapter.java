/*
 * Builds the rows of StudentBookActivity's course list, one row per ResultCourseClassBean.Data,
 * with a checkbox and the course name. A row whose first class entry has CLASSNAME "-1" is treated
 * as a single-entry course: it shows an ordered count, a please-order link or an unneeded label,
 * chosen by that entry's ISORDER. Any other row shows how many classes have ISORDER "1", plus a
 * collapsible nested list driven by ItemStudentBookAllAdapter. Checkbox taps update the shared
 * selection flags in datas, the activity's chosen-class counter and its select-all icon. The
 * please-order link gathers the selected entries and opens SearchActivity, and the ordered count
 * fetches details from the server before opening PointStudentBookActivity.
 */
package com.evnoren.android.app.mhqc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.Activity.PointStudentBookActivity;
import com.evnoren.android.app.mhqc.Activity.SearchActivity;
import com.evnoren.android.app.mhqc.Activity.StudentBookActivity;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultCourseClassBean;
import com.evnoren.android.app.mhqc.bean.ResultCourseClassDetailBean;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.PixelFormatUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class StudentBookAllAdapter extends BaseAdapter {
	private Context context;
	private List<ResultCourseClassBean.Data> datas;
	private StudentBookActivity studentBookActivity;
	/**
	 * Holds the nested adapter from the latest getView call for a multi-class row;
	 * MyCheckOnClickListener refreshes it after changing class selections.
	 */
	private ItemStudentBookAllAdapter adapter;
	
	public StudentBookAllAdapter(Context context,List<ResultCourseClassBean.Data> datas) {
		this.context=context;
		// The context must be a StudentBookActivity, or this cast throws ClassCastException; the
		// activity supplies the loading overlay, counter and select-all views.
		this.studentBookActivity = (StudentBookActivity) this.context;
		this.datas=datas;
	}
	
	@Override
	public int getCount() {
		return datas.size();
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
		View view = convertView;
		ViewHolder viewHolder = null;
		// Rows are recycled: a new row is inflated and its ViewHolder stored as the tag only when
		// no convertView is offered.
		if (view == null) {
			view = View.inflate(context, R.layout.item_studentbook_all, null);
			viewHolder = new ViewHolder();
			viewHolder.cb_item_all_course = (CheckBox) view.findViewById(R.id.cb_item_all_course);
			viewHolder.ll_item_all_course_cb =(LinearLayout) view.findViewById(R.id.ll_item_all_course_cb);
			viewHolder.tv_item_all_coursename = (TextView) view.findViewById(R.id.tv_item_all_coursename);
			viewHolder.iv_studentbook_all_upordown = (ImageView) view.findViewById(R.id.iv_studentbook_all_upordown);
			viewHolder.lv_studentbook_all_item = (ListView) view.findViewById(R.id.lv_studentbook_all_item);
			viewHolder.tv_studentbook_all_pointcount = (TextView) view.findViewById(R.id.tv_studentbook_all_pointcount);
			viewHolder.ll_studentbook_all_pointcount = (LinearLayout) view.findViewById(R.id.ll_studentbook_all_pointcount);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		final ResultCourseClassBean.Data data = datas.get(position);
		viewHolder.cb_item_all_course.setChecked(data.isSelect());
		viewHolder.tv_item_all_coursename.setText(data.getCOURSENAME());
		// These four areas are hidden on every bind because a recycled row may still show them
		// from a previous course; each branch below re-shows only what it needs.
		view.findViewById(R.id.ll_studentbook_all_ispoint).setVisibility(View.GONE);
		view.findViewById(R.id.tv_studentbook_all_pleasepoint).setVisibility(View.GONE);
		view.findViewById(R.id.tv_studentbook_all_unneed).setVisibility(View.GONE);
		view.findViewById(R.id.ll_studentbook_all_upordown).setVisibility(View.GONE);
		// Every course must have at least one class entry, since get(0) is read without a size
		// check.
		if("-1".equals(data.getList().get(0).getCLASSNAME())){
			viewHolder.lv_studentbook_all_item.setVisibility(View.GONE);
			viewHolder.ll_studentbook_all_pointcount.setVisibility(View.GONE);
			// A single-entry row has no nested list, so its expand header is made inert.
			view.findViewById(R.id.ll_studentbook_upordown).setClickable(false);
			view.findViewById(R.id.l_line_botom).setVisibility(View.GONE);
			
			if("1".equals(data.getList().get(0).getISORDER())){
				view.findViewById(R.id.ll_studentbook_all_ispoint).setVisibility(View.VISIBLE);
				TextView tvNum = (TextView) view.findViewById(R.id.tv_studentbook_all_ispoint_num);
				tvNum.setText(data.getList().get(0).getCount());
				view.findViewById(R.id.ll_studentbook_all_ispoint).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Index 0 is passed because a single-entry course only has its first
						// entry.
						toPointStudentBook(data,0);
					}
				});
			}else if("2".equals(data.getList().get(0).getISORDER())){
				view.findViewById(R.id.tv_studentbook_all_pleasepoint).setVisibility(View.VISIBLE);
				Drawable drawable=context.getResources().getDrawable(R.drawable.user_arrow_ico_2x);
				drawable.setBounds(0, 0, PixelFormatUtil.formatDipToPx(context, 7), PixelFormatUtil.formatDipToPx(context, 12));
				TextView ttv = (TextView) view.findViewById(R.id.tv_studentbook_all_pleasepoint);
				ttv.setCompoundDrawables(null, null, drawable, null);
				ttv.setCompoundDrawablePadding(3);
				view.findViewById(R.id.tv_studentbook_all_pleasepoint).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tapped course and its entry are marked selected first, so the loop
						// below always includes it even if its checkbox was off.
						data.getList().get(0).setIsSelect(true);
						data.setIsSelect(true);
						
						// Clears the shared static list before a new search is started.
						Constant.searchBookBeans.clear();
						ResultCourseClassBean selectResultCourseClassBean = new ResultCourseClassBean();
						List<ResultCourseClassBean.Data> selectDatas = new ArrayList<>();
						StringBuilder builder = new StringBuilder();
						// Selected single-entry courses go to builder if their ISORDER is "-1",
						// and otherwise into selectDatas. For multi-class courses a copy mData is
						// built holding only the selected classes not marked "-1". Example:
						// classes A (selected, "-1"), B (selected, "1"), C (unselected) put
						// "Course:A" in builder and only B in the copy.
						for (ResultCourseClassBean.Data data : datas) {
							if("-1".equals(data.getList().get(0).getCLASSNAME())){
								if(data.isSelect()){
									if("-1".equals(data.getList().get(0).getISORDER())){
										builder.append(data.getCOURSENAME()+"\r\n");
									}else{
										selectDatas.add(data);
										// setData receives the same list object each time, so
										// repeated calls leave the bean pointing at the final
										// list.
										selectResultCourseClassBean.setData(selectDatas);
									}
								}
							}else{
								
								// Stays true until at least one selected class is kept; only then
								// is the copy added.
								boolean ispoint =true;
								ResultCourseClassBean.Data mData = new ResultCourseClassBean.Data();
								mData.setCOURSENAME(data.getCOURSENAME());
								List<ResultCourseClassBean.Data.RelList> mLists = new ArrayList<>();
								for (ResultCourseClassBean.Data.RelList r_data : data.getList()) {
									if(r_data.isSelect()){
										if("-1".equals(r_data.getISORDER())){//选中了但是设置的是不需要
											builder.append(data.getCOURSENAME()+":"+r_data.getCLASSNAME()+"\r\n");
										}else{
											mLists.add(r_data);
											ispoint = false;
										}
									}
								}
								if(!ispoint){
									mData.setList(mLists);
									selectDatas.add(mData);
									selectResultCourseClassBean.setData(selectDatas);
								}
							}
						}
						// builder is never null here; an empty builder means no selected entry is
						// marked unneeded, so the search opens, otherwise a toast lists the
						// conflicting entries.
						if(builder==null || builder.length()<=0){
							Intent intent = new Intent(context,SearchActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("selectResultCourseClassBean", selectResultCourseClassBean);
							intent.putExtras(bundle);
							intent.putExtra("role", "0");
							intent.putExtra("ZDXY", true);
							context.startActivity(intent);
						}else{
							builder.append("已设置不需要教材"+"\r\n"+"请先撤销不需要教材,再指定教材");
							ToastUtil.showLongCenterToast(context, builder.toString());
						}
					}
				});
			}else{//都没有
				view.findViewById(R.id.tv_studentbook_all_unneed).setVisibility(View.VISIBLE);
			}
		}else{
			view.findViewById(R.id.ll_studentbook_all_upordown).setVisibility(View.VISIBLE);
			view.findViewById(R.id.l_line_botom).setVisibility(View.GONE);
			view.findViewById(R.id.ll_studentbook_all_ispoint).setVisibility(View.GONE);
			viewHolder.ll_studentbook_all_pointcount.setVisibility(View.VISIBLE);
			//统计已指定教材的班级数
			int pointClassCount = 0;
			// Example: classes with ISORDER "1", "2" and "1" display a count of 2.
			for (ResultCourseClassBean.Data.RelList daRelList : datas.get(position).getList()) {
				if("1".equals(daRelList.getISORDER())){
					pointClassCount ++;
				}
			}
			viewHolder.tv_studentbook_all_pointcount.setText(pointClassCount+"");
			
			// A fresh nested adapter is created on each bind and receives this adapter and the row
			// view.
			adapter=new ItemStudentBookAllAdapter(context, datas, position,this,view);
			viewHolder.lv_studentbook_all_item.setAdapter(adapter);
			
			// The listener reads the nested list's visibility when it is created, so its toggle
			// starts from the row's current state.
			view.findViewById(R.id.ll_studentbook_upordown).setOnClickListener(new MyOnClickListener(viewHolder.lv_studentbook_all_item,viewHolder.iv_studentbook_all_upordown,view));
		}
		viewHolder.ll_item_all_course_cb.setOnClickListener(new MyCheckOnClickListener(data,view));
		return view;
	}
	
	/**
	 * Shows the activity's loading overlay, then posts the user id stored under "login_user_key"
	 * with the class name and PARAMS of entry i. On code "0000" it parses the detail bean and
	 * starts PointStudentBookActivity with course name, class name and coursetype "0". The overlay
	 * is hidden again on success, on another code, on an encoding error and on request failure.
	 */
	private void toPointStudentBook(final ResultCourseClassBean.Data data,final int i){
		studentBookActivity.getStudent_book_outside_loading_lly().setVisibility(View.VISIBLE);
		
		ResultCourseClassBean.Data.RelList l_data = data.getList().get(i);
		
		RequestParams params=new RequestParams();
		params.put("userid", StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key"));
		params.put("classname", l_data.getCLASSNAME());
		params.put("params", l_data.getPARAMS());
		HttpUtil.post("https://server.example/app/appQryTeacerCourseBookDetail", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody, "UTF-8");
					String code = JsonUtil.parseOne(json, "code");
					String msg = JsonUtil.parseOne(json, "msg");
					if ("0000".equals(code)) {
						ResultCourseClassDetailBean resultCourseClassDetailBean = JsonUtil.parse(json, ResultCourseClassDetailBean.class);
						Intent intent = new Intent(context,PointStudentBookActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("resultCourseClassDetailBean", resultCourseClassDetailBean);
						intent.putExtras(bundle);
						intent.putExtra(    "coursename", data.getCOURSENAME());
						intent.putExtra(	"classname",data.getList().get(i).getCLASSNAME()); 
						intent.putExtra(	"coursetype",	"0"	);
						context.startActivity(intent);
						studentBookActivity.getStudent_book_outside_loading_lly().setVisibility(View.GONE);
					} else {
						// Any code other than "0000" shows the server's msg text.
						ToastUtil.showShortToast(msg);
						studentBookActivity.getStudent_book_outside_loading_lly().setVisibility(View.GONE);
					}
				} catch (UnsupportedEncodingException e) {
					studentBookActivity.getStudent_book_outside_loading_lly().setVisibility(View.GONE);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showShortToast("连接服务器失败");
				studentBookActivity.getStudent_book_outside_loading_lly().setVisibility(View.GONE);
			}

		});
		
	}
	
	
	class ViewHolder {
		CheckBox cb_item_all_course;
		TextView tv_item_all_coursename;
		ImageView iv_studentbook_all_upordown;
		ListView lv_studentbook_all_item;
		LinearLayout ll_item_all_course_cb;
		TextView tv_studentbook_all_pointcount;//中订教材数量
		LinearLayout ll_studentbook_all_pointcount;//全部被中订布局
	}
	
	/**
	 * Expands or collapses a row's nested class list, swapping the arrow icon and the bottom
	 * divider along with it.
	 */
	class MyOnClickListener implements View.OnClickListener{
		ListView mListView;
		ImageView mImageView;
		/**
		 * Tracks whether the nested list is currently shown; each click flips it.
		 */
		boolean isShow;
		View mView;
		public MyOnClickListener(ListView lv, ImageView iv,View view) {
			this.mListView = lv;
			this.mImageView = iv;
			this.mView = view;
			if (lv.getVisibility()==View.VISIBLE) {
				isShow = true;
			}else{
				isShow = false;
			}
		}
		@Override
		public void onClick(View v) {
			if(isShow){//展示
				mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.user_arrow_down_ico_2x));
				mListView.setVisibility(View.GONE);
				mView.findViewById(R.id.l_line_botom).setVisibility(View.GONE);
				isShow = isShow ? false : true;
			}else{
				mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.user_arrow_up_ico_2x));
				mListView.setVisibility(View.VISIBLE);
				mView.findViewById(R.id.l_line_botom).setVisibility(View.VISIBLE);
				isShow = isShow ? false : true;
			}
		}
		
		
	}
	
	/**
	 * Handles taps on a row's checkbox area for the course captured at bind time.
	 */
	class MyCheckOnClickListener implements View.OnClickListener{

		ResultCourseClassBean.Data data;//点击的btitem
		View mView;
		
		public MyCheckOnClickListener(ResultCourseClassBean.Data data, View view) {
			this.data = data;
			this.mView = view;
		}

		@Override
		public void onClick(View v) {
			//一级全选改变
			data.setIsSelect(!data.isSelect());
			// Redraws the course rows so the checkbox reflects the new flag.
			notifyDataSetChanged();
			
			StudentBookActivity activity = (StudentBookActivity) context;
			
			mView.findViewById(R.id.l_line_botom).setVisibility(View.VISIBLE);
			
			// A single-entry course only toggles its own flag; the class loop and counter update
			// are skipped.
			if("-1".equals(data.getList().get(0).getCLASSNAME())){//只有一个类目,并且=-1 就只改变全选
			}else{
				//二级全选改变
				List<ResultCourseClassBean.Data.RelList> relLists = data.getList();
				// Selecting adds one to the counter for every class, while deselecting subtracts
				// one only for classes that were selected. Example: 3 classes with 1 already
				// selected add 3 on select; deselecting then subtracts 3.
				if(data.isSelect()){
					for (ResultCourseClassBean.Data.RelList relList : relLists) {
						activity.setChoseClassCount(activity.getChoseClassCount() + 1);
						relList.setIsSelect(data.isSelect());
					}
				}else{
					for (ResultCourseClassBean.Data.RelList relList : relLists) {
						if(relList.isSelect()){
							activity.setChoseClassCount(activity.getChoseClassCount() - 1);
						}
						relList.setIsSelect(data.isSelect());
					}
				}
				
				// Clamps the counter so the displayed count never goes below zero.
				if(activity.getChoseClassCount()<0){
					activity.setChoseClassCount(0);
				}
				activity.getTv_student_book_chose_count().setText(activity.getChoseClassCount()+"");
				
				adapter.notifyDataSetChanged();
			}
			
			// The select-all icon is recomputed from all courses after each tap.
			if(isSelectAll(datas)){
				activity.setSelectAll(true);
				activity.getCourse_selectall_iv().setImageDrawable(context.getResources().getDrawable(R.drawable.list_wxz_ico_2x));
			}else{
				activity.setSelectAll(false);
				activity.getCourse_selectall_iv().setImageDrawable(context.getResources().getDrawable(R.drawable.list_wz_ico_2x));
			}

		}
		
	}
	
	/**
	 * Returns false as soon as a course is unselected, or a selected multi-class course has an
	 * unselected class; single-entry courses need only their own flag. An empty list returns true.
	 */
	private boolean isSelectAll(List<ResultCourseClassBean.Data> datas){
		for (ResultCourseClassBean.Data data : datas) {
			if(data.isSelect()){
				if("-1".equals(data.getList().get(0).getCLASSNAME())){
				}else{
					for (ResultCourseClassBean.Data.RelList relList : data.getList()) {
						if(relList.isSelect()){
						}else{
							return false;
						}
					}
				}
			}else{
				return false;
			}
		}
		return true;
	}
}
