/*
 * Shows the success screen after a book application, choosing its texts and which rows are visible
 * from the static flags in Constant, and offers three exits. The back control finishes this screen
 * and any live SearchActivity, ChoseCourseClassActivity and AskTeachBookActivity through their
 * static instance fields, closing the whole application flow. The view link opens the teacher or
 * the student book list, depending on Constant.isZDJY. The "set as the other kind" control hands
 * the book and class data to the next screen and flips the Constant flags, so a later success
 * screen can hide that offer after it has been used.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultCourseClassBean;
import com.evnoren.android.app.mhqc.bean.SearchBookBean;
import com.evnoren.android.app.mhqc.global.Constant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：
 *  1.申请教用成功之后跳转到我的教师用书
 *  2.申请学用成功之后跳转到我的学生用书
 *  3.同时将该教材设置为另一类用书（教师用书需先选择班级）
 *  4.点击返回时关闭整个申请流程的页面
 * */
public class PointSuccessActivity extends Activity implements View.OnClickListener {
	private TextView tv_return_courseclass;
	private LinearLayout ll_point_success_back;
	private RelativeLayout rl_setto_teacher_book;
	private LinearLayout ll_point_success_meantime;
	private TextView tv_success;
	private TextView tv_point_success;
	//传过来的选择班级的javabean文件对象
	private ResultCourseClassBean selectResultCourseClassBean;
	//传过来的选择书籍的javabean文件对象
	private List<SearchBookBean> searchBookBeans;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_success);
		initView();
		initListener();
		initData();
	}
	/**初始化数据*/
	private void initData() {
		// Read after initView, so only the click handlers use these. Either value is null if the
		// launching intent did not carry that key. They are passed on unchanged to
		// AskTeachBookActivity.
		searchBookBeans = (ArrayList<SearchBookBean>) getIntent().getSerializableExtra("searchBookBeans");
		selectResultCourseClassBean = (ResultCourseClassBean) getIntent().getSerializableExtra("selectResultCourseClassBean");
	}
	//初始化点击事件
	private void initListener() {
		tv_return_courseclass.setOnClickListener(this);
		rl_setto_teacher_book.setOnClickListener(this);
		ll_point_success_back.setOnClickListener(this);
	}
	//初始化控件
	private void initView() {
		tv_return_courseclass = (TextView) findViewById(R.id.tv_return_courseclass);
		tv_success = (TextView) findViewById(R.id.tv_success);
		rl_setto_teacher_book = (RelativeLayout) findViewById(R.id.rl_setto_teacher_book);
		ll_point_success_meantime = (LinearLayout) findViewById(R.id.ll_point_success_meantime);
		ll_point_success_back = (LinearLayout) findViewById(R.id.ll_point_success_back);
		tv_point_success = (TextView) findViewById(R.id.tv_point_success);
		//点导航申请教用成功：
		if(Constant.isZDJY){
			tv_success.setText("\u540c\u65f6\u8bbe\u7f6e\u8be5\u6559\u6750\u4e3a\u5b66\u751f\u7528\u4e66");
			tv_point_success.setText("\u7533\u8bf7\u6559\u7528\u6210\u529f");
			tv_return_courseclass.setText("\u67e5\u770b\u6211\u7684\u6559\u5e08\u7528\u4e66 >");
			// isStudentbook is a one-shot marker set by the else branch of rl_setto_teacher_book.
			// Hiding the row and clearing the flag here means the offer is hidden on this visit
			// only.
			if(Constant.isStudentbook){
				ll_point_success_meantime.setVisibility(View.GONE);
				Constant.isStudentbook = false;
			}
		}
		//右点学用图书申请成功
		else{
			// isTeacherbook is the matching one-shot marker, set by the isZDJY branch of
			// rl_setto_teacher_book before it started the class chooser.
			if(Constant.isTeacherbook){
				ll_point_success_meantime.setVisibility(View.GONE);
				Constant.isTeacherbook = false;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_point_success_back://点击x按钮销毁整个申请流程
			// finish takes effect only after onClick returns, so the following checks still run.
			// Each static instance is null-checked, so a screen that was not created in this flow
			// is skipped.
			finish();
			if(SearchActivity.instance != null){
				SearchActivity.instance.finish();
			}
			if(ChoseCourseClassActivity.instance != null){
				ChoseCourseClassActivity.instance.finish();
			}
			if(AskTeachBookActivity.instance != null){
				AskTeachBookActivity.instance.finish();
			}
			break;
		case R.id.tv_return_courseclass://点导航时为直接跳当前的教师用书，右点导航直接跳学生用书
			if(Constant.isZDJY){
				Intent intent_myteach_book = new Intent(this,MyTeachBookActivity.class);
				startActivity(intent_myteach_book);
				finish();
			}else{
				// Stored in the shared Constant before the launch, since this intent carries no
				// extras.
				Constant.pointStudentBook = 2;
				Intent intent_ = new Intent(this,StudentBookActivity.class);
				startActivity(intent_);
				finish();
			}
			break;
		case R.id.rl_setto_teacher_book://同时设置该教材为另一类用书：需要传值
			if(Constant.isZDJY){//申请教师教用的导航跳转选择班级
				Intent intent_choseCourseClass = new Intent(this,ChoseCourseClassActivity.class);
				// Copies every extra this screen was started with, not only the two fields read in
				// initData.
				intent_choseCourseClass.putExtras(getIntent().getExtras());
				startActivity(intent_choseCourseClass);
				if(StudentBookActivity.instance != null){
					StudentBookActivity.instance.finish();
				}
				// With isZDJY false, the next PointSuccessActivity takes the else branch of
				// initView. isTeacherbook true then makes it hide its "set as other" row once.
				Constant.isZDJY = false;
				Constant.isTeacherbook = true;
				Constant.isStudentbook = false;
				finish();
			}else{
				Intent intent_askteach_book = new Intent(this,AskTeachBookActivity.class);
				// Builds a fresh bundle from the fields instead of copying the extras. The
				// Serializable cast holds because initData only ever stores an ArrayList, or null,
				// in searchBookBeans.
				Bundle bundle = new Bundle();
				bundle.putSerializable("searchBookBeans", (Serializable)searchBookBeans);
				bundle.putSerializable("selectResultCourseClassBean", selectResultCourseClassBean);
				intent_askteach_book.putExtras(bundle);//传值，选择班级的bean对象和选择书籍的bean对象都需要
				startActivity(intent_askteach_book);
				if(StudentBookActivity.instance != null){
					StudentBookActivity.instance.finish();
				}
				Constant.isZDXY = false;
				// isStudentbook true tells a later success screen reached through the isZDJY
				// branch to hide its offer row once.
				Constant.isStudentbook = true;
				Constant.isTeacherbook = false;
				finish();
			}
			break;

		default:
			break;
		}
	}
}
