/*
 * Holds one name/value string pair that ksoap2 can serialize as a two-property object, and builds
 * arrays of such pairs from a Properties table; the serialized property names differ from the Java
 * field names.
 */
package unnamed;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class NameValuePair implements KvmSerializable {

	public String name;

	public String value;

	public NameValuePair() {
	}

	public NameValuePair(final String name, final String value) {

		this.name = name;
		this.value = value;
	}

	/**
	 * Returns null for null input, otherwise one pair per key in the order the key enumeration
	 * yields, so the array length equals properties.size().
	 */
	public static NameValuePair[] fromProperties(final Properties properties) {
		NameValuePair[] n = null;

		if (properties == null) {
			return null;
		}

		if (properties != null) {

			n = new NameValuePair[properties.size()];
			final Enumeration<Object> enumeration = properties.keys();

			int count = 0;
			String key = null;
			while (enumeration.hasMoreElements()) {
				// Every key must be a String; any other key type throws ClassCastException here.
				key = (String) enumeration.nextElement();
				String value = properties.getProperty(key);

				n[count++] = new NameValuePair(key, value);
			}
		}

		return n;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void setProperty(int index, Object obj) {
	}

	@Override
	public void getPropertyInfo(int index, Hashtable propertyTable, PropertyInfo attributeInfo) {

		// Index 0 maps to name and 1 to value, matching getProperty; any other index leaves
		// attributeInfo untouched.
		switch (index) {

		case 0:
			attributeInfo.type = PropertyInfo.STRING_CLASS;
			attributeInfo.name = "codParametroSTS";
			break;
		case 1:
			attributeInfo.type = PropertyInfo.STRING_CLASS;
			attributeInfo.name = "valorParametroSTS";
			break;
		}

	}

	@Override
	public Object getProperty(int index) {

		switch (index) {

		case 0:
			return name;
		case 1:
			return value;
		default:
			return null;
		}

	}

}
