/*
 * A TokenException for a bad or unusable result. BBVACore throws it with rc 1003 when a CHROTP
 * token has no challenge, and with rc 3302 when the generated OTP is null or blank.
 */
package com.zenbetra.vinaccess.vintoken.sdk.exception;

public class ResponseException extends TokenException {

	private static final long serialVersionUID = 8051174751872995845L;

	public ResponseException(int rc) {
		super(rc);
	}
	public ResponseException(int rc, int subCode, String string) {
		super(rc, subCode, string);
	}
	public ResponseException(int rc, int subCode, String string, Throwable cause) {
		super(rc, subCode, string, cause);
	}
	public ResponseException(int rc, String string) {
		super(rc, string);
	}
	public ResponseException(int rc, String string, Throwable cause) {
		super(rc, string, cause);
	}
	public ResponseException(int rc, Throwable cause) {
		super(rc, cause);
	}
	public ResponseException(CodedException ex) {
		super(ex);
	}
	

}
