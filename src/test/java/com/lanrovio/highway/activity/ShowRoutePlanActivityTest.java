/*
 * Checks the route plan screen, reached either from a traffic search result row or directly
 * through an Intent naming an end point. The first test follows the search flow and reads the
 * map's overlays to find the route polyline and the start, end and event markers. It then opens
 * the steps popup and watches the text logged under the "Speech" tag, first with the voice on and
 * then after muting it. The second test gives an end point no stored road reaches and expects an
 * error dialog and no polyline.
 */
package com.lanrovio.highway.activity;

import static com.lanrovio.highway.LauncherTestSupport.*;
import static com.lanrovio.highway.SearchTestSupport.*;
import static com.lanrovio.highway.wuhe.DrivingTestSupport.lastSpeech;
import static com.lanrovio.highway.wuhe.DrivingTestSupport.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.highway.R;
import com.lanrovio.highway.SearchPOI;

import com.lanrovio.highway.wuhe.DrivingTestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShowRoutePlanActivityTest {

	@Before
	public void setUp() {
		StandInServer.start();
		placeDevice(LAT, LNG);
	}

	/**
	 * Returns the first Polyline overlay, or null while the route has not been drawn yet.
	 */
	private static Polyline route(BaiduMap map) {
		for (Overlay o : map.getOverlays())
			if (o instanceof Polyline)
				return (Polyline) o;
		return null;
	}

	/**
	 * Matches a marker whose icon equals a descriptor newly made from the drawable id, and returns
	 * null when there is none.
	 */
	private static Marker marker(BaiduMap map, int icon) {
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker && ((Marker) o).getIcon().equals(BitmapDescriptorFactory.fromResource(icon)))
				return (Marker) o;
		return null;
	}

	private static void assertAt(LatLng point, Marker marker) {
		// The 1e-9 tolerance means the markers must sit on the route's end points, not merely near
		// them.
		assertEquals(point.latitude, marker.getPosition().latitude, 1e-9);
		assertEquals(point.longitude, marker.getPosition().longitude, 1e-9);
	}

	@Test
	public void aRowOfTheTrafficSearchShowsTheRouteItsStepsAndTheEventsAroundSpoken() throws Exception {
		SearchPOI searchPoi = openSearchPoi();
		searchPoi.findViewById(R.id.searchpoi_checkbox).performClick();
		// Ticking the checkbox brings up a notice dialog, which is confirmed and waited on until
		// closed before the search text is typed.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !notice.isShowing());
		((EditText) searchPoi.findViewById(R.id.searchpoi_edittext)).setText("服务区");
		searchPoi.findViewById(R.id.searchpoi_btn).performClick();
		SearchPoiInCity2 results = openNext(searchPoi, SearchPoiInCity2.class);
		PullToRefreshListView list = (PullToRefreshListView) results.findViewById(R.id.listViewSearchResult);
		// The first page holds 10 places. If the named service area is missing, the loop below
		// runs past the end and throws, failing the test.
		waitFor(() -> places(list).size() == 10);
		int n = 0;
		while (!places(list).get(n).name.equals("大广高速石家庄德顺服务区"))
			n++;
		row(list, n).performClick();

		ShowRoutePlanActivity plan = openNext(results, ShowRoutePlanActivity.class);
		BaiduMap map = ((MapView) plan.findViewById(R.id.bmapView)).getMap();
		waitFor(() -> route(map) != null);
		List<LatLng> points = route(map).getPoints();
		assertTrue(points.size() >= 2);
		assertAt(points.get(0), marker(map, R.drawable.img_start_point));
		assertAt(points.get(points.size() - 1), marker(map, R.drawable.img_end_point));

		plan.findViewById(R.id.showRoutePlanDes).performClick();
		assertTrue(popup().isShowing());
		ListAdapter steps = ((ListView) popup().getContentView().findViewById(R.id.showRoutePlanPopupList)).getAdapter();
		assertTrue(steps.getCount() >= 1);
		assertTrue(String.valueOf(steps.getItem(0)), String.valueOf(steps.getItem(0)).startsWith("沿"));

		// The announcement ends with the caution phrase once the events around the route have been
		// read out.
		waitFor(() -> lastSpeech().endsWith("请司机朋友们谨慎驾驶"));
		Marker event = marker(map, R.drawable.ic_sm_event);
		Bundle info = event.getExtraInfo();
		// The event marker's extras carry ACCIDENT_DES, and that text must appear in what was
		// spoken.
		assertTrue(lastSpeech().contains(info.getString("ACCIDENT_DES")));

		// muted, the events found further south go unspoken
		int spoken = ShadowLog.getLogsForTag("Speech").size();
		// The Talk button turns speech off. The device then moves south and the locate button
		// recentres, which leads the screen to look up events again.
		DrivingTestSupport.button(plan.findViewById(R.id.Talk)).performClick();
		DrivingTestSupport.moveTo(DrivingTestSupport.bd(37.300, 114.552));
		DrivingTestSupport.button(plan.findViewById(R.id.LocationControlImgView)).performClick();
		// The compare is by reference, so a different marker object shows that the events were
		// refreshed.
		waitFor(() -> marker(map, R.drawable.ic_sm_event) != event);
		DrivingTestSupport.settle();
		// The Speech log count is unchanged after the refresh, so nothing was spoken while muted.
		assertEquals(spoken, ShadowLog.getLogsForTag("Speech").size());
		home();
		// Leaving the screen and waiting for the worker threads keeps them from running into the
		// next test.
		waitForWorkersToEnd();
	}

	@Test
	public void aDestinationNoStoredRoadReachesGivesTheNoRouteMessage() {
		// central Zhangjiakou, far from every stored highway
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowRoutePlanActivity.class);
		// The coordinates and radius are passed as strings and sec as an int.
		intent.putExtra("endLat", "40.774");
		intent.putExtra("endLon", "114.892");
		intent.putExtra("r", "30");
		intent.putExtra("sec", 180);
		ShowRoutePlanActivity plan = Robolectric.buildActivity(ShowRoutePlanActivity.class, intent).setup().get();
		// The dialog appears only after the route search has failed, so the test waits for it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(message, message.contains("未能获取有效路径"));
		assertEquals(null, route(((MapView) plan.findViewById(R.id.bmapView)).getMap()));
	}
}
