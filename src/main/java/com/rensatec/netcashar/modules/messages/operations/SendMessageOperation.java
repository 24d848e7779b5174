package com.rensatec.netcashar.modules.messages.operations;

import android.text.TextUtils;
import android.util.Base64;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.model.Attachment;
import com.rensatec.netcashar.model.Destination;
import com.rensatec.netcashar.model.SendMessageOperationResult;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.IoUtils;

import app.crypto.HttpClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operacion que enviará un nuevo mensaje dado los parámetros configurados.
 */

public class SendMessageOperation extends MessageOperation {
    /* Codigo de la empresa asociada al usuario. */
    private String companyCode;
    /* Id del padre del Hilo asociado al mensaje. */
    private Integer parentId;
    /* Lista de destinatarios que se les enviara el mensaje. */
    private ArrayList<Destination> destinations;
    /* Asunto que tendra el mensaje. */
    private String subject;
    /* Texto que tendra el mensaje. */
    private String text;
    /* Archivos adjuntos del mensaje. */
    private ArrayList<Attachment> attachments;

    /**
     * Without parentId, the message is sent as new and "idPadre" goes out as an empty string. The
     * lists are kept as given.
     */
    public SendMessageOperation(AppComponents toolbox, String companyCode, ArrayList<Destination> destinations, String subject, String text, ArrayList<Attachment> attachments) {
        super(toolbox, "SendMessageOperation");
        this.companyCode = companyCode;
        this.destinations = destinations;
        this.subject = subject;
        this.text = text;
        this.attachments = attachments;
    }

    /**
     * A non-null parentId sends the message as a reply in that thread.
     */
    public SendMessageOperation(AppComponents toolbox, String companyCode, Integer parentId, ArrayList<Destination> destinations, String subject, String text, ArrayList<Attachment> attachments) {
        super(toolbox, "SendMessageOperation");
        this.companyCode = companyCode;
        this.parentId = parentId;
        this.destinations = destinations;
        this.subject = subject;
        this.text = text;
        this.attachments = attachments;
    }

    /**
     * Establece el método HTTP de este requerimiento.
     */
    private void setPostMethod() {
        method = HttpClient.POST_METHOD;
    }

