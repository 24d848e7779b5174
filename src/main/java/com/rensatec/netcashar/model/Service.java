/*
 * Holds one service's permissions and limits as built from text flags: the constructor turns each
 * yes/no string into a boolean, counting only "S" in any case as true, and keeps the two amount
 * limits as given. The per-account breakdown is not set by the constructor and is attached only
 * through setDetails, so getDetails returns null until then. Every setter overwrites a value
 * directly, so later calls replace what the constructor parsed.
 */
package com.rensatec.netcashar.model;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Service {
	private String code;
	private String description;
	private boolean hasAccessPermission;
	private boolean hasSignPermission;
	private BigDecimal operationsLimit;
	private BigDecimal signsLimit;
	private boolean freeDestinationsAllowed;
	private boolean fixedDataAccessAllowed;
	private boolean isRestrictedAgent;
	private boolean blindSalaries;
	private boolean freeOrdersCreation;
	private boolean blindSalariesAccessAllowed;
	/**
	 * Left null by the constructor and filled only by setDetails; getDetails hands back this same
	 * list rather than a copy, so changes made through it show up here.
	 */
	private ArrayList<ServiceDetail> details;
	
	/**
	 * Limits arrive already as BigDecimal and are stored without checks, so a null limit stays
	 * null.
	 */
	public Service (String code, String description, BigDecimal operationsLimit, BigDecimal signsLimit, String hasAccessPermission, String hasSignPermission, String freeDestinationsAllowed, String fixedDataAccessAllowed, String isRestrictedAgent, String blindSalaries, String freeOrdersCreation, String blindSalariesAccessAllowed) {
		this.code = code;
		this.description = description;
		this.operationsLimit = operationsLimit;
		this.signsLimit = signsLimit;
		// A flag is true only for a non-empty string equal to "S" ignoring case: null, "" and "N"
		// give false, "s" gives true. TextUtils.isEmpty guards the null before equalsIgnoreCase is
		// called, and the same rule is repeated for each flag below.
		this.hasAccessPermission = !TextUtils.isEmpty(hasAccessPermission) ? hasAccessPermission.equalsIgnoreCase("S") : false;
		this.hasSignPermission = !TextUtils.isEmpty(hasSignPermission) ? hasSignPermission.equalsIgnoreCase("S") : false;
		this.freeDestinationsAllowed = !TextUtils.isEmpty(freeDestinationsAllowed) ? freeDestinationsAllowed.equalsIgnoreCase("S") : false;
		this.fixedDataAccessAllowed = !TextUtils.isEmpty(fixedDataAccessAllowed) ? fixedDataAccessAllowed.equalsIgnoreCase("S") : false;
		this.isRestrictedAgent = !TextUtils.isEmpty(isRestrictedAgent) ? isRestrictedAgent.equalsIgnoreCase("S") : false;
		this.blindSalaries = !TextUtils.isEmpty(blindSalaries) ? blindSalaries.equalsIgnoreCase("S") : false;
		this.freeOrdersCreation = !TextUtils.isEmpty(freeOrdersCreation) ? freeOrdersCreation.equalsIgnoreCase("S") : false;
		this.blindSalariesAccessAllowed = !TextUtils.isEmpty(blindSalariesAccessAllowed) ? blindSalariesAccessAllowed.equalsIgnoreCase("S") : false;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getDescription() {
		return description;
	}
	
	public ArrayList<ServiceDetail> getDetails() {
		return details;
	}
	
	public BigDecimal getOperationsLimit() {
		return operationsLimit;
	}

	public BigDecimal getSignsLimit() {
		return signsLimit;
	}

	public boolean hasAccessPermission() {
		return hasAccessPermission;
	}
	
	public boolean hasSignPermission() {
		return hasSignPermission;
	}

	public boolean isBlindSalaries() {
		return blindSalaries;
	}

	public boolean isBlindSalariesAccessAllowed() {
		return blindSalariesAccessAllowed;
	}

	public boolean isFixedDataAccessAllowed() {
		return fixedDataAccessAllowed;
	}

	public boolean isFreeDestinationsAllowed() {
		return freeDestinationsAllowed;
	}

	public boolean isFreeOrdersCreation() {
		return freeOrdersCreation;
	}

	public boolean isRestrictedAgent() {
		return isRestrictedAgent;
	}
	
	/**
	 * The setter names drop the has/is prefix of their getters, as here and in setSignPermission
	 * and setRestrictedAgent, and they take a boolean, bypassing the string parsing.
	 */
	public void setAccessPermission(boolean hasAccessPermission) {
		this.hasAccessPermission = hasAccessPermission;
	}

	public void setBlindSalaries(boolean blindSalaries) {
		this.blindSalaries = blindSalaries;
	}

	public void setBlindSalariesAccessAllowed(boolean blindSalariesAccessAllowed) {
		this.blindSalariesAccessAllowed = blindSalariesAccessAllowed;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Stores the caller's list itself; a null argument puts the details back to the constructor's
	 * state.
	 */
	public void setDetails(ArrayList<ServiceDetail> details) {
		this.details = details;
	}

	public void setFixedDataAccessAllowed(boolean fixedDataAccessAllowed) {
		this.fixedDataAccessAllowed = fixedDataAccessAllowed;
	}

	public void setFreeDestinationsAllowed(boolean freeDestinationsAllowed) {
		this.freeDestinationsAllowed = freeDestinationsAllowed;
	}

	public void setFreeOrdersCreation(boolean freeOrdersCreation) {
		this.freeOrdersCreation = freeOrdersCreation;
	}
	
	public void setOperationsLimit(BigDecimal operationsLimit) {
		this.operationsLimit = operationsLimit;
	}
	
	public void setRestrictedAgent(boolean isRestrictedAgent) {
		this.isRestrictedAgent = isRestrictedAgent;
	}

	public void setSignPermission(boolean hasSignPermission) {
		this.hasSignPermission = hasSignPermission;
	}

	public void setSignsLimit(BigDecimal signsLimit) {
		this.signsLimit = signsLimit;
	}
	
}
