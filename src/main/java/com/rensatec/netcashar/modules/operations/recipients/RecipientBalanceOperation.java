/*
 * Reuses the payer-balance request shape to fetch balances either for one selected payer account
 * or for a list of recipients. It appends a new TransferRecipient to the caller's recipients list
 * for each returned account that has balances. It inherits setup from PayerBalanceOperation, so
 * the POST method and URL are the same, but it sends service code "8125" and reads the response
 * itself. With a payer account only that IBAN is sent; otherwise the CCC account of each recipient
 * is sent.
 */
package com.rensatec.netcashar.modules.operations.recipients;

import android.text.TextUtils;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.TransferRecipient;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

public class RecipientBalanceOperation extends PayerBalanceOperation {

    private ArrayList<TransferRecipient> recipients;
    /**
     * When set, the request holds this one account and the recipients list is not used to build
     * it.
     */
    private BankAccount payerAccount;

    public RecipientBalanceOperation(AppComponents toolbox, ArrayList<TransferRecipient> recipients) {
        super(toolbox, "RetrieveBalanceOfRecipientsOperation");
        this.recipients = recipients;
        // Left null so that buildRequest takes the branch that sends every recipient.
        payerAccount = null;
    }

    public RecipientBalanceOperation(AppComponents toolbox, BankAccount selectedBankAccount,
                                     ArrayList<TransferRecipient> recipients) {
        super(toolbox, "RetrieveBalanceOfRecipientsOperation");
        this.recipients = recipients;
        this.payerAccount = selectedBankAccount;
    }

    @Override
    protected void buildRequest() {
        try {
            JSONObject jsonRequest = new JSONObject();
            JSONObject innerPiece = new JSONObject();
            jsonRequest.put("CuentasConsolidadasRequest", innerPiece);

            JSONArray accounts = new JSONArray();

            if (payerAccount != null) {
                accounts.put(payerAccount.getIban());
            }
            else {
                for (TransferRecipient item : recipients) {
                    if (item != null) {
                        // Sends the recipient's CCC account, not its IBAN, and skips null
                        // recipients.
                        accounts.put(item.getCCCAccount());
                    }
                }
            }

            innerPiece.put("cuentas", accounts);

            JsonResponseBase.putString(innerPiece, "codServicio", "8125");
            String body = JsonBody.toCrlfString(jsonRequest);
            request = new JsonBody(body);

        } catch (JSONException e) {
            Tools.logError("RetrieveBalanceOfRecipientsOperation", e);
        }
    }

    @Override
    protected void processResponse() throws JSONException {
        // Works on rootObject as it already stands. The parent's processResponse is not called, so
        // its in-place account matching does not run.
        if (rootObject != null) {
            processResult(rootObject);
            JSONObject accountsRootTag = rootObject.getJSONObject("respuestacuentas");
            if (accountsRootTag != null) {
                JSONArray accountsListTag = NetCashJSONParser.optJSONArray(accountsRootTag, "cuentas");
                if (accountsListTag != null) {
                    JSONObject accountTag = null;
                    for (int i = 0; i < accountsListTag.length(); i++) {
                        accountTag = accountsListTag.optJSONObject(i);
                        if (accountTag != null) {

                            Boolean withBalances = JsonResponseBase.optBoolean(accountTag, "datosSaldos");
                            // As in the parent, only entries whose "datosSaldos" is true produce a
                            // recipient.
                            if (withBalances != null && withBalances.booleanValue()) {
                                String concepto = JsonResponseBase.optString(accountTag, "aliasAsunto");
                                String idCuenta = JsonResponseBase.optString(accountTag, "numeroAsunto");
                                BigDecimal montoTransferencia = JsonResponseBase.optBigDecimal(accountTag, "saldoValor");
                                String sign = JsonResponseBase.optString(accountTag, "signoSaldoValor");
                                String currency = JsonResponseBase.optString(accountTag, "divisa");

                                // Same sign rule as the parent: "-" in any case negates, so 75
                                // with "-" becomes -75.
                                if (!TextUtils.isEmpty(sign) && sign.equalsIgnoreCase("-")) {
                                    montoTransferencia = montoTransferencia.negate();
                                }

                                TransferRecipient item = new TransferRecipient();
                                item.setAlias(concepto);
                                item.setIban(idCuenta);
                                item.setCurrency(currency);
                                item.setFromAgenda(false);
                                item.setSignUpRecipient(false);
                                item.setAmount(montoTransferencia);

                                if (!TextUtils.isEmpty(concepto))
                                    item.setAlias(concepto);

                                // This later call replaces the false set above, so each recipient
                                // added here ends with fromAgenda true.
                                item.setFromAgenda(true);

                                // Appends to the list passed to the constructor; existing entries
                                // are kept, so the list holds the input recipients followed by the
                                // returned ones.
                                recipients.add(item);
                            }
                        }
                    }
                }

            }
        }
    }
}
