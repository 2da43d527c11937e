/*
 * Shows highway data on a Baidu map, with one marker list per category: traffic events, slow
 * traffic, maintenance works, toll stations, service zones and road-condition reports. Each fetch
 * runs on a worker thread in WebServiceHandler, which calls a SOAP method through do_post and
 * posts the raw reply with an integer type code to handler on the main thread. handler parses the
 * JSON and sends it through the draw methods down to pt or pt1. A null sRoadSegmentId selects
 * queries around the fix in dLat and dLon; otherwise queries cover the segment picked in the right
 * menu. Toll and service-zone lists fetched at start are cached in serviceData and matched when
 * facility markers are built.
 */
package com.lanrovio.highway.wuhe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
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
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.highway.MApplication;
import com.lanrovio.highway.R;
import com.lanrovio.highway.SearchPOI;
import com.lanrovio.highway.activity.RoadListActivity;
import com.lanrovio.highway.adapter.LksbAdapter;
import com.lanrovio.highway.bean.ImageList;
import com.lanrovio.highway.bean.LksbListBean;
import com.lanrovio.highway.wuhe.imageView.RoundImageView;
import com.lanrovio.highway.wuhe.mappopwindow.MapPopWindowFactory;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import uk.co.senab.photoview.PhotoViewAttacher;

public class RoadUpdteActivity extends SlidingFragmentActivity implements MenuRightFragment.LocationClick{
	
	private Double dLon; //经度
	private Double dLat; //纬度
	BitmapUtils bitmapUtils;
	private RoundImageView imgjtsj;
	private ProgressBar jtsjBar;
	private RoundImageView imgyhsg;
	private ProgressBar yhsgBar;
	private RoundImageView imgsfz;
	private ProgressBar sfzBar;
	private RoundImageView imgfwq;
	private ProgressBar fwqBar;
	/**
	 * Reply caches indexed by type code. onCreate pads both lists to four entries (0 to 3) so that
	 * set() works at those indices. handler stores a reply's Key in serviceMsg and its msList JSON
	 * text in serviceData. Entry 2 (tolls) and entry 3 (service zones) are searched by pt1 and pt
	 * when facility markers are placed, and an entry is redrawn when a reply carries ReturnMSG N.
	 */
	private ArrayList<String> serviceMsg= new ArrayList<String>(); //标志
	private ArrayList<String> serviceData= new ArrayList<String>(); //数据

	// 判断是否是首次启动
	private boolean isFirst = true;
	// 电源管理器
	PowerManager powerManager = null;
	/**
	 * Screen-on wake lock, acquired in onResume and released in onPause. The two calls must stay
	 * paired because the lock counts acquisitions.
	 */
	PowerManager.WakeLock wakeLock = null;
	private MapView mMapView = null;
	/**
	 * Last position where a data marker was placed, already converted to map coordinates. Every
	 * draw method overwrites it for each marker, and handler pans here through changeMapCenter
	 * after most replies, so the map ends on the last marker drawn.
	 */
	private LatLng mapCenter = new LatLng(38.024203, 113.538892); // 石家庄 北纬38.024203
															// 东经113.538892

	// 定位图标
	private OverlayOptions mMarkerLocation;
	/**
	 * The single current-position marker added in onCreate. MyLocationListener moves it to each
	 * fix that has an address.
	 */
	private Marker mMarkerLocation1;
	private BaiduMap mBaiduMap;

	// 定位相关
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	// UI相关
	private UiSettings mUiSettings;

	/**
	 * Whether each layer (events, maintenance, tolls, service zones) counts as shown. The
	 * layer-popup listeners read these flags to choose between removing markers and fetching
	 * again. They set a flag true as soon as a fetch starts, before its reply arrives.
	 */
	private boolean jtsj=false,yhsg=false,sfz=false,fwq=false;
	// 缩放按钮的控制器
	private ZoomControlImgView mZoomControlView;
	// 定位控制器
	private LocationControlImgView mLocationControlView;
	// 路况
	private TraficControlImgView mTraficControlView;
	// 导航
	private NavigationControlImgView mNavigationControlView;
	// 图层
	private LayersControlImgView mLayersControlView;

