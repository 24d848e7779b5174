/*
 * Pairs a token type with a serial number. Either the two-argument constructor fills them, or the
 * no-argument constructor does and the setters follow. Neither path checks its values, so either
 * string may be null.
 */
package com.rensatec.netcashar.model;

import java.io.Serializable;

public class DebinTokenInfo implements Serializable {

	private String tipoToken;
	private String numeroSerieToken;
	
	
	public DebinTokenInfo() {
		super();
	}

	public String getNumeroSerieToken() {
		return numeroSerieToken;
	}

	public String getTipoToken() {
		return tipoToken;
	}

	public void setNumeroSerieToken(String numeroSerieToken) {
		this.numeroSerieToken = numeroSerieToken;
	}

	public void setTipoToken(String tipoToken) {
		this.tipoToken = tipoToken;
	}

	public DebinTokenInfo(String tipoToken, String numeroSerieToken) {
		super();
		this.tipoToken = tipoToken;
		this.numeroSerieToken = numeroSerieToken;
	}
	
	
	
}
