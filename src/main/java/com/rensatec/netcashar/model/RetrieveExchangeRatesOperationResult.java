/*
 * Classifies the error code of an exchange rate query. A code listed in the static table means
 * failure and selects a string resource read through AppComponents, while null or any other code
 * means success.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

import java.util.HashMap;

public class RetrieveExchangeRatesOperationResult {
    protected String errorCode;

    private AppComponents appComponents;
    protected String returnCode;
    protected String errorMessage;

    protected static HashMap<String, Integer> errorMessages = new HashMap();
    static {
        errorMessages.put("KYCV_CONSULTA_COTIZACION_001", R.string.foreign_currency_error_message_001);
        errorMessages.put("KYCV_CONSULTA_COTIZACION_002", R.string.foreign_currency_error_message_002);
        errorMessages.put("KYCV_CONSULTA_COTIZACION_003", R.string.foreign_currency_error_message_003);
    }

    public RetrieveExchangeRatesOperationResult (AppComponents appComponents, String returnCode, String errorCode, String errorMessage) {
        this.appComponents = appComponents;
        this.errorCode = errorCode;
        this.returnCode = returnCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Null for either argument leaves both fields unset, so isSuccess returns true and
     * getErrorMessage returns null.
     */
    public RetrieveExchangeRatesOperationResult(AppComponents appComponents, String errorCode) {
        if ((appComponents != null) && (errorCode != null)) {
            this.appComponents = appComponents;
            this.errorCode = errorCode;
        }
    }

    public String getErrorMessage() {
        return (errorCode != null) && (errorMessages.containsKey(errorCode)) ? appComponents.getString(errorMessages.get(errorCode)) : null;
    }

    /**
     * Keys are matched exactly and case-sensitively: KYCV_CONSULTA_COTIZACION_001 gives false,
     * while kycv_consulta_cotizacion_001 or an empty string gives true.
     */
    public boolean isSuccess() {
        return (errorCode == null) || (!errorMessages.containsKey(errorCode));
    }
}
