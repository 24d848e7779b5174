/*
 * Sends a two-factor validation for a pending user operation and turns the server's reply into a
 * Result. Subclasses supply the endpoint and fill the second-factor fields (token, sign code,
 * random number, PAU session) before setup runs. setup runs the inherited setup, selects POST,
 * asks for the URL and builds the form body from the session configuration. The session's sign
 * mode picks the first-factor type and decides whether a random number is sent. The
 * secondFactorIsSign flag chooses between a sign code and a token with its serial number. The
 * reply is read from one of two DTO wrappers, which set hasError, result and errorMessage.
 */
package com.rensatec.netcashar.modules.users_admin.operations;

import android.text.TextUtils;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.PendingOpValidationOperationResult;
import com.rensatec.netcashar.model.Result;
import com.rensatec.netcashar.model.UserConfiguration;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import app.crypto.HttpClient.RequestBody;
import app.xml.JsonResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PendingOpValidationBaseOperation extends UsersAdminOperation {

    /**
     * The protected factor fields are read only in buildRequestBody, so subclasses must set them
     * before setup runs.
     */
    protected String firstFactorValue;
    protected String secondFactorCode;
    protected String tokenSecondFactor;
    protected String randomNumber;
    protected String pauSession;
    protected boolean secondFactorIsSign;
    private String companyCode;
    private String validatedUserCode;

    protected PendingOpValidationBaseOperation(AppComponents toolbox, String callerId, String companyCode,
                                               String firstFactor,
                                               String validatedUserCode, boolean secondFactorIsSign) {

        super(toolbox, callerId);
        this.firstFactorValue = firstFactor;
        this.companyCode = companyCode;
        this.validatedUserCode = validatedUserCode;
        this.secondFactorIsSign = secondFactorIsSign;
        this.notificationToPost = callerId;
    }

    private void setPostMethod() {
        method = HttpClient.POST_METHOD;
    }

    protected abstract void configureUrl();

    private void buildRequestBody() {

        // Without a toolbox or user configuration, the identification and token serial stay empty
        // strings, the numeric codes stay null and signMod stays UNKNOWN.
        String userIdentification = "";
        Integer channelCode = null;
        Integer bankCode = null;
        Integer productCode = null;
        Integer subproductCode = null;
        Integer bankCodeProd = null;
        String snTokenDPS = "";
        UserConfiguration.SignMod signMod = UserConfiguration.SignMod.UNKNOWN;
        if (toolbox != null) {
            UserConfiguration userConfig = toolbox.getSession().getUserConfiguration();
            if (userConfig != null) {
                channelCode = userConfig.getChannelCode();
                bankCode = userConfig.getBankCode();
                userIdentification = userConfig.getIdentification();
                snTokenDPS = userConfig.getTokenSerialNumber();
                signMod = userConfig.getSignMod();
                productCode = userConfig.getProductCode();
                subproductCode = userConfig.getSubproductCode();
                bankCodeProd = userConfig.getBankCodeProd();
            }
        }

        StringBuilder bodyContent = new StringBuilder();
        // Values are appended without URL encoding, and a null code becomes the text "null". The
        // session identification fills both the admin user and the validating user.
        bodyContent.append("codCanal=" + channelCode
                + "&codBancoInterno=" + bankCode
                + "&codEmpresa=" + companyCode
                + "&codBancoProd=" + bankCodeProd
                + "&codProducto=" + productCode
                + "&codSubproducto=" + subproductCode
                + "&codUsuarioValidado=" + validatedUserCode
                + "&codUsuarioAdmin=" + userIdentification
                + "&codUsuarioValidador=" + userIdentification);

        // Only OPERATIONS gives "O"; FORMULA, UNKNOWN and any other mode fall through to "F".
        final String firstFactorCode = signMod == UserConfiguration.SignMod.OPERATIONS
                ? "O"
                : "F";

        bodyContent.append("&tipoPrimerFactorVal=" + firstFactorCode);
        // The first factor is upper-cased with Locale.ROOT, and a null value is written as the
        // text "null".
        bodyContent.append("&valorPrimerFactorVal="
                + (firstFactorValue != null ? firstFactorValue.toUpperCase(Locale.ROOT) : null));

        // true sends type "S" with secondFactorCode, and false sends "T" with tokenSecondFactor. A
        // field that was never set appears as "null".
        bodyContent.append("&tipoSegundoFactorVal="
                + (secondFactorIsSign
                ? "S"
                : "T"));

        bodyContent.append("&valorSegundoFactorVal=" + (secondFactorIsSign
                ? secondFactorCode
                : tokenSecondFactor));

        // The random number is appended only in FORMULA mode. For example, FORMULA with
        // randomNumber "1234" adds "&numeroAleatorio=1234", while a null randomNumber appends
        // "null".
        if (signMod == UserConfiguration.SignMod.FORMULA) {
            bodyContent.append("&numeroAleatorio=");
            bodyContent.append(randomNumber);
        }

        // The token serial goes only with a token second factor, that is, when secondFactorIsSign
        // is false.
        if (!secondFactorIsSign) {
            bodyContent.append("&nuSerieTokenDP110=" + snTokenDPS);
        }

        // The PAU session is optional and is skipped when it is null or empty.
        if (!TextUtils.isEmpty(pauSession)) {
            bodyContent.append("&sesionPAU=" + pauSession);
        }

        try {
            request = new RequestBody(bodyContent.toString().getBytes("UTF-8"),
                    "application/x-www-form-urlencoded; charset=utf-8");
        } catch (UnsupportedEncodingException e) {
            Tools.logError("PendingOpValidationBaseOperation", e);
        }
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            processResult(rootObject);
        }
    }

    @Override
    protected void processResult(JSONObject rootObject) {

        if (rootObject != null) {

            // The validated wrapper is preferred, and the plain one is read only when the
            // validated one is absent. With neither wrapper present, the method changes nothing.
            JSONObject responseObject = rootObject.optJSONObject("respuestaBooleanoValidadoDTO");
            if (responseObject == null) {
                responseObject = rootObject.optJSONObject("respuestaBooleanoDTO");
            }

            if (responseObject != null) {
                JSONObject errorObject = responseObject.optJSONObject("respuesta");
                if (errorObject != null) {
                    String errorCode = JsonResponseBase.optString(errorObject, "codError");
                    String returnCode = JsonResponseBase.optString(errorObject, "codRetorno");
                    String errorDescription = JsonResponseBase.optString(errorObject, "descripcion");

                    // Success depends only on the return code; the error code has no effect on
                    // hasError.
                    hasError = !PendingOpValidationOperationResult.isSuccess(returnCode);
                    if (hasError) {
                        String userPrintableError = PendingOpValidationOperationResult.getErrorMessage
                                (toolbox, returnCode);

                        // On failure, a non-empty message mapped from the return code replaces the
                        // server's description; otherwise the description is kept.
                        if (!TextUtils.isEmpty(userPrintableError)) {
                            errorDescription = userPrintableError;
                        }
                    }

                    // result and errorMessage are set on success too, so errorMessage holds the
                    // server description even when hasError is false.
                    result = new Result(errorCode, returnCode, errorDescription);
                    this.errorMessage = errorDescription;
                }
            }
        }
    }

    @Override
    public void setup() {
        super.setup();

        setPostMethod();
        configureUrl();
        buildRequestBody();
    }
}
