/*
 * Stateless static helpers the tests combine. They place the device with moveTo, wait for the map,
 * find a marker by a field of its extra info, tap it and read the popup's text views. Speech is
 * read back from the log the speech engine writes under "Speech".
 */
package com.lanrovio.highway.wuhe;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.lanrovio.highway.LauncherTestSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What the driving-mode and road-diagram tests share besides {@link LauncherTestSupport}: the map, speech, popups. */
public final class DrivingTestSupport {

	private DrivingTestSupport() {
	}

	/** The BD-09 point of a GCJ-02 one (the seed data is GCJ-02, the device reports BD-09). */
	public static LatLng bd(double gcjLat, double gcjLng) {
		// Converts with the map SDK's CoordinateConverter from COMMON coordinates, so expected
		// positions go through the SDK's own conversion.
		return new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(new LatLng(gcjLat, gcjLng))
				.convert();
	}

	public static void moveTo(LatLng bd09) {
		LauncherTestSupport.placeDevice(bd09.latitude, bd09.longitude);
	}

	/** Lets background replies arrive for a while when nothing visible is expected to change. */
	public static void settle() throws InterruptedException {
		// Thirty rounds of a 50 ms sleep, about 1.5 s in all. Each round drains the main looper so
		// posted callbacks run.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The marker on the map whose extra info holds value under key, or null. */
	public static Marker marker(BaiduMap map, String key, String value) {
		// Returns the first match in overlay order and skips markers without extra info. value
		// must not be null.
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker && o.getExtraInfo() != null && value.equals(o.getExtraInfo().getString(key)))
				return (Marker) o;
		return null;
	}

	/** Zooms the map in on the marker and taps the map there, as a finger would. */
	public static void tap(MapView view, Marker marker) {
		// Centring the map on the marker at zoom 18 puts the marker at the view's centre. A down
		// event then an up event 50 ms later at that point make the tap.
		view.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(marker.getPosition(), 18));
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The last text handed to the speech engine (logged by the speech stand-in under "Speech"), or "". */
	public static String lastSpeech() {
		List<ShadowLog.LogItem> said = ShadowLog.getLogsForTag("Speech");
		// The log keeps every line in order, so the last one is the newest.
		return said.isEmpty() ? "" : said.get(said.size() - 1).msg;
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The text of a view in the latest popup, or null when no popup is shown. */
	public static String popupText(int id) {
		PopupWindow p = popup();
		// A dismissed popup counts as none.
		if (p == null || !p.isShowing())
			return null;
		TextView t = (TextView) p.getContentView().findViewById(id);
		// Also null when the popup has no view with that id.
		return t == null ? null : t.getText().toString();
	}

	/** The button inside a map control (the control and its button share an id). */
	public static View button(View control) {
		View v = control;
		// Follows first children down to a view that is not a group, or is an empty group, which
		// is taken as the control's button.
		while (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)
			v = ((ViewGroup) v).getChildAt(0);
		return v;
	}
}