    /**
     * Construye el cuerpo de datos que se enviara en el request, para esta operación.
     */
    protected void buildRequestBody() {
        /* Check related objects. */
        UserConfiguration userConfiguration = null;
        // Without a user configuration, codUsuarioRemitente, codCanal and codBancoInterno carry
        // the text "null".
        Integer channelCode = null;
        Integer bankCode = null;
        String codUsuario = null;
        if (toolbox != null) {
            if ((userConfiguration = toolbox.getSession().getUserConfiguration()) != null) {
                channelCode = userConfiguration.getChannelCode();
                bankCode = userConfiguration.getBankCode();
                codUsuario = userConfiguration.getIdentification();
            }
        }
        // companyCode and codUsuario are placed between quotes as they are. Only subject and text
        // go through JSONObject.quote below.
        String text = "" +
                "{\"envioMensajeRestDTO\": {" +
                "\"codEmpresa\": \"" + companyCode + "\",\n" +
                "\"codUsuarioRemitente\": \"" + codUsuario + "\",\n";
        /* Gather the selected message receivers. */
        if (destinations != null && destinations.size() > 0) {
            // Only selected destinations are listed. If the list is non-empty but none are
            // selected, the result is "[]". A null or empty list omits the key entirely. Example:
            // three destinations with the first (id 7) and third (id 9) selected give ["7","9"].
            text = text + "\"listaDestinatarios\": [\n";
            Destination destination;
            boolean firstDestination = true;
            for (int i = 0; i < destinations.size(); i++) {
                destination = destinations.get(i);
                if (destination.isSelected()) {
                    if (!firstDestination) {
                        text = text + ",";
                    }
                    text = text + "\"" + destination.getId() + "\"";
                    firstDestination = false;
                }
            }
            /* If there were destinatarios, close the block. */
            text = text + "],\n";
        }
        /* Attach "asuntoMensaje" and "textoMensaje". */
        text = text + "\"asuntoMensaje\": " + JSONObject.quote(String.valueOf(subject)) + ",\n";
        text = text + "\"textoMensaje\": " + JSONObject.quote(String.valueOf(this.text)) + ",\n";
        text = text + "\"idPadre\": ";
        /* Si es un mensaje nuevo, "idPadre" se envía vacío. */
        if (parentId != null) {
            // parentId goes out as a quoted string, e.g. 42 becomes "42".
            text = text + "\"" + parentId + "\",\n";
        } else {
            text = text + "\"\",\n";
        }
        // codBancoInterno is the last field and has no trailing comma, so the attachments block
        // below supplies its own leading comma.
        text = text + "" +
                "            \"noReply\": false,\n" +
                "            \"carpeta\": \"\",\n" +
                "            \"nombreAdjuntosEliminados\": \"\",\n" +
                "            \"codCanal\": \"" + channelCode + "\",\n" +
                "            \"codBancoInterno\": \"" + bankCode + "\" \n";

        /* Add Attachments as base64 */
        if (attachments != null && attachments.size() > 0) {
            String base64Content = null;
            text = text + ",\"adjuntosRestDTO\":[";
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                // Base64.DEFAULT wraps its output with line breaks, so the content passes through
                // IoUtils.sanitizeBase64String before being placed inside a JSON string.
                base64Content = Base64.encodeToString(attachment.getBinaryData(), Base64.DEFAULT);
                text = text + "{";
                text = text + "\"contenido\":\"" + (TextUtils.isEmpty(base64Content) ? "" : IoUtils.sanitizeBase64String(base64Content)) + "\",";
                text = text + "\"messageId\":\"0\",";
                text = text + "\"attachmentId\":\"0\",";
                text = text + "\"descripcion\":\"\",";
                text = text + "\"contentType\":\"" + attachment.getMimeType() + "\",";
                text = text + "\"nombre\":\"" + attachment.getFilename() + "\",";
                text = text + "\"extension\":\"" + attachment.getExtension() + "\"";
                /* Close this attachment element. */
                text = text + "}";
                // A comma goes only between elements, never after the last one.
                if (i < attachments.size() - 1) {
                    text = text + ",";
                }
            }
            text = text + "]";
        }
        /* Close the main structure and request object. */
        text += "}\n}";
        try {
            request = new HttpClient.RequestBody(text.getBytes("UTF-8"), "application/json");
        } catch (UnsupportedEncodingException uee) {
            Tools.logError("SendMessageOperation", uee);
        }
    }

    /**
     * Establece la URL destino para esta operación.
     */
    protected void configureUrl() {
        url = setupBaseUrl(55);
        Tools.logMessage("SendMessageOperation", "Target URL: " + url);
    }

    /**
     * Permite el acceso a la cadena de respuesta del servidor,
     * ideal para que las subclases realicen su propio procesamiento.
     */
    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        if (rootObject != null) {
            /* Get response object {.e. response for the service called} */
            JSONObject mainResponse = rootObject.getJSONObject("respuestagenerica");
            // Only the generic result is read; this operation parses no other payload.
            processResult(mainResponse);
        }
    }

    /**
     * Inspecciona el objeto JSON en busca de un 'codigo de error' 1 o 2.
     */
    @Override
    protected void resultCodeFromJSON(JSONObject rootObject) {
        // Same rule as the superclass check: codes "1" and "2" produce a specific error message,
        // and a missing root or result produces a general error.
        super.resultCodeFromJSON(rootObject);
        if (rootObject != null) {
            if (result != null) {
                /* Basado en el codigo retornado, crea el mensaje de error. */
                if (result.getErrorCode().equalsIgnoreCase("1") || result.getErrorCode().equalsIgnoreCase("2")) {
                    hasError = true;
                    errorMessage = new SendMessageOperationResult(toolbox, result.getReturnCode(), result.getDescription()).getErrorMessage();
                }
            } else {
                /*  Error General                */
                hasError = true;
            }
        } else {
            /*  Error General                */
            hasError = true;
        }
    }

    @Override
    public void setup() {
        super.setup();
        // Here the notification name is set in setup, so it applies only after setup has run.
        notificationToPost = "SendMessageOperation";
        setPostMethod();
        configureUrl();
        buildRequestBody();
    }
}
