package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

import java.util.HashMap;
import java.util.Locale;

public class CreateTransferOperationResult {
    //region vars

    /**
     * The error code of the operation.
     */
    private String errorCode;

    /**
     * The error message of the operation.
     */
    private String errorMessage;

    /**
     * The mapping between the error code -> error message (as int as String)
     */
    private static HashMap<String, Integer> errorMessages = new HashMap<>();

    /**
     * The app components object.
     */
    private AppComponents toolbox;

    //endregion

    //region constructors

    static {
        errorMessages.put("kyta-servicios-001", R.string.communications_error);
        errorMessages.put("kyta-servicios-002", R.string.create_transfer_error_message_002);
        errorMessages.put("kyta-servicios-003", 0);
    }

    /**
     * Constructor.
     *
     * @param errorCode    The error code of the operation. The operation was OK unless the code is one of the known error codes.
     * @param errorMessage The error message of the operation.
     */
    public CreateTransferOperationResult(AppComponents toolbox, String errorCode, String errorMessage) {
        this.toolbox = toolbox;
        // errorCode must not be null. Lowercasing lets codes in any case match the keys, e.g.
        // KYTA-SERVICIOS-002.
        this.errorCode = errorCode.toLowerCase(Locale.getDefault());
        this.errorMessage = errorMessage;
    }

    //endregion

    //region public

    /**
     * Returns a String having the error message of the operation.
     */
    public String getErrorMessage() {
        // Call only when isSuccess() is false, because for an unmapped code the lookup yields null
        // and unboxing it throws. A mapped 0 means use the server's message; any other value is a
        // string resource.
        return errorMessages.get(this.errorCode) == 0
                ? this.errorMessage
                : toolbox.getString(errorMessages.get(this.errorCode));
    }

    /**
     * Returns a boolean indicating if the operation was ok or not.
     */
    public boolean isSuccess() {
        return !errorMessages.containsKey(this.errorCode);
    }

    //endregion
}
