/*
 * Sends NetCash service operations over HTTP and reports each finished call to analytics. The
 * three invokeOperation overloads follow one path: call the operation's setup(), resolve its
 * relative or absolute URL through getOperationUrl(String), merge headers in populateHeaders, then
 * hand off to HttpClient, with login operations routed to invokeOperationLogin. POI lookups build
 * their URL from a separate table in getCSAPIOperationUri. When HttpClient reports completion,
 * onFinishedOperation runs doTraceOperation. That method finds the parser handler behind the
 * operation, decides success from HTTP status, transport errors and the body's result codes, and
 * builds a pipe-separated trace for AnalyticsTracing.
 */
package com.rensatec.netcashar.io;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.firebase.FirebaseManager;
import com.rensatec.netcashar.model.Result;
import com.rensatec.netcashar.modules.movement.AccountDetailOperation;
import com.rensatec.netcashar.modules.movement.Bt19MovementDetailOperation;
import com.rensatec.netcashar.modules.movement.Cu5cMovementDetailOperation;
import com.rensatec.netcashar.modules.movement.CurrencyExchangeOperation;
import com.rensatec.netcashar.modules.movement.DataNetMovementDetailOperation;
import com.rensatec.netcashar.modules.movement.GlobalPositionOperation;
import com.rensatec.netcashar.modules.movement.MovementDetailOperation;
import com.rensatec.netcashar.modules.movement.MovementDetailPdfOperation;
import com.rensatec.netcashar.modules.login.operations.LoginMultiOperation;
import com.rensatec.netcashar.modules.login.operations.LoginXmlOperation;
import com.rensatec.netcashar.modules.login.operations.RetrieveUserConfigurationOperation;
import com.rensatec.netcashar.modules.manager.operation.RetrieveManagerOperation;
import com.rensatec.netcashar.modules.messages.operations.RetrieveMessageDestinationsOperation;
import com.rensatec.netcashar.modules.messages.operations.RetrieveMessagesListOperation;
import com.rensatec.netcashar.modules.messages.operations.SendMessageOperation;
import com.rensatec.netcashar.modules.messages.operation.AlertsCountOperation;
import com.rensatec.netcashar.modules.operations.confirming.anticipation.ProcessAnticipationRequestOperation;
import com.rensatec.netcashar.modules.operations.recipients.AccountsServicesOperation;
import com.rensatec.netcashar.modules.operations.recipients.CreateTransferOperation;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;
import com.rensatec.netcashar.modules.poi.model.ClosestPoisParser;
import com.rensatec.netcashar.modules.signatures_and_files.operations.DeleteFileBaseOperation;
import com.rensatec.netcashar.modules.signatures_and_files.operations.RetrieveAssociatedCompaniesOperation;
import com.rensatec.netcashar.modules.signatures_and_files.operations.RetrieveOrdersOperation;
import com.rensatec.netcashar.modules.signatures_and_files.operations.RetrieveSignedOrdersOperation;
import com.rensatec.netcashar.modules.signatures_and_files.operations.SignFileOperation;
import com.rensatec.netcashar.modules.startup.operations.VersionConfigurationOperation;
import com.rensatec.netcashar.modules.users_admin.operations.RetrieveUsersListOperation;
import com.rensatec.netcashar.modules.users_admin.operations.ValidatePendingOpOperation;

import app.log2.Logger;
import app.crypto.HttpClient;
import app.notification.NotificationCenter.NotificationListener;
import app.net.ssl.errors.MessageIOException;
import app.net.ssl.errors.SslException;
import app.response.BaseResponse;
import app.response.DocumentParserResponse;
import app.response.JsonParserResponse;
import app.response.MultiResponse;
import device.id.DeviceIds;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Cliente HTTP para las operaciones de NetCash
 */
public class NetCashHttpClient extends HttpClient implements Updater {

    /**
     * Log tag for exceptions that doTraceOperation catches and logs.
     */
    private static final String TAG = "NetCashHttpClient";

    /** Contexto actual */
    private Context context;
    /** Almacén de las cabeceras comunes de toda petición */
    private HashMap<String, String> commonHeaders;
    /** Referencia al conjunto de objetos comunes de la clase */
    private AppComponents           toolbox;
    /**
     * Manipula la información relativa a la conectividad
     */
    private ConnectivityManager     connectivityManager;

