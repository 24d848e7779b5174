/*
 * Holds one client entry for confirming: bank, office and counterpart codes, sheetNumber, name,
 * ibanType, account number, currency, amount and product code. The constructor fills every field,
 * and each field also has a plain setter, so callers may change any of them later. No setter
 * validates its value or links it to the others.
 */
package com.rensatec.netcashar.model;

import java.math.BigDecimal;

public class ConfirmingClient {

    //region vars
    private Integer bankCode;
    private Integer officeCode;
    private Integer counterpart;
    private Double sheetNumber;
    private String name;
    private String ibanType;
    private String accountNumber;
    private String currency;
    private BigDecimal amount;
    private Integer productCode;
    //endregion

    //region constructors
    public ConfirmingClient(Integer bankCode, Integer officeCode, Integer counterpart, Double sheetNumber, String name, String ibanType, String accountNumber, String currency, BigDecimal amount, Integer productCode) {
        // Values are stored as passed, nulls included, since every field has a boxed or reference
        // type.
        this.bankCode = bankCode;
        this.officeCode = officeCode;
        this.counterpart = counterpart;
        this.sheetNumber = sheetNumber;
        this.name = name;
        this.ibanType = ibanType;
        this.accountNumber = accountNumber;
        this.currency = currency;
        this.amount = amount;
        this.productCode = productCode;
    }
    //endregion

    //region public
    public String getAccountNumber() {
        return accountNumber;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Integer getBankCode() {
        return bankCode;
    }

    public Integer getCounterpart() {
        return counterpart;
    }

    public String getCurrency() {
        return currency;
    }

    public String getIbanType() {
        return ibanType;
    }

    public String getName() {
        return name;
    }

    public Integer getOfficeCode() {
        return officeCode;
    }

    public Integer getProductCode() {
        return productCode;
    }

    public Double getSheetNumber() {
        return sheetNumber;
    }

    /**
     * Replaces only the account number; ibanType and currency keep their previous values unless
     * they are set as well.
     */
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * Stores the given amount reference without scaling or sign checks.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setBankCode(Integer bankCode) {
        this.bankCode = bankCode;
    }

    public void setCounterpart(Integer counterpart) {
        this.counterpart = counterpart;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setIbanType(String ibanType) {
        this.ibanType = ibanType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOfficeCode(Integer officeCode) {
        this.officeCode = officeCode;
    }

    public void setProductCode(Integer productCode) {
        this.productCode = productCode;
    }

    /**
     * sheetNumber is a Double, so a whole number is held as a floating value such as 12.0.
     */
    public void setSheetNumber(Double sheetNumber) {
        this.sheetNumber = sheetNumber;
    }
    //endregion
}
