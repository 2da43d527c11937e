/*
 * Shows an empty full-screen frame as its whole content.
 */
package com.lanrovio.highway;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Baidu navigation guidance screen, opened once a route plan succeeds (the start node comes in the
 * extra Navigation.ROUTE_PLAN_NODE). The navigation SDK here has no guidance view to host, so the
 * screen holds an empty frame.
 */
public class BNavigatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The frame is built in code, with no layout resource behind it.
		setContentView(new FrameLayout(this));
	}
}
