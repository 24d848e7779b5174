/*
 * Loads a page of confirming clients for one tax identifier. setup picks a POST to the URL from
 * setupBaseUrl and builds a filtroClientesInDTO JSON body. processResponse appends each entry of
 * the reply's clientes array as a ConfirmingClient. The caller drives paging: it passes its list
 * and the last page number back into the second constructor, so the next page is appended to that
 * same list.
 */
package com.rensatec.netcashar.modules.operations.confirming.anticipation;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.ConfirmingClient;
import app.xml.JsonResponseBase;
import app.crypto.JsonRequest;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveProviderClientsListOperation extends AnticipationOperation {

    private int totalItems = 0;
    private int pageCount = 0;
    /**
     * Zero marks the first request; any positive value is sent as numPagina.
     */
    private int pageNumber = 0;

    private String nif = "";
    /**
     * Either a fresh list or the caller's own list, which parsed clients are added to in place.
     */
    private ArrayList<ConfirmingClient> clients;

    public int getTotalItems() {
        return totalItems;
    }

    public ArrayList<ConfirmingClient> getClients() {
        return clients;
    }

    public int getPageCount() {
        return pageCount;
    }

    public RetrieveProviderClientsListOperation(AppComponents components, String nif) {
        super(components, "RetrieveProviderClientsListOperation");
        this.nif = nif;
        this.clients = new ArrayList<ConfirmingClient>();
    }

    /**
     * The caller's list is kept rather than copied, so new clients land in it. pageNumber is
     * advanced by one: passing 1 requests page 2, and passing 0 requests page 1.
     */
    public RetrieveProviderClientsListOperation(AppComponents components, String nif, ArrayList<ConfirmingClient> clients, int pageNumber) {
        super(components, "RetrieveProviderClientsListOperation");
        this.nif = nif;
        this.clients = clients;
        this.pageNumber = pageNumber + 1;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if ( rootObject != null ) {
            // getJSONObject and getJSONArray throw JSONException when a key is missing, so a reply
            // without filtroClientesOutDTO or clientes makes processResponse throw.
            JSONObject result = rootObject.getJSONObject("filtroClientesOutDTO");
            if (result != null) {
                // The result object goes to processResult before the clients are read.
                processResult(result);

                JSONArray array = result.getJSONArray("clientes");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // An entry that is not a JSON object makes getJSONObject throw
                        // JSONException.
                        JSONObject factura = array.getJSONObject(i);

                        if (factura != null) {
                            Integer banco = JsonResponseBase.optInteger(factura, "banco");
                            Integer oficina = JsonResponseBase.optInteger(factura, "oficina");
                            Integer contrapartida = JsonResponseBase.optInteger(factura, "contrapartida");
                            Double folio = JsonResponseBase.optDouble(factura, "folio");
                            String nombre = JsonResponseBase.optString(factura, "nombre");
                            String tipoIban = JsonResponseBase.optString(factura, "tipoIban");
                            String cuentaAbono = JsonResponseBase.optString(factura, "cuentaAbono");
                            String divisa = JsonResponseBase.optString(factura, "divisa");
                            BigDecimal importeFctVivas = JsonResponseBase.optBigDecimal(factura, "importeFctVivas");
                            Integer producto = JsonResponseBase.optInteger(factura, "producto");

                            clients.add(new ConfirmingClient(banco, oficina, contrapartida, folio, nombre,
                                    tipoIban, cuentaAbono, divisa, importeFctVivas, producto));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setup() {
        // The parent setup runs first, then method, URL and body, in that order; buildRequest uses
        // the nif and pageNumber stored by the constructor.
        super.setup();

        this.notificationToPost = "RetrieveProviderClientsListOperation";
        setPostMethod();
        setTargetUrl();
        buildRequest();
    }

    private void setPostMethod() {
        this.method = HttpClient.POST_METHOD;
    }

    private void setTargetUrl() {
        this.url = setupBaseUrl(40);
        Tools.logWarning("RetrieveProviderClientsListOperation", "Target URL: " + url);
    }

    private void buildRequest() {
        try {
            final JSONObject root = new JSONObject();
            final JSONObject filtro = new JSONObject();


            // Body shape is {filtroClientesInDTO: {nif, orden, numPagina}}, where orden is always
            // F and numPagina is optional.
            root.put("filtroClientesInDTO", filtro);
            JsonResponseBase.putString(filtro, "nif", nif);
            JsonResponseBase.putString(filtro, "orden", "F");

            // Only follow-up requests carry a page number
            if (pageNumber > 0) {
                JsonResponseBase.putInteger(filtro, "numPagina", pageNumber);
            }

            String data = JsonRequest.JsonBody.toCrlfString(root);
            this.request = new JsonRequest.JsonBody(data);

        } catch (JSONException e) {
            // On a JSONException the error is only logged and this method does not assign
            // this.request.
            Tools.logError("RetrieveProviderClientsListOperation", e);
        }
    }
}
