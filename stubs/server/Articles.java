// Stand-in server: a stand-in for the app's back end. These are its article operations: gsapp GsServices
// Gsfw_Zcfg, Gsfw_Sfbz and Gsfw_Cxcs (a page of one category's articles, newest first: rows _IN_iStartNum to
// _IN_iStartNum + _IN_iLength, 1-based, both ends included, as the app's paging reads them) and GetMSG_Content (one article with its HTML), over the list "article"
// {MSG_ID, category Zcfg|Sfbz|Cxcs, MSG_Title, MSG_Time, MSG_Content}; and the articles' images, the files of
// <standin.data>/article_img, at /gsapp/article_img/<name> and at the site that relative image sources are read from.
package server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class Articles {

	static void register(StandInServer server) {
		for (String category : new String[] { "Zcfg", "Sfbz", "Cxcs" })
			server.soap("Gsfw_" + category,
					p -> page(category, Integer.parseInt(p.get("_IN_iStartNum")), Integer.parseInt(p.get("_IN_iLength"))));
		server.soap("GetMSG_Content", p -> content(p.get("_IN_sMSG_ID")));
		StandInServer.Route image = r -> file("article_img", r.path);
		server.route(null, "/gsapp/article_img/", image);
		server.route("www.transit-portal.example", "/", image);
	}

	private static String page(String category, int start, int length) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> a : Store.list("article"))
			if (category.equals(a.get("category")))
				rows.add(a);
		rows.sort(Comparator.comparing((Map<String, Object> a) -> String.valueOf(a.get("MSG_Time")))
				.thenComparing(a -> String.valueOf(a.get("MSG_ID"))).reversed());
		JsonArray list = new JsonArray();
		for (int i = Math.max(start - 1, 0); i < Math.min(start + length, rows.size()); i++)
			list.add(row(rows.get(i), false));
		return reply(list);
	}

	private static String content(String id) {
		JsonArray list = new JsonArray();
		for (Map<String, Object> a : Store.list("article"))
			if (String.valueOf(a.get("MSG_ID")).equals(id))
				list.add(row(a, true));
		return list.isEmpty() ? "{\"Ret\":\"False\",\"m_GSFW\":[]}" : reply(list);
	}

	private static JsonObject row(Map<String, Object> a, boolean withContent) {
		JsonObject o = new JsonObject();
		o.addProperty("MSG_ID", String.valueOf(a.get("MSG_ID")));
		o.addProperty("MSG_Title", String.valueOf(a.get("MSG_Title")));
		o.addProperty("MSG_Time", String.valueOf(a.get("MSG_Time")));
		if (withContent)
			o.addProperty("MSG_Content", String.valueOf(a.get("MSG_Content")));
		return o;
	}

	private static String reply(JsonArray list) {
		JsonObject o = new JsonObject();
		o.addProperty("Ret", "True");
		o.add("m_GSFW", list);
		return new GsonBuilder().disableHtmlEscaping().create().toJson(o);
	}

	/** The file of <standin.data>/<folder> named by the last segment of the path, or 404. */
	static StandInServer.Response file(String folder, String path) throws Exception {
		Path f = Paths.get(Store.dataDir(), folder, path.substring(path.lastIndexOf('/') + 1));
		if (!Files.isRegularFile(f))
			return StandInServer.Response.text(404, "text/plain; charset=utf-8", "no file " + path);
		String type = f.toString().endsWith(".png") ? "image/png" : "image/jpeg";
		return new StandInServer.Response(200, type, Files.readAllBytes(f));
	}
}
