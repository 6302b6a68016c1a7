/*
 * Runs a feedback form. The user types the content, an optional phone number and a type chosen in
 * a pop-up dialog, then the form is posted to the server. One onClick handles clicks from both the
 * activity's own views and the dialog's views, because both sets register this activity as their
 * listener. A TextWatcher caps the content length and updates the on-screen count. A touch hook
 * hides the keyboard when the user taps away from the input.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.global.MyApplication;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.KeyboardUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

/**
 * 意见建议箱
 * 
 * */
public class SuggestActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rl_suggest_back, rl_suggest_type;
	private Button btn_suggest_finish, btn_suggesttype_ok;
	private EditText ed_suggest_content, ed_suggest_phone;
	/**
	 * These dialog views and the check boxes below stay null until showSuggestionTypeDialog runs,
	 * and each time the dialog opens they are replaced with newly inflated views.
	 */
	private LinearLayout ll_suggesttype_dsimiss, ll_suggesttype_advice,
			ll_suggesttype_account, ll_suggesttype_complain;
	private CheckBox cb_suggesttype_advice, cb_suggesttype_account,
			cb_suggesttype_complain;
	private TextView tv_suggest_textlength, tv_suggest_type;
	/**
	 * Replaced with a new dialog each time the type picker opens; the dismiss cases in onClick act
	 * on the latest one.
	 */
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		// initView must run before initListener, because initListener uses the fields that
		// initView assigns.
		initView();
		initListener();
	}

	private void initListener() {
		rl_suggest_back.setOnClickListener(this);
		rl_suggest_type.setOnClickListener(this);
		btn_suggest_finish.setOnClickListener(this);
		ed_suggest_content.addTextChangedListener(myTextWatcher);
	}

	private void initView() {
		rl_suggest_back = (RelativeLayout) findViewById(R.id.rl_suggest_back);
		rl_suggest_type = (RelativeLayout) findViewById(R.id.rl_suggest_type);
		btn_suggest_finish = (Button) findViewById(R.id.btn_suggest_finish);
		ed_suggest_content = (EditText) findViewById(R.id.ed_suggest_content);
		ed_suggest_phone = (EditText) findViewById(R.id.ed_suggest_phone);
		tv_suggest_textlength = (TextView) findViewById(R.id.tv_suggest_textlength);
		tv_suggest_type = (TextView) findViewById(R.id.tv_suggest_type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_suggest_back:
			finish();
			break;
		case R.id.rl_suggest_type:// 显示建议类型
			showSuggestionTypeDialog();
			break;
		case R.id.btn_suggest_finish:// 提交意见
			// The content is trimmed first, so text that is only spaces counts as empty and is not
			// submitted.
			if ("".equals(ed_suggest_content.getText().toString().trim())) {
				ToastUtil.showShortToast("请输入内容");
			} else {
				submitSuggestion();
			}
			break;
		// 以下为建议类型选择事件
		case R.id.ll_suggesttype_dsimiss:
			// This and the cases below it can only fire from the dialog's views, so dialog and the
			// check boxes are already assigned when they run.
			dialog.dismiss();
			break;
		case R.id.ll_suggesttype_advice:// 建议反馈
			// Clearing all three boxes before checking one makes them act like radio buttons, so
			// at most one stays checked.
			closeAllSuggestTypeCheckBox();
			cb_suggesttype_advice.setChecked(true);
			break;
		case R.id.ll_suggesttype_account:// 账号问题
			closeAllSuggestTypeCheckBox();
			cb_suggesttype_account.setChecked(true);
			break;
		case R.id.ll_suggesttype_complain:// 投诉举报
			closeAllSuggestTypeCheckBox();
			cb_suggesttype_complain.setChecked(true);
			break;
		case R.id.btn_suggesttype_ok:// 选择按钮
			// The first checked box in this order sets the label; the clearing above means only
			// one can be checked.
			if (cb_suggesttype_advice.isChecked()) {
				tv_suggest_type.setText("建议反馈");
			} else if (cb_suggesttype_account.isChecked()) {
				tv_suggest_type.setText("账号问题");
			} else if (cb_suggesttype_complain.isChecked()) {
				tv_suggest_type.setText("投诉举报");
			} else {
				ToastUtil.showShortToast("请选择问题类型");
				// This break skips the dismiss below, so the dialog stays open until a type is
				// picked.
				break;
			}
			dialog.dismiss();
			break;
		}
	}

	private void submitSuggestion() {
		// http提交建议
		String stype = tv_suggest_type.getText().toString();
		String scontent = ed_suggest_content.getText().toString().trim();
		RequestParams params = new RequestParams();
		// The user id is the string stored locally under the login key.
		params.put("userid",
				StoreUtil.getStringValue(MyApplication.getContext(),
						"login_user_key"));
		// Maps the shown label to a type code. Any other text falls to "3", including whatever the
		// label shows before a type is picked.
		if ("建议反馈".equals(stype)) {
			params.put("type", "1");
		} else if ("账号问题".equals(stype)) {
			params.put("type", "2");
		} else {
			params.put("type", "3");
		}
		params.put("content", scontent);
		params.put("phone", ed_suggest_phone.getText().toString().trim());
		// The post is asynchronous. The activity closes only later, in onSuccess, and only when
		// the server reports success.
		HttpUtil.post("https://www.app-server.example/app/appFeedback", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String json = new String(responseBody, "UTF-8");
							String code = JsonUtil.parseOne(json, "code");
							String msg = JsonUtil.parseOne(json, "msg");
							// "0000" is the server's success code; for any other code the server's
							// msg is shown as the toast.
							if ("0000".equals(code)) {
								// 成功
								ToastUtil.showShortToast("意见反馈提交成功,感谢您的反馈，我们将努力改进");
								finish();
							} else {
								ToastUtil.showShortToast(msg);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.showShortToast("连接服务器失败");
					}
				});
	}

	// 关闭所有建议类型选择框
	private void closeAllSuggestTypeCheckBox() {
		cb_suggesttype_advice.setChecked(false);
		cb_suggesttype_account.setChecked(false);
		cb_suggesttype_complain.setChecked(false);
	}

	// 显示建议箱类别选择框
	private void showSuggestionTypeDialog() {
		// Inflated anew on each call, so check box states from an earlier opening are not carried
		// over.
		LinearLayout mainlayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_suggest_type, null);
		ll_suggesttype_dsimiss = (LinearLayout) mainlayout
				.findViewById(R.id.ll_suggesttype_dsimiss);
		ll_suggesttype_advice = (LinearLayout) mainlayout
				.findViewById(R.id.ll_suggesttype_advice);
		ll_suggesttype_account = (LinearLayout) mainlayout
				.findViewById(R.id.ll_suggesttype_account);
		ll_suggesttype_complain = (LinearLayout) mainlayout
				.findViewById(R.id.ll_suggesttype_complain);
		cb_suggesttype_advice = (CheckBox) mainlayout
				.findViewById(R.id.cb_suggesttype_advice);
		cb_suggesttype_account = (CheckBox) mainlayout
				.findViewById(R.id.cb_suggesttype_account);
		cb_suggesttype_complain = (CheckBox) mainlayout
				.findViewById(R.id.cb_suggesttype_complain);
		btn_suggesttype_ok = (Button) mainlayout
				.findViewById(R.id.btn_suggesttype_ok);

		ll_suggesttype_dsimiss.setOnClickListener(this);
		ll_suggesttype_advice.setOnClickListener(this);
		ll_suggesttype_account.setOnClickListener(this);
		ll_suggesttype_complain.setOnClickListener(this);
		btn_suggesttype_ok.setOnClickListener(this);

		// 实例化一个对话框
		dialog = new AlertDialog.Builder(this).create();
		// 显示这个dialog
		dialog.show();
		// 把界面布局添加到这个dialog中
		dialog.getWindow().setContentView(mainlayout);

		Window dialogWindow = dialog.getWindow();
		// 获取当前Activity所在的窗体
		WindowManager m = getWindowManager();
		// 获取屏幕的宽和高
		Display d = m.getDefaultDisplay();
		int h = (int) (d.getHeight() * 0.6);
		// For example, a 1080-pixel-wide display gives w = 864; the height wraps the content.
		int w = (int) (d.getWidth() * 0.8);
		// dialog宽为屏幕宽的0.8，高度自适应内容
		dialogWindow.setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Keeps the content within maxLen units as counted by calculateLength, deleting text before
	 * the cursor when an edit goes over.
	 */
	private TextWatcher myTextWatcher = new TextWatcher() {
		private int editStart;// 每次开始和结束的位置
		private int editEnd;
		// Counted in calculateLength units, where a character with code 0x80 or above counts 2.
		// That means 200 ASCII characters or 100 Chinese characters.
		private int maxLen = 200;// 设置最大显示的字数

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void afterTextChanged(Editable s) {
			// The cursor positions are read before any deletion; the loop below moves them back by
			// one on each pass.
			editStart = ed_suggest_content.getSelectionStart();
			editEnd = ed_suggest_content.getSelectionEnd();
			// Detached while s is edited and set back, so setText does not call this watcher again
			// recursively; it is re-attached on the last line.
			ed_suggest_content.removeTextChangedListener(myTextWatcher);
			if (!TextUtils.isEmpty(ed_suggest_content.getText())) {
				String str = ed_suggest_content.getText().toString().trim();
				// Each pass deletes the character just before the cursor. For example, with 200
				// units and the cursor at the end, typing one Chinese character makes 202 units;
				// one pass removes it and returns to 200.
				while (calculateLength(s.toString()) > maxLen) {// 超过最大字符数时
					s.delete(editStart - 1, editEnd);// 删除输入的字符
					editStart--;
					editEnd--;
				}
			} else {
				// Empty text never reaches calculateLength, so the count label is reset to zero
				// here.
				tv_suggest_textlength.setText("0");
			}
			ed_suggest_content.setText(s);
			// Puts the cursor back where the typing stopped, moved back by the number of
			// characters deleted.
			ed_suggest_content.setSelection(editStart);// 设置光标的位置
			ed_suggest_content.addTextChangedListener(myTextWatcher);
		}

		/**
		 * @Descprition: 获取文本中字符数，码值不小于0x80的字符占2个字节，否则占1个字节；
		 *               同时把字数显示到界面上
		 */
		private int calculateLength(String etstring) {
			// Both listed ranges lie at or above 0x80, so a character counts 2 exactly when its
			// code is at least 0x80, and 1 otherwise.
			char[] ch = etstring.toCharArray();
			int varlength = 0;
			for (int i = 0; i < ch.length; i++) {
				if ((ch[i] >= 0x2E80 && ch[i] <= 0xFE4F)
						|| (ch[i] >= 0xA13F && ch[i] <= 0xAA40) || ch[i] >= 0x80) { // 双字节字符
					varlength = varlength + 2;
				} else {
					varlength++;
				}
			}
			// Shows half the units, rounded down. For "ab中" the units are 1 + 1 + 2 = 4, so the
			// label shows 2. The label is updated on every call, including each pass of the
			// trimming loop.
			tv_suggest_textlength.setText((varlength / 2) + "");
			return varlength;
		}
	};

	/**
	 * @Description:分发事件，让点击输入框外任意地方收回键盘。
	 * 
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger-down event is checked. The event is always passed on through super, so the
		// touched view still receives it after the keyboard is hidden.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (KeyboardUtil.isShouldHideKeyboard(v, ev)) {
				KeyboardUtil.hideKeyboard(v.getWindowToken(), this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

}
