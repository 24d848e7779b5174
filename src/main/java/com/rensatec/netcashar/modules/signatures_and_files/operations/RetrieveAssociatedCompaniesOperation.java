/*
 * Fetches the companies associated with a reference by POSTing a JSON request and turning the
 * reply's company array into AssociatedCompany objects. The constructor only stores channel, bank
 * and reference, which buildRequest reads later during setup. setup runs after the base setup and
 * assigns the HTTP method, the target URL and the request body, all kept in inherited fields.
 * After the base class has parsed the reply into rootObject, processResponse walks
 * infoFileCompaniesResponse.infoCompanies and fills the list that getCompanies returns.
 */
package com.rensatec.netcashar.modules.signatures_and_files.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.AssociatedCompany;

import java.util.ArrayList;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveAssociatedCompaniesOperation extends BaseSignOperation {

    private String reference;

    private String channel;

    private String bank;

    private ArrayList<AssociatedCompany> companies;

    /**
     * Reads the four string fields of one infoCompanies element through JsonResponseBase.optString
     * and always returns a new AssociatedCompany.
     */
    private static AssociatedCompany parseCompany(JSONObject json) {
        String dni = JsonResponseBase.optString(json, "dniNif");
        String name = JsonResponseBase.optString(json, "sNombre");
        String code = JsonResponseBase.optString(json, "sCodigoCliente");
        String codeClientR = JsonResponseBase.optString(json, "sCodigoClienteR");
        return new AssociatedCompany(dni, name, code, codeClientR);
    }

    private void setRequestMethod() {
        this.method = HttpClient.POST_METHOD;
    }

    /**
     * Produces {"infoFileCompaniesRequest": {sCanal, sBanco, sReferencia}} serialised with CRLF
     * line endings; on a JSONException the error is only logged and request keeps whatever value
     * it held before.
     */
    private void buildRequest() {
        try {
            JSONObject rootObject = new JSONObject();
            JSONObject infoFileRequest = new JSONObject();
            rootObject.put("infoFileCompaniesRequest", infoFileRequest);
            JsonResponseBase.putString(infoFileRequest, "sCanal", channel);
            JsonResponseBase.putString(infoFileRequest, "sBanco", bank);
            JsonResponseBase.putString(infoFileRequest, "sReferencia", reference);
            String jsonString = JsonBody.toCrlfString(rootObject);
            this.request = new JsonBody(jsonString);
        } catch (JSONException e) {
            Tools.logError("RetrieveAssociatedCompaniesOperation", e);
        }
    }

    private void buildUrl() {
        this.url = setupBaseUrl(12);
        Tools.logWarning("RetrieveAssociatedCompaniesOperation", "Target URL: " + this.url);
    }

    public RetrieveAssociatedCompaniesOperation(AppComponents components,
                                                String reference,
                                                String channel,
                                                String bank) {
        super(components, "RetrieveAssociatedCompaniesOperation");
        this.reference = reference;
        this.channel = channel;
        this.bank = bank;
    }

    /**
     * Returns null until processResponse has seen an infoCompanies array inside
     * infoFileCompaniesResponse.
     */
    public ArrayList<AssociatedCompany> getCompanies() {
        return companies;
    }

    @Override
    protected void processResponse()
            throws JSONException {
        super.processResponse();
        // When base parsing left rootObject null, or either nested key is absent, companies is not
        // touched.
        if (rootObject != null) {
            processResult(rootObject);
            JSONObject output = rootObject.optJSONObject("infoFileCompaniesResponse");
            if (output != null) {
                JSONArray jsonArray = NetCashJSONParser.optJSONArray(output, "infoCompanies");
                if (jsonArray != null) {
                    // A new list is made for each response, so an empty array yields an empty list
                    // rather than null.
                    companies = new ArrayList<AssociatedCompany>();
                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject element = jsonArray.optJSONObject(i);
                        AssociatedCompany company = parseCompany(element);
                        if (company != null) {
                            companies.add(company);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setup() {
        // The base setup runs before this class assigns notificationToPost, method, url and
        // request, so these assignments are the ones left in place.
        super.setup();
        this.notificationToPost = "RetrieveAssociatedCompaniesOperation";
        setRequestMethod();
        buildUrl();
        buildRequest();
    }
}
