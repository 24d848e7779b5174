/*
 * Subclass of MessagesAndAlertsOperationResult that adds its own error codes to the inherited
 * errorMessages and otherwise hands construction to the parent.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

public class UpdateAlertsConfigurationOperationResult extends MessagesAndAlertsOperationResult {

	static {

		// Runs once when the class is loaded and puts six code-to-string-resource entries into the
		// inherited static errorMessages, so these entries exist only after this class has been
		// initialized.
		errorMessages.put(
				"701",
				R.string.messages_and_alerts_error_701
		);

		errorMessages.put(
				"702",
				R.string.messages_and_alerts_error_702
		);

		errorMessages.put(
				"9995",
				R.string.messages_and_alerts_error_9995_2
		);

		errorMessages.put(
				"9996",
				R.string.messages_and_alerts_error_9996_3
		);

		errorMessages.put(
				"9997",
				R.string.messages_and_alerts_error_9997
		);

		errorMessages.put(
				"9999",
				R.string.messages_and_alerts_error_9999
		);
	}

	public UpdateAlertsConfigurationOperationResult(
			AppComponents toolbox,
			String errorCode,
			String errorMessage) {
		super(toolbox, errorCode, errorMessage);
	}
}
