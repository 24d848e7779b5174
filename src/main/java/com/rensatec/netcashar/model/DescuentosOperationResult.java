/*
 * Turns a service error code into a success flag and a user message for several operations, using
 * one static table of lowercase codes. The constructor lowercases the code. getErrorMessage
 * prefers the description it was given over the table. isSuccess also records whether the code is
 * the invalid-hours code. Call isSuccess before isErrorInvalidHours, because only isSuccess sets
 * that flag.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

import java.util.HashMap;
import java.util.Locale;

public class DescuentosOperationResult {

    /**
     * Compared without regard to case and absent from errorMessages. So "KYCS_HORARIO_0001" makes
     * isSuccess return true, while isErrorInvalidHours then reports true.
     */
    private static final String INVALID_HOURS_ERROR_CODE = "KYCS_HORARIO_0001";
    private static HashMap<String, Integer> errorMessages;

    static {
        // Keys are lowercase to match the lowercased errorCode. Many operations share the same
        // three messages for their 001, 002 and 003 codes, and any code not listed counts as
        // success.
        errorMessages = new HashMap<String, Integer>();

        errorMessages.put("kydp_consulta_001", R.string.communications_error);
        errorMessages.put("kydp_consulta_002", R.string.retrieve_internal_transfer_accounts_error_message_002);
        errorMessages.put("kydp_consulta_003", R.string.retrieve_internal_transfer_accounts_error_message_003);

        errorMessages.put("kydp_consulta_cuentas_001", R.string.communications_error);
        errorMessages.put("kydp_consulta_cuentas_002", R.string.retrieve_internal_transfer_accounts_error_message_002);
        
        errorMessages.put("kycs_consulta_001", R.string.communications_error);
        errorMessages.put("kycs_consulta_002", R.string.retrieve_internal_transfer_accounts_error_message_002);
        errorMessages.put("kycs_consulta_003", R.string.sign_file_error_message_041);
        
        errorMessages.put("kycs_cedentes_001", R.string.communications_error);
        errorMessages.put("kycs_cedentes_002", R.string.retrieve_internal_transfer_accounts_error_message_002);
        errorMessages.put("kycs_cedentes_003", R.string.sign_file_error_message_041);
        
        errorMessages.put("kycs_eliminar_001", R.string.communications_error);
        errorMessages.put("kycs_eliminar_002", R.string.retrieve_internal_transfer_accounts_error_message_002);
        errorMessages.put("kycs_eliminar_003", R.string.sign_file_error_message_041);
        
        errorMessages.put("kycs_simular_001", R.string.communications_error);
        errorMessages.put("kycs_simular_002", R.string.retrieve_internal_transfer_accounts_error_message_002);
        errorMessages.put("kycs_simular_003", R.string.sign_file_error_message_041);
        
        errorMessages.put("kycs_guardar_c_001", R.string.communications_error);
        errorMessages.put("kycs_guardar_c_002", R.string.retrieve_internal_transfer_accounts_error_message_002);
        errorMessages.put("kycs_guardar_c_003", R.string.sign_file_error_message_041);
        
        errorMessages.put("kycs_carga_001", R.string.communications_error);
        errorMessages.put("kycs_carga_002", R.string.retrieve_internal_transfer_accounts_error_message_002);
        errorMessages.put("kycs_carga_003", R.string.sign_file_error_message_041);
        
        errorMessages.put("kycs_registrar_001", R.string.communications_error);
        errorMessages.put("kycs_registrar_002", R.string.retrieve_internal_transfer_accounts_error_message_002);
        errorMessages.put("kycs_registrar_003", R.string.sign_file_error_message_041);
        
        errorMessages.put("phe0112",R.string.error_motor_phe0112);
        errorMessages.put("phe0114",R.string.error_motor_phe0114);
        errorMessages.put("phe0115",R.string.error_motor_phe0115);
        errorMessages.put("phe0116",R.string.error_motor_phe0116);

    }

    private AppComponents toolbox;
    private String errorCode;
    private String errorDescription;
    private boolean errorInvalidHours;

    public DescuentosOperationResult(AppComponents toolbox, String errorCode, String errorDescription) {
        this.toolbox = toolbox;
        // Lowercasing lets "KYCS_CONSULTA_003" match its key. A null code throws
        // NullPointerException here, so callers must pass a non-null code.
        this.errorCode = errorCode.toLowerCase(Locale.getDefault());
        this.errorDescription = errorDescription;
    }

    public String getErrorMessage() {
        String message;

        // A non-null description wins even for an unlisted code. Description "x" with code "000"
        // gives "x" even though isSuccess is true. With no description, an unlisted code gives
        // null.
        if (errorDescription != null)
            message = errorDescription;
        else
            message = errorMessages.containsKey(errorCode) ?
                    toolbox.getString(errorMessages.get(errorCode)) : 
                    null;

        return message;
    }

    public boolean isErrorInvalidHours() {
        return errorInvalidHours;
    }

    public boolean isSuccess() {
        boolean success = !errorMessages.containsKey(errorCode.toLowerCase());
        // Set again on every call. It depends only on errorCode, which never changes after
        // construction, so repeated calls give the same result.
        errorInvalidHours = errorCode.equalsIgnoreCase(INVALID_HOURS_ERROR_CODE);

        return success;
    }

}
