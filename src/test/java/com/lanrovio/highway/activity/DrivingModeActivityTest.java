/*
 * Robolectric tests for the driving-mode map screen and the common map screen. The first test
 * starts DrivingMode with a radius extra "r" and a "sec" extra. It polls until both speech and a
 * service-area marker appear, then checks a toll-station marker, its popup and its spoken line. It
 * then presses Talk, moves the device south and presses the location control, expecting new
 * markers but no new "Speech" log entries. The second test checks that CommonMapActivity centres
 * its map on its X/Y extras.
 */
package com.lanrovio.highway.activity;

import static com.lanrovio.highway.LauncherTestSupport.waitForWorkersToEnd;
import static com.lanrovio.highway.LauncherTestSupport.text;
import static com.lanrovio.highway.LauncherTestSupport.waitFor;
import static com.lanrovio.highway.wuhe.DrivingTestSupport.lastSpeech;
import static com.lanrovio.highway.wuhe.DrivingTestSupport.marker;
import static com.lanrovio.highway.wuhe.DrivingTestSupport.popupText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.lanrovio.highway.LauncherTestSupport;
import com.lanrovio.highway.R;
import com.lanrovio.highway.wuhe.DrivingTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DrivingModeActivityTest {

	@Before
	public void startServer() {
		StandInServer.start();
	}

	@After
	public void deviceHome() {
		LauncherTestSupport.home();
	}

	@Test
	public void wsappDrivingModeShowsAndSpeaksWhatIsAroundTheCityCentre() throws Exception {
		// The radius goes in as a String extra and the interval as an int extra;
		// DrivingSettingTest reads "r" from the launching Intent with getStringExtra, so the
		// String type matters there.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrivingMode.class).putExtra("r", "30")
				.putExtra("sec", 50);
		DrivingMode activity = Robolectric.buildActivity(DrivingMode.class, intent).setup().get();
		MapView mapView = (MapView) activity.findViewById(R.id.bmapView);
		BaiduMap map = mapView.getMap();
		// Speech and markers arrive on their own schedules, so both are awaited in one condition;
		// waiting on only one could race the other.
		waitFor(() -> lastSpeech().endsWith("请司机朋友们谨慎驾驶")
				&& marker(map, "SERVICEZONENAME", "鹿泉服务区") != null);
		assertTrue(text(activity, R.id.add).endsWith("(0.0)"));
		Marker toll = marker(map, "name", "石家庄收费站");
		assertNotNull(toll);
		assertTrue(lastSpeech().contains("石家庄收费站各车道正常通行，ETC车道开放。"));

		DrivingTestSupport.tap(mapView, toll);
		assertEquals("正常通行", popupText(R.id.state));
		assertEquals("K283+000", popupText(R.id.km));

		// muted, the events found further south are drawn but not spoken
		int spoken = ShadowLog.getLogsForTag("Speech").size();
		DrivingTestSupport.button(activity.findViewById(R.id.Talk)).performClick();
		DrivingTestSupport.moveTo(DrivingTestSupport.bd(37.300, 114.552));
		DrivingTestSupport.button(activity.findViewById(R.id.LocationControlImgView)).performClick();
		waitFor(() -> marker(map, "SERVICEZONENAME", "临城服务区") != null);
		// settle() lets pending work finish before the comparison, so a late spoken line would
		// still be counted.
		DrivingTestSupport.settle();
		assertEquals(spoken, ShadowLog.getLogsForTag("Speech").size());
		waitForWorkersToEnd();
	}

	@Test
	public void commonMapCentresOnTheGivenPoint() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonMapActivity.class).putExtra("X", "114.617")
				.putExtra("Y", "38.1");
		CommonMapActivity activity = Robolectric.buildActivity(CommonMapActivity.class, intent).setup().get();
		BaiduMap map = ((MapView) activity.findViewById(R.id.common_map)).getMap();
		// With a 1e-9 tolerance the parsed extras must match almost exactly; Y becomes the
		// latitude and X the longitude.
		assertEquals(38.1, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(114.617, map.getMapStatus().target.longitude, 1e-9);
	}
}
