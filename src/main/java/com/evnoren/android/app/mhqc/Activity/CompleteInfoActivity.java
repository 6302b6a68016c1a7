/*
 * Collects the remaining registration details (name, sex, number, optional email, an optional
 * picture, and a school/college/subject/class choice) and posts them to the register endpoint
 * together with the phone, password and code held in Constant. Choosing each level first fetches a
 * list from the server and hands it as a serializable bean to a picker activity. When the activity
 * resumes, onResume copies the chosen labels from the shared Constant fields into the text views,
 * while the matching unit codes, also in Constant, are what gets submitted. Constant.registerType,
 * where "|1|" is the student case, picks the theme, whether the class row shows and which fields
 * submission requires. On success the earlier registration screens are finished, login opens with
 * the phone number, and the stored credentials are cleared.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultRegisterBean;
import com.evnoren.android.app.mhqc.bean.ResultRegisterChoseClassBean;
import com.evnoren.android.app.mhqc.bean.ResultRegisterChoseInfoBean;
import com.evnoren.android.app.mhqc.bean.ResultRegisterChoseSubjectBean;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.util.BitmapUtil;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.KeyboardUtil;
import com.evnoren.android.app.mhqc.util.RegexUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 完善注册信息界面
 */
public class CompleteInfoActivity extends Activity implements View.OnClickListener{
	//json解析
	private Gson gson = new Gson();
	/* 初始化控件 */
	private RelativeLayout rl_completeinfo_back;//返回
	private ImageView iv_completeinfo_head_ico;//头像
	private LinearLayout ll_completeinfo_upload_head_ico;//点击头像上传按钮
	private EditText ed_completeinfo_name;//真实姓名
	private RadioButton rb_completeinfo_male;//性别男
	private RadioButton rb_completeinfo_female;//性别女
	private LinearLayout ll_register_school;//学校
	private LinearLayout ll_register_college;//学院
	private LinearLayout ll_register_subject;//专业
	private LinearLayout ll_register_class;//班级
	private EditText ed_ompleteinfo_number;//学号
	private EditText ed_completeinfo_emailbox;//邮箱地址
	private TextView tv_register_school;//学校
	private TextView tv_register_college;//学院 
	private TextView tv_register_subject;//专业
	private TextView tv_register_class;//班级
	private Button btn_completeinfo_submit;//提交
	
	//学校/学院/专业/班级实体类
	private ResultRegisterChoseInfoBean resultRegisterChoseInfoBean;
	/**
	 * Like resultRegisterChoseInfoBean, these hold the latest parsed list response. Each is
	 * replaced on every successful fetch before it is handed to its picker.
	 */
	private ResultRegisterChoseSubjectBean resultRegisterChoseSubjectBean;
	private ResultRegisterChoseClassBean resultRegisterChoseClassBean;
	
	final int REQUEST_CODE = 1; // 请求码
	final int RESULT_CODE = 101; // 结果码
	/**
	 * Picker result paths. onActivityResult replaces this list with whatever the result Intent
	 * carries, so it can become null. Only the first entry is previewed and uploaded, and the
	 * whole list is passed back to the picker as its default selection.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	/**
	 * Request code that onActivityResult compares against to recognise the image picker's result.
	 */
	private int REQUEST_IMAGE = 101;
	/**
	 * Display options for the avatar loaded in initView. The same placeholder drawable is used
	 * while loading, for an empty URL and on failure.
	 */
	private DisplayImageOptions options;

	// 创建activity时调用
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is chosen after super.onCreate but before setContentView, so the layout
		// inflates with the student or teacher style attributes.
		super.onCreate(savedInstanceState);
		
		//根据注册类别动态设置主题
		if("|1|".equals(Constant.registerType)){
			this.setTheme(R.style.studentTheme);
		}else{
			this.setTheme(R.style.teacherTheme);
		}
		
		// 加载布局并显示
		setContentView(R.layout.activity_complete_info);

		// 初始化控件
		initView();

