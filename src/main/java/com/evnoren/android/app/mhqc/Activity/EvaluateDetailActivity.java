/*
 * Collects a star rating and a written review for teaching material and confirms it with a toast.
 * onCreate binds the views before attaching listeners, because the listeners are set on the bound
 * fields. The finish button checks the rating first and then the text, and closes the screen only
 * when both are present. The back area closes it at once.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.util.ToastUtil;

/**
 * 评价教材详情Activity
 */
public class EvaluateDetailActivity extends Activity implements View.OnClickListener{
    private LinearLayout ll_evaluate_detail_back;
    private RatingBar rb_evaluate_detail;
    private Button btn_evaluate_detail_finish;
    private EditText ed_evaluate_detail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_detail);
        initView();
        initListener();
    }

    private void initListener() {
        ll_evaluate_detail_back.setOnClickListener(this);
        btn_evaluate_detail_finish.setOnClickListener(this);
    }

    private void initView() {
        ll_evaluate_detail_back= (LinearLayout) findViewById(R.id.ll_evaluate_detail_back);
        rb_evaluate_detail= (RatingBar) findViewById(R.id.rb_evaluate_detail);
        btn_evaluate_detail_finish= (Button) findViewById(R.id.btn_evaluate_detail_finish);
        ed_evaluate_detail= (EditText) findViewById(R.id.ed_evaluate_detail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_evaluate_detail_back:
                finish();
                break;
            case R.id.btn_evaluate_detail_finish:
                // getRating returns a float, so the confirmation shows it with a decimal: a
                // four-star rating appears as 4.0.
                float rate=rb_evaluate_detail.getRating();
                String evaluateContent=ed_evaluate_detail.getText().toString();

                // A rating of 0 means no star is selected. break leaves the switch without
                // finishing, so the user can correct the input.
                if(rate==0){
                    ToastUtil.showShortToast("请给教材评分");
                    break;
                }
                // Only an exactly empty string is rejected here; text made only of spaces passes
                // this check.
                if("".equals(evaluateContent)){
                    ToastUtil.showShortToast("请输入评价内容");
                    break;
                }
                ToastUtil.showShortToast("感谢您的评价:分数:"+rate+"内容:"+evaluateContent);
                finish();
                break;

        }
    }
}
