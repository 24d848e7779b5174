/*
 * Classifies a deposit accounts lookup by its lowercased error code against a static table of
 * string resource ids. This gives a success flag and, on failure, localized text from
 * AppComponents.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

import java.util.HashMap;
import java.util.Locale;

public class RetrieveInternalTransferDepositoDigitalAccountsOperationResult {

    private static HashMap<String, Integer> errorMessages = new HashMap();
    static {
        errorMessages.put("kydp_consulta_001", R.string.communications_error);
        errorMessages.put("kydp_consulta_002", R.string.retrieve_internal_transfer_accounts_error_message_002);
        errorMessages.put("kydp_consulta_003", R.string.retrieve_internal_transfer_accounts_error_message_003);
    }

    private AppComponents appComponents;
    private String errorCode;

    public RetrieveInternalTransferDepositoDigitalAccountsOperationResult(AppComponents appComponents, String errorCode) {
        this.appComponents = appComponents;
        // The default-locale lowercase makes upper-case codes such as KYDP_CONSULTA_001 match;
        // passing null fails here with a NullPointerException.
        this.errorCode = errorCode.toLowerCase(Locale.getDefault());
    }

    public String getErrorMessage() {
        return errorMessages.containsKey(errorCode) ? appComponents.getString(errorMessages.get(errorCode)) : null;
    }

    /**
     * Codes outside the table, for example kydp_consulta_004, count as success.
     */
    public boolean isSuccess() {
        return !errorMessages.containsKey(errorCode);
    }
}
