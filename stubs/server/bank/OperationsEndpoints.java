// Stand-in for the bank's operations services (transfers, recipients, look-ups): part of the
// stand-in bank server (BankServer), answering from the server's accounts and its own tables.
package bank;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensatec.netcashar.NetcashConfig;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static bank.BankServer.map;
import static bank.BankServer.sendJson;

class OperationsEndpoints implements BankServer.Area {
    /** A recipient saved in the company's agenda: "B" accounts of this bank, "O" of other banks, "I" abroad. */
    static class Recipient {
        final String alias, account, name, currency, document, type;

        Recipient(String alias, String account, String name, String currency, String document, String type) {
            this.alias = alias;
            this.account = account;
            this.name = name;
            this.currency = currency;
            this.document = document;
            this.type = type;
        }
    }

    /** A confirming invoice a client owes the company, payable into one of its accounts; advanced once ordered. */
    static class Invoice {
        final int id;
        final String client, number, account, due;
        final BigDecimal amount;
        boolean advanced;

        Invoice(int id, String client, String number, String account, String due, String amount) {
            this.id = id;
            this.client = client;
            this.number = number;
            this.account = account;
            this.due = due;
            this.amount = new BigDecimal(amount);
        }
    }

    /** The DEBIN form page that the signed message is posted to. */
    static final String DEBIN_FORM = "/debin/formulario";
    private final BankServer server;
    final List<Recipient> recipients = new ArrayList<>();
    /** Cheques deposited one by one; slips of multiple deposits by number. */
    final List<Map<String, String>> cheques = new ArrayList<>();
    final Map<String, List<Map<String, String>>> slips = new LinkedHashMap<>();
    /** The service terms the company accepted, each "kind:service code". */
    final Set<String> accepted = new HashSet<>();
    /** Other clients of this bank by account number (branch in digits 7-10, account in the last 7), their names. */
    final Map<String, String> clients = new LinkedHashMap<>();
    /** Banks by their four-digit code; companies by CBU, each "name|CUIT". */
    final Map<String, String> banks = new LinkedHashMap<>(), companies = new LinkedHashMap<>();
    /** Transfer concepts: code, description, whether it needs the sworn statement. */
    final List<Invoice> invoices = new ArrayList<>();
    final String[][] concepts = {{"VAR", "VARIOS", "N"}, {"FAC", "FACTURAS", "N"}, {"HON", "HONORARIOS", "N"},
            {"ALQ", "ALQUILERES", "N"}, {"EXP", "EXPENSAS", "N"}};

    OperationsEndpoints(BankServer server) {
        this.server = server;
        server.publicPaths.add(DEBIN_FORM);
        // An administrator who may only operate (transfers, confirming): the app opens the operations home for him.
        server.users.put("TESORERO", new BankServer.User("TESORERO", "CLAVE4", "Diego Paz", "20333444",
                "diego.paz@demo.example", "1145550004", "TK00000004", true, 8806, 7050, 7052, 8204, 8206));
        server.publicPaths.add(path(17));
        invoices.add(new Invoice(1001, "Distribuidora Sur S.R.L.", "A-0001-00004512", "0850010123000101234561",
                "15-03-2027", "250000.00"));
        invoices.add(new Invoice(1002, "Servicios Patagonia S.A.", "A-0003-00000871", "0850010123000101234561",
                "30-04-2027", "118400.00"));
        invoices.add(new Invoice(1003, "Proveedora Norte S.A.", "E-0002-00000057", "0850010123000121234563",
                "31-03-2027", "9600.00"));
        clients.put("0850010456000101111111", "Distribuidora Sur S.R.L.");
        banks.put("0085", "Banco Demo S.A.");
        banks.put("0011", "Banco de la Nación Argentina");
        banks.put("0007", "Banco de Galicia y Buenos Aires S.A.");
        banks.put("0014", "Banco de la Provincia de Buenos Aires");
        companies.put("0110599520000001234567", "Proveedora Norte S.A.|30698765432");
        companies.put("0070999030000009876546", "Servicios Patagonia S.A.|30711122233");
        recipients.add(new Recipient("DISTRIBUIDORA SUR", "0850010456000101111111", "Distribuidora Sur S.R.L.",
                "ARS", "30655544433", "B"));
        recipients.add(new Recipient("PROVEEDORA NORTE", "0110599520000001234567", "Proveedora Norte S.A.", "ARS",
                "30698765432", "O"));
        recipients.add(new Recipient("MUELLER TECHNIK", "DE89370400440532013000", "Müller Technik GmbH", "EUR",
                "DE811907980", "I"));
    }

