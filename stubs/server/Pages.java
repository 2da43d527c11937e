// Stand-in server: a stand-in for the app's back end. This is its web pages: the pages the app's WebViews open
// (weather page, ETC query, ETC portal) answer with a small HTML page naming the host and path asked for.
package server;

class Pages {

	static void register(StandInServer server) {
		StandInServer.Route page = r -> StandInServer.Response.text(200, "text/html; charset=utf-8",
				"<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + StandInServer.escape(r.host)
						+ "</title></head><body><h1>" + StandInServer.escape(r.host) + "</h1><p>"
						+ StandInServer.escape(r.path) + "</p></body></html>");
		server.route("203.0.113.10:8088", "/", page);
		server.route("203.0.113.10", "/JIWSS/", page);
		server.route("www.etc-portal.example", "/", page);
	}
}
