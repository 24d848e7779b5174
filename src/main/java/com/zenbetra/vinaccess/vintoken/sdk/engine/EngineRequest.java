package com.zenbetra.vinaccess.vintoken.sdk.engine;

import java.util.Properties;

/**
 * Request properties handed to the token engines, with the associated token.
 */
public class EngineRequest extends Properties {

	private static final long serialVersionUID = -1414515706054603033L;

	/**
	 * Held beside the properties rather than as an entry, so it is not among the keys and
	 * Hashtable equality ignores it. Values put in the properties must be non-null.
	 */
	private com.zenbetra.vinaccess.vintoken.sdk.token.Token token;

	/**
	 * Retrieves the token associated to the request
	 * @return the token
	 */
	public com.zenbetra.vinaccess.vintoken.sdk.token.Token getToken() {
		return token;
	}
	
	/**
	 * Sets the token associated to the request
	 * @param t the token to set
	 */
	public void setToken(com.zenbetra.vinaccess.vintoken.sdk.token.Token t) {
		this.token = t;
	}
}
