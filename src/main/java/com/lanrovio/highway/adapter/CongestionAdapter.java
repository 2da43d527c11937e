/*
 * Binds CongestionBean rows to item_congestion views. The road image and road name are looked up
 * from the row's road segment id through the RoadIdImg singleton, and the description, stub and
 * start time are shown as text. Each row has a button that stops the shared TTS instance and then
 * speaks that row's displayed description. Constructing the adapter also routes the activity's
 * hardware volume keys to the music stream.
 */
package com.lanrovio.highway.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovio.highway.MApplication;
import com.lanrovio.highway.R;
import com.lanrovio.highway.bean.CongestionBean;
import com.lanrovio.highway.common.RoadIdImg;
import com.lanrovio.highway.common.TTS;

import java.util.List;

public class CongestionAdapter extends BaseAdapter {
	private Activity activity;
	private List<CongestionBean> list;
	private Context mContext;

	public CongestionAdapter(Activity activity, List<CongestionBean> list) {
		super();
		this.activity = activity;
		this.list = list;
		// While this activity is in the foreground, the hardware volume keys adjust STREAM_MUSIC
		// instead of the default stream.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_congestion, null);
			holder = new ViewHolder();
			holder.ImageViewItemTrafficAccidentImg = (ImageView) convertView
					.findViewById(R.id.ImageViewItemTrafficAccidentImg);
			holder.btnItemTrafficAccidentVoice = (ImageButton) convertView
					.findViewById(R.id.btnItemTrafficAccidentVoice);
			holder.TextViewItemTrafficAccidentContext = (TextView) convertView
					.findViewById(R.id.TextViewItemTrafficAccidentContext);
			holder.TextViewItemTrafficAccidentName = (TextView) convertView
					.findViewById(R.id.TextViewItemTrafficAccidentName);
			holder.TextViewItemTrafficAccidentStub = (TextView) convertView
					.findViewById(R.id.TextViewItemTrafficAccidentStub);
			holder.TextViewItemTrafficAccidentTime = (TextView) convertView
					.findViewById(R.id.TextViewItemTrafficAccidentTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// One segment id drives both the image resource here and the road name set below, so the
		// two always refer to the same road.
		holder.ImageViewItemTrafficAccidentImg.setImageResource(RoadIdImg
				.getInstance().getRoadImg(
						list.get(position).getROAD_SEGMENT_ID()));
		holder.TextViewItemTrafficAccidentContext.setText(list.get(position)
				.getACCIDENT_DEC());
		holder.TextViewItemTrafficAccidentName.setText(RoadIdImg.getInstance()
				.getRoadName(list.get(position).getROAD_SEGMENT_ID()));
		holder.TextViewItemTrafficAccidentStub.setText(list.get(position)
				.getDEC_STUB());

		holder.TextViewItemTrafficAccidentTime.setText(list.get(position)
				.getSTART_TIME());
		// A final copy is needed so the anonymous listener below can capture the holder.
		final ViewHolder holder2 = holder;
		// A new listener is set on every bind, replacing the one from the row's previous position,
		// so a recycled button always speaks the current row.
		holder.btnItemTrafficAccidentVoice
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stopping first ends any speech from an earlier tap before this row's
						// text starts.
						TTS.getInstance(MApplication.getInstance()).stop();
						// Reads the text from the TextView rather than the bean, so it speaks
						// exactly the description last bound to this row.
						TTS.getInstance(MApplication.getInstance()).start(holder2.TextViewItemTrafficAccidentContext.getText().toString());
					}
				});
		return convertView;
	}

	private static class ViewHolder {
		private ImageView ImageViewItemTrafficAccidentImg;
		private ImageButton btnItemTrafficAccidentVoice;
		private TextView TextViewItemTrafficAccidentContext;
		private TextView TextViewItemTrafficAccidentName;
		private TextView TextViewItemTrafficAccidentStub;
		private TextView TextViewItemTrafficAccidentTime;
	}
}
