/*
 * Shows a web page in an embedded WebView under a title bar, with JavaScript turned on so the
 * page's scripts can run. The nested client reloads tapped links into the same WebView. The title
 * bar's left button goes to HighWayServiceETC and closes this screen.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrovio.highway.R;
import com.lanrovio.highway.view.TitleView;

public class ETCQueryActivity extends Activity{

	private TitleView mTitleView;
	private WebView webview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.etc_query);
		
		initTitleView();
		
        webview = (WebView) findViewById(R.id.webview1);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl("http://203.0.113.10/JIWSS/index.shtml");
        webview.setWebViewClient(new HelloWebViewClient());
	}
	
	// Keeps navigation inside this WebView
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
	private void initTitleView(){
		mTitleView = (TitleView) findViewById(R.id.queryTitleView);
		mTitleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				// Starts HighWayServiceETC explicitly and then calls finish, so this screen is not
				// left on the back stack under the new one.
				Intent intent = new Intent(ETCQueryActivity.this,HighWayServiceETC.class);
				startActivity(intent);
				finish();
			}
		});
		mTitleView.setTitle("ETC服务");
	}
}
