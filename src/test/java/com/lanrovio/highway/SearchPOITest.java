/*
 * Robolectric tests of the place-search flows, each starting StandInServer and placing the device
 * at SearchTestSupport's position. A search on SearchPOI only records the result screen's intent;
 * the test builds that screen through openNext and waits on the list's adapter until the expected
 * number of PoiInfo items arrive. Pulling up asks for the next page. The home and company rows
 * read and clear values in the userInfo preferences.
 */
package com.lanrovio.highway;

import static com.lanrovio.highway.LauncherTestSupport.*;
import static com.lanrovio.highway.SearchTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.amap.navi.demo.activity.GPSNaviActivity;
import com.baidu.mapapi.search.core.PoiInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.highway.activity.SearchPoiInBound;
import com.lanrovio.highway.activity.SearchPoiInCity;
import com.lanrovio.highway.activity.SearchPoiInCity2;
import com.lanrovio.highway.activity.SearchPoiNearBy;
import com.lanrovio.highway.activity.SelectPOI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchPOITest {

	@Before
	public void setUp() {
		StandInServer.start();
		placeDevice(LAT, LNG);
	}

	/**
	 * Sets the field and taps search; the screen this starts is only recorded, so callers then
	 * open it with openNext.
	 */
	private void search(SearchPOI searchPoi, String keyword) {
		((EditText) searchPoi.findViewById(R.id.searchpoi_edittext)).setText(keyword);
		searchPoi.findViewById(R.id.searchpoi_btn).performClick();
	}

	@Test
	public void keywordListsThePlacesOfTheCityTenAPageAndPullingUpLoadsTheNext() {
		SearchPOI searchPoi = openSearchPoi();
		search(searchPoi, "加油站");
		SearchPoiInCity inCity = openNext(searchPoi, SearchPoiInCity.class);
		PullToRefreshListView list = (PullToRefreshListView) inCity.findViewById(R.id.listViewSearchResult);
		// Pages hold ten places: the first gives 10, a pull up brings 20, and the next pull brings
		// the last five for 25, shown with the all-loaded toast.
		waitFor(() -> places(list).size() == 10);
		// The first row's name must match the first adapter place, which shows that row 0 lies
		// after any header.
		assertEquals(places(list).get(0).name, text(row(list, 0), R.id.nearby_item_name));

		pull(list, true);
		waitFor(() -> places(list).size() == 20);
		pull(list, true);
		waitFor(() -> places(list).size() == 25);
		assertEquals("数据已全部加载完毕！", ShadowToast.getTextOfLatestToast());
		for (PoiInfo place : places(list))
			assertTrue(place.name, place.name.contains("加油站"));
	}

	@Test
	public void emptyFieldUnknownKeywordAndTheTrafficOption() {
		SearchPOI searchPoi = openSearchPoi();
		// A field of only spaces counts as empty: the toast appears and no screen is started.
		search(searchPoi, "   ");
		assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(searchPoi).getNextStartedActivity());

		search(searchPoi, "月球基地");
		SearchPoiInCity inCity = openNext(searchPoi, SearchPoiInCity.class);
		// An unknown keyword still opens the in-city screen; the empty result shows as a toast and
		// an empty list.
		waitFor(() -> "未找到结果".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(places((PullToRefreshListView) inCity.findViewById(R.id.listViewSearchResult)).isEmpty());

		CheckBox traffic = (CheckBox) searchPoi.findViewById(R.id.searchpoi_checkbox);
		// Checking the traffic box shows a notice: the negative button leaves the box unchecked,
		// and the positive one keeps it checked.
		traffic.performClick();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !traffic.isChecked() && !notice.isShowing());
		traffic.performClick();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !again.isShowing());
		assertTrue(traffic.isChecked());
		search(searchPoi, "医院");
		// With the box checked, the same kind of search opens SearchPoiInCity2 instead of
		// SearchPoiInCity.
		SearchPoiInCity2 withTraffic = openNext(searchPoi, SearchPoiInCity2.class);
		PullToRefreshListView list = (PullToRefreshListView) withTraffic.findViewById(R.id.listViewSearchResult);
		waitFor(() -> places(list).size() == 10);
	}

	@Test
	public void categoryRowsListPlacesOfThatKindNearbyAndTheBoxSearchListsItsPlaces() {
		SearchPOI searchPoi = openSearchPoi();
		// A category row starts the nearby screen without a typed keyword, and every place
		// returned must name that kind.
		searchPoi.findViewById(R.id.layoutSearchPoiParking).performClick();
		SearchPoiNearBy nearBy = openNext(searchPoi, SearchPoiNearBy.class);
		PullToRefreshListView list = (PullToRefreshListView) nearBy.findViewById(R.id.listViewSearchNearBy);
		waitFor(() -> places(list).size() == 10);
		for (PoiInfo place : places(list))
			assertTrue(place.name, place.name.contains("停车场"));

		// SearchPoiInBound is built directly from content, latitude and longitude extras instead
		// of through another screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPoiInBound.class);
		intent.putExtra("content", "服务区");
		intent.putExtra("latitude", LAT);
		intent.putExtra("longitude", LNG);
		SearchPoiInBound inBound = Robolectric.buildActivity(SearchPoiInBound.class, intent).setup().get();
		PullToRefreshListView boxList = (PullToRefreshListView) inBound.findViewById(R.id.listViewSearchNearBy);
		waitFor(() -> places(boxList).size() == 10);
		assertTrue(text(row(boxList, 0), R.id.nearby_item_name).contains("服务区"));
	}

	@Test
	public void homeIsChosenBySearchShownNavigatedToAndClearedByALongPress() {
		SearchPOI searchPoi = openSearchPoi();
		assertEquals("(点击设置)", text(searchPoi.getWindow().getDecorView(), R.id.textViewSearchPoiHomeName));
		searchPoi.findViewById(R.id.layoutSearchPOIGoHome).performClick();
		// With no home saved, the home row starts SelectPOI for a result, and the test builds
		// SelectPOI from that same intent.
		Intent pick = shadowOf(searchPoi).getNextStartedActivityForResult().intent;
		SelectPOI selectPoi = Robolectric.buildActivity(SelectPOI.class, pick).setup().get();
		((EditText) selectPoi.findViewById(R.id.selectpoi_edittext)).setText("医院");
		selectPoi.findViewById(R.id.selectpoi_btn).performClick();
		PullToRefreshListView list = (PullToRefreshListView) selectPoi.findViewById(R.id.listViewSelectPoi);
		waitFor(() -> places(list).size() == 10);
		assertEquals(View.VISIBLE, list.getVisibility());
		// The third place (position 2) is kept before the tap, to compare with what SearchPOI then
		// shows and navigates to.
		PoiInfo home = places(list).get(2);
		tapRow(list, 2);
		// Tapping a place finishes SelectPOI at once.
		assertTrue(selectPoi.isFinishing());
		// No data comes back with the result, so the name SearchPOI shows afterwards cannot come
		// from the result intent.
		shadowOf(searchPoi).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals(home.name, text(searchPoi.getWindow().getDecorView(), R.id.textViewSearchPoiHomeName));

		searchPoi.findViewById(R.id.layoutSearchPOIGoHome).performClick();
		// Once a home is saved, the same tap starts GPSNaviActivity with the home's coordinates as
		// _end_lat and _end_lng.
		Intent navi = shadowOf(searchPoi).getNextStartedActivity();
		assertEquals(GPSNaviActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals(home.location.latitude, navi.getDoubleExtra("_end_lat", 0), 1e-9);
		assertEquals(home.location.longitude, navi.getDoubleExtra("_end_lng", 0), 1e-9);

		// A long press clears the saved home: the prompt returns, and homeName is stored as the
		// empty string rather than removed.
		searchPoi.findViewById(R.id.layoutSearchPOIGoHome).performLongClick();
		assertEquals("(点击设置)", text(searchPoi.getWindow().getDecorView(), R.id.textViewSearchPoiHomeName));
		SharedPreferences sp = searchPoi.getSharedPreferences("userInfo", 0);
		assertEquals("", sp.getString("homeName", null));
	}

	@Test
	public void aLongPressOnTheCompanyRowClearsTheSavedCompany() {
		// The company is saved before SearchPOI is created, so its row shows the name from the
		// start.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("companyName", "石家庄站").commit();
		SearchPOI searchPoi = openSearchPoi();
		assertEquals("石家庄站", text(searchPoi.getWindow().getDecorView(), R.id.textViewSearchPoiCompanyName));
		searchPoi.findViewById(R.id.layoutSearchPOIGoCompany).performLongClick();
		assertEquals("(点击设置)", text(searchPoi.getWindow().getDecorView(), R.id.textViewSearchPoiCompanyName));
	}
}
