// Stand-in for the bank's server, which cannot be had: a small working replacement of the
// endpoints the app calls, on the JDK's HttpServer at 127.0.0.1 (a free port), with in-memory
// state seeded at its start with one demo company. The start and the tests run it, not the app.
package bank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.function.BiPredicate;

public class BankServer {
    /** Paths of NetcashConfig.servicePaths[0][mode]; the absolute entries (59, 140) by their path. */
    public static final String VERSION_PATH = "/netcash/csapi/app/version.json"; // 59
    public static final String MAINTENANCE_PATH = "/local_pibee/estado-netcash.json"; // 140
    /** The version configuration, which the app reads from its assets (1); a test points it here. */
    public static final String CONFIGURATION_PATH = "/documents/json/StaticDataAppConfiguration.json";
    static final String EAIL_PATH = "/DFAUTH/slod/EAILServlet"; // 0
    static final String PKMS_LOGOUT_PATH = "/pkmslogout.form"; // 3, 75
    static final String CONTEXT_PATH =
            "/SARMOVIL/fempREST/do/perfilado/services/rest/InformacionUsuarios/cargarContextoCashEurasia"; // 5
    static final String LOGOUT_PATH = "/SARMOVIL/fempREST/do/services/restLogin/logout"; // 76
    /** Paths answered without a session; any other path needs the session cookie. Areas add theirs. */
    final Set<String> publicPaths = new HashSet<>(Set.of(VERSION_PATH, MAINTENANCE_PATH, EAIL_PATH,
            PKMS_LOGOUT_PATH, CONFIGURATION_PATH));
    static final String SESSION_COOKIE = "PD-S-SESSION-ID";
    /** Channel and bank that the app puts before the company and user codes in eai_user. */
    static final String USER_PREFIX = "00260085";
    public static final String COMPANY_CODE = "00123456";
    static final String COMPANY_NAME = "Industrias Demo S.A.";
    static final String COMPANY_CUIT = "30712345671";
    static final String UTF8 = ";charset=UTF-8";

    /** A user of the demo company. */
    public static class User {
        final String code, name, document, email, phone;
        /** The user's token serial; the token area sets it when the user installs a software token. */
        String tokenSerial;
        final boolean administrator;
        final int[] services;
        String password, ticket, smsCode;
        /** Status as users admin lists it (A active, D blocked, X removed) and the operation awaiting validation. */
        public String status = "A", pendingOperation = "";
        /** Whether the user signs with host signature, choosing first the associated company it signs for. */
        boolean hostSignature;
        boolean mustChangePassword;
        Date lastAccess = new Date(System.currentTimeMillis() - 86400000L), previousAccess;

        User(String code, String password, String name, String document, String email, String phone,
             String tokenSerial, boolean administrator, int... services) {
            this.code = code;
            this.password = password;
            this.name = name;
            this.document = document;
            this.email = email;
            this.phone = phone;
            this.tokenSerial = tokenSerial;
            this.administrator = administrator;
            this.services = services;
        }
    }

    /** An account of the demo company; signed orders move its balance and add its movements. */
    static class Account {
        final String number, currency;
        String alias;
        BigDecimal balance;
        final List<Movement> movements = new ArrayList<>();

        Account(String number, String currency, String alias, BigDecimal balance) {
            this.number = number;
            this.currency = currency;
            this.alias = alias;
            this.balance = balance;
        }
    }

    /** A movement of an account: what it moved and the balance it left. */
    static class Movement {
        final Date date;
        final String concept;
        final BigDecimal amount, balance;

        Movement(Date date, String concept, BigDecimal amount, BigDecimal balance) {
            this.date = date;
            this.concept = concept;
            this.amount = amount;
            this.balance = balance;
        }
    }

    /** An order that waits for the company's signatures; its action runs once it is fully signed. */
    public static class Order {
        public final String id, type, subject, currency;
        final BigDecimal amount;
        final Date created = new Date();
        final Set<String> signers = new LinkedHashSet<>();
        public String status = "P";
        Runnable whenSigned;
        /** What the signature's answer tells of the order (JSON text, e.g. a discount's ticket), or "". */
        String observations = "";

        Order(String id, String type, String subject, String currency, BigDecimal amount, Runnable whenSigned) {
            this.id = id;
            this.type = type;
            this.subject = subject;
            this.currency = currency;
            this.amount = amount;
            this.whenSigned = whenSigned;
        }
    }

