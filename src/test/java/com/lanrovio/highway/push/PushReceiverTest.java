/*
 * Runs the push path end to end with the StandInServer started. The test turns push on from the
 * "more" tab, broadcasts a message carrying MESSAGE, and checks that PushContentActivity is
 * started showing the message's name and content. Its details link must open RoadImg for the
 * message's road_id. Clicking the same switch again turns push off, after which the same broadcast
 * starts nothing.
 */
package com.lanrovio.highway.push;

import static com.lanrovio.highway.LauncherTestSupport.launch;
import static com.lanrovio.highway.LauncherTestSupport.start;
import static com.lanrovio.highway.LauncherTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanrovio.highway.MainActivity;
import com.lanrovio.highway.R;
import com.lanrovio.highway.activity.PushContentActivity;
import com.lanrovio.highway.wuhe.RoadImg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

	/**
	 * The JSON sent as "message_string". Its name, content and road_id fields are the three values
	 * asserted on the opened screens.
	 */
	private static final String MESSAGE = "{\"name\":\"京港澳高速石安段交通事故\","
			+ "\"content\":\"K301+200邯郸方向两车追尾，占用第二车道，请减速慢行\",\"road_id\":\"00010018\"}";

	/** What the push server stands in for: a message sent to the device. */
	private static Intent send(Application app) {
		app.sendBroadcast(new Intent("standin.pushservice.SEND").putExtra("message_string", MESSAGE));
		// The broadcast is delivered through the main looper, so the looper must be idled before
		// the started activity can be read. The result is null when the receiver started nothing.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void aPushedMessageOpensItsScreenWhilePushIsOnAndItsDetailsOpenTheRoad() {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = launch();
		main.findViewById(R.id.btn_main_bottom_more).performClick();
		// Idling lets the "more" tab finish showing before its r6 row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// The test relies on these two clicks turning push on, and on the later click of the
		// checked switch turning it off again.
		main.findViewById(R.id.fragment_more_r6).performClick();
		main.findViewById(R.id.fragment_more_r6_checked).performClick();

		Intent opened = send(app);
		// The receiver opens PushContentActivity, which is then started from that same intent so
		// its text views can be read.
		assertEquals(PushContentActivity.class.getName(), opened.getComponent().getClassName());
		PushContentActivity message = start(opened);
		assertEquals("实时路况", text(message, R.id.title_text));
		assertEquals("京港澳高速石安段交通事故", text(message, R.id.textViewPushContentTitle));
		assertEquals("K301+200邯郸方向两车追尾，占用第二车道，请减速慢行", text(message, R.id.textViewPushContentContent));
		// The details link passes the message's road_id on to RoadImg unchanged.
		message.findViewById(R.id.textViewPushContentDetails).performClick();
		Intent road = shadowOf(message).getNextStartedActivity();
		assertEquals(RoadImg.class.getName(), road.getComponent().getClassName());
		assertEquals("00010018", road.getStringExtra("road_id"));

		main.findViewById(R.id.fragment_more_r6_checked).performClick();
		// With push off, the broadcast leaves no started activity, so send returns null.
		assertNull(send(app));
	}
}
