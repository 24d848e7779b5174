/*
 * A ServerException with only four constructors and no subcode or copy variant. Its subcode
 * therefore stays 0 unless setSubCode is called.
 */
package com.zenbetra.vinaccess.vintoken.sdk.exception;

public class SessionException extends ServerException {
	/**
	 * Generated serial version uid.
	 */
	private static final long serialVersionUID = 1923190043724291117L;
	
	public SessionException(int rc) {
		super(rc);
	}

	public SessionException(int rc, String string) {
		super(rc, string);
	}

	public SessionException(int rc, String string, Throwable cause) {
		super(rc, string, cause);
	}

	public SessionException(int rc, Throwable cause) {
		super(rc, cause);
	}

}
