/*
 * Lists toll station notices, with each row showing the station name, a description and a
 * direction. The row's voice button reads the description aloud through the shared TTS instance.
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
import android.widget.TextView;

import com.lanrovio.highway.MApplication;
import com.lanrovio.highway.R;
import com.lanrovio.highway.bean.TollStationBean;
import com.lanrovio.highway.common.TTS;

import java.util.List;

public class TollStationAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Held by reference; each bind reads the record for its position directly from this list.
	 */
	private List<TollStationBean> list;
	private Context mContext;

	public TollStationAdapter(Activity context, List<TollStationBean> list) {
		this.activity = context;
		this.list = list;
		// Makes the host activity's hardware volume keys control the music stream, not the ringer.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the layout_ attributes on the root of
			// item_toll_station are ignored.
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_toll_station, null);
			holder = new ViewHolder();
			holder.btnItemTollStationVoice = (ImageButton) convertView
					.findViewById(R.id.btnItemTollStationVoice);
			holder.TextViewItemTollStationName = (TextView) convertView
					.findViewById(R.id.TextViewItemTollStationName);
			holder.TextViewItemTollStationContent = (TextView) convertView
					.findViewById(R.id.TextViewItemTollStationContent);
			holder.TextViewItemTollStationDirection = (TextView) convertView
					.findViewById(R.id.TextViewItemTollStationDirection);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.TextViewItemTollStationName.setText(list.get(position)
				.getTOLLNAME());
		holder.TextViewItemTollStationContent.setText(list.get(position)
				.getACCIDENT_DEC());
		holder.TextViewItemTollStationDirection.setText(list.get(position)
				.getDIRECTION());
		// The listener is replaced on each bind and captures this row's holder, so it speaks
		// whatever description the row shows at the time of the tap.
		holder.btnItemTollStationVoice
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Any speech from an earlier tap is stopped before this row's text is
						// started.
						TTS.getInstance(MApplication.getInstance()).stop();
						TTS.getInstance(MApplication.getInstance()).start(
								holder.TextViewItemTollStationContent.getText()
										.toString());
					}

				});

		return convertView;
	}

	private static class ViewHolder {
		ImageButton btnItemTollStationVoice;
		TextView TextViewItemTollStationName, TextViewItemTollStationContent,
				TextViewItemTollStationDirection;
	}

}
