/*
 * Downloads the list of signable components as a language-specific JSON file with a GET request,
 * and maps each entry to an InfoComponent of code and description. setup sets the notification
 * name, the method and then the URL. processResponse reads the infoComponents array from the
 * parsed root after processResult.
 */
package com.rensatec.netcashar.modules.signatures_and_files.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.InfoComponent;

import java.util.ArrayList;

import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveStaticSignableComponentsOperation extends BaseSignOperation {

    private String languageCode;
    private ArrayList<InfoComponent> infoComponents;

    public RetrieveStaticSignableComponentsOperation(AppComponents modules, String languageCode) {
        super(modules, "RetrieveStaticSignableComponentsOperation");
        this.languageCode = languageCode;
    }

    /**
     * Builds a component from the code and description fields and always returns a new object.
     */
    private static InfoComponent parseInfoComponent(JSONObject jsonComponent) {
        String code = JsonResponseBase.optString(jsonComponent, "code");
        String description = JsonResponseBase.optString(jsonComponent, "description");
        return new InfoComponent(code, description);
    }

    private void setMethodGet() {
        method = HttpClient.GET_METHOD;
    }

    private void buildUrl() {
        String url = setupBaseUrl(70);
        this.url = url;

        // Localized resource: "<name>.json" becomes "<name>_<language>.json"
        if (languageCode != null) {
            if ((this.url != null) && this.url.endsWith(".json")) {
                // Example: a base URL ending in "components.json" with language "es" becomes
                // "components_es.json"; the five characters cut off are ".json". A URL with
                // another ending, or a null language, is used unchanged.
                this.url = this.url.substring(0, url.length() - 5) + "_" + languageCode + ".json";
            }
        }

        Tools.logWarning("RetrieveStaticSignableComponentsOperation", "Target URL: " + this.url);
    }

    /**
     * Null until a response containing infoComponents has been processed.
     */
    public ArrayList<InfoComponent> getInfoComponents() {
        return infoComponents;
    }

    @Override
    protected void processResponse() throws JSONException {

        super.processResponse();

        if (rootObject != null) {
            processResult(rootObject);

            JSONArray jsonComponents = NetCashJSONParser.optJSONArray(rootObject, "infoComponents");

            if (jsonComponents != null) {
                infoComponents = new ArrayList<>();

                for (int i = 0, len = jsonComponents.length(); i < len; ++i) {
                    JSONObject jsonComponent = jsonComponents.optJSONObject(i);
                    InfoComponent component = parseInfoComponent(jsonComponent);

                    if (component != null) {
                        infoComponents.add(component);
                    }
                }
            }
        }
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = "RetrieveStaticSignableComponentsOperation";
        setMethodGet();
        buildUrl();
    }
}
