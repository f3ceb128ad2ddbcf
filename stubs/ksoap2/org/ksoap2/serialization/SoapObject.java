// Stand-in for ksoap2's SoapObject: a named element holding ordered properties, only what the app uses.
package org.ksoap2.serialization;

import java.util.Vector;

/**
 * An element with its child properties in document order. In parsed answers a leaf property is
 * its text as a String, and an element with nothing inside is an empty SoapObject.
 */
public class SoapObject {

	String namespace;
	String name;
	// Vector.get throws ArrayIndexOutOfBoundsException past the end, which callers rely on.
	private Vector<String> names = new Vector<String>();
	private Vector<Object> values = new Vector<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	/** The first property of that name; RuntimeException when there is none. */
	public Object getProperty(String name) {
		int index = names.indexOf(name);
		if (index < 0)
			throw new RuntimeException("illegal property: " + name);
		return values.get(index);
	}

	public int getPropertyCount() {
		return values.size();
	}

	String getPropertyName(int index) {
		return names.get(index);
	}

	/** The text of the property of that name, or defaultThing's text when there is none. */
	public String getPropertySafelyAsString(String name, Object defaultThing) {
		int index = names.indexOf(name);
		if (index < 0 || values.get(index) == null)
			return defaultThing == null ? null : defaultThing.toString();
		return values.get(index).toString();
	}

	/** "" for an empty element, else name{property=value; ...}. */
	@Override
	public String toString() {
		// An empty element prints as an empty string; ksoap2's SoapObject prints name{} here.
		if (values.isEmpty())
			return "";
		StringBuilder text = new StringBuilder(name).append("{");
		for (int i = 0; i < values.size(); i++)
			text.append(names.get(i)).append("=").append(values.get(i)).append("; ");
		return text.append("}").toString();
	}
}
