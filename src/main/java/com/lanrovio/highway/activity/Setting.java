/*
 * Edits one numeric setting in the "systemSetting" preferences, chosen by the "type" extra. Type 1
 * is the search radius, stored as a string under "Radius", and type 2 is the frequency, stored as
 * an int under "frequency". onCreate fills the field with the saved value. The right button checks
 * the input and saves it before closing, while the left button closes without saving.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovio.highway.R;
import com.lanrovio.highway.util.Util;

public class Setting extends Activity implements View.OnClickListener{

	private EditText editText;
	private SharedPreferences sp;
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_view);
		type = getIntent().getExtras().getInt("type");
		sp = getSharedPreferences("systemSetting", MODE_PRIVATE);
		Button left = (Button) findViewById(R.id.btnSettingLeft);
		Button right = (Button) findViewById(R.id.btnSettingRight);
		TextView title = (TextView) findViewById(R.id.textViewSettingViewTitle);
		editText = (EditText) findViewById(R.id.editTextSettingViewContent);
		TextView hint = (TextView) findViewById(R.id.textViewSettingViewContent);
		title.setText(getIntent().getExtras().getString("content"));
		hint.setText(getIntent().getExtras().getString("hint"));
		if(type==1){
			editText.setText(sp.getString("Radius", ""));
		}else if(type==2){
			// A stored 0, which is also the default when nothing is saved, shows as an empty field
			// rather than "0".
			if(sp.getInt("frequency", 0)==0){
				editText.setText("");
			}else {
				editText.setText(sp.getInt("frequency", 0)+"");
			}
		}
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSettingLeft:
			finish();
			break;
		case R.id.btnSettingRight:
			// The format check runs first so that the range checks below can parse the text.
			if(!Util.isNumeric(editText.getText().toString())){
				Toast.makeText(this, "请填写正确的格式！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(type==1){
				// The accepted radius is 30 to 100 inclusive: 29 is refused, while 30 and 100 are
				// saved.
				if(Integer.parseInt(editText.getText().toString())<30){
					Toast.makeText(this, "最小设置半径为30公里！", Toast.LENGTH_SHORT).show();;
					return;
				}
				if(Integer.parseInt(editText.getText().toString())>100){
					Toast.makeText(this, "最大设置半径为100公里！", Toast.LENGTH_SHORT).show();;
					return;
				}
				sp.edit().putString("Radius", editText.getText().toString()).commit();
			}else if(type==2){
				// The accepted frequency is 180 to 300 inclusive; 179 and 301 are refused.
				if(Integer.parseInt(editText.getText().toString())<180){
					Toast.makeText(this, "最小设置频率为180秒！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(Integer.parseInt(editText.getText().toString())>300){
					Toast.makeText(this, "最大设置频率为300秒！", Toast.LENGTH_SHORT).show();
					return;
				}
				sp.edit().putInt("frequency", Integer.parseInt(editText.getText().toString())).commit();
			}
			// Reached after a save, or when type is neither 1 nor 2, in which case nothing is
			// written.
			finish();
			break;
		default:
			break;
		}
	}
}
