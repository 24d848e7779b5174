/*
 * Error result for message status changes. Its static block adds codes 201 to 299 and 9995 to 9999
 * to the inherited static errorMessages map once, at class initialization. The constructor just
 * delegates to the superclass.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

public class ChangeMessageStatusOperationResult extends MessagesAndAlertsOperationResult
{
	/**
	 * Entries written to a static map stay after initialization, so codes added here remain
	 * visible to every other reader of that map.
	 */
	static
	{
		errorMessages.put("201", R.string.messages_and_alerts_error_201);
		errorMessages.put("202", R.string.messages_and_alerts_error_202);
		errorMessages.put("204", R.string.messages_and_alerts_error_204);
		errorMessages.put("299", R.string.messages_and_alerts_error_299);
		errorMessages.put("9995", R.string.messages_and_alerts_error_9995);
		errorMessages.put("9996", R.string.messages_and_alerts_error_9996_2);
		errorMessages.put("9997", R.string.messages_and_alerts_error_9997);
		errorMessages.put("9999", R.string.messages_and_alerts_error_9999);
	}

	public ChangeMessageStatusOperationResult(AppComponents toolbox, String returnCode, String errorCode)
	{
		super(toolbox, returnCode, errorCode);
	}
}
