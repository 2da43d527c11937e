/*
 * Binds article maps to rows showing MSG_Title and MSG_Time, with the row layout and its two text
 * view ids chosen by the constructor. The public constructor uses the policies layout. Subclasses
 * pass their own layout and ids through the protected constructor, and getView uses whatever was
 * stored.
 */
package com.lanrovio.highway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrovio.highway.R;

import java.util.HashMap;
import java.util.List;

/**
 * Article list of the policies and regulations category (Gsfw_Zcfg). Each row shows MSG_Title and MSG_Time; getItem returns the row's map, whose MSG_ID opens
 * the article.
 */
public class PoliciesRegulationAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, String>> list;
	/**
	 * Row layout and the ids of its title and time views; both ids must belong to that layout, or
	 * findViewById returns null for them.
	 */
	private int layout, titleId, timeId;

	public PoliciesRegulationAdapter(Context context, List<HashMap<String, String>> list) {
		this(context, list, R.layout.item_policies_regulation, R.id.itemPoliciesRegulationTitle, R.id.itemPoliciesRegulationTime);
	}

	/** The same rows in another row layout, as the other article lists show them. */
	protected PoliciesRegulationAdapter(Context context, List<HashMap<String, String>> list, int layout, int titleId, int timeId) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.titleId = titleId;
		this.timeId = timeId;
	}

	private static class ViewHolder {
		TextView title, time;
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
			// Inflates the stored layout with a null root, so its root layout params are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(layout, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(titleId);
			holder.time = (TextView) convertView.findViewById(timeId);
			convertView.setTag(holder);
		} else holder = (ViewHolder) convertView.getTag();

		// A missing key shows as empty text, since map.get returns null and setText shows null as
		// empty.
		HashMap<String, String> map = list.get(position);
		holder.title.setText(map.get("MSG_Title"));
		holder.time.setText(map.get("MSG_Time"));
		return convertView;
	}
}
