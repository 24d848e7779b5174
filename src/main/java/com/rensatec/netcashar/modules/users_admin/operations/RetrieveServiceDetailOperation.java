/*
 * Fetches the service profile entries of one global service for a company user and collects them
 * as ServiceDetail objects. setup runs the inherited setup and sets the notification name. It then
 * selects POST, resolves the URL and builds a form body from session values plus the constructor's
 * codes. The reply's profile DTO goes to processResult, and each object in its list becomes one
 * ServiceDetail, kept in server order.
 */
package com.rensatec.netcashar.modules.users_admin.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.ServiceDetail;
import com.rensatec.netcashar.model.UserConfiguration;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import app.crypto.HttpClient.RequestBody;
import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveServiceDetailOperation extends UsersAdminOperation {

    private String companyCode;
    private String userCode;
    private String globalServiceCode;
    /**
     * Created empty in the constructor so the getter never returns null. Entries are appended by
     * processResponse and are not cleared here.
     */
    private ArrayList<ServiceDetail> serviceDetails;

    public RetrieveServiceDetailOperation(AppComponents toolbox, String companyCode, String userCode,
                                          String globalServiceCode) {

        super(toolbox, "RetrieveServiceDetailOperation");
        this.companyCode = companyCode;
        this.userCode = userCode;
        this.globalServiceCode = globalServiceCode;
        serviceDetails = new ArrayList<>();
    }

    private void setPostMethod() {
        method = HttpClient.POST_METHOD;
    }

    private void buildRequestBody() {

        // The session identification is not read, so no admin user code is sent in this body.
        Integer channelCode = null;
        Integer bankCode = null;
        Integer productCode = null;
        Integer subproductCode = null;
        Integer bankCodeProd = null;
        if (toolbox != null) {
            UserConfiguration userConfig = toolbox.getSession().getUserConfiguration();
            if (userConfig != null) {
                channelCode = userConfig.getChannelCode();
                bankCode = userConfig.getBankCode();
                productCode = userConfig.getProductCode();
                subproductCode = userConfig.getSubproductCode();
                bankCodeProd = userConfig.getBankCodeProd();
            }
        }

        // perfilUsuario is always sent as "N"; null session values and codes appear as "null".
        String bodyContent = "codCanal=" + channelCode
                + "&codBancoInterno=" + bankCode
                + "&codEmpresa=" + companyCode
                + "&codBancoProd=" + bankCodeProd
                + "&codProducto=" + productCode
                + "&codSubproducto=" + subproductCode
                + "&codUsuario=" + userCode
                + "&codServicioGlobal=" + globalServiceCode
                + "&perfilUsuario=N";

        try {
            request = new RequestBody(bodyContent.getBytes("UTF-8"),
                    "application/x-www-form-urlencoded; charset=utf-8");
        } catch (UnsupportedEncodingException e) {
            Tools.logError("RetrieveServiceDetailOperation", e);
        }
    }

    private void configureUrl() {
        // Endpoint index 26 is resolved and logged at warning level.
        url = setupBaseUrl(26);
        Tools.logWarning("RetrieveServiceDetailOperation", "Target URL: " + url);
    }

    public ArrayList<ServiceDetail> getServiceDetails() {
        return serviceDetails;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            JSONObject serviceDetailObject = rootObject.optJSONObject("aAsuntoPerfilDTO");
            if (serviceDetailObject != null) {
                // processResult receives the nested DTO rather than the root.
                processResult(serviceDetailObject);

                JSONArray profilesArray = NetCashJSONParser.optJSONArray(serviceDetailObject,
                        "listaAsuntoPerfilDTO");
                if (profilesArray != null) {

                    for (int i = 0; i < profilesArray.length(); i++) {
                        // optJSONObject returns null for elements that are not objects, and those
                        // elements are skipped instead of stopping the loop.
                        JSONObject serviceDetailObj = profilesArray.optJSONObject(i);
                        if (serviceDetailObj != null) {
                            String code = JsonResponseBase.optString(serviceDetailObj, "codigoServicio");
                            // Both limits are Double values and are passed straight to
                            // ServiceDetail along with the string fields.
                            Double operationLimit = JsonResponseBase.optDouble(serviceDetailObj, "limiteOperacion");
                            String accountNumber = JsonResponseBase.optString(serviceDetailObj, "numeroCuenta");
                            String accessPermission = JsonResponseBase.optString(serviceDetailObj, "permisoAcceso");
                            String signPermission = JsonResponseBase.optString(serviceDetailObj, "permisoFirma");
                            String signPower = JsonResponseBase.optString(serviceDetailObj, "poderFirma");
                            String currency = JsonResponseBase.optString(serviceDetailObj, "tipoDivisa");
                            Double signLimit = JsonResponseBase.optDouble(serviceDetailObj, "limiteFirma");

                            // The constructor order differs from the read order. Account number
                            // and currency come before access permission, and the sign limit comes
                            // last.
                            serviceDetails.add(new ServiceDetail(code, accountNumber, currency,
                                    accessPermission, operationLimit, signPermission, signPower,
                                    signLimit));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setup() {
        super.setup();

        // The notification name is assigned in setup before the method, URL and body are prepared.
        notificationToPost = "RetrieveServiceDetailOperation";
        setPostMethod();
        configureUrl();
        buildRequestBody();
    }
}
