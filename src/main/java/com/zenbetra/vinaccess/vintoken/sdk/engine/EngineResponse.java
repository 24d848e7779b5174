/*
 * Carries the result properties of an engine call, along with the token involved and a separate
 * challenge string. STCore reads the token in order to store it, and extractOtp returns
 * getChallenge as the OTP.
 */
package com.zenbetra.vinaccess.vintoken.sdk.engine;

import java.util.Properties;

/**
 * Response properties returned by the token engines, with the associated token.
 * @see EngineRequest
 */
public class EngineResponse extends Properties {

	private static final long serialVersionUID = -4350704279410462410L;
	private com.zenbetra.vinaccess.vintoken.sdk.token.Token token;
	private String challenge;

	public com.zenbetra.vinaccess.vintoken.sdk.token.Token getToken() {
		return token;
	}

	public void setToken(com.zenbetra.vinaccess.vintoken.sdk.token.Token t) {
		this.token=t;
	}

	public void setChallenge(String challenge) {
		this.challenge=challenge;
	}
	
	public String getChallenge() {
		return challenge;
	}
}
