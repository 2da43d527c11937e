// Stand-in for the Baidu map SDK's MapView: a FrameLayout that shows its BaiduMap as a plain
// background with polylines as lines, markers as small dots and the "my location" point as a
// blue dot. Projection: the map centre sits at the view centre, one pixel spans
// 360 / (256 * 2^zoom) degrees of latitude and longitude. A drag pans the map (status listener
// start / change / finish); a tap within 16 dp of a marker clicks it (topmost first).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends FrameLayout {

	private static final int BACKGROUND = 0xFFF2EFE9;
	private static final int MARKER_COLOR = 0xFFD0342C;
	private static final int LOCATION_COLOR = 0xFF2F7BEA;

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean scaleControlShown = true;
	private boolean zoomControlsShown = true;
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private boolean dragging;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * The flags are only stored and no scale bar or zoom buttons are drawn, while Baidu's MapView
	 * shows both by default.
	 */
	public void showScaleControl(boolean show) {
		scaleControlShown = show;
	}

	public void showZoomControls(boolean show) {
		zoomControlsShown = show;
	}

	/**
	 * Empty here, whereas Baidu's MapView pauses and resumes its rendering in these calls.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.removeAll();
	}

	/**
	 * Latitude and longitude share one flat scale, so away from the equator north-south distances
	 * come out shorter than on Baidu's Mercator map.
	 */
	private double degreesPerPixel() {
		return 360.0 / (256.0 * Math.pow(2, map.getMapStatus().zoom));
	}

	private float screenX(LatLng p) {
		return (float) (getWidth() / 2f + (p.longitude - map.getMapStatus().target.longitude) / degreesPerPixel());
	}

	private float screenY(LatLng p) {
		return (float) (getHeight() / 2f - (p.latitude - map.getMapStatus().target.latitude) / degreesPerPixel());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		float density = getResources().getDisplayMetrics().density;
		for (Overlay overlay : map.overlays()) {
			if (overlay instanceof Polyline) {
				Polyline line = (Polyline) overlay;
				List<LatLng> points = line.getPoints();
				Path path = new Path();
				for (int i = 0; i < points.size(); i++) {
					if (i == 0) {
						path.moveTo(screenX(points.get(i)), screenY(points.get(i)));
					} else {
						path.lineTo(screenX(points.get(i)), screenY(points.get(i)));
					}
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(line.width);
				paint.setColor(line.color);
				canvas.drawPath(path, paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		for (Overlay overlay : map.overlays()) {
			if (overlay instanceof Marker && ((Marker) overlay).getPosition() != null) {
				LatLng p = ((Marker) overlay).getPosition();
				paint.setColor(MARKER_COLOR);
				canvas.drawCircle(screenX(p), screenY(p), 5 * density, paint);
			}
		}
		MyLocationData location = map.shownLocation();
		if (location != null) {
			LatLng p = new LatLng(location.latitude, location.longitude);
			paint.setColor(LOCATION_COLOR);
			canvas.drawCircle(screenX(p), screenY(p), 7 * density, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only one-finger drags and taps are handled, so the pinch zoom, rotation and tilt
		// gestures of Baidu's MapView are absent.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				downY = lastY = event.getY();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY)
						> ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					dragging = true;
					map.gestureStart();
				}
				if (dragging) {
					MapStatus status = map.getMapStatus();
					double dpp = degreesPerPixel();
					LatLng target = new LatLng(status.target.latitude + (event.getY() - lastY) * dpp,
							status.target.longitude - (event.getX() - lastX) * dpp);
					lastX = event.getX();
					lastY = event.getY();
					map.gestureMove(new MapStatus(target, status.zoom));
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					dragging = false;
					map.gestureEnd();
				} else {
					Marker hit = markerAt(event.getX(), event.getY());
					if (hit != null) {
						map.clickMarker(hit);
					}
					performClick();
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					map.gestureEnd();
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private Marker markerAt(float x, float y) {
		float radius = 16 * getResources().getDisplayMetrics().density;
		List<Overlay> overlays = map.overlays();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i) instanceof Marker) {
				Marker marker = (Marker) overlays.get(i);
				LatLng p = marker.getPosition();
				if (p != null && Math.hypot(screenX(p) - x, screenY(p) - y) <= radius) {
					return marker;
				}
			}
		}
		return null;
	}
}
