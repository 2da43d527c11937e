/*
 * Registration screen that builds a mailbox address from the digits typed in username plus a
 * domain suffix chosen in the radio group. Two worker threads call web services. GetToken asks for
 * a verification code and posts its result as what 0. Regester submits the account and posts its
 * result as what 1. mHandler treats a result of exactly "TRUE" as success. A sent code starts a
 * per-second countdown (what 2) that keeps the code button disabled. A successful registration
 * saves the address and the hashed password to "userInfo" and closes the screen.
 */
package com.lanrovio.highway.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovio.highway.R;
import com.lanrovio.highway.net.MyWebService;
import com.lanrovio.highway.util.Util;
import com.lanrovio.highway.view.TitleView;
import com.lanrovio.highway.view.WaitingDialog;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class RegesterActivity extends Activity implements View.OnClickListener {
	private EditText username, pwd, token;
	private Button btnToken;
	private RadioGroup mRadioGroup;
	private TextView email;
	private WaitingDialog dialog;
	/**
	 * A new Timer replaces this one each time a code is sent, and the countdown cancels it when
	 * time reaches zero.
	 */
	private Timer timer = new Timer();
	/**
	 * Seconds left before another code can be requested. It is set to 300 on success and
	 * decremented on each what 2 tick.
	 */
	private int time;
	/**
	 * Created while the activity is built on the main thread, so worker threads and the timer
	 * reach the views only by posting messages here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The result string is compared to "TRUE". Any other value is shown to the user as
				// the error text.
				if (msg.obj.toString().equals("TRUE")) {
					Toast.makeText(RegesterActivity.this, "验证码已发送至您的邮箱，请注意查收！",
							Toast.LENGTH_SHORT).show();
					btnToken.setClickable(false);
					btnToken.setFocusable(false);
					// 设置无法重复获取Token
					btnToken.setBackgroundResource(R.drawable.btn_register_identify_nopressed);
					btnToken.setTextColor(getResources().getColor(
							R.color.darkgray));
					// The first tick fires at once (delay 0), so the label counts 300 down to 1.
					// The 300th tick, about 299 seconds later, brings time to 0 and restores the
					// button.
					time = 300;
					timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							Message mMessage = new Message();
							mMessage.what = 2;
							// TimerTask runs on the timer's own thread, so it only posts what 2
							// and leaves the view changes to case 2.
							mHandler.sendMessage(mMessage);
						}
					}, 0, 1000L);
				} else {
					Toast.makeText(RegesterActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (msg.obj.toString().equals("TRUE")) {
					SharedPreferences sp = getSharedPreferences("userInfo",
							MODE_PRIVATE);
					sp.edit().putString("emailUsername",username.getText().toString() + email.getText().toString())
							.commit();
					// Only the MD5 digest of the password is stored, matching what was sent in
					// p_strPassword.
					sp.edit().putString("emailPassword",Util.MD5(pwd.getText().toString())).commit();
					Toast.makeText(RegesterActivity.this, "注册成功",
							Toast.LENGTH_SHORT).show();
					RegesterActivity.this.finish();
				} else {
					Toast.makeText(RegesterActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				btnToken.setText("获取验证码(" + time + ")");
				time--;
				if (time == 0) {
					// Cancelling stops further ticks, so time never goes below zero.
					timer.cancel();
					// 恢复获取验证码
					btnToken.setText("获取验证码");
					btnToken.setBackgroundResource(R.drawable.btn_offine_selector);
					btnToken.setTextColor(getResources().getColor(
							R.color.text_offine));
					btnToken.setClickable(true);
					btnToken.setFocusable(true);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regester);

		initTitle();
		initView();
	}

	private void initTitle() {
		TitleView mTitle = (TitleView) findViewById(R.id.regesterTitleView);

		mTitle.setTitle("注册");
		mTitle.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				RegesterActivity.this.finish();
			}
		});
	}

	private void initView() {
		username = (EditText) findViewById(R.id.editTextRegesterUserName);
		pwd = (EditText) findViewById(R.id.editTextRegesterPWD);
		token = (EditText) findViewById(R.id.editTextRegesterToken);
		Button regester = (Button) findViewById(R.id.btnRegesterRegester);
		btnToken = (Button) findViewById(R.id.btnRegesterToken);
		regester.setOnClickListener(this);
		btnToken.setOnClickListener(this);

		mRadioGroup = (RadioGroup)findViewById(R.id.RGRegester);
		email = (TextView)findViewById(R.id.textViewRegesterEmail);
		// The suffix is set directly here because the listener below only runs on later checked
		// changes. It equals the btnRegesteryidong value.
		email.setText("@139.com");
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.btnRegesteryidong:
					email.setText("@139.com");
					break;
				case R.id.btnRegesterliantong:
					email.setText("@wo.cn");
					break;
				case R.id.btnRegesterdianxin:
					email.setText("@189.cn");
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegesterToken:
			// Checks run in order and only the first failure is shown. The username must be
			// non-blank and pass Util.isNumeric, because the address is those characters plus the
			// suffix.
			if (username.getText().toString().trim().equals("")) {
				Toast.makeText(RegesterActivity.this, "请填写邮箱地址！",
						Toast.LENGTH_SHORT).show();
			} else if (!Util.isNumeric(username.getText().toString())) {
				Toast.makeText(RegesterActivity.this, "请填写正确的邮箱地址！",
						Toast.LENGTH_SHORT).show();
			} else if (pwd.getText().toString().trim().equals("")) {
				Toast.makeText(RegesterActivity.this, "请填写密码！",
						Toast.LENGTH_SHORT).show();
			} else {
				// The dialog is kept in a field so the handler can dismiss it when the what 0
				// result arrives.
				dialog = new WaitingDialog(RegesterActivity.this, "正在发送验证码..");
				dialog.show();
				new GetToken("SendCodeByEmail").start();
			}
			break;
		case R.id.btnRegesterRegester:
			if (username.getText().toString().trim().equals("")) {
				Toast.makeText(RegesterActivity.this, "请填写邮箱地址！",
						Toast.LENGTH_SHORT).show();
			} else if (!Util.isNumeric(username.getText().toString())) {
				Toast.makeText(RegesterActivity.this, "请填写正确的邮箱地址！",
						Toast.LENGTH_SHORT).show();
			} else if (pwd.getText().toString().trim().equals("")) {
				Toast.makeText(RegesterActivity.this, "请填写密码！",
						Toast.LENGTH_SHORT).show();
			} else if (token.getText().toString().trim().equals("")) {
				Toast.makeText(RegesterActivity.this, "请填写验证码！",
						Toast.LENGTH_SHORT).show();
			} else {
				dialog = new WaitingDialog(RegesterActivity.this, "正在注册，请稍候..");
				dialog.show();
				new Regester("SaveUserInfo").start();
			}
			break;
		}
	}

	/**
	 * Reads the form fields when the thread runs rather than at click time, then blocks on the
	 * network call.
	 */
	private class Regester extends Thread {
		private String method;

		public Regester(String method) {
			this.method = method;
		}

		@Override
		public void run() {
			try {
				MyWebService myWebService = new MyWebService(method);
				myWebService.setURL("http://203.0.113.10:8001/gsapp/services/GsServices?wsdl");
				myWebService.addProperty("p_strType", "2");
				myWebService.addProperty("p_strCode", token.getText()
						.toString());
				// p_strTel gets the bare username, while p_strEmail below gets the username joined
				// with the selected suffix.
				myWebService.addProperty("p_strTel", username.getText()
						.toString());
				myWebService.addProperty("p_strIMEI", Util.getIMEI(RegesterActivity.this));
				myWebService.addProperty("p_strEmail", username.getText()
						.toString() + email.getText().toString());
				myWebService.addProperty("p_strPassword",Util.MD5(pwd.getText().toString()));
				
				Message mMessage = new Message();
				mMessage.what = 1;
				// The blocking call's return value becomes msg.obj, which case 1 compares to
				// "TRUE".
				mMessage.obj = myWebService.run();
				mHandler.sendMessage(mMessage);
			} catch (Exception e) {
			}
		}
	}

	private class GetToken extends Thread {
		private String method;

		public GetToken(String method) {
			this.method = method;
		}

		@Override
		public void run() {
			try {
				// Uses the two-argument constructor and a different service URL from Regester, so
				// the two requests go to separate endpoints.
				MyWebService myWebService = new MyWebService("http://www.highway.example/",method);
				myWebService
						.setURL("http://www.highway.example/webservice/GISWebService.asmx?wsdl");
				String imei = Util.getIMEI(RegesterActivity.this);
				String password = Util.MD5(pwd.getText().toString());
				String userName = username.getText().toString()+email.getText().toString();
				myWebService.addProperty("p_strIMEI", imei);
				myWebService.addProperty("p_strPassword", password);
				myWebService.addProperty("p_strEmail", userName);
				
				Log.e(RegesterActivity.class.getName(),Util.getIMEI(RegesterActivity.this));
				Message mMessage = new Message();
				mMessage.what = 0;
				// what 0 sends the result to the branch that starts the countdown.
				mMessage.obj = myWebService.run();
				mHandler.sendMessage(mMessage);
			} catch (Exception e) {
			}
		}
	}
}
