package com.lanrovio.highway.wuhe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.function.BooleanSupplier;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import com.lanrovio.highway.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What the driving-mode and road-diagram tests share: the launcher, the position, the map, speech and popups. */
public final class DrivingTestSupport {

	private DrivingTestSupport() {
	}

	/** Starts the launcher activity from the manifest's MAIN/LAUNCHER intent. */
	public static MainActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(context, info.activityInfo.name);
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/** The BD-09 point of a GCJ-02 one (the seed data is GCJ-02, the device reports BD-09). */
	public static LatLng bd(double gcjLat, double gcjLng) {
		return new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(new LatLng(gcjLat, gcjLng))
				.convert();
	}

	public static void moveTo(LatLng bd09) {
		System.setProperty("standin.location.lat", String.valueOf(bd09.latitude));
		System.setProperty("standin.location.lng", String.valueOf(bd09.longitude));
	}

	public static void home() {
		System.clearProperty("standin.location.lat");
		System.clearProperty("standin.location.lng");
		System.clearProperty("standin.location.speed");
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Lets background replies arrive for a while when nothing visible is expected to change. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The marker on the map whose extra info holds value under key, or null. */
	public static Marker marker(BaiduMap map, String key, String value) {
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker && o.getExtraInfo() != null && value.equals(o.getExtraInfo().getString(key)))
				return (Marker) o;
		return null;
	}

	/** Zooms the map in on the marker and taps the map there, as a finger would. */
	public static void tap(MapView view, Marker marker) {
		view.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(marker.getPosition(), 18));
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The last text handed to the speech engine (logged by the speech stand-in under "Speech"), or "". */
	public static String lastSpeech() {
		List<ShadowLog.LogItem> said = ShadowLog.getLogsForTag("Speech");
		return said.isEmpty() ? "" : said.get(said.size() - 1).msg;
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The text of a view in the latest popup, or null when no popup is shown. */
	public static String popupText(int id) {
		PopupWindow p = popup();
		if (p == null || !p.isShowing())
			return null;
		TextView t = (TextView) p.getContentView().findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	/** The button inside a map control (the control and its button share an id). */
	public static View button(View control) {
		View v = control;
		while (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)
			v = ((ViewGroup) v).getChildAt(0);
		return v;
	}
}
