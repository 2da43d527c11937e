/*
 * Lists restaurants near the user from a paged Baidu nearby POI search. Tapping a row starts route
 * planning to that restaurant. onActivityCreated sets up the list, then the search and its
 * listener. initData builds the option and requests page 0, and pull-down and pull-up resend that
 * option. pageNum is shared between the pull handlers, which read it, and the result listener,
 * which clears the list for page 0, appends later pages and advances the counter.
 */
package com.lanrovio.highway.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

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
import com.lanrovio.highway.adapter.POIAdapter;
import com.lanrovio.highway.common.Navigation;
import com.lanrovio.highway.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class HighWayServiceRestaurantFragment extends Fragment {
	private PullToRefreshListView listView;
	private POIAdapter adapter;
	private List<PoiInfo> list;
	private PoiNearbySearchOption option;
	private PoiSearch search;
	private OnGetPoiSearchResultListener listener;
	/**
	 * Next page to ask for: reset to 0 by initData and pull-down, and raised by one after each
	 * page that loads without error.
	 */
	private int pageNum = 0;
	private WaitingDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_highway_service_restaurant, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before the listener is built, because the listener fills list and stops the refresh
		// on listView.
		initListView();
		search = PoiSearch.newInstance();
		listener = new OnGetPoiSearchResultListener() {

			@Override
			public void onGetPoiResult(PoiResult poiResult) {
				if (poiResult == null
						|| poiResult.error != SearchResult.ERRORNO.NO_ERROR) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(getActivity(), "未找到结果", Toast.LENGTH_LONG)
							.show();
					// The failure path returns before pageNum is touched, so the next pull-up asks
					// for the same page again.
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
					// Example: page 0 returns 10 POIs, so pageNum becomes 1 and the next pull-up
					// requests page 1.
					pageNum++;
					listView.onRefreshComplete();
					// 10 is the pageCapacity set in initData, so fewer results mark the final
					// page.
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
		search.setOnGetPoiSearchResultListener(listener);
	}

	private void initListView() {
		list = new ArrayList<>();
		adapter = new POIAdapter(getActivity(), list);
		listView = (PullToRefreshListView) getView().findViewById(
				R.id.listViewRestaurant);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked PoiInfo supplies both the destination name and its coordinates for
				// route planning.
				PoiInfo info = (PoiInfo) parent.getItemAtPosition(position);
				// The route starts at the user location stored in MApplication at the time of the
				// tap and ends at the POI.
				Navigation.getInstance().routeplanToNavi(info.name,
						MApplication.USER_LOCATION, info.location);
			}
		});
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageNum = 0;
				option.pageNum(pageNum);
				// A reload also picks up the latest user location. Pull-up keeps the location that
				// page 0 used, so the pages stay consistent.
				option.location(MApplication.USER_LOCATION);
				search.searchNearby(option);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// This keeps the option's location from the last page-0 request and changes only
				// the page.
				option.pageNum(pageNum);
				search.searchNearby(option);
			}
		});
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
		option.keyword("餐厅");
		// The search is centred on the stored user location, with pages of 10 results within a
		// 30000-metre radius.
		option.location(MApplication.USER_LOCATION);
		option.pageCapacity(10);
		option.pageNum(pageNum);
		option.radius(30000);
		search.searchNearby(option);
	}
}
