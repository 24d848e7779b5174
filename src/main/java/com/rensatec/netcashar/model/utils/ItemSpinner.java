/*
 * Plain holder for one spinner entry: getId and setId use the value field and getName and setName
 * use text, both starting empty; currency starts null and the flag false.
 */
package com.rensatec.netcashar.model.utils;

public class ItemSpinner {

	private String value = "";
	private String text = "";
	private String currency;
	private boolean indDDJJ = false;
	
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getId() {
		return value;
	}	
	public void setId(String id) {
		this.value = id;
	}	
	public String getName() {
		return text;
	}
	public void setName(String name) {
		this.text = name;
	}
	public boolean isIndDDJJ() {
		return indDDJJ;
	}
	public void setIndDDJJ(boolean indDDJJ) {
		this.indDDJJ = indDDJJ;
	}

}
