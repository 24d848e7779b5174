/*
 * Decides from an error code whether an availability check succeeded, and on failure looks up a
 * message through the given AppComponents. description and the habilitada flag are set afterwards
 * by their setters, and habilitada defaults to false.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

import java.util.HashMap;
import java.util.Locale;

public class DepositosDigitalesAvailabilityOperationResult {

    private static HashMap<String, Integer> errorMessages;
    static {
        errorMessages = new HashMap<String, Integer>();
        errorMessages.put("kydp_consulta_cuentas_hab_001", R.string.communications_error);
        errorMessages.put("kydp_consulta_cuentas_hab_002", R.string.retrieve_internal_transfer_accounts_error_message_002);
    }

    private AppComponents toolbox;
    private String errorCode;
    private String description;
    private boolean habilitada;

    public DepositosDigitalesAvailabilityOperationResult(AppComponents toolbox, String errorCode) {
        this.toolbox = toolbox;
        // Lowercased with the default locale so it matches the lowercase map keys. A null code
        // throws NullPointerException here.
        this.errorCode = errorCode.toLowerCase(Locale.getDefault());
    }

    public String getDescription() {
		return description;
	}

	public String getErrorMessage() {
        return errorMessages.containsKey(errorCode) ? toolbox.getString(errorMessages.get(errorCode)) : null;
    }
 
	public boolean isHabilitada() {
		return habilitada;
	}
	
    /**
     * Success just means the code is not a known error. "KYDP_CONSULTA_CUENTAS_HAB_002" lowercases
     * to a key and fails, while any code not in the map passes, and then getErrorMessage returns
     * null.
     */
    public boolean isSuccess() {
        return !errorMessages.containsKey(errorCode);
    }

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIsHabilitada(boolean habilitada) {
		this.habilitada = habilitada;
	}
}
