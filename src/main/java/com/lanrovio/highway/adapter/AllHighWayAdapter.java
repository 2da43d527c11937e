/*
 * Binds a list of HighWayBean rows to item views, and reuses inflated rows through a ViewHolder
 * kept in the view tag. Each row shows an icon loaded by Universal Image Loader, a title, and up
 * to six event counters: accident, construction, toll station, congestion, fenliu and warn. Each
 * counter arrives as a string, and the value "0" hides both its icon and its number. A running
 * tally of the non-zero kinds hides the later kinds once three are already present, so at most
 * three counters are visible, and earlier kinds win.
 */
package com.lanrovio.highway.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovio.highway.R;
import com.lanrovio.highway.bean.HighWayBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AllHighWayAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Kept by reference, so getCount and getView see the caller's current contents after
	 * notifyDataSetChanged.
	 */
	private List<HighWayBean> list;

	public AllHighWayAdapter(Activity activity, List<HighWayBean> list) {
		super();
		this.activity = activity;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// With a null parent, the layout_ attributes on the item layout's root are not applied
			// at inflation.
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_all_highway, null);
			holder = new ViewHolder();
			holder.itemAllHighWayIcon = (ImageView) convertView
					.findViewById(R.id.itemAllHighWayIcon);
			holder.itemAllHighWayImgAccident = (ImageView) convertView
					.findViewById(R.id.itemAllHighWayImgAccident);
			holder.itemAllHighWayImgCongestion = (ImageView) convertView
					.findViewById(R.id.itemAllHighWayImgCongestion);
			holder.itemAllHighWayImgConstruction = (ImageView) convertView
					.findViewById(R.id.itemAllHighWayImgConstruction);
			holder.itemAllHighWayImgStation = (ImageView) convertView
					.findViewById(R.id.itemAllHighWayImgStation);
			holder.itemAllHighWayImgFenliu = (ImageView) convertView
					.findViewById(R.id.itemAllHighWayImgFenliu);
			holder.itemAllHighWayImgWarn = (ImageView) convertView
					.findViewById(R.id.itemAllHighWayImgWarn);

			holder.itemAllHighWayName = (TextView) convertView
					.findViewById(R.id.itemAllHighWayName);
			holder.itemAllHighWayCountAccident = (TextView) convertView
					.findViewById(R.id.itemAllHighWayCountAccident);
			holder.itemAllHighWayCountConstruction = (TextView) convertView
					.findViewById(R.id.itemAllHighWayCountConstruction);
			holder.itemAllHighWayCountCongestion = (TextView) convertView
					.findViewById(R.id.itemAllHighWayCountCongestion);
			holder.itemAllHighWayCountStation = (TextView) convertView
					.findViewById(R.id.itemAllHighWayCountStation);
			holder.itemAllHighWayCountFenliu = (TextView) convertView
					.findViewById(R.id.itemAllHighWayCountFenliu);
			holder.itemAllHighWayCountWarn = (TextView) convertView
					.findViewById(R.id.itemAllHighWayCountWarn);
			// Looking up all fourteen views once per inflated row and storing them in the tag
			// avoids repeated findViewById calls when the row is recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The load runs asynchronously into the icon view; a recycled row gets its icon target
		// reassigned to the new URL.
		ImageLoader.getInstance().displayImage(list.get(position).getimgUrl(),
				holder.itemAllHighWayIcon);
		holder.itemAllHighWayName.setText(list.get(position).gettitle());
		// This is an exact string comparison with "0", so any other value, such as "00" or "",
		// counts as present.
		if (!list.get(position).gettraffic_accident().equals("0")) {
			holder.itemAllHighWayImgAccident.setVisibility(View.VISIBLE);
			holder.itemAllHighWayCountAccident.setVisibility(View.VISIBLE);
			holder.itemAllHighWayCountAccident.setText(list.get(position)
					.gettraffic_accident());
		} else {
			holder.itemAllHighWayImgAccident.setVisibility(View.GONE);
			holder.itemAllHighWayCountAccident.setVisibility(View.GONE);
			// The text is cleared so a recycled row does not keep an earlier row's count.
			holder.itemAllHighWayCountAccident.setText("");
		}
		if (!list.get(position).getconstruction().equals("0")) {
			holder.itemAllHighWayImgConstruction.setVisibility(View.VISIBLE);
			holder.itemAllHighWayCountConstruction.setVisibility(View.VISIBLE);
			holder.itemAllHighWayCountConstruction.setText(list.get(position)
					.getconstruction());
		} else {
			holder.itemAllHighWayImgConstruction.setVisibility(View.GONE);
			holder.itemAllHighWayCountConstruction.setVisibility(View.GONE);
			holder.itemAllHighWayCountConstruction.setText("");
		}

		if (!list.get(position).getstation().equals("0")) {
			holder.itemAllHighWayImgStation.setVisibility(View.VISIBLE);
			holder.itemAllHighWayCountStation.setVisibility(View.VISIBLE);
			holder.itemAllHighWayCountStation.setText(list.get(position)
					.getstation() + "");
		} else {
			holder.itemAllHighWayImgStation.setVisibility(View.GONE);
			holder.itemAllHighWayCountStation.setVisibility(View.GONE);
			holder.itemAllHighWayCountStation.setText("");
		}
		if (!list.get(position).getcongestion().equals("0")) { // 有拥堵
			// Congestion is hidden only when accident, construction and station are all shown,
			// because that already fills three slots.
			if (!list.get(position).gettraffic_accident().equals("0")
					&& !list.get(position).getconstruction().equals("0")
					&& !list.get(position).getstation().equals("0")) {
				holder.itemAllHighWayImgCongestion.setVisibility(View.GONE);
				holder.itemAllHighWayCountCongestion.setVisibility(View.GONE);
				holder.itemAllHighWayCountCongestion.setText("");
			} else {
				holder.itemAllHighWayImgCongestion.setVisibility(View.VISIBLE);
				holder.itemAllHighWayCountCongestion.setVisibility(View.VISIBLE);
				holder.itemAllHighWayCountCongestion.setText(list.get(position)
						.getcongestion() + "");
			}
		} else { // 没有拥堵
			holder.itemAllHighWayImgCongestion.setVisibility(View.GONE);
			holder.itemAllHighWayCountCongestion.setVisibility(View.GONE);
			holder.itemAllHighWayCountCongestion.setText("");

		}
		// Tallies the non-zero kinds among the first four. Congestion is counted even when hidden,
		// but it is hidden only when the tally is already three.
		int count = 0;
		// 是否有事故
		if (!list.get(position).gettraffic_accident().equals("0")) {
			count++;
		}
		// 是否施工
		if (!list.get(position).getconstruction().equals("0")) {
			count++;
		}
		// 是否收费站
		if (!list.get(position).getstation().equals("0")) {
			count++;
		}
		// 有无拥堵
		if (!list.get(position).getcongestion().equals("0")) {
			count++;
		}

		if (!list.get(position).getFenliu().equals("0")) { // 有分流
			// Example: accident "2", construction "1", station "0", congestion "4" gives count 3,
			// so fenliu is hidden even if non-zero. With only accident non-zero, count is 1 and
			// fenliu shows.
			if (count >= 3) {
				holder.itemAllHighWayImgFenliu.setVisibility(View.GONE);
				holder.itemAllHighWayCountFenliu.setVisibility(View.GONE);
				holder.itemAllHighWayCountFenliu.setText("");
			} else {
				holder.itemAllHighWayImgFenliu.setVisibility(View.VISIBLE);
				holder.itemAllHighWayCountFenliu.setVisibility(View.VISIBLE);
				holder.itemAllHighWayCountFenliu.setText(list.get(position)
						.getFenliu() + "");
			}
		} else {
			holder.itemAllHighWayImgFenliu.setVisibility(View.GONE);
			holder.itemAllHighWayCountFenliu.setVisibility(View.GONE);
			holder.itemAllHighWayCountFenliu.setText("");

		}
		// Fenliu is added only after its own decision, so the warn check sees the tally across
		// five kinds.
		if (!list.get(position).getFenliu().equals("0")) {
			count++;
		}

		if (!list.get(position).getWarn().equals("0")) { // 有预警
			// Example: accident "1", station "0", construction "0", congestion "0", fenliu "3"
			// gives count 2, so warn still shows, making three visible counters in total.
			if (count >= 3) {
				holder.itemAllHighWayImgWarn.setVisibility(View.GONE);
				holder.itemAllHighWayCountWarn.setVisibility(View.GONE);
				holder.itemAllHighWayCountWarn.setText("");
			} else {
				holder.itemAllHighWayImgWarn.setVisibility(View.VISIBLE);
				holder.itemAllHighWayCountWarn.setVisibility(View.VISIBLE);
				holder.itemAllHighWayCountWarn.setText(list.get(position)
						.getWarn() + "");
			}
		} else {
			holder.itemAllHighWayImgWarn.setVisibility(View.GONE);
			holder.itemAllHighWayCountWarn.setVisibility(View.GONE);
			holder.itemAllHighWayCountWarn.setText("");
		}

		return convertView;
	}

	/**
	 * Holds the views of one inflated row, so rebinding touches fields instead of searching the
	 * view tree.
	 */
	private static class ViewHolder {
		private TextView itemAllHighWayName;
		private ImageView itemAllHighWayIcon;
		private TextView itemAllHighWayCountAccident;
		private TextView itemAllHighWayCountConstruction;
		private TextView itemAllHighWayCountCongestion;
		private TextView itemAllHighWayCountStation;
		private TextView itemAllHighWayCountFenliu;
		private TextView itemAllHighWayCountWarn;
		private ImageView itemAllHighWayImgAccident;
		private ImageView itemAllHighWayImgConstruction;
		private ImageView itemAllHighWayImgCongestion;
		private ImageView itemAllHighWayImgStation;
		private ImageView itemAllHighWayImgFenliu;
		private ImageView itemAllHighWayImgWarn;

	}
}
