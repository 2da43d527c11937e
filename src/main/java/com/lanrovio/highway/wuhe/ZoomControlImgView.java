/*
 * A compound view that inflates two round image buttons and, on a click, animates the attached map
 * one zoom step in or out. setMapView must run before any click or any refreshZoomButtonStatus
 * call, because both throw NullPointerException while the map view is null. setMapView also caches
 * the map's zoom bounds, which refreshZoomButtonStatus compares against to enable or disable the
 * buttons. ZoomIn and ZoomOut send the same map updates as the buttons, for callers that zoom from
 * code.
 */
package com.lanrovio.highway.wuhe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.lanrovio.highway.R;
import com.lanrovio.highway.wuhe.imageView.RoundImageView;

public class ZoomControlImgView extends RelativeLayout implements View.OnClickListener{
	//地图控制器
	private MapView mapView;
	/**
	 * Filled only by setMapView and read only by refreshZoomButtonStatus.
	 */
	private float maxZoomLevel;
	private float minZoomLevel;
	private RoundImageView imgZoomin;
	private RoundImageView imgZoomout;
	//回调监听
	private ZoomInClick zoomInClick;
	void setZoomInClick(ZoomInClick zoomInClick){
		this.zoomInClick = zoomInClick;
	}
	
	public ZoomControlImgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public ZoomControlImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The buttons are built during construction, so they exist before setMapView is ever
		// called.
		init();
	}
	/**
	 * 地图缩小
	 */
	public void ZoomOut(){
		final MapStatusUpdate u = MapStatusUpdateFactory.zoomOut();
		// Unlike onClick, there is no null check here, so setMapView must already have run.
		mapView.getMap().animateMapStatus(u);
	}
	/**
	 * 地图放大
	 */
	public void ZoomIn(){
		final MapStatusUpdate u = MapStatusUpdateFactory.zoomIn();
		mapView.getMap().animateMapStatus(u);
	}
	private void init() {
		try {
			// The layout is inflated without a parent and then added as the only child; if
			// inflation or a lookup throws, the error is printed and the view stays empty, leaving
			// the button fields null.
			final View view = LayoutInflater.from(getContext()).inflate(R.layout.zoom_controls_layout_img, null);
			imgZoomin = (RoundImageView)view.findViewById(R.id.zoomin1);
			imgZoomout = (RoundImageView)view.findViewById(R.id.zoomout1);
			
			imgZoomin.setOnClickListener(this);
			imgZoomout.setOnClickListener(this);
			
			addView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onClick(View v) {
		//对mapView进行非空判断，在外部调用setMapView()方法对mapView进行初始化.
		if (null == mapView) {
			// Thrown before the switch, so a click never reaches the map before setMapView.
			throw new NullPointerException("you can call setMapView(MapView mapView) at first");
		}

		switch (v.getId()) {
			case R.id.zoomin1: {
				final MapStatusUpdate u = MapStatusUpdateFactory.zoomIn();
				mapView.getMap().animateMapStatus(u);
				break;
			}
			case R.id.zoomout1: {
				final MapStatusUpdate u = MapStatusUpdateFactory.zoomOut();
				mapView.getMap().animateMapStatus(u);
				break;
			}
			default:
		}

	}
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
		// The bounds are read once at this call and are not refreshed afterwards.
		maxZoomLevel = mapView.getMap().getMaxZoomLevel();
		minZoomLevel = mapView.getMap().getMinZoomLevel();
	}
	public void refreshZoomButtonStatus(int zoom) {
		if (null == mapView) {
			throw new NullPointerException("you can call setMapView(MapView mapView) at first");
		}

		//两个if语句就是zoomControls上按键的初始状态设置。即当地图即将放大到最大时，放大按键设为false状态。即当地图即将缩小到最小时，缩小按键设为false状态。
		if (zoom > minZoomLevel && zoom < maxZoomLevel) {
			if (!imgZoomout.isEnabled()) {
				imgZoomout.setEnabled(true);
			}
			if (!imgZoomin.isEnabled()) {
				imgZoomin.setEnabled(true);
			}
		} else if (zoom == minZoomLevel) {
			imgZoomout.setEnabled(false);
		} else if (zoom == maxZoomLevel) {
			imgZoomin.setEnabled(false);
		}
	}
	
    public interface ZoomInClick {
        void onclick(View view);
    }
}
