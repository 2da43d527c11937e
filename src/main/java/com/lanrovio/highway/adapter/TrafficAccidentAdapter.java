/*
 * Binds a list of TrafficAccidentBean records to rows of item_traffic_accident, with one row per
 * list element, and reuses inflated rows through a ViewHolder stored as the view tag. Each row's
 * road image and road name come from the RoadIdImg singleton, keyed by the record's road segment
 * id. The description, stub and start time are copied straight from the bean. Two per-row buttons
 * act on the record: one speaks the shown description through TTS, and the other opens
 * CommonMapActivity with the record's X and Y.
 */
package com.lanrovio.highway.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovio.highway.MApplication;
import com.lanrovio.highway.R;
import com.lanrovio.highway.activity.CommonMapActivity;
import com.lanrovio.highway.bean.TrafficAccidentBean;
import com.lanrovio.highway.common.RoadIdImg;
import com.lanrovio.highway.common.TTS;

import java.util.List;

/**
 * 交通事故
 *
 */
public class TrafficAccidentAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so changes the caller makes to this list appear after
	 * notifyDataSetChanged; getCount and getView index it directly.
	 */
	private List<TrafficAccidentBean>list;
	private Activity activity;
	private Context mContext;

	public TrafficAccidentAdapter(Activity activity,List<TrafficAccidentBean> list) {
		this.activity=activity;
		this.list=list;
		// Makes the hosting activity's volume keys adjust the music stream while it is in front.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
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
		// The id is just the position, so ids do not stay with a record when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a fresh row is inflated and searched for its seven child views; a recycled
		// convertView already carries its holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_traffic_accident, null);
			holder=new ViewHolder();
			holder.ImageViewItemTrafficAccidentImg=(ImageView) convertView.
					findViewById(R.id.ImageViewItemTrafficAccidentImg);
			holder.btnItemTrafficAccidentVoice=(ImageButton) convertView.
					findViewById(R.id.btnItemTrafficAccidentVoice);
			holder.btnItemTrafficAccidentDetails=(Button) convertView.
					findViewById(R.id.btnItemTrafficAccidentDetails);
			holder.TextViewItemTrafficAccidentContext=(TextView) convertView.
					findViewById(R.id.TextViewItemTrafficAccidentContext);
			holder.TextViewItemTrafficAccidentName=(TextView) convertView.
					findViewById(R.id.TextViewItemTrafficAccidentName);
			holder.TextViewItemTrafficAccidentStub=(TextView) convertView.
					findViewById(R.id.TextViewItemTrafficAccidentStub);
			holder.TextViewItemTrafficAccidentTime=(TextView) convertView.
					findViewById(R.id.TextViewItemTrafficAccidentTime);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		// Both the road image and the road name come from ROAD_SEGMENT_ID through the RoadIdImg
		// singleton, so one id drives the picture and the label together.
		holder.ImageViewItemTrafficAccidentImg.setImageResource(
				RoadIdImg.getInstance().getRoadImg(list.get(position).getROAD_SEGMENT_ID()));
		holder.TextViewItemTrafficAccidentContext.setText(list.get(position).getACCIDENT_DEC());
		holder.TextViewItemTrafficAccidentName.setText(RoadIdImg.getInstance().
				getRoadName(list.get(position).getROAD_SEGMENT_ID()));
		holder.TextViewItemTrafficAccidentStub.setText(list.get(position).getDEC_STUB());
		holder.TextViewItemTrafficAccidentTime.setText(list.get(position).getSTART_TIME());
		
		// Listeners are replaced on every bind, so a recycled row's buttons act on the current
		// position and holder rather than on the row it showed before.
		holder.btnItemTrafficAccidentVoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Stopping first cuts off any speech still playing from an earlier press before
				// the new text is started.
				TTS.getInstance(MApplication.getInstance()).stop();
				// Reads the text view rather than the bean; during this bind it holds the same
				// ACCIDENT_DEC set above.
				TTS.getInstance(MApplication.getInstance())
				.start(holder.TextViewItemTrafficAccidentContext.getText().toString());
			}
		});
		holder.btnItemTrafficAccidentDetails.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The record's coordinates travel as extras under the keys "X" and "Y", so any
				// screen reading them has to use the same keys.
				Intent intent=new Intent(activity,CommonMapActivity.class);
				intent.putExtra("X", list.get(position).getX());
				intent.putExtra("Y", list.get(position).getY());
				activity.startActivity(intent);
			}
		});
		
		return convertView;
	}
	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById calls.
	 */
	private static class ViewHolder{
		ImageView ImageViewItemTrafficAccidentImg;
		ImageButton btnItemTrafficAccidentVoice;
		Button btnItemTrafficAccidentDetails;
		TextView TextViewItemTrafficAccidentContext;
		TextView TextViewItemTrafficAccidentName;
		TextView TextViewItemTrafficAccidentStub;
		TextView TextViewItemTrafficAccidentTime;
	}

}