    /**
     * Constructor general de la clase
     *
     * @param ctx Contexto actual
     * @param monitor Monitor de la ejecución
     * @param connectivity Control de la conectividad
     */
    public NetCashHttpClient(Context ctx,
                             AppComponents monitor,
                             ConnectivityManager connectivity,
                             Logger cryptoLogger) {
        // Pinned certificates are read from FirebaseManager at construction time.
        super(ctx,
                cryptoLogger,
                AppConfig.trustAllCertificates,
                AppConfig.usePinnedCertificates,
                // Pinned certs
                FirebaseManager.getInstance().getServers_pinning_info().getPinnedCertificates(),
                false,
                false,
                false,
                false);

        // Used for the tablet check in doTraceOperation and for the device id sent with POI
        // requests; may be null only at the cost of the tablet check defaulting to false.
        context = ctx;
        // Passed to AnalyticsTracing.trackScreen for every traced event.
        toolbox = monitor;
        // Only handed to each ClosestPoisParser this class creates.
        connectivityManager = connectivity;
        // populateHeaders copies this map first, so any entry here is overridden by an operation's
        // own headers.
        commonHeaders = new HashMap<String, String>();
    }

    /**
     * Builds and sends one analytics event for a finished operation. The incoming flag is only the
     * starting success value: processHttpResponse and the body's result codes can overturn it.
     * Operations whose handler is neither a traced JSON nor a traced XML operation send nothing.
     */
    private void doTraceOperation(Operation operation, boolean success) {
        if (operation != null) {
            String errorCode, errorMessage;
            errorCode = errorMessage = null;
            try {
                // Unwraps the parser handler behind the HttpClient operation; operations with no
                // handler or no name are skipped entirely.
                Object handler = getOperation(operation);
                String url = operation.getName();
                if ((handler != null) && (url != null)) {
                    // Duration as a plain number string, in whatever unit getStartTime and
                    // getEndTime use.
                    String time = Long.toString(operation.getEndTime() - operation.getStartTime());
                    String screenName = null;
                    String service = getServiceCall(url);
                    boolean validEvent = true;
                    String eventName;
                    boolean isTablet = (context != null)
                            ? context.getResources().getBoolean(R.bool.isTablet)
                            : false;
                    String platform = isTablet ? "AndroidTablet" : "android";

                    // The trace starts as "platform|service", for example "android|servicio".
                    // Later steps append ":"-separated status and codes, or ","-separated
                    // transport errors.
                    StringBuilder trace = new StringBuilder();
                    trace.append(platform);
                    // service
                    trace.append("|");
                    trace.append(service);

                    if (handler instanceof BaseJsonOperation) {
                        BaseJsonOperation netcashHandler = (BaseJsonOperation) handler;
                        // Only operation types listed in mustTraceOperationEvent continue. For the
                        // others validEvent turns false, and no event is sent at all.
                        validEvent = mustTraceOperationEvent(netcashHandler);
                        if (validEvent) {
                            BaseResponse handlerResponse = netcashHandler.getResponse();
                            success = processHttpResponse(success, trace, handlerResponse);
                            eventName = getEventName(netcashHandler);
                            if (success) {
                                // A transport-level success is then checked against the body's
                                // result codes, so a 200 reply with a rejected error code still
                                // counts as a failure.
                                success = processSuccessNetcashJsonOperation(netcashHandler);
                            }
                            if (!success) {
                                // On failure with a result, the trace gets status, error code and
                                // return code. For example, status 200 with error code E1 and
                                // return code R1 gives "android|servicio:200:E1:R1". errorMessage
                                // carries the return code here, not a text message.
                                Result result = netcashHandler.getResult();
                                if (result != null) {
                                    errorCode = result.getErrorCode();
                                    errorMessage = result.getReturnCode();
                                    if (handlerResponse != null) {
                                        int statusCode = handlerResponse.getStatusCode();
                                        // statusCode
                                        trace.append(":");
                                        trace.append(statusCode);
                                    }

                                    // errorCode
                                    trace.append(":");
                                    trace.append(errorCode);
                                    // returnCode
                                    trace.append(":");
                                    trace.append(errorMessage);
                                    screenName = trace.toString();
                                }
                            }
                            else {
                                // On success the error code is dropped. screenName is kept but is
                                // only used as errorTrace on failure, so it goes nowhere in this
                                // case.
                                errorCode = null;
                                screenName = trace.toString();
                            }
                        }
                        else {
                            errorCode = null;
                            errorMessage = null;
                            eventName = null;
                        }
                    }
                    else if (handler instanceof BaseSlodXmlOperation) {
                        BaseSlodXmlOperation netcashHandler = (BaseSlodXmlOperation) handler;
                        // Among XML operations only LoginXmlOperation is traced.
                        validEvent = mustTraceOperationEvent(netcashHandler);
                        if (validEvent) {
                            BaseResponse handlerResponse = netcashHandler.getResponse();
                            success = processHttpResponse(success, trace, handlerResponse);
                            eventName = getEventName(netcashHandler);
                            if (success) {
                                // For XML the error code comes from the parsed ERR-S body;
                                // hasError decides the final outcome after the HTTP checks passed.
                                errorCode = netcashHandler.getErrorCode();
                                if (netcashHandler.hasError()) {
                                    trace.append(":");
                                    trace.append(errorCode);
                                }
                                screenName = trace.toString();
                                success = !netcashHandler.hasError();
                            }
                            else {
                                errorCode = null;
                                screenName = trace.toString();
                            }
                        }
                        else {
                            errorCode = null;
                            errorMessage = null;
                            eventName = null;
                        }
                    }
                    else {
                        errorCode = null;
                        screenName = null;
                        eventName = null;
                    }
                    String message = success ? "OK" : "KO";
                    if (validEvent) {
                        // An error trace goes out only on failure. The built trace is preferred;
                        // the bare error code is the fallback when no trace string was stored.
                        String errorTrace = null;
                        if (!success) {
                            if (!TextUtils.isEmpty(screenName)) {
                                errorTrace = screenName;
                            }
                            else {
                                errorTrace = errorCode;
                            }
                        }
                        AnalyticsTracing.trackScreen(toolbox, eventName, time, message, errorTrace);
                    }
                }
            }
            catch (Throwable t) {
                // Any failure while tracing is logged and swallowed, so analytics problems never
                // break the completion path in onFinishedOperation.
                Tools.logError(TAG, t);
            }
        }
    }

