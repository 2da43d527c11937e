/*
 * Runs once per process before any screen. It starts the image loader, the Baidu map SDK and the
 * Tencent instance, then a repeating location client. Every fix, and the last known one at
 * start-up, goes through keepLocation, which overwrites the static fields that other code reads.
 */
package com.lanrovio.highway;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.tauth.Tencent;

/**
 * The application: starts the image loader, the map SDK and the QQ sign-in, and keeps the user's
 * position (BD-09) and city up to date from a location client that runs for the whole process.
 * Screens read USER_LOCATION and USER_CITY directly, so both are filled before onCreate returns.
 */
public class MApplication extends Application {

	/** QQ connect app id given to Tencent.createInstance. */
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	/** Interval between two location fixes, in milliseconds. */
	private static final int SCAN_SPAN = 10 * 1000;

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static MApplication instance;

	/** Latest position of the user, BD-09 (bd09ll). */
	public static LatLng USER_LOCATION;

	/** City of the latest fix that carried one. */
	public static String USER_CITY;

	/**
	 * Created once in onCreate and shared through this static field.
	 */
	public static Tencent mTencent;

	private LocationClient mLocationClient;

	public static MApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		SDKInitializer.initialize(this);
		mTencent = Tencent.createInstance(QQ_APP_ID, this);

		initLocation();
	}

	private void initLocation() {
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// bd09ll makes the client report BD-09 coordinates, which is why USER_LOCATION is BD-09.
		option.setCoorType("bd09ll");
		option.setScanSpan(SCAN_SPAN);
		// Address data is requested so that fixes can carry a city for USER_CITY.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				keepLocation(location);
			}
		});
		mLocationClient.start();
		// Fixes arrive later on the main thread; the last known one fills the fields now.
		keepLocation(mLocationClient.getLastKnownLocation());
	}

	/**
	 * Called both from the listener and directly from initLocation. A null location changes
	 * nothing, so both fields stay null until a fix arrives.
	 */
	private static void keepLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		USER_LOCATION = new LatLng(location.getLatitude(), location.getLongitude());
		// A fix without an address keeps the city of the previous one.
		if (location.getCity() != null) {
			USER_CITY = location.getCity();
		}
	}
}
