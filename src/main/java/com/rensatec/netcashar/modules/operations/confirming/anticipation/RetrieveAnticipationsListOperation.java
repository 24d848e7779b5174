/*
 * Fetches confirming advances for one tax identifier. setup picks a POST to the URL from
 * setupBaseUrl and builds a JSON body. processResponse turns each entry of the reply's facturas
 * array into a ConfirmingAdvance. The body always carries nif and estado B. An optional
 * SearchFilter adds dates, amounts, currency and one contract, and an optional advance adds a
 * single invoice position. Parsed advances are appended to a list created per instance.
 * hasMorePages reports the server's haymas flag, so the caller can decide whether to ask for more.
 */
package com.rensatec.netcashar.modules.operations.confirming.anticipation;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.BaseJsonOperation;
import com.rensatec.netcashar.model.ConfirmingAdvance;
import com.rensatec.netcashar.model.ConfirmingClient;
import com.rensatec.netcashar.model.Currency;
import com.rensatec.netcashar.modules.operations.confirming.anticipation2.ConfirmingAnticipationProcess;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.IoUtils;
import app.xml.JsonResponseBase;
import app.crypto.JsonRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveAnticipationsListOperation extends AnticipationOperation {

    private String nif = "";

    /**
     * Stays false unless a reply containing listadoAnticipoOutDTO sets it from haymas.
     */
    private boolean hasMore;
    /**
     * Optional; when null, buildRequest sends no date, amount, currency or contract criteria.
     */
    private ConfirmingAnticipationProcess.SearchFilter searchFilter;
    /**
     * Optional; when set, buildRequest adds a posicion entry that identifies this one invoice.
     */
    private ConfirmingAdvance advance;

    /**
     * Created empty by every constructor and only appended to by processResponse, so it collects
     * the invoices of every reply this instance parses.
     */
    private ArrayList<ConfirmingAdvance> advances;

    public ArrayList<ConfirmingAdvance> getAdvances() {
        return advances;
    }

    public boolean hasMorePages() {
        return hasMore;
    }

    /**
     * The four constructors cover each combination of the optional search filter and single
     * advance; whatever is not passed stays null.
     */
    public RetrieveAnticipationsListOperation(AppComponents components, String nif) {
        super(components, "RetrieveAnticipationsListOperation");
        this.nif = nif;
        this.advances = new ArrayList<ConfirmingAdvance>();
    }

    public RetrieveAnticipationsListOperation(AppComponents components, String nif, ConfirmingAnticipationProcess.SearchFilter searchFilter) {
        super(components, "RetrieveAnticipationsListOperation");
        this.nif = nif;
        this.searchFilter = searchFilter;
        this.advances = new ArrayList<ConfirmingAdvance>();
    }

    public RetrieveAnticipationsListOperation(AppComponents components, String nif,
                                              ConfirmingAdvance advance) {
        super(components, "RetrieveAnticipationsListOperation");
        this.nif = nif;
        this.advances = new ArrayList<ConfirmingAdvance>();
        this.advance = advance;
    }

    public RetrieveAnticipationsListOperation(AppComponents components, String nif,
                                              ConfirmingAnticipationProcess.SearchFilter searchFilter,
                                              ConfirmingAdvance advance) {
        super(components, "RetrieveAnticipationsListOperation");
        this.nif = nif;
        this.searchFilter = searchFilter;
        this.advances = new ArrayList<ConfirmingAdvance>();
        this.advance = advance;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            JSONObject result = rootObject.optJSONObject("listadoAnticipoOutDTO");
            if (result != null) {
                // The result object is handed to processResult before the invoice list is read.
                processResult(result);

                JSONArray facturas = result.optJSONArray("facturas");
                if (facturas != null) {
                    for (int i = 0; i < facturas.length(); i++) {
                        JSONObject factura = facturas.optJSONObject(i);

                        // Null array slots are skipped instead of producing an advance.
                        if (factura != null) {

                            Integer banco = JsonResponseBase.optInteger(factura, "banco");
                            Integer oficina = JsonResponseBase.optInteger(factura, "oficina");
                            Integer contrapartida = JsonResponseBase.optInteger(factura, "contrapartida");
                            Double folio = JsonResponseBase.optDouble(factura, "folio");
                            String nombre = JsonResponseBase.optString(factura, "nombre");
                            Double fraInterno = JsonResponseBase.optDouble(factura, "fraInterno");
                            String nombre_factura = JsonResponseBase.optString(factura, "factura");
                            Double remesa = JsonResponseBase.optDouble(factura, "remesa");
                            String estadoFactura = JsonResponseBase.optString(factura, "estadoFactura");
                            BigDecimal importeFactura = JsonResponseBase.optBigDecimal(factura, "importeFactura");
                            // The due date is parsed with the operation's dateFormat, while the
                            // payment date on the next line uses the overload without a format.
                            Date fechaVencimiento = JsonResponseBase.optDate(factura, dateFormat, "fechaVencimiento");
                            Date fechaPago = JsonResponseBase.optDate(factura, "fechaPago");
                            String divisa = JsonResponseBase.optString(factura, "divisa");
                            String ctaabo = JsonResponseBase.optString(factura, "ctaabo");

                            advances.add(new ConfirmingAdvance(banco, oficina, contrapartida, folio, nombre,
                                    fraInterno, nombre_factura, remesa, estadoFactura, importeFactura,
                                    fechaVencimiento, fechaPago, divisa, ctaabo));
                        }
                    }
                }
                // Read only when listadoAnticipoOutDTO is present; a missing haymas key yields
                // false.
                this.hasMore = JsonResponseBase.optBoolean(result, "haymas", false);
            }
        }
    }

    @Override
    public void setup() {
        // The parent setup runs first, then method, URL and body are set in that order;
        // buildRequest relies on the fields the constructor already stored.
        super.setup();

        this.notificationToPost = "RetrieveAnticipationsListOperation";
        setPostMethod();
        setTargetUrl();
        buildRequest();
    }

    private void setPostMethod() {
        this.method = HttpClient.POST_METHOD;
    }

    private void setTargetUrl() {
        this.url = setupBaseUrl(38);
        Tools.logWarning("RetrieveAnticipationsListOperation", "Target URL: " + url);
    }

    private void buildRequest() {
        try {
            final JSONObject root = new JSONObject();
            final JSONObject filtro = new JSONObject();
            // Request shape is {listadoAnticipoInDTO: {nif, estado, ...}}; filtro is attached
            // before it is filled, which works because root holds that same object.
            root.put("listadoAnticipoInDTO", filtro);
            JsonResponseBase.putString(filtro, "nif", nif);
            JsonResponseBase.putString(filtro, "estado", "B");
            if (searchFilter != null) {
                BaseJsonOperation.putString(filtro, "fechaDesde", IoUtils.formatDateForServer(searchFilter.getStartDate()), false);
                BaseJsonOperation.putString(filtro, "fechaHasta", IoUtils.formatDateForServer(searchFilter.getEndDate()), false);
                BaseJsonOperation.putDouble(filtro, "importeDesde", searchFilter.getMinAmount(), false);
                BaseJsonOperation.putDouble(filtro, "importeHasta", searchFilter.getMaxAmount(), false);

                // A null currency leaves divisa null, and it goes through putString with the same
                // false flag as the other filter fields.
                Currency currency = searchFilter.getCurrency();
                String divisa = null;
                if (currency != null) {
                    divisa = currency.getCode();
                }
                BaseJsonOperation.putString(filtro, "divisa", divisa, false);

                ConfirmingClient client = searchFilter.getClient();
                if (client != null) {

                    // The filter's client becomes the only element of the contratos array, keyed
                    // by bank, office, counterpart and folio from getSheetNumber.
                    JSONObject banco = new JSONObject();
                    JsonResponseBase.putInteger(banco, "banco", client.getBankCode());
                    JsonResponseBase.putInteger(banco, "oficina", client.getOfficeCode());
                    JsonResponseBase.putInteger(banco, "contrapartida", client.getCounterpart());
                    JsonResponseBase.putDouble(banco, "folio", client.getSheetNumber());

                    JSONArray contratos = new JSONArray();
                    contratos.put(banco);
                    filtro.put("contratos", contratos);
                }
            }

            // Independent of the filter: an advance alone still yields a one-element posicion
            // array built from its bank, office, counterpart, folio and internal invoice id.
            if (advance != null) {
                JSONObject factura = new JSONObject();
                JsonResponseBase.putInteger(factura, "banco", advance.getBankCode());
                JsonResponseBase.putInteger(factura, "oficina", advance.getOfficeCode());
                JsonResponseBase.putInteger(factura, "contrapartida", advance.getCounterpart());
                JsonResponseBase.putDouble(factura, "folio", advance.getSheetNumber());
                JsonResponseBase.putDouble(factura, "fraInterno", advance.getInvoiceInternalId());

                JSONArray posicion = new JSONArray();
                posicion.put(factura);
                filtro.put("posicion", posicion);
            }

            // The JSON tree is serialised with toCrlfString and wrapped as the request body.
            String data = JsonRequest.JsonBody.toCrlfString(root);
            this.request = new JsonRequest.JsonBody(data);

        } catch (JSONException e) {
            // On a JSONException the error is only logged and this method does not assign
            // this.request.
            Tools.logError("RetrieveAnticipationsListOperation", e);
        }
    }
}
