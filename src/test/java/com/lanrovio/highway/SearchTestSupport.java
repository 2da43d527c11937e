/*
 * Opens SearchPOI at a fixed device position, builds the screens it starts from their recorded
 * intents, and reads the places a result list holds.
 */
package com.lanrovio.highway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import com.baidu.mapapi.search.core.PoiInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.highway.common.Navigation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the place-search tests share besides {@link LauncherTestSupport}: opening screens as the app does, places. */
public final class SearchTestSupport {

	/** The device position of these tests (BD-09, central Shijiazhuang). */
	public static final double LAT = 38.0420, LNG = 114.5150;

	private SearchTestSupport() {
	}

	/** SearchPOI as RoadUpdteActivity's search button opens it, with the navigation holder set as MainActivity does. */
	public static SearchPOI openSearchPoi() {
		// The same LAT and LNG are passed as extras here and set as the device position by the
		// tests, so searches centre on where the device is.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPOI.class);
		intent.putExtra("latitude", LAT);
		intent.putExtra("longitude", LNG);
		SearchPOI searchPoi = Robolectric.buildActivity(SearchPOI.class, intent).setup().get();
		// initNavi runs on the shared Navigation instance only after setup, so it receives an
		// activity that is already created and resumed.
		Navigation.getInstance().initNavi(searchPoi);
		return searchPoi;
	}

	/** The screen the activity started last, created from that intent. */
	public static <T extends Activity> T openNext(Activity from, Class<T> type) {
		// Takes the next unread started intent; a wrong screen fails on its class name before
		// anything is built.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The places a list shows, in order (the list's header and footer left out). */
	public static List<PoiInfo> places(PullToRefreshListView list) {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		List<PoiInfo> places = new ArrayList<PoiInfo>();
		// A list with no adapter yet gives an empty list instead of throwing; only PoiInfo items
		// are kept, so header and footer rows drop out by type, and 12 entries with one header and
		// one footer give 10.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof PoiInfo)
				places.add((PoiInfo) adapter.getItem(i));
		return places;
	}
}
