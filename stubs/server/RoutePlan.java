// Stand-in server: a stand-in for the app's back end. This is its route planning (gsapp RoadServices RoutePlan):
// a road graph built from the stored highways (Roads): the polylines ("path", GCJ-02) of the list "son_road"
// {SonRoadID, RoadSegmentID, m_strSonRoadName, path}, joined where points of different son roads lie
// within JOIN_KM of each other, with the names of "road_segment" and the landmarks of "facility". The start and
// the end (p_strStartX/Y, p_strEndX/Y, BD-09) are converted to GCJ-02 and placed on the nearest point of the
// graph; the shortest path between those two points (Dijkstra, lengths in km) is answered as
// {"paths":[[[lng,lat],…]],"arrTexts":[{"strText":…},…]} in GCJ-02, one text step per road taken.
// "Error" when a point lies farther than REACH_KM from every stored road, or no path joins the two, or both fall
// on the same point of the graph (no road is driven).
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class RoutePlan {

	/** Points of two son roads closer than this are one junction. */
	static final double JOIN_KM = 0.5;
	/** A start or end farther than this from every stored road is not reached. */
	static final double REACH_KM = 30;

	static void register(StandInServer server) {
		server.soap("RoutePlan", p -> plan(p.get("p_strStartX"), p.get("p_strStartY"), p.get("p_strEndX"),
				p.get("p_strEndY")));
	}

	/** A graph node: a polyline point, or the start/end placed on an edge. */
	private static final class Node {
		final double lng, lat;
		final List<Edge> edges = new ArrayList<>();
		/** for a placed start/end: the index of the edge it lies on */
		int segment = -1;

		Node(double lng, double lat) {
			this.lng = lng;
			this.lat = lat;
		}
	}

	/** A directed edge; road is the son road it runs along, or null for a junction. */
	private record Edge(Node to, double km, Map<String, Object> road) {
	}

	static String plan(String startX, String startY, String endX, String endY) {
		double[] start = Roads.point(startX, startY);
		double[] end = Roads.point(endX, endY);
		if (start == null || end == null)
			return "Error";
		List<Node> nodes = new ArrayList<>();
		List<Node[]> segments = new ArrayList<>();
		List<Map<String, Object>> segmentRoads = new ArrayList<>();
		for (Map<String, Object> road : Store.list("son_road")) {
			Node previous = null;
			for (double[] point : Roads.path(road)) {
				Node node = new Node(point[0], point[1]);
				for (Node other : nodes)
					if (km(node.lng, node.lat, other.lng, other.lat) <= JOIN_KM)
						link(node, other, km(node.lng, node.lat, other.lng, other.lat), null);
				nodes.add(node);
				if (previous != null) {
					link(previous, node, km(previous.lng, previous.lat, node.lng, node.lat), road);
					segments.add(new Node[] { previous, node });
					segmentRoads.add(road);
				}
				previous = node;
			}
		}
		Node from = place(start, segments, segmentRoads);
		Node to = place(end, segments, segmentRoads);
		if (from == null || to == null)
			return "Error";
		if (from.segment == to.segment)
			link(from, to, km(from.lng, from.lat, to.lng, to.lat), segmentRoads.get(from.segment));
		List<Edge> path = shortestPath(from, to);
		if (path == null || path.stream().noneMatch(e -> e.road != null && e.km > 0))
			return "Error";

		JsonArray points = new JsonArray();
		points.add(point(from));
		for (Edge e : path)
			if (e.km > 0)
				points.add(point(e.to));
		JsonArray paths = new JsonArray();
		paths.add(points);
		JsonObject answer = new JsonObject();
		answer.add("paths", paths);
		answer.add("arrTexts", steps(path));
		return answer.toString();
	}

	private static void link(Node a, Node b, double km, Map<String, Object> road) {
		a.edges.add(new Edge(b, km, road));
		b.edges.add(new Edge(a, km, road));
	}

	/**
	 * A node at the point of the nearest edge, joined to both ends of that edge; null when the nearest edge is
	 * farther than REACH_KM.
	 */
	private static Node place(double[] p, List<Node[]> segments, List<Map<String, Object>> roads) {
		double best = Double.MAX_VALUE;
		Node placed = null;
		int bestIndex = -1;
		for (int i = 0; i < segments.size(); i++) {
			Node a = segments.get(i)[0], b = segments.get(i)[1];
			double[] q = nearestOnSegment(p, a, b);
			double d = km(p[0], p[1], q[0], q[1]);
			if (d < best) {
				best = d;
				bestIndex = i;
				placed = new Node(q[0], q[1]);
			}
		}
		if (placed == null || best > REACH_KM)
			return null;
		Node a = segments.get(bestIndex)[0], b = segments.get(bestIndex)[1];
		Map<String, Object> road = roads.get(bestIndex);
		placed.segment = bestIndex;
		placed.edges.add(new Edge(a, km(placed.lng, placed.lat, a.lng, a.lat), road));
		placed.edges.add(new Edge(b, km(placed.lng, placed.lat, b.lng, b.lat), road));
		a.edges.add(new Edge(placed, km(placed.lng, placed.lat, a.lng, a.lat), road));
		b.edges.add(new Edge(placed, km(placed.lng, placed.lat, b.lng, b.lat), road));
		return placed;
	}

	/** The point of segment a-b nearest to p, on a local flat projection. */
	private static double[] nearestOnSegment(double[] p, Node a, Node b) {
		double k = Math.cos(Math.toRadians(p[1]));
		double ax = a.lng * k, ay = a.lat, bx = b.lng * k, by = b.lat, px = p[0] * k, py = p[1];
		double dx = bx - ax, dy = by - ay;
		double len = dx * dx + dy * dy;
		double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len));
		return new double[] { a.lng + t * (b.lng - a.lng), a.lat + t * (b.lat - a.lat) };
	}

	/** Dijkstra from one node to another: the edges taken, or null when none joins them. */
	private static List<Edge> shortestPath(Node from, Node to) {
		Map<Node, Double> dist = new HashMap<>();
		Map<Node, Edge> via = new HashMap<>();
		Map<Node, Node> previous = new HashMap<>();
		PriorityQueue<Node> queue = new PriorityQueue<>((x, y) -> Double.compare(dist.get(x), dist.get(y)));
		dist.put(from, 0.0);
		queue.add(from);
		while (!queue.isEmpty()) {
			Node n = queue.poll();
			if (n == to)
				break;
			for (Edge e : n.edges) {
				double d = dist.get(n) + e.km;
				if (d < dist.getOrDefault(e.to, Double.MAX_VALUE)) {
					queue.remove(e.to);
					dist.put(e.to, d);
					via.put(e.to, e);
					previous.put(e.to, n);
					queue.add(e.to);
				}
			}
		}
		if (!dist.containsKey(to))
			return null;
		List<Edge> path = new ArrayList<>();
		for (Node n = to; n != from; n = previous.get(n))
			path.add(0, via.get(n));
		return path;
	}

	/** One step per road segment driven: its name, the son roads, the distance and the landmark at its end. */
	private static JsonArray steps(List<Edge> path) {
		Map<String, String> segmentNames = new HashMap<>();
		for (Map<String, Object> s : Store.list("road_segment"))
			segmentNames.put(String.valueOf(s.get("RoadSegmentID")), String.valueOf(s.get("RoadSegmentName")));
		JsonArray texts = new JsonArray();
		String segment = null;
		List<String> sonRoads = new ArrayList<>();
		double km = 0;
		Node last = null;
		for (Edge e : path) {
			if (e.road == null) {
				continue;
			}
			String id = String.valueOf(e.road.get("RoadSegmentID"));
			if (segment != null && !segment.equals(id)) {
				texts.add(step(segmentNames.get(segment), sonRoads, km, last));
				sonRoads = new ArrayList<>();
				km = 0;
			}
			segment = id;
			String sonRoad = String.valueOf(e.road.get("m_strSonRoadName"));
			if (!sonRoads.contains(sonRoad))
				sonRoads.add(sonRoad);
			km += e.km;
			last = e.to;
		}
		if (segment != null)
			texts.add(step(segmentNames.get(segment), sonRoads, km, last));
		return texts;
	}

	private static JsonObject step(String segmentName, List<String> sonRoads, double km, Node end) {
		StringBuilder text = new StringBuilder("沿").append(segmentName == null ? "高速" : segmentName);
		text.append("（").append(String.join("、", sonRoads)).append("）");
		text.append(String.format(Locale.ROOT, "行驶%.1f公里", km));
		String landmark = nearestFacility(end);
		if (landmark != null)
			text.append("至").append(landmark);
		JsonObject o = new JsonObject();
		o.addProperty("strText", text.toString());
		return o;
	}

	/** The name of the stored facility nearest to a point, within 5 km. */
	private static String nearestFacility(Node n) {
		String name = null;
		double best = 5;
		for (Map<String, Object> f : Store.list("facility")) {
			try {
				double d = km(n.lng, n.lat, Double.parseDouble(String.valueOf(f.get("m_iX"))),
						Double.parseDouble(String.valueOf(f.get("m_iY"))));
				if (d < best) {
					best = d;
					name = String.valueOf(f.get("m_strFacilitiesName"));
				}
			} catch (NumberFormatException e) {
				// a facility without a position
			}
		}
		return name;
	}

	private static JsonArray point(Node n) {
		JsonArray p = new JsonArray();
		p.add(Math.round(n.lng * 1e6) / 1e6);
		p.add(Math.round(n.lat * 1e6) / 1e6);
		return p;
	}

	private static double km(double lng1, double lat1, double lng2, double lat2) {
		return Roads.km(new double[] { lng1, lat1 }, new double[] { lng2, lat2 });
	}
}
