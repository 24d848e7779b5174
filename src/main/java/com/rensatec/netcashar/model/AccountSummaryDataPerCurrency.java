package com.rensatec.netcashar.model;

import java.math.BigDecimal;

/** Datos del resumen de cuentas por divisa disponibles. 
 *
 */
public class AccountSummaryDataPerCurrency {

	/** Divisa.*/
	private String currency;
	
	/** Saldo disponible. */
	private BigDecimal availableBalance;
	
	/** Contador de cuentas asociadas a la divisa.*/
	private int accountCount;
	
	/** Saldo disponible de las cuentas en otras divisas. */
	private BigDecimal availableBalanceOtherCurrencies;
	
	/** Número de cuentas en otras divisas. */
	private int accountCountOtherCurrencies;
	
	/** Constructor de la clase a partir de la divisa. */
	public AccountSummaryDataPerCurrency(String currency){
		
		// Only the currency is set. Both balances stay null and both counts stay 0 until the
		// setters run, so readers of the getters must allow null balances.
		this.currency = currency;
	}
	
	/** Constructor completo de la clase.
	 * 
	 * @param currency Divisa.
	 * @param availableBalance Saldo disponible.
	 * @param accountCount Contador de cuentas.
	 * @param availableBalanceOtherCurrencies Saldo disponible de las otras divisas.
	 * @param accountCountOtherCurrencies Número de cuentas asociadas a las otras divisas.
	 */
	public AccountSummaryDataPerCurrency(String currency, BigDecimal availableBalance, 
			int accountCount, BigDecimal availableBalanceOtherCurrencies, int accountCountOtherCurrencies){
		
		// No value is checked. Balances may be null and counts are stored as given, negative
		// included.
		this.currency = currency;
		this.availableBalance = availableBalance;
		this.accountCount = accountCount;
		this.availableBalanceOtherCurrencies = availableBalanceOtherCurrencies;
		this.accountCountOtherCurrencies = accountCountOtherCurrencies;
	}
	
	/** Obtiene el número de cuentas. */
	public int getAccountCount(){
		
		return this.accountCount;
	}
	
	/** Obtiene el número de cuentas en otras divisas. */
	public int getAccountCountOtherCurrencies(){
		
		return this.accountCountOtherCurrencies;
	}
	
	/** Obtiene el saldo disponible. */
	public BigDecimal getAvailableBalance(){
		
		return this.availableBalance;
	}
	
	
	/** Obtiene el saldo disponible de las otras divisas. */
	public BigDecimal getAvailableBalanceOtherCurrencies(){
		
		return this.availableBalanceOtherCurrencies;
	}
	
	/** Obtiene la divisa. */
	public String getCurrency(){
		
		return this.currency;
	}
	
	/** Asigna el número de cuentas. */
	public void setAccountCount(int accountCount){
		
		this.accountCount = accountCount;
	}
	
	/** Asigna el número de cuentas en otras divisas. */
	public void setAccountCountOtherCurrencies(int accountCountOtherCurrencies){
		
		this.accountCountOtherCurrencies = accountCountOtherCurrencies;
	}
	
	/** Asigna el saldo disponible. */
	public void setAvailableBalance(BigDecimal availableBalance){
		
		this.availableBalance = availableBalance;
	}
	
	/** Asigna el saldo disponible de las otras divisas. */
	public void setAvailableBalanceOtherCurrencies(BigDecimal availableBalanceOtherCurrencies){
		
		this.availableBalanceOtherCurrencies = availableBalanceOtherCurrencies;
	}
	
	/** Asigna la divisa. */
	public void setCurrency(String currency){
		
		this.currency = currency;
	}
}
