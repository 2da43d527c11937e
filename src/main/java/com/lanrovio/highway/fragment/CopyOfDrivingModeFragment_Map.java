/*
 * Shows the driver's surroundings on a map and keeps them current from periodic location fixes.
 * Each usable fix moves the position marker and starts two background SOAP requests, type 1 for
 * service areas and type 0 for road conditions. Each JSON reply reaches the handler, which
 * replaces that type's markers, keeps the reply's key for the next request, and collects lines to
 * speak; once both replies of a round are in, the lines are read aloud. onActivityCreated must run
 * first, because it creates the two per-type slots that the handler and do_post index by type.
 */
package com.lanrovio.highway.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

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

//地图有关
public class CopyOfDrivingModeFragment_Map extends Fragment{
	private Context mContext;// 上下文
	/**
	 * Radius text from the intent extra "r"; do_post sends it unchanged as p_strRadius.
	 */
	private String r;
	/**
	 * Location scan interval in milliseconds: the "sec" extra is in seconds and defaults to 50, so
	 * 50 becomes 50000.
	 */
	private int sec;
	LocationControlImgView mLocationControlView;// 相关FindView
	TraficControlImgView mTraficControlView;
	ZoomControlImgView mZoomControlView;
	TextView addTv;
	TalkImgView mTalkView;
	PopupWindow pwMapPopWindow;
	/**
	 * Two slots indexed by request type (0 conditions, 1 service areas). Each holds the "Key" from
	 * that type's last reply that had items, and do_post sends it back as p_strKey. Both start as
	 * "".
	 */
	private ArrayList<String> serviceMsg = new ArrayList<String>();
	/**
	 * Raw msList text per type, overwritten on each reply that has items.
	 */
	private ArrayList<String> serviceData = new ArrayList<String>();
	/**
	 * Lines to speak for the current round. A new list is made at each usable fix, pt appends one
	 * line per item, and drawPt speaks them.
	 */
	private ArrayList<String> talkStrs = new ArrayList<String>();
	
	
	/**
	 * Full wake lock, created in onActivityCreated, held from onResume to onPause so the screen
	 * stays on while driving.
	 */
	PowerManager powerManager = null;  
    PowerManager.WakeLock wakeLock = null;  
    /**
     * Last fix in bd09ll degrees, written by the location listener and sent by do_post as
     * p_strX/p_strY.
     */
    private Double dLon,dLat;
    /**
     * Counts handled replies so drawPt can tell when both replies of a round are in, e.g. the
     * second reply makes it 2 and triggers speech.
     */
    private int num=0;//计数变量
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	/**
	 * Toggled by the Talk button; false stops any speech and keeps drawPt silent.
	 */
	private boolean isTalk=true;
	// Whether the latest reply had news to speak; isTalk is the Talk button's own state.
	private boolean hasNews=true;
	
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	
	private String sRoadSegmentId="";
	/**
	 * Own-position marker, added once at the start coordinate and moved on each usable fix.
	 */
	private Marker mMarkerLocation;
	/**
	 * Each list holds the markers of one kind. The click listener uses them to pick a popup
	 * layout, and removeAcc/removeService use them to clear a kind before redrawing. TYPE 1 goes
	 * here, TYPE 2 to listYhsg, TYPE 5 or 6 to listYdhx, any other TYPE to listSfz, and every
	 * type-1 item to listFwq.
	 */
	private ArrayList<Marker> listJtsj=new ArrayList<Marker>();
	private ArrayList<Marker> listYhsg=new ArrayList<Marker>();
	private ArrayList<Marker> listSfz=new ArrayList<Marker>();
	private ArrayList<Marker> listFwq=new ArrayList<Marker>();
	private ArrayList<Marker> listYdhx=new ArrayList<Marker>();
	/**
	 * Comma-terminated DETAIL_ID lists, e.g. "12,15,", one per type. pt only appends to them, so
	 * each request sends every ID seen since the fragment was created.
	 */
	private String ids_server="";
	private String ids_acc="";
	/**
	 * Copied into message.what for every reply; handleMessage does not read it.
	 */
	private int ANDROID_ACCESS_CXF_WEBSERVICES=1;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
	                     //创建消息处理器对象
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			//处理消息
			String result = msg.getData().getString("result");
			// Type 0 or 1, set by WebServiceHandler from its imgType; it picks the slot and the
			// marker kinds.
			int type=msg.getData().getInt("type");
			
