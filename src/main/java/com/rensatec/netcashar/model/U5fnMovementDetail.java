/*
 * Extends MovementDetailOperationResult with six extra fields: issuing bank, two cmc7 strings,
 * entry date, amount and cheque number, each with a plain getter and setter. No constructor is
 * declared, so these fields start as null and are filled only through the setters.
 */
package com.rensatec.netcashar.model;

import java.math.BigDecimal;

public class U5fnMovementDetail extends MovementDetailOperationResult {

	private String bancoEmisor;
	private String cmc7_01;
	private String cmc7_02;
	/**
	 * Stored as a String, so no date parsing or format check happens here.
	 */
	private String fechaIngreso;
	private BigDecimal importe;
	private String numeroCheque;

	public String getBancoEmisor() {
		return bancoEmisor;
	}

	public String getCmc7_01() {
		return cmc7_01;
	}

	public String getCmc7_02() {
		return cmc7_02;
	}

	public String getFechaIngreso() {
		return fechaIngreso;
	}

	public BigDecimal getImporte() {
		return importe;
	}

	public String getNumeroCheque() {
		return numeroCheque;
	}

	public void setBancoEmisor(String bancoEmisor) {
		this.bancoEmisor = bancoEmisor;
	}

	public void setCmc7_01(String cmc7_01) {
		this.cmc7_01 = cmc7_01;
	}

	public void setCmc7_02(String cmc7_02) {
		this.cmc7_02 = cmc7_02;
	}

	public void setFechaIngreso(String fechaIngreso) {
		this.fechaIngreso = fechaIngreso;
	}

	public void setImporte(BigDecimal importe) {
		this.importe = importe;
	}

	public void setNumeroCheque(String numeroCheque) {
		this.numeroCheque = numeroCheque;
	}


}
