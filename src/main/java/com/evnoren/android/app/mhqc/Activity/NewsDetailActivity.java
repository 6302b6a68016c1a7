/*
 * Shows the page named by the "url" Intent extra in a WebView, with a progress bar that follows
 * loading and a back area that closes the screen. The chrome client drives the bar, and the view
 * client keeps link navigation inside the WebView.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evnoren.android.app.mhqc.R;

public class NewsDetailActivity extends Activity {

	private RelativeLayout rl_news_detail_back;
	private ProgressBar myProgressBar;
	private WebView wv_news_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		init();
	}

	private void init() {
		rl_news_detail_back = (RelativeLayout) findViewById(R.id.rl_news_detail_back);
		rl_news_detail_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		wv_news_detail = (WebView) findViewById(R.id.wv_news_detail);
		// 接收跳转过来的网址
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent.
		String url = intent.getStringExtra("url");
		// 设置用于处理web端Javascript对话框，js提示框，文件上传等的WebChromeClient
		wv_news_detail.setWebChromeClient(new WebChromeClient() {
			// 显示进度
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides; any lower value shows it again, so a later navigation
				// reporting 40 brings it back at 40.
				if (newProgress == 100) {
					myProgressBar.setVisibility(View.GONE);
				} else {
					myProgressBar.setVisibility(View.VISIBLE);
					myProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// Loading starts here, before JavaScript is enabled and the view client is set below.
		wv_news_detail.loadUrl(url);
		// 得到webview设置
		WebSettings settings = wv_news_detail.getSettings();
		// 允许WebView使用JavaScript
		settings.setJavaScriptEnabled(true);
		// 设置WebView辅助
		wv_news_detail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load the clicked link itself instead of
				// passing it to another app.
				return false;
			}
		});
	}
}