    /**
     * Resolves a POI service URL. Ordinals start at 1000, so ordinal 1000 reads index 0 of poiUrls
     * for the current bank variant and server. A path holding "://" is used as is; otherwise it is
     * appended to the matching baseUrls entry.
     */
    private String getCSAPIOperationUri(int operationOrdinal) {
        StringBuilder fixedUrl = new StringBuilder();
        String operationPath =
                NetcashConfig.poiUrls[NetcashConfig.bankVariant][NetcashConfig.currentServer][operationOrdinal
                        - 1000];
        // indexOf must be greater than 0, so a path that begins with "://" still counts as
        // relative.
        boolean absoluteUrl = (operationPath != null) && (operationPath.indexOf("://") > 0);
        if (!absoluteUrl) {
            fixedUrl.append(NetcashConfig.baseUrls[NetcashConfig.bankVariant][NetcashConfig.currentServer]);
        }
        if (operationPath != null) {
            fixedUrl.append(operationPath);
        }
        return fixedUrl.toString();
    }

    /**
     * Maps a handler to the analytics event name by instanceof order. Types not listed, including
     * several that mustTraceOperationEvent accepts such as the movement detail operations, get
     * null.
     */
    private String getEventName(Object handler) {
        String retValue;

        if (handler instanceof LoginXmlOperation) {
            retValue = "Login";
        }

        else if (handler instanceof RetrieveUserConfigurationOperation) {
            retValue = "Carga de configuración de usuario";
        }

        else if (handler instanceof GlobalPositionOperation) {
            retValue = "Listado de cuentas";
        }

        else if (handler instanceof AccountDetailOperation) {
            retValue = "Listado de movimientos / búsquedas de movimientos";
        }

        else if (handler instanceof RetrieveOrdersOperation) {
            retValue = "Listado de órdenes pendientes";
        }

        else if (handler instanceof RetrieveSignedOrdersOperation) {
            retValue = "Listado de seguimiento de órdenes";
        }

        else if (handler instanceof CreateTransferOperation) {
            retValue = null;
            CreateTransferOperation transferTypeOp = (CreateTransferOperation) handler;
            NetcashRecipientOperation.TransferKind type = transferTypeOp.getTransferType();
            if (type != null) {
                // A null transfer type, or a TransferKind without a case here, leaves the name
                // null.
                switch (type) {

                    case DOMESTIC:
                        retValue = "Generar transferencias - 8107";
                        break;
                    case NATIONAL:
                        retValue = "Generar transferencias - 8664";
                        break;
                    case INTERNATIONAL:
                        retValue = "Generar transferencias - 8150";
                        break;
                    case INTERNAL:
                        retValue = "Generar transferencias - 8339";
                        break;
                }
            }
        }

        else if (handler instanceof RetrieveUsersListOperation) {
            retValue = "Listado de usuarios";
        }

        else if (handler instanceof CurrencyExchangeOperation) {
            retValue = "Obtener cambio de divisas";
        }

        else if (handler instanceof ProcessAnticipationRequestOperation) {
            retValue = "Alta anticipo confirming";
        }

        else if (handler instanceof AccountsServicesOperation) {
            retValue = "Perfilado de cuentas";
        }

        else if (handler instanceof VersionConfigurationOperation) {
            retValue = "Servicio público de contenidos";
        }

        else if (handler instanceof SignFileOperation) {
            retValue = "Firma de orden";
        }

        else if (handler instanceof ValidatePendingOpOperation) {
            retValue = "Validación de operación de usuario";
        }

        else if (handler instanceof RetrieveManagerOperation) {
            retValue = "Consulta gestor personal";
        }

        else if (handler instanceof AlertsCountOperation) {
            retValue = "Obtener notificaciones y mensajes";
        }

        else if (handler instanceof RetrieveMessagesListOperation) {
            retValue = "Listado de mensajes";
        }

        else if (handler instanceof RetrieveMessageDestinationsOperation) {
            retValue = "Obtener destinatarios de Mensaje";
        }

        else if (handler instanceof SendMessageOperation) {
            retValue = "Enviar Mensaje";
        }
        else {
            retValue = null;
        }

        return retValue;
    }

