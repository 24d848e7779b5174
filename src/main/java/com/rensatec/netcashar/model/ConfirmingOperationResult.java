package com.rensatec.netcashar.model;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

import java.util.HashMap;

/**
 * Result of an operation in Confirming section.
 */
public class ConfirmingOperationResult {

    //region members

    /**
     * The mapping between the error code -> error message string resource.
     */
    private static HashMap<String, Integer> errorMessages = new HashMap<>();

    /**
     * True if the call for the operation was executed succesfully by the server, or false
     * otherwise.
     */
    private boolean success;

    /**
     * Error message if the call for the operation was executed wrong.
     */
    private String errorMessage;

    //endregion

    //region constructors

    static {
        // Keys are matched exactly as passed. The constructor does not change case, so a code in
        // another case falls back to the server text.
        errorMessages.put("T807", R.string.T807);
        errorMessages.put("G275", R.string.G275);
        errorMessages.put("C008", R.string.C008);
        errorMessages.put("V137", R.string.V137);
        errorMessages.put("G277", R.string.G277);
        errorMessages.put("W232", R.string.W232);
        errorMessages.put("Z123", R.string.Z123);
        errorMessages.put("K001", R.string.K001);
        errorMessages.put("G282", R.string.G282);
        errorMessages.put("G276", R.string.G276);
        errorMessages.put("W042", R.string.W042);
        errorMessages.put("M380", R.string.M380);
        errorMessages.put("T988", R.string.T988);
        errorMessages.put("S073", R.string.S073);
        errorMessages.put("N166", R.string.N166);
        errorMessages.put("G285", R.string.G285);
        errorMessages.put("G291", R.string.G291);
        errorMessages.put("W231", R.string.W231);
        errorMessages.put("T319", R.string.T319);
        errorMessages.put("W237", R.string.W237);
        errorMessages.put("T380", R.string.T380);
        errorMessages.put("kyta-confirming-000", R.string.kyta_confirming_000);
        errorMessages.put("kyta-confirming-001", R.string.kyta_confirming_001);
        errorMessages.put("kyta-confirming-002", R.string.kyta_confirming_002);
    }

    /**
     * Constructor.
     */
    public ConfirmingOperationResult(AppComponents toolbox,
                                     String statusValue,
                                     String errorCodeValue,
                                     String errorMessageValue) {

        //
        // Verify if operation was executed successfully or not
        //
        this.success = TextUtils.isEmpty(statusValue) || !statusValue.equals("1");
        // Only a status of exactly "1" marks failure. Null, empty or any other value, such as "0"
        // or "OK", counts as success, and errorMessage then stays null.
        if (!this.success) {

            //
            // Operation executed wrong
            //
            if (!TextUtils.isEmpty(errorCodeValue) && errorMessages.containsKey(errorCodeValue)) {
                // A known code always wins over the server text and is shown through its localized
                // resource.
                this.errorMessage = toolbox.getString(errorMessages.get(errorCodeValue));
            } else {
                // For an unknown or empty code, keep the server's message, or use the generic
                // communications error when that message is empty too.
                this.errorMessage = TextUtils.isEmpty(errorMessageValue)
                        ? toolbox.getString(R.string.communications_error)
                        : errorMessageValue;
            }
        }
    }

    //endregion

    //region public

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public boolean isSuccess() {
        return this.success;
    }

    //endregion
}
