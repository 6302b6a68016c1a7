/*
 * Shows the logged-in user's profile, taken from the launching intent, and lets the user edit the
 * email, pick a new head icon, and open the phone-rebind and password-reset screens. Pending phone
 * and password changes are not held here: they sit in the shared static fields
 * Constant.modifyPhone and Constant.modifyPassword. Both are read on resume and at submit, and
 * cleared on back or after a successful save. Submit packs every changed value into one
 * RequestParams and hands it to modifyInfo. modifyInfo posts only when isModify is set. After a
 * success it calls queryInfo to fetch and store the new icon URL, then closes the screen.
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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultQueryUserInfoBean;
import com.evnoren.android.app.mhqc.bean.UserInfoBean;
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

public class ModifyInfoActivity extends Activity implements View.OnClickListener {

	private RelativeLayout rl_modifyinfo_back;// 返回键

	private RelativeLayout rl_modifyinfo_resetpassword;// 重置密码的布局

	private LinearLayout ll_upload_head_ico;// 上传头像的布局

	private ImageView iv_modifyinfo_head_icon;// 显示头像的控件

	private TextView tv_modifyinfo_username;// 显示用户姓名的控件

	private TextView tv_modifyinfo_number;// 显示学号或教师号的控件

	private TextView tv_modifyinfo_school;// 显示学校的控件

	private TextView tv_modifyinfo_college;// 显示学院

	private TextView tv_modifyinfo_subject;// 显示专业的控件

	private TextView tv_modifyinfo_class;// 显示班级的控件

	private TextView tv_modifyinfo_phone;// 显示手机号码的控件

	private EditText ed_modifyinfo_email;// 输入邮箱的编辑框

	/**
	 * Paths returned by the image selector; only the first entry is shown and uploaded, and a
	 * non-empty list is handed back to the selector as its default selection.
	 */
	private ArrayList<String> images = new ArrayList<String>();// 存放选择结果的图片路径集合

	/**
	 * Request code sent with the selector intent; onActivityResult matches results against it.
	 */
	private int REQUEST_IMAGE = 101;// 标记上传图片的结果

	private LinearLayout loadingLly;// 加载布局

	private LinearLayout ll_modifyinfo_class;// 班级布局

	/**
	 * Email as loaded; submit compares the edited text with it to decide whether the email counts
	 * as changed.
	 */
	private String oldEmail;// 原来的邮箱

	private DisplayImageOptions options;// 加载图片

	private RadioButton rb_modifyinfo_male;// 男

	private RadioButton rb_modifyinfo_female;// 女

	private TextView tv_modifyinfo_sex;// 性别

	private Button btn_modifyinfo_submit;// 提交

	private UserInfoBean userInfoBean = new UserInfoBean();// 用户信息

	private LinearLayout ll_modifyinfo_resetphone;// 换绑手机号码的布局

	/**
	 * Set by submit when any field differs, checked by modifyInfo before posting, and reset to
	 * false only after the server accepts the update.
	 */
	private boolean isModify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be chosen before setContentView so the inflated views use the student or
		// teacher style that the stored login flag selects.
		if (StoreUtil.getBooleanValue(this, "login_is_student_key")) {
			setTheme(R.style.studentTheme);
		} else {
			setTheme(R.style.teacherTheme);
		}
		setContentView(R.layout.activity_modify_info);
		initView();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 修改手机号码
		if (!"".equals(Constant.modifyPhone)) {
			// onResume also runs on return from the phone-rebind screen, so a non-empty shared
			// pending phone replaces the number shown from the bean.
			tv_modifyinfo_phone.setText(Constant.modifyPhone);
		}
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		rl_modifyinfo_back.setOnClickListener(this);
		rl_modifyinfo_resetpassword.setOnClickListener(this);
		ll_modifyinfo_resetphone.setOnClickListener(this);
		ll_upload_head_ico.setOnClickListener(this);
		btn_modifyinfo_submit.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// One placeholder drawable covers loading, empty URI and failure, and the downloaded icon
		// is cached in memory and on disk.
		options = new DisplayImageOptions.Builder() // 加载图片的选项
				.showImageOnLoading(R.drawable.mr_sender_icon_2x) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.mr_sender_icon_2x) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.mr_sender_icon_2x) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build(); // 构建完成

		rl_modifyinfo_back = (RelativeLayout) findViewById(R.id.rl_modifyinfo_back);
		rl_modifyinfo_resetpassword = (RelativeLayout) findViewById(R.id.rl_modifyinfo_resetpassword);
		ll_upload_head_ico = (LinearLayout) findViewById(R.id.ll_upload_head_ico);
		iv_modifyinfo_head_icon = (ImageView) findViewById(R.id.iv_modifyinfo_head_icon);
		tv_modifyinfo_username = (TextView) findViewById(R.id.tv_modifyinfo_username);
		tv_modifyinfo_number = (TextView) findViewById(R.id.tv_modifyinfo_number);
		tv_modifyinfo_school = (TextView) findViewById(R.id.tv_modifyinfo_school);
		tv_modifyinfo_college = (TextView) findViewById(R.id.tv_modifyinfo_college);
		tv_modifyinfo_subject = (TextView) findViewById(R.id.tv_modifyinfo_subject);
		tv_modifyinfo_class = (TextView) findViewById(R.id.tv_modifyinfo_class);
		tv_modifyinfo_phone = (TextView) findViewById(R.id.tv_modifyinfo_phone);
		ed_modifyinfo_email = (EditText) findViewById(R.id.ed_modifyinfo_email);
		loadingLly = (LinearLayout) findViewById(R.id.modifyinfo_loading_lly);
		ll_modifyinfo_class = (LinearLayout) findViewById(R.id.ll_modifyinfo_class);
		ll_modifyinfo_resetphone = (LinearLayout) findViewById(R.id.ll_modifyinfo_resetphone);
		rb_modifyinfo_male = (RadioButton) findViewById(R.id.rb_modifyinfo_male);
		rb_modifyinfo_female = (RadioButton) findViewById(R.id.rb_modifyinfo_female);
		tv_modifyinfo_sex = (TextView) findViewById(R.id.tv_modifyinfo_sex);
		btn_modifyinfo_submit = (Button) findViewById(R.id.btn_modifyinfo_submit);

		// 设置用户数据
		userInfoBean = (UserInfoBean) getIntent().getSerializableExtra("userInfoBean");
		// The bean is replaced by the "userInfoBean" serializable extra, so the launching screen
		// must supply it; a missing extra leaves it null and the getters below throw.
		tv_modifyinfo_username.setText(userInfoBean.getName());
		// Sex "1" checks male; any other value, including null, checks female.
		if ("1".equals(userInfoBean.getSex())) {
			rb_modifyinfo_male.setChecked(true);
			tv_modifyinfo_sex.setText("男");
		} else {
			rb_modifyinfo_female.setChecked(true);
			tv_modifyinfo_sex.setText("女");
		}
		tv_modifyinfo_number.setText(userInfoBean.getNumber());
		tv_modifyinfo_school.setText(userInfoBean.getSchool());
		tv_modifyinfo_college.setText(userInfoBean.getCollege());
		tv_modifyinfo_subject.setText(userInfoBean.getSubjectname());
		// The class row applies only to students and is hidden for teacher logins.
		if (!StoreUtil.getBooleanValue(this, "login_is_student_key")) {
			ll_modifyinfo_class.setVisibility(View.GONE);
		} else {
			ll_modifyinfo_class.setVisibility(View.VISIBLE);
			tv_modifyinfo_class.setText(userInfoBean.getClassname());
		}
		// Kept before the field is filled so submit can detect an edit; an unchanged email does
		// not by itself set isModify.
		oldEmail = userInfoBean.getEmail();
		ed_modifyinfo_email.setText(userInfoBean.getEmail());
		tv_modifyinfo_phone.setText(userInfoBean.getTelphone());
		// 显示头像
		ImageLoader.getInstance().displayImage(
				StoreUtil.getStringValue(MyApplication.getContext(), "login_user_icon_url_key"),
				iv_modifyinfo_head_icon, options);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_modifyinfo_back:// 返回
			// Clearing the shared pending values keeps a later visit from resubmitting a phone or
			// password change that was abandoned here.
			Constant.modifyPhone = "";
			Constant.modifyPassword = "";
			finish();
			break;
		case R.id.ll_upload_head_ico:// 上传头像
			// Selection mode 0 and a limit of 9 are passed through to the selector; submit reads
			// only the first returned path.
			int REQUEST_IMAGE_SELECT_MODE = 0; // 配置选择模式
			Intent intent = new Intent(ModifyInfoActivity.this, MultiImageSelectorActivity.class);
			// 是否显示相机
			intent.putExtra("show_camera", true);
			// 最大可选择图片数量
			intent.putExtra("max_select_count", 9);
			// 选择模式
			intent.putExtra("select_count_mode", REQUEST_IMAGE_SELECT_MODE);
			// 默认选择
			if (images != null && images.size() > 0) {
				intent.putExtra("default_list", images);
			}
			startActivityForResult(intent, REQUEST_IMAGE);
			break;
		case R.id.ll_modifyinfo_resetphone:// 换绑手机号
			Intent modifyPhoneIntent = new Intent(ModifyInfoActivity.this, ModifyPhoneActivity.class);
			startActivity(modifyPhoneIntent);
			break;
		case R.id.rl_modifyinfo_resetpassword:// 重置密码
			Intent modifyPasswordIntent = new Intent(ModifyInfoActivity.this, ModifyPasswordPhoneActivity.class);
			// The password screen gets the phone from the loaded bean, not a pending value in
			// Constant.modifyPhone.
			modifyPasswordIntent.putExtra("phone", userInfoBean.getTelphone());
			startActivity(modifyPasswordIntent);
			break;
		case R.id.btn_modifyinfo_submit:// 点击提交按钮
			// Empty email adds no newmailbox; a value RegexUtil rejects shows a toast and breaks
			// out of the switch, so nothing is posted and isModify is left as it was.
			String email = ed_modifyinfo_email.getText().toString();
			RequestParams params = new RequestParams();// 提交数据
			params.put("userid", StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key"));// 用户号
			// 输入了新邮箱
			if (!"".equals(email)) {
				if (RegexUtil.isEmail(email)) {
					params.put("newmailbox", email);
				} else {
					ToastUtil.showShortToast("请输入正确的邮箱");
					break;
				}
			}
			if (!email.equals(oldEmail)) {
				isModify = true;
			}

			// 修改手机号码
			if (!"".equals(Constant.modifyPhone)) {
				params.put("newtelephone", Constant.modifyPhone);
				isModify = true;
			}
			// 修改密码
			if (!"".equals(Constant.modifyPassword)) {
				params.put("newpassword", Constant.modifyPassword);
				isModify = true;
			}

			// 拍照修改头像
			if (images != null && images.size() > 0) {
				// The server reads "files" as the count flag: "1" with the first image as
				// voucherfile1, otherwise "0". If the file cannot be opened, the stack trace is
				// printed and the image does not set isModify.
				params.put("files", "1");
				try {
					params.put("voucherfile1", new File(images.get(0)));
					isModify = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				params.put("files", "0");
			}
			// Whether anything is sent is decided inside modifyInfo from isModify.
			modifyInfo(params);
			break;
		default:
			break;
		}
	}

	/**
	 * 修改信息
	 */
	private void modifyInfo(RequestParams params) {
		// Nothing changed: only a toast, no request and no loading overlay.
		if (!isModify) {
			ToastUtil.showShortToast("当前信息没有修改");
		} else {
			// The loading overlay stays visible until one of the response callbacks hides it.
			loadingLly.setVisibility(View.VISIBLE);
			HttpUtil.post("https://www.school-app.example/mhapp/appUpdateUserInfo", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						String result = new String(responseBody, "UTF-8");
						String code = JsonUtil.parseOne(result, "code");
						String msg = JsonUtil.parseOne(result, "msg");
						// "0000" is the server's success code. The icon query is started
						// asynchronously before finish, so its callback runs after this screen
						// closes.
						if ("0000".equals(code)) {
							queryInfo(StoreUtil.getStringValue(MyApplication.getContext(), "login_user_key"));
							loadingLly.setVisibility(View.GONE);
							Constant.modifyPhone = "";
							Constant.modifyPassword = "";
							ToastUtil.showShortToast("修改信息成功");
							isModify = false;
							finish();
						} else {
							// On any other code the server's own msg is shown and the screen stays
							// open with the edits intact.
							ToastUtil.showShortToast(msg);
							loadingLly.setVisibility(View.GONE);
						}
					} catch (UnsupportedEncodingException e) {
						loadingLly.setVisibility(View.GONE);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					loadingLly.setVisibility(View.GONE);
					ToastUtil.showShortToast("连接服务器失败");
				}
			});
		}
	}

	/**
	 * 用户图片选择结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled selection or any other request code leaves images and the displayed icon
		// unchanged.
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			// 获取选择结果
			images = data.getStringArrayListExtra("select_result");
			if (images != null && images.size() > 0) {
				// 将本地图片显示到imageView上面
				Bitmap userHeadIcon = BitmapUtil.convertToBitmap(images.get(0), iv_modifyinfo_head_icon.getWidth(),
						iv_modifyinfo_head_icon.getHeight());
				iv_modifyinfo_head_icon.setImageBitmap(userHeadIcon);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 查询用户信息
	 * 
	 * @param userid
	 *            学号或者教师号
	 */
	private void queryInfo(String userid) {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		// The type parameter is "|1|" for student logins and "|2|" for teacher logins, from the
		// same stored flag used for the theme.
		if (StoreUtil.getBooleanValue(this, "login_is_student_key")) {
			params.put("type", "|1|");
		} else {
			params.put("type", "|2|");
		}
		HttpUtil.post("https://www.school-app.example/mhapp/appQryUserInfo", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody, "UTF-8");
					String code = JsonUtil.parseOne(result, "code");
					String msg = JsonUtil.parseOne(result, "msg");
					if ("0000".equals(code)) {
						ResultQueryUserInfoBean resultQueryInfo = JsonUtil.parse(result,
								ResultQueryUserInfoBean.class);
						// A pictureurl that does not start with "http" is treated as relative and
						// prefixed with the server's base address; an absolute one is stored as
						// is.
						String headIcon = resultQueryInfo.getData().get("pictureurl");
						if (headIcon != null && !headIcon.startsWith("http")) {
							headIcon = "https://www.school-app.example/" + headIcon;
						}
						userInfoBean.setPictureurl(headIcon);
						StoreUtil.storeStringValue(MyApplication.getContext(), "login_user_icon_url_key",
								userInfoBean.getPictureurl());
						// Raises the shared flag after the new icon URL is saved under
						// login_user_icon_url_key.
						Constant.isModifyUserIcon = true;
					} else {
						ToastUtil.showShortToast(msg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showShortToast("连接服务器失败");
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, KeyboardUtil decides from the focused view and the event whether to
		// hide the soft keyboard; the event always continues to super so normal touch handling
		// still runs.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (KeyboardUtil.isShouldHideKeyboard(v, ev)) {
				KeyboardUtil.hideKeyboard(v.getWindowToken(), this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
