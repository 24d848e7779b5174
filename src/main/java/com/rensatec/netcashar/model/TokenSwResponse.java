/*
 * Base response holding a numeric return code and an error description, both fixed in the
 * constructor because neither has a setter.
 */
package com.rensatec.netcashar.model;

public abstract class TokenSwResponse {

	public final static int RC_ERROR_UNDEFINED = -1;
	public final static int RC_OK = 0;
	private String errorDescription;
	private int returnCode;

	public TokenSwResponse(int returnCode, String errorDescription) {
		this.returnCode = returnCode;
		this.errorDescription = errorDescription;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public int getReturnCode() {
		return returnCode;
	}

	/**
	 * Only RC_OK (0) counts as success, so RC_ERROR_UNDEFINED and every other code give false.
	 */
	public boolean isOk() {
		return returnCode == RC_OK;
	}
}
