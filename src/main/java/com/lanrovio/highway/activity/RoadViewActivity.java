/*
 * A FrameLayout that inflates the road report form and lets the user pick a location, take photos
 * and submit a text report over HTTP. The location comes from one of two places. If `sign` is "1",
 * a preset title and coordinates are used. Otherwise a Baidu LocationClient runs, each fix is
 * stored in `jd`/`wd`, and the fix goes to a GeoCoder whose reverse result fills the address
 * label. Clicks on that label and on the photo button start activities through the host Activity,
 * so their results arrive there, not in this view. The submit button validates the inputs and then
 * calls postReport, which sends the fields and the selected image files in a multipart POST and
 * reads back a JSON result.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.lanrovio.api.IMP;
import com.lanrovio.highway.R;
import com.lanrovio.highway.bean.RoadTrafficReportResult;
import com.lanrovio.highway.wuhe.LocationSeach;
import com.libs.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance handles its own button clicks and geocoder callbacks, so the view and its listeners
 * share every field below.
 */
public class RoadViewActivity extends FrameLayout implements View.OnClickListener ,OnGetGeoCoderResultListener
{
	
	private Button mSubmitBtn = null;
	private final static String TAG = RoadTrafficReport.class.getSimpleName();
	private EditText mEditTextContent;
	private LinearLayout mImagesLayout;
	/**
	 * Number of photos taken so far; the photo button refuses to open the camera once this reaches
	 * 3.
	 */
	private  int  count; 
	private static final int RESQUEST_TAKE_PICTURE = 1000;
	private static final int RESQUEST_SHOW_DETAIL = 2000;
	private Button mPhoto;
	List<ImageView> list = new ArrayList<ImageView>();
	private Map<String, MyImageView> mapImg = new HashMap<String, MyImageView>();
	private  EditText my_location;
	/**
	 * Keys are image file paths; postReport uploads a path only when its value is true.
	 */
	private Map<String, Boolean> maptf = new HashMap<String, Boolean>();
	 
	 private TextView addTv;
	private static final int RESQUEST_LOCATION = 3000;
	 int NONE;
	 ImageView imageView;
	 ImageView imageView1;
	 ImageView imageView2;
	 String roadld;
	 String jd;
	 String wd;
	 String lat;
	 String lon;
	 String content;
	 String position;
	 String title;
	 String name;
	 private     Double dLon;
	 private    Double  dLat;
	 private    String street;
	 private int sec;
	 String my_position;
	 String sign;
	 Bitmap bmp ;
	 Bitmap bmp1;
	 Bitmap bmp2;
	 int i=0;
	 String  share_context;
	 RoadViewActivity self=this;
	private  SharedPreferences sp;
	private boolean isFirst = true;
	 
	
	public RoadViewActivity(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromXml();
    }

