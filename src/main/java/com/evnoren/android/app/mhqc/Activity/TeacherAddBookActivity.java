/*
 * Lets a teacher enter a new book's name, author, ISBN, publisher and price, and posts them to the
 * server. Two submit buttons send the same fields, and isPoint records which one was pressed. The
 * response handler uses that flag to decide whether to toast and close, or to ask whether the new
 * book is a student book or a teacher book. On the second path onClick prepares a SearchBookBean
 * from the form. The handler stamps that bean with the book ID returned by the server, then hands
 * it on through the shared lists in Constant and starts the next screen.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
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
import java.util.List;

/**
 * 我要添加书本
 */
public class TeacherAddBookActivity extends Activity implements View.OnClickListener {

    private LinearLayout ll_teacher_addbook_back;
    private EditText et_teacher_addbook_name, et_teacher_addbook_author, et_teacher_addbook_isbn, et_teacher_addbook_publisher, et_teacher_addbook_price;
    private Button btn_teacher_addbook_submit, btn_teacher_addbook_submitandpoint;
    private LoadingDialog dialog;
    /**
     * Set by onClick before each request and read later in the response callback. It is true when
     * the submit-and-assign button was used.
     */
    private boolean isPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_addbook);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ll_teacher_addbook_back = (LinearLayout) findViewById(R.id.ll_teacher_addbook_back);
        et_teacher_addbook_name = (EditText) findViewById(R.id.et_teacher_addbook_name);
        et_teacher_addbook_author = (EditText) findViewById(R.id.et_teacher_addbook_author);
        et_teacher_addbook_isbn = (EditText) findViewById(R.id.et_teacher_addbook_isbn);
        et_teacher_addbook_publisher = (EditText) findViewById(R.id.et_teacher_addbook_publisher);
        et_teacher_addbook_price = (EditText) findViewById(R.id.et_teacher_addbook_price);
        btn_teacher_addbook_submit = (Button) findViewById(R.id.btn_teacher_addbook_submit);
        btn_teacher_addbook_submitandpoint = (Button) findViewById(R.id.btn_teacher_addbook_submitandpoint);
    }

    private void initData() {

    }

    private void initListener() {
        ll_teacher_addbook_back.setOnClickListener(this);
        btn_teacher_addbook_submit.setOnClickListener(this);
        btn_teacher_addbook_submitandpoint.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // All five fields are read on every click, including the back button, so both submit
        // branches can share them.
        String bookName = et_teacher_addbook_name.getText().toString();
        String author = et_teacher_addbook_author.getText().toString();
        String isbn = et_teacher_addbook_isbn.getText().toString();
        String publisher = et_teacher_addbook_publisher.getText().toString();
        String price = et_teacher_addbook_price.getText().toString();
        switch (view.getId()) {
            case R.id.ll_teacher_addbook_back:
                finish();
                break;
            case R.id.btn_teacher_addbook_submit:
                isPoint = false;
                // Name, author, ISBN and publisher must be non-empty; price is sent even when it
                // is empty.
                if (!("".equals(bookName))
                        && !("".equals(author))
                        && !("".equals(isbn))
                        && !("".equals(publisher))
                        ) {
                    RequestParams params = new RequestParams();
                    // The user ID is read from local storage under the login key.
                    params.put("userid", StoreUtil.getStringValue(this, "login_user_key"));
                    params.put("bookname", bookName);
                    params.put("author", author);
                    params.put("isbn", isbn);
                    params.put("publishing", publisher);
                    params.put("price", price);
                    // Passing null is allowed, because the response handler uses the bean only
                    // when isPoint is true.
                    teacherAddBook(params, null);
                } else {
                    ToastUtil.showShortToast("请输入完整信息");
                }
                break;
            case R.id.btn_teacher_addbook_submitandpoint:
                // The flag is set before validation, so it holds this button's choice even when
                // the fields are incomplete and no request is sent.
                isPoint = true;
                if (!("".equals(bookName))
                        && !("".equals(author))
                        && !("".equals(isbn))
                        && !("".equals(publisher))
                        ) {
                    RequestParams params = new RequestParams();
                    params.put("userid", StoreUtil.getStringValue(this, "login_user_key"));
                    params.put("bookname", bookName);
                    params.put("author", author);
                    params.put("isbn", isbn);
                    params.put("publishing", publisher);
                    params.put("price", price);
                    // The form values are copied into a bean with an empty icon and award so that
                    // the next screen can list the new book. Its book ID is filled in only after
                    // the server replies.
                    final SearchBookBean searchBookBean = new SearchBookBean();
                    searchBookBean.setICON("");
                    searchBookBean.setBOOKNAME(bookName);
                    searchBookBean.setAUTHOR(author);
                    searchBookBean.setPUBLISHING(publisher);
                    searchBookBean.setISBN(isbn);
                    searchBookBean.setPRICE(price);
                    searchBookBean.setFAVOURITEID("");
                    searchBookBean.setAWARD("");
                    searchBookBean.setFAVOURITEID("-1");
                    teacherAddBook(params, searchBookBean);
                } else {
                    ToastUtil.showShortToast("请输入完整信息");
                }
                break;
        }
    }

    /**
     * 添加自定义书本
     */
    private void teacherAddBook(RequestParams params, final SearchBookBean searchBookBean) {
        // A loading dialog that cannot be cancelled blocks input until the request ends. The
        // success, error-code, encoding-error and failure paths all dismiss it.
        dialog = new LoadingDialog(this, R.layout.view_tips_loading2);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        HttpUtil.post("https://www.bookapp.example/mhapp/appAddBook", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    // The reply carries a result code, a message and, under "data", the new book's
                    // ID. Code "0000" means the book was added.
                    String code = JsonUtil.parseOne(json, "code");
                    String msg = JsonUtil.parseOne(json, "msg");
                    final String bookid = JsonUtil.parseOne(json, "data");
                    if ("0000".equals(code)) {
                        dialog.dismiss();
                        if (isPoint) {
                            AlertDialog.Builder normalDia = new AlertDialog.Builder(TeacherAddBookActivity.this);
                            normalDia.setTitle("请选择指定类型");
                            normalDia.setPositiveButton("学生用书",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            searchBookBean.setBOOKID(bookid);
                                            // The shared selection list is cleared first, so the
                                            // course and class screen receives only this new book.
                                            Constant.searchBookBeans.clear();
                                            List<SearchBookBean> searchBookBeans = Constant.searchBookBeans;
                                            if (!searchBookBeans.contains(searchBookBean)) {
                                                Constant.searchBookBeans.add(searchBookBean);
                                            }
                                            Intent intent = new Intent(TeacherAddBookActivity.this, ChoseCourseClassActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("selectResultCourseClassBean", null);
                                            // The same shared list object is passed as a
                                            // Serializable extra together with a null course and
                                            // class selection.
                                            bundle.putSerializable("searchBookBeans", (Serializable) searchBookBeans);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            // If ChoseCourseClassActivity.instance is set, that
                                            // activity is finished before this form closes.
                                            if (ChoseCourseClassActivity.instance != null) {
                                                ChoseCourseClassActivity.instance.finish();
                                            }
                                            finish();
                                        }
                                    }
                            );
                            normalDia.setNegativeButton("教师用书",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Teacher-book path: sets the global isZDJY flag and
                                            // appends the bean to the shared TeachBookItemList,
                                            // which is not cleared first, then opens
                                            // AskTeachBookActivity.
                                            Constant.isZDJY = true;
                                            Intent intent = new Intent(TeacherAddBookActivity.this, AskTeachBookActivity.class);
                                            searchBookBean.setBOOKID(bookid);
                                            Constant.TeachBookItemList.add(searchBookBean);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                            );
                            //显示
                            normalDia.create().show();
                        } else {
                            // Plain submit: shows the server message and closes the form.
                            ToastUtil.showShortToast(msg);
                            finish();
                        }
                    } else {
                        // Any other code keeps the form open and shows the server message, so the
                        // user can correct the fields and resubmit.
                        dialog.dismiss();
                        ToastUtil.showShortToast(msg);
                    }
                } catch (UnsupportedEncodingException e) {
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dialog.dismiss();
                ToastUtil.showShortToast("连接服务器失败");
            }
        });

    }
}
