/*
 * Lists offline map entries of three kinds, chosen by the bean's type: 0 is an ordinary city row,
 * 1 a province header, 2 a highlighted city row. getView resolves the ViewHolder, then hands the
 * bean to one refresh method per kind. Both city kinds share refreshDownloadable for size, state
 * and the visibility of those views. The holder keeps its own row's root view so the refresh
 * methods can recolor the background from the holder alone.
 */
package com.lanrovio.highway.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovio.highway.R;
import com.lanrovio.highway.bean.OffineCityBean;

import java.text.DecimalFormat;
import java.util.List;

public class OffineMapAdapter extends BaseAdapter {

	private Context context;
	private List<OffineCityBean> list;

	public OffineMapAdapter(Context context, List<OffineCityBean> list) {
		this.context = context;
		this.list = list;
	}

	private static class ViewHolder {
		TextView itemOffineMapCityName, itemOffineMapCityState, itemOffineMapCityDataSize;
		ImageView itemOffineMapCityImg;
		/**
		 * The row's root view, stored so refresh methods can change its background color.
		 */
		View convertView;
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
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_offine_map, null);
			viewHolder = new ViewHolder();
			viewHolder.convertView = convertView;
			viewHolder.itemOffineMapCityName = (TextView) convertView.findViewById(R.id.itemOffineMapCityName);
			viewHolder.itemOffineMapCityState = (TextView) convertView.findViewById(R.id.itemOffineMapCityState);
			viewHolder.itemOffineMapCityDataSize = (TextView) convertView.findViewById(R.id.itemOffineMapCityDataSize);
			viewHolder.itemOffineMapCityImg = (ImageView) convertView.findViewById(R.id.itemOffineMapCityImg);
			convertView.setTag(viewHolder);
		} else viewHolder = (ViewHolder) convertView.getTag();

		OffineCityBean city = list.get(position);

		// A type other than 0, 1 or 2 matches no case, and the row keeps whatever a recycled view
		// last showed.
		switch (city.getType()) {
			case 0:
				refreshCity(city, viewHolder);
			break;
			case 1:
				refreshProvince(city, viewHolder);
			break;
			case 2:
				refreshSelfCity(city, viewHolder);
			break;
		}

		return convertView;
	}

	/**
	 * Uses the same gray background and white name as a province row, but still shows size and
	 * download state.
	 */
	private void refreshSelfCity(OffineCityBean city, ViewHolder viewHolder) {
		viewHolder.convertView.setBackgroundColor(Color.parseColor("#bbbbbb"));
		viewHolder.itemOffineMapCityName.setText(city.getCityName());
		viewHolder.itemOffineMapCityName.setTextColor(Color.WHITE);
		refreshDownloadable(city, viewHolder);
	}

	/**
	 * Province rows act as headers: only the name is shown, and the state, size and image views
	 * are hidden.
	 */
	private void refreshProvince(OffineCityBean city, ViewHolder viewHolder) {
		viewHolder.convertView.setBackgroundColor(Color.parseColor("#bbbbbb"));
		viewHolder.itemOffineMapCityName.setText(city.getCityName());
		viewHolder.itemOffineMapCityName.setTextColor(Color.WHITE);
		viewHolder.itemOffineMapCityState.setVisibility(View.GONE);
		viewHolder.itemOffineMapCityDataSize.setVisibility(View.GONE);
		viewHolder.itemOffineMapCityImg.setVisibility(View.GONE);
	}

	/**
	 * The background is reset to transparent because a recycled view may carry a header's gray
	 * background; the name text itself is set in refreshDownloadable.
	 */
	private void refreshCity(OffineCityBean city, ViewHolder viewHolder) {
		viewHolder.convertView.setBackgroundColor(Color.TRANSPARENT);
		viewHolder.itemOffineMapCityName.setTextColor(Color.BLACK);
		refreshDownloadable(city, viewHolder);
	}

	private void refreshDownloadable(OffineCityBean city, ViewHolder viewHolder) {
		// These views are made visible again because a recycled view may come from a province row,
		// which hid them.
		viewHolder.itemOffineMapCityState.setVisibility(View.VISIBLE);
		viewHolder.itemOffineMapCityDataSize.setVisibility(View.VISIBLE);
		viewHolder.itemOffineMapCityImg.setVisibility(View.VISIBLE);

		// Converts bytes to megabytes with two decimals; 1,572,864 gives "1.50M".
		double dataSize = city.getDataSize() / 1024.0 / 1024.0;
		DecimalFormat df = new DecimalFormat("#.00");
		viewHolder.itemOffineMapCityName.setText(city.getCityName());
		viewHolder.itemOffineMapCityDataSize.setText(df.format(dataSize) + "M");

		// Same flag mapping as the flat list, except that flag 1 shows no progress percentage.
		switch (city.getFlag()) {
		case -1:
			viewHolder.itemOffineMapCityState.setText("");
			break;
		case 0:
			viewHolder.itemOffineMapCityState.setText("等待下载");
			viewHolder.itemOffineMapCityState.setTextColor(context.getResources().getColor(R.color.blue));
			break;
		case 1:
			viewHolder.itemOffineMapCityState.setText("正在下载");
			viewHolder.itemOffineMapCityState.setTextColor(context.getResources().getColor(R.color.blue));
			break;
		case 2:
			viewHolder.itemOffineMapCityState.setText("已下载");
			viewHolder.itemOffineMapCityState.setTextColor(context.getResources().getColor(R.color.black));
			break;
		}
	}




}