    public RoadViewActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromXml();
    }

    public RoadViewActivity(Context context) {
        super(context);
        initFromXml();
    }

    /**
     * Passing `this` with attachToRoot true makes the layout's children children of this
     * FrameLayout, which is what lets initView find them with findViewById.
     */
    private void initFromXml() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_road, this, true);
    }
    /**
     * Needs the inflated layout and a non-null `sign`. The values `title`, `lat` and `lon` must be
     * set first when `sign` is "1", because they are copied here.
     */
    private void initView() {
		mImagesLayout = (LinearLayout) findViewById(R.id.ll);// 布局文件
		my_location = (EditText) findViewById(R.id.my_location);
		mEditTextContent = (EditText) findViewById(R.id.roadreport_content_edit);// 内容
		mSubmitBtn = (Button) findViewById(R.id.submit_bt);// 上传按钮
		mPhoto = (Button) findViewById(R.id.photo);
		addTv = (TextView) findViewById(R.id.fixed_position);
		// With a fixed position, the title becomes the address label and the preset coordinates
		// become the values that submit sends.
		if(sign.equals("1")){
		     addTv.setText(title);
		      jd = lon;
			  wd = lat;
		}else{
		// 进行当前位置设置
    
	    // 地址信息管理者，定位结果由它反查地址
	    mSearch = GeoCoder.newInstance();
	    // Reverse-geocode answers come back to onGetReverseGeoCodeResult on this view.
	    mSearch.setOnGetGeoCodeResultListener(this);
	    mLocationClient = new LocationClient(getContext());   //声明LocationClient类
		LocationClientOption mOption = new LocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		mOption.setCoorType("bd09ll");//返回的定位结果是百度经纬度
		mOption.setScanSpan(sec);//设置发起定位请求的间隔时间
		mOption.setIsNeedAddress(true);//返回的定位结果包含地址信息
		mOption.setNeedDeviceDirect(true);//返回的定位结果包含手机机头的方向
		mLocationClient.setLocOption(mOption);
		// The listener is registered before start() so that the first fix is delivered to it.
		mLocationClient.registerLocationListener( myListener );    //注册监听函数
		mLocationClient.start();
		}
	 
		// 进行按钮监听
		mSubmitBtn.setOnClickListener(this);
		mPhoto.setOnClickListener(this);
		addTv.setOnClickListener(this);
		
		

	}
    
	 /**
	  * Each fix overwrites `jd`/`wd` with the coordinates as decimal strings, for example a
	  * longitude of 114.3 becomes "114.3". It then asks for a reverse geocode, so the address
	  * label follows the latest fix.
	  */
	 public class MyLocationListener implements BDLocationListener{

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null)
					return;
				street = location.getStreet();// 获取街道信息
				dLon = location.getLongitude();// 获取经度
				dLat = location.getLatitude();
				jd = dLon.toString();
				wd = dLat.toString();
				LatLng ptCenter = new LatLng(dLat, dLon);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));

				Log.d(TAG, "addr=============================" + location.getAddrStr());
				
				// A fix without an address string triggers an immediate new location request.
				if (location.getAddrStr() == null) {
					mLocationClient.requestLocation();
				}
			}
			
		}
	 
    
	public void onClick(View v) {
		Environment.getExternalStorageState();
		switch(v.getId()){
		// The search page's result is delivered to the hosting Activity under RESQUEST_LOCATION;
		// this method only launches it.
		case R.id.fixed_position:
			// 打开位置搜索页面
			Intent intent = new Intent(getContext(), LocationSeach.class);
			intent.putExtra("roadld", roadld);
			intent.putExtra("content", content);
			((Activity) getContext()).startActivityForResult(intent, RESQUEST_LOCATION);
			break;
		case R.id.photo:
			//相机拍照
		    
			try {
		        // The `break` leaves the switch, so no camera intent is sent once three photos
		        // exist.
		        if (count>=3){
		      Toast.makeText(getContext(), "\u6700\u591a\u80fd\u7167\u4e09\u5f20\uff01", Toast.LENGTH_LONG).show();
		      break;        }
		
				Intent open = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String sdcardState = Environment.getExternalStorageState();
				File photoFile = null;
				String pathName = Environment.getExternalStorageDirectory()
						.getPath() + "/tempImage/";
				// The file is created only when external storage is mounted. Otherwise `photoFile`
				// stays null and the camera is not launched.
				if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
					File fileDir = new File(pathName);
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
					// Naming by the current millisecond keeps captures from overwriting each
					// other, e.g. .../tempImage/123456.JPEG.
					photoFile = new File(pathName + System.currentTimeMillis()
							+ ".JPEG");
				}
				if (photoFile != null) {
					// The camera writes the image to EXTRA_OUTPUT, and `path` keeps that location
					// for whoever handles RESQUEST_TAKE_PICTURE.
					path = photoFile.getPath();
					Uri imgUri = Uri.fromFile(photoFile);
					open.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
					((Activity) getContext()).startActivityForResult(open, RESQUEST_TAKE_PICTURE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			break;
		case R.id.submit_bt:
			//位置、内容 ， 图片 ，手机imei 号。
			 position = addTv.getText().toString();// 位置
			 // The road segment and the content must both be non-empty. Each failed check shows a
			 // toast and breaks out before any request is made.
			 roadld = my_location.getText().toString();// 路段
			if (roadld.equals("")) {
				Toast.makeText(getContext(), "\u8bf7\u8f93\u5165\u60a8\u6240\u5728\u5f53\u524d\u8def\u6bb5", Toast.LENGTH_SHORT).show();
				break;
			}
			content = mEditTextContent.getText().toString();// 内容
			if (content.equals("")) {
				Toast.makeText(getContext(), "\u5199\u70b9\u4ec0\u4e48\u5427\uff01", Toast.LENGTH_SHORT).show();
				break;
			}  
			  
			 // `jd` and `wd` carry whatever the last fix or the fixed position set, and stay null
			 // until one of them has run.
			 postReport(roadld, name, content, jd, wd, position, imei);
			break;
		}
	}
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	String imei = "";
	String lastimei = "";
	private String path;
	GeoCoder mSearch = null;

	/**
	 * Delegates decoding to Utils.loadBitmapByPath, which requires the context to be an Activity.
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		 
		return Utils.loadBitmapByPath((Activity) getContext(), srcPath);
	}

	/**
	 * Each text field is sent twice: as a multipart body parameter and in the query string of
	 * `url1`. Only `url1` is passed to send(); `url` is only logged.
	 */
	public void postReport(String roadld, String name, String content,
			String jd, String wd, String position, String imei) {

		RequestParams params = new RequestParams();

		params.addBodyParameter("roadld", roadld);
		params.addBodyParameter("name", name);
		params.addBodyParameter("content", content);
		params.addBodyParameter("jd", jd);
		params.addBodyParameter("wd", wd);
		params.addBodyParameter("position", position);
		params.addBodyParameter("imei", imei);
		List<String> pList=new ArrayList<String>();
		// HashMap order is unspecified, so file parts are numbered in whatever order the map
		// yields. For example, two true entries and one false entry give parts path0 and path1,
		// and `imgeSize` becomes "2".
		for(Map.Entry<String, Boolean> entry:maptf.entrySet() ){  
			String key=entry.getKey();
			Boolean value=entry.getValue();
		      if(value){  
		    	  pList.add(key);
		      }
		}
		Integer size=pList.size();
		String imgeSize=size.toString();
		
		for (int i=0;i<size;i++ ) {
			params.addBodyParameter("path"+i, new File(pList.get(i))); 
		}
		 
		 String url = "http://192.168.0.110:8080/gsapp/androidUpload";
		Log.d(TAG, "postReport url=" + url);
		// The free-text fields go through Uri.encode. The coordinate strings are inserted as they
		// are, since decimal digits and dots need no escaping.
		String url1="http://192.168.0.110:8080/gsapp/androidUpload?roadld="+Uri.encode(roadld)+"&name="+Uri.encode(name)+"&content="+Uri.encode(content)+
				"&jd="+jd+"&wd="+wd+"&position="+Uri.encode(position)+"&imei="+imei+"&imgeSize="+imgeSize;
		Log.d(TAG, "postReport http://192.168.0.110:8080/gsapp/androidUpload?roadld="+roadld+"&name="+name
				+"&content="+content+"&jd="+jd+"&wd="+wd+"&position="+position+"&imei="+imei);
		IMP.utilhttp.send(HttpRequest.HttpMethod.POST, url1, params,
				new RequestCallBack() {

					@Override
					public void onFailure(HttpException error, String message) {
						Log.e(TAG, "onFailure arg0:" + error + ";arg1:"
								+ message + ";error:" + error.getMessage());
						Toast.makeText(getContext(), "\u63d0\u4ea4\u5931\u8d25!", Toast.LENGTH_SHORT).show();
						
					}

					@Override
					public void onSuccess(ResponseInfo resinfo) {
						Log.d(TAG, "onSuccess resinfo:" + resinfo);
						try {
							String response = resinfo.result.toString();
							Log.e(TAG, "onSuccess response:" + response);
							final Gson gson = new Gson();
							// A result of "1" counts as success and any other value as failure. A
							// parse error or a null result field throws inside the try, so only a
							// stack trace is printed and no toast appears.
							RoadTrafficReportResult result = gson
									.fromJson(response,
											RoadTrafficReportResult.class);
							if (result.getResult().equals("1")) {
								Toast.makeText(getContext(), "\u63d0\u4ea4\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getContext(), "\u63d0\u4ea4\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						 
					}

				});

	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// The geocoded address replaces the label text, so each new fix overwrites the previous
		// address.
		String addr = result.getAddress();
		
		addTv.setText(addr);
	}
}
