package com.rensatec.netcashar.modules.messages.operations;

import android.text.TextUtils;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.Attachment;
import com.rensatec.netcashar.model.Message;
import com.rensatec.netcashar.model.Receiver;
import com.rensatec.netcashar.model.RetrieveMessagesListOperationResult;
import com.rensatec.netcashar.model.Sender;
import com.rensatec.netcashar.model.UserConfiguration;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import app.crypto.HttpClient;
import app.crypto.HttpClient.RequestBody;
import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operación que obtiene la lista de mensajes de un buzón de correo seguro de Netcash.
 */
public class RetrieveMessagesListOperation extends MessageOperation {

    private String referenceCode;

    private ArrayList<Message> messages;

    public RetrieveMessagesListOperation(AppComponents toolbox, String referenceCode) {
        super(toolbox, "RetrieveMessagesListOperation");

        // This repeats the name passed to the superclass. Unlike the other message operations,
        // setup() here does not reassign it.
        notificationToPost = "RetrieveMessagesListOperation";

        this.referenceCode = referenceCode;
        messages = new ArrayList<Message>();
    }

    private void usePostMethod() {
        method = HttpClient.POST_METHOD;
    }

    /**
     * Returns the live list, filled by processResponse. Messages are only appended, so a second
     * response adds to the existing entries.
     */
    public ArrayList<Message> getMessages() {
        return messages;
    }

    protected void buildRequest() {
        String user = null;

        if (toolbox != null) {
            final UserConfiguration config = toolbox.getSession().getUserConfiguration();
            if (config != null) {
                user = config.getIdentification();
            }
        }

        // Date-descending order is requested from the server. Messages are kept in the order
        // received and are not sorted again.
        String urlParams = "user=" + HttpClient.encode(String.valueOf(user)) +
                "&referencia=" + HttpClient.encode(String.valueOf(referenceCode)) +
                "&campoOrdenacion=FECHA" +
                "&tipoOrdenacion=DESC";

        try {
            request = new RequestBody(urlParams.getBytes("UTF-8"),
                    "application/x-www-form-urlencoded; charset=utf-8");
        }
        catch (UnsupportedEncodingException e) {
            Tools.logError("RetrieveMessagesListOperation", e);
        }
    }

