/*
 * Passes item_travel_common and its tvTitle and tvTime ids to PoliciesRegulationAdapter, which
 * binds each article's title and time.
 */
package com.lanrovio.highway.adapter;

import android.content.Context;

import com.lanrovio.highway.R;

import java.util.HashMap;
import java.util.List;

/**
 * Article list of the travel tips category (Gsfw_Cxcs): the rows of PoliciesRegulationAdapter in the
 * row layout item_travel_common.
 */
public class TravelCommonAdapter extends PoliciesRegulationAdapter {

	public TravelCommonAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.item_travel_common, R.id.tvTitle, R.id.tvTime);
	}
}
