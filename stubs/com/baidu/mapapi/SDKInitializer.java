// Stand-in for the Baidu map SDK's SDKInitializer (the app calls initialize(Context) before it
// inflates a MapView). The stand-in renderer needs no engine, so it only keeps the context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}
}
