/*
 * A TokenException subclass, and the parent of AuthException, ServiceException and
 * SessionException. Every constructor forwards unchanged to TokenException.
 */
package com.zenbetra.vinaccess.vintoken.sdk.exception;

/**
 * The class which represents a server exception.
 */
public class ServerException extends TokenException {


    /**
     * Generated serial version uid.
     */
    private static final long serialVersionUID = -275891043971737054L;

    public ServerException(int rc) {super(rc);}
    public ServerException(int rc, int subcode, String msg) {super(rc, subcode, msg);}
    public ServerException(int rc, int subcode, String string, Throwable cause) {
            super(rc, subcode, string, cause);}
    public ServerException(int rc, String string) {super(rc, string);}
    public ServerException(int rc, String string, Throwable cause) {super(rc, string, cause);}
    public ServerException(int rc, Throwable cause) {super(rc, cause);}
    /**
     * Used by BBVACore.buildSyncRequest to wrap a CryptoException, keeping its rc, subcode,
     * message and cause.
     */
    public ServerException(CodedException ex) {super(ex);}
}