    /**
     * @param operation Operation
     * @return Object
     */
    private Object getOperation(Operation operation) {
        // Uses the response type to pick which static finder can locate the parser handler; any
        // other response type yields null.
        Object retValue = null;
        BaseResponse responseHandler = operation.getResponseHandler();
        if (responseHandler instanceof JsonParserResponse) {
            retValue = JsonParserResponse.findHandler(operation);
        }
        else if (responseHandler instanceof DocumentParserResponse) {
            retValue = DocumentParserResponse.findHandler(operation);
        }
        else if (responseHandler instanceof MultiResponse) {
            // The active delegate of a multi operation is either the XML or the JSON one.
            retValue = DocumentParserResponse.findHandler(operation);
            // Falls back to the JSON finder only when the XML one finds nothing.
            if (retValue == null) {
                retValue = JsonParserResponse.findHandler(operation);
            }
        }
        return retValue;
    }

    private String getServiceCall(String url) {
        String retValue;
        if (url != null) {
            if (url.endsWith("/")) {
                retValue = url.substring(0, url.length() - 1);
            }
            else {
                retValue = url;
            }
            int queryStart = retValue.indexOf('?');
            int pathStart = retValue.lastIndexOf('/');
            // When a query follows the path, only the text between the last slash and "?" is kept.
            // If "?" comes right after the last slash, neither branch matches and the whole string
            // is returned.
            if ((queryStart > 0) && (queryStart > (pathStart + 1))) {
                retValue = retValue.substring(pathStart + 1, queryStart);
            }
            else if ((queryStart < 0) && (pathStart >= 0)) {
                retValue = retValue.substring(pathStart + 1);
            }
        }
        else {
            retValue = null;
        }
        return retValue;
    }

    /**
     * Verifica si una operación XML debe provocar un evento de trazabilidad
     *
     * @param netcashOperation BaseSlodXmlOperation
     * @return boolean
     */
    public static boolean mustTraceOperationEvent(BaseSlodXmlOperation netcashOperation) {
        // Only XML login operations produce analytics events; every other XML operation returns
        // false.
        boolean retValue;
        if (netcashOperation instanceof LoginXmlOperation) {
            retValue = true;
        }
        else {
            retValue = false;
        }
        return retValue;
    }

