/*
 * Immutable record of one currency's buy and sell rates, their reference counterparts, and buy and
 * sell quotas, set once in the constructor and only read afterwards.
 */
package com.rensatec.netcashar.model;

import java.math.BigDecimal;

public class ExchangeRate {

  private final String currencyName;
  /**
   * Rates are boxed Doubles and may be null, while the quotas use BigDecimal.
   */
  private final Double buyRate;
  private final Double sellRate;
  private final Double buyRateRef;
  private final Double sellRateRef;
  private final BigDecimal buyQuota;
  private final BigDecimal sellQuota;

  /**
   * Arguments are stored without checks, so a null rate or quota comes back null from its getter.
   */
  public ExchangeRate(String currencyName, Double buyRate, Double sellRate, Double buyRateRef, Double sellRateRef, BigDecimal buyQuota, BigDecimal sellQuota) {
    this.currencyName = currencyName;
    this.buyRate = buyRate;
    this.sellRate = sellRate;
    this.buyRateRef = buyRateRef;
    this.sellRateRef = sellRateRef;
    this.buyQuota = buyQuota;
    this.sellQuota = sellQuota;
  }

  public BigDecimal getBuyQuota() {
    return buyQuota;
  }

  public Double getBuyRate() {
    return buyRate;
  }

  public Double getBuyRateRef() {
    return buyRateRef;
  }

  public String getCurrencyName() {
    return currencyName;
  }

  public BigDecimal getSellQuota() {
    return sellQuota;
  }

  public Double getSellRate() {
    return sellRate;
  }

  public Double getSellRateRef() {
    return sellRateRef;
  }
}
