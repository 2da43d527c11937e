/*
 * Shows a list of strings as single text rows.
 */
package com.lanrovio.highway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrovio.highway.R;

import java.util.List;

/**
 * One text row per route step in the route-plan popup.
 */
public class PopupWindowAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public PopupWindowAdapter(Context context, List<String> list) {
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
		// A reused row keeps its inflated view and only its text is rebound; textViewPopupTextView
		// is looked up each time.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_popup, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textViewPopupTextView);
		textView.setText(list.get(position));
		return convertView;
	}
}
