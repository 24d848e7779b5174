/*
 * Base for operations whose reply is XML. It holds the HTTP request settings that
 * NetCashHttpClient reads before sending (method, URL, headers, body and the cookie flag). As the
 * SAX content handler for the reply, it turns an ERR-S error document into an error code and
 * message. setup() must run before getMethod or getHeaders return anything useful, and
 * NetCashHttpClient.invokeOperation calls it first. url and request are filled by subclasses or
 * through setRequest. The error getters only mean something after endDocument has inspected the
 * finished root element.
 */
package com.rensatec.netcashar.io;

import android.app.Application;

import java.util.HashMap;

import app.crypto.HttpClient;
import app.crypto.XmlContentHandler;
import app.xml.ElementDescription;
import app.xml.ParserConfig;
import app.xml.XmlElement;

import com.rensatec.netcashar.core.AppComponents;

import org.xml.sax.SAXException;

/**
 * Clase abstracta para invocar vía HTTP y procesar la respuesta XML
 */
public abstract class BaseXmlOperation extends XmlContentHandler {

    /**
     * Description of a childless logon element, shared through a static field with every subclass.
     */
    protected static ElementDescription LOGON_DECLARATION = new ElementDescription("logon");

    /**
     * Describes an ERR-S root with one CU child that holds six text children. endDocument reads
     * only COD and MSG from it; the other four are accepted by the parser but not copied into
     * fields.
     */
    protected static ElementDescription ERR_S_DECLARATION =
            new ElementDescription("ERR-S",
                                   new ElementDescription[]{new ElementDescription("CU",
                                                                                   new ElementDescription[]{new ElementDescription(
                                                                                           "TIT"),
                                                                                                            new ElementDescription(
                                                                                                                    "COD"),
                                                                                                            new ElementDescription(
                                                                                                                    "RESULTADO"),
                                                                                                            new ElementDescription(
                                                                                                                    "MSG"),
                                                                                                            new ElementDescription(
                                                                                                                    "TME"),
                                                                                                            new ElementDescription(
                                                                                                                    "SEV")})});

    /**
     * Starts as false, is reset to false by setup, and is read by NetCashHttpClient to decide
     * whether cookies are cleared for this request.
     */
    protected boolean            clearCookies;

    /**
     * Stays null unless endDocument found an ERR-S root with a CU child.
     */
    protected String             errorCode;

    protected String             errorMessage;

    /**
     * Null until setup creates it. getHeaders returns this same map, so callers see and change the
     * stored instance.
     */
    protected HashMap<String, String> headers;

    /**
     * Holds 0 until setup assigns HttpClient.POST_METHOD.
     */
    protected int                      method;

    protected HttpClient.RequestBody request;

    /**
     * May be a path relative to the configured base URL or a full URL.
     * NetCashHttpClient.getOperationUrl(String) tells them apart by the presence of "://".
     */
    protected String                   url;

    /**
     * Used only by getString to reach the Application for resource lookups. It may be null, and
     * getString then returns null.
     */
    protected AppComponents toolbox;

    /**
     * Constructor general para el parser XML
     *
     * @param toolbox AppComponents para la petición actual
     * @param config Estructura de configuración del parser
     */
    public BaseXmlOperation(AppComponents toolbox,
                            ParserConfig config) {
        super(config);
        this.toolbox = toolbox;
    }

    @Override
    public void endDocument() throws SAXException {
        // The parent call runs first so that rootElement is fully built before its name and
        // children are read.
        super.endDocument();
        if ((rootElement != null) && "ERR-S".equals(rootElement.getLocalName())) {
            // hasError is set as soon as the root is ERR-S, even when the CU child is missing; in
            // that case errorCode and errorMessage stay null.
            hasError = true;
            XmlElement child = rootElement.getChild("CU");
            if (child != null) {
                errorCode = child.getChildText("COD");
                errorMessage = child.getChildText("MSG");
            }
        }
    }

    public boolean getClearCookies() {
        return clearCookies;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Obtiene la lista de cabeceras que han de enviarse junto a la petición
     * HTTP
     *
     * @return HashMap<String,String>
     */
    public HashMap<String, String> getHeaders() {
        // The Contexto header is never sent
        if ((headers != null) && headers.containsKey("Contexto")) {
            // The removal changes the stored map itself, so the key is gone for every later
            // caller, not just for this return value.
            headers.remove("Contexto");
        }
        return headers;
    }

    public int getMethod() {
        return method;
    }

    public abstract String getProcess();

    public HttpClient.RequestBody getRequest() {
        return request;
    }

    /**
     * @param descriptor Identificador del texto a obtener
     * @return String
     */
    protected String getString(int descriptor) {
        // Returns null instead of throwing when toolbox or its Application is absent. An unknown
        // resource id still makes Context.getString throw Resources.NotFoundException.
        String retValue = null;
        if (toolbox != null) {
            Application theApp = toolbox.getApplication();
            if (theApp != null) {
                retValue = theApp.getString(descriptor);
            }
        }
        return retValue;
    }

    public String getUrl() {
        return url;
    }

    /**
     * @param requestBody RequestBody
     */
    public void setRequest(HttpClient.RequestBody requestBody) {
        request = requestBody;
    }

    /**
     * Inicializa el método, las cookies y las cabeceras de la operación
     */
    public void setup() {
        // Every call replaces the header map and resets the method and cookie flag. Headers that a
        // subclass adds must therefore go in after this runs, or they are lost.
        method = HttpClient.POST_METHOD;
        clearCookies = false;
        headers = new HashMap<String, String>();
        headers.put("Accept", "application/xml");
        headers.put("Accept-Charset", "UTF-8");
    }
}
