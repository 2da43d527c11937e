/*
 * Robolectric tests for the information screens reached from the launcher grid: highway quick
 * facts, policies and fee standards, travel tips, the travel guide with its search and weather
 * tab, ETC service points, and a few single screens. Each test launches MainActivity after
 * StandInServer.start(), opens a screen by its grid label with openFromGrid, waits for list rows
 * with waitFor, and compares them with what the server holds, read through Store.list. Pulling a
 * list up appends the next page, and pulling down reloads from the first row. Articles and details
 * open from the Intent their screen recorded, built with start.
 */
package com.lanrovio.highway.activity;

import static com.lanrovio.highway.LauncherTestSupport.waitForWorkersToEnd;
import static com.lanrovio.highway.LauncherTestSupport.count;
import static com.lanrovio.highway.LauncherTestSupport.launch;
import static com.lanrovio.highway.LauncherTestSupport.openFromGrid;
import static com.lanrovio.highway.LauncherTestSupport.pull;
import static com.lanrovio.highway.LauncherTestSupport.relayout;
import static com.lanrovio.highway.LauncherTestSupport.row;
import static com.lanrovio.highway.LauncherTestSupport.rowText;
import static com.lanrovio.highway.LauncherTestSupport.start;
import static com.lanrovio.highway.LauncherTestSupport.tapRow;
import static com.lanrovio.highway.LauncherTestSupport.text;
import static com.lanrovio.highway.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.highway.MApplication;
import com.lanrovio.highway.MainActivity;
import com.lanrovio.highway.R;
import com.lanrovio.highway.common.ETC;
import com.lanrovio.highway.wuhe.RoadImg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {

	/**
	 * This field is set fresh in launchTheApp before every test, so each test works on a new
	 * launcher.
	 */
	private MainActivity main;

	@Before
	public void launchTheApp() {
		StandInServer.start();
		main = launch();
	}

	/**
	 * Counts the records in one server list that belong to the segment and have "active" equal to
	 * "1". A null category counts every active record, which is what the toll-station badge needs;
	 * for example, three active accident events on a segment give 3.
	 */
	private static int stored(String list, String segment, String category) {
		int n = 0;
		for (Map<String, Object> e : Store.list(list))
			if (segment.equals(e.get("ROAD_SEGMENT_ID")) && "1".equals(e.get("active"))
					&& (category == null || category.equals(e.get("category"))))
				n++;
		return n;
	}

	/**
	 * A count of zero hides the icon and leaves the number empty; any other count shows the icon
	 * and the number as text, so two stored records read "2".
	 */
	private static void assertBadge(View row, int image, int count, int stored) {
		assertEquals(stored == 0 ? View.GONE : View.VISIBLE, row.findViewById(image).getVisibility());
		assertEquals(stored == 0 ? "" : String.valueOf(stored), text(row.findViewById(count)));
	}

	@Test
	public void quickFactsListEverySegmentWithItsCountsAndOpenItsDiagram() {
		HighwayQuickfactsNew facts = openFromGrid(main, "高速快览");
		PullToRefreshListView list = (PullToRefreshListView) facts.findViewById(R.id.listViewHighWayQuickfacktsNew);
		List<Map<String, Object>> segments = Store.list("road_segment");
		// The segments come from the server's own list, so the screen must show all of them in the
		// same order for the index-based checks below to line up.
		waitFor(() -> count(list) == segments.size());
		for (int i = 0; i < segments.size(); i++) {
			String id = (String) segments.get(i).get("RoadSegmentID");
			View row = row(list, i);
			assertEquals(segments.get(i).get("RoadSegmentName"), text(row.findViewById(R.id.itemAllHighWayName)));
			assertBadge(row, R.id.itemAllHighWayImgAccident, R.id.itemAllHighWayCountAccident,
					stored("event", id, "accident"));
			assertBadge(row, R.id.itemAllHighWayImgConstruction, R.id.itemAllHighWayCountConstruction,
					stored("event", id, "maintenance"));
			assertBadge(row, R.id.itemAllHighWayImgStation, R.id.itemAllHighWayCountStation,
					stored("toll_station_status", id, null));
		}

		// Row 1 is tapped, and the diagram Intent must carry that segment's id and name under
		// "road_id" and "name".
		tapRow(list, 1);
		Intent diagram = shadowOf(facts).getNextStartedActivity();
		assertEquals(RoadImg.class.getName(), diagram.getComponent().getClassName());
		assertEquals(segments.get(1).get("RoadSegmentID"), diagram.getStringExtra("road_id"));
		assertEquals(segments.get(1).get("RoadSegmentName"), diagram.getStringExtra("name"));
		// Waiting for worker threads keeps background loads from this test from running into the
		// next one.
		waitForWorkersToEnd();
	}

	@Test
	public void policiesAndChargesPageReloadAndOpenTheirArticles() {
		TravelGuideActivity guide = openFromGrid(main, "政策法规");
		PullToRefreshListView policies = (PullToRefreshListView) guide.findViewById(R.id.listViewPoliciesRegulation);
		PullToRefreshListView charges = (PullToRefreshListView) guide
				.findViewById(R.id.listViewTransportationChargesStandard);
		// a page holds ten rows; more exist, so nothing says all are loaded
		waitFor(() -> count(policies) == 10 && count(charges) == 10);
		// No toast yet, because both first pages came back full.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("中华人民共和国公路法（节选）", rowText(policies, 0, R.id.itemPoliciesRegulationTitle));
		assertEquals("2024-05-10", rowText(policies, 0, R.id.itemPoliciesRegulationTime));

		// pulling up asks for the rows after the ten shown: the last two of twelve
		pull(policies, true);
		waitFor(() -> count(policies) == 12 && !policies.isRefreshing());
		// Row 10 is the first appended row, and the all-loaded toast comes with this short page of
		// two.
		assertEquals("机动车驾驶人高速公路安全驾驶指引", rowText(policies, 10, R.id.itemPoliciesRegulationTitle));
		assertEquals("数据已全部加载完毕！", ShadowToast.getTextOfLatestToast());
		// pulling down reloads from the first row every row shown
		pull(policies, false);
		// Up to 100 steps of 10 ms wait for the rows to clear, which shows the reload emptied the
		// list before its reply arrived.
		for (int i = 0; i < 100 && count(policies) != 0; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		relayout(policies); // emptied, the list lays out before the reply comes
		// After the reload the count is 12 again, not 10, and rows 0 and 11 keep the order they
		// had before the pull.
		waitFor(() -> count(policies) == 12 && !policies.isRefreshing());
		assertEquals("中华人民共和国公路法（节选）", rowText(policies, 0, R.id.itemPoliciesRegulationTitle));
		assertEquals("高速公路服务区服务规范", rowText(policies, 11, R.id.itemPoliciesRegulationTitle));

		// The second button moves the ViewPager to page 1 and shows its cursor; the charges list
		// was already loaded when the screen was created.
		guide.findViewById(R.id.btnTravelGuideStandard2).performClick();
		assertEquals(1, ((ViewPager) guide.findViewById(R.id.travelGuideViewPager)).getCurrentItem());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.cursor2).getVisibility());
		assertEquals("河北省高速公路客车收费标准", rowText(charges, 0, R.id.tvTitle));
		tapRow(charges, 0);
		TravelGuideArticle article = start(shadowOf(guide).getNextStartedActivity());
		TextView body = (TextView) article.findViewById(R.id.textTravelGuideArticleContent);
		// The article body is filled after a download, so the test waits on its text. The first
		// ImageSpan's drawable must then be a BitmapDrawable, which shows the image in the text
		// was fetched.
		waitFor(() -> body.getText().toString().contains("每车公里0.45元"));
		assertEquals("河北省高速公路客车收费标准", text(article, R.id.title_text));
		ImageSpan[] images = ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class);
		assertEquals("http://203.0.113.10:8001/gsapp/article_img/fee.png", images[0].getSource());
		assertTrue(images[0].getDrawable() instanceof BitmapDrawable);

		// the policies screen alone shows the same first page
		PoliciesRegulationsActivity alone = Robolectric.buildActivity(PoliciesRegulationsActivity.class).setup().get();
		PullToRefreshListView same = (PullToRefreshListView) alone.findViewById(R.id.listViewPoliciesRegulation);
		waitFor(() -> count(same) == 10);
		// Row 9, the last row of the first page, matches on both screens.
		assertEquals(rowText(policies, 9, R.id.itemPoliciesRegulationTitle),
				rowText(same, 9, R.id.itemPoliciesRegulationTitle));
	}

	@Test
	public void travelTipsListAndOpenTheirArticles() {
		TravelGuideCommonActivity tips = openFromGrid(main, "出行常识");
		PullToRefreshListView list = (PullToRefreshListView) tips.findViewById(R.id.listViewTravelCommon);
		waitFor(() -> count(list) == 10);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("出行常识", text(tips, R.id.title_text));
		assertEquals("高速公路遇到团雾怎么办", rowText(list, 0, R.id.tvTitle));
		tapRow(list, 1);
		TravelGuideArticle article = start(shadowOf(tips).getNextStartedActivity());
		// Both the title and the body are awaited, because the article's text loads after the
		// activity starts.
		waitFor(() -> "车辆在高速公路上发生故障如何处置".equals(text(article, R.id.title_text)));
		waitFor(() -> text(article, R.id.textTravelGuideArticleContent).contains("拨打96122求援"));
	}

	@Test
	public void highwayTravelPagesTheAssetAndOpensAnEntry() {
		HighwayTravel travel = openFromGrid(main, "旅游指南");
		PullToRefreshListView scenic = (PullToRefreshListView) travel.findViewById(R.id.listViewHighWayTravelScenic);
		PullToRefreshListView hotels = (PullToRefreshListView) travel.findViewById(R.id.listViewHighWayTravelHotel);
		// These lists page five rows at a time: 5, then 10, then 12 with the all-loaded toast, so
		// the third page holds only the last two rows.
		waitFor(() -> count(scenic) == 5 && count(hotels) == 5);
		assertEquals("西柏坡纪念馆", rowText(scenic, 0, R.id.scenci_name));
		pull(scenic, true);
		waitFor(() -> count(scenic) == 10);
		pull(scenic, true);
		waitFor(() -> count(scenic) == 12);
		assertEquals("数据已全部加载完毕！", ShadowToast.getTextOfLatestToast());
		assertEquals("广府古城", rowText(scenic, 11, R.id.scenci_name));

		// The second tab shows the hotel list and hides the scenic list. Row 1 of the hotels opens
		// details whose title, city, text and image come from that entry.
		travel.findViewById(R.id.LayoutHighWayTravel2).performClick();
		assertEquals(View.VISIBLE, hotels.getVisibility());
		assertEquals(View.GONE, scenic.getVisibility());
		tapRow(hotels, 1);
		HighwayTravelDetails details = start(shadowOf(travel).getNextStartedActivity());
		assertEquals("河北会堂酒店", text(details, R.id.title_text));
		assertEquals("石家庄市", text(details, R.id.textViewHighwayTravelDetaislCity));
		assertEquals("园林式商务酒店，设有会议中心和中餐厅。", text(details, R.id.textViewHighwayTravelDetaislContent));
		ImageView image = (ImageView) details.findViewById(R.id.imageViewHighwayTravelDetails);
		// The image arrives after loading, so it is awaited rather than checked at once.
		waitFor(() -> image.getDrawable() != null);
	}

	@Test
	public void highwayTravelSearchFiltersTheTabShownAndTheWeatherTabShowsACity() {
		HighwayTravel travel = openFromGrid(main, "旅游指南");
		PullToRefreshListView scenic = (PullToRefreshListView) travel.findViewById(R.id.listViewHighWayTravelScenic);
		waitFor(() -> count(scenic) == 5);
		EditText box = (EditText) travel.findViewById(R.id.editTextHighWayTravel);
		// Typing shows the clear icon. The search replaces the list with the two matches and sets
		// the pull mode to DISABLED.
		box.setText("秦皇岛");
		assertEquals(View.VISIBLE, travel.findViewById(R.id.ivDeleteText).getVisibility());
		travel.findViewById(R.id.btnHighWayTravelSearch).performClick();
		// The list is laid out again so that the new rows can be read.
		relayout(scenic);
		waitFor(() -> count(scenic) == 2);
		assertEquals("山海关", rowText(scenic, 0, R.id.scenci_name));
		assertEquals("北戴河", rowText(scenic, 1, R.id.scenci_name));
		assertEquals(PullToRefreshBase.Mode.DISABLED, scenic.getMode());

		box.setText("内蒙古");
		travel.findViewById(R.id.btnHighWayTravelSearch).performClick();
		// A search with no match shows a toast. Clearing the box and searching again brings back
		// the first five rows and mode BOTH.
		waitFor(() -> "未找到您查询的内容，请重新搜索！".equals(ShadowToast.getTextOfLatestToast()));
		travel.findViewById(R.id.ivDeleteText).performClick();
		travel.findViewById(R.id.btnHighWayTravelSearch).performClick();
		waitFor(() -> count(scenic) == 5);
		assertEquals(PullToRefreshBase.Mode.BOTH, scenic.getMode());

		// The third tab shows the weather WebView, loaded as data with an lbs-weather tag holding
		// MApplication.USER_CITY. A later search puts the typed city into that tag.
		travel.findViewById(R.id.LayoutHighWayTravel3).performClick();
		WebView weather = (WebView) travel.findViewById(R.id.webViewHighWayTravel);
		assertEquals(View.VISIBLE, weather.getVisibility());
		assertEquals("http://api.map.baidu.com", shadowOf(weather).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(weather).getLastLoadDataWithBaseURL().data
				.contains("<lbs-weather city='" + MApplication.USER_CITY + "' >"));
		box.setText("保定市");
		travel.findViewById(R.id.btnHighWayTravelSearch).performClick();
		assertTrue(shadowOf(weather).getLastLoadDataWithBaseURL().data.contains("<lbs-weather city='保定市' >"));
	}

	@Test
	public void etcListsItsPointsDialsAndOpensTheQueryAndPortalPages() {
		HighWayServiceETC etc = openFromGrid(main, "ETC");
		ListView list = (ListView) etc.findViewById(R.id.listViewETC);
		// The list shows every entry of ETC.getInstance().getList(), and row 0's call button dials
		// the number shown in that row's phone field.
		assertEquals(ETC.getInstance().getList().size(), list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("省客服中心", text(row.findViewById(R.id.itemETCName)));
		assertEquals("石家庄东开发区长江大道26号", text(row.findViewById(R.id.itemETCAddress)));
		row.findViewById(R.id.itemETCCall).performClick();
		Intent dial = shadowOf(etc).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + text(row.findViewById(R.id.itemETCPhone)), dial.getData().toString());

		// The right button starts ETCWebViewActivity, which loads the portal page.
		etc.findViewById(R.id.btn_Right).performClick();
		ETCWebViewActivity portal = start(shadowOf(etc).getNextStartedActivity());
		assertEquals("http://www.etc-portal.example/index.shtml",
				shadowOf((WebView) portal.findViewById(R.id.etc_webview)).getLastLoadedUrl());

		// The left button both finishes this screen and starts ETCQueryActivity. That screen's
		// back button in turn finishes it and starts HighWayServiceETC again, so going back is a
		// new start rather than a return.
		etc.findViewById(R.id.btn_Left).performClick();
		assertTrue(etc.isFinishing());
		ETCQueryActivity query = start(shadowOf(etc).getNextStartedActivity());
		assertEquals("ETC服务", text(query, R.id.title_text));
		assertEquals("http://203.0.113.10/JIWSS/index.shtml",
				shadowOf((WebView) query.findViewById(R.id.webview1)).getLastLoadedUrl());
		query.findViewById(R.id.left_btn).performClick();
		assertTrue(query.isFinishing());
		assertEquals(HighWayServiceETC.class.getName(),
				shadowOf(query).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void weatherScannerAndRoadListScreensOpen() {
		WeatherWebviewActivity weather = Robolectric.buildActivity(WeatherWebviewActivity.class).setup().get();
		assertEquals("http://203.0.113.10:8088/",
				shadowOf((WebView) weather.findViewById(R.id.weather_webview)).getLastLoadedUrl());
		// ScannerActivity is only built, so this checks just that its setup completes without
		// throwing.
		Robolectric.buildActivity(ScannerActivity.class).setup().get();

		RoadAndListActivity roads = Robolectric.buildActivity(RoadAndListActivity.class).setup().get();
		assertEquals(View.VISIBLE, roads.findViewById(R.id.view_road).getVisibility());
		// The two titles switch between the road view and the list view, and exactly one of the
		// two is visible after each click.
		roads.findViewById(R.id.title_road_list).performClick();
		assertEquals(View.GONE, roads.findViewById(R.id.view_road).getVisibility());
		assertEquals(View.VISIBLE, roads.findViewById(R.id.view_roadlist).getVisibility());
		roads.findViewById(R.id.title_road).performClick();
		assertEquals(View.VISIBLE, roads.findViewById(R.id.view_road).getVisibility());
		assertEquals(View.GONE, roads.findViewById(R.id.view_roadlist).getVisibility());
	}
}
