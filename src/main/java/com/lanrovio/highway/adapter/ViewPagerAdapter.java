/*
 * Cycles a short list of views over a pager of Integer.MAX_VALUE pages. instantiateItem picks the
 * view by position modulo the list size, detaches it from any page still holding it and tags it
 * with the new position. destroyItem removes a view only while its tag still names the page being
 * destroyed.
 */
package com.lanrovio.highway.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

/**
 * Endless banner pager: the count is very large and page n shows view n % size, so the pager
 * can start far from 0 and be swiped either way. The same few views are moved between pages.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<View> views;

	public ViewPagerAdapter(Context context, List<View> views) {
		this.context = context;
		this.views = views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With three views, page 1000 shows view 1000 % 3 = 1; an empty list throws
		// ArithmeticException here.
		View view = views.get(position % views.size());
		// A view still held by an older page is taken over by this one.
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view);
		// The tag records which page owns the view now, and destroyItem compares against it.
		view.setTag(position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A view that a newer page has taken over stays with that page.
		if (Integer.valueOf(position).equals(((View) object).getTag())) {
			container.removeView((View) object);
		}
	}
}
