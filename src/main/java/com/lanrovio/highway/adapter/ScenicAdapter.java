/*
 * Binds travel-guide maps to rows with a picture and three texts. The key for the name text is
 * fixed per instance, SpotName by default. The picture is loaded through the shared ImageLoader
 * that MApplication initialises.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Scenic spots of the travel guide. Each row shows the picture from ImagePath, the SpotName, City and Desc; getItem returns the
 * row's map.
 */
public class ScenicAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, String>> list;
	/**
	 * Key of the name value in each map; HotelAdapter passes HotelName.
	 */
	private String nameKey;

	public ScenicAdapter(Context context, List<HashMap<String, String>> list) {
		this(context, list, "SpotName");
	}

	/** The same rows for entries whose name is under another key. */
	protected ScenicAdapter(Context context, List<HashMap<String, String>> list, String nameKey) {
		this.context = context;
		this.list = list;
		this.nameKey = nameKey;
	}

	private static class ViewHolder {
		ImageView scenic_img;
		TextView scenci_name, scenic_city, scenic_details;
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
		// A null convertView means there is no row to reuse; the holder keeps the four views for
		// later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.scenic_item, null);
			holder = new ViewHolder();
			holder.scenic_img = (ImageView) convertView.findViewById(R.id.scenic_img);
			holder.scenci_name = (TextView) convertView.findViewById(R.id.scenci_name);
			holder.scenic_city = (TextView) convertView.findViewById(R.id.scenic_city);
			holder.scenic_details = (TextView) convertView.findViewById(R.id.scenic_details);
			convertView.setTag(holder);
		} else holder = (ViewHolder) convertView.getTag();

		HashMap<String, String> map = list.get(position);
		holder.scenci_name.setText(map.get(nameKey));
		holder.scenic_city.setText(map.get("City"));
		holder.scenic_details.setText(map.get("Desc"));
		// The image is requested on every bind with this row's ImagePath, so a reused row's image
		// view is pointed at the new path.
		ImageLoader.getInstance().displayImage(map.get("ImagePath"), holder.scenic_img);
		return convertView;
	}
}
