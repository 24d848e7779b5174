/*
 * Sends a token, its serial number, the operations password, a global id and an operator value,
 * together with the session's cClien, in one POST body, and reports whether the server accepted
 * them. processResponse() reads only status, description and codError into a
 * DebinValidateTokenOperationResult. It then calls onSuccess or onError depending on isOK(). The
 * body is assembled during setup(), after the method and the URL, so the constructor's values must
 * be final by then.
 */
package com.rensatec.netcashar.modules.operations.debin;

import app.crypto.HttpClient;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.DebinValidateTokenOperationResult;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import app.xml.JsonResponseBase;
import app.crypto.JsonRequest.JsonBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Descripcion: Operation que invoca al WS para validar si el token informado es valido para
 * realizar una transferencia a DEBIN
 */
public class DebinValidateTokenOperation extends NetcashRecipientOperation {

    private String operationPassword;
    private String token;
    private String serialNumber;
    private String globalId;
    private String operatorCmp;
    private DebinValidateTokenListener listener;
    private DebinValidateTokenOperationResult result;

    /**
     * Five consecutive String parameters (pass, token, serial, globalId, userCmp) mean that
     * swapping two of them still compiles, so argument order must be checked at call sites.
     */
    public DebinValidateTokenOperation(AppComponents components, String pass, String token, String serial, String globalId, String userCmp, DebinValidateTokenListener listener) {
        super(components, "DebinValidateTokenOperation");

        this.operationPassword = pass;
        this.token = token;
        this.serialNumber = serial;
        // globalId falls back to an empty string when it is null, while operatorCmp keeps userCmp
        // as given, null included.
        this.globalId = "";
        if(globalId != null){
            this.globalId = globalId;
        }

        this.operatorCmp = "";
        this.operatorCmp = userCmp;
        this.listener = listener;

    }

    private void configurePost() {
        this.method = HttpClient.POST_METHOD;
    }

    private void buildRequest() {

        try {
            JSONObject requestObject = new JSONObject();

            String cuit = NetCashApplication.getSession().getUserConfiguration().getIdentification();
            // Same client key as the token-list request: the company id followed directly by the
            // identification.
            JsonResponseBase.putString(requestObject, "cClien", NetCashApplication.getSession().getUserConfiguration().getCompanyId() + cuit);

            JsonResponseBase.putString(requestObject, "claveOperaciones", operationPassword);

            JsonResponseBase.putString(requestObject, "token", token);
            JsonResponseBase.putString(requestObject, "nroSerialDeToken", serialNumber);
            JsonResponseBase.putString(requestObject, "idGlobal", globalId);
            JsonResponseBase.putString(requestObject, "usuarioCMP", operatorCmp);


            String requestPostValue = JsonBody.toCrlfString(requestObject);
            this.request = new JsonBody(requestPostValue);
        }
        catch (JSONException ex) {

            Tools.logError("DebinValidateTokenOperation", ex);
        }
    }

    private void configureUrl()
    {
        this.url = setupBaseUrl(87);
        Tools.logWarning("DebinValidateTokenOperation", "Target URL: " + this.url);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        if (null != rootObject) {
            // A reply lacking any of these three keys throws JSONException from getString, so
            // neither callback runs.
            String status = rootObject.getString("status");
            String description = rootObject.getString("description");
            String codError = rootObject.getString("codError");

            result = new DebinValidateTokenOperationResult(status, description, codError);


            // isOK() alone picks the callback, and no other response field is read.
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

        this.notificationToPost = "DebinValidateTokenOperation";

        configurePost();
        configureUrl();
        buildRequest();
    }
}
