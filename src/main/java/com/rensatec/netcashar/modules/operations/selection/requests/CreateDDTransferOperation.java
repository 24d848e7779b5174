/*
 * Registers a digital cheque deposit with the server. setup must run before the request is sent:
 * it sets POST, resolves the endpoint from base URL index 81, and builds a
 * solicitudRegistrarDepositoDto body filled entirely from ChequeScanHelper.getLastCheque(). When
 * the response arrives, processResponse unwraps respuestaRegistrarDepositoDto, and processResult
 * combines its code and description with that same last cheque's amount, account and date. The
 * scanned cheque therefore has to stay the same between setup and the response.
 */
package com.rensatec.netcashar.modules.operations.selection.requests;

import app.crypto.HttpClient;
import com.rensatec.netcashar.commons.ui.components.transfer.ChequeScanHelper;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.CreateDepositoDigitalTransferOperationResult;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateDDTransferOperation extends NetcashRecipientOperation {

    private CreateDepositoDigitalTransferOperationResult result;

    public CreateDDTransferOperation(AppComponents appComponents) {
        super(appComponents, "CreateDDTransferOperation");
    }

    private void setMethodPost(){
        super.method = HttpClient.POST_METHOD;
    }

    private void buildRequest(){
        try {
            JSONObject root = new JSONObject();
            JSONObject child = new JSONObject();
            root.put("solicitudRegistrarDepositoDto",child);


            JsonResponseBase.putString(child, "cuenta", ChequeScanHelper.getLastCheque().getCuenta());
            // The amount goes out as a string formatted with 2 decimals by Tools.formatBigDecimal,
            // not as a JSON number.
            JsonResponseBase.putString(child, "importe", Tools.formatBigDecimal(ChequeScanHelper.getLastCheque().getImporte(), 2));
            JsonResponseBase.putString(child, "imgFrente", ChequeScanHelper.getLastCheque().getImgFrente());
            JsonResponseBase.putString(child, "imgDorso", ChequeScanHelper.getLastCheque().getImgDorso());
            JsonResponseBase.putString(child, "checksumImgDorso", ChequeScanHelper.getLastCheque().getCheckSumDorso());
            JsonResponseBase.putString(child, "checksumImgFrente", ChequeScanHelper.getLastCheque().getCheckSumFrente());
            JsonResponseBase.putString(child, "fechaCheque", ChequeScanHelper.getLastCheque().getFecha());
            JsonResponseBase.putString(child, "codigoCmc7", ChequeScanHelper.getLastCheque().getCmc7());
            JsonResponseBase.putBoolean(child, "cmc7Leido", ChequeScanHelper.getLastCheque().isCmc7Leido());

            // toCrlfString serialises the whole tree, with the child nested under its key, into
            // the text that JsonBody carries.
            String body = JsonBody.toCrlfString(root);

            super.request = new JsonBody(body);
        } catch (JSONException e) {
            // On a JSON error the request field is not assigned here, and the failure is only
            // logged.
            Tools.logError("CreateDDTransferOperation", e);
        }
    }

    private void setupUrl() {

        super.url = setupBaseUrl(81);
        Tools.logWarning("CreateDDTransferOperation", "Target URL: " + super.url);
    }

    public CreateDepositoDigitalTransferOperationResult getOperationResult() {

        return result;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (super.rootObject != null) {

            JSONObject json = super.rootObject.getJSONObject("respuestaRegistrarDepositoDto");
            if (json != null){
                processResult(json);
            }
        }
    }

    @Override
    protected void processResult(JSONObject json) {

        String codigo = JsonResponseBase.optString(json, "codError");
        String descripcion = JsonResponseBase.optString(json, "descripcion");
        // The amount, account and date come from the locally held cheque, not from the response,
        // so the result describes what was sent.
        this.result = new CreateDepositoDigitalTransferOperationResult(codigo,descripcion,
                ChequeScanHelper.getLastCheque().getImporte(),ChequeScanHelper.getLastCheque().getCuenta(),ChequeScanHelper.getLastCheque().getFecha());
    }

    /**
     * Configuración de miembros de la clase
     */
    @Override
    public void setup() {

        // The base setup runs first, so the method, URL, request and notification assigned below
        // replace anything it sets.
        super.setup();

        super.notificationToPost = "CreateDDTransferOperation";

        setMethodPost();
        setupUrl();

        buildRequest();
    }
}
