/*
 * Drives the offline map screen, opened from the launcher's More tab, through its two pages: the
 * city list, and the management page with its downloading and downloaded lists. Each test starts
 * StandInServer and points the system property standin.offline.state at a new temp path, so
 * downloads recorded by one test do not carry into the next. A download is followed by polling
 * with waitFor until a state text changes. A second open() builds a new screen and checks that
 * finished and partial downloads are read back from the saved state.
 */
package com.lanrovio.highway.activity;

import static com.lanrovio.highway.LauncherTestSupport.launch;
import static com.lanrovio.highway.LauncherTestSupport.start;
import static com.lanrovio.highway.LauncherTestSupport.text;
import static com.lanrovio.highway.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lanrovio.highway.MainActivity;
import com.lanrovio.highway.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OffineMapTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// createTempFile followed by delete reserves a unique path with no file behind it, so the
		// state starts out absent rather than as an empty file.
		File state = File.createTempFile("offline-state", ".json");
		state.delete();
		// Every test gets its own path, which is why the management page opens on its no-data
		// layout at the start of each test.
		System.setProperty("standin.offline.state", state.getPath());
	}

	/** Opens 地图下载 from the More tab of the launcher. */
	private OffineMap open() {
		MainActivity main = launch();
		main.findViewById(R.id.btn_main_bottom_more).performClick();
		// Idling the main looper lets the tab switch finish, so the More fragment's row exists
		// before it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.fragment_more_r2).performClick();
		// The row click only records an Intent, and start builds the OffineMap activity from it
		// and returns that activity.
		return start(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Builds a fresh row view from the adapter at the given position instead of reading a laid-out
	 * child, so rows that are not on screen can still be checked. It returns the text of the child
	 * with the given id.
	 */
	private static String row(OffineMap screen, int list, int position, int id) {
		ListView view = (ListView) screen.findViewById(list);
		return text(view.getAdapter().getView(position, null, view).findViewById(id));
	}

	private static boolean shown(OffineMap screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void cityIsDownloadedFromTheListAndRemovedByALongPress() {
		OffineMap screen = open();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPagerOffineMap);
		assertTrue(shown(screen, R.id.layoutOffineManageNoData));
		screen.findViewById(R.id.btnOffineMapCityList).performClick();
		// The city list button moves the pager to page 1, and page 0 is the management page.
		assertEquals(1, pager.getCurrentItem());

		assertEquals("石家庄市", text(screen, R.id.textViewOffineMapMyCityName));
		assertEquals("13.52M", text(screen, R.id.textViewOffineMapMyCityDataSize));
		// An empty state means the own city is neither queued nor downloaded yet.
		assertEquals("", text(screen, R.id.textViewOffineMapMyCityState));
		int lists = R.id.listViewOffineMapLists, name = R.id.itemOffineMapCityName, state = R.id.itemOffineMapCityState;
		// There are 14 rows: 河北省 at 0, its cities from 1 through 衡水市 at 11, then 天津市 at 12 and 北京市
		// at 13.
		assertEquals(14, ((ListView) screen.findViewById(lists)).getAdapter().getCount());
		assertEquals("河北省", row(screen, lists, 0, name));
		assertEquals("唐山市", row(screen, lists, 2, name));
		assertEquals("24.58M", row(screen, lists, 2, R.id.itemOffineMapCityDataSize));
		assertEquals("衡水市", row(screen, lists, 11, name));
		assertEquals("天津市", row(screen, lists, 12, name));
		assertEquals("北京市", row(screen, lists, 13, name));

		ListView list = (ListView) screen.findViewById(lists);
		// Clicking row 1 (石家庄市) queues it, and its row reads 等待下载 at once, before any progress
		// arrives.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("等待下载", row(screen, lists, 1, state));
		int downloading = R.id.listViewOffineManageDownloading, downloaded = R.id.listViewOffineManageDownloaded;
		assertTrue(shown(screen, R.id.layoutOffineManageDownloading));
		assertEquals("石家庄市", row(screen, downloading, 0, name));
		// The pattern accepts 1% to 99% only, so the wait ends once real progress has been
		// reported, not at 0% or on completion.
		waitFor(() -> row(screen, downloading, 0, state).matches("正在下载[1-9][0-9]?%"));
		assertEquals("正在下载", text(screen, R.id.textViewOffineMapMyCityState));

		// On completion the city leaves the downloading list for the downloaded list, and the
		// downloading section is hidden.
		waitFor(() -> shown(screen, R.id.layoutOffineManageDownloaded));
		assertEquals(View.GONE, screen.findViewById(R.id.layoutOffineManageDownloading).getVisibility());
		assertEquals("石家庄市", row(screen, downloaded, 0, name));
		assertEquals("已下载", row(screen, downloaded, 0, state));
		assertEquals("已下载", row(screen, lists, 1, state));
		assertEquals("已下载", text(screen, R.id.textViewOffineMapMyCityState));

		// a downloaded city is still there when the screen is opened again
		OffineMap again = open();
		// This is a new activity, so 已下载 here comes from the saved state, not from the first
		// screen's memory.
		assertEquals("已下载", text(again, R.id.textViewOffineMapMyCityState));
		assertEquals("石家庄市", row(again, downloaded, 0, name));

		ListView done = (ListView) again.findViewById(downloaded);
		// The long-click listener is called directly rather than through a touch gesture. It
		// removes the city with no confirmation step, and the list row and own-city row both go
		// back to an empty state.
		done.getOnItemLongClickListener().onItemLongClick(done, done.getAdapter().getView(0, null, done), 0, 0);
		assertTrue(shown(again, R.id.layoutOffineManageNoData));
		assertEquals("", row(again, lists, 1, state));
		assertEquals("", text(again, R.id.textViewOffineMapMyCityState));
	}

	@Test
	public void theOwnCityStartedFromItsRowShowsItsSizeOnTheManagementPage() {
		OffineMap screen = open();
		screen.findViewById(R.id.btnOffineMapCityList).performClick();
		// layoutMyCity is the own-city row above the list, and clicking it queues the same
		// download as its list row.
		screen.findViewById(R.id.layoutMyCity).performClick();
		int downloading = R.id.listViewOffineManageDownloading;
		assertEquals("石家庄市", row(screen, downloading, 0, R.id.itemOffineMapCityName));
		assertEquals("13.52M", row(screen, downloading, 0, R.id.itemOffineMapCityDataSize));

		// opened again part way, the city is still downloading, not downloaded
		waitFor(() -> row(screen, downloading, 0, R.id.itemOffineMapCityState).matches("正在下载[1-9][0-9]?%"));
		// Reopening during the download must show 正在下载 rather than 已下载, so partial progress has to
		// be saved as partial.
		OffineMap again = open();
		assertEquals("正在下载", text(again, R.id.textViewOffineMapMyCityState));
		assertEquals("石家庄市", row(again, downloading, 0, R.id.itemOffineMapCityName));
	}

	@Test
	public void withoutANetworkTheScreenAsksToOpenTheSettings() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen finds no connection when it is created and shows the
		// settings dialog instead of loading.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		OffineMap screen = open();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("网络连接不可用,是否进行设置?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button starts the system settings screen, and the looper idle above lets
		// that click's work run first.
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals("android.settings.SETTINGS", settings.getAction());

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Once the network is back and the settings result returns, the screen loads its data,
		// which shows when the own-city name appears.
		shadowOf(screen).receiveResult(settings, 0, null);
		assertEquals("石家庄市", text(screen, R.id.textViewOffineMapMyCityName));
	}
}
