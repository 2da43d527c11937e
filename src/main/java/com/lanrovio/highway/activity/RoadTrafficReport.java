/*
 * Lets the user file a road traffic report. The position comes either from repeated location
 * fixes, which are reverse-geocoded into the address view, or from a location picker screen. Up to
 * three camera photos are kept as thumbnails, and road, content, coordinates, address text, device
 * id and compressed photos are posted to a server. Photo state is shared through mapImg, maptf
 * (both keyed by file path) and count, and onActivityResult routes camera, photo-detail and picker
 * results back into it. A second group of helpers fills a pull-to-refresh list with road records
 * fetched in pages; each XML-wrapped JSON reply is unwrapped by getJsonStringFromXml before Gson
 * parses it.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.api.IMP;
import com.lanrovio.highway.R;
import com.lanrovio.highway.adapter.RoadTrafficReportAdapter;
import com.lanrovio.highway.bean.GslkListBean;
import com.lanrovio.highway.bean.RoadListBean;
import com.lanrovio.highway.bean.RoadTrafficReportResult;
import com.lanrovio.highway.util.Util;
import com.lanrovio.highway.wuhe.LocationSeach;
import com.libs.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import fan.soundrecordingdemo.utils.AudioRecoderUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class RoadTrafficReport extends Activity implements View.OnClickListener,OnGetGeoCoderResultListener{
	/**
	 * Request codes that onActivityResult switches on to pick the camera, detail or location
	 * handler.
	 */
	private static final int RESQUEST_LOCATION = 3000;
	private static final int RESQUEST_TAKE_PICTURE = 1000;
	private static final int RESQUEST_SHOW_DETAIL = 2000;
	private static final String TAG = RoadTrafficReport.class.getSimpleName();
	int NONE;
	PullToRefreshListView pulltofreshlistview;
	private RoadTrafficReportAdapter adapter;
	private ArrayAdapter<String> adapter_1;
	private TextView addTv ;
	private Button mSubmitBtn = null;
	private LinearLayout mImagesLayout;
	private EditText mEditTextContent,my_location;
	/**
	 * Maps a photo's file path to its thumbnail so handleShowDetail can hide the thumbnail the
	 * detail screen removed.
	 */
	private Map<String,MyImageView> mapImg = new HashMap<String, MyImageView>();
	/**
	 * Per photo path, true while the photo is attached and false once it is removed; entries are
	 * set false rather than deleted, and postReport and the thumbnail click handler use only paths
	 * marked true.
	 */
	private Map<String , Boolean> maptf = new HashMap<String , Boolean>();
	private  Double dLat;
	private  Double dLon;
	/**
	 * Number of attached photos: raised in handleTakePicture, lowered in handleShowDetail, and
	 * checked by the photo button to enforce the three-photo limit.
	 */
	private int count;
	String roadld,name,content,position,road;
	/**
	 * path is the file the camera was told to write; it is set before the camera starts and read
	 * back in handleTakePicture, so it must not change in between.
	 */
	private String path,filePath_,gaosu;
	String my_position;
	String share_context;
	private Button mPhoto;
	private ListView mListView;
	Bitmap bmp;
	Bitmap bmp1;
	Bitmap bmp2;
	BitmapUtils bitmapUtils ;
	private TextView mTextView;
	private Button play,mLuyin;
	
	ImageView imageView;
	ImageView imageView1;
	ImageView imageView2;
	private ImageView serach;
	private Spinner mySpinner;
	
	CustomDialog dialog;
    List<ImageView> list = new ArrayList<ImageView>(); 
	int i=0;
	RoadTrafficReport self = this;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	private PhotoView mFullImage;
	
	String imei = "";
	
	/**
	 * jd and wd hold longitude and latitude as strings for the report; sign is "1" when they came
	 * from the location picker.
	 */
	String jd,wd,sign,title,lat,lon;
	String lastimei = "";
	// 搜索模块
	GeoCoder mSearch = null;
	private String mSign = "1";
	List<GslkListBean> recordlist = new ArrayList<GslkListBean>();
	int k=0;
	/**
	 * Paging for road records: the start index is 1-based, the page length is 5, and _IN_iCount
	 * keeps the size of the last page received.
	 */
	int _IN_iCount,_IN_iStartNum = 1,_IN_iLength=5;
	TextView  mMessage;
	String bzw="";
	private int sec;
	private Animation mFullImageIn;
	private Animation mFullImageOut;
	/**
	 * True while the full-screen image is animating in or out, so a second show or hide cannot
	 * start on top of it.
	 */
	private boolean isInAnimation = false;
	private List<String> listSpinner = new ArrayList<String>();
	ImageView mImageView;
	private LinearLayout mRecorderLayout = null;
	private TextView mShowTime = null;
	private boolean mIsRecording = false;
	private boolean mIsLittleTime = false;
	private boolean mIsSendVoice = false;
	private RecorderAndPlayUtil mRecorder = null;
	private TimerTask mTimerTask = null;
	private Timer mTimer = null;
	private Thread mDelayedThread = null;
	/**
	 * The text of the first element named XML_NAME_RETURN is the JSON that getJsonStringFromXml
	 * extracts from a road list reply.
	 */
	private static final String XML_NAME_RETURN = "return";
	private static final String XML_NAME_ROAD_LIST = "road_listResponse";
	
	private LinearLayout ll1;
	Handler handler = new Handler();
	// 录音工具类
	private AudioRecoderUtils mAudioRecoderUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.road_traffic_report);
		
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		
		imei = Util.getIMEI(this);
		 // Util.getIMEI must return at least four characters here, or substring throws.
		 lastimei = imei.substring(imei.length()-4);
		Log.d("ccccc", lastimei);
		 // The device id doubles as the reporter name that postReport sends.
		 name = imei ;
		 Log.d("xxxxxx", name);
		 
		// sign is still null on a fresh create, and initView calls equals on it, so it must be set
		// to empty first.
		if (sign==null) {
			sign = "";
		}
		// The "sec" extra is in seconds (default 50) and is turned into milliseconds, e.g. 50
		// becomes 50000. initView hands it to the location client.
		sec = getIntent().getIntExtra("sec", 50);
		sec = sec*1000;
		// initView reads sec for the location scan interval, so sec has to be converted before
		// this call.
		initView();
		
