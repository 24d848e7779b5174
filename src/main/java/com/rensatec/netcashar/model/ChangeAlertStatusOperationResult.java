/*
 * Error result for alert status changes. Its static block registers return codes in the inherited
 * static errorMessages map when the class is first initialized. The constructor only passes its
 * arguments to the superclass.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

public class ChangeAlertStatusOperationResult extends MessagesAndAlertsOperationResult
{
	/**
	 * Codes 9995 to 9999 map to the same resources as in ChangeMessageStatusOperationResult, so
	 * those entries agree whichever class initializes first.
	 */
	static
	{
		errorMessages.put("501", R.string.messages_and_alerts_error_501);
		errorMessages.put("502", R.string.messages_and_alerts_error_502);
		errorMessages.put("599", R.string.messages_and_alerts_error_599);
		errorMessages.put("9995", R.string.messages_and_alerts_error_9995);
		errorMessages.put("9996", R.string.messages_and_alerts_error_9996_2);
		errorMessages.put("9997", R.string.messages_and_alerts_error_9997);
		errorMessages.put("9999", R.string.messages_and_alerts_error_9999);
	}

	public ChangeAlertStatusOperationResult(AppComponents toolbox, String returnCode, String errorCode)
	{
		super(toolbox, returnCode, errorCode);
	}
}
