/*
 * Driving settings screen that shows the voice-broadcast radius and frequency stored in the
 * "systemSetting" preferences. Tapping a row opens the Setting screen to change that value,
 * passing a type code, a title and a hint. When Setting returns, initContent re-reads the
 * preferences whatever the result.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrovio.highway.R;
import com.lanrovio.highway.view.TitleView;

/**
 * 行车设置
 * 
 */
public class DrivingSetting extends Activity implements View.OnClickListener {

	private TitleView mTitleView;
	private TextView radius;
	private TextView frequency;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driving_setting);
		sp = getSharedPreferences("systemSetting", MODE_PRIVATE);
		initTitleView();
		initContent();
	}

	private void initTitleView() {
		mTitleView = (TitleView) findViewById(R.id.drivingSettingTitleView);
		mTitleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitleView.setTitle("行车设置");

		RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.layoutDrivingSetting1);
		RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.layoutDrivingSetting2);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);

	}

	private void initContent() {
		radius = (TextView) findViewById(R.id.textViewDrivingSettingRadiusContent);
		frequency = (TextView) findViewById(R.id.textViewDrivingSettingFrequencyContent);
		// Radius is stored as a string and frequency as an int; an empty string or 0 counts as
		// unset and shows the default text (30 km, 180 s).
		if (sp.getString("Radius", "").equals("")) {
			radius.setText("未设置(默认30公里)");
		} else {
			radius.setText((sp.getString("Radius", "")) + "公里");
		}
		if (sp.getInt("frequency", 0) == 0) {
			frequency.setText("未设置(默认180秒)");
		} else {
			frequency.setText((sp.getInt("frequency", 0)) + "秒");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutDrivingSetting1:
			Intent intent = new Intent(DrivingSetting.this, Setting.class);
			// type 1 selects the radius editor and type 2 the frequency editor; the hint text
			// states the ranges, 30–100 km and 180–300 s.
			intent.putExtra("type", 1);
			intent.putExtra("content", "更改播报半径");
			intent.putExtra("hint", "设置您需要的语音播报半径，最小半径为30，最大半径为100(单位:公里)");
			startActivityForResult(intent, 0);
			break;
		case R.id.layoutDrivingSetting2:
			Intent intent2 = new Intent(DrivingSetting.this, Setting.class);
			intent2.putExtra("type", 2);
			intent2.putExtra("content", "更改播报频率");
			intent2.putExtra("hint", "设置您需要的语音播报频率，最小频率为180，最大频率为300(单位:秒)");
			startActivityForResult(intent2, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes both labels even on cancel, so whatever Setting saved shows on return.
		initContent();
	}
}
