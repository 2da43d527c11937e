// Stand-in for AMap's AMapNavi: a plain navigation engine. Adding a listener reports
// onInitNaviSuccess; calculateDriveRoute plans a straight route through the way points to the
// last destination (failure 2 when no destination is given) and reports the result; startNavi
// needs a planned route and reports onStartNavi(type). All reports arrive on the main thread.
// The device always has a GPS fix.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {

	private static AMapNavi instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private List<NaviLatLng> route;
	private int naviType = -1;

	private AMapNavi() {
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	public void addAMapNaviListener(final AMapNaviListener listener) {
		listeners.add(listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) {
					listener.onInitNaviSuccess();
				}
			}
		});
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	public boolean isGpsReady() {
		return true;
	}

	public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		// The three-argument form starts from the device's current position in AMap's engine, but
		// here the start is simply left out of the planned route.
		return calculateDriveRoute(new ArrayList<NaviLatLng>(), to, wayPoints, strategy);
	}

	/**
	 * The strategy argument is ignored in this stub, while AMap's engine plans the route by it,
	 * for example fastest or avoiding congestion.
	 */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
			List<NaviLatLng> wayPoints, int strategy) {
		if (to == null || to.isEmpty()) {
			route = null;
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
						listener.onCalculateRouteFailure(2);
					}
				}
			});
			return false;
		}
		List<NaviLatLng> points = new ArrayList<NaviLatLng>();
		if (from != null && !from.isEmpty()) {
			points.add(from.get(0));
		}
		if (wayPoints != null) {
			points.addAll(wayPoints);
		}
		points.add(to.get(to.size() - 1));
		route = points;
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
					listener.onCalculateRouteSuccess();
				}
			}
		});
		return true;
	}

	public boolean startNavi(final int type) {
		if (route == null) {
			return false;
		}
		naviType = type;
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
					listener.onStartNavi(type);
				}
			}
		});
		return true;
	}

	/** The guidance running (NaviType.GPS or EMULATOR), or -1 when none. */
	public int getNaviType() {
		return naviType;
	}

	public void stopNavi() {
		naviType = -1;
	}

	public void destroy() {
		stopNavi();
		route = null;
		listeners.clear();
		instance = null;
	}
}
