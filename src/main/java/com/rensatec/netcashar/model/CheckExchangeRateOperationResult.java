/*
 * Wraps the outcome of an exchange rate check. An error code counts as a failure only when it
 * appears in the static errorMessages table, and that table also supplies its localized message
 * through toolbox.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

import java.util.HashMap;
import java.util.Locale;

public class CheckExchangeRateOperationResult
{
	protected static HashMap<String, Integer> errorMessages = new HashMap<String, Integer>();
	static
	{
		errorMessages.put("KYCV_CONSULTA_PREFIRMA_001", R.string.foreign_currency_error_message_001);
		errorMessages.put("KYCV_CONSULTA_PREFIRMA_002", R.string.foreign_currency_error_message_002);
		errorMessages.put("KYCV_CONSULTA_PREFIRMA_003", R.string.foreign_currency_error_message_003);
	}

	private AppComponents toolbox;
	protected String errorCode;
	protected String errorMessage;
	protected String returnCode;

	/**
	 * returnCode and errorCode must be non-null, because toLowerCase or toUpperCase is called on them.
	 */
	public CheckExchangeRateOperationResult(AppComponents toolbox, String returnCode, String errorCode, String errorMessage)
	{
		this.toolbox = toolbox;
		// Uppercasing with Locale.ROOT keeps lookups against the uppercase keys independent of the
		// device language. returnCode is lowercased with the default locale instead.
		this.errorCode = errorCode.toUpperCase(Locale.ROOT);
		this.returnCode = returnCode.toLowerCase(Locale.getDefault());
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage()
	{
		String toRet = null;

		if (this.errorCode != null)
		{
			if (errorMessages.containsKey(this.errorCode))
			{
				toRet = toolbox.getString(errorMessages.get(this.errorCode));
			}
		}

		return(toRet);
	}

	public boolean isSuccess()
	{
		// A null code, or one outside the table, counts as success. For example,
		// KYCV_CONSULTA_PREFIRMA_002 is a failure, and any other string is a success.
		return(this.errorCode == null || (this.errorCode != null && !errorMessages.containsKey(this.errorCode)));
	}
	
	/**
	 * Sets toolbox and errorCode only when both are non-null, and stores the code without
	 * uppercasing it. Otherwise every field stays null and isSuccess returns true.
	 */
	public CheckExchangeRateOperationResult(AppComponents toolbox, String error)
	{				
		if(toolbox!=null && error != null)
		{
			this.toolbox = toolbox;
			this.errorCode = error;
		}
	}
}
