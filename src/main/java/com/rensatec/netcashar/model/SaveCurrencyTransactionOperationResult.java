/*
 * Reports whether saving a currency transaction failed. An error code listed in the static table
 * means failure and picks a string resource read through AppComponents, and anything else means
 * success.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

import java.util.HashMap;

public class SaveCurrencyTransactionOperationResult {
    protected String errorCode;

    private AppComponents appComponents;
    protected String returnCode;
    protected String errorMessage;

    /**
     * All three save codes point to the same first foreign currency message, so they differ only
     * in the code, not in the text shown.
     */
    protected static HashMap<String, Integer> errorMessages = new HashMap();
    static {
        errorMessages.put("KYCV_SAVE_001", R.string.foreign_currency_error_message_001);
        errorMessages.put("KYCV_SAVE_002", R.string.foreign_currency_error_message_001);
        errorMessages.put("KYCV_SAVE_003", R.string.foreign_currency_error_message_001);
    }

    public SaveCurrencyTransactionOperationResult (AppComponents appComponents, String returnCode, String errorCode, String errorMessage) {
        this.appComponents = appComponents;
        this.errorCode = errorCode;
        this.returnCode = returnCode;
        this.errorMessage = errorMessage;
    }

    /**
     * A null argument leaves errorCode null, which isSuccess reads as success.
     */
    public SaveCurrencyTransactionOperationResult(AppComponents appComponents, String errorCode) {
        if ((appComponents != null) && (errorCode != null)) {
            this.appComponents = appComponents;
            this.errorCode = errorCode;
        }
    }

    /**
     * Ignores the errorMessage field and returns null for unlisted codes.
     */
    public String getErrorMessage() {
        return (errorCode != null) && (errorMessages.containsKey(errorCode)) ? appComponents.getString(errorMessages.get(errorCode)) : null;
    }

    public boolean isSuccess() {
        return (errorCode == null) || (!errorMessages.containsKey(errorCode));
    }
}
