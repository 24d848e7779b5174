// Stand-in bank server's e-cheque area (servicePaths 130-139): the companies a user may act for,
// their e-cheque terms and economic-census answers, and e-cheques whose state acceptance,
// repudiation and deposit change (a deposit becomes an order to sign, which books the amount).
package bank;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static bank.BankServer.map;
import static bank.BankServer.ok;
import static bank.BankServer.sendJson;

class EcheqEndpoints implements BankServer.Area {
    static final String ECHEQ = "/SARMOVIL/fempREST/do/api/v1/cheques/echeq/";
    static final String CENSUS = "/SARMOVIL/fempREST/do/api/v1/clientes/censonacionaleconomico/consultar/"; // 139
    static final long DAY = 86400000L;

    /** A company the user acts for, by its client number; its accounts, terms and census state. */
    static class Company {
        final String name, cuit, client;
        final List<BankServer.Account> accounts;
        boolean termsAccepted, registered;

        Company(String name, String cuit, String client, List<BankServer.Account> accounts, boolean termsAccepted,
                boolean registered) {
            this.name = name;
            this.cuit = cuit;
            this.client = client;
            this.accounts = accounts;
            this.termsAccepted = termsAccepted;
            this.registered = registered;
        }
    }

    /** An e-cheque held by a company: RECIBIDO, ACEPTADO, REPUDIADO or DEPOSITADO. */
    static class Echeq {
        final String id, client, number, issuer, issuerCuit, endorser;
        final BigDecimal amount;
        final long issued, payment;
        long changed;
        String state;

        Echeq(String id, String client, String number, String issuer, String issuerCuit, String endorser,
              String amount, int issuedDays, int paymentDays, String state) {
            this.id = id;
            this.client = client;
            this.number = number;
            this.issuer = issuer;
            this.issuerCuit = issuerCuit;
            this.endorser = endorser;
            this.amount = new BigDecimal(amount);
            this.issued = this.changed = System.currentTimeMillis() + issuedDays * DAY;
            this.payment = System.currentTimeMillis() + paymentDays * DAY;
            this.state = state;
        }
    }

    private final BankServer server;
    final List<Company> companies = new ArrayList<>();
    final List<Echeq> echeqs = new ArrayList<>();

    EcheqEndpoints(BankServer server) {
        this.server = server;
        companies.add(new Company(BankServer.COMPANY_NAME, BankServer.COMPANY_CUIT, "00912345", server.accounts, true, true));
        companies.add(new Company("Logística Demo S.R.L.", "30798765432", "00954321", List.of(
                new BankServer.Account("0850020456000101765431", "ARS", "LOGISTICA.PESOS", new BigDecimal("640000.00"))),
                false, true));
        companies.add(new Company("Agropecuaria Norte S.A.", "30701112225", "00967890", List.of(), false, false));
        echeqs.add(new Echeq("ECH0001", "00912345", "00001001", "Comercial Norte S.A.", "30711111115", "",
                "150000.00", -20, -2, "RECIBIDO"));
        echeqs.add(new Echeq("ECH0002", "00912345", "00001002", "Agro Sur S.R.L.", "30722222226",
                "Transportes Este S.A.", "82500.50", -5, 15, "RECIBIDO"));
        echeqs.add(new Echeq("ECH0003", "00912345", "00001003", "Metalúrgica Oeste S.A.", "30733333337", "",
                "230000.00", -30, -1, "ACEPTADO"));
        echeqs.add(new Echeq("ECH0004", "00912345", "00001004", "Textil Centro S.A.", "30744444448", "",
                "45000.00", -40, -10, "DEPOSITADO"));
        echeqs.add(new Echeq("ECH0005", "00954321", "00002001", "Frigorífico Pampa S.A.", "30755555559", "",
                "99000.00", -3, 5, "RECIBIDO"));
        echeqs.add(new Echeq("ECH0006", "00954321", "00002002", "Lácteos del Sur S.A.", "30777777773", "",
                "61200.00", -25, -3, "ACEPTADO"));
    }

