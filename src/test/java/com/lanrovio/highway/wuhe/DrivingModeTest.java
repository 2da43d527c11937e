/*
 * Tests the driving-mode screen opened from the launcher grid, with the StandInServer answering
 * and the device placed by DrivingTestSupport.moveTo. The map-tab test puts the device on the G4
 * north of Shijiazhuang and waits for the spoken summary. It then checks the event, service-area
 * and toll markers, taps one for its popup and mutes speech. Next it moves south and back,
 * checking that markers are replaced and that speech resumes only when unmuted. The diagram-tab
 * test checks the rows drawn for the segment being driven and their popups, then moves into the
 * city to see the off-highway pane. LauncherTestSupport.home runs after each test so the next one
 * starts from the same place.
 */
package com.lanrovio.highway.wuhe;

import static com.lanrovio.highway.LauncherTestSupport.waitForWorkersToEnd;
import static com.lanrovio.highway.LauncherTestSupport.launch;
import static com.lanrovio.highway.LauncherTestSupport.openFromGrid;
import static com.lanrovio.highway.LauncherTestSupport.text;
import static com.lanrovio.highway.LauncherTestSupport.waitFor;
import static com.lanrovio.highway.wuhe.DrivingTestSupport.bd;
import static com.lanrovio.highway.wuhe.DrivingTestSupport.button;
import static com.lanrovio.highway.wuhe.DrivingTestSupport.lastSpeech;
import static com.lanrovio.highway.wuhe.DrivingTestSupport.marker;
import static com.lanrovio.highway.wuhe.DrivingTestSupport.moveTo;
import static com.lanrovio.highway.wuhe.DrivingTestSupport.popupText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.lanrovio.highway.LauncherTestSupport;
import com.lanrovio.highway.MApplication;
import com.lanrovio.highway.R;
import com.lanrovio.highway.common.TTS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DrivingModeTest {

	/** on 京港澳高速京石段 between 石家庄北收费站 and 正定服务区 (GCJ-02 38.080, 114.614) */
	private static final LatLng ON_G4_NORTH = bd(38.080, 114.614);
	/**
	 * The northern crash lies near ON_G4_NORTH and the southern one near the later southern
	 * position. Which of the two is drawn tells which set of events the screen fetched.
	 */
	private static final String CRASH_NORTH = "京港澳高速京石段K272+400往北京方向两车追尾，占用第二车道，请减速慢行。";
	private static final String CRASH_SOUTH = "京港澳高速石安段K360+200往邯郸方向货车侧翻，应急车道通行。";

	@Before
	public void startServer() {
		StandInServer.start();
	}

	@After
	public void homePosition() {
		LauncherTestSupport.home();
	}

	/** Opens driving mode from the launcher's grid item "行车模式". */
	private DrivingMode_Main open() {
		return openFromGrid(launch(), "行车模式");
	}

	private static Fragment fragment(DrivingMode_Main activity, int id) {
		return activity.getSupportFragmentManager().findFragmentById(id);
	}

	/** The road-report markers on the map (their reply comes beside the speech replies). */
	private static long reports(BaiduMap map) {
		// Counts markers whose extra info holds ISSUE_TIME, the key of road-report markers. It is
		// used to show that a refresh at the same place does not draw them twice.
		return map.getOverlays().stream().filter(o -> o instanceof Marker && ((Marker) o).getExtraInfo() != null
				&& ((Marker) o).getExtraInfo().containsKey("ISSUE_TIME")).count();
	}

	@Test
	public void mapTabMarksAndSpeaksTheEventsAroundTheVehicleAndFollowsIt() throws Exception {
		moveTo(ON_G4_NORTH);
		// Read as the reported speed. The address view is then expected to end in "(80.0)".
		System.setProperty("standin.location.speed", "80");
		DrivingMode_Main activity = open();
		MapView mapView = (MapView) activity.findViewById(R.id.bmapView);
		BaiduMap map = mapView.getMap();
		// The speech ending in the closing safety reminder and naming the northern crash signals
		// that the nearby events have been fetched and announced.
		waitFor(() -> lastSpeech().endsWith("请司机朋友们谨慎驾驶") && lastSpeech().contains(CRASH_NORTH));

		assertTrue(text(activity, R.id.add).endsWith("(80.0)"));
		Marker crash = marker(map, "ACCIDENT_DES", CRASH_NORTH);
		// The crash marker must sit exactly at the seed point converted by bd, to within 1e-9.
		LatLng expected = bd(38.100, 114.617);
		assertEquals(expected.latitude, crash.getPosition().latitude, 1e-9);
		assertEquals(expected.longitude, crash.getPosition().longitude, 1e-9);
		assertNotNull(marker(map, "SERVICEZONENAME", "正定服务区"));
		assertNotNull(marker(map, "name", "石家庄北收费站"));
		assertNull(marker(map, "ACCIDENT_DES", CRASH_SOUTH));
		String said = lastSpeech();
		// The same speech also names the service area with its distance, about 7 km.
		assertTrue(said, said.contains(CRASH_NORTH) && said.contains("距您约7公里有正定服务区，"));

		DrivingTestSupport.tap(mapView, crash);
		assertEquals("事故描述:" + CRASH_NORTH, popupText(R.id.ACCIDENT_DES));
		assertEquals("桩号:K272+400", popupText(R.id.DEC_STUB));

		ImageView talk = (ImageView) activity.findViewById(R.id.talk_img);
		// Tapping the speaker mutes: the icon becomes voice_off and the engine stops. spoken
		// records how many lines were said, so later checks can prove nothing more was.
		talk.performClick();
		assertEquals(R.drawable.voice_off, shadowOf(talk.getDrawable()).getCreatedFromResId());
		assertFalse(TTS.getInstance(MApplication.getInstance()).isSpeeking());
		int spoken = ShadowLog.getLogsForTag("Speech").size();

		// the same place again: both lists are unchanged, so the markers drawn stay, each once
		waitFor(() -> reports(map) > 0);
		long reports = reports(map);
		activity.findViewById(R.id.location).performClick();
		// Nothing visible should change here, so settle gives late replies time to land before the
		// overlays are compared.
		DrivingTestSupport.settle();
		assertTrue(map.getOverlays().contains(crash));
		assertEquals(reports, reports(map));

		float zoom = map.getMapStatus().zoom;
		activity.findViewById(R.id.zoomout1).performClick();
		// Each zoom-out click lowers the zoom level by exactly one.
		assertEquals(zoom - 1, map.getMapStatus().zoom, 1e-6);
		button(activity.findViewById(R.id.trafic)).performClick();
		assertTrue(map.isTrafficEnabled());

		// driving on muted: near 临城 on 京港澳高速石安段 the southern events replace the northern ones, unspoken
		moveTo(bd(37.300, 114.552));
		activity.findViewById(R.id.location).performClick();
		waitFor(() -> marker(map, "ACCIDENT_DES", CRASH_SOUTH) != null
				&& marker(map, "SERVICEZONENAME", "临城服务区") != null);
		assertFalse(map.getOverlays().contains(crash));
		// The map recentres on the new position.
		assertEquals(bd(37.300, 114.552).latitude, map.getMapStatus().target.latitude, 1e-9);
		// An unchanged speech log count shows nothing was spoken while muted.
		assertEquals(spoken, ShadowLog.getLogsForTag("Speech").size());
		assertEquals(R.drawable.voice_off, shadowOf(talk.getDrawable()).getCreatedFromResId());

		// speech back on: the next news is spoken
		talk.performClick();
		assertEquals(R.drawable.voice_on, shadowOf(talk.getDrawable()).getCreatedFromResId());
		moveTo(ON_G4_NORTH);
		activity.findViewById(R.id.location).performClick();
		// Waits for a new speech line, then for background workers to end so they cannot run into
		// the next test.
		waitFor(() -> lastSpeech().contains(CRASH_NORTH) && ShadowLog.getLogsForTag("Speech").size() > spoken);
		waitForWorkersToEnd();
	}

	@Test
	public void diagramTabDrawsTheSegmentBeingDrivenAndOffTheHighwaysSaysSo() throws Exception {
		moveTo(ON_G4_NORTH);
		DrivingMode_Main activity = open();
		ListView list = (ListView) fragment(activity, R.id.fragment_highway_service_img).getView()
				.findViewById(R.id.listViewRoadImg);
		// Seven rows is this segment's row count. Waiting on it ensures the list is filled before
		// switching tabs.
		waitFor(() -> list.getAdapter().getCount() == 7);
		activity.findViewById(R.id.btn_highway_bottom_img).performClick();
		waitFor(() -> fragment(activity, R.id.fragment_highway_service_img).isVisible());
		assertFalse(fragment(activity, R.id.fragment_highway_service_map).isVisible());
		// The title shows the name of the segment being driven.
		assertEquals("京港澳高速京石段", text(activity, R.id.title_text));

		ListAdapter rows = list.getAdapter();
		View first = rows.getView(0, null, list);
		assertEquals("石家庄北收费站", text(first, R.id.name));
		assertEquals("石家庄—新乐", text(first, R.id.title));
		// The first row is Beijing-bound, marks the device's position and carries event SG0001 on
		// its left. The second row has no position mark and works YH0001 on its right.
		assertEquals("往北京", text(first, R.id.left_img_text));
		assertEquals(View.VISIBLE, first.findViewById(R.id.pos).getVisibility());
		View second = rows.getView(1, null, list);
		assertEquals(View.GONE, second.findViewById(R.id.pos).getVisibility());
		ViewGroup left = (ViewGroup) first.findViewById(R.id.left);
		assertEquals(1, left.getChildCount());
		assertEquals("SG0001", left.getChildAt(0).getTag());
		ViewGroup secondRight = (ViewGroup) second.findViewById(R.id.right);
		assertEquals("YH0001", secondRight.getChildAt(0).getTag());

		// Tapping an event icon opens its popup with the description and expected handling time.
		// Tapping the row's image opens the toll station's popup.
		left.getChildAt(0).performClick();
		waitFor(() -> ("事故描述:" + CRASH_NORTH).equals(popupText(R.id.ACCIDENT_DES)));
		assertEquals("预计处理时间:2024-06-01 11:00", popupText(R.id.ACCIDENT_time2));
		((ImageView) first.findViewById(R.id.img)).performClick();
		waitFor(() -> "状态:入口关闭".equals(popupText(R.id.state)));
		assertEquals("名称:石家庄北收费站", popupText(R.id.name));

		// in the city, off the stored highways, the diagram tab shows the "not on a highway" pane
		LauncherTestSupport.home();
		// Once the device is off every stored highway, a location click swaps the diagram for the
		// no-data fragment.
		activity.findViewById(R.id.location).performClick();
		waitFor(() -> fragment(activity, R.id.fragment_highway_service_ondata).isVisible());
		assertFalse(fragment(activity, R.id.fragment_highway_service_img).isVisible());
	}
}
