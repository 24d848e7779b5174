/*
 * Result of the alerts list request. The constructor passes all three values to
 * MessagesAndAlertsOperationResult unchanged.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

public class RetrieveAlertsListOperationResult extends MessagesAndAlertsOperationResult {

    public RetrieveAlertsListOperationResult(AppComponents appComponents, String returnCode, String errorCode) {
        super(appComponents, returnCode, errorCode);
    }

    /**
     * Adds 402 and 499 plus the common 999x codes to the inherited static map when this class is
     * first initialized. Here 9996 maps to the _2 text, replacing whatever a sibling wrote
     * earlier.
     */
    static
    {
        errorMessages.put("402", R.string.messages_and_alerts_error_402);
        errorMessages.put("499", R.string.messages_and_alerts_error_499);

        errorMessages.put("9995", R.string.messages_and_alerts_error_9995);
        errorMessages.put("9996", R.string.messages_and_alerts_error_9996_2);
        errorMessages.put("9997", R.string.messages_and_alerts_error_9997);
        errorMessages.put("9999", R.string.messages_and_alerts_error_9999);
    }
}
