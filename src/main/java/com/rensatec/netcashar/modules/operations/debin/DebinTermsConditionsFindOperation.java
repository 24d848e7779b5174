/*
 * Asks the server over POST for the acceptance state of one service code and reports it through
 * RecipientSaveListener. After setup(), the request body is a flat JSON object holding
 * codigoServicio. processResponse() passes the root object to processResult and then reads
 * codServicio and terminosAceptados with opt accessors. A missing key therefore yields an empty
 * string or false rather than an exception. The save operation reports through the same
 * onRecipientSaved callback.
 */
package com.rensatec.netcashar.modules.operations.debin;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;
import com.rensatec.netcashar.modules.operations.recipients.RecipientSaveListener;

import app.crypto.JsonRequest.JsonBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DebinTermsConditionsFindOperation extends NetcashRecipientOperation {

    private RecipientSaveListener listener;
    private String serviceCode = "";

    public DebinTermsConditionsFindOperation(AppComponents components, String service, RecipientSaveListener listener) {
        super(components, "DebinTermisConditionsFindOperation");
        this.serviceCode = service;
        this.listener = listener;
    }

    private void configurePost() {
        this.method = HttpClient.POST_METHOD;
    }

    private void configureUrl() {
        this.url = setupBaseUrl(106);
        Tools.logWarning("DebinTermisConditionsFindOperation", "Target URL: " + this.url);
    }

    protected void buildRequest() {
        try {
            JSONObject requestObject = new JSONObject();

            // org.json drops a key whose value is null, so a null service code sends an empty
            // object.
            requestObject.put("codigoServicio", this.serviceCode);


            String requestPostValue = JsonBody.toCrlfString(requestObject);
            this.request = new JsonBody(requestPostValue);
        }
        catch (JSONException ex) {
            Tools.logError("DebinTermisConditionsFindOperation", ex);
        }
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if(null != rootObject) {
            processResult(rootObject);

            // Extracts the fields...
            boolean terminosAceptados = rootObject.optBoolean("terminosAceptados");
            String codServicio = rootObject.optString("codServicio");
            String descripcion = rootObject.optString("descripcion");
            String status = rootObject.optString("status");
            String version = rootObject.optString("version");

            // Only the service code and the acceptance flag reach the listener; the other
            // extracted values stay in this method.
            listener.onRecipientSaved(codServicio,terminosAceptados );
        }
    }

    @Override
    public void setup() {
        super.setup();

        configurePost();
        configureUrl();
        buildRequest();
    }
}
