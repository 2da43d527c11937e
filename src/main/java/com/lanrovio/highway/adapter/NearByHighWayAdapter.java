/*
 * Binds highway summaries into rows, each with the road's icon and title plus at most one event
 * badge. The badge shows the count of a single event type, picked in a fixed priority: traffic
 * accidents first, then construction, then congestion. No badge shows when all three counts are
 * "0". Counts are strings compared with "0" as text, so only that exact string counts as none.
 * Every branch sets the visibility of all six badge views, because a recycled row may still show
 * the previous road's badge.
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
import com.lanrovio.highway.common.RoadIdImg;

import java.util.List;

public class NearByHighWayAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<HighWayBean> list;
	
	/**
	 * Holds the icon and title views plus an image and a count view for each of the three event
	 * types.
	 */
	private static class ViewHolder{
		ImageView itemAllHighWayIcon,itemAllHighWayImgAccident,
		itemAllHighWayImgCongestion,itemAllHighWayImgConstruction;
		TextView itemAllHighWayName,itemAllHighWayCountAccident,
			itemAllHighWayCountConstruction,itemAllHighWayCountCongestion;
	}
	
	public NearByHighWayAdapter(Activity activity,List<HighWayBean> list){
		this.activity=activity;
		this.list=list;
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
		if(convertView==null){
			convertView=LayoutInflater.from(activity).inflate(R.layout.item_all_highway, null);
			
			viewHolder=new ViewHolder();
			viewHolder.itemAllHighWayIcon=(ImageView) convertView.findViewById(R.id.itemAllHighWayIcon);
			viewHolder.itemAllHighWayImgAccident=(ImageView) convertView.findViewById(R.id.itemAllHighWayImgAccident);
			viewHolder.itemAllHighWayImgCongestion=(ImageView) convertView.findViewById(R.id.itemAllHighWayImgCongestion);
			viewHolder.itemAllHighWayImgConstruction=(ImageView) convertView.findViewById(R.id.itemAllHighWayImgConstruction);
			viewHolder.itemAllHighWayName=(TextView) convertView.findViewById(R.id.itemAllHighWayName);
			viewHolder.itemAllHighWayCountAccident=(TextView) convertView.findViewById(R.id.itemAllHighWayCountAccident);
			viewHolder.itemAllHighWayCountConstruction=(TextView) convertView.findViewById(R.id.itemAllHighWayCountConstruction);
			viewHolder.itemAllHighWayCountCongestion=(TextView) convertView.findViewById(R.id.itemAllHighWayCountCongestion);
			
			convertView.setTag(viewHolder);
		}else viewHolder=(ViewHolder) convertView.getTag();
		
		// The icon is looked up in RoadIdImg by the highway's id.
		viewHolder.itemAllHighWayIcon.setImageResource(RoadIdImg.getInstance().getRoadImg(list.get(position).getid()));
		viewHolder.itemAllHighWayName.setText(list.get(position).gettitle());
		
		// Accidents take priority even when the other counts are nonzero; for counts "2", "1" and
		// "3", only the accident badge appears, showing "2".
		if(!list.get(position).gettraffic_accident().equals("0")){
			viewHolder.itemAllHighWayImgAccident.setVisibility(View.VISIBLE);
			viewHolder.itemAllHighWayCountAccident.setVisibility(View.VISIBLE);
			viewHolder.itemAllHighWayImgConstruction.setVisibility(View.GONE);
			viewHolder.itemAllHighWayImgCongestion.setVisibility(View.GONE);
			viewHolder.itemAllHighWayCountConstruction.setVisibility(View.GONE);
			viewHolder.itemAllHighWayCountCongestion.setVisibility(View.GONE);
			viewHolder.itemAllHighWayCountAccident.setText(list.get(position).gettraffic_accident()+"");
		}else if(!list.get(position).getconstruction().equals("0")){
			viewHolder.itemAllHighWayImgConstruction.setVisibility(View.VISIBLE);
			viewHolder.itemAllHighWayCountConstruction.setVisibility(View.VISIBLE);
			viewHolder.itemAllHighWayImgAccident.setVisibility(View.GONE);
			viewHolder.itemAllHighWayImgCongestion.setVisibility(View.GONE);
			viewHolder.itemAllHighWayCountAccident.setVisibility(View.GONE);
			viewHolder.itemAllHighWayCountCongestion.setVisibility(View.GONE);
			viewHolder.itemAllHighWayCountConstruction.setText(list.get(position).getconstruction()+"");
		}else if(!list.get(position).getcongestion().equals("0")){
			viewHolder.itemAllHighWayImgCongestion.setVisibility(View.VISIBLE);
			viewHolder.itemAllHighWayCountCongestion.setVisibility(View.VISIBLE);
			viewHolder.itemAllHighWayImgConstruction.setVisibility(View.GONE);
			viewHolder.itemAllHighWayImgAccident.setVisibility(View.GONE);
			viewHolder.itemAllHighWayCountConstruction.setVisibility(View.GONE);
			viewHolder.itemAllHighWayCountAccident.setVisibility(View.GONE);
			viewHolder.itemAllHighWayCountCongestion.setText(list.get(position).getcongestion()+"");
		}else{
			viewHolder.itemAllHighWayImgCongestion.setVisibility(View.GONE);
			viewHolder.itemAllHighWayCountCongestion.setVisibility(View.GONE);	
			viewHolder.itemAllHighWayImgConstruction.setVisibility(View.GONE);
			viewHolder.itemAllHighWayImgAccident.setVisibility(View.GONE);
			viewHolder.itemAllHighWayCountConstruction.setVisibility(View.GONE);
			viewHolder.itemAllHighWayCountAccident.setVisibility(View.GONE);
			viewHolder.itemAllHighWayCountCongestion.setText("");
			viewHolder.itemAllHighWayCountAccident.setText("");
			viewHolder.itemAllHighWayCountConstruction.setText("");
		}
		
		return convertView;
	}
}
