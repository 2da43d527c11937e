/*
 * Robolectric tests for the plain information screens: about-us, the terms page, the service
 * hotline with its full phone list, and road rescue. assertDials takes the next Intent the
 * activity started and checks that it is ACTION_DIAL with a "tel:" URI for the expected number, so
 * it must come right after the click that dialled. The phone list length is taken from
 * HighWayPhoneNumber, so the count check follows that list as it changes.
 */
package com.lanrovio.highway.activity;

import static com.lanrovio.highway.LauncherTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.lanrovio.highway.R;
import com.lanrovio.highway.common.HighWayPhoneNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	private void assertDials(Activity activity, String number) {
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// getData().toString() gives the whole URI, so the number must match exactly, with nothing
		// added.
		assertEquals("tel:" + number, dial.getData().toString());
	}

	@Test
	public void aboutUsShowsItsTitleAndBackCloses() {
		AboutUs aboutUs = Robolectric.buildActivity(AboutUs.class).setup().get();
		assertEquals("关于我们", text(aboutUs, R.id.title_text));
		aboutUs.findViewById(R.id.left_btn).performClick();
		assertTrue(aboutUs.isFinishing());
	}

	@Test
	public void clauseLoadsTheTermsAsset() {
		Clause clause = Robolectric.buildActivity(Clause.class).setup().get();
		assertEquals("服务条款", text(clause, R.id.title_text));
		WebView webView = (WebView) clause.findViewById(R.id.webViewClause);
		assertEquals("file:///android_asset/Clause.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void hotlineDialsAndListsEveryNumber() {
		HighwayServiceNumberActivity hotline = Robolectric.buildActivity(HighwayServiceNumberActivity.class).setup().get();
		hotline.findViewById(R.id.btnFragmentHighWayServiceNumberCall).performClick();
		assertDials(hotline, "96122");

		hotline.findViewById(R.id.btnFragmentHighWayServiceNumberMore).performClick();
		Intent more = shadowOf(hotline).getNextStartedActivity();
		// The MorePhoneActivity is built from the Intent the More button recorded, so it sees
		// whatever extras that button set.
		MorePhoneActivity phones = Robolectric.buildActivity(MorePhoneActivity.class, more).setup().get();
		ListView list = (ListView) phones.findViewById(R.id.ListViewMorePhone);
		int count = HighWayPhoneNumber.getInstance().getList().size();
		assertEquals(count, list.getAdapter().getCount());
		// The last row (count − 1) is checked by name and by dialled number, showing the adapter
		// covers HighWayPhoneNumber's list to its end.
		android.view.View row = list.getAdapter().getView(count - 1, null, list);
		assertEquals("石家庄机场航班查询电话", text(row, R.id.itemMorePhoneName));
		row.findViewById(R.id.itemMorePhoneCall).performClick();
		assertDials(phones, "96360");
	}

	@Test
	public void roadRescueDialsTheHotline() {
		RoadRescueActivity rescue = Robolectric.buildActivity(RoadRescueActivity.class).setup().get();
		rescue.findViewById(R.id.call).performClick();
		assertDials(rescue, "96122");
		rescue.findViewById(R.id.bt_out_back).performClick();
		assertTrue(rescue.isFinishing());
	}
}
