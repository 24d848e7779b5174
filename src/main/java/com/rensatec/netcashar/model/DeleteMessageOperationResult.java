/*
 * Registers the error codes for deleting a message, 901 to 903 plus four codes from 9995 to 9999,
 * in the errorMessages map inherited from MessagesAndAlertsOperationResult.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

public class DeleteMessageOperationResult extends MessagesAndAlertsOperationResult {
    static {
        errorMessages.put("901", R.string.messages_and_alerts_error_901);
        errorMessages.put("902", R.string.messages_and_alerts_error_902);
        errorMessages.put("903", R.string.messages_and_alerts_error_903);
        errorMessages.put("9995", R.string.messages_and_alerts_error_9995);
        errorMessages.put("9996", R.string.messages_and_alerts_error_9996_2);
        errorMessages.put("9997", R.string.messages_and_alerts_error_9997);
        errorMessages.put("9999", R.string.messages_and_alerts_error_9999);
    }

    public DeleteMessageOperationResult(AppComponents view,String errorCode,String errorDescription) {
        super(view,errorCode,errorDescription);
    }
}
