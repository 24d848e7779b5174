/*
 * Fetches the accounts of the session's client with a POST request and exposes each account twice.
 * One copy is a TransferRecipient, for use as a transfer destination. The other is a BankAccount
 * that carries the balance and the document number. The request body holds the combined company id
 * and identification, plus the order type "TSO". processResponse uses this class's own
 * processResult, which stores a result object and sets hasError when that result is not a success,
 * and then walks "listaCuentas".
 */
package com.rensatec.netcashar.modules.operations.recipients;

import app.crypto.HttpClient;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.RetrieveInternalTransferAccountsOperationResult;
import com.rensatec.netcashar.model.TransferRecipient;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

public class InternalTransferAccountsOperation extends NetcashRecipientOperation {

    /**
     * Filled in step with accounts: each account object in the response adds one entry here and
     * one there.
     */
    private ArrayList<TransferRecipient> recipients = new ArrayList<TransferRecipient>();
    private ArrayList<BankAccount> accounts = new ArrayList<BankAccount>();
    /**
     * Null until processResult runs; it is then built from the response's "codError" value.
     */
    private RetrieveInternalTransferAccountsOperationResult internalAccountsResult;

    public InternalTransferAccountsOperation(AppComponents toolbox) {
        super(toolbox, "RetrieveInternalTransferAccountsOperation");
    }

    private void setMethodPost() {
        method = HttpClient.POST_METHOD;
    }

    private void buildRequest() {
        try {
            JSONObject jsonRequest = new JSONObject();
            JSONObject innerPiece = new JSONObject();

            jsonRequest.put("datosCuentaOrdenateInDto", innerPiece);
            String identification = NetCashApplication.getSession().getUserConfiguration().getIdentification();
            // The client key is the company id immediately followed by the identification, as in
            // the other account lookups.
            JsonResponseBase.putString(innerPiece, "cClien", NetCashApplication.getSession().getUserConfiguration().getCompanyId() + identification);
            JsonResponseBase.putString(innerPiece, "tipoOrden", "TSO");


            String body = JsonBody.toCrlfString(jsonRequest);
            request = new JsonBody(body);

        } catch (JSONException e) {
            Tools.logError("RetrieveInternalTransferAccountsOperation", e);
        }
    }

    private void configureUrl() {
        url = setupBaseUrl(36);

        Tools.logWarning("RetrieveInternalTransferAccountsOperation", "Target URL: " + url);
    }


    public ArrayList<BankAccount> getAccounts() {
        return accounts;
    }

    public RetrieveInternalTransferAccountsOperationResult getInternalAccountsResult() {
        return internalAccountsResult;
    }

    public ArrayList<TransferRecipient> getRecipients() {
        return recipients;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            // getJSONObject throws if "respuestaConsultaCuentasDto" is missing; processResult then
            // never runs and internalAccountsResult stays null.
            JSONObject accountsRootTag = rootObject.getJSONObject("respuestaConsultaCuentasDto");
            if (accountsRootTag != null) {
                // An error result only sets hasError; parsing continues, so accounts can still be
                // collected from an error response.
                processResult(accountsRootTag);
                JSONArray accountsListTag = NetCashJSONParser.optJSONArray(accountsRootTag, "listaCuentas");
                if (accountsListTag != null) {
                    JSONObject accountTag = null;
                    for (int i = 0; i < accountsListTag.length(); i++) {
                        accountTag = accountsListTag.getJSONObject(i);
                        if (accountTag != null) {
                            String noCuenta = JsonResponseBase.optString(accountTag, "cuenta");
                            String divisa = JsonResponseBase.optString(accountTag, "divisa");
                            BigDecimal saldo = JsonResponseBase.optBigDecimal(accountTag, "saldo");
                            // The alias is the localized "account" label, a space, and the account
                            // number as Tools.maskTail returns it.
                            String alias = getString(R.string.account) + " " + Tools.maskTail(noCuenta);

                            TransferRecipient recipient = new TransferRecipient();
                            recipient.setAlias(alias);
                            recipient.setIban(noCuenta);
                            recipient.setCurrency(divisa);
                            recipient.setFromAgenda(true);
                            String signo = JsonResponseBase.optString(accountTag, "signoSaldo");
                            String nroDocumento = JsonResponseBase.optString(accountTag, "nroDocumento");

                            // Only an exact "-" flips the sign; for example saldo 150.00 with
                            // signoSaldo "-" becomes -150.00. The same signed value goes to both
                            // the recipient and the BankAccount.
                            if ("-".equals(signo)) {
                                saldo = saldo.negate();
                            }

                            recipient.setAmount(saldo);

                            recipients.add(recipient);

                            // The account's "nroDocumento" is stored as the BankAccount's company
                            // id, and the first constructor argument is null.
                            BankAccount account = new BankAccount(null, noCuenta, divisa);
                            account.setAvailableBalance(saldo);
                            account.setCompanyId(nroDocumento);

                            accounts.add(account);
                        }
                    }
                }
            }

        }
    }

    @Override
    protected void processResult(JSONObject rootObject) {
        // Overrides the base processResult: success depends only on "codError", as judged by
        // RetrieveInternalTransferAccountsOperationResult.
        String errorCode = JsonResponseBase.optString(rootObject, "codError");

        internalAccountsResult = new RetrieveInternalTransferAccountsOperationResult(toolbox, errorCode);

        if (!internalAccountsResult.isSuccess()) {
            // hasError is only set here, never cleared, so a successful result leaves any earlier
            // value unchanged.
            hasError = true;
        }
    }


    @Override
    public void setup() {
        super.setup();
        // Assigned after super.setup, so it replaces any notification name the base setup may have
        // left.
        notificationToPost = "RetrieveInternalTransferAccountsOperation";
        setMethodPost();
        configureUrl();
        buildRequest();
    }
}
