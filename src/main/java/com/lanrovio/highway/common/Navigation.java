/*
 * Starts turn-by-turn navigation from the app: routeplanToNavi packs the start and end coordinates
 * into an Intent and launches a navigation activity from the stored Activity. initNavi or
 * initNavi1 must run first to store that Activity. initNavi1 also starts the Baidu navigation
 * engine and applies fixed settings once the engine reports success. Status from the engine and
 * from its TTS handler only reaches the log, and anything routed through runOnUiThread is dropped.
 * The inner route-plan listener passes a planned node on to BNavigatorActivity.
 */
package com.lanrovio.highway.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.navi.demo.activity.GPSNaviActivity;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.lanrovio.highway.BNavigatorActivity;

public class Navigation {
	/**
	 * Null until initNavi or initNavi1 runs; routeplanToNavi and DemoRoutePlanListener both
	 * dereference it.
	 */
	private Activity activity;
	
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	private static final String APP_FOLDER_NAME = "BNSDKSimpleDemo";
	private String mSDCardPath = null;	
	private static Navigation instance;
	private static final String TAG=Navigation.class.getCanonicalName();
	public static Navigation getInstance() {
		if(instance==null){
			instance=new Navigation();
		}
		return instance;
	}
	public void routeplanToNavi(String name, LatLng start, LatLng end) {
		// The name argument is only logged; it is not passed to the launched activity.
		Log.d(TAG, "routeplanToNavi: name:"+name+";start:"+start+";end:"+end);
		Intent intent=new Intent(activity,GPSNaviActivity.class);

		// The coordinates go as four separate doubles under these keys, and the receiving activity
		// must read them with the same names.
		intent.putExtra("_start_lat", start.latitude);
		intent.putExtra("_start_lng", start.longitude);
		intent.putExtra("_end_lat", end.latitude);
		intent.putExtra("_end_lng", end.longitude);
		activity.startActivity(intent);
	}
	public void initNavi(Activity activity) {
		this.activity=activity;
	}

	/**
	 * 初始化导航
	 */
	public void initNavi1(Activity activity){
		this.activity=activity;
		// Passes null as the storage path when external storage is not mounted, as getSdcardDir
		// returns.
		BaiduNaviManager.getInstance().init(activity, getSdcardDir(), APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
			@Override
			public void onAuthResult(int status, String msg) {
				if (0 == status) {
					authinfo = "key校验成功!";
					Log.e("+++++", authinfo);
				} else {
					authinfo = "key校验失败, " + msg;
				}
				// Because runOnUiThread here is empty, this Runnable never runs; only the success
				// branch above logs the result.
				Navigation.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e(Navigation.class.getName(), authinfo);
					}
				});

			}

			@Override
			public void initSuccess() {
				Log.e(Navigation.class.getName(), "百度导航引擎初始化成功");
				// The settings are applied only after the engine reports a successful init, so
				// they are never set if initFailed fires instead.
				initSetting();
			}

			@Override
			public void initStart() {
				Log.e(Navigation.class.getName(), "百度导航引擎初始化开始");
			}
			
			@Override
			public void initFailed() {
				Log.e(Navigation.class.getName(), "百度导航引擎初始化失败");
			}
		}, null, ttsHandler, null);
	}
	// Not an Activity: the runnable is not executed.
	protected void runOnUiThread(Runnable runnable) {
	}
	String authinfo=null;
	public void showToastMsg(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e(Navigation.class.getName(), msg);
			}
		});
	}

	
	/**
	 * 内部TTS播报状态回传handler
	 */
	private Handler ttsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			// Only message types 1 and 2 lead to a call; other types are ignored, and the Runnable
			// that showToastMsg builds is dropped anyway.
			switch (type) {
			case 1: {
				showToastMsg("Handler : TTS play start");
				break;
			}
			case 2: {
				showToastMsg("Handler : TTS play end");
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 内部TTS播报状态回调接口
	 */
	private BaiduNaviManager.TTSPlayStateListener ttsPlayStateListener = new BaiduNaviManager.TTSPlayStateListener() {

		@Override
		public void playEnd() {
		}
		
		@Override
		public void playStart() {
		}
	};

	private void initSetting() {
		BNaviSettingManager.setDayNightMode(2);
		BNaviSettingManager.setShowTotalRoadConditionBar(1);
		BNaviSettingManager.setVoiceMode(1);
		BNaviSettingManager.setPowerSaveMode(2);
		BNaviSettingManager.setRealRoadCondition(1);
	}

	private BNOuterTTSPlayerCallback mTTSCallback = new BNOuterTTSPlayerCallback() {

		@Override
		public void stopTTS() {
			Log.e("test_TTS", "stopTTS");
		}

		@Override
		public void resumeTTS() {
			Log.e("test_TTS", "resumeTTS");
		}

		@Override
		public void releaseTTSPlayer() {
			Log.e("test_TTS", "releaseTTSPlayer");
		}

		@Override
		public int playTTSText(String speech, int bPreempt) {
			Log.e("test_TTS", "playTTSText_" + speech + "_" + bPreempt);

			return 1;
		}

		@Override
		public void phoneHangUp() {
			Log.e("test_TTS", "phoneHangUp");
		}

		@Override
		public void phoneCalling() {
			Log.e("test_TTS", "phoneCalling");
		}

		@Override
		public void pauseTTS() {
			Log.e("test_TTS", "pauseTTS");
		}

		@Override
		public void initTTSPlayer() {
			Log.e("test_TTS", "initTTSPlayer");
		}

		@Override
		public int getTTSState() {
			return 1;
		}
	};

	private String getSdcardDir() {
		// Returns null for every state other than exactly mounted, including read-only mounts.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

		/**
	 * 内部实现RoutePlanListener接口，实现路线规划成功时逻辑
	 *
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			// Hands the stored route node to the navigator activity as a Serializable extra under
			// ROUTE_PLAN_NODE, so the receiving activity must look it up by that key.
			Intent intent = new Intent(activity, BNavigatorActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}

		@Override
		public void onRoutePlanFailed() {
			Log.e(Navigation.class.getName(), "算路失败");
		}

	}

}
