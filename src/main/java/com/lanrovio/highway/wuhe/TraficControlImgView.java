/*
 * A compound view with one round image that toggles the traffic layer of a Baidu map and swaps its
 * icon to match. setMapView must be called before the first click, because both the map view and
 * the map the state is read from come from it.
 */
package com.lanrovio.highway.wuhe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.lanrovio.highway.R;
import com.lanrovio.highway.wuhe.imageView.RoundImageView;

public class TraficControlImgView extends RelativeLayout implements
		View.OnClickListener {

	private MapView mapView;
	private RoundImageView trafic;
	private LocationClick locationClick;
	private BaiduMap mBaiduMap;
	private Boolean bl = false;

	public void setLocationClick(LocationClick _listener) {
		locationClick = _listener;
	}

	public TraficControlImgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TraficControlImgView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		try {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.trafic_controls_layout, null);
			trafic = (RoundImageView) view.findViewById(R.id.trafic);
			trafic.setOnClickListener(this);
			addView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.trafic:
				// Toggle the traffic layer and its icon
				if (mBaiduMap.isTrafficEnabled()) {
					mapView.getMap().setTrafficEnabled(false);
					trafic.setImageDrawable(getResources().getDrawable(R.drawable.trafic1));
				}else {
					mapView.getMap().setTrafficEnabled(true);
					trafic.setImageDrawable(getResources().getDrawable(R.drawable.trafic2));
				}
				break;
			default:
				break;
		}
	}


	interface LocationClick {
		public void onclick(final View v);
	}

	/**
	 * Caches the map so onClick can read the traffic state without going through the view.
	 */
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
		mBaiduMap = mapView.getMap();
	}

	public void refreshTraficStatus(int status) {
	}

}
