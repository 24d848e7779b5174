/*
 * A ConnectionException subclass, so any handler for ConnectionException also catches it. Every
 * constructor forwards unchanged to ConnectionException.
 */
package com.zenbetra.vinaccess.vintoken.sdk.exception;

/**
 * The class which represents a connection timeout exception.
 */
public class ConnectionTimeoutException extends ConnectionException {


    /**
     * Generated serial version uid.
     */
    private static final long serialVersionUID = 1604901134301461951L;

    /**
     * Leaves the subcode at DEFAULT_CODE, which is 0, and the message null.
     */
    public ConnectionTimeoutException(int rc) {
        super(rc);
    }

    public ConnectionTimeoutException(int rc, int subcode, String msg) {
        super(rc, subcode, msg);
    }

    public ConnectionTimeoutException(int rc, int subcode, String string, Throwable cause) {
        super(rc, subcode, string, cause);
    }

    public ConnectionTimeoutException(int rc, String string) {
        super(rc, string);
    }

    public ConnectionTimeoutException(int rc, String string, Throwable cause) {
        super(rc, string, cause);
    }

    public ConnectionTimeoutException(int rc, Throwable cause) {
        super(rc, cause);
    }
}
