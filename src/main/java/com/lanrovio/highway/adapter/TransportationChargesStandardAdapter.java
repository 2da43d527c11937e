/*
 * Passes item_transportation_charges_standard and its tvTitle and tvTime ids to
 * PoliciesRegulationAdapter, which binds MSG_Title and MSG_Time into them.
 */
package com.lanrovio.highway.adapter;

import android.content.Context;

import com.lanrovio.highway.R;

import java.util.HashMap;
import java.util.List;

/**
 * Article list of the toll charge standards category (Gsfw_Sfbz): the rows of PoliciesRegulationAdapter in the
 * row layout item_transportation_charges_standard.
 */
public class TransportationChargesStandardAdapter extends PoliciesRegulationAdapter {

	public TransportationChargesStandardAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.item_transportation_charges_standard, R.id.tvTitle, R.id.tvTime);
	}
}
