/*
 * Builds the roadworks popup by writing the marker Bundle's stake description, start time and
 * works detail into three labels of its own layout. A key missing from the Bundle appears as the
 * text null.
 */
package com.lanrovio.highway.wuhe.mappopwindow;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.lanrovio.highway.R;

import java.util.Map;

class YhsgPopWindowFactory extends MapPopWindowFactory {

	@Override
	protected int getLayoutResId() {
		return R.layout.yhsg_popupwindow;
	}

	@Override
	protected void refreshViewWithBundle(View layout, Marker marker,
			Map<String, Object> datas) {
		// 2. 填充数据
		TextView tv_decstub = (TextView) layout.findViewById(R.id.DEC_STUB);
		TextView tv_starttime = (TextView) layout.findViewById(R.id.START_TIME);
		TextView tv_accidentdec = (TextView) layout.findViewById(R.id.ACCIDENT_DEC);
		
		// The three keys read here must match those put on the marker when it was created.
		Bundle bd = marker.getExtraInfo();
		tv_decstub.setText("桩号描述:" + bd.getString("DEC_STUB"));
		tv_starttime.setText("开始时间:" + bd.getString("START_TIME"));
		tv_accidentdec.setText("施工详情:" + bd.getString("ACCIDENT_DEC"));
		
	}

}
