// Stand-in for the Baidu location SDK's LocationClient: the device's position fix.
// Each fix is read from system properties at the moment it is made:
//   standin.location.lat / standin.location.lng  BD-09 position (default 38.0420, 114.5150,
//                                                central Shijiazhuang, Hebei)
//   standin.location.speed                       speed in km/h (default 0)
// It is reported in bd09ll as given, or (for "gcj02") shifted back with the inverse of the
// GCJ-02 -> BD-09 formula. When the address is asked for, the city, the full address (province,
// city, street address) and the street (the street address) are those of the nearest place in the
// place data (PlaceData: <standin.data>/places.json, default folder "stubs/data").
// Fixes are delivered to the listeners on the main thread: the first one a second after start()
// (as a device's first fix comes once the screen is up), one per requestLocation() while started,
// and then every scan span while started if it is >= 1000 ms.
// getLastKnownLocation() makes a fix at once.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceData;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	private static final long FIRST_FIX_MILLIS = 1000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable periodic = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	private final Runnable once = new Runnable() {
		@Override
		public void run() {
			deliver();
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.postDelayed(periodic, FIRST_FIX_MILLIS);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(periodic);
		handler.removeCallbacks(once);
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			handler.post(once);
		}
	}

	/** The device stand-in always knows where it is: a fix made now. */
	public BDLocation getLastKnownLocation() {
		// Baidu's client returns its cached last fix, which may be null before any fix was made,
		// but this stub always builds a fresh one.
		return fix();
	}

	private void deliver() {
		if (!started) {
			return;
		}
		BDLocation location = fix();
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation fix() {
		double lat = Double.parseDouble(System.getProperty("standin.location.lat", "38.0420"));
		double lng = Double.parseDouble(System.getProperty("standin.location.lng", "114.5150"));
		// direction stays 0 even when setNeedDeviceDirect(true) was asked, whereas Baidu's client
		// fills in the device heading.
		BDLocation location = new BDLocation();
		location.speed = Float.parseFloat(System.getProperty("standin.location.speed", "0"));
		if (option.needAddress) {
			PlaceData.Place place = PlaceData.nearest(new LatLng(lat, lng));
			if (place != null) {
				location.city = place.city;
				location.addrStr = place.fullAddress();
				location.street = place.address;
			}
		}
		if ("gcj02".equals(option.coorType)) {
			double x = lng - 0.0065;
			double y = lat - 0.006;
			double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
			double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
			lat = z * Math.sin(theta);
			lng = z * Math.cos(theta);
		}
		location.latitude = lat;
		location.longitude = lng;
		return location;
	}
}
