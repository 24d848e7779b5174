/*
 * Lists the server environments, each tied to a short code, and maps a code back to its constant.
 */
package com.rensatec.netcashar.io.security.model;

public enum ServerEnvironment {
	
	DEVELOPMENT("de"), PRODUCTION("pr");

	private String value;

	ServerEnvironment(String value) {
		this.value = value;
	}
	
	/**
	 * Throws IllegalArgumentException for an unknown code, and NullPointerException for a null
	 * code because value.equals is called on it.
	 */
	public static ServerEnvironment getValueOf(String value) {
		for (ServerEnvironment env : ServerEnvironment.values()) {
			if (value.equals(env.value)) {
				return env;
			}
		}
		throw new IllegalArgumentException();
	}

	public String getValue() {
		return value;
	}
}
