/*
 * Builds a request for one message thread and turns the reply into Message objects. setup sets the
 * POST method, the URL and a form-encoded body with the current user's identification, the
 * reference code, the message id and a manager flag. processResponse reads the thread array and
 * builds each entry into a Message with its sender, receivers and attachments, appending it to the
 * list that getMessages returns. resultCodeFromJSON flags an error when the root or result is
 * missing or the error code is "1" or "2". The session's user configuration is read both when the
 * body is built and when the reply is parsed, where it decides which messages count as sent.
 */
package com.rensatec.netcashar.modules.messages.operations;

import android.text.TextUtils;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.Attachment;
import com.rensatec.netcashar.model.Message;
import com.rensatec.netcashar.model.Receiver;
import com.rensatec.netcashar.model.RetrieveMessagesThreadOperationResult;
import com.rensatec.netcashar.model.Sender;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.util.Tools;

import app.crypto.HttpClient;
import app.xml.JsonResponseBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operación que regresará todos los mensajes que correspondan al {messageId} enviado.
 */
public class RetrieveMessagesThreadOperation extends MessageOperation {
    /* Código de referencia del hilo. */
    private String referenceCode;
    /* Id del mensaje cuyo hilo se solicita. */
    private Integer messageId;
    /* Array of Messages */
    private ArrayList<Message> messages;

    /**
     * The notification name is set here in the constructor, so it is in place before setup runs.
     * The messages list starts empty, so getMessages returns an empty list rather than null when
     * no thread has been parsed.
     */
    public RetrieveMessagesThreadOperation(AppComponents toolbox, String referenceCode, Integer messageId) {
        super(toolbox, "RetrieveMessagesThreadOperation");
        notificationToPost = "RetrieveMessagesThreadOperation";
        this.referenceCode = referenceCode;
        this.messageId = messageId;
        this.messages = new ArrayList<Message>();
    }

    /**
     * Establece el método HTTP de este requerimiento.
     */
    private void setPostMethod() {
        // Called only from setup, before the URL and body are prepared.
        method = HttpClient.POST_METHOD;
    }

    /**
     * Returns the field itself, so the caller sees the messages that processResponse appends later
     * and can change the list.
     */
    public ArrayList<Message> getMessages() {
        return messages;
    }

    /**
     * Construye el cuerpo de datos que se enviara en el request, para esta operación.
     */
    protected void buildRequest() {
        /* Check related objects. */
        UserConfiguration userConfiguration = null;
        // Both values keep their defaults (null and false) when there is no toolbox or no user
        // configuration.
        String codUsuario = null;
        boolean isManager = false;
        if (toolbox != null) {
            // The assignment inside the condition keeps the configuration, and the identification
            // and manager flag are read only when it is non-null.
            if ((userConfiguration = toolbox.getSession().getUserConfiguration()) != null) {
                codUsuario = userConfiguration.getIdentification();
                isManager = userConfiguration.isManager();
            }
        }
        // String.valueOf turns a null identification or reference code into the text null before
        // encoding. messageId and isManager are appended without encoding, so the body reads, for
        // example, messageId=12&usuarioGestor=false.
        String text = "codUsuario=" + HttpClient.encode(String.valueOf(codUsuario))
                + "&codReferencia=" + HttpClient.encode(String.valueOf(referenceCode))
                + "&messageId=" + messageId
                + "&usuarioGestor=" + isManager;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run; if it did, this method would leave request unassigned.
            request = new HttpClient.RequestBody(text.getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=utf-8");
        } catch (UnsupportedEncodingException uee) {
            Tools.logError("RetrieveMessagesThreadOperation", uee);
        }
    }

    /**
     * Establece la URL destino para esta operación.
     */
    protected void configureUrl() {
        // The URL comes from setupBaseUrl with the argument 45 and is logged so that each call
        // shows its target.
        url = setupBaseUrl(45);
        Tools.logMessage("RetrieveMessagesThreadOperation", "Target URL: " + url);
    }

