/*
 * Robolectric tests for DrivingSetting, which edits the driving radius and the reporting
 * frequency. Each row starts a Setting activity; openSettingFrom builds that activity from the
 * recorded Intent, and save types into its box and presses its right button. Accepted values go to
 * the "systemSetting" SharedPreferences: the radius as a String under "Radius" and the frequency
 * as an int under "frequency". Radius is accepted from 30 to 100 and frequency from 180 to 300,
 * both ends included. A refused value shows a toast, keeps Setting open and writes nothing. The
 * last test follows a saved radius through MainActivity into the "r" extra of the DrivingMode_Main
 * Intent.
 */
package com.lanrovio.highway.activity;

import static com.lanrovio.highway.LauncherTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.lanrovio.highway.LauncherTestSupport;
import com.lanrovio.highway.MainActivity;
import com.lanrovio.highway.R;
import com.lanrovio.highway.wuhe.DrivingMode_Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DrivingSettingTest {

	/**
	 * Clicking a row only records the Intent in the shadow, so the Setting activity has to be
	 * built from it by hand. The class-name check fails early if the row opened some other screen.
	 */
	private Activity openSettingFrom(DrivingSetting drivingSetting, int row) {
		drivingSetting.findViewById(row).performClick();
		Intent intent = shadowOf(drivingSetting).getNextStartedActivity();
		assertEquals(Setting.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Setting.class, intent).setup().get();
	}

	/**
	 * Setting the text and pressing the save button is the whole save path; callers check the
	 * outcome through isFinishing, the latest toast or the preferences.
	 */
	private void save(Activity setting, String text) {
		((EditText) setting.findViewById(R.id.editTextSettingViewContent)).setText(text);
		setting.findViewById(R.id.btnSettingRight).performClick();
	}

	@Test
	public void savedRadiusAndFrequencyShowOnTheSettingsScreen() {
		ActivityController<DrivingSetting> controller = Robolectric.buildActivity(DrivingSetting.class).setup();
		DrivingSetting drivingSetting = controller.get();
		assertEquals("未设置(默认30公里)", text(drivingSetting, R.id.textViewDrivingSettingRadiusContent));
		assertEquals("未设置(默认180秒)", text(drivingSetting, R.id.textViewDrivingSettingFrequencyContent));

		Activity radius = openSettingFrom(drivingSetting, R.id.layoutDrivingSetting1);
		save(radius, "50");
		assertTrue(radius.isFinishing());
		Activity frequency = openSettingFrom(drivingSetting, R.id.layoutDrivingSetting2);
		save(frequency, "200");
		assertTrue(frequency.isFinishing());
		// The Setting activities are built separately and never return to DrivingSetting on their
		// own, so a result is delivered by hand. The assertions below show that even
		// RESULT_CANCELED with null data leaves the labels showing the saved values.
		shadowOf(drivingSetting).receiveResult(new Intent(drivingSetting, Setting.class), Activity.RESULT_CANCELED, null);

		SharedPreferences sp = drivingSetting.getSharedPreferences("systemSetting", 0);
		assertEquals("50", sp.getString("Radius", ""));
		assertEquals(200, sp.getInt("frequency", 0));
		assertEquals("50公里", text(drivingSetting, R.id.textViewDrivingSettingRadiusContent));
		assertEquals("200秒", text(drivingSetting, R.id.textViewDrivingSettingFrequencyContent));
	}

	@Test
	public void valuesOutsideTheRangesOrNotNumbersAreRefused() {
		DrivingSetting drivingSetting = Robolectric.buildActivity(DrivingSetting.class).setup().get();
		SharedPreferences sp = drivingSetting.getSharedPreferences("systemSetting", 0);

		Activity radius = openSettingFrom(drivingSetting, R.id.layoutDrivingSetting1);
		// 20 is below the minimum of 30, 101 is above the maximum of 100, and "abc" is not a
		// number; each refusal keeps the screen open.
		save(radius, "20");
		assertEquals("最小设置半径为30公里！", ShadowToast.getTextOfLatestToast());
		save(radius, "101");
		assertEquals("最大设置半径为100公里！", ShadowToast.getTextOfLatestToast());
		save(radius, "abc");
		assertEquals("请填写正确的格式！", ShadowToast.getTextOfLatestToast());
		assertFalse(radius.isFinishing());

		Activity frequency = openSettingFrom(drivingSetting, R.id.layoutDrivingSetting2);
		// 179 is one below the 180 minimum, and 400 is above the 300 maximum. An empty string
		// counts as a format error rather than a range error.
		save(frequency, "179");
		assertEquals("最小设置频率为180秒！", ShadowToast.getTextOfLatestToast());
		save(frequency, "400");
		assertEquals("最大设置频率为300秒！", ShadowToast.getTextOfLatestToast());
		save(frequency, "");
		assertEquals("请填写正确的格式！", ShadowToast.getTextOfLatestToast());
		assertFalse(frequency.isFinishing());

		// Neither key exists, which proves every refused save wrote nothing.
		assertFalse(sp.contains("Radius"));
		assertFalse(sp.contains("frequency"));
	}

	@Test
	public void theRangeBoundsAreAccepted() {
		DrivingSetting drivingSetting = Robolectric.buildActivity(DrivingSetting.class).setup().get();
		// 100 and 180 are the inclusive ends of the two ranges, so both are stored.
		save(openSettingFrom(drivingSetting, R.id.layoutDrivingSetting1), "100");
		save(openSettingFrom(drivingSetting, R.id.layoutDrivingSetting2), "180");
		SharedPreferences sp = drivingSetting.getSharedPreferences("systemSetting", 0);
		assertEquals("100", sp.getString("Radius", ""));
		assertEquals(180, sp.getInt("frequency", 0));
	}

	@Test
	public void aRadiusSavedFromTheMoreTabGoesWithTheNextTapOnDrivingMode() {
		StandInServer.start();
		MainActivity main = LauncherTestSupport.launch();
		main.findViewById(R.id.btn_main_bottom_more).performClick();
		// Idling the main looper lets the fragment switch finish before its views are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.fragment_more_r1).performClick();
		DrivingSetting drivingSetting = LauncherTestSupport.start(shadowOf(main).getNextStartedActivity());
		save(openSettingFrom(drivingSetting, R.id.layoutDrivingSetting1), "45");

		main.findViewById(R.id.btn_main_bottom_index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.findViewById(R.id.indexGridView);
		// Position 0 of the index grid starts DrivingMode_Main. The "45" in its "r" extra shows
		// the radius is read from the preferences when the tile is tapped.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent driving = shadowOf(main).getNextStartedActivity();
		assertEquals(DrivingMode_Main.class.getName(), driving.getComponent().getClassName());
		assertEquals("45", driving.getStringExtra("r"));
	}
}
