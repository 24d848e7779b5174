/*
 * Tests HttpClient against an in-process HTTP server on a loopback port. Each test registers
 * canned answers per path, makes the client call them, and then checks both the response and what
 * the server recorded about the request. The call helper returns a BaseResponse directly.
 * invokeOperation delivers its result as a notification on the main looper, which await drives
 * under Robolectric. The tests cover form posts, cookie round trips, session cookie removal, GET
 * with gzip, error statuses, and JSON and XML parsing.
 */
package app.crypto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.log2.Logger;
import app.net.ssl.errors.CodedIOException;
import app.response.BaseResponse;
import app.response.JsonParserResponse;
import app.xml.ElementDescription;
import app.xml.ParserConfig;

import com.rensatec.netcashar.model.ChequeSimulado;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** HttpClient over BasicHttpClient against a local server: transport, cookies and parsing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {
    /**
     * This logger discards every message, so the client can log without output.
     */
    private static final Logger LOG = new Logger() {
        public void log(String tag, String message) { }
        public void logError(String message, Throwable error) { }
    };
    private HttpServer server;
    private String base;
    private HttpClient client;
    /** What the server saw last, per path: method, Cookie header and body. */
    private final Map<String, String[]> seen = new ConcurrentHashMap<>();
    /** Answers per path: status, content type, body, extra "Name: value" header lines or null. */
    private final Map<String, String[]> answers = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // A fourth value, the request's Content-Type, follows the method, Cookie header and
            // body; tests read it as seen.get(path)[3].
            seen.put(path, new String[] {ex.getRequestMethod(), ex.getRequestHeaders().getFirst("Cookie"),
                new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                ex.getRequestHeaders().getFirst("Content-Type")});
            // Every path a test calls must be registered in answers first, because the reply is
            // read from here.
            String[] a = answers.get(path);
            byte[] body = a[2].getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", a[1]);
            // Each extra line is split at ": ". Several Set-Cookie lines joined by "\n" therefore
            // become separate headers.
            for (String header : a[3] != null ? a[3].split("\n") : new String[0]) {
                ex.getResponseHeaders().add(header.split(": ")[0], header.split(": ")[1]);
            }
            // When the canned headers ask for gzip, the body is compressed here. The length sent
            // then matches the compressed bytes, and the client must inflate them.
            if ("gzip".equals(ex.getResponseHeaders().getFirst("Content-Encoding"))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(out)) { gz.write(body); }
                body = out.toByteArray();
            }
            ex.sendResponseHeaders(Integer.parseInt(a[0]), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The client is created with these flags, and its cookies are cleared so each test starts
        // with none held by it.
        client = new HttpClient(RuntimeEnvironment.getApplication(), LOG, false, false, null,
            false, false, false, false);
        client.clearCookies();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void answer(String path, int status, String type, String body, String header) {
        answers.put(path, new String[] {Integer.toString(status), type, body, header});
    }

    /**
     * The BaseResponse comes straight back from downloadResource, so no looper idling is needed.
     */
    private BaseResponse call(String path, int method, HttpClient.RequestBody body) {
        return client.downloadResource(base + path, method, false, body, null);
    }

    /** Runs the main looper until the operation's notification arrives. */
    private Object await(AtomicReference<Object> posted) throws InterruptedException {
        // The loop runs at most 1000 rounds of idle plus a 10 ms sleep, about ten seconds, and
        // stops as soon as something is posted. Idling the main looper runs the callback that sets
        // the value.
        for (int i = 0; i < 1000 && posted.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer delivered", posted.get());
        return posted.get();
    }

    @Test
    public void postsFormAndSendsSessionCookieBack() {
        answer("/login", 200, "text/plain", "ok", "Set-Cookie: PD-S-SESSION-ID=s1; Path=/");
        answer("/next", 200, "text/plain", "", null);

        // encode turns "a b@c" into "a%20b%40c", so a space becomes %20 rather than "+".
        BaseResponse response = call("/login", HttpClient.POST_METHOD, new HttpClient.FormBody("user=" + HttpClient.encode("a b@c")));
        assertEquals("ok", new String(response.getContent(), StandardCharsets.UTF_8));
        // Only the first three recorded values are compared. The Cookie header is null because
        // setUp cleared the cookies.
        assertArrayEquals(new String[] {"POST", null, "user=a%20b%40c"}, java.util.Arrays.copyOf(seen.get("/login"), 3));
        assertTrue(seen.get("/login")[3].startsWith("application/x-www-form-urlencoded"));
        // The cookie set by the /login answer is now held under its name.
        assertEquals("s1", client.getCookieByName("PD-S-SESSION-ID"));

        call("/next", HttpClient.POST_METHOD, null);
        // The held cookie is sent back on the next request to the same server.
        assertEquals("PD-S-SESSION-ID=s1", seen.get("/next")[1]);
    }

    @Test
    public void loginDropsOnlyTheSessionCookies() throws Exception {
        // Three cookies are set: the two session ones and SRV.
        answer("/first", 200, "text/plain", "", "Set-Cookie: PD-S-SESSION-ID=old; Path=/\n"
            + "Set-Cookie: SRV=a; Path=/\nSet-Cookie: PD-H-SESSION-ID=h; Path=/");
        answer("/login", 200, "text/plain", "", null);
        call("/first", HttpClient.GET_METHOD, null);

        // Posted through invoker with its last argument true, the request carries only SRV=a. Both
        // session cookies are therefore dropped, while SRV is kept.
        client.invoker.post(base + "/login", false, "text/plain", new byte[0], new BaseResponse(null), null, "1", true);
        assertEquals("SRV=a", seen.get("/login")[1]);
    }

    @Test
    public void getIsSentAsGetAndGzipAnswerIsInflated() {
        answer("/data", 200, "text/plain", "contenido", "Content-Encoding: gzip");

        // A form body is given, yet GET_METHOD still makes the request a GET.
        BaseResponse response = call("/data", HttpClient.GET_METHOD, new HttpClient.FormBody("q=1"));
        assertEquals("GET", seen.get("/data")[0]);
        assertEquals("contenido", new String(response.getContent(), StandardCharsets.UTF_8));
    }

    @Test
    public void errorStatusFailsWithCodedIOException() {
        answer("/fail", 500, "text/html", "<html/>", null);

        // A 500 answer yields an error response that keeps the status code and has no content.
        BaseResponse response = call("/fail", HttpClient.POST_METHOD, null);
        assertTrue(response.hasError());
        assertTrue(response.getError() instanceof CodedIOException);
        assertEquals(500, response.getStatusCode());
        assertNull(response.getContent());
    }

    @Test
    public void jsonAnswersAreParsedOrRejected() throws Exception {
        answer("/obj", 200, "application/json; charset=UTF-8",
            "{\"importeCheque\":\"10.125\",\"conciliadoDisponible\":\"1\",\"tasa\":\"3.135\",\"cuitLibrador\":\"20123456786\",\"chequeValido\":true}", null);
        // The leading space before the array does not stop it from parsing as a JSONArray of two
        // elements.
        answer("/arr", 200, "application/json", " [1,2]", null);
        // This malformed JSON must leave the handler with an error whose text begins with the
        // MessageIOException class name.
        answer("/bad", 200, "application/json", "{nope", null);

        JsonRequest handler = new JsonRequest("cheque");
        ChequeSimulado cheque = new ChequeSimulado();
        cheque.loadFromJson((JSONObject) parsed(handler, "/obj"));
        // "10.125" at two decimal places gives 10.13, so a half is rounded up; half-even rounding
        // would give 10.12.
        assertEquals(new BigDecimal("10.13"), cheque.getImporteCheque());
        assertEquals("20123456786", cheque.getCuitLibrador());

        assertEquals(2, ((JSONArray) parsed(new JsonRequest("arr"), "/arr")).length());

        JsonRequest bad = new JsonRequest("bad");
        parsed(bad, "/bad");
        assertTrue(bad.hasError());
        assertTrue(bad.getError().startsWith("app.net.ssl.errors.MessageIOException"));
    }

    private Object parsed(JsonRequest handler, String path) throws Exception {
        AtomicReference<Object> posted = new AtomicReference<>();
        // The operation is named "op", sends an empty JSON object, and its notification callback
        // stores the posted data.
        HttpClient.Operation op = client.invokeOperation("op", base + path, HttpClient.POST_METHOD, false,
            new JsonRequest.JsonBody(JsonRequest.JsonBody.toCrlfString(new JSONObject())), handler, null,
            (name, data) -> posted.set(data));
        // The notification's data is the operation itself, and the operation gives back the
        // handler.
        assertSame(op, await(posted));
        return ((JsonParserResponse) op.getResponseHandler()).getParsed();
    }

    @Test
    public void xmlAnswerFillsDeclaredElements() throws Exception {
        answer("/slod", 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<eailSalida><codigoRetorno>ok</codigoRetorno><otro>x</otro><ticketUsuario>T-1</ticketUsuario></eailSalida>", null);
        // Only codigoRetorno and ticketUsuario are declared under the root, so the undeclared
        // "otro" element is not kept.
        XmlContentHandler handler = new XmlContentHandler(new ParserConfig(new ElementDescription[] {
            new ElementDescription("eailSalida", new ElementDescription[] {
                new ElementDescription("codigoRetorno"), new ElementDescription("ticketUsuario")})})) {
            { notificationToPost = "slod"; }
        };
        AtomicReference<Object> posted = new AtomicReference<>();
        // This overload of invokeOperation takes no operation name.
        client.invokeOperation(base + "/slod", HttpClient.POST_METHOD, false, new HttpClient.FormBody("a=1"),
            handler, null, (name, data) -> posted.set(data));
        await(posted);

        assertFalse(handler.hasError());
        assertEquals("eailSalida", handler.getRootElement().getLocalName());
        assertEquals("T-1", handler.getRootElement().getChildText("ticketUsuario"));
        assertNull(handler.getRootElement().getChild("otro"));
    }
}
