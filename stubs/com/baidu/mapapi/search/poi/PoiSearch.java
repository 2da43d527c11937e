// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.poi.PoiSearch: searches the place list
// of stubs/data (PlaceData) for places whose name, category or address holds the keyword: in a
// city (with or without the trailing 市), within a radius of a point (nearest first) or inside
// bounds. Page n (counting from 0, as the SDK does) holds results n*capacity on; a page with
// nothing on it is RESULT_NOT_FOUND. The result reaches the listener on the main thread, unless
// destroy() came first.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This stub has no detail search, so nothing here ever calls onGetPoiDetailResult.
 */
public class PoiSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Each search returns void here, where the SDK's returns a boolean telling whether the request
	 * went out.
	 */
	public void searchInCity(PoiCitySearchOption option) {
		List<PlaceData.Place> found = new ArrayList<PlaceData.Place>();
		for (PlaceData.Place p : PlaceData.all())
			if (PlaceData.sameCity(p.city, option.city) && p.matches(option.keyword))
				found.add(p);
		deliver(found, option.pageNum, option.pageCapacity);
	}

	public void searchNearby(PoiNearbySearchOption option) {
		final LatLng centre = option.location;
		List<PlaceData.Place> found = new ArrayList<PlaceData.Place>();
		if (centre != null)
			for (PlaceData.Place p : PlaceData.all())
				if (p.matches(option.keyword) && PlaceData.distance(centre, p.location) <= option.radius)
					found.add(p);
		Collections.sort(found, Comparator.comparingDouble((PlaceData.Place p) -> PlaceData.distance(centre, p.location)));
		deliver(found, option.pageNum, option.pageCapacity);
	}

	public void searchInBound(PoiBoundSearchOption option) {
		List<PlaceData.Place> found = new ArrayList<PlaceData.Place>();
		if (option.bound != null)
			for (PlaceData.Place p : PlaceData.all())
				if (p.matches(option.keyword) && option.bound.contains(p.location))
					found.add(p);
		deliver(found, option.pageNum, option.pageCapacity);
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}

	private void deliver(List<PlaceData.Place> found, int pageNum, int pageCapacity) {
		int from = pageNum * pageCapacity;
		List<PoiInfo> page = new ArrayList<PoiInfo>();
		for (int i = Math.max(from, 0); i < found.size() && i < from + pageCapacity; i++)
			page.add(found.get(i).toPoiInfo());
		final PoiResult result = new PoiResult(page.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
				: SearchResult.ERRORNO.NO_ERROR, page);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null)
					listener.onGetPoiResult(result);
			}
		});
	}
}
