/*
 * Fetches one page of account movements and parses them into BankAccountMovement objects. The
 * constructor stores the filters and pagination keys, setup fixes the POST method, endpoint and
 * JSON body, and processResponse reads the reply. buildRequest writes default dates and first-page
 * pagination values back into the fields before serialising them. processResponse then replaces
 * the three pagination fields with the keys the server returns, so the getters expose them and
 * they can be passed to a new instance's constructor to ask for the following page. The
 * description and the movement list stay null until a response with the expected objects has been
 * processed.
 */
package com.rensatec.netcashar.modules.movement;

import android.text.TextUtils;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.BankAccountMovement;

import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountDetailOperation extends MovementOperation
{
    /**
     * Pagination keys sent with the request and, after a response, overwritten with the server's
     * values; null means start from the first page.
     */
    private String paginationTlsmt016;
    private String paginationTlsmt017;
    /**
     * Pagination object for the same purpose; null is replaced in buildRequest by a first-page
     * object.
     */
    private JSONObject paginationMovDia;
    private String subjectNumber;
    /**
     * Optional filters; null dates get a default range and null amounts are sent as empty strings
     * in buildRequest.
     */
    private Date startDate;
    private Date endDate;
    private Double minAmount;
    private Double maxAmount;
    private String currency;
    private String concept;
    private String bank;

    /**
     * Taken from the response's descripcion; null until processResponse has run on a reply
     * containing respuestamovimientos.
     */
    private String description;
    /**
     * Stays null when the reply has no movimientos array, and is an empty list when that array is
     * empty.
     */
    private ArrayList<BankAccountMovement> movements;

    /**
     * Passes no dates, amounts or concept, so the request covers today back to 59 days ago, has
     * empty amount bounds and sends an empty concepto array.
     */
    public AccountDetailOperation(AppComponents toolbox, String bank, String subjectNumber, String paginationTlsmt016, String paginationTlsmt017, JSONObject paginationMovdia, String currency)
    {
        this(toolbox, bank, subjectNumber, paginationTlsmt016, paginationTlsmt017, paginationMovdia, null, null, null, null, currency, null);
    }

    /**
     * Maps one JSON movement to a BankAccountMovement, or returns null for a null entry; index is
     * the entry's position in the array and desc is the account description shared by every
     * movement of the page.
     */
    private static BankAccountMovement buildMovement(JSONObject mov, int index, String desc)
    {
        BankAccountMovement movement = null;

        if (mov != null)
        {
            String divisa = JsonResponseBase.optString(mov, "divisa");
            BigDecimal importe = JsonResponseBase.optBigDecimal(mov, "importe");
            Date fechaValor = JsonResponseBase.optDate(mov, Tools.createDashDateFormat(), "fechaValor");
            Date fechaContable = JsonResponseBase.optDate(mov, Tools.createDashDateFormat(), "fechaContable");
            String tipoMovimiento = JsonResponseBase.optString(mov, "type");
			
			String descConcepto = JsonResponseBase.optString(mov, "descConcepto");
            String concepto = JsonResponseBase.optString(mov, "concepto");
            String descConceptoTx = JsonResponseBase.optString(mov, "descConceptoTx");
			
            String code = JsonResponseBase.optString(mov, "codigo");
            String sSaldo = JsonResponseBase.optString(mov, "saldo");
            BigDecimal bSaldo = null;

            // Separators come from the default locale, so "+1.234,50" parses as 1234.50 only where
            // '.' groups and ',' is decimal; setParseBigDecimal makes parse return a BigDecimal,
            // which the casts below rely on.
            DecimalFormatSymbols symb = new DecimalFormatSymbols();
            symb.setGroupingSeparator(symb.getGroupingSeparator());
            symb.setDecimalSeparator(symb.getDecimalSeparator());

            DecimalFormat f = new DecimalFormat("#,##0.0#", symb);
            f.setParseBigDecimal(true);
            // The balance arrives as text with an explicit leading sign
            try
            {
                // Example: "+10,129" gives 10.129, floored to 10.12; "-10,129" parses 10.129,
                // becomes -10.129 and floors to -10.13. A balance without a leading sign leaves
                // bSaldo null.
                if (sSaldo != null && !sSaldo.isEmpty() && sSaldo.startsWith("+"))
                {
                    bSaldo = ((BigDecimal) f.parse(sSaldo.substring(1))).setScale(2, BigDecimal.ROUND_FLOOR);
                }
                else if (sSaldo != null && !sSaldo.isEmpty() && sSaldo.startsWith("-"))
                {
                    bSaldo = ((BigDecimal) f.parse(sSaldo.substring(1))).multiply(new BigDecimal(-1)).setScale(2, BigDecimal.ROUND_FLOOR);
                }
            }
            catch (ParseException e)
            {
                // An unparsable balance leaves the movement without a balance instead of failing
                // the whole page.
                bSaldo = null;
            }


            String claveAplicacionOrigen = JsonResponseBase.optString(mov, "claveAplicacionOrigen");
            String identificadorDocumento = JsonResponseBase.optString(mov, "identificadorDocumento");
            String tipoMovimiento_tmp = JsonResponseBase.optString(mov, "tipoMovimiento");
            String oficina = JsonResponseBase.optString(mov, "oficina");
            String documento = JsonResponseBase.optString(mov, "documento");

            JSONObject infoCheque = mov.optJSONObject("infoCheque");
            JSONObject infoTrans = mov.optJSONObject("infoTransferencia");
            String nroCheque = JsonResponseBase.optString(mov, "nroCheque");

            String claveOperaciones = JsonResponseBase.optString(mov, "claveOperacion");
            String transaccionDetalle = JsonResponseBase.optString(mov, "transaccionDetalle");
            Boolean hasDetail = JsonResponseBase.optBoolean(mov, "hayDetalleAmpliado");
            String cuenta = JsonResponseBase.optString(mov, "cuenta");
			
			String claveDetalle = JsonResponseBase.optString(mov, "codRmsoperS");
			// An empty or "0" document identifier is stored as null, so consumers see null rather
			// than a placeholder value.
			if (TextUtils.isEmpty(identificadorDocumento) || identificadorDocumento.equalsIgnoreCase("0")){
				identificadorDocumento = null;
			}
			
			// Same normalisation for the movement type text: empty or "0" becomes null.
			if (TextUtils.isEmpty(tipoMovimiento_tmp) || tipoMovimiento_tmp.equalsIgnoreCase("0")){
				tipoMovimiento_tmp = null;
			}
			
			movement = new BankAccountMovement(
						code,
						tipoMovimiento,
						descConcepto,
						concepto,
						descConceptoTx,
						fechaContable,
						fechaValor,
						divisa, 
						importe, 
						index,
						desc,
						bSaldo,
						claveAplicacionOrigen,
						identificadorDocumento,
						tipoMovimiento_tmp,
						oficina,
						documento,
						infoCheque,
						infoTrans);
			
			movement.setClaveOperaciones(claveOperaciones);
            movement.setTransaccionDetalle(transaccionDetalle);
            movement.setHasDetail(hasDetail);
            movement.setIban(cuenta);
            movement.setClaveDetalle(claveDetalle);
            // A missing cheque number is stored as an empty string, so getNroCheque never yields
            // null for movements built here.
            nroCheque = nroCheque == null ? "" : nroCheque;
            movement.setNroCheque(nroCheque);
        }
        return movement;
    }

    /**
     * Every request of this operation is a POST.
     */
    private void setPostMethod()
    {
        method = HttpClient.POST_METHOD;
    }

    /**
     * Builds the peticionMovimientosKYOS body; on JSONException the error is logged and request is
     * not assigned here.
     */
    private void buildRequest()
    {
        try
        {
            JSONObject root = new JSONObject();
            JSONObject body = new JSONObject();
            root.put("peticionMovimientosKYOS", body);
			JsonResponseBase.putString(body, "numAsunto", subjectNumber);
			// bancoAsunto is a fixed literal; the bank field is sent separately under banco
			// further down.
			JsonResponseBase.putString(body, "bancoAsunto", "SAMPLE FINANCIAL GROUP");

            // Defaults are written into the fields: end is now, start is 59 days before now. If a
            // supplied start is later than the end, the end is moved to the start, e.g. a start
            // ten days ahead with no end gives a one-day range on that start date.
            if (endDate == null) endDate = new Date();
            if (startDate == null) startDate = Tools.addDays(new Date(), -59);
            if (endDate.getTime() < startDate.getTime()) endDate = startDate;
            String iFechaDesde = Tools.formatDate(startDate);
            String iFechaHasta = Tools.formatDate(endDate);
            // String.valueOf on a Double keeps its decimal form, e.g. 1500.0 is sent as "1500.0".
            String iImporteDesde = minAmount != null ? String.valueOf(minAmount) : "";
            String iImporteHasta = maxAmount != null ? String.valueOf(maxAmount) : "";

            // Defaults used when the constructor got no pagination keys, that is, for the first
            // page.
            if (paginationTlsmt016 == null) paginationTlsmt016 = "N00000000000+0000000000000000";
            if (paginationTlsmt017 == null) paginationTlsmt017 = "N000000000000+0000000000000000000";
            if (paginationMovDia == null)
            {
                paginationMovDia = new JSONObject();
                JsonResponseBase.putString(paginationMovDia, "claveReposicionamiento", "");
                JsonResponseBase.putString(paginationMovDia, "cantMaxPaginasConsultar", "0");
                JsonResponseBase.putString(paginationMovDia, "paginaConsultar", "0");
            }

            JsonResponseBase.putObject(body, "paginacionMOVDIA", paginationMovDia);
            JSONArray successorArray = new JSONArray();

            // The concepto array is always sent; it holds the single concept when one was given
            // and is empty otherwise.
            if (concept != null)
            {
                successorArray.put(concept);
            }

            body.put("concepto", successorArray);
            JsonResponseBase.putString(body, "fechaDesde", iFechaDesde);
            JsonResponseBase.putString(body, "fechaHasta", iFechaHasta);
            JsonResponseBase.putString(body, "importe_Desde", iImporteDesde);
            JsonResponseBase.putString(body, "importe_Hasta", iImporteHasta);
            JsonResponseBase.putString(body, "divisa", currency);
            JsonResponseBase.putString(body, "paginacionTLSMT017", paginationTlsmt017);
            JsonResponseBase.putString(body, "paginacionTLSMT016", paginationTlsmt016);
            JsonResponseBase.putBoolean(body, "descargaInformes", Boolean.FALSE);
            JsonResponseBase.putInteger(body, "numElem", 0);
            JsonResponseBase.putString(body, "banco", bank);
            JsonResponseBase.putString(body, "idioma", encodeCurrentLanguage());
            JsonResponseBase.putString(body, "formatoFecha", "dd/MM/yyyy");
            JsonResponseBase.putString(body, "ultimaFechaPaginacionAnterior", "");
            JsonResponseBase.putString(body, "ordenacion", "DESC");
            String payload = JsonBody.toCrlfString(root);
            request = new JsonBody(payload);
        }
        catch (JSONException e)
        {
            Tools.logError("AccountDetailOperation", e);
        }
    }

    private void setupUrl()
    {
        // Logs the resolved endpoint at warning level.
        url = setupBaseUrl(7);
        Tools.logWarning("AccountDetailOperation", "Target URL: " + url);
    }

    public String getDescription()
    {
        return description;
    }

    public ArrayList<BankAccountMovement> getMovements()
    {
        return movements;
    }

    public String getPaginationTlsmt016()
    {
        return paginationTlsmt016;
    }

    public String getPaginationTlsmt017()
    {
        return paginationTlsmt017;
    }

    public JSONObject getPaginationMovDia()
    {
        return paginationMovDia;
    }

    protected void processResponse()
            throws JSONException
    {
        // The base class parses the reply first; rootObject is only read after that call.
        super.processResponse();

        if (rootObject != null)
        {

            JSONObject moddedRoot = rootObject.optJSONObject("respuestamovimientos");
            if (moddedRoot != null)
            {
                processResult(moddedRoot);
                if (result != null)
                {
                    // hasError is assigned, so it is true only when the result's error code equals
                    // "-1" and false for any other code.
                    hasError = "-1".equals(result.getErrorCode());
                }

                // optString yields an empty string when descCtaIban is absent, and that value is
                // copied into every movement.
                String desc = moddedRoot.optString("descCtaIban");
				
				JSONArray array = NetCashJSONParser.optJSONArray(moddedRoot, "movimientos");
                if (array != null)
                {
                    movements = new ArrayList<BankAccountMovement>();
                    int count = array.length();
                    // Null array entries are skipped, so the stored indexes can have gaps, e.g. a
                    // null at position 1 leaves movements with indexes 0 and 2.
                    for (int i = 0; i < count; i++)
                    {
                        JSONObject jObj = array.optJSONObject(i);
                        BankAccountMovement movement = buildMovement(jObj, i, desc);

                        if (movement != null)
                        {
                            movements.add(movement);
                        }
                    }
                }

                // The keys the server returns become the state for the next page; if
                // paginacionMOVDIA is absent the field becomes null and a later buildRequest falls
                // back to the first-page object.
                paginationTlsmt016 = JsonResponseBase.optString(moddedRoot, "paginacionTLSMT016");
                paginationTlsmt017 = JsonResponseBase.optString(moddedRoot, "paginacionTLSMT017");
                paginationMovDia = moddedRoot.optJSONObject("paginacionMOVDIA");
                description = JsonResponseBase.optString(moddedRoot, "descripcion");
            }
        }
    }

    /**
     * Prepares the call after the base setup: sets the notification name, POST method, endpoint
     * and finally the body, which also fixes the default dates and pagination fields.
     */
    public void setup()
    {
        super.setup();
        notificationToPost = "AccountDetailOperation";
        setPostMethod();
        setupUrl();
        buildRequest();
    }

    /**
     * Only stores the arguments; no validation happens here, and nulls are resolved later in
     * buildRequest.
     */
    public AccountDetailOperation(AppComponents toolbox, String bank, String subjectNumber, String paginationTlsmt016, String paginationTlsmt017, JSONObject paginationMovdia, Date startDate, Date endDate, Double minAmount, Double maxAmount, String currency, String concept)
    {
        super(toolbox, "AccountDetailOperation");
        this.paginationTlsmt016 = paginationTlsmt016;
        this.paginationTlsmt017 = paginationTlsmt017;
        this.paginationMovDia = paginationMovdia;
        this.subjectNumber = subjectNumber;
        this.startDate = startDate;
        this.endDate = endDate;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.currency = currency;
        this.concept = concept;
        this.bank = bank;
    }
}
