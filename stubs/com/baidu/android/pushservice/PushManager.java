// Stand-in for Baidu push (com.baidu.android.pushservice.PushManager). It keeps whether push is on
// (startWork / stopWork) and whether LBS push was enabled. While push is on, a message from the
// push server is stood in for by a broadcast with action "standin.pushservice.SEND" (sent by a
// test or the runner); it is handed on to the app's receiver as a broadcast with action
// "com.baidu.android.pushservice.action.MESSAGE" to the app's package, carrying the same extras
// (e.g. "message_string" with the message text). While push is off nothing is delivered.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class PushManager {
	public static final String ACTION_SEND = "standin.pushservice.SEND";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	private static Context appContext;
	private static BroadcastReceiver server;
	private static boolean lbsEnabled;

	/**
	 * loginType and apiKey are ignored here, whereas Baidu's PushManager binds the app to its push
	 * service with them.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		if (server != null) {
			return;
		}
		appContext = context.getApplicationContext();
		server = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent message) {
				Intent intent = new Intent(ACTION_MESSAGE);
				intent.setPackage(appContext.getPackageName());
				intent.putExtras(message);
				appContext.sendBroadcast(intent);
			}
		};
		appContext.registerReceiver(server, new IntentFilter(ACTION_SEND), Context.RECEIVER_EXPORTED);
	}

	public static void stopWork(Context context) {
		if (server != null) {
			appContext.unregisterReceiver(server);
			server = null;
		}
		lbsEnabled = false;
	}

	public static void enableLbs(Context context) {
		lbsEnabled = true;
	}
}
