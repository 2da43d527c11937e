package com.lanrovio.highway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.highway.common.Navigation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the place-search tests share: opening screens as the app does, waiting, reading and pulling lists. */
public final class SearchTestSupport {

	/** The device position of these tests (BD-09, central Shijiazhuang). */
	public static final double LAT = 38.0420, LNG = 114.5150;

	private SearchTestSupport() {
	}

	public static void placeDevice(double lat, double lng) {
		System.setProperty("standin.location.lat", String.valueOf(lat));
		System.setProperty("standin.location.lng", String.valueOf(lng));
	}

	/** SearchPOI as RoadUpdteActivity's search button opens it, with the navigation holder set as MainActivity does. */
	public static SearchPOI openSearchPoi() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPOI.class);
		intent.putExtra("latitude", LAT);
		intent.putExtra("longitude", LNG);
		SearchPOI searchPoi = Robolectric.buildActivity(SearchPOI.class, intent).setup().get();
		Navigation.getInstance().initNavi(searchPoi);
		return searchPoi;
	}

	/** The screen the activity started last, created from that intent. */
	public static <T extends Activity> T openNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	/** The places a list shows, in order (the list's header and footer left out). */
	public static List<PoiInfo> places(PullToRefreshListView list) {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		List<PoiInfo> places = new ArrayList<PoiInfo>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof PoiInfo)
				places.add((PoiInfo) adapter.getItem(i));
		return places;
	}

	/** The row view of the n-th place of a list, as its adapter draws it. */
	public static View row(PullToRefreshListView list, int n) {
		ListView listView = list.getRefreshableView();
		return listView.getAdapter().getView(listView.getHeaderViewsCount() + n, null, listView);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the n-th place of a list. */
	public static void tap(PullToRefreshListView list, int n) {
		ListView listView = list.getRefreshableView();
		int position = listView.getHeaderViewsCount() + n;
		listView.performItemClick(row(list, n), position, position);
	}

	/** Scrolls a list to its end and drags it up, as a pull from the bottom. */
	public static void pullUp(PullToRefreshListView list) {
		ListView listView = list.getRefreshableView();
		for (int i = 0; i < 50 && listView.getLastVisiblePosition() < listView.getCount() - 1; i++)
			listView.scrollListBy(listView.getHeight() / 2);
		float x = list.getWidth() / 2f, y = list.getHeight() - 10f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y - step * 40, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, y - 400, 0));
	}
}
