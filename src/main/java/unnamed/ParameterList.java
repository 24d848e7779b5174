/*
 * Packs a Properties table into a Vector of NameValuePair entries for ksoap2 to serialize. Every
 * index reports the same element name "ParametroSTS" and type NameValuePair, and the element count
 * is the list size.
 */
package unnamed;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class ParameterList extends Vector implements KvmSerializable {
	public static ParameterList fromProperties(final Properties params) {
		final ParameterList list = new ParameterList();
		// Entries follow the hashtable's key order, not insertion order, and a key that is not a
		// String fails the cast.
		final Enumeration keys = params.keys();
		while (keys.hasMoreElements()) {
			final String key = (String) keys.nextElement();
			final String value = params.getProperty(key);
			list.add(new NameValuePair(key, value));
		}
		return list;
	}

	public int getPropertyCount() {
		return this.size();
	}

	public void setProperty(final int i, final Object o) {
	}

	public void getPropertyInfo(final int index, final Hashtable properties, final PropertyInfo info) {
		info.name = "ParametroSTS";
		info.type = NameValuePair.class;
	}

	public Object getProperty(final int i) {
		return this.get(i);
	}
}
