// Stand-in server: a stand-in for the app's back end. This is its feedback operation (gsapp GsServices
// saveSuggestInfo): stores {content, imei, time} in the "feedback" list.
package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

class Feedback {

	static void register(StandInServer server) {
		server.soap("saveSuggestInfo", p -> {
			String content = p.get("content");
			if (content == null || content.isEmpty())
				return "FALSE";
			Map<String, Object> record = new LinkedHashMap<>();
			record.put("content", content);
			record.put("imei", p.get("p_strIMEI"));
			record.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			Store.add("feedback", record);
			return "TRUE";
		});
	}
}
