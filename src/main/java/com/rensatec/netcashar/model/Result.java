/*
 * Holds the error code, return code and description of an operation's answer; the constructor sets
 * all three and the getters only read them back, since nothing else changes them.
 */
package com.rensatec.netcashar.model;

/**
 * Codes and text of an operation's answer envelope (codError, codRetorno, descripcion).
 */
public class Result {
    private String errorCode;
    private String returnCode;
    private String description;

    /**
     * Stores each argument as given, nulls included, with no check on the codes.
     */
    public Result(String errorCode, String returnCode, String description) {
        this.errorCode = errorCode;
        this.returnCode = returnCode;
        this.description = description;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getDescription() {
        return description;
    }
}
