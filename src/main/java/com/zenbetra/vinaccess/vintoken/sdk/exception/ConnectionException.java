/*
 * Thrown by STCore.enroll (rc 3111) and sync (rc 3204) when checkNetwork returns false. It extends
 * CodedException directly rather than TokenException, so callers must catch it separately. It has
 * no copy constructor.
 */
package com.zenbetra.vinaccess.vintoken.sdk.exception;

/**
 * The class which represents a connection exception.
 */
public class ConnectionException extends CodedException {

	/**
	 * Generated serial version uid.
	 */
	private static final long serialVersionUID = -2456552605730656657L;

	public ConnectionException(int rc) {super(rc);}
	public ConnectionException(int rc, int subcode, String msg) {super(rc, subcode, msg);}
	public ConnectionException(int rc, int subcode, String string, Throwable cause) {
		super(rc, subcode, string, cause);}
	public ConnectionException(int rc, String string) {super(rc, string);}
	public ConnectionException(int rc, String string, Throwable cause) {super(rc, string, cause);}
	public ConnectionException(int rc, Throwable cause) {super(rc, cause);}

}
