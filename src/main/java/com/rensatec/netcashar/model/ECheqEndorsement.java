/*
 * Holds one endorsement's date, emmiterBy and CUIT as strings that are set only at construction.
 */
package com.rensatec.netcashar.model;

import java.io.Serializable;

public class ECheqEndorsement implements Serializable{
	
	
	private String CUIT;
	private String date;
	private String emmiterBy;
	
	
	
	/**
	 * Arguments come as date, emmiterBy, CUIT, unlike the field order, so callers must keep them
	 * in this order.
	 */
	public ECheqEndorsement(String date, String emmiterBy,String CUIT) {
		super();
		this.date=date;
		this.emmiterBy=emmiterBy;
		this.CUIT=CUIT;
	}


	public String getCUIT() {
		return CUIT;
	}


	public String getDate() {
		return date;
	}


	public String getEmmiterBy() {
		return emmiterBy;
	}
	
	
}
