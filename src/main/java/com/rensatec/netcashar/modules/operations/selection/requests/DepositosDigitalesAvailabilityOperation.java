/*
 * Asks the server whether a given account is enabled for digital deposits. The account number
 * comes from the constructor. setup sets POST, picks endpoint index 116 for multiple deposits or
 * 80 otherwise, and builds a datosCuentaHabilitadaInDto body holding the session's client key and
 * the account. processResponse unwraps respuestaConsultaCuentaHabilitadaDto, and processResult
 * turns it into the result that getOperationResult returns.
 */
package com.rensatec.netcashar.modules.operations.selection.requests;

import app.crypto.HttpClient;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.CurrentOperation;
import com.rensatec.netcashar.model.DepositosDigitalesAvailabilityOperationResult;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositosDigitalesAvailabilityOperation extends NetcashRecipientOperation {

    private DepositosDigitalesAvailabilityOperationResult result;
    private String accountNumber;

    public DepositosDigitalesAvailabilityOperation(AppComponents appComponents, String accountNumber) {
        super(appComponents, "DepositosDigitalesAvailabilityOperation");
        this.accountNumber=accountNumber;
    }

    private void setMethodPost(){
        super.method = HttpClient.POST_METHOD;
    }

    private void buildRequest(){
        try {
            JSONObject root = new JSONObject();
            JSONObject child = new JSONObject();
            String tipoDocumento = NetCashApplication.getSession().getUserConfiguration().getIdentification();
            String nroDocumento = NetCashApplication.getSession().getUserConfiguration().getCompanyId();

            root.put("datosCuentaHabilitadaInDto",child);
            // The client key is the company id followed directly by the identification value, with
            // no separator. For example, "123" and "X" give "123X".
            JsonResponseBase.putString(child, "cClien", nroDocumento + tipoDocumento);
            JsonResponseBase.putString(child, "cuenta", accountNumber);
            String body = JsonBody.toCrlfString(root);

            super.request = new JsonBody(body);
        } catch (JSONException e) {
            Tools.logError("DepositosDigitalesAvailabilityOperation", e);
        }
    }

    private void setupUrl() {

            // CurrentOperation is read at setup time, so the deposit mode must be set before setup
            // runs.
            if(CurrentOperation.isDepositoMultiple())
                super.url = setupBaseUrl(116);
            else
                super.url = setupBaseUrl(80);

        Tools.logWarning("DepositosDigitalesAvailabilityOperation", "Target URL: " + super.url);
    }

    public DepositosDigitalesAvailabilityOperationResult getOperationResult() {

        return result;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (super.rootObject != null) {

            JSONObject json = super.rootObject.getJSONObject("respuestaConsultaCuentaHabilitadaDto");
            if (json != null){
                processResult(json);
            }
        }
    }

    @Override
    protected void processResult(JSONObject json) {

        String codigo = JsonResponseBase.optString(json, "codError");
        this.result = new DepositosDigitalesAvailabilityOperationResult(toolbox,codigo);
        // If habilitada or descripcion is missing or has the wrong type, JSONException is thrown.
        // It is printed, and the result keeps whatever was set before the failing call.
        try {
            result.setIsHabilitada(json.getBoolean("habilitada"));
            result.setDescription(json.getString("descripcion"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // hasError comes from the description alone, not from codError. A null or empty
        // description sets it to true, and any non-empty one sets it to false.
        hasError=!(result.getDescription() != null && result.getDescription().length() > 0);
    }

    /**
     * Configuración de miembros de la clase
     */
    @Override
    public void setup() {

        super.setup();

        super.notificationToPost = "DepositosDigitalesAvailabilityOperation";

        setMethodPost();
        setupUrl();

        buildRequest();
    }
}
