// Stand-in server: a stand-in for the app's back end (the gsapp services, the .asmx services, the pages and the
// outside APIs the app calls). The app reaches it through the JVM proxy setting (http.proxyHost/http.proxyPort,
// https.proxyHost/https.proxyPort), so requests carry the app's own absolute URLs; they are routed by host and path.
// SOAP calls are dispatched by the local name of the Body's first child. Domain files register their operations.
package server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	/** A SOAP operation: parameters by local name (nil or missing = null), returns the text of the return element. */
	public interface SoapOp {
		String call(Map<String, String> params) throws Exception;
	}

	/** A plain HTTP route. */
	public interface Route {
		Response handle(Request r) throws Exception;
	}

	public static class Request {
		public final String method;
		/** host as the app named it, with ":port" unless the scheme's default port */
		public final String host;
		public final String path;
		/** raw query string, or null */
		public final String query;
		/** header names in lower case */
		public final Map<String, String> headers;
		public final byte[] body;

		public Request(String method, String host, String path, String query, Map<String, String> headers, byte[] body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.query = query;
			this.headers = headers;
			this.body = body;
		}

		/** query parameters, URL-decoded as UTF-8 */
		public Map<String, String> params() {
			Map<String, String> m = new LinkedHashMap<>();
			if (query == null || query.isEmpty())
				return m;
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
			return m;
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	public static class Response {
		public final int status;
		public final String type;
		public final byte[] body;

		public Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Response text(int status, String type, String body) {
			return new Response(status, type, body.getBytes(StandardCharsets.UTF_8));
		}

		/** A 200 reply of the body as JSON (non-ASCII and HTML characters as they are). */
		public static Response json(Object body) {
			return text(200, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(body));
		}
	}

	private static final String RUNNING = "standin.server.running";
	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final Map<String, SoapOp> ops = new HashMap<>();
	private final List<RouteEntry> routes = new ArrayList<>();

	private record RouteEntry(String host, String prefix, Route route) {
	}

	/** Registers a SOAP operation for every service. */
	public void soap(String name, SoapOp op) {
		ops.put(name, op);
	}

	/** Registers a SOAP operation for one service (last path segment, e.g. "RoadServices"), ahead of the general one. */
	public void soap(String service, String name, SoapOp op) {
		ops.put(service + "/" + name, op);
	}

	/** Registers a plain route for a host ("203.0.113.10:8088", or null for any host) and a path prefix. */
	public void route(String host, String pathPrefix, Route route) {
		routes.add(new RouteEntry(host, pathPrefix, route));
	}

	/**
	 * Starts the server once per JVM on 127.0.0.1 at http.proxyPort, and the CONNECT tunnel at https.proxyPort if set.
	 * Robolectric sandboxes load this class again, so "already running" is kept in a system property.
	 */
	public static synchronized void start() {
		if (System.getProperty(RUNNING) != null)
			return;
		String port = System.getProperty("http.proxyPort");
		if (port == null)
			throw new IllegalStateException("set -Dhttp.proxyPort=<port>");
		StandInServer s = new StandInServer();
		Pages.register(s);
		Feedback.register(s);
		Roads.register(s);
		TripNavigation.register(s);
		RoutePlan.register(s);
		Reports.register(s);
		Articles.register(s);
		QuickFacts.register(s);
		Weather.register(s);
		Accounts.register(s);
		Updates.register(s);
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port)), 0);
			http.createContext("/", s::exchange);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			}));
			// the dispatcher thread takes the daemon state of the thread that starts it
			Thread t = new Thread(http::start);
			t.setDaemon(true);
			t.start();
			t.join();
		} catch (BindException e) {
			// already running
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		String httpsPort = System.getProperty("https.proxyPort");
		if (httpsPort != null)
			Tunnel.start(Integer.parseInt(httpsPort), s);
		System.setProperty(RUNNING, port);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on 127.0.0.1:" + System.getProperty("http.proxyPort")
				+ " (https tunnel " + System.getProperty("https.proxyPort") + ")");
		Thread.currentThread().join();
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String scheme = uri.getScheme() == null ? "http" : uri.getScheme();
			String host = uri.getHost() != null ? hostOf(scheme, uri.getHost(), uri.getPort())
					: hostOf(scheme, ex.getRequestHeaders().getFirst("Host"));
			Map<String, String> headers = new HashMap<>();
			for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
				headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			Response r = serve(new Request(ex.getRequestMethod(), host, uri.getRawPath(), uri.getRawQuery(), headers, body));
			ex.getResponseHeaders().set("Content-Type", r.type);
			// The JDK server closes the connection after a request that asks for it, without saying so in the
			// reply; said, the client does not keep that connection and reuse it (a "Connection reset").
			if ("close".equalsIgnoreCase(headers.get("connection")))
				ex.getResponseHeaders().set("Connection", "close");
			ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(r.body);
			}
		} finally {
			ex.close();
		}
	}

	/** "host" or "host:port" as given by a Host header, without the scheme's default port. */
	static String hostOf(String scheme, String hostHeader) {
		if (hostHeader == null)
			return "";
		int i = hostHeader.lastIndexOf(':');
		if (i < 0 || hostHeader.endsWith("]"))
			return hostOf(scheme, hostHeader, -1);
		return hostOf(scheme, hostHeader.substring(0, i), Integer.parseInt(hostHeader.substring(i + 1)));
	}

	static String hostOf(String scheme, String host, int port) {
		int dflt = "https".equals(scheme) ? 443 : 80;
		return port < 0 || port == dflt ? host : host + ":" + port;
	}

	/** Answers one request: SOAP by operation, else the route with the longest matching path prefix. */
	public Response serve(Request r) {
		try {
			String type = r.headers.getOrDefault("content-type", "");
			if ("POST".equals(r.method) && type.contains("xml"))
				return soap(r);
			Route best = null;
			int bestScore = -1;
			for (RouteEntry e : routes) {
				if ((e.host == null || e.host.equals(r.host)) && r.path.startsWith(e.prefix)) {
					int score = e.prefix.length() * 2 + (e.host == null ? 0 : 1);
					if (score > bestScore) {
						bestScore = score;
						best = e.route;
					}
				}
			}
			if (best == null)
				return Response.text(404, "text/plain; charset=utf-8", "no route for " + r.host + r.path);
			return best.handle(r);
		} catch (Exception e) {
			return Response.text(500, "text/plain; charset=utf-8", String.valueOf(e));
		}
	}

	private Response soap(Request r) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
		f.setNamespaceAware(true);
		Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(r.body)).getDocumentElement();
		Element body = firstChild(env, "Body");
		Element call = body == null ? null : firstChild(body, null);
		if (call == null)
			return fault("soap:Client", "no operation in the request");
		String name = call.getLocalName();
		Map<String, String> params = new HashMap<>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element p = (Element) n;
				String nil = p.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil");
				params.put(p.getLocalName(), "true".equals(nil) || "1".equals(nil) ? null : p.getTextContent());
			}
		}
		String service = r.path.substring(r.path.lastIndexOf('/') + 1);
		SoapOp op = ops.get(service + "/" + name);
		if (op == null)
			op = ops.get(name);
		if (op == null)
			return fault("soap:Client", "unknown operation " + name);
		String result;
		try {
			result = op.call(params);
		} catch (Exception e) {
			return fault("soap:Server", String.valueOf(e));
		}
		String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
		return Response.text(200, "text/xml; charset=utf-8",
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body><"
						+ name + "Response xmlns=\"" + escape(ns) + "\"><return>" + escape(result == null ? "" : result)
						+ "</return></" + name + "Response></soap:Body></soap:Envelope>");
	}

	private static Element firstChild(Element e, String localName) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	private static Response fault(String code, String text) {
		return Response.text(500, "text/xml; charset=utf-8",
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
						+ "\"><soap:Body><soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(text)
						+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
