/*
 * Requests one page of orders awaiting signature with a POST carrying a JSON filter, and turns the
 * infoFilesFir array of the reply into PendingOrder objects, keeping only those that
 * isSignableOrder accepts. The constructors only store the filter values. setup then assigns the
 * method, URL and body, and buildRequest also reads product, subproduct and channel codes from the
 * session's user configuration when one is present. processResponse runs after the base class has
 * parsed rootObject. It throws a JSONException for one error code, fills the list returned by
 * getOrders and sets the flag returned by hasMoreOrders from page, received count and
 * totalComponentes.
 */
package com.rensatec.netcashar.modules.signatures_and_files.operations;

import android.text.TextUtils;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.PendingOrder;
import com.rensatec.netcashar.model.UserConfiguration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveOrdersOperation extends BaseSignOperation {

    /**
     * Sent as iPaginacionDesde and also added to the number of received elements when deciding
     * whether more pages exist.
     */
    private int page;

    private ArrayList<Order> orders;

    /**
     * Stays false until a response with an infoFilesFir array is processed.
     */
    private boolean hasMore;

    private String reference;

    private String userCode;

    private String nif;

    private String bankCode;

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

    private String orderId;

    /**
     * Builds a PendingOrder from one infoFilesFir element. Both dates go through
     * optDateWithAlternatives with a millisecond pattern, a seconds pattern and a date-only
     * pattern. esOrdenMiFID and disclaimerDinamicos fall back to false when absent, while sUrgente
     * uses the optBoolean overload without a default.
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
        String estado = JsonResponseBase.optString(json, "SCodEstadoFichero");
        String swiftCode = JsonResponseBase.optString(json, "SCodSwift");
        String codeType = JsonResponseBase.optString(json, "SCodTipoOrden");
        String codeDivisa = JsonResponseBase.optString(json, "SDivisa");
        String fileName = JsonResponseBase.optString(json, "SNombreFichero");
        String typeSignature = JsonResponseBase.optString(json, "SPoderFirma");
        Boolean urgent = JsonResponseBase.optBoolean(json, "sUrgente");
        Integer aleatorio = JsonResponseBase.optInteger(json, "SNumeroAleatorio");
        Boolean esOrdenMiFID = JsonResponseBase.optBoolean(json, "esOrdenMiFID", false);
        Boolean disclaimerDinamicos = JsonResponseBase.optBoolean(json, "disclaimerDinamicos", false);


        // corporates stays null when codigosMensajeAceptacion is absent and becomes a list,
        // possibly empty, when the array is present.
        ArrayList<String> corporates = null;
        JSONArray corporateList = NetCashJSONParser.optJSONArray(json, "codigosMensajeAceptacion");
        if (corporateList != null) {
            corporates = new ArrayList();
            int count = corporateList.length();
            for (int i = 0; i < count; i++) {
                String corporate = corporateList.optString(i);
                if (corporate != null) {
                    corporates.add(corporate);
                }
            }
        }
        return new PendingOrder(id, createdDate, processedDate, numberOfOrders, amount, text, estado, codeType, codeDivisa, fileName,
                swiftCode, typeSignature, esOrdenMiFID, aleatorio, corporates, disclaimerDinamicos, urgent);
    }

    private void setRequestMethod() {
        this.method = HttpClient.POST_METHOD;
    }

    /**
     * Assembles the infoFileDetailedRequest body from constructor fields, session codes and fixed
     * values; on a JSONException the error is logged and request is not replaced.
     */
    private void buildRequest() {
        String canal;
        String producto;
        String subproducto;
        UserConfiguration userConfiguration;
        // getSession() is called without its own null check once toolbox is non-null; if there is
        // no user configuration, all three codes become empty strings.
        if ((this.toolbox != null) && ((userConfiguration = this.toolbox.getSession().getUserConfiguration()) != null)) {
            Integer value = userConfiguration.getProductCode();
            Integer subproductCode = userConfiguration.getSubproductCode();

            // Product and channel codes are zero-padded to four digits with Locale.US, so 26
            // becomes "0026", while the subproduct code is sent without padding.
            producto = value != null ? String.format(Locale.US, "%04d", value) : "";
            subproducto = subproductCode != null ? String.valueOf(subproductCode) : "";
            value = userConfiguration.getChannelCode();
            canal = value != null ? String.format(Locale.US, "%04d", value) : "";
        } else {
            canal = "";
            producto = "";
            subproducto = "";
        }
        try {
            JSONObject rootObject = new JSONObject();
            JSONObject infoFileRequest = new JSONObject();
            String reference = this.reference;
            rootObject.put("infoFileDetailedRequest", infoFileRequest);
            JsonResponseBase.putString(infoFileRequest, "sCanal", canal);
            JsonResponseBase.putString(infoFileRequest, "sBancoInt", this.bankInt);
            JsonResponseBase.putString(infoFileRequest, "sReferencia", reference);
            JsonResponseBase.putString(infoFileRequest, "sCodOrigen", "KYFB");
            JsonResponseBase.putString(infoFileRequest, "sCodUsuario", this.userCode);
            JsonResponseBase.putString(infoFileRequest, "sNIFUsuario", this.nif);
            JsonResponseBase.putString(infoFileRequest, "sCodBancoProd", this.bankCode);
            JsonResponseBase.putString(infoFileRequest, "sCodProducto", producto);
            JsonResponseBase.putString(infoFileRequest, "sCodSubproducto", subproducto);
            JsonResponseBase.putString(infoFileRequest, "sTipoFirma", this.fullSignature ? "FH" : "FS");
            // The page number is sent exactly as given, and the element count per request is fixed
            // at 20.
            JsonResponseBase.putString(infoFileRequest, "iPaginacionDesde", String.valueOf(this.page));
            JsonResponseBase.putString(infoFileRequest, "iPaginacionNumElementos", String.valueOf(20));
            JsonResponseBase.putDate(infoFileRequest, "sFechaDesde", this.fromDate);
            JsonResponseBase.putDate(infoFileRequest, "sFechaHasta", this.toDate);
            // The amount bounds are included only when given, whereas sTipoOrden is always sent,
            // as an empty string when orderType is null.
            if (this.fromAmount != null) {
                JsonResponseBase.putDouble(infoFileRequest, "sImporteDesde", this.fromAmount);
            }
            if (this.toAmount != null) {
                JsonResponseBase.putDouble(infoFileRequest, "sImporteHasta", this.toAmount);
            }
            if (this.orderType != null) {
                JsonResponseBase.putString(infoFileRequest, "sTipoOrden", this.orderType);
            } else {
                JsonResponseBase.putString(infoFileRequest, "sTipoOrden", "");
            }
            JsonResponseBase.putString(infoFileRequest, "sCodEstado", "");
            // Date type, sort field and sort direction are fixed, so every request asks for the
            // same DESC ordering whatever the constructor received.
            JsonResponseBase.putString(infoFileRequest, "sTipoFecha", "FC");
            JsonResponseBase.putString(infoFileRequest, "sValorOrdenacion", "FECR");
            JsonResponseBase.putString(infoFileRequest, "sModoOrdenacion", "DESC");
            // TextUtils.isEmpty treats null and "" alike, so currency and idOrden are only added
            // when they have content.
            if (!TextUtils.isEmpty(this.currency)) {
                JsonResponseBase.putString(infoFileRequest, "sDivisa", this.currency);
            }

            if (!TextUtils.isEmpty(this.orderId)) {
                JsonResponseBase.putString(infoFileRequest, "idOrden", this.orderId);
            }
            String payload = JsonBody.toCrlfString(rootObject);
            this.request = new JsonBody(payload);
        } catch (JSONException e) {
            Tools.logError("RetrieveOrdersOperation", e);
        }
    }

    private void buildUrl() {
        this.url = setupBaseUrl(9);
        Tools.logWarning("RetrieveOrdersOperation", "Target URL: " + this.url);
    }

    /**
     * Looks up a single orderId from page 1 with no amount or type filters, fullSignature false,
     * an empty nif and a null currency. orderId is assigned after delegating because the full
     * constructor sets it to null.
     */
    public RetrieveOrdersOperation(AppComponents components,
                                   String reference,
                                   String userCode,
                                   String orderId,
                                   String bankInt,
                                   String bankCode,
                                   Date fromDate,
                                   Date toDate) {
        this(components, reference, userCode, 1, fromDate, toDate, null, null, null, false, "", null, bankInt, bankCode);
        this.orderId = orderId;
    }

    /**
     * Stores every filter without validation; a null date or amount is handled later by
     * buildRequest.
     */
    public RetrieveOrdersOperation(AppComponents components,
                                   String reference,
                                   String userCode,
                                   int page,
                                   Date fromDate,
                                   Date toDate,
                                   Double fromAmount,
                                   Double toAmount,
                                   String orderType,
                                   boolean fullSignature, String nif, String currency, String bankInt, String bankCode) {
        super(components, "RetrieveOrdersOperation");
        this.reference = reference;
        this.userCode = userCode;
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
        // Cleared here so that only the short constructor, which assigns it after this body has
        // run, sends an idOrden.
        this.orderId = null;
        this.bankCode = bankCode;
    }

    /**
     * Null until a response with infoFilesFir has been processed; orders that fail isSignableOrder
     * are never included.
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
            // The service reports this error code inside an otherwise valid payload
            String infoMock = "kyfb-servicios-001";
            String error = JsonResponseBase.optString(this.rootObject, "codError");
            // A matching codError stops processing with a JSONException that carries msgError, so
            // orders and hasMore keep their earlier values.
            if (infoMock.equals(error)) {
                String msgError = JsonResponseBase.optString(this.rootObject, "msgError");
                throw new JSONException(msgError);
            }
            JSONArray jsonArray = NetCashJSONParser.optJSONArray(this.rootObject, "infoFilesFir");
            if (jsonArray != null) {
                // org.json's optString returns an empty string when totalComponentes is missing,
                // which parseInt rejects; the exception is logged, total stays 0 and hasMore ends
                // up false.
                String totalStr = this.rootObject.optString("totalComponentes");
                int total = 0;
                if (totalStr != null) {
                    try {
                        total = Integer.parseInt(totalStr);
                    } catch (NumberFormatException nfe) {
                        Tools.logError("RetrieveOrdersOperation", nfe);
                    }
                }
                // Reset before the page is evaluated so that a value from an earlier response
                // cannot linger.
                this.hasMore = false;
                if (jsonArray != null) {
                    this.orders = new ArrayList<Order>();

                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject element = jsonArray.optJSONObject(i);
                        Order order = parseOrder(element);
                        // Elements that parse but fail isSignableOrder are dropped silently.
                        if ((order != null) &&
                                (isSignableOrder(order))) {
                            this.orders.add(order);
                        }

                    }
                    // More pages remain while the received elements don't reach the reported total
                    int counted = this.page + count;
                    this.hasMore = (counted < total);
                }
            }
        }
    }

    @Override
    public void setup() {
        // The base setup runs before this class assigns notificationToPost, method, url and
        // request; buildRequest reads the session through toolbox at this point rather than in the
        // constructor.
        super.setup();
        this.notificationToPost = "RetrieveOrdersOperation";
        setRequestMethod();
        buildUrl();
        buildRequest();
    }
}
