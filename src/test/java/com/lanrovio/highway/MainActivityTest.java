/*
 * Robolectric tests of the launcher screen against StandInServer, which starts before each test.
 * They cover the home tab with its endless banner pager, dot row and grid; the city and weather
 * shown for the device position; the bottom tabs, whose login state lives in the userInfo
 * preferences; and the screen each grid entry starts. Helpers from LauncherTestSupport set the
 * position, which the @After resets, and drive the main looper until replies arrive.
 */
package com.lanrovio.highway;

import static com.lanrovio.highway.LauncherTestSupport.home;
import static com.lanrovio.highway.LauncherTestSupport.launch;
import static com.lanrovio.highway.LauncherTestSupport.launcherIntent;
import static com.lanrovio.highway.LauncherTestSupport.placeDevice;
import static com.lanrovio.highway.LauncherTestSupport.text;
import static com.lanrovio.highway.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.lanrovio.highway.activity.FeedBackActivity;
import com.lanrovio.highway.activity.HighWayServiceETC;
import com.lanrovio.highway.activity.HighwayQuickfactsNew;
import com.lanrovio.highway.activity.HighwayService;
import com.lanrovio.highway.activity.HighwayServiceNumberActivity;
import com.lanrovio.highway.activity.HighwayTravel;
import com.lanrovio.highway.activity.RoadRescueActivity;
import com.lanrovio.highway.activity.RoadTrafficReport;
import com.lanrovio.highway.activity.TravelGuideActivity;
import com.lanrovio.highway.activity.TravelGuideCommonActivity;
import com.lanrovio.highway.fragment.IndexFragment;
import com.lanrovio.highway.wuhe.DrivingMode_Main;
import com.lanrovio.highway.wuhe.RoadUpdteActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Grid titles in adapter order; index i pairs with SCREENS[i], so both arrays must change
	 * together.
	 */
	private static final String[] TITLES = { "行车模式", "出行导航", "高速快览", "ETC", "路况随拍", "电话热线", "旅游指南",
			"政策法规", "出行常识", "高速救援", "意见反馈", "附近服务" };

	private static final Class<?>[] SCREENS = { DrivingMode_Main.class, RoadUpdteActivity.class,
			HighwayQuickfactsNew.class, HighWayServiceETC.class, RoadTrafficReport.class,
			HighwayServiceNumberActivity.class, HighwayTravel.class, TravelGuideActivity.class,
			TravelGuideCommonActivity.class, RoadRescueActivity.class, FeedBackActivity.class, HighwayService.class };

	@Before
	public void startServer() {
		StandInServer.start();
	}

	@After
	public void homePosition() {
		home();
	}

	/**
	 * The current banner's dot is the one disabled child; returns its index, or -1 when every dot
	 * is enabled.
	 */
	private static int selectedDot(LinearLayout dots) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (!dots.getChildAt(i).isEnabled()) {
				return i;
			}
		}
		return -1;
	}

	private void assertWeather(Activity activity, String city, String weather, String wind, String temperature,
			String dayIcon, String nightIcon) {
		// Waiting on the weather text first means the reply has been applied, so the city, wind
		// and temperature read next come from that same reply.
		waitFor(() -> weather.equals(text(activity, R.id.weather)));
		assertEquals(city, text(activity, R.id.location_city));
		assertEquals(wind, text(activity, R.id.wind));
		assertEquals(temperature, text(activity, R.id.temperature));
		// The icon depends on the local hour when the test runs: 06:00 to 17:59 expects the day
		// icon, otherwise the night one; for example, at 18:30 the Baoding check expects
		// night/yin.
		int hour = Integer.parseInt(new SimpleDateFormat("HH").format(new Date()));
		String url = "http://api.map.baidu.com/images/weather/" + (hour >= 6 && hour < 18 ? "day/" + dayIcon
				: "night/" + nightIcon) + ".png";
		ImageView image = (ImageView) activity.findViewById(R.id.weather_image);
		// Passes only when the view shows a bitmap that the image loader's memory cache holds for
		// that exact URL, so a placeholder or a different icon keeps waiting until waitFor fails.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils
				.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
				.contains(((BitmapDrawable) image.getDrawable()).getBitmap()));
	}

	@Test
	public void startOpensTheHomeTabWithBannersGridAndTheWeatherOfTheDevicesCity() throws Exception {
		MainActivity main = launch();
		assertTrue(((RadioButton) main.findViewById(R.id.btn_main_bottom_index)).isChecked());
		assertTrue(main.findViewById(R.id.indexGridView).isShown());
		assertFalse(main.findViewById(R.id.fragment_more_r1).isShown());
		assertFalse(main.findViewById(R.id.BtnFragmentUserLogout).isShown());

		ViewPager pager = (ViewPager) main.findViewById(R.id.fragmentIndexViewPager);
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.fragmentIndexDotLayout);
		// The banner adapter reports Integer.MAX_VALUE pages so it can scroll without end, while
		// the four dots index the real pictures by page modulo 4.
		assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		assertEquals(pager.getCurrentItem() % 4, selectedDot(dots));
		// Moving five pages on, for example from 100 to 105, must move the selected dot from 0 to
		// 1.
		pager.setCurrentItem(pager.getCurrentItem() + 5);
		assertEquals(pager.getCurrentItem() % 4, selectedDot(dots));

		GridView grid = (GridView) main.findViewById(R.id.indexGridView);
		assertEquals(TITLES.length, grid.getAdapter().getCount());
		for (int i = 0; i < TITLES.length; i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			assertEquals(TITLES[i], text(item, R.id.indexItemTitle));
		}

		// With no placeDevice call, the device sits at the default position, whose city must be
		// 石家庄市.
		assertWeather(main, "石家庄市", "晴", "北风3-4级", "12 ~ 1℃", "qing", "qing");
	}

	@Test
	public void aLauncherOpenedAgainKeepsItsBannerPicturesAndOneSelectedDotWhileItAdvances() throws Exception {
		// The first launch is left running, so two MainActivity instances and their banner timers
		// are live at the same time.
		launch();
		MainActivity main = launch();
		ViewPager pager = (ViewPager) main.findViewById(R.id.fragmentIndexViewPager);
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.fragmentIndexDotLayout);
		// both banner timers move the pager twice meanwhile, so it jumps four pages at once
		Thread.sleep(8000);
		// Ten rounds of 100 ms looper time, each followed by a draw, apply the queued page changes
		// and render the pages at their new positions.
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			screen.draw(new Canvas(bitmap));
		}
		// ViewPager keeps the current page and one on each side, so three children means the pages
		// stayed attached after the jump.
		assertEquals(3, pager.getChildCount());
		assertEquals(pager.getCurrentItem() % 4, selectedDot(dots));
	}

	@Test
	public void aClosedLauncherEndsItsBannerTimer() throws Exception {
		// Threads alive before the launch are recorded, so only threads started during this test
		// are inspected.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
		// The activity runs for 4.5 s before it is torn down, and the next 3.5 s give its threads
		// time to end.
		Thread.sleep(4500);
		launcher.pause().stop().destroy();
		Thread.sleep(3500);
		// No thread started here may have a frame of IndexFragment or of its inner classes, whose
		// names share the prefix; the failing thread's name becomes the message.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (!before.contains(t.getKey()))
				for (StackTraceElement f : t.getValue())
					assertFalse(t.getKey().getName(), f.getClassName().startsWith(IndexFragment.class.getName()));
	}

	@Test
	public void anotherPositionShowsThatCityAndItsWeather() throws Exception {
		MainActivity main = launch();
		// Waiting for the first city and weather means the later check sees a change, not the
		// first reply.
		waitFor(() -> "石家庄市".equals(text(main, R.id.location_city)) && "晴".equals(text(main, R.id.weather)));
		// driven on to Baoding, the next fix (every fifty seconds) brings its city
		placeDevice(38.855661, 115.480625);
		// Sixty seconds of looper time cover one full interval of position updates, so at least
		// one fix reads the new properties.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertWeather(main, "保定市", "多云转阴", "东北风2级", "9 ~ -1℃", "duoyun", "yin");
		// The new fix must also update the app-wide MApplication fields, not just the views.
		assertEquals("保定市", MApplication.USER_CITY);
		assertEquals(38.855661, MApplication.USER_LOCATION.latitude, 1e-9);
	}

	@Test
	public void aCityWithoutWeatherRecordsToastsTheStatus() throws Exception {
		// The position is set before launch, so the very first fix already gives the city without
		// weather records.
		placeDevice(39.954547, 116.409277);
		MainActivity main = launch();
		waitFor(() -> "暂无北京市的天气信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("北京市", text(main, R.id.location_city));
		// The weather view stays empty; only the toast reports the status.
		assertEquals("", text(main, R.id.weather));
	}

	@Test
	public void tabsShowMoreAndOpenLoginWhileLoggedOutAndTheUserWhenLoggedIn() throws Exception {
		MainActivity main = launch();
		main.findViewById(R.id.btn_main_bottom_more).performClick();
		// Idling after each tab click lets the posted fragment changes run before visibility is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.fragment_more_r1).isShown());
		assertTrue(main.findViewById(R.id.fragment_more_feedback).isShown());
		assertEquals(View.GONE, main.findViewById(R.id.fragment_more_r6_item).getVisibility());
		assertFalse(main.findViewById(R.id.indexGridView).isShown());

		main.findViewById(R.id.btn_main_bottom_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// While logged out, the user tab starts LoginActivity and the more tab stays selected and
		// shown.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(((RadioButton) main.findViewById(R.id.btn_main_bottom_more)).isChecked());
		assertTrue(main.findViewById(R.id.fragment_more_r1).isShown());

		// Logs in by writing the userInfo preferences directly; commit writes synchronously, so
		// the next tab click reads the new values.
		main.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putBoolean("isUserLogin", true)
				.putString("loginStyle", "WeChat").putString("weChatNickName", "高速用户").commit();
		main.findViewById(R.id.btn_main_bottom_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.BtnFragmentUserLogout).isShown());
		assertEquals("高速用户", text(main, R.id.fragment_user_nickname));
		assertFalse(main.findViewById(R.id.fragment_more_r1).isShown());
	}

	@Test
	public void logoutOnTheUserTabLogsOutAndGoesHome() throws Exception {
		MainActivity main = launch();
		main.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putBoolean("isUserLogin", true).commit();
		main.findViewById(R.id.btn_main_bottom_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.BtnFragmentUserLogout).performClick();
		// One second of looper time lets any delayed step after logout run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The default here is true, so the check passes only if isUserLogin was written as false,
		// not merely removed.
		assertFalse(main.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("isUserLogin", true));
		assertTrue(((RadioButton) main.findViewById(R.id.btn_main_bottom_index)).isChecked());
		assertTrue(main.findViewById(R.id.indexGridView).isShown());
		assertFalse(main.findViewById(R.id.BtnFragmentUserLogout).isShown());
	}

	@Test
	public void eachGridEntryStartsItsScreen() {
		MainActivity main = launch();
		GridView grid = (GridView) main.findViewById(R.id.indexGridView);
		for (int i = 0; i < SCREENS.length; i++) {
			// Each click's intent is taken off the shadow's queue right away, so the next read
			// returns the next click's intent.
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(TITLES[i], SCREENS[i].getName(), started.getComponent().getClassName());
			// Only the first entry carries extras: r as the string "30" and sec as the int 180.
			if (i == 0) {
				assertEquals("30", started.getStringExtra("r"));
				assertEquals(180, started.getIntExtra("sec", 0));
			}
		}
	}
}
