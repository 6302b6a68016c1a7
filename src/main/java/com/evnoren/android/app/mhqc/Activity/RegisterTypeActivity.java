/*
 * Third registration step: tapping the teacher or the student image stores a type marker in
 * Constant.registerType and opens CompleteInfoActivity; the back row finishes the screen.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.global.Constant;

/**
 * 功能
 *  1.点击学生注册或者老师注册跳转到完善信息页面
 * */
public class RegisterTypeActivity extends Activity implements
		View.OnClickListener {
	private RelativeLayout rl_registertype_back;
	private ImageView iv_type_teacher;
	private ImageView iv_type_student;
	/**
	 * Set in initView and never cleared in this class.
	 */
	public static RegisterTypeActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_type);
		initView();
		initListener();
	}

	private void initData() {
		wm = getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getWidth();
		iv_type_student.setLayoutParams(new ViewGroup.LayoutParams(width / 2 - 60
				, ViewGroup.LayoutParams.WRAP_CONTENT));
		iv_type_teacher.setLayoutParams(new ViewGroup.LayoutParams(width / 2 - 60,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void initListener() {
		rl_registertype_back.setOnClickListener(this);
		iv_type_teacher.setOnClickListener(this);
		iv_type_student.setOnClickListener(this);
	}

	private void initView() {
		instance = this;
		rl_registertype_back = (RelativeLayout) findViewById(R.id.rl_registertype_back);
		iv_type_teacher = (ImageView) findViewById(R.id.iv_type_teacher);
		iv_type_student = (ImageView) findViewById(R.id.iv_type_student);
	}

	private WindowManager wm;
	private int width;
	private int height;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_registertype_back:
			finish();
			break;
		case R.id.iv_type_teacher:
			// The type is kept as a string wrapped in pipes, "|2|" for teacher and "|1|" for
			// student, and is passed on through Constant, not the intent.
			Constant.registerType = "|2|";
			Intent intent1 = new Intent(this,CompleteInfoActivity.class);
			startActivity(intent1);
			break;
		case R.id.iv_type_student:
			Constant.registerType = "|1|";
			Intent intent = new Intent(this,CompleteInfoActivity.class);
			// This screen is not finished, so it stays beneath CompleteInfoActivity and can be
			// returned to, where a different type can be chosen.
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
