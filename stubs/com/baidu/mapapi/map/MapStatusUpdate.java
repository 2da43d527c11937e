// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom, applied by
// BaiduMap.animateMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	private final LatLng target;
	private final float zoom;
	private final float zoomBy;

	/** target null keeps the centre; zoom NaN keeps the zoom plus zoomBy. */
	MapStatusUpdate(LatLng target, float zoom, float zoomBy) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
	}

	MapStatus applyTo(MapStatus status, float minZoom, float maxZoom) {
		LatLng t = target != null ? target : status.target;
		float z = Float.isNaN(zoom) ? status.zoom + zoomBy : zoom;
		return new MapStatus(t, Math.max(minZoom, Math.min(maxZoom, z)));
	}
}
