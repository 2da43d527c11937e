/*
 * Robolectric tests for HighwayService, which shows four fragments with PullToRefreshListView
 * lists of nearby gas stations, restaurants, hospitals and repair shops, found by POI searches
 * around a placed device position. tab presses a bottom button, finds the list in the named
 * fragment, waits for the first page of ten places and checks that every name contains the kind
 * word. The tests also check that a row's call button fires ACTION_DIAL with that place's number.
 * Another test checks that the gas list pages from 10 to 20 places and then reports that nothing
 * more is left.
 */
package com.lanrovio.highway.activity;

import static com.lanrovio.highway.LauncherTestSupport.*;
import static com.lanrovio.highway.SearchTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.search.core.PoiInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.highway.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HighwayServiceTest {

	@Before
	public void setUp() {
		StandInServer.start();
		// The device is placed at LAT, LNG before each test, so every nearby search uses the same
		// centre.
		placeDevice(LAT, LNG);
	}

	private PullToRefreshListView tab(HighwayService service, int button, int fragment, int list, String kind) {
		service.findViewById(button).performClick();
		View pane = service.getSupportFragmentManager().findFragmentById(fragment).getView();
		PullToRefreshListView shown = (PullToRefreshListView) pane.findViewById(list);
		waitFor(() -> places(shown).size() == 10);
		for (PoiInfo place : places(shown))
			assertTrue(place.name, place.name.contains(kind));
		return shown;
	}

	@Test
	public void theFourTabsListTheirKindNearbyAndACallButtonDialsTheRowsNumber() {
		HighwayService service = Robolectric.buildActivity(HighwayService.class,
				new Intent(RuntimeEnvironment.getApplication(), HighwayService.class)).setup().get();
		assertEquals("附近服务", text(service.getWindow().getDecorView(), R.id.title_text));
		PullToRefreshListView gas = (PullToRefreshListView) service.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_highway_service_gas).getView().findViewById(R.id.listViewGas);
		waitFor(() -> places(gas).size() == 10);
		assertTrue(text(row(gas, 0), R.id.poi_item_name).contains("加油站"));

		tab(service, R.id.btn_highway_bottom_restaurant, R.id.fragment_highway_service_restaurant,
				R.id.listViewRestaurant, "餐厅");
		tab(service, R.id.btn_highway_bottom_hospital, R.id.fragment_highway_service_hospital_1,
				R.id.listViewSearchNearBy, "医院");
		PullToRefreshListView repair = tab(service, R.id.btn_highway_bottom_repairfactory,
				R.id.fragment_highway_service_repairfactory, R.id.listViewSearchNearBy, "修理厂");
		// Switching tabs hides earlier fragments rather than removing them; the gas fragment is
		// still found but is hidden.
		assertTrue(service.getSupportFragmentManager().findFragmentById(R.id.fragment_highway_service_gas).isHidden());

		PoiInfo first = places(repair).get(0);
		assertTrue(!first.phoneNum.isEmpty());
		row(repair, 0).findViewById(R.id.nearby_item_call).performClick();
		Intent dial = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + first.phoneNum, dial.getDataString());
	}

	@Test
	public void theGasTabEndsItsRefreshWhenAPullFindsNoMorePages() {
		HighwayService service = openFromGrid(launch(), "附近服务");
		PullToRefreshListView gas = (PullToRefreshListView) service.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_highway_service_gas).getView().findViewById(R.id.listViewGas);
		waitFor(() -> places(gas).size() == 10);
		// The first pull adds a second page of ten. The second pull finds nothing more and shows
		// the all-loaded toast, and the third shows the not-found toast. Refreshing must stop each
		// time, or the list would stay in its refreshing state.
		pull(gas, true);
		waitFor(() -> places(gas).size() == 20 && !gas.isRefreshing());
		pull(gas, true);
		waitFor(() -> "数据已全部加载完毕！".equals(ShadowToast.getTextOfLatestToast()) && !gas.isRefreshing());
		pull(gas, true);
		waitFor(() -> "未找到结果".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(gas.isRefreshing());
	}
}
