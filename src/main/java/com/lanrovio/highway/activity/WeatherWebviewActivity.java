/*
 * Shows a fixed web page in a portrait-locked WebView with JavaScript and zoom on and caching off,
 * and keeps every followed link inside the same view. While the start page loads, a progress
 * dialog is shown, and it is dismissed when that page finishes.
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

public class WeatherWebviewActivity extends Activity {
	private WebView webview;
	/**
	 * Non-null only from the start page beginning to load until it finishes, so repeated start
	 * events never stack dialogs.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.weather_webview);
		webview = (WebView) findViewById(R.id.weather_webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webview.requestFocusFromTouch();
		// Each load goes to the network instead of using cached copies.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.loadUrl("http://203.0.113.10:8088/");
		webview.setWebViewClient(new ETCWebViewClient());
	}

	private class ETCWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Only the exact start address brings up the dialog; pages reached from links load
			// without one.
			if (url.equals("http://203.0.113.10:8088/")) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(
							WeatherWebviewActivity.this);
					progressDialog.setMessage("正在加载，请稍等...");
					progressDialog.show();
				}
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The URL is loaded in this same view and true is returned, so links open inside the
			// WebView instead of being handed elsewhere.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (url.equals("http://203.0.113.10:8088/")) {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
						// Reset to null so the next load of the start page can create a fresh
						// dialog.
						progressDialog = null;
					}
				}
			}
		}
	}

}