    /** One area's endpoints: answers the paths it knows and returns false for the others. */
    interface Area {
        boolean handle(HttpExchange ex, String path, User user, Map<String, String> form, String body)
                throws IOException;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    final List<Account> accounts = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    final List<Area> areas = new ArrayList<>();
    /** Text messages the server sent, each "phone: text", latest last. */
    public final List<String> outbox = new ArrayList<>();
    /** Whether a code is the user's software-token code now; the token area sets the check. */
    BiPredicate<User, String> tokenCheck = (user, code) -> false;
    final Map<String, User> sessions = new HashMap<>();
    private final Random random = new Random();
    /** The app this server knows, and its latest and minimum versions (dotted digits). */
    private final String appId = com.rensatec.netcashar.AppConfig.appId;
    private String latestVersion = com.rensatec.netcashar.AppConfig.APP_VERSION, minimumVersion = latestVersion;
    private String maintenanceEnd, maintenanceEs, maintenanceEn, legalTermsDate;
    private HttpServer server;

    public BankServer() {
        users.put("ADMIN", new User("ADMIN", "CLAVE1", "Ana Gómez", "20123456", "ana.gomez@demo.example",
                "1145550001", "TK00000001", true, 8100, 8915, 8806, 8150, 8204, 8117, 8188, 8550, 8402,
                8615, 7050, 7052, 7056));
        users.put("OPERADOR", new User("OPERADOR", "CLAVE2", "Bruno Díaz", "23456789",
                "bruno.diaz@demo.example", "1145550002", "", false, 8100, 8915));
        User renewing = new User("NUEVO", "CLAVE3", "Carla Ruiz", "27654321", "carla.ruiz@demo.example",
                "1145550003", "", false, 8100);
        renewing.mustChangePassword = true;
        users.put(renewing.code, renewing);
        accounts.add(new Account("0850010123000101234561", "ARS", "DEMO.PESOS.CORRIENTE", new BigDecimal("1250000.00")));
        accounts.add(new Account("0850010123000201234562", "ARS", "DEMO.PESOS.AHORRO", new BigDecimal("380500.50")));
        accounts.add(new Account("0850010123000121234563", "USD", "DEMO.DOLARES", new BigDecimal("15200.00")));
        accounts.add(new Account("0850010123000181234564", "EUR", "DEMO.EUROS", new BigDecimal("4300.00")));
        areas.add(new ShellEndpoints(this));
        areas.add(new AccountsEndpoints(this));
        areas.add(new EcheqEndpoints(this));
        areas.add(new DiscountEndpoints(this)); // before operations: the discount's terms are its own
        areas.add(new OperationsEndpoints(this));
        areas.add(new SignaturesEndpoints(this));
        areas.add(new UsersEndpoints(this));
        areas.add(new MessagesEndpoints(this));
        areas.add(new TokenEndpoints(this));
        areas.add(new PoiEndpoints(this));
    }

    /** Moves an amount into (positive) or out of (negative) an account, adding its movement. */
    void book(Account account, String concept, BigDecimal amount) {
        account.balance = account.balance.add(amount);
        account.movements.add(0, new Movement(new Date(), concept, amount, account.balance));
    }

    /** Sends the user a new six-digit SMS code, which later requests check, and returns it. */
    String sendSmsCode(User user, String text) {
        user.smsCode = String.format("%06d", random.nextInt(1000000));
        outbox.add(user.phone + ": " + text + " " + user.smsCode);
        return user.smsCode;
    }

    /** Adds an order to sign and returns it. */
    Order order(String type, String subject, String currency, BigDecimal amount, Runnable whenSigned) {
        Order order = new Order(String.format("%010d", orders.size() + 1), type, subject, currency, amount,
                whenSigned);
        orders.add(order);
        return order;
    }

    /** Starts the server on 127.0.0.1 at a free port and returns its base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The app's latest and minimum versions: the version check asks an older app to update (a mandatory update below the minimum). */
    public synchronized void setVersions(String latest, String minimum) {
        latestVersion = latest;
        minimumVersion = minimum;
    }

