// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.geocode.GeoCoder: reverse geocoding over
// the place list of stubs/data (PlaceData). A point's address is the full address (province, city,
// street) of the nearest place; with no places, or no point, the result is RESULT_NOT_FOUND. The
// result reaches the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * This returns void, where the SDK's returns a boolean; and with no destroy() here, a posted
	 * result always reaches whatever listener is set.
	 */
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		PlaceData.Place nearest = option.location == null ? null : PlaceData.nearest(option.location);
		final ReverseGeoCodeResult result = nearest == null
				? new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
				: new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, nearest.fullAddress());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGetReverseGeoCodeResult(result);
			}
		});
	}
}
