// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (not served by any registry):
// the version constants and the outgoing/incoming body of one SOAP exchange. The request is
// always written as a SOAP 1.1 envelope.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Unlike ksoap2, parse reads an InputStream rather than an XmlPullParser, and the request is built
 * as bytes instead of through an XmlSerializer.
 */
public abstract class SoapEnvelope {
	public static final int VER10 = 100;
	public static final int VER11 = 110;
	public static final int VER12 = 120;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public int version;
	/** The request object written into the Body. */
	public Object bodyOut;
	/** The value read from the reply's Body (a SoapPrimitive, SoapObject or null). */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The whole request document, UTF-8 encoded. */
	public abstract byte[] createRequestData();

	/** Reads a reply document into bodyIn; a SOAP Fault throws an IOException with its text. */
	public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
