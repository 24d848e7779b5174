/*
 * A ServerException with only four constructors and no subcode or copy variant. Its subcode
 * therefore stays 0 unless setSubCode is called.
 */
package com.zenbetra.vinaccess.vintoken.sdk.exception;

public class ServiceException extends ServerException {
	/**
	 * Generated serial version uid.
	 */
	private static final long serialVersionUID = -1993114310562782368L;

	public ServiceException(int rc) {
		super(rc);
	}

	public ServiceException(int rc, String string) {
		super(rc, string);
	}

	public ServiceException(int rc, String string, Throwable cause) {
		super(rc, string, cause);
	}

	public ServiceException(int rc, Throwable cause) {
		super(rc, cause);
	}
}
