/*
 * Lists gas stations near the user from a Baidu nearby POI search, ten per page within 30 km, in a
 * pull-to-refresh list whose items start navigation to the chosen station. onActivityCreated sets
 * up the list and the search object, and initData must be called after it to run the first search,
 * since initData creates option, which both pull handlers use. pageNum counts the pages already
 * received: the result listener replaces the list on page 0, appends later pages and advances the
 * count.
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

public class HighWayServiceGasFragment extends Fragment {

	private PullToRefreshListView listView;
	private POIAdapter adapter;
	private List<PoiInfo> list;
	/**
	 * Index of the next page to request; reset to 0 by initData and pull-down, and incremented
	 * only by a successful result.
	 */
	private int pageNum = 0;
	private WaitingDialog dialog;

	private OnGetPoiSearchResultListener listener;
	private PoiSearch search;
	private PoiNearbySearchOption option;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_highway_service_gas,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化列表
		initListView();

		// 初始化搜索
		search = PoiSearch.newInstance();
		listener = new OnGetPoiSearchResultListener() {

			@Override
			public void onGetPoiResult(PoiResult result) {
				// On null or an error the list keeps its contents and pageNum is not advanced, so
				// the next pull-up asks for the same page again.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(getActivity(), "未找到结果", Toast.LENGTH_LONG)
							.show();
					listView.onRefreshComplete();
					return;
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					// Page 0 replaces the list and closes the loading dialog. Later pages are
					// appended.
					if (pageNum == 0) {
						list.clear();
						list.addAll(result.getAllPoi());
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} else {
						list.addAll(result.getAllPoi());
					}
					adapter.notifyDataSetChanged();
					pageNum++;
					listView.onRefreshComplete();

					// A page with fewer items than the page capacity of 10 is taken as the last;
					// for example 4 results for page 2 are appended, pageNum becomes 3 and the
					// toast appears.
					if (result.getAllPoi().size() < 10) {
						Toast.makeText(getActivity(), "数据已全部加载完毕！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {

			}
		};

		search.setOnGetPoiSearchResultListener(listener);
	}

	private void initListView() {
		list = new ArrayList<PoiInfo>();
		adapter = new POIAdapter(getActivity(), list);
		listView = (PullToRefreshListView) getView().findViewById(
				R.id.listViewGas);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Routes from the stored user location to the station's location, labelled with
				// the station's name.
				PoiInfo info = (PoiInfo) parent.getItemAtPosition(position);
				Navigation
						.getInstance()
						.routeplanToNavi(info.name,
								MApplication.USER_LOCATION,info.location);
			}
		});
		// BOTH enables pull-down to reload from page 0 and pull-up to load the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 0 and picks up the current user location. Pull-up
				// keeps the location from the previous search.
				pageNum = 0;
				option.pageNum(pageNum);
				option.location(MApplication.USER_LOCATION);
				search.searchNearby(option);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				option.pageNum(pageNum);
				search.searchNearby(option);
			}
		});
	}

	public void initData() {
		// Dismissed by the result listener when page 0 arrives or when a search fails.
		dialog = new WaitingDialog(getActivity(), "正在加载中，请稍候...");
		dialog.show();
		pageNum = 0;
		option = new PoiNearbySearchOption();
		option.keyword("加油站");
		option.location(MApplication.USER_LOCATION);
		option.pageCapacity(10);
		option.pageNum(pageNum);
		// The radius is given in metres, so 30 * 1000 is 30 km.
		option.radius(30 * 1000);
		search.searchNearby(option);
	}

}
