/*
 * An initialization failure, declared by initialize, that extends CodedException directly rather
 * than TokenException. Every constructor forwards unchanged to CodedException, so the return code
 * and subcode behave as in any other CodedException.
 */
package com.zenbetra.vinaccess.vintoken.sdk.exception;

/**
 * The class which represents token initialization exception. 
 */
public class InitializationException extends CodedException {


    /**
     * Generated serial version uid.
     */
    private static final long serialVersionUID = 2384079928901420460L;

    public InitializationException(int rc) {super(rc);}
    public InitializationException(int rc, int subcode, String msg) {super(rc, subcode, msg);}
    public InitializationException(int rc, int subcode, String string, Throwable cause) {
            super(rc, subcode, string, cause);}
    public InitializationException(int rc, String string) {super(rc, string);}
    public InitializationException(int rc, String string, Throwable cause) {super(rc, string, cause);}
    public InitializationException(int rc, Throwable cause) {super(rc, cause);}
    public InitializationException(CodedException ex) {super(ex);}

    /**
     * Returns the inherited value unchanged, so the override adds no behaviour.
     */
    @Override
    public int getRc() {
        return super.getRc();
    }
}
