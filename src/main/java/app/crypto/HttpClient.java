/*
 * Runs HTTP requests on a bounded thread pool through a WebClient invoker and reports each result
 * back on the thread that built the client. Each asynchronous request method creates an Operation
 * with a token key. It registers the listener with the NotificationCenter under that key, stores
 * the Operation in activeOperations and hands it to the pool. OperationRunnable calls
 * doInvokeOperation, which dispatches on the method code to the invoker, and then posts success,
 * failure or cancellation through the Handler. Those callbacks look the Operation up by token, let
 * its response handler process and trace the result, post its notification and remove it from the
 * map, while the protected downloadResource runs the same steps on the caller's thread.
 */
package app.crypto;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import net.jalvovia.cache.WebClient;
import app.net.ssl.errors.SslException;
import app.response.BaseResponse;
import app.response.DocumentParserResponse;
import app.response.JsonParserResponse;
import app.response.MultiResponse;
import app.net.ssl.pinning.HttpRequestClient;
import app.net.ssl.trust.BasicHttpClient;
import app.notification.NotificationCenter;
import app.notification.NotificationCenter.NotificationListener;
import app.log2.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpClient
{
public static final boolean     ENABLE_CERTIFICATE_PINNING_DEBUGGING = false;
public static final boolean     ENABLE_SOCKET_TIMEOUT = true;

/**
 * Values for the implementation argument: 1 selects BasicHttpClient, and the constructor treats
 * any other value, not only 2, as HttpRequestClient.
 */
public static final int         JAVAX_NET_IMPLEMENTATION = 1;
public static final int         APACHE_HTTP_IMPLEMENTATION = 2;

/**
 * Method codes stored in Operation and matched in doInvokeOperation and buildUrl; a value outside
 * 1 to 5 matches no case, so no request is sent.
 */
public static final int         GET_METHOD = 1;
public static final int         POST_METHOD = 2;
public static final int         PUT_METHOD = 3;
public static final int         DELETE_METHOD = 4;
public static final int         HEAD_METHOD = 5;

private static final String     TAG = "HttpClient";

/**
 * Default pool shape: 2 core threads, up to 4, idle extra threads kept 10 seconds, 6 waiting
 * tasks; ThreadPoolExecutor adds threads beyond the core only when the queue is full and rejects
 * work when both are full.
 */
private static final int        DEFAULT_QUEUE_SIZE = 6;
protected static final int      THREAD_POOL_CORE_SIZE = 2;
private static final int        THREAD_POOL_MAX_SIZE = 4;
private static final long       THREAD_POOL_KEEP_ALIVE_TIME = 10L;

/**
 * Form bodies are encoded as UTF-8 and the content type names that charset, giving
 * application/x-www-form-urlencoded; charset=UTF-8.
 */
private static final String     PARAMETERS_CONTENT_CHARSET = "UTF-8";
private static final String     PARAMETERS_CONTENT_TYPE = "application/x-www-form-urlencoded" + "; charset=" + PARAMETERS_CONTENT_CHARSET;
private static final String     XML_REQUEST_BODY_CONTENT_CHARSET = XmlContentHandler.XML_BODY_CONTENT_CHARSET;
private static final String     XML_REQUEST_CONTENT_TYPE = XmlContentHandler.XML_CONTENT_TYPE;

/**
 * Usa un pool de 2 a 4 threads con una cola de 6 operaciones; para
 * cambiar estos valores se usa el constructor que los recibe.
 */
public HttpClient(Context context, Logger logger, boolean trustAll,
    boolean useConfigSF, java.util.Map<String, String[]> trustConfig,
    boolean traceOperations, boolean traceReceivedResponse,
    boolean traceReceivedResponseAsBase64, boolean traceProcessedResponse)
{
    // Delegates with the default pool settings, the javax.net implementation and allowErrorContent
    // false.
    this(context, logger, THREAD_POOL_CORE_SIZE, THREAD_POOL_MAX_SIZE,
        THREAD_POOL_KEEP_ALIVE_TIME, DEFAULT_QUEUE_SIZE, trustAll, useConfigSF,
        trustConfig, traceOperations, traceReceivedResponse,
        traceReceivedResponseAsBase64, traceProcessedResponse,
        JAVAX_NET_IMPLEMENTATION, false);
}

public HttpClient(Context context, Logger logger, boolean trustAll,
    boolean useConfigSF, java.util.Map<String, String[]> trustConfig,
    boolean traceOperations, boolean traceReceivedResponse,
    boolean traceReceivedResponseAsBase64, boolean traceProcessedResponse,
    int implementation, boolean allowErrorContent)
{
    // Same pool defaults as above, but the caller picks the implementation and allowErrorContent.
    this(context, logger, THREAD_POOL_CORE_SIZE, THREAD_POOL_MAX_SIZE,
        THREAD_POOL_KEEP_ALIVE_TIME, DEFAULT_QUEUE_SIZE, trustAll, useConfigSF,
        trustConfig, traceOperations, traceReceivedResponse,
        traceReceivedResponseAsBase64, traceProcessedResponse,
        implementation, allowErrorContent);
}

public HttpClient(Context context, Logger logger, int threadPoolCoreSize,
    int threadPoolMaximumSize, long keepAliveTime, int queueSize,
    boolean trustAll, boolean useConfigSF,
    java.util.Map<String, String[]> trustConfig, boolean traceOperations,
    boolean traceReceivedResponse, boolean traceReceivedResponseAsBase64,
    boolean traceProcessedResponse, int implementation, boolean allowErrorContent)
{
    // The NotificationCenter is owned by this client; the asynchronous request paths register
    // their listeners in it under the operation token.
    notificationCenter = new NotificationCenter(logger);
    this.logger = logger;
    this.traceOperations = traceOperations;
    this.traceReceivedResponse = traceReceivedResponse;
    this.traceReceivedResponseAsBase64 = traceReceivedResponseAsBase64;
    this.traceProcessedResponse = traceProcessedResponse;

    // Only JAVAX_NET_IMPLEMENTATION selects BasicHttpClient; any other code, unknown ones
    // included, falls through to HttpRequestClient, and both get the same trust settings and
    // allowErrorContent.
    if (implementation == JAVAX_NET_IMPLEMENTATION)
    {
        invoker = new BasicHttpClient(context, logger, trustAll, useConfigSF,
            trustConfig, traceOperations, allowErrorContent);
    }
    else
    {
        invoker = new HttpRequestClient(context, logger, trustAll, useConfigSF,
            trustConfig, traceOperations, allowErrorContent);
    }

    // Hashtable synchronizes each call, which matters because operations are added and removed
    // from different threads.
    activeOperations = new java.util.Hashtable<String, Operation>();
    // The queue is bounded by queueSize; once it and the maximum thread count are both full,
    // execute throws and invokeOperationInSecondaryThread reports the operation as failed.
    threadQueue = new ArrayBlockingQueue<Runnable>(queueSize);
    threadPool = new ThreadPoolExecutor(threadPoolCoreSize, threadPoolMaximumSize,
        keepAliveTime, TimeUnit.SECONDS, threadQueue);
}

/**
 * Retorna el token del HttpClient
 *
 * @return El token de este objeto
 */
public String getToken()
{
    // Returns whatever invoker.getUrl() gives; the request methods use this same call to key new
    // operations.
    return invoker.getUrl();
}

/**
 * Pool task for one Operation; it runs the request on a pool thread and leaves all
 * activeOperations bookkeeping to the posted callbacks.
 */
private class OperationRunnable implements Runnable
{
    private Operation operation;

    public OperationRunnable(Operation operation)
    {
        this.operation = operation;
    }

    /**
     * Si puede realiza el request y espera la respuesta del servidor.
     *     Manda notificacion, ya realizada la operacion hasta el thread
     *     principal. Si falla la operacion, manda falla.
     */
    @Override
    public void run()
    {
        // A null operation does nothing, so no callback is posted for it.
        if (operation != null)
        {
            String token = operation.getToken();

            try
            {
                // Success is posted only if the invoker call returns without throwing.
                doInvokeOperation(operation);
                invokeOperationSuccessInMainThread(token);
            }
            catch (Throwable e)
            {
                // On failure endTime is stamped here because doInvokeOperation exits before its
                // own final stamp.
                operation.endTime = System.currentTimeMillis();
                logger.logError(TAG, e);

                // An SslException is reported as a cancellation, which marks the handler cancelled
                // instead of storing an error; any other Throwable, Errors included, is reported
                // as a failure.
                if (e instanceof SslException)
                {
                    invokeOperationCancelledInMainThread(token);
                }
                else
                {
                    invokeOperationFailureInMainThread(token, e);
                }
            }
        }
    }
}

/**
 * Ejecuta el request. Mientras no tenga respuesta, se queda esperando.
 */
private void doInvokeOperation(Operation operation)
    throws Exception
{
    // Runs the request on the calling thread and blocks until the invoker returns or throws;
    // exceptions propagate so the caller decides between failure and cancellation.
    String token = operation.getToken();
    String url = operation.getUrl();
    HttpClient.RequestBody operationBody = operation.getBody();

    // Without a body both the content type and the bytes are null; getBytes decodes the stored
    // Base64 into a new array each time.
    String httpContentType =
        (operationBody != null) ? operationBody.getContentType() : null;
    byte[] httpBody =
        (operationBody != null) ? operationBody.getBytes() : null;

    boolean reuseConnection = operation.isReuseConnection();
    BaseResponse responseHandler = operation.getResponseHandler();
    // The Operation's params map is sent to the invoker as request headers.
    HashMap<String, String> headers = operation.getParams();

    if (traceOperations && (operationBody != null))
    {
        operationBody.getText();
    }

    // startTime and endTime bracket only the invoker call, so time spent waiting in the pool queue
    // is not included.
    operation.startTime = System.currentTimeMillis();

    switch (operation.getMethod())
    {
        case HttpClient.GET_METHOD:
            invoker.get(url, reuseConnection, responseHandler, headers, token);
        break;

        case HttpClient.POST_METHOD:
            // Only POST passes the login flag to the invoker; PUT also sends a body, while GET,
            // DELETE and HEAD send none, their form body having been put into the URL by buildUrl.
            invoker.post(url, reuseConnection, httpContentType, httpBody,
                    responseHandler, headers, token, operation.isLogin());
        break;

        case HttpClient.PUT_METHOD:
            invoker.put(url, reuseConnection, httpContentType, httpBody,
                responseHandler, headers, token);
        break;

        case HttpClient.DELETE_METHOD:
            invoker.delete(url, reuseConnection, responseHandler, headers, token);
        break;

        case HttpClient.HEAD_METHOD:
            invoker.head(url, reuseConnection, responseHandler, headers, token);
        break;
    }

    // Reached only when the invoker call returns normally.
    operation.endTime = System.currentTimeMillis();
}

/**
 * Envia un notificacions al thread principal indicando que el request fallo.
 */
protected void operationFailed(String token, Throwable e)
{
    // A null error is logged as No message and is still passed to setError.
    String message = (e != null) ? e.toString() : "No message";
    logger.log(TAG, "Operation failed with error: " + message);

    // Null or unknown tokens are ignored, for example a token already removed by an earlier
    // callback.
    if (token != null)
    {
        Operation operation = activeOperations.get(token);

        if (operation != null)
        {
            BaseResponse responseHandler = operation.getResponseHandler();

            if (responseHandler != null)
            {
                responseHandler.setError(e, null);
            }

            // The handler must hold the error before processFinishedOperation runs, since that
            // step lets the handler process the result and posts its notification; the entry is
            // removed only afterwards.
            processFinishedOperation(operation, false);
            activeOperations.remove(token);
        }
    }
}

/**
 * Envia un notificacion al thread principal indicando que el request sucedio.
 */
protected void operationSuccess(String token)
{
    logger.log(TAG, "Operation success");

    if (token != null)
    {
        Operation operation = activeOperations.get(token);

        if (operation != null)
        {
            // Success sets no state on the handler; processFinishedOperation receives success
            // true.
            processFinishedOperation(operation, true);
            activeOperations.remove(token);
        }
    }
}

/**
 * Marca la operacion como cancelada y notifica su termino.
 */
protected void operationCancelled(String token)
{
    logger.log(TAG, "Operation cancelled");

    if (token != null)
    {
        Operation operation = activeOperations.get(token);

        if (operation != null)
        {
            BaseResponse responseHandler = operation.getResponseHandler();

            if (responseHandler != null)
            {
                // Cancelled operations finish with success false, like failures, but the handler
                // is marked cancelled instead of receiving an error.
                responseHandler.setCancelled();
            }

            processFinishedOperation(operation, false);
            activeOperations.remove(token);
        }
    }
}

/**
 * Obtiene la operacion ya recibida y manda alerta al manejador de notificaciones.
 *     Ademas dice segun la respuesta si la operacion sucedio o no.
 */
protected void processFinishedOperation(Operation operation, boolean success)
{
    // The subclass hook runs first, before tracing, handler processing and the notification post,
    // and it also receives a null operation unchanged.
    onFinishedOperation(operation, success);

    if (operation != null)
    {
        BaseResponse responseHandler = operation.getResponseHandler();

        if (responseHandler != null)
        {
            // Tracing needs traceOperations plus the specific flag; traceReceivedResponseAsBase64
            // is only passed through to the handler's trace call.
            if (traceOperations)
            {
                if (traceReceivedResponse)
                {
                    responseHandler.traceReceivedResponse(logger, traceReceivedResponseAsBase64);
                }

                if (traceProcessedResponse)
                {
                    responseHandler.traceProcessedResponse(logger);
                }
            }

            responseHandler.processFinishedOperation(operation, success);
        }

        // The notification name is read from the handler after it has processed the result and is
        // posted under the operation's token, the key used when the listener was registered.
        if (responseHandler != null)
        {
            String notification = responseHandler.getNotificationToPost();
            String token = operation.getToken();

            //Envia la notificacion
            notificationCenter.postNotificationForToken(notification, token, operation, true);
        }
    }
}

/**
 * Empty hook for subclasses; it runs on the completion thread, which is the Handler's thread for
 * pooled operations and the caller's thread for the synchronous downloadResource.
 */
protected void onFinishedOperation(Operation operation, boolean success)
{
    /*
     * Implementar en subclases
     */
}

/**
 * The three invoke...InMainThread methods post to messageHandler, so completion logic runs on the
 * Looper thread that constructed this client; each logs any Throwable instead of letting it
 * propagate into the Looper.
 */
private void invokeOperationFailureInMainThread(final String token,
    final Throwable error)
{
    messageHandler.post(new Runnable()
    {
        /**
         * Ejecuta el operationFailed (notifica totalidad o falla).
         */
        @Override
        public void run()
        {
            try
            {
                operationFailed(token, error);
            }
            catch (Throwable ex)
            {
                logger.logError(TAG, ex);
            }
        }
    });
}

protected void invokeOperationSuccessInMainThread(final String token)
{
    messageHandler.post(new Runnable()
    {
        /**
         * Invoca operationSuccess en thread principla.
         */
        @Override
        public void run()
        {
            try
            {
                operationSuccess(token);
            }
            catch (Throwable ex)
            {
                logger.logError(TAG, ex);
            }
        }
    });
}

protected void invokeOperationCancelledInMainThread(final String token)
{
    messageHandler.post(new Runnable()
    {
        /**
         * Invoca operationCancelled en thread principal.
         */
        @Override
        public void run()
        {
            try
            {
                operationCancelled(token);
            }
            catch (Throwable ex)
            {
                logger.logError(TAG, ex);
            }
        }
    });
}

public String getCookieByName(String cookieName)
{
    // Returns null when there is no invoker; otherwise the lookup is the invoker's.
    return (invoker != null) ? invoker.getCookieByName(cookieName) : null;
}

/**
 * Aborts by token through the invoker; the operation stays in activeOperations until a callback
 * for its token runs.
 */
public void abort(String token)
{
    invoker.abort(token);
}

/**
 * Resets the whole invoker rather than a single token.
 */
public void abort()
{
    invoker.reset();
}

public void setup(String proxyServer, String[] hosts, String[] ports)
{
    invoker.setCookies(proxyServer, hosts, ports);
}

public void abort(NotificationListener notificationListener,
    boolean waitForCurrentTask)
{
    // Collects the tokens the NotificationCenter holds for this listener, passing
    // waitForCurrentTask through, and aborts each one; a null list aborts nothing.
    java.util.ArrayList<String> tokens = notificationCenter.getRegisteredTokens(notificationListener, waitForCurrentTask);

    if (tokens != null)
    {
        for (int i = 0, size = tokens.size(); i < size; i++)
        {
            abort(tokens.get(i));
        }
    }
}

public NotificationCenter getNotificationCenter()
{
    return notificationCenter;
}

/**
 * Obtiene la operacion con el url correspondiente, tipo de metodo y manda notificacion.
 */
public Operation retrieveResource(String url, String token,
    NotificationListener notificationListener)
{
    // Plain GET with no body, no headers and no connection reuse.
    return retrieveResource(url, GET_METHOD, false, token, null, null, false, notificationListener);
}

/**
 * Obtiene la operacion con el url correspondiente, token y manda notificacion.
 */
public Operation retrieveResource(String url, int method, String token,
    NotificationListener notificationListener)
{
    return retrieveResource(url, method, false, token, null, null, false, notificationListener);
}

/**
 * Obtiene la operacion con el url correspondiente, parametros, token y
 *     manda notificacion.
 */
public Operation retrieveResource(String url, int method,
    HashMap<String, String> headers, String token,
    NotificationListener notificationListener)
{
    return retrieveResource(url, method, false, token, null, headers, false, notificationListener);
}

protected Operation retrieveResource(String url, int method,
    boolean reuseConnection, String token, RequestBody operationBody,
    HashMap<String, String> headers,
    NotificationListener notificationListener)
{
    // Same as the full form with addCacheableUrl false.
    return retrieveResource(url, method, reuseConnection, token, operationBody,
        headers, false, notificationListener);
}

/**
 * Invoca la conexion con la URL correspondiente y lee el header.
 */
protected Operation retrieveResource(String url, int method,
    boolean reuseConnection, String token, RequestBody operationBody,
    HashMap<String, String> headers, boolean addCacheableUrl,
    NotificationListener notificationListener)
{
    // The key comes from invoker.getUrl(), not from the caller's token; it is used for the
    // handler, the listener registration and the map, and the caller's token reaches only the
    // BaseResponse constructor.
    String notification = invoker.getUrl();
    BaseResponse responseHandler = new BaseResponse(token);

    responseHandler.setToken(notification);
    // The listener is registered before the operation is queued, so it is in place for the
    // notification posted on completion.
    notificationCenter.addListener(responseHandler.getNotificationToPost(),
        notification, notificationListener);

    // A null name is passed; Operation builds the final URL in its constructor.
    Operation operation = new Operation(null, notification, url, method,
        reuseConnection, operationBody, responseHandler, headers,
        notificationListener);

    // Stored before execution because every completion callback looks the operation up by this key
    // and does nothing for an unknown one; an equal key already in the map is replaced.
    activeOperations.put(notification, operation);

    if (addCacheableUrl)
    {
        // The cacheable URL is the built one, which for GET, DELETE and HEAD can include the form
        // body as a query string.
        addCacheableURL(operation.getUrl());
    }

    invokeOperationInSecondaryThread(operation);
    return operation;
}

protected Operation invokeOperation(String name, String url, int method,
    boolean reuseConnection, RequestBody operationBody,
    MultiResponse responseHandler, HashMap<String, String> headers,
    NotificationListener notificationListener)
{
    // Same sequence as retrieveResource, but the caller's MultiResponse is the handler and the
    // caller gives the name.
    String notification = invoker.getUrl();
    responseHandler.setToken(notification);
    notificationCenter.addListener(responseHandler.getNotificationToPost(),
        notification, notificationListener);

    Operation operation = new Operation(name, notification, url, method,
        reuseConnection, operationBody, responseHandler, headers,
        notificationListener);

    activeOperations.put(notification, operation);
    invokeOperationInSecondaryThread(operation);
    return operation;
}

protected Operation invokeOperationLogin(String name, String url, int method,
    boolean reuseConnection, RequestBody operationBody,
    MultiResponse responseHandler, HashMap<String, String> headers,
    NotificationListener notificationListener)
{
    String notification = invoker.getUrl();
    responseHandler.setToken(notification);
    notificationCenter.addListener(responseHandler.getNotificationToPost(),
        notification, notificationListener);

    Operation operation = new Operation(name, notification, url, method,
        reuseConnection, operationBody, responseHandler, headers,
        notificationListener);

    // Differs from invokeOperation only by setting the login flag before the operation is stored
    // and queued; doInvokeOperation passes that flag to the invoker for POST only.
    operation.setLogin(true);
    activeOperations.put(notification, operation);
    invokeOperationInSecondaryThread(operation);
    return operation;
}

protected Operation invokeOperation(String name, String url, int method,
    boolean reuseConnection, RequestBody operationBody,
    JsonRequest requestHandler, HashMap<String, String> headers,
    NotificationListener notificationListener)
{
    String notification = invoker.getUrl();
    // Wraps the JsonRequest in a JsonParserResponse built here.
    BaseResponse responseHandler = new JsonParserResponse(requestHandler);

    responseHandler.setToken(notification);
    notificationCenter.addListener(responseHandler.getNotificationToPost(),
        notification, notificationListener);

    Operation operation = new Operation(name, notification, url, method,
        reuseConnection, operationBody, responseHandler, headers,
        notificationListener);

    activeOperations.put(notification, operation);
    invokeOperationInSecondaryThread(operation);
    return operation;
}

protected Operation invokeOperationLogin(String name, String url, int method,
    boolean reuseConnection, RequestBody operationBody,
    JsonRequest requestHandler, HashMap<String, String> headers,
    NotificationListener notificationListener)
{
    String notification = invoker.getUrl();
    BaseResponse responseHandler = new JsonParserResponse(requestHandler);

    responseHandler.setToken(notification);
    notificationCenter.addListener(responseHandler.getNotificationToPost(),
        notification, notificationListener);

    Operation operation = new Operation(name, notification, url, method,
        reuseConnection, operationBody, responseHandler, headers,
        notificationListener);

    operation.setLogin(true);
    activeOperations.put(notification, operation);
    invokeOperationInSecondaryThread(operation);
    return operation;
}

protected Operation invokeOperation(String url, int method,
    boolean reuseConnection, RequestBody operationBody,
    XmlContentHandler requestHandler, HashMap<String, String> headers,
    NotificationListener notificationListener)
{
    // Defaults the operation name to noname.
    return invokeOperation("noname", url, method, reuseConnection, operationBody,
        requestHandler, headers, notificationListener);
}

protected Operation invokeOperation(String name, String url, int method,
    boolean reuseConnection, RequestBody operationBody,
    XmlContentHandler requestHandler, HashMap<String, String> headers,
    NotificationListener notificationListener)
{
    String notification = invoker.getUrl();
    // Wraps the XmlContentHandler in a DocumentParserResponse built here.
    BaseResponse responseHandler = new DocumentParserResponse(requestHandler);

    responseHandler.setToken(notification);
    notificationCenter.addListener(responseHandler.getNotificationToPost(),
        notification, notificationListener);

    Operation operation = new Operation(name, notification, url, method,
        reuseConnection, operationBody, responseHandler, headers,
        notificationListener);

    activeOperations.put(notification, operation);
    invokeOperationInSecondaryThread(operation);
    return operation;
}

protected Operation invokeOperationLogin(String name, String url, int method,
    boolean reuseConnection, RequestBody operationBody,
    XmlContentHandler requestHandler, HashMap<String, String> headers,
    NotificationListener notificationListener)
{
    String notification = invoker.getUrl();
    BaseResponse responseHandler = new DocumentParserResponse(requestHandler);

    responseHandler.setToken(notification);
    notificationCenter.addListener(responseHandler.getNotificationToPost(),
        notification, notificationListener);

    Operation operation = new Operation(name, notification, url, method,
        reuseConnection, operationBody, responseHandler, headers,
        notificationListener);

    operation.setLogin(true);
    activeOperations.put(notification, operation);
    invokeOperationInSecondaryThread(operation);
    return operation;
}

protected Operation invokeOperation(String name, String url, int method,
    boolean reuseConnection, RequestBody operationBody,
    XmlContentHandler requestHandler, HashMap<String, String> headers,
    NotificationListener notificationListener, String token)
{
    // Unlike the other variants, the caller's token is the key instead of invoker.getUrl(); a
    // token must not be reused while still in flight, since the map entry is replaced and lookups
    // then reach the newer operation.
    BaseResponse responseHandler = new DocumentParserResponse(requestHandler);

    responseHandler.setToken(token);
    notificationCenter.addListener(responseHandler.getNotificationToPost(),
        token, notificationListener);

    Operation operation = new Operation(name, token, url, method,
        reuseConnection, operationBody, responseHandler, headers,
        notificationListener);

    activeOperations.put(token, operation);
    invokeOperationInSecondaryThread(operation);
    return operation;
}

protected void invokeOperationInSecondaryThread(Operation operation)
{
    // The token is read before submitting so that a rejected submit can still be reported as a
    // failure for it.
    String token = (operation != null) ? operation.getToken() : null;

    try
    {
        Runnable runnable = new OperationRunnable(operation);
        threadPool.execute(runnable);
    }
    catch (Throwable e)
    {
        // Rejection when the pool and queue are full lands here; the failure is posted, not
        // thrown, so the caller still gets the Operation back.
        logger.logError(TAG, e);
        invokeOperationFailureInMainThread(token, e);
    }
}

/**
 * Synchronous: opens the cache file through the invoker on the calling thread, with a fresh
 * invoker.getUrl() value and the caller's token; returns null when there is no invoker.
 */
public File downloadResource(String url, String token)
    throws IOException, SslException
{
    File cacheFile = null;

    if (invoker != null)
    {
        String connectionToken = invoker.getUrl();
        cacheFile = invoker.openCacheFile(url, connectionToken, token);
    }

    return cacheFile;
}

/**
 * Runs one request synchronously on the calling thread without a listener, then runs the
 * completion steps directly instead of through the Handler; the returned handler holds the outcome
 * whether the request succeeded, failed or was cancelled.
 */
protected BaseResponse downloadResource(String url, int method,
    boolean reuseConnection, RequestBody operationBody,
    HashMap<String, String> headers)
{
    String notification = invoker.getUrl();
    BaseResponse responseHandler = new BaseResponse(null);
    Operation operation = new Operation("noname", notification, url, method,
        reuseConnection, operationBody, responseHandler, headers, null);

    // Polls every 200 ms while more than 2 operations are active, so the request starts once at
    // most 2 remain, for example after one of 3 finishes; interrupts are swallowed and the wait
    // continues.
    while (activeOperations.size() > 2)
    {
        try
        {
            Thread.sleep(200);
        }
        catch (InterruptedException e)
        {
            // nothing
        }
    }

    // Stored so that operationSuccess, operationFailed and operationCancelled can find it by key
    // and remove it.
    activeOperations.put(notification, operation);

    try
    {
        doInvokeOperation(operation);
        operationSuccess(notification);
    }
    catch (Throwable e)
    {
        logger.logError(TAG, e);

        // Same split as OperationRunnable: an SslException becomes a cancellation, anything else a
        // failure.
        if (e instanceof SslException)
        {
            operationCancelled(notification);
        }
        else
        {
            operationFailed(notification, e);
        }
    }

    return responseHandler;
}

/**
 * Permite agrear cache para una url.
 */
public void addCacheableURL(String url)
{
    invoker.addCacheableURL(url);
}

public void useCachedContentsOnFailedURL(String url)
{
    invoker.useCachedContentsOnFailedUrl(url);
}

public void setConnectionTimeout(int timeout)
{
    // Uses one value for both the connect and the read limit.
    invoker.setConnectionLimits(timeout, timeout);
}

public void setConnectionTimeout(int connectTimeout, int readTimeout)
{
    invoker.setConnectionLimits(connectTimeout, readTimeout);
}

public void clearCookies()
{
    if (invoker != null)
    {
        invoker.close();
    }
}

public void discard(NotificationListener notificationListener)
{
    notificationCenter.unregisterListener(notificationListener);
}

public String store(NotificationListener notificationListener)
{
    return notificationCenter.registerStore(notificationListener);
}

public void forward(String token, NotificationListener notificationListener)
{
    // Delivers the notifications stored for this token to the listener first, then removes that
    // store.
    notificationCenter.deliverStoredNotifications(token, notificationListener);
    notificationCenter.unregisterStore(token, notificationListener);
}

public void discard(String token)
{
    notificationCenter.unregisterAllStores(token);
}

public void setConnectionProperty(String propertyName)
{
    invoker.setConnectionHeader(propertyName);
}

/**
 * Percent-encodes a value as UTF-8; null input or an encoding failure yields an empty string,
 * because replaceAll turns null into an empty string.
 */
public static String encode(String value)
{
    String result = value;

    if (result != null)
    {
        try
        {
            result = java.net.URLEncoder.encode(result, "UTF-8");
        }
        catch (Exception ex)
        {
            result = null;
        }
    }

    // URLEncoder writes spaces as + and a literal + as %2B, so this only rewrites spaces: a b+c
    // becomes a+b%2Bc and then a%20b%2Bc.
    result = replaceAll(result, "+", "%20");
    result = replaceAll(result, "@", "%40");
    return result;
}

/**
 * Replaces each occurrence by rebuilding the string and rescanning from the start, so searchString
 * must be non-empty and must not occur in replacement, or the loop never ends; null text is
 * treated as empty.
 */
private static String replaceAll(String text, String searchString,
    String replacement)
{
    text = (text != null) ? text : "";
    StringBuilder buffer = new StringBuilder();

    while (true)
    {
        int pos = text.indexOf(searchString);

        if (pos == -1)
        {
            break;
        }

        buffer.append(text.substring(0, pos));
        buffer.append(replacement);
        buffer.append(text.substring(pos + searchString.length()));
        text = buffer.toString();
        buffer.delete(0, buffer.length());
    }

    return text;
}

/**
 * Form-urlencoded body: the text becomes UTF-8 bytes tagged with the form content type, which
 * buildUrl recognises when it puts a GET, DELETE or HEAD body into the query string.
 */
public static class FormBody extends RequestBody
{
public FormBody(String content)
{
    super(toBytes(content, PARAMETERS_CONTENT_CHARSET), PARAMETERS_CONTENT_TYPE);
}

@Override
public String getText()
{
    return super.getText();
}

/**
 * Joins name=value pairs with &; names are copied unencoded and values go through encode. Null
 * lists, null entries and null names are skipped, and a null value leaves name= with nothing after
 * it, so q=a b and x=null give q=a%20b&x=.
 */
public static String encodeParams(ParamList params)
{
    StringBuilder stringBuilder = new StringBuilder();

    if (params != null)
    {
        // Tracks whether a separator is needed, so skipped entries never produce a leading or
        // doubled &.
        boolean firstParam = true;

        for (int i = 0, size = params.size(); i < size; i++)
        {
            Param param = params.get(i);

            if (param != null)
            {
                String paramName = param.name;

                if (paramName != null)
                {
                    if (firstParam)
                    {
                        firstParam = false;
                    }
                    else
                    {
                        stringBuilder.append('&');
                    }

                    stringBuilder.append(paramName);
                    stringBuilder.append('=');

                    String paramValue = param.value;

                    if (paramValue != null)
                    {
                        paramValue = encode(paramValue);
                        stringBuilder.append(paramValue);
                    }
                }
            }
        }
    }

    return stringBuilder.toString();
}//encodeParams

/**
 * Parameters in the order added, duplicates kept.
 */
public static class ParamList extends java.util.ArrayList<Param>
{
    public void addParam(String name, String value)
    {
        super.add(new Param(name, value));
    }
}//ParamList

/**
 * Its fields are private but read directly by encodeParams, which Java allows within the enclosing
 * class.
 */
private static class Param
{
    private String name;
    private String value;

    private Param(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
}//Param
}//FormBody

/**
 * Holds a body and its content type; the bytes are stored Base64-encoded and decoded again by each
 * getBytes call.
 */
public static class RequestBody
{
protected byte[] content;
protected String contentType;

public RequestBody(byte[] content, String contentType)
{
    this.content = Base64.encode(content, Base64.DEFAULT);
    this.contentType = contentType;
}

/**
 * Decodes the bytes as UTF-8, the XML body charset, whatever the content type; an unsupported
 * charset gives an empty string, and [binary data] appears only when no content is stored.
 */
public String getText()
{
    String text;

    if (content != null)
    {
        text = "";

        try
        {
            text = new String(getBytes(), XML_REQUEST_BODY_CONTENT_CHARSET);
        }
        catch (UnsupportedEncodingException ex)
        {
            // Se retorna el texto vacio
        }
    }
    else
    {
        text = "[binary data]";
    }

    return text;
}

public String getContentType()
{
    return contentType;
}

public byte[] getBytes()
{
    return Base64.decode(content, Base64.DEFAULT);
}

/**
 * Returns null if the charset is unsupported; a null content string throws NullPointerException.
 */
protected static byte[] toBytes(String content, String charset)
{
    byte[] result = null;

    try
    {
        result = content.getBytes(charset);
    }
    catch (java.io.UnsupportedEncodingException ex)
    {
        // The caller will have to deal with a NULL value
    }

    return result;
}
}//RequestBody

/**
 * Se organizan los contextos del sistema que serán utilizados, así
 * como los tokens y los métodos utilizados para subir y bajar información.
 */
public class Operation
{
private String name;
/**
 * baseUrl keeps the caller's URL; url is the final one from buildUrl, which may carry a query
 * string.
 */
private String baseUrl;
private String url;
private String token;
private int method;
private boolean reuseConnection;
private RequestBody body;
private BaseResponse responseHandler;
/**
 * Sent as request headers by doInvokeOperation.
 */
private HashMap<String, String> params;
private NotificationListener listener;
private boolean login;
/**
 * Assigned directly by HttpClient code rather than through setters; both stay 0 until the request
 * runs.
 */
private long startTime;
private long endTime;

/**
 * Non-static inner class, so it is created through an HttpClient instance; login starts false and
 * the final URL is fixed here, so later changes to the body do not reach it.
 */
public Operation(String name, String token, String url, int method,
    boolean reuseConnection, RequestBody body,
    BaseResponse responseHandler, HashMap<String, String> params,
    NotificationListener listener)
{
    this.name = name;
    this.token = token;
    this.baseUrl = url;
    this.method = method;
    this.reuseConnection = reuseConnection;
    this.body = body;
    this.responseHandler = responseHandler;
    this.params = params;
    this.listener = listener;

    System.currentTimeMillis();
    this.login = false;
    // Must run after method, body and baseUrl are assigned, since buildUrl reads them through the
    // getters.
    buildUrl();
}

/**
 * Construye la URL final; en GET, DELETE y HEAD agrega el cuerpo
 * form-urlencoded como query string.
 */
private void buildUrl()
{
    StringBuilder stringBuilder = new StringBuilder();
    String url = getBaseUrl();

    // A null base URL leaves url as an empty string.
    if (url != null)
    {
        stringBuilder.append(url);

        if ((getMethod() == GET_METHOD) ||
            (getMethod() == DELETE_METHOD) || (getMethod() == HEAD_METHOD))
        {
            RequestBody body = getBody();

            if (body != null)
            {
                // Only a form-urlencoded body with non-blank trimmed text is appended; for these
                // methods other bodies stay out of the URL and are not sent.
                String bodyText = body.getText();

                if (bodyText != null)
                {
                    bodyText = bodyText.trim();

                    if (!android.text.TextUtils.isEmpty(bodyText))
                    {
                        String contentType = body.getContentType();

                        if ((contentType != null) &&
                            contentType.startsWith("application/x-www-form-urlencoded"))
                        {
                            // Example: base /items with body a=1 gives /items?a=1, while
                            // /items?x=2 gives /items?x=2&a=1.
                            stringBuilder.append((url.indexOf('?') < 0) ? '?' : '&');
                            stringBuilder.append(bodyText);
                        }
                    }
                }
            }//if
        }//if
    }//if

    this.url = stringBuilder.toString();
}//buildUrl

public long getEndTime()
{
    return endTime;
}

public long getStartTime()
{
    return startTime;
}

public int getMethod()
{
    return method;
}

public String getName()
{
    return name;
}

public RequestBody getBody()
{
    return body;
}

public BaseResponse getResponseHandler()
{
    return responseHandler;
}

public HashMap<String, String> getParams()
{
    return params;
}

public String getUrl()
{
    return url;
}

public String getToken()
{
    return token;
}

public String getBaseUrl()
{
    return baseUrl;
}

public boolean isReuseConnection()
{
    return reuseConnection;
}

public boolean isLogin()
{
    return login;
}

public void setLogin(boolean login)
{
    this.login = login;
}
}//Operation

/**
 * new Handler() binds to the Looper of the thread that constructs this client, so that thread
 * needs a Looper and receives every posted completion callback.
 */
private final Handler               messageHandler = new Handler();

private NotificationCenter          notificationCenter;
private boolean                     traceOperations;
private boolean                     traceReceivedResponse;
private boolean                     traceReceivedResponseAsBase64;
private boolean                     traceProcessedResponse;
private java.util.Hashtable<String, Operation> activeOperations;
private ThreadPoolExecutor          threadPool;
private ArrayBlockingQueue<Runnable> threadQueue;
protected Logger                    logger;
/**
 * Set once in the constructor; network calls, the cache and cookies all go through it, and its
 * getUrl() value keys every operation not given an explicit token.
 */
protected WebClient                 invoker;
}//HttpClient
