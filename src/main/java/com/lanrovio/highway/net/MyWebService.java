/*
 * Builds and sends one .NET-style SOAP 1.0 call and returns its primitive reply as text. A
 * constructor fixes the remote method name, addProperty appends request parameters in call order,
 * setURL may replace the endpoint, and run sends the request. Everything must be added before run,
 * which serializes the shared SoapObject as it stands at that moment.
 */
package com.lanrovio.highway.net;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class MyWebService {
	public static final String ERROR1 = "error1";
	public static final String ERROR2 = "error2";
	
	private Context context;
	private String URL = "http://www.highway.example/webservice/GISWebService.asmx?wsdl";
	private String nameSpace = "http://soap.vendor.example";
	private SoapObject soapObject;

	/**
	 * Field initializers run before this body, so the request uses the default nameSpace field.
	 */
	public MyWebService(String methodName) {
		soapObject = new SoapObject(nameSpace, methodName);
	}
	
	/**
	 * The parameter shadows the field, so only the SoapObject gets this namespace; the nameSpace
	 * field keeps its default.
	 */
	public MyWebService(String nameSpace, String methodName) {
		soapObject = new SoapObject(nameSpace, methodName);
	}

	public void setURL(String url) {
		this.URL = url;
	}

	public void addProperty(String key, String value) {
		soapObject.addProperty(key, value);
	}

	public String run() {
		String name = "";

		SoapSerializationEnvelope evenlope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		// Makes ksoap2 encode the envelope the way ASP.NET web services expect, with
		// namespace-qualified parameters.
		evenlope.dotNet = true;
		evenlope.setOutputSoapObject(soapObject);
		HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
		try {
			ArrayList<HeaderProperty> headerList=new ArrayList<HeaderProperty>();
            // Asks the server to close the connection after replying instead of keeping it alive.
            headerList.add(new HeaderProperty("Connection", "close"));
			httpTransportSE.call(null, evenlope,headerList);
			if (evenlope.getResponse() != null) {
				// The cast assumes a simple-typed reply; a complex SoapObject reply throws
				// ClassCastException, which the last catch takes, leaving the result empty.
				SoapPrimitive sp = (SoapPrimitive) evenlope.getResponse();
				name = sp.toString();
				Log.e("vvvvvvv", name);
			}
		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// On a network failure the caller gets the exception's message, which may be null,
			// instead of a reply.
			name = e.getMessage();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}
}