    @Override
    public boolean handle(HttpExchange ex, String path, BankServer.User user, Map<String, String> form, String body)
            throws IOException {
        if (path.startsWith(CENSUS)) {
            // The census lookup reads the bare status text.
            Company company = company(path.substring(CENSUS.length()));
            BankServer.send(ex, 200, "application/json" + BankServer.UTF8,
                    company == null ? "ERROR" : company.registered ? "CENSADO" : "NO_CENSADO");
            return true;
        }
        if (!path.startsWith(ECHEQ)) {
            return false;
        }
        String[] parts = path.substring(ECHEQ.length()).split("/");
        JSONObject request = parse(body);
        String what = parts[0] + (parts.length > 1 && !"cuentas".equals(parts[0]) ? "/" + parts[1] : "");
        String last = parts[parts.length - 1];
        switch (what) {
            case "empresas/init":
                List<Object> list = new ArrayList<>();
                for (Company company : companies) {
                    list.add(map("razonSocial", company.name, "nroDocumento", company.cuit,
                            "nroClienteAltamira", company.client, "tipoDocumento", "CUIT"));
                }
                sendJson(ex, with(ok(""), "dato", list));
                return true;
            case "terminos/condiciones":
                Company company = company(last);
                if (company == null) {
                    sendJson(ex, error("ECHQ0002", "Cliente inexistente"));
                } else if ("POST".equals(ex.getRequestMethod())) {
                    JSONObject terms = request.optJSONObject("RequestTerminosCondicionesDTO");
                    boolean accepted = user.administrator && terms != null
                            && "8615".equals(terms.optString("codigoServicio"));
                    company.termsAccepted |= accepted;
                    sendJson(ex, with(ok(""), "estado", accepted ? "OK" : "ERROR"));
                } else {
                    sendJson(ex, with(ok(""), "dato", map("terminos", company.termsAccepted,
                            "apoderado", user.administrator)));
                }
                return true;
            case "recibidos/aceptar":
            case "recibidos/repudiar":
                Echeq echeq = echeq(request.optString("cliente"), request.optString("chequeId"), "RECIBIDO");
                boolean deny = what.endsWith("repudiar");
                String code = echeq == null ? "ECHQ0003" : deny && request.optString("motivo").trim().isEmpty()
                        ? "ECHQ0004" : "";
                if (code.isEmpty()) {
                    echeq.state = deny ? "REPUDIADO" : "ACEPTADO";
                    echeq.changed = System.currentTimeMillis();
                }
                sendJson(ex, deny ? with(ok(""), "estado", code.isEmpty() ? "OK" : code)
                        : with(ok(""), "codigoError", code));
                return true;
            case "aceptados/depositar":
                deposit(ex, request);
                return true;
            case "cuentas":
                List<Object> accounts = new ArrayList<>();
                Company owner = company(last);
                for (BankServer.Account account : owner == null ? List.<BankServer.Account>of() : owner.accounts) {
                    if ("ARS".equals(account.currency)) {
                        accounts.add(map("saldo", account.balance, "cuentaCCC", List.of(map("literal", account.number))));
                    }
                }
                sendJson(ex, with(ok(""), "dato", accounts));
                return true;
            default:
                String state = parts.length == 2 ? Map.of("recibidos", "RECIBIDO", "aceptados", "ACEPTADO",
                        "depositados", "DEPOSITADO").get(parts[0]) : null;
                if (state == null) {
                    return false;
                }
                List<Object> rows = new ArrayList<>();
                for (Echeq item : echeqs) {
                    if (item.client.equals(last) && item.state.equals(state)) {
                        rows.add(row(item));
                    }
                }
                sendJson(ex, with(ok(""), "dato", rows));
                return true;
        }
    }

    /** Deposits an accepted e-cheque whose payment date has come into one of the company's peso accounts. */
    private void deposit(HttpExchange ex, JSONObject request) throws IOException {
        Echeq echeq = echeq(request.optString("cliente"), request.optString("chequeId"), "ACEPTADO");
        Company owner = company(request.optString("cliente"));
        BankServer.Account target = null;
        for (BankServer.Account account : owner == null ? List.<BankServer.Account>of() : owner.accounts) {
            if (account.number.equals(request.optString("cuenta")) && "ARS".equals(account.currency)) {
                target = account;
            }
        }
        boolean done = echeq != null && target != null && echeq.payment <= System.currentTimeMillis();
        if (done) {
            // The deposit waits for the company's signatures; signed, it books the amount.
            BankServer.Account account = target;
            echeq.state = "DEPOSITO_PENDIENTE_FIRMA";
            echeq.changed = System.currentTimeMillis();
            server.order("ECHQ", "Depósito eCheq " + echeq.number, "ARS", echeq.amount, () -> {
                echeq.state = "DEPOSITADO";
                echeq.changed = System.currentTimeMillis();
                server.book(account, "Depósito eCheq " + echeq.number, echeq.amount);
            });
        }
        sendJson(ex, with(ok(""), "estado", done ? "OK" : "ERROR"));
    }

    private Map<String, Object> row(Echeq echeq) {
        long now = System.currentTimeMillis(), expiry = echeq.payment + 30 * DAY;
        String warning = expiry < now ? "El eCheq se encuentra vencido"
                : expiry - now < 7 * DAY ? "El eCheq vence pronto" : "";
        List<Object> endorsements = new ArrayList<>();
        if (!echeq.endorser.isEmpty()) {
            endorsements.add(map("fecha_hora", echeq.issued + DAY, "emisor_razon_social", echeq.endorser,
                    "emisor_documento", "30766666660"));
        }
        return map("cheque_id", echeq.id, "emisor_razon_social", echeq.issuer, "monto", echeq.amount,
                "endosado_por", echeq.endorser, "fecha_pago", echeq.payment, "fecha_vencimiento", expiry,
                "fecha_emision", echeq.issued, "fecha_ult_modif", echeq.changed,
                "cheque_tipo", echeq.payment > echeq.issued + DAY ? "CPD" : "CC", "cheque_numero", echeq.number,
                "banco_emisor_desc", "Banco Demo", "cheque_caracter", "A la orden", "cheque_motivo_pago", "Factura",
                "cheque_concepto", "Pago a proveedores", "emisor_cuit", echeq.issuerCuit, "mensajeVencimiento", warning,
                "solicitando_acuerdo", false, "estado", echeq.state,
                "referencias_pago", List.of(map("referencia", "Factura", "valor", "A-0001-" + echeq.number)),
                "endosos", endorsements);
    }

    Company company(String client) {
        for (Company company : companies) {
            if (company.client.equals(client)) {
                return company;
            }
        }
        return null;
    }

    private Echeq echeq(String client, String id, String state) {
        for (Echeq echeq : echeqs) {
            if (echeq.client.equals(client) && echeq.id.equals(id) && echeq.state.equals(state)) {
                return echeq;
            }
        }
        return null;
    }

    /** The JSON body of a request, or an empty object. */
    static JSONObject parse(String body) {
        try {
            return new JSONObject(body.trim());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static Map<String, Object> error(String code, String description) {
        return map("codError", code, "codRetorno", "1", "descripcion", description);
    }

    static Map<String, Object> with(Map<String, Object> answer, String key, Object value) {
        answer.put(key, value);
        return answer;
    }
}
