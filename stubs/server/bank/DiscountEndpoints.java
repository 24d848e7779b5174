// Stand-in bank server's cheque-discount area (servicePaths 90-100, 108, 109; the capture's settings, 83, are the operations area's): the discount terms,
// the companies (those of the e-cheque area) and accounts that may discount, their assignor's rate and terms, and a proposal of
// cheques whose simulation the server computes from each cheque's amount, due date and the rate.
// Registering it creates an order to sign, which books the net amount into the account; its signature answers the
// operation number, the ticket and the days to hand the cheques in.
package bank;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static bank.BankServer.map;
import static bank.BankServer.ok;
import static bank.BankServer.sendJson;
import static bank.EcheqEndpoints.error;
import static bank.EcheqEndpoints.parse;
import static bank.EcheqEndpoints.with;

class DiscountEndpoints implements BankServer.Area {
    static final String BASE = "/SARMOVIL/fempREST/do/kycs/services/restCesionCheque/";
    /** The assignor's yearly rate (%), credit line and terms in days. */
    static final BigDecimal RATE = new BigDecimal("42.50"), LINE = new BigDecimal("1000000.00");
    static final int MIN_DAYS = 2, MAX_DAYS = 180;
    /** Days the company has to hand the discounted cheques in at the branch. */
    static final int PICK_UP_DAYS = 5;

    /** A cheque of the proposal being built. */
    static class Cheque {
        final int sequence;
        BigDecimal amount;
        String due, cuit;
        boolean captured;

        Cheque(int sequence) {
            this.sequence = sequence;
        }
    }

    private final BankServer server;
    private boolean termsAccepted;
    private int proposal = 500, sequence;
    private final Map<Integer, Cheque> cheques = new LinkedHashMap<>();

