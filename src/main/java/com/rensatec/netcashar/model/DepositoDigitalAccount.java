/*
 * Holds razonSocial, nroDocumento, nroCliente and tipoDoc as final strings fixed at construction.
 * There are no setters, so an instance never changes.
 */
package com.rensatec.netcashar.model;

public class DepositoDigitalAccount {
	private final String razonSocial;
	private final String nroDocumento;
	private final String nroCliente;
	private final String tipoDoc;

	
	/**
	 * tipoDoc comes last among the arguments, so callers must keep this order.
	 */
	public DepositoDigitalAccount(String razonSocial, String nroDocumento,
			String nroCliente,String tipoDoc) {
		this.razonSocial = razonSocial;
		this.nroDocumento = nroDocumento;
		this.nroCliente = nroCliente;
		this.tipoDoc = tipoDoc;
	}
	
	
	public String getNroCliente() {
		return nroCliente;
	}
	public String getNroDocumento() {
		return nroDocumento;
	}
	public String getRazonSocial() {
		return razonSocial;
	}
	public String getTipoDoc() {
		return tipoDoc;
	}
}
