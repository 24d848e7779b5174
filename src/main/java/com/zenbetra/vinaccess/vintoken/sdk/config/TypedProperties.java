/*
 * Properties subclass with typed getters: each parses the stored string and returns the caller's
 * default when the key is absent.
 */
package com.zenbetra.vinaccess.vintoken.sdk.config;

import java.util.Properties;

public class TypedProperties extends Properties {

	private static final long serialVersionUID = 8161443868325335283L;

	public int getIntProperty(String key, int defaultValue) {
		String val = this.getProperty(key);
		int value = defaultValue;
		if (val != null) {
			try {
				// Unparsable or out-of-range text such as "12x" or "3000000000" throws
				// NumberFormatException, leaving the default in place.
				value = Integer.parseInt(val);
			} catch (NumberFormatException nfe) {
				// Do nothing just take the default
			}
		}
		return value;
	}

	public long getLongProperty(String key, long defaultValue) {
		String val = this.getProperty(key);
		long value = defaultValue;
		if (val != null) {
			try {
				value = Long.parseLong(val);
			} catch (NumberFormatException nfe) {
				// Do nothing just take the default
			}
		}
		return value;
	}

	public boolean getBooleanProperty(String key, boolean defaultValue) {
		String val = this.getProperty(key);
		boolean value = defaultValue;
		if (val != null) {
			// Only "true" in any letter case yields true; a present value such as "yes" yields
			// false, not the default.
			value = Boolean.parseBoolean(val);
		}
		return value;
	}

}
