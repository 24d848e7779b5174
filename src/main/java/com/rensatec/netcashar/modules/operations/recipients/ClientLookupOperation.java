/*
 * Fetches data for one client number with a GET request and passes the raw response text to a
 * listener. setup first runs the base setup, then sets the method and fills the client number into
 * the URL template. processResponse calls the listener before handing over to the base class.
 */
package com.rensatec.netcashar.modules.operations.recipients;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseJsonOperation;

import org.json.JSONException;

public class ClientLookupOperation extends BaseJsonOperation {

    public static final String OPERATION_NAME = "k";
    private static final String LOG_TAG = "k";

    private ResultListener listener;
    private final String clientNumber;

    public ClientLookupOperation(AppComponents toolbox,ResultListener listener, String clientNumber) {
        super(toolbox, OPERATION_NAME);
        this.listener = listener;
        this.clientNumber = clientNumber;
        // processResponse reads the body from rootString as plain text, not from a parsed JSON
        // object.
        acceptString = true;
    }

    private void setMethodGet() {
        method = HttpClient.GET_METHOD;
    }

    private void configureUrl() {
        // String.replace substitutes every "{nroCliente}" occurrence in the template with the
        // constructor's client number.
        url = setupBaseUrl(139)
                .replace("{nroCliente}", clientNumber);

        Tools.logWarning(LOG_TAG, "Target URL: " + url);
    }

    @Override
    protected void processResponse() throws JSONException {
        Tools.logWarning(LOG_TAG, rootString);

        // The listener runs before super.processResponse, so it has already been called if the
        // base processing later throws.
        listener.onResult(rootString);

        super.processResponse();
    }

    @Override
    public void setup() {
        super.setup();
        setMethodGet();
        configureUrl();
    }

    public interface ResultListener {
        void onResult(String data);
    }
}
