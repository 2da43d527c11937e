/*
 * Shows a driving map that follows the device location and overlays nearby road events, toll
 * stations, service areas and road-condition reports fetched over SOAP. The location client starts
 * in onResume and stops in onStop, and reports fixes at the interval taken from the launching
 * intent. Each fix that carries an address moves the position marker, informs the image fragment,
 * and starts three worker threads that call do_post for reply types 1, 0 and 15. Each thread posts
 * its reply string to handler, which parses the JSON and passes it to drawPt or drawLksb. These
 * replace that group's markers, record them in per-category lists and gather texts for speech.
 * Tapping a marker looks it up in those lists to pick and fill a popup, and each reply's Key and
 * drawn ids feed the next request.
 */
package com.lanrovio.highway.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.map.BaiduMap;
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
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.highway.MApplication;
import com.lanrovio.highway.R;
import com.lanrovio.highway.adapter.LksbAdapter;
import com.lanrovio.highway.adapter.LksbAdapter.AdapterCallback;
import com.lanrovio.highway.adapter.LksbAdapter.ImageLoadState;
import com.lanrovio.highway.bean.ImageList;
import com.lanrovio.highway.bean.LksbListBean;
import com.lanrovio.highway.common.TTS;
import com.lanrovio.highway.wuhe.LayersControlImgView;
import com.lanrovio.highway.wuhe.LocationControlImgView;
import com.lanrovio.highway.wuhe.TalkImgView;
import com.lanrovio.highway.wuhe.TraficControlImgView;
import com.lanrovio.highway.wuhe.ZoomControlImgView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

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

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener;

/**
 * Worker threads read the location fields, the id strings and serviceMsg in do_post, while
 * handler, the location listener and the map callbacks write them, so these fields are shared
 * across threads.
 */
public class DrivingModeFragment_Map extends Fragment  {

	private static final String TAG = DrivingModeFragment_Map.class
			.getCanonicalName();

	private Context mContext;

	/**
	 * Slot 0 holds the Key of the last non-empty type 0 reply and slot 1 that of type 1; do_post
	 * sends it back as p_strKey.
	 */
	private ArrayList<String> serviceMsg = new ArrayList<String>();
	/**
	 * Holds the last non-empty msList string per reply type, using the same two slots as
	 * serviceMsg.
	 */
	private ArrayList<String> serviceData = new ArrayList<String>();
	/**
	 * Texts gathered by pt for speech. The location listener swaps in a new list before each round
	 * of requests, so a round speaks only its own entries plus the closing reminder added in
	 * drawPt.
	 */
	private ArrayList<String> talkStrs = new ArrayList<String>();

	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	/**
	 * Counts type 0 and 1 replies since the last speech. drawPt speaks when the count is even and
	 * resets it to 0: with both replies non-empty, the first leaves it at 1 and the second reaches
	 * 2 and triggers speech.
	 */
	private int num = 0;

	private MapView mMapView = null;

	private ZoomControlImgView mZoomControlView;
	private LocationControlImgView mLocationControlView;
	private TalkImgView mTalkView;
	private TraficControlImgView mTraficControlView;
	/**
	 * Toggled by the talk button; false stops speech in progress and keeps drawPt from starting
	 * new speech.
	 */
	private boolean isTalk = true;
	// Whether the latest reply had news to speak; isTalk is the mute button's own state.
	private boolean hasNews = true;

	private UiSettings mUiSettings;
	// 定位相关
	public LocationClient mLocationClient = null;
	/**
	 * Receives fixes once it is registered on mLocationClient in onActivityCreated.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Speed and direction of the latest fix as strings, sent as p_strSpeed and p_strDirect.
	 */
	private String p_strSpeed;
	private String p_strDirect;

	private String r;// 缓冲半径
	/**
	 * Used as the scan span of the location client.
	 */
	private int sec;// 时间间隔

	// 定位相关
	private BaiduMap mBaiduMap;
	/**
	 * The single position marker, created at a fixed start point and moved to each fix that has an
	 * address.
	 */
	private Marker mMarkerLocation;
	private String sRoadSegmentId = "";

	private String street;
	/**
	 * Each category list keeps the markers that pt or drawLksb added, and the marker click
	 * listener checks them in turn to choose which popup to show.
	 */
	private ArrayList<Marker> listJtsj = new ArrayList<Marker>();//事故数据标点
	private ArrayList<Marker> listYhsg = new ArrayList<Marker>();//施工数据标点
	private ArrayList<Marker> listSfz = new ArrayList<Marker>();//收费站数据标点
	private ArrayList<Marker> listFwq = new ArrayList<Marker>();//服务区数据标点
	private ArrayList<Marker> listYdhx= new ArrayList<Marker>();//异动数据标点
	/**
	 * Comma-terminated DETAIL_ID lists appended by pt, for type 1 and type 0 entries; do_post
	 * sends them without the last comma as p_strIDs.
	 */
	private String ids_server = "";
	private String ids_acc = "";
	/**
	 * Longitude and latitude of the latest fix, null until the first fix arrives; do_post adds
	 * them to requests as strings.
	 */
	private Double dLon;
	private Double dLat;

	/**
	 * Set as the what of each worker message; handleMessage reads only the bundle.
	 */
	private int ANDROID_ACCESS_CXF_WEBSERVICES = 1;
	private PopupWindow pwMapPopWindow;// 地图标点弹出框
	/**
	 * Sibling fragment found in onActivityCreated; each fix that has an address is passed to its
	 * test_img.
	 */
	private DrivingModeFragment_Img fragment = null;

