/*
 * Builds the home screen from three parts: a banner pager over four images, a grid of twelve tiles
 * that each launch an activity, and a city and weather header. onActivityCreated sets sec first,
 * then initViewPager, then initView; initView passes sec to the location client as its scan
 * interval. A timer thread increments the shared currentPosition and signals mHandler, which moves
 * the pager on the main thread. onPageSelected writes the reached page back and moves the dot.
 * Each location fix writes the city into the header and starts a weather request, and the JSON
 * reply fills the weather views.
 */
package com.lanrovio.highway.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.lanrovio.api.IMP;
import com.lanrovio.highway.R;
import com.lanrovio.highway.activity.FeedBackActivity;
import com.lanrovio.highway.activity.HighWayServiceETC;
import com.lanrovio.highway.activity.HighwayQuickfactsNew;
import com.lanrovio.highway.activity.HighwayService;
import com.lanrovio.highway.activity.HighwayServiceNumberActivity;
import com.lanrovio.highway.activity.HighwayTravel;
import com.lanrovio.highway.activity.RoadRescueActivity;
import com.lanrovio.highway.activity.RoadTrafficReport;
import com.lanrovio.highway.activity.TravelGuideActivity;
import com.lanrovio.highway.activity.TravelGuideCommonActivity;
import com.lanrovio.highway.adapter.IndexGridViewAdapter;
import com.lanrovio.highway.adapter.ViewPagerAdapter;
import com.lanrovio.highway.bean.IndexGridData;
import com.lanrovio.highway.bean.WeatherBean;
import com.lanrovio.highway.bean.WeatherDataBean;
import com.lanrovio.highway.bean.WeatherDataBeanResult;
import com.lanrovio.highway.wuhe.DrivingMode_Main;
import com.lanrovio.highway.wuhe.RoadUpdteActivity;
import com.libs.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

public class IndexFragment extends Fragment implements View.OnClickListener
{

	/**
	 * Banner images in display order; their count also fixes how many dots initDots reads and the
	 * modulus that maps pager positions to dots.
	 */
	private static final int[] mPics = new int[]
	{ R.drawable.banner1, R.drawable.banner2, R.drawable.banner3,
			R.drawable.banner4 };

	/**
	 * Pager position written by two threads: the timer thread increments it and onPageSelected
	 * overwrites it with the page actually reached. It is static, so it keeps its value across
	 * fragment instances.
	 */
	private static int currentPosition = 30 * 1000;

	/**
	 * 30000 % 4 = 0, so the starting page maps to dot 0, which initDots marks as current.
	 */
	private static final int initPositon = 30 * 1000;

	/**
	 * Indicator views read from the dot layout; a disabled dot marks the banner on screen.
	 */
	private ImageView[] dots;

	/**
	 * Index into dots of the one dot that is currently disabled.
	 */
	private int currentIndex;

	private ViewPager mViewPager;

	private Handler mHandler;

	/**
	 * Volatile so the timer thread's loop sees the null that onDestroy writes on the main thread.
	 */
	private volatile Timer timer;

	/**
	 * MyTouchListener clears this while a finger is down or moving, so the timer does not advance
	 * pages during a drag.
	 */
	private boolean isContinue = true;

	private List<View> mViews;

	private ViewPagerAdapter mVpAdapter;

