/*
 * Retrieves the list of service codes and maps each code to its description in the session's
 * current language. setup sets the notification name, selects POST and resolves the URL; no
 * request body is built here.
 */
package com.rensatec.netcashar.modules.users_admin.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;

import java.util.HashMap;

import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveServiceCodesOperation extends UsersAdminOperation {

    /**
     * Filled by processResponse; later responses add entries to the same map or overwrite existing
     * ones.
     */
    private HashMap<String, String> serviceCodes = new HashMap<>();

    public RetrieveServiceCodesOperation(AppComponents toolbox) {
        super(toolbox, "RetrieveServiceCodesOperation");
    }

    private void setPostMethod() {
        method = HttpClient.POST_METHOD;
    }

    private void configureUrl() {
        url = setupBaseUrl(31);
        Tools.logWarning("RetrieveServiceCodesOperation", "Target URL: " + url);
    }

    public HashMap<String, String> getServiceCodes() {
        return serviceCodes;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {

            // getJSONArray throws JSONException when "services" is missing, which ends parsing
            // with the map holding whatever was filled so far.
            JSONArray codeArray = rootObject.getJSONArray("services");
            if (codeArray != null) {
                for (int i = 0; i < codeArray.length(); i++) {

                    JSONObject object = codeArray.getJSONObject(i);
                    if (object != null) {
                        String code = JsonResponseBase.optString(object, "code");
                        String description = null;

                        // getJSONObject also throws when an entry lacks "descriptions", which
                        // stops the loop at that entry.
                        JSONObject descObject = object.getJSONObject("descriptions");
                        if (descObject != null) {
                            // The current language string is used directly as the key into the
                            // descriptions object.
                            String lang = toolbox.getSession().getCurrentLanguage();
                            description = JsonResponseBase.optString(descObject, lang);
                        }

                        // A repeated code replaces the earlier description.
                        serviceCodes.put(code, description);
                    }
                }
            }
        }
    }

    @Override
    public void setup() {
        super.setup();

        notificationToPost = "RetrieveServiceCodesOperation";
        setPostMethod();
        configureUrl();
    }
}
