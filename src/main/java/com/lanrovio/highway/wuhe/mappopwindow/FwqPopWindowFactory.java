/*
 * Builds the service-area popup by filling eight labels from the marker's extra-info Bundle. It
 * also wires a navigation button that plans a route from the start point passed in datas to the
 * marker's position. Each label is a fixed prefix joined to the Bundle string, so a missing key
 * shows as the text null.
 */
package com.lanrovio.highway.wuhe.mappopwindow;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.lanrovio.highway.R;
import com.lanrovio.highway.common.Navigation;
import com.lanrovio.highway.wuhe.imageView.RoundImageView;

import java.util.Map;

/**
 * 服务区
 * 类名：FwqPopWindowFactory
 */
class FwqPopWindowFactory extends MapPopWindowFactory{

	@Override
	protected int getLayoutResId() {
		return R.layout.fwqnav_popupwindow;
	}

	@Override
	protected void refreshViewWithBundle(View layout, Marker marker,
			Map<String, Object> datas) {
		// 2. 填充数据
		TextView tv_servicezonename=(TextView) layout.findViewById(R.id.SERVICEZONENAME);
		TextView tv_currnetstate=(TextView) layout.findViewById(R.id.CURRNET_STATE); 
		TextView tv_decstub=(TextView) layout.findViewById(R.id.DEC_STUB);
		TextView  tv_roadsegmentname=(TextView) layout.findViewById(R.id.ROADSEGMENTNAME);
		TextView  tv_diningroomstate=(TextView) layout.findViewById(R.id.DININGROOM_STATE);
		TextView tv_guestroomstate=(TextView) layout.findViewById(R.id.GUESTROOM_STATE);
		TextView tv_repairfactorystate=(TextView) layout.findViewById(R.id.REPAIRFACTORY_STATE);
		TextView tv_gasstationstate=(TextView) layout.findViewById(R.id.GASSTATION_STATE);

		// Every value below is looked up by key in this Bundle, and a key with no mapping yields
		// null.
		Bundle bd = marker.getExtraInfo();

		tv_servicezonename.setText("名称:" + bd.getString("SERVICEZONENAME"));
		tv_currnetstate.setText("服务区状态:" + bd.getString("CURRNET_STATE"));
		tv_decstub.setText("桩号:" + bd.getString("DEC_STUB"));
		tv_roadsegmentname.setText("所属线路:" + bd.getString("ROADSEGMENTNAME"));
		tv_diningroomstate.setText("餐厅状态" + bd.getString("DININGROOM_STATE"));
		tv_guestroomstate.setText("住宿状态:" + bd.getString("GUESTROOM_STATE"));
		tv_repairfactorystate.setText("修理厂状态:" + bd.getString("REPAIRFACTORY_STATE"));
		tv_gasstationstate.setText("加油站状态:" + bd.getString("GASSTATION_STATE"));


		//导航按钮及回调
		RoundImageView nva_sfz = (RoundImageView) layout.findViewById(R.id.fwq_nav);
		// The name and both points are stored as tags keyed by resource ids, so the listener reads
		// them back from the clicked view instead of capturing locals.
		nva_sfz.setTag(R.id.fwqnvz_1, bd.getString("SERVICEZONENAME"));
		nva_sfz.setTag(R.id.fwqnvz_2, marker.getPosition());
		// If datas has no entry under this key, the tag is null and null is passed as the route
		// start.
		nva_sfz.setTag(R.id.fwqnvz_3, datas.get(DATAS_KEY_START_POINT));
		nva_sfz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// If SERVICEZONENAME was missing, this tag is null and toString throws here.
				String name = arg0.getTag(R.id.fwqnvz_1).toString();
				LatLng llE = (LatLng) arg0.getTag(R.id.fwqnvz_2);
				LatLng llS = (LatLng) arg0.getTag(R.id.fwqnvz_3);
				// The start point is passed before the destination, which is the marker's own
				// position.
				Navigation.getInstance().routeplanToNavi(name,llS,llE);
			}
		});

	}    
}
