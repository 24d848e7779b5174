/*
 * Holds one alert type's identifier, description and four channel flags, all set by the
 * constructor.
 */
package com.rensatec.netcashar.model;

public class AlertConfigurationSubcategory {
	
	/**
	 * Only activeApp and activeMail have setters; activeNetCash and activeSms, like the identifier
	 * and description, keep the values the constructor gave them.
	 */
	private boolean activeNetCash;
	private boolean activeApp;
	private String idTypeAlert;
	private String desAlert;
	private boolean activeMail;
	private boolean activeSms;
	
	public AlertConfigurationSubcategory(boolean activeNetCash, boolean activeApp, String idTypeAlert, String desAlert,
			boolean activeMail, boolean activeSms) {
		
		this.activeNetCash = activeNetCash;
		this.activeApp = activeApp;
		this.idTypeAlert = idTypeAlert;
		this.desAlert = desAlert;
		this.activeMail = activeMail;
		this.activeSms = activeSms;
	}

	public String getDesAlert() {
		return desAlert;
	}
	
	public String getIdTypeAlert() {
		return idTypeAlert;
	}

	public boolean isActiveApp() {
		return activeApp;
	}
	
	public boolean isActiveMail() {
		return activeMail;
	}
	
	public boolean isActiveNetCash() {
		return activeNetCash;
	}
		
	public boolean isActiveSms() {
		return activeSms;
	}
	
	/**
	 * Changes only this object; nothing in this class sends or stores the new value elsewhere.
	 */
	public void setActiveApp(boolean activeApp) {
		this.activeApp = activeApp;
	}
	
	public void setActiveMail(boolean activeMail) {
		this.activeMail = activeMail;
	}

}