    /** The terms a path finds or saves: DEBIN, discount, single deposit or multiple deposit; null for others. */
    static String terms(String path) {
        for (int index = 106; index <= 113; index++) {
            if (path.equals(path(index))) {
                return new String[]{"debin", "discount", "single", "multiple"}[(index - 106) / 2] + ":";
            }
        }
        return null;
    }

    static String path(int index) {
        return NetcashConfig.servicePaths[0][2][index];
    }

    @Override
    public boolean handle(HttpExchange ex, String path, BankServer.User user, Map<String, String> form, String body)
            throws IOException {
        JsonObject request = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject()
                : new JsonObject();
        Object answer;
        if (path.equals(path(36))) {
            answer = map("respuestaConsultaCuentasDto", ok(map("listaCuentas", payerAccounts())));
        } else if (path.equals(path(19))) {
            answer = map("respuestacuentas", ok(map("cuentas", balances())));
        } else if (path.equals(path(122))) {
            List<Object> list = new ArrayList<>();
            for (String[] concept : concepts) {
                list.add(map("operacion", "TRANSFERENCIAS", "concepto", concept[0], "descripcion", concept[1],
                        "indDDJJ", concept[2]));
            }
            answer = ok(map("motivos", list));
        } else if (path.equals(path(21))) {
            answer = map("respuestaMovilidadDto", createTransfer(request.getAsJsonObject("pagosMovilidadDto")));
        } else if (path.equals(path(20))) {
            // This bank's ("B") and other banks' ("O") recipients by type; the international form asks for none ("I").
            String types = text(request, "parametrosEntradaMovilidadDto", "tiposCuentas");
            answer = ok(map("beneficiarioMovDto", agenda(types.isEmpty() ? "I" : types)));
        } else if (path.equals(path(32))) {
            answer = map("responseDto", saveRecipient(request.getAsJsonObject("beneficiarioDto")));
        } else if (path.equals(path(71))) {
            JsonObject data = request.getAsJsonObject("requestConsultaTitularDto");
            answer = map("responseConsultaTitularCuentaDto", holder(text(data, "sucursal"), text(data, "nroCuenta")));
        } else if (path.equals(path(72))) {
            String name = banks.get(text(request, "solicitudConsultaBancoDto", "codBanco"));
            answer = map("respuestaConsultaBancoDto", name == null ? error("kyta_consulta_001", "Banco inexistente")
                    : ok(map("infoBancoDto", map("razonSocial", name))));
        } else if (path.equals(path(73))) {
            String company = companies.get(text(request, "requestConsultaEmpresaDto", "cbu"));
            answer = map("responseConsultaEmpresaDto", company == null ? error("kyta_consulta_001",
                    "CBU inexistente") : ok(map("infoEmpresaDto", map("razonSocial", company.split("\\|")[0],
                    "cuit", company.split("\\|")[1]))));
        } else if (path.equals(path(86))) {
            boolean token = !user.tokenSerial.isEmpty();
            answer = debin(token ? "OK" : "ERROR", token ? "" : "El usuario no tiene token", map("datosUsuario",
                    map("idGlobal", BankServer.COMPANY_CODE + user.code, "tipoDocumentoUsuario", "1",
                            "codDocumentoUsuario", user.document, "tipoUsuario", user.administrator ? "A" : "O",
                            "estadoUsuario", "A", "nuSerieToken", user.tokenSerial, "estadoToken", token ? "1" : "9",
                            "nuSerieTokenAsoc", user.tokenSerial), "tokensDisponibles", token
                            ? List.of(map("tipoToken", "SOFT", "numSerieToken", user.tokenSerial)) : List.of()));
        } else if (path.equals(path(89)) || path.equals(path(78))) {
            answer = map("respuestaConsultaCuentasDto", ok(map("listaEmpresas", List.of(company()))));
        } else if (path.equals(path(87))) {
            // The user's operations key (the one forgot password asks for); the token code goes to the token area's check.
            boolean valid = text(request, "claveOperaciones").equals(operationsKey(user))
                    && server.tokenCheck.test(user, text(request, "token"));
            answer = debin(valid ? "OK" : "ERROR", valid ? "" : "Clave de operaciones o token incorrectos", valid
                    ? map("codError", "DEBIN_VALIDAR_TOKEN_000", "codRetorno", "0") : map());
        } else if (path.equals(path(88))) {
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            answer = debin("OK", "", map("mensajeCifrado", java.util.Base64.getEncoder().encodeToString(
                    (BankServer.COMPANY_CUIT + "|" + text(request, "cuit") + "|" + user.code).getBytes()),
                    "usedCertificate", "demo", "urlFormDebin", base + DEBIN_FORM));
        } else if (path.equals(DEBIN_FORM)) {
            BankServer.send(ex, 200, "text/html" + BankServer.UTF8, "<html><body><h1>DEBIN</h1><p>"
                    + BankServer.COMPANY_NAME + "</p></body></html>");
            return true;
        } else if (path.equals(path(83))) {
            answer = map("respuestaParametrosFrameworkDto", map("codError", "KYDP_CONSULTA_PARAMETROS_000",
                    "codRetorno", "0", "autoCaptura", "S", "reconocerCmc7", true, "reintentosLecturaCmc7", "3",
                    "confianzaReconocimientoCmc7", "80", "centrarAlertaParaAjustarMensaje", true,
                    "centrarMensajeEnCaptura", true, "centrarMensajeEnProcesamiento", true,
                    "centrarMensajeCmc7NoReconocido", true, "centrarMensajeInternalRect", true, "mensajesFramework",
                    map("chequeInvalido", "Cheque inválido", "posicionarCheque", "Posicioná el cheque",
                            "alinearDispositivo", "Alineá el dispositivo", "mantenerFirmeDispositivo",
                            "Mantené firme el dispositivo", "procesando", "Procesando", "procesandoNuevamente",
                            "Procesando nuevamente", "verificarIluminacion", "Verificá la iluminación",
                            "camaraNoDisponible", "Cámara no disponible", "error", "Error", "acerqueDispositivo",
                            "Acercá el dispositivo")));
        } else if (path.equals(path(114))) {
            answer = map("respuestaConsultaCuentasDto", ok(map("listaEmpresas", List.of(company()))));
        } else if (path.equals(path(79)) || path.equals(path(115))) {
            List<Object> list = new ArrayList<>();
            for (BankServer.Account account : server.accounts) {
                if ("ARS".equals(account.currency)) {
                    list.add(map("cuenta", account.number, "divisa", account.currency, "signoSaldo",
                            account.balance.signum() < 0 ? "-" : "+", "saldo", account.balance.abs()));
                }
            }
            answer = map("respuestaConsultaCuentasDepositoDto", ok(map("listaCuentas", list)));
        } else if (path.equals(path(80)) || path.equals(path(116))) {
            BankServer.Account account = account(text(request, "datosCuentaHabilitadaInDto", "cuenta"));
            boolean enabled = account != null && "ARS".equals(account.currency);
            answer = map("respuestaConsultaCuentaHabilitadaDto", ok(map("habilitada", enabled, "descripcion",
                    enabled ? "Cuenta habilitada para depósitos" : "La cuenta no admite depósitos de cheques")));
        } else if (path.equals(path(81))) {
            Map<String, Object> result = deposit(request.getAsJsonObject("solicitudRegistrarDepositoDto"), null);
            answer = map("respuestaRegistrarDepositoDto", result);
        } else if (path.equals(path(117)) || path.equals(path(118))) {
            JsonObject cheque = request.getAsJsonObject("solicitudRegistrarDepositoDto");
            String slip = text(cheque, "boleta").isEmpty() ? String.format("%08d", 1 + slips.size()) : text(cheque, "boleta");
            if (path.equals(path(118))) {
                removeCheque(slip, text(cheque, "secuencia"));
            }
            answer = map("respuestaRegistrarDepositoDto", deposit(cheque, slip));
        } else if (path.equals(path(119))) {
            JsonObject cheque = request.getAsJsonObject("solicitudRegistrarDepositoDto");
            boolean removed = removeCheque(text(cheque, "boleta"), text(cheque, "secuencia"));
            answer = map("respuestaRegistrarDepositoDto", removed ? deposited("kydp_boleta_000", text(cheque, "boleta"))
                    : error("kydp_registrar_deposito_003", "El cheque no está en la boleta"));
        } else if (path.equals(path(121))) {
            // A slip without cheques yet (none saved) has nothing to move to the new account.
            slips.getOrDefault(text(request, "boleta"), List.of()).forEach(cheque -> cheque.put("cuenta",
                    text(request, "cuenta")));
            answer = deposited("kydp_boleta_000", text(request, "boleta"));
        } else if (path.equals(path(120))) {
            List<Map<String, String>> slip = slips.get(text(request, "boleta"));
            answer = slip == null || slip.isEmpty() ? error("kydp_confirmar_001", "La boleta no tiene cheques")
                    : deposited("kydp_confirmar_000", "");
        } else if (path.equals(path(17))) {
            answer = map("data", map("listadoDisclaimers", List.of(map("codTipoOrden", "ACM", "descDisclaimer",
                    "El anticipo se liquida al firmarse la orden, con intereses hasta el vencimiento de cada factura.",
                    "check_aceptacion", "no"))));
        } else if (path.equals(path(38)) || path.equals(path(40))) {
            // The company's invoices not yet advanced, payable into the contracts (accounts) asked, or their clients.
            JsonObject filter = request.has("listadoAnticipoInDTO") ? request.getAsJsonObject("listadoAnticipoInDTO")
                    : new JsonObject();
            List<Object> list = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (Invoice invoice : invoices) {
                String nif = text(filter, "nif"), from = text(filter, "importeDesde"), to = text(filter, "importeHasta");
                if (!invoice.advanced && (nif.isEmpty() || nif.equals(invoice.account)) && !names.contains(invoice.client)
                        && (from.isEmpty() || invoice.amount.compareTo(new BigDecimal(from)) >= 0)
                        && (to.isEmpty() || invoice.amount.compareTo(new BigDecimal(to)) <= 0)) {
                    list.add(path.equals(path(40)) ? invoice(invoice, "cuentaAbono", invoice.account, "divisa", currency(invoice),
                            "importeFctVivas", invoice.amount)
                            : invoice(invoice, "factura", invoice.number, "estadoFactura", "B", "importeFactura",
                            invoice.amount, "fechaVencimiento", invoice.due, "divisa", currency(invoice),
                            "ctaabo", invoice.account));
                    names.add(path.equals(path(40)) ? invoice.client : "");
                }
            }
            answer = path.equals(path(40)) ? confirming("filtroClientesOutDTO", map("clientes", list))
                    : confirming("listadoAnticipoOutDTO", map("facturas", list, "haymas", false));
        } else if (path.equals(path(42)) || path.equals(path(39))) {
            // The detail of the invoices asked, each advanced today at 4% with a 1% fee and 21% VAT on both; an
            // order (39) for their net amount, booked into the invoices' account when it is signed.
            JsonObject in = request.getAsJsonObject(path.equals(path(42)) ? "detalleAnticipoInDTO" : "altaAnticipoInDTO");
            String key = path.equals(path(42)) ? "contratos" : "facturas";
            List<Object> list = new ArrayList<>();
            List<Invoice> chosen = new ArrayList<>();
            BigDecimal net = BigDecimal.ZERO;
            for (JsonElement asked : in == null || !in.has(key) ? new com.google.gson.JsonArray() : in.getAsJsonArray(key)) {
                String id = text(asked.getAsJsonObject(), path.equals(path(42)) ? "fraInter" : "fraInterno");
                for (Invoice invoice : invoices) {
                    if (!invoice.advanced && !id.isEmpty() && (double) invoice.id == Double.parseDouble(id)) {
                        BigDecimal interest = invoice.amount.multiply(new BigDecimal("0.04")).setScale(2,
                                BigDecimal.ROUND_HALF_UP), fee = invoice.amount.multiply(new BigDecimal("0.01"))
                                .setScale(2, BigDecimal.ROUND_HALF_UP), tax = interest.add(fee).multiply(
                                new BigDecimal("0.21")).setScale(2, BigDecimal.ROUND_HALF_UP);
                        BigDecimal liquid = invoice.amount.subtract(interest).subtract(fee).subtract(tax);
                        net = net.add(liquid);
                        chosen.add(invoice);
                        list.add(map("tipreg", "a", "datosAnticipo", map("fechaAnticipo",
                                new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
                                "importeNominal", invoice.amount, "importeInteres", interest, "importeComision", fee,
                                "importeCominter", fee, "importeImpuestos", tax, "importeLiquido", liquid,
                                "nombreCliente", invoice.client, "qnuFacturas", 1)));
                    }
                }
            }
            if (chosen.isEmpty()) {
                answer = map("respuestaDTO", error("conf_anticipo_001", "Las facturas ya fueron anticipadas"));
            } else if (path.equals(path(42))) {
                answer = confirming("detalleAnticipoOutDTO", map("facturas", list));
            } else {
                BankServer.Account account = account(chosen.get(0).account);
                BigDecimal amount = net;
                BankServer.Order order = server.order("ACM", account.number, account.currency, amount, () -> {
                    server.book(account, "Anticipo de facturas confirming", amount);
                    chosen.forEach(invoice -> invoice.advanced = true);
                });
                answer = confirming("altaAnticipoOutDTO", map("idOrden", order.id));
            }
        } else if (terms(path) != null) {
            // Find (even index) answers whether the company accepted the service's terms; save accepts them.
            String code = text(request, "codigoServicio") + text(request, "RequestTerminosCondicionesDTO",
                    "codigoServicio");
            if (path.equals(path(107)) || path.equals(path(109)) || path.equals(path(111)) || path.equals(path(113))) {
                accepted.add(terms(path) + code);
            }
            answer = ok(map("terminosAceptados", accepted.contains(terms(path) + code), "codServicio", code,
                    "status", "OK", "version", "1"));
        } else {
            return false;
        }
        sendJson(ex, answer);
        return true;
    }

