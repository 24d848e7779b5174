/*
 * Holds a bank account as a Product, with its bank and company data, balances and a list of
 * service codes enabled on it. Every canDo predicate reduces to a hasService lookup in that list,
 * and canDoTransfers ORs four of them. Three constructors cover the full record, an alias with
 * IBAN and currency, and an IBAN with balances; each leaves the fields it does not take as null,
 * except where noted. toString picks the first non-empty label among alias, formatted number and
 * IBAN.
 */
package com.rensatec.netcashar.model;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class BankAccount extends Product {
    private Integer     bankCode;
    private String      bankName;
    private Integer     formatCode;
    private String      companyName;
    private Integer     reference;
    private String      branchDescription;
    private String      countryCode;
    private String      productLevelId;
    /**
     * Starts as an empty list so addService and hasService work before setServices is called.
     * setServices can replace it with null, after which adds are dropped and every hasService
     * returns false.
     */
    private ArrayList<Integer> services = new ArrayList<>();

    private String      formattedNumber;
    private String      iban;
    private String      currency;
    private String      companyId;
    private BigDecimal  availableBalance;
    private BigDecimal  balancingItem;

    /**
     * Fills every field except companyId, which stays null, and services, which keeps its empty
     * initial list.
     */
    public BankAccount(String id, String description, String alias, Boolean selected, Integer bankCode, String bankName, Integer formatCode, String companyName, Integer reference, String branchDescription, String countryCode, String productLevelId, String formattedNumber, String iban, String currency, BigDecimal availableBalance, BigDecimal balancingItem) {
        super(id, description, alias, selected);
        this.bankCode           = bankCode;
        this.bankName           = bankName;
        this.formatCode         = formatCode;
        this.companyName        = companyName;
        this.reference          = reference;
        this.branchDescription  = branchDescription;
        this.countryCode        = countryCode;
        this.productLevelId     = productLevelId;
        this.formattedNumber    = formattedNumber;
        this.iban               = iban;
        this.currency           = currency;
        this.availableBalance   = availableBalance;
        this.balancingItem      = balancingItem;
    }

    /**
     * Only this constructor sets companyId, to the empty string. Id and description go to Product
     * as null, and selected goes as false.
     */
    public BankAccount(String alias, String iban, String currency) {
        super(null, null, alias, false);
        this.iban      = iban;
        this.currency  = currency;
        this.companyId = "";
    }

    /**
     * The IBAN is passed to Product in the alias position, and alias is then set to the empty
     * string. formattedNumber stays null here, so toString falls through to the IBAN.
     */
    public BankAccount(String iban, String currency, BigDecimal availableBalance, BigDecimal balancingItem) {
        super(null, null, iban, false);
        this.iban             = iban;
        this.availableBalance = availableBalance;
        this.balancingItem    = balancingItem;
        this.currency         = currency;
        this.alias            = "";
    }

    /**
     * ArrayList keeps duplicates, so adding a code twice stores it twice. The null check only
     * matters after setServices(null).
     */
    public void addService(Integer serviceCode) {
        if (services != null) {
            services.add(serviceCode);
        }
    }

    /**
     * Uses code 8806, like canDoDomesticTransfers and canDoOwnTransfers, so these three always
     * return the same value.
     */
    public boolean canDoBankOfSpainTransfers() {
        return hasService(8806);
    }

    public boolean canDoConfirming() {
        return (hasService(8204));
    }

    public boolean canDoDepositosDigitales() {
        return (hasService(7050));
    }

    public boolean canDoDomesticTransfers() {
        return (hasService(8806));
    }

    public boolean canDoInternationalTransfers() {
        return (hasService(8150));
    }

    public boolean canDoOwnTransfers() {
        return (hasService(8806));
    }

    /**
     * True when any of the three distinct codes checked by the four predicates is present. For
     * example, services [8150] gives false for domestic transfers but true here through
     * international transfers.
     */
    public boolean canDoTransfers() {
        return canDoDomesticTransfers() || canDoInternationalTransfers() || canDoBankOfSpainTransfers() || canDoOwnTransfers();
    }

    public BigDecimal getAvailableBalance() {
        return availableBalance;
    }

    public BigDecimal getBalancingItem() {
        return balancingItem;
    }

    public Integer getBankCode() {
        return bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBranchDescription() {
        return branchDescription;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * Returns the iban field; no separate value is stored for this getter.
     */
    public String getCCCAccount() {
        return iban;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCurrency() {
        return currency;
    }

    public Integer getFormatCode() {
        return formatCode;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public String getIban() {
        return iban;
    }

    public String getProductLevelId() {
        return productLevelId;
    }

    public Integer getReference() {
        return reference;
    }

    /**
     * Returns the live list, so a caller's changes alter what hasService sees.
     */
    public ArrayList<Integer> getServices() {
        return services;
    }

    /**
     * contains compares with equals, so a boxed Integer matches by value, not by identity. Returns
     * false when the list is null.
     */
    public boolean hasService(Integer serviceCode) {
        return (services != null && services.contains(serviceCode));
    }

    public void setAvailableBalance(BigDecimal availableBalance) {
        this.availableBalance = availableBalance;
    }

    public void setBalancingItem(BigDecimal balancingItem) {
        this.balancingItem = balancingItem;
    }

    public void setBankCode(Integer bankCode) {
        this.bankCode = bankCode;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBranchDescription(String branchDescription) {
        this.branchDescription = branchDescription;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCompanyName(String tradeName) {
        this.companyName   = tradeName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setFormatCode(Integer formatCode) {
        this.formatCode = formatCode;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setProductLevelId(String productLevelId) {
        this.productLevelId = productLevelId;
    }

    public void setReference(Integer reference) {
        this.reference = reference;
    }

    public void setServices(ArrayList<Integer> services) {
        this.services = services;
    }

    @Override
    public String toString() {
        // Fallback order is alias, then formattedNumber, then iban. TextUtils.isEmpty treats null
        // and "" alike, so an empty alias is skipped. The result is still null or empty when all
        // three are.
        String result = alias;

        if (TextUtils.isEmpty(result)) {
            result = formattedNumber;
        }
        if (TextUtils.isEmpty(result)) {
            result = iban;
        }
        return result;
    }
}
