/*
 * Asks the server which account an alias belongs to for a given document number, and reports the
 * answer through a ConfirmationListener. setup fixes the call as a POST to the URL from
 * setupBaseUrl, then builds the JSON body from the constructor's alias and document number.
 * processResponse reads the reply after the superclass step and hands CBU, name, alias,
 * description and outcome to the listener.
 */
package com.rensatec.netcashar.modules.alias.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.operations.confirmation.ConfirmationListener;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import app.crypto.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AliasOperation extends NetcashRecipientOperation {

    private String alias;
    private String documentNumber;
    private ConfirmationListener listener;

    public AliasOperation(AppComponents components, String alias, String documentNumber, ConfirmationListener listener) {
        super(components, "AliasRequestOperation");

        this.alias = alias;
        this.documentNumber = documentNumber;
        this.listener = listener;
    }

    private void setPostMethod() {
        method = HttpClient.POST_METHOD;
    }

    private void configureUrl() {
        url = setupBaseUrl(77);
        Tools.logWarning("AliasRequestOperation", "Target URL: " + url);
    }

    /**
     * On a JSONException the error is only logged and request is not assigned here.
     */
    protected void buildRequest() {
        try {
            JSONObject rootObject = new JSONObject();
            JSONObject itemObject = new JSONObject();

            itemObject.put("codServicio", "8806");
            itemObject.put("nroDocumento", this.documentNumber);
            itemObject.put("alias", this.alias);

            rootObject.put("consultaAliasCBURequest", itemObject);

            String json = JsonRequest.JsonBody.toCrlfString(rootObject);
            this.request = new JsonRequest.JsonBody(json);

        } catch (JSONException exception) {
            Tools.logError("AliasRequestOperation", exception);
        }
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject == null) {
            return;
        }

        // processResult runs before the listener, whether or not the alias block is present.
        processResult(rootObject);

        JSONObject aliasResponse = rootObject.optJSONObject("consultaAliasCBUResponse");
        if (aliasResponse != null) {

            if (listener != null) {
                String cbu = aliasResponse.optString("cbu");
                String name = aliasResponse.optString("denominacion");
                String alias = aliasResponse.optString("alias");
                // getString throws JSONException when descripcion or codError is missing, which
                // ends the method before the listener is called. The optString fields give an
                // empty string instead. Success needs codError to equal "OK" exactly, case
                // included.
                String message = aliasResponse.getString("descripcion");
                boolean success = aliasResponse.getString("codError").equals("OK");
                listener.onResult(success, message, cbu, name, alias);
            }
        }

    }

    @Override
    public void setup() {
        super.setup();
        setPostMethod();
        configureUrl();
        buildRequest();
    }
}
