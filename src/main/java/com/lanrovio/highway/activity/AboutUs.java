/*
 * Static about-us screen that inflates its layout and sets up the custom title bar with a fixed
 * title and a left button that finishes the activity, returning to whatever launched it.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lanrovio.highway.R;
import com.lanrovio.highway.view.TitleView;

/**
 * 关于我们
 * 
 */
public class AboutUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		initTitleView();
	}

	/**
	 * 初始化自定义Title
	 */
	private void initTitleView() {
		TitleView mTitleView = (TitleView) findViewById(R.id.aboutUsTitleView);
		mTitleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitleView.setTitle("关于我们");
	}
}
