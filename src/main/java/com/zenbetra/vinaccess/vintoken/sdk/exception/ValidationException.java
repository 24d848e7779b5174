package com.zenbetra.vinaccess.vintoken.sdk.exception;

/**
 * The class which represents a validation exception.
 */
public class ValidationException extends CodedException {

	/**
	 * Generated serial version uid.
	 */
	private static final long serialVersionUID = 1557798805441575649L;

	/**
	 * Extends CodedException directly and has no sub-code constructors, so the sub code stays 0
	 * unless setSubCode is called.
	 */
	public ValidationException(int rc) {
		super(rc);
	}
	public ValidationException(int rc, String string) {
		super(rc, string);
	}
	public ValidationException(int rc, String string, Throwable cause) {
		super(rc, string, cause);
	}
	public ValidationException(int rc, Throwable cause) {
		super(rc, cause);
	}
}
