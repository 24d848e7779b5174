/*
 * Carries eight strings about a user and its tokens: idGlobal, estadoUsuario, tipoUsuario, the
 * document type and code, two token serial numbers and estadoToken. It has only the implicit
 * no-argument constructor, so every field stays null until its setter runs, and no setter checks
 * its value. Being Serializable lets it be serialized as part of a result that holds it, such as
 * DebinTokenListAvailableResult.
 */
package com.rensatec.netcashar.model;

import java.io.Serializable;

public class DebinUserInfo implements Serializable {
	
	private String idGlobal;
	private String estadoUsuario;
	/**
	 * numSerieToken and numSerieTokenAsociado have separate setters, and nothing here keeps the
	 * two in step.
	 */
	private String numSerieToken;
	private String numSerieTokenAsociado;
	private String estadoToken;
	private String tipoUsuario;
    private String codDocumentoUsuario;
	private String tipoDocumentoUsuario;		
	
	
	public String getCodDocumentoUsuario() {
		return codDocumentoUsuario;
	}
	
	public String getEstadoToken() {
		return estadoToken;
	}
	
	public String getEstadoUsuario() {
		return estadoUsuario;
	}
	
	public String getIdGlobal() {
		return idGlobal;
	}
	
	public String getNumSerieToken() {
		return numSerieToken;
	}
	
	public String getNumSerieTokenAsociado() {
		return numSerieTokenAsociado;
	}
	
	public String getTipoDocumentoUsuario() {
		return tipoDocumentoUsuario;
	}
	
	public String getTipoUsuario() {
		return tipoUsuario;
	}

	public void setCodDocumentoUsuario(String codDocumentoUsuario) {
		this.codDocumentoUsuario = codDocumentoUsuario;
	}
	
	public void setEstadoToken(String estadoToken) {
		this.estadoToken = estadoToken;
	}
	
	public void setEstadoUsuario(String estadoUsuario) {
		this.estadoUsuario = estadoUsuario;
	}

	public void setIdGlobal(String idGlobal) {
		this.idGlobal = idGlobal;
	}
		
	public void setNumSerieToken(String numSerieToken) {
		this.numSerieToken = numSerieToken;
	}
	
	public void setNumSerieTokenAsociado(String numSerieTokenAsociado) {
		this.numSerieTokenAsociado = numSerieTokenAsociado;
	}
	
	public void setTipoDocumentoUsuario(String tipoDocumentoUsuario) {
		this.tipoDocumentoUsuario = tipoDocumentoUsuario;
	}
	
	public void setTipoUsuario(String tipoUsuario) {
		this.tipoUsuario = tipoUsuario;
	}	

}
