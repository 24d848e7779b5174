/*
 * Turns the error code of an account lookup into a success flag and localized text. Only codes
 * that are keys of the static table count as errors, and their resource ids are resolved through
 * AppComponents.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

import java.util.HashMap;

public class RetrieveAccountsForeignCurrencyOperationResult {
    protected String errorCode;

    private AppComponents appComponents;
    protected String returnCode;
    protected String errorMessage;

    protected static HashMap<String, Integer> errorMessages = new HashMap();
    static {
        errorMessages.put("KYCV_CONSULTA_CUENTAS_001", R.string.foreign_currency_error_message_001);
        errorMessages.put("KYCV_CONSULTA_CUENTAS_002", R.string.foreign_currency_error_message_002);
        errorMessages.put("KYCV_CONSULTA_CUENTAS_003", R.string.foreign_currency_error_message_003);
    }

    public RetrieveAccountsForeignCurrencyOperationResult (AppComponents appComponents, String returnCode, String errorCode, String errorMessage) {
        this.appComponents = appComponents;
        this.errorCode = errorCode;
        this.returnCode = returnCode;
        this.errorMessage = errorMessage;
    }

    /**
     * If either argument is null, neither field is set, so errorCode stays null and the result
     * reports success with no message.
     */
    public RetrieveAccountsForeignCurrencyOperationResult(AppComponents appComponents, String errorCode) {
        if ((appComponents != null) && (errorCode != null)) {
            this.appComponents = appComponents;
            this.errorCode = errorCode;
        }
    }

    /**
     * Text comes from the table, not from the errorMessage field: KYCV_CONSULTA_CUENTAS_002 gives
     * the second foreign currency message, and an unlisted code gives null.
     */
    public String getErrorMessage() {
        return (errorCode != null) && (errorMessages.containsKey(errorCode)) ? appComponents.getString(errorMessages.get(errorCode)) : null;
    }

    public boolean isSuccess() {
        return (errorCode == null) || (!errorMessages.containsKey(errorCode));
    }
}
