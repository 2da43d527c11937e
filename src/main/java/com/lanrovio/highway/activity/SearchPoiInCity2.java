/*
 * Runs a keyword POI search in MApplication.USER_CITY through the map SDK's PoiSearch and shows
 * the matches in a pull-to-refresh list, ten per page. onCreate must build the title, the list and
 * the search object before initData sends the first request, because the result listener and the
 * refresh handlers use fields those steps create. The pull handlers and the asynchronous result
 * callback share pageNum, option and list. A handler sets a page on the shared option and
 * searches, and the callback then fills the list and advances pageNum. The waiting dialog covers
 * only the first load.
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
import com.lanrovio.highway.adapter.SearchPoiToRoutePlanAdapter;
import com.lanrovio.highway.view.TitleView;
import com.lanrovio.highway.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the POIs in the user's city that match the "content" extra, ten per page. Pull down
 * reloads from page 0, and pull up fetches the next page.
 */
public class SearchPoiInCity2 extends Activity {

    /**
     * Created in initPOI and released in onDestroy; both pull handlers reuse this one instance.
     */
    private PoiSearch poiSearch;
    /**
     * Built once in initData. The pull handlers change only its page number, so the keyword, city
     * and page size stay as first set.
     */
    private PoiCitySearchOption option;
    private OnGetPoiSearchResultListener listener;
    private PullToRefreshListView listView;
    private SearchPoiToRoutePlanAdapter adapter;
    private List<PoiInfo> list;
    private WaitingDialog dialog;
    /**
     * This is the page to request next. It is reset to 0 for a fresh search and advanced only
     * after a successful result, so a failed request asks for the same page again.
     */
    private int pageNum = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_in_city);
        initTitleView();
        initListView();
        initPOI();
        initData();
    }

    private void initTitleView() {
        TitleView titleView = (TitleView) findViewById(R.id.searchResultPoiTitleView);
        // The keyword arrives as the "content" extra, so the launching intent must carry extras;
        // initData reads the same value as the search keyword.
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
        adapter = new SearchPoiToRoutePlanAdapter(this, list);
        listView = (PullToRefreshListView) findViewById(R.id.listViewSearchResult);
        listView.setAdapter(adapter);
        // BOTH allows pulls from the top and from the bottom, which go to the two handlers below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Starting again at page 0 makes the result callback replace the list instead of
				// appending to it.
				pageNum = 0;
				option.pageNum(pageNum);
		        poiSearch.searchInCity(option);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// pageNum already points past the last page loaded, because the callback
				// increments it after each success; after page 0 loads it is 1, so a pull-up asks
				// for the second page.
				option.pageNum(pageNum);
		        poiSearch.searchInCity(option);
			}
		});
    }
    private void initPOI() {
        poiSearch = PoiSearch.newInstance();
        listener = new OnGetPoiSearchResultListener() {

            @Override
            public void onGetPoiResult(PoiResult poiResult) {
            	// The dialog is dismissed before the error check, so a failed first load does not
            	// leave it on screen.
            	if(null!=dialog&&dialog.isShowing()){
            		dialog.dismiss();
            	}
            	if((null == poiResult)||(poiResult.error!=SearchResult.ERRORNO.NO_ERROR)){
            		Toast.makeText(SearchPoiInCity2.this, "未找到结果", Toast.LENGTH_LONG).show();
            		// Ends the pull animation even on failure, so the indicator does not keep
            		// spinning.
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
    				// The page capacity is 10, so a shorter page is taken as the last one. For
    				// example, 7 results on a page trigger the end-of-data toast, while pull-up
    				// stays enabled.
    				if(poiResult.getAllPoi().size()<10){
    					Toast.makeText(SearchPoiInCity2.this, "数据已全部加载完毕！", Toast.LENGTH_SHORT).show();
    				}
            	}
            	
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult detailResult) {
            	
            }
        };
        poiSearch.setOnGetPoiSearchResultListener(listener);
    }
    private void initData(){
    	dialog = new WaitingDialog(this, "正在加载中，请稍候...");
    	dialog.show();
    	pageNum = 0;
    	option = new PoiCitySearchOption();
    	option.keyword(getIntent().getExtras().getString("content"));
    	option.city(MApplication.USER_CITY);
    	option.pageCapacity(10);
    	option.pageNum(pageNum);
    	poiSearch.searchInCity(option);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the PoiSearch created in initPOI when the activity ends.
		poiSearch.destroy();
	}
}
