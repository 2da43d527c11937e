/*
 * Tests RoadImg reached from the quick-facts list. openFromQuickFacts waits for
 * HighwayQuickfactsNew to load data rows and clicks the row whose HighWayBean title matches. It
 * then starts RoadImg from the intent that click started. The test checks the chosen segment's
 * diagram rows and opens an event's popup twice to see the same values again. It finishes with a
 * service area's popup and its states.
 */
package com.lanrovio.highway.wuhe;

import static com.lanrovio.highway.LauncherTestSupport.waitForWorkersToEnd;
import static com.lanrovio.highway.LauncherTestSupport.text;
import static com.lanrovio.highway.LauncherTestSupport.waitFor;
import static com.lanrovio.highway.wuhe.DrivingTestSupport.popupText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.highway.R;
import com.lanrovio.highway.activity.HighwayQuickfactsNew;
import com.lanrovio.highway.bean.HighWayBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RoadImgTest {

	@Before
	public void startServer() {
		StandInServer.start();
	}

	/** Taps the quick-facts row of the named segment and starts the diagram it opens. */
	private static RoadImg openFromQuickFacts(String name) throws Exception {
		HighwayQuickfactsNew facts = Robolectric.buildActivity(HighwayQuickfactsNew.class).setup().get();
		ListView rows = ((PullToRefreshListView) facts.findViewById(R.id.listViewHighWayQuickfacktsNew))
				.getRefreshableView();
		// The refreshable list counts headers and footers too, so data has arrived only once the
		// count exceeds them.
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getItemAtPosition(i);
			// The instanceof check skips header and footer items. Position i is passed both as the
			// position and as the id.
			if (item instanceof HighWayBean && name.equals(((HighWayBean) item).gettitle())) {
				rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
				Intent intent = shadowOf(facts).getNextStartedActivity();
				return Robolectric.buildActivity(RoadImg.class, intent).setup().get();
			}
		}
		// Fails the test when no loaded row has that title.
		throw new AssertionError("no row " + name);
	}

	@Test
	public void diagramOfAChosenRoadShowsItsSonRoadsFacilitiesAndEventsWithTheirDetails() throws Exception {
		RoadImg diagram = openFromQuickFacts("京港澳高速石安段");
		ListView list = (ListView) diagram.findViewById(R.id.listViewRoadImg);
		// Seven rows is this segment's row count in the seed data.
		waitFor(() -> list.getAdapter().getCount() == 7);
		assertEquals("京港澳高速石安段", text(diagram, R.id.title_text));

		View first = list.getAdapter().getView(0, null, list);
		assertEquals("石家庄—高邑", text(first, R.id.title));
		assertEquals("往邯郸", text(first, R.id.right_img_text));
		assertEquals("YD0001", ((ViewGroup) first.findViewById(R.id.right)).getChildAt(0).getTag());
		View linCheng = list.getAdapter().getView(4, null, list);
		assertEquals("临城服务区", text(linCheng, R.id.name));
		assertEquals("高邑—邢台", text(linCheng, R.id.title));
		// Row 5 hides its title, unlike rows 0 and 4, which show theirs.
		assertEquals(View.GONE, list.getAdapter().getView(5, null, list).findViewById(R.id.title).getVisibility());
		View neiQiu = list.getAdapter().getView(5, null, list);
		View debris = ((ViewGroup) neiQiu.findViewById(R.id.right)).getChildAt(0);
		assertEquals("GZ0002", debris.getTag());

		debris.performClick();
		waitFor(() -> ("描述信息:京港澳高速石安段K378+500往邯郸方向路面抛洒物清理，临时封闭一条车道。")
				.equals(popupText(R.id.ACCIDENT_DEC)));
		assertEquals("开始时间:2024-06-01 08:00", popupText(R.id.START_TIME));
		// asked again, the list is unchanged since the key the screen holds: it shows what it keeps
		DrivingTestSupport.popup().dismiss();
		debris.performClick();
		waitFor(() -> popupText(R.id.START_TIME) != null);
		assertEquals("开始时间:2024-06-01 08:00", popupText(R.id.START_TIME));
		linCheng.findViewById(R.id.img).performClick();
		waitFor(() -> "服务区状态:暂停营业".equals(popupText(R.id.CURRNET_STATE)));
		assertEquals("加油站状态:正常", popupText(R.id.GASSTATION_STATE));
		// Waits for background work to end before the test finishes.
		waitForWorkersToEnd();
	}
}
