package com.rensatec.netcashar.model;

/**
 * There is no constructor that sets fields, so each stays null until its setter runs.
 */
public class DataNetMovementDetail extends MovementDetailOperationResult {

    /**
     * Detail identification of the type of detail.
     */
    private String typeOfDetail;

    /**
     * Detail identification of detail's denomination.
     */
    private String denomination;

    /**
     * Detail identification of the Cuit of the original bank.
     */
    private String cuit;

    /**
     * Detail identification of the original bank.
     */
    private String bankName;

    //region getters and setters

    public String getBankName() {
        return this.bankName;
    }

    public String getCuit() {
        return this.cuit;
    }

    public String getDenomination() {
        return this.denomination;
    }

    public String getTypeOfDetail() {
        return this.typeOfDetail;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public void setDenomination(String denomination) {
        this.denomination = denomination;
    }

    public void setTypeOfDetail(String typeOfDetail) {
        this.typeOfDetail = typeOfDetail;
    }

    @Override
    public String toString() {
        // Joins with " - ": cuit "30", bank "X" and denomination "Y" give "30 - X - Y". An unset
        // field prints as "null".
        return this.cuit + " - " + this.bankName + " - " + this.getDenomination();
    }

    //endregion
}
