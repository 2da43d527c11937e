/*
 * Shows a road rescue screen in which the back image closes the activity and the call row opens
 * the phone dialer with a fixed number already entered.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovio.highway.R;

public class RoadRescueActivity extends Activity {
	 LinearLayout bt_call;
	 ImageView iMageViewBack;
	 TextView mTextvView,mTextViewLay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.road_rescue);
		
		mTextvView = (TextView)findViewById(R.id.text_lay_title);
		mTextViewLay = (TextView)findViewById(R.id.text_lay);
		iMageViewBack = (ImageView)findViewById(R.id.bt_out_back);
		bt_call = (LinearLayout)findViewById(R.id.call);
		
		iMageViewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		bt_call.setOnClickListener(new View.OnClickListener() {
			   // The listener keeps the intent in its own field and replaces it on every click.
			   Intent intent;  
			            @Override  
			            public void onClick(View v) {  
			                //用intent启动拨打电话  
			                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:96122"));  
			                startActivity(intent);  
			            }  
			        });  
		
	}
	
}
