/*
 * Registers a new transfer recipient through a POST call. setup runs the base setup, then fixes
 * the HTTP method, the target URL and the JSON body, in that order. The body describes the
 * recipient under beneficiarioDto, including a 16-character reference code and one of three
 * account forms. processResponse then reads the responseDto success flag into hasError and, on
 * failure, the error description. The caller's reference and recipient are both modified while the
 * body is built.
 */
package com.rensatec.netcashar.modules.operations.recipients;

import android.text.TextUtils;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.BankingUtils;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.model.UserConfiguration;

import app.crypto.JsonRequest;
import app.xml.JsonResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpRecipientOperation extends NetcashRecipientOperation {

    private static final String LOGTAG = "SignUpRecipientOperation";

    /**
     * Not final because buildReference overwrites it with its normalized 8-character form.
     */
    private String reference;
    /**
     * Shared with the caller; buildRequest may write a "-" name into it.
     */
    private final TransferRecipient recipient;
    private String originCode;

    public SignUpRecipientOperation(AppComponents toolbox, String _reference, TransferRecipient _recipient, String originCode) {
        super(toolbox, "SignUpRecipientOperation");
        reference = _reference;
        recipient = _recipient;
        this.originCode = originCode;
    }

    /**
     * Concatenates three fixed-width segments: companyId cut to its first 4 characters or
     * left-padded with zeros to 4, operationKind treated the same way, then reference cut to its
     * last 8 characters or padded to 8. For example, (26, 85) with reference "12345" gives "0026"
     * + "0085" + "00012345" = "0026008500012345". An empty or null reference adds no segment,
     * which leaves an 8-character result.
     */
    private String buildReference(Integer companyId, Integer operationKind) {
        StringBuilder builder = new StringBuilder();

        String raw = companyId.toString();
        if (!TextUtils.isEmpty(raw)) {
            if (raw.length() >= 4) {
                raw = raw.substring(0, 4);
            }
            else {
                int len = raw.length();
                for (int i = 0; i < (4 - len); i++) {
                    raw = "0" + raw;
                }
            }
            builder.append(raw);
        }

        raw = operationKind.toString();
        if (!TextUtils.isEmpty(raw)) {
            if (raw.length() >= 4) {
                raw = raw.substring(0, 4);
            }
            else {
                int len = raw.length();
                for (int i = 0; i < (4 - len); i++) {
                    raw = "0" + raw;
                }
            }
            builder.append(raw);
        }

        // The normalized value is stored back into the field, so a second call finds exactly 8
        // characters and produces the same result.
        if (!TextUtils.isEmpty(reference)) {
            if (reference.length() >= 8) {
                reference = reference.substring(reference.length() - 8, reference.length());
            }
            else {
                int len = reference.length();
                for (int i = 0; i < (8 - len); i++) {
                    reference = "0" + reference;
                }
            }
            builder.append(reference);
        }

        return builder.toString();
    }

    private void setPostMethod() {
        method = HttpClient.POST_METHOD;
    }

    private void buildRequest() {
        // Stays blank when there is no toolbox or user configuration; it is sent as the audit user
        // code.
        String idClient = "";
        if (toolbox != null) {
            UserConfiguration uc = toolbox.getSession().getUserConfiguration();
            if (uc != null) {
                Integer chCode = uc.getChannelCode();
                Integer bkCode = uc.getBankCode();
                idClient = uc.getIdentification();
            }
        }

        try {
            JSONObject main = new JSONObject();

            JSONObject beneficiarioDto = new JSONObject();
            main.put("beneficiarioDto", beneficiarioDto);

            JsonResponseBase.putString(beneficiarioDto, "sufijo", "999");
            JsonResponseBase.putString(beneficiarioDto, "codigoOrigen", originCode);
            JsonResponseBase.putString(beneficiarioDto, "idPresentador", "999999999");
            JsonResponseBase.putString(beneficiarioDto, "codigoProducto", "201");
            JsonResponseBase.putBoolean(beneficiarioDto, "favorito", true);
            JsonResponseBase.putString(beneficiarioDto, "codigoBeneficiario", recipient.getAlias());
            // A blank name is replaced by "-" on the recipient object itself, so the caller sees
            // the change after setup.
            if (TextUtils.isEmpty(recipient.getRazonSocialBBVA())) {
                recipient.setRazonSocialBBVA("-");
            }
            JsonResponseBase.putString(beneficiarioDto, "nombreBeneficiario", recipient.getRazonSocialBBVA());
            JsonResponseBase.putString(beneficiarioDto, "codUsuarioAuditoria", idClient);

            // The arguments 26 and 85 are fixed, so only reference varies the code between
            // requests.
            JsonResponseBase.putString(beneficiarioDto, "codigoReferencia", buildReference(26, 85));

            // Account forms are tried in priority order: a CBU wins, then a branch-based account
            // assembled by BankingUtils, otherwise the CCC account. Only the first two forms set
            // tipoAgenda, and only the CBU form sends the holder, current-account and document
            // fields.
            if (!TextUtils.isEmpty(recipient.getCbu())) {
                JsonResponseBase.putString(beneficiarioDto, "cuentaAbono", recipient.getCbu());
                JsonResponseBase.putString(beneficiarioDto, "marcaTitularidad", recipient.isTitular() ? "S" : "N");
                JsonResponseBase.putString(beneficiarioDto, "marcaDeCtaCte", recipient.isCC() ? "S" : "N");
                JsonResponseBase.putString(beneficiarioDto, "numDoc", recipient.getCuit());
                JsonResponseBase.putString(beneficiarioDto, "tipoAgenda", "txo");
            }
            else if (!TextUtils.isEmpty(recipient.getSucursal())) {
                JsonResponseBase.putString(beneficiarioDto, "cuentaAbono", BankingUtils.buildAccountCode(recipient.getTipoCuenta(), recipient.getSucursal(), recipient.getNroCuenta()));
                JsonResponseBase.putString(beneficiarioDto, "tipoAgenda", "tmo");
            }
            else {
                JsonResponseBase.putString(beneficiarioDto, "cuentaAbono", recipient.getCCCAccount());
            }

            // On JSONException the error is only logged and request is not assigned here.
            String json = JsonRequest.JsonBody.toCrlfString(main);
            request = new JsonRequest.JsonBody(json);
        } catch(JSONException ex) {
            Tools.logError(LOGTAG, ex);
        }
    }

    private void setTargetUrl() {
        // Logged at warning level, so the URL appears in the logs on every setup.
        url = setupBaseUrl(32);
        Tools.logWarning(LOGTAG, "Target URL: " + url);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            // getJSONObject throws JSONException when responseDto is absent. That exception
            // propagates out of processResponse instead of being treated as a failed reply.
            JSONObject responseDto = rootObject.getJSONObject("responseDto");
            if (responseDto != null) {
                boolean successRequest = JsonResponseBase.optBoolean(responseDto, "success");
                // Overwrites any hasError value the base processing set, so the success flag alone
                // decides the outcome here.
                hasError = !successRequest;
                if (hasError) {
                    JSONObject errorInfoDto = responseDto.optJSONObject("ErrorInfoDto");
                    if (errorInfoDto != null) {
                        // errorMessage is replaced only when ErrorInfoDto is present; otherwise a
                        // failed reply keeps whatever message was already set.
                        errorMessage = JsonResponseBase.optString(errorInfoDto, "errorDescription");
                    }
                }
            }
        }
    }

    @Override
    public void setup() {
        // Base setup runs first, then the method, URL and body. Each call rebuilds the body from
        // the current recipient and reference.
        super.setup();
        notificationToPost = "SignUpRecipientOperation";
        setPostMethod();
        setTargetUrl();
        buildRequest();
    }
}
