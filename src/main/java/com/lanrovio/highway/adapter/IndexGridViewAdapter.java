/*
 * Binds a list of IndexGridData to grid cells, each with an icon resource and a title, and reuses
 * cells through a tagged ViewHolder.
 */
package com.lanrovio.highway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovio.highway.R;
import com.lanrovio.highway.bean.IndexGridData;

import java.util.List;

/**
 * Home grid: one icon and title per IndexGridData. getItem returns the IndexGridData, whose
 * intent the grid's click starts.
 */
public class IndexGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<IndexGridData> list;

	public IndexGridViewAdapter(Context context, List<IndexGridData> list) {
		this.context = context;
		this.list = list;
	}

	private static class ViewHolder {
		ImageView indexItemIcon;
		TextView indexItemTitle;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the IndexGridData itself, which a caller can cast back to reach its data.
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
			// Inflating with a null root drops the layout params declared on item_gridview's root,
			// so the grid's own sizing applies to the cell.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview, null);
			holder = new ViewHolder();
			holder.indexItemIcon = (ImageView) convertView.findViewById(R.id.indexItemIcon);
			holder.indexItemTitle = (TextView) convertView.findViewById(R.id.indexItemTitle);
			convertView.setTag(holder);
		} else holder = (ViewHolder) convertView.getTag();

		// Icon and title are set on every bind, so a reused cell never keeps an earlier item's
		// content.
		IndexGridData data = list.get(position);
		holder.indexItemIcon.setImageResource(data.getIconResId());
		holder.indexItemTitle.setText(data.getTitle());
		return convertView;
	}
}
