/*
 * Result of the alerts configuration request. It relies on MessagesAndAlertsOperationResult for
 * its behavior and adds only error codes.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

public class RetrieveAlertsConfigurationOperationResult extends MessagesAndAlertsOperationResult {

    public RetrieveAlertsConfigurationOperationResult(AppComponents appComponents, String returnCode, String errorCode) {
        super(appComponents, returnCode, errorCode);
    }

    /**
     * These puts run at class initialization into the inherited static map, which sibling classes
     * also fill, so a shared key like 9995 keeps the last text written.
     */
    static
    {
        errorMessages.put("601", R.string.messages_and_alerts_error_601);
        errorMessages.put("102", R.string.messages_and_alerts_error_102);

        errorMessages.put("9995", R.string.messages_and_alerts_error_9995_2);
        errorMessages.put("9996", R.string.messages_and_alerts_error_9996_3);
        errorMessages.put("9997", R.string.messages_and_alerts_error_9997);
        errorMessages.put("9999", R.string.messages_and_alerts_error_9999);
    }
}