	private TextView addTv;
	/**
	 * Road-condition report markers drawn by drawLksb, each carrying its image paths under imgs.
	 */
	private ArrayList<Marker> listLksb = new ArrayList<Marker>();
	/**
	 * Belongs to the popup layout inflated on the last road-report click; the tap and animation
	 * listeners act on it.
	 */
	private PhotoView mFullImage; // 正在浏览的图片
	PullToRefreshListView pulltofreshlistview; // 下拉刷新listview
	private Animation mFullImageIn, mFullImageOut; // 淡入淡出动画
	private boolean isInAnimation = false; // 是否正在播放淡入淡出动画
	private LksbAdapter adapter;
	private ListView mListView;
	BitmapUtils bitmapUtils;
	int _IN_iCount = 1;
	private int ii = 0;

	/**
	 * Rebuilt on each road-report click with one bean holding that marker's image list; the
	 * adapter is built on it.
	 */
	List<LksbListBean> recordlist;// 列表集合
	/**
	 * Created without an explicit looper, so it runs on the looper of the thread that constructs
	 * the fragment. Worker threads post here, so parsing and marker changes run on that thread and
	 * not on the network threads.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage ......");
			// An empty result, which do_post returns on failure, makes the JSONObject constructor
			// throw; the outer catch then drops the reply and the map stays unchanged.
			String result = (String) msg.getData().get("result");// 这就是WebService返回的结果
			int type = (Integer) msg.getData().get("type");
			JSONArray _jary;
			JSONObject result_json = new JSONObject();
			try {
				// Type 15 replies carry road-condition reports under m_GSLK; they do not count
				// toward num and do not change hasNews.
				if (type == 15) {
					_jary = new JSONArray();// 临时的
					JSONObject jsonObject_lksb = new JSONObject(result);
					JSONArray jsonArrayObject = new JSONArray(jsonObject_lksb.getString("m_GSLK").toString());
					drawLksb(jsonArrayObject, type);
				} else {
					// Incremented even for replies with an empty msList, but only drawPt resets
					// it.
					num++;
					JSONObject jsonObject = new JSONObject(result);
					try {
						Log.e("lll", result);
						// 判断该字段是否为空数组，不为空证明有数据，
						// 可以进行画点操作。
						if (jsonObject.has("msList")&&jsonObject.getString("msList").toString().equals("[]")){
							hasNews = false;
						} else {
							hasNews = true;
							JSONArray jsonArray = new JSONArray();// 临时的
							// Kept so the next request of the same type can send it as p_strKey;
							// type is 0 or 1 here, matching the two slots.
							serviceMsg.set(type, jsonObject.getString("Key").toString()); // 保存新的内容
							String key = jsonObject.getString("Key").toString();
							Log.e("bb", key);
							serviceData.set(type,jsonObject.getString("msList").toString());
							JSONArray jsonArrayObject = new JSONArray(jsonObject.getString("msList").toString());
							// drawPt removes this group's old markers before drawing. A reply with
							// an empty list never gets here, so the previous markers stay in
							// place.
							drawPt(jsonArrayObject, type);
						}
					} catch (JSONException e2) {
					}
				}
			} catch (JSONException e) {
			}
		}
	};

	/**
	 * Only a click on an image whose load succeeded opens it full screen; clicks on loading or
	 * failed images do nothing.
	 */
	private AdapterCallback mAdapterCallback = new AdapterCallback() {

		@Override
		public void onPreLoad(ImageView container, String uri) {

		}

		@Override
		public void onLoadFailed(ImageView container, String uri) {

		}


		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap) {

		}



