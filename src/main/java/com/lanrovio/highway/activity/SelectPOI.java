/*
 * Lets the user type a keyword, search for matching POIs in MApplication.USER_CITY, and pick one
 * to save as the home or company address in the "userInfo" preferences before closing. The results
 * list starts hidden and the first successful result shows it. search() builds a fresh option for
 * each button press, and the pull handlers reuse that option and change only its page. The
 * asynchronous callback and the handlers share pageNum to decide whether results replace the list
 * or extend it. The "style" extra chooses which address a tap overwrites.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.highway.MApplication;
import com.lanrovio.highway.R;
import com.lanrovio.highway.adapter.POIAdapter;
import com.lanrovio.highway.view.TitleView;
import com.lanrovio.highway.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectPOI extends Activity implements View.OnClickListener{

	private EditText selectpoi_edittext;
	private Button selectpoi_btn;
	private PoiSearch search;
	private OnGetPoiSearchResultListener listener;
	private PoiCitySearchOption option;
	private POIAdapter adapter;
	private List<PoiInfo> list;
	private PullToRefreshListView listView;
	private WaitingDialog dialog;
	private int pageNum = 0;
	private ImageView ivDeleteText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_poi);
		
		initTitle();//初始化标题栏
		initSearch();//初始化搜索相关
		initTextView();//初始化地图选点和收藏夹
		initPoiSearch();
		initListView();
	}
	private void initTitle(){
		TitleView titleView = (TitleView)findViewById(R.id.selectPoiTitleView);
		titleView.setTitle("目标地点");
		titleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {finish();}
		});
	}
	private void initSearch(){
		selectpoi_edittext = (EditText)findViewById(R.id.selectpoi_edittext);
		// 搜索内容输入框删除按钮
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		ivDeleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with length 0, which hides this button
				// again.
				selectpoi_edittext.setText("");
			}
		});
		selectpoi_edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the field has text. It hides again when the
				// text is emptied, whether by typing or by the button.
				if (s.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
		selectpoi_btn = (Button)findViewById(R.id.selectpoi_btn);
		// The activity's onClick handles this button and runs the search only when the trimmed
		// text is not empty.
		selectpoi_btn.setOnClickListener(this);
	}
	private void initTextView(){
		TextView map = (TextView)findViewById(R.id.textViewSelectPoiMap);
		TextView favorites = (TextView)findViewById(R.id.textViewSelectPoifavorites);
		// Both labels use the activity as their click listener, so their handling is decided in
		// onClick.
		map.setOnClickListener(this);
		favorites.setOnClickListener(this);
	}
	private void initPoiSearch() {
		search = PoiSearch.newInstance();
		listener = new OnGetPoiSearchResultListener() {

			@Override
			public void onGetPoiResult(PoiResult poiResult) {
				// Nothing found or an error: the list and pageNum are left unchanged, but the dialog and the
				// refresh indicator are cleared.
				if((null == poiResult)||(poiResult.error!=SearchResult.ERRORNO.NO_ERROR)){
            		Toast.makeText(SelectPOI.this, "未找到结果", Toast.LENGTH_LONG).show();
            		if(null!=dialog&&dialog.isShowing()){
            			dialog.dismiss();
            		}
            		listView.onRefreshComplete();
            		return;
            	}
				if(poiResult.error==SearchResult.ERRORNO.NO_ERROR){
					// Page 0 replaces the list contents and later pages append to them.
					if (pageNum == 0) {
						list.clear();
						list.addAll(poiResult.getAllPoi());
						if(null!=dialog&&dialog.isShowing()){
							dialog.dismiss();
						}
					}else {
						list.addAll(poiResult.getAllPoi());
					}
					adapter.notifyDataSetChanged();
					pageNum++;
					listView.onRefreshComplete();
					if(poiResult.getAllPoi().size()<10){
						Toast.makeText(SelectPOI.this, "数据已全部加载完毕！", Toast.LENGTH_SHORT).show();
					}
					// initListView hides the list until results exist. The first successful search
					// shows it, and it stays visible after that.
					if(listView.getVisibility()==View.GONE){
						listView.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult detailResult) {
				
			}
		};
		search.setOnGetPoiSearchResultListener(listener);
	}
	private void initListView(){
		// A dialog exists from the start, but search() replaces it with a new one for each query.
		dialog = new WaitingDialog(this, "正在加载中，请稍候...");
		list = new ArrayList<PoiInfo>();
		adapter = new POIAdapter(this, list);
		listView = (PullToRefreshListView)findViewById(R.id.listViewSelectPoi);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped PoiInfo is taken from the adapter through the parent view.
				PoiInfo poiInfo = (PoiInfo)parent.getItemAtPosition(position);
				SharedPreferences sp = getSharedPreferences("userInfo",MODE_PRIVATE);
				// A style of 1 writes the home keys. Any other value, including a missing key read
				// as 0, writes the company keys.
				if(getIntent().getExtras().getInt("style")==1){//家的地址
					// Coordinates are stored as strings made by concatenating the doubles, so
					// readers must parse them back. Each key is committed in its own edit, which
					// makes three separate synchronous writes.
					sp.edit().putString("homeLat", poiInfo.location.latitude+"").commit();
					sp.edit().putString("homeLong", poiInfo.location.longitude+"").commit();
					sp.edit().putString("homeName", poiInfo.name).commit();
				}else {//公司的地址
					sp.edit().putString("companyLat", poiInfo.location.latitude+"").commit();
					sp.edit().putString("companyLong", poiInfo.location.longitude+"").commit();
					sp.edit().putString("companyName", poiInfo.name).commit();
				}
				// Finishing right after saving returns to the calling screen, which can then read
				// the new values from the preferences.
				finish();
			}
		});
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 0 so the results replace the list.
				pageNum = 0;
				option.pageNum(pageNum);
				search.searchInCity(option);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				option.pageNum(pageNum);
				search.searchInCity(option);
			}
		});
		listView.setVisibility(View.GONE);//默认隐藏
	}
	private void search(){
		// Each search gets a fresh dialog and restarts at page 0, so its results replace the
		// previous ones.
		dialog = new WaitingDialog(this, "正在加载中，请稍候...");
		dialog.show();
		pageNum = 0;
		option = new PoiCitySearchOption();
		// The raw text is the keyword. onClick only checks that its trimmed form is not empty, so
		// leading and trailing spaces are sent as typed.
		option.keyword(selectpoi_edittext.getText().toString());
		option.city(MApplication.USER_CITY);
		option.pageCapacity(10);
		option.pageNum(pageNum);
		search.searchInCity(option);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectpoi_btn:
			// Blank or spaces-only input shows a toast instead of searching, so the earlier
			// results and pageNum stay as they were.
			if(!selectpoi_edittext.getText().toString().trim().equals("")){
				search();
			}else {
				Toast.makeText(this, "请输入搜索内容！", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
}