	List<WeatherDataBean> recordlist;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_indext1, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Used in getRecord's callback to load the weather icon from a URL.
		mBitmapUtils = new BitmapUtils(getActivity());
		// Seconds from the launching intent's "sec" extra (default 50), stored in milliseconds.
		// For example, 50 becomes 50000. initView hands it to the location client.
		sec = getActivity().getIntent().getIntExtra("sec", 50) * 1000;
		initViewPager();
		initView();
	}

	private void initView()
	{
		Context context = getActivity();
		List<IndexGridData> datas = new ArrayList<IndexGridData>();
		// 初始化数据属性,行车模式
		Intent mDrivingMidIntent = new Intent(context, DrivingMode_Main.class);
		datas.add(new IndexGridData(R.drawable.driving_1, "行车模式",
				mDrivingMidIntent));
		// 出行导航
		Intent mOffinesIntent = new Intent(context, RoadUpdteActivity.class);
		datas.add(new IndexGridData(R.drawable.chxdh_1, "出行导航",
				mOffinesIntent));
		// 道路快览
		Intent mIntentFact = new Intent(context, HighwayQuickfactsNew.class);
		datas.add(new IndexGridData(R.drawable.gskl_1, "高速快览", mIntentFact));
		// ETC
		Intent udateIntent = new Intent(context, HighWayServiceETC.class);
		datas.add(new IndexGridData(R.drawable.etc_1, "ETC", udateIntent));
		// 路况报
		Intent mOfflineIntent = new Intent(context, RoadTrafficReport.class);
		datas.add(new IndexGridData(R.drawable.lkshb_1, "路况随拍", mOfflineIntent));
		// 电话热线
		Intent hotIntent = new Intent(context, HighwayServiceNumberActivity.class);
		datas.add(new IndexGridData(R.drawable.telephone_1, "电话热线",
				hotIntent));
		// 旅游攻略
		Intent lxIntent = new Intent(context, HighwayTravel.class);
		datas.add(new IndexGridData(R.drawable.lyzhn_1, "旅游指南", lxIntent));
		// 法规
		Intent faIntent = new Intent(context, TravelGuideActivity.class);
		datas.add(new IndexGridData(R.drawable.zhcfg_1, "政策法规", faIntent));
		// 出行常识
		Intent ciIntent = new Intent(context, TravelGuideCommonActivity.class);
		datas.add(new IndexGridData(R.drawable.chxchshi_1, "出行常识", ciIntent));
		// 高速救援
		Intent rescueIntent = new Intent(context, RoadRescueActivity.class);
		datas.add(new IndexGridData(R.drawable.lktx_1, "高速救援", rescueIntent));
		// 意见反馈
		Intent feedbackintent = new Intent(context, FeedBackActivity.class);
		datas.add(new IndexGridData(R.drawable.yjfk_1, "意见反馈", feedbackintent));
		// 附近服务
		Intent serviceintent = new Intent(context, HighwayService.class);
		datas.add(new IndexGridData(R.drawable.fjfw_1, "附近服务", serviceintent));

		IndexGridViewAdapter adapter = new IndexGridViewAdapter(context, datas);
		// getView is available here because onActivityCreated runs after onCreateView has returned
		// the inflated layout.
		GridView gridView = (GridView) getView().findViewById(R.id.indexGridView);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()// 网格项点击事件
						{
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id)
							{
								// 获得点击项的数据
								IndexGridData indexgridData = (IndexGridData) parent
										.getAdapter().getItem(position);
								// Reference comparison matches only the driving-mode Intent
								// created above, so the extras are added to that tile alone.
								if (indexgridData.getIntent() == mDrivingMidIntent)
								{
									// Radius goes as a String (default "30") and frequency as an int (default 180), under the
									// extra keys "r" and "sec". Both are read at the tap, so a saved setting applies at once.
									mDrivingMidIntent.putExtra(
											"r",
											context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE).getString(
													"Radius", "30"));
									mDrivingMidIntent.putExtra("sec",
											context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE).getInt(
													"frequency", 180));
								}
								// 启动活动
								getActivity().startActivity(indexgridData.getIntent());
							}
						});

		position = (TextView) getView().findViewById(R.id.location_city);
		// Starting city text comes from the layout; MyLocationListener replaces it on each fix.
		location = position.getText().toString();
		weather = (TextView) getView().findViewById(R.id.weather);
		temperature = (TextView) getView().findViewById(R.id.temperature);
		wind = (TextView) getView().findViewById(R.id.wind);
		imageView = (ImageView) getView().findViewById(R.id.weather_image);
		// 定位
		mLocationClient = new LocationClient(getActivity()); // 声明LocationClient类
		LocationClientOption mOption = new LocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		mOption.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度，默认值gcj02
		// Interval in milliseconds; with the default of 50 seconds, a fix is requested every 50000
		// ms.
		mOption.setScanSpan(sec); // 设置发起定位请求的间隔时间

		mOption.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		mOption.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
		mLocationClient.setLocOption(mOption);
		// The listener is registered before start, so the first fix reaches MyLocationListener.
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		mLocationClient.start();
	}

	private void initViewPager()
	{
		mViews = new ArrayList<View>();

		// Decodes each drawable at full size and wraps it in a fill-width ImageView, one page per
		// image.
		for (int i = 0; i < mPics.length; i++)
		{
			ImageView mImageView = new ImageView(getActivity());
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mImageView.setLayoutParams(mParams);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					mPics[i]);
			mImageView.setImageBitmap(bitmap);
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mViews.add(mImageView);
		}

		mViewPager = (ViewPager) getView().findViewById(
				R.id.fragmentIndexViewPager);
		mVpAdapter = new ViewPagerAdapter(getActivity(), mViews);
		mViewPager.setAdapter(mVpAdapter);
		// Setting the current item runs the page change callback only if it is already attached,
		// and the listener is attached on the next line, so initDots sets the first dot itself.
		mViewPager.setCurrentItem(initPositon);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		mViewPager.setOnTouchListener(new MyTouchListener());
		// dot相关
		initDots();

		// Created on the main thread, so handleMessage runs there and can move the pager. It reads
		// currentPosition at handling time rather than from the message.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				mViewPager.setCurrentItem(currentPosition);
			};
		};

		// 自动轮播，触摸时暂停
		timer = new Timer();
		// The first run starts after 4000 ms. The task then stays in its loop on the timer thread
		// and advances one page every 3000 ms while isContinue is true, until onDestroy.
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// The loop ends once onDestroy sets timer to null.
				while (timer != null)
				{
					if (isContinue)
					{
						// For example, starting from 30000 the first tick asks for 30001, and
						// onPageSelected maps that to dot 30001 % 4 = 1.
						currentPosition++;
						mHandler.sendEmptyMessage(0);
						sleep(3000);
					}
				}
			}
		}, 4000);
	}

	/**
	 * 初始化圆点
	 */
	private void initDots()
	{
		LinearLayout mLinearLayout = (LinearLayout) getView().findViewById(
				R.id.fragmentIndexDotLayout);
		// The dot layout must have at least mPics.length children; a missing child gives null and
		// fails at setEnabled.
		dots = new ImageView[mPics.length];

		for (int i = 0; i < mPics.length; i++)
		{
			dots[i] = (ImageView) mLinearLayout.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setTag(i);
		}

		currentIndex = 0;
		// Disabled means current: dot 0 starts selected, to match initPositon.
		dots[currentIndex].setEnabled(false);

	}

	/**
	 * 设置当前的dot
	 */
	private void setCurrentDot(int positon)
	{
		// Indexes outside 0..3 are ignored and leave the current dot unchanged.
		if (positon < 0 || positon > mPics.length - 1)
		{
			return;
		}
		// Re-enables the old dot before disabling the new one, so exactly one dot stays disabled.
		dots[currentIndex].setEnabled(true);
		dots[positon].setEnabled(false);
		currentIndex = positon;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId())
		{

		}
		startActivity(intent);
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			// Maps the large pager index to a banner slot, for example 30005 % 4 = 1.
			setCurrentDot(position % mViews.size());
			// Keeps the timer counting on from where a swipe left the pager.
			currentPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	}

	private class MyTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Every action other than DOWN and MOVE, such as UP or CANCEL, lets the timer advance
			// again.
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				isContinue = false;
				break;
			default:
				isContinue = true;
				break;
			}
			// Returning false passes the event on to the ViewPager, so swiping still works.
			return false;
		}
	}

	/**
	 * Any exception, interruption included, is only printed and the caller goes on at once.
	 */
	private void sleep(long time)
	{
		try
		{
			Thread.sleep(time);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void test()
	{

		new Thread()
		{

			@Override
			public void run()
			{
				runOnSubThread();
			}

		}.start();
	}

	/**
	 * Reads a fixed XML string with a pull parser, logging each start tag's name and the text of
	 * each element whose name is XML_NAME_RETURN.
	 */
	private void runOnSubThread()
	{

		Log.d(TAG_TEST, "runOnSubThread start ");

		String xmlStr = "<ns:road_listResponse xmlns:ns=\"http://comm.app.hysoft.com\"><ns:return>\"{\"m_ScenicSpot\"}</ns:return></ns:road_listResponse>";

		ByteArrayInputStream inputStream = null;

		try
		{
			inputStream = new ByteArrayInputStream(xmlStr.getBytes());
			// 下面对xml进行解析
			XmlPullParser xmlParser = Xml.newPullParser();

			xmlParser.setInput(inputStream, "utf-8");

			// The depth is 0 before the first event, and an end tag's depth is at least 1, so in
			// practice only END_DOCUMENT stops the loop.
			int depth = xmlParser.getDepth();

			while (true)
			{

				int evtType = xmlParser.next();

				if ((evtType == XmlPullParser.END_TAG && xmlParser.getDepth() <= depth)
						|| evtType == XmlPullParser.END_DOCUMENT)
				{
					break;

				} else if (evtType == XmlPullParser.START_TAG)
				{
					String tagName = xmlParser.getName();
					Log.d(TAG_TEST, "runOnSubThread name:" + tagName);
					if (XML_NAME_RETURN.equals(tagName))
					{
						// nextText also consumes the element's end tag, so the next call to next()
						// continues after it.
						String value = xmlParser.nextText();
						Log.d(TAG_TEST, "runOnSubThread value:" + value);
					}
				}
			}

			// 下面对xml进行解析结束

		} catch (Exception e)
		{
			e.printStackTrace();
			Log.d(TAG_TEST,
					"runOnSubThread get an exception " + e.getMessage());
		} finally
		{
			// Runs whether parsing succeeded or threw, so the stream is always closed.
			Utils.closeSilent(inputStream);
		}

	}

	private BitmapUtils mBitmapUtils;

	private static final String XML_NAME_ROAD_LIST = "road_listResponse";

	private static final String XML_NAME_RETURN = "return";

	TextView position;// 地址名称
	TextView weather;
	TextView temperature;
	TextView wind;
	private ImageView imageView;

	private WeatherDataBeanResult bean;
	private WeatherDataBean mbean;
	private String location;

	private int sec;

	private static final String TAG_TEST = "TEST";

	public LocationClient mLocationClient = null;
	/**
	 * Built as a field initialiser so it already exists when initView registers it.
	 */
	public BDLocationListener myListener = new MyLocationListener();

	@Override
	public void onResume()
	{
		// onActivityCreated runs before onResume, so the client exists here; this restarts fixes
		// after onStop stopped them.
		mLocationClient.start();
		super.onResume();
	}

	@Override
	public void onStop()
	{
		// Stops location updates, and with them the weather requests, while the fragment is not
		// visible.
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		// Ends the banner loop and its timer thread.
		timer.cancel();
		timer = null;
		super.onDestroy();
	}

	private void getRecord(String loca)// 天气
	{
		// The city name from the latest fix is the location parameter, and the reply is requested
		// as JSON.
		String url = "http://api.map.baidu.com/telematics/v3/weather?location="
				+ loca + "&output=json&ak=YOUR_BAIDU_AK";
		Log.e("ccccc", url);
		IMP.utilhttp.send(HttpRequest.HttpMethod.GET, url, null,
				new RequestCallBack<Object>()
				{

					@Override
					public void onFailure(HttpException error, String msg)
					{
						Log.e("TAG", "onFailure arg0:" + error + ";arg1:" + msg
								+ ";error:" + error.getMessage());
					}

					@Override
					public void onSuccess(ResponseInfo<Object> resinfo)
					{
						try
						{
							String result = resinfo.result.toString();
							Log.e("ccccccc", result);
							Gson gson = new Gson();
							WeatherBean bean = gson.fromJson(result,
									WeatherBean.class);
							int error = bean.getError();
							String status = bean.getStatus();
							Log.e("bbbbb", "asdasd1===" + error);
							// An error value of 0 means the reply holds data; any other value
							// shows the reply's status text as a toast.
							if (error == 0)
							{
								// Only the first result's weather list is used, and its first
								// entry is taken as today.
								List<WeatherDataBean> mbean = bean
										.getResults().get(0).getWeather_data();
								Log.e("bbbbb", "asdasd2===" + mbean);
								if (mbean != null && mbean.size() > 0)
								{
									Log.e("bbbbb",
											"asdasd3===" + mbean.size());
									WeatherDataBean today = mbean.get(0);
									wind.setText(today.getWind());
									weather.setText(today.getWeather());
									temperature.setText(today.getTemperature());
									// The icon is chosen by the local hour; see getIsDay.
									if (getIsDay())
									{
										mBitmapUtils.display(imageView,
												today.getDayPictureUrl());
									} else
									{
										mBitmapUtils.display(imageView,
												today.getNightPictureUrl());
									}
									Log.e("aaaaa", "asdasdasdasd6 ======== "
											+ String.valueOf(imageView));
									Log.e("aaaaa", "asdasdasdasd7 ======== "
											+ today.getDayPictureUrl());
								}
							} else
							{
								Toast.makeText(getActivity(),
										status, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e)
						{
							e.printStackTrace();
							Log.e("bbbbb", "asdasd5===" + e.getMessage());
						}
					}
				});
	}

	// 百度定位监听类
	public class MyLocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			if (location != null)
			{
				position.setText(location.getCity());

				IndexFragment.this.location = position.getText().toString();

				// 得到天气语句
				getRecord(IndexFragment.this.location);
				// When the fix has no city, asks for another fix at once instead of waiting for
				// the next scan interval.
				if (location.getCity() == null)
				{
					mLocationClient.requestLocation();
				}
			}
		}
	}

	public boolean getIsDay()
	{
		// Reads the hour in the default time zone. For example, 17 gives day and 18 gives night,
		// so the day range is 06:00 to 17:59.
		String hourOfDayString = new SimpleDateFormat("HH").format(new Date());
		int hourOfDay = Integer.parseInt(hourOfDayString);
		return hourOfDay >= 6 && hourOfDay < 18;
	}
}
