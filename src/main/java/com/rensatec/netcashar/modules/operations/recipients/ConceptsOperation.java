/*
 * Loads a list of concepts with a GET request and reports them through a RecipientsLoadListener.
 * setup runs the base setup, then chooses GET and the URL. processResponse lets the base class
 * parse the body, passes the root to processResult, and turns each object in the "motivos" array
 * into a RecipientItem. The callback gets the accumulated list once per processed response.
 */
package com.rensatec.netcashar.modules.operations.recipients;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.xml.JsonResponseBase;

public class ConceptsOperation extends NetcashRecipientOperation {
    /**
     * Created once and never cleared here, so a second response on the same instance appends to
     * the items of the first.
     */
    private ArrayList<RecipientItem> concepts = new ArrayList<RecipientItem>();
    private RecipientsLoadListener callback;

    public ConceptsOperation(AppComponents toolbox, RecipientsLoadListener callback) {
        super(toolbox, "RetrieveConceptsOperation");
        this.callback = callback;
    }

    private void setMethodGet() {
        method = HttpClient.GET_METHOD;
    }

    private void configureUrl() {
        url = setupBaseUrl(122);

        Tools.logWarning("RetrieveConceptsOperation", "Target URL: " + url);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            processResult(rootObject);

            JSONArray arrayTag = NetCashJSONParser.optJSONArray(rootObject, "motivos");
            if (arrayTag != null) {
                JSONObject accountTag = null;
                for (int i = 0; i < arrayTag.length(); i++) {
                    // optJSONObject yields null for entries that are not objects, and those
                    // entries are skipped without error.
                    accountTag = arrayTag.optJSONObject(i);
                    if (accountTag != null) {
                        String operacion = JsonResponseBase.optString(accountTag, "operacion");
                        String concepto = JsonResponseBase.optString(accountTag, "concepto");
                        String descripcion = JsonResponseBase.optString(accountTag, "descripcion");
                        String indDDJJ = JsonResponseBase.optString(accountTag, "indDDJJ");

                        RecipientItem item = new RecipientItem();
                        item.setOperation(operacion);
                        item.setConcept(concepto);
                        item.setDescription(descripcion);
                        item.setIndDDJJ(indDDJJ);

                        // Each item carries the four string fields "operacion", "concepto",
                        // "descripcion" and "indDDJJ" exactly as read, with no trimming or
                        // validation.
                        concepts.add(item);
                    }
                }
            }

        }

        // Called even when rootObject is null or has no "motivos" array; in that case the callback
        // gets whatever the list already holds, which is empty on first use.
        callback.onRecipientsLoaded(concepts);
    }

    @Override
    public void setup() {
        super.setup();

        setMethodGet();
        configureUrl();
    }
}
