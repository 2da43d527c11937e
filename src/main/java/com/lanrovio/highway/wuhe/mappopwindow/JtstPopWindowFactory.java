/*
 * Builds the traffic-event popup by writing the marker Bundle's stake number, occurrence time and
 * description into three labels, each after its own prefix. A key missing from the Bundle appears
 * as the text null.
 */
package com.lanrovio.highway.wuhe.mappopwindow;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.lanrovio.highway.R;

import java.util.Map;

class JtstPopWindowFactory extends MapPopWindowFactory {

	@Override
	protected int getLayoutResId() {
		return R.layout.jtsj_popupwindow;
	}

	@Override
	protected void refreshViewWithBundle(View layout, Marker marker,
			Map<String, Object> datas) {
		// 2. 填充数据
		TextView tv_decstub = (TextView) layout.findViewById(R.id.DEC_STUB);
		TextView tv_time1 = (TextView) layout.findViewById(R.id.ACCIDENT_time1);
		TextView tv_accidentdec = (TextView) layout.findViewById(R.id.ACCIDENT_DES);
		
		// The three keys read here must match those put on the marker when it was created.
		Bundle bd = marker.getExtraInfo();
		tv_decstub.setText("桩号:" + bd.getString("DEC_STUB"));
		tv_time1.setText("事故发生时间:" + bd.getString("ACCIDENT_time1"));
		tv_accidentdec.setText("事故描述:" + bd.getString("ACCIDENT_DES"));
		
	}

}
