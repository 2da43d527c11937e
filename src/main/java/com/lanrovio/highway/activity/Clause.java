/*
 * Shows the terms-of-service page, bundled as an HTML asset, inside a WebView under a title bar
 * whose left button closes the screen.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lanrovio.highway.R;
import com.lanrovio.highway.view.TitleView;

/**
 * 服务条款
 * 
 */
public class Clause extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clause);
		initTitle();
		initWebView();
	}
	
	private void initTitle(){
		TitleView titleView=(TitleView) findViewById(R.id.clauseTitleView);
		titleView.setTitle("服务条款");
		titleView.setLeftButton(null,new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}
	
	private void initWebView(){
		WebView webView=(WebView) findViewById(R.id.webViewClause);
		webView.loadUrl("file:///android_asset/Clause.html");
		webView.setWebChromeClient(new WebChromeClient());
	}
}
