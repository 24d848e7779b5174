package com.zenbetra.vinaccess.vintoken.sdk.exception;

/**
 * The base class for the exceptions raised by the token, carrying
 * a return code and a sub code.
 */
public class CodedException extends Exception {

	/**
	 * Generated serial version uid.
	 */
	private static final long serialVersionUID = -2981109729897170739L;
	
	/**
	 * Value that rc and sub code keep when a constructor does not set them.
	 */
	public static final int DEFAULT_CODE = 0;

    /**
	 * The return code
	 */
	private int rc = DEFAULT_CODE;
    /**
	 * The return sub code, used in some cases
	 */
	private int subCode = DEFAULT_CODE;

	/**
	 * Constructor
	 * @param rc the return code
	 */
    public CodedException(final int rc) {
        // The sub code stays 0, and there is no message or cause.
        this.rc = rc;
    }
    /**
	 * Constructor
	 * @param rc the return code
	 * @param subCode the return sub code
	 * @param msg the message
	 */
    public CodedException(final int rc, final int subCode, final String msg) {
        super(msg);
        this.rc = rc; 
        this.subCode = subCode;
    }
    /**
	 * Constructor
	 * @param rc the return code
	 * @param subCode the return sub code
	 * @param msg the message
	 * @param t the thowable instance
	 */
    public CodedException(final int rc, final int subCode,
    		final String msg, final Throwable t) {
        super(msg, t);
        this.rc = rc;
        this.subCode = subCode;
    }
    /**
	 * Constructor
	 * @param rc the return code
	 * @param msg the message
	 */
    public CodedException(final int rc, final String msg) {
        super(msg);
        this.rc = rc;
    }
    /**
	 * Constructor
	 * @param rc the return code
	 * @param msg the message
	 * @param t the thowable instance
	 */
    public CodedException(final int rc, final String msg, final Throwable t) {
        super(msg, t);
        this.rc = rc;
    }
    /**
	 * Constructor
	 * @param rc the return code
	 * @param t the thowable instance
	 */
    public CodedException(final int rc, final Throwable t) {
        // With no message given, Throwable uses the cause's toString as the message.
        super(t);
        this.rc = rc;
    }
    /**
	 * Constructor
	 * @param ex the exception instance
	 */
    public CodedException(final CodedException ex) {
        // Copies the rc, sub code, localized message and cause. The given exception is not linked
        // as the cause, and the stack trace is a new one.
        this(ex.rc, ex.subCode, ex.getLocalizedMessage(), ex.getCause());
    }
  
    /**
	 * Get subCode
	 * @return the return sub code.
	 */
    public int getSubCode() {
        return subCode;
    }
    /**
	 * Set rc
	 * @param rc the return code.
	 */
    public void setRc(int rc) {
        // Both codes can be changed after construction, so a caught exception can carry different
        // codes when it is rethrown.
        this.rc = rc;
    }
   
    /**
	 * Set subCode
	 * @param subCode the return sub code.
	 */
    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }
    /**
	 * Get rc
	 * @return the return code.
	 */
    public int getRc() {
        return rc;
    }
}
