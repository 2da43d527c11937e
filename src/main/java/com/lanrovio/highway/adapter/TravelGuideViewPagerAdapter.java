/*
 * Adds nothing to TrafficInformationViewPagerAdapter; pages are added and removed exactly as
 * there.
 */
package com.lanrovio.highway.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages of the policies screen: one list view per page, in list order, as
 * TrafficInformationViewPagerAdapter shows them.
 */
public class TravelGuideViewPagerAdapter extends TrafficInformationViewPagerAdapter {

	public TravelGuideViewPagerAdapter(List<View> views) {
		super(views);
	}
}