    /**
     * Permite el acceso a la cadena de respuesta del servidor,
     * ideal para que las subclases realicen su propio procesamiento.
     */
    @Override
    protected void processResponse() throws JSONException {
        // The inherited processing runs first, and rootObject is only checked after it returns.
        super.processResponse();
        // The identification is read again here because the sender check below compares it with
        // each message's sender code.
        String codUsuario = null;
        UserConfiguration userConfiguration = null;
        if (toolbox != null) {
            if ((userConfiguration = toolbox.getSession().getUserConfiguration()) != null) {
                codUsuario = userConfiguration.getIdentification();
            }
        }

        if (rootObject != null) {
            /* Get response object (.e. response for the service called} */
            JSONObject mainResponse = rootObject.getJSONObject("RespuestaHiloMensajesSwagger");
            // getJSONObject throws JSONException when the key is absent or is not an object, so
            // processing stops before any message is parsed. Otherwise the result part of the
            // reply is handed to processResult before the messages are read.
            processResult(mainResponse);
            if (mainResponse != null) {
                // When the thread array is not found, messages stays empty and no error is raised
                // here.
                JSONArray messageArray = NetCashJSONParser.optJSONArray(mainResponse, "hilo_mensajes");
                if (messageArray != null) {
                    // Messages are appended in the order the server lists them.
                    for (int i = 0; i < messageArray.length(); i++) {
                        // getJSONObject throws if an element is not an object; any messages parsed
                        // before it stay in the list.
                        JSONObject messageObject = messageArray.getJSONObject(i);
                        if (messageObject != null) {
                            final Integer anios = JsonResponseBase.optInteger(messageObject, "anios");
                            final String asunto = JsonResponseBase.optString(messageObject, "asunto");
                            final Boolean borrado = JsonResponseBase.optBoolean(messageObject, "borrado");
                            final Boolean cco = JsonResponseBase.optBoolean(messageObject, "cco");
                            final Integer dias = JsonResponseBase.optInteger(messageObject, "dias");
                            // Left non-final because the sender check below may replace the
                            // server's value.
                            Boolean enviado = JsonResponseBase.optBoolean(messageObject, "enviado");
                            // The send date is tried against four patterns, from full timestamps
                            // with milliseconds and zone down to a date alone. One pattern is a
                            // day/month/year form with a literal ## between the date and the time.
                            final Date fechaenvio = NetCashJSONParser.optDateWithAlternatives(
                                    messageObject,
                                    "fechaEnvio",
                                    "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                                    "yyyy-MM-dd'T'HH:mm:ssZ",
                                    "dd/MM/yyyy'##'HH:mm",
                                    "yyyy-MM-dd"
                            );
                            final Integer hiloId = JsonResponseBase.optInteger(messageObject, "hiloId");
                            final Integer horas = JsonResponseBase.optInteger(messageObject, "horas");
                            final Boolean hoy = JsonResponseBase.optBoolean(messageObject, "hoy");
                            final Boolean leido = JsonResponseBase.optBoolean(messageObject, "leido");
                            final Integer meses = JsonResponseBase.optInteger(messageObject, "meses");
                            final Integer mensajeId = JsonResponseBase.optInteger(messageObject, "mensajeId");
                            final Integer minutos = JsonResponseBase.optInteger(messageObject, "minutos");
                            final Boolean puedeResponder = JsonResponseBase.optBoolean(messageObject, "puedeResponder");
                            final Integer origen = JsonResponseBase.optInteger(messageObject, "origen");
                            final Integer prioridad = JsonResponseBase.optInteger(messageObject, "prioridad");
                            final String textMensaje = JsonResponseBase.optString(messageObject, "textMensaje");
                            final Boolean tieneAdjuntos = JsonResponseBase.optBoolean(messageObject, "tieneAdjuntos");

                            /* Get response object (.i.e. sender) */
                            JSONObject remitenteObject = messageObject.optJSONObject("remitente");
                            // Stays null when there is no remitente object. In that case enviado
                            // keeps whatever the server sent, even null.
                            Sender sender = null;
                            if (remitenteObject != null) {
                                {
                                    /* Se lee la informacion del 'remitente'. */
                                    final Boolean app = JsonResponseBase.optBoolean(remitenteObject, "app");
                                    final Integer codigoPerfil = JsonResponseBase.optInteger(remitenteObject, "codigoPerfil");
                                    final String codigoUsuario = JsonResponseBase.optString(remitenteObject, "codigoUsuario");
                                    final Boolean mail = JsonResponseBase.optBoolean(remitenteObject, "mail");
                                    final String nombre = JsonResponseBase.optString(remitenteObject, "nombre");
                                    final Integer referencia = JsonResponseBase.optInteger(remitenteObject, "referencia");
                                    final Integer servicio = JsonResponseBase.optInteger(remitenteObject, "servicio");
                                    final Boolean sms = JsonResponseBase.optBoolean(remitenteObject, "sms");

                                    /* Si el remitente es el usuario actual, el mensaje se marca como enviado. */
                                    if (!TextUtils.isEmpty(codUsuario) && !TextUtils.isEmpty(codigoUsuario)) {
                                        // The codes are compared without regard to case. For
                                        // example, a current user "ABC" and a sender "abc" mark
                                        // the message as sent even if the server said enviado was
                                        // false.
                                        if (codUsuario.equalsIgnoreCase(codigoUsuario)) {
                                            enviado = Boolean.TRUE;
                                        } else {
                                            // When the codes differ, the server's flag is kept and
                                            // only a missing value is turned into FALSE.
                                            if (enviado == null)
                                                enviado = Boolean.FALSE;
                                        }
                                    } else {
                                        // When either code is empty or null, no comparison is made
                                        // and only a missing flag becomes FALSE.
                                        if (enviado == null)
                                            enviado = Boolean.FALSE;
                                    }
                                    // The sender is built from the same eight fields that each
                                    // receiver uses below.
                                    sender = new Sender(app, codigoPerfil, codigoUsuario, mail, nombre, referencia, servicio, sms);
                                }
                            }
                            // Always created, so each Message gets a list, which is empty when
                            // there is no destinatarios array.
                            ArrayList<Receiver> receivers = new ArrayList<Receiver>();
                            /* Get response array (.e. List of receivers for the received message). */
                            JSONArray destinatariosArray = NetCashJSONParser.optJSONArray(messageObject, "destinatarios");
                            if (destinatariosArray != null) {
                                for (int j = 0; j < destinatariosArray.length(); j++) {
                                    // A non-object element throws here and ends the parse of the
                                    // whole thread.
                                    JSONObject destinatarioObject = destinatariosArray.getJSONObject(j);
                                    if (destinatarioObject != null) {
                                        final Boolean app = JsonResponseBase.optBoolean(destinatarioObject, "app");
                                        final Integer codigoPerfil = JsonResponseBase.optInteger(destinatarioObject, "codigoPerfil");
                                        final String codigoUsuario = JsonResponseBase.optString(destinatarioObject, "codigoUsuario");
                                        final Boolean mail = JsonResponseBase.optBoolean(destinatarioObject, "mail");
                                        final String nombre = JsonResponseBase.optString(destinatarioObject, "nombre");
                                        final Integer referencia = JsonResponseBase.optInteger(destinatarioObject, "referencia");
                                        final Integer servicio = JsonResponseBase.optInteger(destinatarioObject, "servicio");
                                        final Boolean sms = JsonResponseBase.optBoolean(destinatarioObject, "sms");
                                        // Receivers keep the order of the array, and no sender
                                        // check is made on them.
                                        Receiver receiver = new Receiver(app, codigoPerfil, codigoUsuario, mail, nombre, referencia, servicio, sms);
                                        receivers.add(receiver);
                                    }
                                }
                            }
                            // Like receivers, attachments default to an empty list rather than
                            // null.
                            ArrayList<Attachment> attachments = new ArrayList<Attachment>();
                            /* Get response array (.e. List of attachments for the received message). */
                            JSONArray adjuntosArray = NetCashJSONParser.optJSONArray(messageObject, "adjuntos");
                            if (adjuntosArray != null) {
                                for (int j = 0; j < adjuntosArray.length(); j++) {
                                    JSONObject adjuntoObject = adjuntosArray.getJSONObject(j);
                                    if (adjuntoObject != null) {
                                        final Integer attachmentId = JsonResponseBase.optInteger(adjuntoObject, "attachmentId");
                                        final String contentType = JsonResponseBase.optString(adjuntoObject, "contentType");
                                        final String descripcion = JsonResponseBase.optString(adjuntoObject, "descripcion");
                                        final String extension = JsonResponseBase.optString(adjuntoObject, "extension");
                                        // Named apart from the field messageId so the requested id
                                        // is not shadowed inside this loop.
                                        final Integer messageIdFile = JsonResponseBase.optInteger(adjuntoObject, "messageId");
                                        final String nombre = JsonResponseBase.optString(adjuntoObject, "nombre");
                                        Attachment attachment = new Attachment(attachmentId, contentType, descripcion, extension, messageIdFile, nombre);
                                        attachments.add(attachment);
                                    }
                                }
                            }
                            /* Agrega el objeto resultante al array de resultados. */
                            Message message = new Message(
                                    mensajeId,
                                    asunto,
                                    textMensaje,
                                    prioridad,
                                    tieneAdjuntos,
                                    origen,
                                    hiloId,
                                    fechaenvio,
                                    anios,
                                    meses,
                                    dias,
                                    horas,
                                    minutos,
                                    hoy,
                                    borrado,
                                    cco,
                                    enviado,
                                    leido,
                                    puedeResponder,
                                    sender,
                                    receivers,
                                    attachments,
                                    Boolean.TRUE);
                            // Each parsed message is built with the same last argument,
                            // Boolean.TRUE, and added to the shared list.
                            messages.add(message);
                        }
                    }
                }
            }
        }
    }