	// 当前选择的路段ID，为null时按当前位置查询周边
	private String sRoadSegmentId="";
	/**
	 * Markers per category. The marker-click listener finds a tapped marker's category by checking
	 * which list contains it, and the layer toggles and removeMarker take markers off the map
	 * through these lists. listYdhx holds slow-traffic markers and listLksb holds road-condition
	 * reports.
	 */
	private ArrayList<Marker> listJtsj=new ArrayList<Marker>();
	private ArrayList<Marker> listYhsg=new ArrayList<Marker>();
	private ArrayList<Marker> listSfz=new ArrayList<Marker>();
	private ArrayList<Marker> listFwq=new ArrayList<Marker>();
	private ArrayList<Marker> listYdhx=new ArrayList<Marker>();
	private ArrayList<Marker> listLksb=new ArrayList<Marker>();
	private ReportListView mReportListView;
	//定义一个标志
	private int ANDROID_ACCESS_CXF_WEBSERVICES = 0x001;

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch the map and views. Only the bundle entries "result", "type" and "type1" are
	 * read. A JSONException anywhere stops the rest of the parse silently and falls through to the
	 * recenter at the end.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler= new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// Raw service text. An empty string, from a failed call or a call that run() skipped,
			// makes each JSON constructor below throw.
			String result=msg.getData().getString("result");
			int type=msg.getData().getInt("type");
			JSONObject json= new JSONObject();
			try {
				// Road-condition reports: the reply is an object whose m_GSLK field holds the
				// report array. This branch has no return, so the reply then passes on through the
				// later parsing.
				if(type==15){
					JSONArray jsonArrayObject_lksb = new JSONArray();
					JSONObject jsonObject_lksb = new JSONObject(result);
					Log.e("lll", result);
					jsonArrayObject_lksb=new JSONArray(jsonObject_lksb.getString("m_GSLK").toString());
					drawLksb(jsonArrayObject_lksb,type);
				}

				// 事故数据处理
				if(type==7){
					// Sub-code set by the three-argument WebServiceHandler. It is 0 for the
					// combined nearby query from geteventdata, 4 for events and 5 for maintenance
					// when those layers are turned back on in nearby mode.
					int type1= msg.getData().getInt("type1");
					if(type1==0){
						JSONArray _json = new JSONArray();
						_json=new JSONArray(result);
						// drawPt with type 7 sorts each entry by its TYPE field into events,
						// maintenance or slow traffic. changeImg(7) then restores both the event
						// and the maintenance icons.
						drawPt(_json, type);
						changeImg(type);
					}else{
						
						if(type1==4){
							imgjtsj.setVisibility(View.VISIBLE);
					        jtsjBar.setVisibility(View.INVISIBLE);
					        imgjtsj.setImageDrawable(getResources().getDrawable(R.drawable.btn_event_p2));
					        JSONArray _json = new JSONArray();
							_json=new JSONArray(result);				
							// drawPt_near places markers only while sRoadSegmentId is null. type1
							// chooses the target list and the bundle keys.
							drawPt_near(_json, type1);
							
						}else if(type1==5){
							imgyhsg.setVisibility(View.VISIBLE);
							yhsgBar.setVisibility(View.INVISIBLE);
							imgyhsg.setImageDrawable(getResources().getDrawable(R.drawable.btn_map_park_p2));
							JSONArray _json = new JSONArray();
							_json=new JSONArray(result);				
							drawPt_near(_json, type1);
						}
							
					}
					// Nearby replies return before changeMapCenter, so the map is not moved to
					// them.
					return;
				}
				// Nearby tolls (8) and service zones (9): each array entry is a facility handled
				// by pt1. The icon and spinner are restored only in nearby mode; in segment mode
				// an 8 or 9 reply only draws.
				if (type==8 || type==9){
					JSONArray _json = new JSONArray();
					_json=new JSONArray(result);
					drawPt1(_json, type);
					if(sRoadSegmentId==null){
						if(type==8){
							imgsfz.setVisibility(View.VISIBLE);
							sfzBar.setVisibility(View.INVISIBLE);
							imgsfz.setImageDrawable(getResources().getDrawable(R.drawable.btn_map_team_p2));
						}
						if(type==9){
							imgfwq.setVisibility(View.VISIBLE);
							fwqBar.setVisibility(View.INVISIBLE);
							imgfwq.setImageDrawable(getResources().getDrawable(R.drawable.btn_pay_f2));
						}
						
					}
					return;
				}
				// Only codes 0 to 5 and 15 get here. changeImg turns the matching layer icon back
				// on from its spinner before the parse, so a failed parse still ends the loading
				// state.
				changeImg(type);
				// Segment events arrive as a bare array, drawn by drawYdhx, which keeps only
				// entries of sRoadSegmentId.
				if(type==0){
					JSONArray jsonArrayObject = new JSONArray();
					jsonArrayObject=new JSONArray(result);
					drawYdhx(jsonArrayObject, type);
					return;
				}
				json=new JSONObject(result);
				// ReturnMSG为N时使用已缓存的数据
				if(json.has("ReturnMSG") && json.getString("ReturnMSG").toString().equals("N")){
					// The reply says the stored copy is current, so the array last cached for this
					// type is redrawn instead.
					JSONArray jsonArrayObject = new JSONArray();
					jsonArrayObject=new JSONArray(serviceData.get(type));
					drawPt(jsonArrayObject, type);
					
				}else{
					JSONArray jsonArrayObject = new JSONArray();
					// GetRoadByID replies, where code 4 means service zones and code 5 means
					// tolls. m_arrSonRoads is the text "null" when the segment has no sub-roads;
					// the facilities are then drawn directly through pt1. Otherwise each sub-road
					// goes through pt, which walks that sub-road's own m_arrFacilities.
					if(type==4||type==5){
						if(json.getString("m_arrSonRoads").toString().equals("null")){
							jsonArrayObject=new JSONArray(json.getString("m_arrFacilities").toString());
						    drawPt1(jsonArrayObject, type);
						}else{
							jsonArrayObject=new JSONArray(json.getString("m_arrSonRoads").toString());
						    drawPt(jsonArrayObject, type);
						}
					    
					}else if(type==1){
						serviceMsg.set(type, json.getString("Key").toString());
						serviceData.set(type, json.getString("msList").toString());
						jsonArrayObject= new JSONArray();
						jsonArrayObject=new JSONArray(json.getString("msList").toString());
						drawPt(jsonArrayObject, type);
						
					}else{
						serviceMsg.set(type, json.getString("Key").toString());
						serviceData.set(type, json.getString("msList").toString());
					}

				}
			} catch (JSONException e) {
			}
			// Pans to mapCenter at zoom 12. This also runs after a parse failure, in which case
			// the previous centre is reused.
			changeMapCenter(mapCenter);
		}
	};

	
	private PopupWindow pwMyPopWindow;
	private PopupWindow pwMapPopWindow;

	int _IN_iCount=1;
	/**
	 * Single-entry data source for the report popup's image list. It is rebuilt on each
	 * report-marker tap before iniImagList binds a new adapter to it.
	 */
	List<LksbListBean> recordlist;
	PullToRefreshListView pulltofreshlistview;
	private PhotoView mFullImage;
	private LksbAdapter adapter;
	private ListView mListView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The four empty entries make indices 0 to 3 valid for the set() calls in handler.
		serviceMsg.add(0, "");
		serviceMsg.add(1, "");
		serviceMsg.add(2, "");
		serviceMsg.add(3, "");
		serviceData.add(0, "");
		serviceData.add(1, "");
		serviceData.add(2, "");
		serviceData.add(3, "");
		// Starts the toll, service-zone and report fetches before the layout exists. Their replies
		// are handled on the main thread only after onCreate returns, and by then iniPopupWindow
		// has created the layer icons that changeImg touches. Each request passes a nonzero third
		// argument, so run() calls the service in either mode.
		inidata1();
		// 在初始化前执行
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_roadadte);
		// Null when the starting intent has no road_id extra, which selects nearby mode. In either
		// mode the first location fix triggers geteventdata.
		sRoadSegmentId=this.getIntent().getStringExtra("road_id");
		initRightMenu();
		// 防止休眠的功能
		powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		// 关闭比例尺
		mMapView.showScaleControl(false);
		// 关闭缩放按钮
		mMapView.showZoomControls(false);
		// 获取地图
		mBaiduMap = mMapView.getMap();

		// UI控制器
		mUiSettings = mBaiduMap.getUiSettings();
		// 关闭指南针
		mUiSettings.setCompassEnabled(false);

		// 构建定位图标
		LatLng point = new LatLng(38.024203, 113.538892);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(
				bitmap);
		mMarkerLocation = option;

		// Keeps the Marker so that MyLocationListener can move it later.
		mMarkerLocation1 = (Marker) mBaiduMap.addOverlay(mMarkerLocation);

		// 隐藏掉百度自带LOGO
		for (int i = 0; i < mMapView.getChildCount(); i++) {
			View logo = mMapView.getChildAt(i);
			if (logo instanceof ImageView) {
				logo.setVisibility(View.GONE);
			}
		}

		// The map starts at zoom 12 on the default position until a fix arrives.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, 12);
		mBaiduMap.animateMapStatus(u);

		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		/**
		 * LocationMode.Battery_Saving : 低功耗模式 LocationMode.Device_Sensors :
		 * 仅使用设备 LocationMode.Hight_Accuracy : 高精度模式
		 */
		LocationClientOption mOption = new LocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mOption.setCoorType("bd09ll");// 设置返回值的坐标类型。
		mOption.setScanSpan(10);// 设置发起定位请求的间隔时间
		mOption.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mOption.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
		mLocationClient.setLocOption(mOption);
		// 注册监听
		mLocationClient.registerLocationListener(myListener);
		// 开始定位
		mLocationClient.start();

		// 获取缩放控制器
		mZoomControlView = (ZoomControlImgView) findViewById(R.id.ZoomControlImgView);
		mZoomControlView.setMapView(mMapView);
		// 获取定位控制器
		mLocationControlView = (LocationControlImgView) findViewById(R.id.LocationControlImgView);
		mTraficControlView = (TraficControlImgView) findViewById(R.id.trafic);
		// 设置视图控制器
		mTraficControlView.setMapView(mMapView);

		// The location button switches to nearby mode. It restarts the client if onStop stopped
		// it, asks for a fresh fix, clears sRoadSegmentId and reloads nearby data. geteventdata
		// uses the dLat and dLon held now; the requested fix arrives later through
		// MyLocationListener.
		mLocationControlView.setLocationClick(new LocationControlImgView.LocationClick() {
			@Override
			public void onclick(View v) {
				if (!mLocationClient.isStarted()) {
					mLocationClient.start();
				}
				mLocationClient.requestLocation();
				sRoadSegmentId=null;
				geteventdata();
			}
		});
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onMarkerClick(final Marker marker) {
				// type stays null for the two categories handled inline below (maintenance and
				// reports), so only the other four go through MapPopWindowFactory.
				MapPopWindowFactory.Type type = null;
				Map<String, Object> datas = new HashMap<String, Object>();
				// Before this screen's first location fix, the app's last known position is the start.
				datas.put("_DATAS_KEY_START_POINT", dLat == null ? MApplication.USER_LOCATION
						: new LatLng(dLat, dLon));
				// Lists are checked in the order tolls, service zones, events, slow traffic,
				// maintenance, reports. This order decides the category for a marker found in more
				// than one list.
				if (listSfz.contains(marker)) {
					type = MapPopWindowFactory.Type.Sfz;
				} else if (listFwq.contains(marker)) {
					type = MapPopWindowFactory.Type.Fwq;
				} else if (listJtsj.contains(marker)) {
					type = MapPopWindowFactory.Type.Jtsj;
				} else if (listYdhx.contains(marker)) {
					type = MapPopWindowFactory.Type.Ydhx;
				} else if(listYhsg.contains(marker)){
					// iniMapPopupWindow builds a fresh pwMapPopWindow with its style and
					// background. Its content is then replaced by the separately inflated layout
					// that is filled below.
					RoadUpdteActivity.this.iniMapPopupWindow(R.layout.yhsg_popupwindow);
					View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.yhsg_popupwindow, null);
					TextView tv_decstub = (TextView) layout.findViewById(R.id.DEC_STUB);
					TextView tv_starttime=(TextView) layout.findViewById(R.id.START_TIME);
					TextView tv_accidentdec=(TextView) layout.findViewById(R.id.ACCIDENT_DEC);
					Bundle bd=new Bundle();
					bd=marker.getExtraInfo();
					tv_decstub.setText("桩号描述:"+bd.getString("DEC_STUB"));
					tv_starttime.setText("开始时间:"+bd.getString("START_TIME"));
					tv_accidentdec.setText("施工详情:"+bd.getString("ACCIDENT_DEC"));
					// Converts dp to px with rounding. At density 2.0, 220 dp becomes (int)(440 +
					// 0.5) = 440 px and 200 dp becomes 400 px.
					float scale = getApplicationContext().getResources().getDisplayMetrics().density;
					int pxWidth=(int)(220 * scale + 0.5f);
					int pxHeight=(int)(200 * scale + 0.5f);
					pwMapPopWindow.setWidth(pxWidth);
					pwMapPopWindow.setHeight(pxHeight);

					pwMapPopWindow.setContentView(layout);
			        pwMapPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 0);

				} else if(listLksb.contains(marker)){
					// Fresh one-element data source, created before iniImagList so that the new
					// adapter wraps this list. The bean is filled below and notifyDataSetChanged
					// then shows it.
					recordlist=new ArrayList<LksbListBean>();
					LksbListBean lksbListBea=new LksbListBean();
					RoadUpdteActivity.this.iniMapPopupWindow(R.layout.lksb_popupwindow);
					View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.lksb_popupwindow, null);

					mFullImage= (PhotoView) layout.findViewById(R.id.fullScreenImage_lksb);
					pulltofreshlistview = (PullToRefreshListView) layout.findViewById(R.id.pullfreshlistview_traffic_message);
					// Must follow the two findViewById calls above, because it configures
					// mFullImage and the pull-to-refresh list from this layout.
					iniImagList();
					TextView tv_name = (TextView) layout.findViewById(R.id.NAME);
					TextView tv_roadld=(TextView) layout.findViewById(R.id.ROAD_LD);
					TextView tv_issuetime=(TextView) layout.findViewById(R.id.ISSUE_TIME);
					TextView tv_content=(TextView) layout.findViewById(R.id.CONTENT);


					Bundle bd=new Bundle();
					bd=marker.getExtraInfo();
					tv_name.setText("名称:"+bd.getString("NAME"));
					tv_roadld.setText("路段:"+bd.getString("ROAD_LD"));
					tv_issuetime.setText("时间:"+bd.getString("ISSUE_TIME"));
					tv_content.setText(bd.getString("CONTENT"));
					// Image paths stored by drawLksb. Their count sets the popup size below.
					String[] road_ArrayList = bd.getStringArray("imgs");
					List<ImageList> ImageLists =new ArrayList<ImageList>();
					for(int i=0;i<road_ArrayList.length;i++){
						String _FILE_PATH=road_ArrayList[i];
						ImageList _ImageList = new ImageList();
						_ImageList.setFILE_PATH(_FILE_PATH);
						ImageLists.add(_ImageList);
					}
					lksbListBea.setRoadList(ImageLists);
					recordlist.add(lksbListBea);
					// Tells the adapter bound in iniImagList that recordlist now holds the bean.
					adapter.notifyDataSetChanged();

					// 根据图片数量确定弹窗大小
					int Width = 220;
					int Height = 260;
					final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
					// No images give 220 by 200 dp, one or two give 220 by 260 dp, and more give
					// 300 by 260 dp. For example, three images at density 3.0 give (int)(900 +
					// 0.5) = 900 by 780 px.
					if (road_ArrayList.length==0){
						Width = 220;
						Height = 200;
					}else if (road_ArrayList.length==1 || road_ArrayList.length==2){
						Width = 220;
						Height = 260;
					}else {
						Width = 300;
						Height = 260;
					}
					int pxWidth=(int)(Width * scale + 0.5f);
					int pxHeight=(int)(Height * scale + 0.5f);
					pwMapPopWindow.setWidth(pxWidth);
					pwMapPopWindow.setHeight(pxHeight);
					pwMapPopWindow.setContentView(layout);
			        pwMapPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 0);
				}
				// The popup returned by showPopWindow is kept in pwMapPopWindow, replacing any
				// earlier one.
				if (type != null) {
					pwMapPopWindow=MapPopWindowFactory.create(type).showPopWindow(mMapView, marker, datas);
				}
				// Returning true consumes the tap.
				return true;
			}
		});
		// Creates the layer popup, along with the layer icon and spinner fields that handler and
		// changeImg use.
		iniPopupWindow();
		mNavigationControlView = (NavigationControlImgView) findViewById(R.id.navigation);
		mNavigationControlView.setNavigationClick(new NavigationControlImgView.NavigationImgClick() {
			@Override
			public void onclick(View v) {
				// The Double arguments resolve to the Serializable overload of putExtra, so the
				// last fix is passed boxed.
				Intent intent = new Intent(RoadUpdteActivity.this,SearchPOI.class);
				intent.putExtra("latitude",dLat);
				intent.putExtra("longitude",dLon);
				startActivity(intent);
			}
		});
		mReportListView=(ReportListView) findViewById(R.id.report_listview);
		mReportListView.setReportListClick(new ReportListView.ReportListViewClick() {
			@Override
			public void onclick(View v) {
				Intent intent = new Intent(RoadUpdteActivity.this,RoadListActivity.class);
				startActivity(intent);
			}
		});
		//图层
		mLayersControlView=(LayersControlImgView) findViewById(R.id.layers);
		// Toggles the layer popup below the layers button. It passes 1 to the control's
		// setImageDrawable when opening and 0 when closing.
		mLayersControlView.setLayersClick(new LayersControlImgView.LayersClick() {
			@Override
			public void onclick(View v) {
				if(pwMyPopWindow.isShowing()){
					pwMyPopWindow.dismiss();
					mLayersControlView.setImageDrawable(0);
				}else{
					mLayersControlView.setImageDrawable(1);
					pwMyPopWindow.showAsDropDown(mLayersControlView);		
				}
			}
		});
		
		// 地图状态变化时刷新比例尺和缩放按钮
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			// Refreshes on both live and final status changes, so the zoom buttons follow gestures
			// as they happen.
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// 刷新比例尺和缩放按钮
				refreshScaleAndZoomControl();
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
				// 刷新比例尺和缩放按钮
				refreshScaleAndZoomControl();
			}
		});

		// 刷新比例尺和缩放按钮
		refreshScaleAndZoomControl();

	}

	/**
	 * Prepares the report popup's image list and full-screen viewer. Tapping a loaded thumbnail
	 * copies its drawable into mFullImage and animates it in; tapping the full image animates it
	 * out. It is called on each report-marker tap after recordlist and the popup views are set,
	 * and it builds a new BitmapUtils and LksbAdapter each time.
	 */
	private void  iniImagList(){
		mFullImage.setMinimumScale(0.5f);
		mFullImage.setOnViewTapListener(mViewTap);
		mFullImageIn = AnimationUtils.loadAnimation(this, R.anim.full_image_in);
		mFullImageOut = AnimationUtils.loadAnimation(this, R.anim.full_image_out);
		mFullImageIn.setAnimationListener(mAnimationListener);
		mFullImageOut.setAnimationListener(mAnimationListener);

		bitmapUtils = new BitmapUtils(this);
		mListView = pulltofreshlistview.getRefreshableView();

		adapter = new LksbAdapter(this,bitmapUtils,recordlist);
		mListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
		mListView.setAdapter(adapter);

		adapter.setCallback(mAdapterCallback);

	}

	/**
	 * Shared enter and exit animations. isInAnimation is true between an animation's start and
	 * end, so show and hide requests during that time are ignored.
	 */
	private Animation mFullImageIn, mFullImageOut;
	private boolean isInAnimation = false;

	/**
	 * Image Load Callback
	 */
	private LksbAdapter.AdapterCallback mAdapterCallback = new LksbAdapter.AdapterCallback() {
		@Override
		public void onPreLoad(ImageView container, String uri) {

		}

		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap) {

		}

		@Override
		public void onLoadFailed(ImageView container, String uri) {

		}

		// Only a successfully loaded image opens full screen; other load states do nothing.
		@Override
		public void onImageViewClick(ImageView imageView, int position, LksbAdapter.ImageLoadState state) {
			switch (state) {
				case success:
					mFullImage.setImageDrawable(imageView.getDrawable());
					showFullImage();
					break;
			}
		}
	};

	/**
	 * Taps on the full-screen image close it; the id check ignores other views.
	 */
	private PhotoViewAttacher.OnViewTapListener mViewTap = new PhotoViewAttacher.OnViewTapListener() {
		@Override
		public void onViewTap(View view, float x, float y) {
			switch (view.getId()) {
				case R.id.fullScreenImage_lksb:
					hideFullImage();
					break;
			}
		}
	};
	private void showFullImage() {
		if (!isInAnimation) {
			mFullImage.setVisibility (View.VISIBLE);
			mFullImage.startAnimation(mFullImageIn);
		}
	}

	private void hideFullImage() {
		if (!isInAnimation) {
			mFullImage.startAnimation(mFullImageOut);
		}
	}

	private boolean isShowFullImage() {
		return  mFullImage.getVisibility() != View.GONE;
	}

	/**
	 * The view becomes GONE only at the end of the exit animation, so it stays visible while it
	 * animates out.
	 */
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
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
				mFullImage.setVisibility (View.GONE);
			}
			isInAnimation = false;
		}
	};
	//初始化数据
	private void  inidata1(){
		// Replies 2 and 3 only fill serviceMsg and serviceData, so that toll and service-zone
		// markers drawn later can show the cached details.
		Thread threadServiceAccess1 = new Thread(new WebServiceHandler(
				"JSONGetAllTollStation",2,2));
		threadServiceAccess1.start();//收费站
		Thread threadServiceAccess2 = new Thread(new WebServiceHandler(
				"JSONGetAllServiceZone",3,3));
		threadServiceAccess2.start();//服务区
		// All four layer flags start as on, although only the caches were fetched. The first drawn
		// load comes from geteventdata or inidata.
		jtsj=true;
		sfz=true;
		fwq=true;
		yhsg=true;
		Thread lksb_threadServiceAccess3 = new Thread(new WebServiceHandler(
				"road_list",15,15));
		// Reports load in either mode, and removeMarker does not clear their markers.
		lksb_threadServiceAccess3.start();
	}
	// 初始化数据
	private void inidata() {
		// 交通事件
		removeMarker();
		// Segment-mode load after a menu pick. It clears the category markers, then fetches events
		// (0), maintenance (1) and the segment's tolls (GetRoadByID with 5). With the two-argument
		// constructor these calls run only while sRoadSegmentId is non-null, which onclick
		// ensures. Service zones are not fetched.
		Thread threadServiceAccess4 = new Thread(new WebServiceHandler(
				"JSONGetAllTA_GS", 0));
		threadServiceAccess4.start();
		jtsj=true;
		// 养护施工
		Thread threadServiceAccess5 = new Thread(new WebServiceHandler(
				"JSONGetAllRoadMaintance", 1));
		threadServiceAccess5.start();
		yhsg=true;
		// 收费站
		Thread threadServiceAccess = new Thread(new WebServiceHandler(
				"GetRoadByID", 5));
		threadServiceAccess.start();
		sfz=true;
	}
	/**
	 * Nearby load around dLat and dLon. It clears the category markers, then fetches nearby
	 * conditions (7), tolls (8) and service zones (9); run() makes all three calls in either mode.
	 * Clearing isFirst keeps later fixes from repeating this load.
	 */
	private void geteventdata() {
		removeMarker();
		// 交通事件
		Thread threadServiceAccess4 = new Thread(new WebServiceHandler(
				"GetNearByConditionsForNavigation", 7));
		threadServiceAccess4.start();
		// 收费站
		Thread threadServiceAccess6 = new Thread(new WebServiceHandler(
				"GetNearByTolls", 8));
		threadServiceAccess6.start();
		// 服务区
		Thread threadServiceAccess7 = new Thread(new WebServiceHandler(
				"GetNearByServices",9));
		threadServiceAccess7.start();
		isFirst=false;

	}

	/**
	 * Takes the markers of the five category lists off the map. The lists keep their entries, so
	 * new markers are appended after the removed ones. Report markers stay, and any exception is
	 * swallowed.
	 */
	private void removeMarker() {
		try {
		for (Marker tmp : listJtsj) {
			tmp.remove();
		}
		for (Marker tmp : listYhsg) {
			tmp.remove();
		}
		for (Marker tmp : listSfz) {
			tmp.remove();
		}
		for (Marker tmp : listFwq) {
			tmp.remove();
		}
		for (Marker tmp : listYdhx) {
			tmp.remove();
		}
		} catch (Exception e) {
		}
		
	}

	/**
	 * Puts a layer's icon back to its on image and hides its spinner after a reply. Codes 4 and 5
	 * map to the service-zone and toll icons, because GetRoadByID with 4 fetches service zones and
	 * with 5 fetches tolls. Code 7 covers both events and maintenance, and other codes do nothing.
	 */
	private void changeImg(int type) {
		switch(type) {

		case 0:
			imgjtsj.setVisibility(View.VISIBLE);
			jtsjBar.setVisibility(View.INVISIBLE);
			imgjtsj.setImageDrawable(getResources().getDrawable(R.drawable.btn_event_p2));
			return;
		case 1:
			imgyhsg.setVisibility(View.VISIBLE);
			yhsgBar.setVisibility(View.INVISIBLE);
			imgyhsg.setImageDrawable(getResources().getDrawable(R.drawable.btn_map_park_p2));
			return;
		case 2:
			imgsfz.setVisibility(View.VISIBLE);
			sfzBar.setVisibility(View.INVISIBLE);
			imgsfz.setImageDrawable(getResources().getDrawable(R.drawable.btn_map_team_p2));
			return;
		case 3:
			imgfwq.setVisibility(View.VISIBLE);
			fwqBar.setVisibility(View.INVISIBLE);
			imgfwq.setImageDrawable(getResources().getDrawable(R.drawable.btn_pay_f2));
			return;
		case 4:
			imgfwq.setVisibility(View.VISIBLE);
			fwqBar.setVisibility(View.INVISIBLE);
			imgfwq.setImageDrawable(getResources().getDrawable(R.drawable.btn_pay_f2));
			return;
		case 5:
			imgsfz.setVisibility(View.VISIBLE);
			sfzBar.setVisibility(View.INVISIBLE);
			imgsfz.setImageDrawable(getResources().getDrawable(R.drawable.btn_map_team_p2));
			return;
		case 7:
			imgjtsj.setVisibility(View.VISIBLE);
			jtsjBar.setVisibility(View.INVISIBLE);
			imgjtsj.setImageDrawable(getResources().getDrawable(R.drawable.btn_event_p2));
			imgyhsg.setVisibility(View.VISIBLE);
			yhsgBar.setVisibility(View.INVISIBLE);
			imgyhsg.setImageDrawable(getResources().getDrawable(R.drawable.btn_map_park_p2));
			return;

		default:
			return;
		}
	}

	/**
	 * Draws nearby events (type 4) or maintenance (type 5) from a nearby-conditions reply, only in
	 * nearby mode. An entry is skipped only when both X and Y are "-1". Y is read as latitude and
	 * X as longitude, converted from the COMMON coordinate type before placing. Events get the
	 * ACCIDENT_time1, ACCIDENT_time2 and ACCIDENT_DES keys; maintenance gets the START_TIME and
	 * ACCIDENT_DEC keys that its popup reads. Both use the same icon.
	 */
	@SuppressLint("NewApi")
	private void drawPt_near(JSONArray _json, int type) throws JSONException {

		JSONObject oj= new JSONObject();
		JSONArray msList_array = new JSONArray();
		int imgurl = R.drawable.ic_sm_center;
		msList_array = _json;
		int length = msList_array.length();
		for (int i = 0; i < length; i++) {
			oj = msList_array.getJSONObject(i);
			if(sRoadSegmentId==null){

				if (!oj.getString("Y").toString().equals("-1")
						|| !oj.getString("X").toString().equals("-1")) {
					// 定义Maker坐标点
					LatLng point =new LatLng(Double.valueOf(oj.getString(
							"Y").toString()), Double.valueOf(oj.getString("X")
							.toString()));
					CoordinateConverter converter  = new CoordinateConverter();
					converter.from(CoordinateConverter.CoordType.COMMON);
					converter.coord(point);
					LatLng desLatLng = converter.convert();
					mapCenter = desLatLng;
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(imgurl);
					// 构建MarkerOption，用于在地图上添加Marker
					OverlayOptions option = new MarkerOptions().position(
							desLatLng).icon(bitmap);
					Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
					if (type == 4) {
						Bundle bundle = new Bundle();

						bundle.putString("DEC_STUB", oj.getString("DEC_STUB")
									.toString());
						bundle.putString("ACCIDENT_time1", oj.getString(
								"START_TIME").toString());
						bundle.putString("ACCIDENT_time2", oj.getString(
								"END_TIME").toString());
						bundle.putString("ACCIDENT_DES", oj.getString(
								"ACCIDENT_DEC").toString());
						mMarker.setExtraInfo(bundle);
						listJtsj.add(mMarker);

					} else {
						Bundle bundle = new Bundle();
						bundle.putString("DEC_STUB", oj.getString("DEC_STUB")
									.toString());
						bundle.putString("START_TIME", oj.getString(
									"START_TIME").toString());
						bundle.putString("ACCIDENT_DEC", oj.getString(
									"ACCIDENT_DEC").toString());
						mMarker.setExtraInfo(bundle);
						listYhsg.add(mMarker);

					}
				}



			}

		}

	}
	/**
	 * Draws road-condition reports from the m_GSLK array. VD is latitude and JD longitude, used
	 * without coordinate conversion. Each marker's bundle holds the last four characters of NAME,
	 * the road, time and content, and an "imgs" array of FILE_PATH values from the entry's
	 * roadList; the report popup reads these back. Any exception ends the loop silently and leaves
	 * earlier markers in place.
	 */
	private void drawLksb(JSONArray _json,int type){
		try {
			JSONObject ptOj= new JSONObject();
			int imgurl = R.drawable.lksb;
			for(int i=0;i<_json.length();i++){
				ptOj = _json.getJSONObject(i);
				LatLng point =new LatLng(Double.valueOf(ptOj.getString(
						"VD").toString()), Double.valueOf(ptOj.getString("JD")
						.toString()));
				mapCenter = point;
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(imgurl);
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
				Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
				Bundle bundle = new Bundle();

				// A NAME shorter than four characters makes substring throw. The catch below then
				// stops the loop, with this entry's marker already on the map but without extra
				// info.
				bundle.putString("NAME", ptOj.getString("NAME")
						.toString().substring(ptOj.getString("NAME")
								.toString().length() - 4));
				bundle.putString("ROAD_LD", ptOj.getString(
						"ROAD_LD").toString());
				bundle.putString("ISSUE_TIME", ptOj.getString(
						"ISSUE_TIME").toString());
				bundle.putString("CONTENT", ptOj.getString(
						"CONTENT").toString());
				// roadList is itself JSON text and is parsed into a second array.
				String road_list = ptOj.getString("roadList").toString();
				JSONArray jsonArrayObject = new JSONArray();
				jsonArrayObject=new JSONArray(road_list);
				String road_ArrayList[] = new String[jsonArrayObject.length()];
				for(int j=0;j<jsonArrayObject.length();j++){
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
	 * Draws a list of entries through pt, with an icon chosen per type. pt picks its own icons for
	 * 0, 1 and 7, so the zero left here for 7 is not used. In nearby mode every entry is drawn. In
	 * segment mode, types 4 and 5 are drawn whole because they came from the segment query; other
	 * types are drawn only when ROAD_SEGMENT_ID equals sRoadSegmentId.
	 */
	@SuppressLint("NewApi")
	private void drawPt(JSONArray _json, int type) throws JSONException {
		JSONObject oj= new JSONObject();
		JSONArray msList_array = new JSONArray();
				msList_array = _json;
				int imgurl = 0;
				switch (type) {
				case 0:
					imgurl = R.drawable.ic_sm_event;
					break;
				case 1:
					imgurl = R.drawable.ic_sm_center;
					break;
				case 2:
					imgurl = R.drawable.ic_sm_service;
					break;
				case 3:
					imgurl = R.drawable.ic_sm_toll;
					break;
				case 4:
					imgurl = R.drawable.ic_sm_service;
					break;
				case 5:
					imgurl = R.drawable.ic_sm_toll;
					break;
				default:
					break;

				}
				int length = msList_array.length();
				for (int i = 0; i < length; i++) {
					oj = msList_array.getJSONObject(i);
					if(sRoadSegmentId==null){
						pt(type, oj, imgurl);
					}else{
							if (type == 4 || type == 5) {
								pt(type, oj, imgurl);
							}else{
								if (oj.getString("ROAD_SEGMENT_ID").toString()
										.equals(sRoadSegmentId)) {
									pt(type, oj, imgurl);
							}
						}
					}
				}
		}

	/**
	 * Draws segment events. An entry must match sRoadSegmentId, so with a null id nothing is
	 * drawn. pt(0, ...) chooses between the slow-traffic and event icons itself, so the icon
	 * passed here does not decide the image.
	 */
	@SuppressLint("NewApi")
	private void drawYdhx(JSONArray _json, int type) throws JSONException {
		JSONObject oj= new JSONObject();
		JSONArray msList_array = new JSONArray();
				msList_array = _json;

				int length = msList_array.length();
				for (int i = 0; i < length; i++) {
					oj = msList_array.getJSONObject(i);
					if (oj.getString("ROAD_SEGMENT_ID").toString()
								.equals(sRoadSegmentId)) {
						pt(type, oj, R.drawable.slow);
					}
				}
		}

	/**
	 * Animates to pt at zoom 12 over 1000 ms; exceptions are ignored.
	 */
	private void changeMapCenter(LatLng pt) {
		try {
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(pt, 12);
			mBaiduMap.animateMapStatus(u, 1000);
		} catch (Exception e) {
		}

	}

	/**
	 * Draws an array of facilities. Types 4, 5, 8 and 9 each go to pt1 with the toll or
	 * service-zone icon; other types go through pt, and only for entries on sRoadSegmentId.
	 */
	@SuppressLint("NewApi")
	private void drawPt1(JSONArray _json_array, int type) throws JSONException {

		JSONObject oj= new JSONObject();
		JSONArray ptArray = new JSONArray();
				ptArray = _json_array;
				int imgurl=0;
				switch (type) {
				case 0:
					imgurl = R.drawable.ic_sm_event;
					break;
				case 1:
					imgurl = R.drawable.ic_sm_center;
					break;
				case 2:
					imgurl = R.drawable.ic_sm_service;
					break;
				case 3:
					imgurl = R.drawable.ic_sm_toll;
					break;
				case 4:
					imgurl = R.drawable.ic_sm_service;
					break;
				case 5:
					imgurl = R.drawable.ic_sm_toll;
					break;
				case 8:
					imgurl = R.drawable.ic_sm_toll;
					break;
				case 9:
					imgurl = R.drawable.ic_sm_service;
					break;
				default:
					break;

				}
				int length = ptArray.length();
				for (int i = 0; i < length; i++) {
					oj = ptArray.getJSONObject(i);
					if (type == 4 || type == 5 || type == 8 || type == 9) {
						pt1(type, oj, imgurl);
					}else{
						if (oj.getString("ROAD_SEGMENT_ID").toString()
								.equals(sRoadSegmentId)) {
							pt(type, oj, imgurl);
						}
					}

				}
		}


	/**
	 * Places one toll (types 5 and 8, facility type "0") or one service zone (types 4 and 9,
	 * facility type "1") from a facility object; other facility types are ignored. Entries with
	 * both m_iY and m_iX equal to "-1" are skipped. If the cached list in serviceData (index 2 for
	 * tolls, 3 for service zones) contains the facility name, a marker is drawn only when a cached
	 * entry's ID equals m_strFacilitiesID, and it takes that entry's details. Otherwise the marker
	 * gets fixed default details.
	 */
	@SuppressLint("NewApi")
	private void pt1(int type, JSONObject ptOj, int imgurl)
			throws NumberFormatException, JSONException {

		if (ptOj.getString("m_iY").toString().equals("-1")
				&& ptOj.getString("m_iX").toString().equals("-1")) {
			return;
		}
		if (type==5 || type==8){
			Log.e("111111111111111111111111111111111111111","pt1_type_5/8");
			if (ptOj.getString("m_iFacilitiesType").toString().equals("0")) {
				Bundle bundle = new Bundle();
				// contains() is a substring test on the raw cached JSON text. The loop below still
				// needs a matching TOLLID, and if none matches, no marker is drawn for this
				// facility.
				if (serviceData.get(2).contains(ptOj.getString("m_strFacilitiesName").toString())) {
					JSONArray jsonArrayObject = new JSONArray();
					jsonArrayObject = new JSONArray(serviceData.get(2));
					for (int i = 0; i < jsonArrayObject.length(); i++) {
						JSONObject ptOj2 = new JSONObject();
						ptOj2 = jsonArrayObject.getJSONObject(i);
						if (ptOj2.getString("TOLLID").toString().equals(ptOj.getString("m_strFacilitiesID").toString())) {
							LatLng point = new LatLng(Double.valueOf(ptOj.getString("m_iY").toString()),
										Double.valueOf(ptOj.getString("m_iX").toString()));
							CoordinateConverter converter = new CoordinateConverter();
							converter.from(CoordinateConverter.CoordType.COMMON);
							converter.coord(point);
							LatLng desLatLng = converter.convert();
							mapCenter = desLatLng;


							BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(imgurl);
							// 构建MarkerOption，用于在地图上添加Marker
							OverlayOptions option = new MarkerOptions().position(desLatLng).icon(bitmap);
							Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
							bundle.putString("DETAIL_ID", ptOj2.getString("DETAIL_ID").toString());
							bundle.putString("name", ptOj2.getString("TOLLNAME").toString());
							bundle.putString("state",ptOj2.getString("DIRECTION").toString());
							bundle.putString("km", ptOj2.getString("DEC_STUB").toString());
							bundle.putString("des", ptOj2.getString("ACCIDENT_DEC").toString());
							mMarker.setExtraInfo(bundle);
							listSfz.add(mMarker);
							// Stops at the first matching cache entry, so one facility gives at
							// most one marker here.
							break;
						}

					}
				}else{
					// Here either coordinate equal to "-1" skips the facility, which is stricter
					// than the both-"-1" test at the top.
					if(ptOj.getString("m_iY").toString().equals("-1")
							|| ptOj.getString("m_iX").toString().equals("-1"))
					{}else
					 {
						LatLng point = new LatLng(Double.valueOf(ptOj.getString("m_iY").toString()),
									Double.valueOf(ptOj.getString("m_iX").toString()));
						CoordinateConverter converter = new CoordinateConverter();
						converter.from(CoordinateConverter.CoordType.COMMON);
						converter.coord(point);
						LatLng desLatLng = converter.convert();
						mapCenter = desLatLng;
						BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(imgurl);
						// 构建MarkerOption，用于在地图上添加Marker
						OverlayOptions option = new MarkerOptions().position(desLatLng).icon(bitmap);
						Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
						bundle.putString("name", ptOj.getString("m_strFacilitiesName").toString());
						// Defaults used when the cache has no record for this toll. The marker
						// still uses the toll bundle keys name, state, km and des.
						bundle.putString("state","正常");
						bundle.putString("km", ptOj.getString("m_iStub").toString());
						bundle.putString("des", "收费站一切正常");
						mMarker.setExtraInfo(bundle);
						listSfz.add(mMarker);

					}
				}
			}
		}else{
			// Service zones follow the same flow as tolls, using cache index 3 and matching on
			// SERVERID. Either coordinate equal to "-1" skips the marker in both paths.
			if (ptOj.getString("m_iFacilitiesType").toString().equals("1")) {
				Log.e("111111111111111111111111111111111111111","pt1_type_else_1");
				Bundle bundle = new Bundle();
				if (serviceData.get(3).contains(ptOj.getString("m_strFacilitiesName").toString())) {
					JSONArray jsonArrayObject = new JSONArray();
					jsonArrayObject = new JSONArray(serviceData.get(3));
					for (int i = 0; i < jsonArrayObject.length(); i++) {
						JSONObject ptOj2 = new JSONObject();
						ptOj2 = jsonArrayObject.getJSONObject(i);
						if (ptOj2.getString("SERVERID").toString().equals(ptOj.getString("m_strFacilitiesID").toString())) {
							if (ptOj.getString("m_iY").toString().equals("-1")|| ptOj.getString("m_iX").toString().equals("-1")){
							}else {
								LatLng point = new LatLng(
										Double.valueOf(ptOj.getString("m_iY").toString()),
										Double.valueOf(ptOj.getString("m_iX").toString()));
								CoordinateConverter converter = new CoordinateConverter();
								converter.from(CoordinateConverter.CoordType.COMMON);
								converter.coord(point);
								LatLng desLatLng = converter.convert();
								mapCenter = desLatLng;
								BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(imgurl);
								// 构建MarkerOption，用于在地图上添加Marker
								OverlayOptions option = new MarkerOptions().position(desLatLng).icon(bitmap);
								Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));

								bundle.putString("SERVERID", ptOj2.getString("SERVERID").toString());
								bundle.putString("SERVICEZONENAME", ptOj2.getString("SERVICEZONENAME").toString());
								bundle.putString("CURRNET_STATE", ptOj2.getString("CURRNET_STATE").toString());
								bundle.putString("DEC_STUB", ptOj2.getString("DEC_STUB").toString());
								bundle.putString("ROADSEGMENTNAME", ptOj2.getString("ROADSEGMENTNAME").toString());
								bundle.putString("DININGROOM_STATE", ptOj2.getString("DININGROOM_STATE").toString());
								bundle.putString("GUESTROOM_STATE", ptOj2.getString("GUESTROOM_STATE").toString());
								bundle.putString("REPAIRFACTORY_STATE",
										ptOj2.getString("REPAIRFACTORY_STATE").toString());
								bundle.putString("GASSTATION_STATE", ptOj2.getString("GASSTATION_STATE").toString());
								mMarker.setExtraInfo(bundle);
								listFwq.add(mMarker);
								break;
							}
						}
					}
				}else {
					if (ptOj.getString("m_iY").toString().equals("-1")|| ptOj.getString("m_iX").toString().equals("-1")){}else {
						LatLng point = new LatLng(Double.valueOf(ptOj.getString("m_iY").toString()),
								Double.valueOf(ptOj.getString("m_iX").toString()));
						CoordinateConverter converter = new CoordinateConverter();
						converter.from(CoordinateConverter.CoordType.COMMON);
						converter.coord(point);
						LatLng desLatLng = converter.convert();
						mapCenter = desLatLng;
						BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(imgurl);
						// 构建MarkerOption，用于在地图上添加Marker
						OverlayOptions option = new MarkerOptions().position(desLatLng).icon(bitmap);
						Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));

						bundle.putString("SERVICEZONENAME", ptOj.getString("m_strFacilitiesName").toString());
						bundle.putString("CURRNET_STATE", "开启");
						bundle.putString("DEC_STUB", ptOj.getString("m_iStub").toString());
						bundle.putString("ROADSEGMENTNAME", "");
						bundle.putString("DININGROOM_STATE", "正常");
						bundle.putString("GUESTROOM_STATE", "正常");
						bundle.putString("REPAIRFACTORY_STATE", "正常");
						bundle.putString("GASSTATION_STATE", "正常");
						mMarker.setExtraInfo(bundle);
						listFwq.add(mMarker);
					}
				}
			}
		}
	}
	/**
	 * Builds markers from one JSON entry; the type code picks the fields, icon, bundle keys and
	 * target list. Y is read as latitude and X as longitude, converted from the COMMON type, and
	 * each placed marker updates mapCenter. Types 0, 1 and 7 ignore imgurl. Types 4 and 5 expand a
	 * sub-road's facility array. Any other code reads the entry as a full toll record (2) or a
	 * full service-zone record.
	 */
	@SuppressLint("NewApi")
	private void pt(int type, JSONObject ptOj,int imgurl)
			throws NumberFormatException, JSONException {
		// Segment events (0) and maintenance (1); an entry is skipped only when both X and Y are
		// "-1".
		if (type == 0 || type == 1) {
			if (ptOj.getString("X").toString().equals("-1")&& ptOj.getString("Y").toString().equals("-1")) {

			} else {

				LatLng point = new LatLng(Double.valueOf(ptOj.getString("Y").toString()),
						Double.valueOf(ptOj.getString("X").toString()));
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.COMMON);
				converter.coord(point);
				LatLng desLatLng = converter.convert();
				mapCenter = desLatLng;


				if (type == 0) {
					// An event with TYPE 5 or 6 is drawn as slow traffic into listYdhx, and any
					// other TYPE as a traffic event into listJtsj. Both use the same bundle keys.
					if (ptOj.getString("TYPE").toString().equals("5")||ptOj.getString("TYPE").toString().equals("6")) {
						BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.slow);
						OverlayOptions option = new MarkerOptions().position(desLatLng).icon(bitmap);
						Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
						// 存放到ArrayList中
						Bundle bundle = new Bundle();

						bundle.putString("DEC_STUB", ptOj.getString("DEC_STUB")
								.toString());
						bundle.putString("ACCIDENT_time1", ptOj.getString(
								"START_TIME").toString());
						bundle.putString("ACCIDENT_time2", ptOj.getString(
								"END_TIME").toString());
						bundle.putString("ACCIDENT_DES", ptOj.getString(
								"ACCIDENT_DEC").toString());
						mMarker.setExtraInfo(bundle);
						listYdhx.add(mMarker);

					} else {

						BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_sm_event);
						OverlayOptions option = new MarkerOptions().position(desLatLng).icon(bitmap);
						Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
						// 存放到ArrayList中
						Bundle bundle = new Bundle();

						bundle.putString("DEC_STUB", ptOj.getString("DEC_STUB")
								.toString());
						bundle.putString("ACCIDENT_time1", ptOj.getString(
								"START_TIME").toString());
						bundle.putString("ACCIDENT_time2", ptOj.getString(
								"END_TIME").toString());
						bundle.putString("ACCIDENT_DES", ptOj.getString(
								"ACCIDENT_DEC").toString());
						mMarker.setExtraInfo(bundle);
						listJtsj.add(mMarker);

					}
				} else {
					// Maintenance markers use the START_TIME and ACCIDENT_DEC keys that the
					// maintenance popup reads.
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.ic_sm_center);
					// 构建MarkerOption，用于在地图上添加Marker
					OverlayOptions option = new MarkerOptions().position(
							desLatLng).icon(bitmap);
					Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
					// 存放到ArrayList中
					Bundle bundle = new Bundle();

					bundle.putString("DEC_STUB", ptOj.getString("DEC_STUB")
							.toString());
					bundle.putString("START_TIME", ptOj.getString(
							"START_TIME").toString());
					bundle.putString("ACCIDENT_DEC", ptOj.getString(
							"ACCIDENT_DEC").toString());
					mMarker.setExtraInfo(bundle);
					listYhsg.add(mMarker);

			}

				}
		}else if (type == 7) {// 周边路况：TYPE 1为交通事件，2为养护施工，其余为拥堵缓行
			if (ptOj.getString("X").toString().equals("-1") && ptOj.getString("Y").toString().equals("-1")) {

			} else {
				LatLng point = new LatLng(Double.valueOf(ptOj.getString("Y").toString()),
						Double.valueOf(ptOj.getString("X").toString()));
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.COMMON);
				converter.coord(point);
				LatLng desLatLng = converter.convert();
				mapCenter = desLatLng;

				if (ptOj.getString("TYPE").toString().equals("1")) {
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_sm_event);
					OverlayOptions option = new MarkerOptions().position(desLatLng).icon(bitmap);
					Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
					// 存放到ArrayList中
					Bundle bundle = new Bundle();

					bundle.putString("DEC_STUB", ptOj.getString("DEC_STUB")
							.toString());
					bundle.putString("ACCIDENT_time1", ptOj.getString(
							"START_TIME").toString());
					bundle.putString("ACCIDENT_time2", ptOj.getString(
							"END_TIME").toString());
					bundle.putString("ACCIDENT_DES", ptOj.getString(
							"ACCIDENT_DEC").toString());
					mMarker.setExtraInfo(bundle);
					listJtsj.add(mMarker);

				} else if (ptOj.getString("TYPE").toString().equals("2")) {
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_sm_center);
					OverlayOptions option = new MarkerOptions().position(desLatLng).icon(bitmap);
					Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
					// 存放到ArrayList中
					Bundle bundle = new Bundle();

					bundle.putString("DEC_STUB", ptOj.getString("DEC_STUB")
							.toString());
					bundle.putString("START_TIME", ptOj.getString(
							"START_TIME").toString());
					bundle.putString("ACCIDENT_DEC", ptOj.getString(
							"ACCIDENT_DEC").toString());
					mMarker.setExtraInfo(bundle);
					listYhsg.add(mMarker);

				} else {
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.slow);
					OverlayOptions option = new MarkerOptions().position(desLatLng).icon(bitmap);
					Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
					// 存放到ArrayList中
					Bundle bundle = new Bundle();

					bundle.putString("DEC_STUB", ptOj.getString("DEC_STUB")
							.toString());
					bundle.putString("ACCIDENT_time1", ptOj.getString(
							"START_TIME").toString());
					bundle.putString("ACCIDENT_time2", ptOj.getString(
							"END_TIME").toString());
					bundle.putString("ACCIDENT_DES", ptOj.getString(
							"ACCIDENT_DEC").toString());
					mMarker.setExtraInfo(bundle);
					listYdhx.add(mMarker);
				}
			}
		}else if (type == 4 || type == 5) {//收费站 服务区
				// ptOj is one sub-road. Its m_arrFacilities are walked, and each kept facility is
				// drawn as in pt1, except that the fallback service-zone bundle takes
				// ROADSEGMENTNAME from the sub-road's m_strSonRoadName.
				JSONObject oj= new JSONObject();
				JSONArray ptArray = new JSONArray();
				ptArray = new JSONArray(ptOj.getString("m_arrFacilities")
						.toString());
				for (int i = 0; i < ptArray.length(); i++) {
					oj = ptArray.getJSONObject(i);
					if (oj.getString("m_iY").toString().equals("-1")
							&& oj.getString("m_iX").toString().equals("-1")) {
						continue;
					}
					// Type 5 keeps only toll facilities (type "0") and is matched against
					// serviceData index 2. The other branch, type 4, keeps only service zones
					// (type "1") and is matched against index 3.
					if(type==5){
						if(oj.getString("m_iFacilitiesType").toString().equals("0")){
							Bundle bundle = new Bundle();
							if (serviceData.get(2).contains(oj.getString("m_strFacilitiesName").toString())) {
								JSONArray jsonArrayObject = new JSONArray();
								jsonArrayObject = new JSONArray(serviceData.get(2));
								for (int j = 0; j < jsonArrayObject.length(); j++) {
									JSONObject ptOj2 = new JSONObject();
									ptOj2 = jsonArrayObject.getJSONObject(j);
									if (ptOj2.getString("TOLLID").toString()
											.equals(oj.getString("m_strFacilitiesID").toString())) {
										LatLng point = new LatLng(Double.valueOf(oj.getString("m_iY").toString()),
												Double.valueOf(oj.getString("m_iX").toString()));
										CoordinateConverter converter = new CoordinateConverter();
										converter.from(CoordinateConverter.CoordType.COMMON);
										converter.coord(point);
										LatLng desLatLng = converter.convert();
										mapCenter = desLatLng;

										BitmapDescriptor bitmap = BitmapDescriptorFactory
												.fromResource(imgurl);
										// 构建MarkerOption，用于在地图上添加Marker
										OverlayOptions option = new MarkerOptions()
												.position(desLatLng).icon(bitmap);
										Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
										// 存放到ArrayList中

										bundle.putString("DETAIL_ID", ptOj2.getString("DETAIL_ID").toString());
										bundle.putString("name",ptOj2.getString("TOLLNAME").toString());
										bundle.putString("state", ptOj2.getString("DIRECTION").toString());
										bundle.putString("km", ptOj2.getString("DEC_STUB").toString());
										bundle.putString("des", ptOj2.getString("ACCIDENT_DEC").toString());


										mMarker.setExtraInfo(bundle);
										listSfz.add(mMarker);
										break;
									}

								}
							}else{
								if(oj.getString("m_iX").toString().equals("-1")
										&& oj.getString("m_iY").toString().equals("-1")){}else{
									LatLng point = new LatLng(Double.valueOf(oj.getString("m_iY").toString()),
											Double.valueOf(oj.getString("m_iX").toString()));
									CoordinateConverter converter = new CoordinateConverter();
									converter.from(CoordinateConverter.CoordType.COMMON);
									converter.coord(point);
									LatLng desLatLng = converter.convert();
									mapCenter = desLatLng;
									BitmapDescriptor bitmap = BitmapDescriptorFactory
											.fromResource(imgurl);
									// 构建MarkerOption，用于在地图上添加Marker
									OverlayOptions option = new MarkerOptions()
											.position(desLatLng).icon(bitmap);
									Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
									// 存放到ArrayList中

									bundle.putString("name", oj.getString("m_strFacilitiesName").toString());
									bundle.putString("state","正常");
									bundle.putString("km", oj.getString("m_iStub").toString());
									bundle.putString("des", "收费站正常，上下道口正常");


									mMarker.setExtraInfo(bundle);
									listSfz.add(mMarker);
								}
							}

						}}else{
						if(oj.getString("m_iFacilitiesType").toString().equals("1")){
							Bundle bundle = new Bundle();
							if (serviceData.get(3).contains(oj.getString("m_strFacilitiesName").toString())) {
								JSONArray jsonArrayObject = new JSONArray();
								jsonArrayObject = new JSONArray(serviceData.get(3));
								for (int j = 0; j < jsonArrayObject.length(); j++) {
									JSONObject ptOj2 = new JSONObject();
									ptOj2 = jsonArrayObject.getJSONObject(j);
									if (ptOj2.getString("SERVERID").toString()
											.equals(oj.getString("m_strFacilitiesID").toString())) {
										if (oj.getString("m_iY").toString().equals("-1")
												|| oj.getString("m_iX").toString().equals("-1")) {
										} else {
											LatLng point = new LatLng(Double.valueOf(oj.getString("m_iY").toString()),
													Double.valueOf(oj.getString("m_iX").toString()));
											CoordinateConverter converter = new CoordinateConverter();
											converter.from(CoordinateConverter.CoordType.COMMON);
											converter.coord(point);
											LatLng desLatLng = converter.convert();
											mapCenter = desLatLng;

											BitmapDescriptor bitmap = BitmapDescriptorFactory
													.fromResource(imgurl);
											// 构建MarkerOption，用于在地图上添加Marker
											OverlayOptions option = new MarkerOptions()
													.position(desLatLng).icon(bitmap);
											Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));

											bundle.putString("SERVERID",ptOj2.getString("SERVERID").toString());
											bundle.putString("SERVICEZONENAME",ptOj2.getString("SERVICEZONENAME").toString());
											bundle.putString("CURRNET_STATE",ptOj2.getString("CURRNET_STATE").toString());
											bundle.putString("DEC_STUB",ptOj2.getString("DEC_STUB").toString());
											bundle.putString("ROADSEGMENTNAME",ptOj2.getString("ROADSEGMENTNAME").toString());
											bundle.putString("DININGROOM_STATE",ptOj2.getString("DININGROOM_STATE").toString());
											bundle.putString("GUESTROOM_STATE",ptOj2.getString("GUESTROOM_STATE").toString());
											bundle.putString("REPAIRFACTORY_STATE",ptOj2.getString("REPAIRFACTORY_STATE").toString());
											bundle.putString("GASSTATION_STATE",ptOj2.getString("GASSTATION_STATE").toString());


											mMarker.setExtraInfo(bundle);
											listFwq.add(mMarker);
											break;
										}
									}
								}
							}else{
								if(oj.getString("m_iY").toString().equals("-1")
										|| oj.getString("m_iX").toString().equals("-1")){

								}else{

									LatLng point = new LatLng(Double.valueOf(oj.getString(
											"m_iY").toString()), Double.valueOf(oj.getString(
											"m_iX").toString()));
									CoordinateConverter converter = new CoordinateConverter();
									converter.from(CoordinateConverter.CoordType.COMMON);
									converter.coord(point);
									LatLng desLatLng = converter.convert();
									mapCenter = desLatLng;


									BitmapDescriptor bitmap = BitmapDescriptorFactory
											.fromResource(imgurl);
									// 构建MarkerOption，用于在地图上添加Marker
									OverlayOptions option = new MarkerOptions()
											.position(desLatLng).icon(bitmap);
									Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));

									bundle.putString("SERVICEZONENAME",oj.getString("m_strFacilitiesName").toString());
									bundle.putString("CURRNET_STATE","开启");
									bundle.putString("DEC_STUB",oj.getString("m_iStub").toString());
									bundle.putString("ROADSEGMENTNAME",ptOj.getString("m_strSonRoadName").toString());
									bundle.putString("DININGROOM_STATE","正常");
									bundle.putString("GUESTROOM_STATE","正常");
									bundle.putString("REPAIRFACTORY_STATE","正常");
									bundle.putString("GASSTATION_STATE","正常");


									mMarker.setExtraInfo(bundle);
									listFwq.add(mMarker);
								}

							}

						}
				}
			}
		}else {// 收费站(2) 服务区(其他)
			// Both X and Y must differ from "-1" here, unlike the both-"-1" skip used in the other
			// branches.
			if (!ptOj.getString("X").toString().equals("-1") && !ptOj.getString("Y").toString().equals("-1")) {
				LatLng point = new LatLng(Double.valueOf(ptOj.getString("Y").toString()),
						Double.valueOf(ptOj.getString("X").toString()));
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.COMMON);
				converter.coord(point);
				LatLng desLatLng = converter.convert();
				mapCenter = desLatLng;
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(imgurl);
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions().position(desLatLng).icon(bitmap);
				Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
				// Code 2 entries are full toll records and any other code here is a full
				// service-zone record, so the bundle copies their fields directly.
				if (type == 2) {
					Bundle bundle = new Bundle();
					bundle.putString("DETAIL_ID", ptOj.getString("DETAIL_ID").toString());
					bundle.putString("name", ptOj.getString("TOLLNAME").toString());
					bundle.putString("state", ptOj.getString("DIRECTION").toString());
					bundle.putString("km", ptOj.getString("DEC_STUB").toString());
					bundle.putString("des", ptOj.getString("ACCIDENT_DEC").toString());
					mMarker.setExtraInfo(bundle);
					listSfz.add(mMarker);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("SERVERID", ptOj.getString("SERVERID").toString());
					bundle.putString("SERVICEZONENAME", ptOj.getString("SERVICEZONENAME").toString());
					bundle.putString("CURRNET_STATE", ptOj.getString("CURRNET_STATE").toString());
					bundle.putString("DEC_STUB", ptOj.getString("DEC_STUB").toString());
					bundle.putString("ROADSEGMENTNAME", ptOj.getString("ROADSEGMENTNAME").toString());
					bundle.putString("DININGROOM_STATE", ptOj.getString("DININGROOM_STATE").toString());
					bundle.putString("GUESTROOM_STATE", ptOj.getString("GUESTROOM_STATE").toString());
					bundle.putString("REPAIRFACTORY_STATE", ptOj.getString("REPAIRFACTORY_STATE").toString());
					bundle.putString("GASSTATION_STATE", ptOj.getString("GASSTATION_STATE").toString());
					mMarker.setExtraInfo(bundle);
					listFwq.add(mMarker);
				}
			}
		}
	}


	/**
	 * The zoom level is rounded to an integer for the buttons; for example, 12.6 becomes 13.
	 */
	private void refreshScaleAndZoomControl() {
		// Zoom按钮状态
		mZoomControlView.refreshZoomButtonStatus(Math
				.round(mBaiduMap.getMapStatus().zoom));
	}

	/**
	 * 实现定位回调
	 */
	public class MyLocationListener implements BDLocationListener {

		// 接收定位结果回调
		@Override
		public void onReceiveLocation(BDLocation arg0) {
			// 构造定位数据
			if (arg0 != null) {
				// Stored for the service calls, the navigation intent and the marker popups.
				dLon = arg0.getLongitude();
				dLat = arg0.getLatitude();
				LatLng point;
				// The first fix, while isFirst is still set, loads nearby data, and geteventdata
				// clears the flag. This check comes before the address check, so a fix without an
				// address also triggers it.
				if(isFirst){
					geteventdata();
				}
				// A fix without an address asks for another fix and moves nothing. Only fixes with
				// an address move the location marker and pan the map, keeping the current zoom.
				if (arg0.getAddrStr() == null) {
					mLocationClient.requestLocation();
				} else {
					point = new LatLng(arg0.getLatitude(),
							arg0.getLongitude());
					mMarkerLocation1.setPosition(point);

					// 定位地图到当前位置
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(point);

					mBaiduMap.animateMapStatus(u, 1000);

				}

			}

		}
	}
	// ************************************************************************************
	// 生命周期
	@Override
	protected void onResume() {
		// The MapView follows the activity lifecycle through these forwarding calls.
		mMapView.onResume();
		wakeLock.acquire();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		// Matches the acquire in onResume.
		wakeLock.release();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Stops location updates. onResume does not start them again; the location button restarts
		// the client when it finds it stopped.
		mLocationClient.stop();
		super.onStop();
	}

	/**
	 * 初始化弹出
	 */
	private void iniMapPopupWindow(int fileid) {
		// Builds a new detail popup on each call and replaces pwMapPopWindow with it. The popup is
		// non-focusable, outside-touchable and has a background. Callers replace its content and
		// set its size before showing it.
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = layoutInflater.inflate(fileid, null);

		pwMapPopWindow = new PopupWindow(layout);
		pwMapPopWindow.setFocusable(false);
        pwMapPopWindow.setAnimationStyle(R.style.AnimationPreview);
        pwMapPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit));
		pwMapPopWindow.setOutsideTouchable(true);
	}
	/**
	 * 初始化图层设置
	 */
	private void iniPopupWindow() {
		// Builds the layer popup once and binds the four icons and spinners that handler and
		// changeImg reuse. Each icon toggles its layer. When the layer is on, the icon removes
		// that category's markers and shows its off image. When it is off, the icon fetches again,
		// choosing the nearby or segment query by sRoadSegmentId, and shows the spinner in place
		// of the icon until the reply arrives.
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(
				R.layout.task_detail_popupwindow, null);
		imgjtsj=(RoundImageView) layout.findViewById(R.id.jtsj);
		imgyhsg=(RoundImageView) layout.findViewById(R.id.yhsg);
		imgsfz=(RoundImageView) layout.findViewById(R.id.sfz);
		imgfwq=(RoundImageView) layout.findViewById(R.id.fwq);
		jtsjBar=(ProgressBar) layout.findViewById(R.id.jtsj_bar);
		yhsgBar=(ProgressBar) layout.findViewById(R.id.yhsg_bar);
		sfzBar=(ProgressBar) layout.findViewById(R.id.sfz_bar);
		fwqBar=(ProgressBar) layout.findViewById(R.id.fwq_bar);
		pwMyPopWindow = new PopupWindow(layout);

		imgjtsj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The events layer also controls the slow-traffic markers.
				if (jtsj) {
					for (Marker tmp : listJtsj) {
						tmp.remove();
					}
					for (Marker tmp : listYdhx) {
						tmp.remove();
					}
					jtsj=false;
					imgjtsj.setImageDrawable(getResources().getDrawable(R.drawable.btn_event_p1));
				} else {
					// Nearby mode uses the three-argument form so that run() makes the call. The
					// reply comes back as type 7 with type1 4 and is drawn by drawPt_near.
					if(sRoadSegmentId==null){
						Thread threadServiceAccess = new Thread(
								new WebServiceHandler("JSONGetAllTrafficAccident", 7, 4));
						threadServiceAccess.start();
					}else{
						Thread threadServiceAccess4 = new Thread(
								new WebServiceHandler("JSONGetAllTA_GS", 0));
						threadServiceAccess4.start();
						
					}
					// The flag turns on when the request starts, so a second tap before the reply
					// removes whatever markers exist and turns the layer off again.
					jtsj=true;
					imgjtsj.setVisibility(View.INVISIBLE);
					jtsjBar.setVisibility(View.VISIBLE);
					
				}
			}
		});
		imgyhsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (yhsg) {
					for (Marker tmp : listYhsg) {
						tmp.remove();
					}
					yhsg=false;
					imgyhsg.setImageDrawable(getResources().getDrawable(R.drawable.btn_map_park_p1));
				} else {
					// The reply comes back as type 7 with type1 5 and is drawn as maintenance by
					// drawPt_near.
					if(sRoadSegmentId==null){
						Thread threadServiceAccess4 = new Thread(new WebServiceHandler(
								"GetNearByConditionsForNavigation", 7, 5));
						threadServiceAccess4.start();
					}else{
						Thread threadServiceAccess = new Thread(
								new WebServiceHandler("JSONGetAllRoadMaintance", 1));
						threadServiceAccess.start();
					}
					yhsg=true;
					imgyhsg.setVisibility(View.INVISIBLE);
					yhsgBar.setVisibility(View.VISIBLE);
				}
			}
		});
		imgsfz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sfz) {
					for (Marker tmp : listSfz) {
						tmp.remove();
					}
					sfz=false;
					imgsfz.setImageDrawable(getResources().getDrawable(R.drawable.btn_map_team_p1));
				} else {
					// Nearby tolls come back as code 8; segment tolls use GetRoadByID with code 5.
					if(sRoadSegmentId==null){
						Thread threadServiceAccess = new Thread(
								new WebServiceHandler("GetNearByTolls", 8));
						threadServiceAccess.start();
					}else{
						Thread threadServiceAccess = new Thread(
								new WebServiceHandler("GetRoadByID", 5));
						threadServiceAccess.start();
					}
					sfz=true;
					imgsfz.setVisibility(View.INVISIBLE);
					sfzBar.setVisibility(View.VISIBLE);
				}
			}
		});
		imgfwq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (fwq) {
					for (Marker tmp : listFwq) {
						tmp.remove();
					}
					fwq=false;
					imgfwq.setImageDrawable(getResources().getDrawable(R.drawable.btn_pay_f1));
				} else {
					// Service zones use nearby code 9, or GetRoadByID with code 4 in segment mode.
					if(sRoadSegmentId==null){
						Thread threadServiceAccess = new Thread(
								new WebServiceHandler("GetNearByServices", 9));
						threadServiceAccess.start();
					}else{
						Thread threadServiceAccess = new Thread(
								new WebServiceHandler("GetRoadByID", 4));
						threadServiceAccess.start();
					}
					fwq=true;
					imgfwq.setVisibility(View.INVISIBLE);
					fwqBar.setVisibility(View.VISIBLE);
				}
			}
		});
		// Converts 135 by 148 dp to pixels. At density 1.5 this gives (int)(202.5 + 0.5) = 203 by
		// (int)(222 + 0.5) = 222.
		float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		int pxWidth=(int)(135 * scale + 0.5f);
		int pxHeight=(int)(148 * scale + 0.5f);
		pwMyPopWindow.setWidth(pxWidth);    //要为popWindow设置一个宽度
        pwMyPopWindow.setHeight(pxHeight);  //要为popWindow设置一个高度
        pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_test22));
        pwMyPopWindow.setOutsideTouchable(false);
	}

	/**
	 * Calls one SOAP method and returns its response text. It returns "" when the response is null
	 * or any exception occurs. _type picks the endpoint and parameters: 4 and 5 send the segment
	 * id, 7, 8 and 9 send dLon and dLat as text, 15 asks for a fixed page of reports, and every
	 * other code calls the parameterless GIS service in .NET mode.
	 */
	private String do_post(String methodName,int _type) {
		String SOAP_ADDRESS;
		SoapObject request;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		if (_type == 4 || _type == 5) {
			SOAP_ADDRESS="http://203.0.113.10:8001/gsapp/services/RoadServices?wsdl";
			request = new SoapObject("http://comm.app.roadservice.example", methodName);
			request.addProperty("p_strRoadSegmentID", sRoadSegmentId);

			envelope.setOutputSoapObject(request);

		}else if(_type == 7){
			SOAP_ADDRESS="http://203.0.113.10:8001/gsapp/services/RoadServices?wsdl";
			request = new SoapObject("http://comm.app.roadservice.example", methodName);
			// A null dLon or dLat before the first fix is sent as the text "null".
			request.addProperty("p_strX", dLon +"");
			request.addProperty("p_strY", dLat +"");

			envelope.setOutputSoapObject(request);
		}else if(_type == 8 || _type == 9){
			SOAP_ADDRESS="http://203.0.113.10:8001/gsapp/services/RoadServices?wsdl";
			request = new SoapObject("http://comm.app.roadservice.example", methodName);
			request.addProperty("p_dx", dLon +"");
			request.addProperty("p_dy", dLat +"");

			envelope.setOutputSoapObject(request);
		}else if(_type == 15){
			SOAP_ADDRESS="http://203.0.113.10:7005/gsapp/services/GsServices?wsdl";
			request = new SoapObject("http://comm.app.roadservice.example", methodName);
			// Fixed first page of reports: start 1, length 5.
			request.addProperty("_IN_iStartNum", 1);
			request.addProperty("_IN_iLength", 5);
			request.addProperty("bzw", "1");
			envelope.setOutputSoapObject(request);
		}else{
			SOAP_ADDRESS="http://www.gisservice.example/webservice/GISWebService.asmx?wsdl";
			request = new SoapObject("http://www.gisservice.example/", methodName);

			// Makes the ksoap2 envelope use .NET-style serialization for the ASMX service.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
		}
		HttpTransportSE ht = new HttpTransportSE(SOAP_ADDRESS);
		String s="";
		try {
			List<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
			// Asks the server to close the connection after each call.
			headerPropertyArrayList.add(new HeaderProperty( "Connection" , "close" ));
			//访问WebService
			ht.call(null, envelope,headerPropertyArrayList);
			//得到调用WebService方法返回的数据
			if(envelope.getResponse()!=null){
				// Expects a primitive reply. A complex reply throws ClassCastException, which the
				// catch below turns into "".
				SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
				s = result.toString();
			}else{
				s="";
			}
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Runnable for one service call. It runs do_post on its own thread and hands the reply,
	 * imgType and type to handler as the bundle entries "result", "type" and "type1".
	 */
	class WebServiceHandler implements Runnable {
		private String methodName = "";
		private int imgType = 0;
		/**
		 * The sub-code passed on as type1. It stays 0 with the two-argument constructor.
		 */
		private int type = 0;

		public WebServiceHandler(String _name, int _type) {

			methodName = _name;
			imgType = _type;
		}

		/**
		 * A nonzero third argument forces the call in nearby mode and selects the drawing path for
		 * type 7 replies.
		 */
		public WebServiceHandler(String _name, int _type, int type1) {
			methodName = _name;
			imgType = _type;
			type = type1;

		}

		@Override
		public void run() {
			Looper.prepare();
			String result="";
			// In nearby mode, only codes 7, 8 and 9, or a request built with a nonzero sub-code,
			// reach the service. Other requests send an empty result, so handler's parse fails and
			// only changeImg runs for them.
			if (sRoadSegmentId==null) {//road_id为空
				if (imgType == 7 || imgType == 8 || imgType == 9) {
					result = do_post(methodName, imgType);
				}
				if(type !=0){
					result = do_post(methodName, imgType);
				}
			}else{
				result = do_post(methodName, imgType);
			}

			// The message is built on this worker thread and delivered to handler on the main
			// thread.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			bundle.putInt("type", imgType);
			bundle.putInt("type1", type);
			message.what = ANDROID_ACCESS_CXF_WEBSERVICES;
			message.obj = "webservice";
			message.setData(bundle);
			handler.sendMessage(message);
			// The looper prepared above is quit before loop(), so loop() returns at once and the
			// thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}

	}

	/**
	 * 侧滑栏的配置信息
	 */
	private void initRightMenu() {
		// Sets up the right-side sliding menu holding MenuRightFragment. Touches on the main view
		// do not open it; showRightMenu opens it, and a pick in the menu arrives through
		// onclick(String).
		Fragment rightMenuFragment = new MenuRightFragment();
		setBehindContentView(R.layout.right_menu_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.id_right_menu_frame, rightMenuFragment).commit();
		// 实例化滑动菜单对象
		SlidingMenu menu = getSlidingMenu();
		// 设置为右侧菜单
		menu.setMode(SlidingMenu.RIGHT);
		// 主界面不响应滑动打开菜单
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// 设置阴影出现的宽度
		menu.setShadowWidthRes(R.dimen.shadow_width_wh);
		// 设置阴影图片
		menu.setShadowDrawable(R.drawable.shadow);
		// 当侧滑栏出现的时候，主视图界面剩余的宽度
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset_wh);
		menu.setFadeDegree(0.35f);
		menu.setBehindScrollScale(1.0f);
		menu.setSecondaryShadowDrawable(R.drawable.shadow);
		menu.setSecondaryMenu(R.layout.right_menu_frame);
	}

	public void showRightMenu(View view) {
		getSlidingMenu().showMenu();
	}

	/**
	 * Callback from the menu with the chosen segment id. It switches to segment mode and reloads
	 * through inidata. inidata does not fetch service zones, so this marks that layer off and
	 * shows its off icon.
	 */
	@Override
	public void onclick(String s) {
		sRoadSegmentId=s;
		inidata();
		fwq=false;
		imgfwq.setImageDrawable(getResources().getDrawable(R.drawable.btn_pay_f1));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	public void ZoomOut() {
		mZoomControlView.ZoomOut();
	}
	public void ZoomIn() {
		mZoomControlView.ZoomIn();
	}
	// 方向键上下控制地图缩放
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
			// Only the up and down keys are handled here; every key still goes on to super.
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

				ZoomOut();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				ZoomIn();
			}

		return super.onKeyUp(keyCode, event);
	}



}
