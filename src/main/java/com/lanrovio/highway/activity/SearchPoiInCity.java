/*
 * Lists places in the user's city that match the keyword in the "content" extra, ten per page,
 * with pull-to-refresh paging. onCreate builds the title, then the list, then the search listener,
 * and initData sends the first request last, once `listView`, `adapter` and `poiSearch` exist. The
 * `pageNum` field is shared by the refresh handlers and the result listener: it is the next page
 * to ask for, 0 after a pull-down, and advanced after each successful result. Page 0 replaces the
 * list; later pages append.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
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
import com.lanrovio.highway.adapter.SearchPoiInCityAdapter;
import com.lanrovio.highway.view.TitleView;
import com.lanrovio.highway.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchPoiInCity extends Activity{
	
	
    private PullToRefreshListView listView;
    
    private List<PoiInfo> list;
    
    private SearchPoiInCityAdapter adapter;
    
    private PoiSearch poiSearch;
    
    private OnGetPoiSearchResultListener listener;
    
    private PoiCitySearchOption option;
    
    private WaitingDialog dialog;
    
    /**
     * Advanced only on a successful result, so a failed page is retried by the next pull-up.
     */
    private int pageNum = 0;
    
    protected void onCreate(Bundle savedInstanceState){
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_in_city);
        initTitleView();
        initListView();
        initPOI();
        initData();
    }
    
    private void initTitleView(){
    	TitleView titleView = (TitleView) findViewById(R.id.searchResultPoiTitleView);
    	// Requires intent extras; the search keyword is also shown as the title.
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
        adapter = new SearchPoiInCityAdapter(this,list);
        listView = (PullToRefreshListView) findViewById(R.id.listViewSearchResult);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Restarting at page 0 makes the next result replace the list.
				pageNum = 0;
				option.pageNum(pageNum);
				poiSearch.searchInCity(option);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Uses the page number the last success left behind, e.g. page 1 after the first
				// page has loaded.
				option.pageNum(pageNum);
				poiSearch.searchInCity(option);
			}
		});
    }
    
    private void initPOI(){
        
        poiSearch = PoiSearch.newInstance();
        listener = new OnGetPoiSearchResultListener() {
            
            @Override
            public void onGetPoiResult(PoiResult result) {
                
            	// Dismissing before the result is checked lets both the error path and the success
            	// path close the loading dialog.
            	if(dialog != null && dialog.isShowing())
            		dialog.dismiss();
                // On an error the current list is kept and only the refresh indicator is ended.
                if(result == null || result.error != SearchResult.ERRORNO.NO_ERROR){
                	
                	Toast.makeText(SearchPoiInCity.this, "\u672a\u627e\u5230\u7ed3\u679c",  Toast.LENGTH_LONG).show();
                	listView.onRefreshComplete();
                	return ;
                }
                if(result.error == SearchResult.ERRORNO.NO_ERROR){
                	// Page 0 replaces the list; later pages append to it.
                	if(pageNum == 0){
                        list.clear();
                        list.addAll(result.getAllPoi());
                		if(dialog != null && dialog.isShowing())
                    		dialog.dismiss();
                	}else
                		list.addAll(result.getAllPoi());
                    adapter.notifyDataSetChanged();
                    pageNum ++;
                    listView.onRefreshComplete();
                    // Fewer than 10 items, the page capacity, means the last page was reached. For
                    // example, 4 results show the toast while `pageNum` still advances.
                    if(result.getAllPoi().size() < 10)
                    	Toast.makeText(SearchPoiInCity.this, "\u6570\u636e\u5df2\u5168\u90e8\u52a0\u8f7d\u5b8c\u6bd5\uff01",  Toast.LENGTH_SHORT).show();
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
    	option = new PoiCitySearchOption();
        option.keyword(getIntent().getExtras().getString("content"));
        // The city is read from the static MApplication.USER_CITY once, when this request is
        // built.
        option.city(MApplication.USER_CITY);
        option.pageCapacity(10);
        option.pageNum(pageNum);
        poiSearch.searchInCity(option);
    }
    
    protected void onDestroy() {
    	
    	super.onDestroy();
    	// Releases the search instance when the activity is destroyed.
    	poiSearch.destroy();
    }
}
