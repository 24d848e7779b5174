/*
 * Sends a POST that removes a user from a company and hands the parsed reply to the inherited
 * processResult. setup runs the inherited setup and sets the notification name. It then selects
 * POST, resolves the URL and builds a form-encoded body from the session configuration and the two
 * codes given to the constructor. The body fields match those of the block operation, without the
 * password-reset options.
 */
package com.rensatec.netcashar.modules.users_admin.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.UserConfiguration;

import java.io.UnsupportedEncodingException;

import app.crypto.HttpClient.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveUserOperation extends UsersAdminOperation {

    private String companyCode;
    private String userCode;

    public RemoveUserOperation(AppComponents toolbox, String companyCode, String userCode) {
        super(toolbox, "RemoveUserOperation");
        this.companyCode = companyCode;
        this.userCode = userCode;
    }

    private void setPostMethod() {
        method = HttpClient.POST_METHOD;
    }

    protected void buildRequestBody() {

        // Session values stay null when toolbox or its user configuration is null, and
        // concatenation writes them as "null".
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
        // Company, user and admin codes are appended without URL encoding, so a null one becomes
        // the text "null".
        String bodyContent = "codCanal=" + channelCode
                + "&codBancoInterno=" + bankCode
                + "&codEmpresa=" + companyCode
                + "&codBancoProd=" + bankCodeProd
                + "&codProducto=" + productCode
                + "&codSubproducto=" + subproductCode
                + "&isHelpDesk=" + false
                + "&codUsuario=" + userCode
                + "&codUsuarioAdmin=" + identification
                + "&operacionPendienteValidar=" + true
                + "&ipAddress=192.168.1.1";

        try {
            // On an unsupported encoding the error is only logged and request is left unchanged.
            request = new RequestBody(bodyContent.getBytes("UTF-8"),
                    "application/x-www-form-urlencoded; charset=utf-8");
        } catch (UnsupportedEncodingException e) {
            Tools.logError("RemoveUserOperation", e);
        }
    }

    protected void configureUrl() {
        // Endpoint index 29 is resolved by setupBaseUrl and logged at warning level.
        url = setupBaseUrl(29);
        Tools.logWarning("RemoveUserOperation", "Target URL: " + url);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // processResult is skipped when no root object was parsed.
        if (rootObject != null) {
            processResult(rootObject);
        }
    }

    @Override
    public void setup() {
        super.setup();

        // The notification name is set here in setup rather than in the constructor, before the
        // request is prepared.
        notificationToPost = "RemoveUserOperation";
        setPostMethod();
        configureUrl();
        buildRequestBody();
    }
}
