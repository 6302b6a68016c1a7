/*
 * Shows a form where a teacher adds a handout, picks a college and then a subject from lists the
 * server returns, and posts the entry to the server. onClick reads the form and dispatches: the
 * college and subject fields set isChoseCollage and open a picker dialog, and the two submit
 * buttons build RequestParams for teacherAddHandout. The picker starts a choseCollege or
 * choseSubject request, and its callback refills the list and isShows, shows the dialog and
 * messages handler, which binds the right adapter. When "submit and point" succeeds, the new book
 * id is put on a SearchBookBean that reaches the next screen through static lists in Constant.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultRegisterChoseInfoBean;
import com.evnoren.android.app.mhqc.bean.ResultRegisterChoseSubjectBean;
import com.evnoren.android.app.mhqc.bean.SearchBookBean;
import com.evnoren.android.app.mhqc.global.Constant;
import com.evnoren.android.app.mhqc.ui.LoadingDialog;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.JsonUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * One picker dialog at a time serves both colleges and subjects, so the fields below it are shared
 * between the two modes.
 */
public class TeacherAddHandoutActivity extends Activity implements View.OnClickListener {

	private LinearLayout ll_teacher_addhandout_back;
	private EditText et_teacher_addhandout_name;
	private EditText et_teacher_addhandout_author;
	private TextView tv_teacher_addhandout_school;
	private TextView tv_teacher_addhandout_cellage;
	private TextView tv_teacher_addhandout_subject;
	private EditText et_teacher_addhandout_publisher;
	private EditText et_teacher_addhandout_price;
	private Button btn_teacher_addhandout_submit;
	private Button btn_teacher_addhandout_submitandpoint;

	/**
	 * Replaced by a new, non-cancelable instance on every request; the callback of that request
	 * dismisses it.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Null until the first picker opens; the dismiss row and the item click listener both use it,
	 * so they work only after showAddbookChoseSchoolCollageDialog has run.
	 */
	private AlertDialog dialog;

	/**
	 * These four views belong to the picker layout and are looked up again each time that layout
	 * is inflated; handler changes whichever set was inflated last.
	 */
	private LinearLayout ll_addbooktype_dsimiss;
	private ListView lv_dialog_chose_schoolcollage;
	private TextView tv_dialog_chose_schoolcollage_none;
	private TextView tv_addbook_schoolcollage_title;
	/**
	 * true证明当前操作是选择学院,false证明是选择专业
	 */
	private boolean isChoseCollage;
	private List<ResultRegisterChoseInfoBean.Data.College> collages = new ArrayList<>();
	private List<ResultRegisterChoseSubjectBean.Data.Subject> subjects = new ArrayList<>();
	/**
	 * One flag per row of the list loaded last, whether colleges or subjects; each load rebuilds
	 * it to that list's size with every flag false, and an item click leaves exactly one flag
	 * true.
	 */
	private List<Boolean> isShows = new ArrayList<>();
	private CollageAdapter collageAdapter;
	private SubjectAdapter subjectAdapter;

	/**
	 * Set only by a college click; choseSubject sends it to the server, and submit sends it as
	 * depcode, so it is null until a college is picked.
	 */
	private String collegeUniCode;
	/**
	 * Cleared to null when a new college is picked; submit does not check the subject, so this can
	 * be sent as null.
	 */
	private String subjectUniCode;

