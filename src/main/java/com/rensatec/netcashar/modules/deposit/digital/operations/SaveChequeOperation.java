/*
 * Registers one new cheque in the current deposit by sending a POST to endpoint index 117. setup
 * runs the base setup and then fixes the notification name, POST method, URL and body in that
 * order. The body nests every cheque field under solicitudRegistrarDepositoDto: the account, the
 * amount, both images with their checksums, the date, the CMC7 code with its read flag, and the
 * slip and sequence numbers. The reply is read from respuestaRegistrarDepositoDto into a
 * DepositResult that carries the returned nroBoleta. UpdateChequeOperation builds the same body
 * and differs in endpoint index and names.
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
 * Registers a new cheque in the current deposit
 */
public class SaveChequeOperation extends NetcashRecipientOperation {
    private DepositResult result;
    private Cheque cheque;

    /**
     * @param components      application components
     * @param currentDeposito cheque to register
     */
    public SaveChequeOperation(AppComponents components, Cheque currentDeposito) {
        super(components, "DepMultipleSaveChequeOperation");
        // The cheque is held so that buildRequest can read its fields during setup.
        this.cheque = currentDeposito;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setup() {
        super.setup();
        this.notificationToPost = "DepMultipleSaveChequeOperation";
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
            // The amount is sent as a string formatted to two decimal places, not as a JSON
            // number.
            JsonResponseBase.putString(requestObject, "importe", Tools.formatBigDecimal(cheque.getImporte(), 2));
            JsonResponseBase.putString(requestObject, "imgFrente", cheque.getImgFrente());
            JsonResponseBase.putString(requestObject, "imgDorso", cheque.getImgDorso());
            // Each image travels with its own checksum: the back image with checksumImgDorso and
            // the front image with checksumImgFrente.
            JsonResponseBase.putString(requestObject, "checksumImgDorso", cheque.getCheckSumDorso());
            JsonResponseBase.putString(requestObject, "checksumImgFrente", cheque.getCheckSumFrente());
            JsonResponseBase.putString(requestObject, "fechaCheque", cheque.getFecha());
            JsonResponseBase.putString(requestObject, "codigoCmc7", cheque.getCmc7());
            // cmc7Leido goes as a JSON boolean next to the CMC7 code string.
            JsonResponseBase.putBoolean(requestObject, "cmc7Leido", cheque.isCmc7Leido());
            // The slip number comes from the shared ChequesManager at setup time, not from the
            // cheque object.
            JsonResponseBase.putString(requestObject, "boleta", ChequesManager.getNroBoleta());
            JsonResponseBase.putInteger(requestObject, "secuencia", cheque.getSecuencia());

            String payload = JsonBody.toCrlfString(rootObject);
            this.request = new JsonBody(payload);
        } catch (JSONException e) {
            // On a JSONException the failure is only logged and no request is assigned here.
            Tools.logError("DepMultipleSaveChequeOperation", e);
        }
    }

    private void configureUrl() {
        url = setupBaseUrl(117);
        Tools.logWarning("DepMultipleSaveChequeOperation", "Target URL: " + this.url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        if (rootObject != null) {
            // When respuestaRegistrarDepositoDto is missing, getJSONObject throws JSONException
            // and processResult is not reached.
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
        // The returned nroBoleta is stored in the result, so callers can read the slip number
        // through getBoleta.
        result = new DepositResult(errCode, errDesc, cheque.getImporte(), cheque.getCuenta(), cheque.getFecha(), boleta);
    }

    public DepositResult getOperationResult() {
        return result;
    }
}
