// Stand-in server: a stand-in for the app's back end. These are its road reports ("路况随拍") and Baidu's place search:
// - POST /gsapp/androidUpload (query roadld, name, content, jd, wd, position, imei, imgeSize; photos as multipart file
//   parts path0..path2, text fields also taken from multipart text parts): the road and the text are checked against
//   the list "sensitive_word" (stubs/data/sensitive_word.json, {word}); with a listed word nothing is stored and the
//   answer is {"result":"2","roadLd":<words in the road>,"content":<words in the text>}, else the report is added to
//   "road_report" (seeded from road_report.json) with its photos written to a folder of this run, answer {"result":"1"}.
// - road_list (GET or POST /gsapp/services/GsServices/road_list?_IN_iStartNum&_IN_iLength&bzw, answered as
//   <ns:road_listResponse><ns:return>json</ns:return>, and the SOAP operation of that name): _IN_iLength stored reports
//   from number _IN_iStartNum (1-based), newest first, each with its photos' paths, as {"Ret","Msg","m_GSLK"}.
// - GET <any host>/gsapp<FILE_PATH>: the photo of a stored report (seeded photos are in stubs/data/road_report/).
// - GET/POST api.map.baidu.com/place/v2/search?query=k1$k2…&location=lat,lng&radius&page_size&page_num: the places of
//   the list "places" (stubs/data/places.json, BD-09) within radius metres whose name, category or address holds one of
//   the keywords, nearest first.
package server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

class Reports {

	private static final String REPORTS = "road_report";
	private static final String UPLOAD = "/upload/road/";
	private static final Pattern PART_NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
	private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	static void register(StandInServer server) {
		server.route(null, "/gsapp/androidUpload", Reports::upload);
		server.route(null, "/gsapp/services/GsServices/road_list", r -> {
			Map<String, String> q = r.params();
			return StandInServer.Response.text(200, "text/xml; charset=utf-8",
					"<ns:road_listResponse xmlns:ns=\"http://comm.app.vendor.example\"><ns:return>"
							+ StandInServer.escape(page(q.get("_IN_iStartNum"), q.get("_IN_iLength")))
							+ "</ns:return></ns:road_listResponse>");
		});
		server.soap("road_list", p -> page(p.get("_IN_iStartNum"), p.get("_IN_iLength")));
		server.route(null, "/gsapp" + UPLOAD, Reports::photo);
		server.route("api.map.baidu.com", "/place/v2/search", Reports::placeSearch);
	}