    DiscountEndpoints(BankServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(HttpExchange ex, String path, BankServer.User user, Map<String, String> form, String body)
            throws IOException {
        if (!path.startsWith(BASE)) {
            return false;
        }
        JSONObject request = parse(body);
        switch (path.substring(BASE.length())) {
            case "terminosCondiciones/find":
            case "terminosCondiciones/save":
                JSONObject terms = request.optJSONObject("RequestTerminosCondicionesDTO");
                if (terms != null && "7056".equals(terms.optString("codigoServicio")) && user.administrator) {
                    termsAccepted = true;
                }
                sendJson(ex, with(with(ok(""), "terminosAceptados", termsAccepted), "codServicio", "7056"));
                return true;
            case "empresasHabilitadas":
                List<Object> companies = new ArrayList<>();
                for (EcheqEndpoints.Company company : echeqs().companies) {
                    companies.add(map("razonSocial", company.name, "nroDocumento", company.cuit,
                            "nroClienteAltamira", company.client, "tipoDocumento", "CUIT"));
                }
                sendJson(ex, with(ok(""), "respuestaConsultaEmpresasDto", map("codError", "", "descripcion", "",
                        "listaEmpresas", companies)));
                return true;
            case "cuentasCesion/byNroAltamira":
                List<Object> accounts = new ArrayList<>();
                JSONObject asked = request.optJSONObject("solicitudCuentasByClienteAltamiraDto");
                EcheqEndpoints.Company owner = echeqs().company(asked == null ? "" : asked.optString("nroClienteAltamira"));
                for (BankServer.Account account : owner == null ? List.<BankServer.Account>of() : owner.accounts) {
                    if ("ARS".equals(account.currency)) {
                        accounts.add(map("cuenta", account.number, "divisa", account.currency, "signoSaldo",
                                account.balance.signum() < 0 ? "-" : "+", "saldo", account.balance.abs()));
                    }
                }
                sendJson(ex, with(ok(""), "respuestaCuentasByClienteAltamiraDto", map("codError", "", "descripcion", "",
                        "listaCuentas", accounts)));
                return true;
            case "cuentasCesion/cedentes/byCuenta":
                cheques.clear();
                proposal++;
                sendJson(ex, with(ok(""), "listCedentes", List.of(assignor())));
                return true;
            case "cheque/cargaChequePreSimulacion":
                Cheque added = new Cheque(++sequence);
                String problem = fill(added, request);
                if (problem != null) {
                    sendJson(ex, error("KYCS_CARGA_002", problem));
                } else {
                    cheques.put(added.sequence, added);
                    sendJson(ex, with(with(ok(""), "sSecPropuesta", proposal), "sSecEfecto", added.sequence));
                }
                return true;
            case "cheque/editar":
                Cheque edited = cheques.get(request.optInt("sSecEfecto"));
                problem = edited == null ? "Cheque inexistente" : fill(edited, request);
                sendJson(ex, problem == null ? ok("") : error("KYCS_CARGA_002", problem));
                return true;
            case "cheque/eliminarChequePreSimulacion":
            case "cheque/eliminarChequePostSimulacion":
                cheques.remove(request.optInt("sSecEfecto"));
                sendJson(ex, simulation());
                return true;
            case "cheque/simularCesionCheques":
                sendJson(ex, simulation());
                return true;
            case "cheque/iniciarCapturaCheque":
                sendJson(ex, with(ok(""), "listPropuestas", List.of(proposal())));
                return true;
            case "cheque/guardarCapturaCheque":
                Cheque shot = cheques.get(request.optInt("secuenciaPropuestaCheque"));
                boolean good = shot != null && !request.optString("imgFrente").isEmpty()
                        && sha256(request.optString("imgFrente")).equalsIgnoreCase(request.optString("checksumImgFrente"))
                        && sha256(request.optString("imgDorso")).equalsIgnoreCase(request.optString("checksumImgDorso"));
                if (good) {
                    shot.captured = true;
                }
                sendJson(ex, good ? ok("") : error("KYCS_GUARDAR_C_002", "Las imágenes del cheque no son válidas"));
                return true;
            case "cheque/registrarCesionChequesPendFirmas":
                register(ex, request);
                return true;
            default:
                return false;
        }
    }

    /** Registers the proposal's valid, captured cheques as a discount that waits for signatures. */
    private void register(HttpExchange ex, JSONObject request) throws IOException {
        BankServer.Account target = null;
        for (EcheqEndpoints.Company company : echeqs().companies) {
            for (BankServer.Account account : company.accounts) {
                if (company.cuit.equals(request.optString("cuit")) && account.number.equals(request.optString("cuenta"))) {
                    target = account;
                }
            }
        }
        BigDecimal net = BigDecimal.ZERO;
        for (Cheque cheque : cheques.values()) {
            if (cheque.captured && observation(cheque) == null) {
                net = net.add(net(cheque));
            }
        }
        if (target == null || net.signum() == 0) {
            sendJson(ex, error("KYCS_REGISTRAR_002", "No hay cheques capturados para descontar"));
            return;
        }
        BankServer.Account account = target;
        BigDecimal amount = net;
        BankServer.Order order = server.order("DCM", "Descuento de cheques, boleta " + proposal, "ARS", amount,
                () -> server.book(account, "Descuento de cheques", amount));
        order.observations = new JSONObject(map("numRef", order.id, "boleta", "B" + proposal,
                "dias", String.valueOf(PICK_UP_DAYS))).toString();
        sendJson(ex, with(ok(""), "listOrdenes", List.of(order.id)));
    }

    /** The e-cheque area, which holds the companies the user acts for and their accounts. */
    private EcheqEndpoints echeqs() {
        for (BankServer.Area area : server.areas) {
            if (area instanceof EcheqEndpoints) {
                return (EcheqEndpoints) area;
            }
        }
        throw new IllegalStateException("No e-cheque area");
    }

    private Map<String, Object> assignor() {
        return map("tasaCedente", RATE, "montoCalificacion", LINE, "numCedente", "0001", "estadoCedente", "A",
                "subproducto", "0001", "descSubproducto", "Descuento de cheques", "indCalificacion", "S",
                "obsCalificacion", "", "plazoMaximo", String.valueOf(MAX_DAYS), "plazoMin", String.valueOf(MIN_DAYS),
                "marcaPyme", "N", "mensajeTasa", "Tasa nominal anual " + RATE + "%");
    }

    /** Reads a cheque's amount, due date and issuer (as the app's dash mask writes it); returns what is wrong with them, or null.
     *  Error codes are those the app knows (DescuentosOperationResult), which it reads as failures. */
    private static String fill(Cheque cheque, JSONObject request) {
        BigDecimal amount = new BigDecimal(request.optDouble("importe", 0)).setScale(2, RoundingMode.HALF_UP);
        if (amount.signum() <= 0 || days(request.optString("fechaVencimiento")) == Long.MIN_VALUE
                || request.optString("cuitEmisor").replaceAll("\\D", "").length() != 11) {
            return "Los datos del cheque no son válidos";
        }
        cheque.amount = amount;
        cheque.due = request.optString("fechaVencimiento");
        cheque.cuit = request.optString("cuitEmisor").replaceAll("\\D", "");
        return null;
    }

    /** Why a cheque cannot be discounted (term, line, own CUIT), or null. */
    private String observation(Cheque cheque) {
        long days = days(cheque.due);
        if (days < MIN_DAYS || days > MAX_DAYS) {
            return "El plazo del cheque debe ser de " + MIN_DAYS + " a " + MAX_DAYS + " días";
        }
        if (BankServer.COMPANY_CUIT.equals(cheque.cuit)) {
            return "El librador no puede ser el cedente";
        }
        return null;
    }

    /** The amount less the interest at the rate for the days to the due date. */
    private static BigDecimal net(Cheque cheque) {
        BigDecimal interest = cheque.amount.multiply(RATE).multiply(BigDecimal.valueOf(days(cheque.due)))
                .divide(new BigDecimal("36500"), 2, RoundingMode.HALF_UP);
        return cheque.amount.subtract(interest);
    }

    private Map<String, Object> simulation() {
        List<Object> rows = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        int valid = 0;
        for (Cheque cheque : cheques.values()) {
            String observation = observation(cheque);
            if (observation == null && total.add(cheque.amount).compareTo(LINE) > 0) {
                observation = "El cheque supera la calificación disponible";
            }
            if (observation == null) {
                total = total.add(cheque.amount);
                valid++;
            }
            rows.add(row(cheque, observation));
        }
        BigDecimal net = BigDecimal.ZERO;
        for (Cheque cheque : cheques.values()) {
            net = observation(cheque) == null ? net.add(net(cheque)) : net;
        }
        return with(with(with(with(with(ok(""), "regSimulados", String.valueOf(valid)), "divisionSimulacion", "1"),
                "importeSimulado", net), "importeCalifDisponible", LINE.subtract(total)), "chequesSimulados", rows);
    }

    /** A cheque as the bank lists it; the issuer's CUIT in its 13-digit field (the app pairs it as "00" + CUIT). */
    private Map<String, Object> row(Cheque cheque, String observation) {
        return map("importeCheque", cheque.amount, "conciliadoDisponible", observation == null ? net(cheque)
                        : BigDecimal.ZERO, "vencimientoCheque", cheque.due, "cuitLibrador", "00" + cheque.cuit,
                "simulacionSecPropuesta", String.valueOf(proposal), "simulacionSecEfecto", String.valueOf(cheque.sequence),
                "motivoObservacion", observation == null ? "" : observation, "chequeValido", observation == null,
                "cedente", "0001", "tasa", RATE);
    }

    private Map<String, Object> proposal() {
        List<Object> rows = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (Cheque cheque : cheques.values()) {
            if (observation(cheque) == null) {
                rows.add(row(cheque, null));
                total = total.add(cheque.amount);
            }
        }
        return map("bancoPropuesta", "0085", "agenciasPropuesta", "0001", "productoPropuesta", "DC",
                "secuenciaPropuesta", String.valueOf(proposal), "digitoVerifPropuesta", String.valueOf(proposal % 10),
                "nroBoleta", "B" + proposal, "cantidadCheques", rows.size(), "importeTotal", total,
                "sSecPropuesta", proposal, "chequesDePropuesta", rows, "cedente", assignor());
    }

    /** Days from today to a date written dd/MM/yyyy (or yyyy-MM-dd); Long.MIN_VALUE if unreadable. */
    static long days(String date) {
        for (String pattern : new String[]{"dd/MM/yyyy", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                long today = format.parse(format.format(new java.util.Date())).getTime();
                return Math.round((format.parse(date).getTime() - today) / 86400000.0);
            } catch (ParseException | RuntimeException e) {
                // the next pattern
            }
        }
        return Long.MIN_VALUE;
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
