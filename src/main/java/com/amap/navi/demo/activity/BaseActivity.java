/*
 * Plans a driving route with the AMap navigation engine between two points taken from the
 * launching intent. onCreate converts the start and end extras from BD-09 to GCJ-02 and puts one
 * point in each list. It then registers this activity with the shared engine, whose
 * onInitNaviSuccess callback plans the route from those lists. The lifecycle methods forward to
 * mAMapNaviView, so a subclass must have set it before onResume runs.
 */
package com.amap.navi.demo.activity;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the AMap navigation screens. It reads the route ends that Navigation.routeplanToNavi
 * puts in the extras (_start_lat, _start_lng, _end_lat, _end_lng, BD-09), turns them into
 * GCJ-02 for the AMap engine, and plans a driving route once the engine is ready. The subclass
 * sets mAMapNaviView in its onCreate and starts the guidance in onCalculateRouteSuccess.
 */
public class BaseActivity extends Activity implements AMapNaviListener, AMapNaviViewListener {

	protected static final String TAG = BaseActivity.class.getSimpleName();

	/** Driving strategy handed to calculateDriveRoute: 0 is the engine's default (fastest). */
	private static final int STRATEGY = 0;

	/**
	 * Scale applied to x and y inside the sine and cosine correction terms of bd09ToGcj02.
	 */
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	protected AMapNaviView mAMapNaviView;
	protected AMapNavi mAMapNavi;

	protected final List<NaviLatLng> mStartList = new ArrayList<NaviLatLng>();
	protected final List<NaviLatLng> mEndList = new ArrayList<NaviLatLng>();
	/**
	 * Empty unless a subclass adds points before the engine reports ready; it goes to
	 * calculateDriveRoute as the via points.
	 */
	protected List<NaviLatLng> mWayPointList = new ArrayList<NaviLatLng>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra reads as 0, and BD-09 0,0 comes out near latitude -0.0060, longitude
		// -0.0065 rather than at 0,0.
		mStartList.add(bd09ToGcj02(getIntent().getDoubleExtra("_start_lat", 0),
				getIntent().getDoubleExtra("_start_lng", 0)));
		mEndList.add(bd09ToGcj02(getIntent().getDoubleExtra("_end_lat", 0),
				getIntent().getDoubleExtra("_end_lng", 0)));

		mAMapNavi = AMapNavi.getInstance(getApplicationContext());
		mAMapNavi.addAMapNaviListener(this);
	}

	/**
	 * Inverse of the GCJ-02 to BD-09 shift: BD-09 latitude/longitude to a GCJ-02 point.
	 */
	private static NaviLatLng bd09ToGcj02(double lat, double lng) {
		double x = lng - 0.0065;
		double y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		// z*sin(theta) is the latitude and z*cos(theta) the longitude, matching NaviLatLng's
		// (latitude, longitude) argument order.
		return new NaviLatLng(z * Math.sin(theta), z * Math.cos(theta));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAMapNaviView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAMapNaviView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is released first, then this listener is unregistered from the shared engine
		// before navigation is stopped and the engine destroyed.
		mAMapNaviView.onDestroy();
		mAMapNavi.removeAMapNaviListener(this);
		mAMapNavi.stopNavi();
		mAMapNavi.destroy();
	}

	@Override
	public void onInitNaviSuccess() {
		// Planning waits for engine initialisation; its outcome arrives in onCalculateRouteSuccess
		// or onCalculateRouteFailure.
		mAMapNavi.calculateDriveRoute(mStartList, mEndList, mWayPointList, STRATEGY);
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
	}

	@Override
	public void onStartNavi(int type) {
	}
}
