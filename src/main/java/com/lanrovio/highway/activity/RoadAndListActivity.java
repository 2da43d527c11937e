/*
 * Two-view switcher where each title view id maps to a content view id, and clicking a title shows
 * its content view and hides the other. onCreate attaches the shared listener to every title and
 * fills mViews in map order. It then calls the listener once with the first key's view to pick the
 * initial content.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;

import com.lanrovio.highway.R;

public class RoadAndListActivity extends Activity {
	private final static String TAG = RoadAndListActivity.class
			.getCanonicalName();

	/**
	 * SparseIntArray keeps its keys sorted ascending, so keyAt(0) is the smaller resource id and
	 * not necessarily title_road.
	 */
	private SparseIntArray mTitleViewIdsMap = new SparseIntArray() {
		{
			put(R.id.title_road, R.id.view_road);
			put(R.id.title_road_list, R.id.view_roadlist);
		}
	};

	/**
	 * Sized from the map when the field is initialised, so the array has one slot per pair, two
	 * here.
	 */
	private View[] mViews = new View[mTitleViewIdsMap.size()];

	private View.OnClickListener mTitleViewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int size = mViews.length;
			// Only mapped titles get this listener, so the lookup always finds a content id. An
			// unknown id would give 0, match no view, and hide both.
			final int clickMapViewId = mTitleViewIdsMap.get(v.getId());
			for (int i = 0; i < size; ++i) {
				View view = mViews[i];
				view.setVisibility(clickMapViewId == view.getId() ? View.VISIBLE
						: View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.road_and_list);
		final int size = mTitleViewIdsMap.size();
		for (int i = 0; i < size; ++i) {
			View view = findViewById(mTitleViewIdsMap.keyAt(i));
			view.setOnClickListener(mTitleViewClick);
			mViews[i] = findViewById(mTitleViewIdsMap.valueAt(i));
		}
		// The content view that starts visible is decided here by key order, not by any state in
		// the layout.
		mTitleViewClick.onClick(findViewById(mTitleViewIdsMap.keyAt(0)));
	}
}
