/*
 * Removes one cheque from the current deposit by sending a POST to endpoint index 119. The cheque
 * given to the constructor supplies its account and sequence number, and ChequesManager supplies
 * the slip number. All three are nested under solicitudRegistrarDepositoDto. The reply is read
 * from respuestaRegistrarDepositoDto into a DepositResult that also keeps any returned nroBoleta.
 * setup must run before sending because it fills the method, URL and body.
 */
package com.rensatec.netcashar.modules.deposit.digital.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.Cheque;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes a cheque from the current deposit
 */
public class DeleteChequeOperation extends NetcashRecipientOperation {
    private DepositResult result;
    private Cheque cheque;

    /**
     * @param components      application components
     * @param currentDeposito cheque to remove
     */
    public DeleteChequeOperation(AppComponents components, Cheque currentDeposito) {
        super(components, "DepMultipleDeleteChequeOperation");
        // The cheque is kept for building the request and for building the result after the reply.
        this.cheque = currentDeposito;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setup() {
        super.setup();
        this.notificationToPost = "DepMultipleDeleteChequeOperation";
        setPostMethod();
        configureUrl();
        buildRequest();
    }

    private void setPostMethod() {
        this.method = HttpClient.POST_METHOD;
    }

    private void buildRequest() {
        try {
            JSONObject rootObject = new JSONObject();


            JSONObject requestObject = new JSONObject();
            rootObject.put("solicitudRegistrarDepositoDto", requestObject);


            // Only the account, the slip and the sequence go into the delete request; the amount
            // and images are not sent.
            JsonResponseBase.putString(requestObject, "cuenta", cheque.getCuenta());
            JsonResponseBase.putString(requestObject, "boleta", ChequesManager.getNroBoleta());
            // putInteger takes the sequence straight from the cheque, so it identifies the entry
            // that this request targets.
            JsonResponseBase.putInteger(requestObject, "secuencia", cheque.getSecuencia());

            String payload = JsonBody.toCrlfString(rootObject);
            this.request = new JsonBody(payload);
        } catch (JSONException e) {
            Tools.logError("DepMultipleDeleteChequeOperation", e);
        }
    }

    private void configureUrl() {
        url = setupBaseUrl(119);
        Tools.logWarning("DepMultipleDeleteChequeOperation", "Target URL: " + this.url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        if (rootObject != null) {
            // org.json's getJSONObject throws JSONException when the reply lacks this key, and
            // that exception propagates out of processResponse.
            JSONObject parameters = this.rootObject.getJSONObject("respuestaRegistrarDepositoDto");
            if (parameters != null) {
                processResult(parameters);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processResult(JSONObject parameters) {
        String errCode = JsonResponseBase.optString(parameters, "codError");
        String errDesc = JsonResponseBase.optString(parameters, "descripcion");
        String boleta = JsonResponseBase.optString(parameters, "nroBoleta");
        // DepositResult lowercases the code, so an upper-case server code still matches its
        // lower-case table keys.
        result = new DepositResult(errCode, errDesc, cheque.getImporte(), cheque.getCuenta(), cheque.getFecha(), boleta);
    }

    public DepositResult getOperationResult() {
        return result;
    }
}