			JSONObject jsonObj = new JSONObject();
			
			// Counted before parsing, so a reply that is not JSON, such as the "" do_post returns
			// on failure, still counts but draws and speaks nothing.
			num++;
			
			try {
				 jsonObj = new JSONObject(result);
			} catch (JSONException e1) {
				return;
			}
			try{
				// An empty msList means nothing new: existing markers stay, the stored key is left
				// as it was, and drawPt is skipped. The num check that speaks and resets num
				// therefore only runs on replies that carry items.
				if(jsonObj.has("msList") && jsonObj.getString("msList").toString().equals("[]"))
				{
					hasNews=false;
				}
				else
				{
					hasNews=true;
					JSONArray array = new JSONArray();
					// set(type, …) needs the two slots added in onActivityCreated. A missing "Key"
					// or msList throws JSONException, which the catch below drops.
					serviceMsg.set(type, jsonObj.getString("Key").toString());
					serviceData.set(type, jsonObj.getString("msList").toString());
				
					array = new JSONArray(jsonObj.getString("msList").toString());
				
					drawPt(array,type);
				}
			}catch(JSONException e)
			{}
	}};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.driving_mode, container, false);
		
		
		return view;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		Intent intent=this.getActivity().getIntent();
		r=intent.getStringExtra("r");
		// E.g. an extra of 30 gives 30000 ms; with no extra it is 50000.
		sec=intent.getIntExtra("sec",50)*1000;
		
		// Creates the per-type slots; without them set(type, …) and get(_type) would go out of
		// range.
		serviceMsg.add(0, "");
		serviceMsg.add(1, "");
		serviceData.add(0, "");
		serviceData.add(1, "");
		
		addTv = (TextView)this.getView().findViewById(R.id.add);
		
		// Created here but acquired in onResume and released in onPause, so those two must stay
		// paired.
		wakeLock = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		
		mMapView = (MapView)this.getView().findViewById(R.id.bmapView);
		//隐藏比例尺
		mMapView.showScaleControl(false);
		//隐藏缩放按钮
		mMapView.showZoomControls(false);
		
		//获取baiduMap的实例
		mBaiduMap = mMapView.getMap();
		//获得baiduMap地图管理器
		mUiSettings = mBaiduMap.getUiSettings();
		//隐藏指南针
		mUiSettings.setCompassEnabled(false);
		//构建Marker图标   
		LatLng point = new LatLng(38.024203,113.538892);
		
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker);
		
		//构建MarkerOption，用于在地图上添加Marker   
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		//在地图上添加Marker，并显示   
		mMarkerLocation = (Marker) mBaiduMap.addOverlay(option);
		
		// 隐藏地图上的图片子控件（如logo）
		for (int i = 0; i < mMapView.getChildCount(); i++) {  
			View child = mMapView.getChildAt(i);  
			if (child instanceof  ImageView) {  
			child.setVisibility(View.GONE);  
			}  
		}
		
		//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化    
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, 12);    

		mBaiduMap.animateMapStatus(u);
		
		
		 mLocationClient = new LocationClient(this.getActivity().getApplicationContext());
		 LocationClientOption mOption = new LocationClientOption();

		 // 设置定位模式 高精度or低功耗or仅设备(仅手机，不需要联网)
		 mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		 // 设置返回经纬度坐标类型  国测局经纬度坐标系：gcj02 
		 //百度墨卡托坐标系：bd09 
		 //百度经纬度坐标系：bd09ll
		 mOption.setCoorType("bd09ll");
	        //设置发起定位请求的间隔时间
		 mOption.setScanSpan(sec);

		 // 可选，设置是否需要地址信息，默认不需要
		 mOption.setIsNeedAddress(true);
		 // 可选，设置是否需要设备方向结果
		 mOption.setNeedDeviceDirect(true);
		 // 设置可选参数，具体参数信息查阅LocationClientOption类
	        mLocationClient.setLocOption(mOption);

	        // 注册监听函数
	        mLocationClient.registerLocationListener(myListener);
	        
	 		// 初始化缩放控件
	 		mZoomControlView = (ZoomControlImgView) this.getView().findViewById(
	 				R.id.ZoomControlImgView);
	 		mZoomControlView.setMapView(mMapView);
	 		// 初始化定位控件
	 		mLocationControlView = (LocationControlImgView) this.getView()
	 				.findViewById(R.id.LocationControlImgView);
	 		mTraficControlView = (TraficControlImgView) this.getView()
	 				.findViewById(R.id.trafic);
	 		mTraficControlView.setMapView(mMapView);
	 		// The locate button starts the client if onStop stopped it, then asks for an immediate
	 		// fix that goes through onReceiveLocation like a periodic one.
	 		mLocationControlView.setLocationClick(new LocationControlImgView.LocationClick() {
	 			@Override
	 			public void onclick(View v) {

	 				if (!mLocationClient.isStarted()) {
	 					mLocationClient.start();
	 				}
	 				mLocationClient.requestLocation(); // 请求位置
	 			}
	 		});
	        
			mTalkView = (TalkImgView) this.getView().findViewById(
					R.id.Talk);
			// Turning talk off also cuts current speech and shows image 1. Turning it on shows
			// image 0 and replays nothing; the next round will speak.
			mTalkView.setLayersClick(new LayersControlImgView.LayersClick() {
				@Override
				public void onclick(View v) {
					if(isTalk)
					{
						isTalk=false;
						TTS.getInstance(MApplication.getInstance()).stop();
						mTalkView.setImageDrawable(1);
					}
					else
					{
						mTalkView.setImageDrawable(0);
						isTalk=true;
					}
				}
			});
	        
	        // A marker's kind is found by which list contains it, and its popup is filled from the
	        // extras bundle pt stored. The own-position marker matches no list, but the click is
	        // still consumed by returning true.
	        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@SuppressLint("NewApi")
				public boolean onMarkerClick(final Marker marker) {
					if (listSfz.contains(marker)) 
					{ // 高速卡口
						// iniMapPopupWindow makes a new window with its own copy of the layout;
						// the copy inflated on the next line replaces it through setContentView.
						iniMapPopupWindow(R.layout.sfz_popupwindow);
				        View layout = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.sfz_popupwindow, null); 
				        TextView tv_name = (TextView) layout.findViewById(R.id.name); 
				        TextView tv_state = (TextView) layout.findViewById(R.id.state); 
				        TextView tv_km = (TextView) layout.findViewById(R.id.km); 
				        TextView tv_des = (TextView) layout.findViewById(R.id.des); 
				        
				        Bundle bd = new Bundle();  
				        bd=marker.getExtraInfo(); 
				        tv_name.setText(bd.getString("name"));
				        tv_name.setTextColor(Color.BLACK);
				        
				        tv_state.setText(bd.getString("state"));  
				        tv_km.setText(bd.getString("km")); 
				        tv_des.setText(bd.getString("des")); 

						float density = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
						// 220 dp to pixels, rounded: at density 2.0, 220*2 + 0.5 = 440.5, giving
						// 440.
						int px =(int)(220*density + 0.5f);
				        pwMapPopWindow.setWidth(px);
						pwMapPopWindow.setHeight(px);
						pwMapPopWindow.setContentView(layout);
						pwMapPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 0);
					} 
					else if (listFwq.contains(marker)) 
					{ // 服务区
						iniMapPopupWindow(R.layout.fwq_popupwindow);
				        View layout = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.fwq_popupwindow, null); 
				        TextView tv_servicezonename = (TextView) layout.findViewById(R.id.SERVICEZONENAME); 
				        TextView tv_currnetstate = (TextView) layout.findViewById(R.id.CURRNET_STATE); 
				        TextView tv_decstub = (TextView) layout.findViewById(R.id.DEC_STUB); 
				        TextView tv_roadsegmentname = (TextView) layout.findViewById(R.id.ROADSEGMENTNAME); 
				        TextView tv_diningroomstate = (TextView) layout.findViewById(R.id.DININGROOM_STATE); 
				        TextView tv_guestroomstate = (TextView) layout.findViewById(R.id.GUESTROOM_STATE); 
				        TextView tv_repairfactorystate = (TextView) layout.findViewById(R.id.REPAIRFACTORY_STATE); 
				        TextView tv_gasstationstate = (TextView) layout.findViewById(R.id.GASSTATION_STATE); 
				        
				        Bundle bd = new Bundle();  
				        bd=marker.getExtraInfo(); 
				        
				        tv_servicezonename.setText("名称:"+bd.getString("SERVICEZONENAME"));
				        
				        tv_currnetstate.setText("服务区状态:"+bd.getString("CURRNET_STATE"));  
				        tv_decstub.setText("桩号:"+bd.getString("DEC_STUB")); 
				        tv_roadsegmentname.setText("所属线路:"+bd.getString("ROADSEGMENTNAME")); 
				        tv_diningroomstate.setText("餐厅状态:"+bd.getString("DININGROOM_STATE")); 
				        tv_guestroomstate.setText("住宿状态:"+bd.getString("GUESTROOM_STATE")); 
				        tv_repairfactorystate.setText("修理厂状态:"+bd.getString("REPAIRFACTORY_STATE")); 
				        tv_gasstationstate.setText("加油站状态:"+bd.getString("GASSTATION_STATE")); 
				        
						float density = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
						int px =(int)(220*density + 0.5f);
						// Service-area popups need 250 dp of height for eight fields, versus 220
						// for the square ones.
						int py=(int)(250*density + 0.5f);
				        pwMapPopWindow.setWidth(px);
						pwMapPopWindow.setHeight(py);
						pwMapPopWindow.setContentView(layout);
						pwMapPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 0);
					} 
					else if (listJtsj.contains(marker)) 
					{ // 交通事件
						iniMapPopupWindow(R.layout.jtsj_popupwindow);
				        View layout = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.jtsj_popupwindow, null); 
				        TextView tv_decstub = (TextView) layout.findViewById(R.id.DEC_STUB); 
				        TextView tv_time1 = (TextView) layout.findViewById(R.id.ACCIDENT_time1); 
				        TextView tv_accidentdec = (TextView) layout.findViewById(R.id.ACCIDENT_DES); 
				        
				        Bundle bd = new Bundle();  
				        bd=marker.getExtraInfo(); 
				        tv_decstub.setText("桩号:"+bd.getString("DEC_STUB"));
				        
				        tv_time1.setText("事故发生时间:"+bd.getString("ACCIDENT_time1"));  
				        tv_accidentdec.setText("事故描述:"+bd.getString("ACCIDENT_DES")); 
				        
				        pwMapPopWindow.setContentView(layout);

						float density = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
						int px =(int)(220*density + 0.5f);
				        pwMapPopWindow.setWidth(px);
						pwMapPopWindow.setHeight(px);

						pwMapPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 0);
					} 
					else if (listYdhx.contains(marker)) 
					{ // 危险事件
						// TYPE 5/6 markers reuse the event layout and bundle keys, only with
						// different labels.
						iniMapPopupWindow(R.layout.jtsj_popupwindow);
				        View layout = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.jtsj_popupwindow, null); 
				        TextView tv_decstub = (TextView) layout.findViewById(R.id.DEC_STUB); 
				        TextView tv_time1 = (TextView) layout.findViewById(R.id.ACCIDENT_time1); 
				        TextView tv_accidentdec = (TextView) layout.findViewById(R.id.ACCIDENT_DES); 
				        
				        Bundle bd = new Bundle();  
				        bd=marker.getExtraInfo(); 
				        tv_decstub.setText("桩号:"+bd.getString("DEC_STUB"));
				        
				        tv_time1.setText("发生时间:"+bd.getString("ACCIDENT_time1"));  
				        tv_accidentdec.setText("描述:"+bd.getString("ACCIDENT_DES")); 
				        
				        pwMapPopWindow.setContentView(layout);

						float density = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
						int px =(int)(220*density + 0.5f);
				        pwMapPopWindow.setWidth(px);
						pwMapPopWindow.setHeight(px);

						pwMapPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 0);
					} 
					else if (listYhsg.contains(marker)) 
					{ // 公路地物
						// Uses the START_TIME and ACCIDENT_DEC keys, which pt stores only for TYPE
						// 2 markers.
						iniMapPopupWindow(R.layout.yhsg_popupwindow);
				        View layout = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.yhsg_popupwindow, null); 
				        TextView tv_decstub = (TextView) layout.findViewById(R.id.DEC_STUB); 
				        TextView tv_starttime = (TextView) layout.findViewById(R.id.START_TIME); 
				        TextView tv_accidentdec = (TextView) layout.findViewById(R.id.ACCIDENT_DEC); 
				        
				        Bundle bd = new Bundle();  
				        bd=marker.getExtraInfo(); 
				        tv_decstub.setText("桩号描述:"+bd.getString("DEC_STUB")); 
				        tv_starttime.setText("开始时间:"+bd.getString("START_TIME")); 
				        tv_accidentdec.setText("施工详情:"+bd.getString("ACCIDENT_DEC")); 
				        
						float density = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
						int px =(int)(220*density + 0.5f);
						int py=(int)(200*density + 0.5f);
				        pwMapPopWindow.setWidth(px);
						pwMapPopWindow.setHeight(py);
						pwMapPopWindow.setContentView(layout);
						pwMapPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 0);
					} 
					return true;
					}
			    
	        });
	        
	            
	        // Keeps the zoom buttons in step during gestures and animations, not only when they
	        // end.
	        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {  
	        	  
	            @Override  
	            public void onMapStatusChangeStart(MapStatus status) {  
	            }  
	  
	            @Override  
	            public void onMapStatusChangeFinish(MapStatus status) {  
	                refreshScaleAndZoomControl();  
	            }  
	  
	            @Override  
	            public void onMapStatusChange(MapStatus status) {  
	                refreshScaleAndZoomControl();  
	            }  
	        });
	        
	        // Sets the zoom buttons once for the initial status, before any change events arrive.
	        refreshScaleAndZoomControl();
				
	}

	
	/**
	 * Builds a new window on each marker click and stores it in pwMapPopWindow. It is not
	 * focusable, so the map keeps receiving input, and it closes on an outside touch.
	 */
	private void iniMapPopupWindow(int resoutce) {
		// 初始化自定义PopupWindow
		View layout = getActivity().getLayoutInflater().inflate(resoutce,
				null);
		// 创建PopupWindow对象
		pwMapPopWindow = new PopupWindow(layout);
		pwMapPopWindow.setFocusable(false);
		pwMapPopWindow
				.setAnimationStyle(R.style.AnimationPreview);
		// 要为popWindow设置一个背景才有效
		pwMapPopWindow.setBackgroundDrawable(this.getResources()
				.getDrawable(R.drawable.bg_edit));
		// 设置点击外部可关闭
		pwMapPopWindow.setOutsideTouchable(true);
	}
	
	/**
	 * 刷新缩放控件的状态
	 */
	private void refreshScaleAndZoomControl() {
		// The zoom control takes an integer level, so the float zoom is rounded, e.g. 12.6 becomes
		// 13.
		mZoomControlView.refreshZoomButtonStatus(Math.round(mBaiduMap
				.getMapStatus().zoom));
	}
	
	
	@SuppressLint("NewApi")
	private void drawPt(JSONArray _json,int type) throws JSONException {
		if(type==0)
			removeAcc();
		else
			removeService();
		
		int length = _json.length();
		for (int i = 0; i < length; i++) {
			JSONObject oj = _json.getJSONObject(i);
			pt(type,oj);
		}

		// 两个请求都返回后再统一播报
		if(num%2==0)
		{
			// talkStrs has gathered lines from both types since the fix reset it. Current speech
			// is stopped, a closing caution line is added, and the whole list is spoken in order.
			if(isTalk && hasNews && !talkStrs.isEmpty())
			{
				TTS.getInstance(MApplication.getInstance()).stop();
				talkStrs.add("请司机朋友们谨慎驾驶");
				TTS.getInstance(MApplication.getInstance()).batchSpeak(talkStrs);
			}
			num=0;
		}
	}
	
	// 画点
	@SuppressLint("NewApi")
	private void pt(int type,JSONObject oj) throws NumberFormatException,
			JSONException {
		
		// Type 0 items are sorted by TYPE. Y is latitude and X is longitude. The ID is recorded
		// even when a blank coordinate means no marker is drawn.
		if(type==0)
		{
			ids_acc=ids_acc+oj.getString("DETAIL_ID").toString()+",";
			
			if (!oj.getString("Y").toString().isEmpty() && !oj.getString("X").toString().isEmpty())
			{
				String _type=oj.getString("TYPE").toString();
				
				// TYPE 1, 2, 5 and 6 get event-style markers; any other TYPE is drawn as a
				// toll-gate marker in the branch below.
				if(_type.equals("1") || _type.equals("2")
				|| _type.equals("5") || _type.equals("6"))
				{
					LatLng point = new LatLng(Double.valueOf(oj.getString("Y").toString()), Double.valueOf(oj
							.getString("X").toString()));// 经纬度
					
					// Converts the service's COMMON coordinates to the map's bd09ll system so
					// markers line up with the location fix.
					CoordinateConverter converter  = new CoordinateConverter();  
					converter.from(CoordinateConverter.CoordType.COMMON);  
					// sourceLatLng待转换坐标  
					converter.coord(point);  
					LatLng desLatLng = converter.convert(); 
					
						if (_type.equals("1")) {// 交通事件
							BitmapDescriptor bitmap = BitmapDescriptorFactory
									.fromResource(R.drawable.ic_sm_event);// 图标
							OverlayOptions option = new MarkerOptions()// 创建点
									.position(desLatLng).icon(bitmap);
							Marker mMarker = (Marker) mBaiduMap.addOverlay(option);
							Bundle bundle = new Bundle();
							bundle.putString("DEC_STUB",
									oj.getString("DEC_STUB").toString());
							bundle.putString("ACCIDENT_time1",
									oj.getString("START_TIME").toString());
							bundle.putString("ACCIDENT_time2",
									oj.getString("END_TIME").toString());
							bundle.putString("ACCIDENT_DES",
									oj.getString("ACCIDENT_DEC").toString());
							
							talkStrs.add(oj.getString("ACCIDENT_DEC").toString());
							
							mMarker.setExtraInfo(bundle);
							listJtsj.add(mMarker);
						} 
						else if(_type.equals("6") || _type.equals("5")) 
						{
							BitmapDescriptor bitmap = BitmapDescriptorFactory
									.fromResource(R.drawable.slow);// 图标
							OverlayOptions option = new MarkerOptions()// 创建点
									.position(desLatLng).icon(bitmap);
							Marker mMarker = (Marker) mBaiduMap.addOverlay(option);
							Bundle bundle = new Bundle();
							bundle.putString("DEC_STUB",
									oj.getString("DEC_STUB").toString());
							bundle.putString("ACCIDENT_time1",
									oj.getString("START_TIME").toString());
							bundle.putString("ACCIDENT_time2",
									oj.getString("END_TIME").toString());
							bundle.putString("ACCIDENT_DES",
									oj.getString("ACCIDENT_DEC").toString());
							
							talkStrs.add(oj.getString("ACCIDENT_DEC").toString());
							
							mMarker.setExtraInfo(bundle);
							listYdhx.add(mMarker);
						} 
						else 
						{ // 公路施工
							BitmapDescriptor bitmap = BitmapDescriptorFactory
									.fromResource(R.drawable.ic_sm_center);
							OverlayOptions option = new MarkerOptions()
									.position(desLatLng).icon(bitmap);
							Marker mMarker = (Marker) mBaiduMap.addOverlay(option);
							Bundle bundle = new Bundle();
							bundle.putString("DEC_STUB",
									oj.getString("DEC_STUB").toString());
							bundle.putString("START_TIME",
									oj.getString("START_TIME").toString());
							bundle.putString("ACCIDENT_DEC",
									oj.getString("ACCIDENT_DEC").toString());
							
							talkStrs.add(oj.getString("ACCIDENT_DEC").toString());
							
							mMarker.setExtraInfo(bundle);
							listYhsg.add(mMarker);
						}
				}
				else if (!oj.getString("Y").toString().isEmpty() && !oj.getString("X").toString().isEmpty()) 
				{
					LatLng point = new LatLng(Double.valueOf(oj.getString("Y").toString()), Double.valueOf(oj
							.getString("X").toString()));// 经纬度，卡口
					
					CoordinateConverter converter  = new CoordinateConverter();  
					converter.from(CoordinateConverter.CoordType.COMMON);  
					// sourceLatLng待转换坐标  
					converter.coord(point);  
					LatLng desLatLng = converter.convert(); 
					
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.ic_sm_toll);// 图标
						OverlayOptions option = new MarkerOptions()// 创建点
								.position(desLatLng).icon(bitmap);
						Marker mMarker = (Marker) mBaiduMap.addOverlay(option);
						Bundle bundle = new Bundle();
						// Keys name, state, km and des match what the toll-gate popup reads in the
						// click listener.
						bundle.putString("DETAIL_ID",
								oj.getString("DETAIL_ID").toString());
						bundle.putString("name",
								oj.getString("TOLLNAME").toString());
						bundle.putString("state",
								oj.getString("DIRECTION").toString());
						bundle.putString("km",
								oj.getString("DEC_STUB").toString());
						bundle.putString("des",
								oj.getString("ACCIDENT_DEC").toString());
						mMarker.setExtraInfo(bundle);
						
						talkStrs.add(oj.getString("ACCIDENT_DEC").toString());
						
						listSfz.add(mMarker);
				}
			}
		}
		else
		{
			// Every type-1 item becomes a service-area marker; unlike conditions, its spoken line
			// comes from "Desc".
			ids_server=ids_server+oj.getString("DETAIL_ID").toString()+",";
			
			
			if (!oj.getString("Y").toString().isEmpty() && !oj.getString("X").toString().isEmpty()) 
			{
				LatLng point = new LatLng(Double.valueOf(oj.getString("Y").toString()), Double.valueOf(oj
						.getString("X").toString()));// 经纬度
				
				CoordinateConverter converter  = new CoordinateConverter();  
				converter.from(CoordinateConverter.CoordType.COMMON);  
				// sourceLatLng待转换坐标  
				converter.coord(point);  
				LatLng desLatLng = converter.convert(); 
				
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.ic_sm_service);// 图标
					OverlayOptions option = new MarkerOptions()// 创建点
							.position(desLatLng).icon(bitmap);
					Marker mMarker = (Marker) mBaiduMap.addOverlay(option);
					Bundle bundle = new Bundle();
					bundle.putString("SERVERID",
							oj.getString("SERVERID").toString());
					bundle.putString("SERVICEZONENAME",
							oj.getString("SERVICEZONENAME").toString());
					bundle.putString("CURRNET_STATE",
							oj.getString("CURRNET_STATE").toString());
					bundle.putString("DEC_STUB",
							oj.getString("DEC_STUB").toString());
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
					
					mMarker.setExtraInfo(bundle);
					// Nine fields are stored because the service-area popup shows eight of them.
					talkStrs.add(oj.getString("Desc").toString());
					listFwq.add(mMarker);
				}
		}
	}

	/**
	 * Removes the overlays of the four condition kinds; any exception while removing is swallowed,
	 * so a failure skips the remaining markers.
	 */
	private void removeAcc()
	{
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
			
		}catch (Exception e) {
		}
	}
	
	/**
	 * Removes service-area overlays only; unlike removeAcc, an exception here reaches
	 * handleMessage.
	 */
	private void removeService()
	{
		for (Marker tmp : listFwq) {
			tmp.remove();
		}
	}
	
	/**
	 * Runs on a worker thread: it makes the blocking SOAP call and posts the result text with its
	 * type to handler, so all map and list changes happen on the handler's thread. imgType is the
	 * request type, 0 or 1.
	 */
	class WebServiceHandler implements Runnable {
		
		private String methodName = "";
		private int imgType=0; 

		public WebServiceHandler(String _name,int _type) {
			methodName = _name;
			imgType=_type;
		}

		@Override
		public void run() {
			Looper.prepare();
			String result = do_post(methodName,imgType);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			bundle.putInt("type", imgType);
			message.what = ANDROID_ACCESS_CXF_WEBSERVICES;
			message.obj = "zxn";
			message.setData(bundle);
			handler.sendMessage(message);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
	

	
	/**
	 * Builds a SOAP 1.0 request carrying the type's stored key, the radius, the last position and
	 * the seen IDs. It returns the response text, or "" when there is no response or any exception
	 * occurs.
	 */
	private String do_post(String methodName,int _type) {
		
		Log.e("222222222222222", "start");
		
		String id="";
		
		if (_type==0) {
			// Drops the trailing comma: "12,15," becomes "12,15". When nothing has been seen yet,
			// "" is sent.
			if(ids_acc.length()>1)
			{
				id=ids_acc.substring(0, ids_acc.length()-1);
			}
		}
		else
		{
			if(ids_server.length()>1)
			{
				id=ids_server.substring(0, ids_server.length()-1);
			}
		}
		String serviceUrl = "http://www.roadinfo.example:5678/Web/WSAPP.asmx?WSDL";// 服务地址

		SoapObject request = new SoapObject("http://roadinfo.example/",
				methodName);
		request.addProperty("p_strKey", serviceMsg.get(_type));
		request.addProperty("p_strRadius", r);

		request.addProperty("p_strX", dLon+"");
		request.addProperty("p_strY", dLat+"");
		
		request.addProperty("p_strIDs", id+"");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		// The ksoap2 .NET flag makes the parameters serialize in the form .NET services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE se = new HttpTransportSE(serviceUrl);
		String s = "";
		SoapPrimitive result;
		try {
			// No SOAPAction is passed; the method name comes only from the request object.
			se.call(null, envelope);

			Log.e("222222222222222", "end");
			if (envelope.getResponse() != null) {
				result = (SoapPrimitive) envelope.getResponse();
				s = result.toString();
			} else {
				s = "";
			}
		} catch (Exception e) {

		}
		return s;
	}

	// 定位SDK监听函数
	public class MyLocationListener implements BDLocationListener {


		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null) {
				
				dLon=location.getLongitude();
				dLat=location.getLatitude();
				
				addTv.setText(location.getStreet()+"("+location.getSpeed()+")");
				if (location.getAddrStr() == null) {
					mLocationClient.requestLocation();
				} else {
					LatLng point = new LatLng(location.getLatitude(), location.getLongitude());// 经纬度
					mMarkerLocation.setPosition(point);
	
					// A fresh list keeps last round's lines from being spoken again.
					talkStrs=new ArrayList<String>();
					Thread accessWebServiceThread1 = new Thread(
							new WebServiceHandler("GetNearByServiceForSpeech",1));
					accessWebServiceThread1.start();
					
					Thread accessWebServiceThread = new Thread(
							new WebServiceHandler("GetNearByConditionsForSpeech",0));
					accessWebServiceThread.start();
					
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);    

					mBaiduMap.animateMapStatus(u,1000);
				}
			}
		}
	}

	
	@Override
	public void onDestroy() {
		// Stops speech first so nothing keeps talking after the map is destroyed.
		TTS.getInstance(MApplication.getInstance()).stop();
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// Releases the wake lock taken in onResume; the location client keeps running until
		// onStop.
		mMapView.onPause();
		wakeLock.release();  
		super.onPause();
	}

	@Override
	public void onResume() {
		// Restarts the location client after onStop stopped it, and takes the wake lock that
		// onPause releases.
		mMapView.onResume();
		wakeLock.acquire();
		mLocationClient.start();
		
		super.onResume();
	}
	
	@Override
	public void onStop(){
		// Stops speech and location fixes, so no new request rounds start while the fragment is
		// stopped.
		TTS.getInstance(MApplication.getInstance()).stop();
		mLocationClient.stop();
		super.onStop();
	}
	
}
