// Part of the stand-in for the Baidu map SDK's search (no SDK class of its own): the place list
// that place search and the geocoder work on, read once from <data>/places.json, where <data> is
// the Java system property
//   standin.data     data folder, default "stubs/data" (relative to the working directory)
// Each place: {uid, name, address, city, province, category, phone, lat, lng}, positions in BD-09.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceData {

	public static final class Place {
		public final String uid, name, address, city, province, category, phone;
		public final LatLng location;

		Place(JSONObject o) throws JSONException {
			uid = o.getString("uid");
			name = o.getString("name");
			address = o.getString("address");
			city = o.getString("city");
			province = o.getString("province");
			category = o.getString("category");
			phone = o.getString("phone");
			location = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
		}

		/** The keyword (trimmed) occurs in the name, category or address. */
		public boolean matches(String keyword) {
			if (keyword == null || keyword.trim().isEmpty())
				return false;
			String k = keyword.trim();
			return name.contains(k) || category.contains(k) || address.contains(k);
		}

		/** Province, city and street address, the province left out where it is the city. */
		public String fullAddress() {
			return (province.equals(city) ? "" : province) + city + address;
		}

		public PoiInfo toPoiInfo() {
			PoiInfo info = new PoiInfo();
			info.name = name;
			info.address = address;
			info.phoneNum = phone;
			info.location = location;
			return info;
		}
	}

	private static String loadedFrom;
	private static List<Place> places;

	private PlaceData() {
	}

	public static synchronized List<Place> all() {
		File file = new File(System.getProperty("standin.data", "stubs/data"), "places.json");
		if (!file.getPath().equals(loadedFrom)) {
			try {
				JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				List<Place> list = new ArrayList<Place>();
				for (int i = 0; i < array.length(); i++)
					list.add(new Place(array.getJSONObject(i)));
				places = Collections.unmodifiableList(list);
				loadedFrom = file.getPath();
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("cannot read place data " + file.getAbsolutePath(), e);
			}
		}
		return places;
	}

	/** Whether two city names are the same, with or without the trailing 市. */
	public static boolean sameCity(String a, String b) {
		if (a == null || b == null)
			return false;
		return stripSuffix(a.trim()).equals(stripSuffix(b.trim()));
	}

	private static String stripSuffix(String city) {
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	/** Great-circle distance in metres (haversine, mean earth radius). */
	public static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** The place nearest to the given point, or null when there are none. */
	public static Place nearest(LatLng point) {
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Place p : all()) {
			double d = distance(point, p.location);
			if (d < bestDistance) {
				best = p;
				bestDistance = d;
			}
		}
		return best;
	}
}
