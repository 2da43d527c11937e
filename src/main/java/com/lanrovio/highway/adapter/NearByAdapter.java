/*
 * Lists points of interest from a Baidu map search as rows showing name and address, a distance
 * field, and go-here and call actions. A tap on the whole row and a tap on go-here do the same
 * thing: they start route planning through the shared Navigation instance. The route runs from the
 * stored user location to the point's location. The call action is live only when the point has a
 * non-empty phone number.
 */
package com.lanrovio.highway.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.lanrovio.highway.MApplication;
import com.lanrovio.highway.R;
import com.lanrovio.highway.common.Navigation;

import java.util.List;

public class NearByAdapter extends BaseAdapter {

	private Context context;
	private List<PoiInfo> list;

	public NearByAdapter(Context context, List<PoiInfo> list) {
		this.context = context;
		this.list = list;
	}

	private static class ViewHolder {
		TextView nearby_item_name, nearby_item_distance, nearby_item_address,
				nearby_item_go_here, nearby_item_call;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// With no recycled row, a new one is inflated and its views are cached in a holder tag;
		// otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.nearby_item, null);
			holder = new ViewHolder();
			holder.nearby_item_name = (TextView) convertView.findViewById(R.id.nearby_item_name);
			holder.nearby_item_distance = (TextView) convertView.findViewById(R.id.nearby_item_distance);
			holder.nearby_item_address = (TextView) convertView.findViewById(R.id.nearby_item_address);
			holder.nearby_item_go_here = (TextView) convertView.findViewById(R.id.nearby_item_go_here);
			holder.nearby_item_call = (TextView) convertView.findViewById(R.id.nearby_item_call);
			convertView.setTag(holder);
		} else holder = (ViewHolder) convertView.getTag();

		holder.nearby_item_name.setText(list.get(position).name);
		// The distance field is always cleared to an empty string; nothing from the search result
		// is shown there.
		holder.nearby_item_distance.setText("");
		holder.nearby_item_address.setText(list.get(position).address);
		
		// Route planning uses MApplication.USER_LOCATION as the start, so it depends on that value
		// having been set elsewhere before the tap.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigation.getInstance().routeplanToNavi(list.get(position).name, MApplication.USER_LOCATION, list.get(position).location);
			}
		});

		// A null or empty number dims the call text and clears its listener, so a recycled row
		// cannot keep dialing the number of the point it showed before.
		if (list.get(position).phoneNum == null || list.get(position).phoneNum.equals("")) {
			holder.nearby_item_call.setTextColor(context.getResources().getColor(R.color.near_by_call_no));
			holder.nearby_item_call.setOnClickListener(null);
		} else {
			holder.nearby_item_call.setTextColor(context.getResources().getColor(R.color.near_by_call_yes));
			holder.nearby_item_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in and leaves the call
					// itself to the user.
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + list.get(position).phoneNum));
					context.startActivity(intent);
				}
			});
		}

		holder.nearby_item_go_here.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same action as tapping the row itself.
				Navigation.getInstance().routeplanToNavi(list.get(position).name, MApplication.USER_LOCATION, list.get(position).location);
			}
		});

		return convertView;
	}
}
