// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE (not served by any registry):
// POSTs the envelope to the full URL over HttpURLConnection (so the JVM proxy setting applies) and
// lets the envelope read the reply.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url) {
		this(url, 20000);
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope)
			throws IOException, XmlPullParserException {
		call(soapAction, envelope, null);
	}

	/**
	 * Returns nothing, where ksoap2's call with headers returns the reply's headers as a list.
	 */
	public void call(String soapAction, SoapEnvelope envelope, List headers)
			throws IOException, XmlPullParserException {
		byte[] request = envelope.createRequestData();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
			// Always text/xml, even for a VER12 envelope, for which ksoap2 sends
			// application/soap+xml.
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			if (headers != null) {
				for (Object o : headers) {
					HeaderProperty hp = (HeaderProperty) o;
					conn.setRequestProperty(hp.getKey(), hp.getValue());
				}
			}
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream os = conn.getOutputStream();
			os.write(request);
			os.close();

			int status = conn.getResponseCode();
			InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			byte[] reply = is == null ? new byte[0] : readAll(is);
			if (status != HttpURLConnection.HTTP_OK) {
				// A fault comes with an error status: its text wins over the status.
				try {
					envelope.parse(new ByteArrayInputStream(reply));
				} catch (XmlPullParserException e) {
					// not a SOAP reply
				}
				throw new HttpResponseException("HTTP request failed, HTTP status: " + status);
			}
			envelope.parse(new ByteArrayInputStream(reply));
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		is.close();
		return bos.toByteArray();
	}
}
