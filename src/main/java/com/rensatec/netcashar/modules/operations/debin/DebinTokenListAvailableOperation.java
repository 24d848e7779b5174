/*
 * Fetches over POST the tokens available to the signed-in client, along with that client's user
 * data, identifying the client by a cClien value built from the session. processResponse() first
 * builds a DebinTokenListAvailableResult from status, description and codError; a non-OK result
 * goes to onError and processing stops there. Otherwise it copies the datosUsuario fields into a
 * DebinUserInfo and appends one DebinTokenInfo per entry of tokensDisponibles. Only after that
 * does it call onTokensAvailable with the filled result. setup() has to run first to set the
 * method, the URL and the body.
 */
package com.rensatec.netcashar.modules.operations.debin;

import app.crypto.HttpClient;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.DebinTokenInfo;
import com.rensatec.netcashar.model.DebinTokenListAvailableResult;
import com.rensatec.netcashar.model.DebinUserInfo;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import app.xml.JsonResponseBase;
import app.crypto.JsonRequest.JsonBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operation para obtener la lista de tokens para la operacion de Debin
 */
public class DebinTokenListAvailableOperation extends NetcashRecipientOperation {

    private DebinTokenListAvailableResult result;
    private DebinTokenListListener listener;

    public DebinTokenListAvailableOperation(AppComponents components, DebinTokenListListener listener) {
        super(components, "DebinTokenListAvailableOperation");

        this.listener = listener;
    }

    private void configurePost() {
        this.method = HttpClient.POST_METHOD;
    }

    private void buildRequest() {

        try {
            JSONObject requestObject = new JSONObject();

            String cuit = NetCashApplication.getSession().getUserConfiguration().getIdentification();
            // cClien is the company id and the identification joined with no separator: a company
            // id of 17 and an identification of 20301234567 give 1720301234567.
            JsonResponseBase.putString(requestObject, "cClien", NetCashApplication.getSession().getUserConfiguration().getCompanyId() + cuit);

            String requestPostValue = JsonBody.toCrlfString(requestObject);
            this.request = new JsonBody(requestPostValue);
        }
        catch (JSONException ex) {

            Tools.logError("DebinTokenListAvailableOperation", ex);
        }
    }

    private void configureUrl()
    {
        this.url = setupBaseUrl(86);
        Tools.logWarning("DebinTokenListAvailableOperation", "Target URL: " + this.url);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (null != rootObject) {

            // getString, getJSONObject and getJSONArray throw JSONException when their key is
            // absent, so a reply missing any of these fields ends processing without calling the
            // listener.
            String status = rootObject.getString("status");
            String description = rootObject.getString("description");
            String codError = rootObject.getString("codError");

                result = new DebinTokenListAvailableResult(status, description, codError);

                // The early return keeps an error result from also reaching onTokensAvailable.
                if(!result.isOK()){
                    listener.onError(result);
                    return;
                }

            JSONObject userInfo = rootObject.getJSONObject("datosUsuario");
                if(userInfo != null){
                    DebinUserInfo dui = new DebinUserInfo();
                    dui.setIdGlobal(userInfo.optString("idGlobal"));
                    dui.setTipoDocumentoUsuario(userInfo.optString("tipoDocumentoUsuario"));
                    dui.setCodDocumentoUsuario(userInfo.optString("codDocumentoUsuario"));
                    dui.setTipoUsuario(userInfo.optString("tipoUsuario"));
                    dui.setEstadoUsuario(userInfo.optString("estadoUsuario"));
                    // The response keys nuSerieToken and nuSerieTokenAsoc feed the NumSerie
                    // setters, and optString leaves an empty string for any missing key.
                    dui.setNumSerieToken(userInfo.optString("nuSerieToken"));
                    dui.setEstadoToken(userInfo.optString("estadoToken"));
                    dui.setNumSerieTokenAsociado(userInfo.optString("nuSerieTokenAsoc"));
                    result.setDatosUsuarioAvailableTokenList(dui);

                }

            JSONArray tokensList = rootObject.getJSONArray("tokensDisponibles");
                if(tokensList != null){

                    // Entries go to addAvailableToken in array order, and getJSONObject throws if
                    // an element is not an object. An empty array still reaches onTokensAvailable,
                    // just with no tokens.
                    for(int d = 0; d<tokensList.length() ; d++){

                        JSONObject tokenDebin = tokensList.getJSONObject(d);

                        if(tokenDebin != null ){
                            String tipoToken = tokenDebin.optString("tipoToken");
                            String numSerieToken = tokenDebin.optString("numSerieToken");

                            result.addAvailableToken(new DebinTokenInfo(tipoToken,numSerieToken) );
                        }

                    }
                }

            listener.onTokensAvailable(result);
        }
    }

    @Override
    public void setup()
    {
        super.setup();

        this.notificationToPost = "DebinTokenListAvailableOperation";

        configurePost();
        configureUrl();
        buildRequest();
    }
}
