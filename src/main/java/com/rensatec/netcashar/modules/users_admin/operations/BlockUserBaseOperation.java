/*
 * Builds and parses a POST request that blocks a user in a company, leaving the endpoint to
 * subclasses. setup runs the inherited setup first, then picks POST, asks the subclass for the URL
 * through configureUrl and finally assembles a form-encoded body. That body combines the session's
 * user configuration with the codes given to the constructor. Optional flags ask for a reset of
 * the access password, which is then sent in the body, and of the operations password. The reply
 * goes through the inherited processResponse and then through processResult on the parsed root
 * object.
 */
package com.rensatec.netcashar.modules.users_admin.operations;

import android.text.TextUtils;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.UserConfiguration;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import app.crypto.HttpClient;
import app.crypto.HttpClient.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BlockUserBaseOperation extends UsersAdminOperation {

    private String companyCode;
    private String userCode;
    /**
     * Both reset flags default to false, and the short constructor also passes false explicitly
     * with a null password.
     */
    private boolean resetAccessPassword = false;
    private boolean resetOperationsPassword = false;
    private String accessPassword;

    protected BlockUserBaseOperation(AppComponents toolbox, String callerId, String companyCode,
                                     String userCode) {

        // Delegates with both resets off and no password, so the body gets neither reset
        // parameter.
        this(toolbox, callerId, companyCode, userCode, false, false, null);
    }

    protected BlockUserBaseOperation(AppComponents toolbox, String callerId, String companyCode,
                                     String userCode,
                                     boolean resetAccessPassword, boolean resetOperationsPassword,
                                     String accessPassword) {

        super(toolbox, callerId);
        // The caller id doubles as the notification name, so each subclass posts under the name it
        // passes here.
        this.notificationToPost = callerId;
        this.companyCode = companyCode;
        this.userCode = userCode;
        this.resetAccessPassword = resetAccessPassword;
        this.resetOperationsPassword = resetOperationsPassword;
        this.accessPassword = accessPassword;
    }

    private void setPostMethod() {
        method = HttpClient.POST_METHOD;
    }

    protected abstract void configureUrl();

    protected void buildRequestBody() {

        // Each session value starts as null and stays null if toolbox or its user configuration is
        // null. String concatenation then writes it as the literal text "null".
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
        String bodyContent = "codCanal=" + channelCode
                + "&codBancoInterno=" + bankCode
                + "&codEmpresa=" + HttpClient.encode(String.valueOf(companyCode))
                + "&codBancoProd=" + bankCodeProd
                + "&codProducto=" + productCode
                + "&codSubproducto=" + subproductCode
                + "&isHelpDesk=" + false
                + "&codUsuario=" + HttpClient.encode(String.valueOf(userCode))
                + "&codUsuarioAdmin=" + HttpClient.encode(String.valueOf(identification))
                + "&operacionPendienteValidar=" + true
                + "&ipAddress=192.168.1.1";

        // The access reset is sent only when a non-empty password is also present. With
        // resetAccessPassword true and a null or empty password, neither the flag nor the password
        // is added.
        if (resetAccessPassword) {
            if (!TextUtils.isEmpty(accessPassword)) {
                bodyContent += "&reinicializarClaveAcceso=" + resetAccessPassword;
                bodyContent += "&passwordAcceso="
                        + HttpClient.encode(accessPassword.trim().toUpperCase(Locale.ROOT));
            }
        }

        if (resetOperationsPassword) {
            bodyContent += "&resetearClaveOperaciones=" + resetOperationsPassword;
        }

        try {
            // If UTF-8 is reported unsupported, the error is only logged and request keeps its
            // previous value.
            request = new RequestBody(bodyContent.getBytes("UTF-8"),
                    "application/x-www-form-urlencoded; charset=utf-8");
        } catch (UnsupportedEncodingException e) {
            Tools.logError("BlockUserBaseOperation", e);
        }
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // processResult runs only when the inherited parsing produced a root object.
        if (rootObject != null) {
            processResult(rootObject);
        }
    }

    @Override
    public void setup() {
        super.setup();

        // Order matters: the body is built last, after the inherited setup and the URL.
        setPostMethod();
        configureUrl();
        buildRequestBody();
    }
}
