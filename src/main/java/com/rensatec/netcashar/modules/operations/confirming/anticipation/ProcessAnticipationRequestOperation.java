/*
 * Submits an advance request for a set of confirming advances by POSTing an altaAnticipoInDTO
 * body. setup sets the method, then the target URL, then builds the body from the session's
 * UserConfiguration and the advances. Currency and the subject key come from the first advance,
 * the amount comes from the detail nominal totals, and each advance adds one invoice entry. After
 * the response, the result codes and the order id are read from altaAnticipoOutDTO.
 */
package com.rensatec.netcashar.modules.operations.confirming.anticipation;

import android.text.TextUtils;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import app.crypto.JsonRequest;
import app.xml.JsonResponseBase;
import com.rensatec.netcashar.model.ConfirmingAdvance;
import com.rensatec.netcashar.model.ConfirmingAdvanceDetail;
import com.rensatec.netcashar.model.UserConfiguration;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessAnticipationRequestOperation extends AnticipationOperation {

    private String reference;
    private String orderId;

    /**
     * Advances drive the invoice list, the currency and the subject key; advanceDetails only
     * supply the summed nominal amount sent as importe.
     */
    private ArrayList<ConfirmingAdvance> advances;
    private ArrayList<ConfirmingAdvanceDetail> advanceDetails;

    public ProcessAnticipationRequestOperation(AppComponents toolbox, ArrayList<ConfirmingAdvance> advances,
                                               ArrayList<ConfirmingAdvanceDetail> advanceDetails, String reference) {

        super(toolbox, "ProcessAnticipationRequestOperation");
        this.advances = advances;
        this.advanceDetails = advanceDetails;
        this.reference = reference;
    }

    /**
     * Left-pads the channel and bank codes with zeros to at least four digits, keeps at most the
     * first eight characters of the reference, and joins the three. For example, channel 12, bank
     * 7 and reference ABCDEFGHIJ give 00120007ABCDEFGH. Codes longer than four digits are kept
     * whole.
     */
    private String buildClientCode(Integer channelCode, Integer bankCode) {
        String strChannelCode = null;
        String strBankCode = null;
        String strReference = null;

        strChannelCode = String.valueOf(channelCode);
        if (!TextUtils.isEmpty(strChannelCode)) {
            if (strChannelCode.length() < 4) {
                int missing = 4 - strChannelCode.length();
                for (int i = 0; i < missing; i++) {
                    strChannelCode = "0" + strChannelCode;
                }
            }
        }

        strBankCode = String.valueOf(bankCode);
        if (!TextUtils.isEmpty(strBankCode)) {
            if (strBankCode.length() < 4) {
                int missing = 4 - strBankCode.length();
                for (int i = 0; i < missing; i++) {
                    strBankCode = "0" + strBankCode;
                }
            }
        }

        strReference = reference;
        if (!TextUtils.isEmpty(strReference)) {
            if (strReference.length() > 8) {
                strReference = strReference.substring(0, 8);
            }
        }
        String clientCode = strChannelCode + strBankCode + strReference;

        if(TextUtils.isEmpty(clientCode)) {
            clientCode = "";
        }
        return clientCode;
    }

    /**
     * Joins the bank, office and counterpart, each zero-padded to four characters, and the sheet
     * number padded to fourteen, with dashes between them. For example, bank 7, office 25 and
     * counterpart 3 start the key as 0007-0025-0003-. A null advance yields an empty string.
     */
    private String formatAdvanceKey(ConfirmingAdvance advance) {
        String advanceKey = null;
        String bankCode = null;
        String officeCode = null;
        String counterpart = null;
        String sheetNumber = null;

        if (advance != null) {
            bankCode = String.valueOf(advance.getBankCode());
            if (!TextUtils.isEmpty(bankCode)) {
                if (bankCode.length() < 4) {
                    int missing = 4 - bankCode.length();
                    for (int i = 0; i < missing; i++) {
                        bankCode = "0" + bankCode;
                    }
                }
            }

            officeCode = String.valueOf(advance.getOfficeCode());
            if (!TextUtils.isEmpty(officeCode)) {
                if (officeCode.length() < 4) {
                    int missing = 4 - officeCode.length();
                    for (int i = 0; i < missing; i++) {
                        officeCode = "0" + officeCode;
                    }
                }
            }

            counterpart = String.valueOf(advance.getCounterpart());
            if (!TextUtils.isEmpty(counterpart)) {
                if (counterpart.length() < 4) {
                    int missing = 4 - counterpart.length();
                    for (int i = 0; i < missing; i++) {
                        counterpart = "0" + counterpart;
                    }
                }
            }

            sheetNumber = String.valueOf(advance.getSheetNumber());
            if (!TextUtils.isEmpty(sheetNumber)) {
                if (sheetNumber.length() < 14) {
                    int missing = 14 - sheetNumber.length();
                    for (int i = 0; i < missing; i++) {
                        sheetNumber = "0" + sheetNumber;
                    }
                }
            }

            advanceKey = bankCode + "-" + officeCode + "-" + counterpart + "-" + sheetNumber;

        }
        if(TextUtils.isEmpty(advanceKey)) {
            advanceKey = "";
        }
        return advanceKey;
    }

    /**
     * Adds the nominal amounts of the non-null details, starting from zero; for example, 100.50
     * and 20 give 120.50. A null list returns 0.
     */
    private BigDecimal sumDetailAmounts() {
        BigDecimal sum = new BigDecimal(0);

        if (advanceDetails != null) {
            for (ConfirmingAdvanceDetail advanceDetail : advanceDetails) {
                if (advanceDetail != null) {
                    sum = sum.add(advanceDetail.getNominalAmount());
                }
            }
        }
        return sum;
    }



    private void setPostMethod() {
        method = HttpClient.POST_METHOD;
    }

    private void buildRequest() {
        AppComponents appComponents = null;
        UserConfiguration userConfiguration = null;
        Integer channelCode = null;
        Integer bankCode = null;
        // These defaults go into the body unchanged when there is no session configuration.
        // signatureType changes only when the configuration reports host signature.
        String orderingSuffix = "***";
        Integer bankCodeProduct = null;
        Integer productCode = null;
        Integer subProductCode = null;
        String customer = "T";
        String signatureType = "FS";
        String documentNumber = null;
        String userId = "";

        appComponents = toolbox;
        if (appComponents != null) {
            userConfiguration = appComponents.getSession().getUserConfiguration();
            if (userConfiguration != null) {
                channelCode = userConfiguration.getChannelCode();
                bankCode = userConfiguration.getBankCode();
                bankCodeProduct = userConfiguration.getBankCodeProd();
                productCode = userConfiguration.getProductCode();
                subProductCode = userConfiguration.getSubproductCode();
                userId = userConfiguration.getIdentification();
                documentNumber = userConfiguration.getDocumentNumber();

                if (userConfiguration.getHostSignature()) {
                    signatureType = "FH";
                }
            }
        }

        try {
            JSONObject requestRoot = new JSONObject();
            JSONObject altaAnticipoInDTO = new JSONObject();
            JSONArray invoices = null;

            requestRoot.put("altaAnticipoInDTO", altaAnticipoInDTO);

            JsonResponseBase.putString(altaAnticipoInDTO,"tipoFirma", signatureType);
            JsonResponseBase.putString(altaAnticipoInDTO, "codigoClienteCash",
                    buildClientCode(channelCode, bankCode));
            JsonResponseBase.putString(altaAnticipoInDTO, "ordenante",
                    TextUtils.isEmpty(documentNumber)? "*********" : documentNumber);
            JsonResponseBase.putString(altaAnticipoInDTO, "sufijoOrdenante",
                    orderingSuffix);
            // Currency and the subject key come from the first advance only, so advances must hold
            // at least one element.
            JsonResponseBase.putString(altaAnticipoInDTO, "codDivisaAsunto",
                    advances.get(0).getCurrency());
            // importe is the sum of the details' nominal amounts, not of the advances' own amounts
            // that getTotalAmount adds.
            JsonResponseBase.putString(altaAnticipoInDTO, "importe",
                    sumDetailAmounts().toString());
            JsonResponseBase.putString(altaAnticipoInDTO, "asunto",
                    formatAdvanceKey(advances.get(0)));
            JsonResponseBase.putInteger(altaAnticipoInDTO, "bancoProducto",
                    bankCodeProduct);
            JsonResponseBase.putInteger(altaAnticipoInDTO, "producto",
                    productCode);
            JsonResponseBase.putInteger(altaAnticipoInDTO, "subproducto",
                    subProductCode);
            JsonResponseBase.putString(altaAnticipoInDTO, "usuario",
                    userId);
            JsonResponseBase.putString(altaAnticipoInDTO, "modoCliente",
                    customer);

            invoices = new JSONArray();

            // Each non-null advance becomes one invoice entry; null entries are skipped.
            for (ConfirmingAdvance advance : advances) {
                if (advance != null) {
                    JSONObject invoice = new JSONObject();

                    JsonResponseBase.putInteger(invoice, "banco", advance.getBankCode());
                    JsonResponseBase.putInteger(invoice, "oficina", advance.getOfficeCode());
                    JsonResponseBase.putInteger(invoice, "contrapartida", advance.getCounterpart());
                    JsonResponseBase.putDouble(invoice, "folio", advance.getSheetNumber());
                    JsonResponseBase.putDouble(invoice, "fraInterno", advance.getInvoiceInternalId());

                    invoices.put(invoice);
                }
            }

            altaAnticipoInDTO.put("facturas", invoices);

            // The body is serialised with toCrlfString before it is wrapped. On a JSONException
            // the error is logged and request is not assigned here.
            String finalvalue = JsonRequest.JsonBody.toCrlfString(requestRoot);
            request = new JsonRequest.JsonBody(finalvalue);
        } catch (JSONException exception) {
            Tools.logError("ProcessAnticipationRequestOperation", exception);
        }
    }

    private void setTargetUrl() {
        // setupBaseUrl resolves the endpoint from the index passed, and the resulting URL is
        // logged at warning level.
        url = setupBaseUrl(39);
        Tools.logWarning("ProcessAnticipationRequestOperation", "Target URL: " + url);
    }

    /**
     * Taken from the first advance; null when the list or that first element is null.
     */
    public String getCurrencyCode() {
        String currencyCode = null;
        ConfirmingAdvance confirmingAdvance = null;

        if (advances != null) {
            confirmingAdvance = advances.get(0);
            if (confirmingAdvance != null) {
                currencyCode = confirmingAdvance.getCurrency();
            }
        }
        return currencyCode;
    }

    /**
     * Sums the advances' own amounts and skips null amounts; for example, 50 and 25.25 give 75.25.
     * A null list gives 0.
     */
    public BigDecimal getTotalAmount() {
        BigDecimal totalAmount = new BigDecimal(0);

        if (advances != null) {
            for (ConfirmingAdvance advance : advances) {
                BigDecimal advanceAmount = advance.getAmount();
                if (advanceAmount != null) {
                    totalAmount = totalAmount.add(advanceAmount);
                }
            }
        }
        return totalAmount;
    }

    /**
     * Null until a response has been processed.
     */
    public String getOrderId() {
        return orderId;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            // The parent processing runs first so the shared error fields are set. The operation
            // result and idOrden are then read from altaAnticipoOutDTO.
            JSONObject altaAnticipoOutDTO = rootObject.getJSONObject("altaAnticipoOutDTO");
            if (altaAnticipoOutDTO != null) {
                processResult(altaAnticipoOutDTO);
                orderId = JsonResponseBase.optString(altaAnticipoOutDTO, "idOrden");
            }
        }
    }

    @Override
    public void setup() {
	// Order matters: the method and URL are set before the body, and buildRequest reads the
	// session through the toolbox passed to the constructor.
	super.setup();

        notificationToPost = "ProcessAnticipationRequestOperation";

        setPostMethod();

        setTargetUrl();

        buildRequest();
    }

}
