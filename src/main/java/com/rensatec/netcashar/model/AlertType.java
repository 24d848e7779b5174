package com.rensatec.netcashar.model;

/**
 * Kind of an alert, by its numeric code.
 */
public class AlertType {

	private Integer code;

	public AlertType(Integer code) {
		this.code = code;
	}

	public Integer getCode() {
		return code;
	}
}
