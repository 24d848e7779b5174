/*
 * Holds an operation's outcome as three strings and judges success from the status alone. The
 * fields are protected so subclasses can read them directly.
 */
package com.rensatec.netcashar.model;

import java.io.Serializable;

public class DebinOperationResult implements Serializable {

	protected String status;
	protected String descripcion;
	protected String codError;
	
	public DebinOperationResult() {
		super();
	}
	
	public String getCodError() {
		return codError;
	}
	
	public String getDescripcion() {
		return descripcion;
	}
	
	public String getStatus() {
		return status;
	}
	
	/**
	 * An exact, case-sensitive match: "OK" passes, while "ok" or a null status gives false.
	 */
	public boolean isOK(){
		return "OK".equals(status);
	}
	
	public void setCodError(String codError) {
		this.codError = codError;
	}
	
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}


	public DebinOperationResult(String status, String descripcion, String codError) {
		super();
		this.status = status;
		this.descripcion = descripcion;
		this.codError = codError;
	} 
	

}
