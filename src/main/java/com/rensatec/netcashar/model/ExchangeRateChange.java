/*
 * Immutable result holding a change flag, the previous rate, a new rate and a new amount, all set
 * in the constructor.
 */
package com.rensatec.netcashar.model;

import java.math.BigDecimal;

public class ExchangeRateChange {

  /**
   * Primitive boolean, so it is never null, unlike the boxed rate fields.
   */
  private final boolean change;
  private final Double rate;
  private final Double newRate;
  private final BigDecimal newAmount;

  public ExchangeRateChange(boolean change, Double rate, Double newRate, BigDecimal newAmount) {
    this.change = change;
    this.rate = rate;
    this.newRate = newRate;
    this.newAmount = newAmount;
  }

  public BigDecimal getNewAmount() {
    return newAmount;
  }

  public Double getNewRate() {
    return newRate;
  }

  public Double getRate() {
    return rate;
  }

  public boolean isChange() {
    return change;
  }
}