    /**
     * Verifica si una respuesta debe provocar un evento de trazabilidad
     *
     * @param netcashOperation {@link BaseJsonOperation}
     * @return boolean
     */
    public static boolean mustTraceOperationEvent(BaseJsonOperation netcashOperation) {
        // Allow-list of JSON operation types that produce analytics events. Subclasses of any
        // listed type match too, because the test uses instanceof.
        boolean retValue;
        if ((netcashOperation instanceof CurrencyExchangeOperation)
                || (netcashOperation instanceof ProcessAnticipationRequestOperation)
                || (netcashOperation instanceof AccountsServicesOperation)
                || (netcashOperation instanceof VersionConfigurationOperation)
                || (netcashOperation instanceof RetrieveUserConfigurationOperation)
                || (netcashOperation instanceof GlobalPositionOperation)
                || (netcashOperation instanceof AccountDetailOperation)
                || (netcashOperation instanceof RetrieveOrdersOperation)
                || (netcashOperation instanceof RetrieveSignedOrdersOperation)
                || (netcashOperation instanceof NetcashRecipientOperation)
                || (netcashOperation instanceof RetrieveUsersListOperation)
                || (netcashOperation instanceof SignFileOperation)
                || (netcashOperation instanceof ValidatePendingOpOperation)
                || (netcashOperation instanceof DataNetMovementDetailOperation)
                || (netcashOperation instanceof Cu5cMovementDetailOperation)
                || (netcashOperation instanceof MovementDetailOperation)
                || (netcashOperation instanceof Bt19MovementDetailOperation)
                // PDF
                || (netcashOperation instanceof MovementDetailPdfOperation)
                // Manager
                || (netcashOperation instanceof RetrieveManagerOperation)
                || (netcashOperation instanceof AlertsCountOperation)
                || (netcashOperation instanceof RetrieveMessagesListOperation)
                || (netcashOperation instanceof RetrieveMessageDestinationsOperation)
                || (netcashOperation instanceof SendMessageOperation)) {
            retValue = true;
        }
        else {
            retValue = false;
        }
        return retValue;
    }

    /**
     * Descarga el recurso indicado
     *
     * @param resourceUri String
     * @return BaseResponse
     */
    @Override
    public BaseResponse downloadResource(String resourceUri) {
        // Forwards to the parent overload with fixed extra arguments.
        return downloadResource(resourceUri, 1, false, null, null);
    }

    /**
     * Envía una consulta de POIs
     *
     * @param location Localización en la que rastrear POIs
     * @param latitude Latitud de localización
     * @param longitude Longitud de localización
     * @param radius Radio de búsqueda
     * @param listener Receptor de eventos
     * @return Operation
     */
    @Override
    public Operation getClosestPOIs(String location,
                                    String latitude,
                                    String longitude,
                                    int radius,
                                    NotificationListener listener) {
        // Ordinal 1000 maps to the first entry of the POI URL table in getCSAPIOperationUri.
        String url = getCSAPIOperationUri(1000);
        // This overload creates its own request id from getToken and uses it for both the parser
        // and the operation.
        String id = getToken();
        ClosestPoisParser parser = new ClosestPoisParser(connectivityManager, id, radius);
        RequestBody operationData = ClosestPoisParser.createRequest(DeviceIds.getDeviceId(context),
                                                                    location,
                                                                    latitude,
                                                                    longitude,
                                                                    radius);
        // The POI request passes no operation object. It sends the parser's own headers rather
        // than going through populateHeaders.
        return invokeOperation(null,
                               url,
                               1,
                               false,
                               operationData,
                               parser,
                               ClosestPoisParser.getHeaders(),
                               listener,
                               id);
    }

    /**
     * Envía una consulta de POIs con el identificador indicado
     *
     * @param location Localización en la que rastrear POIs
     * @param latitude Latitud de localización
     * @param longitude Longitud de localización
     * @param radius Radio de búsqueda
     * @param listener Receptor de eventos
     * @param id Identificador de la petición
     * @return Operation
     */
    @Override
    public Operation getClosestPOIs(String location,
                                    String latitude,
                                    String longitude,
                                    int radius,
                                    NotificationListener listener,
                                    String id) {
        String url = getCSAPIOperationUri(1000);
        // Unlike the other overload, the caller supplies the id, and no extra headers are sent.
        ClosestPoisParser parser = new ClosestPoisParser(connectivityManager, id, radius);
        RequestBody operationData = ClosestPoisParser.createRequest(DeviceIds.getDeviceId(context),
                                                                    location,
                                                                    latitude,
                                                                    longitude,
                                                                    radius);
        return invokeOperation(null,
                               url,
                               1,
                               false,
                               operationData,
                               parser,
                               null,
                               listener,
                               id);
    }

    @Override
    public String getOperationPath(int operationOrdinal) {
        // Looks up the path by bank variant, session mode and ordinal. An ordinal outside the
        // table throws ArrayIndexOutOfBoundsException.
        return NetcashConfig.servicePaths[NetcashConfig.bankVariant][AppConfig.sessionMode][operationOrdinal];
    }