	/**
	 * Records which submit button was pressed last; the response callback of teacherAddHandout
	 * reads it to choose the follow-up.
	 */
	private boolean isPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_addhandout);
		// initView must run first, because initData and initListener use the views it finds.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		ll_teacher_addhandout_back = (LinearLayout) findViewById(R.id.ll_teacher_addhandout_back);
		et_teacher_addhandout_name = (EditText) findViewById(R.id.et_teacher_addhandout_name);
		et_teacher_addhandout_author = (EditText) findViewById(R.id.et_teacher_addhandout_author);
		tv_teacher_addhandout_school = (TextView) findViewById(R.id.tv_teacher_addhandout_school);
		tv_teacher_addhandout_cellage = (TextView) findViewById(R.id.tv_teacher_addhandout_cellage);
		tv_teacher_addhandout_subject = (TextView) findViewById(R.id.tv_teacher_addhandout_subject);
		et_teacher_addhandout_publisher = (EditText) findViewById(R.id.et_teacher_addhandout_publisher);
		et_teacher_addhandout_price = (EditText) findViewById(R.id.et_teacher_addhandout_price);
		btn_teacher_addhandout_submit = (Button) findViewById(R.id.btn_teacher_addhandout_submit);
		btn_teacher_addhandout_submitandpoint = (Button) findViewById(R.id.btn_teacher_addhandout_submitandpoint);
	}

	private void initData() {
		// The school comes from the stored login data and is only displayed here; submit checks it
		// is not empty but sends the stored unit code instead.
		tv_teacher_addhandout_school.setText(StoreUtil.getStringValue(this, "login_user_unitname"));
	}

	private void initListener() {
		ll_teacher_addhandout_back.setOnClickListener(this);
		tv_teacher_addhandout_cellage.setOnClickListener(this);
		tv_teacher_addhandout_subject.setOnClickListener(this);
		btn_teacher_addhandout_submit.setOnClickListener(this);
		btn_teacher_addhandout_submitandpoint.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Every click reads every field, including the back click, but only the two submit cases
		// use these values.
		String handdoutName = et_teacher_addhandout_name.getText().toString();
		String author = et_teacher_addhandout_author.getText().toString();
		String school = tv_teacher_addhandout_school.getText().toString();
		String collage = tv_teacher_addhandout_cellage.getText().toString();
		String subject = tv_teacher_addhandout_subject.getText().toString();
		String publisher = et_teacher_addhandout_publisher.getText().toString();
		String price = et_teacher_addhandout_price.getText().toString();
		switch (view.getId()) {
			case R.id.ll_teacher_addhandout_back:
				finish();
				break;
			case R.id.tv_teacher_addhandout_cellage:
				// Must be set before the picker opens, because the dialog title, the request,
				// handler and the item click all branch on it.
				isChoseCollage = true;
				showAddbookChoseSchoolCollageDialog();
				break;
			case R.id.tv_teacher_addhandout_subject:
				isChoseCollage = false;
				// Subjects are fetched by college code, so the picker stays closed until a college
				// name has been filled in by a college selection.
				if ("".equals(tv_teacher_addhandout_cellage.getText().toString())) {
					ToastUtil.showShortToast("请选择学院");
				} else {
					showAddbookChoseSchoolCollageDialog();
				}
				break;
			case R.id.btn_teacher_addhandout_submit:
				isPoint = false;
				// Price and subject are not among the required fields, so either can go to the
				// server empty or null.
				if ("".equals(handdoutName)||"".equals(author)||"".equals(school)||"".equals(collage)||"".equals(publisher)){
					ToastUtil.showShortToast("请输入完整信息");
				}else{
					RequestParams params = new RequestParams();
					params.put("userid", StoreUtil.getStringValue(this, "login_user_key"));
					params.put("bookname", handdoutName);
					params.put("author", author);
					params.put("unitcode", StoreUtil.getStringValue(this, "login_user_unitcode"));
					// Codes come from the fields set on selection, not from the visible text,
					// which holds only the names.
					params.put("depcode", collegeUniCode);
					params.put("subjectid", subjectUniCode);
					params.put("publishing", publisher);
					params.put("price", price);
					teacherAddHandout(params,null);
				}
				break;
			case R.id.btn_teacher_addhandout_submitandpoint:
				isPoint = true;
				if ("".equals(handdoutName)||"".equals(author)||"".equals(school)||"".equals(collage)||"".equals(publisher)){
					ToastUtil.showShortToast("请输入完整信息");
				}else{
					RequestParams params = new RequestParams();
					params.put("userid", StoreUtil.getStringValue(this, "login_user_key"));
					params.put("bookname", handdoutName);
					params.put("author", author);
					params.put("unitcode", StoreUtil.getStringValue(this, "login_user_unitcode"));
					params.put("depcode", collegeUniCode);
					params.put("subjectid", subjectUniCode);
					params.put("publishing", publisher);
					params.put("price", price);
					//创建searchbookBean对象,为了指定使用模块,使用对象进行传参
					final SearchBookBean searchBookBean = new SearchBookBean();
					searchBookBean.setICON("");
					searchBookBean.setBOOKNAME(handdoutName);
					searchBookBean.setAUTHOR(author);
					searchBookBean.setPUBLISHING(publisher);
					searchBookBean.setISBN("");
					searchBookBean.setPRICE(price);
					searchBookBean.setFAVOURITEID("");
					searchBookBean.setAWARD("");
					// This later call leaves FAVOURITEID as "-1".
					searchBookBean.setFAVOURITEID("-1");
					teacherAddHandout(params,searchBookBean);
				}
				break;
			// The picker's dismiss row is registered with this same listener, so its click arrives
			// here.
			case R.id.ll_addbooktype_dsimiss:
				dialog.dismiss();
				break;
			default:
		}
	}

	/**
	 * 显示用户学校专业选择隐藏布局
	 */
	private void showAddbookChoseSchoolCollageDialog() {
		// A fresh layout is inflated for each opening, and the list and empty-text views are
		// rebound to it.
		LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_addbook_school_collage, null);
		ll_addbooktype_dsimiss = (LinearLayout) dialogLayout.findViewById(R.id.ll_addbooktype_dsimiss);
		lv_dialog_chose_schoolcollage = (ListView) dialogLayout.findViewById(R.id.lv_dialog_chose_schoolcollage);
		tv_dialog_chose_schoolcollage_none = (TextView) dialogLayout.findViewById(R.id.tv_dialog_chose_schoolcollage_none);
		tv_addbook_schoolcollage_title = (TextView) dialogLayout.findViewById(R.id.tv_addbook_schoolcollage_title);

		// For colleges the layout's own title text is kept; only subject mode changes it.
		if (!isChoseCollage) {
			tv_addbook_schoolcollage_title.setText("请选择专业");
		}

		ll_addbooktype_dsimiss.setOnClickListener(this);

		lv_dialog_chose_schoolcollage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// position indexes collages or subjects, whichever mode the dialog was opened in,
				// which also matches isShows.
				if (isChoseCollage) {
					//需要给collegeUniCode复制,为了专业选择取值.
					collegeUniCode = collages.get(position).getUNITCODE();
					tv_teacher_addhandout_cellage.setText(collages.get(position).getCOLLEGENAME());
					tv_teacher_addhandout_subject.setText("");
					subjectUniCode = null;
					// Clearing every flag and then setting this one keeps at most one row marked.
					for (int i = 0; i < isShows.size(); i++) {
						isShows.set(i, false);
					}
					isShows.set(position, true);
					collageAdapter.notifyDataSetChanged();
				} else {
					subjectUniCode = subjects.get(position).getSUBJECTID();
					tv_teacher_addhandout_subject.setText(subjects.get(position).getSUBJECTNAME());
					for (int i = 0; i < isShows.size(); i++) {
						isShows.set(i, false);
					}
					isShows.set(position, true);
					subjectAdapter.notifyDataSetChanged();
				}
				dialog.dismiss();
			}
		});

		// The request runs asynchronously, so its callbacks, which call dialog.show(), arrive
		// after the dialog below has been created.
		if (isChoseCollage) {
			choseCollege(StoreUtil.getStringValue(this, "login_user_unitcode"));
		} else {
			choseSubject(collegeUniCode);
		}
		// The window is set up only after show(), and the dialog is then hidden until the request
		// callback shows it again with data.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(dialogLayout);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		int height = (int) (d.getHeight() * 0.6); // 高度设置为屏幕的0.6
		// For example, a display 1080 pixels wide gives (int)(1080 * 0.8) = 864 pixels, and the
		// height follows the content.
		int width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		dialogWindow.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.hide();

	}

	/**
	 * 选择学院
	 */
	private void choseCollege(String schoolUniCode) {
		// Not cancelable and not dismissed by touch, so the user waits until a callback dismisses
		// it.
		loadingDialog = new LoadingDialog(this, R.layout.view_tips_loading2);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		// The school's code from the stored login data selects which colleges are returned.
		params.put("unitcode", schoolUniCode);
		HttpUtil.post("https://www.campusbooks.example/app/appSchooldata", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body is decoded as UTF-8; the checked exception is caught below, where
					// the loading dialog is still dismissed and the picker shown.
					String resultJson = new String(responseBody, "UTF-8");
					String code = JsonUtil.parseOne(resultJson, "code");
					// "0000" is the success code this screen expects from each of its requests.
					if ("0000".equals(code)) {
						ResultRegisterChoseInfoBean resultRegisterChoseBean = JsonUtil.parse(resultJson, ResultRegisterChoseInfoBean.class);

						// The field is replaced rather than refilled; the adapters read the field
						// on each call, so they see the new list.
						collages = resultRegisterChoseBean.getData().getList();

						// isShows is rebuilt with one false entry per college, so the adapter's
						// isShows.get(i) stays in range.
						isShows.clear();
						for (int i = 0; i < collages.size(); i++) {
							isShows.add(false);
						}
						loadingDialog.dismiss();
						dialog.show();

						// The message carries no data; handler picks the list by isChoseCollage.
						handler.sendEmptyMessage(0);
					} else {
						// On a non-success code the picker still opens, holding whatever list the
						// field held before, with the server's message shown as a toast.
						String msg = JsonUtil.parseOne(resultJson, "msg");
						loadingDialog.dismiss();
						dialog.show();
						ToastUtil.showShortToast(msg);
						handler.sendEmptyMessage(0);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					loadingDialog.dismiss();
					dialog.show();
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network failure also opens the picker after a toast, so handler decides between
				// the list and the empty text.
				loadingDialog.dismiss();
				dialog.show();
				ToastUtil.showShortToast("连接服务器失败");
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * 选择专业
	 */
	private void choseSubject(final String collegeUniCode) {
		loadingDialog = new LoadingDialog(this, R.layout.view_tips_loading2);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		// The college code goes under the same "unitcode" key that choseCollege uses for the
		// school code.
		params.put("unitcode", collegeUniCode);
		HttpUtil.post("https://www.campusbooks.example/app/appSubjectdata", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String resultJson = new String(responseBody, "UTF-8");
					String code = JsonUtil.parseOne(resultJson, "code");
					if ("0000".equals(code)) {
						ResultRegisterChoseSubjectBean resultRegisterChoseBean = JsonUtil.parse(resultJson, ResultRegisterChoseSubjectBean.class);

						// Replaced like collages; the subject rows then read this new list.
						subjects = resultRegisterChoseBean.getData().getList();
						//本地数据源
						isShows.clear();
						for (int i = 0; i < subjects.size(); i++) {
							isShows.add(false);
						}
						loadingDialog.dismiss();
						dialog.show();

						handler.sendEmptyMessage(0);

					} else {
						String msg = JsonUtil.parseOne(resultJson, "msg");
						loadingDialog.dismiss();
						dialog.show();
						ToastUtil.showShortToast(msg);
						handler.sendEmptyMessage(0);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					loadingDialog.dismiss();
					dialog.show();
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				loadingDialog.dismiss();
				dialog.show();
				ToastUtil.showShortToast("连接服务器失败");
				handler.sendEmptyMessage(0);
			}
		});
	}


	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there, where the views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An empty list hides the ListView and shows the "none" text; otherwise a new adapter
			// is bound to the current list.
			if (isChoseCollage) {
				if (collages.size() == 0) {
					tv_dialog_chose_schoolcollage_none.setVisibility(View.VISIBLE);
					lv_dialog_chose_schoolcollage.setVisibility(View.GONE);
				} else {
					tv_dialog_chose_schoolcollage_none.setVisibility(View.GONE);
					lv_dialog_chose_schoolcollage.setVisibility(View.VISIBLE);
					collageAdapter = new CollageAdapter();
					lv_dialog_chose_schoolcollage.setAdapter(collageAdapter);
				}
			} else {
				if (subjects.size() == 0) {
					tv_dialog_chose_schoolcollage_none.setVisibility(View.VISIBLE);
					lv_dialog_chose_schoolcollage.setVisibility(View.GONE);
				} else {
					tv_dialog_chose_schoolcollage_none.setVisibility(View.GONE);
					lv_dialog_chose_schoolcollage.setVisibility(View.VISIBLE);
					subjectAdapter = new SubjectAdapter();
					lv_dialog_chose_schoolcollage.setAdapter(subjectAdapter);
				}
			}
		}
	};

	/**
	 * 教师添加讲义
	 * @param params 请求参数
	 * @param searchBookBean 指定使用对象
	 */
	private void teacherAddHandout(RequestParams params, final SearchBookBean searchBookBean) {
		// Same non-cancelable loading dialog as the list requests, dismissed on every outcome
		// below.
		loadingDialog = new LoadingDialog(this, R.layout.view_tips_loading2);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		HttpUtil.post("https://www.campusbooks.example/app/appAddHandout",params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String resultJson = new String(responseBody, "UTF-8");
					String code = JsonUtil.parseOne(resultJson,"code");
					String msg = JsonUtil.parseOne(resultJson,"msg");
					// The "data" field is read as the new book's id before the code is checked; it
					// is used only in the point branches.
					final String bookid = JsonUtil.parseOne(resultJson,"data");
					if ("0000".equals(code)){
						loadingDialog.dismiss();
						// A plain submit shows the server message and closes; "submit and point"
						// asks where the book will be used.
						if (isPoint){
							//讲义申请成功,指定使用去向
							AlertDialog.Builder normalDia=new AlertDialog.Builder(TeacherAddHandoutActivity.this);
							normalDia.setTitle("请选择指定类型");
							normalDia.setPositiveButton("学生用书", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The id returned by the server completes the bean built in
									// onClick.
									searchBookBean.setBOOKID(bookid);
									// The shared list is cleared first, so it holds only this
									// handout when passed on.
									Constant.searchBookBeans.clear();
									if (!Constant.searchBookBeans.contains(searchBookBean)) {
										Constant.searchBookBeans.add(searchBookBean);
									}
									Intent intent = new Intent(TeacherAddHandoutActivity.this, ChoseCourseClassActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Bundle bundle = new Bundle();
									// No course class is preselected; the next screen receives
									// only the book list.
									bundle.putSerializable("selectResultCourseClassBean", null);
									bundle.putSerializable("searchBookBeans", (Serializable) Constant.searchBookBeans);
									intent.putExtras(bundle);
									startActivity(intent);
									// After the new screen starts, an older screen of that type
									// still open is closed through its static instance.
									if(ChoseCourseClassActivity.instance != null){
										ChoseCourseClassActivity.instance.finish();
									}
									finish();
								}
							});
							normalDia.setNegativeButton("教师用书", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The flag is set before launching, and the bean is appended
									// to the shared teacher list, which unlike the student list is
									// not cleared first.
									Constant.isZDJY=true;
									Intent intent=new Intent(TeacherAddHandoutActivity.this, AskTeachBookActivity.class);
									searchBookBean.setBOOKID(bookid);
									Constant.TeachBookItemList.add(searchBookBean);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									finish();
								}
							});
							normalDia.create().show();

						}else{
							ToastUtil.showShortToast(msg);
							finish();
						}
					}else{
						// On failure the form stays open with its input, so the user can submit
						// again.
						loadingDialog.dismiss();
						ToastUtil.showShortToast(msg);
					}
				} catch (UnsupportedEncodingException e) {
					// A decoding error only closes the loading dialog, with no message to the
					// user.
					loadingDialog.dismiss();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				loadingDialog.dismiss();
				ToastUtil.showShortToast("连接服务器失败");
			}
		});
	}
	/**
	 * getItem and getItemId return placeholders, so the click listener relies on position alone to
	 * find the college.
	 */
	class CollageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return collages.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			// Rows are recycled; a new view is inflated only when none is passed in.
			if (view == null) {
				view = View.inflate(TeacherAddHandoutActivity.this, R.layout.item_dialog_addbook_school_collage, null);
			}
			TextView tv_item_dialog_addbook = ((TextView) view.findViewById(R.id.tv_item_dialog_addbook));
			ImageView iv_item_dialog_addbook = (ImageView) view.findViewById(R.id.iv_item_dialog_addbook);
			// Both branches set visibility because a recycled row keeps the state of the row it
			// showed before.
			if (isShows.get(i)) {
				iv_item_dialog_addbook.setVisibility(View.VISIBLE);
			} else {
				iv_item_dialog_addbook.setVisibility(View.GONE);
			}
			tv_item_dialog_addbook.setText(collages.get(i).getCOLLEGENAME());
			return view;
		}
	}

	/**
	 * Mirrors CollageAdapter over subjects with the same row layout and the shared isShows flags.
	 */
	class SubjectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return subjects.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = View.inflate(TeacherAddHandoutActivity.this, R.layout.item_dialog_addbook_school_collage, null);
			}
			TextView tv_item_dialog_addbook = ((TextView) view.findViewById(R.id.tv_item_dialog_addbook));
			ImageView iv_item_dialog_addbook = (ImageView) view.findViewById(R.id.iv_item_dialog_addbook);

			// As in CollageAdapter, both branches are needed so a recycled row does not keep an
			// old check mark.
			if (isShows.get(i)) {
				iv_item_dialog_addbook.setVisibility(View.VISIBLE);
			} else {
				iv_item_dialog_addbook.setVisibility(View.GONE);
			}
			tv_item_dialog_addbook.setText(subjects.get(i).getSUBJECTNAME());
			return view;
		}
	}
}
