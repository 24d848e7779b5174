/*
 * Holds one company's CUIT, business name and balance pairs in final fields; the list is kept by
 * reference, so a caller's later changes to it show through getBalances.
 */
package com.rensatec.netcashar.modules.operations.recipients;

import java.util.ArrayList;

public class CompanyPosition {

	private final String cuit;
	private final String companyName;
	private final ArrayList<StringPair> balances;

	public CompanyPosition(String cuit, String companyName, ArrayList<StringPair> balances) {
		this.cuit = cuit;
		this.companyName = companyName;
		this.balances = balances;
	}

	public String getCuit() {
		return cuit;
	}

	public ArrayList<StringPair> getBalances() {
		return balances;
	}

	public String getCompanyName() {
		return companyName;
	}

}
