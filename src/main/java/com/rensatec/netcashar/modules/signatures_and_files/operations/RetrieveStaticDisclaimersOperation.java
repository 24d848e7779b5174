/*
 * Fetches the static disclaimer texts for a set of order types in one language with a GET request,
 * and turns the returned list into StaticDisclaimer objects. setup chooses GET, takes the base URL
 * from setupBaseUrl and then appends the query string, which needs the URL to be set first.
 * processResponse lets the parent parse the body, passes the root to processResult and reads
 * data.listadoDisclaimers. Callers read the outcome through getDisclaimers.
 */
package com.rensatec.netcashar.modules.signatures_and_files.operations;

import android.text.TextUtils;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.model.Disclaimer;
import com.rensatec.netcashar.model.StaticDisclaimer;

import java.util.ArrayList;
import java.util.List;

import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveStaticDisclaimersOperation extends BaseNetcashJsonOperation {

    /**
     * Joined with commas into codTipoOrden; a null or empty list sends an empty value.
     */
    protected ArrayList<String> orderTypes;
    protected String languageCode;

    private List<Disclaimer> disclaimers;

    public RetrieveStaticDisclaimersOperation(AppComponents toolbox, ArrayList<String> orderTypes, String languageCode) {
        super(toolbox, "RetrieveStaticDisclaimersOperation");
        this.orderTypes = orderTypes;
        this.languageCode = languageCode;
        notificationToPost = "RetrieveStaticDisclaimersOperation";
    }

    /**
     * Returns null for a null entry; otherwise copies the fields as optString reads them.
     * check_aceptacion counts as required only when it equals "si" ignoring case, so "SI" gives
     * true, while "no", "" or a missing key give false.
     */
    private StaticDisclaimer parseDisclaimer(JSONObject jsonDisclaimer) {

        StaticDisclaimer disclaimer = null;

        if (jsonDisclaimer != null) {
            String orderType = JsonResponseBase.optString(jsonDisclaimer, "codTipoOrden");
            String disclaimerDescription = JsonResponseBase.optString(jsonDisclaimer, "descDisclaimer");
            String acceptanceTitle = JsonResponseBase.optString(jsonDisclaimer, "titulo_aceptacion");
            String acceptanceRequiredString = JsonResponseBase.optString(jsonDisclaimer, "check_aceptacion");
            boolean acceptanceRequired = !TextUtils.isEmpty(acceptanceRequiredString) && acceptanceRequiredString.equalsIgnoreCase("si");
            String acceptanceDescription = JsonResponseBase.optString(jsonDisclaimer, "descripcion_aceptacion");
            String acceptancePdfUrl = JsonResponseBase.optString(jsonDisclaimer, "urlPDF_aceptacion");

            disclaimer = new StaticDisclaimer(orderType, disclaimerDescription, acceptanceTitle, acceptanceDescription,
                    acceptanceRequired, acceptancePdfUrl);
        }

        return disclaimer;
    }

    private void setMethodGet() {
        method = HttpClient.GET_METHOD;
    }

    /**
     * Does nothing if buildUrl left url null. Example: order types ["A", "B"] and language "es"
     * add "&codTipoOrden=A,B&codLanguage=es" after the fixed portlet parameters.
     */
    private void appendQueryParams(){

        if(url != null){
            url += "?p_p_lifecycle=2&p_p_id=CASHDisclaimers_WAR_CASHServiciosExternosportlet";

            String orderTypesParam = "";
            if (orderTypes != null) {
                for (int i = 0; i < orderTypes.size(); ++i) {
                    String code = orderTypes.get(i);
                    if (i > 0) {
                        orderTypesParam += ",";
                    }
                    orderTypesParam += code;
                }
            }

            url += "&codTipoOrden=" + orderTypesParam;
            url += "&codLanguage=" + languageCode;
        }
    }

    private void buildUrl(){
        String url = setupBaseUrl(17);
        this.url = url;
        Tools.logWarning("RetrieveStaticDisclaimersOperation", "Target URL: " + this.url);
    }

    /**
     * Null until a response with data.listadoDisclaimers has been processed. An empty list instead
     * means the server sent an empty array.
     */
    public List<Disclaimer> getDisclaimers() {
        return disclaimers;
    }

    @Override
    protected void processResponse() throws JSONException {

        super.processResponse();

        if(rootObject != null) {
            processResult(rootObject);

            JSONObject data = rootObject.optJSONObject("data");
            if (data != null) {
                JSONArray listDisclaimers = data.optJSONArray("listadoDisclaimers");

                if (listDisclaimers != null) {
                    // Entries that are not JSON objects parse to null and are still added, so the
                    // list keeps the server's positions and may hold null elements.
                    disclaimers = new ArrayList<>();

                    for (int i = 0; i < listDisclaimers.length(); ++i) {
                        JSONObject jsonDisclaimer = listDisclaimers.optJSONObject(i);
                        StaticDisclaimer disclaimer = parseDisclaimer(jsonDisclaimer);
                        disclaimers.add(disclaimer);
                    }
                }
            }
        }
    }

    @Override
    public void setup() {
        // Order matters: appendQueryParams extends the URL that buildUrl sets, so swapping the two
        // calls would leave the query string out.
        super.setup();
        setMethodGet();
        buildUrl();
        appendQueryParams();
    }
}
