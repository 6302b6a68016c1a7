/*
 * Lets the user write a text comment with a one-to-five star rating and posts it for the book
 * whose id comes in the launching Intent's "bookid" extra. onCreate binds the views, reads the
 * stored user id, then routes every clickable view to the single onClick handler. Star clicks keep
 * the checked boxes a run starting at the first box. The top-right button has appointComment read
 * that run as the rating and send it, with the text and both ids, through HttpUtil.post. The
 * asynchronous response either closes the screen on success or shows a toast.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.util.HttpUtil;
import com.evnoren.android.app.mhqc.util.Json2MapUtil;
import com.evnoren.android.app.mhqc.util.StoreUtil;
import com.evnoren.android.app.mhqc.util.ToastUtil;

import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class WriteCommentActivity extends Activity implements View.OnClickListener {

    private LinearLayout backLly, rightLly;
    private EditText contentEt;
    private CheckBox cbOne, cbTwo, cbThree, cbFour, cbFive;
    // 登录用户id
    private String userid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_comment);
        // Keeps the soft keyboard hidden whenever this window gains focus, so it opens only when
        // the user taps the text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Order matters: initListener attaches to the views found by initView, so it must run
        // after it.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        backLly = (LinearLayout) findViewById(R.id.write_comment_back_lly);
        rightLly = (LinearLayout) findViewById(R.id.write_comment_top_right_lly);

        contentEt = (EditText) findViewById(R.id.write_comment_content_et);
        cbOne = (CheckBox) findViewById(R.id.write_comment_star_one);
        cbTwo = (CheckBox) findViewById(R.id.write_comment_star_two);
        cbThree = (CheckBox) findViewById(R.id.write_comment_star_three);
        cbFour = (CheckBox) findViewById(R.id.write_comment_star_four);
        cbFive = (CheckBox) findViewById(R.id.write_comment_star_five);
    }

    private void initData() {
        // Read once at creation and sent unchanged with every post made from this screen.
        userid = StoreUtil.getStringValue(this, "login_user_key");
    }

    private void initListener() {
        backLly.setOnClickListener(this);
        rightLly.setOnClickListener(this);
        cbOne.setOnClickListener(this);
        cbTwo.setOnClickListener(this);
        cbThree.setOnClickListener(this);
        cbFour.setOnClickListener(this);
        cbFive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each star case rewrites all five boxes, so the checked ones always form a run from the
        // first: tapping star three checks one, two and three and clears four and five. The tapped
        // box is set back to checked after its own toggle, so tapping a chosen star keeps it. Once
        // any star is picked, the rating cannot return to zero.
        switch (v.getId()) {
            case R.id.write_comment_back_lly:
                finish();
                break;
            case R.id.write_comment_top_right_lly:
                appointComment();
                break;
            case R.id.write_comment_star_one:
                cbOne.setChecked(true);
                cbTwo.setChecked(false);
                cbThree.setChecked(false);
                cbFour.setChecked(false);
                cbFive.setChecked(false);
                break;
            case R.id.write_comment_star_two:
                cbOne.setChecked(true);
                cbTwo.setChecked(true);
                cbThree.setChecked(false);
                cbFour.setChecked(false);
                cbFive.setChecked(false);
                break;
            case R.id.write_comment_star_three:
                cbOne.setChecked(true);
                cbTwo.setChecked(true);
                cbThree.setChecked(true);
                cbFour.setChecked(false);
                cbFive.setChecked(false);
                break;
            case R.id.write_comment_star_four:
                cbOne.setChecked(true);
                cbTwo.setChecked(true);
                cbThree.setChecked(true);
                cbFour.setChecked(true);
                cbFive.setChecked(false);
                break;
            case R.id.write_comment_star_five:
                cbOne.setChecked(true);
                cbTwo.setChecked(true);
                cbThree.setChecked(true);
                cbFour.setChecked(true);
                cbFive.setChecked(true);
                break;
            default:
                break;
        }
    }

    private void appointComment() {
        String url = "https://www.comment-api.example/mhapp/appBookComment";

        String bookid = getIntent().getStringExtra("bookid");
        Log.e("bookid", bookid);
        // Trimmed so whitespace-only input counts as empty and falls through to the prompt toast
        // in the else branch.
        String content = contentEt.getText().toString().trim();

        if (null != content && content.length() > 0) {
            // Counts checked boxes from the first and stops at the first unchecked one: with one,
            // two and three checked the result is 3, and with box one unchecked it is 0 whatever
            // the others are.
            int appraise = 0;
            if (cbOne.isChecked()) {
                appraise++;
                if (cbTwo.isChecked()) {
                    appraise++;
                    if (cbThree.isChecked()) {
                        appraise++;
                        if (cbFour.isChecked()) {
                            appraise++;
                            if (cbFive.isChecked()) {
                                appraise++;
                            }
                        }
                    }
                }
            }
            RequestParams params = new RequestParams();
            params.put("userid", userid);
            params.put("bookid", bookid);
            params.put("content", content);
            // Sent as text, e.g. a three-star rating goes as "3".
            params.put("appraise", "" + appraise);
            // The response arrives asynchronously, and the screen stays open until a success
            // reply.
            HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String json = new String(responseBody, "UTF-8");
                        Map<String, Object> map = Json2MapUtil.toMap(json);
                        String resultCode = map.get("code").toString();
                        // Success is judged only by the characters at index 1 to 4 of the code
                        // being "0000". A code shorter than five characters, or a missing "code"
                        // key, throws here. The catch only prints it, with no toast.
                        if (resultCode.substring(1, 5).equals("0000")) {
                            ToastUtil.showShortToast("发表评论成功");
                            finish();
                        } else {
                            ToastUtil.showShortToast("操作异常");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Called when the request fails or the server answers with an error status.
                    // The screen stays open so the user can send again.
                    ToastUtil.showShortToast("访问网络失败");
                }
            });
        } else {
            ToastUtil.showShortToast("请输入评论内容");
        }
    }
}
