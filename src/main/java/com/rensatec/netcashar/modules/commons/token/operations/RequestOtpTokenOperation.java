package com.rensatec.netcashar.modules.commons.token.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.model.UserConfiguration;

import java.io.UnsupportedEncodingException;

import app.crypto.HttpClient.RequestBody;
import app.xml.JsonResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operation to request a new OTP (One-Time Password) token from the server.
 */
public class RequestOtpTokenOperation extends BaseNetcashJsonOperation {
    /**
     * Sent as codEmpresa exactly as given; a null value is written into the body as the text
     * "null".
     */
    private String companyCode;
    private String languageCode;

    /**
     * Creates a new RequestOtpTokenOperation with the specified parameters.
     *
     * @param toolbox AppComponents instance providing context and utilities
     * @param companyCode The company code for the request
     */
    public RequestOtpTokenOperation(AppComponents toolbox, String companyCode) {
        super(toolbox, "RequestOTPTokenOperation");
        this.companyCode = companyCode;

        // Get the current language from the session
        if (toolbox != null) {
            Session session = toolbox.getSession();
            if (session != null) {
                // The language is read once, when the operation is created, not at setup. It stays
                // null without a toolbox or session, and the body then carries
                // "codIdiomaISO=null".
                languageCode = session.getCurrentLanguage();
            }
        }
    }

    /**
     * Sets the request method (code 2) used for the form body.
     */
    private void setPostMethod() {
        method = HttpClient.POST_METHOD;
    }

    /**
     * Constructs the request body with OTP request parameters.
     * <p>
     * Includes channel code, internal bank code, company code, product/subproduct
     * codes, user identification, and language code.
     * </p>
     */
    private void buildRequestBody() {
        // Each field stays null when there is no user configuration. String concatenation then
        // writes the literal text "null" for it.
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
                          "&codUsuario=" + identification + "&codIdiomaISO=" + languageCode;

        // The declared utf-8 charset has to match the bytes produced by getBytes below.
        try {
            // Create request body with UTF-8 encoding
            this.request = new RequestBody(
                    bodyText.getBytes("UTF-8"),
                    "application/x-www-form-urlencoded; charset=utf-8");
        } catch (UnsupportedEncodingException exception) {
            // UTF-8 is always supported on Java platforms, so this branch does not run in
            // practice. If it did, request would keep its previous value.
            Tools.logError("RequestOTPTokenOperation", exception);
        }
    }

    /**
     * Configures the target URL for the request.
     */
    private void configureUrl() {
        // Each token operation passes its own index: 60 here, 61 for installation validation and
        // 62 for synchronization.
        this.url = setupBaseUrl(60);

        Tools.logWarning("RequestOTPTokenOperation", "Target URL: " + this.url);
    }

    /**
     * Processes the JSON response from the server.
     * <p>
     * Handles the OTP request response, extracting error information and
     * descriptions. Checks for success code "GTK100" indicating the OTP
     * request succeeded.
     * </p>
     * @throws JSONException if there is an error parsing the JSON response
     */
    @Override
    protected void processResponse() throws JSONException {
        // Runs first because rootObject is read below. When rootObject is null, hasError and error
        // keep whatever the superclass left.
        super.processResponse();

        if (rootObject != null) {
            // Process the common response wrapper
            processResult(rootObject);

            // Extract the specific response DTO
            JSONObject responseDto = rootObject.optJSONObject("respuestaDTO");
            if (responseDto != null) {
                // Read error codes (may have multiple error field names)
                String errorCode = JsonResponseBase.optString(responseDto, "codError");
                String retCode = JsonResponseBase.optString(responseDto, "codRetorno");

                // Use the longer code if present
                if ((retCode != null) || (errorCode == null)) {
                    if ((retCode == null) || (errorCode == null) || (errorCode.length() <= retCode.length())) {
                        errorCode = retCode;
                    }
                }

                // Check for success return code "GTK100"
                hasError = !"GTK100".equals(retCode);
                errorMessage = JsonResponseBase.optString(responseDto, "descripcion");

                if (hasError) {
                    // Set only on failure, so after a success error keeps any earlier value.
                    // TokenProcess compares this value with "GU1701".
                    this.error = errorCode;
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

        // This must equal the name TokenProcess.onNotificationPosted compares against; it differs
        // in case from the class name.
        notificationToPost = "RequestOTPTokenOperation";
        setPostMethod();
        configureUrl();
        // The body is built last, after super.setup(), and reads the user configuration as it is
        // at this moment.
        buildRequestBody();
    }
}
