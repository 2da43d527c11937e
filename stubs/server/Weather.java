// Stand-in server: a stand-in for Baidu's weather API (GET api.map.baidu.com/telematics/v3/weather?location=<city>)
// and its weather icons (api.map.baidu.com/images/weather/<day|night>/<name>.png). Forecasts come from the per-city
// records of the "weather" list (stubs/data/weather.json: {city, days:[{weather, wind, temperature, day, night}]},
// day/night naming an icon file in stubs/data/weather/<day|night>/); a city matches with or without its trailing 市.
// A city without a record gets error "-3" and the reason in status. api.map.baidu.com/components answers with
// <standin.data>/weather-component.js, a stand-in for Baidu's weather component that fills <lbs-weather> from the above.
package server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


class Weather {

	private static final String HOST = "api.map.baidu.com";
	private static final String ICONS = "/images/weather/";

	static void register(StandInServer server) {
		server.route(HOST, "/telematics/v3/weather", r -> {
			String location = r.params().getOrDefault("location", "");
			Map<String, Object> reply = new LinkedHashMap<>();
			Map<String, Object> record = find(location);
			if (record == null) {
				reply.put("error", "-3");
				reply.put("status", "暂无" + location + "的天气信息");
			} else {
				List<Map<String, Object>> days = new ArrayList<>();
				for (Object o : (List<?>) record.get("days")) {
					Map<?, ?> d = (Map<?, ?>) o;
					Map<String, Object> day = new LinkedHashMap<>();
					day.put("weather", d.get("weather"));
					day.put("wind", d.get("wind"));
					day.put("temperature", d.get("temperature"));
					day.put("dayPictureUrl", "http://" + HOST + ICONS + "day/" + d.get("day") + ".png");
					day.put("nightPictureUrl", "http://" + HOST + ICONS + "night/" + d.get("night") + ".png");
					days.add(day);
				}
				Map<String, Object> result = new LinkedHashMap<>();
				result.put("currentCity", record.get("city"));
				result.put("weather_data", days);
				reply.put("error", "0");
				reply.put("status", "success");
				reply.put("results", List.of(result));
			}
			return StandInServer.Response.json(reply);
		});
		server.route(HOST, "/components", r -> new StandInServer.Response(200, "application/javascript; charset=utf-8",
				Files.readAllBytes(Paths.get(Store.dataDir(), "weather-component.js"))));
		server.route(HOST, ICONS, r -> {
			Path file = Paths.get(Store.dataDir(), "weather", r.path.substring(ICONS.length()));
			if (r.path.contains("..") || !Files.isRegularFile(file))
				return StandInServer.Response.text(404, "text/plain; charset=utf-8", "no icon " + r.path);
			return new StandInServer.Response(200, "image/png", Files.readAllBytes(file));
		});
	}

	private static Map<String, Object> find(String location) {
		String city = bare(location);
		for (Map<String, Object> record : Store.list("weather"))
			if (!city.isEmpty() && city.equals(bare(String.valueOf(record.get("city")))))
				return record;
		return null;
	}

	private static String bare(String city) {
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}
}
