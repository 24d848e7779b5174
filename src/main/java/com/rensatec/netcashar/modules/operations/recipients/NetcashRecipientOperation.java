/*
 * Base for the recipient JSON operations. It adds a fixed JSON context header to any request that
 * does not already carry one. It also widens result parsing so that an error block nested under
 * respuestaDTO is recognized. Subclasses supply their own URL and body, and inherit setupHeaders
 * and resultCodeFromJSON. The static maps tie each TransferKind to a numeric code and a name. All
 * static state is filled once in the static initializer and shared by every instance.
 */
package com.rensatec.netcashar.modules.operations.recipients;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.model.Result;

import java.util.HashMap;

import app.xml.JsonResponseBase;

import org.json.JSONObject;

/**
 * Base class for recipient operations.
 */
public abstract class NetcashRecipientOperation extends BaseNetcashJsonOperation {

    /**
     * Built once in the static block. The client identification inside it is read from
     * NetcashConfig.errorCodes at AppConfig.sessionMode when the class loads, so a later change of
     * session mode does not alter it.
     */
    private static final String defaultHeaders;

    private static final String USUARIOLOGICO = "";

    public enum TransferKind {
        DOMESTIC,
        INTERNATIONAL,
        NATIONAL,
        INTERNAL
    }

    /**
     * DOMESTIC, NATIONAL and INTERNAL map to the same code and only INTERNATIONAL has its own, so
     * the code alone cannot tell the first three apart.
     */
    protected static HashMap<TransferKind, Integer> transferTypeCodes;
    /**
     * Unlike the codes, every kind has a distinct name here, so this map is what separates
     * DOMESTIC, NATIONAL and INTERNAL.
     */
    protected static HashMap<TransferKind, String> transferTypeNames;
    protected TransferKind transferType;

    static {
        transferTypeCodes = new HashMap<>();
        transferTypeCodes.put(TransferKind.DOMESTIC, 8806);
        transferTypeCodes.put(TransferKind.INTERNATIONAL, 8150);
        transferTypeCodes.put(TransferKind.NATIONAL, 8806);
        transferTypeCodes.put(TransferKind.INTERNAL, 8806);
        transferTypeNames = new HashMap<>();
        transferTypeNames.put(TransferKind.DOMESTIC, "TRANSFERENCIAS");
        transferTypeNames.put(TransferKind.INTERNATIONAL, "TRANSFERENCIAS_INTERNACIONALES_ONLINE");
        transferTypeNames.put(TransferKind.NATIONAL, "TRANSFERENCIA_BANCO_ESPANA");
        transferTypeNames.put(TransferKind.INTERNAL, "TRASPASO");

        defaultHeaders = "{\"perfil\":{\"usuario\":\"DWEB001\", \"nombre\":\"\", \"apellido1\":\"\", " +
                "\"apellido2\":\"\", \"dni\":\"\", \"cargoFun\":\"\", \"centroCoste\":\"\", " +
                "\"matricula\":\"\", \"bancoOperativo\":\"0182\", \"oficinaOperativa\":\"1128\", " +
                "\"bancoFisico\":\"0182\", \"oficinaFisica\":\"1128\", \"paisOficina\":\"ES\", " +
                "\"idioma\":\"1\", \"idiomaIso\":\"1\", \"divisaBase\":\"ZZZ\", \"divisaSecundaria\":\"\", " +
                "\"xtiOfiFisica\":\"\", \"xtiOfiOperati\":\"\", \"listaAutorizaciones\":[\"AAAA\", \"BBBB\"]}, " +
                "\"puesto\":{\"puestoLogico\":\"3\"}, " +
                "\"transacciones\":{\"canalLlamante\":\"1\", \"medioAcceso\":\"1\", " +
                "\"secuencia\":null, \"servicioProducto\":\"1\", \"tipoIdentificacionCliente\":\"6\", " +
                "\"identificacionCliente\":\"DWEB028\", \"modoProceso\":null, \"autorizacion\":null, " +
                "\"origenFisico\":null}, " +
                "\"datosTecnicos\":{\"idPeticion\":null, \"UUAARemitente\":null, " +
                "\"usuarioLogico\":\"" + USUARIOLOGICO + "\"}," +
                "\"codigoCliente\":\"1\", \"tipoAutenticacion\":\"1\", " +
                "\"identificacionCliente\":\"" + NetcashConfig.errorCodes[AppConfig.sessionMode] + "\", " +
                " \"tipoIdentificacionCliente\":\"6\", \"propiedades\":null}";

    }

    public NetcashRecipientOperation(AppComponents toolbox, String name) {
        super(toolbox, name);
    }

    @Override
    protected void resultCodeFromJSON(JSONObject json) {
        super.resultCodeFromJSON(json);

        // This fallback parse runs only when the base parser left no result. A Result is created
        // only when respuestaDTO holds codError; a block with only codRetorno leaves result null
        // and hasError untouched.
        if ((result == null) && (json != null)) {
            JSONObject optJSONResponse = json.optJSONObject("respuestaDTO");
            if (optJSONResponse != null) {
                String errorCode = JsonResponseBase.optString(optJSONResponse, "codError");
                String returnsCode = JsonResponseBase.optString(optJSONResponse, "codRetorno");
                if (errorCode != null) {
                    errorMessage = JsonResponseBase.optString(optJSONResponse, "descripcion");
                    result = new Result(errorCode, returnsCode, errorMessage);
                }
            }
        }

        // The error flag is raised only when both codes differ from "0", with the error code
        // compared ignoring case. For example, codError "E1" with codRetorno "0" leaves hasError
        // unchanged. This method only ever sets hasError to true, never back to false.
        if (result != null) {
            String errorCode = result.getErrorCode();
            String returnCode = result.getReturnCode();
            if (!"0".equalsIgnoreCase(errorCode)
                    && !"0".equals(returnCode)) {
                hasError = true;
            }
        }
    }

    @Override
    protected void setupHeaders() {
        super.setupHeaders();

        // A Contexto value already placed by the base setup is kept; the shared default is only a
        // fallback.
        if (!headers.containsKey("Contexto")) {
            headers.put("Contexto", defaultHeaders);
        }
    }
}
