// Stand-in for the bank's messaging service and the company's portfolio managers (part of the
// stand-in bank server): the destinations a user can write to, the messages that sending adds to
// the threads, and the managers of the company.
package bank;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static bank.BankServer.map;
import static bank.BankServer.sendJson;
import static bank.SignaturesEndpoints.text;

class MessagesEndpoints implements BankServer.Area {
    static final String PREFIX = "/SESKYNF/kynf_mult_web_servicios_02/services/rest/MensajeriaAlertas/";
    static final String DESTINATIONS_PATH = PREFIX + "obtenerDestinatariosMensaje/"; // 49
    static final String MESSAGES_PATH = PREFIX + "obtenerListadoMensajes"; // 44
    static final String SEND_PATH = PREFIX + "enviarMensaje/"; // 55
    static final String MANAGERS_PATH = PREFIX + "obtenerGestoresCartera"; // 57
    /** The places service (58, an absolute address that a run points here); this area answers its office look-up. */
    static final String POI_PATH = "/csapi/poi/poi.json";

    /** A message: its thread, sender, receivers, subject, text and attachments' names. */
    static class Message {
        final int id, thread;
        final String from, subject, text;
        final List<String> to, attachments;
        final Date sent = new Date();

        Message(int id, int thread, String from, List<String> to, String subject, String text, List<String> attachments) {
            this.id = id;
            this.thread = thread;
            this.from = from;
            this.to = to;
            this.subject = subject;
            this.text = text;
            this.attachments = attachments;
        }
    }

    /** The company's portfolio manager: id, name and office, and the office's address and phone. */
    static final String[] MANAGER = {"GESTOR01", "Sofía Méndez", "0001"},
            OFFICE = {"Sucursal Centro", "Av. Corrientes 1234", "C1043", "Ciudad Autónoma de Buenos Aires", "1145550100"};
    private final BankServer server;
    final List<Message> messages = new ArrayList<>();

    MessagesEndpoints(BankServer server) {
        this.server = server;
        server.publicPaths.add(POI_PATH);
        messages.add(new Message(1, 1, MANAGER[0], List.of("ADMIN"), "Bienvenida",
                "Soy tu gestora de cartera. Escribime cuando lo necesites.", List.of()));
    }

    @Override
    public boolean handle(HttpExchange ex, String path, BankServer.User user, Map<String, String> form,
                          String body) throws IOException {
        switch (path) {
            case DESTINATIONS_PATH:
                List<Object> destinations = new ArrayList<>();
                for (BankServer.User each : server.users.values()) {
                    if (each != user && "A".equals(each.status)) {
                        destinations.add(map("id_usuario", each.code, "name", each.name, "referencia",
                                BankServer.COMPANY_CODE, "urlImagen", ""));
                    }
                }
                sendJson(ex, map("listadocorreosegurousuario", map("codError", "0", "codRetorno", "0",
                        "descripcion", "", "listadoUsuarios", destinations)));
                return true;
            case MESSAGES_PATH:
                List<Object> list = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message message = messages.get(i);
                    if (message.from.equals(user.code) || message.to.contains(user.code)) {
                        list.add(row(message, user));
                    }
                }
                sendJson(ex, map("respuestaGetMessageRestDTO", map("codError", "0", "codRetorno", "0",
                        "descripcion", "", "listadoMensajes", list)));
                return true;
            case SEND_PATH:
                JsonObject sent = SignaturesEndpoints.parse(body).getAsJsonObject("envioMensajeRestDTO");
                List<String> to = new ArrayList<>(), attachments = new ArrayList<>();
                for (JsonElement each : sent.has("listaDestinatarios") ? sent.getAsJsonArray("listaDestinatarios")
                        : new com.google.gson.JsonArray()) {
                    to.add(each.getAsString());
                }
                if (sent.has("adjuntosRestDTO")) {
                    for (JsonElement each : sent.getAsJsonArray("adjuntosRestDTO")) {
                        attachments.add(text(each.getAsJsonObject(), "nombre", ""));
                    }
                }
                String parent = text(sent, "idPadre", "");
                Map<String, Object> answer;
                if (to.isEmpty()) {
                    answer = map("codError", "1", "codRetorno", "1", "descripcion", "El mensaje no tiene destinatarios.");
                } else {
                    int id = messages.size() + 1;
                    messages.add(new Message(id, parent.isEmpty() ? id : Integer.parseInt(parent), user.code, to,
                            text(sent, "asuntoMensaje", ""), text(sent, "textoMensaje", ""), attachments));
                    answer = map("codError", "0", "codRetorno", "0", "descripcion", "");
                }
                sendJson(ex, map("respuestagenerica", answer));
                return true;
            case MANAGERS_PATH:
                sendJson(ex, map("respuestaDatosGestorRestDTO", map("codError", "0", "codRetorno", "0",
                        "descripcion", "", "listaGestores", List.of(map("id_usuario", MANAGER[0], "name", MANAGER[1],
                                "referencia", BankServer.COMPANY_CODE, "oficina", MANAGER[2])))));
                return true;
            case POI_PATH:
                String filter = form.getOrDefault("filter", BankServer.parseForm(body).get("filter"));
                if (!MANAGER[2].equals(filter)) {
                    return false;
                }
                sendJson(ex, map("result", map("code", 0, "info", "OK"), "pois", List.of(map("id", MANAGER[2],
                        "category", "branch", "country", "AR", "coordinates", map("lat", -34.6037, "lng", -58.3816),
                        "attributes", map("codoficina", MANAGER[2], "deslugar", OFFICE[0], "cp", OFFICE[2],
                                "provincia", OFFICE[3], "direccion", OFFICE[1], "telephone", OFFICE[4],
                                "address1", OFFICE[1], "address2", "", "poblacion", OFFICE[3])))));
                return true;
            default:
                return false;
        }
    }

    private Map<String, Object> person(String code) {
        BankServer.User user = server.users.get(code);
        return map("codigoUsuario", code, "nombre", user == null ? MANAGER[1] : user.name,
                "referencia", Integer.parseInt(BankServer.COMPANY_CODE), "app", true, "mail", false, "sms", false);
    }

    private Map<String, Object> row(Message message, BankServer.User user) {
        List<Object> receivers = new ArrayList<>(), attachments = new ArrayList<>();
        for (String code : message.to) {
            receivers.add(person(code));
        }
        for (String name : message.attachments) {
            attachments.add(map("attachmentId", attachments.size() + 1, "contentType", "image/png", "descripcion", "",
                    "extension", "png", "messageId", message.id, "nombre", name));
        }
        return map("messageId", message.id, "hilo", message.thread, "asunto", message.subject, "texto", message.text,
                "prioridad", 0, "tieneAdjuntos", !attachments.isEmpty(), "origen", 0,
                "fechaEnvio", new SimpleDateFormat("yyyy-MM-dd").format(message.sent), "hoy", true, "borrado", false,
                "cco", false, "enviado", message.from.equals(user.code), "leido", false, "noreply", false,
                "remitente", person(message.from), "destinatarios", receivers, "adjuntos", attachments);
    }
}
