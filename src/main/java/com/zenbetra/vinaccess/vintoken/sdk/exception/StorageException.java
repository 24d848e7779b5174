/*
 * A storage failure that extends CodedException directly, so it is not a TokenException. It is the
 * parent of TokenCreationException, and every constructor forwards unchanged to CodedException.
 */
package com.zenbetra.vinaccess.vintoken.sdk.exception;

public class StorageException extends CodedException {
	/**
	 * Generated serial version uid.
	 */
	private static final long serialVersionUID = 617514743297765534L;

	public StorageException(int rc) {
		super(rc);
	}
	public StorageException(int rc, int subCode, String string) {
		super(rc, subCode, string);
	}
	public StorageException(int rc, int subCode, String string, Throwable cause) {
		super(rc, subCode, string, cause);
	}
	public StorageException(int rc, String string) {
		super(rc, string);
	}
	public StorageException(int rc, String string, Throwable cause) {
		super(rc, string, cause);
	}
	public StorageException(int rc, Throwable cause) {
		super(rc, cause);
	}
	public StorageException(CodedException ex) {
		super(ex);
	}
	
}
