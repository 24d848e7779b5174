/*
 * Result of sending a message, relying on MessagesAndAlertsOperationResult and adding its error
 * codes.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

public class SendMessageOperationResult extends MessagesAndAlertsOperationResult {

    public SendMessageOperationResult(AppComponents appComponents, String returnCode, String errorCode) {
        super(appComponents, returnCode, errorCode);
    }

    /**
     * Adds 101, 102, 103, 199 and the 999x codes to the inherited static map at class
     * initialization. 102 gets the _2 text, replacing any 102 entry a sibling such as the alerts
     * configuration result wrote before.
     */
    static
    {
        errorMessages.put("101", R.string.messages_and_alerts_error_101);
        errorMessages.put("102", R.string.messages_and_alerts_error_102_2);
        errorMessages.put("103", R.string.messages_and_alerts_error_103);
        errorMessages.put("199", R.string.messages_and_alerts_error_199);

        errorMessages.put("9995", R.string.messages_and_alerts_error_9995);
        errorMessages.put("9996", R.string.messages_and_alerts_error_9996_2);
        errorMessages.put("9997", R.string.messages_and_alerts_error_9997);
        errorMessages.put("9999", R.string.messages_and_alerts_error_9999);
    }
}