    protected void setupUrl() {
        url = setupBaseUrl(44);
        Tools.logWarning("RetrieveMessagesListOperation", "Target URL: " + url);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // Si el usuario en sesión coincide con el remitente, es mensaje enviado
        String userLoggedIn = null;
        // The identification is read once before the loop. A missing or empty value disables the
        // sent-by-me override below.
        if (toolbox != null) {

            final UserConfiguration config = toolbox.getSession().getUserConfiguration();
            if (config != null) {

                userLoggedIn = config.getIdentification();
            }
        }

        if (rootObject != null)
        {
            // getJSONObject throws JSONException when "respuestaGetMessageRestDTO" is missing, so
            // processing stops there.
            JSONObject jsonMensajes = rootObject.getJSONObject("respuestaGetMessageRestDTO");
            // The result code is processed before any message is parsed, so it is evaluated even
            // for an empty list.
            processResult(jsonMensajes);

            if (jsonMensajes != null) {

                JSONArray mensajesArray = NetCashJSONParser.optJSONArray(jsonMensajes,
                        "listadoMensajes");

                if (mensajesArray != null)
                {
                    Message message;
                    JSONObject mensajeObject;
                    JSONObject remitenteObject;
                    JSONObject destinatarioObject;
                    JSONObject adjuntoObject;
                    Sender remitente;
                    ArrayList<Receiver> destinatarios;
                    ArrayList<Attachment> adjuntos;
                    JSONArray destinatariosArray;
                    JSONArray adjuntosArray;

                    for (int i = 0; i < mensajesArray.length(); i++) {
                        mensajeObject = mensajesArray.getJSONObject(i);
                        if (mensajeObject != null) {
                            // These are reset for every message. A message without "remitente"
                            // gets a null sender instead of the previous one, and fresh lists keep
                            // messages from sharing receivers or attachments.
                            remitente = null;
                            destinatarios = new ArrayList<Receiver>();
                            adjuntos = new ArrayList<Attachment>();

                            // Message
                            Integer anos = JsonResponseBase.optInteger(mensajeObject, "anios");
                            String asunto = JsonResponseBase.optString(mensajeObject, "asunto");
                            Boolean borrado = JsonResponseBase.optBoolean(mensajeObject, "borrado");
                            Boolean cco = JsonResponseBase.optBoolean(mensajeObject, "cco");
                            Integer dias = JsonResponseBase.optInteger(mensajeObject, "dias");
                            Boolean enviado = JsonResponseBase.optBoolean(mensajeObject, "enviado");
                            // Several layouts are accepted: ISO timestamps with and without
                            // milliseconds, a day-first form with a literal "##" between date and
                            // time, and a bare date.
                            Date fechaEnvio = NetCashJSONParser.optDateWithAlternatives(mensajeObject, "fechaEnvio",
                                    "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ",
                                    "dd/MM/yyyy'##'HH:mm", "yyyy-MM-dd");
                            Integer hilo = JsonResponseBase.optInteger(mensajeObject, "hilo");
                            Integer horas = JsonResponseBase.optInteger(mensajeObject, "horas");
                            Boolean hoy = JsonResponseBase.optBoolean(mensajeObject, "hoy");
                            Boolean leido = JsonResponseBase.optBoolean(mensajeObject, "leido");
                            Integer meses = JsonResponseBase.optInteger(mensajeObject, "meses");
                            Integer messageId = JsonResponseBase.optInteger(mensajeObject, "messageId");
                            Integer minutos = JsonResponseBase.optInteger(mensajeObject, "minutos");
                            Boolean noreply = JsonResponseBase.optBoolean(mensajeObject, "noreply");
                            Integer origen = JsonResponseBase.optInteger(mensajeObject, "origen");
                            Integer prioridad = JsonResponseBase.optInteger(mensajeObject, "prioridad");
                            String texto = JsonResponseBase.optString(mensajeObject, "texto");
                            Boolean tieneAdjuntos = JsonResponseBase.optBoolean(mensajeObject,"tieneAdjuntos");

                            // Sender
                            remitenteObject = mensajeObject.optJSONObject("remitente");
                            if (remitenteObject != null) {
                                Boolean app = JsonResponseBase.optBoolean(remitenteObject, "app");

                                Integer codigoPerfil = JsonResponseBase.optInteger(remitenteObject, "codigoPerfil");
                                String codigoUsuario = JsonResponseBase.optString(remitenteObject,"codigoUsuario");
                                Boolean mail = JsonResponseBase.optBoolean(remitenteObject, "mail");
                                String nombre = JsonResponseBase.optString(remitenteObject, "nombre");
                                Integer referencia = JsonResponseBase.optInteger(remitenteObject,"referencia");
                                Integer servicio = JsonResponseBase.optInteger(remitenteObject, "servicio");
                                Boolean sms = JsonResponseBase.optBoolean(remitenteObject, "sms");

                                // A case-insensitive match between the logged-in user and the
                                // sender forces enviado to true whatever the server sent.
                                // Otherwise a missing flag becomes false and a present one is
                                // kept.
                                if(!TextUtils.isEmpty(userLoggedIn) && !TextUtils.isEmpty(codigoUsuario) &&
                                        userLoggedIn.equalsIgnoreCase(codigoUsuario)) {
                                    enviado = Boolean.TRUE;
                                } else if(enviado == null) {
                                    enviado = Boolean.FALSE;
                                }
                                // This is built after the check, so the sender data does not
                                // depend on the enviado outcome. Without a "remitente" object,
                                // enviado stays as received and may be null.
                                remitente = new Sender(app, codigoPerfil, codigoUsuario, mail, nombre, referencia, servicio, sms);
                            }

                            // Destinatarios
                            destinatariosArray = NetCashJSONParser.optJSONArray(mensajeObject, "destinatarios");
                            if (destinatariosArray != null) {
                                for (int j = 0; j < destinatariosArray.length(); j++)
                                {
                                    // A non-object element makes getJSONObject throw, which aborts
                                    // parsing of every remaining message, not just this receiver.
                                    destinatarioObject = destinatariosArray.getJSONObject(j);
                                    if (destinatarioObject != null) {
                                        Boolean appDest = JsonResponseBase.optBoolean(destinatarioObject, "app");
                                        Integer codigoPerfilDest = JsonResponseBase.optInteger(destinatarioObject, "codigoPerfil");
                                        String codigoUsuarioDest = JsonResponseBase.optString(destinatarioObject,"codigoUsuario");
                                        Boolean mailDest = JsonResponseBase.optBoolean(destinatarioObject, "mail");
                                        String nombreDest = JsonResponseBase.optString(destinatarioObject, "nombre");
                                        Integer referenciaDest = JsonResponseBase.optInteger(destinatarioObject,"referencia");
                                        Integer servicioDest = JsonResponseBase.optInteger(destinatarioObject, "servicio");
                                        Boolean smsDest = JsonResponseBase.optBoolean(destinatarioObject, "sms");

                                        destinatarios.add(new Receiver(appDest, codigoPerfilDest, codigoUsuarioDest, mailDest, nombreDest, referenciaDest, servicioDest, smsDest));
                                    }
                                }
                            }

                            // Adjuntos
                            adjuntosArray = NetCashJSONParser.optJSONArray(mensajeObject,"adjuntos");
                            if (adjuntosArray != null) {
                                for (int j = 0; j < adjuntosArray.length(); j++)
                                {
                                    // A non-object attachment element throws in the same way and
                                    // stops the whole list.
                                    adjuntoObject = adjuntosArray.getJSONObject(j);
                                    if (adjuntoObject != null) {
                                        Integer attachmentId = JsonResponseBase.optInteger(adjuntoObject, "attachmentId");
                                        String contentType = JsonResponseBase.optString(adjuntoObject, "contentType");
                                        String descripcion = JsonResponseBase.optString(adjuntoObject, "descripcion");
                                        String extension = JsonResponseBase.optString(adjuntoObject, "extension");
                                        Integer messageIdAdj = JsonResponseBase.optInteger(adjuntoObject, "messageId");
                                        String nombre = JsonResponseBase.optString(adjuntoObject, "nombre");

                                        adjuntos.add(new Attachment(attachmentId, contentType, descripcion, extension, messageIdAdj, nombre));
                                    }
                                }
                            }

                            // Total Message
                            Boolean fromAlert = JsonResponseBase.optInteger(mensajeObject, "origen", 0) != 0;

                            // fromAlert is true only for a non-zero "origen", which is read with a
                            // fallback of 0. An origen of 3 gives true; an absent origen or 0
                            // gives false, while the origen value itself may still be null.
                            message = new Message(messageId, asunto, texto, prioridad, tieneAdjuntos, origen, hilo, fechaEnvio,
                                    anos, meses, dias, horas, minutos, hoy, borrado, cco, enviado, leido, noreply, remitente, destinatarios, adjuntos, fromAlert);

                            // Messages are appended in array order, so list positions follow the
                            // server's order.
                            messages.add(message);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void resultCodeFromJSON(JSONObject result) {
        super.resultCodeFromJSON(result);

        if (result != null && this.result != null) {
            // Only codes "1" and "2" are failures that build the operation-specific message. Other
            // codes leave the superclass result untouched.
            if (this.result.getErrorCode().equalsIgnoreCase("1") || this.result.getErrorCode().equalsIgnoreCase("2")) {

                hasError = true;

                errorMessage =
                        new RetrieveMessagesListOperationResult(toolbox, this.result.getReturnCode(), this.result.getDescription())
                                .getErrorMessage();
            }

        }
        else
            hasError = true;
    }

    @Override
    public void setup() {
        super.setup();

        // The method and URL are set before the body, and the body reads the session
        // identification at setup time, so a later change in the session is not sent.
        usePostMethod();
        setupUrl();
        buildRequest();
    }
}
