/*
 * Wraps the outcome of a deposit service call. The constructors lowercase the error code with the
 * default locale. isKnownError looks the code up in a static table of "_000" codes whose keys are
 * lowercased once in the static block, so matching ignores case. The six-argument constructor used
 * by the save, update and delete operations also keeps the slip number the server returned, which
 * getBoleta exposes.
 */
package com.rensatec.netcashar.modules.deposit.digital.operations;

import com.rensatec.netcashar.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Result of a digital deposit service call
 */
public class DepositResult {
    private String code;
    private String description;
    private static SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    private static HashMap<String, Integer> errorMessages = new HashMap<>();
    private static HashMap<String, Integer> errorCodes = new HashMap<>();
    private String boleta;

    static {
        // Keys are lowercased as they are stored. Example: a reply code "KYDP_CONFIRMAR_000"
        // becomes "kydp_confirmar_000" and makes isKnownError true.
        errorCodes.put("kydp_consulta_000".toLowerCase(), 0);
        errorCodes.put("kydp_consulta_cuentas_000".toLowerCase(), 0);
        errorCodes.put("kydp_consulta_cuentas_hab_000".toLowerCase(), 0);
        errorCodes.put("kydp_registrar_deposito_000".toLowerCase(), 0);
        errorCodes.put("kydp_consulta_parametros_000".toLowerCase(), 0);
        errorCodes.put("kydp_boleta_000".toLowerCase(), 0);
        errorCodes.put("kydp_confirmar_000".toLowerCase(), 0);

        errorMessages.put("kydp_registrar_deposito_001".toLowerCase(), R.string.communications_error);
        errorMessages.put("kydp_registrar_deposito_002".toLowerCase(), R.string.create_transfer_error_message_002);
        errorMessages.put("kydp_registrar_deposito_003".toLowerCase(), 0);
    }

    public DepositResult(String errCode, String errDesc) {
        // errCode must not be null, since toLowerCase is called on it directly.
        this.code = errCode.toLowerCase(Locale.getDefault());
        this.description = errDesc;
    }

    public String getBoleta() {
        return boleta;
    }

    public String getDescription() {
        return description;
    }

    public boolean isKnownError() {
        // Only presence in errorCodes counts; the mapped value is never read here.
        return errorCodes.containsKey(code);
    }

    public DepositResult(String errCode, String errDesc, BigDecimal importe, String cuenta, String fecha, String nroBoleta) {
        this.code = errCode.toLowerCase(Locale.getDefault());
        this.description = errDesc;
        this.boleta = nroBoleta;
    }
}
