/*
 * Holds the figures of one confirming advance: its date, the cominter, commission, taxes,
 * interests, liquid and nominal amounts, the client name and qnuFacturas. The constructor fixes
 * all values and only getters expose them. No amount is computed here or checked against the
 * others.
 */
package com.rensatec.netcashar.model;

import java.math.BigDecimal;
import java.util.Date;

public class ConfirmingAdvanceDetail {

    //region vars
    private Date advanceDate;
    private BigDecimal cominterAmount;
    private BigDecimal commissionAmount;
    private BigDecimal taxesAmount;
    private BigDecimal interestsAmount;
    private BigDecimal liquidAmount;
    private BigDecimal nominalAmount;
    private String clientName;
    private Integer qnuFacturas;
    //endregion

    public ConfirmingAdvanceDetail(Date advanceDate, BigDecimal cominterAmount, BigDecimal commissionAmount, BigDecimal taxesAmount, BigDecimal interestsAmount, BigDecimal liquidAmount, BigDecimal nominalAmount, String clientName, Integer qnuFacturas) {
        // Six BigDecimal amounts are passed in a row, so arguments swapped among them still
        // compile; keep the order cominter, commission, taxes, interests, liquid, nominal.
        this.advanceDate = advanceDate;
        this.cominterAmount = cominterAmount;
        this.commissionAmount = commissionAmount;
        this.taxesAmount = taxesAmount;
        this.interestsAmount = interestsAmount;
        this.liquidAmount = liquidAmount;
        this.nominalAmount = nominalAmount;
        this.clientName = clientName;
        this.qnuFacturas = qnuFacturas;
    }

    //region public
    public Date getAdvanceDate() {
        // Returns the stored Date instance, not a copy.
        return advanceDate;
    }

    public String getClientName() {
        return clientName;
    }

    public BigDecimal getCominterAmount() {
        return cominterAmount;
    }

    public BigDecimal getCommissionAmount() {
        return commissionAmount;
    }

    public BigDecimal getInterestsAmount() {
        return interestsAmount;
    }

    public BigDecimal getLiquidAmount() {
        return liquidAmount;
    }

    public BigDecimal getNominalAmount() {
        return nominalAmount;
    }

    public Integer getQnuFacturas() {
        return qnuFacturas;
    }

    public BigDecimal getTaxesAmount() {
        return taxesAmount;
    }
    //endregion
}
