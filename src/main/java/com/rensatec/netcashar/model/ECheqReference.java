package com.rensatec.netcashar.model;

import java.io.Serializable;

/**
 * One payment reference of an e-cheque: its kind and its value.
 */
public class ECheqReference implements Serializable {

	private static final long serialVersionUID = 1L;

	private String reference;
	private String value;

	public ECheqReference(String reference, String value) {
		this.reference = reference;
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
