/*
 * Shows a driving route from the user's stored location to a destination passed in the intent,
 * then keeps overlaying nearby road events, toll stations and service areas as fixes arrive.
 * onCreate sets up the map and the location client, then calls initRoutePlan, whose GetJson thread
 * posts the route reply to mHandler; mHandler draws the polyline and fills the text popup. Each
 * location fix with an address resets talkStrs and starts two WebServiceHandler threads that call
 * do_post for type 0 (conditions) and type 1 (services), and their replies reach handler. handler
 * stores each reply's key for the next request and passes the list to drawPt, which redraws that
 * category through pt. On every second reply, drawPt speaks the collected texts through TTS.
 */
package com.lanrovio.highway.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.lanrovio.highway.MApplication;
import com.lanrovio.highway.R;
import com.lanrovio.highway.adapter.PopupWindowAdapter;
import com.lanrovio.highway.common.TTS;
import com.lanrovio.highway.net.MyWebService;
import com.lanrovio.highway.view.WaitingDialog;
import com.lanrovio.highway.wuhe.LayersControlImgView;
import com.lanrovio.highway.wuhe.LocationControlImgView;
import com.lanrovio.highway.wuhe.TalkImgView;
import com.lanrovio.highway.wuhe.TraficControlImgView;
import com.lanrovio.highway.wuhe.ZoomControlImgView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * @类名：ShowRoutePlanActivity
 * @功能描述：显示路径规划
 */
public class ShowRoutePlanActivity extends Activity {
	/**
	 * Progress dialog shown while the route request runs; mHandler dismisses it on success and on
	 * both failure paths.
	 */
	private WaitingDialog dialog;
	/**
	 * Button that toggles the route text popup; its click listener is set only in initPopWindow,
	 * so it does nothing until a route reply has been parsed.
	 */
	private Button des;

	private PopupWindow popupWindow;

	/**
	 * Route points after conversion to map coordinates, in reply order; the first and last entries
	 * become the start and end markers.
	 */
	private List<LatLng> list;
	/**
	 * Route description lines taken from each strText entry, shown by PopupWindowAdapter in the
	 * popup list.
	 */
	private List<String> dataList;

	private String street;

	private Context mContext;
	/**
	 * Intent extra "r", sent unchanged as p_strRadius in every do_post request.
	 */
	private String radius;
	/**
	 * Location scan interval in milliseconds: the intent's "sec" value is in seconds, so the
	 * default 50 becomes 50000.
	 */
	private int sec;
	/**
	 * Index 0 holds the "Key" of the last non-empty condition reply and index 1 that of the
	 * service reply; do_post sends it back as p_strKey. onCreate fills both slots first so that
	 * set(type) in handler never goes out of range.
	 */
	private ArrayList<String> serviceMsg = new ArrayList<String>();
	/**
	 * Raw msList text of the last non-empty reply per type, indexed the same way as serviceMsg.
	 */
	private ArrayList<String> serviceData = new ArrayList<String>();
	/**
	 * Texts to be spoken, appended by pt for both categories; each address-bearing fix replaces it
	 * with a new empty list before the two requests start.
	 */
	private ArrayList<String> talkStrs = new ArrayList<String>();
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	/**
	 * Values from the latest fix, set by MyLocationListener before it starts the request threads
	 * that read them in do_post.
	 */
	private Double dLon;
	private Double dLat;
	private String p_strSpeed;
	private String p_strDirect;

	/**
	 * Counts replies reaching handler across both types; drawPt speaks only when the count is even
	 * and then resets it. Example: condition reply gives 1 (no speech), service reply gives 2
	 * (speech, reset to 0).
	 */
	private int num = 0;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private TraficControlImgView mTraficControlView;
	private TalkImgView mTalkView;
	private ZoomControlImgView mZoomControlView;
	private LocationControlImgView mLocationControlView;
	private UiSettings mUiSettings;
	/**
	 * State of the Talk button; when false, drawPt skips speaking, and turning it off also stops
	 * any speech in progress.
	 */
	private boolean isTalk = true;
	// Whether the latest reply had news to speak; isTalk is the Talk button's own state.
	private boolean hasNews = true;
	/**
	 * Started in onResume and by the location button, stopped in onStop; it delivers fixes every
	 * sec milliseconds to myListener.
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Marker for the user's position, placed at a fixed point in onCreate and moved on each fix
	 * that has an address.
	 */
	private Marker mMarkerLocation;
	private String sRoadSegmentId = "";
	/**
	 * Map marker popup, rebuilt by iniMapPopupWindow on every marker click.
	 */
	private PopupWindow pwMapPopWindow;
	/**
	 * Markers per category: listJtsj for type 1 events, listYhsg for other event types, listSfz
	 * for toll stations, listFwq for service areas and listYdhx for types 5 and 6. The click
	 * listener uses these lists to pick a popup layout, and removeAcc and removeService use them
	 * to clear the map.
	 */
	private ArrayList<Marker> listJtsj = new ArrayList<Marker>();
	private ArrayList<Marker> listYhsg = new ArrayList<Marker>();
	private ArrayList<Marker> listSfz = new ArrayList<Marker>();
	private ArrayList<Marker> listFwq = new ArrayList<Marker>();
	private ArrayList<Marker> listYdhx = new ArrayList<Marker>();

