// Stand-in for AMap's AMapNaviView: a FrameLayout holding a RelativeLayout with the map
// (com.amap.api.maps.MapView, filling it), and the view's lifecycle calls.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.amap.api.maps.MapView;

public class AMapNaviView extends FrameLayout {

	private AMapNaviViewListener listener;

	public AMapNaviView(Context context) {
		super(context);
		init();
	}

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AMapNaviView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		RelativeLayout frame = new RelativeLayout(getContext());
		MapView map = new MapView(getContext());
		map.setId(generateViewId());
		frame.addView(map, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAMapNaviViewListener(AMapNaviViewListener listener) {
		this.listener = listener;
	}

	/**
	 * These lifecycle calls do nothing here, while in AMap they create, resume, pause and release
	 * the navigation map, and onCreate must be called.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