		// 初始化事件监听器
		initListener();
	}

	/* 初始化事件监听器 */
	private void initListener() {
		// Every clickable row and the submit and back controls share this activity as their
		// listener, and onClick dispatches on the view id.
		rl_completeinfo_back.setOnClickListener(this);
		ll_completeinfo_upload_head_ico.setOnClickListener(this);
		ll_register_school.setOnClickListener(this);
		ll_register_college.setOnClickListener(this);
		ll_register_subject.setOnClickListener(this);
		ll_register_class.setOnClickListener(this);
		btn_completeinfo_submit.setOnClickListener(this);
	}

	/* 初始化控件 */
	private void initView() {
		//缓存头像设置
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.mr_sender_icon_2x)
			.showImageForEmptyUri(R.drawable.mr_sender_icon_2x)
			.showImageOnFail(R.drawable.mr_sender_icon_2x)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
		// These lookups only work because initView runs after setContentView. Called earlier,
		// every field would be null and initListener would fail.
		rl_completeinfo_back = (RelativeLayout) findViewById(R.id.rl_completeinfo_back);
		iv_completeinfo_head_ico = (ImageView) findViewById(R.id.iv_completeinfo_head_ico);
		ll_completeinfo_upload_head_ico = (LinearLayout) findViewById(R.id.ll_completeinfo_upload_head_ico);
		ed_completeinfo_name = (EditText) findViewById(R.id.ed_completeinfo_name);
		rb_completeinfo_male = (RadioButton) findViewById(R.id.rb_completeinfo_male);
		rb_completeinfo_female = (RadioButton) findViewById(R.id.rb_completeinfo_female);
		ll_register_school = (LinearLayout) findViewById(R.id.ll_register_school);
		ll_register_college = (LinearLayout) findViewById(R.id.ll_register_college);
		ll_register_subject = (LinearLayout) findViewById(R.id.ll_register_subject);
		ll_register_class = (LinearLayout) findViewById(R.id.ll_register_class);
		ed_ompleteinfo_number = (EditText) findViewById(R.id.ed_ompleteinfo_number);
		ed_completeinfo_emailbox = (EditText) findViewById(R.id.ed_completeinfo_emailbox);
		tv_register_school = (TextView) findViewById(R.id.tv_register_school);
		tv_register_college = (TextView) findViewById(R.id.tv_register_college);
		tv_register_subject = (TextView) findViewById(R.id.tv_register_subject);
		tv_register_class = (TextView) findViewById(R.id.tv_register_class);
		btn_completeinfo_submit = (Button) findViewById(R.id.btn_completeinfo_submit);
		
		//根据注册类别初始化控件
		String registerType = Constant.registerType;
		// The class row is shown only for students, which matches submission, where only the
		// student branch requires and sends a class.
		if("|1|".equals(registerType)){//学生
			findViewById(R.id.ll_completeinfo_class).setVisibility(View.VISIBLE);//显示班级选择
		}else{
			findViewById(R.id.ll_completeinfo_class).setVisibility(View.GONE);//隐藏班级选择
		}
		
		//显示用户头像
		ImageLoader.getInstance().displayImage(
				StoreUtil.getStringValue(MyApplication.getContext(),"login_user_pic_url_key"), 
				iv_completeinfo_head_ico, options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_completeinfo_back:
			this.finish();
			break;
		case R.id.ll_completeinfo_upload_head_ico:
			// Opens the multi-image picker with the camera enabled, up to 9 selections and mode 0.
			// Even with several selections, only the first path is used later.
			Intent intent = new Intent(CompleteInfoActivity.this,MultiImageSelectorActivity.class);
            // 是否显示照相
            intent.putExtra("show_camera", true);
            // 最大可选择图片数量
            intent.putExtra("max_select_count", 9);
            // 选择模式
            intent.putExtra("select_count_mode", 0);
            // 默认选择
            if(images != null && images.size() > 0)
            {
                // Re-selects previously picked images so reopening the picker keeps the earlier
                // choice.
                intent.putExtra("default_list", images);
            }
            // The reply arrives in onActivityResult under REQUEST_IMAGE.
            startActivityForResult(intent, REQUEST_IMAGE);
			break;
		case R.id.ll_register_school:
			choseSchool();
			break;
		case R.id.ll_register_college:
			// College, subject and class lists are all keyed off earlier choices. Each of these
			// rows compares the school label's text with "" and, on a match, opens the school list
			// instead of its own.
			CharSequence tv_register_school_text = tv_register_school.getText();
			if("".equals(tv_register_school_text)){
				choseSchool();//选择学校
			}else{
				choseCollege();
			}
			break;
		case R.id.ll_register_subject:
			tv_register_school_text = tv_register_school.getText();
			if("".equals(tv_register_school_text)){
				choseSchool();//选择学校
			}else{
				choseSubject();
			}
			break;
		case R.id.ll_register_class:
			tv_register_school_text = tv_register_school.getText();
			if("".equals(tv_register_school_text)){
				choseSchool();//选择学校
			}else{
				choseClass();
			}
			break;
		case R.id.btn_completeinfo_submit:
			String type = Constant.registerType;
			String username = Constant.registerPhone;
			String password = Constant.registerPassword;
			String validCode = Constant.verifyCode;
			String realName = ed_completeinfo_name.getText().toString();
			// The default is "0". Only a checked male radio button changes it to "1", so leaving
			// both buttons unchecked submits "0".
			String sex = "0";//0女，1男
			if(rb_completeinfo_male.isChecked()){
				sex = "1";
			}
			String studentid = ed_ompleteinfo_number.getText().toString();
			String mailbox = ed_completeinfo_emailbox.getText().toString();
			String school = tv_register_school.getText().toString();
			String college = tv_register_college.getText().toString();
			String subjectid = tv_register_subject.getText().toString();
			String classid = tv_register_class.getText().toString();
			// The student checks run in a fixed order: name and number, then email, school,
			// college, subject and class. Only the toast for the first failing check is shown, and
			// no request is sent until every check passes.
			if("|1|".equals(type)){//学生
				//高校，邮箱地址选填，未填则为空""，除此以外其他参数必填
				if(!("".equals(realName)) && !("".equals(studentid))){
					// The email is optional. It passes when it is empty, or when it is non-empty
					// and RegexUtil.isEmail accepts it. For example, mailbox "" passes through the
					// second operand, and "" is what gets sent.
					if((!("".equals(mailbox)) && RegexUtil.isEmail(mailbox)) || "".equals(mailbox)){
						if(!("".equals(school))){
							if(!("".equals(college))){
								if(!("".equals(subjectid))){
									if(!("".equals(classid))){
										RequestParams params = new RequestParams();
										params.put("type", type);
										params.put("username", username);
										params.put("password", password);
										params.put("name", realName);
										params.put("sex", sex);
										params.put("studentid", studentid);
										params.put("mailbox", mailbox);
										// The labels are only checked for being non-empty. The
										// values actually posted are the unit codes in Constant,
										// not the displayed text.
										params.put("school", Constant.registerSchoolUnitCode);
										params.put("college", Constant.registerCollegeUniCode);
										params.put("subjectid", Constant.registerSubjectUniCode);
										params.put("classid", Constant.registerClassUniCode);
										// files tells the server whether voucherfile1 is attached.
										// Only images.get(0) is sent, even when several pictures
										// were picked.
										if(images != null && images.size()>0){
											params.put("files", "1");
											try {
												params.put("voucherfile1", new File(images.get(0)));
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											}
										}else{
											params.put("files", "0");
										}
										//注册
										register("https://www.campus.example/app/appRegister", params);
									}else{
										ToastUtil.showShortToast("请选择班级");
									}
								}else{
									ToastUtil.showShortToast("请选择专业");
								}
							}else{
								ToastUtil.showShortToast("请选择院系");
							}
						}else{
							ToastUtil.showShortToast("请选择学校");
						}
					}else{
						ToastUtil.showShortToast("请输入正确的邮箱地址");
					}
				}else{
					ToastUtil.showShortToast("请输入完成信息");
				}
			}else{//老师
				// The teacher branch checks name, number, email, school and college only.
				// subjectid is still posted from Constant, and no classid is sent.
				if(!("".equals(realName)) && !("".equals(studentid))){
					if((!("".equals(mailbox)) && RegexUtil.isEmail(mailbox)) || "".equals(mailbox)){
						if(!("".equals(school))){
							if(!("".equals(college))){
								if((!("".equals(mailbox)) && RegexUtil.isEmail(mailbox)) || "".equals(mailbox)){
									RequestParams params = new RequestParams();
									params.put("type", type);
									params.put("username", username);
									params.put("password", password);
									params.put("name", realName);
									params.put("sex", sex);
									params.put("studentid", studentid);
									params.put("mailbox", mailbox);
									params.put("school", Constant.registerSchoolUnitCode);
									params.put("college", Constant.registerCollegeUniCode);
									params.put("subjectid", Constant.registerSubjectUniCode);
									if(images != null && images.size()>0){
										params.put("files", "1");
										try {
											params.put("voucherfile1", new File(images.get(0)));
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										}
									}else{
										params.put("files", "0");
									}
									register("https://www.campus.example/app/appRegister", params);
								}else{
									ToastUtil.showShortToast("请输入正确的邮箱地址");
								}
							}else{
								ToastUtil.showShortToast("请选择院系");
							}
						}else{
							ToastUtil.showShortToast("请选择学校");
						}
					}else{
						ToastUtil.showShortToast("请输入正确的邮箱地址");
					}
				}else{
					ToastUtil.showShortToast("请输入完成信息");
				}
			}
			break;
		}
	}

	/* 选择学校 */
	private void choseSchool() {
		// Disables the four picker rows until the response arrives so repeated taps cannot start
		// overlapping requests. Every path in both callbacks, including the encoding exception,
		// turns them back on.
		setIsClickable(false);
		// Posted without parameters, this call returns the school list. choseCollege posts to the
		// same URL with a unitcode.
		HttpUtil.post("https://www.campus.example/app/appSchooldata", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody,"UTF-8");
					String code = JsonUtil.parseOne(json, "code");
					// "0000" is treated as success. For any other code, the server's "msg" field
					// is shown instead and no picker opens.
					if("0000".equals(code)){
						// The parsed bean is kept in the field and also sent as a Serializable
						// extra. The picker reads it under the key "resultRegisterChoseInfoBean".
						resultRegisterChoseInfoBean = JsonUtil.parse(json, ResultRegisterChoseInfoBean.class);//解析
						Intent intent = new Intent(CompleteInfoActivity.this,ChoseSchoolActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("resultRegisterChoseInfoBean", resultRegisterChoseInfoBean);
						intent.putExtras(bundle);
						startActivity(intent);
						setIsClickable(true);
					}else{
						String msg = JsonUtil.parseOne(json, "msg");
						ToastUtil.showShortToast(msg);
						setIsClickable(true);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					setIsClickable(true);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showShortToast("连接服务器失败");
				setIsClickable(true);
			}
		});
	}
	
	/* 选择院系 */
	private void choseCollege() {
		setIsClickable(false);
		RequestParams params = new RequestParams();
		// The selected school's unit code narrows this list to that school's colleges. The reply
		// parses into the same bean type as the school list.
		params.put("unitcode", Constant.registerSchoolUnitCode);
		HttpUtil.post("https://www.campus.example/app/appSchooldata", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody,"UTF-8");
					String code = JsonUtil.parseOne(json, "code");
					if("0000".equals(code)){
						resultRegisterChoseInfoBean = JsonUtil.parse(json, ResultRegisterChoseInfoBean.class);//解析
						Intent intent = new Intent(CompleteInfoActivity.this,ChoseCollegeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("resultRegisterChoseInfoBean", resultRegisterChoseInfoBean);
						intent.putExtras(bundle);
						startActivity(intent);
						setIsClickable(true);
					}else{
						String msg = JsonUtil.parseOne(json, "msg");
						ToastUtil.showShortToast(msg);
						setIsClickable(true);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					setIsClickable(true);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showShortToast("连接服务器失败");
				setIsClickable(true);
			}
		});
	}
	
	/* 选择专业 */
	private void choseSubject() {
		setIsClickable(false);
		RequestParams params = new RequestParams();
		// The college code keys the subject request, so the result depends on the last college
		// stored in Constant.
		params.put("unitcode", Constant.registerCollegeUniCode);
		HttpUtil.post("https://www.campus.example/app/appSubjectdata", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody,"UTF-8");
					String code = JsonUtil.parseOne(json, "code");
					if("0000".equals(code)){
						resultRegisterChoseSubjectBean = JsonUtil.parse(json, ResultRegisterChoseSubjectBean.class);//解析
						Intent intent = new Intent(CompleteInfoActivity.this,ChoseSubjectActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("resultRegisterChoseSubjectBean", resultRegisterChoseSubjectBean);
						intent.putExtras(bundle);
						startActivity(intent);
						setIsClickable(true);
					}else{
						String msg = JsonUtil.parseOne(json, "msg");
						ToastUtil.showShortToast(msg);
						setIsClickable(true);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					setIsClickable(true);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showShortToast("连接服务器失败");
				setIsClickable(true);
			}
		});
	}
	
	/* 选择班级 */
	private void choseClass() {
		setIsClickable(false);
		RequestParams params = new RequestParams();
		// The subject code keys the class request. This is reachable only from the class row,
		// which is visible for students.
		params.put("unitcode", Constant.registerSubjectUniCode);
		HttpUtil.post("https://www.campus.example/app/appClassdata", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody,"UTF-8");
					String code = JsonUtil.parseOne(json, "code");
					if("0000".equals(code)){
						resultRegisterChoseClassBean = JsonUtil.parse(json, ResultRegisterChoseClassBean.class);//解析
						Intent intent = new Intent(CompleteInfoActivity.this,ChoseClassActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("resultRegisterChoseClassBean", resultRegisterChoseClassBean);
						intent.putExtras(bundle);
						startActivity(intent);
						setIsClickable(true);
					}else{
						String msg = JsonUtil.parseOne(json, "msg");
						ToastUtil.showShortToast(msg);
						setIsClickable(true);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					setIsClickable(true);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showShortToast("连接服务器失败");
				setIsClickable(true);
			}
		});
		
	}
	
	
	/* 提交信息，注册 */
	private void register(String url,RequestParams params) {
		// Unlike the list fetches, registering does not toggle the picker rows. A second submit
		// tap while a request is pending posts again.
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody,"UTF-8");
					String code = JsonUtil.parseOne(json, "code");
					if("0000".equals(code)){
						// On success the full response is parsed with Gson only to read its
						// message for the toast.
						ResultRegisterBean resultRegisterBean = gson.fromJson(json, ResultRegisterBean.class);
						ToastUtil.showShortToast(resultRegisterBean.getMsg());
						//结束上上个及其以上的注册界面
						RegisterActivity.instance.finish();
						RegisterEnterPasswordActivity.instance.finish();
						RegisterTypeActivity.instance.finish();
						if(LoginActivity.instance != null){
							LoginActivity.instance.finish();
						}
						//跳转登录界面
						Intent intent = new Intent(CompleteInfoActivity.this,LoginActivity.class);
						//将注册完成的手机号码传到登录界面
						intent.putExtra("phone", Constant.registerPhone);
						startActivity(intent);
						// This runs after the phone number was put into the login Intent. Clearing
						// first would pass an empty phone because registerPhone is reset to "".
						clearRegisterInfo();//退出时清除注册信息
						finish();//关闭当前界面
					}else{
						String msg = JsonUtil.parseOne(json, "msg");
						ToastUtil.showShortToast(msg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showShortToast("注册失败");
			}
		});
	}
	
	// 注册完成信息清除
	private void clearRegisterInfo() {
		// Only the credentials, type and verify code are reset. The school, college, subject and
		// class codes and labels in Constant are left as they are.
		Constant.registerPhone = "";
		Constant.registerPassword = "";
		Constant.registerType = "";
		Constant.verifyCode = "";
	}

	//改变按钮可点击状态
	private void setIsClickable(boolean isClickable){
		// Only the four selection rows are toggled. The back control, picture row and submit
		// button stay clickable during a fetch.
		ll_register_school.setClickable(isClickable);
		ll_register_college.setClickable(isClickable);
		ll_register_subject.setClickable(isClickable);
		ll_register_class.setClickable(isClickable);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The picker screens share their choice through Constant. When the flag is set, the labels
		// are copied into the views, and the class label is copied only for the student type.
		if(Constant.isRegisterComplete){
			tv_register_school.setText(Constant.registerSchool);
			tv_register_college.setText(Constant.registerCollege);
			tv_register_subject.setText(Constant.registerSubject);
			if("|1|".equals(Constant.registerType)){
				tv_register_class.setText(Constant.registerClass);
			}
		}
		// The flag is cleared on every resume, so a later resume without a new choice does not
		// overwrite the current labels again.
		Constant.isRegisterComplete = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_IMAGE){
			if(resultCode == RESULT_OK){//获得图片路径
				// Replaces the whole list with the picker's "select_result". A result without that
				// extra leaves images null, and the size checks elsewhere guard against that.
				images = data.getStringArrayListExtra("select_result");
				if(images != null && images.size()>0){
					// Decodes the first picked file scaled to the ImageView's current width and
					// height. This replaces the avatar loaded by ImageLoader in initView.
					Bitmap bitmap = BitmapUtil.convertToBitmap(images.get(0), iv_completeinfo_head_ico.getWidth(), iv_completeinfo_head_ico.getHeight());
					iv_completeinfo_head_ico.setImageBitmap(bitmap);
				}
			}
		}
		
		// super is called for every request code after this activity's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down the focused view and event go to KeyboardUtil, which decides whether
		// to hide the soft keyboard. The event is still dispatched normally through super, so taps
		// reach their targets.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();

			if (KeyboardUtil.isShouldHideKeyboard(v, ev)) {
				KeyboardUtil.hideKeyboard(v.getWindowToken(),this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