//		获取地址信息管理者	
		mSearch = GeoCoder.newInstance();
		// 设置反地理编码位置坐标结果监听者
		mSearch.setOnGetGeoCodeResultListener(this);
	}
	
	private void initView() {
		// Progress dialog shown while a report is submitted; mMessage is its text view.
		dialog = new CustomDialog(self, 330, 90, R.layout.layout_dialog, R.style.Theme_dialog);
		mMessage =(TextView)dialog.findViewById(R.id.message);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ImageView back = (ImageView) findViewById(R.id.button11);
		mImagesLayout = (LinearLayout) findViewById(R.id.ll);
		my_location = (EditText) findViewById(R.id.my_location);
		mEditTextContent = (EditText) findViewById(R.id.roadreport_content_edit);
		
		mSubmitBtn = (Button) findViewById(R.id.submit_bt);
		mPhoto = (Button) findViewById(R.id.photo);
		addTv = (TextView) findViewById(R.id.fixed_position);
		// On a fresh create sign is empty, so the else branch runs and starts periodic location;
		// the "1" branch only copies picker coordinates into jd and wd.
		if (sign.equals("1")) {
			jd = lon;
			wd = lat;
		}else{
			/**
			 * 自动定位功能！！！
			 */
			mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类  
			LocationClientOption mOption = new LocationClientOption();
			mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式，高精度
			mOption.setCoorType("bd09ll");//设置返回的定位结果坐标系
			// sec is already in milliseconds, so the default 50000 asks for a fix every 50
			// seconds.
			mOption.setScanSpan(sec);//设置发起定位请求的间隔
			mOption.setIsNeedAddress(true);//设置需要地址信息
			mOption.setNeedDeviceDirect(true);//设置需要设备方向结果
			mLocationClient.setLocOption(mOption);
			
			mLocationClient.registerLocationListener( myListener );    //注册监听函数
			
			//开启定位
			mLocationClient.start();
		}
		mSubmitBtn.setOnClickListener(this);
		mPhoto.setOnClickListener(this);
		addTv.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	/**
	 * Sets up the full-screen photo viewer with its in and out animations, and binds the
	 * pull-to-refresh list to recordlist through the adapter.
	 */
	private void initView1() {
		
		mFullImage = (PhotoView)findViewById(R.id.fullScreenImage);
		// 最小缩放设置为0.5倍
		mFullImage.setMinimumScale(0.5f);
		mFullImage.setOnViewTapListener(mViewTap);
		mFullImageIn = AnimationUtils.loadAnimation(this, R.anim.full_image_in);
		mFullImageOut = AnimationUtils.loadAnimation(this, R.anim.full_image_out);
		mFullImageIn.setAnimationListener(mAnimationListener);
		mFullImageOut.setAnimationListener(mAnimationListener);
		bitmapUtils = new BitmapUtils(this);
		pulltofreshlistview = (PullToRefreshListView) findViewById(R.id.pullfreshlistview_traffic_message);
		// Both pull directions are enabled, but onRefresh reloads only on a pull from the start; a
		// pull from the end just closes the indicator.
		pulltofreshlistview.setMode(PullToRefreshBase.Mode.BOTH);   // 设置上拉或者下拉
		
		mListView = pulltofreshlistview.getRefreshableView();
		adapter = new RoadTrafficReportAdapter(this,bitmapUtils,recordlist);
		mListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
		mListView.setAdapter(adapter);
		adapter.setCallback(mAdapterCallback);
		
	}

	private RoadTrafficReportAdapter.AdapterCallback mAdapterCallback = new RoadTrafficReportAdapter.AdapterCallback() {
		
		@Override
		public void onPreLoad(ImageView container, String uri) {
		}
		
		@Override
		public void onLoadFailed(ImageView container, String uri) {
		}
		
		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap) {
		}
		
		// A photo that loaded successfully is copied into the full-screen view; any other load
		// state shows that state's message instead.
		@Override
		public void onImageViewClick(ImageView imageView, int position,RoadTrafficReportAdapter.ImageLoadState state) {
			switch(state){
				case success:
					mFullImage.setImageDrawable(imageView.getDrawable());
					showFullImage();
					break;
				default:
					Toast.makeText(RoadTrafficReport.this, state.getMessage(), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};


	/**
	 * Tapping the full-screen image hides it again.
	 */
	private PhotoViewAttacher.OnViewTapListener mViewTap = new PhotoViewAttacher.OnViewTapListener() {
		@Override
		public void onViewTap(View view, float v, float v1) {
			switch (view.getId()) {
				case R.id.fullScreenImage:
					hideFullImage();
					break;			
			}
		}
	};
	
	/**
	 * The full image is set GONE only when the out-animation ends, so it stays visible while it
	 * fades; the flag covers the whole run of either animation.
	 */
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			isInAnimation = true;
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationEnd(Animation animation) {
			if(animation.equals(mFullImageOut)){
				mFullImage.setVisibility(View.GONE);
			}
			isInAnimation = false;
		}
	}; 
		
		/**
		 * Ignored while an animation is running, so in and out animations never overlap.
		 */
		private void showFullImage() {
			if(!isInAnimation){
				mFullImage.setVisibility(View.VISIBLE);
				mFullImage.startAnimation(mFullImageIn);
			}
		}
		
		private void hideFullImage() {
			if(!isInAnimation){
				mFullImage.startAnimation(mFullImageOut);
			}
		}
		
		/**
		 * Visible counts as anything other than GONE, which includes the time the out-animation is
		 * still playing.
		 */
		private boolean isShowFullImage() {
			return mFullImage.getVisibility() != View.GONE;
		}
		
	/**
	 * Loads the first page of records, then registers the end-of-list toast and the refresh
	 * handler.
	 */
	private void getData() {

		getRecord(_IN_iStartNum,_IN_iLength,bzw);
		
		
		pulltofreshlistview.setOnLastItemVisibleListener
		(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				Toast.makeText(RoadTrafficReport.this, "End of List!", Toast.LENGTH_SHORT).show();
				
			}
		});

		pulltofreshlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull from the start resets paging to 1, empties the adapter and fetches again;
				// _IN_iStartNum is never advanced, so no later page is requested.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					_IN_iStartNum = 1 ;
					adapter.clearList();
					getRecord(_IN_iStartNum,_IN_iLength,bzw);
				}
				
				// Waits one second on a worker thread, then posts message 100 so that
				// onRefreshComplete runs on the main thread through handler1.
				new Thread(new Runnable(){		// 新开线程，一秒后发送消息结束刷新
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							Message message = new Message();  
				            message.what = 100;  
				            
				            handler1.sendMessage(message);  
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} 
				}
				).start();
			}
		});
	}
	/**
	 * Message 100 ends the refresh animation and message 200 redraws the list; both run on the
	 * thread that created this handler.
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				
				pulltofreshlistview.onRefreshComplete();
				
				break;
			case 200:
				adapter.notifyDataSetChanged();
				
				break;
			}
		}
	};
	/**
	 * Sends a GET for one page; the reply is XML whose return element holds JSON that is parsed
	 * into RoadListBean.
	 */
	private void getRecord(int _IN_iStartNum,int _IN_iLength,String bzw) {

		String url = "http://192.168.0.110:8080/gsapp/services/GsServices/road_list?_IN_iStartNum=" + _IN_iStartNum
				+ "&_IN_iLength=" + _IN_iLength + "&bzw=";
		Log.e("tag", " getRecord road_list(url):"+url);
		

		IMP.utilhttp.send(HttpRequest.HttpMethod.GET, url,null, new RequestCallBack<Object>() {
			
			@Override 				// failure
			public void onFailure(HttpException error, String msg) {
				Log.e("TAG", "onFailure arg0:"+error+";arg1:"+msg+";error:"+error.getMessage());
			}
			
			@Override			// success
			public void onSuccess(ResponseInfo<Object> resinfo) {
				try {
					String response = resinfo.result.toString();
					Log.e("TAG", "连接服务器成功，返回(response)："+ response);
					// Replaces the XML envelope with the JSON text inside it, or with null if no
					// return element was found.
					response = getJsonStringFromXml(response);
					Log.e("TAG", "删除后："+ response);
										
					Gson gson2 = new Gson();
					RoadListBean result = gson2.fromJson(response, RoadListBean.class);
					String status = result.getRet();
					result.getMsg();
					
					Log.e("TAG","status:" + status);
					// Only a "True" status adds records; they go into recordlist, the list the
					// adapter shows, before it is told to redraw.
					if(status.equals("True")){
						 List<GslkListBean> data1 = result.getM_GSLK();
						_IN_iCount = data1.size();
							if(data1 != null&&data1.size() > 0 ){			// 数据不为空

								for(int j = 0; j < data1.size(); j++){
									GslkListBean mbean = data1.get(j);
									recordlist.add(mbean);
									
								}
									adapter.notifyDataSetChanged();
							}
							Log.d(TAG, "onSuccess "+recordlist.size());
					}
					
				} catch (Exception e) {
					 e.printStackTrace();
				}
			}
		});
	}
	private SharedPreferences sp;
	/**
	 * Pulls through the XML from the starting depth until a closing tag at or above that depth or
	 * the end of the document, returning the text of the first return element. For example,
	 * <road_listResponse><return>{...}</return></road_listResponse> yields {...}. If no such
	 * element exists or parsing fails, it returns null.
	 */
	private String getJsonStringFromXml(String response ) {
	    String jsonString = null;
	    InputStream is=null;

	    Log.d(TAG, "getJsonStringFromXml start ");

	    try {
	        is = new ByteArrayInputStream(response.getBytes());  
	        XmlPullParser parser = Xml.newPullParser();
	        parser.setInput(is, "utf-8");
	        int depth = parser.getDepth();
	        int eventType;
	        // 读到外层结束标签或文档结束为止
	        while(!((eventType = parser.next()) == XmlPullParser.END_TAG
	        		&& parser.getDepth() <= depth
	        		|| eventType == XmlPullParser.END_DOCUMENT)) {

	            if(eventType == XmlPullParser.START_TAG) {

	                String name = parser.getName();
	                Log.d(TAG, "getJsonStringFromXml name:" + name);
	             
	                if (XML_NAME_RETURN.equals(name)) {

	                    jsonString = parser.nextText();
	                    break;

	                }
	                
	            }
	        }
	    }catch(Exception e) {
	        e.printStackTrace();
	        Log.e(TAG, "getJsonStringFromXml get an exception " + e.getMessage());
	    } finally {
	        // The stream is closed whether parsing succeeded or threw.
	        Utils.closeSilent(is);
	    }
	    return jsonString;
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler1 = null;
		// The location picker's screen ("1") never started a client.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}
	
	
	@Override
	public void onClick(View v ) {
		Environment.getExternalStorageState();
		switch (v.getId()) {
		case R.id.button11:	

			RoadTrafficReport.this.finish();
			break;
		// Opens the location picker, passing the road and content fields, which are null until a
		// report has been submitted; the picker's reply is handled in handleLocation.
		case R.id.fixed_position:
			Intent intent = new Intent(this, LocationSeach.class);
			intent.putExtra("roadld", roadld);
			intent.putExtra("content", content);	
			startActivityForResult(intent, RESQUEST_LOCATION);
			
			
			break;

		case R.id.photo:
			try{
				// count counts attached photos, so a fourth shot is refused once three are
				// attached.
				if(count>2){
					Toast.makeText(RoadTrafficReport.this, "最多能照三张！", Toast.LENGTH_LONG).show();
					return;
				}
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断储存卡是否可用，存储照片文件
				String state = Environment.getExternalStorageState();
				File file = null;                   
				// Photos go to a tempImage folder on external storage, named by the current time
				// in milliseconds; if storage is not mounted, file stays null and the camera is
				// not opened.
				String path1 = Environment.getExternalStorageDirectory().getPath()+"/tempImage/";
				if(Environment.MEDIA_MOUNTED.equals(state)){
					File baseDir = new File(path1); // 创建自定义目录文件夹
					if (!baseDir.exists()){
						baseDir.mkdirs();           // 创建fileDir目录
					}
				file = new File(path1 + System.currentTimeMillis()+".JPEG" );
				}
				if(file!=null){
					// Remembered so that handleTakePicture knows which file the camera wrote.
					path = file.getPath();
					Uri imageUri = Uri.fromFile(file);
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, RESQUEST_TAKE_PICTURE);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.submit_bt:
			// position is the address text, from reverse geocoding or the picker; the road and
			// content fields must both be non-empty before anything is sent.
			position = addTv.getText().toString();
			road = my_location.getText().toString();
			if (road.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入您所在当前路段", Toast.LENGTH_SHORT).show();
				return;
			}
			content = mEditTextContent.getText().toString();
			if (content.equals("")) {
				Toast.makeText(getApplicationContext(), "写点什么吧！", Toast.LENGTH_SHORT).show();			
				return;
			}
			roadld = road;
			mMessage.setText("正在提交……");
			dialog.show();

		    	 // postReport compresses photos before sending, so it runs off the main thread.
		    	 new Thread () {

		 			public void run() {
		 				postReport(roadld,name,content,jd,wd,position,imei);
		 			}
		 		}.start();
		   	break;
		
		default:
			break;
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case RESQUEST_TAKE_PICTURE:
				handleTakePicture(resultCode,data);
				break;
			case RESQUEST_SHOW_DETAIL:
				handleShowDetail(resultCode,data);
				break;
			case RESQUEST_LOCATION:
				handleLocation(resultCode,data);
				break;
			default:
				break;
		}
		// The result is routed by request code first, then passed to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The detail screen returns the path of a photo the user removed under "path1"; that photo is
	 * marked false, its thumbnail hidden (not removed from the layout), and count lowered so
	 * another photo can be taken.
	 */
	private void handleShowDetail(int resultCode, Intent data) {
		Log.d(TAG, "handleShowDetail resultCode:"+resultCode);
		switch(resultCode){
			case RESULT_OK:
				String path1 = data.getStringExtra("path1");
				ImageView iv = mapImg.get(path1);
				maptf.put(path1, false);
				iv.setVisibility(View.GONE);
				count--;
				break;
			default:
				break;
		}
	}

	private void handleTakePicture(int resultCode, Intent data) {
		Log.d(TAG, "handleTakePicture resultCode:"+resultCode);
		switch(resultCode){
			case RESULT_OK:
				// Builds a thumbnail for the file just written, keyed by path in both maps, so
				// path must still hold the camera's target file.
				final MyImageView iv = new MyImageView(this);
				mapImg.put(path, iv);
				maptf.put(path, true);
				iv.setPath(path);
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// On click, collects the paths of thumbnails still marked true in layout
						// order and passes the clicked one's index. For example, with photos A, B
						// and C where B was removed, the list is [A, C] and clicking C sends index
						// 1.
						Intent intent = new Intent();
						intent.putExtra("path", iv.getPath());
						ArrayList<String> pathList = new ArrayList<String>();
						int count = mImagesLayout.getChildCount();
						for(int index = 0;index < count;index++){
							View view = mImagesLayout.getChildAt(index);
							if(view instanceof MyImageView){
								MyImageView miv = (MyImageView)view;
								String path = miv.getPath();
								if(path!=null && maptf.get(path)){
									pathList.add(path);
								}
							}
						}
						int pos = pathList.indexOf(iv.getPath());
						intent.putStringArrayListExtra("list", pathList);
						intent.putExtra("count", pos);
						Log.d(TAG,"aaaaaaaaa1 list="+Arrays.toString(pathList.toArray())+";pos="+pos);
						intent.setClass(RoadTrafficReport.this, DetailActivity.class);
						startActivityForResult(intent, RESQUEST_SHOW_DETAIL);
					}
				});
				iv.setImageBitmap(compressImageFromFile(path));
				// Thumbnails are square, a quarter of the screen width each; a 1080-pixel-wide
				// screen gives 270 by 270.
				int size = Utils.getScreenSize(this)[0]/4;
				iv.setLayoutParams(new ViewGroup.LayoutParams(size, size));
				mImagesLayout.addView(iv);
				count++;
				break;
			default:
				break;
		}
	}
	/**
	 * The picker returns title, lat, lng and sign. The title becomes the shown address and the
	 * coordinates go into jd and wd. The location client keeps running, so its next fix replaces
	 * jd, wd and the address text.
	 */
	private void handleLocation(int resultCode, Intent data) {
		Log.d(TAG, "handleLocation resultCode:"+resultCode);
		switch(resultCode){
			case RESULT_OK:
				title = data.getStringExtra("title");
				lat = data.getStringExtra("lat");
				lon = data.getStringExtra("lng");
				sign = data.getStringExtra("sign");
				Log.d("zz", "handleLocation title:"+title+";lat:"+lat+";lon:"+lon+";sign:"+sign);
				addTv.setText(title);
				jd = lon;
				wd = lat;
			break;
		default:
			break;		
			}
	
}
	private Bitmap compressImageFromFile(String srcPath) {
		return Utils.loadBitmapByPath(this, srcPath);
	}
	
	/**
	 * Sends road, name, content, coordinates, position text and device id as query parameters.
	 * Each photo still marked true is compressed to a compress_ file next to the original and
	 * attached as path0, path1 and so on. imgeSize carries the photo count, for example "2" with
	 * two photos.
	 */
	public void postReport(String roadld,String name,String content,
			String jd, String wd,String position,String imei) {

		RequestParams params = new RequestParams(); // 创建一个参数对象
			
		params.addQueryStringParameter("roadld", roadld);
		params.addQueryStringParameter("name", name);
		params.addQueryStringParameter("content", content);
		params.addQueryStringParameter("jd", jd);
		params.addQueryStringParameter("wd", wd);
		params.addQueryStringParameter("position", position);
		params.addQueryStringParameter("imei", imei);

		List<String> pList = new ArrayList<String>();
		// maptf is a HashMap, so the order of pList and the path numbering need not follow the
		// order the photos were taken.
		for(Map.Entry<String, Boolean> entry : maptf.entrySet()){
			String key = entry.getKey();
			Boolean value = entry.getValue();
			if(value){
				pList.add(key);
			}
		}
		Integer size = pList.size();
		String imgeSize = size.toString();
		if(size==0){
			params.addQueryStringParameter("imgeSize", imgeSize);
		}else{
			for(int i = 0;i<size;i++){
				params.addQueryStringParameter("imgeSize", imgeSize);
				String srcPath = pList.get(i);
				File srcFile = new File(srcPath);
				File destFile = new File(srcFile.getParent(),"compress_"+srcFile.getName());
				com.lanrovio.highway.util.BitmapUtils.compressBitmap(srcPath, destFile.getPath());
				params.addBodyParameter("path" + i, new File(destFile.getPath())); // 添加要上传的文件
			}
		}
		
		String url = "http://192.168.0.110:8080/gsapp/androidUpload";
		Log.d(TAG, "postReport url="+url);
		Log.d(TAG, "postReport http://192.168.0.110:8080/gsapp/androidUpload?roadld="+roadld+"&name="+name+"&content="+content+
				"&jd="+jd+"&wd="+wd+"&position="+position+"&imei="+imei+"&imgeSize="+0);
		
		// On any reply the dialog is dismissed before the body is parsed as
		// RoadTrafficReportResult, and UI work is posted to the main thread through runOnUiThread.
		IMP.utilhttp.send(HttpRequest.HttpMethod.POST, url,	params, new RequestCallBack() {
			

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(self, "提交失败!", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

			@Override
			public void  onSuccess(ResponseInfo resinfo) {

				Log.d(TAG, "onSuccess resinfo:"+resinfo);

				 dialog.dismiss();
				
				try {
					String response = resinfo.result.toString();
					Log.e(TAG, "onSuccess response:"+response);

					Gson gson = new Gson();
					RoadTrafficReportResult result = gson.fromJson(response, RoadTrafficReportResult.class);
					String status = result.getResult();
					String content = result.getContent();//反馈内容
					String roadLd = result.getRoadLd();//路段内容

					// Status "1" means the report was accepted: the traffic message screen opens
					// and this one finishes.
					if(status.equals("1")){
						self.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(RoadTrafficReport.this,TrafficMessageActivity.class);
								startActivity(intent);
								finish();
							}
						});
					}else if(status.equals("2")){
						if(!Utils.isEmpty(content) || !Utils.isEmpty(roadLd)){
							self.runOnUiThread(new Runnable() {
								public void run() {
									String msg = "提交内容有敏感词！";
									if (!Utils.isEmpty(roadLd)) {
										msg += roadLd;
									}
									if (!Utils.isEmpty(content)) {
										msg += content;
									}
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}else{
						self.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "提交失败！", Toast.LENGTH_SHORT).show();
							}
						});
					}

					 dialog.dismiss();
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
		// The reverse-geocoded address fills the address view, whose text postReport sends as
		// position.
		addTv.setText(result.getAddress());
		
	}
	
	/**
	 * Each fix stores its coordinates as strings in jd and wd and asks mSearch to reverse-geocode
	 * them. A fix without an address string triggers an immediate request for another fix.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location!=null){
			    {

			    	dLon = location.getLongitude();
			    	dLat = location.getLatitude();
			    		jd = dLon.toString();
			    		wd = dLat.toString();
					LatLng ptCenter = new LatLng(dLat,dLon);
					// 反Geo搜索
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ptCenter));
					Log.d(TAG, "addr============================="+location.getAddrStr());
					
					if ( location.getAddrStr() == null) {
						mLocationClient.requestLocation();
					}
			    }
				
			}
		}
		
	}
}
