// Stand-in for ksoap2's SoapObject (org.ksoap2.serialization), written for this project.
// A method call: its namespace, name and named properties in the order added.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;

public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	/** The properties are in the method's namespace (the default namespace), as a .NET service takes them. */
	void write(StringBuilder sb) {
		sb.append('<').append(name).append(" xmlns=\"").append(SoapEnvelope.escape(namespace)).append("\">");
		for (int i = 0; i < names.size(); i++) {
			Object v = values.get(i);
			if (v == null) {
				sb.append('<').append(names.get(i)).append(" i:nil=\"true\" />");
			} else {
				// A nested SoapObject value is written through its toString here; ksoap2 writes it
				// as child elements.
				sb.append('<').append(names.get(i)).append('>').append(SoapEnvelope.escape(v.toString()))
						.append("</").append(names.get(i)).append('>');
			}
		}
		sb.append("</").append(name).append('>');
	}
}
