package com.rensatec.netcashar.modules.messages.operations;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.DeleteMessageOperationResult;
import com.rensatec.netcashar.model.Message;
import com.rensatec.netcashar.model.UserConfiguration;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import app.crypto.HttpClient;
import app.crypto.HttpClient.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementa el servicio de eliminación de un mensaje de un buzón o varios.
 */
public class DeleteMessageOperation extends MessageOperation {

    private String referenceCode;

    private ArrayList<Message> messages;

    public DeleteMessageOperation(AppComponents toolbox, String referenceCode, ArrayList<Message> messages) {
        super(toolbox, "DeleteMessageOperation");

        this.referenceCode = referenceCode;
        this.messages = messages;
    }

    private void usePostMethod() {
        method = HttpClient.POST_METHOD;
    }

    private void buildRequest() {
        String identification = null;
        if (toolbox != null) {

            // When a toolbox is present, getSession() must return a session; only the
            // configuration may be null.
            final UserConfiguration config = toolbox.getSession().getUserConfiguration();
            if (config != null)
                identification = config.getIdentification();
        }

        // A null identification or referenceCode is sent as the literal text "null".
        String urlParams = "codUsuario=" + HttpClient.encode(String.valueOf(identification)) + "&referencia="
                + HttpClient.encode(String.valueOf(referenceCode));

        // Ids are joined with commas: ids 5 and 8 give "&ids=5,8". A null or empty list omits
        // "ids" but still sends the deletion flag.
        if (messages != null && messages.size() > 0)
        {
            urlParams += "&ids=" + messages.get(0).getId();
            for (int i = 1; i < messages.size(); i++)
                urlParams += "," + messages.get(i).getId();
        }

        // The flag is fixed, so this operation always sends true.
        urlParams += "&borrado=" + "true";

        // UTF-8 is always available on the Java platform. If the catch ever ran, request would
        // keep its previous value.
        try {
            request = new RequestBody(urlParams.getBytes("UTF-8"),
                    "application/x-www-form-urlencoded; charset=utf-8");
        } catch (UnsupportedEncodingException e) {
            Tools.logError("DeleteMessageOperation", e);
        }
    }

    private void setupUrl() {
        url = setupBaseUrl(47);
        Tools.logWarning("DeleteMessageOperation", "Target URL: " + url);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // getJSONObject throws JSONException when "respuestagenerica" is absent, so a missing
        // block ends processing with that exception instead of a null.
        if (rootObject != null)
            processResult(rootObject.getJSONObject("respuestagenerica"));
    }

    @Override
    protected void resultCodeFromJSON(JSONObject result) {
        super.resultCodeFromJSON(result);

        if (result != null && this.result != null) {
            // Only codes "1" and "2" mark a failure and build the operation-specific message.
            // Other codes keep the superclass outcome.
            if (this.result.getErrorCode().equalsIgnoreCase("1") || this.result.getErrorCode().equalsIgnoreCase("2")) {

                hasError = true;

                errorMessage =
                        new DeleteMessageOperationResult(toolbox, this.result.getReturnCode(), this.result.getDescription())
                                .getErrorMessage();
            }

        } else
        {
            // Without JSON or a parsed result, the operation fails without an errorMessage.
            hasError = true;
        }
    }

    @Override
    public void setup() {
        super.setup();

        // This is assigned after super.setup(), so this name is the one kept.
        this.notificationToPost = "DeleteMessageOperation";

        usePostMethod();
        setupUrl();
        buildRequest();
    }

}
