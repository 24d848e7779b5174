/*
 * Asks the server for the terms-and-conditions status of a service by sending a POST to endpoint
 * index 112 with the service code as "codigoServicio". After base response handling it reads
 * terminosAceptados and codServicio from the root object and hands them to the
 * RecipientSaveListener passed in the constructor through onRecipientSaved. Unlike the deposit
 * operations, it sets no notification name and keeps no DepositResult, so the listener call is how
 * the outcome leaves this class.
 */
package com.rensatec.netcashar.modules.deposit.digital.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;
import com.rensatec.netcashar.modules.operations.recipients.RecipientSaveListener;

import app.crypto.JsonRequest.JsonBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsConditionsFindOperation extends NetcashRecipientOperation {

    private String serviceCode;

    private RecipientSaveListener terms;

    /**
     * @param app                    application components
     * @param code                   service code
     * @param termConditionsListener listener notified with the terms status
     */
    public TermsConditionsFindOperation(AppComponents app, String code, RecipientSaveListener termConditionsListener) {
        super(app, "DepoMultipleTermsConditionsFindOperation");
        this.serviceCode = code;
        // The listener must be non-null, since processResponse calls it directly once a root
        // object is present.
        this.terms = termConditionsListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setup() {
        super.setup();
        setPostMethod();
        configureUrl();
        buildRequest();
    }

    private void setPostMethod() {
        this.method = HttpClient.POST_METHOD;
    }

    private void configureUrl() {
        this.url = setupBaseUrl(112);
        Tools.logWarning("DepMultipleTermsConditionsFindOperation", "Target URL: " + this.url);
    }

    protected void buildRequest() {
        try {
            JSONObject rootObject = new JSONObject();
            // The service code is put at the root of the body, not inside a nested request object.
            rootObject.put("codigoServicio", serviceCode);
            String payload = JsonBody.toCrlfString(rootObject);
            this.request = new JsonBody(payload);
        } catch (JSONException e) {
            Tools.logError("DepMultipleTermsConditionsFindOperation", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        if (rootObject != null) {
            processResult(rootObject);
            // optBoolean yields false when the flag is missing, so an absent field is reported as
            // terms not accepted; optString yields an empty string for a missing codServicio.
            boolean termsAccepted = rootObject.optBoolean("terminosAceptados");
            String codServicio = rootObject.optString("codServicio");
            rootObject.optString("descripcion");
            rootObject.optString("status");
            rootObject.optString("version");

            // The listener is notified only when the base processing produced a root object;
            // otherwise it receives no call.
            terms.onRecipientSaved(codServicio, termsAccepted);
        }
    }

}
