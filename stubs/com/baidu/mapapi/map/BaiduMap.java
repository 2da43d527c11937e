// Stand-in for the Baidu map SDK's BaiduMap (the map controller of a MapView). A plain renderer:
// it keeps the overlays added (with their extra info and icons), the status (BD-09 centre and a
// zoom clamped to 3..19), the listeners and the switches, and asks its MapView to redraw.
// A status change (animateMapStatus, or a drag on the MapView) reports
// onMapStatusChangeStart (old status), onMapStatusChange and onMapStatusChangeFinish (new status);
// animateMapStatus moves at once, whatever the duration.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 19f;

	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final UiSettings uiSettings = new UiSettings();
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerClickListener;
	private boolean trafficEnabled;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlay.map = this;
		overlays.add(overlay);
		redraw();
		return overlay;
	}

	/** The overlays now on the map, in the order they were added (what this stand-in draws). */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		changeStatus(update.applyTo(status, MIN_ZOOM, MAX_ZOOM));
	}

	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		changeStatus(update.applyTo(status, MIN_ZOOM, MAX_ZOOM));
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setTrafficEnabled(boolean enabled) {
		// The flag is only stored and MapView draws no traffic layer, unlike Baidu's map, which
		// shows live traffic on the roads.
		trafficEnabled = enabled;
		redraw();
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		redraw();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		redraw();
	}

	MyLocationData shownLocation() {
		return myLocationEnabled ? myLocationData : null;
	}

	List<Overlay> overlays() {
		return overlays;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		redraw();
	}

	void removeAll() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		redraw();
	}

	void redraw() {
		view.invalidate();
	}

	private void changeStatus(MapStatus next) {
		gestureStart();
		status = next;
		gestureMove(next);
		gestureEnd();
	}

	void gestureStart() {
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(status);
		}
	}

	void gestureMove(MapStatus next) {
		status = next;
		redraw();
		if (statusListener != null) {
			statusListener.onMapStatusChange(status);
		}
	}

	void gestureEnd() {
		if (statusListener != null) {
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	boolean clickMarker(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}
}
