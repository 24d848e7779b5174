/*
 * Holds the details of a transfer recipient: identifiers such as alias, CBU, CUIT, IBAN and
 * account number, bank names, contact data and several flags. An instance is either created empty
 * and filled through setters, or built from a BankAccount by fromAccount, which copies only alias,
 * IBAN, name and currency. Every field keeps its Java default (null or false) until it is set.
 * Some accessor names differ from their field names, so check the body before relying on a getter.
 */
package com.rensatec.netcashar.model;

import java.math.BigDecimal;

/**
 * Contiene la información del destinatario de una transferencia.
 */
public class TransferRecipient {

	private BigDecimal amount;
	private String alias;
	private String cbu;
	private String cuit;
	private String currency;
	private String iban;
	private String name;
	private String nroCuenta;
	private String razonSocialBanco;
	private String razonSocialBBVA;
	private String razonSocialOtroBanco;
	private String swiftCode;
	private String sucursal;
	private String tipoCuenta;
	private String eMail;
	private boolean titularidad;
	private boolean fromAgenda;
	private boolean isCC;
	private boolean signUpRecipient;
	private String numDoc;

	/**
	 * Returns null for a null account. Otherwise it copies four of the account's fields, marks the
	 * recipient as not taken from the agenda and sets the sign-up flag to true. Fields such as
	 * cbu, cuit, amount and nroCuenta stay null.
	 */
	public static TransferRecipient fromAccount(BankAccount account){
		TransferRecipient recipient = account != null ? new TransferRecipient() : null;
		if (recipient == null) {
			return null;
		}
		recipient.setAlias(account.getAlias());
		recipient.setIban(account.getIban());
		recipient.setName(account.getName());
		recipient.setCurrency(account.getCurrency());
		recipient.setFromAgenda(false);
		recipient.setSignUpRecipient(true);

		return recipient;
	}

	public String getAlias() {
		return alias;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	/**
	 * Returns the same iban field as getIban, since no separate field holds this value.
	 */
	public String getCCCAccount() {
		return iban;
	}

	public String getCbu() {
		return cbu;
	}

	public String getCuit() {
		return cuit;
	}

	public String getCurrency() {
		return currency;
	}

	public String getIban() {
		return iban;
	}

	public String getName() {
		return name;
	}

	public String getNroCuenta() {
		return nroCuenta;
	}

	public String getNumDoc() {
		return numDoc;
	}

	public String getRazonSocialBBVA() {
		return razonSocialBBVA;
	}

	public String getRazonSocialBanco() {
		return razonSocialBanco;
	}

	public String getRazonSocialOtroBanco() {
		return razonSocialOtroBanco;
	}

	public String getSucursal() {
		return sucursal;
	}

	public String getSwiftCode() {
		return swiftCode;
	}

	public String getTipoCuenta() {
		return tipoCuenta;
	}

	public String geteMail() {
		return eMail;
	}

	public boolean isCC() {
		return isCC;
	}

	public boolean isFromAgenda() {
		return fromAgenda;
	}

	/**
	 * Reads the titularidad field, which is written only through setTitularidad.
	 */
	public boolean isTitular() {
		return titularidad;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	/**
	 * Writes the isCC flag that isCC() reads back.
	 */
	public void setAsCC(boolean asCC) {
		isCC = asCC;
	}

	public void setCbu(String cbu) {
		this.cbu = cbu;
	}

	public void setCuit(String cuit) {
		this.cuit = cuit;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setFromAgenda(boolean fromAgenda) {
		this.fromAgenda = fromAgenda;
	}

	public void setIban(String iban) {
		this.iban = iban;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNroCuenta(String nroCuenta) {
		this.nroCuenta = nroCuenta;
	}

	public void setNumDoc(String numDoc) {
		this.numDoc = numDoc;
	}

	public void setRazonSocialBBVA(String razonSocialBBVA) {
		this.razonSocialBBVA = razonSocialBBVA;
	}

	public void setRazonSocialBanco(String razonSocialBanco) {
		this.razonSocialBanco = razonSocialBanco;
	}

	public void setRazonSocialOtroBanco(String razonSocialOtroBanco) {
		this.razonSocialOtroBanco = razonSocialOtroBanco;
	}

	public void setSignUpRecipient(boolean signUpRecipient) {
		this.signUpRecipient = signUpRecipient;
	}

	public void setSucursal(String sucursal) {
		this.sucursal = sucursal;
	}

	public void setTipoCuenta(String tipoCuenta) {
		this.tipoCuenta = tipoCuenta;
	}

	public void setTitularidad(boolean titularidad){
		this.titularidad = titularidad;
	}

	public void seteMail(String eMail) {
		this.eMail = eMail;
	}

	/**
	 * Getter for the signUpRecipient flag, named without an is or get prefix; fromAccount sets
	 * this flag to true.
	 */
	public boolean signUpRecipient() {
		return signUpRecipient;
	}

}
