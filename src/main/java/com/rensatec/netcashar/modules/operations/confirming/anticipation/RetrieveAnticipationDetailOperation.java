/*
 * Fetches the details of an advance for a list of confirming advances. setup POSTs a
 * detalleAnticipoInDTO whose contratos array lists each advance's identifiers. processResponse
 * reads the result codes through the base processResult and turns each type-a entry of the
 * returned facturas into a ConfirmingAdvanceDetail, which it appends to the list returned by
 * getDetails.
 */
package com.rensatec.netcashar.modules.operations.confirming.anticipation;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import app.crypto.JsonRequest;
import app.xml.JsonResponseBase;
import com.rensatec.netcashar.model.ConfirmingAdvance;
import com.rensatec.netcashar.model.ConfirmingAdvanceDetail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveAnticipationDetailOperation extends AnticipationOperation {
    private ArrayList<ConfirmingAdvance> advances;
    private ArrayList<ConfirmingAdvanceDetail> details;

    public RetrieveAnticipationDetailOperation(AppComponents toolbox, ArrayList<ConfirmingAdvance> advances) {
        super(toolbox, "RetrieveAnticipationDetailOperation");
        this.advances = advances;
        // Starts empty so getDetails returns a list even before any response arrives.
        details = new ArrayList<ConfirmingAdvanceDetail>();
    }

    private void setPostMethod() {
        method = HttpClient.POST_METHOD;
    }

    private void buildRequest() {
        try {
            JSONObject requestRoot = new JSONObject();
            JSONObject detalleAnticipoInDTO = new JSONObject();
            JSONArray invoices = null;

            requestRoot.put("detalleAnticipoInDTO", detalleAnticipoInDTO);

            invoices = new JSONArray();

            // With a null advance list the contratos key is left out, so the body carries an empty
            // detalleAnticipoInDTO.
            if (advances != null) {
                for (ConfirmingAdvance advance : advances) {
                    if (advance != null) {
                        JSONObject invoice = new JSONObject();
                        JsonResponseBase.putInteger(invoice, "banco", advance.getBankCode());
                        JsonResponseBase.putInteger(invoice, "oficina", advance.getOfficeCode());
                        JsonResponseBase.putInteger(invoice, "contrapartida",
                                advance.getCounterpart());
                        JsonResponseBase.putDouble(invoice, "folio",
                                advance.getSheetNumber());
                        JsonResponseBase.putDouble(invoice, "fraInter",
                                advance.getInvoiceInternalId());

                        invoices.put(invoice);
                    }
                }
                detalleAnticipoInDTO.put("contratos", invoices);
            }

            String finalvalue = JsonRequest.JsonBody.toCrlfString(requestRoot);
            request = new JsonRequest.JsonBody(finalvalue);
        } catch (JSONException exception) {
            Tools.logError("RetrieveAnticipationDetailOperation", exception);
        }
    }

    private void setTargetUrl() {
        // setupBaseUrl resolves the endpoint from the index passed, and the URL is logged at
        // warning level.
        url = setupBaseUrl(42);
        Tools.logWarning("RetrieveAnticipationDetailOperation", "Target URL: " + url);
    }

    public ArrayList<ConfirmingAdvanceDetail> getDetails() {
        return details;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            JSONObject detalleAnticipoOutDTO = rootObject.getJSONObject("detalleAnticipoOutDTO");
            if (detalleAnticipoOutDTO != null) {
                processResult(detalleAnticipoOutDTO);

                // Only entries whose tipreg is "a", in any letter case, are read through
                // datosAnticipo; other entries are skipped. Details are appended and never
                // cleared, so a second response adds to the same list.
                JSONArray invoices = detalleAnticipoOutDTO.getJSONArray("facturas");
                if (invoices != null) {
                    for (int idx = 0; idx < invoices.length(); idx++) {
                        JSONObject invoice = invoices.getJSONObject(idx);
                        if (invoice != null) {
                            String invoiceType = JsonResponseBase.optString(invoice, "tipreg");
                            if (invoiceType.equalsIgnoreCase("a")) {
                                JSONObject advance = invoice.getJSONObject("datosAnticipo");
                                if (advance != null) {
                                    Date maturityDate = JsonResponseBase.optDate(advance, "fechaAnticipo");
                                    BigDecimal interBankAmount =
                                            JsonResponseBase.optBigDecimal(advance, "importeCominter");
                                    BigDecimal comissionAmount =
                                            JsonResponseBase.optBigDecimal(advance, "importeComision");
                                    BigDecimal taxAmount =
                                            JsonResponseBase.optBigDecimal(advance, "importeImpuestos");
                                    BigDecimal interestAmount =
                                            JsonResponseBase.optBigDecimal(advance, "importeInteres");
                                    BigDecimal netAmount =
                                            JsonResponseBase.optBigDecimal(advance, "importeLiquido");
                                    BigDecimal nominalAmount =
                                            JsonResponseBase.optBigDecimal(advance, "importeNominal");
                                    String clientName =
                                            JsonResponseBase.optString(advance, "nombreCliente");
                                    Integer invoicesQuantity =
                                            JsonResponseBase.optInteger(advance, "qnuFacturas");

                                    // The nine values are passed by position, so their order must
                                    // match the ConfirmingAdvanceDetail constructor.
                                    details.add(new ConfirmingAdvanceDetail(maturityDate,
                                            interBankAmount, comissionAmount, taxAmount, interestAmount,
                                            netAmount, nominalAmount, clientName, invoicesQuantity));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setup() {
	    // As in the request operation, the method and URL are set before the body is built.
	    super.setup();

        notificationToPost = "RetrieveAnticipationDetailOperation";

        setPostMethod();

        setTargetUrl();

        buildRequest();
    }

}
