/*
 * Retrieves the order components that can be signed for a reference and bank by POSTing a JSON
 * request, and maps the infoComponents array of the reply to InfoComponent objects. Only reference
 * and bank come from the caller; the other request keys carry fixed values. setup assigns method,
 * URL and body after the base setup. processResponse runs once the base class has parsed
 * rootObject and fills the list that getComponents returns.
 */
package com.rensatec.netcashar.modules.signatures_and_files.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.InfoComponent;

import java.util.ArrayList;
import java.util.Date;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveSignableComponentsOperation extends BaseSignOperation {

    private String reference;

    private String bank;

    private ArrayList<InfoComponent> components;

    /**
     * Builds one InfoComponent per element and never returns null. The cut time HmsCorte is parsed
     * with the single millisecond pattern only, and disclaimerDinamicos uses the optBoolean
     * overload without a default.
     */
    private static InfoComponent parseComponent(JSONObject json) {
        String codigoOrden = JsonResponseBase.optString(json, "sCodTipoOrden");
        String description = JsonResponseBase.optString(json, "sDesOrden");
        String cutType = JsonResponseBase.optString(json, "sTipoCorte");
        String format = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        Date cutDate = NetCashJSONParser.optDate(json, format, "HmsCorte");
        String codeService = JsonResponseBase.optString(json, "codigoServicio");
        String warningMessage = JsonResponseBase.optString(json, "mensajeAviso");
        String warningCode = JsonResponseBase.optString(json, "codigoMensajeAviso");
        String chargePayment = JsonResponseBase.optString(json, "cobroOPago");
        Boolean dynamicDisclaimers = JsonResponseBase.optBoolean(json, "disclaimerDinamicos");
        return new InfoComponent(codigoOrden, description, cutType, cutDate, codeService, warningMessage, warningCode, chargePayment, dynamicDisclaimers);
    }

    private void setRequestMethod() {
        this.method = HttpClient.POST_METHOD;
    }

    /**
     * Produces {"infoReferenceRequest": {...}} with sCanal, sCodOrigen, sPais and
     * sTieneReferenciaRelacionada fixed, and serialises it with CRLF line endings; a JSONException
     * is only logged and leaves request as it was.
     */
    private void buildRequest() {
        try {
            JSONObject rootObject = new JSONObject();
            JSONObject infoReferenceRequest = new JSONObject();
            String ref = this.reference;
            rootObject.put("infoReferenceRequest", infoReferenceRequest);
            JsonResponseBase.putString(infoReferenceRequest, "sCanal", "0026");
            JsonResponseBase.putString(infoReferenceRequest, "sBancoInterno", this.bank);
            JsonResponseBase.putString(infoReferenceRequest, "sReferencia", ref);
            JsonResponseBase.putString(infoReferenceRequest, "sCodOrigen", "KYFB");
            JsonResponseBase.putString(infoReferenceRequest, "sPais", "ES");
            JsonResponseBase.putString(infoReferenceRequest, "sTieneReferenciaRelacionada", "N");
            String requestBody = JsonBody.toCrlfString(rootObject);
            this.request = new JsonBody(requestBody);
        } catch (JSONException e) {
            Tools.logError("RetrieveSignableComponentsOperation", e);
        }
    }

    private void buildUrl() {
        this.url = setupBaseUrl(11);
        Tools.logWarning("RetrieveSignableComponentsOperation", "Target URL: " + this.url);
    }

    /**
     * Only stores its arguments; nothing is built until setup runs.
     */
    public RetrieveSignableComponentsOperation(AppComponents components, String reference, String bank) {
        super(components, "RetrieveSignableComponentsOperation");
        this.reference = reference;
        this.bank = bank;
    }

    /**
     * Null until a response containing infoComponents has been processed.
     */
    public ArrayList<InfoComponent> getComponents() {
        return this.components;
    }

    @Override
    protected void processResponse()
            throws JSONException {
        super.processResponse();
        if (this.rootObject != null) {
            // processResult runs on the parsed root before the component array is read.
            processResult(this.rootObject);
            JSONArray infoComponents = NetCashJSONParser.optJSONArray(this.rootObject, "infoComponents");
            if (infoComponents != null) {
                // A new list replaces any earlier one, so an empty infoComponents array gives an
                // empty list rather than null.
                this.components = new ArrayList();
                int count = infoComponents.length();
                for (int i = 0; i < count; i++) {
                    JSONObject element = infoComponents.optJSONObject(i);
                    InfoComponent component = parseComponent(element);
                    if (component != null) {
                        this.components.add(component);
                    }
                }
            }
        }
    }

    @Override
    public void setup() {
        // The base setup runs first; the method, URL and body builders then overwrite the
        // inherited fields with this operation's values.
        super.setup();
        this.notificationToPost = "RetrieveSignableComponentsOperation";
        setRequestMethod();
        buildUrl();
        buildRequest();
    }

}
