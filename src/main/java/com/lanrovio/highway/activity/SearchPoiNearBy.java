/*
 * Searches for POIs that match the "content" keyword within a fixed radius of a point passed in as
 * latitude and longitude extras, and lists them ten per page with pull-to-refresh. onCreate reads
 * the point first, since initData uses it to build the search option. The pull-down and pull-up
 * handlers set a page on the shared option and search again. The asynchronous result callback then
 * replaces or extends the list and advances pageNum, which the next pull-up uses.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.highway.R;
import com.lanrovio.highway.adapter.NearByAdapter;
import com.lanrovio.highway.view.TitleView;
import com.lanrovio.highway.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchPoiNearBy extends Activity {
	
	private PoiSearch poiSearch;
	private PoiNearbySearchOption option;
	private OnGetPoiSearchResultListener listener;
	private PullToRefreshListView listView;
	private NearByAdapter adapter;
	private List<PoiInfo> list;
	private WaitingDialog dialog;
	/**
	 * The next page to request. initData and pull-down reset it to 0, and it is incremented only
	 * after a successful result, so a failed pull-up asks for the same page again.
	 */
	private int pageNum = 0;
	/**
	 * The search centre. A missing extra defaults to 0.0, so with neither extra present the centre
	 * is latitude 0, longitude 0.
	 */
	private LatLng start;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_nearby);
		start = new LatLng(getIntent().getDoubleExtra("latitude", 0.0),getIntent().getDoubleExtra("longitude", 0.0));
		initTitleView();
		initListView();
		initPOI();
		initData();
	}
	private void initTitleView() {
        TitleView titleView = (TitleView) findViewById(R.id.SearchNearByTitleView);
        titleView.setTitle(getIntent().getExtras().getString("content"));
        titleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
    }
	private void initListView() {
		list = new ArrayList<PoiInfo>();
		adapter = new NearByAdapter(this, list);
		listView = (PullToRefreshListView) findViewById(R.id.listViewSearchNearBy);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Starting again at page 0 makes the result callback replace the list instead of
				// appending to it.
				pageNum = 0;
				option.pageNum(pageNum);
		        poiSearch.searchNearby(option);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Uses the page the callback last advanced to; after pages 0 and 1 succeed it is
				// 2.
				option.pageNum(pageNum);
		        poiSearch.searchNearby(option);
			}
		});
	}
	private void initPOI() {
		poiSearch = PoiSearch.newInstance();
		listener = new OnGetPoiSearchResultListener() {
			
			@Override
			public void onGetPoiResult(PoiResult poiResult) {
				// When nothing is found or the search fails, the dialog is closed and the refresh indicator is
				// stopped, and the list is left as it was.
				if((null == poiResult)||(poiResult.error!=SearchResult.ERRORNO.NO_ERROR)){
					if(null!=dialog&&dialog.isShowing()){
						dialog.dismiss();
					}
            		Toast.makeText(SearchPoiNearBy.this, "未找到结果", Toast.LENGTH_LONG).show();
            		listView.onRefreshComplete();
            		return;
            	}
				if(poiResult.error==SearchResult.ERRORNO.NO_ERROR){
					// Page 0 replaces the list contents and later pages append to them.
					if (pageNum == 0) {
						list.clear();
						list.addAll(poiResult.getAllPoi());
						// Only initData shows the dialog, and it requests page 0, so only this
						// branch needs to close it on success.
						if(null!=dialog&&dialog.isShowing()){
							dialog.dismiss();
						}
					}else {
						list.addAll(poiResult.getAllPoi());
					}
					adapter.notifyDataSetChanged();
					pageNum++;
					listView.onRefreshComplete();
					// Ten is the page capacity set in initData, so a shorter page is taken as the
					// last one.
					if(poiResult.getAllPoi().size()<10){
						Toast.makeText(SearchPoiNearBy.this, "数据已全部加载完毕！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onGetPoiDetailResult(PoiDetailResult detailResult) {
				
			}
		};
		poiSearch.setOnGetPoiSearchResultListener(listener);
	}
	private void initData() {
		dialog = new WaitingDialog(this, "正在加载中，请稍候...");
		dialog.show();
		pageNum = 0;
		option = new PoiNearbySearchOption();
		option.keyword(getIntent().getExtras().getString("content"));
		option.location(start);
		option.pageCapacity(10);
		option.pageNum(pageNum);
		// The radius around start that the nearby search covers. Pull requests keep it, since they
		// change only the page number on option.
		option.radius(30000);
		poiSearch.searchNearby(option);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the PoiSearch instance created in initPOI.
		poiSearch.destroy();
	}
	
}
