// Stand-in server: a stand-in for the app's back end. These are its road operations over one store of road
// segments, son roads, facilities and events (lists road_segment, son_road, facility, event, toll_station_status,
// service_zone_status; coordinates GCJ-02, requests BD-09):
//   RoadServices GetNearByConditionsForSpeech / GetNearByServiceForSpeech (also WSAPP.asmx): active events and
//     toll notices, or service areas with a spoken Desc, within p_strRadius km (default 30) of the point, nearest
//     first; Key is a token over the records of the set, and a request whose p_strKey is that token gets msList [].
//   RoadServices GetCurrentPosition: the tree of the segment whose son-road polyline passes within 1 km of the
//     point, the nearest facility of that son road marked as the vehicle's (m_iPosition "0"), else the sentence
//     the app tests; GetRoadByID: the tree of one segment, events attached to the facility they follow.
//   GISWebService.asmx JSONGetAll* lists ({"ReturnMSG":"Y","Key","msList"}, or "N" when _IN_sCode is the list's
//     current Key) and JSONGetAllTA_GS (a bare array of all active events).
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

class Roads {

	static final String NOT_ON_HIGHWAY = "您当前未在高速上行驶或数据繁忙，请稍后查看！";
	static final double DEFAULT_RADIUS_KM = 30;
	static final double ON_ROAD_KM = 1;

	static final String[] EVENT_FIELDS = { "DETAIL_ID", "IMAGE_EXSIT", "IMAGE_NUM", "TYPE", "ROAD_NET_NAME",
			"ACCIDENT_DEC", "START_TIME", "END_TIME", "ROAD_SEGMENT_ID", "ROAD_NET_ID", "TOLLNAME", "DIRECTION", "X", "Y",
			"DEC_STUB", "GEOMETRY", "START_STUB", "END_STUB" };
	static final String[] TOLL_FIELDS = { "DETAIL_ID", "IMAGE_EXSIT", "IMAGE_NUM", "TOLLID", "ROAD_NET_NAME",
			"ACCIDENT_DEC", "TOLLNAME", "DIRECTION", "X", "Y", "DEC_STUB" };
	static final String[] SERVICE_FIELDS = { "DETAIL_ID", "SERVERID", "SERVICEZONENAME", "CURRNET_STATE", "DEC_STUB",
			"ROADSEGMENTNAME", "DININGROOM_STATE", "GUESTROOM_STATE", "REPAIRFACTORY_STATE", "GASSTATION_STATE", "X",
			"Y" };

	/** event category → the facility array of the segment tree it is listed in */
	private static final Map<String, String> TREE_ARRAY = Map.of("accident", "m_arrAccidents", "fl", "m_arrFL",
			"other_stub", "m_arrOtherStub", "other", "m_arrOther", "warning", "m_arrOther", "congestion",
			"m_arrCongestion", "maintenance", "m_arrConstruction");
	private static final String[] TREE_ARRAYS = { "m_arrAccidents", "m_arrFL", "m_arrOtherStub", "m_arrOther",
			"m_arrCongestion", "m_arrConstruction" };
	/** event TYPEs the speech list carries (others would be read as toll notices by the app) */
	private static final List<String> SPOKEN_TYPES = List.of("1", "2", "5", "6");

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	static void register(StandInServer server) {
		server.soap("GetNearByConditionsForSpeech", p -> speech("C", conditionsNear(point(p), radius(p)), p));
		server.soap("GetNearByServiceForSpeech", p -> speech("S", servicesNear(point(p), radius(p)), p));
		server.soap("GetCurrentPosition", p -> currentPosition(point(p.get("p_strx"), p.get("p_stry"))));
		server.soap("GetRoadByID", p -> {
			Map<String, Object> tree = tree(p.get("p_strRoadSegmentID"), null);
			return tree == null ? "" : GSON.toJson(tree);
		});
		server.soap("GISWebService.asmx", "JSONGetAllTrafficAccident",
				p -> list("TA", events("accident"), p.get("_IN_sCode")));
		server.soap("JSONGetAllTrafficFL", p -> list("FL", events("fl"), p.get("_IN_sCode")));
		server.soap("JSONGetAllTrafficOther", p -> list("OT", events("other", "other_stub", "warning"), p.get("_IN_sCode")));
		server.soap("JSONGetAllRoadMaintance", p -> list("RM", events("maintenance"), p.get("_IN_sCode")));
		server.soap("JSONGetAllTollStation", p -> list("TS", tollStations(), p.get("_IN_sCode")));
		server.soap("JSONGetAllServiceZone", p -> list("SZ", serviceZones(), p.get("_IN_sCode")));
		server.soap("JSONGetAllTA_GS", p -> GSON.toJson(events()));
	}

