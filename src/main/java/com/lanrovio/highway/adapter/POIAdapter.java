/*
 * Binds Baidu PoiInfo search results to two-line rows of name and address, reusing rows through a
 * tagged holder.
 */
package com.lanrovio.highway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.lanrovio.highway.R;

import java.util.List;

/**
 * Rows of Baidu PoiInfo results showing the name and the address. getItem returns the PoiInfo;
 * the list's item click decides what a tap does.
 */
public class POIAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so changes to the caller's list show after notifyDataSetChanged.
	 */
	private List<PoiInfo> list;

	public POIAdapter(Context context, List<PoiInfo> list) {
		this.context = context;
		this.list = list;
	}

	private static class ViewHolder {
		TextView poi_item_name, poi_item_address;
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null root, so the layout params on the row's root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.poi_item, null);
			holder = new ViewHolder();
			holder.poi_item_name = (TextView) convertView.findViewById(R.id.poi_item_name);
			holder.poi_item_address = (TextView) convertView.findViewById(R.id.poi_item_address);
			convertView.setTag(holder);
		} else holder = (ViewHolder) convertView.getTag();

		// Reads the public name and address fields of PoiInfo; a null field shows as empty text.
		holder.poi_item_name.setText(list.get(position).name);
		holder.poi_item_address.setText(list.get(position).address);
		return convertView;
	}
}
