package com.rensatec.netcashar.model;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Hashtable;

/**
 * Represent the exchange table between the currencies.
 */
public class CurrencyExchangeTable {

    /**
     * The table.
     */
    private Hashtable<String, Hashtable<String, BigDecimal>> table;

    /**
     * Constructor
     */
    public CurrencyExchangeTable() {

        this.table = new Hashtable<>();
    }

    /**
     * @param fromCurrency The source currency to exchange to the other.
     * @param toCurrency   The target currency to exchange to.
     * @param rate         The exchange rate; ignored unless it is positive.
     * */
    public void addExchangeRate(String fromCurrency, String toCurrency, BigDecimal rate) {

        // Rejected input is dropped silently and leaves any earlier rate for the pair in place.
        // Zero or negative rates never enter the table.
        if (TextUtils.isEmpty(fromCurrency)
                || TextUtils.isEmpty(toCurrency)
                || rate == null
                || rate.signum() != 1)
            return;

        Hashtable<String, BigDecimal> exchanges = this.table.get(fromCurrency);

        if (exchanges == null) {
            exchanges = new Hashtable<String, BigDecimal>();
            this.table.put(fromCurrency, exchanges);
        }

        // Rates are one-way: adding USD to ARS does not answer ARS to USD. A later rate for the
        // same pair replaces the earlier one.
        exchanges.put(toCurrency, rate);
    }

    /**
     * @param fromCurrency The source currency to exchange to the other.
     * @param toCurrency   The target currency to exchange to.
     * @return The exchange rate found for these parameters or null if not found.
     */
    public BigDecimal getExchangeRate(String fromCurrency, String toCurrency) {

        if (TextUtils.isEmpty(fromCurrency) || TextUtils.isEmpty(toCurrency))
            return null;

        Hashtable<String, BigDecimal> exchanges = this.table.get(fromCurrency);
        return exchanges != null ? exchanges.get(toCurrency) : null;
    }

    /**
     * Resets all the stored exchange rates.
     */
    public void reset() {
        this.table.clear();
    }
}
