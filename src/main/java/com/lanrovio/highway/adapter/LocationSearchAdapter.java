/*
 * Shows a list of maps as single text rows, each taking the map's title value.
 */
package com.lanrovio.highway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import com.lanrovio.highway.R;

/**
 * Rows of the place-picking search: each map shows its "title" (the address found).
 */
public class LocationSearchAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;

	public LocationSearchAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused without a holder, so tv_place is looked up again on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.locationsearch, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.tv_place);
		Object text = list.get(position).get("title");
		// Values are Objects: a missing or null title shows as empty text, and anything else is
		// shown through toString.
		title.setText(text == null ? "" : text.toString());
		return convertView;
	}
}
