package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class ParameterList extends Vector implements f0.b.e.e {
	public static ParameterList fromProperties(final Properties params) {
		final ParameterList list = new ParameterList();
		final Enumeration keys = params.keys();
		while (keys.hasMoreElements()) {
			final String key = (String) keys.nextElement();
			final String value = params.getProperty(key);
			list.add(new Parameter(key, value));
		}
		return list;
	}

	public int a() {
		return this.size();
	}

	public void e(final int i, final Object o) {
	}

	public void g(final int index, final Hashtable properties, final f0.b.e.g info) {
		info.a = "ParametroSTS";
		info.e = Parameter.class;
	}

	public Object j(final int i) {
		return this.get(i);
	}
}
