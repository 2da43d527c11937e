/*
 * Shows the signed-in user's name and avatar, and lets the user bind or unbind WeChat and Weibo
 * accounts or log out. All state lives in the "userInfo" SharedPreferences. Click handlers and
 * worker threads write openIds, nicknames, image URLs and loginStyle there, and initData and bind
 * repaint the views from those values. Worker threads never touch views: they post numbered
 * messages to mHandler, which runs each flow step by step (WeChat 4→5→3, Weibo profile →3, unbind
 * 1 or 2, logout 0). Outcomes reach the host activity through OnMainActivityListenter.
 */
package com.lanrovio.highway.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovio.highway.LoginActivity;
import com.lanrovio.highway.R;
import com.lanrovio.highway.interfaces.OnMainActivityListenter;
import com.lanrovio.highway.net.HttpUtils;
import com.lanrovio.highway.net.MyWebService;
import com.lanrovio.highway.util.Util;
import com.lanrovio.highway.view.TitleView;
import com.lanrovio.highway.view.WaitingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UserFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Set in onAttach; receives onUserFagment(true) whenever the user ends up with no usable
	 * login.
	 */
	private OnMainActivityListenter listenter;
	private SharedPreferences sp;
	
	/** 微博所需参数 */
	public static AuthInfo mAuthInfo;
	/**
	 * Static and kept after getWeiBoData so onActivityResult can forward the Weibo client's result
	 * to it.
	 */
	public static SsoHandler mSsoHandler;
	
	/** 微信所需参数 */
	private IWXAPI api;
	/**
	 * Set just before handing off to the WeChat app; onResume consumes it once to continue the
	 * token exchange.
	 */
	private boolean isReady2WX = false;

	private ImageView userIcon;
	private TextView userNickName,weibo_bind,wechat_bind;
	
	private TitleView mTitleView;
	private WaitingDialog dialog;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement OnMainActivityListenter, otherwise this cast throws
		// ClassCastException at attach time.
		listenter = (OnMainActivityListenter)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_user, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initTitleView();
		// sp must be assigned before initView, because initView calls bind(), which reads the
		// preferences.
		sp=getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		initView();
	}
	
	private void initTitleView() {
		
		mTitleView = (TitleView)getView().findViewById(R.id.fragmentUserTitleView);
		mTitleView.setTitle("个人中心");
	}

	private void initView() {
		
		userIcon = (ImageView)getView().findViewById(R.id.fragment_user_icon);
		userNickName = (TextView)getView().findViewById(R.id.fragment_user_nickname);
		weibo_bind = (TextView)getView().findViewById(R.id.fragment_user_weibo_bind);
		wechat_bind = (TextView)getView().findViewById(R.id.fragment_user_wechat_bind);
		weibo_bind.setOnClickListener(this);
		wechat_bind.setOnClickListener(this);
		// bind() sets the labels from the stored openIds; onClick later chooses bind or unbind
		// purely from this label text.
		bind();
		
		Button logout = (Button)getView().findViewById(R.id.BtnFragmentUserLogout);

		logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				dialog = new WaitingDialog(getActivity(),"正在退出，请稍候..");
				dialog.show();
				
				Message message = new Message();
				message.what=0;
				// The one-second delay keeps the waiting dialog visible; message 0 in mHandler
				// performs the actual reset.
				mHandler.sendMessageDelayed(message, 1000);
			}
		});
	}
	
    /** 数据初始化 */
    public void initData() {

    	String name="";
    	String img="";
    	// loginStyle picks which stored profile to show. Any other value, such as "Email", leaves
    	// name and img empty. "QQ" supplies a name only.
    	if(sp.getString("loginStyle","").equals("WeChat")){
    		name=sp.getString("weChatNickName", "");
    		img=sp.getString("weChatImg", "");
    	}else if(sp.getString("loginStyle","").equals("Weibo")){
    		
    		name=sp.getString("weiBoNickName", "");
    		img=sp.getString("weiBoImg", "");
    	}else if(sp.getString("loginStyle","").equals("QQ")){
    		name=sp.getString("qqNickName", "");
    	}
		userNickName.setText(name);
		
		android.view.ViewGroup.LayoutParams params = userIcon.getLayoutParams();				
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.user_icon)
		.showImageOnFail(R.drawable.user_icon)
		.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
		.cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// An empty img hits showImageForEmptyUri, so QQ and Email users see the default user_icon;
		// load failures fall back to the same drawable.
		ImageLoader.getInstance().displayImage(img, userIcon, defaultOptions);
		// LayoutParams sizes are in pixels, so the icon is forced to 54×54 px regardless of screen
		// density.
		params.height = 54;
		params.width = 54;
		userIcon.setLayoutParams(params);

		bind();
    }
    
	/**
	 * Created during field initialisation on the main thread, so the handler binds to the main
	 * Looper and every case below may update views.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				
				// 重置
				userNickName.setText("");
				userIcon.setImageResource(R.drawable.user_icon);

				// When the fragment is visible, the host activity handles logout itself.
				if (isResumed()) {
					listenter.onUserFagment(true);
				} else {
					// The screen was left during the delay: log out without switching tabs, which a stopped activity can't.
					sp.edit().putBoolean("isUserLogin", false).commit();
				}
				break;
				
			case 1:
				
				// Each commit writes synchronously, so the fallback check below already sees the
				// cleared Weibo keys.
				sp.edit().putString("weiboOpenId", "").commit();
				sp.edit().putString("weiBoNickName", "").commit();
				sp.edit().putString("weiBoImg", "").commit();
				
				// 登录方式重置
				if(!sp.getString("weChatOpenId","").equals("")){
					sp.edit().putString("loginStyle", "WeChat").commit();
				}else{
					sp.edit().putString("loginStyle", "Email").commit();
				}
				
				initData();
				bind();
				
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				
				// Email style with an empty emailUsername means no account is left, so the
				// activity is told to treat this like a logout.
				if(sp.getString("loginStyle","").equals("Email")&&
						sp.getString("emailUsername","").equals("")){
					listenter.onUserFagment(true);
				}
				Toast.makeText(getActivity(), "已解除微博绑定！", Toast.LENGTH_SHORT).show();
				break;
				
			case 2:

				sp.edit().putString("weChatOpenId", "").commit();
				sp.edit().putString("weChatNickName", "").commit();
				sp.edit().putString("weChatImg", "").commit();
				
				// 登录方式重置
				if(!sp.getString("weiboOpenId","").equals("")){
					sp.edit().putString("loginStyle", "Weibo").commit();
				}else{
					sp.edit().putString("loginStyle", "Email").commit();
				}
				
				initData();
				bind();
				
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				
				if(sp.getString("loginStyle","").equals("Email")&&
						sp.getString("emailUsername","").equals("")){
					listenter.onUserFagment(true);
				}
				Toast.makeText(getActivity(), "已解除微信绑定！", Toast.LENGTH_SHORT).show();
				break;
				
			case 3:
				// msg.obj is the string returned by the web service; only the exact text "TRUE"
				// counts as success, and any other value shows the failure toast.
				Log.e(UserFragment.class.getName(), msg.obj.toString());
				
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				
				if(msg.obj.toString().equals("TRUE")){
					
					Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
					initData();
					bind();
				}else{
					Toast.makeText(getActivity(), "绑定失败，请重新尝试", Toast.LENGTH_SHORT).show();
				}
				break;
				
			case 4:
				try {
					
					// Parses the WeChat token response; a missing openid or access_token throws
					// JSONException and ends the flow with the failure toast.
					JSONObject object = new JSONObject(msg.obj.toString());
					
	    			String openId=object.getString("openid");
	    			String token=object.getString("access_token");
	    			
	    			Log.e(UserFragment.class.getName(),"openId:"+openId);
	    			// The profile request runs off the main thread and returns here as message 5.
	    			GetUserInfo mGetUserInfo = new GetUserInfo(openId, token);
	    			mGetUserInfo.start();
				} catch (JSONException e) {
					
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
					
					Toast.makeText(getActivity(), "绑定失败，请重新尝试", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				
				break;
			case 5:
				// 拿到用户信息，解析，保存
				try {
					JSONObject object = new JSONObject(msg.obj.toString());

	    			String openId=object.getString("openid");
	    			// openid is required, but nickname and headimgurl fall back to "" if absent.
	    			String nickname=object.optString("nickname");
	    			String headimgurl=object.optString("headimgurl");

					sp.edit().putBoolean("isUserLogin", true).commit();
					sp.edit().putString("loginStyle", "WeChat").commit();
					sp.edit().putString("weChatOpenId", openId).commit();
					sp.edit().putString("weChatNickName", nickname).commit();
					sp.edit().putString("weChatImg", headimgurl).commit();
					
					Log.e(LoginActivity.class.getName(),"openId:"+openId+"nickname:"+nickname
							+"headimgurl:"+headimgurl);

					// Type "0" makes Regester send the WeChat openId; the waiting dialog stays up
					// until message 3 arrives.
					Regester save = new Regester("SaveUserInfo", "0");
					save.start();
				} catch (JSONException e) {
					e.printStackTrace();

					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
					
					Toast.makeText(getActivity(), "绑定失败，请重新尝试", Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
		};
	};
	
	private void bind() {
		
		// A label shows as bound exactly when its openId preference is non-empty.
		if(!sp.getString("weChatOpenId","").equals("")){
			
			wechat_bind.setText("已绑定");
			wechat_bind.setTextColor(getResources().getColor(R.color.blue));
		}else{
			wechat_bind.setText("绑定");
			wechat_bind.setTextColor(getResources().getColor(R.color.darkgray));
		}
		if(!sp.getString("weiboOpenId","").equals("")){
			
			weibo_bind.setText("已绑定");
			weibo_bind.setTextColor(getResources().getColor(R.color.blue));
		}else{
			weibo_bind.setText("绑定");
			weibo_bind.setTextColor(getResources().getColor(R.color.darkgray));
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.fragment_user_wechat_bind:

			// The label text, kept in sync by bind(), decides whether this click unbinds or starts
			// binding.
			if(wechat_bind.getText().equals("已绑定")){
				
				dialog = new WaitingDialog(getActivity(),"正在解除微信绑定，请稍候..");
				dialog.show();
				
				Message message = new Message();
				message.what=2;
				mHandler.sendMessageDelayed(message, 1000);
			}else{

				dialog = new WaitingDialog(getActivity(),"正在绑定微信，请稍候..");
				dialog.show();
				
				// The dialog is dismissed later, either by message 3 or by one of the error paths.
				getWeChatData();
			}
			
			break;
		case R.id.fragment_user_weibo_bind:

			if(weibo_bind.getText().equals("已绑定")){
				
				dialog = new WaitingDialog(getActivity(),"正在解除微博绑定，请稍候..");
				dialog.show();
				
				Message message = new Message();
				message.what=1;
				mHandler.sendMessageDelayed(message, 1000);
			}else{
				dialog = new WaitingDialog(getActivity(),"正在绑定微博，请稍候..");
				dialog.show();
				
				getWeiBoData();
			}
			break;
			
		default:
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Log.e(UserFragment.class.getName(), "onResume");
		
		// Coming back from the WeChat app resumes this fragment. Clearing the flag first makes
		// sure later resumes don't request a token again.
		if (isReady2WX) {
			isReady2WX = false;
			GetToken getToken = new GetToken();
			getToken.start();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (mSsoHandler != null) {
			// Forwards the Weibo client's result so the WeiboAuthListener in getWeiBoData fires.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	private void getWeiBoData() {

		mAuthInfo = new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html", "all");
		
		mSsoHandler = new SsoHandler(getActivity(), mAuthInfo);
		
		// Uses the installed Weibo client for SSO. The exception message is checked to tell a
		// missing client apart from other failures.
		mSsoHandler.authorizeClientSso(new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException arg0) {
				
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				
	        	if("not install weibo client!!!!!".equals(arg0.getMessage())){
	        		
	        		Toast.makeText(getActivity(),"手机未安装新浪微博客户端，请安装后再使用此功能..",Toast.LENGTH_SHORT).show();
	        	}else {
	        		
	        		Toast.makeText(getActivity(), "绑定失败，请重新尝试", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onComplete(Bundle values) {
				
				Oauth2AccessToken mAccessToken=Oauth2AccessToken.parseAccessToken(values);
				// A valid session immediately saves the login flag, style and uid. The uid is
				// parsed as a long for the profile call, whose result arrives in mListener.
				if (mAccessToken.isSessionValid()) {
					
					sp.edit().putBoolean("isUserLogin", true).commit();
					sp.edit().putString("loginStyle", "Weibo").commit();
					sp.edit().putString("weiboOpenId", mAccessToken.getUid()).commit();
					UsersAPI mUsersAPI = new UsersAPI(getActivity(), "YOUR_WEIBO_APP_KEY", mAccessToken);
					mUsersAPI.show(Long.parseLong(mAccessToken.getUid()), mListener);
				}else{

					Log.e(UserFragment.class.getName(), values.getString("code"));
					
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
	        		Toast.makeText(getActivity(),"手机未安装新浪微博客户端，请安装后再使用此功能..",Toast.LENGTH_SHORT).show();
				}
							
			}
			
			@Override
			public void onCancel() {
				
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Receives the Weibo profile JSON, stores the nickname and avatar URL, then registers the
	 * account with type "1"; its outcome comes back as message 3.
	 */
	private RequestListener mListener = new RequestListener() {
		
		@Override
		public void onComplete(String response) {
			
			User user = User.parse(response);
			
			Log.e(UserFragment.class.getName(), user.name+":"+user.profile_image_url);
			
			// 存储
			sp.edit().putString("weiBoNickName", user.name).commit();
			sp.edit().putString("weiBoImg", user.profile_image_url).commit();
			
			Regester save = new Regester("SaveUserInfo", "1");
			save.start();
		}
		
		@Override
		public void onWeiboException(WeiboException arg0) {
			
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			
    		Toast.makeText(getActivity(), "绑定失败，请重新尝试", Toast.LENGTH_SHORT).show();
		}
	};

	private void getWeChatData() {

		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
		
		// Both an installed WeChat app and API support are required; otherwise the dialog is
		// closed and the flow stops here.
		if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()){
			
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			Toast.makeText(getActivity(), "手机未安装微信或当前微信版本不支持第三方登录..",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The flag must be set before sendReq, because the WeChat app takes over the screen and
		// the flow continues only in onResume.
		isReady2WX = true;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "highway";
		api.sendReq(req);
	}
	
	/**
	 * Calls the web service named by method with the bound openId, the phone number and the IMEI,
	 * and posts the returned string to mHandler as message 3. Type "0" selects the WeChat openId;
	 * any other value selects the Weibo one.
	 */
	private class Regester extends Thread{
		
		private String method;
		private String type;
		
		public Regester(String method, String type) {
			this.method = method;
			this.type = type;
		}
		
		@Override
		public void run() {
			
			MyWebService myWebService = new MyWebService(method);
			myWebService.setURL("http://203.0.113.10:8001/gsapp/services/GsServices?wsdl");
			myWebService.addProperty("p_strType", type);// 0：微信，1：微博
			if(type.equals("0")){
				// The openId is read here on the worker thread, so it must already be committed
				// before the thread starts.
				myWebService.addProperty("p_strCode", sp.getString("weChatOpenId", ""));
			}else{
				myWebService.addProperty("p_strCode", sp.getString("weiboOpenId", ""));
			}
			myWebService.addProperty("p_strTel", Util.getNumber(getActivity()));
			myWebService.addProperty("p_strIMEI", Util.getIMEI(getActivity()));
			myWebService.addProperty("p_strEmail", "");
			myWebService.addProperty("p_strPassword", "");
			
			Message message = new Message();
			message.what=3;
			message.obj=myWebService.run();
			mHandler.sendMessage(message);
		}
	}

	
	private class GetToken extends Thread {
    					
    	@Override
    	public void run() {
    		
    		// Exchanges the authorization code held in LoginActivity.code for an access token. The
    		// raw response body becomes message 4.
    		String getTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="+LoginActivity.code+"&grant_type=authorization_code";
    		
			Message message = new Message();
			message.what=4;
			message.obj=HttpUtils.requestGet(getTokenUrl);
			mHandler.sendMessage(message);

    	}
    }
	
	private class GetUserInfo extends Thread {
		
		private String openId;
		private String token;
		
		public GetUserInfo(String openId, String token) {
			this.openId = openId;
			this.token = token;
		}
		
		@Override
		public void run() {
			
			// Requests the WeChat profile for this openId using the token from message 4. The
			// response becomes message 5.
			String getTokenUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + openId;
			
			Message message = new Message();
			message.what=5;
			message.obj=HttpUtils.requestGet(getTokenUrl);
			mHandler.sendMessage(message);
		}
	}
}
