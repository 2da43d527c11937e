/*
 * Opens a Baidu map centred on a point passed in as strings and places the my-location marker
 * there. The launching intent must carry "X" and "Y" extras as numeric strings, with X used as
 * longitude and Y as latitude. onResume, onPause and onDestroy forward to the MapView, which needs
 * those lifecycle calls.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.lanrovio.highway.R;

/**
 * 显示一初始化的地图, 在此基础上你可以进行自定义
 */
public class CommonMapActivity extends Activity {

	MapView mMapView = null;
	BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_map);
		mMapView = (MapView) findViewById(R.id.common_map);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);	
		double X = Double.parseDouble(getIntent().getStringExtra("X"));
		double Y = Double.parseDouble(getIntent().getStringExtra("Y"));
				
		// LatLng takes latitude first, hence (Y, X).
		LatLng ll = new LatLng(Y, X);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		MyLocationData locData = new MyLocationData.Builder().direction(100)// 设定图标方向
				.latitude(Y)// 设置纬度
				.longitude(X)// 设置经度
				.build();
		mBaiduMap.setMyLocationData(locData);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Clearing the field after destroy drops this activity's reference to the destroyed map
		// view.
		mMapView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
}
