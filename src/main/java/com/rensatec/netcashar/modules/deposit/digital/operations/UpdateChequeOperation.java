/*
 * Updates an existing cheque of the current deposit by sending a POST to endpoint index 118. The
 * body has the same layout as a save: account, amount at two decimals, front and back images with
 * their checksums, date, CMC7 code with its read flag, slip number and sequence, all nested under
 * solicitudRegistrarDepositoDto. setup must run before sending because it sets the notification
 * name, method, URL and body. The reply is read from respuestaRegistrarDepositoDto into a
 * DepositResult that also keeps any returned nroBoleta.
 */
package com.rensatec.netcashar.modules.deposit.digital.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.Cheque;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates a cheque of the current deposit
 */
public class UpdateChequeOperation extends NetcashRecipientOperation {
    private DepositResult result;
    private Cheque cheque;

    /**
     * @param components      application components
     * @param currentDeposito cheque to update
     */
    public UpdateChequeOperation(AppComponents components, Cheque currentDeposito) {
        super(components, "DepMultipleUpdateChequeOperation");
        // The cheque given here is the source of every field sent, including the sequence that
        // selects which entry is updated.
        this.cheque = currentDeposito;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setup() {
        super.setup();
        this.notificationToPost = "DepMultipleUpdateChequeOperation";
        setPostMethod();
        configureUrl();
        buildRequest();
    }

    private void setPostMethod() {
        this.method = HttpClient.POST_METHOD;
    }

    private void buildRequest() {
        try {
            JSONObject rootObject = new JSONObject();

            JSONObject requestObject = new JSONObject();
            rootObject.put("solicitudRegistrarDepositoDto", requestObject);

            JsonResponseBase.putString(requestObject, "cuenta", cheque.getCuenta());
            // The amount goes as a two-decimal string, matching the format SaveChequeOperation
            // uses.
            JsonResponseBase.putString(requestObject, "importe", Tools.formatBigDecimal(cheque.getImporte(), 2));
            JsonResponseBase.putString(requestObject, "imgFrente", cheque.getImgFrente());
            JsonResponseBase.putString(requestObject, "imgDorso", cheque.getImgDorso());
            JsonResponseBase.putString(requestObject, "checksumImgDorso", cheque.getCheckSumDorso());
            JsonResponseBase.putString(requestObject, "checksumImgFrente", cheque.getCheckSumFrente());
            JsonResponseBase.putString(requestObject, "fechaCheque", cheque.getFecha());
            JsonResponseBase.putString(requestObject, "codigoCmc7", cheque.getCmc7());
            // The read flag is sent as a JSON boolean, and the CMC7 string goes alongside it
            // unchanged.
            JsonResponseBase.putBoolean(requestObject, "cmc7Leido", cheque.isCmc7Leido());
            // The slip number is taken from ChequesManager when setup runs, so the update targets
            // the slip currently held there.
            JsonResponseBase.putString(requestObject, "boleta", ChequesManager.getNroBoleta());
            JsonResponseBase.putInteger(requestObject, "secuencia", cheque.getSecuencia());

            String payload = JsonBody.toCrlfString(rootObject);
            this.request = new JsonBody(payload);
        } catch (JSONException e) {
            // A JSONException is logged under this operation's tag and leaves the request field
            // unassigned by this method.
            Tools.logError("DepMultipleUpdateChequeOperation", e);
        }
    }

    private void configureUrl() {
        url = setupBaseUrl(118);
        Tools.logWarning("DepMultipleUpdateChequeOperation", "Target URL: " + this.url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        if (rootObject != null) {
            // A reply without respuestaRegistrarDepositoDto makes getJSONObject throw
            // JSONException, which leaves processResponse without setting a result.
            JSONObject parameters = this.rootObject.getJSONObject("respuestaRegistrarDepositoDto");
            if (parameters != null) {
                processResult(parameters);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processResult(JSONObject parameters) {
        String errCode = JsonResponseBase.optString(parameters, "codError");
        String errDesc = JsonResponseBase.optString(parameters, "descripcion");
        String boleta = JsonResponseBase.optString(parameters, "nroBoleta");
        // The code is lowercased inside DepositResult, so isKnownError matches it regardless of
        // case.
        result = new DepositResult(errCode, errDesc, cheque.getImporte(), cheque.getCuenta(), cheque.getFecha(), boleta);
    }

    public DepositResult getOperationResult() {
        // Returns null until a reply containing the nested response object has been processed.
        return result;
    }
}
