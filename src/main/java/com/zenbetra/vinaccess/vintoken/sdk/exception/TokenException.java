/*
 * The general token error, and the parent of ResponseException and ServerException. BBVACore
 * throws it directly for bad arguments, with rc 3112 for enroll and rc 1003 for sync and OTP.
 */
package com.zenbetra.vinaccess.vintoken.sdk.exception;

/**
* The class which represents a general token exception.
*/
public class TokenException extends CodedException {

	/**
	 * Generated serial version uid.
	 */
	private static final long serialVersionUID = -2755164786027868451L;

	public TokenException(int rc) {super(rc);}
	public TokenException(int rc, int subcode, String msg) {super(rc, subcode, msg);}
	public TokenException(int rc, int subcode, String string, Throwable cause) {
		super(rc, subcode, string, cause);}
	public TokenException(int rc, String string) {super(rc, string);}
	public TokenException(int rc, String string, Throwable cause) {super(rc, string, cause);}
	public TokenException(int rc, Throwable cause) {super(rc, cause);}
	/**
	 * Copies the rc, subcode, message and cause of any CodedException.
	 */
	public TokenException(CodedException ex) {super(ex);}
}