    /**
     * Obtiene la URL completa para acceder a una operación según su código
     *
     * @param operationOrdinal int
     * @return String
     */
    @Override
    public String getOperationUrl(int operationOrdinal) {
        // Path lookup and URL building are split, so an absolute path stored in the table is
        // returned unchanged by getOperationUrl(String).
        String operationPath = getOperationPath(operationOrdinal);
        return getOperationUrl(operationPath);
    }

    /**
     * Lanza una operación XML de NetCash
     */
    @Override
    public Operation invokeOperation(BaseXmlOperation netcashOperation, NotificationListener listener) {
        Operation retValue;
        // setup must run first, because it is what fills the method, cookie flag and headers that
        // are read below.
        netcashOperation.setup();

        int method;
        boolean clearCookies;
        String url, resolvedUrl;
        HashMap<String, String> headers;

        url = netcashOperation.getUrl();

        // url and resolvedUrl end up holding the same resolved URL, and both are passed on.
        resolvedUrl = getOperationUrl(url);

        url = resolvedUrl;

        method = netcashOperation.getMethod();

        clearCookies = netcashOperation.getClearCookies();

        RequestBody body = netcashOperation.getRequest();

        headers = netcashOperation.getHeaders();
        // The operation's header map is merged into a new map together with the common and global
        // headers; the operation's own map is not changed here.
        headers = populateHeaders(headers, body);

        // Login operations take a separate HttpClient entry point; all others use the general one.
        if (netcashOperation instanceof LoginXmlOperation) {
            retValue = invokeOperationLogin(url, resolvedUrl, method, clearCookies, body, netcashOperation, headers, listener);
        }
        else {
            retValue = invokeOperation(url, resolvedUrl, method, clearCookies, body, netcashOperation, headers, listener);
        }
        return retValue;
    }

    @Override
    public void onFinishedOperation(Operation handler, boolean canceled) {
        // The parent completion handling runs before tracing, so any failure in tracing cannot
        // keep it from happening.
        super.onFinishedOperation(handler, canceled);
        if (handler != null) {
            // The second argument is passed through as doTraceOperation's starting success value.
            doTraceOperation(handler, canceled);
        }
    }

    /**
     * Reemplaza un token por otro valor en una URL
     *
     * @param urlData URL de procesado
     * @param urlToken Token por el que sustituir
     * @param realValue Valor por el que sustituir
     * @return String
     */
    @Override
    public String replaceUrlToken(String urlData, String urlToken, String realValue) {
        // String.replace swaps every occurrence of the token, not just the first. A null realValue
        // makes it throw NullPointerException whenever the token is present.
        String retValue;
        if ((urlData != null) && (urlToken != null) && urlData.contains(urlToken)) {
            retValue = urlData.replace(urlToken, realValue);
        }
        else {
            retValue = urlData;
        }
        return retValue;
    }

    /**
     * Obtiene la llamada a un servicio a partir de su operación
     *
     * @param operation Operación de la que extraer el nombre del servicio
     * @return String
     */
    private String getOperationPath(Object operation) {
        // Reads the URL from whichever operation base class matches and reduces it to its last
        // path segment through getServiceCall; any other object gives null.
        String url;
        if (operation instanceof BaseJsonOperation) {
            BaseJsonOperation netcashOperation = (BaseJsonOperation) operation;
            url = netcashOperation.getUrl();
        }
        else if (operation instanceof BaseXmlOperation) {
            BaseXmlOperation netcashOperation = (BaseXmlOperation) operation;
            url = netcashOperation.getUrl();
        }
        else if (operation instanceof BaseMultiOperation) {
            BaseMultiOperation netcashOperation = (BaseMultiOperation) operation;
            url = netcashOperation.getUrl();
        }
        else {
            url = null;
        }
        return getServiceCall(url);
    }

    /**
     * Crea la lista de cabeceras de una operación
     *
     * @param requestHeaders Cabeceras HTTP
     * @param body Cuerpo de la petición
     * @return HashMap<String,String>
     */
    private HashMap<String, String> populateHeaders(HashMap<String, String> requestHeaders, RequestBody body) {
        // Precedence from lowest to highest: commonHeaders, then the operation's headers, then the
        // configured User-Agent and Accept-Encoding values. Each later put overwrites an earlier
        // entry with the same name.
        HashMap<String, String> retValue = new HashMap<String, String>();

        retValue.putAll(commonHeaders);
        if (requestHeaders != null) {
            retValue.putAll(requestHeaders);
        }

        // The User-Agent header takes its value from NetcashConfig.pendingUrl whenever that value
        // is not null.
        final String pendingUrl = NetcashConfig.pendingUrl;
        if (pendingUrl != null) {
            retValue.put("User-Agent", pendingUrl);
        }

        final String acceptEncoding = NetcashConfig.acceptEncoding;
        if (acceptEncoding != null) {
            retValue.put("Accept-Encoding", acceptEncoding);
        }

        return retValue;
    }

