/*
 * Builds the request that validates a pending operation with a second factor. The base class holds
 * the shared fields and the request flow. This class only picks the endpoint and, depending on the
 * overload, fills the SMS, session, token or reference fields.
 */
package com.rensatec.netcashar.modules.users_admin.operations;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;

/**
 * The overloads differ in which second-factor data they carry. The SMS-code and pauSession
 * variants pass true to the base class, and the token variants pass false. additionalCode is the
 * FORMULA reference, sent as numeroAleatorio.
 */
public class ValidatePendingOpOperation extends PendingOpValidationBaseOperation {
	/**
	 * The overloads are told apart only by parameter count and whether toolbox comes first, so
	 * swapping same-typed String arguments still compiles. Here the secondFactorCode argument
	 * reaches the base constructor, after which the field of the same name is set to smsCode.
	 */
	public ValidatePendingOpOperation(String secondFactorCode, 
			String secondFactorValue, String smsCode, String pauSession, String codEmpresa, AppComponents toolbox) {
		super(toolbox, "ValidatePendingOpOperation", codEmpresa, secondFactorCode, secondFactorValue, true);
		
		this.secondFactorCode = smsCode;
		this.pauSession = pauSession;
	}

	
	/**
	 * Like the first overload, but it also stores randomNumber. The argument order differs, with
	 * secondFactorValue in fifth place.
	 */
	public ValidatePendingOpOperation(String additionalCode, String secondFactorCode, String smsCode, String pauSession, String secondFactorValue, String codEmpresa, AppComponents toolbox) {
		super(toolbox, "ValidatePendingOpOperation", codEmpresa, secondFactorCode, secondFactorValue, true);
		
		this.randomNumber = additionalCode;
		this.secondFactorCode = smsCode;
		this.pauSession = pauSession;
	}
	
	/**
	 * Token variant: it stores tokenSecondFactor and sets no smsCode or pauSession here.
	 */
	public ValidatePendingOpOperation(AppComponents toolbox, 
			String additionalCode, String secondFactorCode, String tokenSecondFactor, String secondFactorValue, String codEmpresa) {
		super(toolbox, "ValidatePendingOpOperation", codEmpresa, secondFactorCode, secondFactorValue, false);
		
		this.randomNumber = additionalCode;
		this.tokenSecondFactor = tokenSecondFactor;
	}

	/**
	 * Token variant without the reference, so randomNumber is not assigned here.
	 */
	public ValidatePendingOpOperation(AppComponents toolbox, 
			String secondFactorCode, String secondFactorValue, String tokenSecondFactor, String codEmpresa) {
		super(toolbox, "ValidatePendingOpOperation", codEmpresa, secondFactorCode, secondFactorValue, false);
		
		this.tokenSecondFactor = tokenSecondFactor;
	}

	@Override
	protected void configureUrl() {
		url = setupBaseUrl(33);
		Tools.logWarning("ValidatePendingOpOperation", "Target URL: " + url);
	}	
}
