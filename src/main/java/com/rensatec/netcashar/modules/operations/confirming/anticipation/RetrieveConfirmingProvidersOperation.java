/*
 * Asks the server for the account numbers a company can use for confirming. setup picks a POST to
 * the URL from setupBaseUrl and builds a URL-encoded form body from the session's user
 * configuration and the company code. processResponse collects each numAsunto found under
 * listaCuentasOyB. The accounts list stays null until a reply containing that array is parsed.
 */
package com.rensatec.netcashar.modules.operations.confirming.anticipation;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.UserConfiguration;
import app.crypto.HttpClient;
import app.xml.JsonResponseBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveConfirmingProvidersOperation extends AnticipationOperation {

    private String companyCode;

    /**
     * Null until processResponse finds listaCuentasOyB; then a new list replaces any earlier one
     * and holds only the non-null numAsunto values.
     */
    private ArrayList<String> accountNumbers;

    /**
     * Passes null for both parent arguments and leaves companyCode null; buildRequest handles a
     * null toolbox by leaving every session code null.
     */
    protected RetrieveConfirmingProvidersOperation() {
        super(null, null);
    }

    public RetrieveConfirmingProvidersOperation(AppComponents toolbox, String companyCode) {
        super(toolbox, "RetrieveConfirmingProvidersOperation");
        this.companyCode = companyCode;
    }

    public ArrayList<String> getAccountNumbers() {
        return accountNumbers;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if ( rootObject != null ) {
            JSONObject top = rootObject;
            JSONObject serviceObj = top.optJSONObject("aServicioCuentasOyBDTO");
            resultCodeFromJSON(serviceObj);
            if (serviceObj != null) {
                JSONObject listaServicios = serviceObj.optJSONObject("listaServiciosCuentasOyB");
                if (listaServicios != null) {

                    JSONArray cuentasObj = NetCashJSONParser.optJSONArray(listaServicios, "listaCuentasOyB");

                    if (cuentasObj != null) {
                        accountNumbers = new ArrayList<String>();

                        for (int i = 0; i < cuentasObj.length(); i++) {
                            JSONObject entry = cuentasObj.optJSONObject(i);

                            if (entry != null) {
                                String account = JsonResponseBase.optString(entry, "numAsunto");
                                if (account != null) {
                                    accountNumbers.add(account);
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    @Override
    protected void resultCodeFromJSON(JSONObject object) {
        // Only delegates to the parent implementation.
        super.resultCodeFromJSON(object);
    }

    @Override
    public void setup() {
        super.setup();

        this.notificationToPost = "RetrieveConfirmingProvidersOperation";
        setPostMethod();
        setTargetUrl();
        buildRequest();
    }

    private void setPostMethod() {
        this.method = HttpClient.POST_METHOD;
    }

    private void setTargetUrl() {
        this.url = setupBaseUrl(37);
        Tools.logWarning("RetrieveConfirmingProvidersOperation", "Target URL: " + url);
    }

    private void buildRequest() {
        String codCanal = null;
        String codBancoInterno = null;
        String codProducto = null;
        String codSubproducto = null;
        String codBancoProd = null;
        String codUsuario = null;

        // Without a toolbox or user configuration the six codes stay null, and the string
        // concatenation below writes each of them as the text null.
        if (toolbox != null) {
            UserConfiguration configuration = toolbox.getSession().getUserConfiguration();

            if (configuration != null) {
                // String.valueOf turns each returned value into text, whatever its type.
                codCanal = String.valueOf(configuration.getChannelCode());
                codBancoInterno = String.valueOf(configuration.getBankCode());
                codProducto = String.valueOf(configuration.getProductCode());
                codSubproducto = String.valueOf(configuration.getSubproductCode());
                codBancoProd = String.valueOf(configuration.getBankCodeProd());
                codUsuario = String.valueOf(configuration.getIdentification());
            }
        }

        // Fields are joined with & in a fixed order and concatenated as they are, so companyCode
        // appears verbatim; the last three parameters are constants sent on every call.
        String body = "codCanal="+codCanal+"&"+
                "codBancoInterno="+codBancoInterno+"&"+
                "codEmpresa="+companyCode+"&"+
                "codBancoProd="+codBancoProd+"&"+
                "codProducto="+codProducto+"&"+
                "codSubproducto="+codSubproducto+"&"+
                "codUsuario="+codUsuario+"&"+
                "soloFavoritas=false&"+
                "ordenantesBeneficiarias=O&"+
                "codServicioGlobal=8206";

        try {
            // The body is sent as UTF-8 bytes with a form content type; if the encoding exception
            // were ever raised, it would only be logged, leaving request unassigned.
            this.request = new HttpClient.RequestBody(body.getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=utf-8");
        } catch (UnsupportedEncodingException e) {
            Tools.logError("RetrieveConfirmingProvidersOperation", e);
        }
    }

}
