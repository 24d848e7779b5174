/*
 * Holds one transfer's data: the amount, currency and concept, the payer account and its
 * EmpresaAccountInput, the recipient, the transfer kind and the urgency. Everything except the
 * urgency flag and the payer EmpresaAccountInput can be replaced through setters after
 * construction, so readers see whatever was set last. The digital-deposit flag starts false and
 * changes only through setAsDepositoDigital. conceptDescription has no constructor argument and
 * stays null until its setter is called.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import java.math.BigDecimal;

/**
 * Contiene la información de una transferencia.
 */
public class Transfer {

	private BigDecimal amount;
	private String concept;
	private String conceptDescription;
	private String currency;
	private boolean isDepositoDigital;
	/**
	 * Final, so urgency is decided once in the constructor and has no setter.
	 */
	private final boolean isUrgent;
	private BankAccount payerAccount;
	private EmpresaAccountInput payerEmpresaAccountInput;
	private TransferRecipient recipient;
	/**
	 * Protected, so subclasses and classes in the same package can read or change it without going
	 * through the setter.
	 */
	protected NetcashRecipientOperation.TransferKind transferType;

	public Transfer(NetcashRecipientOperation.TransferKind transferType, BigDecimal amount, String currency,
			BankAccount payerAccount, EmpresaAccountInput payerEmpresaAccountInput, TransferRecipient recipient,
			String concept, boolean isUrgent) {
		this.transferType = transferType;
		this.amount = amount;
		this.currency = currency;
		this.payerAccount = payerAccount;
		this.payerEmpresaAccountInput = payerEmpresaAccountInput;
		this.recipient = recipient;
		this.concept = concept;
		this.isUrgent = isUrgent;
		// Every new transfer starts as not a digital deposit, whatever the other arguments are.
		isDepositoDigital = false;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public String getConcept() {
		return concept;
	}

	public String getConceptDescription() {
		return conceptDescription;
	}

	public String getCurrency() {
		return currency;
	}

	public BankAccount getPayerAccount() {
		return payerAccount;
	}

	public EmpresaAccountInput getPayerEmpresaAccountInput() {
		return payerEmpresaAccountInput;
	}

	public TransferRecipient getRecipient() {
		return recipient;
	}

	public NetcashRecipientOperation.TransferKind getTransferType() {
		return transferType;
	}

	public boolean isDepositoDigital() {
		return isDepositoDigital;
	}

	public boolean isUrgent() {
		return isUrgent;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setAsDepositoDigital(boolean asDepositoDigital) {
		isDepositoDigital = asDepositoDigital;
	}

	public void setConcept(String concept) {
		this.concept = concept;
	}

	public void setConceptDescription(String conceptDescription) {
		this.conceptDescription = conceptDescription;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setPayerAccount(BankAccount payerAccount) {
		this.payerAccount = payerAccount;
	}

	public void setRecipient(TransferRecipient recipient) {
		this.recipient = recipient;
	}

	public void setTransferType(NetcashRecipientOperation.TransferKind transferType) {
		this.transferType = transferType;
	}

}
