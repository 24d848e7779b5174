/*
 * Holds one invoice row for a confirming advance: bank, office and counterpart codes, invoice
 * identifiers, amount, status, dates, currency and account. Every value comes from the constructor
 * and has only a getter. The one exception is the selected flag, which starts false and is the
 * only state a caller can change, through setSelected.
 */
package com.rensatec.netcashar.model;

import java.math.BigDecimal;
import java.util.Date;

public class ConfirmingAdvance {

    //region vars
    private Integer bankCode;
    private Integer officeCode;
    private Integer counterpart;
    private Double sheetNumber;
    private String name;
    private Double invoiceInternalId;
    private String invoiceId;
    private Double remittance;
    private BigDecimal amount;
    private String invoiceStatus;
    private Date expirationDate;
    private Date invoiceDate;
    private String currency;
    private String accountNumber;

    /**
     * Selection mark changed through setSelected; it is not a constructor argument.
     */
    private boolean selected;
    //endregion

    //region constructors
    public ConfirmingAdvance(Integer bankCode,
                             Integer officeCode,
                             Integer counterpart,
                             Double sheetNumber,
                             String name,
                             Double invoiceInternalId,
                             String invoiceId,
                             Double remittance,
                             String invoiceStatus,
                             BigDecimal amount,
                             Date expirationDate,
                             Date invoiceDate,
                             String currency,
                             String accountNumber
    ) {
        // Arguments are stored as given, without null or range checks. The constructor lists
        // invoiceStatus before amount, the reverse of the field order, but their types differ, so
        // swapping them fails to compile.
        this.bankCode = bankCode;
        this.officeCode = officeCode;
        this.counterpart = counterpart;
        this.sheetNumber = sheetNumber;
        this.name = name;
        this.invoiceInternalId = invoiceInternalId;
        this.invoiceId = invoiceId;
        this.remittance = remittance;
        this.invoiceStatus = invoiceStatus;
        this.amount = amount;
        this.expirationDate = expirationDate;
        this.invoiceDate = invoiceDate;
        this.currency = currency;
        this.accountNumber = accountNumber;
        // Each new row starts unselected, whatever its data.
        selected = false;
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

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this row;
     * the same holds for getInvoiceDate.
     */
    public Date getExpirationDate() {
        return expirationDate;
    }

    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public Double getInvoiceInternalId() {
        return invoiceInternalId;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public String getName() {
        return name;
    }

    public Integer getOfficeCode() {
        return officeCode;
    }

    public Double getRemittance() {
        return remittance;
    }

    public Double getSheetNumber() {
        return sheetNumber;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only mutator of the class; it sets a plain flag and has no effect on the other fields.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    //endregion
}
