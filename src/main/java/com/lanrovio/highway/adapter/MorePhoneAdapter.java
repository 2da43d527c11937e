/*
 * Lists phone entries as rows with a name, a number and a call button, each bound from a map with
 * the keys name and number.
 */
package com.lanrovio.highway.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanrovio.highway.R;

/**
 * 高速电话列表：名称、号码、拨号按钮
 */
public class MorePhoneAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public MorePhoneAdapter(Context context, List<Map<String, String>> list) {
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
		if (convertView == null) {
			// Inflated against parent for its layout params but not attached. A reused row has no
			// holder, so its views are found again on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_more_phone, parent, false);
		}
		// Final so the listener set below dials this row's number; rebinding a reused row replaces
		// the previous listener.
		final Map<String, String> map = list.get(position);
		((TextView) convertView.findViewById(R.id.itemMorePhoneName)).setText(map.get("name"));
		((TextView) convertView.findViewById(R.id.itemMorePhoneNumber)).setText(map.get("number"));
		((Button) convertView.findViewById(R.id.itemMorePhoneCall)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and needs no call
				// permission.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + map.get("number")));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
