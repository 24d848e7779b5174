/*
 * Submits an acceptance record over POST for a service code, together with platform and version
 * strings, and reports the server's answer through RecipientSaveListener. The body nests the three
 * values under RequestTerminosCondicionesDTO, unlike the flat body of the find operation. The
 * response is handled as in DebinTermsConditionsFindOperation: processResult on the root, then
 * codServicio and terminosAceptados read with opt accessors, so absent keys give an empty string
 * and false. setup() must run before the request is sent, because it assigns the method, the URL
 * and the body.
 */
package com.rensatec.netcashar.modules.operations.debin;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;
import com.rensatec.netcashar.modules.operations.recipients.RecipientSaveListener;

import app.crypto.JsonRequest.JsonBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DebinTermsConditionsSaveOperation extends NetcashRecipientOperation {
    private RecipientSaveListener listener;
    private String serviceCode = "";
    private String platform = "";
    private String version= "";


    /**
     * The fields default to empty strings, but the constructor overwrites them with the arguments
     * as given, so a null argument reaches buildRequest unchanged.
     */
    public DebinTermsConditionsSaveOperation(AppComponents components, String service,String plat,String ver, RecipientSaveListener listener) {
        super(components, "DebinTermsConditionsSaveOperation");
        this.serviceCode = service;
        this.platform = plat;
        this.version = ver;
        this.listener = listener;
    }

    private void configurePost() {
        this.method = HttpClient.POST_METHOD;
    }

    private void configureUrl() {
        this.url = setupBaseUrl(107);
        Tools.logWarning("DebinTermsConditionsSaveOperation", "Target URL: " + this.url);
    }

    protected void buildRequest() {

        try {
            JSONObject jsonRoot = new JSONObject();
            JSONObject requestTerminosCondicionesDTO = new JSONObject();

            // requestTerminosCondicionesDTO is attached before it is filled. The later puts still
            // appear in the output because the root holds that same object.
            jsonRoot.put("RequestTerminosCondicionesDTO", requestTerminosCondicionesDTO);

            // Resulting body, for example:
            // {"RequestTerminosCondicionesDTO":{"codigoServicio":"S1","platforma":"android","version":"2"}}.
            // Any value put as null removes its key, because org.json drops null puts.
            requestTerminosCondicionesDTO.put("codigoServicio", this.serviceCode);
            requestTerminosCondicionesDTO.put("platforma", this.platform);
            requestTerminosCondicionesDTO.put("version", this.version);


            String requestPostValue = JsonBody.toCrlfString(jsonRoot);
            this.request = new JsonBody(requestPostValue);
        }
        catch (JSONException ex) {
            Tools.logError("DebinTermsConditionsSaveOperation", ex);
        }
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if(null != rootObject) {
            processResult(rootObject);

            // Extracts the fields...
            boolean terminosAceptados = rootObject.optBoolean("terminosAceptados");
            String codServicio = rootObject.optString("codServicio");
            String descripcion = rootObject.optString("descripcion");
            String status = rootObject.optString("status");
            String version = rootObject.optString("version");

            listener.onRecipientSaved(codServicio,terminosAceptados );
        }
    }

    @Override
    public void setup() {
        super.setup();

        configurePost();
        configureUrl();
        buildRequest();
    }
}
