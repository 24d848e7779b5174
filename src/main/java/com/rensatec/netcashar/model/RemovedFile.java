/*
 * Mutable record of one removed file: its id, its order type and the error code reported for it.
 */
package com.rensatec.netcashar.model;

public class RemovedFile {

    private String id;
    private String errorCode;
    private String orderType;

    /**
     * Arguments come as id, orderType, errorCode, an order that differs from the field
     * declarations, so callers must not swap the last two.
     */
    public RemovedFile(String id, String orderType, String errorCode){
        this.id = id;
        this.errorCode = errorCode;
        this.orderType = orderType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getId() {
        return id;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
