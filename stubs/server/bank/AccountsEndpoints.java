// Stand-in for the bank's accounts services: the company's accounts and balances, their
// movements (pages the server cuts, date/amount/concept filters), movement details and documents,
// exchange rates, the currency purchase and the CBU alias look-up; every answer is computed from
// the request and BankServer's shared accounts and orders.
package bank;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static bank.BankServer.map;
import static bank.BankServer.ok;
import static bank.BankServer.sendJson;

/**
 * Serves the accounts, movements, detail, document, rate, alias and currency-exchange paths from
 * one handle method. State is the server's shared accounts plus the maps below, so what one call
 * changes (a booked movement, a moved rate) shows in later answers. The constructor reads
 * server.accounts by index 0 and 2, so the server must already hold at least three accounts when
 * this is built.
 */
public class AccountsEndpoints implements BankServer.Area {
    static final String ROOT = "/SARMOVIL/fempREST/do/cuentas/saldosMovimientos/";
    static final String KYOS = "/SESKYOS/kyos_mult_web_servicios_02/services/rest/CuentasServiceREST/";
    static final String FX = "/SARMOVIL/fempREST/do/compraVentaMoneda/";
    static final String ACCOUNTS_PATH = ROOT + "getDatosCuentas/init"; // 6
    static final String MOVEMENTS_PATH = ROOT + "getMovimientos"; // 7
    static final String CONCEPTS_PATH = ROOT + "getConceptos"; // 8
    static final String RATES_PATH = KYOS + "getCambioDivisas"; // 15
    static final String PDF_PATH = KYOS + "getDocumentoCorresponcenciaVirtualV2"; // 16
    static final String SERVICES_PATH =
            "/SARMOVIL/fempREST/do/perfilado/services/rest/InformacionUsuarios/obtenerCuentas"; // 18
    static final String CONSOLIDATED_PATH = ROOT + "getPosicionConsolidada"; // 74
    static final String ALIAS_PATH = "/SARMOVIL/fempREST/do/kyta/services/rest/CuentasServiceREST/consultaAliasCBU"; // 77
    /**
     * Movements per page. The paging key sent back is the index in the filtered list where the
     * next page starts.
     */
    static final int PAGE = 10;
    static final String BANK = "Banco Demo";
    /** Movement kinds with an extended detail, as the app names them (transaccionDetalle). */
    static final String[] KINDS = {"NEDM", "OMF3", "BT19", "U5FN", "CU5C"};

    /** Movement concepts: code and description; unknown texts go under "Otros". */
    final Map<String, String> concepts = new LinkedHashMap<>();
    /** Units of pesos one unit of each currency is worth (reference), and the bank's buy/sell spread. */
    final Map<String, BigDecimal> reference = new LinkedHashMap<>();
    /**
     * Two percent on each side of the reference rate. With USD at 1000.00, buy gives 980.00 and
     * sell gives 1020.00.
     */
    final BigDecimal spread = new BigDecimal("0.02");
    /** The bank's fee on the pesos of a purchase or sale, and the VAT on the fee. */
    static final BigDecimal FEE = new BigDecimal("0.001"), VAT = new BigDecimal("0.21");
    /** Aliases of accounts of other companies and banks: alias -> {cbu, owner, cuit}. */
    final Map<String, String[]> foreignAliases = new LinkedHashMap<>();
    /**
     * Account numbers that accounts() flags as esFavorita. The constructor fills it with the first
     * and third accounts.
     */
    final List<String> favourites = new ArrayList<>();
    /** Extended-detail kind of the seeded movements that have one. */
    private final Map<BankServer.Movement, String> kinds = new IdentityHashMap<>();
    /** Rate each currency order was saved with: order id -> {rate, amount, currency}. */
    final Map<String, Object[]> purchases = new HashMap<>();
    private final BankServer server;

