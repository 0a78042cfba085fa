// Stand-in for ksoap2's SoapEnvelope (org.ksoap2), written for this project.
// Only what WebService.WebServiceFunc needs: a SOAP 1.1 envelope written as text and its reply parsed.
package org.ksoap2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** The first element inside the reply's soap:Body, after parseResponse. */
	public Object bodyIn;

	/** The request as UTF-8 bytes. */
	public byte[] createRequest() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:i=\"").append(XSI).append("\">");
		sb.append("<soap:Body>");
		writeBody(sb);
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString().getBytes("UTF-8");
	}

	protected void writeBody(StringBuilder sb) {
	}

	/** Parses a reply; a soap:Fault, a missing Body or bad XML throws IOException. */
	public void parseResponse(byte[] data) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			InputStream in = new ByteArrayInputStream(data);
			doc = f.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IOException("Bad SOAP reply: " + e.getMessage(), e);
		}
		Node body = doc.getElementsByTagNameNS(ENV, "Body").item(0);
		if (body == null) {
			throw new IOException("SOAP reply has no Body");
		}
		Element first = firstElement(body);
		if (first != null && "Fault".equals(first.getLocalName())) {
			Element reason = null;
			for (Node n = first.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "faultstring".equals(n.getLocalName())) {
					reason = (Element) n;
				}
			}
			throw new IOException("SOAP fault: " + (reason != null ? reason.getTextContent() : first.getTextContent()));
		}
		// bodyIn holds a DOM Element here; in ksoap2's SoapSerializationEnvelope it holds a
		// SoapObject, or on a fault a SoapFault that getResponse throws.
		bodyIn = first;
	}

	public static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	/** Escapes text for element content or a quoted attribute. */
	public static String escape(String s) {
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
