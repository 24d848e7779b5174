/*
 * Adds to the shared operation result a list of available tokens and one user record. The list is
 * built up one token at a time through addAvailableToken.
 */
package com.rensatec.netcashar.model;

import java.util.ArrayList;
import java.util.List;

public class DebinTokenListAvailableResult extends DebinOperationResult {

	/**
	 * Starts empty so addAvailableToken works at once. The getter returns this same list, so
	 * changes made through it show here.
	 */
	private List<DebinTokenInfo> availableTokensList =	new ArrayList<DebinTokenInfo>();
	private DebinUserInfo datosUsuarioAvailableTokenList;
	
	public DebinTokenListAvailableResult() {
		super();
	}

	public void addAvailableToken(DebinTokenInfo dti) {
		availableTokensList.add(dti);
	}

	public List<DebinTokenInfo> getAvailableTokensList() {
		return availableTokensList;
	}
	
	public DebinUserInfo getDatosUsuarioAvailableTokenList() {
		return datosUsuarioAvailableTokenList;
	}
	
	/**
	 * After this call, addAvailableToken appends to the list passed in. Passing null makes the
	 * next add throw NullPointerException.
	 */
	public void setAvailableTokensList(List<DebinTokenInfo> availableTokensList) {
		this.availableTokensList = availableTokensList;
	}
	
	public void setDatosUsuarioAvailableTokenList(
			DebinUserInfo datosUsuarioAvailableTokenList) {
		this.datosUsuarioAvailableTokenList = datosUsuarioAvailableTokenList;
	}

	public DebinTokenListAvailableResult(String status, String descripcion, String codError) {
		super(status, descripcion, codError);
	}

	
	
}