		@Override
		public void onImageViewClick(ImageView imageView, int position, ImageLoadState state) {
			switch (state) {
				case success:
					// Reuses the drawable already loaded in the list cell instead of loading the
					// image again.
					mFullImage.setImageDrawable(imageView.getDrawable());
					showFullImage();
					break;
				case loading:

					break;
				case fail:


					break;

				default:
					break;
			}
		}
	};

	/**
	 * Tapping the full-screen image fades it out.
	 */
	private OnViewTapListener mViewTap = new OnViewTapListener() {

		@Override
		public void onViewTap(View view, float x, float y) {
			switch (view.getId()) {

				case R.id.fullScreenImage_lksb:
					hideFullImage();
					break;


			}
		}

	};

	/**
	 * isInAnimation is true from the start to the end of either fade, and showFullImage and
	 * hideFullImage ignore calls while it is true. The view is hidden only when the fade-out ends,
	 * so it stays visible during that animation.
	 */
	private AnimationListener mAnimationListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			isInAnimation = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation.equals(mFullImageOut)) {
				mFullImage.setVisibility(View.GONE);
			}
			isInAnimation = false;
		}

	};

	/**
	 * Only inflates the layout; the views are looked up in onActivityCreated through getView,
	 * which needs this view returned first.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.driving_mode, container, false);
		return view;
	}

	/**
	 * Builds the map, the location client and the controls. The client is only configured and
	 * registered here; it starts in onResume.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The launching activity's intent supplies r, passed on as p_strRadius, and sec.
		final Intent intent = getActivity().getIntent();
		fragment = (DrivingModeFragment_Img) getFragmentManager()
				.findFragmentById(R.id.fragment_highway_service_img);

		r = intent.getStringExtra("r");// 缓冲半径
		// Seconds from the intent, default 50, turned into milliseconds: 50 gives 50000.
		sec = intent.getIntExtra("sec", 50) * 1000;

		// Two empty slots per list, indices 0 and 1, so handler can replace them with set(type,
		// …).
		serviceMsg.add(0, "");
		serviceMsg.add(1, "");
		serviceData.add(0, "");
		serviceData.add(1, "");
		addTv = (TextView) getView().findViewById(R.id.add);
		 mMapView = (MapView) getView().findViewById(R.id.bmapView);

		//地图比例尺去掉
		mMapView.showScaleControl(false);
		//地图下的缩放控件，有"+"和"-"按钮去掉
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// 隐藏指南针
		mUiSettings.setCompassEnabled(false);

		// A fixed start point for the position marker and the camera until the first fix with an
		// address arrives.
		LatLng point = new LatLng(38.024203, 113.538892);
		// 定位标记图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_marker);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		mMarkerLocation = (Marker) (mBaiduMap.addOverlay(option));

		// 去除百度地图标记
		for (int i = 0; i < mMapView.getChildCount(); i++) {
			final View logo = mMapView.getChildAt(i);
			if (logo instanceof ImageView) {
				logo.setVisibility(View.GONE);
			}
		}

		// Zoom level 12 around the start point; later fixes move the camera without changing the
		// zoom.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, 12);
		// 改变地图状态
		mBaiduMap.animateMapStatus(u);
		// 注册定位服务
		mLocationClient = new LocationClient(getActivity().getApplicationContext());
		LocationClientOption mOption = new LocationClientOption();
		mOption.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		mOption.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		mOption.setScanSpan(sec);// 设置发起定位请求的间隔
		mOption.setIsNeedAddress(true);// 设置需要地址信息
		mOption.setNeedDeviceDirect(true);// 设置需要设备方向结果
		mLocationClient.setLocOption(mOption);
		mLocationClient.registerLocationListener(myListener);// 注册监听函数

		// 初始化地图放大/缩小/定位按钮
		mZoomControlView = (ZoomControlImgView) getView().findViewById(R.id.ZoomControlImgView);
		mZoomControlView.setMapView(mMapView);
		mLocationControlView = (LocationControlImgView) getView().findViewById(R.id.LocationControlImgView);
		mTraficControlView = (TraficControlImgView) getView().findViewById(R.id.trafic);
		mTraficControlView.setMapView(mMapView);
		// Starts the client if onStop stopped it, then asks for an immediate fix, which runs the
		// listener and the requests like any other fix.
		mLocationControlView.setLocationClick(new LocationControlImgView.LocationClick() {
			@Override
			public void onclick(View v) {
				if (!mLocationClient.isStarted()) {
					mLocationClient.start();
				}
				mLocationClient.requestLocation();
			}
		});
		mTalkView = (TalkImgView) getView().findViewById(R.id.Talk);
		// Muting stops speech in progress at once; unmuting only allows speech from the next
		// round.
		mTalkView.setLayersClick(new LayersControlImgView.LayersClick() {
			@Override
			public void onclick(View v) {
				if (isTalk) {
					isTalk = false;
					TTS.getInstance(MApplication.getInstance()).stop();
					mTalkView.setImageDrawable(1);
				} else {
					mTalkView.setImageDrawable(0);
					isTalk = true;

				}
			}
		});

		// The lists are checked in a fixed order, and the first one holding the marker picks the
		// popup; a marker in none of them shows nothing. Returning true marks every click as
		// handled.
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onMarkerClick(Marker marker) {
				float scale;
				if (listSfz.contains(marker)) {// 收费站

					// A new window is built on each click. Its content is then replaced by the
					// layout inflated and filled below, so the layout inflated inside
					// iniMapPopupWindow is not shown.
					iniMapPopupWindow(R.layout.sfz_popupwindow);// 初始化弹出框
					// 获取弹出框布局
					View layout = LayoutInflater.from(
							getActivity().getApplicationContext()).inflate(
							R.layout.sfz_popupwindow, null);
					
					TextView tv_name = (TextView) layout.findViewById(R.id.name);
					TextView tv_state = (TextView) layout.findViewById(R.id.state);
					TextView tv_km = (TextView) layout.findViewById(R.id.km);
					TextView tv_des = (TextView) layout.findViewById(R.id.des);

					Bundle bd = new Bundle();
					// Extra info set in pt under the lower-case keys name, state, km and des.
					bd = marker.getExtraInfo();
					
					tv_name.setText(bd.getString("name"));
					tv_name.setTextColor(Color.BLACK);
					tv_state.setText(bd.getString("state"));
					tv_km.setText(bd.getString("km"));
					tv_des.setText(bd.getString("des"));


					// 设置pop的大小.相对画点的坐标进行转换
					scale = getActivity().getApplicationContext().getResources()
							.getDisplayMetrics().density;
					// Sizes are in dp, converted to pixels with rounding: at density 2.0, 220 dp
					// gives 440.5, cut to 440 px, and 250 dp gives 500 px.
					int w = (int) (220 * scale + 0.5f);
					int h = (int) (250 * scale + 0.5f);
					pwMapPopWindow.setWidth(w);
					pwMapPopWindow.setHeight(h);
					pwMapPopWindow.setContentView(layout);

					pwMapPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0,
							0);

				} else if (listFwq.contains(marker)) {// 服务区

					iniMapPopupWindow(R.layout.fwq_popupwindow);// 初始化弹出框
					// 获取弹出框布局
					View layout = LayoutInflater.from(
							getActivity().getApplicationContext()).inflate(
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
					// Keys match those pt stores for entries of non-zero reply types.
					bd = marker.getExtraInfo();
					tv_servicezonename.setText("名称:" + bd.getString("SERVICEZONENAME"));
					tv_currnetstate.setText("服务区状态:" + bd.getString("CURRNET_STATE"));
					tv_decstub.setText("桩号:" + bd.getString("DEC_STUB"));
					tv_roadsegmentname.setText("所属线路:" + bd.getString("ROADSEGMENTNAME"));
					tv_diningroomstate.setText("餐厅状态:" + bd.getString("DININGROOM_STATE"));
					tv_guestroomstate.setText("住宿状态:" + bd.getString("GUESTROOM_STATE"));
					tv_repairfactorystate.setText("修理厂状态:" + bd.getString("REPAIRFACTORY_STATE"));
					tv_gasstationstate.setText("加油站状态:" + bd.getString("GASSTATION_STATE"));


					// 设置pop的大小.相对画点的坐标进行转换
					scale = getActivity().getApplicationContext().getResources()
							.getDisplayMetrics().density;
					int w = (int) (220 * scale + 0.5f);
					int h = (int) (250 * scale + 0.5f);
					pwMapPopWindow.setWidth(w);
					pwMapPopWindow.setHeight(h);
					pwMapPopWindow.setContentView(layout);

					pwMapPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0,
							0);

				} else if (listJtsj.contains(marker)) {// 事故
					// Event popups use this layout; time1 shows START_TIME as stored by pt.
					iniMapPopupWindow(R.layout.jtsj_popupwindow);// 初始化弹出框
					// 获取弹出框布局
					View layout = LayoutInflater.from(
							getActivity().getApplicationContext()).inflate(
							R.layout.jtsj_popupwindow, null);
					
					TextView tv_decstub = (TextView) layout.findViewById(R.id.DEC_STUB);
					TextView tv_time1 = (TextView) layout.findViewById(R.id.ACCIDENT_time1);
					TextView tv_accidentdec = (TextView) layout.findViewById(R.id.ACCIDENT_DES);

					Bundle bd = new Bundle();
					bd = marker.getExtraInfo();
					tv_decstub.setText("桩号:" + bd.getString("DEC_STUB"));
					tv_time1.setText("事故发生时间:" + bd.getString("ACCIDENT_time1"));
					tv_accidentdec.setText("事故描述:" + bd.getString("ACCIDENT_DES"));

					pwMapPopWindow.setContentView(layout);

					// 设置pop的大小.相对画点的坐标进行转换
					scale = getActivity().getApplicationContext()
							.getResources().getDisplayMetrics().density;
					int w = (int) (220 * scale + 0.5f);
					pwMapPopWindow.setWidth(w);
					// Height equals width, giving a square popup.
					pwMapPopWindow.setHeight(w);
					pwMapPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0,
							0);

				} else if (listYdhx.contains(marker)) {// 异动
					// Slow-traffic markers, TYPE 5 or 6, share the event layout with shorter
					// labels.
					iniMapPopupWindow(R.layout.jtsj_popupwindow);// 初始化弹出框
					// 获取弹出框布局
					View layout = LayoutInflater.from(
							getActivity().getApplicationContext()).inflate(
							R.layout.jtsj_popupwindow, null);
					
					TextView tv_decstub = (TextView) layout.findViewById(R.id.DEC_STUB);
					TextView tv_time1 = (TextView) layout.findViewById(R.id.ACCIDENT_time1);
					TextView tv_accidentdec = (TextView) layout.findViewById(R.id.ACCIDENT_DES);
				

					Bundle bd = new Bundle();
					bd = marker.getExtraInfo();
					tv_decstub.setText("桩号:" + bd.getString("DEC_STUB"));
					tv_time1.setText("发生时间:" + bd.getString("ACCIDENT_time1"));
					tv_accidentdec.setText("描述:" + bd.getString("ACCIDENT_DES"));
					
					pwMapPopWindow.setContentView(layout);

					// 设置pop的大小.相对画点的坐标进行转换
					scale = getActivity().getApplicationContext()
							.getResources().getDisplayMetrics().density;
					int w = (int) (220 * scale + 0.5f);
					pwMapPopWindow.setWidth(w);
					pwMapPopWindow.setHeight(w);
					pwMapPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0,
							0);

				}else if (listYhsg.contains(marker)) {// 施工信息
					// Construction markers carry START_TIME and ACCIDENT_DEC under their own
					// names, not under the event keys.
					iniMapPopupWindow(R.layout.yhsg_popupwindow);// 初始化弹出框
					// 获取弹出框布局
					View layout = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.yhsg_popupwindow, null);
					TextView tv_decstub = (TextView) layout.findViewById(R.id.DEC_STUB);
					TextView tv_starttime = (TextView) layout.findViewById(R.id.START_TIME);
					TextView tv_accidentdec = (TextView) layout.findViewById(R.id.ACCIDENT_DEC);
					
					Bundle bd = new Bundle();
					bd = marker.getExtraInfo();
					tv_decstub.setText("桩号描述:" + bd.getString("DEC_STUB"));
					tv_starttime.setText("开始时间:" + bd.getString("START_TIME"));
					tv_accidentdec.setText("施工详情:" + bd.getString("ACCIDENT_DEC"));
					
					// 设置pop的大小.相对画点的坐标进行转换
					scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
					int w = (int) (220 * scale + 0.5f);
					int h = (int) (200 * scale + 0.5f);
					pwMapPopWindow.setWidth(w);
					pwMapPopWindow.setHeight(h);
					pwMapPopWindow.setContentView(layout);
					pwMapPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 0);
				}else if (listLksb.contains(marker)) {// 路况事件
					// A fresh list with one bean for this report replaces the previous report's
					// list before iniImagList builds the adapter on it.
					recordlist = new ArrayList<LksbListBean>();

					LksbListBean lksbListBea = new LksbListBean();
				
					iniMapPopupWindow(R.layout.lksb_popupwindow);// 初始化弹出框
					// 获取弹出框布局
					View layout = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.lksb_popupwindow, null);
					// The full-screen image lives in this popup layout, so iniImagList must run
					// after it is found and after recordlist is set.
					mFullImage = (PhotoView) layout.findViewById(R.id.fullScreenImage_lksb);
					pulltofreshlistview = (PullToRefreshListView) layout.findViewById(R.id.pullfreshlistview_traffic_message);
					iniImagList();

					TextView tv_name = (TextView) layout.findViewById(R.id.NAME);
					TextView tv_roadld = (TextView) layout.findViewById(R.id.ROAD_LD);
					TextView tv_issuetime = (TextView) layout.findViewById(R.id.ISSUE_TIME);
					TextView tv_content = (TextView) layout.findViewById(R.id.CONTENT);
					Bundle bd = new Bundle();
					bd = marker.getExtraInfo();
					
					tv_name.setText("名称:" + bd.getString("NAME"));
					tv_roadld.setText("路段:" + bd.getString("ROAD_LD"));
					tv_issuetime.setText("时间:" + bd.getString("ISSUE_TIME"));
					tv_content.setText(bd.getString("CONTENT"));

					// Image paths stored by drawLksb; the array exists even when the report has no
					// images, with length 0.
					String[] road_ArrayList = bd.getStringArray("imgs");//获取图片
					List<ImageList> roadList = new ArrayList<ImageList>();
					ImageList imageList;
					for (int i = 0; i < road_ArrayList.length; i++) {
						String FILE_PATH = road_ArrayList[i];
						imageList = new ImageList();
						imageList.setFILE_PATH(FILE_PATH);
						roadList.add(imageList);
					}
					lksbListBea.setRoadList(roadList);
					recordlist.add(lksbListBea);
					// The bean is added after the adapter was created, so the list is told to
					// refresh.
					adapter.notifyDataSetChanged();
					//根据图片的个数设置pop的大小.相对画点的坐标进行转换
					scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
					int w,h;

					// Size follows the image count: no images gives 220 by 200 dp, one or two give
					// 220 by 260, and three or more widen to 300 by 260.
					if (road_ArrayList.length==0){
						w = (int) (220 * scale + 0.5f);
						h = (int) (200 * scale + 0.5f);
					}else if (road_ArrayList.length==1||road_ArrayList.length==2){
						w = (int) (220 * scale + 0.5f);
						h = (int) (260 * scale + 0.5f);
					}else {
						w = (int) (300 * scale + 0.5f);
						h = (int) (260 * scale + 0.5f);
					}

					pwMapPopWindow.setWidth(w);
					pwMapPopWindow.setHeight(h);
					pwMapPopWindow.setContentView(layout);
					pwMapPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 0);

				}
				return true;

			}

		});

		// The zoom buttons are refreshed for the current level both during and after a map
		// gesture.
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

		// 刷新缩放控件状态
		refreshScaleAndZoomControl();

	}

	/**
	 * Replaces pwMapPopWindow with a new, non-focusable window using the given layout; callers
	 * then set its size and content and show it.
	 */
	private void iniMapPopupWindow(int resoutce) {
		 // 获取弹出框布局
		 View layout =
		 getActivity().getLayoutInflater().inflate(resoutce, null);
		 pwMapPopWindow = new PopupWindow(layout);
		 pwMapPopWindow.setFocusable(false);
		 // 动画效果
		 pwMapPopWindow.setAnimationStyle(R.style.AnimationPreview);
		 // 背景(点击弹出框region以外区域dismiss弹出框的前提)
		 pwMapPopWindow.setBackgroundDrawable(getResources().getDrawable(
		 R.drawable.bg_edit));
		 // 设置可以在弹出框region以外区域点击
		 pwMapPopWindow.setOutsideTouchable(true);

	}


	// 刷新控件可用状态
	private void refreshScaleAndZoomControl() {

		// The zoom level is rounded to the nearest integer, so 12.6 counts as 13.
		mZoomControlView.refreshZoomButtonStatus(Math.round(mBaiduMap
				.getMapStatus().zoom));
	}



	/**
	 * Draws road-condition markers from a type 15 reply. VD is taken as latitude and JD as
	 * longitude and used as map coordinates without the conversion pt applies. Any parse error
	 * ends the loop silently, keeping the markers added so far.
	 */
	private void drawLksb(JSONArray _json, int type) {
		try {
			JSONObject ptOj;
			int imgurl = R.drawable.lksb;// 显示图片
			// The markers of the previous reply make way for this one's.
			for (Marker marker : listLksb) {
				marker.remove();
			}
			listLksb.clear();
			for (int i = 0; i < _json.length(); i++) {
				ptOj = _json.getJSONObject(i);

				LatLng point = new LatLng(Double.valueOf(ptOj.getString("VD")
						.toString()), Double.valueOf(ptOj.getString("JD")
						.toString()));
				// 构建Marker图标

				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(imgurl);
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions().position(point).icon(
						bitmap);
				// 在地图上添加Marker，并显示
				Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
				// 添加扩展消息到 marker
				Bundle bundle = new Bundle();
				bundle.putString("NAME", ptOj.getString("NAME").toString());
				bundle.putString("ROAD_LD", ptOj.getString("ROAD_LD")
						.toString());
				bundle.putString("ISSUE_TIME", ptOj.getString("ISSUE_TIME")
						.toString());
				bundle.putString("CONTENT", ptOj.getString("CONTENT").toString());
				// roadList is a JSON array string; the FILE_PATH of each entry goes into the imgs
				// string array read by the marker click listener.
				String road_list=ptOj.getString("roadList").toString();
				JSONArray _jary = new JSONArray();
				JSONArray jsonArrayObject = new JSONArray(road_list);
				String[] road_ArrayList = new String[jsonArrayObject.length()];
				for(int j=0;j<jsonArrayObject.length();j++) {
					road_ArrayList[j]=jsonArrayObject.getJSONObject(j).getString("FILE_PATH").toString();
				}
				bundle.putStringArray("imgs",road_ArrayList);
				mMarker.setExtraInfo(bundle);

				listLksb.add(mMarker);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Wires the popup's full-screen image and list. mFullImage, pulltofreshlistview and recordlist
	 * must be set first by the click listener.
	 */
	private void iniImagList() {
		mFullImage.setMinimumScale(0.5f);
		mFullImage.setOnViewTapListener(mViewTap);
		mFullImageIn = AnimationUtils.loadAnimation(getActivity(),
				R.anim.full_image_in);
		mFullImageOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.full_image_out);
		mFullImageIn.setAnimationListener(mAnimationListener);
		mFullImageOut.setAnimationListener(mAnimationListener);

		bitmapUtils = new BitmapUtils(getActivity());
		mListView = pulltofreshlistview.getRefreshableView();
		adapter = new LksbAdapter(getActivity(), bitmapUtils, recordlist);
		// Image loading pauses during a fling but not during a plain scroll, as set by the two
		// flags.
		mListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				false, true));
		mListView.setAdapter(adapter);
		adapter.setCallback(mAdapterCallback);
	}
	/**
	 * Ignored while a fade runs; otherwise the image is made visible first so the fade-in can be
	 * seen.
	 */
	private void showFullImage() {
		if (isInAnimation) {
			return;
		}

		mFullImage.setVisibility(View.VISIBLE);
		mFullImage.startAnimation(mFullImageIn);
	}

	/**
	 * Ignored while a fade runs; the view becomes GONE in the animation listener once the fade-out
	 * ends.
	 */
	private void hideFullImage() {
		if (isInAnimation) {
			return;
		}

		mFullImage.startAnimation(mFullImageOut);
	}

	/**
	 * INVISIBLE counts as shown; only GONE returns false.
	 */
	private boolean isShowFullImage() {
		return mFullImage.getVisibility() == View.GONE ? false : true;
	}

	/**
	 * Replaces one group's markers with those in the reply and, on every second counted reply,
	 * speaks the gathered texts. Type 0 clears event, construction, slow-traffic and toll markers;
	 * any other type clears service-area markers. A JSONException from pt stops drawing and
	 * reaches handler's inner catch.
	 */
	@SuppressLint("NewApi")
	private void drawPt(JSONArray _json, int type) throws JSONException {

		// 清除上一批数据标点
		if (type == 0)
			removeAcc();
		else
			removeService();
		JSONObject oj = new JSONObject();
		int total = _json.length();
		for (int i = 0; i < total; i++) {
			oj = _json.getJSONObject(i);
			pt(type, oj);
		}
		// Speech needs the talk button on, the latest reply non-empty and at least one gathered
		// text. stop() cuts any earlier speech before the batch with the closing reminder starts.
		if (num % 2 == 0) {
			if (isTalk && hasNews && !talkStrs.isEmpty()) {
				TTS.getInstance(MApplication.getInstance()).stop();
				talkStrs.add("请司机朋友们谨慎驾驶");
				TTS.getInstance(MApplication.getInstance()).batchSpeak(talkStrs);
			}
			num = 0;
		}

	}

	/**
	 * Draws one entry. Y is latitude and X longitude, converted from COMMON coordinates to the
	 * map's own before the marker is placed. Each marker's extra info holds the fields its popup
	 * reads, and every drawn entry adds one text to talkStrs.
	 */
	@SuppressLint("NewApi")
	private void pt(int type, JSONObject oj) throws NumberFormatException,
			JSONException {

		if (type == 0) {
			// The id is appended before the coordinate check. Entries at -1,-1 or with X or Y empty
			// are not drawn, but their ids are still sent in p_strIDs. Every id ends with a comma,
			// and do_post strips the last one.
			ids_acc = ids_acc + oj.getString("DETAIL_ID").toString() + ",";
			if ((oj.getString("Y").toString().equals("-1")
					&& oj.getString("X").toString().equals("-1"))
					|| oj.getString("Y").toString().isEmpty()
					|| oj.getString("X").toString().isEmpty()) {
				return;
			}
			String _type = oj.getString("TYPE").toString();
			// In a type 0 reply, TYPE 1, 2, 5 and 6 are events; any other TYPE is a toll-station
			// entry.
			if (_type.equals("1") || _type.equals("2") || _type.equals("5")
					|| _type.equals("6")) {
				LatLng point = new LatLng(Double.valueOf(oj.getString("Y")
						.toString()), Double.valueOf(oj.getString("X")
						.toString()));
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordType.COMMON);
				// sourceLatLng待转换坐标
				converter.coord(point);
				LatLng desLatLng = converter.convert();

				// 构建Marker图标
				if (_type.equals("1")) {// 事故
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.ic_sm_event);
					// 构建MarkerOption，用于在地图上添加Marker
					OverlayOptions option = new MarkerOptions().position(
							desLatLng).icon(bitmap);
					// 在地图上添加Marker，并显示
					Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
					// 添加扩展消息到 marker
					Bundle bundle = new Bundle();
					bundle.putString("DEC_STUB", oj.getString("DEC_STUB")
							.toString());
					bundle.putString("ACCIDENT_time1", oj.getString("START_TIME").toString());
					bundle.putString("ACCIDENT_time2", oj.getString("END_TIME").toString());
					bundle.putString("ACCIDENT_DES", oj.getString("ACCIDENT_DEC")
							.toString());
					talkStrs.add(oj.getString("ACCIDENT_DEC").toString());
					mMarker.setExtraInfo(bundle);

					listJtsj.add(mMarker);

				} else if (_type.equals("6") || _type.equals("5")) {// 异动红叉

					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.slow);
					// 构建MarkerOption，用于在地图上添加Marker
					OverlayOptions option = new MarkerOptions().position(
							desLatLng).icon(bitmap);
					// 在地图上添加Marker，并显示
					Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
					// 添加扩展消息到 marker
					Bundle bundle = new Bundle();
					bundle.putString("DEC_STUB", oj.getString("DEC_STUB")
							.toString());
					bundle.putString("ACCIDENT_time1", oj.getString("START_TIME").toString());
					bundle.putString("ACCIDENT_time2", oj.getString("END_TIME").toString());
					bundle.putString("ACCIDENT_DES", oj.getString("ACCIDENT_DEC")
							.toString());
					talkStrs.add(oj.getString("ACCIDENT_DEC").toString());
					mMarker.setExtraInfo(bundle);

					listYdhx.add(mMarker);
				} else if (_type.equals("2")) {// 施工

					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.ic_sm_center);
					// 构建MarkerOption，用于在地图上添加Marker
					OverlayOptions option = new MarkerOptions().position(
							desLatLng).icon(bitmap);
					// 在地图上添加Marker，并显示
					Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
					// 添加扩展消息到 marker
					Bundle bundle = new Bundle();
					bundle.putString("DEC_STUB", oj.getString("DEC_STUB")
							.toString());
					bundle.putString("START_TIME", oj.getString("START_TIME").toString());
					bundle.putString("ACCIDENT_DEC", oj.getString("ACCIDENT_DEC")
							.toString());
					mMarker.setExtraInfo(bundle);
					talkStrs.add(oj.getString("ACCIDENT_DEC").toString());
					listYhsg.add(mMarker);
				}
			} else {
				LatLng point = new LatLng(Double.valueOf(oj.getString("Y")
						.toString()), Double.valueOf(oj.getString("X")
						.toString()));
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordType.COMMON);
				// sourceLatLng待转换坐标
				converter.coord(point);
				LatLng desLatLng = converter.convert();

				// 构建Marker图标
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.ic_sm_toll);
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions().position(desLatLng)
						.icon(bitmap);
				// 在地图上添加Marker，并显示
				Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
				// 添加扩展消息到 marker
				Bundle bundle = new Bundle();
				bundle.putString("DETAIL_ID", oj.getString("DETAIL_ID")
						.toString());
				bundle.putString("name", oj.getString("TOLLNAME").toString());
				bundle.putString("state", oj.getString("DIRECTION").toString());
				bundle.putString("km", oj.getString("DEC_STUB").toString());
				bundle.putString("des", oj.getString("ACCIDENT_DEC").toString());
				mMarker.setExtraInfo(bundle);
				talkStrs.add(oj.getString("ACCIDENT_DEC").toString());
				listSfz.add(mMarker);

			}

		} else {
			// Any non-zero type is a service-area entry. Its id goes to ids_server before the
			// coordinate check, and only an empty X or Y skips drawing; there is no -1 test here.
			ids_server = ids_server + oj.getString("DETAIL_ID").toString()
					+ ",";
			if (oj.getString("Y").toString().isEmpty()
					|| oj.getString("X").toString().isEmpty()) {
				return;
			}
			LatLng point = new LatLng(Double.valueOf(oj.getString("Y")
					.toString()), Double.valueOf(oj.getString("X").toString()));
			CoordinateConverter converter = new CoordinateConverter();
			converter.from(CoordType.COMMON);
			// sourceLatLng待转换坐标
			converter.coord(point);
			LatLng desLatLng = converter.convert();

			// 构建Marker图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.ic_sm_service);
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions().position(desLatLng)
					.icon(bitmap);
			// 在地图上添加Marker，并显示
			Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
			// 添加扩展消息到 marker
			Bundle bundle = new Bundle();
			bundle.putString("SERVERID", oj.getString("SERVERID").toString());
			bundle.putString("SERVICEZONENAME", oj.getString("SERVICEZONENAME").toString());
			bundle.putString("CURRNET_STATE", oj.getString("CURRNET_STATE").toString());
			bundle.putString("DEC_STUB", oj.getString("DEC_STUB").toString());
			bundle.putString("ROADSEGMENTNAME", oj.getString("ROADSEGMENTNAME").toString());
			bundle.putString("DININGROOM_STATE", oj.getString("DININGROOM_STATE").toString());
			bundle.putString("GUESTROOM_STATE", oj.getString("GUESTROOM_STATE").toString());
			bundle.putString("REPAIRFACTORY_STATE", oj.getString("REPAIRFACTORY_STATE").toString());
			bundle.putString("GASSTATION_STATE", oj.getString("GASSTATION_STATE").toString());

			mMarker.setExtraInfo(bundle);

			// Speech for service areas uses Desc, not ACCIDENT_DEC.
			talkStrs.add(oj.getString("Desc").toString());
			listFwq.add(mMarker);

		}

	}

	/**
	 * Removes the markers of the four type 0 lists from the map; an exception from any removal
	 * silently ends the remaining removals.
	 */
	private void removeAcc() {
		try {
			for (Marker marker : listJtsj) {
				marker.remove();
			}
			for (Marker marker : listYhsg) {
				marker.remove();
			}
			for (Marker marker : listYdhx) {
				marker.remove();
			}
			for (Marker marker : listSfz) {
				marker.remove();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Removes service-area markers from the map; unlike removeAcc, it has no catch.
	 */
	private void removeService() {
		for (Marker marker : listFwq) {
			marker.remove();
		}

	}

	/**
	 * Shows a long toast with a fixed text.
	 */
	public void test_map() {
		Toast.makeText(getActivity(), "testtest_map", Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds and sends one SOAP 1.0 request and returns the reply as a string, or an empty string
	 * if the call throws or returns nothing. Type 15 asks a separate service for a fixed page.
	 * Every other type sends location, speed, direction, radius, that type's Key and the drawn
	 * ids.
	 */
	private String do_post(String methodName, int _type) {

		String id = "";
		SoapObject request;
		String serviceUrl;


		if (_type == 0) {
			// Drops the trailing comma: 12,34, becomes 12,34, and an empty list stays empty.
			if (ids_acc.length() > 1) {
				id = ids_acc.substring(0, ids_acc.length() - 1);
			}
			serviceUrl = "http://203.0.113.10:8001/gsapp/services/RoadServices?wsdl";
			request = new SoapObject("http://comm.app.example", // WSDL文档中targetNameSpace的值
					methodName);
			request.addProperty("p_strDirect", this.p_strDirect);// 设置调用方法的参数值，如果没有参数，可以省略
			request.addProperty("p_strSpeed", this.p_strSpeed);// 设置调用方法的参数值，如果没有参数，可以省略
			request.addProperty("p_strIDs", id);// 设置调用方法的参数值，如果没有参数，可以省略

			
			// Sends back the Key from the last non-empty reply of this type, or an empty string
			// before the first.
			request.addProperty("p_strKey", serviceMsg.get(_type));// 设置调用方法的参数值，如果没有参数，可以省略
			request.addProperty("p_strRadius", this.r);
			request.addProperty("p_strX", "" + this.dLon);
			request.addProperty("p_strY", "" + this.dLat);
		}else if (_type == 15) {
			serviceUrl = "http://203.0.113.10:7005/gsapp/services/GsServices?wsdl";
			request = new SoapObject("http://comm.app.example", // WSDL文档中targetNameSpace的值
					methodName);
			// Starts at record 1 and asks for 5 records, with bzw fixed to 1.
			request.addProperty("_IN_iStartNum", 1);
			request.addProperty("_IN_iLength", 5);
			request.addProperty("bzw", "1");
		}
		else {

			if (ids_server.length() > 1) {
				id = ids_server.substring(0, ids_server.length() - 1);
			}

			serviceUrl = "http://203.0.113.10:8001/gsapp/services/RoadServices?wsdl";
			request = new SoapObject("http://comm.app.example", // WSDL文档中targetNameSpace的值
					methodName);
			request.addProperty("p_strDirect", this.p_strDirect);// 设置调用方法的参数值，如果没有参数，可以省略
			request.addProperty("p_strSpeed", this.p_strSpeed);// 设置调用方法的参数值，如果没有参数，可以省略
			request.addProperty("p_strIDs", id);// 设置调用方法的参数值，如果没有参数，可以省略
			request.addProperty("p_strKey", serviceMsg.get(_type));// 设置调用方法的参数值，如果没有参数，可以省略
			request.addProperty("p_strRadius", this.r);
			request.addProperty("p_strX", "" + this.dLon);
			request.addProperty("p_strY", "" + this.dLat);
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.setOutputSoapObject(request);
		HttpTransportSE ht = new HttpTransportSE(serviceUrl);

		try {

			ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
			// Asks the server to close the connection after the reply.
			headerPropertyArrayList.add(new HeaderProperty("Connection","close"));


			// Passes a null SOAP action; the call blocks this worker thread until the reply
			// arrives or an error occurs.
			ht.call(null, envelope,headerPropertyArrayList);// 调用WebService

			if (envelope.getResponse() != null)
			{
				// The reply is cast to a primitive, so a structured reply would throw
				// ClassCastException and yield an empty string.
				SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
				String s = result.toString();
				Log.e("bbb", s);
				return s;

			}

		} catch (Exception e) {
			return "";
		}
		return "";
	}

	@Override
	public void onDestroy() {
		// Stops speech and releases the map view before the fragment is torn down.
		TTS.getInstance(MApplication.getInstance()).stop();
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		// Restarts location updates each time the fragment resumes, pairing with the stop in
		// onStop.
		mLocationClient.start();
		super.onResume();
	}

	@Override
	public void onStop() {
		TTS.getInstance(MApplication.getInstance()).stop();
		// 停止定位
		mLocationClient.stop();
		super.onStop();
	}

	/**
	 * Runs for each fix. The fields are updated even when the address is missing, but only a fix
	 * with an address moves the marker and starts requests.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null) {
				street = location.getStreet();// 获取道路
				dLon = location.getLongitude();
				dLat = location.getLatitude();
				p_strSpeed = location.getSpeed() + "";
				p_strDirect = location.getDirection() + "";
				addTv.setText(location.getAddrStr() + "(" + location.getSpeed()
						+ ")");

				Log.d(TAG, "addr============================="+ location.getAddrStr());
				// A missing address asks for another fix right away instead of starting requests.
				if (location.getAddrStr() == null) {// 地址为空时重新请求定位
					mLocationClient.requestLocation();
				} else {
					// 设置标记坐标
					LatLng point = new LatLng(location.getLatitude(),
							location.getLongitude());
					fragment.test_img(dLat, dLon, street);
					try {
						mMarkerLocation.setPosition(point);
					} catch (Exception e) {
					}

					Log.d(TAG, "onReceiveLocation will start WebServiceHandlers ");
					// A new list rather than clear(), so this round's texts start empty before the
					// workers' replies arrive.
					talkStrs = new ArrayList<String>();
					// Three independent threads, one per reply type; their replies reach handler
					// in whatever order they finish.
					Thread accessWebServiceThread1 = new Thread(
							new WebServiceHandler("GetNearByServiceForSpeech", 1));
					accessWebServiceThread1.start();

					Thread accessWebServiceThread = new Thread(
							new WebServiceHandler("GetNearByConditionsForSpeech", 0));
					accessWebServiceThread.start();

					Thread lksbWebServiceThread = new Thread(
							new WebServiceHandler("road_list", 15));
					lksbWebServiceThread.start();

					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(point);
					// 改变地图状态
					mBaiduMap.animateMapStatus(u, 1000);

				}
			}
		}

	}

	/**
	 * One request per instance: runs do_post on its own thread and posts the reply string and type
	 * to handler.
	 */
	class WebServiceHandler implements Runnable {

		private String methodName = "";
		private int imgType = 0;// 附近状态:0, 服务区 : 1，路况记录:15

		public WebServiceHandler(String _name, int _type) {
			this.methodName = _name;
			this.imgType = _type;
		}

		public void run() {
			Log.d(TAG, "WebServiceHandler run start");
			// Looper.prepare() has to come before Looper.loop(). The looper is quit first, so loop()
			// returns and each worker thread ends after it posts its result.
			Looper.prepare();
			String result = do_post(methodName, imgType);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			bundle.putInt("type", imgType);
			message.what = ANDROID_ACCESS_CXF_WEBSERVICES;
			message.obj = "zxn";
			message.setData(bundle);
			Log.d(TAG, "WebServiceHandler run will send message");
			handler.sendMessage(message);

			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Public entry points that forward to the zoom control view.
	 */
	public void ZoomOut() {
		mZoomControlView.ZoomOut();
	}


	public void ZoomIn() {
		mZoomControlView.ZoomIn();
	}



}
