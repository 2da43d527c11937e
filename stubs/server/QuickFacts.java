// Stand-in server: a stand-in for the app's back end. This is its highway overview (gsapp GsServices RoadView):
// every road segment of the list "road_segment" {RoadSegmentID, RoadSegmentName} with six counts of what is active
// ("active" "1") on it: the events of the list "event" by "category" (accident, maintenance, then the toll-station
// notices of the list "toll_station_status", then congestion, fl (diversion), warning); and each segment's icon,
// the file <standin.data>/roadicon/<RoadSegmentID>.png, served at /gsapp/roadicon/.
package server;

import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class QuickFacts {

	/** imgList order: the event category counted at each place; null = toll-station notices. */
	private static final String[] COUNTED = { "accident", "maintenance", null, "congestion", "fl", "warning" };

	static void register(StandInServer server) {
		server.soap("RoadView", p -> roadView());
		server.route(null, "/gsapp/roadicon/", r -> Articles.file("roadicon", r.path));
	}

	private static String roadView() {
		JsonArray roads = new JsonArray();
		for (Map<String, Object> segment : Store.list("road_segment")) {
			String id = String.valueOf(segment.get("RoadSegmentID"));
			JsonArray imgList = new JsonArray();
			for (String category : COUNTED) {
				int count = 0;
				for (Map<String, Object> e : Store.list(category == null ? "toll_station_status" : "event"))
					if (id.equals(e.get("ROAD_SEGMENT_ID")) && "1".equals(e.get("active"))
							&& (category == null || category.equals(e.get("category"))))
						count++;
				JsonObject num = new JsonObject();
				num.addProperty("Num", String.valueOf(count));
				imgList.add(num);
			}
			JsonObject road = new JsonObject();
			road.addProperty("id", id);
			road.addProperty("imgUrl", "http://203.0.113.20:8001/gsapp/roadicon/" + id + ".png");
			road.addProperty("title", String.valueOf(segment.get("RoadSegmentName")));
			road.add("imgList", imgList);
			roads.add(road);
		}
		return roads.toString();
	}
}
