/*
 * Tests the launcher's More tab. Each row starts its screen, the push switch is saved to the
 * "systemInfo" preferences and read back by a new launch, and the clear-cache row empties the
 * image loader's memory and disk caches before its toast. The setup launches the app once and
 * switches to the More tab. The last test builds its own launcher so it can destroy it right after
 * the clear-cache click.
 */
package com.lanrovio.highway.fragment;

import static com.lanrovio.highway.LauncherTestSupport.launch;
import static com.lanrovio.highway.LauncherTestSupport.launcherIntent;
import static com.lanrovio.highway.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lanrovio.highway.MainActivity;
import com.lanrovio.highway.R;
import com.lanrovio.highway.activity.AboutUs;
import com.lanrovio.highway.activity.Clause;
import com.lanrovio.highway.activity.DrivingSetting;
import com.lanrovio.highway.activity.FeedBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	private MainActivity main;

	@Before
	public void openTheMoreTab() {
		StandInServer.start();
		main = launch();
		main.findViewById(R.id.btn_main_bottom_more).performClick();
		// Idling lets the tab switch complete, so the More rows can be found by findViewById.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertOpens(int row, Class<?> screen) {
		main.findViewById(row).performClick();
		// Only the started Intent's class name is checked, and the screen itself is never built.
		assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rowsOpenTheirScreensAndPushIsSwitchedAndRemembered() {
		assertOpens(R.id.fragment_more_r1, DrivingSetting.class);
		assertOpens(R.id.fragment_more_feedback, FeedBack.class);
		assertOpens(R.id.fragment_more_r4, Clause.class);
		assertOpens(R.id.fragment_more_r5, AboutUs.class);

		View pushItem = main.findViewById(R.id.fragment_more_r6_item);
		// The r6 row toggles the push item's visibility: this click shows it, and the click at the
		// end hides it again.
		main.findViewById(R.id.fragment_more_r6).performClick();
		assertEquals(View.VISIBLE, pushItem.getVisibility());
		CheckBox push = (CheckBox) main.findViewById(R.id.fragment_more_r6_checked);
		push.performClick();
		// The default is false, so only a stored true passes. The later check uses a default of
		// true for the same reason.
		assertTrue(main.getSharedPreferences("systemInfo", 0).getBoolean("userInfoPush", false));
		// the next start of the app shows the box as it was left
		assertTrue(((CheckBox) launch().findViewById(R.id.fragment_more_r6_checked)).isChecked());
		push.performClick();
		assertFalse(main.getSharedPreferences("systemInfo", 0).getBoolean("userInfoPush", true));
		main.findViewById(R.id.fragment_more_r6).performClick();
		assertEquals(View.GONE, pushItem.getVisibility());
	}

	@Test
	public void clearCacheEmptiesTheImageCachesBeforeItsToast() throws Exception {
		// the home tab's weather icon, loaded once the first fix has come, is in the cache before it is cleared
		ImageView weather = (ImageView) main.findViewById(R.id.weather_image);
		// Waiting for the weather icon means the home tab's image loading has already used the
		// caches before the test adds to them.
		waitFor(() -> weather.getDrawable() instanceof BitmapDrawable);
		String url = "http://203.0.113.20:8001/gsapp/roadicon/00010001.png";
		ImageLoader loader = ImageLoader.getInstance();
		// A memory entry and a three-byte disk entry are added under the same url, and both must
		// be gone after the clear.
		loader.getMemoryCache().put(url + "_40x40", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		loader.getDiskCache().save(url, new ByteArrayInputStream(new byte[] { 1, 2, 3 }), null);
		assertTrue(loader.getDiskCache().get(url).exists());

		main.findViewById(R.id.fragment_more_r3).performClick();
		// The toast comes only after clearing, so the checks below see the final cache state.
		waitFor(() -> "缓存已清除完毕！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(loader.getMemoryCache().keys().isEmpty());
		File cached = loader.getDiskCache().get(url);
		// The disk cache may return null or a file that no longer exists, and either counts as
		// cleared.
		assertTrue(cached == null || !cached.exists());
	}

	@Test
	public void leavingRightAfterClearingTheCacheLeavesNoToastBehind() {
		ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
		launcher.get().findViewById(R.id.btn_main_bottom_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		launcher.get().findViewById(R.id.fragment_more_r3).performClick();
		// The launcher is destroyed right after the click, while the clearing may still be pending
		// on the looper.
		launcher.pause().stop().destroy();
		// Dropping any earlier toast, then running two seconds of looper time, checks that the
		// pending work shows nothing once the activity is gone.
		ShadowToast.reset();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
