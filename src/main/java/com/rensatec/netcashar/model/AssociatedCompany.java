/*
 * Plain holder for a company's id, name and two client codes, all four readable and replaceable
 * through getters and setters with no checks or derived values.
 */
package com.rensatec.netcashar.model;

public class AssociatedCompany {
	private String id;
	private String name;
	private String clientCode;
	/**
	 * Kept apart from clientCode; the class never relates or compares the two values.
	 */
	private String clientCodeR;
	
	public AssociatedCompany(String id, String name, String clientCode, String clientCodeR) {
		super();
		this.id = id;
		this.name = name;
		this.clientCode = clientCode;
		this.clientCodeR = clientCodeR;
	}
	
	public String getClientCode() {
		return clientCode;
	}
	
	public String getClientCodeR() {
		return clientCodeR;
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}
	
	public void setClientCodeR(String clientCodeR) {
		this.clientCodeR = clientCodeR;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
