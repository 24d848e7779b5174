package com.rensatec.netcashar.modules.commons.token.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.model.UserConfiguration;

import java.io.UnsupportedEncodingException;

import app.crypto.HttpClient.RequestBody;
import app.xml.JsonResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operation to validate software token installation with the server.
 * <p>
 * This operation is called to confirm that a software token has been
 * successfully registered. It validates the installation using a
 * generated OTP code from the newly created token.
 * </p>
 */
public class ValidateTokenInstallationOperation extends BaseNetcashJsonOperation {
    private String companyCode;
    private String otpCode;

    /**
     * Creates a new ValidateTokenInstallationOperation with the specified parameters.
     *
     * @param toolbox AppComponents instance providing context and utilities
     * @param companyCode The company code for the request
     * @param otpCode The generated OTP code from the newly installed token
     */
    public ValidateTokenInstallationOperation(AppComponents toolbox, String companyCode, String otpCode) {
        super(toolbox, "ValidateTokenInstallationOperation");
        this.companyCode = companyCode;
        // Comes from RegisterTokenTask. It can be null when OTP generation failed after a
        // successful registration, and is then sent as "null".
        this.otpCode = otpCode;
    }

    /**
     * Sets the request method (code 2) used for the form body.
     */
    private void setPostMethod() {
        method = HttpClient.POST_METHOD;
    }

    /**
     * Constructs the request body with installation validation parameters.
     * <p>
     * Includes channel code, internal bank code, company code, product/subproduct
     * codes, user identification, and the OTP code from the installed token.
     * </p>
     */
    private void buildRequestBody() {
        // Each value stays null without a user configuration and is written as "null".
        Integer channelCode = null;
        Integer internalBankCode = null;
        Integer externalBankCode = null;
        Integer productCode = null;
        Integer subproductCode = null;
        String identification = null;

        // Retrieve user configuration data for the request
        if (toolbox != null) {
            // Only toolbox is checked, so a toolbox without a session is not handled here.
            UserConfiguration userConfig = toolbox.getSession().getUserConfiguration();
            if (userConfig != null) {
                channelCode = userConfig.getChannelCode();
                internalBankCode = userConfig.getBankCode();
                identification = userConfig.getIdentification();
                productCode = userConfig.getProductCode();
                subproductCode = userConfig.getSubproductCode();
                externalBankCode = userConfig.getBankCodeProd();
            }
        }

        // Build the URL-encoded body string
        String bodyText = "codCanal=" + channelCode + "&codBancoInterno=" + internalBankCode +
                          "&codEmpresa=" + companyCode + "&codBancoProd=" + externalBankCode +
                          "&codProducto=" + productCode + "&codSubproducto=" + subproductCode +
                          "&codUsuario=" + identification + "&codigoSeguridadOTP=" + otpCode;

        // The declared utf-8 charset has to match the bytes produced by getBytes below.
        try {
            // Create request body with UTF-8 encoding
            this.request = new RequestBody(
                    bodyText.getBytes("UTF-8"),
                    "application/x-www-form-urlencoded; charset=utf-8");
        } catch (UnsupportedEncodingException exception) {
            Tools.logError("ValidateTokenInstallationOperation", exception);
        }
    }

    /**
     * Configures the target URL for the request.
     */
    private void configureUrl() {
        // Index 61 selects the installation validation endpoint.
        this.url = setupBaseUrl(61);

        Tools.logWarning("ValidateTokenInstallationOperation", "Target URL: " + this.url);
    }

    /**
     * Processes the JSON response from the server.
     * <p>
     * Determines installation validation success by checking if error code is "0".
     * </p>
     * @throws JSONException if there is an error parsing the JSON response
     */
    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            // Process the common response wrapper
            processResult(rootObject);

            // Extract the specific response DTO
            JSONObject responseDto = rootObject.optJSONObject("respuestaDTO");
            // Here success depends on codError being "0", the reverse of the request operation,
            // which checks codRetorno. A missing codError counts as failure.
            if (responseDto != null) {
                // Read error code ("0" means success)
                String errorCode = JsonResponseBase.optString(responseDto, "codError");

                // Read return code
                String retCode = JsonResponseBase.optString(responseDto, "codRetorno");

                // Check for success error code "0" (installation validated)
                hasError = !"0".equals(errorCode);
                errorMessage = JsonResponseBase.optString(responseDto, "descripcion");

                if (hasError) {
                    // The reported error is codRetorno, not the codError that decided failure.
                    // TokenProcess passes it on to notifyWorkError.
                    this.error = retCode;
                }
            }
        }
    }

    /**
     * Sets up the request for execution.
     * <p>
     * Calls the superclass setup, then configures the notification name,
     * HTTP method, URL, and request body.
     * </p>
     */
    @Override
    public void setup() {
        super.setup();

        // Must match the name TokenProcess.onNotificationPosted checks for validation responses.
        notificationToPost = "ValidateTokenInstallationOperation";
        setPostMethod();
        configureUrl();
        buildRequestBody();
    }
}