	/** One page of the stored reports, newest first. */
	private static String page(String startNum, String length) {
		List<Map<String, Object>> all = Store.list(REPORTS);
		Collections.reverse(all);
		int from = Math.max(1, number(startNum, 1)) - 1;
		int to = Math.min(all.size(), from + Math.max(0, number(length, 5)));
		List<Map<String, Object>> items = new ArrayList<>();
		for (int i = from; i < to; i++) {
			Map<String, Object> stored = all.get(i);
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("ID", stored.get("id"));
			for (String k : new String[] { "NAME", "CONTENT", "ISSUE_TIME", "ROAD_LD", "POSITION", "JD", "VD", "roadList" })
				item.put(k, stored.get(k));
			items.add(item);
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("Ret", "True");
		reply.put("Msg", "共" + all.size() + "条，本页" + items.size() + "条");
		reply.put("m_GSLK", items);
		return GSON.toJson(reply);
	}

	private static StandInServer.Response upload(StandInServer.Request r) throws IOException {
		Map<String, String> fields = new LinkedHashMap<>();
		List<String[]> files = new ArrayList<>(); // {part name, file name, content as ISO-8859-1 text}
		String type = r.headers.getOrDefault("content-type", "");
		int b = type.indexOf("boundary=");
		if (type.startsWith("multipart/form-data") && b >= 0) {
			String raw = new String(r.body, StandardCharsets.ISO_8859_1);
			for (String part : raw.split(Pattern.quote("--" + type.substring(b + 9).replace("\"", "").trim()))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher name = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
				if (!name.find())
					continue;
				String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				Matcher file = PART_FILE.matcher(part.substring(0, h));
				if (file.find())
					files.add(new String[] { name.group(1), file.group(1), data });
				else
					fields.put(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		fields.putAll(r.params());
		String road = fields.getOrDefault("roadld", "");
		String content = fields.getOrDefault("content", "");
		Map<String, Object> reply = new LinkedHashMap<>();
		if (road.isEmpty() || content.isEmpty()) {
			reply.put("result", "0");
			return StandInServer.Response.json(reply);
		}
		String badRoad = sensitiveWords(road);
		String badContent = sensitiveWords(content);
		if (!badRoad.isEmpty() || !badContent.isEmpty()) {
			reply.put("result", "2");
			reply.put("roadLd", badRoad);
			reply.put("content", badContent);
			return StandInServer.Response.json(reply);
		}
		List<Map<String, Object>> photos = new ArrayList<>();
		Path dir = uploadDir();
		for (String[] f : files) {
			int dot = f[1].lastIndexOf('.');
			String suffix = dot < 0 ? "" : f[1].substring(dot + 1);
			Path target = Files.createTempFile(dir, "report_", dot < 0 ? "" : "." + suffix);
			Files.write(target, f[2].getBytes(StandardCharsets.ISO_8859_1));
			target.toFile().deleteOnExit();
			Map<String, Object> photo = new LinkedHashMap<>();
			photo.put("FILE_PATH", UPLOAD + target.getFileName());
			photo.put("FILE_SUFFIX", suffix);
			photo.put("BUSI_ID", f[0]);
			photos.add(photo);
		}
		Map<String, Object> report = new LinkedHashMap<>();
		report.put("NAME", fields.getOrDefault("name", ""));
		report.put("CONTENT", content);
		report.put("ISSUE_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		report.put("ROAD_LD", road);
		report.put("POSITION", fields.getOrDefault("position", ""));
		report.put("JD", fields.getOrDefault("jd", ""));
		report.put("VD", fields.getOrDefault("wd", ""));
		report.put("IMEI", fields.getOrDefault("imei", ""));
		report.put("roadList", photos);
		Store.add(REPORTS, report);
		for (Map<String, Object> photo : photos)
			photo.put("MSG_ID", report.get("id"));
		reply.put("result", "1");
		return StandInServer.Response.json(reply);
	}

	/** The listed words found in the text, joined with 、, or "". */
	private static String sensitiveWords(String text) {
		List<String> found = new ArrayList<>();
		for (Map<String, Object> w : Store.list("sensitive_word")) {
			String word = String.valueOf(w.get("word"));
			if (!word.isEmpty() && text.contains(word) && !found.contains(word))
				found.add(word);
		}
		return String.join("、", found);
	}

	private static StandInServer.Response photo(StandInServer.Request r) throws IOException {
		String path = r.path.substring("/gsapp".length());
		for (Map<String, Object> report : Store.list(REPORTS)) {
			for (Object o : (List<?>) report.getOrDefault("roadList", List.of())) {
				if (path.equals(((Map<?, ?>) o).get("FILE_PATH"))) {
					Path file = uploadDir().resolve(path.substring(UPLOAD.length()));
					if (!Files.isRegularFile(file)) // a seeded photo
						file = Paths.get(Store.dataDir(), "road_report", path.substring(UPLOAD.length()));
					String suffix = String.valueOf(((Map<?, ?>) o).get("FILE_SUFFIX")).toLowerCase();
					return new StandInServer.Response(200, suffix.equals("png") ? "image/png" : "image/jpeg",
							Files.readAllBytes(file));
				}
			}
		}
		return StandInServer.Response.text(404, "text/plain; charset=utf-8", "no photo " + r.path);
	}

	/**
	 * The folder of this run's uploaded photos, made once per JVM (kept in a system property across sandboxes) and
	 * removed at exit.
	 */
	private static Path uploadDir() {
		return Paths.get((String) System.getProperties().computeIfAbsent("standin.uploads", k -> {
			try {
				Path dir = Files.createTempDirectory("standin-uploads");
				dir.toFile().deleteOnExit();
				return dir.toString();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}));
	}

	/**
	 * The ak access key is never read here, so a request with no ak, or with any value in it, gets
	 * results as usual; the Baidu place search service answers a request that lacks a valid ak
	 * with a non-zero status and no results.
	 */
	private static StandInServer.Response placeSearch(StandInServer.Request r) {
		Map<String, String> q = r.params();
		Map<String, Object> reply = new LinkedHashMap<>();
		String[] at = q.getOrDefault("location", "").split(",");
		if (at.length != 2) {
			reply.put("status", "2");
			reply.put("message", "Parameter Invalid");
			return StandInServer.Response.json(reply);
		}
		double lat = Double.parseDouble(at[0].trim());
		double lng = Double.parseDouble(at[1].trim());
		double radius = number(q.get("radius"), 1000);
		List<String> keywords = new ArrayList<>();
		for (String k : q.getOrDefault("query", "").split("\\$"))
			if (!k.trim().isEmpty())
				keywords.add(k.trim());
		List<Object[]> hits = new ArrayList<>(); // {distance, place}
		for (Map<String, Object> p : Store.list("places")) {
			double d = distance(lat, lng, ((Number) p.get("lat")).doubleValue(), ((Number) p.get("lng")).doubleValue());
			if (d <= radius && keywords.stream().anyMatch(k -> String.valueOf(p.get("name")).contains(k)
					|| String.valueOf(p.get("category")).contains(k) || String.valueOf(p.get("address")).contains(k)))
				hits.add(new Object[] { d, p });
		}
		hits.sort(Comparator.comparingDouble(h -> (Double) h[0]));
		int size = Math.max(1, number(q.get("page_size"), 10));
		int from = Math.max(0, number(q.get("page_num"), 0)) * size;
		List<Map<String, Object>> results = new ArrayList<>();
		for (int i = from; i < Math.min(hits.size(), from + size); i++) {
			Map<?, ?> p = (Map<?, ?>) hits.get(i)[1];
			Map<String, Object> location = new LinkedHashMap<>();
			location.put("lat", String.valueOf(p.get("lat")));
			location.put("lng", String.valueOf(p.get("lng")));
			Map<String, Object> result = new LinkedHashMap<>();
			result.put("name", p.get("name"));
			result.put("location", location);
			result.put("address", p.get("address"));
			result.put("province", p.get("province"));
			result.put("city", p.get("city"));
			result.put("telephone", p.get("phone"));
			result.put("uid", p.get("uid"));
			results.add(result);
		}
		reply.put("status", "0");
		reply.put("message", "ok");
		reply.put("total", String.valueOf(hits.size()));
		reply.put("results", results);
		return StandInServer.Response.json(reply);
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		return Roads.km(new double[] { lng1, lat1 }, new double[] { lng2, lat2 }) * 1000;
	}

	private static int number(String s, int dflt) {
		try {
			return s == null || s.trim().isEmpty() ? dflt : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
