/*
 * Hotel rows shown exactly as scenic rows, except that the name is read from the HotelName key.
 */
package com.lanrovio.highway.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Hotels of the travel guide: the rows of ScenicAdapter, named by HotelName.
 */
public class HotelAdapter extends ScenicAdapter {

	public HotelAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, "HotelName");
	}
}
