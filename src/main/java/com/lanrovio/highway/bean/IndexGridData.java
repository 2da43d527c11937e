/*
 * Pairs an icon resource ID, a title and an Intent for one entry; the constructor sets them once,
 * and there are no setters.
 */
package com.lanrovio.highway.bean;

import android.content.Intent;

public class IndexGridData {
	
	private int mIconResId;
	private String mTitle;
	private Intent mIntent;

	public IndexGridData(int mIconResId, String mTitle, Intent mIntent) {
		super();
		this.mIconResId = mIconResId;
		this.mTitle = mTitle;
		this.mIntent = mIntent;
	}

	public int getIconResId() {
		return mIconResId;
	}

	public String getTitle() {
		return mTitle;
	}

	public Intent getIntent() {
		return mIntent;
	}

	/**
	 * The Intent is left out of this text, so two entries with the same icon and title print
	 * alike.
	 */
	@Override
	public String toString() {
		return "IndexGridData [mIconResId=" + mIconResId + ", mTitle=" + mTitle + "]";
	}
	
}
