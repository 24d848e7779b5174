/*
 * Refreshes the balances and aliases of a caller-supplied list of bank accounts with a POST
 * request. buildRequest sends the IBAN of each non-null account under "cuentas" together with
 * service code "8806". processResponse matches each returned account back to the list by account
 * number and updates the existing BankAccount objects in place instead of creating new ones.
 * Subclasses reuse the method and URL from setup and override buildRequest and processResponse.
 * The second constructor lets them choose the notification name and leaves accounts unset.
 */
package com.rensatec.netcashar.modules.operations.recipients;

import android.text.TextUtils;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.BankAccount;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

public class PayerBalanceOperation extends NetcashRecipientOperation {

    /**
     * Holds the caller's own list reference, so balances and aliases written here are visible to
     * anyone holding that list.
     */
    private ArrayList<BankAccount> accounts;

    public PayerBalanceOperation(AppComponents toolbox, ArrayList<BankAccount> accounts) {
        super(toolbox, "RetrieveBalanceOfPayerAccountsOperation");
        this.accounts = accounts;
    }

    public PayerBalanceOperation(AppComponents toolbox, String notificationToPost) {
        super(toolbox, notificationToPost);
    }

    /**
     * Both sides are trimmed and compared ignoring case, so " es12ab " matches "ES12AB". Null
     * entries are skipped, the first match wins, and null is returned when nothing matches.
     */
    private BankAccount findAccountByIban(String iban) {
        BankAccount result = null;
        for (BankAccount item : accounts) {
            if (item != null && item.getIban().trim().equalsIgnoreCase(iban.trim())) {
                result = item;
                break;
            }
        }
        return result;
    }

    private void setMethodPost() {
        method = HttpClient.POST_METHOD;
    }

    private void configureUrl() {
        url = setupBaseUrl(19);

        Tools.logWarning("RetrieveBalanceOfPayerAccountsOperation", "Target URL: " + url);
    }

    public ArrayList<BankAccount> getAccounts() {
        return accounts;
    }

    protected void buildRequest() {
        try {
            JSONObject jsonRequest = new JSONObject();
            JSONObject innerPiece = new JSONObject();
            jsonRequest.put("CuentasConsolidadasRequest", innerPiece);

            JSONArray accountsArray = new JSONArray();

            // Null accounts are left out, so the array can be shorter than the list.
            for (BankAccount item : accounts) {
                if (item != null) {
                    accountsArray.put(item.getIban());
                }
            }

            innerPiece.put("cuentas", accountsArray);

            // The service code is sent as a string field inside "CuentasConsolidadasRequest".
            JsonResponseBase.putString(innerPiece, "codServicio", "8806");
            String body = JsonBody.toCrlfString(jsonRequest);
            request = new JsonBody(body);

        } catch (JSONException e) {
            Tools.logError("RetrieveBalanceOfPayerAccountsOperation", e);
        }
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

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

                            // Only entries whose "datosSaldos" is true are applied; an absent or
                            // false flag leaves the matching account unchanged.
                            Boolean withBalances = JsonResponseBase.optBoolean(accountTag, "datosSaldos");
                            if (withBalances != null && withBalances.booleanValue()) {
                                String alias = JsonResponseBase.optString(accountTag, "aliasAsunto");
                                String accountCode = JsonResponseBase.optString(accountTag, "numeroAsunto");
                                BigDecimal balance = JsonResponseBase.optBigDecimal(accountTag, "saldoValor");
                                String sign = JsonResponseBase.optString(accountTag, "signoSaldoValor");
                                // The sign test ignores case and needs the whole value to be "-";
                                // for example saldoValor 20.5 with sign "-" gives -20.5.
                                if (!TextUtils.isEmpty(sign) && sign.equalsIgnoreCase("-")) {
                                    balance = balance.negate();
                                }

                                // Returned accounts with no match in the list are ignored; the
                                // list is never extended.
                                BankAccount current = findAccountByIban(accountCode);
                                if (current != null) {
                                    current.setAvailableBalance(balance);

                                    // An empty alias does not overwrite the alias the account
                                    // already has.
                                    if (!TextUtils.isEmpty(alias))
                                        current.setAlias(alias);
                                }
                            }

                        }
                    }
                }
            }

        }
    }

    @Override
    public void setup() {
        super.setup();

        // The method and URL are set before buildRequest, which subclasses override to change only
        // the body.
        setMethodPost();
        configureUrl();
        buildRequest();
    }
}
