/*
 * Lists points of interest from a Baidu map search, with each row showing a name and address plus
 * a navigate action and a dial action. Tapping the row or its go-here view starts navigation from
 * MApplication.USER_LOCATION to the point through the Navigation singleton. The call view is
 * active only when the point has a phone number.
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

/**
 * 城市中的兴趣点
 */
public class SearchPoiInCityAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference; every adapter method reads this list directly, and it is never copied.
	 */
	private List<PoiInfo> list;
	
	public SearchPoiInCityAdapter(Context context, List<PoiInfo> list) {
		super();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			// Inflated without a parent, so the layout_ attributes on the root of nearby_item are
			// ignored.
			convertView=LayoutInflater.from(context).inflate(R.layout.nearby_item, null);
			holder=new ViewHolder();
			holder.nearby_item_name=(TextView)convertView.findViewById(R.id.nearby_item_name);
			holder.nearby_item_distance=(TextView)convertView.findViewById(R.id.nearby_item_distance);
			holder.nearby_item_address=(TextView)convertView.findViewById(R.id.nearby_item_address);
			holder.nearby_item_go_here=(TextView)convertView.findViewById(R.id.nearby_item_go_here);
			holder.nearby_item_call=(TextView)convertView.findViewById(R.id.nearby_item_call);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.nearby_item_name.setText(list.get(position).name);
		// The distance field is always blanked, which clears any text a recycled row still held.
		holder.nearby_item_distance.setText("");
		holder.nearby_item_address.setText(list.get(position).address);
		// Listeners are created anew on each bind so that their captured position matches the
		// record this row now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Navigation.getInstance().routeplanToNavi(list.get(position).name,MApplication.USER_LOCATION,list.get(position).location);
			}
		});
		// A null number and an empty number both count as no phone.
		if(list.get(position).phoneNum!=null&&!list.get(position).phoneNum.equals("")){
			holder.nearby_item_call.setTextColor(context.getResources().getColor(R.color.near_by_call_yes));
			holder.nearby_item_call.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+list.get(position).phoneNum));
					context.startActivity(intent);
				}
			});
		}else{
			holder.nearby_item_call.setTextColor(context.getResources().getColor(R.color.near_by_call_no));
			// Clearing the listener matters for recycled rows, which would otherwise still dial
			// the previous record's number.
			holder.nearby_item_call.setOnClickListener(null);
		}
		holder.nearby_item_go_here.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does the same as the row click, so both targets navigate to the same point.
				Navigation.getInstance().routeplanToNavi(list.get(position).name,MApplication.USER_LOCATION,list.get(position).location);
			}
		});
		
		return convertView;
	}
	private static class ViewHolder{
		TextView nearby_item_name;
		TextView nearby_item_distance;
		TextView nearby_item_address;
		TextView nearby_item_go_here;
		TextView nearby_item_call;
	}

}
