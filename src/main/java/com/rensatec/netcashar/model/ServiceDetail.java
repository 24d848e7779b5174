/*
 * Describes one account line of a service: code, account number and currency, three permission
 * flags parsed from strings, and two amount limits. The flags follow the same rule as Service,
 * true only for "S" in any case; unlike Service, the limits are boxed Double values that may be
 * null.
 */
package com.rensatec.netcashar.model;

import android.text.TextUtils;

public class ServiceDetail {
	private String code;
	private String accountNumber;
	private String currency;
	private boolean hasAccessPermission;
	/**
	 * Boxed Double stored as given; reading it into a primitive double when it is null throws a
	 * NullPointerException.
	 */
	private Double operationLimit;
	private boolean hasSignPermission;
	private boolean hasSignPower;
	private Double signLimit;
	
	public ServiceDetail (String code, String accountNumber, String currency, String hasAccessPermission, Double operationLimit, String hasSignPermission, String hasSignPower, Double signLimit) {
		this.code = code;
		this.accountNumber = accountNumber;
		this.currency = currency;
		// Null or empty strings give false rather than failing, because isEmpty is checked before
		// equalsIgnoreCase; hasSignPermission and hasSignPower are parsed the same way.
		this.hasAccessPermission = !TextUtils.isEmpty(hasAccessPermission) ? hasAccessPermission.equalsIgnoreCase("S") : false;
		this.operationLimit = operationLimit;
		this.hasSignPermission = !TextUtils.isEmpty(hasSignPermission) ? hasSignPermission.equalsIgnoreCase("S") : false;
		this.hasSignPower = !TextUtils.isEmpty(hasSignPower) ? hasSignPower.equalsIgnoreCase("S") : false;
		this.signLimit = signLimit;
	}
	
	public String getAccountNumber() {
		return accountNumber;
	}

	public String getCode() {
		return code;
	}

	public String getCurrency() {
		return currency;
	}

	public Double getOperationLimit() {
		return operationLimit;
	}

	public Double getSignLimit() {
		return signLimit;
	}

	public boolean hasAccessPermission() {
		return hasAccessPermission;
	}

	public boolean hasSignPermission() {
		return hasSignPermission;
	}

	public boolean hasSignPower() {
		return hasSignPower;
	}
	
	/**
	 * Boolean setters skip the string parsing and replace the flag outright.
	 */
	public void setAccessPermission(boolean hasAccessPermission) {
		this.hasAccessPermission = hasAccessPermission;
	}
	
	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public void setOperationLimit(Double operationLimit) {
		this.operationLimit = operationLimit;
	}
	
	public void setSignLimit(Double signLimit) {
		this.signLimit = signLimit;
	}
	
	public void setSignPermission(boolean hasSignPermission) {
		this.hasSignPermission = hasSignPermission;
	}
	
	public void setSignPower(boolean hasSignPower) {
		this.hasSignPower = hasSignPower;
	}
}