	// ---- lists

	static boolean active(Map<String, Object> r) {
		return !"0".equals(r.get("active"));
	}

	static Map<String, Object> pick(Map<String, Object> r, String[] fields) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String f : fields)
			m.put(f, r.get(f) == null ? "" : String.valueOf(r.get(f)));
		return m;
	}

	/** Active events of the given categories (all categories when none given), as the lists show them. */
	static List<Map<String, Object>> events(String... categories) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> e : Store.list("event"))
			if (active(e) && (categories.length == 0 || List.of(categories).contains(e.get("category"))))
				out.add(pick(e, EVENT_FIELDS));
		return out;
	}

	static List<Map<String, Object>> tollStations() {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> t : Store.list("toll_station_status"))
			if (active(t))
				out.add(pick(t, TOLL_FIELDS));
		return out;
	}

	static List<Map<String, Object>> serviceZones() {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> s : Store.list("service_zone_status"))
			if (active(s))
				out.add(pick(s, SERVICE_FIELDS));
		return out;
	}

	/** A token over the records of a list; lists are told apart by their prefix. */
	static String key(String prefix, List<Map<String, Object>> items) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(GSON.toJson(items).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(prefix).append('-');
			for (int i = 0; i < 8; i++)
				sb.append(String.format("%02x", d[i]));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String list(String prefix, List<Map<String, Object>> items, String code) {
		String key = key(prefix, items);
		Map<String, Object> reply = new LinkedHashMap<>();
		if (key.equals(code)) {
			reply.put("ReturnMSG", "N");
		} else {
			reply.put("ReturnMSG", "Y");
			reply.put("Key", key);
			reply.put("msList", items);
		}
		return GSON.toJson(reply);
	}

	// ---- speech

	/** [item, distance km] pairs, nearest first */
	private static String speech(String prefix, List<Object[]> near, Map<String, String> p) {
		List<Map<String, Object>> records = new ArrayList<>();
		List<Map<String, Object>> items = new ArrayList<>();
		for (Object[] n : near) {
			@SuppressWarnings("unchecked")
			Map<String, Object> item = (Map<String, Object>) n[0];
			records.add(new LinkedHashMap<>(item));
			if (item.containsKey("Desc"))
				item.put("Desc", "距您约" + Math.round((Double) n[1]) + "公里有" + item.get("SERVICEZONENAME") + "，"
						+ item.get("Desc"));
			items.add(item);
		}
		String key = key(prefix, records);
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("Key", key);
		reply.put("msList", key.equals(p.get("p_strKey")) ? new ArrayList<>() : items);
		return GSON.toJson(reply);
	}

	static List<Object[]> conditionsNear(double[] at, double radiusKm) {
		List<Object[]> out = new ArrayList<>();
		if (at == null)
			return out;
		for (Map<String, Object> e : Store.list("event")) {
			if (active(e) && SPOKEN_TYPES.contains(e.get("TYPE")))
				addNear(out, pick(e, EVENT_FIELDS), at, radiusKm);
		}
		for (Map<String, Object> t : Store.list("toll_station_status")) {
			if (active(t)) {
				Map<String, Object> item = pick(t, TOLL_FIELDS);
				item.put("TYPE", "0");
				addNear(out, item, at, radiusKm);
			}
		}
		out.sort(Comparator.comparingDouble(n -> (Double) n[1]));
		return out;
	}

	static List<Object[]> servicesNear(double[] at, double radiusKm) {
		List<Object[]> out = new ArrayList<>();
		if (at == null)
			return out;
		for (Map<String, Object> s : Store.list("service_zone_status")) {
			if (active(s)) {
				Map<String, Object> item = pick(s, SERVICE_FIELDS);
				item.put("Desc", s.get("Desc") == null ? "" : String.valueOf(s.get("Desc")));
				addNear(out, item, at, radiusKm);
			}
		}
		out.sort(Comparator.comparingDouble(n -> (Double) n[1]));
		return out;
	}

	private static void addNear(List<Object[]> out, Map<String, Object> item, double[] at, double radiusKm) {
		double[] pos = coord(item.get("X"), item.get("Y"));
		if (pos == null)
			return;
		double d = km(at, pos);
		if (d <= radiusKm)
			out.add(new Object[] { item, d });
	}

	private static double radius(Map<String, String> p) {
		try {
			return Double.parseDouble(p.get("p_strRadius").trim());
		} catch (RuntimeException e) {
			return DEFAULT_RADIUS_KM;
		}
	}

	// ---- segment trees

	private static String currentPosition(double[] at) {
		if (at == null)
			return NOT_ON_HIGHWAY;
		Map<String, Object> best = null;
		double bestKm = ON_ROAD_KM;
		for (Map<String, Object> s : Store.list("son_road")) {
			double d = distanceToPath(at, path(s));
			if (d <= bestKm) {
				bestKm = d;
				best = s;
			}
		}
		if (best == null)
			return NOT_ON_HIGHWAY;
		String vehicleAt = null;
		double nearest = Double.MAX_VALUE;
		for (Map<String, Object> f : Store.list("facility")) {
			double[] pos = coord(f.get("m_iX"), f.get("m_iY"));
			if (best.get("SonRoadID").equals(f.get("SonRoadID")) && pos != null && km(at, pos) < nearest) {
				nearest = km(at, pos);
				vehicleAt = (String) f.get("m_strFacilitiesID");
			}
		}
		Map<String, Object> tree = tree((String) best.get("RoadSegmentID"), vehicleAt);
		return tree == null ? NOT_ON_HIGHWAY : GSON.toJson(tree);
	}

	/** The segment's son roads with their facilities and active events; null for an unknown segment. */
	static Map<String, Object> tree(String segmentId, String vehicleAt) {
		Map<String, Object> segment = null;
		for (Map<String, Object> s : Store.list("road_segment"))
			if (s.get("RoadSegmentID").equals(segmentId))
				segment = s;
		if (segment == null)
			return null;
		Map<String, String> state = new HashMap<>();
		for (Map<String, Object> t : Store.list("toll_station_status"))
			if (active(t))
				state.merge((String) t.get("TOLLID"), String.valueOf(t.get("DIRECTION")), (a, b) -> a.startsWith("正常") ? b : a);
		for (Map<String, Object> s : Store.list("service_zone_status"))
			if (active(s))
				state.put((String) s.get("SERVERID"), String.valueOf(s.get("CURRNET_STATE")));
		Map<String, List<Map<String, Object>>> byFacility = new HashMap<>();
		for (Map<String, Object> e : Store.list("event"))
			if (active(e) && e.get("FACILITY_ID") != null)
				byFacility.computeIfAbsent((String) e.get("FACILITY_ID"), k -> new ArrayList<>()).add(e);

		List<Map<String, Object>> sons = new ArrayList<>();
		for (Map<String, Object> s : Store.list("son_road"))
			if (segmentId.equals(s.get("RoadSegmentID")))
				sons.add(s);
		sons.sort(Comparator.comparingInt(s -> order(s)));
		Map<String, Object> tree = new LinkedHashMap<>();
		tree.put("m_strRoadSegmentID", segmentId);
		tree.put("m_strRoadSegmentName", segment.get("RoadSegmentName"));
		if (sons.isEmpty()) {
			tree.put("m_arrSonRoads", null);
			tree.put("m_arrFacilities", facilities(segmentId, null, vehicleAt, state, byFacility));
			return tree;
		}
		List<Map<String, Object>> sonRoads = new ArrayList<>();
		for (Map<String, Object> s : sons) {
			Map<String, Object> son = new LinkedHashMap<>();
			son.put("m_strSonRoadID", s.get("SonRoadID"));
			son.put("m_strSonRoadName", s.get("m_strSonRoadName"));
			son.put("m_strLeft", s.get("m_strLeft"));
			son.put("m_strRight", s.get("m_strRight"));
			son.put("m_arrFacilities", facilities(segmentId, (String) s.get("SonRoadID"), vehicleAt, state, byFacility));
			sonRoads.add(son);
		}
		tree.put("m_arrSonRoads", sonRoads);
		tree.put("m_arrFacilities", null);
		return tree;
	}

	private static List<Map<String, Object>> facilities(String segmentId, String sonRoadId, String vehicleAt,
			Map<String, String> state, Map<String, List<Map<String, Object>>> events) {
		List<Map<String, Object>> fs = new ArrayList<>();
		for (Map<String, Object> f : Store.list("facility"))
			if (sonRoadId == null ? segmentId.equals(f.get("RoadSegmentID")) && f.get("SonRoadID") == null
					: sonRoadId.equals(f.get("SonRoadID")))
				fs.add(f);
		fs.sort(Comparator.comparingInt(f -> order(f)));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> f : fs) {
			String id = (String) f.get("m_strFacilitiesID");
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("m_strFacilitiesID", id);
			m.put("m_strFacilitiesName", f.get("m_strFacilitiesName"));
			m.put("m_iFacilitiesType", f.get("m_iFacilitiesType"));
			String s = state.get(id);
			m.put("m_iState", s == null || s.startsWith("正常") ? "0" : "1");
			m.put("m_iStub", f.get("m_iStub"));
			m.put("m_iX", f.get("m_iX"));
			m.put("m_iY", f.get("m_iY"));
			m.put("m_iPosition", id.equals(vehicleAt) ? "0" : "1");
			for (String a : TREE_ARRAYS)
				m.put(a, null);
			for (Map<String, Object> e : events.getOrDefault(id, List.of())) {
				String a = TREE_ARRAY.get(e.get("category"));
				if (a == null)
					continue;
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> arr = (List<Map<String, Object>>) m.get(a);
				if (arr == null)
					m.put(a, arr = new ArrayList<>());
				Map<String, Object> ref = new LinkedHashMap<>();
				ref.put("m_strID", e.get("DETAIL_ID"));
				ref.put("m_iDirect", e.get("m_iDirect"));
				arr.add(ref);
			}
			out.add(m);
		}
		return out;
	}

	private static int order(Map<String, Object> r) {
		try {
			return Integer.parseInt(String.valueOf(r.get("order")));
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	// ---- geometry

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/** The request's BD-09 point as GCJ-02 {lng, lat}, or null when it is not a number. */
	static double[] point(Map<String, String> p) {
		return point(p.get("p_strX"), p.get("p_strY"));
	}

	static double[] point(String x, String y) {
		double[] bd = coord(x, y);
		if (bd == null)
			return null;
		double bx = bd[0] - 0.0065;
		double by = bd[1] - 0.006;
		double z = Math.sqrt(bx * bx + by * by) - 0.00002 * Math.sin(by * X_PI);
		double theta = Math.atan2(by, bx) - 0.000003 * Math.cos(bx * X_PI);
		return new double[] { z * Math.cos(theta), z * Math.sin(theta) };
	}

	static double[] coord(Object x, Object y) {
		try {
			return new double[] { Double.parseDouble(String.valueOf(x)), Double.parseDouble(String.valueOf(y)) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A son road's polyline "lng,lat;lng,lat;…" (GCJ-02). */
	static List<double[]> path(Map<String, Object> sonRoad) {
		List<double[]> pts = new ArrayList<>();
		Object path = sonRoad.get("path");
		if (path == null)
			return pts;
		for (String pt : String.valueOf(path).split(";")) {
			String[] xy = pt.split(",");
			double[] c = xy.length == 2 ? coord(xy[0].trim(), xy[1].trim()) : null;
			if (c != null)
				pts.add(c);
		}
		return pts;
	}

	/** Great-circle distance in km between two {lng, lat} points. */
	static double km(double[] a, double[] b) {
		double la1 = Math.toRadians(a[1]), la2 = Math.toRadians(b[1]);
		double dla = la2 - la1, dlo = Math.toRadians(b[0] - a[0]);
		double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Distance in km from a point to a polyline (flat projection around the point; fine at these scales). */
	static double distanceToPath(double[] p, List<double[]> path) {
		double kx = 111.32 * Math.cos(Math.toRadians(p[1])), ky = 110.57;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < path.size(); i++) {
			double ax = (path.get(i)[0] - p[0]) * kx, ay = (path.get(i)[1] - p[1]) * ky;
			if (i + 1 == path.size()) {
				best = Math.min(best, Math.hypot(ax, ay));
				break;
			}
			double bx = (path.get(i + 1)[0] - p[0]) * kx, by = (path.get(i + 1)[1] - p[1]) * ky;
			double dx = bx - ax, dy = by - ay, len = dx * dx + dy * dy;
			double t = len == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len));
			best = Math.min(best, Math.hypot(ax + t * dx, ay + t * dy));
		}
		return best;
	}
}
