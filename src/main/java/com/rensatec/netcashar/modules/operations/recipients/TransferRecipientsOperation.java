/*
 * Loads the transfer recipients for a client code with a POST request and exposes them through
 * getRecipients. The request carries the client code, the application id 201 and the user
 * identification. For the DOMESTIC and NATIONAL kinds it also adds an account-type filter; other
 * kinds send no filter. processResponse builds one TransferRecipient for each object in
 * "beneficiarioMovDto", marks each as coming from the agenda and clears placeholder dashes from
 * the alias and name. getRecipients returns null until a response containing that array has been
 * processed.
 */
package com.rensatec.netcashar.modules.operations.recipients;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.model.UserConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

public class TransferRecipientsOperation extends NetcashRecipientOperation {
    /**
     * Null until processResponse finds the "beneficiarioMovDto" array; each such response replaces
     * the list instead of appending to it.
     */
    private ArrayList<TransferRecipient> recipients;
    private String clientCode;

    public TransferRecipientsOperation(AppComponents toolbox, String operationName, Integer productApplicationId,
                                       String clientCode, TransferKind transferKind) {
        super(toolbox, "RetrieveTransferRecipientsOperation");

        this.clientCode = clientCode;
        // Stored for buildRequest, which uses it to choose the "tiposCuentas" value.
        this.transferType = transferKind;
    }

    // Placeholder values "-" and "--" become empty; a single trailing dash is dropped
    private String trimTrailingDash(String text) {
        // For example "X-" gives "X", while "X--" gives "X-" because only one dash is removed.
        // text must not be null, since equals is called on it.
        String trimmed = text;
        if (text.equals("-") || text.equals("--"))
            trimmed = "";
        else if (text.endsWith("-")) {
            trimmed = text.substring(0, text.length() - 1);
        }
        return trimmed;
    }

    private void setMethodPost() {
        method = HttpClient.POST_METHOD;
    }

    private void buildRequest() {
        // Always sent as the string "201", built by concatenating the number with an empty string.
        Integer applicationId = 201;

        String identification = "";
        UserConfiguration uc = toolbox.getSession().getUserConfiguration();
        // identification stays empty when the session has no user configuration.
        if (toolbox != null && uc != null) {
            identification = uc.getIdentification();
        }

        try {
            JSONObject jsonRequest = new JSONObject();
            JSONObject innerPiece = new JSONObject();

            jsonRequest.put("parametrosEntradaMovilidadDto", innerPiece);

            JsonResponseBase.putString(innerPiece, "clieCash", clientCode);
            JsonResponseBase.putString(innerPiece, "apliProd", applicationId + "");
            JsonResponseBase.putString(innerPiece, "usuario", identification);
            // Only DOMESTIC ("B") and NATIONAL ("O") set "tiposCuentas"; any other kind leaves the
            // key out of the request.
            switch (transferType) {
                case DOMESTIC:
                    JsonResponseBase.putString(innerPiece, "tiposCuentas", "B");
                    break;
                case NATIONAL:
                    JsonResponseBase.putString(innerPiece, "tiposCuentas", "O");
                    break;
            }

            String body = JsonBody.toCrlfString(jsonRequest);
            request = new JsonBody(body);

        } catch (JSONException e) {
            Tools.logError("RetrieveTransferRecipientsOperation", e);
        }
    }

    private void configureUrl() {
        url = setupBaseUrl(20);

        Tools.logWarning("RetrieveTransferRecipientsOperation", "Target URL: " + url);
    }

    public ArrayList<TransferRecipient> getRecipients() {
        return recipients;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            processResult(rootObject);

            JSONArray arrayTag = NetCashJSONParser.optJSONArray(rootObject, "beneficiarioMovDto");
            if (arrayTag != null) {
                // Recreated only when the array is present, so a response without it leaves the
                // previous list, or null, in place.
                recipients = new ArrayList<TransferRecipient>();
                JSONObject accountTag = null;
                for (int i = 0; i < arrayTag.length(); i++) {
                    // getJSONObject throws on an entry that is not an object; the loop stops and
                    // recipients keeps the entries added so far.
                    accountTag = arrayTag.getJSONObject(i);
                    if (accountTag != null) {
                        String alias = JsonResponseBase.optString(accountTag, "alias");
                        String cuentaAbono = JsonResponseBase.optString(accountTag, "cuentaAbono");
                        String nombre = JsonResponseBase.optString(accountTag, "nombre");
                        String codigoSwift = JsonResponseBase.optString(accountTag, "codigoSwift");
                        String numDoc = JsonResponseBase.optString(accountTag, "numDoc");
                        String marcaTitularidad = JsonResponseBase.optString(accountTag, "marcaTitularidad");
                        String marcaDeCtaCte = JsonResponseBase.optString(accountTag, "marcaDeCtaCte");
                        // matches("S") requires the whole value to be exactly "S", so "s" or "S "
                        // give false.
                        boolean isTitulares = marcaTitularidad.matches("S");
                        boolean isCtaCte = marcaDeCtaCte.matches("S");
                        String emailDestinatario = JsonResponseBase.optString(accountTag, "eMail");

                        TransferRecipient item = new TransferRecipient();
                        // Only the alias and name are cleaned of dashes; the account, document
                        // number and email pass through unchanged.
                        String aliasText = trimTrailingDash(alias);
                        String nameText = trimTrailingDash(nombre);
                        item.setAlias(aliasText);
                        item.setIban(cuentaAbono);
                        item.setName(nameText);
                        // The "codigoSwift" value is stored as the recipient's currency.
                        item.setCurrency(codigoSwift);
                        item.setNumDoc(numDoc);
                        item.setFromAgenda(true);
                        item.setSignUpRecipient(false);
                        item.setTitularidad(isTitulares);
                        item.setAsCC(isCtaCte);
                        item.seteMail(emailDestinatario);

                        recipients.add(item);
                    }
                }
            }
        }
    }

    @Override
    public void setup() {
        super.setup();
        // Set after super.setup, and followed by the method, the URL and then the body, in that
        // order.
        notificationToPost = "RetrieveTransferRecipientsOperation";
        setMethodPost();
        configureUrl();
        buildRequest();
    }
}
