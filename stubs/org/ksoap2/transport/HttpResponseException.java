// Stand-in for ksoap2-android's org.ksoap2.transport.HttpResponseException (not served by any
// registry): thrown by HttpTransportSE.call when the reply's HTTP status is not 200.
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {
	public HttpResponseException(String message) {
		super(message);
	}
}
