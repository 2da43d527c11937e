/*
 * Lists repair shops near the user, paging through a Baidu nearby POI search into a
 * pull-to-refresh list. The list view and the search with its result listener are set up in
 * onActivityCreated. After that, initData builds the shared search option and requests page 0.
 * Pulls resend that option with a new page number. The listener shares pageNum with the pull
 * handlers: it advances pageNum after each good page, and the handlers read it to pick the next
 * request.
 */
package com.lanrovio.highway.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanrovio.highway.MApplication;
import com.lanrovio.highway.R;
import com.lanrovio.highway.adapter.NearByAdapter;
import com.lanrovio.highway.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class HighWayServiceRepairFactoryFragment extends Fragment {
	/**
	 * Holds the keyword, location, radius and page size set in initData; the pulls change only its
	 * page number.
	 */
	private PoiNearbySearchOption option;
	private PoiSearch poiSearch;
	private OnGetPoiSearchResultListener listener;
	private PullToRefreshListView listView;
	private NearByAdapter adapter;
	private List<PoiInfo> list;
	private LatLng start;
	private WaitingDialog dialog;
	/**
	 * Page the next pull-up will request, which is the count of pages loaded so far.
	 */
	private int pageNum = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_nearby_1, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: the listener created in initPOI fills list and calls listView, both made
		// by initListView.
		initListView();
		initPOI();
	}

	private void initListView() {
		list = new ArrayList<>();
		adapter = new NearByAdapter(getActivity(), list);
		listView = (PullToRefreshListView) getView().findViewById(
				R.id.listViewSearchNearBy);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Restarting at page 0 makes the result handler replace the list instead of
				// appending to it.
				pageNum = 0;
				option.pageNum(pageNum);
				poiSearch.searchNearby(option);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With two pages loaded, pageNum is 2, so this requests the third page and the
				// handler appends it.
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
				// A null result, no match or an error stops the spinner and the dialog, and leaves the list
				// as it was.
				if (poiResult == null
						|| poiResult.error != SearchResult.ERRORNO.NO_ERROR) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(getActivity(), "未找到结果", Toast.LENGTH_LONG)
							.show();
					listView.onRefreshComplete();
					return;
				}
				if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
					// Page 0 comes from initData or a pull-down, so it replaces the list. Only
					// here can the dialog from initData still be open.
					if (pageNum == 0) {
						list.clear();
						list.addAll(poiResult.getAllPoi());
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} else {
						list.addAll(poiResult.getAllPoi());
					}
					adapter.notifyDataSetChanged();
					// This runs after a short last page too, so later pulls ask for pages past it.
					// Failures return before this point, so they leave the counter as it was.
					pageNum++;
					listView.onRefreshComplete();
					// A page smaller than the 10 set by pageCapacity means nothing more is left to
					// load.
					if (poiResult.getAllPoi().size() < 10) {
						Toast.makeText(getActivity(), "数据已全部加载完毕！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
			}
		};
		poiSearch.setOnGetPoiSearchResultListener(listener);
	}

	/**
	 * Starts a fresh search at page 0. The option is built here, so pulls need this to have run
	 * once.
	 */
	public void initData() {
		dialog = new WaitingDialog(getActivity(), "正在加载中，请稍候...");
		dialog.show();
		pageNum = 0;
		option = new PoiNearbySearchOption();
		option.keyword("修理厂");
		option.location(MApplication.USER_LOCATION);
		// Pages of 10 results within 30000 metres of the user location stored in MApplication.
		option.pageCapacity(10);
		option.pageNum(pageNum);
		option.radius(30000);
		poiSearch.searchNearby(option);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the PoiSearch made in initPOI when the fragment goes away.
		poiSearch.destroy();
	}
}