    /**
     * Inspecciona el objeto JSON en busca de un 'codigo de error' 1 o 2.
     */
    @Override
    protected void resultCodeFromJSON(JSONObject rootObject) {
        // The inherited check runs first and sets result; this override adds the checks below.
        super.resultCodeFromJSON(rootObject);
        // A missing root object counts as a general error, with no specific message.
        if (rootObject != null) {
            // With no result to read codes from, only hasError is set and errorMessage is left as
            // it was.
            if (result != null) {
                /* Basado en el codigo retornado, crea el mensaje de error. */
                if (result.getErrorCode().equalsIgnoreCase("1") || result.getErrorCode().equalsIgnoreCase("2")) {
                    // Only codes "1" and "2" are treated as errors here; any other code leaves
                    // hasError as the inherited check set it.
                    hasError = true;
                    // The error text is built from the return code and description of the reply.
                    errorMessage = new RetrieveMessagesThreadOperationResult(toolbox, result.getReturnCode(), result.getDescription()).getErrorMessage();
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

    /**
     * Prepares the call after the inherited setup has run.
     */
    @Override
    public void setup() {
        // Runs first, so the three steps below come after whatever the inherited setup does.
        super.setup();
        setPostMethod();
        configureUrl();
        // The body is built last, and it reads the session's user configuration at that moment.
        buildRequest();
    }
}
