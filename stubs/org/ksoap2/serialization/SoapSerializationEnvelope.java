// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (not served by
// any registry): writes the request SoapObject as a SOAP 1.1 envelope and reads the single return
// value of the reply.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** true: the operation element sets a default namespace that its children share (ASP.NET style);
	 * false: the operation is prefixed and its children carry no namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The return value of the reply: a SoapPrimitive for a text value, null when there is none. */
	public Object getResponse() {
		return bodyIn;
	}

	/**
	 * Property values are written as text through toString, without the i:type attributes that
	 * ksoap2 adds unless implicitTypes is set.
	 */
	@Override
	public byte[] createRequestData() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:v=\"").append(ENV).append("\"><v:Header />");
		sb.append("<v:Body>");
		SoapObject so = (SoapObject) bodyOut;
		String tag = dotNet ? so.getName() : "n0:" + so.getName();
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(so.getNamespace())).append("\">");
		for (int i = 0; i < so.propertyNames.size(); i++) {
			String name = so.propertyNames.get(i);
			Object value = so.propertyValues.get(i);
			if (value == null) {
				sb.append('<').append(name).append(" i:nil=\"true\" />");
			} else {
				sb.append('<').append(name).append('>').append(escape(value.toString()))
						.append("</").append(name).append('>');
			}
		}
		sb.append("</").append(tag).append('>');
		sb.append("</v:Body></v:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(new DefaultHandler());
			doc = b.parse(in);
		} catch (SAXException e) {
			throw new XmlPullParserException(e.getMessage());
		} catch (ParserConfigurationException e) {
			throw new XmlPullParserException(e.getMessage());
		}
		Element body = firstChild(doc.getDocumentElement(), "Body");
		if (body == null) {
			throw new XmlPullParserException("no SOAP Body in the reply");
		}
		Element wrapper = firstChild(body, null);
		if (wrapper != null && "Fault".equals(localName(wrapper))) {
			Element fs = firstChild(wrapper, "faultstring");
			// ksoap2 throws a SoapFault here; this stub throws a plain IOException that carries
			// only the faultstring text.
			throw new IOException(fs != null ? fs.getTextContent() : wrapper.getTextContent());
		}
		// Only the wrapper's first child element becomes the response; later return values are
		// dropped, where ksoap2 keeps them all as properties.
		Element ret = wrapper == null ? null : firstChild(wrapper, null);
		if (ret == null || "true".equals(ret.getAttributeNS(XSI, "nil"))) {
			bodyIn = null;
		} else if (firstChild(ret, null) != null) {
			// A structured return value becomes an empty SoapObject; unlike ksoap2, its child
			// elements are not read into properties.
			bodyIn = new SoapObject(ret.getNamespaceURI(), localName(ret));
		} else {
			bodyIn = new SoapPrimitive(ret.getNamespaceURI(), localName(ret), ret.getTextContent());
		}
	}

	/** The first child element, or the first one with the given local name. */
	private static Element firstChild(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(localName(n)))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
