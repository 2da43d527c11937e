/*
 * Shows a list of highway phone numbers, taken from the HighWayPhoneNumber singleton through
 * MorePhoneAdapter, under a title bar whose back button closes the screen.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanrovio.highway.R;
import com.lanrovio.highway.adapter.MorePhoneAdapter;
import com.lanrovio.highway.common.HighWayPhoneNumber;
import com.lanrovio.highway.view.TitleView;

/**
 * 更多-高速电话页面
 */
public class MorePhoneActivity extends Activity {

	private TitleView mTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_phone);
		
		initTitleView();    // 初始化头部控件
		
		ListView listView = (ListView) findViewById(R.id.ListViewMorePhone);
		// The adapter gets the list from getList once, in onCreate; nothing in this activity
		// reloads it later.
		listView.setAdapter(new MorePhoneAdapter(MorePhoneActivity.this, HighWayPhoneNumber.getInstance().getList()));
	}

	/**
	 * 初始化头部控件
	 */
	private void initTitleView() {
		mTitleView = (TitleView) findViewById(R.id.morephoneTitleView);
		mTitleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitleView.setTitle("高速电话列表");
	}
	
}