    /**
     * Procesa la información de respuesta del servidor para determinar si la operación fue errónea
     *
     * @param operationValidity Información sobre si la operación fue correcta o errónea
     * @param trace Almacén de información de error para trazas
     * @param handlerResponse Respuesta obtenida
     * @return boolean
     */
    private boolean processHttpResponse(boolean operationValidity, StringBuilder trace, BaseResponse handlerResponse) {
        // Turns a response into a success flag and appends a failure reason to trace. The status
        // check comes first: any positive code below 200 or at 400 and above fails, so 404 appends
        // ":404". A status of 0 or less skips this check and falls through to the error checks.
        boolean retValue = operationValidity;
        if (handlerResponse != null) {
            int statusCode = handlerResponse.getStatusCode();
            Object error = handlerResponse.getError();
            if ((statusCode > 0) && ((statusCode < 200) || (statusCode >= 400))) {
                Tools.logWarning("NetCashHttpClient", "Processed HTTP status code: " + statusCode);

                if (trace.length() > 0) {
                    trace.append(":");
                }
                trace.append(statusCode);
                retValue = false;
            }

            else if (error instanceof MessageIOException) {
                Tools.logWarning("NetCashHttpClient", "Processed parsing exception");

                String contentType;
                contentType = handlerResponse.getContentType();
                Tools.logWarning("NetCashHttpClient", "Content type: " + contentType);

                if (trace.length() > 0) {
                    trace.append(",");
                }
                trace.append("Parsing error: ");
                trace.append(contentType);
                retValue = false;
            }

            else if ((error instanceof ConnectTimeoutException) || (error instanceof SocketTimeoutException)) {
                if (trace.length() > 0) {
                    trace.append(",");
                }
                trace.append("Timeout");
                retValue = false;
            }

            else if (error instanceof SslException) {
                Tools.logWarning("NetCashHttpClient", "Processed cancelled connection");

                retValue = true;
            }

            else if (error instanceof IOException) {
                Tools.logWarning("NetCashHttpClient", "Processed exception");
                IOException exception = (IOException) error;
                Tools.logError("NetCashHttpClient", exception);

                if (trace.length() > 0) {
                    trace.append(",");
                }
                trace.append("IO exception: ");
                String causeClass = exception.getClass().getName();
                trace.append(causeClass);
                retValue = false;
            }

        }
        return retValue;
    }

    /**
     * Procesa una operación de NETCASH terminada normalmente para determinar si ha sido de éxito o
     * error
     *
     * @param operation Operación a procesar
     * @return boolean
     */
    private boolean processSuccessNetcashJsonOperation(BaseJsonOperation operation) {
        // A handler that already flagged an error, or a null operation, fails outright. A missing
        // result counts as success.
        boolean retValue;
        if ((operation != null) && !operation.hasError()) {
            String errorCode, returnCode, errorValue;
            Result result = operation.getResult();
            if (result != null) {
                errorCode = result.getErrorCode();
                returnCode = result.getReturnCode();
                if (TextUtils.isEmpty(errorCode)) {
                    // The error code is preferred; the return code is used only when the error
                    // code is empty.
                    errorValue = returnCode;
                }
                else {
                    errorValue = errorCode;
                }

                // These order and file operations succeed only when the chosen value is one of the
                // six listed codes.
                if ((operation instanceof RetrieveOrdersOperation)
                        || (operation instanceof RetrieveSignedOrdersOperation)
                        || (operation instanceof RetrieveAssociatedCompaniesOperation)
                        || (operation instanceof SignFileOperation)
                        || (operation instanceof DeleteFileBaseOperation)) {
                    retValue = "kyfb-servicios-000".equals(errorValue)
                            || "kyfb-servicios-002".equals(errorValue)
                            || "kyfb-servicios-012".equals(errorValue)
                            || "kyfb-servicios-030".equals(errorValue)
                            || "kyfb-servicios-031".equals(errorValue)
                            || "kyfb-servicios-032".equals(errorValue);
                }

                else {
                    // All other operations succeed when the value is empty or "0". For example, an
                    // empty error code with return code "0" succeeds here but fails for the order
                    // operations above.
                    retValue = TextUtils.isEmpty(errorValue) || "0".equals(errorValue);
                }
            }
            else {
                retValue = true;
            }
        }
        else {
            retValue = false;
        }
        return retValue;
    }