	/**
	 * Comma-terminated DETAIL_ID lists appended by pt for services and conditions; do_post trims
	 * the final comma and sends the result as p_strIDs.
	 */
	private String ids_server = "";
	private String ids_acc = "";
	/**
	 * Message code set by WebServiceHandler; handler reads only the message bundle.
	 */
	private int ANDROID_ACCESS_CXF_WEBSERVICES = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// Create string object to hold msg from message
			String result = (String) msg.getData().get("result");
			// 0 means road conditions and 1 means service areas, matching the index used in
			// serviceMsg and drawPt.
			int type = (Integer) msg.getData().get("type");
			JSONObject jsonObject = new JSONObject();
			// Counted before parsing, so a reply that fails to parse still advances the speech
			// cycle.
			num++;
			try {
				jsonObject = new JSONObject(result);
			} catch (JSONException Ex) {
				// An empty or non-JSON reply (do_post returns "" on any failure) is dropped here,
				// leaving the current markers in place.
				return;
			}

			try {
				// An empty msList marks the reply as having no news and keeps the previous markers
				// and key; otherwise the key is stored and the list is redrawn.
				if (jsonObject.has("msList")
						&& jsonObject.getString("msList").toString().equals("[]")) {
					hasNews = false;
				} else {
					hasNews = true;
					JSONArray jsonArrayObject = new JSONArray();
					serviceMsg.set(type, jsonObject.getString("Key")
							.toString());
					serviceData.set(type, jsonObject.getString("msList")
							.toString());
					jsonArrayObject = new JSONArray(jsonObject.getString(
							"msList").toString());
					drawPt(jsonArrayObject, type);
				}
			} catch (JSONException e) {

			}
		}

	};

	// 请求路线方案信息网络的Handler
	private Handler mHandler = new Handler() {

		// Handles the single route reply posted by GetJson; msg.obj is the text returned by the
		// web service call.
		@Override
		public void handleMessage(Message msg) {
			// 请求失败时关闭进度框并提示
			if (msg.obj.toString().equals("Error")) {
				dialog.dismiss();
				showErrorDialog();
				return;
			}
			// 解析路径坐标和路线说明
			try {
				JSONObject object = new JSONObject(msg.obj.toString());
				// Takes the first path, an array of [longitude, latitude] pairs. Example: [112.5,
				// 37.8] becomes LatLng(37.8, 112.5) before conversion.
				JSONArray array = object.optJSONArray("paths").optJSONArray(0);
				for (int i = 0; i < array.length(); i++) {
					LatLng l = new LatLng(array.optJSONArray(i)
							.optDouble(1), array.optJSONArray(i)
							.optDouble(0));
					// 转换为百度坐标
					CoordinateConverter converter  = new CoordinateConverter();
					converter.from(CoordType.COMMON);
					converter.coord(l);
					list.add( converter.convert());
				}
				JSONArray array2 = object.optJSONArray("arrTexts");
				for (int j = 0; j < array2.length(); j++) {
					JSONObject obj = array2.optJSONObject(j);
					String s = obj.optString("strText");
					dataList.add(s);
				}
				// Runs only when both arrays parsed; any exception here, including a missing paths
				// array, skips it and falls through to the empty-list check.
				initPopWindow();// 加载一级信息列表
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 无有效路径点时同请求失败处理
			if (list.isEmpty()) {
				dialog.dismiss();
				showErrorDialog();
				return;
			}

			OverlayOptions opStart = new MarkerOptions().position(list.get(0))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.img_start_point));// 图标
			OverlayOptions opEnd = new MarkerOptions().position(
					list.get(list.size() - 1)).icon(
					BitmapDescriptorFactory
							.fromResource(R.drawable.img_end_point));// 图标
			mBaiduMap.addOverlay(opStart);
			mBaiduMap.addOverlay(opEnd);
			// Width 10 pixels; the color's 0xAA alpha makes the line partly transparent over the
			// roads.
			OverlayOptions options = new PolylineOptions().points(list)
					.width(10).color(0xAA0066B3);
			// 画折线图
			mBaiduMap.addOverlay(options);

			dialog.dismiss();// 关闭进度框
		}

	};
	private int ii = 0;

	/**
	 * Called at the end of onCreate; the lists must exist before the thread starts, because
	 * mHandler adds to them.
	 */
	private void initRoutePlan() {
		dialog = new WaitingDialog(ShowRoutePlanActivity.this, "正在加载中，请稍候...");
		des = (Button) findViewById(R.id.showRoutePlanDes);
		list = new ArrayList<LatLng>();
		dataList = new ArrayList<String>();
		dialog.show();
		new GetJson().start();
	}

	/**
	 * Builds the route text popup from dataList and attaches the toggle to the des button; called
	 * from mHandler once the route texts are known.
	 */
	private void initPopWindow() {
		View view = LayoutInflater.from(ShowRoutePlanActivity.this).inflate(
				R.layout.show_route_plan_popup, null);
		ListView listView = (ListView) view
				.findViewById(R.id.showRoutePlanPopupList);
		listView.setAdapter(new PopupWindowAdapter(this, dataList));

		DisplayMetrics dm = new DisplayMetrics();
		ShowRoutePlanActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		// 创建PopupWindow
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				(int) (dm.heightPixels * 0.7));
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 获得焦点
		popupWindow.setFocusable(true);
		// 设置动画
		popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		// 设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		// 取消时恢复原样，主要针对背景透明调用
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
			}
		});

		// Toggles the popup; opening it dims the activity window and closing it, here or through
		// onDismiss, restores full opacity.
		des.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断popupWindow是否显示在屏幕中，如果显示则消失
				if (popupWindow != null && popupWindow.isShowing()) {
					backgroundAlpha(1.0f);
					popupWindow.dismiss();
				} else {
					// 设置popupWindow的位置，在按钮的上方
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					// Places the popup's top edge one popup height above the button. Example:
					// button top at 1800 and height 1344 gives y = 456.
					popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
							location[1] - popupWindow.getHeight());

					backgroundAlpha(0.2f);
				}
			}
		});
	}

	/**
	 * Changes the alpha of the whole activity window; 0.2 dims it behind the popup and 1.0
	 * restores it.
	 */
	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Alert shown when the route request fails or yields no points; its button only closes the
	 * alert.
	 */
	private void showErrorDialog() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("加载高速路况未能获取有效路径，请尝试变更目的地再次查询或在高速快览中查看详细高速路况选择最优路径。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).create();
		dialog.show();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_route_plan);

		Intent intent = this.getIntent();
		radius = intent.getStringExtra("r");
		// getIntExtra returns seconds, converted here to the milliseconds that setScanSpan
		// expects.
		sec = intent.getIntExtra("sec", 50) * 1000;

		// Two empty slots, one per request type, so handler's set(type) and do_post's get(type)
		// have valid indexes before any reply arrives.
		serviceMsg.add(0, "");
		serviceMsg.add(1, "");
		serviceData.add(0, "");
		serviceData.add(1, "");

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();

		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(false);

		// Fixed placeholder position for the location marker and the first camera move, used until
		// a fix arrives.
		LatLng point = new LatLng(38.024203, 113.538892);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(
				bitmap);
		mMarkerLocation = (Marker) mBaiduMap.addOverlay(option);

		// 隐藏地图logo
		for (int i = 0; i < mMapView.getChildCount(); i++) {
			View logo = mMapView.getChildAt(i);
			if (logo instanceof ImageView) {
				logo.setVisibility(View.GONE);
			}
		}
		// Centers on the placeholder at zoom level 12 while the route loads.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, 12);
		mBaiduMap.animateMapStatus(u);
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		LocationClientOption mOption = new LocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		mOption.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		// Requests periodic fixes every sec milliseconds once the client is started in onResume.
		mOption.setScanSpan(sec);// 设置发起定位请求的间隔
		mOption.setIsNeedAddress(true);// 设置需要地址信息
		mOption.setNeedDeviceDirect(true);// 设置需要设备方向结果
		mLocationClient.setLocOption(mOption);
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		mZoomControlView = (ZoomControlImgView) findViewById(R.id.ZoomControlImgView);
		mZoomControlView.setMapView(mMapView);
		mLocationControlView = (LocationControlImgView) findViewById(R.id.LocationControlImgView);
		mTraficControlView = (TraficControlImgView) findViewById(R.id.trafic);
		mTraficControlView.setMapView(mMapView);

		mLocationControlView
				.setLocationClick(new LocationControlImgView.LocationClick() {
					@Override
					public void onclick(View v) {
						// Starts the client if onStop stopped it, then asks for an immediate fix,
						// which re-centers the map and refreshes the overlays.
						if (!mLocationClient.isStarted())
							mLocationClient.start();
						mLocationClient.requestLocation();
					}
				});

		mTalkView = (TalkImgView) findViewById(R.id.Talk);
		mTalkView
				.setLayersClick(new LayersControlImgView.LayersClick() {
					@Override
					public void onclick(View v) {
						// Turning speech off stops current speech at once; icon index 1 shows the
						// muted state and 0 the active one.
						if (isTalk == true) {
							isTalk = false;
							TTS.getInstance(MApplication.getInstance()).stop();
							mTalkView.setImageDrawable(1);
						} else {
							mTalkView.setImageDrawable(0);
							isTalk = true;
						}
					}
				});

		mBaiduMap
				.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					@SuppressLint("NewApi")
					@Override
					public boolean onMarkerClick(Marker marker) {
						// The popup layout is chosen by which category list holds the clicked
						// marker; start, end and location markers match none and show nothing.
						if (listSfz.contains(marker)) {
							// iniMapPopupWindow creates the window, then a second inflated copy of
							// the layout is filled from the marker's extras and replaces the
							// window's content.
							iniMapPopupWindow(R.layout.sfz_popupwindow);
							View layout = LayoutInflater.from(
									getApplicationContext()).inflate(
									R.layout.sfz_popupwindow, null);
							TextView tv_name = (TextView) layout
									.findViewById(R.id.name);
							TextView tv_state = (TextView) layout
									.findViewById(R.id.state);
							TextView tv_km = (TextView) layout
									.findViewById(R.id.km);
							TextView tv_des = (TextView) layout
									.findViewById(R.id.des);

							Bundle bd = new Bundle();
							bd = marker.getExtraInfo();
							tv_name.setText(bd.getString("name"));
							tv_name.setTextColor(Color.BLACK);
							tv_state.setText(bd.getString("state"));
							tv_km.setText(bd.getString("km"));
							tv_des.setText(bd.getString("des"));
							float scale = getApplicationContext()
									.getResources().getDisplayMetrics().density;
							// Converts 220 dp to pixels, rounding to nearest. Example: density 2.0
							// gives (int)(440.5) = 440.
							int wh = (int) (220 * scale + 0.5f);
							pwMapPopWindow.setWidth(wh);
							pwMapPopWindow.setHeight(wh);
							pwMapPopWindow.setContentView(layout);
							pwMapPopWindow.showAtLocation(mMapView,
									Gravity.CENTER, 0, 0);
						} else if (listFwq.contains(marker)) {
							iniMapPopupWindow(R.layout.fwq_popupwindow);
							View layout = LayoutInflater.from(
									getApplicationContext()).inflate(
									R.layout.fwq_popupwindow, null);
							TextView tv_servicezonename = (TextView) layout
									.findViewById(R.id.SERVICEZONENAME);
							TextView tv_currnetstate = (TextView) layout
									.findViewById(R.id.CURRNET_STATE);
							TextView tv_decstub = (TextView) layout
									.findViewById(R.id.DEC_STUB);
							TextView tv_roadsegmentname = (TextView) layout
									.findViewById(R.id.ROADSEGMENTNAME);
							TextView tv_diningroomstate = (TextView) layout
									.findViewById(R.id.DININGROOM_STATE);
							TextView tv_guestroomstate = (TextView) layout
									.findViewById(R.id.GUESTROOM_STATE);
							TextView tv_repairfactorystate = (TextView) layout
									.findViewById(R.id.REPAIRFACTORY_STATE);
							TextView tv_gasstationstate = (TextView) layout
									.findViewById(R.id.GASSTATION_STATE);

							Bundle bd = new Bundle();
							bd = marker.getExtraInfo();
							tv_servicezonename.setText("名称:"
									+ bd.getString("SERVICEZONENAME"));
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
							float scale = getApplicationContext()
									.getResources().getDisplayMetrics().density;
							int wh = (int) (220 * scale + 0.5f);
							// Service area popups are 220 dp wide and 250 dp tall to fit eight
							// fields.
							int wh1 = (int) (250 * scale + 0.5f);
							pwMapPopWindow.setWidth(wh);
							pwMapPopWindow.setHeight(wh1);
							pwMapPopWindow.setContentView(layout);
							pwMapPopWindow.showAtLocation(mMapView,
									Gravity.CENTER, 0, 0);
						} else if (listJtsj.contains(marker)) {
							iniMapPopupWindow(R.layout.jtsj_popupwindow);
							View layout = LayoutInflater.from(
									getApplicationContext()).inflate(
									R.layout.jtsj_popupwindow, null);
							TextView tv_decstub = (TextView) layout
									.findViewById(R.id.DEC_STUB);
							TextView tv_time1 = (TextView) layout
									.findViewById(R.id.ACCIDENT_time1);
							TextView tv_accidentdec = (TextView) layout
									.findViewById(R.id.ACCIDENT_DES);

							Bundle bd = new Bundle();
							bd = marker.getExtraInfo();
							tv_decstub.setText("桩号:" + bd.getString("DEC_STUB"));
							tv_time1.setText("事故发生时间:"
									+ bd.getString("ACCIDENT_time1"));
							tv_accidentdec.setText("事故描述:"
									+ bd.getString("ACCIDENT_DES"));
							pwMapPopWindow.setContentView(layout);
							float scale = getApplicationContext()
									.getResources().getDisplayMetrics().density;
							int wh = (int) (220 * scale + 0.5f);
							pwMapPopWindow.setWidth(wh);
							pwMapPopWindow.setHeight(wh);
							pwMapPopWindow.showAtLocation(mMapView,
									Gravity.CENTER, 0, 0);
						} else if (listYdhx.contains(marker)) {
							iniMapPopupWindow(R.layout.jtsj_popupwindow);
							View layout = LayoutInflater.from(
									getApplicationContext()).inflate(
									R.layout.jtsj_popupwindow, null);
							TextView tv_decstub = (TextView) layout
									.findViewById(R.id.DEC_STUB);
							TextView tv_time1 = (TextView) layout
									.findViewById(R.id.ACCIDENT_time1);
							TextView tv_accidentdec = (TextView) layout
									.findViewById(R.id.ACCIDENT_DES);

							Bundle bd = new Bundle();
							bd = marker.getExtraInfo();
							tv_decstub.setText("桩号:" + bd.getString("DEC_STUB"));
							tv_time1.setText("发生时间:"
									+ bd.getString("ACCIDENT_time1"));
							tv_accidentdec.setText("描述:"
									+ bd.getString("ACCIDENT_DES"));
							pwMapPopWindow.setContentView(layout);
							float scale = getApplicationContext()
									.getResources().getDisplayMetrics().density;
							int wh = (int) (220 * scale + 0.5f);
							pwMapPopWindow.setWidth(wh);
							pwMapPopWindow.setHeight(wh);
							pwMapPopWindow.showAtLocation(mMapView,
									Gravity.CENTER, 0, 0);
						} else if (listYhsg.contains(marker)) {
							iniMapPopupWindow(R.layout.yhsg_popupwindow);
							View layout = LayoutInflater.from(
									getApplicationContext()).inflate(
									R.layout.yhsg_popupwindow, null);
							TextView tv_decstub = (TextView) layout
									.findViewById(R.id.DEC_STUB);
							TextView tv_starttime = (TextView) layout
									.findViewById(R.id.START_TIME);
							TextView tv_accidentdec = (TextView) layout
									.findViewById(R.id.ACCIDENT_DEC);

							Bundle bd = new Bundle();
							bd = marker.getExtraInfo();
							tv_decstub.setText("桩号描述:" + bd.getString("DEC_STUB"));
							tv_starttime.setText("开始时间:"
									+ bd.getString("START_TIME"));
							tv_accidentdec.setText("施工详情:"
									+ bd.getString("ACCIDENT_DEC"));
							float scale = getApplicationContext()
									.getResources().getDisplayMetrics().density;
							int wh = (int) (220 * scale + 0.5f);
							// Construction popups are 220 dp wide and 200 dp tall.
							int wh1 = (int) (200 * scale + 0.5f);
							pwMapPopWindow.setWidth(wh);
							pwMapPopWindow.setHeight(wh1);
							pwMapPopWindow.setContentView(layout);
							pwMapPopWindow.showAtLocation(mMapView,
									Gravity.CENTER, 0, 0);
						}
						// Returning true marks every marker click as handled, including clicks on
						// markers that matched no list.
						return true;
					}
				});
		// Keeps the zoom buttons' enabled state in step with the zoom level during and after every
		// map move.
		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					@Override
					public void onMapStatusChangeStart(MapStatus arg0) {
					}

					@Override
					public void onMapStatusChangeFinish(MapStatus arg0) {
						refreshScaleAndZoomControl();
					}

					@Override
					public void onMapStatusChange(MapStatus arg0) {
						refreshScaleAndZoomControl();
					}
				});
		refreshScaleAndZoomControl();

		initRoutePlan();

	}

	/**
	 * Builds a fresh popup on each call; it is not focusable, so the map keeps receiving touches.
	 * With a background drawable set, outside touches dismiss it.
	 */
	private void iniMapPopupWindow(int resoutce) {
		// 初始化地图弹窗的布局
		View layout = getLayoutInflater().inflate(resoutce, null);
		pwMapPopWindow = new PopupWindow(layout);
		pwMapPopWindow.setFocusable(false);
		pwMapPopWindow.setAnimationStyle(R.style.AnimationPreview);
		pwMapPopWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_edit));
		// 设置点击窗口外边窗口消失
		pwMapPopWindow.setOutsideTouchable(true);
	}

	/**
	 * Rounds the fractional zoom for the zoom control. Example: 12.6 becomes 13.
	 */
	private void refreshScaleAndZoomControl() {
		mZoomControlView.refreshZoomButtonStatus(Math.round(mBaiduMap
				.getMapStatus().zoom));
	}

	/**
	 * 清除旧标记后绘制新标记，每两次回调播报一次语音
	 * 
	 * @param _json
	 * @param type 0 为路况事件，其他为服务区
	 */
	@SuppressLint("NewApi")
	private void drawPt(JSONArray _json, int type) throws JSONException {
		// Toll stations come in the condition list, so type 0 clears toll markers together with
		// the event markers; type 1 clears only service areas.
		if (type == 0)
			removeAcc();
		else {
			removeService();
		}

		int length = _json.length();
		for (int i = 0; i < length; i++) {
			JSONObject oj = _json.getJSONObject(i);
			pt(type, oj);
		}

		// Speech happens at most once per two replies, and only when the latest reply had news and
		// pt has collected at least one text since the last fix.
		if (num % 2 == 0) {
			if (isTalk && hasNews && !talkStrs.isEmpty()) {
				// Stops any speech still running so the new batch replaces it instead of queuing
				// behind it.
				TTS.getInstance(MApplication.getInstance()).stop();
				// The closing reminder is appended to talkStrs itself, so it is part of the list
				// until the next fix replaces it.
				talkStrs.add("请司机朋友们谨慎驾驶");
				TTS.getInstance(MApplication.getInstance()).batchSpeak(talkStrs);
			}
			num = 0;
		}
	}

	@SuppressLint("NewApi")
	private void pt(int type, JSONObject oj) throws NumberFormatException,
			JSONException {

		// 点标记
		if (type == 0) {
			// The id is recorded before any coordinate check, so records without a position are
			// still sent back in p_strIDs.
			ids_acc = ids_acc + oj.getString("DETAIL_ID").toString() + ",";
			// Records whose X and Y are both -1 get no marker.
			if (oj.getString("Y").toString().equals("-1")
					&& oj.getString("X").toString().equals("-1")) {

			} else {// 加载事故
				String _type = oj.getString("TYPE").toString();
				// TYPE 1, 2, 5 and 6 are events; any other TYPE in a condition reply is drawn as a
				// toll station.
				if (_type.equals("1") || _type.equals("2")
						|| _type.equals("5") || _type.equals("6")) {
					if (!(oj.getString("Y").toString().isEmpty() || oj
							.getString("X").toString().isEmpty())) {
						LatLng point = null;
						// Y is read as latitude and X as longitude.
						point = new LatLng(Double.valueOf(oj.getString("Y")
								.toString()), Double.valueOf(oj
								.getString("X").toString()));

						// 转换为百度坐标
						CoordinateConverter converter  = new CoordinateConverter();
						converter.from(CoordType.COMMON);
						converter.coord(point);
						LatLng desLatLng = converter.convert();
						// TYPE 1: event marker whose extras use the keys read by the event popup
						// branch of the click listener.
						if (_type.equals("1")) {
							// 突发事件
							// 构建Marker图标
							BitmapDescriptor bitmap = BitmapDescriptorFactory
									.fromResource(R.drawable.ic_sm_event);
							// 构建MarkerOption，用于在地图上添加Marker
							OverlayOptions option = new MarkerOptions()
									.position(desLatLng).icon(bitmap);
							// 在地图上添加Marker，并显示
							Marker mMarker = (Marker) mBaiduMap
									.addOverlay(option);
							Bundle bundle = new Bundle();
							bundle.putString("DEC_STUB",
									oj.getString("DEC_STUB").toString());
							bundle.putString("ACCIDENT_time1",
									oj.getString("START_TIME").toString());
							bundle.putString("ACCIDENT_time2",
									oj.getString("END_TIME").toString());
							bundle.putString("ACCIDENT_DES",
									oj.getString("ACCIDENT_DEC").toString());

							talkStrs.add(oj.getString("ACCIDENT_DEC")
									.toString());

							mMarker.setExtraInfo(bundle);
							listJtsj.add(mMarker);
						} else if (_type.equals("6") || _type.equals("5")) {
							// 慢行提示
							// 构建Marker图标
							BitmapDescriptor bitmap = BitmapDescriptorFactory
									.fromResource(R.drawable.slow);
							// 构建MarkerOption，用于在地图上添加Marker
							OverlayOptions option = new MarkerOptions()
									.position(desLatLng).icon(bitmap);
							// 在地图上添加Marker，并显示
							Marker mMarker = (Marker) mBaiduMap
									.addOverlay(option);
							Bundle bundle = new Bundle();
							bundle.putString("DEC_STUB",
									oj.getString("DEC_STUB").toString());
							bundle.putString("ACCIDENT_time1",
									oj.getString("START_TIME").toString());
							bundle.putString("ACCIDENT_time2",
									oj.getString("END_TIME").toString());
							bundle.putString("ACCIDENT_DES",
									oj.getString("ACCIDENT_DEC").toString());

							talkStrs.add(oj.getString("ACCIDENT_DEC")
									.toString());

							mMarker.setExtraInfo(bundle);
							listYdhx.add(mMarker);
						} else {
							// 施工信息
							// 构建Marker图标
							BitmapDescriptor bitmap = BitmapDescriptorFactory
									.fromResource(R.drawable.ic_sm_center);
							// 构建MarkerOption，用于在地图上添加Marker
							OverlayOptions option = new MarkerOptions()
									.position(desLatLng).icon(bitmap);
							// 在地图上添加Marker，并显示
							Marker mMarker = (Marker) mBaiduMap
									.addOverlay(option);
							Bundle bundle = new Bundle();
							bundle.putString("DEC_STUB",
									oj.getString("DEC_STUB").toString());
							bundle.putString("START_TIME",
									oj.getString("START_TIME").toString());
							bundle.putString("ACCIDENT_DEC",
									oj.getString("ACCIDENT_DEC").toString());
							// 将信息添加到Marker
							mMarker.setExtraInfo(bundle);

							talkStrs.add(oj.getString("ACCIDENT_DEC")
									.toString());
							listYhsg.add(mMarker);
						}
					}

				} else {//加载收费站
					
					if (!(oj.getString("Y").toString().isEmpty() || oj
							.getString("X").toString().isEmpty())) {
						LatLng point = null;
						point = new LatLng(Double.valueOf(oj.getString("Y")
								.toString()), Double.valueOf(oj
								.getString("X").toString()));

						// 转换为百度坐标
						CoordinateConverter converter  = new CoordinateConverter();
						converter.from(CoordType.COMMON);
						converter.coord(point);
						LatLng desLatLng = converter.convert();

						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.ic_sm_toll);
						// 构建MarkerOption，用于在地图上添加Marker
						OverlayOptions option = new MarkerOptions()
								.position(desLatLng).icon(bitmap);
						// 在地图上添加Marker，并显示
						Marker mMarker = (Marker) mBaiduMap.addOverlay(option);

						Bundle bundle = new Bundle();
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
					
				}
			}

		} else {// 加载服务区
			// Service area record; its extras keys match the fields read by the service area
			// popup, and its Desc text is queued for speech.
			ids_server = ids_server + oj.getString("DETAIL_ID").toString()
					+ ",";
			if (!(oj.getString("Y").toString().isEmpty() || oj.getString("X")
					.toString().isEmpty())) {
				LatLng point = null;
				point = new LatLng(Double.valueOf(oj.getString("Y").toString()),
						Double.valueOf(oj.getString("X").toString()));

				// 转换为百度坐标
				CoordinateConverter converter  = new CoordinateConverter();
				converter.from(CoordType.COMMON);
				converter.coord(point);
				LatLng desLatLng = converter.convert();

				// 构建Marker图标
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.ic_sm_service);
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions()
						.position(desLatLng).icon(bitmap);
				// 在地图上添加Marker，并显示
				Marker mMarker = (Marker) mBaiduMap.addOverlay(option);
				Bundle bundle = new Bundle();
				bundle.putString("SERVERID", oj.getString("SERVERID").toString());
				bundle.putString("SERVICEZONENAME",
						oj.getString("SERVICEZONENAME").toString());

				bundle.putString("CURRNET_STATE",
						oj.getString("CURRNET_STATE").toString());

				bundle.putString("DEC_STUB", oj.getString("DEC_STUB")
						.toString());

				bundle.putString("ROADSEGMENTNAME",
						oj.getString("ROADSEGMENTNAME").toString());

				bundle.putString("DININGROOM_STATE",
						oj.getString("DININGROOM_STATE").toString());

				bundle.putString("GUESTROOM_STATE",
						oj.getString("GUESTROOM_STATE").toString());

				bundle.putString("REPAIRFACTORY_STATE",
						oj.getString("REPAIRFACTORY_STATE").toString());

				bundle.putString("GASSTATION_STATE",
						oj.getString("GASSTATION_STATE").toString());
				// 将信息添加到Marker
				mMarker.setExtraInfo(bundle);

				talkStrs.add(oj.getString("Desc").toString());
				listFwq.add(mMarker);
			}

		}

	}

	/**
	 * Removes the event and toll markers from the map; an exception from any removal is ignored
	 * and ends the loop early.
	 */
	private void removeAcc() {
		try {
			for (Marker tmp : listJtsj)
				tmp.remove();
			for (Marker tmp : listYhsg)
				tmp.remove();
			for (Marker tmp : listYdhx)
				tmp.remove();
			for (Marker tmp : listSfz)
				tmp.remove();
		} catch (Exception e) {

		}
	}

	/**
	 * Removes every service area marker from the map before the new service list is drawn.
	 */
	private void removeService() {
		for (Marker tmp : listFwq)
			tmp.remove();
	}

	public void test_map() {
		Toast.makeText(ShowRoutePlanActivity.this, "testtest_map", Toast.LENGTH_LONG).show();
	}

	/**
	 * Runs on a WebServiceHandler thread. It sends the id list for _type with its last comma
	 * trimmed (example: "12,15," becomes "12,15"); a list of one character or less sends an empty
	 * id. Along with the ids it sends the last fix and the stored key. Any exception or null
	 * response returns "", which handler then fails to parse and drops.
	 */
	private String do_post(String methodName, int _type) {
		String id = "";
		String res = "";
		if (_type == 0) {
			if (ids_acc.length() > 1)
				id = ids_acc.substring(0, ids_acc.length() - 1);
		} else {
			if (ids_server.length() > 1)
				id = ids_server.substring(0, ids_server.length() - 1);
		}
		String serviceUrl = "http://203.0.113.10:8001/gsapp/services/RoadServices?wsdl";
		String namespace = "http://comm.app.vendor.example";

		SoapObject request = new SoapObject(namespace, methodName);
		request.addProperty("p_strDirect", p_strDirect);
		request.addProperty("p_strSpeed", p_strSpeed);
		request.addProperty("p_strIDs", id);
		request.addProperty("p_strKey", serviceMsg.get(_type));
		request.addProperty("p_strRadius", radius);
		request.addProperty("p_strX", dLon + "");
		request.addProperty("p_strY", dLat + "");

		// SOAP 1.0 envelope carrying the request built above.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(serviceUrl);
		try {

			ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
			headerPropertyArrayList.add(new HeaderProperty(
					"Connection", "close"));
			// The Connection: close header closes the HTTP connection after each call instead of
			// keeping it for reuse.
			ht.call(null, envelope, headerPropertyArrayList);
			if (envelope.getResponse() != null) {
				SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
				res = result.toString();

			} else {
				res = "";
			}

		} catch (Exception e) {
			res = "";
		}
		return res;
	}

	/**
	 * Runnable that performs one do_post call for a given web method and type and posts the result
	 * to handler.
	 */
	class WebServiceHandler implements Runnable {
		private String methodName = "";
		private int imgType = 0;

		public WebServiceHandler(String _name, int _type) {
			getDataHandler(_name, _type);
		}

		private void getDataHandler(String _name, int _type) {
			methodName = _name;
			imgType = _type;
		}

		/**
		 * Runs on its own thread; the result and type travel in the message bundle, which is all
		 * that handler reads.
		 */
		public void run() {
			// Prepare a looper for this thread
			Looper.prepare();
			// Create string to hold result
			String result = do_post(methodName, imgType);
			// Create new message containing string
			android.os.Message message = new android.os.Message();
			// Create a bundle to hold data
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			bundle.putInt("type", imgType);
			// Set message type and payload
			message.what = ANDROID_ACCESS_CXF_WEBSERVICES;
			message.obj = "zxn";
			// Put bundle into message
			message.setData(bundle);
			// Send the message to the handler
			handler.sendMessage(message);

			// The looper is quit before loop() is entered, so loop() returns at once and the
			// thread ends after posting.
			Looper.myLooper().quit();
			Looper.loop();
		}

	}

	@Override
	public void onDestroy() {
		TTS.getInstance(MApplication.getInstance()).stop();
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * Starting the client here resumes periodic fixes, and with them the overlay refresh requests,
	 * each time the activity returns to the foreground.
	 */
	@Override
	public void onResume() {
		mMapView.onResume();
		mLocationClient.start();
		super.onResume();
	}

	/**
	 * Stops speech and fixes once the activity is no longer visible, so no further requests start
	 * while it is hidden.
	 */
	@Override
	public void onStop() {
		TTS.getInstance(MApplication.getInstance()).stop();
		mLocationClient.stop();
		super.onStop();
	}

	/**
	 * Requests the route from MApplication.USER_LOCATION to the intent's endLon and endLat extras,
	 * then posts the reply text to mHandler for drawing.
	 */
	private class GetJson extends Thread {

		@Override
		public void run() {
			MyWebService service = new MyWebService("RoutePlan");

			service.setURL("http://203.0.113.10:8001/gsapp/services/RoadServices?wsdl");
			service.addProperty("p_strStartX", MApplication.USER_LOCATION.longitude + "");
			service.addProperty("p_strStartY", MApplication.USER_LOCATION.latitude + "");
			service.addProperty("p_strEndX", getIntent().getExtras().getString("endLon"));
			service.addProperty("p_strEndY", getIntent().getExtras().getString("endLat"));
			Log.e("eeeeeeeeeeeeeeeeeeeeee","p_strStartX:"+MApplication.USER_LOCATION.latitude + "p_strStartX:"+ MApplication.USER_LOCATION.longitude +"p_strStartX:"+ getIntent().getExtras().getString("endLat") +"p_strStartX:"+ getIntent().getExtras().getString("endLon"));
			Message message = new Message();
			message.what = 1;
			message.obj = service.run();
			mHandler.sendMessage(message);
			// 发送一个message对象到handle并处理,用于更新UI操作
		}
	}

	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		/**
		 * A fix without an address only triggers another request. A fix with an address moves the
		 * location marker, starts fresh overlay requests and pans the map to the fix over one
		 * second.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			if (location != null) {
				street = location.getStreet();
				dLon = location.getLongitude();
				dLat = location.getLatitude();
				p_strSpeed = location.getSpeed() + "";
				p_strDirect = location.getDirection() + "";
				if (location.getAddrStr() == null) {
					mLocationClient.requestLocation();
				} else {
					LatLng point = new LatLng(
							location.getLatitude(), location.getLongitude());
					try {
						mMarkerLocation.setPosition(point);
					}catch (Exception e){

					}
					// A new list for this fix; pt fills it as both replies arrive on the main
					// thread, and drawPt speaks it.
					talkStrs = new ArrayList<String>();
					// The service and condition requests run in parallel, so their replies can
					// reach handler in either order.
					Thread accessWebServiceThread1 = new Thread(
							new WebServiceHandler(
									"GetNearByServiceForSpeech", 1));
					accessWebServiceThread1.start();

					Thread accessWebServiceThread = new Thread(
							new WebServiceHandler(
									"GetNearByConditionsForSpeech", 0));
					accessWebServiceThread.start();

					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
					mBaiduMap.animateMapStatus(u, 1000);
				}
			}
		}
	}

}
