/*
 * Fetches the details of one pending operation for a user of a company and exposes them as a
 * PendingOperationDetail. setup runs the inherited setup and sets the notification name. It then
 * selects POST, resolves the URL and builds a form body carrying session values plus the company
 * code, user code and operation id. On reply, the pending-operation DTO is passed to processResult
 * and its fields are read into a new detail object. Without that DTO, or when reading fails, the
 * getter keeps returning null.
 */
package com.rensatec.netcashar.modules.users_admin.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.PendingOperationDetail;
import com.rensatec.netcashar.model.UserConfiguration;

import java.io.UnsupportedEncodingException;

import app.crypto.HttpClient.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePendingOperationDetailOperation extends UsersAdminOperation {

    private String companyCode;
    private String userCode;
    private String operationId;
    /**
     * Stays null until a response containing the pending-operation DTO has been read in full.
     */
    private PendingOperationDetail pendingOperationDetail;

    public RetrievePendingOperationDetailOperation(AppComponents toolbox, String companyCode,
                                                   String userCode, String operationId) {

        super(toolbox, "RetrievePendingOperationDetailOperation");
        this.companyCode = companyCode;
        this.userCode = userCode;
        this.operationId = operationId;
    }

    private void setPostMethod() {
        method = HttpClient.POST_METHOD;
    }

    private void buildRequestBody() {

        // Each session value stays null if toolbox or its configuration is missing, and is then
        // written as "null".
        Integer channelCode = null;
        Integer bankCode = null;
        String identification = null;
        Integer productCode = null;
        Integer subproductCode = null;
        Integer bankCodeProd = null;
        if (toolbox != null) {
            UserConfiguration userConfig = toolbox.getSession().getUserConfiguration();
            if (userConfig != null) {
                channelCode = userConfig.getChannelCode();
                bankCode = userConfig.getBankCode();
                identification = userConfig.getIdentification();
                productCode = userConfig.getProductCode();
                subproductCode = userConfig.getSubproductCode();
                bankCodeProd = userConfig.getBankCodeProd();
            }
        }

        // The caller's codes and the operation id are concatenated without URL encoding.
        String bodyContent = "codCanal=" + channelCode
                + "&codBancoInterno=" + bankCode
                + "&codEmpresa=" + companyCode
                + "&codBancoProd=" + bankCodeProd
                + "&codProducto=" + productCode
                + "&codSubproducto=" + subproductCode
                + "&codUsuario=" + userCode
                + "&codUsuarioAdmin=" + identification
                + "&idOperacion=" + operationId;

        try {
            request = new RequestBody(bodyContent.getBytes("UTF-8"),
                    "application/x-www-form-urlencoded; charset=utf-8");
        } catch (UnsupportedEncodingException e) {
            Tools.logError("RetrievePendingOperationDetailOperation", e);
        }
    }

    private void configureUrl() {
        // Endpoint index 24 is resolved and logged at warning level.
        url = setupBaseUrl(24);
        Tools.logWarning("RetrievePendingOperationDetailOperation", "Target URL: " + url);
    }

    public PendingOperationDetail getPendingOperationDetail() {
        return pendingOperationDetail;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            JSONObject operPendingObject = rootObject.optJSONObject("operacionPendienteDTO");
            if (operPendingObject != null) {
                // processResult receives the nested DTO, not the root, so the result fields are
                // taken from it.
                processResult(operPendingObject);

                // getString throws JSONException when a key is missing, so all thirteen keys are
                // required. A missing key leaves pendingOperationDetail null and the exception
                // propagates out of processResponse.
                String customerDocumentCode = operPendingObject.getString("codDocumentoUsuario");
                String operatorCode = operPendingObject.getString("codUsuario");
                String operatorFullname = operPendingObject.getString("nomUsuario");
                String operatorEmail = operPendingObject.getString("correoElectronico");
                String signDevice = operPendingObject.getString("dispositivo");
                String operatorStatus = operPendingObject.getString("estadoUsuario");
                String signPower = operPendingObject.getString("poderValidacion");
                String customerDocumentType = operPendingObject.getString("tipoDocumentoUsuario");
                String operatorType = operPendingObject.getString("tipoFirmante");
                String operatorProfile = operPendingObject.getString("tipoUsuario");
                String signDeviceState = operPendingObject.getString("estadoDispositivo");
                String operPasswordModified = operPendingObject.getString("xsnCambioCOper");
                String accessPasswordModified = operPendingObject.getString("xsnCambioPassword");

                // The argument order differs from the read order. Status and profile come before
                // document type, and the two password-change flags close the list.
                pendingOperationDetail = new PendingOperationDetail(toolbox, customerDocumentCode,
                        operatorCode, operatorFullname, operatorStatus, operatorProfile,
                        customerDocumentType, signPower, operatorEmail, operatorType,
                        signDevice, signDeviceState, operPasswordModified, accessPasswordModified);
            }
        }
    }

    @Override
    public void setup() {
        super.setup();

        // As in the other user-admin operations, the notification name is assigned before the
        // method, URL and body.
        notificationToPost = "RetrievePendingOperationDetailOperation";
        setPostMethod();
        configureUrl();
        buildRequestBody();
    }
}