    /**
     * @param url URL de la operación a cancelar
     */
    @Override
    public void abort(String url) {
        // Only delegates to the HttpClient implementation.
        super.abort(url);
    }

    @Override
    public void addCacheableURL(String urlData) {
        super.addCacheableURL(urlData);
    }

    @Override
    public String getOperationUrl(String operationPath) {
        String retValue;

        StringBuilder fixedUrl = new StringBuilder();
        // A path is taken as absolute when "://" appears after its first character; otherwise base
        // URL, path prefix and path are joined. For example, "svc/x" becomes baseUrls entry +
        // pathPrefixes entry + "svc/x". A null path yields just base and prefix.
        boolean absoluteUrl = (operationPath != null) && (operationPath.indexOf("://") > 0);
        if (!absoluteUrl) {
            // Both tables are indexed by bank variant and session mode, while getCSAPIOperationUri
            // indexes its base URL by current server instead.
            fixedUrl.append(NetcashConfig.baseUrls[NetcashConfig.bankVariant][AppConfig.sessionMode]);
            fixedUrl.append(NetcashConfig.pathPrefixes[NetcashConfig.bankVariant][AppConfig.sessionMode]);
        }
        if (operationPath != null) {
            fixedUrl.append(operationPath);
        }
        retValue = fixedUrl.toString();

        return retValue;
    }

    /**
     * Lanza una operación JSON de NetCash
     */
    @Override
    public Operation invokeOperation(BaseJsonOperation netcashOperation, NotificationListener listener) {
        Operation retValue;
        // setup runs first so that the method, headers and cache flags read below are initialised.
        netcashOperation.setup();

        int method;
        boolean clearCookies;
        String url;
        HashMap<String, String> headers;

        url = netcashOperation.getUrl();

        url = getOperationUrl(url);

        method = netcashOperation.getMethod();

        clearCookies = netcashOperation.getClearCookies();

        RequestBody body = netcashOperation.getRequest();

        headers = netcashOperation.getHeaders();
        headers = populateHeaders(headers, body);
        // The body is read into a local variable before the operation's request is cleared, so the
        // request still goes out while the operation no longer holds it.
        netcashOperation.setRequest(null);

        // The resolved URL, not the operation's raw path, is what gets registered for caching and
        // for fallback to cached contents.
        if (netcashOperation.isCacheable()) {
            addCacheableURL(url);
        }
        if (netcashOperation.useCachedContentsOnFailure()) {
            // Use cached contents if the request fails
            useCachedContentsOnFailedURL(url);
        }

        // The same resolved URL is passed in both URL positions.
        retValue = invokeOperation(url, url, method, clearCookies, body, netcashOperation, headers, listener);

        return retValue;
    }

    @Override
    public Operation invokeOperation(BaseMultiOperation netcashOperation, NotificationListener listener) {
        Operation retValue;
        // Same sequence as the JSON overload, without the caching steps.
        netcashOperation.setup();

        int method;
        boolean clearCookies;
        String url;
        String resolvedUrl;
        HashMap<String, String> headers;

        url = netcashOperation.getUrl();

        resolvedUrl = getOperationUrl(url);

        url = resolvedUrl;

        method = netcashOperation.getMethod();

        clearCookies = netcashOperation.getClearCookies();

        RequestBody body = netcashOperation.getRequest();

        headers = netcashOperation.getHeaders();
        headers = populateHeaders(headers, body);
        netcashOperation.setRequest(null);


        // Multi login operations take the login entry point, matching the XML overload.
        if (netcashOperation instanceof LoginMultiOperation) {
            retValue = invokeOperationLogin(url, resolvedUrl, method, clearCookies, body, netcashOperation, headers, listener);
        }
        else {
            retValue = invokeOperation(url, resolvedUrl, method, clearCookies, body, netcashOperation, headers, listener);
        }

        return retValue;
    }

    @Override
    public void abort(NotificationListener listener, boolean onlyListener) {
        super.abort(listener, onlyListener);
    }

    @Override
    public Operation retrieveResource(String serverUrl, int method, String contentType, RequestBody body,
            NotificationListener listener) {
        // Forwards to the parent with false and a null argument inserted in the fixed positions.
        return super.retrieveResource(serverUrl, method, false, contentType, body, null, listener);
    }

    @Override
    public void abort() {
        super.abort();
    }

}
