/*
 * An authorization failure raised as a ServerException, so handlers for ServerException or
 * TokenException also catch it. Every constructor passes its arguments unchanged to
 * ServerException.
 */
package com.zenbetra.vinaccess.vintoken.sdk.exception;

/**
 * The class that represents an authorization exception.
 */
public class AuthException extends ServerException {
    /**
     * Generated serial version uid.
     */
    private static final long serialVersionUID = -8677078669599776518L;

    public AuthException(int rc) {
        super(rc);
    }

    public AuthException(int rc, int subcode, String msg) {
        super(rc, subcode, msg);
    }

    public AuthException(int rc, int subcode, String string, Throwable cause) {
        super(rc, subcode, string, cause);
    }

    public AuthException(int rc, String string) {
        super(rc, string);
    }

    public AuthException(int rc, String string, Throwable cause) {
        super(rc, string, cause);
    }

    public AuthException(int rc, Throwable cause) {
        super(rc, cause);
    }

    /**
     * Copies the return code, subcode, localized message and cause of the given exception.
     */
    public AuthException(CodedException ex) {
        super(ex);
    }
}
