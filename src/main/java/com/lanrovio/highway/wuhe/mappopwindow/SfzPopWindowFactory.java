/*
 * Builds the toll-station popup: four labels are filled from the marker's Bundle keys name, state,
 * km and des, with the name drawn in black. A navigation button stores the name, the marker
 * position and the start point from datas as tags, and its click passes them to route planning.
 */
package com.lanrovio.highway.wuhe.mappopwindow;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.lanrovio.highway.R;
import com.lanrovio.highway.common.Navigation;
import com.lanrovio.highway.wuhe.imageView.RoundImageView;

import java.util.Map;

class SfzPopWindowFactory extends MapPopWindowFactory {
	@Override
	protected int getLayoutResId() {
		return R.layout.sfznav_popupwindow;
	}
	
	@Override
	protected void refreshViewWithBundle(View layout, Marker marker, Map<String, Object> datas) {
		// 2. 填充数据
		final TextView tv_name = (TextView) layout.findViewById(R.id.name);
		TextView tv_state = (TextView) layout.findViewById(R.id.state);
		TextView tv_km = (TextView) layout.findViewById(R.id.km);
		TextView tv_des = (TextView) layout.findViewById(R.id.des);
		
		// A key missing from the Bundle shows in its label as the text null.
		Bundle bd = marker.getExtraInfo();
		
		tv_name.setText("名称:" + bd.getString("name"));
		tv_name.setTextColor(Color.BLACK);
		tv_state.setText("状态:" + bd.getString("state"));
		tv_km.setText("桩号:" + bd.getString("km"));
		tv_des.setText("描述:" + bd.getString("des"));
		

		//导航按钮及回调
		final RoundImageView nva_sfz = (RoundImageView) layout.findViewById(R.id.nav_sfz);
		// The tags are kept on the button, so the listener reads them back from the clicked view
		// instead of capturing locals; a missing start point becomes a null route start.
		nva_sfz.setTag(R.id.sfznvz_1, bd.getString("name"));
		nva_sfz.setTag(R.id.sfznvz_2, marker.getPosition());
		nva_sfz.setTag(R.id.sfznvz_3, datas.get(DATAS_KEY_START_POINT));
		nva_sfz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// If the name key was missing, this tag is null and toString throws.
				String name = arg0.getTag(R.id.sfznvz_1).toString();
				LatLng llE = (LatLng) arg0.getTag(R.id.sfznvz_2);
				LatLng llS = (LatLng) arg0.getTag(R.id.sfznvz_3);
				Navigation.getInstance().routeplanToNavi(name,llS,llE);
			}
		});
	}
}
