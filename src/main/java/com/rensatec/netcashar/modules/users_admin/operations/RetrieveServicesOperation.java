/*
 * Fetches the service permissions and limits of one user in one company and turns them into
 * Service objects. The constructor stores the company, the user and a code-to-name map. setup()
 * then fixes the notification name, the POST method, the endpoint URL and the form-encoded body,
 * so it has to run before the request goes out. processResponse() later walks the reply and fills
 * the list that getServices() returns, naming each service through the supplied map.
 */
package com.rensatec.netcashar.modules.users_admin.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.Service;
import com.rensatec.netcashar.model.UserConfiguration;

import app.crypto.HttpClient.RequestBody;
import app.xml.JsonResponseBase;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveServicesOperation extends UsersAdminOperation {
    private String companyCode;
    private String userCode;
    private boolean adminProfile;
    /**
     * Maps service codes to display names. It may be null, and in that case every parsed service
     * gets an empty name.
     */
    private HashMap<String, String> serviceNames;
    private ArrayList<Service> services;

    public RetrieveServicesOperation(AppComponents toolbox, String companyCode, String userCode, HashMap<String, String> servicesNames) {
        super(toolbox, "RetrieveServicesOperation");

        this.companyCode = companyCode;
        this.userCode = userCode;
        this.serviceNames = servicesNames;
    }

    @Override
    public void setup() {
        super.setup();

        notificationToPost = "RetrieveServicesOperation";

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
        // Session values are read only when both the toolbox and its user configuration exist.
        // Otherwise the five Integers stay null, and string concatenation writes them as the text
        // null, e.g. codCanal=null.
        if(toolbox != null && ((config = toolbox.getSession().getUserConfiguration()) != null)) {
            channelCode = config.getChannelCode();
            bankCode = config.getBankCode();
            productCode = config.getProductCode();
            subproductCode = config.getSubproductCode();
            bankCodeProd = config.getBankCodeProd();
        }

        // The form body fields are always joined in this fixed order. perfilUsuario is A when
        // adminProfile is true and N otherwise.
        String params = "codCanal=" + channelCode + "&" +
                        "codBancoInterno=" + bankCode + "&" +
                        "codEmpresa=" + companyCode + "&" +
                        "codBancoProd=" + bankCodeProd + "&" +
                        "codProducto=" + productCode + "&" +
                        "codSubproducto=" + subproductCode + "&" +
                        "codUsuario=" + userCode + "&" +
                        "perfilUsuario=" + (adminProfile ? "A" : "N");

        try {
            // Every Java platform must support UTF-8, so the catch is not expected to run. If it
            // did, request would not be assigned here.
            request = new RequestBody(params.getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=utf-8");
        } catch(UnsupportedEncodingException ex) {
            Tools.logError("RetrieveServicesOperation", ex);
        }
    }

    private void configureUrl() {
        url = setupBaseUrl(25);
        Tools.logWarning("RetrieveServicesOperation", "Target URL: " + url);
    }

    /**
     * Stays null until a reply containing listaServicioPerfilDTO has been processed.
     */
    public ArrayList<Service> getServices() {
        return services;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // Each missing level ends parsing without error and leaves services as it was.
        if(rootObject == null) return;
        JSONObject serviceListObject = rootObject.optJSONObject("aServicioPerfilDTO");
        if(serviceListObject == null) return;
        // The result block is processed before the list, so error details are recorded even when
        // the list below is absent.
        JSONObject response = serviceListObject.optJSONObject("respuestaDTO");
        if(response != null)
            processResult(response);

        // This local array shadows the field, which is why the field is written as this.services
        // below.
        JSONArray services = NetCashJSONParser.optJSONArray(serviceListObject, "listaServicioPerfilDTO");
        if(services == null) return;
        // Each successful parse replaces any earlier list with a new one. Entries that are not
        // JSON objects are skipped, so the list can be shorter than the array.
        this.services = new ArrayList<Service>();
        for (int x = 0 ;  x < services.length(); x++){
            JSONObject serviceObject = services.optJSONObject(x);
            if(serviceObject == null) continue;

            String code = JsonResponseBase.optString(serviceObject, "codigoServicio");
            String name = null;
            // When a map is present, a code that is not among its keys yields a null name rather
            // than an empty one. For example, code X missing from the map gives name null, while a
            // null map gives "".
            if(serviceNames != null) {
                name = serviceNames.get(code);
            } else
                name = "";
            BigDecimal operationLimit = JsonResponseBase.optBigDecimal(serviceObject, "limiteOperacion");
            BigDecimal signatureLimit = JsonResponseBase.optBigDecimal(serviceObject, "limiteFirma");
            String accessPermission = JsonResponseBase.optString(serviceObject, "permisoAcceso");
            String signaturePermission = JsonResponseBase.optString(serviceObject, "permisoFirma");
            String freeDestinations = JsonResponseBase.optString(serviceObject, "destinosLibres");
            String fixedDataAccess = JsonResponseBase.optString(serviceObject, "accesoDatosFijos");
            String limitedDeputed = JsonResponseBase.optString(serviceObject, "apoderadoRestringido");
            String blindPayrolls = JsonResponseBase.optString(serviceObject, "nominasCiegas");
            String freeCreation = JsonResponseBase.optString(serviceObject, "creacionLibre");
            String blindPayrollsSignature = JsonResponseBase.optString(serviceObject, "firmaNominasCiegas");

            this.services.add(new Service(
                    code,
                    name,
                    operationLimit,
                    signatureLimit,
                    accessPermission,
                    signaturePermission,
                    freeDestinations,
                    fixedDataAccess,
                    limitedDeputed,
                    blindPayrolls,
                    freeCreation,
                    blindPayrollsSignature
            ));
        }
    }
}
