/*
 * Lists places that match the keyword in the "content" extra, within a square around the
 * coordinates passed in the intent, ten per page with pull-to-refresh paging. onCreate runs its
 * setup in a fixed order. initData comes last because it uses `poiSearch` from initPOI, and the
 * result listener touches `listView` and `adapter` from initListView. The `pageNum` field is
 * shared by the refresh handlers and the result listener. It names the next page to request, goes
 * back to 0 on pull-down, and advances after each successful page. Page 0 replaces the list and
 * later pages append to it.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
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

public class SearchPoiInBound extends Activity{
	
	
    private PullToRefreshListView listView;
    
    private List<PoiInfo> list;
    
    private NearByAdapter adapter;
    
    private PoiSearch poiSearch;
    
    private OnGetPoiSearchResultListener listener;
    
    private PoiBoundSearchOption option;
    
    private WaitingDialog dialog;
    
    /**
     * Missing extras default to 0, so the search centre becomes latitude 0, longitude 0.
     */
    private LatLng start;
    
    /**
     * Only a successful result advances this, so a failed page is requested again on the next
     * pull-up.
     */
    private int pageNum = 0;
    
    protected void onCreate(Bundle savedInstanceState){
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_nearby);
        double lat = getIntent().getDoubleExtra("latitude", 0);
        double lon = getIntent().getDoubleExtra("longitude", 0);
        start = new LatLng(lat, lon);
        initTitleView();
        initListView();
        initPOI();
        initData();
    }
    
    private void initTitleView(){
    	TitleView titleView = (TitleView) findViewById(R.id.SearchNearByTitleView);
    	// Requires the intent to carry extras; the keyword doubles as the screen title.
    	titleView.setTitle(getIntent().getExtras().getString("content"));
    	titleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				
				finish();
			}
		});
    }
    
    private void initListView(){
        
        list = new ArrayList<PoiInfo>();
        adapter = new NearByAdapter(this,list);
        listView = (PullToRefreshListView) findViewById(R.id.listViewSearchNearBy);
        listView.setAdapter(adapter);
        // BOTH enables pull-down, which restarts from page 0, and pull-up, which loads the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Pull-down resets to page 0, and the result handler then replaces the whole list.
				pageNum = 0;
				option.pageNum(pageNum);
				poiSearch.searchInBound(option);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				option.pageNum(pageNum);
				poiSearch.searchInBound(option);
			}
		});
    }
    
    private void initPOI(){
        
        poiSearch = PoiSearch.newInstance();
        listener = new OnGetPoiSearchResultListener() {
            
            @Override
            public void onGetPoiResult(PoiResult result) {
                
                // On not-found or another error the current list is kept, and only the dialog and the refresh
                // indicator are ended.
                if(result == null || result.error != SearchResult.ERRORNO.NO_ERROR){
                	
                	if(dialog != null && dialog.isShowing())
                		dialog.dismiss();
                	listView.onRefreshComplete();
                	Toast.makeText(SearchPoiInBound.this, "\u672a\u627e\u5230\u7ed3\u679c",  Toast.LENGTH_LONG).show();
                	return ;
                }
                if(result.error == SearchResult.ERRORNO.NO_ERROR){
                	// Page 0 replaces the list; later pages append to it.
                	if(pageNum == 0){
                        list.clear();
                        list.addAll(result.getAllPoi());
                		// The loading dialog is shown only by initData for the first page, so it
                		// is dismissed in the page-0 branch.
                		if(dialog != null && dialog.isShowing())
                    		dialog.dismiss();
                	}else
                		list.addAll(result.getAllPoi());
                    adapter.notifyDataSetChanged();
                    pageNum ++;
                    listView.onRefreshComplete();
                    // A page with fewer items than the capacity of 10 is treated as the last one.
                    // For example, 7 results show the all-loaded toast, yet `pageNum` still
                    // advances.
                    if(result.getAllPoi().size() < 10)
                    	Toast.makeText(SearchPoiInBound.this, "\u6570\u636e\u5df2\u5168\u90e8\u52a0\u8f7d\u5b8c\u6bd5\uff01",  Toast.LENGTH_SHORT).show();
                    return ; 
                }               
            }
            
            @Override
            public void onGetPoiDetailResult(PoiDetailResult detailResult) {
                
                
            }
        };
        
        poiSearch.setOnGetPoiSearchResultListener(listener);
    }
    
    private void initData(){
    	
    	dialog = new WaitingDialog(this, "\u6b63\u5728\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
    	dialog.show();
    	pageNum = 0;
    	// The box spans 5 degrees each way. For example, a start of (30, 114) gives southwest (25,
    	// 109) and northeast (35, 119).
    	LatLng northeast = new LatLng(start.latitude+5, start.longitude+5);
        LatLng southwest = new LatLng(start.latitude-5, start.longitude-5);
        LatLngBounds bounds = new LatLngBounds.Builder().include(southwest).include(northeast).build();
    	option = new PoiBoundSearchOption();
    	option.bound(bounds);
    	option.keyword(getIntent().getExtras().getString("content"));
    	// This capacity matches the size-10 threshold the listener uses to detect the last page.
    	option.pageCapacity(10);
    	option.pageNum(pageNum);
    	poiSearch.searchInBound(option);
    }
    
    protected void onDestroy() {
    	
    	super.onDestroy();
    	// Releases the search instance together with the activity.
    	poiSearch.destroy();
    }
}
