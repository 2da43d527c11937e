/*
 * Shows one pushed road-condition item whose title and text come from the launching intent's
 * extras. Tapping the details view opens RoadImg for that road. The title bar's left button closes
 * the screen.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrovio.highway.R;
import com.lanrovio.highway.view.TitleView;
import com.lanrovio.highway.wuhe.RoadImg;

public class PushContentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_content);

		initTitleView();
		initView();
	}

	private void initTitleView() {
		TitleView mTitleView = (TitleView) findViewById(R.id.pushContentTitleView);

		mTitleView.setLeftButton(null,
				new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
				});
		mTitleView.setTitle("实时路况");
	}

	private void initView() {
		TextView mTitle = (TextView) findViewById(R.id.textViewPushContentTitle);
		TextView mContent = (TextView) findViewById(R.id.textViewPushContentContent);
		TextView mDetail = (TextView)findViewById(R.id.textViewPushContentDetails);
		
		
		// Both texts are read from the launching intent's extras, so this screen has to be started
		// with a Bundle holding "name" and "content".
		mTitle.setText(this.getIntent().getExtras().getString("name"));
		mContent.setText(this.getIntent().getExtras().getString("content"));
		mDetail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent in=new Intent(PushContentActivity.this,RoadImg.class);
				// Passes "road_id" and "name" on unchanged from this screen's own extras, so
				// RoadImg receives the same keys that launched this one.
				in.putExtra("road_id", getIntent().getExtras().getString("road_id"));
				in.putExtra("name", getIntent().getExtras().getString("name"));
				startActivity(in);
			}
		});
	}
}
