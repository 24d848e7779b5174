/*
 * Posts a JSON body holding a single cuit field, turns the reply into a
 * DebinAddPkcs7OperationResult and hands that result to a listener. setup() must run first: after
 * the base setup, it fixes the POST method, the URL and the request body on inherited fields.
 * processResponse() then reads status, description and codError, plus the encrypted message, the
 * used certificate and the form URL. It calls onSuccess or onError depending on isOK().
 */
package com.rensatec.netcashar.modules.operations.debin;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.DebinAddPkcs7OperationResult;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import app.xml.JsonResponseBase;
import app.crypto.JsonRequest.JsonBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operation para hacer el addPkcs7 a Debin
 */
public class DebinAddPkcs7Operation extends NetcashRecipientOperation {

    private String cuit;
    private DebinAddPkcs7Listener listener;
    private DebinAddPkcs7OperationResult result;


    public DebinAddPkcs7Operation(AppComponents components, String cuit, DebinAddPkcs7Listener listener) {
        super(components, "DebinAddPkcs7Operation");

        this.cuit = cuit;
        this.listener = listener;

    }

    private void configurePost() {
        this.method = HttpClient.POST_METHOD;
    }

    private void buildRequest() {

        try {
            JSONObject requestObject = new JSONObject();

            JsonResponseBase.putString(requestObject, "cuit", cuit);

            String requestPostValue = JsonBody.toCrlfString(requestObject);
            this.request = new JsonBody(requestPostValue);
        }
        catch (JSONException ex) {
            Tools.logError("DebinAddPkcs7Operation", ex);
        }
    }

    private void configureUrl()
    {
        // Each operation in this package passes its own fixed argument to setupBaseUrl, and the
        // resulting URL is logged at warning level.
        this.url = setupBaseUrl(88);
        Tools.logWarning("DebinAddPkcs7Operation", "Target URL: " + this.url);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        if (null != rootObject) {
            // getString throws JSONException when a key is missing, so a reply lacking any of
            // these six fields aborts before either callback runs.
            String status = rootObject.getString("status");
            String description = rootObject.getString("description");
            String codError = rootObject.getString("codError");

            result = new DebinAddPkcs7OperationResult(status, description, codError);

            // Response keys differ from the setter names: mensajeCifrado feeds
            // setMensajeCifradoFirmado and urlFormDebin feeds setUrlPostDebin.
            result.setMensajeCifradoFirmado(rootObject.getString("mensajeCifrado"));
            result.setUsedCertificate(rootObject.getString("usedCertificate"));
            result.setUrlPostDebin(rootObject.getString("urlFormDebin"));


            if(result.isOK()){
                listener.onSuccess(result);
            }else{
                listener.onError(result);
            }

        }
    }

    @Override
    public void setup()
    {
        super.setup();

        this.notificationToPost = "DebinAddPkcs7Operation";

        configurePost();
        configureUrl();
        buildRequest();
    }
}
