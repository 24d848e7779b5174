/*
 * Looks up the accounts that belong to a company or client and turns them into transfer
 * recipients. CurrentOperation picks the mode both at setup and at response time. Discounts mode
 * uses the Altamira client DTOs and endpoint 91. Otherwise the deposit-account DTOs are used, with
 * endpoint 115 for multiple deposits or 79 for single ones. processResponse first records the
 * status through processResult, then appends one TransferRecipient per listaCuentas entry.
 * getRecipients returns that list, and getOperationResult returns the status.
 */
package com.rensatec.netcashar.modules.operations.selection.requests;

import app.crypto.HttpClient;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.CurrentOperation;
import com.rensatec.netcashar.model.DescuentosOperationResult;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmpresasByCuitOperation extends NetcashRecipientOperation {

    private DescuentosOperationResult result;
    private EmpresaAccountInput input;
    /**
     * Created empty in the constructor and never reassigned, so getRecipients never returns null,
     * even when the response has no account list.
     */
    private ArrayList<TransferRecipient> recipients;

    public EmpresasByCuitOperation(AppComponents appComponents, EmpresaAccountInput input) {
        super(appComponents, "EmpresasByCuitOperation");
        this.input = input;
        this.recipients = new ArrayList<>();
    }

    private void setMethodPost(){
        super.method = HttpClient.POST_METHOD;
    }

    private void buildRequest(){

            try {
                JSONObject root = new JSONObject();
                JSONObject child = new JSONObject();
                String tipoDocumento = NetCashApplication.getSession().getUserConfiguration().getIdentification();
                String nroDocumento = NetCashApplication.getSession().getUserConfiguration().getCompanyId();

                // Discounts mode identifies the customer by the client number in input. The other
                // mode sends the document type and number instead. Both send the same session
                // client key, built as company id followed by identification.
                if(CurrentOperation.isDescuentos()) {
                    root.put("solicitudCuentasByClienteAltamiraDto",child);
                    JsonResponseBase.putString(child, "cClien", nroDocumento + tipoDocumento);
                    JsonResponseBase.putString(child, "nroClienteAltamira",this.input.getNroCliente());
                }
                else{
                    root.put("datosCuentaDepositoInDto",child);
                    JsonResponseBase.putString(child, "cClien", nroDocumento + tipoDocumento);
                    JsonResponseBase.putString(child, "tipoDocumento",this.input.getTipoDoc());
                    JsonResponseBase.putString(child, "nroDocumento",this.input.getNroDocumento());
                }

                String body = JsonBody.toCrlfString(root);

                super.request = new JsonBody(body);
            } catch (JSONException e) {
                Tools.logError("EmpresasByCuitOperation", e);
            }

    }

    private void setupUrl() {

        // Discounts mode is tested first, so it wins even if the multiple-deposit flag is also
        // set.
        if(CurrentOperation.isDescuentos()) {
            super.url = setupBaseUrl(91);
        }
        else if(CurrentOperation.isDepositoMultiple()){
            super.url = setupBaseUrl(115);
        }
        else
            super.url = setupBaseUrl(79);
        Tools.logWarning("EmpresasByCuitOperation", "Target URL: " + super.url);
    }

    public DescuentosOperationResult getOperationResult() {
        return result;
    }

    public ArrayList<TransferRecipient> getRecipients() {
        return this.recipients;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (super.rootObject != null) {

            // The reply key is chosen with the same isDescuentos test as the request, so the mode
            // must not change between setup and the response.
            JSONObject json = super.rootObject.getJSONObject(CurrentOperation.isDescuentos() ? "respuestaCuentasByClienteAltamiraDto" :"respuestaConsultaCuentasDepositoDto");
            if (json != null){
                // The status is recorded before the accounts are parsed, so result is set even
                // when the list is absent.
                processResult(json);
                JSONArray cuentasArray = NetCashJSONParser.optJSONArray(json, "listaCuentas");
                // A missing listaCuentas leaves the recipient list empty.
                if(cuentasArray != null) {
                    for(int i = 0; i < cuentasArray.length(); ++i) {
                        JSONObject jsonCuenta = cuentasArray.getJSONObject(i);
                        if (jsonCuenta != null) {
                            String cuenta = JsonResponseBase.optString(jsonCuenta, "cuenta");
                            String divisa = JsonResponseBase.optString(jsonCuenta, "divisa");
                            String signoSaldo = JsonResponseBase.optString(jsonCuenta, "signoSaldo");
                            BigDecimal saldo = JsonResponseBase.optBigDecimal(jsonCuenta, "saldo");
                            // The alias is the localized account label, a space, and the account
                            // number as masked by Tools.maskTail.
                            String alias = getString(R.string.account) + " "+Tools.maskTail(cuenta);
                            TransferRecipient recipient = new TransferRecipient();
                            recipient.setAlias(alias);
                            recipient.setIban(cuenta);
                            recipient.setCurrency(divisa);
                            recipient.setFromAgenda(true);
                            // The balance arrives unsigned, with its sign in a separate field. For
                            // example, signoSaldo "-" with saldo 250.00 gives -250.00, and any
                            // other sign value keeps the amount as received.
                            if("-".equals(signoSaldo))
                                saldo = saldo.negate();
                            recipient.setAmount(saldo);
                            // Entries are appended, never replaced, so each parsed response adds
                            // to the same list.
                            this.recipients.add(recipient);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void processResult(JSONObject json) {

        String codigo = JsonResponseBase.optString(json, "codError");
        String descripcion = JsonResponseBase.optString(json, "descripcion");
        this.result = new DescuentosOperationResult(toolbox,codigo,descripcion);
        // Only a failed result sets hasError. A successful one leaves the flag as it was.
        if(!result.isSuccess())
            hasError=true;
    }

    /**
     * Configuración de miembros de la clase
     */
    @Override
    public void setup() {

        super.setup();

        super.notificationToPost = "EmpresasByCuitOperation";

        setMethodPost();
        setupUrl();

        buildRequest();
    }
}
