/*
 * Result of the message destinations request. It delegates its fields to
 * MessagesAndAlertsOperationResult and contributes error codes.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

public class RetrieveMessageDestinationsOperationResult extends MessagesAndAlertsOperationResult {

    public RetrieveMessageDestinationsOperationResult(AppComponents appComponents, String returnCode, String errorCode) {
        super(appComponents, returnCode, errorCode);
    }

    /**
     * Runs once when the class initializes and writes into the inherited static map. It adds 9991
     * to 9994 besides 1001 and 1002, and a put on a shared key like 9996 replaces text a sibling
     * class wrote earlier.
     */
    static
    {
        errorMessages.put("1001", R.string.messages_and_alerts_error_1001_2);
        errorMessages.put("1002", R.string.messages_and_alerts_error_1002);

        errorMessages.put("9991", R.string.messages_and_alerts_error_9991);
        errorMessages.put("9992", R.string.messages_and_alerts_error_9992);
        errorMessages.put("9993", R.string.messages_and_alerts_error_9993);
        errorMessages.put("9994", R.string.messages_and_alerts_error_9994);
        errorMessages.put("9996", R.string.messages_and_alerts_error_9996);
        errorMessages.put("9997", R.string.messages_and_alerts_error_9997);
        errorMessages.put("9999", R.string.messages_and_alerts_error_9999);
    }
}
