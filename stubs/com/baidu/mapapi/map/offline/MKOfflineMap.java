// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.offline.MKOfflineMap: the city catalogue
// comes from <data>/cities.json (system property standin.data, default "stubs/data"); nothing is
// downloaded. start(cityID) puts the city in WAITING, then every 200 ms on the main thread raises
// its ratio by 10 (status DOWNLOADING, FINISHED at 100) and tells the listener
// (TYPE_DOWNLOAD_UPDATE). remove(cityID) drops a city's state; destroy() stops the downloads under
// way, which keep their ratio. The states are kept in the file named by the system property
//   standin.offline.state   default <java.io.tmpdir>/standin-offline-state.json
// and read back by each new MKOfflineMap.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This stub has no pause or update call, unlike the SDK's MKOfflineMap, so only remove or destroy
 * stops a download begun by start.
 */
public class MKOfflineMap {
	/**
	 * This is the only type this stub sends; the SDK's TYPE_NEW_OFFLINE and TYPE_VER_UPDATE never
	 * come.
	 */
	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	private static final int STEP_RATIO = 10;
	private static final long STEP_MILLIS = 200;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<MKOLSearchRecord> catalogue = new ArrayList<MKOLSearchRecord>();
	private final Map<Integer, MKOLUpdateElement> states = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private final File stateFile = new File(System.getProperty("standin.offline.state",
			new File(System.getProperty("java.io.tmpdir"), "standin-offline-state.json").getPath()));
	private MKOfflineMapListener listener;

	public MKOfflineMap() {
		try {
			JSONArray cities = new JSONArray(read(new File(System.getProperty("standin.data", "stubs/data"), "cities.json")));
			for (int i = 0; i < cities.length(); i++)
				catalogue.add(record(cities.getJSONObject(i)));
			if (stateFile.exists()) {
				JSONArray saved = new JSONArray(read(stateFile));
				for (int i = 0; i < saved.length(); i++) {
					JSONObject o = saved.getJSONObject(i);
					MKOLUpdateElement e = new MKOLUpdateElement();
					e.cityID = o.getInt("cityID");
					e.status = o.getInt("status");
					e.ratio = o.getInt("ratio");
					states.put(e.cityID, e);
				}
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read offline map data", e);
		}
	}

	public void init(MKOfflineMapListener listener) {
		this.listener = listener;
	}

	/** Catalogue entries (provinces or cities) named so, with or without the trailing 省/市. */
	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		ArrayList<MKOLSearchRecord> found = new ArrayList<MKOLSearchRecord>();
		for (MKOLSearchRecord r : catalogue) {
			if (sameName(r.cityName, name))
				found.add(r);
			if (r.childCities != null)
				for (MKOLSearchRecord c : r.childCities)
					if (sameName(c.cityName, name))
						found.add(c);
		}
		return found;
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return new ArrayList<MKOLUpdateElement>(states.values());
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return states.get(cityID);
	}

	/** Starts a city's download; false for an unknown city or one already added. */
	public boolean start(int cityID) {
		if (states.containsKey(cityID) || find(cityID) == null)
			return false;
		MKOLUpdateElement e = new MKOLUpdateElement();
		e.cityID = cityID;
		e.status = MKOLUpdateElement.WAITING;
		states.put(cityID, e);
		save();
		step(e);
		return true;
	}

	public boolean remove(int cityID) {
		MKOLUpdateElement e = states.remove(cityID);
		if (e == null)
			return false;
		handler.removeCallbacksAndMessages(e);
		save();
		return true;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}

	private void step(final MKOLUpdateElement e) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				e.ratio = Math.min(100, e.ratio + STEP_RATIO);
				e.status = e.ratio < 100 ? MKOLUpdateElement.DOWNLOADING : MKOLUpdateElement.FINISHED;
				save();
				notifyListener(e.cityID);
				if (e.ratio < 100)
					step(e);
			}
		}, e, STEP_MILLIS);
	}

	private void notifyListener(int cityID) {
		if (listener != null)
			listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
	}

	private MKOLSearchRecord find(int cityID) {
		for (MKOLSearchRecord r : catalogue) {
			if (r.cityID == cityID)
				return r;
			if (r.childCities != null)
				for (MKOLSearchRecord c : r.childCities)
					if (c.cityID == cityID)
						return c;
		}
		return null;
	}

	private void save() {
		try {
			JSONArray array = new JSONArray();
			for (MKOLUpdateElement e : states.values())
				array.put(new JSONObject().put("cityID", e.cityID).put("status", e.status).put("ratio", e.ratio));
			Files.write(stateFile.toPath(), array.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot write " + stateFile, e);
		}
	}

	private static MKOLSearchRecord record(JSONObject o) throws JSONException {
		MKOLSearchRecord r = new MKOLSearchRecord();
		r.cityID = o.getInt("cityID");
		r.cityName = o.getString("cityName");
		r.size = o.getInt("size");
		JSONArray children = o.optJSONArray("childCities");
		if (children != null) {
			r.childCities = new ArrayList<MKOLSearchRecord>();
			for (int i = 0; i < children.length(); i++)
				r.childCities.add(record(children.getJSONObject(i)));
		}
		return r;
	}

	private static boolean sameName(String cityName, String name) {
		return name != null && strip(cityName).equals(strip(name.trim()));
	}

	private static String strip(String name) {
		return name.endsWith("市") || name.endsWith("省") ? name.substring(0, name.length() - 1) : name;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
