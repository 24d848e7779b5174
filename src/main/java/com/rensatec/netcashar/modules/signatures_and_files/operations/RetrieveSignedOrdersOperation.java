/*
 * Requests one page of already signed orders with a POST carrying a JSON filter, and turns the
 * infoFiles array of the reply into SignedOrder objects, keeping only those that isSignableOrder
 * accepts. The constructor stores the filters. setup assigns method, URL and body after the base
 * setup. processResponse runs after the base class has parsed rootObject. It reads
 * totalComponentes, fills the list returned by getOrders and sets the flag returned by
 * hasMoreOrders from page, received count and that total.
 */
package com.rensatec.netcashar.modules.signatures_and_files.operations;

import android.text.TextUtils;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.SignedOrder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveSignedOrdersOperation extends BaseSignOperation {

    /**
     * Sent as sPaginacionDesde and added to the received count to decide whether more pages exist.
     */
    private int page;

    private ArrayList<Order> orders;

    /**
     * False until a parsed response reaches the hasMore reset in processResponse.
     */
    private boolean hasMore;

    private String reference;

    private String nif;

    private String bankInt;

    private Date fromDate;

    private Date toDate;

    private Double fromAmount;

    private Double toAmount;

    private String orderType;

    /**
     * Selects the sTipoFirma code sent: FH when true, FS when false.
     */
    private boolean fullSignature;

    private String currency;

    /**
     * Builds a SignedOrder from one infoFiles element. Both dates are parsed with
     * optDateWithAlternatives using a millisecond, a seconds and a date-only pattern.
     * typeSignature is read from sFormaPago, and esFicheroTrazable has no default when absent.
     */
    private static Order parseOrder(JSONObject json) {
        String id = JsonResponseBase.optString(json, "SIdOrdenFirmas");
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        String dateFormat2 = "yyyy-MM-dd'T'HH:mm:ssZ";
        String dateFormat3 = "yyyy-MM-dd";
        Date createdDate = NetCashJSONParser.optDateWithAlternatives(json, "SFechaCreacion", dateFormat, dateFormat2, dateFormat3);
        Date processedDate = NetCashJSONParser.optDateWithAlternatives(json, "SFechaProceso", dateFormat, dateFormat2, dateFormat3);
        Integer numberOfOrders = JsonResponseBase.optInteger(json, "INumeroOrdenes");
        BigDecimal amount = JsonResponseBase.optBigDecimal(json, "LImporte");
        String text = JsonResponseBase.optString(json, "SAsunto");
        String stateCode = JsonResponseBase.optString(json, "SCodEstadoFichero");
        String orderTypeCode = JsonResponseBase.optString(json, "SCodTipoOrden");
        String codCurrency = JsonResponseBase.optString(json, "SDivisa");
        String fileName = JsonResponseBase.optString(json, "SNombreFichero");
        String typeSignature = JsonResponseBase.optString(json, "sFormaPago");
        Boolean esFicheroTrazable = JsonResponseBase.optBoolean(json, "esFicheroTrazable");
        String idTrazabilidadFicheros = JsonResponseBase.optString(json, "idTrazabilidadFicheros");

        return new SignedOrder(id, createdDate, processedDate, numberOfOrders, amount, text, stateCode,
                orderTypeCode, codCurrency, fileName, typeSignature, esFicheroTrazable, idTrazabilidadFicheros);
    }

    private void setRequestMethod() {
        this.method = HttpClient.POST_METHOD;
    }

    /**
     * Assembles the infoFileRequest body with a fixed sCanal and sCodOrigen and serialises it with
     * CRLF line endings; a JSONException is logged and request is left as it was.
     */
    private void buildRequest() {
        try {
            JSONObject rootObject = new JSONObject();
            JSONObject infoFileRequest = new JSONObject();
            String ref = this.reference;
            rootObject.put("infoFileRequest", infoFileRequest);
            JsonResponseBase.putString(infoFileRequest, "sCanal", "0026");
            JsonResponseBase.putString(infoFileRequest, "sBancoInt", this.bankInt);
            JsonResponseBase.putString(infoFileRequest, "sReferencia", ref);
            JsonResponseBase.putString(infoFileRequest, "sCodOrigen", "KYFB");
            JsonResponseBase.putString(infoFileRequest, "sNIFUsuario", this.nif);


            JsonResponseBase.putString(infoFileRequest, "sTipoFirma", this.fullSignature ? "FH" : "FS");
            // These pagination keys start with "s", and the page size is fixed at 50 elements.
            JsonResponseBase.putString(infoFileRequest, "sPaginacionDesde", String.valueOf(this.page));
            JsonResponseBase.putString(infoFileRequest, "sPaginacionNumElementos", String.valueOf(50));
            JsonResponseBase.putDate(infoFileRequest, "sFechaDesde", this.fromDate);
            JsonResponseBase.putDate(infoFileRequest, "sFechaHasta", this.toDate);

            // The amount bounds are only sent when given.
            if (this.fromAmount != null) {
                JsonResponseBase.putDouble(infoFileRequest, "sImporteDesde", this.fromAmount);
            }
            if (this.toAmount != null) {
                JsonResponseBase.putDouble(infoFileRequest, "sImporteHasta", this.toAmount);
            }
            // Unlike the pending-orders request, sTipoOrden is omitted entirely when orderType is
            // null.
            if (this.orderType != null) {
                JsonResponseBase.putString(infoFileRequest, "sTipoOrden", this.orderType);
            }

            // TextUtils.isEmpty treats null and "" alike, so sDivisa is only sent when a currency
            // has content.
            if (!TextUtils.isEmpty(this.currency)) {
                JsonResponseBase.putString(infoFileRequest, "sDivisa", this.currency);
            }

            // Date type, sort field and sort direction are fixed, so results always come in DESC
            // order.
            JsonResponseBase.putString(infoFileRequest, "sTipoFecha", "FC");
            JsonResponseBase.putString(infoFileRequest, "sValorOrdenacion", "FECR");
            JsonResponseBase.putString(infoFileRequest, "sModoOrdenacion", "DESC");


            String payload = JsonBody.toCrlfString(rootObject);
            this.request = new JsonBody(payload);
        } catch (JSONException e) {
            Tools.logError("RetrieveSignedOrdersOperation", e);
        }
    }

    private void buildUrl() {
        this.url = setupBaseUrl(10);
        Tools.logWarning("RetrieveSignedOrdersOperation", "Target URL: " + this.url);
    }

    /**
     * Stores the filters as given without checking them; the userCode argument is not kept in any
     * field.
     */
    public RetrieveSignedOrdersOperation(AppComponents components,
                                         String reference,
                                         String userCode,
                                         int page,
                                         Date fromDate,
                                         Date toDate,
                                         Double fromAmount,
                                         Double toAmount,
                                         String orderType,
                                         boolean fullSignature, String nif, String currency, String bankInt) {
        super(components, "RetrieveSignedOrdersOperation");
        this.reference = reference;
        this.page = page;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.fromAmount = fromAmount;
        this.toAmount = toAmount;
        this.orderType = orderType;
        this.fullSignature = fullSignature;
        this.nif = nif;
        this.currency = currency;
        this.bankInt = bankInt;

    }

    /**
     * Null until a response containing infoFiles has been processed.
     */
    public ArrayList<Order> getOrders() {
        return this.orders;
    }

    public boolean hasMoreOrders() {
        return this.hasMore;
    }

    @Override
    protected void processResponse()
            throws JSONException {
        super.processResponse();
        if (this.rootObject != null) {
            processResult(this.rootObject);
            // org.json's optString yields an empty string for a missing totalComponentes, so
            // parseInt fails, the exception is logged and total stays 0.
            String totalStr = this.rootObject.optString("totalComponentes");
            int total = 0;
            if (totalStr != null) {
                try {
                    total = Integer.parseInt(totalStr);
                } catch (NumberFormatException nfe) {
                    Tools.logError("RetrieveSignedOrdersOperation", nfe);
                }
            }
            // Reset before the array check, so a reply without infoFiles leaves hasMore false
            // while orders keeps its previous value.
            this.hasMore = false;
            JSONArray jsonArray = NetCashJSONParser.optJSONArray(this.rootObject, "infoFiles");
            if (jsonArray != null) {
                this.orders = new ArrayList<Order>();
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject elemento = jsonArray.optJSONObject(i);
                    Order order = parseOrder(elemento);
                    // Parsed orders that fail isSignableOrder are dropped but still counted in
                    // count.
                    if ((order != null) &&
                            (isSignableOrder(order))) {
                        this.orders.add(order);
                    }


                }
                // More pages remain while the received elements don't reach the reported total
                int counted = this.page + count;
                // For example, page 1 with 50 received elements and totalComponentes 120 gives 51
                // < 120, so hasMore is true; with a total of 40 it is false.
                this.hasMore = (counted < total);
            }
        }
    }

    @Override
    public void setup() {
        // The base setup runs before this class assigns notificationToPost, method, url and
        // request, so these assignments are the ones left in place.
        super.setup();
        this.notificationToPost = "RetrieveSignedOrdersOperation";
        setRequestMethod();
        buildUrl();
        buildRequest();
    }


}
