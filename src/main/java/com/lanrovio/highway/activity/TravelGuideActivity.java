/*
 * Shows two pull-to-refresh article lists as pages of a ViewPager, each filled page by page from a
 * web service method on a background thread. onCreate builds the title bar, the radio-button tabs
 * and the pager, then starts one InitData thread per list. Each thread posts its raw reply to
 * mHandler with a what code, 1 or 3, and that code picks the list, adapter and counter the parsed
 * rows go to. The radio buttons and the pager drive each other: a button click selects a page, and
 * a page change checks the matching button, which toggles the two cursor views. Tapping a row
 * opens TravelGuideArticle with the row's MSG_ID.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.highway.R;
import com.lanrovio.highway.adapter.PoliciesRegulationAdapter;
import com.lanrovio.highway.adapter.TransportationChargesStandardAdapter;
import com.lanrovio.highway.adapter.TravelGuideViewPagerAdapter;
import com.lanrovio.highway.json.ParseJson;
import com.lanrovio.highway.net.MyWebService;
import com.lanrovio.highway.view.TitleView;
import com.lanrovio.highway.view.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TravelGuideActivity extends Activity {
	
// 顶部的标题栏
	private TitleView mTitleView;
	
// 页卡切换中的两个按钮
	private RadioGroup mRadioGroup;
	
// ViewPager
	private ViewPager mViewPager;
	
// ViewPager中的页卡
	private PullToRefreshListView mListView1;
	/**
	 * Numbered 1 and 3 to match the what codes 1 and 3 used for their fetches and handled in
	 * mHandler.
	 */
	private PullToRefreshListView mListView3;
	
	private PoliciesRegulationAdapter policiesRegulationAdapter;
	private TransportationChargesStandardAdapter transportationChargesStandardAdapter;
	
	private int currIndex = 0;//当前页卡编号
	private int bmpW;//动画图片宽度
	private int offset = 0;//动画图片偏移量
	
	/**
	 * Counts every reply the handler receives; the loading dialog is dismissed when it reaches
	 * exactly 2, after the two fetches started in onCreate.
	 */
	private int dataNum = 0;

	/**
	 * Next start index for ZCFGList paging, counted from 1. It begins at 1 and grows by the number
	 * of rows each reply adds: a first reply of 9 rows makes it 10, so the next pull-up asks for
	 * rows from 10. SFBZNum does the same for SFBZList.
	 */
	private int ZCFGNum = 1;
	private int SFBZNum = 1;
	private List<HashMap<String,String>> ZCFGList;
	private List<HashMap<String,String>> SFBZList;
	private WaitingDialog dialog;
	
	/**
	 * Created as a field on the main thread, so handleMessage runs there; background InitData
	 * threads hand over results through it, and all list and adapter changes stay on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			//数据自增，在所有数据加载完后，对话框消失
			dataNum++;
			
			Log.e(TravelGuideActivity.this.getClass().getName(), msg.obj.toString());
			// msg.obj is the raw string returned by the web service call in InitData.run.
			List<HashMap<String,String>> list =  ParseJson.getInstance().getArticleList(msg.obj.toString());
			
			switch (msg.what) {
			// Rows are appended, not replaced; a pull-down refresh clears the list before its
			// request, so its reply fills the list again from the top.
			case 1:
				ZCFGNum += list.size();
				ZCFGList.addAll(list);
				policiesRegulationAdapter.notifyDataSetChanged();
				// Ends the pull indicator started by either pull direction, since both paths land
				// here.
				mListView1.onRefreshComplete();
				if(list == null || list.isEmpty() || list.size()<10){
					Toast.makeText(TravelGuideActivity.this, "数据已全部加载完毕！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				SFBZNum += list.size();
				SFBZList.addAll(list);
				transportationChargesStandardAdapter.notifyDataSetChanged();
				mListView3.onRefreshComplete();
				if(list == null || list.isEmpty() || list.size()<10){
					Toast.makeText(TravelGuideActivity.this, "数据已全部加载完毕！", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			// Only the exact value 2 dismisses, so replies from later pulls, which push the
			// counter past 2, never touch the dialog.
			if(dataNum == 2 && dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travle_guide_1);
		
		initTitle();
		
		// 初始化页卡切换按钮
		initRadioGroup();

		// 初始化ViewPager, 并设置响应事件
		initViewPager();
		
		//网络下载数据，填充adapter
		dialog = new WaitingDialog(this, "正在加载中，请稍候...");
		dialog.show();
		// Both first pages ask for 9 rows from index 1; what codes 1 and 3 route the replies in
		// mHandler.
		new InitData("Gsfw_Zcfg", 1, 1, 9).start();
		new InitData("Gsfw_Sfbz", 3, 1, 9).start();
	}
	
	private void initTitle(){
		mTitleView = (TitleView)findViewById(R.id.travelGuideTitleView);
		mTitleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitleView.setTitle("政策法规");
	}

	/**
	 * 初始化页卡切换按钮
	 */
	private void initRadioGroup() {
		mRadioGroup = (RadioGroup) findViewById(R.id.RGTravelGuide);
		// This listener only moves the cursor indicator. Page switching is done by the click
		// listeners below, and onPageSelected calls check, which fires this listener too.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.btnTravelGuideRegulation1:
					findViewById(R.id.cursor1).setVisibility(View.VISIBLE);
					findViewById(R.id.cursor2).setVisibility(View.INVISIBLE);
					break;
				case R.id.btnTravelGuideStandard2:
					findViewById(R.id.cursor1).setVisibility(View.INVISIBLE);
					findViewById(R.id.cursor2).setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		
		RadioButton mRadioButton1 = (RadioButton) findViewById(R.id.btnTravelGuideRegulation1);
		mRadioButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page 0 is view1, the first list, because it was added to listvViews first.
				mViewPager.setCurrentItem(0);
			}
		});
		RadioButton mRadioButton2 = (RadioButton) findViewById(R.id.btnTravelGuideStandard2);
		mRadioButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}
		});
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		
		// The pager's page order follows insertion order here: index 0 is view1 and index 1 is
		// view3, matching the button handlers and onPageSelected.
		List<View> listvViews = new ArrayList<View>();
		
		final View view1 = getLayoutInflater().inflate(R.layout.policies_regulation, null);
		final View view3 = getLayoutInflater().inflate(R.layout.transportation_charges_standard, null);


		listvViews.add(view1);
		listvViews.add(view3);
		
		//政策法规 listview
		ZCFGList = new ArrayList<HashMap<String,String>>();

		policiesRegulationAdapter = new PoliciesRegulationAdapter(TravelGuideActivity.this,ZCFGList);
		mListView1 = (PullToRefreshListView) view1.findViewById(R.id.listViewPoliciesRegulation);
		mListView1.setAdapter(policiesRegulationAdapter);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The rows are the HashMaps held in ZCFGList; MSG_ID from the row is the key
				// TravelGuideArticle reads from its extras.
				@SuppressWarnings("unchecked")
				HashMap<String,String> map = (HashMap<String,String> )parent.getItemAtPosition(position);
				
				Intent intent = new Intent(TravelGuideActivity.this,TravelGuideArticle.class);
				intent.putExtra("MSG_ID", map.get("MSG_ID"));
				startActivity(intent);
			}
		});
		mListView1.setMode(PullToRefreshBase.Mode.BOTH);
		// Blocks list scrolling while a refresh indicator is showing.
		mListView1.setScrollingWhileRefreshingEnabled(false);
		mListView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clearing and notifying first empties the visible list at once; the reply then
				// refills it from row 1.
				ZCFGList.clear();
				policiesRegulationAdapter.notifyDataSetChanged();
				// The length is computed from ZCFGNum before the reset on the next line, and is
				// never below 9: with ZCFGNum 19 it asks for 17 rows, and with ZCFGNum 5 it asks
				// for 9.
				new InitData("Gsfw_Zcfg", 1, 1, Math.max(ZCFGNum - 2, 9)).start();//刷新时加载所有数据
				// Reset at once so the handler counts the reply's rows from 1 again; the thread
				// already holds its own copy of the length.
				ZCFGNum = 1;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Continues from the running counter and asks for the next 9 rows without clearing
				// the list.
				new InitData("Gsfw_Zcfg", 1, ZCFGNum, 9).start();
			}
		});
		
		//交通费用标准
		SFBZList = new ArrayList<HashMap<String,String>>();

		transportationChargesStandardAdapter = new TransportationChargesStandardAdapter(TravelGuideActivity.this,SFBZList);
		mListView3 = (PullToRefreshListView) view3.findViewById(R.id.listViewTransportationChargesStandard);
		mListView3.setAdapter(transportationChargesStandardAdapter);
		mListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String,String> map = (HashMap<String,String> )parent.getItemAtPosition(position);
				
				Intent intent = new Intent(TravelGuideActivity.this,TravelGuideArticle.class);
				intent.putExtra("MSG_ID", map.get("MSG_ID"));
				startActivity(intent);
			}
		});
		mListView3.setMode(PullToRefreshBase.Mode.BOTH);
		mListView3.setScrollingWhileRefreshingEnabled(false);
		mListView3.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				SFBZList.clear();
				transportationChargesStandardAdapter.notifyDataSetChanged();
				// Same reload rule as the first list, using SFBZNum: 30 gives 28 rows, and any
				// value up to 11 gives 9.
				new InitData("Gsfw_Sfbz", 3, 1, Math.max(SFBZNum - 2, 9)).start();//刷新时加载所有数据
				SFBZNum = 1;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new InitData("Gsfw_Sfbz", 3, SFBZNum, 9).start();
			}
		});

		mViewPager = (ViewPager) findViewById(R.id.travelGuideViewPager);
		mViewPager.setAdapter(new TravelGuideViewPagerAdapter(listvViews));
		
		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

			// one and two are computed once, when the listener is built, from the values offset
			// and bmpW hold at that moment; later changes to those fields do not reach them.
			int one = offset * 3 + bmpW;// 页卡切换偏移量
			int two = one * 3;
			
			@Override
			public void onPageSelected(int position) {
				Animation animation = null;
				switch (position) {
				case 0:
					// Checking the button here keeps the tabs in step when the page is swiped
					// rather than tapped.
					mRadioGroup.check(R.id.btnTravelGuideRegulation1);
					if (currIndex == 1) {
						animation = new TranslateAnimation( two, 0, 0, 0);
					}
					break;
				case 1:
					mRadioGroup.check(R.id.btnTravelGuideStandard2);
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, one, 0, 0);
					}
					break;
				}
				// Updated after the switch because the animation choice depends on which page was
				// current before this change.
				currIndex = position;
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);
			}

			@Override
			public void onPageScrolled(int positin, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		};
		
		mViewPager.setOnPageChangeListener(pageChangeListener);
	}
	
	//Handler获取数据
	private class InitData extends Thread{
		
		/**
		 * All four values go straight to the web service call; startNum and length are sent as
		 * decimal strings.
		 */
		private String method;
		private int what;
		private int startNum;
		private int length;
		
		public InitData(String method,int what,int startNum,int length) {
			this.method = method;
			this.what = what;
			this.startNum = startNum;
			this.length = length;
		}

		@Override
		public void run() {
			MyWebService webService = new MyWebService(method);
			webService.setURL("http://203.0.113.10:8001/gsapp/services/GsServices?wsdl");
			webService.addProperty("_IN_iStartNum", startNum+"");
			webService.addProperty("_IN_iLength", length+"");
			webService.addProperty("_IN_sTimestamp", "1");
			Message msg = new Message();
			msg.what = what;
			// run() blocks this background thread until the reply arrives; its result becomes
			// msg.obj, which the handler converts with toString.
			msg.obj = webService.run();
			// sendMessage queues the reply on mHandler's main-thread queue, so nothing in this
			// thread touches views.
			mHandler.sendMessage(msg);
		}
	}
}
