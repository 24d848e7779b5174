// Stand-in for the bank's signatures and files service (part of the stand-in bank server): the
// company's orders to sign (BankServer.orders) and their history, the SMS codes for signing, the
// signatures that complete an order (its action then runs) and the files that deletion removes.
package bank;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import static bank.BankServer.map;
import static bank.BankServer.sendJson;

class SignaturesEndpoints implements BankServer.Area {
    static final String ORDERS_PATH = "/SARMOVIL/fempREST/do/kyfb/services/rest/v01/ServicioFirmas/firmas/infoFileRefUs"; // 9
    static final String SIGNED_PATH = "/SARMOVIL/fempREST/do/kyfb/services/rest/v01/ServicioHistorico/historico/audReferencia"; // 10
    static final String COMPONENTS_PATH = "/SARMOVIL/fempREST/do/kyfb/services/rest/v01/ServicioFirmas/firmas/infoCompFir"; // 11
    static final String COMPANIES_PATH = "/SESKYFB/kyfb_mult_web_kyfbws_03/services/rest/v01/ServicioFirmas/firmas/empAsoc"; // 12
    static final String SIGN_PATH = "/SARMOVIL/fempREST/do/kyfb/services/rest/v01/ServicioFirmas/firmas/putFir"; // 13
    static final String OTP_PATH = "/SESKYFB/kyfb_mult_web_kyfbws_03/services/rest/v01/ServicioFirmas/firmas/sendNotif"; // 14
    static final String DELETE_PATH = "/SESKYFB/kyfb_mult_web_kyfbws_03/services/rest/v01/ServicioFirmas/firmas/deleteFile"; // 48
    /** The kyfb codes: done, a wrong key or code, an order signed. */
    static final String OK = "kyfb-servicios-000", REFUSED = "kyfb-servicios-002", SIGNED = "kyfb-servicios-032";
    /** Types of order the company signs, with their descriptions. */
    static final Map<String, String> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put("TRA", "Transferencias");
        TYPES.put("PRO", "Pago a proveedores");
    }

    private final BankServer server;
    /** Signatures each order needs (1 unless seeded otherwise), by order id. */
    final Map<String, Integer> needed = new HashMap<>();
    /** SMS sessions issued for signing, by session id. */
    private final Map<String, BankServer.User> otpSessions = new HashMap<>();

    SignaturesEndpoints(BankServer server) {
        this.server = server;
        BankServer.Account pesos = server.accounts.get(0), savings = server.accounts.get(1);
        BigDecimal rent = new BigDecimal("125000.00"), suppliers = new BigDecimal("48200.75");
        server.order("TRA", "Alquiler de depósito diciembre", "ARS", rent, () -> {
            server.book(pesos, "Transferencia a cuenta de ahorro", rent.negate());
            server.book(savings, "Transferencia desde cuenta corriente", rent);
        });
        BankServer.Order payroll = server.order("PRO", "Pago a proveedores lote 12", "ARS", suppliers,
                () -> server.book(pesos, "Pago a proveedores lote 12", suppliers.negate()));
        needed.put(payroll.id, 2);
        // A signer with host signature, who first chooses the associated company.
        BankServer.User host = new BankServer.User("RAMIRO", "CLAVE7", "Ramiro Gil", "20555666",
                "ramiro.gil@demo.example", "1145550007", "TK00000007", true, 8188, 8550);
        host.hostSignature = true;
        server.users.put(host.code, host);
    }

    @Override
    public boolean handle(HttpExchange ex, String path, BankServer.User user, Map<String, String> form,
                          String body) throws IOException {
        switch (path) {
            case COMPONENTS_PATH:
                List<Object> components = new ArrayList<>();
                for (Map.Entry<String, String> type : types().entrySet()) {
                    components.add(map("sCodTipoOrden", type.getKey(), "sDesOrden", type.getValue(),
                            "codigoServicio", "8188", "cobroOPago", "P", "disclaimerDinamicos", false));
                }
                sendJson(ex, map("infoComponents", components));
                return true;
            case ORDERS_PATH:
            case SIGNED_PATH:
                boolean pending = path.equals(ORDERS_PATH);
                JsonObject request = parse(body).getAsJsonObject(pending ? "infoFileDetailedRequest" : "infoFileRequest");
                List<Object> found = new ArrayList<>();
                for (BankServer.Order order : server.orders) {
                    // The company's orders; an associated company (sNIFUsuario "id|code|codeR") has none.
                    if ("P".equals(order.status) == pending && matches(order, request)
                            && (text(request, "sNIFUsuario", "").isEmpty()
                            || text(request, "sNIFUsuario", "").startsWith(BankServer.COMPANY_CUIT))) {
                        found.add(row(order, pending));
                    }
                }
                int from = Math.max(1, Integer.parseInt(text(request, pending ? "iPaginacionDesde" : "sPaginacionDesde", "1")));
                int count = Integer.parseInt(text(request, pending ? "iPaginacionNumElementos" : "sPaginacionNumElementos", "20"));
                sendJson(ex, map("codError", OK, "msgError", "", "totalComponentes", String.valueOf(found.size()),
                        pending ? "infoFilesFir" : "infoFiles",
                        found.subList(Math.min(from - 1, found.size()), Math.min(from - 1 + count, found.size()))));
                return true;
            case COMPANIES_PATH:
                sendJson(ex, map("infoFileCompaniesResponse", map("codError", OK, "infoCompanies", List.of(
                        map("dniNif", BankServer.COMPANY_CUIT, "sNombre", BankServer.COMPANY_NAME,
                                "sCodigoCliente", "000000001", "sCodigoClienteR", "000000001"),
                        map("dniNif", "30798765432", "sNombre", "Demo Logística S.R.L.",
                                "sCodigoCliente", "000000002", "sCodigoClienteR", "000000002")))));
                return true;
            case OTP_PATH:
                JsonObject notification = parse(body).getAsJsonObject("infoSendNotificationRequest");
                String session = UUID.randomUUID().toString();
                otpSessions.put(session, user);
                server.sendSmsCode(user, text(notification, "sMensaje", "").trim());
                sendJson(ex, map("infoSendNotificationResponse", map("sIdSession", session, "codError", "")));
                return true;
            case SIGN_PATH:
                sign(ex, user, parse(body).getAsJsonObject("componentsForSignRequest"));
                return true;
            case DELETE_PATH:
                delete(ex, user, parse(body).getAsJsonObject("infoToDeleteRequest"));
                return true;
            default:
                return false;
        }
    }

    /** The types of order the company has, with their descriptions. */
    private Map<String, String> types() {
        Map<String, String> types = new LinkedHashMap<>(TYPES);
        for (BankServer.Order order : server.orders) {
            types.putIfAbsent(order.type, order.subject);
        }
        return types;
    }

    /** Whether an order meets the request's filters: order id, dates, amounts, type and currency. */
    private static boolean matches(BankServer.Order order, JsonObject request) {
        String day = day().format(order.created), from = text(request, "sFechaDesde", ""),
                to = text(request, "sFechaHasta", ""), type = text(request, "sTipoOrden", ""),
                currency = text(request, "sDivisa", ""), id = text(request, "idOrden", "");
        return (id.isEmpty() || id.equals(order.id)) && (from.isEmpty() || day.compareTo(from) >= 0)
                && (to.isEmpty() || day.compareTo(to) <= 0) && (type.isEmpty() || type.equals(order.type))
                && (currency.isEmpty() || currency.equals(order.currency))
                && (!request.has("sImporteDesde") || order.amount.doubleValue() >= request.get("sImporteDesde").getAsDouble())
                && (!request.has("sImporteHasta") || order.amount.doubleValue() <= request.get("sImporteHasta").getAsDouble());
    }

    /** An order as the lists show it; the status says how far it is signed. */
    private Map<String, Object> row(BankServer.Order order, boolean pending) {
        String created = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(order.created);
        String status = pending ? (order.signers.isEmpty() ? "PF" : "FP") : order.status;
        Map<String, Object> row = map("SIdOrdenFirmas", order.id, "SFechaCreacion", created, "SFechaProceso", created,
                "INumeroOrdenes", 1, "LImporte", order.amount, "SAsunto", order.subject, "SCodEstadoFichero", status,
                "SCodTipoOrden", order.type, "SDivisa", order.currency, "SNombreFichero", order.subject);
        if (pending) {
            row.put("SPoderFirma", String.valueOf(percentSigned(order)));
            row.put("sUrgente", false);
            row.put("codigosMensajeAceptacion", List.of());
        } else {
            row.put("sFormaPago", "");
            row.put("esFicheroTrazable", false);
        }
        return row;
    }

    /** Share of the order's signatures given, in percent. */
    int percentSigned(BankServer.Order order) {
        return Math.min(100, order.signers.size() * 100 / needed.getOrDefault(order.id, 1));
    }

    /** Whether the request's key and second factor (SMS code of its session, or token code) are the user's. */
    private boolean checks(BankServer.User user, JsonObject reference) {
        String session = text(reference, "sIdSession", ""), code = text(reference, "sPasswordFisico", "");
        boolean second = session.isEmpty() ? server.tokenCheck.test(user, code)
                : otpSessions.get(session) == user && code.equals(user.smsCode);
        return user.password.equalsIgnoreCase(text(reference, "sPasswordUsuario", "")) && second;
    }

    /** Adds the user's signature to each order; a fully signed order is done and its action runs. */
    private void sign(HttpExchange ex, BankServer.User user, JsonObject request) throws IOException {
        JsonObject reference = request.getAsJsonObject("infoUserReference");
        if (!checks(user, reference)) {
            sendJson(ex, map("codError", REFUSED, "msgError", "La clave o el código no son correctos."));
            return;
        }
        user.smsCode = null;
        List<Object> signed = new ArrayList<>();
        for (JsonElement item : request.getAsJsonObject("infoComponents").getAsJsonArray("infoComponents")) {
            String id = text(item.getAsJsonObject(), "sIdOrdenFirmas", "");
            BankServer.Order order = find(id);
            String code = SIGNED, error = "";
            if (order == null || !"P".equals(order.status)) {
                code = "kyfb-servicios-010";
                error = "La orden no está pendiente de firma.";
            } else {
                order.signers.add(user.code);
                if (percentSigned(order) >= 100) {
                    order.status = "EJ";
                    if (order.whenSigned != null) {
                        order.whenSigned.run();
                    }
                }
            }
            signed.add(map("codError", code, "codErrorTx", "", "sIdOrdenFirmas", id, "sTipoOrden",
                    text(item.getAsJsonObject(), "sCodTipoOrden", ""), "descError", error,
                    "sObservaciones", order == null ? "" : order.observations));
        }
        sendJson(ex, map("codError", OK, "msgError", "", "signedComponents", signed));
    }

    /** Removes the pending files the request names. */
    private void delete(HttpExchange ex, BankServer.User user, JsonObject request) throws IOException {
        if (!checks(user, request.getAsJsonObject("infoUserReference"))) {
            sendJson(ex, map("deletedFilesResponse", map("codError", REFUSED)));
            return;
        }
        user.smsCode = null;
        List<Object> deleted = new ArrayList<>();
        for (JsonElement item : request.getAsJsonObject("infoFilesToDelete").getAsJsonArray("infoFilesToDelete")) {
            String id = text(item.getAsJsonObject(), "sIdOrden", "");
            BankServer.Order order = find(id);
            if (order != null && "P".equals(order.status)) {
                server.orders.remove(order);
            }
            deleted.add(map("codError", order == null ? "kyfb-servicios-010" : OK, "sIdOrdenFirmas", id,
                    "sTipoOrden", text(item.getAsJsonObject(), "sTipoOrden", "")));
        }
        sendJson(ex, map("deletedFilesResponse", map("codError", OK, "infoDeletedFiles",
                List.of(map("infoDeletedFiles", deleted)))));
    }

    private BankServer.Order find(String id) {
        for (BankServer.Order order : server.orders) {
            if (order.id.equals(id)) {
                return order;
            }
        }
        return null;
    }

    /** The app's JSON bodies start with a line break; anything but strict JSON is refused. */
    static JsonObject parse(String body) {
        try {
            return new Gson().getAdapter(JsonObject.class).fromJson(body.trim());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String text(JsonObject object, String key, String otherwise) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? otherwise : value.getAsString();
    }

    /** Days as the app sends them (yyyy-MM-dd, UTC). */
    static SimpleDateFormat day() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
