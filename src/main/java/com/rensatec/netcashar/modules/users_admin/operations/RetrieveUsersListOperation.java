/*
 * Retrieves the users of a company, optionally narrowed by a user code, and builds User objects
 * from the reply. setup() sets the notification name, the POST method, the endpoint URL and a form
 * body. The body is built from the session's user configuration plus the company code and the
 * optional user code. processResponse() passes the aGestionUsuarioDTO block to processResult and
 * then fills the list exposed by getUsers().
 */
package com.rensatec.netcashar.modules.users_admin.operations;

import android.text.TextUtils;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.User;
import com.rensatec.netcashar.model.UserConfiguration;

import app.crypto.HttpClient.RequestBody;
import app.xml.JsonResponseBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveUsersListOperation extends UsersAdminOperation {
    private String companyCode;
    /**
     * Optional. When null or empty, the body carries no codUsuario field.
     */
    private String userCode;
    private ArrayList<User> users;

    public RetrieveUsersListOperation(AppComponents toolbox, String companyCode) {
        // Delegates with a null user code, so no codUsuario is sent.
        this(toolbox, companyCode, null);
    }

    public RetrieveUsersListOperation(AppComponents toolbox, String companyCode, String userCode) {

        super(toolbox, "RetrieveUsersListOperation");

        this.companyCode = companyCode;
        this.userCode = userCode;
    }

    @Override
    public void setup() {
        super.setup();

        notificationToPost = "RetrieveUsersListOperation";

        setPostMethod();

        configureUrl();
        buildRequestBody();
    }

    private void setPostMethod() {
        method = HttpClient.POST_METHOD;
    }

    private void buildRequestBody() {
        Integer channelCode = null;
        Integer bankCode = null;
        Integer productCode = null;
        Integer subproductCode = null;
        Integer bankCodeProd = null;

        UserConfiguration config = null;
        // Without a toolbox or a user configuration the codes stay null and appear in the body as
        // the text null.
        if(toolbox != null && ((config = toolbox.getSession().getUserConfiguration()) != null)) {
            channelCode = config.getChannelCode();
            bankCode = config.getBankCode();
            productCode = config.getProductCode();
            subproductCode = config.getSubproductCode();
            bankCodeProd = config.getBankCodeProd();
        }
        String params = "codCanal=" + channelCode + "&" +
                "codBancoInterno=" + bankCode + "&" +
                "codEmpresa=" + companyCode + "&" +
                "codBancoProd=" + bankCodeProd + "&" +
                "codProducto=" + productCode + "&" +
                "codSubproducto=" + subproductCode;
        // TextUtils.isEmpty covers both null and the empty string. For example, userCode U1
        // appends &codUsuario=U1 after codSubproducto, while null appends nothing.
        if(!TextUtils.isEmpty(userCode)) {
            params += "&codUsuario=" + userCode;
        }
        try {
            // Every Java platform must support UTF-8, so the catch is not expected to run. If it
            // did, request would not be set here.
            request = new RequestBody(params.getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=utf-8");
        } catch(UnsupportedEncodingException ex) {
            Tools.logError("RetrieveUsersListOperation", ex);
        }
    }

    private void configureUrl() {
        url = setupBaseUrl(23);
        Tools.logWarning("RetrieveUsersListOperation", "Target URL: " + url);
    }

    /**
     * Stays null until a reply containing listaGestionUsuarioDTO has been parsed.
     */
    public ArrayList<User> getUsers() {
        return users;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // Procesamos la respuesta
        if(rootObject == null) return;
        JSONObject aGestionUsuarioDTO = rootObject.optJSONObject("aGestionUsuarioDTO");
        if(aGestionUsuarioDTO != null) {
            // Unlike RetrieveServicesOperation, this passes the whole aGestionUsuarioDTO object to
            // processResult rather than a nested respuestaDTO.
            processResult(aGestionUsuarioDTO);

            // If the array is missing, users keeps its previous value. When it is present, a new
            // list replaces the old one.
            JSONArray listaGest = NetCashJSONParser.optJSONArray(aGestionUsuarioDTO, "listaGestionUsuarioDTO");
            if(listaGest != null) {
                users = new ArrayList<User>();
                for (int x = 0 ;  x < listaGest.length(); x++){
                    JSONObject obj = listaGest.optJSONObject(x);
                    // Entries that are not JSON objects are skipped, so the list may be shorter
                    // than the array.
                    if(obj == null) continue;

                    // This local userCode is read from codDocumentoUsuario and shadows the field
                    // used for the request. userId comes from codUsuario instead.
                    String userCode = JsonResponseBase.optString(obj, "codDocumentoUsuario");
                    String userId = JsonResponseBase.optString(obj, "codUsuario");
                    String emailAddress = JsonResponseBase.optString(obj, "correoElectronico");
                    String securityDevice  = JsonResponseBase.optString(obj, "dispositivoSeguridad");
                    String signerType  = JsonResponseBase.optString(obj, "esFirmante");
                    String status  = JsonResponseBase.optString(obj, "estadoUsuario");
                    Date lastAccess  = JsonResponseBase.optDate(obj, "fechaUltimoAcceso");
                    String userImage  = JsonResponseBase.optString(obj, "imgUsuario");
                    String userName  = JsonResponseBase.optString(obj, "nomUsuario");
                    String validationPower  = JsonResponseBase.optString(obj, "poderValidacion");
                    Double validationPercent  = JsonResponseBase.optDouble(obj, "porcentajeValidacion");
                    String phoneNumber  = JsonResponseBase.optString(obj, "telUsuario");
                    String userDocumentType  = JsonResponseBase.optString(obj, "tipoDocumentoUsuario");
                    String serviceType  = JsonResponseBase.optString(obj, "tipoFirmante");
                    String pendingOperationType  = JsonResponseBase.optString(obj, "tipoOperacionPendiente");
                    String userType  = JsonResponseBase.optString(obj, "tipoUsuario");

                    // The toolbox is handed to every User together with the parsed fields, in the
                    // constructor's fixed order.
                    users.add(new User(toolbox, userCode, userId, emailAddress, securityDevice,
                            signerType, status, lastAccess, userImage, userName, validationPower,
                            validationPercent, phoneNumber, userDocumentType, serviceType,
                            pendingOperationType, userType));
                }
            }
        }
    }
}
