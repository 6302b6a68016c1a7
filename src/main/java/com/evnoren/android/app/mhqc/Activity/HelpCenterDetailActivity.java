/*
 * Displays a single help page in a WebView, taking the address from the "url" intent extra that
 * the help list sets. A progress bar follows the page's loading, and the back area closes the
 * screen.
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

public class HelpCenterDetailActivity extends Activity{
    private WebView wv_helpcenter_detail;
    private RelativeLayout rl_helpcenter_detail_back;
    private ProgressBar myProgressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpcenter_detail);
        init();
    }

    private void init() {
        rl_helpcenter_detail_back = (RelativeLayout)findViewById(R.id.rl_helpcenter_detail_back);
        rl_helpcenter_detail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wv_helpcenter_detail = (WebView)findViewById(R.id.wv_helpcenter_detail);
        myProgressBar = (ProgressBar)findViewById(R.id.myProgressBar);
        String url = getIntent().getStringExtra("url");
        wv_helpcenter_detail.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows the bar at that amount: with the
                // default maximum of 100, a progress of 40 fills 40 percent of it.
                if(newProgress==100){
                    myProgressBar.setVisibility(View.GONE);
                }else{
                    myProgressBar.setVisibility(View.VISIBLE);
                    myProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        wv_helpcenter_detail.loadUrl(url);
        // Turns on JavaScript in the WebView settings, which pages that depend on scripts require.
        wv_helpcenter_detail.getSettings().setJavaScriptEnabled(true);
        // Returning false from shouldOverrideUrlLoading makes the WebView load each followed link
        // itself instead of handing it to another app.
        wv_helpcenter_detail.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                return false;
            }
        });
    }
}
