/*
 * Tests the road report flow: the report screen opened from the home grid, its photo strip,
 * submitting and validating, the map place picker, and the two paged list screens that show stored
 * reports. StandInServer keeps posted reports in Store, so tests compare Store.list("road_report")
 * sizes around a submit or take its last entry as the newest. Before each test the device is
 * placed at one point, so the reverse-geocoded place is DEVICE_ADDRESS. Tests that move the device
 * or change the proxy port put the old value back in a finally block. Time on screen advances only
 * by idling the main looper.
 */
package com.lanrovio.highway.activity;

import static com.lanrovio.highway.LauncherTestSupport.launch;
import static com.lanrovio.highway.LauncherTestSupport.openFromGrid;
import static com.lanrovio.highway.LauncherTestSupport.placeDevice;
import static com.lanrovio.highway.LauncherTestSupport.text;
import static com.lanrovio.highway.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.highway.LauncherTestSupport;
import com.lanrovio.highway.R;
import com.lanrovio.highway.adapter.TrafficMessageAdapter;
import com.lanrovio.highway.bean.GslkListBean;
import com.lanrovio.highway.util.Util;
import com.lanrovio.highway.wuhe.LocationSeach;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class RoadReportTest {

	/** Reverse-geocoded address of the device position set below (nearest place in places.json). */
	private static final String DEVICE_ADDRESS = "河北省石家庄市长安区体育南大街250号";

	@Before
	public void startServer() {
		StandInServer.start();
		// The arguments are latitude then longitude. The stored VD and JD checks later expect
		// these same numbers, printed as 38.042 and 114.515.
		placeDevice(38.0420, 114.5150);
	}

	private static void pass(long millis) {
		// idleFor advances the looper clock and runs every delayed task due within millis, so
		// on-screen timers fire only through this call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The report screen opened from the launcher's home grid ("路况随拍"), once it shows the device's place. */
	private static RoadTrafficReport openReport() {
		RoadTrafficReport report = openFromGrid(launch(), "路况随拍");
		// The place text is filled in after the location fix arrives, so the test waits until it
		// is non-empty before reading it.
		waitFor("place shown", () -> text(report, R.id.fixed_position).length() > 0);
		return report;
	}

	private static void submit(RoadTrafficReport report, String road, String content, String toast) {
		// Resetting first means the wait below sees only the toast raised by this submit, not one
		// left from an earlier call.
		ShadowToast.reset();
		((EditText) report.findViewById(R.id.my_location)).setText(road);
		((EditText) report.findViewById(R.id.roadreport_content_edit)).setText(content);
		report.findViewById(R.id.submit_bt).performClick();
		// It waits for any toast and then compares the text, so a wrong message fails with both
		// texts shown instead of timing out.
		waitFor(toast, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static Map<String, Object> newestReport() {
		List<Map<String, Object>> reports = Store.list("road_report");
		// The last entry is taken as the newest, and browse below reads the same list reversed as
		// newest first.
		return reports.get(reports.size() - 1);
	}

	/** The camera answers with a small JPEG written where the screen asked for it. */
	private static void takePhoto(RoadTrafficReport report) throws Exception {
		// The photo button starts the camera Intent. The test acts as the camera by writing a file
		// to the EXTRA_OUTPUT path and returning RESULT_OK.
		report.findViewById(R.id.photo).performClick();
		Intent camera = shadowOf(report).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 64 by 48 solid orange picture is enough to give the screen a real JPEG to decode.
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, 64, 48);
		// ImageIO.write returns false when no writer handles the format, so this assertion catches
		// a missing JPEG writer instead of leaving no file.
		assertTrue(ImageIO.write(image, "jpg", new File(out.getPath())));
		shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's graphics mode, where decoding a photo reads a file descriptor
	public void reportWithPhotoIsStoredAndListedOnTop() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RoadTrafficReport report = openReport();
		assertEquals(DEVICE_ADDRESS, text(report, R.id.fixed_position));
		takePhoto(report);
		pass(1000);
		takePhoto(report);
		LinearLayout strip = (LinearLayout) report.findViewById(R.id.ll);
		// Each photo returned with RESULT_OK adds one child to the strip.
		assertEquals(2, strip.getChildCount());

		// the first photo full size, deleted there
		strip.getChildAt(0).performClick();
		Intent show = shadowOf(report).getNextStartedActivity();
		// The detail activity is built from the Intent that the thumbnail click started, so it
		// gets the same extras.
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, show).setup().get();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
		detail.findViewById(R.id.delete).performClick();
		assertTrue(detail.isFinishing());
		// The detail screen's result is passed back by hand. On it the first thumbnail is hidden
		// rather than removed, so the strip keeps two children.
		shadowOf(report).receiveResult(show, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(View.GONE, strip.getChildAt(0).getVisibility());

		submit(report, "京港澳高速石家庄段", "K283处货车抛锚，占用应急车道", "提交成功！");
		Map<String, Object> stored = newestReport();
		assertEquals("K283处货车抛锚，占用应急车道", stored.get("CONTENT"));
		assertEquals("京港澳高速石家庄段", stored.get("ROAD_LD"));
		assertEquals(DEVICE_ADDRESS, stored.get("POSITION"));
		// Coordinates are stored as strings of the double, so the 114.5150 given to placeDevice is
		// stored as "114.515".
		assertEquals("114.515", stored.get("JD"));
		assertEquals("38.042", stored.get("VD"));
		assertEquals(Util.getIMEI(report), stored.get("NAME"));
		// Only one photo is sent, because the one deleted in the detail view is left out of the
		// two taken.
		assertEquals(1, ((List<?>) stored.get("roadList")).size());

		// After a successful submit the report screen goes on to TrafficMessageActivity.
		Intent next = shadowOf(report).getNextStartedActivity();
		assertEquals(TrafficMessageActivity.class.getName(), next.getComponent().getClassName());
		TrafficMessageActivity list = Robolectric.buildActivity(TrafficMessageActivity.class, next).setup().get();
		// The list loads over the network, and firstRow is null until rows are laid out, so the
		// wait covers both before it compares the content text.
		waitFor("new report on top", () -> firstRow(list) != null
				&& "K283处货车抛锚，占用应急车道".equals(text(firstRow(list), R.id.content_share)));
		View row = firstRow(list);
		assertEquals("京港澳高速石家庄段", text(row, R.id.road_position));
		ImageView photo = (ImageView) row.findViewById(R.id.image1);
		// The adapter tags image1 with its load state, and success means the posted photo was
		// fetched back and shown. image2 stays hidden because only one photo was sent.
		waitFor("photo loaded", () -> photo.getTag(R.id.imageLoadState) == TrafficMessageAdapter.ImageLoadState.success);
		assertEquals(View.GONE, row.findViewById(R.id.image2).getVisibility());
	}

	@Test
	public void theReportPlaceFollowsTheDeviceEveryFiftySeconds() {
		RoadTrafficReport report = openReport();
		String here = text(report, R.id.fixed_position);
		placeDevice(38.855661, 115.480625); // Baoding
		try {
			// Sixty seconds covers one fifty-second refresh with ten seconds to spare, so at least
			// one location update is due.
			pass(60000);
			waitFor(() -> text(report, R.id.fixed_position).contains("保定市"));
			assertFalse(text(report, R.id.fixed_position).equals(here));
		} finally {
			// The device goes back to the setUp point so later tests still see DEVICE_ADDRESS.
			placeDevice(38.0420, 114.5150);
		}
	}

	@Test
	public void theReportListClosesItsWaitingDialogWhenTheServerCannotBeReached() {
		String port = System.getProperty("http.proxyPort");
		// Changing http.proxyPort makes every request fail to connect. The old value is restored
		// in finally.
		System.setProperty("http.proxyPort", "9"); // nothing listens there
		try {
			ShadowToast.reset();
			Robolectric.buildActivity(TrafficMessageActivity.class).setup();
			waitFor(() -> "查询失败!".equals(ShadowToast.getTextOfLatestToast()));
			// The waiting dialog must be dismissed on the failure path too, not only when a page
			// arrives.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void emptyRoadOrTextIsNotSent() throws Exception {
		RoadTrafficReport report = openReport();
		int before = Store.list("road_report").size();
		// Each empty field gives its own toast, and neither attempt reaches Store.
		submit(report, "", "前方拥堵", "请输入您所在当前路段");
		submit(report, "石太高速", "", "写点什么吧！");
		assertEquals(before, Store.list("road_report").size());
	}

	@Test
	public void sensitiveWordsAreNamedAndNothingIsStored() throws Exception {
		RoadTrafficReport report = openReport();
		int before = Store.list("road_report").size();
		// The toast appends the matched word to the message. The screen stays open so the text can
		// be edited.
		submit(report, "石太高速", "服务区有人赌博", "提交内容有敏感词！赌博");
		assertEquals(before, Store.list("road_report").size());
		assertFalse(report.isFinishing());
	}

	private static String searchTitle(LocationSeach seach) throws Exception {
		// Reads LocationSeach's private field map by reflection, and its "title" entry is the
		// place the picker would submit.
		Field f = LocationSeach.class.getDeclaredField("map");
		f.setAccessible(true);
		Object title = ((Map<?, ?>) f.get(seach)).get("title");
		return title == null ? null : title.toString();
	}

	private static void drag(View view, float dx, float dy) {
		// The drag starts at the horizontal middle and a quarter of the height down. It makes ten
		// ACTION_MOVE steps 10 ms apart, each a tenth of the offset, and lifts 110 ms after the
		// down event. For example, dy = 560 moves 56 px per step.
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 4f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(
					MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void placePickedOnTheMapIsShownAndSent() throws Exception {
		RoadTrafficReport report = openReport();
		report.findViewById(R.id.fixed_position).performClick();
		Intent pick = shadowOf(report).getNextStartedActivity();
		LocationSeach seach = Robolectric.buildActivity(LocationSeach.class, pick).setup().get();
		MapView map = (MapView) seach.findViewById(R.id.bmapView);
		// too soon: neither the device nor a place is known yet
		seach.findViewById(R.id.b_commit).performClick();
		assertFalse(seach.isFinishing());
		// The exact compare with 38.042 holds because the map is centred on the device coordinate
		// as it was given.
		waitFor("map at the device", () -> map.getMap().getMapStatus().target.latitude == 38.042);
		// the place search around the device prefers a highway address over nearer places
		waitFor("device place found", () -> "桥西区长深高速连接线42号".equals(searchTitleQuietly(seach)));
		ShadowToast.reset();
		seach.findViewById(R.id.b_commit).performClick();
		// Even with the device's place found, commit is refused until a point has been picked by
		// moving the map.
		assertEquals("请选点，再提交！", ShadowToast.getTextOfLatestToast());
		assertFalse(seach.isFinishing());

		// Dragging the content downward moves the map centre north, so the picked latitude rises
		// above the device's 38.042.
		drag(map, 0, 560); // about 330 m north
		LatLng picked = map.getMap().getMapStatus().target;
		assertTrue(picked.latitude > 38.044);
		waitFor("picked place found", () -> "长深高速石家庄段K424+779".equals(searchTitleQuietly(seach)));
		seach.findViewById(R.id.b_commit).performClick();
		assertTrue(seach.isFinishing());
		Intent result = shadowOf(seach).getResultIntent();
		// Latitude comes back in its String.valueOf form, and the submitted report carries that
		// same string as VD.
		assertEquals(String.valueOf(picked.latitude), result.getStringExtra("lat"));
		shadowOf(report).receiveResult(pick, shadowOf(seach).getResultCode(), result);
		assertEquals("长深高速石家庄段K424+779", text(report, R.id.fixed_position));

		submit(report, "长深高速石家庄段", "收费站出口排队", "提交成功！");
		Map<String, Object> stored = newestReport();
		assertEquals("长深高速石家庄段K424+779", stored.get("POSITION"));
		assertEquals(String.valueOf(picked.latitude), stored.get("VD"));
		assertEquals(String.valueOf(picked.longitude), stored.get("JD"));
	}

	/**
	 * Wraps searchTitle for waitFor lambdas, which cannot throw checked exceptions, by turning a
	 * reflection failure into an AssertionError.
	 */
	private static String searchTitleQuietly(LocationSeach seach) {
		try {
			return searchTitle(seach);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns the first laid-out child that contains content_share, which skips header views such
	 * as the pull-to-refresh header. It returns null when no report row is laid out yet.
	 */
	private static View firstRow(Activity screen) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullfreshlistview_traffic_message))
				.getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.content_share) != null)
				return list.getChildAt(i);
		return null;
	}

	private static List<String> shownContents(Activity screen) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullfreshlistview_traffic_message))
				.getRefreshableView();
		// The list adapter is a HeaderViewListAdapter because of the pull header, so it is
		// unwrapped to reach the TrafficMessageAdapter. Reading items from the adapter counts
		// every loaded report, not only visible rows.
		TrafficMessageAdapter adapter = (TrafficMessageAdapter) ((HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter();
		List<String> contents = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			contents.add(((GslkListBean) adapter.getItem(i)).getCONTENT());
		return contents;
	}

	private static void pull(Activity screen, boolean fromBottom) {
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.pullfreshlistview_traffic_message);
		// An earlier refresh must end first, because a pull made while refreshing may be ignored.
		waitFor("refresh done", () -> !ptr.isRefreshing());
		LauncherTestSupport.pull(ptr, fromBottom);
	}

	/** Newest five, the next five on a pull from the bottom, the newest five again on a pull from the top. */
	private static void browse(Activity screen) {
		List<String> newestFirst = new ArrayList<>();
		for (Map<String, Object> r : Store.list("road_report"))
			newestFirst.add((String) r.get("CONTENT"));
		// Store lists reports oldest first, and reversing the list gives the order the screens
		// show.
		Collections.reverse(newestFirst);
		waitFor("first page", () -> shownContents(screen).size() == 5);
		assertEquals(newestFirst.subList(0, 5), shownContents(screen));
		pull(screen, true);
		// The second page is appended to the first, so up to 10 items show. With 7 stored reports,
		// min gives 7.
		int two = Math.min(10, newestFirst.size());
		waitFor("second page", () -> shownContents(screen).size() == two);
		assertEquals(newestFirst.subList(0, two), shownContents(screen));
		// A pull from the top reloads from the start and drops the appended page, so 5 items show
		// again.
		pull(screen, false);
		waitFor("first page again", () -> shownContents(screen).size() == 5);
		assertEquals(newestFirst.subList(0, 5), shownContents(screen));
	}

	@Test
	public void reportsArePagedAndPhotosOpenFullScreen() throws Exception {
		TrafficMessageActivity messages = Robolectric.buildActivity(TrafficMessageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TrafficMessageActivity.class)).setup().get();
		browse(messages);
		// RoadListActivity uses the same list id and adapter type, so the same browse checks
		// apply.
		RoadListActivity roadList = Robolectric.buildActivity(RoadListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RoadListActivity.class)).setup().get();
		browse(roadList);

		// a loaded photo opens full screen and a tap closes it
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.pullfreshlistview_traffic_message))
				.getRefreshableView();
		// A one-element array lets the lambda store the found view.
		ImageView[] photo = new ImageView[1];
		waitFor("a loaded photo", () -> {
			for (int i = 0; i < list.getChildCount() && photo[0] == null; i++) {
				View v = list.getChildAt(i).findViewById(R.id.image1);
				if (v != null && v.getTag(R.id.imageLoadState) == TrafficMessageAdapter.ImageLoadState.success)
					photo[0] = (ImageView) v;
			}
			return photo[0] != null;
		});
		photo[0].performClick();
		View full = messages.findViewById(R.id.fullScreenImage);
		assertEquals(View.VISIBLE, full.getVisibility());
		pass(500);
		long t = SystemClock.uptimeMillis();
		full.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		full.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		// Advancing past the double-tap timeout lets the tap be confirmed as a single tap, and the
		// view then closes.
		pass(ViewConfiguration.getDoubleTapTimeout() + 500);
		assertEquals(View.GONE, full.getVisibility());
	}
}
