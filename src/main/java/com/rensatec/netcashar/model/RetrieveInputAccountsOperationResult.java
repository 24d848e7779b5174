/*
 * Judges an input accounts lookup by its error code. The code is lowercased on construction and
 * then looked up in a static table of string resource ids.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

import java.util.HashMap;
import java.util.Locale;

public class RetrieveInputAccountsOperationResult {

    private static HashMap<String, Integer> errorMessages = new HashMap();
    static {
        errorMessages.put("kydp_consulta_001", R.string.communications_error);
        errorMessages.put("kydp_consulta_002", R.string.retrieve_internal_transfer_accounts_error_message_002);
        errorMessages.put("kydp_consulta_003", R.string.retrieve_internal_transfer_accounts_error_message_003);
    }

    private AppComponents appComponents;
    private String errorCode;

    public RetrieveInputAccountsOperationResult(AppComponents appComponents, String errorCode) {
        this.appComponents = appComponents;
        // Lowercasing with the default locale lets KYDP_CONSULTA_002 match its key. errorCode must
        // not be null, since toLowerCase is called on it directly.
        this.errorCode = errorCode.toLowerCase(Locale.getDefault());
    }

    public String getErrorMessage() {
        return errorMessages.containsKey(errorCode) ? appComponents.getString(errorMessages.get(errorCode)) : null;
    }

    /**
     * Any code not in the table counts as success.
     */
    public boolean isSuccess() {
        return !errorMessages.containsKey(errorCode);
    }
}
