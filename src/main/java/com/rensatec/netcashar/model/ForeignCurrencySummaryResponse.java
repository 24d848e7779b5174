/*
 * Mutable container for a summary's amount, currency and rate, origin and destination account
 * numbers, fee and tax, filled through setters after default construction.
 */
package com.rensatec.netcashar.model;

import java.math.BigDecimal;

public class ForeignCurrencySummaryResponse {

  /**
   * Only the amount uses BigDecimal; the rate, fee and tax are Doubles, so they carry binary
   * floating-point rounding.
   */
  private BigDecimal amount;
  private String currency;
  private Double currencyRate;
  private String destinationAccountNumber;
  private Double fee;
  private String originAccountNumber;
  private Double tax;

  /**
   * Like every getter here, this returns null until its matching setter has been called.
   */
  public BigDecimal getAmount() {
    return amount;
  }

  public String getCurrency() {
    return currency;
  }

  public Double getCurrencyRate() {
    return currencyRate;
  }

  public String getDestinationAccountNumber() {
    return destinationAccountNumber;
  }

  public Double getFee() {
    return fee;
  }

  public String getOriginAccountNumber() {
    return originAccountNumber;
  }

  public Double getTax() {
    return tax;
  }

  public void setAmount(BigDecimal amount) {
    this.amount = amount;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public void setCurrencyRate(Double currencyRate) {
    this.currencyRate = currencyRate;
  }

  public void setDestinationAccountNumber(String destinationAccountNumber) {
    this.destinationAccountNumber = destinationAccountNumber;
  }

  public void setFee(Double fee) {
    this.fee = fee;
  }

  public void setOriginAccountNumber(String originAccountNumber) {
    this.originAccountNumber = originAccountNumber;
  }

  public void setTax(Double tax) {
    this.tax = tax;
  }
}
