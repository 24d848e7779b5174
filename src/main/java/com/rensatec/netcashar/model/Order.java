/*
 * Holds the data shared by every kind of order: ids, dates, amount and currency, a status
 * converted from its string form by OrderStatus.get, and flags for selection, signing result and
 * error details. The constructor fills in the supplied values and resets the flags. errorMessage,
 * txErrorCode, orderTypeDescription and the selection state are set afterwards through setters.
 * Subclasses can reach most fields directly because they are protected, but isDepositoDigital is
 * private and must go through its accessors.
 */
package com.rensatec.netcashar.model;

import java.math.BigDecimal;
import java.util.Date;

public abstract class Order {

    protected String id;
    protected Date creationDate;
    protected Date processDate;
    protected String description;
    protected String orderType;
    protected String orderTypeDescription;
    protected Integer signaturesCount;
    protected BigDecimal amount;
    protected String currency;

    protected OrderStatus fileStatus;

    protected String errorMessage;

    protected boolean selected;
    protected boolean isSuccessfullySigned;
    protected String fileName;
    protected String statusGroupDescription;
    protected String statusDescription;
    protected String txErrorCode;
    private boolean isDepositoDigital;

    /**
     * The parameters are not in field order: description comes after amount, and fileStatus comes
     * before orderType. Five of the ten arguments are Strings, so swapped arguments compile
     * without error. fileStatus arrives as text and is kept only as the OrderStatus that get
     * returns.
     */
    public Order(String id, Date creationDate, Date processDate, Integer signaturesCount, BigDecimal amount, String description, String fileStatus, String orderType, String currency, String fileName) {
        this.isSuccessfullySigned = false;
        this.id = id;
        this.creationDate = creationDate;
        this.processDate = processDate;
        this.signaturesCount = signaturesCount;
        this.amount = amount;
        this.description = description;
        this.fileStatus = OrderStatus.get(fileStatus);
        this.orderType = orderType;
        this.currency = currency;
        this.fileName = fileName;
        // These resets repeat the Java defaults and show the starting state: no type description
        // and not a digital deposit.
        this.orderTypeDescription = null;
        this.isDepositoDigital = false;

    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFileName() {
        return fileName;
    }

    public OrderStatus getFileStatus() {
        return fileStatus;
    }

    public String getId() {
        return id;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrderTypeDescription() {
        return orderTypeDescription;
    }

    public Date getProcessDate() {
        return processDate;
    }

    public Integer getSignaturesCount() {
        return signaturesCount;
    }

    public String getTxErrorCode() {
        return txErrorCode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDepositoDigital(boolean isDepositoDigital) {
        this.isDepositoDigital = isDepositoDigital;
    }

    public boolean isDepositoDigital() {
        return isDepositoDigital;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setIsSuccessfullySigned(boolean isSuccessfullySigned) {
        this.isSuccessfullySigned = isSuccessfullySigned;
    }

    public boolean isSuccessfullySigned() {
        return isSuccessfullySigned;
    }

    public void setOrderTypeDescription(String orderTypeDescription) {
        this.orderTypeDescription = orderTypeDescription;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTxErrorCode(String txErrorCode) {
        this.txErrorCode = txErrorCode;
    }

}
