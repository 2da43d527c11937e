/*
 * Shows a map that follows the device's position and, on each position fix, asks a SOAP web
 * service twice: once for nearby road conditions (type 0) and once for nearby service areas (type
 * 1). It then redraws the matching markers and reads the returned text aloud. onActivityCreated
 * wires up the map, the location client and the buttons. MyLocationListener starts two
 * WebServiceHandler threads per fix; each thread blocks in do_post and posts the reply string to
 * handler, whose handleMessage parses the JSON and calls drawPt, which clears that type's markers
 * and adds new ones through pt while filling talkStrs. The per-type marker lists, id strings,
 * serviceMsg keys, talkStrs and the reply counter num are shared between these steps, and tapping
 * a marker opens a popup filled from the Bundle that pt attached to it.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ShowRoutePlanFragment extends Fragment
{

    /**
     * Map controller taken from mMapView; every marker added or removed in this class is an
     * overlay on it.
     */
    private BaiduMap mBaiduMap;
    private UiSettings mUiSettings;
    /**
     * The device's own marker, created at a fixed start point and moved to each complete fix; it
     * belongs to none of the lists, so tapping it opens no popup.
     */
    private Marker mMarkerLocation;
    /**
     * Shows the latest fix's address followed by its speed in parentheses.
     */
    private TextView addTv;

    private ZoomControlImgView mZoomControlView;
    private LocationControlImgView mLocationControlView;
    private TraficControlImgView mTraficControlView;
    private TalkImgView mTalkView;

    private Context mContext = null;

    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    /**
     * Counts replies handled by handler; drawPt speaks only when it is even and then resets it.
     * Example: the road reply makes it 1 (no speech), the service reply makes it 2, so speech
     * starts and it goes back to 0.
     */
    private int num = 0;
    private MapView mMapView = null;
    /**
     * Toggled by the Talk button; while false, drawPt never starts speech.
     */
    private boolean isTalk = true;
    // Whether the latest reply had news to speak; isTalk is the Talk button's own state.
    private boolean hasNews = true;

    /**
     * Delivers fixes to myListener every sec milliseconds; started in onResume and stopped in
     * onStop.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();

    private String sRoadSegmentId = "";

    /**
     * Road-condition markers of TYPE "1", shown with the jtsj popup; the other lists hold TYPE "2"
     * (listYhsg), toll-type items (listSfz), service areas (listFwq) and TYPE "5" or "6"
     * (listYdhx).
     */
    private ArrayList<Marker> listJtsj = new ArrayList<Marker>();
    private ArrayList<Marker> listYhsg = new ArrayList<Marker>();
    private ArrayList<Marker> listSfz = new ArrayList<Marker>();
    private ArrayList<Marker> listFwq = new ArrayList<Marker>();
    private ArrayList<Marker> listYdhx = new ArrayList<Marker>();

    /**
     * Comma-terminated DETAIL_ID lists that pt appends to for every item of each reply; do_post
     * sends them, without the last comma, as p_strIDs.
     */
    private String ids_server = "";
    private String ids_acc = "";

    /**
     * Value of Message.what for every web-service reply posted to handler.
     */
    private int ANDROID_ACCESS_CXF_WEBSERVICES = 1;
    /**
     * Street of the latest fix, passed on to the sibling fragment.
     */
    private String street;
    /**
     * Location scan interval in milliseconds, from the "sec" extra given in seconds.
     */
    private int sec;

    /**
     * r is the radius from the "r" extra, sent unchanged as p_strRadius; the speed and direction
     * strings come from the latest fix.
     */
    private String r, p_strSpeed, p_strDirect;
    /**
     * Longitude and latitude of the latest complete fix; request threads start only after these
     * are set.
     */
    private Double dLon, dLat;

    /**
     * Sibling fragment found by id in the same layout; it receives each complete fix through
     * test_img.
     */
    private DrivingModeFragment_Img fragment = null;
    /**
     * Marker popup, rebuilt by iniMapPopupWindow on every tap.
     */
    private PopupWindow pwMapPopWindow; 
    /**
     * Slot 0 is for road conditions and slot 1 for service areas; each holds the "Key" from that
     * type's last reply, which do_post sends back as p_strKey.
     */
    private ArrayList<String> serviceMsg = new ArrayList<String>();
    /**
     * Per-type copy of the last non-empty msList string, indexed like serviceMsg.
     */
    private ArrayList<String> serviceData = new ArrayList<String>();
    /**
     * Sentences to speak for the current round; replaced with an empty list on each complete fix,
     * and both replies append to it.
     */
    private ArrayList<String> talkStrs = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.driving_mode, container, false);
        return view;
    }

    /**
     * Must run after onCreateView, because it looks up views through getView(); it reads the
     * intent extras, prepares the per-type slots and sets up the map, location client, buttons and
     * listeners.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        Intent intent = getActivity().getIntent();
        fragment = (DrivingModeFragment_Img) getFragmentManager()
		.findFragmentById(R.id.fragment_highway_service_img);
        r = intent.getStringExtra("r");
        // A missing extra falls back to 50 seconds, so the scan span becomes 50 * 1000 = 50000 ms.
        sec = intent.getIntExtra("sec", 50) * 1000;
        // Both slots must exist before any reply arrives, because handler calls set(type, ...) and
        // do_post calls get(type); without them either would throw an index error.
        serviceMsg.add(0, "");
        serviceMsg.add(1, "");
        serviceData.add(0, "");
        serviceData.add(1, "");
        
        
        addTv = (TextView) getView().findViewById(R.id.add);
        mMapView = (MapView)getView().findViewById(R.id.bmapView);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);

        mBaiduMap = mMapView.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setCompassEnabled(false);
        // Fixed starting point, used for the own-position marker and the first camera move until a
        // real fix arrives.
        LatLng point = new LatLng(38.024203, 113.538892);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker);
        
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        mMarkerLocation = (Marker) (mBaiduMap.addOverlay(option));
        
        // hide the map logo
        for (int i = 0; i < mMapView.getChildCount(); i++) {
            View logo = mMapView.getChildAt(i);
            if (logo instanceof ImageView) {
                logo.setVisibility(View.GONE);
            };
        };
        
        // Centres on the start point at zoom level 12.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, 12);
        mBaiduMap.animateMapStatus(u);
        
        mLocationClient = new LocationClient(
                getActivity().getApplicationContext());
        LocationClientOption mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Fixes come in bd09ll, so they are placed on the map as they are; server points are
        // instead converted from COMMON coordinates in pt.
        mOption.setCoorType("bd09ll");
        mOption.setScanSpan(sec);
        // The address is required because the listener treats a fix with a null address as
        // incomplete and asks again.
        mOption.setIsNeedAddress(true);
        mOption.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(mOption);
        mLocationClient.registerLocationListener(myListener);
        mZoomControlView = (ZoomControlImgView)getView().findViewById(R.id.ZoomControlImgView);
        mZoomControlView.setMapView(mMapView);
        mLocationControlView = (LocationControlImgView)getView().findViewById(R.id.LocationControlImgView);
        mTraficControlView = (TraficControlImgView)getView().findViewById(R.id.trafic);
        mTraficControlView.setMapView(mMapView);

        // The location button starts the client if it has been stopped, then asks for an immediate
        // fix instead of waiting for the next scan.
        mLocationControlView.setLocationClick(new LocationControlImgView.LocationClick(){
            @Override
            public void onclick(View v)
            {
                if (!mLocationClient.isStarted())
                {
                    mLocationClient.start();
                }
                mLocationClient.requestLocation();
            }
        });
        
        mTalkView = (TalkImgView)getView().findViewById(R.id.Talk);

        // Flips isTalk. Turning it off also stops any current speech and shows image 1; turning it
        // on shows image 0 and only affects the next round that drawPt speaks.
        mTalkView.setLayersClick(new LayersControlImgView.LayersClick()
        {
            @Override
            public void onclick(View v)
            {
                if(isTalk){
                	isTalk = false;
                	TTS.getInstance(MApplication.getInstance()).stop();
        			mTalkView.setImageDrawable(1);
                }else{
                	mTalkView.setImageDrawable(0);
                	isTalk = true;
                }
            }
        });
        // Finds which list holds the tapped marker to choose a layout. Each branch builds a new
        // popup, inflates a fresh layout, fills it from the marker's Bundle and shows it centred
        // over the map. Sizes are dp converted to pixels: at density 2.0, 220 * 2 + 0.5 = 440.5,
        // which truncates to 440 px. The listener returns true even when no list matches.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
        {
            @SuppressLint("NewApi")
            @Override
            public boolean onMarkerClick(Marker marker)
            {
            	if(listSfz.contains(marker)){
            		iniMapPopupWindow(R.layout.sfz_popupwindow);
                	View layout = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.sfz_popupwindow, null);
                	TextView tv_name = (TextView)layout.findViewById(R.id.name); 
                	TextView tv_state = (TextView)layout.findViewById(R.id.state);  
                	TextView tv_km = (TextView)layout.findViewById(R.id.km); 
                	TextView tv_des = (TextView)layout.findViewById(R.id.des);
                	Bundle bd = new Bundle();
                	// The Bundle keys read here must match those pt stores for toll-type markers
                	// (name, state, km, des).
                	bd = marker.getExtraInfo();
                	tv_name.setText(bd.getString("name"));
                	tv_name.setTextColor(Color.BLACK);
                	tv_state.setText(bd.getString("state"));  
                	tv_km.setText(bd.getString("km"));  
                	tv_des.setText(bd.getString("des")); 
                	float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;  
            		int width = (int) (220 * scale + 0.5f);  
            		int height = (int) (220 * scale + 0.5f);
            		pwMapPopWindow.setWidth(width);
            		pwMapPopWindow.setHeight(height);
            		pwMapPopWindow.setContentView(layout);
                 	pwMapPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 0);
            	}else if(listFwq.contains(marker)){
            		iniMapPopupWindow(R.layout.fwq_popupwindow);
            		View layout = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.fwq_popupwindow, null);
                	TextView tv_servicezonename = (TextView)layout.findViewById(R.id.SERVICEZONENAME); 
                	TextView tv_currnetstate = (TextView)layout.findViewById(R.id.CURRNET_STATE);  
                	TextView tv_decstub = (TextView)layout.findViewById(R.id.DEC_STUB); 
                	TextView tv_roadsegmentname = (TextView)layout.findViewById(R.id.ROADSEGMENTNAME);
                	TextView tv_diningroomstate = (TextView)layout.findViewById(R.id.DININGROOM_STATE);
                	TextView tv_guestroomstate = (TextView)layout.findViewById(R.id.GUESTROOM_STATE);
                	TextView tv_repairfactorystate = (TextView)layout.findViewById(R.id.REPAIRFACTORY_STATE);
                	TextView tv_gasstationstate = (TextView)layout.findViewById(R.id.GASSTATION_STATE);
                	
                	Bundle bd = new Bundle();
                	bd = marker.getExtraInfo();
                	tv_servicezonename.setText("名称:"+bd.getString("SERVICEZONENAME"));
                	tv_currnetstate.setText("服务区状态:"+bd.getString("CURRNET_STATE"));
                	tv_decstub.setText("桩号:"+bd.getString("DEC_STUB"));  
                	tv_roadsegmentname.setText("所属线路:"+bd.getString("ROADSEGMENTNAME"));  
                	tv_diningroomstate.setText("餐厅状态:"+bd.getString("DININGROOM_STATE"));
                	tv_guestroomstate.setText("住宿状态:"+bd.getString("GUESTROOM_STATE"));
                	tv_repairfactorystate.setText("修理厂状态:"+bd.getString("REPAIRFACTORY_STATE"));
                	tv_gasstationstate.setText("加油站状态:"+bd.getString("GASSTATION_STATE"));
                	
                	float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;  
            		int width = (int) (220 * scale + 0.5f);  
            		int height = (int) (250 * scale + 0.5f);
            		pwMapPopWindow.setWidth(width);
            		pwMapPopWindow.setHeight(height);
            		pwMapPopWindow.setContentView(layout);
                 	pwMapPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 0);
            	}
            	else if(listJtsj.contains(marker)){
                	iniMapPopupWindow(R.layout.jtsj_popupwindow);
                	View layout = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.jtsj_popupwindow, null);
                	TextView tv_decstub = (TextView)layout.findViewById(R.id.DEC_STUB); 
                	TextView tv_time1 = (TextView)layout.findViewById(R.id.ACCIDENT_time1);  
                	TextView tv_accidentdec = (TextView)layout.findViewById(R.id.ACCIDENT_DES); 
                	Bundle bd = new Bundle();
                	bd = marker.getExtraInfo();
                	tv_decstub.setText("桩号:"+bd.getString("DEC_STUB"));  
                	tv_time1.setText("事故发生时间:"+bd.getString("ACCIDENT_time1"));  
                	tv_accidentdec.setText("事故描述:"+bd.getString("ACCIDENT_DES"));
                	pwMapPopWindow.setContentView(layout);
                	float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;  
            		int height = (int) (220 * scale + 0.5f);  
            		int width = (int) (220 * scale + 0.5f);  
            		pwMapPopWindow.setWidth(width);
            		pwMapPopWindow.setHeight(height);
                 	pwMapPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 0);// 显示PopupWindow
                }else if(listYdhx.contains(marker)){
                	iniMapPopupWindow(R.layout.jtsj_popupwindow);
                	View layout = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.jtsj_popupwindow, null);
                	TextView tv_decstub = (TextView)layout.findViewById(R.id.DEC_STUB); 
                	TextView tv_time1 = (TextView)layout.findViewById(R.id.ACCIDENT_time1);  
                	TextView tv_accidentdec = (TextView)layout.findViewById(R.id.ACCIDENT_DES); 
                	Bundle bd = new Bundle();
                	bd = marker.getExtraInfo();
                	tv_decstub.setText("桩号:"+bd.getString("DEC_STUB"));  
                	tv_time1.setText("发生时间:"+bd.getString("ACCIDENT_time1"));  
                	tv_accidentdec.setText("描述:"+bd.getString("ACCIDENT_DES"));
                	pwMapPopWindow.setContentView(layout);
                	float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;  
            		int height = (int) (220 * scale + 0.5f);  
            		int width = (int) (220 * scale + 0.5f);  
            		pwMapPopWindow.setWidth(width);
            		pwMapPopWindow.setHeight(height);
                 	pwMapPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 0);// 显示PopupWindow
                }else if(listYhsg.contains(marker)){
                	iniMapPopupWindow(R.layout.yhsg_popupwindow);
                	View layout = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.yhsg_popupwindow, null);
                	TextView tv_decstub = (TextView)layout.findViewById(R.id.DEC_STUB); 
                	TextView tv_starttime = (TextView)layout.findViewById(R.id.START_TIME);  
                	TextView tv_accidentdec = (TextView)layout.findViewById(R.id.ACCIDENT_DEC); 
                	Bundle bd = new Bundle();
                	bd = marker.getExtraInfo();
                	tv_decstub.setText("桩号描述:"+bd.getString("DEC_STUB"));  
                	tv_starttime.setText("开始时间:"+bd.getString("START_TIME"));  
                	tv_accidentdec.setText("施工详情:"+bd.getString("ACCIDENT_DEC"));
                	float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;  
            		int width = (int) (220 * scale + 0.5f);  
            		int height = (int) (200 * scale + 0.5f);
            		pwMapPopWindow.setWidth(width);
            		pwMapPopWindow.setHeight(height);
                 	pwMapPopWindow.setContentView(layout);
                 	pwMapPopWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 0);// 显示PopupWindow
                }
                return true;
            }
        });
        
        // Keeps the zoom buttons' enabled state in step while the map moves and when it settles,
        // whether the change comes from a gesture or an animation.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener()
        {
            @Override
            public void onMapStatusChangeStart(MapStatus status)
            {};

            @Override
            public void onMapStatusChangeFinish(MapStatus status)
            {
                refreshScaleAndZoomControl();
            };

            @Override
            public void onMapStatusChange(MapStatus status)
            {
                refreshScaleAndZoomControl();
            };
        });
        // Initial sync, since no status change has fired yet.
        refreshScaleAndZoomControl();
    }
    /**
     * Creates a new non-focusable PopupWindow that touches outside can dismiss (this needs the
     * background drawable set here); callers then set the size and content before showing it.
     */
    private void iniMapPopupWindow(int resoutce) {
    	View layout = getActivity().getLayoutInflater().inflate(resoutce, null);
		pwMapPopWindow = new PopupWindow(layout);  
	 	pwMapPopWindow.setFocusable(false);  
	 	pwMapPopWindow.setAnimationStyle(R.style.AnimationPreview);//设置动画  
	 	pwMapPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit));
	 	pwMapPopWindow.setOutsideTouchable(true);  
	}
    /**
     * Rounds the float zoom to the nearest whole level, e.g. 12.6 becomes 13, before passing it to
     * the zoom control.
     */
    private void refreshScaleAndZoomControl()
    {
        mZoomControlView.refreshZoomButtonStatus(Math.round(mBaiduMap.getMapStatus().zoom));
    }

    /**
     * Runs on the handler's thread. Type 0 removes the markers of all four road-condition lists
     * and type 1 removes the service-area markers; then pt adds one marker per array element and
     * collects its sentence.
     */
    @SuppressLint("NewApi")
    private void drawPt(JSONArray _json, int type) throws JSONException
    {
        if (type == 0)
        {
            removeAcc();
        }
        else
        {
            removeService();
        }
        int length = _json.length();
        for (int i = 0; i < length; i++)
        {
            JSONObject oj = _json.getJSONObject(i);
            pt(type, oj);
        }
        // speak only after every second response
        if (num % 2 == 0)
        {
        	// Speech needs the Talk toggle on, the latest reply to have had items, and at least
        	// one collected sentence. Current speech is stopped first, then a fixed closing
        	// reminder is appended and the whole list is spoken in order.
        	if(isTalk && hasNews && !talkStrs.isEmpty()){
        		TTS.getInstance(MApplication.getInstance()).stop();
        		talkStrs.add("请司机朋友们谨慎驾驶");
                TTS.getInstance(MApplication.getInstance()).batchSpeak(talkStrs);//语音播放高速公路数据信息
        	}
            // Reset so that the next pair of replies starts a new count.
            num = 0;
        }
    }

    /**
     * Type 0 records every DETAIL_ID, skips items whose X and Y are both "-1" or either is empty,
     * and then splits on TYPE: "1", "2", "5" and "6" are road events and any other value is a
     * toll-type item. Type 1 adds service areas. Y is used as latitude and X as longitude, and a
     * non-numeric value makes Double.valueOf throw.
     */
    @SuppressLint("NewApi")
    private void pt(int type, JSONObject oj) throws NumberFormatException, JSONException
    {
        if (type == 0)
        {
            // Recorded before the coordinate check, so items that get no marker are still sent
            // back in p_strIDs.
            ids_acc += oj.getString("DETAIL_ID").toString() + ",";
            if ((oj.getString("Y").toString().equals("-1") && oj.getString("X").toString().equals("-1"))
                    || oj.getString("Y").toString().isEmpty() || oj.getString("X").toString().isEmpty())
            {}
            else
            {
                String _type = oj.getString("TYPE").toString();
                if (_type.equals("1") || _type.equals("2") || _type.equals("5") || _type.equals("6"))
                {
                    // Server coordinates are converted from COMMON to the map's coordinate type
                    // before placing the marker.
                    LatLng point = new LatLng(Double.valueOf(oj.getString("Y").toString()),
                            Double.valueOf(oj.getString("X").toString()));
                    CoordinateConverter converter  = new CoordinateConverter();  
                    converter.from(CoordinateConverter.CoordType.COMMON);  
                    converter.coord(point);  
                    LatLng desLatLng = converter.convert(); 
                    
                    BitmapDescriptor bitmap = null;
                    // TYPE "1" goes to listJtsj with the event keys that the jtsj popup reads.
                    if (_type.equals("1"))
                    {
                        bitmap = BitmapDescriptorFactory
                                .fromResource(R.drawable.ic_sm_event);
                        OverlayOptions option = new MarkerOptions().position(desLatLng).icon(bitmap);
                        Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
                        Bundle bundle = new Bundle();
                        // 将一个Bundle对象赋给一个Marker对象，之后可以通过对应的getExtraInfo()方法获取该对象
                        bundle.putString("DEC_STUB", oj.getString("DEC_STUB")
                                .toString());
                        bundle.putString("ACCIDENT_time1",
                                oj.getString("START_TIME").toString());
                        bundle.putString("ACCIDENT_time2",
                                oj.getString("END_TIME").toString());
                        bundle.putString("ACCIDENT_DES",
                                oj.getString("ACCIDENT_DEC").toString());
                        // The item's description is queued for speech.
                        talkStrs.add(oj.getString("ACCIDENT_DEC").toString());
                        mMarker.setExtraInfo(bundle);
                        listJtsj.add(mMarker);

                    }
                    else
                    {
                        // TYPE "5" and "6" use the same keys as TYPE "1", so both can use the same
                        // popup layout.
                        if (_type.equals("6") || _type.equals("5"))
                        {
                        	bitmap = BitmapDescriptorFactory
                                    .fromResource(R.drawable.slow);
                            OverlayOptions option = new MarkerOptions().position(desLatLng).icon(bitmap);
                            Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
                            Bundle bundle = new Bundle();
                            // 将一个Bundle对象赋给一个Marker对象，之后可以通过对应的getExtraInfo()方法获取该对象
                            bundle.putString("DEC_STUB", oj.getString("DEC_STUB")
                                    .toString());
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
                        {
                            // The only TYPE left in this branch is "2"; its keys match what the
                            // yhsg popup reads.
                            bitmap = BitmapDescriptorFactory
                                    .fromResource(R.drawable.ic_sm_center);
                            OverlayOptions option = new MarkerOptions().position(desLatLng).icon(bitmap);
                            Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
                            Bundle bundle = new Bundle();
                            // 将一个Bundle对象赋给一个Marker对象，之后可以通过对应的getExtraInfo()方法获取该对象
                            bundle.putString("DEC_STUB", oj.getString("DEC_STUB")
                                    .toString());
                            bundle.putString("START_TIME", oj
                                    .getString("START_TIME").toString());
                            bundle.putString("ACCIDENT_DEC",
                                    oj.getString("ACCIDENT_DEC").toString());
                            mMarker.setExtraInfo(bundle);
                            talkStrs.add(oj.getString("ACCIDENT_DEC").toString());
                            listYhsg.add(mMarker);
                        }
                    }
                }
                else
                {
                    // Toll-type items: only empty coordinates are checked here, because both being
                    // "-1" was already excluded; state is taken from DIRECTION and km from
                    // DEC_STUB.
                    if (oj.getString("Y").toString().isEmpty()
                            || oj.getString("X").toString().isEmpty())
                    {}
                    else
                    {
                        LatLng point = new LatLng(Double.valueOf(oj.getString("Y").toString()),
                                Double.valueOf(oj.getString("X").toString()));
                        CoordinateConverter converter  = new CoordinateConverter();  
                        converter.from(CoordinateConverter.CoordType.COMMON);  
                        converter.coord(point);  
                        LatLng desLatLng = converter.convert(); 
                        BitmapDescriptor bitmap = BitmapDescriptorFactory
                                .fromResource(R.drawable.ic_sm_toll);
                        OverlayOptions option = new MarkerOptions().position(desLatLng)
                                .icon(bitmap);
                        Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
                        Bundle bundle = new Bundle();
                        // 将一个Bundle对象赋给一个Marker对象，之后可以通过对应的getExtraInfo()方法获取该对象
                        bundle.putString("DETAIL_ID", oj.getString("DETAIL_ID")
                                .toString());
                        bundle.putString("name", oj.getString("TOLLNAME")
                                .toString());
                        bundle.putString("state", oj.getString("DIRECTION")
                                .toString());
                        bundle.putString("km", oj.getString("DEC_STUB")
                                .toString());
                        bundle.putString("des",
                                oj.getString("ACCIDENT_DEC").toString());
                        mMarker.setExtraInfo(bundle);
                        talkStrs.add(oj.getString("ACCIDENT_DEC").toString());
                        listSfz.add(mMarker);
                    }
                }
            }
        }
        else
        {
            // Service areas have no TYPE split; the spoken text comes from their "Desc" field, not
            // ACCIDENT_DEC.
            ids_server += oj.getString("DETAIL_ID").toString() + ",";
            if (oj.getString("Y").toString().isEmpty()
                    || oj.getString("X").toString().isEmpty())
            {}
            else
            {
                LatLng point = new LatLng(Double.valueOf(oj.getString("Y")
                        .toString()), Double.valueOf(oj.getString("X")
                        .toString()));
                CoordinateConverter converter  = new CoordinateConverter();  
                converter.from(CoordinateConverter.CoordType.COMMON);  
                converter.coord(point);  
                LatLng desLatLng = converter.convert(); 
                
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_sm_service);
                OverlayOptions option = new MarkerOptions().position(desLatLng)
                        .icon(bitmap);
                Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
                Bundle bundle = new Bundle();
                // 将一个Bundle对象赋给一个Marker对象，之后可以通过对应的getExtraInfo()方法获取该对象
                bundle.putString("SERVERID", oj.getString("SERVERID").toString());
                bundle.putString("SERVICEZONENAME",
                        oj.getString("SERVICEZONENAME").toString());
                bundle.putString("CURRNET_STATE",
                        oj.getString("CURRNET_STATE").toString());
                bundle.putString("DEC_STUB", oj.getString("DEC_STUB").toString());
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
                talkStrs.add(oj.getString("Desc").toString());
                listFwq.add(mMarker);
            }
        }
    }

    /**
     * Removes from the map the markers of all four road-condition lists, which are replaced
     * together on each road reply.
     */
    private void removeAcc()
    {
        try{
        for (Marker tmp : listJtsj)
        {
            tmp.remove();
        }
        for (Marker tmp : listYhsg)
        {
            tmp.remove();
        }
        for (Marker tmp : listYdhx)
        {
            tmp.remove();
        }
        for (Marker tmp : listSfz)
        {
            tmp.remove();
        }
        }catch(Exception e){
        	
        }
    }

    /**
     * Removes every service-area marker before a service reply is redrawn.
     */
    private void removeService()
    {
        for (Marker tmp : listFwq)
        {
            tmp.remove();
        }
    }

    public void test_map()
    {
        Toast.makeText(getActivity(), "testtest_map", Toast.LENGTH_LONG).show();

    }

    /**
     * Blocking SOAP 1.0 call, run only on a WebServiceHandler thread. It picks the id string for
     * the type and drops its last comma, e.g. "11,12," becomes "11,12", while a string of length 1
     * or less is sent as "". It returns the response primitive as text, or "" when the response is
     * null or any exception occurs.
     */
    private String do_post(String methodName, int _type)
    {
        String id = "";
        if (_type == 0)
        {
            if (ids_acc.length()>1)
                id = ids_acc.substring(0, ids_acc.length()-1);
        }
        else
        {
            if (ids_server.length()>1)
                id = ids_server.substring(0, ids_server.length()-1);
        }

        String serviceUrl = "http://203.0.113.10:8001/gsapp/services/RoadServices?wsdl";
        SoapObject request = new SoapObject("http://comm.app.example", methodName);
        request.addProperty("p_strDirect", p_strDirect);
        request.addProperty("p_strSpeed", p_strSpeed);
        request.addProperty("p_strIDs", id);
        // Sends back the Key from this type's previous reply, which is "" before the first one.
        request.addProperty("p_strKey", serviceMsg.get(_type));
        request.addProperty("p_strRadius", r);
        // The coordinates are sent as decimal strings of the Double fields.
        request.addProperty("p_strX", ""+dLon);
        request.addProperty("p_strY", ""+dLat);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER10);
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE(serviceUrl);
        String s = "";
        try
        {
            ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
            // Asks the server to close the connection after each call.
            headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));
            ht.call(null, envelope, headerPropertyArrayList);
            if (envelope.getResponse() != null)
            {
                SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
                s = result.toString();
            }
            else
            {
                s = "";
            }
        }
        catch (Exception e)
        {
        }
        // An empty result makes the JSONObject parse in handler fail, so that reply draws nothing.
        return s;
    }
    
    /**
     * On each fix it stores position, speed and direction and shows the address. A fix without an
     * address only triggers another request. A complete fix updates the sibling fragment and the
     * own marker, starts a new speech round with two parallel requests, and pans the map there
     * over 1000 ms.
     */
    public class MyLocationListener implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
        	if (location != null)
        	{
	            street = location.getStreet();
	            dLon = location.getLongitude();
	            dLat = location.getLatitude();
	            p_strSpeed = "" + location.getSpeed();
	            p_strDirect = "" + location.getDirection();
	            addTv.setText(location.getAddrStr() + "(" +location.getSpeed()+ ")");
	            if (location.getAddrStr() == null)
	            {
	                mLocationClient.requestLocation();
	            }
	            else
	            {
	                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
	                
	                fragment.test_img(dLat,dLon,street);
	                try {
	                	mMarkerLocation.setPosition(point);
					} catch (Exception e) {
						
					}
	                // A new list, so that this round's two replies collect only their own
	                // sentences.
	                talkStrs = new ArrayList<String>();
	                // Both requests run at once, so their replies can reach handler in either
	                // order.
	                Thread accessWebServiceThread1 = new Thread(new WebServiceHandler("GetNearByServiceForSpeech", 1));
	                accessWebServiceThread1.start();

	                Thread accessWebServiceThread = new Thread(new WebServiceHandler("GetNearByConditionsForSpeech", 0));
	                accessWebServiceThread.start();
            
	                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
	                mBaiduMap.animateMapStatus(u, 1000);
	            }
            }
        }
    }

    /**
     * Runnable for one web-service call; imgType 0 asks for road conditions and 1 for service
     * areas, and the type travels with the reply so handler knows which markers to redraw.
     */
    class WebServiceHandler implements Runnable
    {
        private String methodName = "";
        private int imgType = 0;

        public WebServiceHandler(String _name, int _type)
        {
            methodName = _name;
            imgType = _type;
        }

        @Override
        public void run()
        {
            Looper.prepare();
            String result = do_post(methodName, imgType);
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            bundle.putInt("type", imgType);
            message.what = ANDROID_ACCESS_CXF_WEBSERVICES;
            message.obj = "zxn";
            message.setData(bundle);
            // handler is bound to the looper of the thread that constructed this fragment, so
            // handleMessage, and therefore all marker drawing, runs there rather than on this
            // worker.
            handler.sendMessage(message);
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /**
     * Expects a JSON object with "Key" and "msList". num is increased before parsing, so
     * unparsable replies still count toward the even check in drawPt. An msList of "[]" clears
     * hasNews and leaves that type's markers as they are. Otherwise the key and list are stored
     * and drawPt redraws. A missing field throws a JSONException, which is caught so the reply is
     * dropped.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg)
        {
            String result = (String) msg.getData().get("result");
            int type = (Integer) msg.getData().get("type");
            JSONObject jsonObject = new JSONObject();
            num++;

            try
            {
                jsonObject = new JSONObject(result);
            }
            catch (JSONException e1)
            {
                return;
            }

            try
            {
                if (jsonObject.has("msList") && jsonObject.getString("msList").toString().equals("[]"))
                {
                    hasNews = false;
                }
                else
                {
                	hasNews = true;
                    JSONArray jsonArrayObject = new JSONArray();
                    // This key is sent back as p_strKey on the next request of the same type.
                    serviceMsg.set(type, jsonObject.getString("Key").toString());
                    serviceData.set(type, jsonObject.getString("msList").toString());
                    jsonArrayObject = new JSONArray(jsonObject.getString("msList").toString());
                    drawPt(jsonArrayObject, type);
                }
            }
            catch (JSONException e)
            {
            }
        };
    };
    private int ii = 0;

    /**
     * Stops any speech before the map view releases its resources.
     */
    @Override
    public void onDestroy()
    {
    	TTS.getInstance(MApplication.getInstance()).stop();
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * Restarts location updates whenever the fragment is shown again; this pairs with the stop in
     * onStop.
     */
    @Override
    public void onResume()
    {
        mMapView.onResume();
        mLocationClient.start();
        super.onResume();
    }

    /**
     * Stops speech and location updates, so no new fixes or requests start while the fragment is
     * hidden.
     */
    @Override
    public void onStop()
    {
    	TTS.getInstance(MApplication.getInstance()).stop();
        mLocationClient.stop();
        super.onStop();
    }
}
