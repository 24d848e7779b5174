/*
 * Models a device with an id, an editable alias and a list of apps. Each App holds a code,
 * description, icon, status, status text, and registration and last-access dates. App status
 * arrives as a one-letter code, which appStatusForStatusCode turns into the StatusCode enum
 * through a static lookup table.
 */
package com.rensatec.netcashar.model;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Device {

	public static class App {

		public enum StatusCode {
			UNKNOWN, ACTIVE, EXPIRED
		}

		/**
		 * Filled once in the static block, and only "A" and "C" are mapped.
		 */
		private static HashMap<String, App.StatusCode> STATUS_CODE_TO_APP_STATUS_MAP;

		static {
			STATUS_CODE_TO_APP_STATUS_MAP = new HashMap<String, App.StatusCode>();
			STATUS_CODE_TO_APP_STATUS_MAP.put("A", StatusCode.ACTIVE);
			STATUS_CODE_TO_APP_STATUS_MAP.put("C", StatusCode.EXPIRED); // Application status expired is represented with c
		}

		/**
		 * The lookup is case-sensitive and falls back to UNKNOWN. "A" gives ACTIVE, while "a", "X"
		 * or null give UNKNOWN, since HashMap accepts a null key without error.
		 */
		public static StatusCode appStatusForStatusCode(String statusCode) {
			StatusCode appStatus = STATUS_CODE_TO_APP_STATUS_MAP.get(statusCode);

			if (appStatus == null) {
				appStatus = StatusCode.UNKNOWN;
			}

			return appStatus;
		}

		private String code;
		private String description;
		private String icon;
		private StatusCode statusCode;
		private String statusDescription;
		private Date registrationDate;
		private Date lastAccessDate;

		public App(String code, String description, String icon, StatusCode statusCode, String statusDescription, Date registrationDate, Date lastAccessDate) {
			this.code = code;
			this.description = description;
			this.icon = icon;
			this.statusCode = statusCode;
			this.statusDescription = statusDescription;
			this.registrationDate = registrationDate;
			this.lastAccessDate = lastAccessDate;
		}

		public String getCode() {
			return code;
		}

		public String getDescription() {
			return description;
		}

		public String getIcon() {
			return icon;
		}

		public Date getLastAccessDate() {
			return lastAccessDate;
		}

		public Date getRegistrationDate() {
			return registrationDate;
		}

		public StatusCode getStatusCode() {
			return statusCode;
		}

		public String getStatusDescription() {
			return statusDescription;
		}

	}

	private String id;
	private String alias;
	private List<App> apps;

	/**
	 * Stores the given list as it is, so later changes the caller makes show through getApps.
	 */
	public Device(String id, String alias, List<App> apps) {
		this.id = id;
		this.alias = alias;
		this.apps = apps;
	}

	public String getAlias() {
		return alias;
	}

	public List<App> getApps() {
		return apps;
	}

	public String getId() {
		return id;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

}
