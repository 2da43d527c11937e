/*
 * Tests RoadUpdteActivity, the map screen opened from the launcher grid, with the device at HERE
 * and the StandInServer answering. open must run first: it sets main, screen and map and waits for
 * the first layers. Those are five road reports, the nearby K272+400 event, a toll station and a
 * service area. The tests check marker positions and icons, switch layers off and on, pick another
 * road from the sliding menu and come back with locate. They also tap markers for popups and
 * navigation and try zoom, traffic, search and the report list. Markers are told apart by icon
 * resource and by extra-info fields, through icons, shown, report and DrivingTestSupport.marker.
 */
package com.lanrovio.highway.wuhe;

import static com.lanrovio.highway.LauncherTestSupport.waitForWorkersToEnd;
import static com.lanrovio.highway.LauncherTestSupport.launch;
import static com.lanrovio.highway.LauncherTestSupport.openFromGrid;
import static com.lanrovio.highway.LauncherTestSupport.text;
import static com.lanrovio.highway.LauncherTestSupport.waitFor;
import static com.lanrovio.highway.wuhe.DrivingTestSupport.button;
import static com.lanrovio.highway.wuhe.DrivingTestSupport.marker;
import static com.lanrovio.highway.wuhe.DrivingTestSupport.popup;
import static com.lanrovio.highway.wuhe.DrivingTestSupport.popupText;
import static com.lanrovio.highway.wuhe.DrivingTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.lanrovio.highway.LauncherTestSupport;
import com.lanrovio.highway.MainActivity;
import com.lanrovio.highway.R;
import com.lanrovio.highway.SearchPOI;
import com.lanrovio.highway.activity.RoadListActivity;
import com.amap.navi.demo.activity.GPSNaviActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class RoadUpdteActivityTest {

	/** the device, in central Shijiazhuang (BD-09) */
	private static final LatLng HERE = new LatLng(38.0420, 114.5150);

	/**
	 * These three are set by open, so every test calls open before using them.
	 */
	private MainActivity main;
	private RoadUpdteActivity screen;
	private BaiduMap map;

	@Before
	public void start() {
		StandInServer.start();
		DrivingTestSupport.moveTo(HERE);
	}

	@After
	public void home() {
		LauncherTestSupport.home();
	}

	/** Opens the screen from the launcher's grid entry "出行导航" and waits for its first layers. */
	private void open() {
		main = launch();
		screen = openFromGrid(main, "出行导航");
		map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
		// lksb is the road-report icon. Five matches the last five stored road_report records,
		// which the first test checks one by one.
		waitFor(() -> icons(R.drawable.lksb) == 5 && marker(map, "DEC_STUB", "K272+400") != null
				&& marker(map, "name", "石家庄北收费站") != null && marker(map, "SERVICEZONENAME", "正定服务区") != null);
	}

	private int icons(int drawable) {
		int n = 0;
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker && BitmapDescriptorFactory.fromResource(drawable).equals(((Marker) o).getIcon()))
				n++;
		return n;
	}

	/** The marker on the map with this icon whose extra info holds value under key. */
	private Marker shown(String key, String value, int drawable) {
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker && BitmapDescriptorFactory.fromResource(drawable).equals(((Marker) o).getIcon())
					&& o.getExtraInfo() != null && value.equals(o.getExtraInfo().getString(key)))
				return (Marker) o;
		// Unlike DrivingTestSupport.marker, a miss fails the test instead of returning null, and
		// the icon must match too.
		throw new AssertionError("no marker " + key + "=" + value);
	}

	/** The marker of a stored road report. */
	private Marker report(Map<String, Object> r) {
		for (Overlay o : map.getOverlays())
			if (o.getExtraInfo() != null && r.get("CONTENT").equals(o.getExtraInfo().getString("CONTENT"))
					&& r.get("ISSUE_TIME").equals(o.getExtraInfo().getString("ISSUE_TIME"))) {
				assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.lksb), ((Marker) o).getIcon());
				return (Marker) o;
			}
		throw new AssertionError("no marker of report " + r.get("id"));
	}

	/** The layer popup, opened with the layer button. */
	private View layers() {
		// The popup read is the application's latest popup window, so it must be showing right
		// after the click.
		button(screen.findViewById(R.id.layers)).performClick();
		assertTrue(popup().isShowing());
		return popup().getContentView();
	}

	/** How many shown windows hold a text view with this id and text. */
	private static int windowsShowing(int id, String text) {
		int n = 0;
		// Looks at every window, not just the latest popup. A tap that left an older popup open
		// with the same text would be counted twice.
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			TextView t = (TextView) v.findViewById(id);
			if (t != null && v.isShown() && text.equals(t.getText().toString()))
				n++;
		}
		return n;
	}

	@Test
	public void opensAtTheDeviceWithReportsNearbyEventsTollStationsAndServiceAreas() throws Exception {
		open();
		Marker me = null;
		for (Overlay o : map.getOverlays())
			if (BitmapDescriptorFactory.fromResource(R.drawable.location_marker).equals(((Marker) o).getIcon()))
				me = (Marker) o;
		assertEquals(HERE.latitude, me.getPosition().latitude, 1e-9);
		assertEquals(HERE.longitude, me.getPosition().longitude, 1e-9);
		List<Map<String, Object>> reports = Store.list("road_report");
		// Only the last five stored reports are drawn, each at its VD latitude and JD longitude
		// parsed from the stored strings.
		for (Map<String, Object> r : reports.subList(reports.size() - 5, reports.size())) {
			Marker m = report(r);
			assertEquals(Double.parseDouble((String) r.get("VD")), m.getPosition().latitude, 1e-9);
			assertEquals(Double.parseDouble((String) r.get("JD")), m.getPosition().longitude, 1e-9);
		}
		// Nearby events carry three different icons, for an accident, works and slow traffic. The
		// southern K360+200 event is too far to be drawn.
		shown("DEC_STUB", "K272+400", R.drawable.ic_sm_event);
		shown("DEC_STUB", "K258+000", R.drawable.ic_sm_center);
		shown("DEC_STUB", "K287+600", R.drawable.slow);
		assertNull(marker(map, "DEC_STUB", "K360+200"));
		shown("name", "石家庄西收费站", R.drawable.ic_sm_toll);
		shown("name", "石家庄收费站", R.drawable.ic_sm_toll);
		shown("SERVICEZONENAME", "鹿泉服务区", R.drawable.ic_sm_service);
		shown("SERVICEZONENAME", "栾城服务区", R.drawable.ic_sm_service);
		// Three toll stations and three service areas are near the device.
		assertEquals(3, icons(R.drawable.ic_sm_toll));
		assertEquals(3, icons(R.drawable.ic_sm_service));
		waitForWorkersToEnd();
	}

	@Test
	public void theLayerPopupTurnsEachLayerOffAndFetchesItAgainNearTheDevice() throws Exception {
		open();
		View layers = layers();
		int[] switches = { R.id.jtsj, R.id.yhsg, R.id.sfz, R.id.fwq };
		for (int id : switches)
			layers.findViewById(id).performClick();
		for (int icon : new int[] { R.drawable.ic_sm_event, R.drawable.slow, R.drawable.ic_sm_center,
				R.drawable.ic_sm_toll, R.drawable.ic_sm_service })
			assertEquals(0, icons(icon));
		assertEquals(5, icons(R.drawable.lksb));

		for (int id : switches)
			layers.findViewById(id).performClick();
		assertEquals(View.VISIBLE, layers.findViewById(R.id.sfz_bar).getVisibility());
		waitFor(() -> marker(map, "ACCIDENT_time1", "2024-06-01 08:20") != null
				&& marker(map, "DEC_STUB", "K258+000") != null && marker(map, "name", "石家庄北收费站") != null
				&& marker(map, "SERVICEZONENAME", "正定服务区") != null);
		assertEquals(View.VISIBLE, layers.findViewById(R.id.sfz).getVisibility());
		assertNull(marker(map, "ACCIDENT_time1", "2024-06-01 09:05"));
		// toll stations and service areas with their state from the status lists, or the plain "normal" texts
		assertEquals("入口关闭", marker(map, "name", "石家庄北收费站").getExtraInfo().getString("state"));
		assertEquals("正常", marker(map, "name", "石家庄西收费站").getExtraInfo().getString("state"));
		assertEquals("暂停", marker(map, "SERVICEZONENAME", "栾城服务区").getExtraInfo().getString("REPAIRFACTORY_STATE"));
		assertEquals(3, icons(R.drawable.ic_sm_toll));
		assertEquals(3, icons(R.drawable.ic_sm_service));
	}

	@Test
	public void theRoadMenuShowsAChosenRoadAndLocateReturnsToNearby() throws Exception {
		open();
		// The right icon opens the sliding menu, which lists every stored road segment once it is
		// loaded.
		screen.findViewById(R.id.id_iv_right).performClick();
		assertTrue(screen.getSlidingMenu().isMenuShowing());
		ListView roads = (ListView) screen.findViewById(R.id.listViewAllHighWay);
		waitFor(() -> roads.getAdapter() != null && roads.getAdapter().getCount() == Store.list("road_segment").size());
		View row = roads.getAdapter().getView(1, null, roads);
		// Row names carry two leading spaces.
		assertEquals("  京港澳高速石安段", text(row, R.id.name));

		// Choosing a road replaces the nearby markers with that road's events, works and tolls.
		// Service areas stay off until the fwq switch is clicked, which then draws the road's two.
		roads.performItemClick(row, 1, 1);
		waitFor(() -> marker(map, "DEC_STUB", "K360+200") != null && marker(map, "DEC_STUB", "K307+500") != null
				&& marker(map, "name", "邢台北收费站") != null);
		shown("DEC_STUB", "K360+200", R.drawable.ic_sm_event);
		shown("DEC_STUB", "K287+600", R.drawable.slow);
		shown("DEC_STUB", "K307+500", R.drawable.ic_sm_center);
		assertEquals("出口拥堵", shown("name", "邢台北收费站", R.drawable.ic_sm_toll).getExtraInfo().getString("state"));
		shown("name", "高邑收费站", R.drawable.ic_sm_toll);
		assertNull(marker(map, "DEC_STUB", "K272+400"));
		assertNull(marker(map, "name", "石家庄北收费站"));
		assertEquals(0, icons(R.drawable.ic_sm_service));
		layers().findViewById(R.id.fwq).performClick();
		waitFor(() -> marker(map, "SERVICEZONENAME", "临城服务区") != null);
		shown("SERVICEZONENAME", "栾城服务区", R.drawable.ic_sm_service);
		assertEquals(2, icons(R.drawable.ic_sm_service));

		// Locate brings back the layers around the device and removes those of the chosen road.
		button(screen.findViewById(R.id.LocationControlImgView)).performClick();
		waitFor(() -> marker(map, "DEC_STUB", "K272+400") != null && marker(map, "name", "石家庄北收费站") != null
				&& marker(map, "SERVICEZONENAME", "正定服务区") != null);
		assertNull(marker(map, "DEC_STUB", "K360+200"));
		assertNull(marker(map, "name", "邢台北收费站"));
		assertNull(marker(map, "SERVICEZONENAME", "临城服务区"));
	}

	@Test
	public void aTappedMarkerOpensOnePopupWithItsFieldsAndTollAndServicePopupsNavigateThere() throws Exception {
		open();
		MapView view = (MapView) screen.findViewById(R.id.bmapView);
		// Each tap opens a popup for the tapped marker, read through popupText.
		tap(view, shown("DEC_STUB", "K272+400", R.drawable.ic_sm_event));
		assertEquals("桩号:K272+400", popupText(R.id.DEC_STUB));
		assertEquals("事故描述:京港澳高速京石段K272+400往北京方向两车追尾，占用第二车道，请减速慢行。", popupText(R.id.ACCIDENT_DES));

		tap(view, shown("DEC_STUB", "K258+000", R.drawable.ic_sm_center));
		String works = "施工详情:京港澳高速京石段K257至K259往石家庄方向路面养护，封闭超车道。";
		assertEquals(works, popupText(R.id.ACCIDENT_DEC));
		assertEquals("开始时间:2024-05-28 06:00", popupText(R.id.START_TIME));
		// Only one shown window holds the works text, so tapping a marker opens one popup for it.
		assertEquals(1, windowsShowing(R.id.ACCIDENT_DEC, works));

		Marker toll = shown("name", "石家庄北收费站", R.drawable.ic_sm_toll);
		tap(view, toll);
		assertEquals("名称:石家庄北收费站", popupText(R.id.name));
		assertEquals("桩号:K276+300", popupText(R.id.km));
		// The popup's navigation button starts GPSNaviActivity, checked by assertNavigation.
		popup().getContentView().findViewById(R.id.nav_sfz).performClick();
		assertNavigation(toll);

		Marker service = shown("SERVICEZONENAME", "正定服务区", R.drawable.ic_sm_service);
		tap(view, service);
		assertEquals("名称:正定服务区", popupText(R.id.SERVICEZONENAME));
		assertEquals("桩号:K265+800", popupText(R.id.DEC_STUB));
		popup().getContentView().findViewById(R.id.fwq_nav).performClick();
		assertNavigation(service);

		List<Map<String, Object>> reports = Store.list("road_report");
		Map<String, Object> newest = reports.get(reports.size() - 1);
		tap(view, report(newest));
		String name = (String) newest.get("NAME");
		// The popup shows only the last four characters of the report's NAME. For example, a
		// 10-character name shows characters 6 to 9.
		assertEquals("名称:" + name.substring(name.length() - 4), popupText(R.id.NAME));
		assertEquals("路段:" + newest.get("ROAD_LD"), popupText(R.id.ROAD_LD));
		assertEquals(newest.get("CONTENT"), popupText(R.id.CONTENT));
	}

	private void assertNavigation(Marker to) {
		// The navigation intent is read from main's started activities, not from the screen's.
		Intent navi = shadowOf(main).getNextStartedActivity();
		assertEquals(GPSNaviActivity.class.getName(), navi.getComponent().getClassName());
		// A missing extra reads as 0 and so fails the comparison.
		assertEquals(HERE.latitude, navi.getDoubleExtra("_start_lat", 0), 1e-9);
		assertEquals(HERE.longitude, navi.getDoubleExtra("_start_lng", 0), 1e-9);
		assertEquals(to.getPosition().latitude, navi.getDoubleExtra("_end_lat", 0), 1e-9);
		assertEquals(to.getPosition().longitude, navi.getDoubleExtra("_end_lng", 0), 1e-9);
	}

	@Test
	public void controlsZoomSwitchTrafficLocateAndOpenSearchAndTheReportList() throws Exception {
		open();
		float zoom = map.getMapStatus().zoom;
		screen.findViewById(R.id.zoomin1).performClick();
		// Zoom in raises and zoom out lowers the level by exactly one.
		assertEquals(zoom + 1, map.getMapStatus().zoom, 1e-6);
		screen.findViewById(R.id.zoomout1).performClick();
		assertEquals(zoom, map.getMapStatus().zoom, 1e-6);
		View traffic = button(screen.findViewById(R.id.trafic));
		traffic.performClick();
		assertTrue(map.isTrafficEnabled());
		traffic.performClick();
		assertFalse(map.isTrafficEnabled());

		// Moves the map away so the locate click has to bring it back to HERE.
		map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(38.5, 115.0)));
		button(screen.findViewById(R.id.LocationControlImgView)).performClick();
		waitFor(() -> Math.abs(map.getMapStatus().target.latitude - HERE.latitude) < 1e-9
				&& Math.abs(map.getMapStatus().target.longitude - HERE.longitude) < 1e-9);

		button(screen.findViewById(R.id.navigation)).performClick();
		// The navigation control opens SearchPOI with the device's coordinates as extras.
		Intent search = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchPOI.class.getName(), search.getComponent().getClassName());
		assertEquals(HERE.latitude, search.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(HERE.longitude, search.getDoubleExtra("longitude", 0), 1e-9);
		button(screen.findViewById(R.id.report_listview)).performClick();
		// The report list control opens RoadListActivity.
		assertEquals(RoadListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
