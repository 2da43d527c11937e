// Stand-in for the Baidu map SDK's Polyline: a line through points, made by PolylineOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {

	private final List<LatLng> points;
	final int width;
	final int color;

	Polyline(List<LatLng> points, int width, int color) {
		this.points = new ArrayList<LatLng>(points);
		this.width = width;
		this.color = color;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}
}