    /** Compares two versions of dotted digits, part by part. */
    static int compareVersions(String a, String b) {
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int difference = Integer.compare(i < as.length ? Integer.parseInt(as[i]) : 0, i < bs.length ? Integer.parseInt(bs[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    /** Puts the service offline until the given time (HH:mm, today) with the given messages; a null end puts it online. */
    public synchronized void setMaintenance(String end, String messageEs, String messageEn) {
        maintenanceEnd = end;
        maintenanceEs = messageEs;
        maintenanceEn = messageEn;
    }

    /** Publishes legal terms of the given date (dd/MM/yyyy) in the version configuration; null publishes none. */
    public synchronized void setLegalTerms(String date) {
        legalTermsDate = date;
    }

    /** Requests being answered, and when the last answer went out (the start waits for quiet). */
    private static final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    private static volatile long lastAnswer;

    /** Whether no request is being answered and none was answered in the last given milliseconds. */
    static boolean idleFor(long millis) {
        return inFlight.get() == 0 && System.currentTimeMillis() - lastAnswer >= millis;
    }

    private void handle(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            answer(ex);
        } finally {
            lastAnswer = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private synchronized void answer(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form.putAll(parseForm(body));
            }
            String sessionId = cookie(ex, SESSION_COOKIE);
            User user = sessions.get(sessionId);
            if (user == null && !publicPaths.contains(path)) {
                // The app reads an HTML page in place of its data as the end of the session.
                send(ex, 200, "text/html" + UTF8, "<html><body>Sesión finalizada</body></html>");
                return;
            }
            switch (path) {
                case VERSION_PATH: // action 0 none, 1 optional update, 2 mandatory update
                    String version = text(form.get("version"));
                    if (!appId.equals(form.get("app_id")) || !"android".equals(form.get("platform"))) {
                        sendJson(ex, map("result", map("code", 1, "info", "Aplicación desconocida")));
                    } else {
                        sendJson(ex, map("result", map("code", 0, "info", "OK"), "data", map("action",
                                compareVersions(version, minimumVersion) < 0 ? 2 : compareVersions(version, latestVersion) < 0 ? 1 : 0,
                                "url", "market://details?id=com.rensatec.netcashar")));
                    }
                    break;
                case MAINTENANCE_PATH:
                    boolean offline = maintenanceEnd != null && java.time.LocalTime.now().isBefore(java.time.LocalTime.parse(maintenanceEnd));
                    sendJson(ex, map("modo", offline ? "offline" : "online", "horaFin",
                            text(maintenanceEnd), "mensaje_en", text(maintenanceEn), "mensaje_es",
                            text(maintenanceEs)));
                    break;
                case CONFIGURATION_PATH:
                    sendJson(ex, map("data", map("appConfiguration", map("versions", map("version", List.of(
                            legalTermsDate == null ? map() : map("avisoLegal", map("fecha", legalTermsDate,
                                    "urlAvisoLegal", "https://www.bank.example/fbin/mult/campaign/mobile/terminos.html"))))))));
                    break;
                case EAIL_PATH:
                    login(ex, form);
                    break;
                case CONTEXT_PATH:
                    sendJson(ex, context(user, form));
                    break;
                case LOGOUT_PATH:
                    sessions.remove(sessionId);
                    sendJson(ex, ok("Sesión finalizada"));
                    break;
                case PKMS_LOGOUT_PATH:
                    // The access gateway's logout page: it ends any session and drops its cookie.
                    sessions.remove(sessionId);
                    ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Max-Age=0; Path=/");
                    send(ex, 200, "text/html" + UTF8, "<html><body>Sesión finalizada</body></html>");
                    break;
                default:
                    for (Area area : areas) {
                        if (area.handle(ex, path, user, form, body)) {
                            return;
                        }
                    }
                    send(ex, 404, "text/html" + UTF8, "<html><body>No encontrado</body></html>");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/html" + UTF8, "<html><body>" + e + "</body></html>");
        }
    }

    /** The slod login: eai_user is the prefix, the company code and the user code, upper-cased. */
    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        String id = text(form.get("eai_user")), company = USER_PREFIX + COMPANY_CODE, ticket = "", code;
        User user = id.startsWith(company) ? users.get(id.substring(company.length())) : null;
        if (user == null || "X".equals(user.status)) { // a removed user is as unknown
            code = "EAIL0001";
        } else if ("D".equals(user.status)) {
            code = "EAIL0004";
        } else if (!user.password.equals(form.get("eai_password"))) {
            code = "EAIL0002";
        } else if (form.containsKey("eai_password_new")) {
            code = changePassword(user, form);
        } else if (user.mustChangePassword) {
            code = "EAIL0035";
            ticket = user.ticket = UUID.randomUUID().toString();
        } else {
            code = "ok";
            String sessionId = UUID.randomUUID().toString();
            sessions.put(sessionId, user);
            user.previousAccess = user.lastAccess;
            user.lastAccess = new Date();
            ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sessionId + "; Path=/");
        }
        send(ex, 200, "text/xml" + UTF8, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><eailSalida><codigoRetorno>"
                + code + "</codigoRetorno><ticketUsuario>" + ticket + "</ticketUsuario></eailSalida>");
    }

    /**
     * The password change that an EAIL0035 login leads to: the ticket that login gave, the new
     * password twice, and not the current one again.
     */
    private String changePassword(User user, Map<String, String> form) {
        String password = text(form.get("eai_password_new"));
        if (user.ticket == null || !user.ticket.equals(form.get("userTicket"))) {
            return "EAIL0001";
        } else if (password.isEmpty() || !password.equals(form.get("eai_password_conf"))
                || password.equals(user.password)) {
            return "EAIL0003";
        }
        user.password = password;
        user.ticket = null;
        user.mustChangePassword = false;
        return "ok";
    }

    /** The logged user's configuration and services, for the company and user the form names. */
    private Map<String, Object> context(User user, Map<String, String> form) {
        if (!COMPANY_CODE.equals(form.get("codEmpresa")) || !user.code.equals(form.get("codUsuario"))) {
            return map("codError", "PERF0001", "codRetorno", "1", "descripcion",
                    "El usuario no corresponde a la sesión");
        }
        List<Object> services = new ArrayList<>();
        for (int service : user.services) {
            services.add(map("codServicio", service));
        }
        String yes = user.administrator ? "S" : "N";
        boolean token = !user.tokenSerial.isEmpty();
        Map<String, Object> answer = ok("");
        answer.put("contextoCashEurasiaDTO", map("idPush", "",
                "empresaCashDTO", map("codBancoInterno", 85, "codCanal", 26, "codDocumentoEmpresa", COMPANY_CUIT,
                        "estadoEmpresa", 1, "firmaHost", user.hostSignature ? "S" : "N", "nomEmpresa", COMPANY_NAME, "servicioToken", "S",
                        "codEmpresa", COMPANY_CODE, "esReferenciaMonousuario", "false"),
                "usuarioCashDTO", map("codUsuario", user.code, "nomUsuario", user.name, "tipoDocumentoUsuario", 1,
                        "codDocumentoUsuario", user.document, "estadoUsuario", user.status, "correoElectronicoUsu",
                        user.email, "nuSerieToken", user.tokenSerial, "poderValida", user.administrator ? "S" : "",
                        "tipoOperacionPendiente", "A", "esFirmante", yes, "esAdministrador", yes, "esApoderado", yes,
                        "dispositivoSeguridad", token ? "T" : "", "telMovilUsuario", user.phone,
                        "porcentajeValidacion", 100, "fechaUltimoAcceso", user.previousAccess == null ? "" :
                                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(user.previousAccess),
                        "mostrarFechaUltimoAcceso", "S", "modFirma", "O", "estadoToken", token ? 1 : 9),
                "productoCashDTO", map("codBancoCSB", 85, "codBancoProd", 85, "codContrato", "000000001",
                        "codDependencia", "0001", "codOficina", 1, "codProducto", 1, "codSubproducto", 1),
                "listaServicioIndUsrDTO", map("listaServicioIndUsrDTO", services)));
        return answer;
    }

    static Map<String, Object> ok(String description) {
        return map("codError", "", "codRetorno", "0", "descripcion", description);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String text(String value) {
        return value == null ? "" : value;
    }

    static String json(Object value) {
        if (value instanceof Map || value instanceof Collection) {
            boolean isMap = value instanceof Map;
            StringJoiner joiner = new StringJoiner(",", isMap ? "{" : "[", isMap ? "}" : "]");
            for (Object item : isMap ? ((Map<?, ?>) value).entrySet() : (Collection<?>) value) {
                joiner.add(isMap ? json(((Map.Entry<?, ?>) item).getKey()) + ":"
                        + json(((Map.Entry<?, ?>) item).getValue()) : json(item));
            }
            return joiner.toString();
        }
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    static Map<String, String> parseForm(String encoded) {
        Map<String, String> form = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            int equals = pair.indexOf('=');
            form.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] parts = pair.trim().split("=", 2);
                if (parts.length == 2 && parts[0].equals(name)) {
                    return parts[1].replace("\"", "");
                }
            }
        }
        return null;
    }

    static void sendJson(HttpExchange ex, Object answer) throws IOException {
        send(ex, 200, "application/json" + UTF8, json(answer));
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }

    /** Runs the server until the process ends, printing its base URL. */
    public static void main(String[] args) throws IOException {
        System.out.println(new BankServer().start());
    }
}