    /** The user's operations key, kept with the other second factors by the shell's endpoints. */
    private String operationsKey(BankServer.User user) {
        for (BankServer.Area area : server.areas) {
            if (area instanceof ShellEndpoints) {
                return ((ShellEndpoints) area).operationsKeys.get(user.code);
            }
        }
        return null;
    }

    private static Map<String, Object> company() {
        return map("razonSocial", BankServer.COMPANY_NAME, "nroDocumento", "00" + BankServer.COMPANY_CUIT,
                "nroClienteAltamira", "A" + BankServer.COMPANY_CODE, "tipoDocumento", "CUIT");
    }

    /**
     * Registers a cheque for deposit: alone (slip null) or in a slip of a multiple deposit. The
     * images must match their checksums (SHA-256 of their base64 text) and the cheque's CMC7 line
     * must not have been deposited before.
     */
    private Map<String, Object> deposit(JsonObject cheque, String slip) {
        BankServer.Account account = account(text(cheque, "cuenta"));
        String cmc7 = text(cheque, "codigoCmc7");
        if (account == null || !"ARS".equals(account.currency)) {
            return error("kydp_registrar_deposito_003", "La cuenta no admite depósitos de cheques");
        }
        if (!sha256(text(cheque, "imgFrente")).equalsIgnoreCase(text(cheque, "checksumImgFrente"))
                || !sha256(text(cheque, "imgDorso")).equalsIgnoreCase(text(cheque, "checksumImgDorso"))) {
            return error("kydp_registrar_deposito_003", "Las imágenes del cheque llegaron dañadas");
        }
        if (cmc7.isEmpty() || cheques.stream().anyMatch(c -> cmc7.equals(c.get("cmc7")))
                || slips.values().stream().flatMap(List::stream).anyMatch(c -> cmc7.equals(c.get("cmc7")))) {
            return error("kydp_registrar_deposito_003", "El cheque ya fue depositado");
        }
        Map<String, String> saved = new LinkedHashMap<>();
        saved.put("cuenta", account.number);
        saved.put("importe", text(cheque, "importe"));
        saved.put("fecha", text(cheque, "fechaCheque"));
        saved.put("cmc7", cmc7);
        saved.put("secuencia", text(cheque, "secuencia"));
        if (slip == null) {
            cheques.add(saved);
        } else {
            slips.computeIfAbsent(slip, key -> new ArrayList<>()).add(saved);
        }
        return deposited("kydp_registrar_deposito_000", slip == null ? "" : slip);
    }

