// Stand-in server: a stand-in for the app's back end. This is its update packages: every version record of the
// store list "updates" (stubs/data/updates.json: m_strVer, m_strUrl, m_strUrlBak, file) has its package served at
// both of its addresses, read from the named file in the data folder; any other address is a missing file (404).
// highway-2.0.apk was made by aapt from a manifest naming com.lanrovio.highway (versionCode 2) and signed
// (v1-v3) by apksigner with the key whose certificate is highway-signer.pem.
package server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

class Updates {

	static void register(StandInServer server) {
		server.route(null, "/gsapp/update/", r -> {
			String url = "http://" + r.host + r.path;
			for (Map<String, Object> version : Store.list("updates")) {
				if (url.equals(version.get("m_strUrl")) || url.equals(version.get("m_strUrlBak"))) {
					Path file = Paths.get(Store.dataDir(), String.valueOf(version.get("file")));
					if (Files.exists(file))
						return new StandInServer.Response(200, "application/vnd.android.package-archive",
								Files.readAllBytes(file));
				}
			}
			return StandInServer.Response.text(404, "text/plain; charset=utf-8", "no file at " + url);
		});
	}
}
