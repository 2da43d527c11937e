package com.lanrovio.highway;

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

/** Shared steps of the information-screen tests: the launcher, its grid, waiting, pulling a list. */
public final class InfoTestSupport {

	private InfoTestSupport() {
	}

	/** Starts the launcher activity found from the manifest's MAIN/LAUNCHER intent. */
	public static MainActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(context, info.activityInfo.name);
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/** Taps the home grid entry with this title and starts the screen it opens. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openFromGrid(MainActivity main, String title) {
		GridView grid = (GridView) main.findViewById(R.id.indexGridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (title.equals(((IndexGridData) grid.getAdapter().getItem(i)).getTitle())) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return (T) start(shadowOf(main).getNextStartedActivity());
			}
		}
		throw new AssertionError("no grid entry " + title);
	}

	/** Starts (creates, resumes and shows) the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper (its clock moving on) until the condition holds, for up to 10 s. */
	public static void waitFor(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.getAsBoolean());
	}

	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	/** The text of view id in the list's row at position (0 = first item). */
	public static String rowText(PullToRefreshListView list, int position, int id) {
		ListView view = list.getRefreshableView();
		return text(view.getAdapter().getView(position + view.getHeaderViewsCount(), null, view).findViewById(id));
	}

	/** Taps the list's item at position (0 = first item). */
	public static void tapRow(PullToRefreshListView list, int position) {
		ListView view = list.getRefreshableView();
		int at = position + view.getHeaderViewsCount();
		view.performItemClick(view.getAdapter().getView(at, null, view), at, at);
	}

	public static int count(PullToRefreshListView list) {
		return list.getRefreshableView().getAdapter().getCount()
				- list.getRefreshableView().getHeaderViewsCount() - list.getRefreshableView().getFooterViewsCount();
	}

	/** Drags the list down from its top (up = false) or up from its bottom (up = true) and lets go. */
	public static void pull(PullToRefreshListView list, boolean up) {
		ListView view = list.getRefreshableView();
		// scrolled to its last or first item, laid out at once
		view.setSelection(up ? view.getCount() - 1 - view.getFooterViewsCount() : view.getHeaderViewsCount());
		view.measure(MeasureSpec.makeMeasureSpec(view.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(view.getHeight(), MeasureSpec.EXACTLY));
		view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		float x = list.getWidth() / 2f;
		float from = up ? list.getHeight() * 0.9f : list.getHeight() * 0.1f;
		float way = up ? -1 : 1;
		long time = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, time, x, from);
		touch(list, MotionEvent.ACTION_MOVE, time, x, from + way * 20);
		touch(list, MotionEvent.ACTION_MOVE, time, x, from + way * 30);
		touch(list, MotionEvent.ACTION_MOVE, time, x, from + way * list.getHeight() * 0.7f);
		touch(list, MotionEvent.ACTION_UP, time, x, from + way * list.getHeight() * 0.7f);
		assertTrue(list.isRefreshing());
	}

	private static void touch(View view, int action, long down, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
