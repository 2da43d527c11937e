/*
 * Static helpers that the Robolectric tests combine. launcherIntent resolves the manifest's
 * launcher activity, and start builds any named activity through its full start-up, so launch and
 * openFromGrid reach a screen the way a tap would. placeDevice and home set and clear JVM system
 * properties that outlive a single test; MainActivityTest resets them through home in its @After.
 * waitFor drives the main looper until a condition holds. The list helpers shift item positions
 * past the ListView's header rows before reading, tapping or pulling.
 */
package com.lanrovio.highway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.highway.bean.IndexGridData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the tests share: the launcher and its grid, the device position, waiting, reading views, list rows. */
public final class LauncherTestSupport {

	private LauncherTestSupport() {
	}

	/** The manifest's MAIN/LAUNCHER intent, naming the activity it resolves to. */
	public static Intent launcherIntent() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// resolveActivity looks only at this package's manifest entries; when no activity declares
		// MAIN/LAUNCHER it gives null, and the next line throws NullPointerException.
		ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
		// The explicit component set here is what launch checks and what start reads to pick the
		// class to build.
		return launcher.setClassName(context, info.activityInfo.name);
	}

	/** Starts the launcher activity found from the manifest's MAIN/LAUNCHER intent: MainActivity. */
	public static MainActivity launch() {
		Intent launcher = launcherIntent();
		// Fails early if the launcher entry names another activity, since the unchecked cast in
		// start would otherwise fail later at the caller.
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		return start(launcher);
	}

	/** Taps the home grid entry with this title and starts the screen it opens. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openFromGrid(MainActivity main, String title) {
		GridView grid = (GridView) main.findViewById(R.id.indexGridView);
		// Entries are matched by their IndexGridData title, not by position, so the first entry
		// with that title is the one tapped.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (title.equals(((IndexGridData) grid.getAdapter().getItem(i)).getTitle())) {
				// The adapter builds a fresh row view for the click, so the grid need not have
				// laid that child out; the position doubles as the id.
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				// The click only records the intent on the shadow, and start then builds that
				// activity; if nothing was started, start throws on the null intent.
				return (T) start(shadowOf(main).getNextStartedActivity());
			}
		}
		throw new AssertionError("no grid entry " + title);
	}

	/** Starts (creates, resumes and shows) the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// The class is loaded from the component's name, so the intent must name an explicit
			// component.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup runs create, start, postCreate, resume and visible in order, so views are
			// attached and measured when the caller gets them.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Puts the device at this BD-09 position (read by the location stand-in). */
	public static void placeDevice(double lat, double lng) {
		// System properties last for the whole JVM, so this position carries into later tests
		// until home clears it.
		System.setProperty("standin.location.lat", String.valueOf(lat));
		System.setProperty("standin.location.lng", String.valueOf(lng));
	}

	/** The device back at the stand-in's default position, standing still. */
	public static void home() {
		System.clearProperty("standin.location.lat");
		System.clearProperty("standin.location.lng");
		// home also clears standin.location.speed, which placeDevice never sets.
		System.clearProperty("standin.location.speed");
	}

	/**
	 * Same as the two-argument form, with a generic failure message.
	 */
	public static void waitFor(BooleanSupplier done) {
		waitFor("condition not met in time", done);
	}

	/** Runs the main looper (its clock moving on) until the condition holds, for up to 10 s. */
	public static void waitFor(String what, BooleanSupplier done) {
		// The deadline uses wall-clock time while each round also moves the looper clock 100 ms.
		// Real threads such as network replies and delayed posts both get time: at most about 200
		// rounds of 50 ms sleep, moving the looper up to about 20 s.
		long deadline = System.currentTimeMillis() + 10000;
		// One idle first runs whatever is already due, so a condition met by that work costs no
		// sleep.
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The condition is checked again after the loop, so one met in the last round passes, and
		// a failure carries the message naming what was awaited.
		assertTrue(what, done.getAsBoolean());
	}

	public static String text(View view) {
		// The cast is unchecked: a non-TextView fails with ClassCastException, and a missing id
		// fails with NullPointerException.
		return ((TextView) view).getText().toString();
	}

	public static String text(View root, int id) {
		return text(root.findViewById(id));
	}

	public static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	/** The list's row at position (0 = first item), as its adapter draws it. */
	public static View row(PullToRefreshListView list, int position) {
		ListView view = list.getRefreshableView();
		// Adapter positions count header rows first, so the item position is shifted past them;
		// the row is built fresh by the adapter, not taken from the screen.
		return view.getAdapter().getView(position + view.getHeaderViewsCount(), null, view);
	}

	/** The text of view id in the list's row at position (0 = first item). */
	public static String rowText(PullToRefreshListView list, int position, int id) {
		return text(row(list, position), id);
	}

	/** Taps the list's item at position (0 = first item). */
	public static void tapRow(PullToRefreshListView list, int position) {
		ListView view = list.getRefreshableView();
		int at = position + view.getHeaderViewsCount();
		// Both the position and the id passed are the shifted adapter position, which is what the
		// list's item-click listener receives.
		view.performItemClick(row(list, position), at, at);
	}

	public static int count(PullToRefreshListView list) {
		// Counts items only: for example, 12 adapter rows with one header and one footer give 10.
		return list.getRefreshableView().getAdapter().getCount()
				- list.getRefreshableView().getHeaderViewsCount() - list.getRefreshableView().getFooterViewsCount();
	}

	/** Drags the list down from its top (up = false) or up from its bottom (up = true) and lets go. */
	public static void pull(PullToRefreshListView list, boolean up) {
		ListView view = list.getRefreshableView();
		// scrolled to its last or first item, laid out at once
		view.setSelection(up ? view.getCount() - 1 - view.getFooterViewsCount() : view.getHeaderViewsCount());
		// Measuring and laying out at the current size right away puts the selected end row in
		// place before the touches, without waiting for a layout pass.
		view.measure(MeasureSpec.makeMeasureSpec(view.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(view.getHeight(), MeasureSpec.EXACTLY));
		view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		float x = list.getWidth() / 2f;
		// The drag starts 10% in from the edge it leaves; for a 640 px list, that is y 64 for a
		// pull down and y 576 for a pull up.
		float from = up ? list.getHeight() * 0.9f : list.getHeight() * 0.1f;
		float way = up ? -1 : 1;
		// All events share one down time, so they form a single gesture.
		long time = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, time, x, from);
		// The 20 and 30 px steps come before the long move; for a 640 px list pulled down, the
		// last move reaches 64 + 448 = 512.
		touch(list, MotionEvent.ACTION_MOVE, time, x, from + way * 20);
		touch(list, MotionEvent.ACTION_MOVE, time, x, from + way * 30);
		touch(list, MotionEvent.ACTION_MOVE, time, x, from + way * list.getHeight() * 0.7f);
		touch(list, MotionEvent.ACTION_UP, time, x, from + way * list.getHeight() * 0.7f);
		// A completed pull must leave the list refreshing, which fails for example if the list was
		// not at that end.
		assertTrue(list.isRefreshing());
	}

	/** Lays the list's rows out again at once, as the next layout pass would; the list throws if its adapter changed unannounced. */
	public static void relayout(PullToRefreshListView list) {
		try {
			// layoutChildren is protected on AbsListView, so it is reached by reflection and run
			// on the inner ListView.
			java.lang.reflect.Method layout = android.widget.AbsListView.class.getDeclaredMethod("layoutChildren");
			layout.setAccessible(true);
			layout.invoke(list.getRefreshableView());
		} catch (java.lang.reflect.InvocationTargetException e) {
			// Unwraps the list's own exception so the test fails on it rather than on the
			// reflection wrapper.
			throw new AssertionError(e.getCause());
		} catch (ReflectiveOperationException e) {
			// Only a missing or inaccessible method ends up here.
			throw new IllegalStateException(e);
		}
	}

	private static void touch(View view, int action, long down, float x, float y) {
		// The event time is now while the down time is the gesture's start; the event is recycled
		// because obtain takes it from a shared pool.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Waits (up to 10 s) until no worker thread of the app still sits in a message loop after its request. */
	public static void waitForWorkersToEnd() {
		// A thread counts as a worker still running when its stack shows both Looper.loop and a
		// frame of a com.lanrovio.highway. class; threads that loop without app frames, or app
		// threads that do not loop, are not counted.
		waitFor("a worker thread stays in its message loop", () -> Thread.getAllStackTraces().values().stream()
				.noneMatch(stack -> java.util.Arrays.stream(stack).anyMatch(f -> f.getClassName().equals("android.os.Looper")
						&& f.getMethodName().equals("loop"))
						&& java.util.Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith("com.lanrovio.highway."))));
	}
}
