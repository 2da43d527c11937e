/*
 * Shows maintenance and construction records as list rows. Each row has a road icon and a road
 * name looked up by the record's road segment id, plus the description, stub and start time.
 * getView inflates a row layout once, caches its child views in a ViewHolder stored as the view's
 * tag, and rebinds that holder on every call. Each row's voice button reads its description aloud
 * through the shared TTS instance. Its details button opens the map screen at the record's X and
 * Y.
 */
package com.lanrovio.highway.adapter;

import android.app.Activity;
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
import com.lanrovio.highway.bean.MaintenanceConstructionBean;
import com.lanrovio.highway.common.RoadIdImg;
import com.lanrovio.highway.common.TTS;

import java.util.List;

public class MaintenanceConstructionAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<MaintenanceConstructionBean> list;
	
	/**
	 * Routing the volume stream to music makes the hardware volume keys adjust the media stream
	 * while the hosting activity is in front.
	 */
	public MaintenanceConstructionAdapter(Activity activity,List<MaintenanceConstructionBean> list){
		this.activity=activity;
		this.list=list;
		this.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Caches a row's child views so a recycled row is rebound without repeating the findViewById
	 * lookups.
	 */
	private static class ViewHolder{
		ImageView ImageViewItemTrafficAccidentImg;
		TextView TextViewItemTrafficAccidentContext,TextViewItemTrafficAccidentName,
					TextViewItemTrafficAccidentStub,TextViewItemTrafficAccidentTime;
		ImageButton btnItemTrafficAccidentVoice;
		Button btnItemTrafficAccidentDetails;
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
		// The id is just the position, so it does not follow a record if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder attached as the tag; otherwise the holder is read back from the tag.
		if(convertView==null){
			convertView=LayoutInflater.from(activity).inflate(R.layout.item_traffic_accident, null);
			holder=new ViewHolder();
			holder.ImageViewItemTrafficAccidentImg=(ImageView) convertView.findViewById(R.id.ImageViewItemTrafficAccidentImg);
			holder.btnItemTrafficAccidentVoice = (ImageButton) convertView.findViewById(R.id.btnItemTrafficAccidentVoice);
			holder.btnItemTrafficAccidentDetails = (Button) convertView.findViewById(R.id.btnItemTrafficAccidentDetails);
			holder.TextViewItemTrafficAccidentContext = (TextView) convertView.findViewById(R.id.TextViewItemTrafficAccidentContext);
			holder.TextViewItemTrafficAccidentName = (TextView) convertView.findViewById(R.id.TextViewItemTrafficAccidentName);
			holder.TextViewItemTrafficAccidentStub = (TextView) convertView.findViewById(R.id.TextViewItemTrafficAccidentStub);
			holder.TextViewItemTrafficAccidentTime = (TextView) convertView.findViewById(R.id.TextViewItemTrafficAccidentTime);
			
			convertView.setTag(holder);
		}else holder=(ViewHolder) convertView.getTag();
		
		// The icon and the name both come from the RoadIdImg singleton, keyed by the same road
		// segment id.
		holder.ImageViewItemTrafficAccidentImg.setImageResource(RoadIdImg.getInstance().getRoadImg(list.get(position).getROAD_SEGMENT_ID()));
		holder.TextViewItemTrafficAccidentContext.setText(list.get(position).getACCIDENT_DEC());
		holder.TextViewItemTrafficAccidentName.setText(RoadIdImg.getInstance().getRoadName(list.get(position).getROAD_SEGMENT_ID()));
		holder.TextViewItemTrafficAccidentStub.setText(list.get(position).getDEC_STUB());
		holder.TextViewItemTrafficAccidentTime.setText(list.get(position).getSTART_TIME());
		
		// Listeners are set again on every bind so a recycled row acts on the record it now shows,
		// not the one it was first built for.
		holder.btnItemTrafficAccidentVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TTS.getInstance(MApplication.getInstance()).stop();
				// Speaks the text currently in the description view, which was set from this
				// record a few lines above.
				TTS.getInstance(MApplication.getInstance()).start(holder.TextViewItemTrafficAccidentContext.getText().toString());
			}
		});
		
		holder.btnItemTrafficAccidentDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The coordinates go under the keys "X" and "Y", so the map activity must read
				// them with the same keys and value types.
				Intent intent = new Intent(activity, CommonMapActivity.class);
				intent.putExtra("X", list.get(position).getX());
				intent.putExtra("Y", list.get(position).getY());
				activity.startActivity(intent);
			}
		});
		
		return convertView;
	}

}
