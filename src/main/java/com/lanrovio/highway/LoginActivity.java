/*
 * Signs the user in by one of four routes: an email and password, an ETC account name alone, or
 * third-party authorization through QQ, Weibo or WeChat. onClick picks the route. The email and
 * ETC forms call the remote Login service on a worker thread, while the social routes run SDK
 * callbacks and then, for Weibo and WeChat, a Regester thread that records the account on the
 * server. Every worker thread posts its result to mHandler with a what code (0 Login, 1 Regester,
 * 2 WeChat token, 3 WeChat user info), which updates the userInfo preferences and closes the
 * activity on success. For WeChat, the static code field, which this class only reads and clears,
 * is picked up in onResume once isReady2WX is set.
 */
package com.lanrovio.highway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanrovio.highway.activity.RegesterActivity;
import com.lanrovio.highway.adapter.TrafficInformationViewPagerAdapter;
import com.lanrovio.highway.net.HttpUtils;
import com.lanrovio.highway.net.MyWebService;
import com.lanrovio.highway.util.Util;
import com.lanrovio.highway.view.WaitingDialog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed for mHandler, an anonymous Handler subclass that holds a reference to
 * this activity.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements OnClickListener {
	private RadioGroup mRadioGroup;
	/**
	 * The ETC page has only etcUsername; an ETC login sends it as p_strEmail with an empty
	 * password.
	 */
	private EditText emailUsername, emailPwd, etcUsername;
	private CheckBox emailRememberMe;
	/**
	 * Keys in the userInfo preferences are shared across routes: isUserLogin, loginStyle, the
	 * remembered emailUsername and emailPassword (stored as an MD5 hash), and per-provider open
	 * ids, nicknames and image URLs.
	 */
	private SharedPreferences sp;
	private ViewPager mViewPager;
	
	/**
	 * Set on the UI thread before a Login thread starts and read by that thread. It holds the
	 * hashed password for email logins and is empty for ETC logins.
	 */
	private String md5Pwd;
	
	/**
	 * Replaced on every click, so every dismiss acts on whichever dialog was created last.
	 */
	private WaitingDialog dialog;
	
	//新浪微博参数
	private SsoHandler mSsoHandler;
	/**
	 * Built once in onCreate; each Weibo attempt creates a new SsoHandler from it.
	 */
	private AuthInfo mAuthInfo;
	
	//微信参数
	private IWXAPI api;
	/**
	 * WeChat authorization code. It is static so it outlives this instance, is read by onResume
	 * and GetToken, and is cleared to "" once the user info arrives so a later resume does not
	 * reuse it.
	 */
	public static String code;
	/**
	 * Set when a WeChat request is sent; onResume acts only while it is true.
	 */
	private boolean isReady2WX = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Opened before initViewPager, which reads the remembered email credentials from it.
		sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		
		//新浪微博初始化
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all");
		
		//微信初始化
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		// Both look up views by id, so they must run after setContentView.
		initRadioGroup();
		initViewPager();
	}

	// 初始化顶部划分区域
	private void initRadioGroup() {
		Button back = (Button) findViewById(R.id.btnLoginBack);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The radio buttons move the pager here, and the pager listener below checks the matching
		// button, so the two stay in step.
		mRadioGroup = (RadioGroup) LoginActivity.this.findViewById(R.id.RGLogin);
		RadioButton mRadioButton1 = (RadioButton) findViewById(R.id.btnLoginEmail);
		RadioButton mRadioButton2 = (RadioButton) findViewById(R.id.btnLoginETC);
		mRadioButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0);
			}
		});
		mRadioButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}
		});
	}

	// 初始化ViewPager
	private void initViewPager() {
		// Page order matters: index 0 is email and 1 is ETC, matching setCurrentItem and
		// onPageSelected.
		List<View> listvViews = new ArrayList<View>();
		View view1 = getLayoutInflater().inflate(R.layout.login_email, null);
		View view2 = getLayoutInflater().inflate(R.layout.login_etc, null);
		
		emailUsername = (EditText) view1.findViewById(R.id.editTextLoginEmailUserName);
		emailPwd = (EditText) view1.findViewById(R.id.editTextLoginEmailPWD);
		emailRememberMe = (CheckBox) view1.findViewById(R.id.checkBoxLoginEmailRememberMe);
		// Prefills the form when credentials were remembered. The password field receives the
		// stored MD5 hash, which onClick recognizes and does not hash again.
		if(!sp.getString("emailUsername", "").equals("")){
			emailUsername.setText(sp.getString("emailUsername", ""));
			emailPwd.setText(sp.getString("emailPassword", ""));
		}
		Button emailLogin = (Button) view1.findViewById(R.id.btnLoginEmailLogin);
		Button regester = (Button) view1.findViewById(R.id.btnLoginEmailRegester);
		Button qq = (Button) view1.findViewById(R.id.btnLoginEmailQQ);
		Button wechat = (Button) view1.findViewById(R.id.btnLoginEmailWeChat);
		Button weibo = (Button) view1.findViewById(R.id.btnLoginEmailWeibo);
		
		emailLogin.setOnClickListener(this);
		regester.setOnClickListener(this);
		qq.setOnClickListener(this);
		wechat.setOnClickListener(this);
		weibo.setOnClickListener(this);
		
		etcUsername = (EditText) view2.findViewById(R.id.editTextLoginETCUserName);
		Button etcLogin = (Button) view2.findViewById(R.id.btnLoginETCLogin);
		etcLogin.setOnClickListener(this);
		
		listvViews.add(view1);
		listvViews.add(view2);
		mViewPager = (ViewPager) findViewById(R.id.viewPagerLogin);
		mViewPager.setAdapter(new TrafficInformationViewPagerAdapter(listvViews));
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Swiping updates the checked button. Login.run and handler case 0 read the
				// checked button to choose the email or the ETC account, so this sync decides the
				// login mode.
				switch (arg0) {
				case 0:
					mRadioGroup.check(R.id.btnLoginEmail);
					break;
				case 1:
					mRadioGroup.check(R.id.btnLoginETC);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		String password;
		// A fresh dialog is made for every click. The email and ETC routes replace it with a login
		// message, and the social routes show this one.
		dialog = new WaitingDialog(this, "正在加载中..");
		switch (v.getId()) {
		case R.id.btnLoginEmailLogin:
			password = emailPwd.getText().toString();
			if(emailUsername.getText().toString().trim().equals("")){
				Toast.makeText(this, "请填写邮箱地址！", Toast.LENGTH_SHORT).show();
			}else if(!Util.isEmail(emailUsername.getText().toString())){
				Toast.makeText(this, "请填写正确的邮箱地址！", Toast.LENGTH_SHORT).show();
			}else if(emailPwd.getText().toString().trim().equals("")){
				Toast.makeText(this, "请填写密码！", Toast.LENGTH_SHORT).show();
			}else{
				// 已保存的密码已是MD5值，无需再次加密
				if(!password.equals(sp.getString("emailPassword", ""))){
					password = Util.MD5(password);
				}
				md5Pwd = password;
				dialog = new WaitingDialog(this, "正在登录中，请稍候..");
				dialog.show();
				new Login("Login").start();
			}
			break;
		case R.id.btnLoginEmailRegester:
			Intent intent = new Intent(this, RegesterActivity.class);
			// Request code 0. onActivityResult reloads the saved email and password from
			// preferences when this screen returns.
			startActivityForResult(intent, 0);
			break;
		case R.id.btnLoginEmailQQ:
			// Shown before the SDK login and dismissed in onActivityResult when the SDK activity
			// returns.
			dialog.show();
			getQQData();
			break;
		case R.id.btnLoginEmailWeChat:
			dialog.show();
			getWeChatData();
			break;
		case R.id.btnLoginEmailWeibo:
			dialog.show();
			getWeiboData();
			break;
		case R.id.btnLoginETCLogin:
			if(etcUsername.getText().toString().trim().equals("")){
				Toast.makeText(this, "请填写ETC帐号！", Toast.LENGTH_SHORT).show();
			}else{
				dialog = new WaitingDialog(this, "正在登录中，请稍候..");
				dialog.show();
				// ETC has no password. Clearing md5Pwd keeps the hash from an earlier email
				// attempt from being sent.
				md5Pwd = "";
				new Login("Login").start();
			}
			break;
		}
	}

	/**
	 * Returns the openid, or "" when the key is absent or the JSON cannot be parsed.
	 */
	private String getQQId(String json) {
		String id = "";
		try {
			JSONObject object = new JSONObject(json);
			id = object.optString("openid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}
	
	private void getQQData(){
		// Login success marks the user as logged in and stores the openid before the profile
		// fetch. An error or cancel at either step finishes the activity.
		MApplication.mTencent.login(this, "all", new IUiListener() {
			@Override
			public void onError(UiError arg0) {
				finish();
			}

			@Override
			public void onComplete(Object arg0) {
				sp.edit().putBoolean("isUserLogin", true).commit();
				sp.edit().putString("loginStyle", "QQ").commit();
				sp.edit().putString("qqOpenId", getQQId(arg0.toString()))
						.commit();
				// The profile request uses the token that mTencent holds after the login above.
				QQToken qqToken = MApplication.mTencent.getQQToken();
				UserInfo userInfo = new UserInfo(LoginActivity.this, qqToken);
				userInfo.getUserInfo(new IUiListener() {
					@Override
					public void onError(UiError arg0) {
						finish();
					}

					@Override
					public void onComplete(Object arg0) {
						try {
							JSONObject object = new JSONObject(arg0.toString());
							sp.edit()
									.putString("qqNickName",
											object.optString("nickname"))
									.commit();
							sp.edit()
									.putString("qqImg",
											object.optString("figureurl_qq_1"))
									.commit();
							// The QQ route finishes here without starting a Regester thread,
							// unlike the Weibo and WeChat routes.
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							finish();
						}
					}

					@Override
					public void onCancel() {
						finish();
					}
				});
			}

			@Override
			public void onCancel() {
				finish();
			}
		});
	}
	
	private void getWeiboData(){
		mSsoHandler = new SsoHandler(this, mAuthInfo);
		// SSO is attempted only with the Weibo client installed; otherwise the dialog is dismissed
		// and a toast explains why.
		if (mSsoHandler.isWeiboAppInstalled()) {
			mSsoHandler.authorizeClientSso(new WeiboAuthListener() {
				@Override
				public void onWeiboException(WeiboException arg0) {
					finish();
				}

				@Override
				public void onComplete(Bundle arg0) {
					Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(arg0);
					// An invalid session finishes the activity without saving anything.
					if (mAccessToken.isSessionValid()) {
						sp.edit().putBoolean("isUserLogin", true).commit();
						sp.edit().putString("loginStyle", "Weibo").commit();
						sp.edit().putString("weiboOpenId", mAccessToken.getUid()).commit();
						UsersAPI mUsersAPI = new UsersAPI(LoginActivity.this,
								"YOUR_WEIBO_APP_KEY", mAccessToken);
						// The uid is parsed as a long; Long.parseLong throws NumberFormatException
						// if it is not numeric.
						mUsersAPI.show(Long.parseLong(mAccessToken.getUid()),
								new RequestListener() {

									@Override
									public void onWeiboException(
											WeiboException arg0) {
										finish();
									}

									@Override
									public void onComplete(String arg0) {
										User user = User.parse(arg0);
										sp.edit()
												.putString("weiBoNickName",
														user.name).commit();
										sp.edit()
												.putString("weiBoImg",
														user.profile_image_url)
												.commit();
										// Type "1" makes Regester send weiboOpenId; handler case 1
										// handles the result.
										new Regester("SaveUserInfo", "1").start();
									}
								});
					} else {
						finish();
					}
				}

				@Override
				public void onCancel() {
					finish();
				}
			});
		} else {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(this, "手机未安装新浪微博客户端，请安装后再使用此功能..", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void getWeChatData() {
		// Requires both an installed WeChat and support for the API used by sendReq.
		if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
			// Set before sendReq so the onResume that follows the return from WeChat exchanges the
			// code.
			isReady2WX = true;
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "highway";
			api.sendReq(req);
		} else {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(this, "手机未安装微信或当前微信版本不支持第三方登录..", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 从微信授权返回后，凭授权码获取token
		if(isReady2WX){
			if(code != null && !code.equals("")){
				// Cleared before the thread starts so further resumes do not begin a second token
				// exchange.
				isReady2WX = false;
				new GetToken().start();
			}else{
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every result, whether from QQ, Weibo SSO or registration.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Forwarded to both SDKs, each of which handles its own request codes. mSsoHandler stays
		// null until Weibo has been tried.
		MApplication.mTencent.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if(!sp.getString("emailUsername", "").equals("")){
			emailUsername.setText(sp.getString("emailUsername", ""));
			emailPwd.setText(sp.getString("emailPassword", ""));
		}
	}
	
	
	/**
	 * Sends the IMEI, the account from the active page and md5Pwd to the service method named in
	 * method; handler case 0 reads the result.
	 */
	private class Login extends Thread {
		private String method;

		public Login(String method) {
			this.method = method;
		}

		@Override
		public void run() {
			MyWebService service = new MyWebService(method);
			service.setURL("http://203.0.113.1:8001/gsapp/services/GsServices?wsdl");
			service.addProperty("p_strIMEI", Util.getIMEI(LoginActivity.this));
			if(mRadioGroup.getCheckedRadioButtonId() == R.id.btnLoginEmail){
				service.addProperty("p_strEmail", emailUsername.getText().toString());
			}else{
				service.addProperty("p_strEmail", etcUsername.getText().toString());
			}
			service.addProperty("p_strPass", md5Pwd);
			Message message = new Message();
			message.what = 0;
			// service.run blocks this worker thread; its return value travels to the UI thread as
			// message.obj.
			message.obj = service.run();
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Records a social account with the server. Type "0" sends weChatOpenId and any other type
	 * sends weiboOpenId; email and password are sent empty.
	 */
	private class Regester extends Thread {
		private String method, type;

		public Regester(String method, String type) {
			this.method = method;
			this.type = type;
		}

		@Override
		public void run() {
			MyWebService service = new MyWebService(method);
			service.setURL("http://203.0.113.1:8001/gsapp/services/GsServices?wsdl");
			service.addProperty("p_strType", type);
			if(type.equals("0")){
				service.addProperty("p_strCode", sp.getString("weChatOpenId", ""));
			}else{
				service.addProperty("p_strCode", sp.getString("weiboOpenId", ""));
			}
			service.addProperty("p_strTel", Util.getNumber(LoginActivity.this));
			service.addProperty("p_strIMEI", Util.getIMEI(LoginActivity.this));
			service.addProperty("p_strEmail", "");
			service.addProperty("p_strPassword", "");
			Message message = new Message();
			message.what = 1;
			message.obj = service.run();
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Exchanges the authorization code for an access token; handler case 2 parses the JSON
	 * response.
	 */
	private class GetToken extends Thread{
		@Override
		public void run() {
			String getTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
					+ code + "&grant_type=authorization_code";
			Message message = new Message();
			message.what = 2;
			message.obj = HttpUtils.requestGet(getTokenUrl);
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Fetches the WeChat profile with the token and openid from case 2; handler case 3 parses it.
	 */
	private class GetUserInfo extends Thread{
		private String openId, token;

		public GetUserInfo(String openId, String token) {
			this.openId = openId;
			this.token = token;
		}

		@Override
		public void run() {
			String getTokenUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="
					+ token + "&openid=" + openId;
			Message message = new Message();
			message.what = 3;
			message.obj = HttpUtils.requestGet(getTokenUrl);
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Created on the UI thread with the activity, so handleMessage runs on the main thread where
	 * the views, toasts and dialog are touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Only the exact string "TRUE" counts as success. Any other reply shows a failure
				// toast and leaves the activity open for another try.
				if(msg.obj.toString().equals("TRUE")){
					Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
					Editor editor = sp.edit();
					if(mRadioGroup.getCheckedRadioButtonId() == R.id.btnLoginEmail){
						editor.putString("loginStyle", "Email");
						// emailUsername1 is saved on every email login. emailUsername and
						// emailPassword are kept only when Remember me is checked, and are cleared
						// otherwise so the next launch does not prefill them.
						editor.putString("emailUsername1", emailUsername.getText().toString());
						if(emailRememberMe.isChecked()){
							editor.putString("emailUsername", emailUsername.getText().toString());
							// The hash is stored here, which is why onClick compares the typed
							// password with it before hashing.
							editor.putString("emailPassword", md5Pwd);
						}else{
							editor.putString("emailUsername", "");
							editor.putString("emailPassword", "");
						}
						editor.putBoolean("isUserLogin", true);
						editor.putString("loginStyle", "Email");
					}else{
						editor.putBoolean("isUserLogin", true);
						editor.putString("loginStyle", "etc");
					}
					editor.commit();
					finish();
				}else{
					Toast.makeText(LoginActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if(msg.obj.toString().equals("TRUE")){
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					// Resets isUserLogin, which the Weibo and WeChat routes set before
					// registering, and shows the server's reply as the message.
					sp.edit().putBoolean("isUserLogin", false).commit();
					Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					// getString throws JSONException when openid or access_token is missing, as in
					// an error reply, which leads to the failure toast below.
					String openId = object.getString("openid");
					String token = object.getString("access_token");
					new GetUserInfo(openId,token).start();
				} catch (JSONException e) {
					e.printStackTrace();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(LoginActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				try{
					JSONObject object = new JSONObject(msg.obj.toString());
					String openId = object.getString("openid");
					String nickName = object.optString("nickname");
					String img = object.optString("headimgurl");
					sp.edit().putBoolean("isUserLogin", true).commit();
					sp.edit().putString("loginStyle", "WeChat").commit();
					sp.edit().putString("weChatOpenId", openId).commit();
					sp.edit().putString("weChatNickName", nickName).commit();
					sp.edit().putString("weChatImg", img).commit();
					// Cleared so a later onResume does not exchange the same code again.
					code = "";
					new Regester("SaveUserInfo", "0").start();
				}catch(JSONException e){
					e.printStackTrace();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(LoginActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
