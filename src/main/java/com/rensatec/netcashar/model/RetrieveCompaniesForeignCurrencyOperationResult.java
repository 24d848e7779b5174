/*
 * Maps the error code of a company lookup to a success flag and a localized message. Only codes
 * present as keys in the static table count as errors, and their resource ids are resolved through
 * AppComponents.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

import java.util.HashMap;

public class RetrieveCompaniesForeignCurrencyOperationResult {
    protected String errorCode;

    private AppComponents appComponents;
    protected String returnCode;
    protected String errorMessage;

    protected static HashMap<String, Integer> errorMessages = new HashMap();
    static {
        errorMessages.put("KYCV_CONSULTA_001", R.string.foreign_currency_error_message_001);
        errorMessages.put("KYCV_CONSULTA_002", R.string.foreign_currency_error_message_002);
        errorMessages.put("KYCV_CONSULTA_003", R.string.foreign_currency_error_message_003);
    }

    public RetrieveCompaniesForeignCurrencyOperationResult (AppComponents appComponents, String returnCode, String errorCode, String errorMessage) {
        this.appComponents = appComponents;
        this.errorCode = errorCode;
        this.returnCode = returnCode;
        this.errorMessage = errorMessage;
    }

    /**
     * When appComponents or errorCode is null, no field is assigned, leaving errorCode null and
     * the result successful.
     */
    public RetrieveCompaniesForeignCurrencyOperationResult(AppComponents appComponents, String errorCode) {
        if ((appComponents != null) && (errorCode != null)) {
            this.appComponents = appComponents;
            this.errorCode = errorCode;
        }
    }

    /**
     * The message comes from the table, not from the errorMessage field: KYCV_CONSULTA_003 yields
     * the third foreign currency text, and an unknown code yields null.
     */
    public String getErrorMessage() {
        return (errorCode != null) && (errorMessages.containsKey(errorCode)) ? appComponents.getString(errorMessages.get(errorCode)) : null;
    }

    public boolean isSuccess() {
        return (errorCode == null) || (!errorMessages.containsKey(errorCode));
    }
}
