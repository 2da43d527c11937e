// Stand-in server: a stand-in for the app's back end. These are the operations of the trip-navigation map, over the
// road store of Roads (lists road_segment, facility, event; coordinates GCJ-02, requests BD-09):
//   RoadServices GetNearByConditionsForNavigation (p_strX, p_strY): the active accidents, construction and
//     congestion/slow-traffic events within 30 km of the point, nearest first, as a bare array;
//   RoadServices JSONGetAllTrafficAccident (p_strX, p_strY): the active accidents within 30 km, a bare array;
//   RoadServices GetNearByTolls / GetNearByServices (p_dx, p_dy): the toll stations (type "0") / service areas
//     (type "1") within 30 km, nearest first, as facilities {m_strFacilitiesID, …, m_iX, m_iY};
//   GsServices GetAllRoadSegments: every road segment as {RoadSegmentName, RoadSegmentID}.
// A point that is not a number (the app sends "null" before its first fix) finds nothing: [].
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

class TripNavigation {

	private static final String[] FACILITY_FIELDS = { "m_strFacilitiesID", "m_strFacilitiesName", "m_iFacilitiesType",
			"m_iStub", "m_iX", "m_iY" };
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	static void register(StandInServer server) {
		server.soap("GetNearByConditionsForNavigation", p -> GSON.toJson(
				near(Roads.events("accident", "maintenance", "congestion", "warning"), "X", "Y", Roads.point(p))));
		server.soap("RoadServices", "JSONGetAllTrafficAccident",
				p -> GSON.toJson(near(Roads.events("accident"), "X", "Y", Roads.point(p))));
		server.soap("GetNearByTolls", p -> GSON.toJson(near(facilities("0"), "m_iX", "m_iY",
				Roads.point(p.get("p_dx"), p.get("p_dy")))));
		server.soap("GetNearByServices", p -> GSON.toJson(near(facilities("1"), "m_iX", "m_iY",
				Roads.point(p.get("p_dx"), p.get("p_dy")))));
		server.soap("GetAllRoadSegments", p -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> s : Store.list("road_segment"))
				out.add(Roads.pick(s, new String[] { "RoadSegmentName", "RoadSegmentID" }));
			return GSON.toJson(out);
		});
	}

	private static List<Map<String, Object>> facilities(String type) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> f : Store.list("facility"))
			if (type.equals(f.get("m_iFacilitiesType")))
				out.add(Roads.pick(f, FACILITY_FIELDS));
		return out;
	}

	/** The items whose (x, y) lies within the default radius of the GCJ-02 point, nearest first. */
	private static List<Map<String, Object>> near(List<Map<String, Object>> items, String x, String y, double[] at) {
		List<Map<String, Object>> out = new ArrayList<>();
		if (at == null)
			return out;
		Map<Map<String, Object>, Double> km = new IdentityHashMap<>();
		for (Map<String, Object> item : items) {
			double[] pos = Roads.coord(item.get(x), item.get(y));
			if (pos != null && Roads.km(at, pos) <= Roads.DEFAULT_RADIUS_KM) {
				km.put(item, Roads.km(at, pos));
				out.add(item);
			}
		}
		out.sort(Comparator.comparingDouble(km::get));
		return out;
	}
}
