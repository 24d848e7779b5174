package com.rensatec.netcashar.modules.messages.operations;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.Destination;
import com.rensatec.netcashar.model.RetrieveMessageDestinationsOperationResult;
import com.rensatec.netcashar.model.UserConfiguration;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import app.crypto.HttpClient;
import app.crypto.HttpClient.RequestBody;
import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtiene la lista de destinatarios de un mensaje de correo
 */
public class RetrieveMessageDestinationsOperation extends MessageOperation {

    private String referenceCode;

    private ArrayList<Destination> destinations;

    private HashMap<String, String> destinationImages;

    public RetrieveMessageDestinationsOperation(AppComponents toolbox, String referenceCode) {
        super(toolbox, "RetrieveMessageDestinationsOperation");

        this.referenceCode = referenceCode;
        destinations = new ArrayList<Destination>();
        destinationImages = new HashMap<String, String>();
    }

    private void usePostMethod() {
        method = HttpClient.POST_METHOD;
    }

    /**
     * Returns the live list. Entries are appended and never cleared, so each processed response
     * adds to the same list.
     */
    public ArrayList<Destination> getDestinations() {
        return destinations;
    }

    /**
     * The map is keyed by user id. A repeated id keeps only the last image, and a null id is
     * allowed as a key.
     */
    public HashMap<String, String> getDestinationImages() {
        return destinationImages;
    }

    protected void buildRequest() {
        Integer channel = null;
        Integer branch = null;
        Integer product = null;
        Integer productSubcode = null;
        Integer productBranchCode= null;

        if (toolbox != null) {
            final UserConfiguration config = toolbox.getSession().getUserConfiguration();
            if (config != null) {
                channel = config.getChannelCode();
                branch = config.getBankCode();
                product = config.getProductCode();
                productSubcode = config.getSubproductCode();
                productBranchCode = config.getBankCodeProd();
            }
        }

        // Any configuration value not available is sent as the text "null": a missing product code
        // gives "&producto=null".
        String urlParams = "canal=" + channel +
                "&bancoInterno=" + branch +
                "&referencia=" + HttpClient.encode(String.valueOf(referenceCode)) +
                "&bancoProducto=" + productBranchCode +
                "&producto=" + product +
                "&codSubproducto=" + productSubcode;

        try {
            request = new RequestBody(urlParams.getBytes("UTF-8"),
                    "application/x-www-form-urlencoded; charset=utf-8");
        } catch (UnsupportedEncodingException e) {
            Tools.logError("RetrieveMessageDestinationsOperation", e);
        }
    }

    protected void setupUrl() {
        url = setupBaseUrl(49);
        Tools.logWarning("RetrieveMessageDestinationsOperation", "Target URL: " + url);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            // optJSONObject returns null when "listadocorreosegurousuario" is missing, so the
            // result code is still processed.
            JSONObject jsonDestinos = rootObject.optJSONObject("listadocorreosegurousuario");
            // processResult runs before the list is read, so the result code is evaluated even
            // when the user list is absent or empty.
            processResult(jsonDestinos);

            if (jsonDestinos != null) {
                JSONArray destinosArray = NetCashJSONParser.optJSONArray(jsonDestinos,
                        "listadoUsuarios");

                // With no array, both collections stay empty instead of failing.
                if (destinosArray != null) {
                    String id = null;
                    String name = null;
                    String reference = null;
                    String image = null;
                    for (int i = 0; i < destinosArray.length(); i++)
                    {
                        // getJSONObject throws for an element that is not an object, which stops
                        // reading the remaining entries.
                        JSONObject destinoObject = destinosArray.getJSONObject(i);
                        if (destinoObject != null) {
                            id = JsonResponseBase.optString(destinoObject, "id_usuario");
                            name = JsonResponseBase.optString(destinoObject, "name");
                            reference = JsonResponseBase.optString(destinoObject, "referencia");
                            image = JsonResponseBase.optString(destinoObject, "urlImagen");

                            // Destinations keep every entry in server order, including duplicates.
                            // The map keeps one image per id.
                            destinations.add(new Destination(id, name, reference, image));
                            destinationImages.put(id, image);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void resultCodeFromJSON(JSONObject result) {
        super.resultCodeFromJSON(result);

        if (result != null && this.result != null) {
            if (this.result.getErrorCode().equalsIgnoreCase("1") || this.result.getErrorCode().equalsIgnoreCase("2")) {

                hasError = true;

                errorMessage =
                        new RetrieveMessageDestinationsOperationResult(toolbox, this.result.getReturnCode(), this.result.getDescription())
                                .getErrorMessage();
            }

        }
        else
            hasError = true;
    }

    @Override
    public void setup() {
        super.setup();

        this.notificationToPost = "RetrieveMessageDestinationsOperation";

        usePostMethod();
        setupUrl();
        // The body is built during setup from the session at that moment, after the method and URL
        // are set.
        buildRequest();
    }

}
