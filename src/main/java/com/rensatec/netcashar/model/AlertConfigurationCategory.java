/*
 * Groups alert subcategories under a family code and description, with the number of subcategories
 * fixed at construction.
 */
package com.rensatec.netcashar.model;

import java.util.ArrayList;

public class AlertConfigurationCategory {
	
	private String codFamily;
	private String description;
	private int numAlerts;
	private ArrayList<AlertConfigurationSubcategory> alertConfigurationSubcategoryList;
	
	public AlertConfigurationCategory(String codFamily, String description,
			ArrayList<AlertConfigurationSubcategory> alertConfigurationSubcategoryList) {
		
		this.codFamily = codFamily;
		this.description = description;
		// Counted once here: a null list throws NullPointerException, and items later added to the
		// list returned by the getter do not change numAlerts.
		this.numAlerts = alertConfigurationSubcategoryList.size();
		this.alertConfigurationSubcategoryList = alertConfigurationSubcategoryList;
	}
	
	public ArrayList<AlertConfigurationSubcategory> getAlertConfigurationSubcategoryList() {
		return alertConfigurationSubcategoryList;
	}

	public String getCodFamily() {
		return codFamily;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getNumAlerts() {
		return numAlerts;
	}
}
