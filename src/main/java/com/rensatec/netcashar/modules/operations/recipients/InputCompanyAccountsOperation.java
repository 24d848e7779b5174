/*
 * Retrieves the company accounts for the session's client with a POST request and collects them as
 * EmpresaAccountInput entries, which callers read through getCompanyAccounts. setup sets the
 * notification name, the method, the URL and the body, in that order, after the base setup. Both
 * the URL and the root key read from the response depend on the CurrentOperation flags. Those
 * flags are checked in configureUrl and checked again in processResponse, so they must not change
 * between setup and the response. The enabled flag is only stored and exposed.
 */
package com.rensatec.netcashar.modules.operations.recipients;

import app.crypto.HttpClient;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.CurrentOperation;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.modules.operations.discount.DiscountOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

public class InputCompanyAccountsOperation extends DiscountOperation {
    private ArrayList<EmpresaAccountInput> companyAccounts;
    /**
     * Read only through isEnabled; nothing in this class acts on it.
     */
    private final boolean enabled;

    public InputCompanyAccountsOperation(AppComponents toolbox, boolean enabled) {
        super(toolbox, "RetrieveInputEmpresaAccountsOperation");
        this.enabled = enabled;
        companyAccounts = new ArrayList<EmpresaAccountInput>();
    }

    private void setMethodPost() {
        method = HttpClient.POST_METHOD;
    }

    private void buildRequest() {
        try {
            JSONObject jsonRequest = new JSONObject();
            JSONObject innerPiece = new JSONObject();
            String identification = NetCashApplication.getSession().getUserConfiguration().getIdentification();
            String cClient = NetCashApplication.getSession().getUserConfiguration().getCompanyId();

            jsonRequest.put("solicitudConsultaEmpresasDto", innerPiece);
            // The "cClien" value is the company id followed directly by the identification, with
            // no separator; for example "12" and "345" give "12345".
            JsonResponseBase.putString(innerPiece, "cClien", cClient + identification);

            String body = JsonBody.toCrlfString(jsonRequest);
            request = new JsonBody(body);

        } catch (JSONException e) {
            // If any put fails, the error is logged and request is not assigned here, so it keeps
            // whatever value it held before.
            Tools.logError("RetrieveInputEmpresaAccountsOperation", e);
        }
    }

    private void configureUrl() {
        // The checks run in order and the first true flag wins: Debin, then multiple deposit, then
        // discounts, and otherwise the default endpoint.
        if (CurrentOperation.isDebin()) {
            url = setupBaseUrl(89);
        } else if (CurrentOperation.isDepositoMultiple()) {
            url = setupBaseUrl(114);
        } else if (CurrentOperation.isDescuentos()) {
            url = setupBaseUrl(90);
        } else {
            url = setupBaseUrl(78);
        }

        Tools.logWarning("RetrieveInputEmpresaAccountsOperation", "Target URL: " + url);
    }

    public ArrayList<EmpresaAccountInput> getCompanyAccounts() {
        return companyAccounts;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            String accountsRootTagString = "";
            // Matches configureUrl's priority: only the discounts case, with both earlier flags
            // false, reads "respuestaConsultaEmpresasDto". Every other combination, including the
            // default URL, reads "respuestaConsultaCuentasDto".
            if(!CurrentOperation.isDebin() && !CurrentOperation.isDepositoMultiple() && CurrentOperation.isDescuentos()) {
                accountsRootTagString = "respuestaConsultaEmpresasDto";
            }
            else {
                accountsRootTagString = "respuestaConsultaCuentasDto";
            }
            // getJSONObject throws JSONException when the key is absent, so a response without the
            // expected root leaves processResponse with an exception instead of producing an empty
            // list.
            JSONObject accountsRootTag = rootObject.getJSONObject(accountsRootTagString);
            if (accountsRootTag != null) {
                processResult(accountsRootTag);

                JSONArray accountsListTag = NetCashJSONParser.optJSONArray(accountsRootTag, "listaEmpresas");
                if (accountsListTag != null) {
                    JSONObject accountTag = null;
                    for (int i = 0; i < accountsListTag.length(); i++) {
                        // getJSONObject throws on an entry that is not an object, which ends the
                        // loop; accounts added before that entry stay in the list.
                        accountTag = accountsListTag.getJSONObject(i);
                        if (accountTag != null) {
                            String nombreCuenta = JsonResponseBase.optString(accountTag, "razonSocial");
                            String nroDocumento = JsonResponseBase.optString(accountTag, "nroDocumento");
                            String nroCliente = JsonResponseBase.optString(accountTag, "nroClienteAltamira");
                            String tipoDocumento = JsonResponseBase.optString(accountTag, "tipoDocumento");

                            // The values are passed in the order account name ("razonSocial"),
                            // document number, client number and document type.
                            EmpresaAccountInput empresaAccountItem = new EmpresaAccountInput(nombreCuenta, nroDocumento, nroCliente, tipoDocumento);
                            companyAccounts.add(empresaAccountItem);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = "RetrieveInputEmpresaAccountsOperation";
        setMethodPost();
        configureUrl();
        buildRequest();
    }
}
