/*
 * Holds one eCheq: issuer, dates kept as strings, amount, type, number, bank, references,
 * endorsements, status and deposit flags. The constructor sets every field, but only some have
 * setters. id, issuingCUIT, endorsements, messageExpiration, refundRequest, status, depositedDate
 * and isDepositoEnabled keep their constructed values. Being Serializable, it can only be
 * serialized if its ECheqReference and ECheqEndorsement lists hold serializable elements.
 */
package com.rensatec.netcashar.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Echeq implements Serializable {

	private String id;
	private String issuedBy;
	private String paymentDate;
	/**
	 * A boxed Double, so the amount may be null, and callers must check before unboxing it.
	 */
	private Double amout;
	private String endorsedBy;
	private String expirationDate;
	private String checkType;
	private String checkNumber;
	private String emissionDate;
	private String issuingBank;
	private String checkCharacter;
	private String checkPaymentMotive;
	private String checkConcept;
	private ArrayList<ECheqReference> references;
	private String issuingCUIT;
	private ArrayList<ECheqEndorsement> endorsements;
	private String messageExpiration;
	private boolean refundRequest;
	private String status;
	private String depositedDate;
	private boolean isDepositoEnabled;
	/**
	 * Fixed Spanish texts for expiration warnings. messageExpiration is a free string, and nothing
	 * in this class ties it to these constants.
	 */
	public final static String TODAY_EXPIRATION = "El eCheq vence Hoy";
	public final static String SOON_EXPIRATION = "El eCheq vence pronto";
	public final static String EXPIRED = "El eCheq se encuentra vencido";
	/**
	 * Numbered 1 to 3, while status is kept as a String, and nothing in this class maps between
	 * the two.
	 */
	public final static int RECEIVED = 1;
	public final static int ACCEPTED = 2;
	public final static int DEPOSITED = 3;


    /**
     * The last parameter is a Boolean unboxed into a boolean field, so passing null throws
     * NullPointerException. Both lists are stored as given, so later changes by the caller show
     * through the getters.
     */
    public Echeq(String id, String issuedBy, String paymentDate, Double amout, String endorsedBy,
			String expirationDate, String checkType, String checkNumber, String emissionDate, String issuingBank,
			String checkCharacter, String checkPaymentMotive, String checkConcept, ArrayList<ECheqReference> references, String issuingCUIT, ArrayList<ECheqEndorsement> endorsements, 
			String messageExpiration,boolean refundRequest, String status, String depositedDate, Boolean isDepositoEnabled) {

		this.id = id;
		this.issuedBy = issuedBy;
		this.paymentDate = paymentDate;
        this.amout = amout;
		this.endorsedBy = endorsedBy;
		this.expirationDate = expirationDate;
		this.checkType = checkType;
		this.checkNumber = checkNumber;
		this.emissionDate = emissionDate;
		this.issuingBank = issuingBank;
        this.checkCharacter= checkCharacter;
        this.checkPaymentMotive=checkPaymentMotive;
        this.checkConcept = checkConcept;
        this.references = references;
        this.issuingCUIT = issuingCUIT;
    	this.endorsements = endorsements;
		this.messageExpiration=messageExpiration;
		this.refundRequest = refundRequest;
		this.status = status;
		this.depositedDate=depositedDate;
		this.isDepositoEnabled= isDepositoEnabled;
        		
	}

	public Double getAmout() {
		return amout;
	}

	public String getCheckCharacter() {
		return checkCharacter;
	}

	public String getCheckConcept() {
		return checkConcept;
	}

	public String getCheckNumber() {
		return checkNumber;
	}

	public String getCheckPaymentMotive() {
		return checkPaymentMotive;
	}

	public String getCheckType() {
		return checkType;
	}

	public String getDepositedDate() {
		return depositedDate;
	}

	public String getEmissionDate() {
		return emissionDate;
	}

	public String getEndorsedBy() {
		return endorsedBy;
	}

	/**
	 * Returns the list held since construction, so editing it changes this eCheq's endorsements
	 * even though there is no setter.
	 */
	public ArrayList<ECheqEndorsement> getEndorsements() {
		return endorsements;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public String getId() {
		return id;
	}

	public String getIssuedBy() {
		return issuedBy;
	}

	public String getIssuingBank() {
		return issuingBank;
	}

	public String getIssuingCUIT() {
		return issuingCUIT;
	}

	public String getMessageExpiration() {
		return messageExpiration;
	}

	public String getPaymentDate() {
		return paymentDate;
	}

	public ArrayList<ECheqReference> getReferences() {
		return references;
	}

	/**
	 * Named get rather than is, unlike isDepositoEnabled, and returns the value set at
	 * construction.
	 */
	public boolean getRefundRequest() {
		return refundRequest;
	}

	public String getStatus() {
		return status;
	}

	public boolean isDepositoEnabled() {
		return isDepositoEnabled;
	}

	public void setAmout(Double amout) {
		this.amout = amout;
	}

	public void setCheckCharacter(String checkCharacter) {
		this.checkCharacter = checkCharacter;
	}

	public void setCheckConcept(String checkConcept) {
		this.checkConcept = checkConcept;
	}

	public void setCheckNumber(String checkNumber) {
		this.checkNumber = checkNumber;
	}

	public void setCheckPaymentMotive(String checkPaymentMotive) {
		this.checkPaymentMotive = checkPaymentMotive;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	public void setEmissionDate(String emissionDate) {
		this.emissionDate = emissionDate;
	}

	public void setEndorsedBy(String endorsedBy) {
		this.endorsedBy = endorsedBy;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setIssuedBy(String issuedBy) {
		this.issuedBy = issuedBy;
	}

	public void setIssuingBank(String issuingBank) {
		this.issuingBank = issuingBank;
	}

	public void setPaymentDate(String paymentDate) {
		this.paymentDate = paymentDate;
	}

	/**
	 * Replaces the whole references list. The name is singular, yet it sets the field that
	 * getReferences reads.
	 */
	public void setReference(ArrayList<ECheqReference> references) {
		this.references = references;
	}

}
