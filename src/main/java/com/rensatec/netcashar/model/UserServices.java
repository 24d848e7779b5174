/*
 * Holds one service entry's permissions and limits for a user, keyed by serviceCode, as a mutable
 * bean. The full constructor sets every field. The single-argument constructor delegates to it
 * with nulls and false, so a service starts with no limits and no permissions until setters grant
 * them. Limits are stored as Strings exactly as given; no parsing or range checks happen here.
 */
package com.rensatec.netcashar.model;

public class UserServices {
    //region Variables
    private String operationLimit;
    private String signatureLimit;
    /**
     * The only identifying field, and it is always set by both constructors. A bare instance
     * differs from another only by this code until its flags are set.
     */
    private int serviceCode;
    private boolean accessPermission;
    private boolean signaturePermission;
    private boolean freeDestinationsPermission;
    private boolean fixedDataAccess;
    private boolean restrictedGeneralAgent;
    private boolean blindPayrolls;
    private boolean freeCreation;
    private boolean blindPayrollsSignature;
    //endregion

    //region Getters y Setters

    public String getOperationLimit() {
        return operationLimit;
    }

    public int getServiceCode() {
        return serviceCode;
    }

    public String getSignatureLimit() {
        return signatureLimit;
    }

    public boolean isAccessPermission() {
        return accessPermission;
    }

    public boolean isBlindPayrolls() {
        return blindPayrolls;
    }

    public boolean isBlindPayrollsSignature() {
        return blindPayrollsSignature;
    }

    public boolean isFixedDataAccess() {
        return fixedDataAccess;
    }

    public boolean isFreeCreation() {
        return freeCreation;
    }

    public boolean isFreeDestinationsPermission() {
        return freeDestinationsPermission;
    }

    public boolean isRestrictedGeneralAgent() {
        return restrictedGeneralAgent;
    }

    public boolean isSignaturePermission() {
        return signaturePermission;
    }

    public void setAccessPermission(boolean accessPermission) {
        this.accessPermission = accessPermission;
    }

    public void setBlindPayrolls(boolean blindPayrolls) {
        this.blindPayrolls = blindPayrolls;
    }

    public void setBlindPayrollsSignature(boolean blindPayrollsSignature) {
        this.blindPayrollsSignature = blindPayrollsSignature;
    }

    public void setFixedDataAccess(boolean fixedDataAccess) {
        this.fixedDataAccess = fixedDataAccess;
    }

    public void setFreeCreation(boolean freeCreation) {
        this.freeCreation = freeCreation;
    }

    public void setFreeDestinationsPermission(boolean freeDestinationsPermission) {
        this.freeDestinationsPermission = freeDestinationsPermission;
    }

    public void setOperationLimit(String operationLimit) {
        this.operationLimit = operationLimit;
    }

    public void setRestrictedGeneralAgent(boolean restrictedGeneralAgent) {
        this.restrictedGeneralAgent = restrictedGeneralAgent;
    }

    public void setServiceCode(int serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setSignatureLimit(String signatureLimit) {
        this.signatureLimit = signatureLimit;
    }

    public void setSignaturePermission(boolean signaturePermission) {
        this.signaturePermission = signaturePermission;
    }

    //endregion

    //region Constructores

    public UserServices(int serviceCode, String operationLimit, String signatureLimit, boolean accessPermission, boolean signaturePermission, boolean freeDestinationsPermission, boolean fixedDataAccess, boolean restrictedGeneralAgent, boolean blindPayrolls, boolean freeCreation, boolean blindPayrollsSignature) {
            this.serviceCode = serviceCode;
            this.operationLimit = operationLimit;
            this.signatureLimit = signatureLimit;
            this.accessPermission = accessPermission;
            this.signaturePermission = signaturePermission;
            this.freeDestinationsPermission = freeDestinationsPermission;
            this.fixedDataAccess = fixedDataAccess;
            this.restrictedGeneralAgent = restrictedGeneralAgent;
            this.blindPayrolls = blindPayrolls;
            this.freeCreation = freeCreation;
            this.blindPayrollsSignature = blindPayrollsSignature;
    }
    public UserServices(int serviceCode) {
        // Delegates so both constructors share one assignment path. Both limits become null and
        // all eight flags false, denying everything by default.
        this(serviceCode, null, null, false, false, false, false, false, false, false, false);
    }

    //endregion
}
