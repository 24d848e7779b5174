/*
 * A cryptographic failure with a return code. BBVACore.buildSyncRequest catches it and rethrows it
 * as a ServerException. Every constructor forwards to CodedException.
 */
package com.zenbetra.vinaccess.vintoken.sdk.exception;

public class CryptoException extends CodedException {

	private static final long serialVersionUID = -2161434653457528155L;

	public CryptoException(int rc) {
		super(rc);
	}
	public CryptoException(int rc, int subCode, String string) {
		super(rc, subCode, string);
	}
	public CryptoException(int rc, int subCode, String string, Throwable cause) {
		super(rc, subCode, string, cause);
	}
	public CryptoException(int rc, String string) {
		super(rc, string);
	}
	public CryptoException(int rc, String string, Throwable cause) {
		super(rc, string, cause);
	}
	public CryptoException(int rc, Throwable cause) {
		super(rc, cause);
	}
	/**
	 * Copies the code, subcode, message and cause of another CodedException.
	 */
	public CryptoException(CodedException ex) {
		super(ex);
	}
	

}
