/*
 * Opens the ETC portal's start page in a WebView locked to portrait, with JavaScript and zoom
 * enabled and caching off. A nested client keeps link navigation inside the view. It shows a
 * progress dialog only while that start page is loading; other pages load without it. The dialog
 * is held in the shared progressDialog field, which the client creates when the page starts and
 * clears when it finishes.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrovio.highway.R;

public class ETCWebViewActivity extends Activity {
	
	private WebView webview;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to be called before setContentView; calling it afterwards
		// throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 屏幕强制竖屏
		
		setContentView(R.layout.etc_webview);

		webview = (WebView) findViewById(R.id.etc_webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true); // 设置支持Js脚本执行
		webSettings.setBuiltInZoomControls(true); // 设置支持缩放
		webSettings.setSupportZoom(true);
	

		webview.requestFocusFromTouch(); // 设置点击事件是具有焦点的
		// LOAD_NO_CACHE makes every load fetch from the network instead of reusing cached copies.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置不用缓存
		webview.loadUrl("http://www.etc-portal.example/index.shtml"); // 载入Url

		ETCWebViewClient etcWebViewClient = new ETCWebViewClient(); // ETC
																	// 网页事件监听
		webview.setWebViewClient(etcWebViewClient);
		
	}

	private class ETCWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// Only the start page raises the dialog. The null check stops a second dialog from
			// stacking on the first if that page starts loading again before it finishes.
			if (url.equals("http://www.etc-portal.example/index.shtml")) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(ETCWebViewActivity.this);
					progressDialog.setMessage("正在加载，请稍等...");
					progressDialog.show();
				}
				super.onPageStarted(view, url, favicon);
			}
			
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) { // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			
			if (url.equals("http://www.etc-portal.example/index.shtml")) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					// Setting the field back to null lets the next load of the start page create a
					// new dialog.
					progressDialog = null;
				}
			}
			
		}
	}

}