    AccountsEndpoints(BankServer server) {
        this.server = server;
        concepts.put("001", "Transferencia recibida");
        concepts.put("002", "Transferencia enviada");
        concepts.put("003", "Depósito de cheque");
        concepts.put("004", "Pago a proveedores");
        concepts.put("005", "Comisión de mantenimiento");
        concepts.put("006", "Compra de moneda extranjera");
        concepts.put("999", "Otros");
        reference.put("ARS", BigDecimal.ONE);
        reference.put("USD", new BigDecimal("1000.00"));
        reference.put("EUR", new BigDecimal("1100.00"));
        foreignAliases.put("PROVEEDOR.SUR", new String[] {"0140999803200012345671", "Proveedora Sur S.R.L.",
                "30698765433"});
        favourites.add(server.accounts.get(0).number);
        favourites.add(server.accounts.get(2).number);
        // 24 movements over the last 55 days in the first account, a few in the others.
        long day = 86400000L, now = System.currentTimeMillis();
        String[] cycle = {"001", "004", "002", "003", "005", "001"};
        int[] amounts = {185000, -42350, -98000, 61200, -1500, 23750};
        for (BankServer.Account account : server.accounts) {
            // The first account gets 24 movements and every other account gets 4. Only the first
            // gets extended-detail kinds.
            int count = account == server.accounts.get(0) ? 24 : 4;
            BigDecimal balance = account.balance;
            List<BankServer.Movement> movements = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Integer division for non-peso accounts truncates toward zero. -42350 becomes
                // -423, not -423.50, and setScale(2) then gives -423.00.
                BigDecimal amount = BigDecimal.valueOf(amounts[i % amounts.length]
                        / (account.currency.equals("ARS") ? 1 : 100)).setScale(2);
                // Days back are 2 + i*55/count in integer math. For 24 movements, i=0 is 2 days
                // ago and i=23 is 2+52=54 days ago. For 4 movements, i=3 is 2+41=43 days ago.
                BankServer.Movement movement = new BankServer.Movement(new Date(now - (2L + i * 55 / count) * day),
                        concepts.get(cycle[i % cycle.length]), amount, balance);
                movements.add(movement);
                // The five newest movements of the first account get the five kinds in order, so
                // i=0 is NEDM and i=4 is CU5C.
                if (i < KINDS.length && account == server.accounts.get(0)) {
                    kinds.put(movement, KINDS[i]);
                }
                // The walk goes from newest to oldest. Each movement stores the balance after it,
                // and the older one's balance is that minus its amount. The newest movement's
                // balance equals the account's current balance.
                balance = balance.subtract(amount);
            }
            account.movements.addAll(movements);
        }
    }

    @Override
    public boolean handle(HttpExchange ex, String path, BankServer.User user, Map<String, String> form,
                          String body) throws IOException {
        // Parsed once for every path. Form posts and empty bodies give an empty object, so only
        // the JSON cases below can fail on it.
        JSONObject request = parse(body);
        try {
            // getJSONObject throws JSONException when the wrapper key is missing. That exception
            // is turned into an IllegalArgumentException below.
            switch (path) {
                case ACCOUNTS_PATH:
                    sendJson(ex, accounts());
                    break;
                case CONSOLIDATED_PATH:
                    sendJson(ex, consolidated());
                    break;
                case SERVICES_PATH:
                    sendJson(ex, services(user, form));
                    break;
                case MOVEMENTS_PATH:
                    sendJson(ex, movements(request.getJSONObject("peticionMovimientosKYOS")));
                    break;
                case CONCEPTS_PATH:
                    List<Object> list = new ArrayList<>();
                    concepts.forEach((code, text) -> list.add(map("codigo_concepto", code, "descripcion_concepto",
                            text)));
                    sendJson(ex, map("concepto", list));
                    break;
                case RATES_PATH:
                    sendJson(ex, rates(request.getJSONObject("PeticionCambioDivisa")));
                    break;
                case PDF_PATH:
                    sendJson(ex, pdf(request.getJSONObject("documentoCorrespondenciaVirtualRequest")));
                    break;
                case ALIAS_PATH:
                    sendJson(ex, alias(request.getJSONObject("consultaAliasCBURequest")));
                    break;
                default:
                    // The rest of the path names the detail kind, for example getDetalleDataNet
                    // gives DataNet.
                    if (path.startsWith(ROOT + "getDetalle")) {
                        sendJson(ex, detail(path.substring((ROOT + "getDetalle").length()), request));
                        break;
                    }
                    // The rest of the path after the exchange prefix is the step, for example
                    // cotizacion or cuentas/byCuit.
                    if (path.startsWith(FX)) {
                        sendJson(ex, currencyExchange(path.substring(FX.length()), user, request));
                        break;
                    }
                    // Any other path is left unanswered, with nothing written to the exchange.
                    return false;
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return true;
    }

    static JSONObject parse(String body) {
        try {
            // Only a trimmed body starting with "{" is parsed. Malformed JSON falls back to an
            // empty object instead of throwing.
            return body.trim().startsWith("{") ? new JSONObject(body.trim()) : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The account with the given number, or with the given IBAN ("AR", check digits, number). */
    BankServer.Account account(String number) {
        for (BankServer.Account account : server.accounts) {
            // The IBAN form is recomputed for each account. The first account whose number or IBAN
            // equals the text wins, and no match gives null.
            if (account.number.equals(number) || iban(account.number).equals(number)) {
                return account;
            }
        }
        return null;
    }

    static String iban(String number) {
        // Mod 97 check digits: 98 minus the remainder, always in 2..98, padded to two digits. For
        // number "1", 1102700 mod 97 is 4, the check is 94, and the result is AR941. A number that
        // is not all digits makes BigInteger throw.
        int check = 98 - new BigInteger(number + "102700").mod(BigInteger.valueOf(97)).intValue();
        return String.format("AR%02d%s", check, number);
    }

    /** idx 6: the company's accounts with their balances, unsigned with the sign apart. */
    private Map<String, Object> accounts() {
        List<Object> list = new ArrayList<>();
        for (BankServer.Account account : server.accounts) {
            // A balance of -1234.5 is sent as "1234.50" with sign "-". Zero gets "+".
            String balance = account.balance.abs().setScale(2, RoundingMode.HALF_UP).toPlainString();
            String sign = account.balance.signum() < 0 ? "-" : "+";
            list.add(map("aliasAsunto", account.alias, "numeroAsuntoMostrar", account.number, "bancoAsunto", 85,
                    "bancoDes", BANK, "divisa", account.currency, "codFormato", 1, "empresaDes",
                    BankServer.COMPANY_NAME, "esFavorita", favourites.contains(account.number), "numeroAsunto",
                    account.number, "oficinaDes", "Casa central", "pais", "AR", "referencia", 1, "saldoValor",
                    balance, "signoSaldoValor", sign, "saldoContable", balance, "signoSaldoContable", sign,
                    "nroDocumento", "80" + BankServer.COMPANY_CUIT));
        }
        Map<String, Object> answer = ok("");
        answer.put("respuestacuentas", map("cuentas", list));
        return answer;
    }

    /** idx 74: the company's totals per currency. */
    private Map<String, Object> consolidated() {
        Map<String, BigDecimal> totals = new LinkedHashMap<>();
        for (BankServer.Account account : server.accounts) {
            // Signed balances are summed per currency. The LinkedHashMap keeps currencies in the
            // order they first appear among the accounts.
            totals.merge(account.currency, account.balance, BigDecimal::add);
        }
        List<Object> balances = new ArrayList<>();
        totals.forEach((currency, total) -> balances.add(map("importe", total, "divisa", currency)));
        return map("posicionConsolidadaResponseKYOS", map("posicionesConsolidadas", List.of(map("cuit",
                BankServer.COMPANY_CUIT, "razonSocial", BankServer.COMPANY_NAME, "saldosConsolidados", balances))));
    }

    /** idx 18 (form): for each service asked that the user has, the accounts it may use. */
    private Map<String, Object> services(BankServer.User user, Map<String, String> form) {
        List<Object> list = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        // Codes are split on commas and trimmed. A code is kept only if it equals one of the
        // user's service numbers as text.
        for (String code : BankServer.text(form.get("codServicioGlobal")).split(",")) {
            boolean has = false;
            for (int service : user.services) {
                has |= String.valueOf(service).equals(code.trim());
            }
            // A code asked twice, such as "8206, 8206", yields a single entry.
            if (has && !seen.contains(code.trim())) {
                seen.add(code.trim());
                List<Object> accounts = new ArrayList<>();
                for (BankServer.Account account : server.accounts) {
                    accounts.add(map("numAsunto", account.number, "divisa", account.currency, "aliasAsunto",
                            account.alias));
                }
                // This parse cannot fail: the trimmed code already matched String.valueOf of an
                // int. Every matching service lists all the company's accounts.
                list.add(map("codServicoGlobal", Integer.parseInt(code.trim()), "listaCuentasOyB", accounts));
            }
        }
        Map<String, Object> answer = ok("");
        // One service asked (the confirming providers' 8206) comes as the object itself.
        answer.put("aServicioCuentasOyBDTO", map("listaServiciosCuentasOyB", list.size() == 1 ? list.get(0) : list,
                "respuestaDTO", map("codError", "0", "codRetorno", "0")));
        return answer;
    }

    String conceptCode(String text) {
        for (Map.Entry<String, String> entry : concepts.entrySet()) {
            // Reverse lookup by exact text, first match in insertion order. Any text not in
            // concepts maps to 999, the same code as Otros.
            if (entry.getValue().equals(text)) {
                return entry.getKey();
            }
        }
        return "999";
    }

    /** Number of a movement that stays the same while newer ones are added before it. */
    static String movementId(BankServer.Account account, BankServer.Movement movement) {
        // Counts from the oldest end of the list. With 24 movements, index 0 is 00000024 and index
        // 23 is 00000001. The same numbers recur in every account.
        return String.format("%08d", account.movements.size() - account.movements.indexOf(movement));
    }

    /** idx 7: one page of the account's movements between the dates, amounts and concept asked. */
    private Map<String, Object> movements(JSONObject ask) throws JSONException {
        BankServer.Account account = account(ask.optString("numAsunto"));
        if (account == null) {
            return map("respuestamovimientos", map("codError", "-1", "codRetorno", "1", "descripcion",
                    "Cuenta inexistente"));
        }
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Date from, to;
        // optString gives "" for a missing date, and "" fails to parse. If either date fails, both
        // bounds are dropped and every date passes.
        try {
            from = day.parse(ask.optString("fechaDesde"));
            // One day is added so that fechaHasta is included through its end, with the test below
            // being before(to).
            to = new Date(day.parse(ask.optString("fechaHasta")).getTime() + 86400000L);
        } catch (ParseException e) {
            from = new Date(0);
            to = new Date(Long.MAX_VALUE);
        }
        // Bounds apply to the absolute amount. A missing, unparsable or zero bound means no bound
        // on that side.
        BigDecimal min = amount(ask.optString("importe_Desde")), max = amount(ask.optString("importe_Hasta"));
        JSONArray wanted = ask.optJSONArray("concepto");
        // Only the first concept code in the array filters. An empty or missing array means every
        // concept passes.
        String concept = wanted == null || wanted.length() == 0 ? null : wanted.optString(0);
        List<BankServer.Movement> found = new ArrayList<>();
        for (BankServer.Movement movement : account.movements) {
            BigDecimal size = movement.amount.abs();
            if (!movement.date.before(from) && movement.date.before(to)
                    && (min.signum() == 0 || size.compareTo(min) >= 0) && (max.signum() == 0 || size.compareTo(max) <= 0)
                    && (concept == null || concept.equals(conceptCode(movement.concept)))) {
                found.add(movement);
            }
        }
        JSONObject page = ask.optJSONObject("paginacionMOVDIA");
        String key = page == null ? "" : page.optString("claveReposicionamiento");
        // The key is the start index within the filtered list. With 24 found, key "" gives items
        // 0-9 and next "10", and key "20" gives items 20-23 and next "".
        int start = key.isEmpty() ? 0 : Integer.parseInt(key), end = Math.min(found.size(), start + PAGE);
        SimpleDateFormat dash = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The symbols come from the JVM default locale, so separators in saldo depend on where the
        // server runs. In a US locale, 1234.5 becomes "+1,234.50".
        DecimalFormat text = new DecimalFormat("#,##0.00", new DecimalFormatSymbols());
        List<Object> list = new ArrayList<>();
        for (BankServer.Movement movement : found.subList(start, end)) {
            String id = movementId(account, movement), kind = kinds.get(movement), code = conceptCode(movement.concept);
            // Negative amounts are type D, others H. Only U5FN movements get a cheque number,
            // which is "7" plus the id. The detail lookup strips that 7 to find the movement
            // again.
            list.add(map("divisa", account.currency, "importe", movement.amount, "fechaValor", dash.format(movement.date),
                    "fechaContable", dash.format(movement.date), "type", movement.amount.signum() < 0 ? "D" : "H",
                    "descConcepto", movement.concept, "concepto", code, "descConceptoTx", "TX" + id, "codigo", code,
                    "saldo", (movement.balance.signum() < 0 ? "-" : "+") + text.format(movement.balance.abs()),
                    "claveAplicacionOrigen", "KY", "identificadorDocumento", id, "tipoMovimiento",
                    movement.amount.signum() < 0 ? "D" : "H", "oficina", "0001", "documento", id,
                    "nroCheque", "U5FN".equals(kind) ? "7" + id : "", "claveOperacion", id, "transaccionDetalle",
                    kind == null ? "" : kind, "hayDetalleAmpliado", kind != null, "cuenta", iban(account.number),
                    "codRmsoperS", id));
        }
        // An empty key tells the app there is no further page.
        String next = end < found.size() ? String.valueOf(end) : "";
        return map("respuestamovimientos", map("codError", "", "codRetorno", "0", "descripcion", "",
                "descCtaIban", iban(account.number), "movimientos", list, "paginacionTLSMT016", "",
                "paginacionTLSMT017", "", "paginacionMOVDIA", map("claveReposicionamiento", next,
                        "cantMaxPaginasConsultar", "0", "paginaConsultar", "0")));
    }

    static BigDecimal amount(String text) {
        try {
            // Any non-numeric text counts as zero, so callers treat it as "no bound" or as an
            // invalid amount.
            return text == null || text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The movement with the given number in any account, with its account. */
    private Object[] movement(String id) {
        for (BankServer.Account account : server.accounts) {
            for (BankServer.Movement movement : account.movements) {
                // Ids repeat across accounts, so an id resolves to the first account in server
                // order that has that many movements.
                if (movementId(account, movement).equals(id)) {
                    return new Object[] {account, movement};
                }
            }
        }
        return null;
    }

    /** idx 101-105: the extended detail of a movement of one of the five kinds. */
    private Map<String, Object> detail(String kind, JSONObject ask) {
        Object[] found = null;
        // Each kind carries the movement number under a different request key. An unknown kind
        // leaves found null and gets the KO answer.
        switch (kind) {
            case "DataNet":
                found = movement(ask.optString("claveOperacion"));
                break;
            case "MovimientoCU5C":
                found = movement(ask.optString("claveDetalle"));
                break;
            case "MovimientoBT19":
                found = movement(ask.optString("referencia"));
                break;
            case "MovimientoChequeU5FN":
                // Only a leading 7 is removed, undoing the 7 that movements() prefixes to cheque
                // numbers.
                found = movement(ask.optString("numeroBoleta").replaceFirst("^7", ""));
                break;
            case "MovimientoOMF3":
                BankServer.Account account = account(ask.optString("cuenta"));
                // OMF3 is looked up by account and concept code, not by id. The loop does not stop
                // early, so the last match (the oldest in list order) wins. An unknown account
                // searches an empty list.
                for (BankServer.Movement movement : account == null ? List.<BankServer.Movement>of() : account.movements) {
                    if ("OMF3".equals(kinds.get(movement)) && conceptCode(movement.concept).equals(ask.optString("claCon"))) {
                        found = new Object[] {account, movement};
                    }
                }
                break;
        }
        if (found == null) {
            return map("status", "KO", "descripcion", "Movimiento sin detalle");
        }
        BankServer.Movement movement = (BankServer.Movement) found[1];
        String id = movementId((BankServer.Account) found[0], movement);
        Map<String, Object> answer = map("status", "OK", "descripcion", movement.concept);
        // Only MovimientoChequeU5FN reaches the default, because unknown kinds already returned KO
        // above.
        switch (kind) {
            case "DataNet":
                answer.putAll(map("tipoDetalle", "N", "banco", "Banco Galicia", "cuit", "30500010912",
                        "denominacion", "Distribuidora Norte S.A."));
                break;
            case "MovimientoCU5C":
                answer.putAll(map("titulosCampos", List.of("Operación", "Canal", "Referencia"), "valoresCampos",
                        List.of(id, "Netcash", "REF-" + id)));
                break;
            case "MovimientoOMF3":
                answer.put("detalles", List.of(map("nombreEmisor", BankServer.COMPANY_NAME, "numeroDocumento",
                        "30698765432", "numeroFactura", "0001-" + id, "nombreOriginante", "Proveedora Sur S.R.L.",
                        "importe", movement.amount.abs())));
                break;
            case "MovimientoBT19":
                answer.put("detalles", List.of(map("cuentaDestino", "0140999803200012345671", "denominacion",
                        "Proveedora Sur S.R.L.", "numeroDocumento", "30698765432", "bancoOrigen", BANK)));
                break;
            default:
                answer.putAll(map("bancoEmisor", "Banco Nación", "numeroCheque", "7" + id, "importe",
                        movement.amount.abs(), "fechaIngreso", new SimpleDateFormat("dd/MM/yyyy", Locale.US)
                                .format(movement.date), "cmc7_01", "01100234", "cmc7_02", "7" + id));
        }
        return answer;
    }

    /** idx 15: what one unit of the reference currency is worth in each currency asked. */
    private Map<String, Object> rates(JSONObject ask) {
        BigDecimal from = reference.get(ask.optString("divisaReferencia"));
        JSONArray others = ask.optJSONArray("listaDivisasContravalor");
        List<Object> list = new ArrayList<>();
        // An unknown reference currency, or a missing list, gives an empty list rather than an
        // error. Unknown counter currencies are skipped one by one.
        for (int i = 0; from != null && others != null && i < others.length(); i++) {
            BigDecimal to = reference.get(others.optString(i));
            if (to != null) {
                // Reference values are pesos per unit, so USD against EUR is 1000/1100 = 0.909091
                // at six places.
                list.add(map("divisa", others.optString(i), "valor", from.divide(to, 6, RoundingMode.HALF_UP)));
            }
        }
        Map<String, Object> answer = ok("");
        answer.put("objRespuestaPeticionCambioDivisas", map("listaCambioDivisas", list));
        return answer;
    }

    /** idx 16: a one-page PDF of the movement asked for (account, date, code and amount). */
    private Map<String, Object> pdf(JSONObject ask) {
        BankServer.Account account = account(ask.optString("cuenta"));
        String date = ask.optString("fechaContable");
        BankServer.Movement found = null;
        for (BankServer.Movement movement : account == null ? List.<BankServer.Movement>of() : account.movements) {
            // A match needs the same concept code and the same amount at two decimals, sign
            // included, so -42350 matches -42350.00. A non-empty date must begin with the
            // movement's yyyy-MM-dd day, so a value with a time after it still matches.
            if (conceptCode(movement.concept).equals(ask.optString("codigo"))
                    && movement.amount.setScale(2, RoundingMode.HALF_UP).toPlainString()
                    .equals(amount(ask.optString("importe")).setScale(2, RoundingMode.HALF_UP).toPlainString())
                    && (date.isEmpty() || date.startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .format(movement.date)))) {
                // The loop keeps going, so when several movements match, the last one in list
                // order is used.
                found = movement;
            }
        }
        if (found == null) {
            return map("respuestadocumento", map("codError", "1", "codRetorno", "1", "descripcion",
                    "No hay documento para el movimiento"));
        }
        String[] lines = {BANK + " - Comprobante de movimiento", BankServer.COMPANY_NAME, "Cuenta: " + account.number,
                "Fecha: " + new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(found.date), "Concepto: " + found.concept,
                "Importe: " + account.currency + " " + found.amount.toPlainString(), "Saldo: " + found.balance.toPlainString()};
        return map("respuestadocumento", map("codError", "0", "codRetorno", "0", "descripcion", "",
                "contenido", Base64.getEncoder().encodeToString(pdfFile(lines))));
    }

    /** A plain PDF 1.4 file with one page holding the given lines. */
    static byte[] pdfFile(String[] lines) {
        // Starts a text block with font F1 at 12 points, 50 points from the left and 780 up, with
        // 16-point leading. Each line is shown, then T* moves down one leading.
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
        for (String line : lines) {
            // Backslashes must be escaped before parentheses. Otherwise the backslashes added for
            // the parentheses would be doubled as well.
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"))
                    .append(") Tj T*\n");
        }
        text.append("ET");
        // Latin-1 keeps each accented Spanish letter to one byte, so /Length counts bytes
        // correctly and the letters display under WinAnsiEncoding. Characters outside Latin-1
        // become '?'.
        byte[] content = text.toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length + " >>\nstream\n" + new String(content, StandardCharsets.ISO_8859_1)
                        + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            // The byte offset of each object is recorded before the object is written. The xref
            // table needs exact byte positions, and object i is numbered i+1 to match the "n 0 R"
            // references above.
            offsets.add(pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length);
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        // Entry 0 is the usual free-list head. Each entry is exactly 20 bytes: ten-digit offset,
        // space, five-digit generation, space, flag, space and newline.
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        // startxref holds the byte offset of the "xref" keyword measured just before the table was
        // appended.
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** idx 77: the account an alias names, if the CUIT given is its owner's. */
    private Map<String, Object> alias(JSONObject ask) {
        // The alias is upper-cased before lookup, so the app may send any case. The CUIT is
        // compared as given.
        String alias = ask.optString("alias").toUpperCase(Locale.ROOT), cuit = ask.optString("nroDocumento");
        String[] found = foreignAliases.get(alias);
        // The company's own accounts are checked after the foreign aliases and override them. If
        // several accounts share the alias, the last one wins.
        for (BankServer.Account account : server.accounts) {
            if (alias.equals(account.alias)) {
                found = new String[] {account.number, BankServer.COMPANY_NAME, BankServer.COMPANY_CUIT};
            }
        }
        Map<String, Object> answer;
        if (found == null) {
            answer = map("codError", "ALIAS001", "descripcion", "El alias no existe");
        } else if (!found[2].equals(cuit)) {
            answer = map("codError", "ALIAS002", "descripcion", "El alias no corresponde al CUIT indicado");
        } else {
            answer = map("codError", "OK", "descripcion", "", "cbu", found[0], "denominacion", found[1]);
        }
        answer.put("alias", ask.optString("alias")); // the alias as asked, which the app matches to its field
        return map("consultaAliasCBUResponse", answer);
    }

    /** idx 123-129: the currency purchase and sale, from the companies to the check before signing. */
    private Map<String, Object> currencyExchange(String step, BankServer.User user, JSONObject ask) {
        Map<String, Object> answer = map("codError", "", "codRetorno", "0", "descripcion", "");
        switch (step) {
            case "empresas/init":
                answer.put("listaEmpresas", List.of(map("razonSocial", BankServer.COMPANY_NAME, "nroDocumento",
                        BankServer.COMPANY_CUIT, "nroClienteAltamira", BankServer.COMPANY_CODE, "tipoDocumento", "CUIT")));
                return map("respuestaConsultaEmpresasDto", answer);
            case "cotizacion":
                List<Object> rates = new ArrayList<>();
                for (String currency : List.of("USD", "EUR")) {
                    BigDecimal rate = reference.get(currency);
                    // Buy and sell carry the spread, and both reference fields carry the unspread
                    // rate. With USD at 1000.00, that gives 980.00, 1020.00, 1000.00 and 1000.00.
                    rates.add(map("divisa", currency, "cotizacionCompra", buy(currency), "cotizacionVenta",
                            sell(currency), "cotizacionReferenciaCompra", rate, "cotizacionReferenciaVenta", rate,
                            "topeCompra", 10000, "topeVenta", 10000));
                }
                answer.putAll(map("horaApertura", "10:00", "horaCierre", "15:00", "mostrarMensaje", false,
                        "tipoMensaje", "", "cotizaciones", rates));
                return map("respuestaConsultaCotizacionCompraVentaMonedaDto", answer);
            case "cuentas/byCuit":
                List<Object> accounts = new ArrayList<>();
                for (BankServer.Account account : server.accounts) {
                    accounts.add(map("cuenta", account.number, "divisa", account.currency, "saldo",
                            account.balance.abs(), "signoSaldo", account.balance.signum() < 0 ? "-" : "+"));
                }
                answer.put("listaCuentas", accounts);
                return map("respuestaConsultaCuentasCompraVentaMonedaDto", answer);
            case "resumen":
            case "save":
                JSONObject in = ask.optJSONObject("resumen".equals(step) ? "resumenCompraVentaMonedaInDTO"
                        : "saveCompraVentaMonedaInDto");
                String key = "resumen".equals(step) ? "respuestaConsultaResumenCompraVentaMonedaDto"
                        : "respuestaSaveCompraVentaMonedaDto";
                // A missing DTO turns every lookup into an empty string, which then fails the
                // checks below with the invalid-operation answer.
                BankServer.Account debit = account(in == null ? "" : in.optString("cuentaDebito"));
                BankServer.Account credit = account(in == null ? "" : in.optString("cuentaCredito"));
                BigDecimal amount = amount(in == null ? "" : in.optString("importe"));
                String code = "resumen".equals(step) ? "KYCV_CONSULTA_RESUMEN_001" : "KYCV_SAVE_001";
                // Both accounts must exist, the amount must be positive after parsing, and the two
                // currencies must differ.
                if (debit == null || credit == null || amount.signum() <= 0
                        || debit.currency.equals(credit.currency)) {
                    return map(key, map("codError", code, "codRetorno", "1", "descripcion", "Operación inválida"));
                }
                // Paying pesos is a purchase priced at the bank's sell rate. Any other pair counts
                // as a sale of the debit currency, priced at its buy rate.
                boolean buying = "ARS".equals(debit.currency);
                String currency = buying ? credit.currency : debit.currency;
                BigDecimal rate = buying ? sell(currency) : buy(currency);
                // Buying 100 USD at 1020.00 gives 102000.00 pesos, a fee of 102.00 and tax of
                // 21.42, each rounded half-up to cents.
                BigDecimal pesos = amount.multiply(rate).setScale(2, RoundingMode.HALF_UP);
                BigDecimal fee = pesos.multiply(FEE).setScale(2, RoundingMode.HALF_UP);
                BigDecimal tax = fee.multiply(VAT).setScale(2, RoundingMode.HALF_UP);
                // On a purchase the total debit of 102123.42 is checked against the debit balance.
                // On a sale only the foreign amount is checked.
                if ((buying ? pesos.add(fee).add(tax) : amount).compareTo(debit.balance) > 0) {
                    String over = "resumen".equals(step) ? "KYCV_CONSULTA_RESUMEN_002" : "KYCV_SAVE_002";
                    return map(key, map("codError", over, "codRetorno", "1", "descripcion", "Saldo insuficiente"));
                }
                if ("resumen".equals(step)) {
                    answer.putAll(map("divisa", currency, "cotizacion", rate, "cuentaDebito", debit.number,
                            "cuentaCredito", credit.number, "comision", fee, "impuesto", tax, "importe", amount));
                    return map(key, answer);
                }
                // The order carries the debit-side amount: pesos on a purchase, the foreign amount
                // on a sale.
                BankServer.Order order = server.order("CVM", (buying ? "Compra " : "Venta ") + currency + " "
                        + amount.toPlainString(), debit.currency, buying ? pesos : amount, null);
                // Saved so that preFirma can compare the price at saving with the price at
                // signing.
                purchases.put(order.id, new Object[] {rate, amount, currency, buying});
                // The trade is booked only when the order is signed, and it is repriced at that
                // moment while fee and tax stay as computed at saving. If USD moved to 1100, the
                // sell rate is 1122.00 and 100 USD debit -(112200.00+102.00+21.42).
                order.whenSigned = () -> {
                    BigDecimal now = buying ? sell(currency) : buy(currency);
                    BigDecimal local = amount.multiply(now).setScale(2, RoundingMode.HALF_UP);
                    String text = concepts.get("006");
                    server.book(debit, text, buying ? local.add(fee).add(tax).negate() : amount.negate());
                    server.book(credit, text, buying ? amount : local.subtract(fee).subtract(tax));
                };
                answer.put("idOrden", order.id);
                return map(key, answer);
            default:
                // preFirma and preFirma/init: whether the rate changed since the order was saved.
                JSONObject check = ask.optJSONObject("preFirmaCompraVentaMonedaInDTO");
                Object[] saved = purchases.get(check == null ? "" : check.optString("idOrdenFirmas"));
                if (saved == null) {
                    return map("respuestaConsultaPreFirmaCompraVentaMonedaDto", map("codError",
                            "KYCV_CONSULTA_PREFIRMA_001", "codRetorno", "1", "descripcion", "Orden inexistente"));
                }
                // The same side of the spread as at saving is used, so the comparison is like for
                // like. Both rates have scale 2, so compareTo only reports a real change.
                BigDecimal current = (Boolean) saved[3] ? sell((String) saved[2]) : buy((String) saved[2]);
                // On a purchase the pesos are recomputed at the current rate. On a sale the debit
                // is the saved foreign amount, which does not depend on the rate.
                answer.putAll(map("cambioCotizacion", current.compareTo((BigDecimal) saved[0]) != 0,
                        "cotizacionVieja", saved[0], "cotizacionActual", current, "importeDebito",
                        (Boolean) saved[3] ? ((BigDecimal) saved[1]).multiply(current).setScale(2, RoundingMode.HALF_UP)
                        : saved[1]));
                return map("respuestaConsultaPreFirmaCompraVentaMonedaDto", answer);
        }
    }

    /** Moves the reference rate of a currency (pesos per unit), as the market does between a purchase and its signing. */
    public static void setRate(BankServer server, String currency, BigDecimal pesos) {
        // Static, so a test can move the market from outside. Every accounts area of the server is
        // updated, and later quotes, rate answers, preFirma checks and signings all use the new
        // value.
        for (BankServer.Area area : server.areas) {
            if (area instanceof AccountsEndpoints) {
                ((AccountsEndpoints) area).reference.put(currency, pesos);
            }
        }
    }

    /** Pesos the bank pays for one unit (it buys) and asks for one (it sells). */
    BigDecimal buy(String currency) {
        BigDecimal rate = reference.get(currency);
        // The currency must be a key of reference, otherwise get returns null and the arithmetic
        // throws. 1000.00 - 20.0000 rounds to 980.00.
        return rate.subtract(rate.multiply(spread)).setScale(2, RoundingMode.HALF_UP);
    }

    BigDecimal sell(String currency) {
        BigDecimal rate = reference.get(currency);
        // Mirrors buy on the other side of the spread: 1000.00 + 20.0000 rounds to 1020.00.
        return rate.add(rate.multiply(spread)).setScale(2, RoundingMode.HALF_UP);
    }
}
