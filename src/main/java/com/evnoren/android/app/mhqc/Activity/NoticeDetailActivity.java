/*
 * Loads the address passed as the "url" Intent extra into a WebView and closes when the back area
 * is tapped. A chrome client shows the load progress on a bar and hides it once loading completes.
 * A view client that returns false keeps followed links inside the same WebView. The steps match
 * the news detail screen, with this screen's own layout and view ids.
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

public class NoticeDetailActivity extends Activity {
	private RelativeLayout rl_notice_detail_back;
	private ProgressBar myProgressBar;
	private WebView wv_notice_detail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		init();
	}

	private void init() {
		rl_notice_detail_back=(RelativeLayout) findViewById(R.id.rl_notice_detail_back);
		rl_notice_detail_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		wv_notice_detail=(WebView) findViewById(R.id.wv_notice_detail);
		//接收跳转过来的网址
		Intent intent=getIntent();
		// The value is null if the starting Intent has no "url" extra.
		String url=intent.getStringExtra("url");
		//设置用于处理web端Javascript对话框，js提示框，文件上传等的WebChromeClient
        wv_notice_detail.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				//隐藏或者加载进度
				if(newProgress == 100){
					// Only a full 100 hides the bar, and every lower report makes it visible with
					// that value; for example, 75 shows the bar at 75.
					myProgressBar.setVisibility(View.GONE);					
				}else{
					myProgressBar.setVisibility(View.VISIBLE);
					myProgressBar.setProgress(newProgress);
				}				
				// The superclass is still called after the bar is updated.
				super.onProgressChanged(view, newProgress);
			}
		});
        //根据URL加载网页
        wv_notice_detail.loadUrl(url);
        //得到webview设置
        WebSettings settings=wv_notice_detail.getSettings();
        //允许WebView使用JavaScript
        settings.setJavaScriptEnabled(true);
        //设置WebView辅助
        wv_notice_detail.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// False means the WebView handles the navigation itself, so links open in place.
				return false;
			}       	
        });
	}
}
