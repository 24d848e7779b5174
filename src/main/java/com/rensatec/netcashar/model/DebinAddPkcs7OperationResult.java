/*
 * Extends the shared status, description and error-code result with four more strings
 * (mensajeCifradoFirmado, usedCertificate, urlPostDebin, bufferIn), which only the setters fill
 * in.
 */
package com.rensatec.netcashar.model;

public class DebinAddPkcs7OperationResult extends DebinOperationResult {
		
	private String mensajeCifradoFirmado; 
	private String usedCertificate; 
	private String urlPostDebin;
    private String bufferIn; 
	
	/**
	 * Sets only the inherited fields. The four extra strings stay null until their setters run, so
	 * a reader must check each one for null.
	 */
	public DebinAddPkcs7OperationResult(String status, String descripcion, String codError) {
		super(status, descripcion, codError);
    }	
	
	public String getBufferIn() {
		return bufferIn;
	}
	
	public String getMensajeCifradoFirmado() {
		return mensajeCifradoFirmado;
	}
	
	public String getUrlPostDebin() {
		return urlPostDebin;
	}

	public String getUsedCertificate() {
		return usedCertificate;
	}

	public void setBufferIn(String bufferIn) {
		this.bufferIn = bufferIn;
	}

	public void setMensajeCifradoFirmado(String mensajeCifradoFirmado) {
		this.mensajeCifradoFirmado = mensajeCifradoFirmado;
	}

	public void setUrlPostDebin(String urlPostDebin) {
		this.urlPostDebin = urlPostDebin;
	}

	public void setUsedCertificate(String usedCertificate) {
		this.usedCertificate = usedCertificate;
	}	
 
}
