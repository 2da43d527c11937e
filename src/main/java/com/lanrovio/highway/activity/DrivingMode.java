/*
 * Shows a map for driving with live road-condition and service-area markers around the device, and
 * reads their descriptions aloud. Each location fix with an address moves the position marker and
 * starts two worker threads. Each thread makes one SOAP call through do_post and hands the JSON
 * reply to the main-thread handler. The handler passes the reply to drawPt, which redraws that
 * category's markers through pt. Once the two replies of a round have been counted, the collected
 * texts go to TTS in one batch. Marker clicks open a popup built from the Bundle that pt attached
 * to the marker, so the Bundle keys written in pt must match the keys read in the click listener.
 */
package com.lanrovio.highway.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.lanrovio.highway.MApplication;
import com.lanrovio.highway.R;
import com.lanrovio.highway.common.TTS;
import com.lanrovio.highway.wuhe.LayersControlImgView;
import com.lanrovio.highway.wuhe.LocationControlImgView;
import com.lanrovio.highway.wuhe.TalkImgView;
import com.lanrovio.highway.wuhe.TraficControlImgView;
import com.lanrovio.highway.wuhe.ZoomControlImgView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DrivingMode extends Activity {
	private TextView addTv;
	private Context mContext;
	/**
	 * Location scan interval in milliseconds, made from the "sec" extra, which is in seconds.
	 */
	private int sec;
	/**
	 * Sent unchanged as p_strRadius. It is null when the "r" extra is absent.
	 */
	private String radius;
	/**
	 * A new window is made on every marker click by iniMapPopupWindow.
	 */
	private PopupWindow pwMapPopWindow;
	/**
	 * Two slots indexed by request type (0 road conditions, 1 service areas). Each holds the Key
	 * from that type's last non-empty reply, and do_post sends it back as p_strKey.
	 */
	private ArrayList<String> serviceMsg = new ArrayList<String>();
	private ArrayList<String> serviceData = new ArrayList<String>();;
	/**
	 * Texts to speak. A new list is made on each location fix, and both replies of that round
	 * append to it.
	 */
	private ArrayList<String> talkStrs = new ArrayList<String>();;
	PowerManager powerManager = null;
	WakeLock wakeLock = null;
	/**
	 * Counts handled replies since the last reset. drawPt speaks only when this count is even.
	 */
	private int num = 0;
	/**
	 * Set on every location fix and sent as p_strX and p_strY.
	 */
	private Double dLon;
	private Double dLat;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	/**
	 * Toggled by the Talk button. While it is false, drawPt starts no batch speech.
	 */
	private boolean isTalk = true;
	// Whether the latest reply had news to speak; isTalk is the Talk button's own state.
	private boolean hasNews = true;
	private UiSettings mUiSettings;
	private ZoomControlImgView mZoomControlView;
	private LocationControlImgView mLocationControlView;
	private TalkImgView mTalkView;
	private TraficControlImgView mTraficControlView;

	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	private Marker mMarkerLocation;// 当前位置
	private String sRoadSegmentId = "";
	/**
	 * Each list holds the markers of one category, so the click listener can pick a popup layout
	 * by list membership.
	 */
	private ArrayList<Marker> listJtsj = new ArrayList<Marker>();// 交通事故
	private ArrayList<Marker> listYhsg = new ArrayList<Marker>();// 养护施工
	private ArrayList<Marker> listSfz = new ArrayList<Marker>();// 收费站
	private ArrayList<Marker> listFwq = new ArrayList<Marker>();// 服务区
	private ArrayList<Marker> listYdhx = new ArrayList<Marker>();// 应对恒雪
	/**
	 * Comma-terminated DETAIL_IDs, such as "7,9,". do_post drops the last comma before sending.
	 */
	private String ids_server = "";
	private String ids_acc = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK must be initialized before setContentView inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());
		mContext = this;
		setContentView(R.layout.driving_mode);

		Intent intent = getIntent();
		radius = intent.getStringExtra("r");
		// With no "sec" extra, the default is 50, which gives 50 * 1000 = 50000 ms.
		sec = intent.getIntExtra("sec", 50) * 1000;

		// 两类数据(0:路况 1:服务区)的初始key和数据
		serviceMsg.add(0, "");
		// Both indexes must exist before the handler's set(type, ...) calls, since ArrayList.set
		// throws on an index that was never added.
		serviceMsg.add(1, "");
		serviceData.add(0, "");
		serviceData.add(1, "");

		addTv = (TextView) findViewById(R.id.add);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on. It is acquired in onResume and released in onPause,
		// so the two calls rely on the lifecycle pairing them.
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// 去掉指南针
		mUiSettings.setCompassEnabled(false);
		// -----------设置地图默认启动的位置
		LatLng point = new LatLng(38.024203, 113.538892);
		// The position marker starts at a fixed point until onReceiveLocation moves it with
		// setPosition.
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker);
		OverlayOptions option = new MarkerOptions().position(point).icon(
				bitmap);
		mMarkerLocation = (Marker) (mBaiduMap.addOverlay(option));

		// 去掉百度LOGO
		for (int i = 0; i < mMapView.getChildCount(); i++) {
			// Only direct children are checked, and every ImageView among them is hidden.
			View logo = mMapView.getChildAt(i);
			if (logo instanceof ImageView) {
				logo.setVisibility(View.GONE);
			}
		}

		// 定位到设置位置
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLngZoom(
				point, 12.0f);
		// Centers on the start point at zoom 12 before any fix arrives.
		mBaiduMap.animateMapStatus(statusUpdate);

		// 定位
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption mOption = new LocationClientOption();
		mOption.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		mOption.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		mOption.setScanSpan(sec);// 设置发起定位请求的间隔时间为sec毫秒
		mOption.setIsNeedAddress(true);
		mOption.setNeedDeviceDirect(true);

		// The listener is registered here, but the client is started only in onResume or by the
		// location button, and it is stopped in onStop.
		mLocationClient.setLocOption(mOption);// 使用设置
		mLocationClient.registerLocationListener(myListener);
		// ---------------- 设置UI
		mZoomControlView = (ZoomControlImgView) findViewById(R.id.ZoomControlImgView);
		mZoomControlView.setMapView(mMapView);
		mLocationControlView = (LocationControlImgView) findViewById(R.id.LocationControlImgView);
		mTraficControlView = (TraficControlImgView) findViewById(R.id.trafic);
		mTraficControlView.setMapView(mMapView);

		// 定位到手机当前位置
		mLocationControlView
				.setLocationClick(new LocationControlImgView.LocationClick() {
					@Override
					public void onclick(View v) {
						// The client may be stopped after onStop, so it is started before a single
						// fix is requested.
						if (!mLocationClient.isStarted()) {
							mLocationClient.start();
						}
						mLocationClient.requestLocation();
					}
				});
		// 语音播放状态控制
		mTalkView = (TalkImgView) findViewById(R.id.Talk);
		mTalkView.setLayersClick(new LayersControlImgView.LayersClick() {
					@Override
					public void onclick(View v) {
						if (isTalk) {
							// Muting also stops any speech in progress. Unmuting replays nothing;
							// the next round speaks again.
							isTalk = false;
							TTS
									.getInstance(MApplication.getInstance())
									.stop();
							// Icon index 1 shows the muted state and 0 shows the speaking state.
							mTalkView.setImageDrawable(1);
						} else {
							mTalkView.setImageDrawable(0);
							isTalk = true;
						}
					}
				});

		// -------------点击Marker时显示详情弹窗
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onMarkerClick(final Marker marker) {
				// -----收费站
				if (listSfz.contains(marker)) {
					// This creates a fresh window. The layout inflated inside it is replaced by
					// the setContentView call below.
					iniMapPopupWindow(R.layout.sfz_popupwindow);
					LayoutInflater inflater = LayoutInflater
							.from(getApplicationContext());
					View layout = inflater.inflate(R.layout.sfz_popupwindow,
							null);

					TextView tv_name = (TextView) layout
							.findViewById(R.id.name);
					TextView tv_state = (TextView) layout
							.findViewById(R.id.state);
					TextView tv_km = (TextView) layout.findViewById(R.id.km);
					TextView tv_des = (TextView) layout.findViewById(R.id.des);

					Bundle bd = new Bundle();
					// The keys name, state, km and des are the ones pt writes in its toll branch.
					bd = marker.getExtraInfo(); // 获取marker携带的info信息

					tv_name.setText(bd.getString("name"));
					tv_name.setTextColor(Color.BLACK);
					tv_state.setText(bd.getString("state"));
					tv_km.setText(bd.getString("km"));
					tv_des.setText(bd.getString("des"));

					final float scale = getApplicationContext().getResources()
							.getDisplayMetrics().density;
					// Converts dp to px with rounding. At density 2.0, 220 * 2.0 + 0.5 = 440.5,
					// which truncates to 440 px.
					int width = (int) (220 * scale + 0.5f);
					int height = (int) (220 * scale + 0.5f);
					pwMapPopWindow.setWidth(width);
					pwMapPopWindow.setHeight(height);
					pwMapPopWindow.setContentView(layout);
					pwMapPopWindow.showAtLocation(mMapView,
							Gravity.CENTER, 0, 0);
				}
				// 服务区
				else if (listFwq.contains(marker)) {
					// These keys are written in pt's service-area branch.
					iniMapPopupWindow(R.layout.fwq_popupwindow);
					LayoutInflater inflater = LayoutInflater
							.from(getApplicationContext());
					View layout = inflater.inflate(R.layout.fwq_popupwindow,
							null);
					TextView tv_servicezonename = (TextView) layout
							.findViewById(R.id.SERVICEZONENAME);
					TextView tv_currnetstate = (TextView) layout
							.findViewById(R.id.CURRNET_STATE); // 服务区状态
					TextView tv_decstub = (TextView) layout
							.findViewById(R.id.DEC_STUB); // 桩号
					TextView tv_roadsegmentname = (TextView) layout
							.findViewById(R.id.ROADSEGMENTNAME); // 路段名
					TextView tv_diningroomstate = (TextView) layout
							.findViewById(R.id.DININGROOM_STATE); // 餐厅状态
					TextView tv_guestroomstate = (TextView) layout
							.findViewById(R.id.GUESTROOM_STATE); // 住宿状态
					TextView tv_repairfactorystate = (TextView) layout
							.findViewById(R.id.REPAIRFACTORY_STATE); // 修理厂状态
					TextView tv_gasstationstate = (TextView) layout
							.findViewById(R.id.GASSTATION_STATE); // 加油站状态

					// 获取数据
					Bundle bd = new Bundle();
					bd = marker.getExtraInfo(); // 获取marker携带的info信息
					tv_servicezonename
							.setText("名称:" + bd.getString("SERVICEZONENAME"));
					tv_currnetstate.setText("服务区状态:"
							+ bd.getString("CURRNET_STATE"));
					tv_decstub.setText("桩号:" + bd.getString("DEC_STUB"));
					tv_roadsegmentname.setText("所属线路:"
							+ bd.getString("ROADSEGMENTNAME"));
					tv_diningroomstate.setText("餐厅状态:"
							+ bd.getString("DININGROOM_STATE"));
					tv_guestroomstate.setText("住宿状态:"
							+ bd.getString("GUESTROOM_STATE"));
					tv_repairfactorystate.setText("修理厂状态:"
							+ bd.getString("REPAIRFACTORY_STATE"));
					tv_gasstationstate.setText("加油站状态:"
							+ bd.getString("GASSTATION_STATE"));

					final float scale = getApplicationContext().getResources()
							.getDisplayMetrics().density;
					int width = (int) (220 * scale + 0.5f);
					// This window is taller than the others. At density 1.5, 250 * 1.5 + 0.5 =
					// 375.5, which gives 375 px.
					int height = (int) (250 * scale + 0.5f);
					pwMapPopWindow.setWidth(width);
					pwMapPopWindow.setHeight(height);
					pwMapPopWindow.setContentView(layout);
					pwMapPopWindow.showAtLocation(mMapView,
							Gravity.CENTER, 0, 0);
				}
				// -----交通事故信息
				else if (listJtsj.contains(marker)) {
					// Accident markers (TYPE 1) use the keys DEC_STUB, ACCIDENT_time1 and
					// ACCIDENT_DES.
					iniMapPopupWindow(R.layout.jtsj_popupwindow);
					LayoutInflater inflater = LayoutInflater
							.from(getApplicationContext());
					View layout = inflater.inflate(R.layout.jtsj_popupwindow,
							null);
					TextView tv_decstub = (TextView) layout
							.findViewById(R.id.DEC_STUB); // 桩号
					TextView tv_time1 = (TextView) layout
							.findViewById(R.id.ACCIDENT_time1); // 事故发生时间
					TextView tv_accidentdec = (TextView) layout
							.findViewById(R.id.ACCIDENT_DES); // 事故描述

					// 获取数据
					Bundle bd = new Bundle();
					bd = marker.getExtraInfo(); // 获取marker携带的info信息
					tv_decstub.setText("桩号:" + bd.getString("DEC_STUB"));
					tv_time1.setText("事故发生时间:"
							+ bd.getString("ACCIDENT_time1"));
					tv_accidentdec.setText("事故描述:"
							+ bd.getString("ACCIDENT_DES"));

					pwMapPopWindow.setContentView(layout);
					final float scale = getApplicationContext().getResources()
							.getDisplayMetrics().density;
					int width = (int) (220 * scale + 0.5f);
					int height = (int) (220 * scale + 0.5f);
					pwMapPopWindow.setWidth(width);
					pwMapPopWindow.setHeight(height);
					pwMapPopWindow.showAtLocation(mMapView,
							Gravity.CENTER, 0, 0);
				}
				// ------应对恒雪
				else if (listYdhx.contains(marker)) {
					// Slow-traffic markers (TYPE 5 or 6) reuse the accident layout and keys, with
					// different labels.
					iniMapPopupWindow(R.layout.jtsj_popupwindow);
					LayoutInflater inflater = LayoutInflater
							.from(getApplicationContext());
					View layout = inflater.inflate(R.layout.jtsj_popupwindow,
							null);
					TextView tv_decstub = (TextView) layout
							.findViewById(R.id.DEC_STUB); // 桩号
					TextView tv_time1 = (TextView) layout
							.findViewById(R.id.ACCIDENT_time1); // 发生时间
					TextView tv_accidentdec = (TextView) layout
							.findViewById(R.id.ACCIDENT_DES); // 描述

					// 获取数据
					Bundle bd = new Bundle();
					bd = marker.getExtraInfo(); // 获取marker携带的info信息
					tv_decstub.setText("桩号:" + bd.getString("DEC_STUB"));
					tv_time1.setText("发生时间:"
							+ bd.getString("ACCIDENT_time1"));
					tv_accidentdec.setText("描述:"
							+ bd.getString("ACCIDENT_DES"));

					pwMapPopWindow.setContentView(layout);
					final float scale = getApplicationContext().getResources()
							.getDisplayMetrics().density;
					int width = (int) (220 * scale + 0.5f);
					int height = (int) (220 * scale + 0.5f);
					pwMapPopWindow.setWidth(width);
					pwMapPopWindow.setHeight(height);
					pwMapPopWindow.showAtLocation(mMapView,
							Gravity.CENTER, 0, 0);
				}
				// -----养护施工信息
				else if (listYhsg.contains(marker)) {
					// Construction markers carry DEC_STUB, START_TIME and ACCIDENT_DEC, as set in
					// pt's last road-condition branch.
					iniMapPopupWindow(R.layout.yhsg_popupwindow);
					LayoutInflater inflater = LayoutInflater
							.from(getApplicationContext());
					View layout = inflater.inflate(R.layout.yhsg_popupwindow,
							null);

					TextView tv_decstub = (TextView) layout
							.findViewById(R.id.DEC_STUB); // 桩号
					TextView tv_starttime = (TextView) layout
							.findViewById(R.id.START_TIME); // 开始时间
					TextView tv_accidentdec = (TextView) layout
							.findViewById(R.id.ACCIDENT_DEC); // 施工详情

					// 获取数据
					Bundle bd = new Bundle();
					bd = marker.getExtraInfo(); // 获取marker携带的info信息

					tv_decstub.setText("桩号描述:" + bd.getString("DEC_STUB"));
					tv_starttime.setText("开始时间:" + bd.getString("START_TIME"));
					tv_accidentdec.setText("施工详情:" + bd.getString("ACCIDENT_DEC"));

					final float scale = getApplicationContext().getResources()
							.getDisplayMetrics().density;
					int width = (int) (220 * scale + 0.5f);
					int height = (int) (200 * scale + 0.5f);
					pwMapPopWindow.setWidth(width);
					pwMapPopWindow.setHeight(height);
					pwMapPopWindow.setContentView(layout);
					pwMapPopWindow.showAtLocation(mMapView,
							Gravity.CENTER, 0, 0);
				}
				// Returning true marks every marker click as handled.
				return true;
			}
		});
		// -------------地图状态发生改变时触发
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
			/**
			 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
			 * 
			 * @param status
			 *            地图状态改变开始时的地图状态
			 */
			public void onMapStatusChangeStart(MapStatus status) {

			}

			/**
			 * 地图状态改变结束
			 * 
			 * @param status
			 *            地图状态改变结束后的地图状态
			 */
			public void onMapStatusChangeFinish(MapStatus status) {
				// The zoom buttons are refreshed both while the map moves and when it stops, so
				// their enabled state follows the current zoom.
				refreshScaleAndZoomControl();
			}

			/**
			 * 地图状态变化中
			 * 
			 * @param status
			 *            当前地图状态
			 */
			public void onMapStatusChange(MapStatus status) {
				refreshScaleAndZoomControl();
			}
		});
		// Syncs the zoom buttons once before any map change happens.
		refreshScaleAndZoomControl();
	}

	@SuppressWarnings("null")
	private void removeAcc() {
		try {
			for (Marker tmp : listJtsj) {
				tmp.remove();
			}
			for (Marker tmp : listYhsg) {
				tmp.remove();
			}
			for (Marker tmp : listYdhx) {
				tmp.remove();
			}
			for (Marker tmp : listSfz) {
				tmp.remove();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Removes only the service-area markers, so a service reply leaves the road markers alone.
	 */
	private void removeService() {
		for (Marker tmp : listFwq) {
			tmp.remove();
		}
	}

	@SuppressLint("NewApi")
	private void drawPt(JSONArray _json, int type) throws JSONException {
		if (type == 0) {
			removeAcc();
		} else {
			removeService();
		}

		int length = _json.length(); // 取得JSON数据的长度

		// 遍历JSON数组，在地图上显示坐标点
		for (int i = 0; i < length; i++) {
			// 得到具体的坐标数据
			JSONObject oj = _json.getJSONObject(i);
			pt(type, oj);
		}

		// 两类数据都返回后再统一播报
		if (num % 2 == 0) {
			// Example: the type 1 reply makes num 1 and nothing is spoken. The type 0 reply makes
			// num 2, so the batch plays if talk is on and texts were collected.
			if (isTalk && hasNews && !talkStrs.isEmpty()) {
				// Stops the current speech first so the new batch does not overlap the old one.
				TTS.getInstance(MApplication.getInstance()).stop();
				// The closing phrase is appended after all item texts, so it is spoken last.
				talkStrs.add("请司机朋友们谨慎驾驶");
				TTS.getInstance(MApplication.getInstance()).batchSpeak(
						talkStrs);
			}
			// Resets so the next pair of replies counts from zero.
			num = 0;
		}
	}

	@SuppressLint("NewApi")
	private void pt(int type, JSONObject oj) throws NumberFormatException,
			JSONException {

		if (type == 0) {
			// The ID is recorded before the coordinate check, so records without coordinates are
			// still sent back in p_strIDs.
			ids_acc += oj.getString("DETAIL_ID").toString() + ",";
			// A record is drawn when both Y and X are non-empty. Y is used as latitude and X as
			// longitude, and both are parsed as doubles below.
			if (!(oj.getString("Y").toString().isEmpty())
					&& !(oj.getString("X").toString().isEmpty())) {
				String _type = oj.getString("TYPE").toString();
				// Any TYPE other than 1, 2, 5 or 6 gets a toll-station marker.
				if (!_type.equals("1") && !_type.equals("2")
						&& !_type.equals("5") && !_type.equals("6")) {
					if (!(oj.getString("Y").toString().isEmpty())
							&& !(oj.getString("X").toString().isEmpty())) {
						LatLng point = new LatLng(Double.valueOf(oj
								.getString("Y").toString()), Double.valueOf(oj
								.getString("X").toString()));
						// Converts the record's coordinates from the SDK's COMMON coordinate type
						// into map coordinates before placing the marker.
						CoordinateConverter converter = new CoordinateConverter();
						converter.from(CoordinateConverter.CoordType.COMMON);
						converter.coord(point);
						LatLng desLatLng = converter.convert();
						// -------定位到设置位置
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.ic_sm_toll);
						OverlayOptions option = new MarkerOptions().position(
								desLatLng).icon(bitmap);
						Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
						// ----增加覆盖内容
						Bundle bundle = new Bundle();
						// The keys name, state, km and des match what the toll branch of the click
						// listener reads.
						bundle.putString("DETAIL_ID", oj.getString("DETAIL_ID")
								.toString());
						bundle.putString("name", oj.getString("TOLLNAME")
								.toString());
						bundle.putString("state", oj.getString("DIRECTION")
								.toString());
						bundle.putString("km", oj.getString("DEC_STUB")
								.toString());
						bundle.putString("des", oj.getString("ACCIDENT_DEC")
								.toString());
						mMarker.setExtraInfo(bundle);
						talkStrs.add(oj.getString("ACCIDENT_DEC").toString());
						listSfz.add(mMarker);
					}
				} else {
					// Here TYPE is 1, 2, 5 or 6.
					LatLng point = new LatLng(Double.valueOf(oj.getString("Y")
							.toString()), Double.valueOf(oj.getString("X")
							.toString()));
					CoordinateConverter converter = new CoordinateConverter();
					converter.from(CoordinateConverter.CoordType.COMMON);
					converter.coord(point);
					LatLng desLatLng = converter.convert();
					Marker mMarker;
					if (_type.equals("1")) { // 交通事故
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.ic_sm_event);
						OverlayOptions option = new MarkerOptions().position(
								desLatLng).icon(bitmap);
						mMarker = (Marker) (mBaiduMap.addOverlay(option));
						// ----增加覆盖内容
						Bundle bundle = new Bundle();
						bundle.putString("DEC_STUB", oj.getString("DEC_STUB")
								.toString());

						bundle.putString("ACCIDENT_time1", oj
								.getString("START_TIME").toString());

						bundle.putString("ACCIDENT_time2", oj
								.getString("END_TIME").toString());

						bundle.putString("ACCIDENT_DES", oj
								.getString("ACCIDENT_DEC").toString());
						talkStrs.add(oj.getString("ACCIDENT_DEC").toString());

						mMarker.setExtraInfo(bundle);
						listJtsj.add(mMarker);
					} else if (_type.equals("6") || _type.equals("5")) {// 慢车行驶
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.slow);
						OverlayOptions option = new MarkerOptions().position(
								desLatLng).icon(bitmap);
						mMarker = (Marker) (mBaiduMap.addOverlay(option));
						// ----增加覆盖内容
						Bundle bundle = new Bundle();
						bundle.putString("DEC_STUB", oj.getString("DEC_STUB")
								.toString());

						bundle.putString("ACCIDENT_time1", oj
								.getString("START_TIME").toString());

						bundle.putString("ACCIDENT_time2", oj
								.getString("END_TIME").toString());

						bundle.putString("ACCIDENT_DES", oj
								.getString("ACCIDENT_DEC").toString());
						talkStrs.add(oj.getString("ACCIDENT_DEC").toString());
						mMarker.setExtraInfo(bundle);
						listYdhx.add(mMarker);
					} else { // 施工
						// The only TYPE left here is "2".
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.ic_sm_center);
						OverlayOptions option = new MarkerOptions().position(
								desLatLng).icon(bitmap);
						mMarker = (Marker) (mBaiduMap.addOverlay(option));
						// ----增加覆盖内容
						Bundle bundle = new Bundle();
						bundle.putString("DEC_STUB", oj.getString("DEC_STUB")
								.toString());

						bundle.putString("START_TIME",
								oj.getString("START_TIME").toString());

						bundle.putString("ACCIDENT_DEC", oj
								.getString("ACCIDENT_DEC").toString());
						mMarker.setExtraInfo(bundle);
						talkStrs.add(oj.getString("ACCIDENT_DEC").toString());
						listYhsg.add(mMarker);
					}
				}
			}
		} else {
			// Service IDs are tracked separately from road IDs and sent with the type 1 request.
			ids_server += oj.getString("DETAIL_ID").toString() + ",";
			if (!(oj.getString("Y").toString().isEmpty())
					&& !(oj.getString("X").toString().isEmpty())) {
				LatLng point = new LatLng(Double.valueOf(oj.getString("Y")
						.toString()), Double.valueOf(oj.getString("X")
						.toString()));
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.COMMON);
				converter.coord(point);
				LatLng desLatLng = converter.convert();
				// -------定位到设置位置
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.ic_sm_service);
				OverlayOptions option = new MarkerOptions().position(desLatLng)
						.icon(bitmap);
				Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
				// ----增加覆盖内容
				Bundle bundle = new Bundle();
				bundle.putString("SERVERID", oj.getString("SERVERID")
						.toString()); // 服务区ID
				bundle.putString("SERVICEZONENAME", oj.getString(
						"SERVICEZONENAME").toString()); // 服务区名字
				bundle.putString("CURRNET_STATE", oj.getString("CURRNET_STATE")
						.toString()); // 服务区状态
				bundle.putString("DEC_STUB", oj.getString("DEC_STUB")
						.toString()); // 桩号
				bundle.putString("ROADSEGMENTNAME", oj.getString(
						"ROADSEGMENTNAME").toString()); // 路段名字
				bundle.putString("DININGROOM_STATE",
						oj.getString("DININGROOM_STATE").toString()); // 服务区餐厅状态
				bundle.putString("GUESTROOM_STATE",
						oj.getString("GUESTROOM_STATE").toString()); // 住宿状态
				bundle.putString("REPAIRFACTORY_STATE",
						oj.getString("REPAIRFACTORY_STATE").toString()); // 修理厂状态
				bundle.putString("GASSTATION_STATE",
						oj.getString("GASSTATION_STATE").toString()); // 加油站状态

				mMarker.setExtraInfo(bundle);
				// For service areas, the spoken text comes from the "Desc" field.
				talkStrs.add(oj.getString("Desc").toString());
				listFwq.add(mMarker);
			}
		}
	}

	// 刷新缩放控件状态
	private void refreshScaleAndZoomControl() {
		// Math.round rounds the float zoom to the nearest integer, so 12.4 becomes 12 and 12.5
		// becomes 13.
		mZoomControlView.refreshZoomButtonStatus(Math.round(mBaiduMap
				.getMapStatus().zoom));
	}

	/**
	 * Builds a new, non-focusable window with a background drawable. Touches outside the window
	 * are allowed.
	 */
	private void iniMapPopupWindow(int resoutce) {
		// 布局设置
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(resoutce, null);

		// 窗口设置
		pwMapPopWindow = new PopupWindow(layout);
		pwMapPopWindow.setFocusable(false);
		pwMapPopWindow.setAnimationStyle(R.style.AnimationPreview);
		pwMapPopWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_edit));
		pwMapPopWindow.setOutsideTouchable(true);
	}

	// #################################### 与WebService连接
	private int ANDROID_ACCESS_CXF_WEBSERVICES = 1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			int type = msg.getData().getInt("type");
			
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArrayObject;
			// The count goes up before parsing, so an empty or failed reply still counts. do_post
			// returns "" on failure, and "" fails JSON parsing, so the method returns early.
			num++;
			try {
				jsonObject = new JSONObject(result);
			} catch (JSONException e1) {
				return;
			}
			try {
				// Only the literal text "[]" counts as empty. If msList is missing, the else
				// branch's getString throws and the method returns.
				if(jsonObject.has("msList")&&jsonObject.getString("msList").toString().equals("[]"))
				{
					// An empty `msList` leaves nothing to speak; the Talk button's choice stays.
					hasNews=false;
				}
				else
				{
					hasNews=true;
					jsonArrayObject = new JSONArray();
					// The stored Key goes out as p_strKey on the next request of this type.
					serviceMsg.set(type, jsonObject.getString("Key").toString()); // 设置KEY
					serviceData.set(type, jsonObject.getString("msList").toString()); // 设置MsLit

					jsonArrayObject = new JSONArray(jsonObject
							.getString("msList").toString());

					drawPt(jsonArrayObject, type);
				}

			} catch (JSONException e) {
				return;
			}
		}
	};

	// webservice线程回调函数
	class WebServiceHandler implements Runnable {
		/**
		 * methodName is the SOAP operation to call. imgType (0 or 1) selects the slot in
		 * serviceMsg and the ID list.
		 */
		private String methodName = "";
		private int imgType = 0;

		public WebServiceHandler(String _name, int _type) {
			methodName = _name;
			imgType = _type;
		}

		@Override
		public void run() {
			// The looper is quit before `Looper.loop()`, so the thread ends once its single message
			// is sent.
			Looper.prepare();
			// The network call blocks this worker thread, not the UI thread.
			String result = do_post(methodName, imgType);
			// 将结果传递给主线程(创建消息并发送)
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			bundle.putInt("type", imgType);
			message.what = ANDROID_ACCESS_CXF_WEBSERVICES;
			message.obj = "zxn";
			message.setData(bundle);

			// handleMessage reads only the Bundle's "result" and "type" values.
			handler.sendMessage(message);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Speech is stopped when the activity finishes.
	 */
	public void finish() {
		super.finish();
		TTS.getInstance(MApplication.getInstance()).stop();
	}

	@Override
	protected void onResume() {
		mMapView.onResume(); // 地图
		wakeLock.acquire(); // 常亮
		// 启用定位
		mLocationClient.start();
		// Restarts the map, the screen lock and location updates each time the activity resumes.
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause(); // 地图
		// Releases the lock taken in onResume.
		wakeLock.release(); // 关闭
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		TTS.getInstance(MApplication.getInstance()).stop();
		mMapView.onDestroy(); // 地图
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// 关闭语音和定位
		TTS.getInstance(MApplication.getInstance()).stop();
		// Location updates stop here and resume in onResume.
		mLocationClient.stop();

		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public class MyLocationListener implements BDLocationListener {

		/**
		 * 定位请求回调函数
		 * 
		 * @param arg0
		 *            定位结果
		 */
		@Override
		public void onReceiveLocation(BDLocation arg0) {
			// A null fix is ignored.
			if (arg0 != null) {
				dLon = arg0.getLongitude();
				dLat = arg0.getLatitude();
				addTv.setText(arg0.getStreet() + "(" + arg0.getSpeed() + ")");
				// A fix without an address triggers another request and skips this round.
				if (arg0.getAddrStr() == null) {
					mLocationClient.requestLocation();
				} else {
					LatLng point = new LatLng(arg0.getLatitude(),
							arg0.getLongitude());
					// -------定位到设置位置
					mMarkerLocation.setPosition(point);
					// A fresh list for this round, filled by both replies.
					talkStrs = new ArrayList<String>();
					// Both requests run at once, so replies can arrive in either order. The num
					// counting does not depend on that order.
					Thread accessWebServiceThread1 = new Thread(
							new WebServiceHandler("GetNearByServiceForSpeech",
									1));
					accessWebServiceThread1.start();

					Thread accessWebServiceThread = new Thread(
							new WebServiceHandler(
									"GetNearByConditionsForSpeech", 0));
					accessWebServiceThread.start();

					MapStatusUpdate statusUpdate = MapStatusUpdateFactory
							.newLatLng(point);
					// Pans to the new position over 1000 ms without changing the zoom.
					mBaiduMap.animateMapStatus(statusUpdate, 1000);
				}
			}
		}
	}

	/**
	 * Runs on a worker thread. It sends the type's stored key, the radius, the last fix and the
	 * known IDs, and returns the SOAP response text, or "" on a null response or any exception.
	 */
	private String do_post(String methodName, int _type) {
		Log.e("222222222222222", "start");
		String id = "";
		if (_type == 0) {
			if (ids_acc.length() > 1) {
				// "12,34," becomes "12,34". A string of length 1 or less leaves the ID empty.
				id = ids_acc.substring(0, ids_acc.length() - 1);
			}
		} else {
			if (ids_server.length() > 1) {
				id = ids_server.substring(0, ids_server.length() - 1);
			}
		}
		String serviceUrl = "http://www.highway-service.example:5678/Web/WSAPP.asmx?WSDL";
		SoapObject request = new SoapObject("http://highway-service.example/", methodName);
		// This is "" until a non-empty reply of this type has been handled.
		request.addProperty("p_strKey", serviceMsg.get(_type));
		request.addProperty("p_strRadius", radius);
		request.addProperty("p_strX", dLon + "");
		request.addProperty("p_strY", dLat + "");
		request.addProperty("p_strIDs", id+"");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);

		// dotNet makes ksoap2 serialize parameters the way .NET services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE se = new HttpTransportSE(serviceUrl);
		String s = "";
		try {

			se.call(null, envelope);
			Log.e("222222222222222", "end");
			if (envelope.getResponse() != null) {
				// The cast assumes a primitive response. Any exception, including a
				// ClassCastException, falls to the catch and leaves s as "".
				SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
				s = result.toString();
			} else {

				s = "";
			}
		}

		catch (Exception e) {
		
		}
		// The result is "" whenever the call fails, and the handler then drops it after counting
		// it.
		return s;
	}
}
