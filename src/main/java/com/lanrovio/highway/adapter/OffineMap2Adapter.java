/*
 * Shows a flat list of offline map cities with name, data size in megabytes and download state.
 * Each bind reads the bean at that position afresh, so the rows reflect whatever state the beans
 * hold when the list is redrawn.
 */
package com.lanrovio.highway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrovio.highway.R;
import com.lanrovio.highway.bean.OffineCityBean;

import java.text.DecimalFormat;
import java.util.List;

public class OffineMap2Adapter extends BaseAdapter {

	private Context context;
	private List<OffineCityBean> list;

	public OffineMap2Adapter(Context context, List<OffineCityBean> list) {
		this.context = context;
		this.list = list;
	}

	private static class ViewHolder {
		TextView itemOffineMapCityName, itemOffineMapCityState, itemOffineMapCityDataSize;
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
		ViewHolder viewHolder;
		// A new row is inflated and its views cached in a holder tag only when no recycled row is
		// passed in.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_offine_map, null);
			viewHolder = new ViewHolder();
			viewHolder.itemOffineMapCityName = (TextView) convertView.findViewById(R.id.itemOffineMapCityName);
			viewHolder.itemOffineMapCityState = (TextView) convertView.findViewById(R.id.itemOffineMapCityState);
			viewHolder.itemOffineMapCityDataSize = (TextView) convertView.findViewById(R.id.itemOffineMapCityDataSize);
			convertView.setTag(viewHolder);
		} else viewHolder = (ViewHolder) convertView.getTag();
		
		// Divides bytes by 1024 twice: 5,242,880 gives 5.0, which formats as "5.00M". Under one
		// megabyte, 524,288 gives ".50M", since the "#.00" pattern requires no integer digit.
		double dataSize = list.get(position).getDataSize() / 1024.0 / 1024.0;
		DecimalFormat df = new DecimalFormat("#.00");
		viewHolder.itemOffineMapCityName.setText(list.get(position).getCityName());
		viewHolder.itemOffineMapCityDataSize.setText(df.format(dataSize) + "M");

		// The flag picks the state text. -1 gives empty text; 0 and 1 are blue, with 1 adding the
		// progress number and a percent sign; 2 is black. Any other flag leaves the state view as
		// the recycled row had it.
		switch (list.get(position).getFlag()) {
		case -1:
			viewHolder.itemOffineMapCityState.setText("");
			break;
		case 0:
			viewHolder.itemOffineMapCityState.setText("等待下载");
			viewHolder.itemOffineMapCityState.setTextColor(context.getResources().getColor(R.color.blue));
			break;
		case 1:
			viewHolder.itemOffineMapCityState.setText("正在下载" + list.get(position).getProgress() + "%");
			viewHolder.itemOffineMapCityState.setTextColor(context.getResources().getColor(R.color.blue));
			break;
		case 2:
			viewHolder.itemOffineMapCityState.setText("已下载");
			viewHolder.itemOffineMapCityState.setTextColor(context.getResources().getColor(R.color.black));
			break;
		}
		
		return convertView;
	}
}
