/*
 * Displays the page named by the "url" intent extra in a WebView, with JavaScript enabled, showing
 * a progress bar while it loads; the back row finishes the screen.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evnoren.android.app.mhqc.R;

/**
 * 功能：
 *  1.用户协议界面，显示传入的url
 *  2.该界面使用了webview控件
*/
public class RegisterAggrementActivity extends Activity {
	
	private WebView wv_register_aggrement;
	private ProgressBar myProgressBar;
	private RelativeLayout rl_register_aggrement_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_aggrement);
		init();
	}

	private void init() {
		rl_register_aggrement_back = (RelativeLayout) findViewById(R.id.rl_register_aggrement_back);
		rl_register_aggrement_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wv_register_aggrement = (WebView) findViewById(R.id.wv_register_aggrement);
		myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		// Set by the launching screen, for example by the agreement link in RegisterActivity.
		String url = getIntent().getStringExtra("url");
		//设置Web视图：
		wv_register_aggrement.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs from 0 to 100. Below 100 the bar is shown and updated; at 100 it
				// is removed from the layout.
				if(newProgress == 100){
					myProgressBar.setVisibility(View.GONE);
				}else{
					myProgressBar.setVisibility(View.VISIBLE);
					myProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		wv_register_aggrement.loadUrl(url);//加载一个url进来
		wv_register_aggrement.getSettings().setJavaScriptEnabled(true);//支持JavaScript
		wv_register_aggrement.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false makes the WebView load every followed link itself instead of
				// handing it to another app.
				return false;//返回false表明跳转都在WebView中进行
			}
		});
	}
}
