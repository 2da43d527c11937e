/*
 * Robolectric tests for the two feedback screens, FeedBack and FeedBackActivity, which send text
 * to StandInServer and report the outcome in a toast. submit resets the toast record, types the
 * text, presses the button and polls until the expected toast appears. stored then searches the
 * server's "feedback" list for a record carrying both the content and the device IMEI from
 * Util.getIMEI. One test checks that both screens store entries and that the field clears; the
 * other checks that blank input sends nothing and that long input is cut to 199 characters.
 */
package com.lanrovio.highway.activity;

import static com.lanrovio.highway.LauncherTestSupport.waitForWorkersToEnd;
import static com.lanrovio.highway.LauncherTestSupport.text;
import static com.lanrovio.highway.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.widget.EditText;

import com.lanrovio.highway.R;
import com.lanrovio.highway.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

	@Before
	public void startServer() {
		StandInServer.start();
	}

	private void submit(Activity activity, int edit, int button, String text, String expectedToast) throws Exception {
		// Resetting first keeps a toast left over from an earlier submit from satisfying the wait.
		ShadowToast.reset();
		((EditText) activity.findViewById(edit)).setText(text);
		activity.findViewById(button).performClick();
		waitFor(expectedToast, () -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private boolean stored(String content, String imei) {
		List<Map<String, Object>> feedback = Store.list("feedback");
		for (Map<String, Object> record : feedback) {
			// Both fields must match, so a record with the right text but another device id is not
			// counted.
			if (content.equals(record.get("content")) && imei.equals(record.get("imei"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void feedbackIsStoredWithTheDeviceIdAndTheFieldClears() throws Exception {
		FeedBack feedBack = Robolectric.buildActivity(FeedBack.class).setup().get();
		String imei = Util.getIMEI(feedBack);
		submit(feedBack, R.id.feedback_content_edit, R.id.submit_button, "服务区厕所需要改善", "提交成功！");
		assertEquals("", text(feedBack, R.id.feedback_content_edit));
		submit(feedBack, R.id.feedback_content_edit, R.id.submit_button, "收费站排队太长", "提交成功！");
		assertTrue(stored("服务区厕所需要改善", imei));
		assertTrue(stored("收费站排队太长", imei));

		FeedBackActivity fromGrid = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		submit(fromGrid, R.id.feedback_content_edit_1, R.id.submit_button_1, "希望增加天气提醒", "提交成功！");
		assertTrue(stored("希望增加天气提醒", imei));
		waitForWorkersToEnd();
	}

	@Test
	public void emptyFeedbackIsNotSentAndLongFeedbackIsHeldAt199() throws Exception {
		FeedBack feedBack = Robolectric.buildActivity(FeedBack.class).setup().get();
		int before = Store.list("feedback").size();
		// Three spaces are treated as empty input, so nothing is sent and the stored list keeps
		// its size.
		submit(feedBack, R.id.feedback_content_edit, R.id.submit_button, "   ", "请输入反馈意见");
		assertEquals(before, Store.list("feedback").size());

		EditText edit = (EditText) feedBack.findViewById(R.id.feedback_content_edit);
		StringBuilder text = new StringBuilder();
		// 210 characters go in, but the field keeps only 199 and shows the too-long toast as the
		// text is set, with no click needed.
		for (int i = 0; i < 210; i++) {
			text.append('路');
		}
		edit.setText(text);
		assertEquals(199, edit.getText().length());
		assertEquals("您输入的反馈内容过长", ShadowToast.getTextOfLatestToast());
	}
}
