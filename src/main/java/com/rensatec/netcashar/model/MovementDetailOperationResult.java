package com.rensatec.netcashar.model;

/**
 * Status and description that every movement-detail answer carries.
 */
public class MovementDetailOperationResult {

    protected String status;
    protected String description;

    /**
     * Only the exact status "OK" is success; a missing status is not.
     */
    public boolean isOK() {
        return "OK".equals(status);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
