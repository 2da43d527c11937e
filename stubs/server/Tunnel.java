// Stand-in server: a stand-in for the app's back end. This is its HTTPS side (WeChat's API): it answers the JVM's
// "CONNECT host:443" at https.proxyPort, speaks TLS with the certificate in <standin.data>/standin.p12 (the app side
// trusts it through <standin.data>/standin-trust.p12) and hands each request to the same routing as plain HTTP.
package server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class Tunnel {

	static void start(int port, StandInServer server) {
		try {
			ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			Thread accept = new Thread(() -> {
				while (true) {
					try {
						Socket s = listener.accept();
						Thread t = new Thread(() -> serve(s, server), "standin-tunnel");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						return;
					}
				}
			}, "standin-tunnel-accept");
			accept.setDaemon(true);
			accept.start();
		} catch (BindException e) {
			// already running
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// Made for each connection, from the provider first in line then: Robolectric may put Conscrypt first after
	// the server started, and the JDK's TLS does not work over Conscrypt's primitives.
	private static SSLSocketFactory tls() throws GeneralSecurityException, IOException {
		char[] pass = "standin".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(Store.dataDir() + "/standin.p12")) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		return tls.getSocketFactory();
	}

	private static void serve(Socket raw, StandInServer server) {
		try (raw) {
			String[] connect = readLine(raw.getInputStream()).split(" ");
			readHeaders(raw.getInputStream());
			OutputStream rawOut = raw.getOutputStream();
			if (!"CONNECT".equals(connect[0])) {
				rawOut.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
						.getBytes(StandardCharsets.US_ASCII));
				return;
			}
			rawOut.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			rawOut.flush();
			try (SSLSocket ssl = (SSLSocket) tls().createSocket(raw, "localhost", raw.getPort(), true)) {
				ssl.setUseClientMode(false);
				InputStream in = ssl.getInputStream();
				String[] line = readLine(in).split(" ");
				Map<String, String> headers = readHeaders(in);
				String length = headers.get("content-length");
				// Only Content-Length framing is read here. A chunked request body, which an
				// HTTP/1.1 server must accept, gets no Content-Length, so it is taken as empty and
				// its chunks are left unread.
				byte[] body = in.readNBytes(length == null ? 0 : Integer.parseInt(length.trim()));
				String target = line[1];
				int q = target.indexOf('?');
				String host = StandInServer.hostOf("https", headers.getOrDefault("host", connect[1]));
				StandInServer.Response r = server.serve(new StandInServer.Request(line[0], host,
						q < 0 ? target : target.substring(0, q), q < 0 ? null : target.substring(q + 1), headers, body));
				OutputStream out = ssl.getOutputStream();
				out.write(("HTTP/1.1 " + r.status + " \r\nContent-Type: " + r.type + "\r\nContent-Length: " + r.body.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(r.body);
				out.flush();
			}
		} catch (IOException | GeneralSecurityException e) {
			// the client went away
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				line.write(c);
		return line.toString(StandardCharsets.UTF_8);
	}

	private static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> headers = new HashMap<>();
		for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
			int i = h.indexOf(':');
			if (i > 0)
				headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
		}
		return headers;
	}
}
