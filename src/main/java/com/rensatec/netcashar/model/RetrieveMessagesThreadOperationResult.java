/*
 * Result of fetching a message thread, built on MessagesAndAlertsOperationResult with its own
 * error codes.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

public class RetrieveMessagesThreadOperationResult extends MessagesAndAlertsOperationResult {

    public RetrieveMessagesThreadOperationResult(AppComponents appComponents, String returnCode, String errorCode) {
        super(appComponents, returnCode, errorCode);
    }

    /**
     * Registers 801, 803 and 804 along with the 999x codes in the inherited static map once this
     * class initializes. Shared keys such as 9996 keep the text written last.
     */
    static
    {
        errorMessages.put("801", R.string.messages_and_alerts_error_801);
        errorMessages.put("803", R.string.messages_and_alerts_error_803);
        errorMessages.put("804", R.string.messages_and_alerts_error_804);

        errorMessages.put("9995", R.string.messages_and_alerts_error_9995);
        errorMessages.put("9996", R.string.messages_and_alerts_error_9996_2);
        errorMessages.put("9997", R.string.messages_and_alerts_error_9997);
        errorMessages.put("9999", R.string.messages_and_alerts_error_9999);
    }
}
