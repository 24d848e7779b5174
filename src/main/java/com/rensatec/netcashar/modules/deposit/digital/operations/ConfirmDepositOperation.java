/*
 * Confirms the current deposit by sending a POST to endpoint index 120 whose body carries only the
 * slip number held by ChequesManager. setup runs the base setup and then sets the notification
 * name, method, URL and request body, in that order. The reply's codError and descripcion are read
 * from the root object into a DepositResult, which is available from getOperationResult once a
 * response has been processed.
 */
package com.rensatec.netcashar.modules.deposit.digital.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms the current deposit
 */
public class ConfirmDepositOperation extends NetcashRecipientOperation {
    private DepositResult result;

    /**
     * @param components application components
     */
    public ConfirmDepositOperation(AppComponents components) {
        super(components, "DepoMultipleConfirmOperation");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setup() {
        super.setup();
        // The posted notification name is the same string passed to the super constructor.
        this.notificationToPost = "DepoMultipleConfirmOperation";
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

            // The slip number is read when setup runs, so it reflects ChequesManager at that
            // moment, not when the request is sent.
            JsonResponseBase.putString(rootObject, "boleta", ChequesManager.getNroBoleta());

            String payload = JsonBody.toCrlfString(rootObject);
            this.request = new JsonBody(payload);
        } catch (JSONException e) {
            Tools.logError("DepoMultipleConfirmOperation", e);
        }
    }

    private void configureUrl() {
        url = setupBaseUrl(120);
        Tools.logWarning("DepoMultipleConfirmOperation", "Target URL: " + this.url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasError() {
        return hasError;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        // Unlike the save, update and delete operations, the codes are read from the response
        // root, not from a nested object.
        if (rootObject != null) {
            processResult(rootObject);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processResult(JSONObject parameters) {
        String errCode = JsonResponseBase.optString(parameters, "codError");
        String errDesc = JsonResponseBase.optString(parameters, "descripcion");
        result = new DepositResult(errCode, errDesc);
    }

    public DepositResult getOperationResult() {
        // Returns null until processResponse has seen a non-null root object.
        return result;
    }
}
