package com.rensatec.netcashar.modules.messages.operations;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.ChangeMessageStatusOperationResult;
import com.rensatec.netcashar.model.Message;
import com.rensatec.netcashar.model.UserConfiguration;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import app.crypto.HttpClient;
import app.crypto.HttpClient.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementa el servicio de modificacion del estado de leido/no leido de un mensaje.
 */
public class ChangeMessageStatusOperation extends MessageOperation {

    private String referenceCode;

    private ArrayList<Message> messages;

    private boolean read;

    public ChangeMessageStatusOperation(AppComponents toolbox, String referenceCode, ArrayList<Message> messages, boolean read) {
        super(toolbox, "ChangeMessageStatusOperation");

        this.referenceCode = referenceCode;
        this.messages = messages;
        this.read = read;
    }

    private void usePostMethod() {
        method = HttpClient.POST_METHOD;
    }

    private void buildRequest() {
        String identification = null;
        if (toolbox != null) {

            final UserConfiguration config = toolbox.getSession().getUserConfiguration();
            if (config != null)
                identification = config.getIdentification();
        }

        // A missing toolbox, configuration or identification is sent as the literal text "null",
        // and so is a null referenceCode.
        String urlParams = "codUsuario=" + HttpClient.encode(String.valueOf(identification)) + "&codEmpresa="
                + HttpClient.encode(String.valueOf(referenceCode));

        // Ids are joined with commas: ids 5, 7 and 9 give "&listaMensajes=5,7,9". A null or empty
        // list leaves out the parameter entirely.
        if (messages != null && messages.size() > 0)
        {
            urlParams += "&listaMensajes=" + messages.get(0).getId();
            for (int i = 1; i < messages.size(); i++)
                urlParams += "," + messages.get(i).getId();
        }

        // The flag is written as "true" or "false" and is sent even when no ids are listed.
        urlParams += "&leido=" + read;

        try {
            request = new RequestBody(urlParams.getBytes("UTF-8"),
                    "application/x-www-form-urlencoded; charset=utf-8");
        } catch (UnsupportedEncodingException e) {
            Tools.logError("ChangeMessageStatusOperation", e);
        }
    }

    private void setupUrl() {
        url = setupBaseUrl(46);
        Tools.logWarning("ChangeMessageStatusOperation", "Target URL: " + url);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null)
            processResult(rootObject.getJSONObject("respuestagenerica"));
    }

    @Override
    protected void resultCodeFromJSON(JSONObject result) {
        super.resultCodeFromJSON(result);

        if (result != null && this.result != null) {
            // Only codes "1" and "2" count as failures. Any other code leaves hasError as the
            // superclass set it.
            if (this.result.getErrorCode().equalsIgnoreCase("1") || this.result.getErrorCode().equalsIgnoreCase("2")) {
                hasError = true;

                errorMessage =
                        new ChangeMessageStatusOperationResult(toolbox, this.result.getReturnCode(), this.result.getDescription())
                                .getErrorMessage();
            }
        } else
        {
            // When there is no JSON or no parsed result, hasError is set but errorMessage is left
            // unassigned.
            hasError = true;
        }
    }

    @Override
    public void setup() {
        super.setup();

        // This runs after super.setup(), so it replaces any name the superclass assigned.
        this.notificationToPost = "ChangeMessageStatusOperation";

        usePostMethod();
        setupUrl();
        buildRequest();
    }

    protected ChangeMessageStatusOperation() {
        // No toolbox or notification name is given here, so the request body falls back to "null"
        // texts and setup() supplies the name.
        super(null, null);
    }

}
