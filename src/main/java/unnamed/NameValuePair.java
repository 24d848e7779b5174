package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class NameValuePair implements f0.b.e.e {

	public String name;

	public String value;

	public NameValuePair() {
	}

	public NameValuePair(final String name, final String value) {

		this.name = name;
		this.value = value;
	}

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
				key = (String) enumeration.nextElement();
				String value = properties.getProperty(key);

				n[count++] = new NameValuePair(key, value);
			}
		}

		return n;
	}

	@Override
	public int a() {
		return 2;
	}

	@Override
	public void e(int index, Object obj) {
	}

	@Override
	public void g(int index, Hashtable propertyTable, f0.b.e.g attributeInfo) {

		switch (index) {

		case 0:
			attributeInfo.e = f0.b.e.g.i;
			attributeInfo.a = "codParametroSTS";
			break;
		case 1:
			attributeInfo.e = f0.b.e.g.i;
			attributeInfo.a = "valorParametroSTS";
			break;
		}

	}

	@Override
	public Object j(int index) {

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
