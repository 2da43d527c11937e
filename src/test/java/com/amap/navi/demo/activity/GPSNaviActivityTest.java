/*
 * Checks the path from nearby search into navigation under Robolectric, with StandInServer running
 * and the device at a fixed position. A hospital search must list ten places. The go-here button
 * of the second row must then start GPSNaviActivity with the user position as its start and that
 * place as its end. The test builds the navigation activity from that same intent and waits until
 * the engine reports GPS guidance.
 */
package com.amap.navi.demo.activity;

import static com.lanrovio.highway.LauncherTestSupport.*;
import static com.lanrovio.highway.SearchTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.enums.NaviType;
import com.baidu.mapapi.search.core.PoiInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.highway.MApplication;
import com.lanrovio.highway.R;
import com.lanrovio.highway.SearchPOI;
import com.lanrovio.highway.activity.SearchPoiNearBy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GPSNaviActivityTest {

	@Before
	public void setUp() {
		StandInServer.start();
		// Runs before every test, so each one starts from the same server and position.
		placeDevice(LAT, LNG);
	}

	@Test
	public void goHereOpensNavigationFromThePositionToThePlaceAndGuidanceStarts() {
		SearchPOI searchPoi = openSearchPoi();
		searchPoi.findViewById(R.id.layoutSearchPoiHospital).performClick();
		SearchPoiNearBy nearBy = openNext(searchPoi, SearchPoiNearBy.class);
		PullToRefreshListView list = (PullToRefreshListView) nearBy.findViewById(R.id.listViewSearchNearBy);
		// waitFor is needed because the list fills only after the search replies.
		waitFor(() -> places(list).size() == 10);
		PoiInfo hospital = places(list).get(1);
		row(list, 1).findViewById(R.id.nearby_item_go_here).performClick();

		Intent intent = shadowOf(searchPoi).getNextStartedActivity();
		assertEquals(GPSNaviActivity.class.getName(), intent.getComponent().getClassName());
		// A tolerance of 1e-9 allows only rounding, so the extras must carry the exact doubles.
		assertEquals(MApplication.USER_LOCATION.latitude, intent.getDoubleExtra("_start_lat", 0), 1e-9);
		assertEquals(MApplication.USER_LOCATION.longitude, intent.getDoubleExtra("_start_lng", 0), 1e-9);
		assertEquals(hospital.location.latitude, intent.getDoubleExtra("_end_lat", 0), 1e-9);
		assertEquals(hospital.location.longitude, intent.getDoubleExtra("_end_lng", 0), 1e-9);

		GPSNaviActivity navi = Robolectric.buildActivity(GPSNaviActivity.class, intent).setup().get();
		AMapNavi engine = AMapNavi.getInstance(navi);
		waitFor(() -> engine.getNaviType() == NaviType.GPS);
	}
}
