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
 * Operation to synchronize a software token with the server.
 * <p>
 * This operation synchronizes the local token state with the server using
 * a generated OTP (One-Time Password) value.
 * </p>
 */
public class SynchronizeTokenOperation extends BaseNetcashJsonOperation {
    private String companyCode;
    private String otpCode;

    /**
     * Creates a new SynchronizeTokenOperation with the specified parameters.
     *
     * @param toolbox AppComponents instance providing context and utilities
     * @param companyCode The company code for the request
     * @param otpCode The generated OTP code for synchronization
     */
    public SynchronizeTokenOperation(AppComponents toolbox, String companyCode, String otpCode) {
        super(toolbox, "SynchronizeTokenOperation");
        this.companyCode = companyCode;
        // May be null when OTP generation failed in TokenProcess.synchronizeToken; the body then
        // sends the text "null".
        this.otpCode = otpCode;
    }

    /**
     * Sets the request method (code 2) used for the form body.
     */
    private void setPostMethod() {
        method = HttpClient.POST_METHOD;
    }

    /**
     * Constructs the request body with synchronization parameters.
     * <p>
     * Includes channel code, internal bank code, company code,
     * user identification, and OTP code.
     * </p>
     */
    private void buildRequestBody() {
        // These stay null without a user configuration and then appear as "null" in the body.
        Integer channelCode = null;
        Integer internalBankCode = null;
        String identification = null;

        // Retrieve user configuration data for the request
        if (toolbox != null) {
            // Only toolbox is checked, so a toolbox without a session is not handled here.
            UserConfiguration userConfig = toolbox.getSession().getUserConfiguration();
            if (userConfig != null) {
                channelCode = userConfig.getChannelCode();
                internalBankCode = userConfig.getBankCode();
                identification = userConfig.getIdentification();
                userConfig.getProductCode();
                userConfig.getSubproductCode();
                userConfig.getBankCodeProd();
            }
        }

        // Build the URL-encoded body string
        String bodyText = "codCanal=" + channelCode + "&codBancoInterno=" + internalBankCode +
                          "&codEmpresa=" + companyCode +
                          "&codUsuario=" + identification + "&codigoSeguridadOTP=" + otpCode;

        // Unlike the request and validation bodies, this one carries no bank product, product or
        // subproduct codes.
        try {
            // Create request body with UTF-8 encoding
            this.request = new RequestBody(
                    bodyText.getBytes("UTF-8"),
                    "application/x-www-form-urlencoded; charset=utf-8");
        } catch (UnsupportedEncodingException exception) {
            Tools.logError("SynchronizeTokenOperation", exception);
        }
    }

    /**
     * Configures the target URL for the request.
     */
    private void configureUrl() {
        // Index 62 selects the synchronization endpoint; the request operation uses 60 and
        // validation uses 61.
        this.url = setupBaseUrl(62);

        Tools.logWarning("SynchronizeTokenOperation", "Target URL: " + this.url);
    }

    /**
     * Processes the JSON response from the server.
     * <p>
     * Determines synchronization success by checking for return code "GTK200".
     * </p>
     * @throws JSONException if there is an error parsing the JSON response
     */
    @Override
    protected void processResponse() throws JSONException {
        // rootObject is read after this call. If it stays null, hasError keeps the superclass
        // value.
        super.processResponse();

        if (rootObject != null) {
            // Process the common response wrapper
            processResult(rootObject);

            // Extract the specific response DTO
            JSONObject responseDto = rootObject.optJSONObject("respuestaDTO");
            // Without respuestaDTO the outcome is left to the superclass and processResult.
            if (responseDto != null) {

                // Read error code
                JsonResponseBase.optString(responseDto, "codError");

                // Read return code ("GTK200" means success)
                String retCode = JsonResponseBase.optString(responseDto, "codRetorno");

                // Check for success return code "GTK200" (synchronization successful)
                hasError = !"GTK200".equals(retCode);
                // Unlike the other two operations, error is never assigned here. Only hasError and
                // errorMessage carry the outcome.
                errorMessage = JsonResponseBase.optString(responseDto, "descripcion");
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

        // Must match the name TokenProcess.onNotificationPosted checks for synchronization
        // responses.
        notificationToPost = "SynchronizeTokenOperation";
        setPostMethod();
        configureUrl();
        buildRequestBody();
    }
}
