/*
 * A StorageException subclass. STCore.createDummyToken catches it around building and storing the
 * dummy token, then rethrows it as a TokenException through the copy constructor, keeping its rc,
 * subcode, message and cause.
 */
package com.zenbetra.vinaccess.vintoken.sdk.exception;

public class TokenCreationException extends StorageException {
	/**
	 * Generated serial version uid.
	 */
	private static final long serialVersionUID = -3863296270986578510L;

	public TokenCreationException(int rc) {
		super(rc);
	}

	public TokenCreationException(int rc, int subCode, String string) {
		super(rc, subCode, string);
	}

	public TokenCreationException(int rc, int subCode, String string,
			Throwable cause) {
		super(rc, subCode, string, cause);
	}

	public TokenCreationException(int rc, String string) {
		super(rc, string);
	}

	public TokenCreationException(int rc, String string, Throwable cause) {
		super(rc, string, cause);
	}

	public TokenCreationException(int rc, Throwable cause) {
		super(rc, cause);
	}

	public TokenCreationException(CodedException ex) {
		super(ex);
	}
}
