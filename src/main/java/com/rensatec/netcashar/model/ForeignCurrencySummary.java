/*
 * Mutable holder for the choices of a foreign-currency operation: company, origin and destination
 * accounts, exchange rate and two pending amounts. Only the default constructor exists, so every
 * field stays null until its setter runs.
 */
package com.rensatec.netcashar.model;

import java.math.BigDecimal;

public class ForeignCurrencySummary {

  /**
   * Subclasses and same-package classes can read and write the protected fields directly,
   * bypassing the setters; selectedRate is private and reachable only through its accessors.
   */
  protected EmpresaAccountInput selectedCompany;
  protected BankAccount selectedDestinationAccount;
  protected BankAccount selectedOriginAccount;
  private ExchangeRate selectedRate;
  /**
   * Two separate amounts are kept, one named as local, and nothing here keeps them consistent with
   * each other or with the selected rate.
   */
  protected BigDecimal temporaryAmount;
  protected BigDecimal temporaryLocalAmount;

  public EmpresaAccountInput getSelectedCompany() {
    return selectedCompany;
  }

  public BankAccount getSelectedDestinationAccount() {
    return selectedDestinationAccount;
  }

  public BankAccount getSelectedOriginAccount() {
    return selectedOriginAccount;
  }

  public ExchangeRate getSelectedRate() {
    return selectedRate;
  }

  public BigDecimal getTemporaryAmount() {
    return temporaryAmount;
  }

  public BigDecimal getTemporaryLocalAmount() {
    return temporaryLocalAmount;
  }

  public void setSelectedCompany(EmpresaAccountInput selectedCompany) {
    this.selectedCompany = selectedCompany;
  }

  public void setSelectedDestinationAccount(BankAccount selectedDestinationAccount) {
    this.selectedDestinationAccount = selectedDestinationAccount;
  }

  public void setSelectedOriginAccount(BankAccount selectedOriginAccount) {
    this.selectedOriginAccount = selectedOriginAccount;
  }

  public void setSelectedRate(ExchangeRate selectedRate) {
    this.selectedRate = selectedRate;
  }

  public void setTemporaryAmount(BigDecimal temporaryAmount) {
    this.temporaryAmount = temporaryAmount;
  }

  public void setTemporaryLocalAmount(BigDecimal temporaryLocalAmount) {
    this.temporaryLocalAmount = temporaryLocalAmount;
  }
}
