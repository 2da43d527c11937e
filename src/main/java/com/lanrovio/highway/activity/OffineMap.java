/*
 * Lists Baidu offline map packages for a fixed set of provinces and lets the user start, follow
 * and delete downloads. onCreate runs initOffineMap, initRadioGroup, initViewPager and initData in
 * that order, and onActivityResult reruns them after the network settings screen. initViewPager
 * needs the offline map engine and resolves the user's own city into myCityBean, and initData
 * reads that bean while building list from search results. Beans carry a flag of -1 (idle), 0
 * (started here), 1 (downloading) or 2 (finished). Taps, long presses and engine callbacks change
 * flags, move beans between list, downloadingList and finishList, notify the three adapters and
 * call setLayoutShow.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.lanrovio.highway.MApplication;
import com.lanrovio.highway.R;
import com.lanrovio.highway.adapter.OffineMap2Adapter;
import com.lanrovio.highway.adapter.OffineMapAdapter;
import com.lanrovio.highway.adapter.TrafficInformationViewPagerAdapter;
import com.lanrovio.highway.bean.OffineCityBean;
import com.lanrovio.highway.util.Util;
import com.lanrovio.highway.view.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OffineMap extends Activity{
	private static final String TAG = OffineMap.class.getCanonicalName();
	/**
	 * Offline map engine created in initOffineMap. City searches, download starts, removals and
	 * status queries go through it, and onDestroy releases it.
	 */
	private MKOfflineMap mkOfflineMap;
	//进度管理页面的3个layout
	private LinearLayout layout1,layout2,layout3;
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private MyListView mListView1,mListView2,mListView3;
	private OffineMap2Adapter adapter1;//下载管理中的下载的适配器
	private OffineMap2Adapter adapter2;//下载管理中下载完成的适配器 
	private OffineMapAdapter adapter3;//列表中的适配器
	/*展示地图离线下载城市的表*/	
	private List<OffineCityBean> list;
	/**正在下载城市表*/
	private List<OffineCityBean> downloadingList;
	/**已下载城市表*/
	private List<OffineCityBean> finishList;
	//自己所在城市下载模块
	private RelativeLayout layout;
	/**
	 * Status label of the own-city row. It shows "正在下载" in blue while downloading, "已下载" in black
	 * when done, and is emptied after a delete.
	 */
	private TextView myCityState;
	/**
	 * Separate bean for the user's own city, built from the first search hit for
	 * MApplication.USER_CITY. Its flag is kept in step with the matching row in list by explicit
	 * code in each listener.
	 */
	private OffineCityBean myCityBean;
	/**
	 * 需要展示的省份:共3个->
	 *	如果都是省,需更改addProvince函数addCity函数 和 {@link com.lanrovio.highway.adapter.OffineMapAdapter}
	 */
	private String[] mShowProvinces={"河北省","天津","北京"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offine_map);
		// The four init calls must stay in this order: initViewPager uses mkOfflineMap, and
		// initData reads myCityBean, myCityState and the list views that initViewPager sets up.
		if(Util.isNetworkConnected(this)){
			//初始化导航栏
			initOffineMap();
			initRadioGroup();
			initViewPager();
			initData();
		}else{
			setNetwork();
		}
	}
	
	private void setNetwork() {
		new AlertDialog.Builder(this).setTitle("网络设置提示")
				.setMessage("网络连接不可用,是否进行设置?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Request code 0. The return lands in onActivityResult, which checks the
						// network again whatever the result code is.
						Intent intent = new Intent("android.settings.SETTINGS");
						startActivityForResult(intent, 0);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Nothing was initialised on this path, so the activity is simply closed.
						finish();
					}
				}).show();
	}

	/**
	 * 初始化OffineMap
	 */
	private void initOffineMap() {
		mkOfflineMap=new MKOfflineMap();
		// Only TYPE_DOWNLOAD_UPDATE is handled. The callback reads list, downloadingList,
		// finishList and all three adapters, which initData creates.
		mkOfflineMap.init(new MKOfflineMapListener() {
			@Override
			public void onGetOfflineMapState(int type,int cityID){
				switch(type){
				case MKOfflineMap.TYPE_DOWNLOAD_UPDATE://下载进度更新
					// Fetched once per callback and read for every row whose code equals cityID.
					MKOLUpdateElement temp=mkOfflineMap.getUpdateInfo(cityID);
					for(int i=0;i<list.size();i++){
						if(list.get(i).getCityCode()==cityID){
							// Status 1 (downloading) and 4 (finished) change state. A ratio of 100
							// moves the city to finishList with flag 2, and anything lower keeps it
							// downloading with flag 1.
							switch(temp.status){
							case MKOLUpdateElement.DOWNLOADING:
							case MKOLUpdateElement.FINISHED:
								if(temp.ratio==100){
									// At 100 percent the row bean joins finishList and any
									// downloadingList entry with the same code is dropped, moving
									// the city from the downloading section to the finished one.
									list.get(i).setFlag(2);
									finishList.add(list.get(i));
									for(int j=0;j<downloadingList.size();j++){
										if(downloadingList.get(j).getCityCode()==list.get(i).getCityCode()){
											downloadingList.remove(j);
										}
									}
									if(temp.cityID == myCityBean.getCityCode()){
										myCityState.setText("已下载");
										myCityState.setTextColor(getResources().getColor(R.color.black));
									}
									break;
								}
								// Below 100 percent the row and any matching downloadingList entry
								// get flag 1 and the new ratio. The matching entry may be
								// myCityBean rather than the row itself, which is why it is
								// matched by code.
								list.get(i).setFlag(1);
								for(int j=0;j<downloadingList.size();j++){
									if(downloadingList.get(j).getCityCode()==list.get(i).getCityCode()){
										downloadingList.get(j).setFlag(1);
										downloadingList.get(j).setProgress(temp.ratio);
									}
								}
								if(temp.cityID == myCityBean.getCityCode()){
									myCityState.setText("正在下载");
									myCityState.setTextColor(getResources().getColor(R.color.blue));
								}
								break;
							case MKOLUpdateElement.WAITING:
								break;
							case 3:
								break;
							default:
								break;
								
							}
						}
					}
					// Adapters and section visibility are refreshed after every progress callback,
					// whether or not a row matched.
					adapter1.notifyDataSetChanged();
					adapter2.notifyDataSetChanged();
					adapter3.notifyDataSetChanged();
					setLayoutShow();
					break;
				}
				
			}
		});
	}
	/**
	 * 初始化导航栏
	 */
	private void initRadioGroup() {
		Button b1 = (Button)findViewById(R.id.btnOffineMapBack);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mRadioGroup = (RadioGroup)findViewById(R.id.RGOffineMap);
		RadioButton mRadioButton1 = (RadioButton)findViewById(R.id.btnOffineMapDownloadManage);
		RadioButton mRadioButton2 = (RadioButton)findViewById(R.id.btnOffineMapCityList);
		mRadioButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The radio buttons drive the pager, and onPageSelected in initViewPager checks
				// the radio button back, so tapping and swiping stay in step.
				mViewPager.setCurrentItem(0);
			}
		});
		mRadioButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}
		});
	}
	private void initViewPager() {
		//初始化viewpager
		List<View> listvViews = new ArrayList<View>();
		// Page 0 is download management and page 1 the city list. The pager adapter receives them
		// in that order.
		View view1 = getLayoutInflater().inflate(R.layout.offine_manage,null);
		View view2 = getLayoutInflater().inflate(R.layout.offine_list, null);
		listvViews.add(view1);
		listvViews.add(view2);
		/*
		 * 添加界面上方layout需要定义的东西
		 */
		List<MKOLSearchRecord> list = mkOfflineMap.searchCity(MApplication.USER_CITY);
		myCityBean=new OffineCityBean();
		myCityBean.setCityCode(list.get(0).cityID);
		myCityBean.setCityName(list.get(0).cityName);
		myCityBean.setDataSize(list.get(0).size);
		// Idle until addCity finds the city in the engine's update info.
		myCityBean.setFlag(-1);
		TextView cityName=(TextView)view2.findViewById(R.id.textViewOffineMapMyCityName);
		TextView dataSize=(TextView)view2.findViewById(R.id.textViewOffineMapMyCityDataSize);
		myCityState=(TextView)view2.findViewById(R.id.textViewOffineMapMyCityState);
		cityName.setText(list.get(0).cityName);
		// Size is treated as bytes and shown in megabytes with two decimals: 5,242,880 bytes gives
		// 5.00M. The "#.00" pattern prints no leading zero, so 524,288 bytes gives .50M.
		double temp = (double)list.get(0).size/(1024*1024);	
		DecimalFormat df1 = new DecimalFormat("#.00");
		dataSize.setText(df1.format(temp)+"M");
		
		layout=(RelativeLayout)view2.findViewById(R.id.layoutMyCity);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An idle own city starts downloading and its rows in list get flag 0. In any
				// other state the tap only switches to the management page.
				if(myCityBean.getFlag()==-1){
					mkOfflineMap.start(myCityBean.getCityCode());
					myCityBean.setFlag(0);
					for(int i=0;i<OffineMap.this.list.size();i++){
						if(myCityBean.getCityCode()==OffineMap.this.list.get(i).getCityCode()){
							OffineMap.this.list.get(i).setFlag(0);
						}
					}
					// myCityBean itself, not the matching list row, joins downloadingList.
					// Progress callbacks reach it through the code match on downloadingList.
					downloadingList.add(myCityBean);
				}else{
					mViewPager.setCurrentItem(0);
				}
				adapter1.notifyDataSetChanged();
				adapter3.notifyDataSetChanged();
				setLayoutShow();
			}
		});
		
		//初始化下载管理界面
		layout1 = (LinearLayout) view1.findViewById(R.id.layoutOffineManageNoData);
		layout2 = (LinearLayout) view1.findViewById(R.id.layoutOffineManageDownloading);
		layout3 = (LinearLayout) view1.findViewById(R.id.layoutOffineManageDownloaded);
		mListView1 = (MyListView)view1.findViewById(R.id.listViewOffineManageDownloading);
		mListView2 = (MyListView)view1.findViewById(R.id.listViewOffineManageDownloaded);
		mListView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener () {
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// List data changes only when the engine reports a successful removal, but the
				// adapters are refreshed either way.
				if(mkOfflineMap.remove(finishList.get(position).getCityCode())){
					for(int i=0;i<OffineMap.this.list.size();i++){
						if(finishList.get(position).getCityCode() == OffineMap.this.list.get(i).getCityCode()){
							OffineMap.this.list.get(i).setFlag(-1);
						}
					}
					if(finishList.get(position).getCityCode() == myCityBean.getCityCode()){
						myCityBean.setFlag(-1);
						myCityState.setText("");
					}
					// Removed last because the lines above still read finishList.get(position).
					finishList.remove(position);
				}
				adapter2.notifyDataSetChanged();
				adapter3.notifyDataSetChanged();
				setLayoutShow();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		
		//启动viewpager和listview管理相关的滑动功能
		mListView3 = (MyListView)view2.findViewById(R.id.listViewOffineMapLists);
		mListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position is used as an index into list, header rows included. This relies on
				// adapter3 showing list row for row.
				OffineCityBean temp = OffineMap.this.list.get(position);
				// Province header rows ignore taps. An idle city starts downloading, and any other
				// state switches to the management page.
				if(!temp.isProvince()){
					if(temp.getFlag()==-1){
						temp.setFlag(0);
						mkOfflineMap.start(temp.getCityCode());
						downloadingList.add(temp);
						// Keeps the separate own-city bean in step when the tapped row is the
						// user's city.
						if(temp.getCityCode()==myCityBean.getCityCode()){
							myCityBean.setFlag(0);
						}
					}else{
						mViewPager.setCurrentItem(0);
					}
					adapter1.notifyDataSetChanged();
					adapter3.notifyDataSetChanged();
					setLayoutShow();
				}
			}
		});
		mViewPager = (ViewPager)findViewById(R.id.viewPagerOffineMap);
		mViewPager.setAdapter(new TrafficInformationViewPagerAdapter(listvViews));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	}
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageSelected(int selected) {
				switch(selected){
				case 0:
					mRadioGroup.check(R.id.btnOffineMapDownloadManage);
					break;
				case 1:
					mRadioGroup.check(R.id.btnOffineMapCityList);
					break;
				}
			}
		});
	}
	
	/**
	 * 传入省份名,把该省城市表转化为OffineCityBean List,并添加至list中
	 * @param provinceName String 省份名字
	 */
	private void addProvince(String provinceName){
		Log.d(TAG, "addProvince provinceName:"+provinceName);
		ArrayList<MKOLSearchRecord> result = mkOfflineMap.searchCity(provinceName);//按名字查询城市的信息
		MKOLSearchRecord mSearchRecord = result.get(0);
		Log.d(TAG, "addProvince result:" + Arrays.toString(result.toArray()));
		List<MKOLSearchRecord> result2 = mSearchRecord.childCities;//判断该项是否是省(__直辖市属于省__),如果有该项说明是省,没有该项说明是城市
		List<MKOLUpdateElement> list2 = mkOfflineMap.getAllUpdateInfo();//目前已经添加的离线下载信息list(包含开始下载的,已经完成的)
		// A result with no child list is added as a single city with type 2. A province first gets
		// a header row built with second argument 1, then each child city with type 0. The same
		// update info list2 is shared by all of them.
		if(result2==null){
			//是城市,直接添加
			addCity(mSearchRecord, 2, list2);
		}else{//该项不等于null,表示是省,循环往ArrayList添加省里每个城市的消息
			this.list.add(new OffineCityBean(provinceName,1));//add省居于所属城市前面
			for (int i = 0; i < result2.size(); i++) {
				MKOLSearchRecord searchRecord = result2.get(i);
				addCity(searchRecord, 0, list2);
			}			
		}
	}
	/**
	 * @param info SearchRecord 从百度获取的查询信息
	 * @param type 城市是省还是普通城市
	 */
	private void addCity(MKOLSearchRecord info, int type, List<MKOLUpdateElement> datas){
		
		OffineCityBean bean = new OffineCityBean();
		bean.setType(type);
		bean.setCityCode(info.cityID);
		bean.setCityName(info.cityName);
		bean.setDataSize(info.size);
		bean.setProgress(0);
		bean.setFlag(-1);//默认是空闲状态
		//datas(mkOfflineMap.getAllUpdateInfo())中有相同cityID且已完成的城市视为已下载，未完成的视为下载中
		if(datas!=null){
			int size = datas.size();
			if(size > 0){
				for(int j=0;j<size;j++){
					MKOLUpdateElement temp = datas.get(j);
					if(info.cityID == temp.cityID){
						bean.setFlag(temp.status == MKOLUpdateElement.FINISHED ? 2 : 1);
						bean.setProgress(temp.ratio);
					}
					// This check runs for every datas entry, whatever info is, so the own-city
					// flag and label are reset on each addCity call. myCityBean and myCityState
					// must already exist, which initViewPager ensures.
					if(myCityBean.getCityCode() == temp.cityID && temp.status == MKOLUpdateElement.FINISHED){
						myCityBean.setFlag(2);
						myCityState.setText("已下载");
						myCityState.setTextColor(getResources().getColor(R.color.black));
					}else if(myCityBean.getCityCode() == temp.cityID){
						myCityBean.setFlag(1);
						myCityState.setText("正在下载");
						myCityState.setTextColor(getResources().getColor(R.color.blue));
					}
				}
			}
		}
		this.list.add(bean);
	
	}
	/**
	 * 初始化数据list和list分表downloadingList（下载管理中下载的），finishList（下载管理中下载完成的）
	 */
	private void initData() {
		
		// New lists on each call, so a rerun from onActivityResult starts from empty lists.
		list = new ArrayList<OffineCityBean>();
		downloadingList=new ArrayList<OffineCityBean>();
		finishList = new ArrayList<OffineCityBean>();
				
		for(int i=0;i<mShowProvinces.length;i++){
			addProvince(mShowProvinces[i]);
		}
		// Header rows are skipped. addCity assigns -1, 1 (started, not finished) or 2 (finished).
		int size = list.size();
		for(int i=0;i<size;i++){
			OffineCityBean tmp = list.get(i);
			if(!tmp.isProvince()){
				switch(tmp.getFlag()){
				case 0:
				case 1:
					downloadingList.add(list.get(i));
					break;
				case 2:
					finishList.add(list.get(i));
					break;
				}
			}
		}
			
		// Adapters are built only after the lists are filled. The listeners later change these
		// lists and then call notifyDataSetChanged.
		adapter3 = new OffineMapAdapter(this, list);
		adapter2 = new OffineMap2Adapter(this, finishList);
		adapter1 = new OffineMap2Adapter(this, downloadingList);
		mListView3.setAdapter(adapter3);
		mListView2.setAdapter(adapter2);
		mListView1.setAdapter(adapter1);
		
		setLayoutShow();
	}
	/**
	 * 设置Layout显示
	 */
	private void setLayoutShow() {
		// layout1 is the empty placeholder, layout2 the downloading section and layout3 the
		// finished section. Each section shows when its list is non-empty, and the placeholder
		// shows when both are empty. The four branches cover every combination.
		if(downloadingList.size()!=0 && finishList.size()!=0){
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.VISIBLE);
		}else if(downloadingList.size()==0 && finishList.size()!=0){
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.VISIBLE);
		}else if(downloadingList.size()!=0 && finishList.size()==0){
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.GONE);
		}else if(downloadingList.size()==0 && finishList.size()==0){
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onDestroy() {
		// mkOfflineMap stays null if onCreate found no network and the user left, hence the check
		// before destroy.
		if(mkOfflineMap!=null){
			mkOfflineMap.destroy();
		}
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reached after any activity result. setNetwork is the only place here that starts an
		// activity for a result.
		if(Util.isNetworkConnected(this)){
			//初始化导航栏
			initOffineMap();
			initRadioGroup();
			initViewPager();
			initData();
		}else{
			setNetwork();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
