/*
 * Result of the messages list request. Its behavior comes from MessagesAndAlertsOperationResult,
 * and this class supplies its error codes.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

public class RetrieveMessagesListOperationResult extends MessagesAndAlertsOperationResult {

    public RetrieveMessagesListOperationResult(AppComponents appComponents, String returnCode, String errorCode) {
        super(appComponents, returnCode, errorCode);
    }

    /**
     * Adds 1301, 1302 and the common 999x codes to the inherited static map at class
     * initialization, overwriting earlier text for shared keys.
     */
    static
    {
        errorMessages.put("1301", R.string.messages_and_alerts_error_1301);
        errorMessages.put("1302", R.string.messages_and_alerts_error_1302);

        errorMessages.put("9995", R.string.messages_and_alerts_error_9995);
        errorMessages.put("9996", R.string.messages_and_alerts_error_9996);
        errorMessages.put("9997", R.string.messages_and_alerts_error_9997);
        errorMessages.put("9999", R.string.messages_and_alerts_error_9999);
    }
}
