/*
 * Asks the server for a one-time password session for user administration and keeps the returned
 * PAU session for later calls. setup runs the inherited setup and sets the notification name, then
 * selects POST, resolves the URL and builds a form body from session values. After the inherited
 * parsing and processResult, the reply's PAU session DTO is read when present. That DTO then
 * decides hasError and supplies errorMessage, overriding whatever processResult set.
 */
package com.rensatec.netcashar.modules.users_admin.operations;

import android.text.TextUtils;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.UserConfiguration;

import java.io.UnsupportedEncodingException;

import app.crypto.HttpClient.RequestBody;
import app.xml.JsonResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestOTPUserAdminOperation extends UsersAdminOperation {

    private String userCode;
    /**
     * Stays null until a response containing the PAU session DTO has been parsed.
     */
    private String pauSession;

    public RequestOTPUserAdminOperation(AppComponents toolbox, String userCode) {
        super(toolbox, "RequestOTPUserAdminOperation");
        this.userCode = userCode;
    }

    private void setPostMethod() {
        method = HttpClient.POST_METHOD;
    }

    private void buildRequestBody() {

        Integer channelCode = null;
        Integer bankCode = null;
        String identification = null;
        Integer productCode = null;
        Integer subproductCode = null;
        Integer bankCodeProd = null;
        if (toolbox != null) {
            UserConfiguration userConfig = toolbox.getSession().getUserConfiguration();
            if (userConfig != null) {
                channelCode = userConfig.getChannelCode();
                bankCode = userConfig.getBankCode();
                identification = userConfig.getIdentification();
                productCode = userConfig.getProductCode();
                subproductCode = userConfig.getSubproductCode();
                bankCodeProd = userConfig.getBankCodeProd();
            }
        }
        // codEmpresa carries the userCode passed to the constructor, and codUsuario carries the
        // session identification. Null values appear as "null".
        String bodyContent = "codCanal=" + channelCode
                + "&codBancoInterno=" + bankCode
                + "&codEmpresa=" + userCode
                + "&codBancoProd=" + bankCodeProd
                + "&codProducto=" + productCode
                + "&codSubproducto=" + subproductCode
                + "&isHelpDesk=" + false
                + "&codUsuario=" + identification;

        try {
            request = new RequestBody(bodyContent.getBytes("UTF-8"),
                    "application/x-www-form-urlencoded; charset=utf-8");
        } catch (UnsupportedEncodingException e) {
            Tools.logError("RequestOTPUserAdminOperation", e);
        }
    }

    private void configureUrl() {
        // Endpoint index 35 is resolved and logged at warning level.
        url = setupBaseUrl(35);
        Tools.logWarning("RequestOTPUserAdminOperation", "Target URL: " + url);
    }

    public String getPauSession() {
        return pauSession;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            processResult(rootObject);

            JSONObject pauSessionObject = rootObject.optJSONObject("respuestaPAUSessionDTO");
            if (pauSessionObject != null) {
                pauSession = JsonResponseBase.optString(pauSessionObject, "pauSession");
                String returnCode = JsonResponseBase.optString(pauSessionObject, "codRetorno");

                // The call counts as an error unless the session is non-empty and the return code
                // equals "GU1400". A non-empty session with any other return code is still an
                // error.
                hasError = TextUtils.isEmpty(pauSession) || !"GU1400".equals
                        (returnCode);

                // errorMessage is overwritten with the DTO description on success as well as on
                // failure.
                errorMessage = JsonResponseBase.optString(pauSessionObject, "descripcion");
            }
        }
    }

    @Override
    public void setup() {
        super.setup();

        notificationToPost = "RequestOTPUserAdminOperation";
        setPostMethod();
        configureUrl();
        buildRequestBody();
    }
}
