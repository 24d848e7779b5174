/*
 * Builds and sends the signing request for a list of orders and reads back a per-order outcome.
 * setup chooses POST, sets the URL and then builds the JSON body from the session's user
 * configuration, the constructor's credentials and one entry per order. processResponse turns
 * signedComponents into SignedComponent objects and wraps the chosen error code, together with the
 * global code and message, in a SignFileOperationResult. Subclasses set hostSignature, the session
 * id, the physical password and the random number in their constructors, so these are in place
 * before setup builds the body.
 */
package com.rensatec.netcashar.modules.signatures_and_files.operations;

import android.text.TextUtils;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.PendingOrder;
import com.rensatec.netcashar.model.SignFileOperationResult;
import com.rensatec.netcashar.model.SignedComponent;
import com.rensatec.netcashar.model.UserConfiguration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.xml.JsonResponseBase;
import app.crypto.JsonRequest.JsonBody;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SignFileOperation extends BaseSignOperation {

    /**
     * Sent as sIdSession only when hostSignature is true and this is not empty.
     */
    protected String sessionId;
    protected String nif;
    protected String reference;
    /**
     * Sent uppercased with the root locale, or as "" when null or empty. physicalPassword follows
     * the same rule.
     */
    protected String password;
    protected String physicalPassword;
    protected String randomNumber;

    protected List<Order> orders;
    /**
     * Chooses the validation code and whether sIdSession is sent. sTipoFirma instead follows the
     * user configuration's own flag.
     */
    protected boolean hostSignature;    // Signing within a session (host) or not

    private SignFileOperationResult result;
    protected List<SignedComponent> signedComponents;

    protected SignFileOperation(AppComponents toolbox, List<Order> orders, String password,
                                String nif, String reference, boolean hostSignature) {
        super(toolbox, "SignFileOperation");
        this.orders = orders;
        this.password = password;
        this.nif = nif;
        this.reference = reference;
        this.hostSignature = hostSignature;
    }

    /**
     * Returns null for a null entry. sObservaciones carries a JSON object as a string; numRef,
     * boleta and dias are read from it when present and otherwise stay "". Example:
     * {"numRef":"77","dias":"3"} gives numRef "77", boleta "" and days "3".
     */
    private SignedComponent parseSignedComponent(JSONObject jsonComponent) {
        SignedComponent component = null;

        if (jsonComponent != null) {
            String errorCode = JsonResponseBase.optString(jsonComponent, "codError");
            String errorTxCode = JsonResponseBase.optString(jsonComponent, "codErrorTx");
            String orderId = JsonResponseBase.optString(jsonComponent, "sIdOrdenFirmas");
            String orderType = JsonResponseBase.optString(jsonComponent, "sTipoOrden");
            String errorMessage = JsonResponseBase.optString(jsonComponent, "descError");
            String observaciones = JsonResponseBase.optString(jsonComponent, "sObservaciones");
            String numRef = "";
            String boleta = "";
            String days = "";

            if ((observaciones != null) && (!observaciones.trim().isEmpty())) {
                Gson jsonParser = new Gson();
                JsonObject observaciones_gson = jsonParser.fromJson(observaciones, JsonElement.class).getAsJsonObject();

                if (observaciones_gson.get("numRef") != null) {
                    numRef = observaciones_gson.get("numRef").getAsString();
                }

                if (observaciones_gson.get("boleta") != null) {
                    boleta = observaciones_gson.get("boleta").getAsString();
                }

                if (observaciones_gson.get("dias") != null) {
                    days = observaciones_gson.get("dias").getAsString();
                }
            }

            component = new SignedComponent(orderId, orderType, errorCode, errorTxCode, errorMessage, numRef, boleta, days);
        }

        return component;
    }

    /**
     * Concatenates the acceptance code lists of every PendingOrder in list order. Duplicates are
     * kept; nulls and other order types are skipped.
     */
    private ArrayList<String> collectAcceptanceCodes() {
        ArrayList<String> codes = new ArrayList<>();

        for (Order order: orders) {
            if ((order != null) && (order instanceof PendingOrder)) {
                PendingOrder pendingOrder = (PendingOrder) order;
                if ((pendingOrder != null) && (pendingOrder.getAcceptanceCodeList() != null)) {
                    codes.addAll(pendingOrder.getAcceptanceCodeList());
                }
            }
        }

        return codes;
    }

    private void setMethodPost() {
        method = HttpClient.POST_METHOD;
    }

    /**
     * Every value starts as "" (or UNKNOWN), so a missing toolbox or user configuration still
     * yields a body with empty fields and an empty sTipoValidacion.
     */
    private void buildRequestBody() {
        final String defaultValue = "";
        String nif = "";
        String identification = "";
        String tokenSerialNumber = "";
        String bankCodeProdString = "";
        String productCodeString = "";
        String subproductCodeString = "";
        String channelString = "";
        UserConfiguration.SignMod signMod = UserConfiguration.SignMod.UNKNOWN;
        Boolean hostSignature = false;
        String signerType = "";     // Default signer type: empty

        if(toolbox != null){
            Session session = toolbox.getSession();
            UserConfiguration config = session.getUserConfiguration();
            if(config != null){
                identification = config.getIdentification();
                tokenSerialNumber = config.getTokenSerialNumber();
                signMod = config.getSignMod();

                // The local nif holds the session's formatted bank code and goes to sBancoInt. The
                // field this.nif is what fills sNIFUsuario.
                nif = session.getFormattedBankCode();
                Integer bankCodeProd = config.getBankCodeProd();
                if (bankCodeProd != null) {
                    bankCodeProdString = String.valueOf(bankCodeProd);
                }
                Integer productCode = config.getProductCode();
                Integer subproductCode = config.getSubproductCode();
                if (productCode != null) {
                    productCodeString = String.valueOf(productCode);
                }
                if (subproductCode != null) {
                    subproductCodeString = String.valueOf(subproductCode);
                }
                Integer channelCode = config.getChannelCode();
                if (channelCode != null) {
                    // Zero-padded to four digits, with Locale.US giving ASCII digits, so channel
                    // code 12 becomes "0012".
                    channelString = String.format(Locale.US, "%04d", channelCode);
                }

                hostSignature = config.getHostSignature();
                signerType = config.getSignerType();
            }
        }

        try {
            JSONObject obj = new JSONObject();
            JSONObject componentsForSignRequest = new JSONObject();
            String referenceValue = reference;
            // Uppercases with the root locale; an empty or null physical password
            // is sent as "".
            String physicalPasswordValue = TextUtils.isEmpty(this.physicalPassword) ? defaultValue : this.physicalPassword.toUpperCase(Locale.ROOT);  // Always uppercase

            // Section: componentsForSignRequest
            obj.put("componentsForSignRequest", componentsForSignRequest);

            // Section: componentsForSignRequest.infoUserReference
            JSONObject infoUserReference = new JSONObject();
            // This local flag comes from the user configuration and may be null. It gives FH when
            // true and FS when false or null, while sTipoValidacion and sIdSession below use the
            // field set by the subclass.
            JsonResponseBase.putString(infoUserReference, "sTipoFirma", ((hostSignature != null) && hostSignature) ? "FH" : "FS");
            JsonResponseBase.putString(infoUserReference, "sCodOrigen", "KYFB");
            JsonResponseBase.putString(infoUserReference, "sCanal", channelString); // IMPORTANTE: El canal esta pre-formateado su con su longitud en digitos
            JsonResponseBase.putString(infoUserReference, "sBancoInt", nif);
            JsonResponseBase.putString(infoUserReference, "sReferencia", referenceValue);
            JsonResponseBase.putString(infoUserReference, "sBancoProducto", bankCodeProdString);
            JsonResponseBase.putString(infoUserReference, "sProductoServicio", productCodeString);
            JsonResponseBase.putString(infoUserReference, "sCodSubProducto", subproductCodeString);
            JsonResponseBase.putString(infoUserReference, "sCodUsuario", identification);
            JsonResponseBase.putString(infoUserReference, "sCodUsuarioFirma", identification);
            JsonResponseBase.putString(infoUserReference, "sNIFUsuario", TextUtils.isEmpty(this.nif) ? defaultValue : this.nif);
            JsonResponseBase.putString(infoUserReference, "sPasswordUsuario", TextUtils.isEmpty(this.password) ? defaultValue : this.password.toUpperCase(Locale.ROOT));
            JsonResponseBase.putString(infoUserReference, "sPasswordFisico", physicalPasswordValue);
            // tokenSerialNumber stays "" when no configuration was read. It is uppercased with the
            // default locale, unlike the passwords.
            JsonResponseBase.putString(infoUserReference, "sTokenFisico", tokenSerialNumber.toUpperCase(Locale.getDefault()));
            JsonResponseBase.putString(infoUserReference, "sNumeroAleatorio", TextUtils.isEmpty(this.randomNumber) ? defaultValue : this.randomNumber);
            JsonResponseBase.putString(infoUserReference, "sTipoFirmante", signerType);

            String validationType = "";
            // Example: FORMULA with a session signature gives "FOT01", and without one "FTK01".
            // UNKNOWN or any other mode leaves the value empty.
            switch(signMod){
                case OPERATIONS:
                    validationType = this.hostSignature ? "COT01" : "CTK01";
                    break;
                case FORMULA:
                    validationType = this.hostSignature ? "FOT01" : "FTK01";
                    break;
            }
            JsonResponseBase.putString(infoUserReference, "sTipoValidacion", validationType);
            JsonResponseBase.putString(infoUserReference, "sIpCliente", "192.192.192.192");
            if (this.hostSignature && (!TextUtils.isEmpty(sessionId))) {
                JsonResponseBase.putString(infoUserReference, "sIdSession", sessionId);
            }

            componentsForSignRequest.put("infoUserReference", infoUserReference);

            // Section: componentsForSignRequest.infoComponents
            JSONObject infoComponents_root = new JSONObject();
            JSONArray infoComponents = new JSONArray();

            // Section: componentsForSignRequest.infoComponents.infoComponents
            if (orders != null) {
                // Each order produces one entry with its id and type. sPoderFirma is added only
                // for PendingOrder instances.
                for (Order order : orders) {
                    JSONObject jsonOrder = new JSONObject();
                    JsonResponseBase.putString(jsonOrder, "sIdOrdenFirmas", order.getId());
                    JsonResponseBase.putString(jsonOrder, "sCodTipoOrden", order.getOrderType());
                    if (order instanceof PendingOrder) {
                        JsonResponseBase.putString(jsonOrder, "sPoderFirma", ((PendingOrder) order).getSignatureCapability());
                    }

                    // The codes are gathered again for every order, so each entry gets the
                    // combined list from all pending orders. When there are none, a single "" is
                    // sent instead of an empty array.
                    JSONArray acceptanceCodes = new JSONArray(collectAcceptanceCodes());
                    if (acceptanceCodes.length() == 0) {
                        acceptanceCodes.put(defaultValue);
                    }
                    jsonOrder.put("codigosMensajeAceptacion", acceptanceCodes);

                    infoComponents.put(jsonOrder);
                }
            }

            infoComponents_root.put("infoComponents", infoComponents);
            componentsForSignRequest.put("infoComponents", infoComponents_root);

            // If any put above throws JSONException, the error is only logged and request is not
            // assigned here.
            String content = JsonBody.toCrlfString(obj);
            request = new JsonBody(content);
        } catch (JSONException exception) {
            Tools.logError("SignFileOperation", exception);
        }
    }

    private void buildUrl() {
        String url = setupBaseUrl(13);
        this.url = url;
        Tools.logWarning("SignFileOperation", "Target URL: " + this.url);
    }

    /**
     * Null until processResponse has seen a non-null root object.
     */
    public SignFileOperationResult getSignResult() {
        return result;
    }

    /**
     * Taken from the first order only. Returns null when the list is null or empty or its first
     * element is null.
     */
    public String getCurrency() {
        if ((orders != null) && (orders.size() > 0)) {
            Order order = orders.get(0);

            if (order != null) {
                return order.getCurrency();
            }
        }

        return null;
    }

    /**
     * Same rule as getCurrency: the first order's type, or null.
     */
    public String getOrderType() {
        if ((orders != null) && (orders.size() > 0)) {
            Order order = orders.get(0);

            if (order != null) {
                return order.getOrderType();
            }
        }

        return null;
    }

    public List<SignedComponent> getSignedComponents() {
        return signedComponents;
    }

    /**
     * Skips null orders and null amounts. For example 10.50, a null amount and 2.25 sum to 12.75;
     * an empty or null list gives 0.
     */
    public BigDecimal getTotalAmount() {
        BigDecimal totalAmount = new BigDecimal(0);

        if (orders != null) {
            for (Order order: orders) {
                if (order != null) {
                    BigDecimal orderAmount = order.getAmount();

                    if (orderAmount != null) {
                        totalAmount = totalAmount.add(orderAmount);
                    }
                }
            }
        }

        return totalAmount;
    }

    @Override
    protected void processResponse() throws JSONException {

        super.processResponse();

        if(rootObject != null) {
            processResult(rootObject);
            // Read before the components, so the result keeps the top-level code and message
            // whatever the per-order entries say.
            String globalSignedErrorCode = JsonResponseBase.optString(rootObject, "codError");
            String globalSignedErrorMessage = JsonResponseBase.optString(rootObject, "msgError");

            String errorCode = "";

            // When signedComponents is present, errorCode ends as the code of the last entry:
            // codes "0" then "E1" give "E1". When the array is absent, the root codError is used
            // as both the result code and the global code.
            JSONArray jsonComponents = NetCashJSONParser.optJSONArray(rootObject, "signedComponents");

            if (jsonComponents != null) {

                if (jsonComponents != null) {
                    signedComponents = new ArrayList<>();

                    for (int i = 0, len = jsonComponents.length(); i < len; ++i) {
                        JSONObject jsonComponent = jsonComponents.optJSONObject(i);
                        SignedComponent component = parseSignedComponent(jsonComponent);
                        signedComponents.add(component);

                        errorCode = component.getErrorCode();
                    }
                }
            }
            else {
                errorCode = JsonResponseBase.optString(rootObject, "codError");
            }

            result = new SignFileOperationResult(toolbox, errorCode);
            result.setGlobalSingedErrorCode(globalSignedErrorCode);
            result.setGlobalSignedErrorMessage(globalSignedErrorMessage);
        }
    }

    @Override
    public void setCancelled() {
        super.setCancelled();
    }

    @Override
    public void setup() {
        // buildRequestBody runs last, after the method and URL are set, and reads the fields the
        // subclass constructor filled.
        super.setup();
        notificationToPost = "SignFileOperation";
        setMethodPost();
        buildUrl();
        buildRequestBody();
    }
}
