/*
 * Shows the detail page for one scenic spot or hotel picked in HighwayTravel, reading the intent
 * extras name, ImagePath, City and Desc; name becomes the title and the rest fill the image and
 * the two text views.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovio.highway.R;
import com.lanrovio.highway.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 高速旅游指南详情页面
 */
public class HighwayTravelDetails extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highway_travel_details);
		
		initTitleView();    // 初始化头部控件
		initData();
	}
	
	/**
	 * 初始化头部控件
	 */
	private void initTitleView() {
		TitleView mTitleView = (TitleView) findViewById(R.id.highwayTravelDetailsTitleView);
		mTitleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		// getExtras is read with no null check, so this activity must be started with these
		// extras, as HighwayTravel does.
		mTitleView.setTitle(getIntent().getExtras().getString("name"));
	}
	
	private void initData() {
		ImageView imageView = (ImageView) findViewById(R.id.imageViewHighwayTravelDetails);
		TextView textView1 = (TextView) findViewById(R.id.textViewHighwayTravelDetaislCity);
		TextView textView2 = (TextView) findViewById(R.id.textViewHighwayTravelDetaislContent);
		// ImageLoader fetches the image at the ImagePath value and shows it in the view
		// asynchronously.
		ImageLoader.getInstance().displayImage(getIntent().getExtras().getString("ImagePath"), imageView);
		textView1.setText(getIntent().getExtras().getString("City"));
		textView2.setText(getIntent().getExtras().getString("Desc"));
	}
}
