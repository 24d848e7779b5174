/*
 * Judges an internal transfer accounts lookup. The error code is lowercased once in the
 * constructor, and both methods test it against a static table whose values are string resource
 * ids.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

import java.util.HashMap;
import java.util.Locale;

public class RetrieveInternalTransferAccountsOperationResult {

    private static HashMap<String, Integer> errorMessages = new HashMap();
    static {
        // Codes 000 and 001 share the generic communications message, so both are failures showing
        // the same text.
        Integer genericError = R.string.communications_error;
        errorMessages.put("kyta_consulta_000", genericError);
        errorMessages.put("kyta_consulta_001", genericError);
        errorMessages.put("kyta_consulta_002", R.string.retrieve_internal_transfer_accounts_error_message_002);
        errorMessages.put("kyta_consulta_003", R.string.retrieve_internal_transfer_accounts_error_message_003);
    }

    private AppComponents appComponents;
    private String errorCode;

    public RetrieveInternalTransferAccountsOperationResult(AppComponents appComponents, String errorCode) {
        this.appComponents = appComponents;
        // A null errorCode throws here; case is folded so that KYTA_CONSULTA_000 matches.
        this.errorCode = errorCode.toLowerCase(Locale.getDefault());
    }

    public String getErrorMessage() {
        return errorMessages.containsKey(errorCode) ? appComponents.getString(errorMessages.get(errorCode)) : null;
    }

    public boolean isSuccess() {
        return !errorMessages.containsKey(errorCode);
    }
}
