// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject (not served by any
// registry): a named request element in a namespace with its properties in addProperty order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Lacks ksoap2's property getters; only the namespace, the name and the added properties are kept.
 */
public class SoapObject {
	private final String namespace;
	private final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}
}