    private boolean removeCheque(String slip, String sequence) {
        List<Map<String, String>> cheques = slips.get(slip);
        return cheques != null && cheques.removeIf(cheque -> cheque.get("secuencia").equals(sequence));
    }

    private static Map<String, Object> deposited(String code, String slip) {
        return map("codError", code, "codRetorno", "0", "descripcion", "", "nroBoleta", slip);
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes(
                    java.nio.charset.StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The company's accounts as the transfer forms list them to pay from. */
    private List<Object> payerAccounts() {
        List<Object> list = new ArrayList<>();
        for (BankServer.Account account : server.accounts) {
            list.add(map("cuenta", account.number, "divisa", account.currency, "saldo", account.balance.abs(),
                    "signoSaldo", account.balance.signum() < 0 ? "-" : "+", "nroDocumento", BankServer.COMPANY_CUIT));
        }
        return list;
    }

    /** The company's accounts with their balances, as transfer destinations. */
    private List<Object> balances() {
        List<Object> list = new ArrayList<>();
        for (BankServer.Account account : server.accounts) {
            list.add(map("datosSaldos", true, "aliasAsunto", account.alias, "numeroAsunto", account.number,
                    "saldoValor", account.balance.abs(), "signoSaldoValor", account.balance.signum() < 0 ? "-" : "+",
                    "divisa", account.currency));
        }
        return list;
    }

    /** A transfer becomes an order to sign; signing it moves the amount between the accounts. */
    private Map<String, Object> createTransfer(JsonObject transfer) {
        BankServer.Account payer = account(text(transfer, "cuentaCargoIban"));
        BigDecimal amount = new BigDecimal(text(transfer, "importeAbono").isEmpty() ? "0"
                : text(transfer, "importeAbono"));
        if (payer == null) {
            return error("kyta-servicios-003", "La cuenta de débito no pertenece a la empresa");
        }
        if (amount.signum() <= 0 || amount.compareTo(payer.balance) > 0) {
            return error("kyta-servicios-003", "El importe supera el saldo disponible de la cuenta");
        }
        String beneficiary = text(transfer, "cuentaBenefIban"), name = text(transfer, "nombreClienteBeneficiario");
        BankServer.Account payee = account(beneficiary);
        BankServer.Order order = server.order(text(transfer, "tipoOrden"), payer.number, payer.currency, amount, () -> {
            server.book(payer, "Transferencia a " + (name.isEmpty() ? beneficiary : name), amount.negate());
            if (payee != null) {
                server.book(payee, "Transferencia de " + payer.number, amount);
            }
        });
        return ok(map("idOrden", order.id));
    }

    private List<Object> agenda(String types) {
        List<Object> list = new ArrayList<>();
        for (Recipient recipient : recipients) {
            if (types.isEmpty() || types.contains(recipient.type)) {
                list.add(map("alias", recipient.alias, "cuentaAbono", recipient.account, "nombre", recipient.name,
                        "codigoSwift", recipient.currency, "numDoc", recipient.document, "marcaTitularidad", "N",
                        "marcaDeCtaCte", "S", "eMail", ""));
            }
        }
        return list;
    }

    /** Saves a recipient in the agenda ("txo" by CBU, another bank; "tmo" by branch and account). */
    private Map<String, Object> saveRecipient(JsonObject recipient) {
        String account = text(recipient, "cuentaAbono"), alias = text(recipient, "codigoBeneficiario");
        for (Recipient saved : recipients) {
            if (saved.account.equals(account) || saved.alias.equalsIgnoreCase(alias)) {
                return map("success", false, "ErrorInfoDto", map("errorDescription",
                        "El destinatario ya está en la agenda"));
            }
        }
        recipients.add(new Recipient(alias, account, text(recipient, "nombreBeneficiario"), "ARS",
                text(recipient, "numDoc"), "txo".equals(text(recipient, "tipoAgenda")) ? "O" : "B"));
        return map("success", true);
    }

    /** The holder of an account of this bank, by branch and account number. */
    private Map<String, Object> holder(String branch, String number) {
        for (Map.Entry<String, String> client : clients.entrySet()) {
            if (client.getKey().substring(6, 10).equals(pad(branch, 4)) && client.getKey().endsWith(pad(number, 7))) {
                return ok(map("infoTitularCuentaDto", map("razonSocial", client.getValue())));
            }
        }
        for (BankServer.Account account : server.accounts) {
            if (account.number.substring(6, 10).equals(pad(branch, 4)) && account.number.endsWith(pad(number, 7))) {
                return ok(map("infoTitularCuentaDto", map("razonSocial", BankServer.COMPANY_NAME)));
            }
        }
        return error("kyta_consulta_001", "La cuenta no existe");
    }

    BankServer.Account account(String number) {
        for (BankServer.Account account : server.accounts) {
            if (account.number.equals(number)) {
                return account;
            }
        }
        return null;
    }

    static String pad(String digits, int length) {
        String value = digits.replaceFirst("^0+", "");
        return "0".repeat(Math.max(0, length - value.length())) + value;
    }

    static Map<String, Object> debin(String status, String description, Map<String, Object> fields) {
        Map<String, Object> answer = map("status", status, "description", description, "codError",
                "OK".equals(status) ? "0" : "DEBIN001");
        answer.putAll(fields);
        return answer;
    }

    /** A confirming answer: its out object with the codes, and the codes apart too. */
    static Map<String, Object> confirming(String name, Map<String, Object> fields) {
        return map(name, ok(fields), "respuestaDTO", ok(map()));
    }

    private Map<String, Object> invoice(Invoice invoice, Object... fields) {
        Map<String, Object> answer = map("banco", 85, "oficina", 10, "contrapartida", 1, "folio", (double) invoice.id,
                "nombre", invoice.client, "fraInterno", (double) invoice.id, "remesa", 1.0);
        answer.putAll(map(fields));
        return answer;
    }

    private String currency(Invoice invoice) {
        return account(invoice.account).currency;
    }

    static Map<String, Object> ok(Map<String, Object> fields) {
        Map<String, Object> answer = map("codError", "0", "codRetorno", "0", "descripcion", "");
        answer.putAll(fields);
        return answer;
    }

    static Map<String, Object> error(String code, String description) {
        return map("codError", code, "codRetorno", "1", "descripcion", description);
    }

    /** The text at a path of names under a JSON object, or "" where there is none. */
    static String text(JsonObject object, String... names) {
        JsonElement value = object;
        for (String name : names) {
            if (value == null || !value.isJsonObject()) {
                return "";
            }
            value = value.getAsJsonObject().get(name);
        }
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString()
                : value.toString();
    }
}
