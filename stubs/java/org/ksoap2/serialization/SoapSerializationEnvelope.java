// Stand-in for ksoap2's SoapSerializationEnvelope (org.ksoap2.serialization), written for this project.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** Set by the app; properties are always written as a .NET service takes them. */
	public boolean dotNet;

	private Object bodyOut;

	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	@Override
	protected void writeBody(StringBuilder sb) {
		if (bodyOut instanceof SoapObject) {
			((SoapObject) bodyOut).write(sb);
		}
	}

	/**
	 * The text of the first child of the reply's ...Response element (the ...Result), as a String;
	 * null when there is no reply, no such child, or it is nil.
	 */
	public Object getResponse() {
		if (!(bodyIn instanceof Element)) {
			return null;
		}
		Element result = firstElement((Element) bodyIn);
		if (result == null || "true".equals(result.getAttributeNS(XSI, "nil"))) {
			return null;
		}
		// Gives a String; ksoap2's getResponse gives a SoapPrimitive for a simple result.
		return result.getTextContent();
	}
}
