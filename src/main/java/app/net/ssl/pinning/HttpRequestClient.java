package app.net.ssl.pinning;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import app.log2.Logger;
import net.jalvovia.cache.CacheEntry;
import net.jalvovia.cache.HttpCache;
import net.jalvovia.cache.WebClient;
import app.net.ssl.errors.CodedIOException;
import app.net.ssl.errors.RequestAbortedException;
import app.response.BaseResponse;
import app.response.XmlResponse;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.SAXException;

/**
 * A single instance is shared by concurrent callers: the request maps are Hashtables, openRequests
 * is a Vector guarded by its own monitor, and the connection manager is thread-safe.
 */
public class HttpRequestClient implements WebClient {
    private DefaultHttpClient httpClient;
    private BasicCookieStore cookieStore;
    private HttpCache responseCache;
    private Context context;
    /**
     * When true, non-200 bodies are parsed before CodedIOException is thrown; when false, they are
     * rejected before any body is read.
     */
    private boolean processErrorResponses = false;
    private boolean debug;
    private Logger logger;
    /**
     * Default Connection header value, applied only when the caller's header map has no Connection
     * entry of its own.
     */
    private String connectionHeader;
    /**
     * Stored into every new CacheEntry; set through setCookies.
     */
    private String sessionKey;
    /**
     * Source of the values returned by getUrl, read and advanced only inside that synchronized
     * method.
     */
    private long requestCounter;
    /**
     * Caller id to in-flight request, filled by buildRequest and emptied when the request
     * finishes, so abort can find it by id.
     */
    private Hashtable<String, HttpRequestBase> activeRequests;
    /**
     * Ids that abort was called for; the finishing request checks this map to decide whether to
     * throw RequestAbortedException.
     */
    private Hashtable<String, HttpRequestBase> cancelledRequests;
    /**
     * Every built request not yet cancelled or finished, including those with no id, so reset can
     * abort them all.
     */
    private Vector<HttpRequestBase> openRequests;
    /**
     * URLs whose cached copy replaces a failed network response; this list is kept apart from
     * HttpCache's own cacheable set.
     */
    private Vector<String> cacheableUrls;

    /**
     * The trustAll flag is not read here. Any error while setting up the client is only logged, in
     * debug mode, so httpClient and cookieStore keep whatever was assigned before the throw. The
     * tracking collections are created after the try, whatever the outcome.
     */
    public HttpRequestClient(Context context,
                             Logger logger,
                             boolean trustAll,
                             boolean useCertificateFile,
                             Map<String, String[]> certificateData,
                             boolean debug,
                             boolean processErrorResponses) {
        this.context = context;
        this.logger = logger;
        this.debug = debug;
        this.processErrorResponses = processErrorResponses;
        // Created outside the try, so the cache exists even if client setup fails.
        this.responseCache = new HttpCache(context, logger);

        try {
            HttpParams params = new BasicHttpParams();
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", new PlainSocketFactory(), 80));

            if (useCertificateFile) {
                // With a certificate file, HTTPS connections go through PinnedSocketFactory and
                // are checked against certificateData; otherwise the platform default SSL socket
                // factory is used.
                schemeRegistry.register(new Scheme("https", new PinnedSocketFactory(certificateData, logger, debug), 443));
            } else {
                schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            }

            // The thread-safe manager lets several requests share this one client at the same
            // time.
            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            this.httpClient = new DefaultHttpClient(cm, params);
            this.httpClient.getParams().setParameter(ClientPNames.MAX_REDIRECTS, 5);
            // Must run after httpClient is assigned, because setConnectionLimits does nothing
            // while the client is null; it sets both the connect and the read timeouts to 120,000
            // ms.
            setConnectionLimits(120, 120);
            this.cookieStore = new BasicCookieStore();
            // Installing this store is what lets getCookieByName and close see the cookies that
            // servers set.
            this.httpClient.setCookieStore(this.cookieStore);
        } catch (Throwable t) {
            if (debug) {
                this.logger.logError("HttpClientBasic", t);
            }
        }

        this.requestCounter = 0L;
        this.activeRequests = new Hashtable<String, HttpRequestBase>();
        this.cancelledRequests = new Hashtable<String, HttpRequestBase>();
        this.openRequests = new Vector<HttpRequestBase>();
        this.cacheableUrls = new Vector<String>();
    }

    /**
     * Same as dispatchRequestWithFlag with isLogin false.
     */
    private void sendRequest(String method,
                             String uri,
                             boolean resetCookies,
                             String contentType,
                             byte[] content,
                             BaseResponse response,
                             HashMap<String, String> headers,
                             String id) throws Exception {
        sendRequestCore(method, uri, resetCookies, contentType, content, response, headers, id, false);
    }

    /**
     * Runs one request from start to finish on the calling thread. Errors are collected in failure
     * rather than thrown at once, so that cache cleanup, id bookkeeping and cancelRequest run on
     * every non-asset path before the error is rethrown.
     */
    private void sendRequestCore(String method,
                                 String uri,
                                 boolean resetCookies,
                                 String contentType,
                                 byte[] content,
                                 BaseResponse response,
                                 HashMap<String, String> headers,
                                 String id,
                                 boolean isLogin) throws Exception {
        // A null URI returns at once: no request is made and no status is set on response.
        if (uri == null) {
            return;
        }

        if (uri.startsWith("assets://")) {
            String path = uri.substring("assets://".length());

            int qs = path.indexOf('?');
            if (qs >= 0) {
                path = path.substring(0, qs);
            }

            // Each asset response is delayed by one second; an interrupt surfaces as
            // InterruptedException.
            Thread.sleep(1000);

            processResponse(openAsset(path), guessMimeType(path), "UTF-8", response);

            if (response != null) {
                // The status is set only after processing succeeds, so a failed asset parse leaves
                // the status untouched.
                response.setStatusCode(200);
            }
            return;
        }

        HttpRequestBase httpRequest = null;
        // set once the response cache has been read or written; a failure after that drops the cached entry
        boolean cacheUsed = false;
        // Holds the error that is rethrown after cleanup; the cache fallback may replace it or
        // clear it.
        Throwable failure = null;

        // The outer catch also captures RuntimeExceptions and Errors, so the cleanup below runs
        // for them too.
        try {
            try {
                // buildRequest registers the request in openRequests and activeRequests before
                // execute blocks, so an abort from another thread can reach it while it is in
                // flight.
                httpRequest = buildRequest(uri, method, resetCookies, contentType, content, headers, id, isLogin);
                HttpResponse httpResponse = this.httpClient.execute(httpRequest);

                if (this.debug) {
                    this.logger.log("HttpClientBasic", "Waiting for response code... ");
                }

                int responseCode = httpResponse.getStatusLine().getStatusCode();
                if (this.debug) {
                    this.logger.log("HttpClientBasic", "Response code = " + responseCode);
                }

                if (response != null) {
                    // The status is recorded before the body is processed, so it is visible to the
                    // response even if processing later fails.
                    response.setStatusCode(responseCode);
                }

                InputStream content_input;
                String response_type;
                String response_charset;
                boolean shouldProcess;

                if (responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                    // In strict mode any status other than 200, including other 2xx codes such as
                    // 204, throws here before the body is read; being an IOException, it can still
                    // reach the cached-copy fallback below.
                    if (!this.processErrorResponses && responseCode != HttpURLConnection.HTTP_OK) {
                        throw new CodedIOException(responseCode, "Response code error");
                    }

                    // Gzip-encoded bodies are wrapped here so that the stream handed on is already
                    // decompressed.
                    HttpEntity entity = getDecodedEntity(httpResponse);
                    Header typeHeader = entity != null ? entity.getContentType() : null;
                    response_type = typeHeader != null ? typeHeader.getValue() : null;
                    response_charset = parseCharset(response_type);
                    content_input = entity != null ? entity.getContent() : null;

                    // A reply is stored only for a GET that returned 200 for a URL the cache
                    // accepts, and only when an ETag, a content type and a body are all present.
                    if (responseCode == HttpURLConnection.HTTP_OK
                            && this.responseCache.isCacheable(uri)
                            && HttpGet.METHOD_NAME.equals(method)) {

                        Header[] etagHeaders = httpResponse.getHeaders("ETag");
                        if (etagHeaders != null && etagHeaders.length > 0) {
                            String etag = etagHeaders[0].getValue();
                            if (etag != null && response_type != null && content_input != null) {
                                // The entry takes the network stream, and the body is then read
                                // back through entry.getBodyStream(), so processing sees the same
                                // bytes that were cached.
                                CacheEntry entry = new CacheEntry(etag, this.sessionKey, response_type, content_input);
                                // Set before putEntry, so a failure inside putEntry also makes the
                                // cleanup drop the entry.
                                cacheUsed = true;
                                this.responseCache.putEntry(uri, entry);
                                content_input = entry.getBodyStream();
                            }
                        }
                    }
                    shouldProcess = true;
                } else {
                    if (this.debug) {
                        this.logger.log("HttpClientBasic", "Content not modified, trying to use cached content... ");
                    }

                    // On this path and in the header loop, response is used without a null check,
                    // so a 304 requires a non-null response.
                    response.setContentNotModified(true);

                    // Only responses that ask for it are rebuilt from the cache; a missing entry
                    // raises IOException, which then goes to the fallback catch.
                    if (response.isProcessRequiredIfNotModified()) {
                        cacheUsed = true;
                        CacheEntry entry = this.responseCache.getEntry(uri);
                        if (entry == null) {
                            throw new IOException("Missing cache contents");
                        }
                        response_type = entry.getContentType();
                        response_charset = parseCharset(response_type);
                        content_input = entry.getBodyStream();
                        shouldProcess = true;
                    } else {
                        content_input = null;
                        response_type = null;
                        response_charset = null;
                        shouldProcess = false;
                    }
                }

                if (this.debug) {
                    this.logger.log("HttpClientBasic", "Response headers = ");
                }

                // Every response header, including those of a 304, is copied into response before
                // the body is processed.
                Header[] responseHeaders = httpResponse.getAllHeaders();
                if (responseHeaders != null) {
                    int hlen = responseHeaders.length;
                    for (int i = 0; i < hlen; i++) {
                        Header h = responseHeaders[i];
                        if (h != null) {
                            String name = h.getName();
                            String value = h.getValue();
                            response.addResponseHeader(name, value);
                            if (this.debug) {
                                this.logger.log("HttpClientBasic", "Received header: " + name + " = " + value);
                            }
                        }
                    }
                }

                if (shouldProcess) {
                    processResponse(content_input, response_type, response_charset, response);
                } else if (content_input != null) {
                    try {
                        content_input.close();
                    } catch (Throwable t) {
                    }
                }

                // In lenient mode the error body has already been processed when this throws. For
                // example, a 500 reply with an XML body is parsed first, and CodedIOException(500)
                // is thrown afterwards.
                if (this.processErrorResponses
                        && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED
                        && responseCode != HttpURLConnection.HTTP_OK) {
                    throw new CodedIOException(responseCode, "Response code error");
                }
            } catch (SAXException ex) {
                if (this.debug) {
                    this.logger.logError("HttpClientBasic", ex);
                }
                failure = ex;
            } catch (IOException ex1) {
                if (this.debug) {
                    this.logger.logError("HttpClientBasic", ex1);
                }
                failure = ex1;

                // fall back to the cached copy of the URL when the network request failed
                if (isCacheableUrl(uri)) {
                    try {
                        CacheEntry entry = this.responseCache.getEntry(uri);
                        if (entry != null) {
                            String cached_type = entry.getContentType();
                            String cached_charset = parseCharset(cached_type);
                            processResponse(entry.getBodyStream(), cached_type, cached_charset, response);
                            response.setStatusCode(HttpURLConnection.HTTP_OK);
                            failure = null;
                        }
                    } catch (IOException fallbackEx) {
                        failure = fallbackEx;
                    } catch (SAXException fallbackEx) {
                        failure = fallbackEx;
                    }
                }
            }
        } catch (Throwable t) {
            failure = t;
        }

        // Any remaining failure after the cache was read or written removes that URL's entry, so a
        // bad or partly stored body is not reused; errors during removal are ignored.
        if (failure != null && cacheUsed) {
            try {
                this.responseCache.putEntry(uri, null);
            } catch (Throwable t) {
            }
        }

        // The cancelled flag is read before both maps drop the id, so the id can be reused by a
        // later request.
        boolean aborted = false;
        if (id != null) {
            aborted = this.cancelledRequests.containsKey(id);
            this.activeRequests.remove(id);
            this.cancelledRequests.remove(id);
        }

        // Runs on success as well: it removes the request from openRequests and aborts it, which
        // releases the connection.
        cancelRequest(httpRequest);

        // An abort takes precedence, and any other recorded failure is discarded.
        if (aborted) {
            throw new RequestAbortedException();
        }
        // Errors are rethrown unchanged; every other captured Throwable is rethrown as an
        // Exception.
        if (failure instanceof Error) {
            throw (Error) failure;
        }
        if (failure != null) {
            throw (Exception) failure;
        }
    }

    /**
     * Copies the stream to filepath in 1024-byte chunks until read returns -1, overwriting any
     * existing file. It returns null for a null stream. The output file is closed in finally,
     * ignoring close errors, while closing the input is left to the caller.
     */
    private File writeStreamToFile(InputStream input, String filepath) throws IOException {
        int bytes;

        if (input != null) {
            File file = new File(filepath);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] buf = new byte[1024];

                while ((bytes = input.read(buf)) >= 0) {
                    fos.write(buf, 0, bytes);
                }
            } finally {
                try {
                    fos.close();
                } catch (Exception ex) {
                }
            }

            return file;
        }

        return null;
    }

    /**
     * Takes everything after the first '=' that follows the first ';' and trims it. For example,
     * "text/xml; charset=UTF-8" gives "UTF-8", while "text/xml" with no ';' gives null. The
     * parameter is not checked to be named charset, and quotes are kept.
     */
    private String parseCharset(String header) {
        String result = null;

        if (header != null) {
            int offset = header.indexOf(";");

            if (offset >= 0) {
                int index = header.indexOf("=", offset);

                if (index >= 0) {
                    result = header.substring(index + 1).trim();
                }
            }
        } else if (this.debug) {
            this.logger.log("HttpClientBasic", "missing content type");
        }

        if (result == null) {
            if (this.debug) {
                this.logger.log("HttpClientBasic", "missing charset");
            }
        } else if (this.debug) {
            this.logger.log("HttpClientBasic", "charset = " + result);
        }

        return result;
    }

    /**
     * Suffix matching is case-sensitive, so "logo.PNG" falls through to
     * "application/octet-stream".
     */
    private static String guessMimeType(String path) {
        String result = "application/octet-stream";

        if (path != null) {
            if (path.endsWith(".xml")) {
                result = "application/xml";
            } else if (path.endsWith(".json")) {
                result = "application/json";
            } else if (path.endsWith(".txt")) {
                result = "text/plain";
            } else if (path.endsWith(".png")) {
                result = "image/png";
            } else if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
                result = "image/jpeg";
            }
        }

        return result;
    }

    /**
     * A null entity is returned unchanged, since isGzipEncoded reports false for it.
     */
    private static HttpEntity getDecodedEntity(HttpResponse response) {
        HttpEntity result = response.getEntity();

        if (isGzipEncoded(result)) {
            result = new GzipEntity(result);
        }

        return result;
    }

    /**
     * Adds to HttpCache's own list, which affects what is stored; it does not enable the
     * failed-request fallback, which reads cacheableUrls.
     */
    @Override
    public void addCacheableURL(String uri) {
        this.responseCache.addDynamicUrl(uri);
    }

    /**
     * Requires an exact string match, so a URL with different query parameters does not match.
     */
    private boolean isCacheableUrl(String uri) {
        boolean result = false;

        if (uri != null) {
            result = this.cacheableUrls.contains(uri);
        }

        return result;
    }

    /**
     * Checks every element of Content-Encoding without regard to case and stops at the first
     * match; for example, "deflate, GZIP" gives true.
     */
    private static boolean isGzipEncoded(HttpEntity entity) {
        boolean result = false;

        if (entity != null) {
            Header header = entity.getContentEncoding();

            if (header != null) {
                HeaderElement[] headerElement = header.getElements();
                int count = headerElement.length;

                for (int i = 0; i < count && !result; i++) {
                    String name = headerElement[i].getName();
                    if (name.equalsIgnoreCase("gzip")) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    private InputStream openAsset(String path) throws IOException {
        // ACCESS_BUFFER opens the asset for reading into memory as a whole.
        return this.context.getAssets().open(path, AssetManager.ACCESS_BUFFER);
    }

    /**
     * Builds the request as buildRequest does with isLogin false.
     */
    private HttpRequestBase createRequest(String uri,
                                          String method,
                                          boolean resetCookies,
                                          String contentType,
                                          byte[] content,
                                          HashMap<String, String> headers,
                                          String id) throws IOException {
        return buildRequest(uri, method, resetCookies, contentType, content, headers, id, false);
    }

    /**
     * Returns null for a method other than GET, HEAD, DELETE, POST or PUT, and such a request is
     * neither tracked nor registered. The isLogin flag is not read here.
     */
    private HttpRequestBase buildRequest(String uri,
                                         String method,
                                         boolean resetCookies,
                                         String contentType,
                                         byte[] content,
                                         HashMap<String, String> headers,
                                         String id,
                                         boolean isLogin) throws IOException {
        HttpRequestBase result = null;

        boolean customConnection = false;
        boolean isGet;

        HttpGet request_get;
        HttpHead request_head;
        HttpDelete request_delete;
        HttpPost request_post;
        HttpPut request_put;

        // Cookies are cleared before the method is checked, so this happens even for an
        // unsupported method.
        if (resetCookies) {
            this.cookieStore.clear();
        }

        if (this.debug) {
            this.logger.log("HttpClientBasic", "URL: " + uri);
        }

        if (HttpGet.METHOD_NAME.equals(method)) {
            request_get = new HttpGet(uri);
            if (this.debug) {
                this.logger.log("HttpClientBasic", "Set: method = GET");
            }
            result = request_get;
            isGet = true;
        } else if (HttpHead.METHOD_NAME.equals(method)) {
            request_head = new HttpHead(uri);
            if (this.debug) {
                this.logger.log("HttpClientBasic", "Set: method = HEAD");
            }
            result = request_head;
            isGet = false;
        } else if (HttpDelete.METHOD_NAME.equals(method)) {
            request_delete = new HttpDelete(uri);
            if (this.debug) {
                this.logger.log("HttpClientBasic", "Set: method = DELETE");
            }
            result = request_delete;
            isGet = false;
        } else if (HttpPost.METHOD_NAME.equals(method)) {
            request_post = new HttpPost(uri);
            if (this.debug) {
                this.logger.log("HttpClientBasic", "Set: method = POST");
            }
            result = request_post;
            isGet = false;
        } else if (HttpPut.METHOD_NAME.equals(method)) {
            request_put = new HttpPut(uri);
            if (this.debug) {
                this.logger.log("HttpClientBasic", "Set: method = PUT");
            }
            result = request_put;
            isGet = false;
        } else {
            if (this.debug) {
                this.logger.log("HttpClientBasic", "(unsupported method = " + method + ")");
            }
            result = null;
            isGet = false;
        }

        if (result != null) {
            // Tracking happens before headers and body are attached, so reset or abort can cancel
            // the request as soon as it exists. A repeated id replaces the earlier mapping in
            // activeRequests.
            trackRequest(result);
            if (id != null) {
                this.activeRequests.put(id, result);
            }

            // Entries with a null name or value are skipped, and setHeader replaces any earlier
            // header with the same name.
            if (headers != null) {
                for (String name : headers.keySet()) {
                    String value = headers.get(name);
                    if (name != null && value != null) {
                        if (this.debug) {
                            this.logger.log("HttpClientBasic", "Add header: " + name + " = " + value);
                        }
                        result.setHeader(name, value);
                        if ("connection".equals(name.toLowerCase())) {
                            customConnection = true;
                        }
                    }
                }
                // The default Connection header is added only when a header map was passed; with a
                // null map, no Connection header is set.
                if (!customConnection && this.connectionHeader != null) {
                    if (this.debug) {
                        this.logger.log("HttpClientBasic", "Add header: Connection = " + this.connectionHeader);
                    }
                    result.setHeader("Connection", this.connectionHeader);
                }
            }

            // Only GET revalidates. A stored ETag is sent as If-None-Match so that the server can
            // reply 304, which sendRequestCore and openCacheFile then serve from the cache.
            if (isGet) {
                String tag = this.responseCache.getEtag(uri);
                if (tag != null) {
                    if (this.debug) {
                        this.logger.log("HttpClientBasic", "Add header: If-None-Match = " + tag);
                    }
                    result.setHeader("If-None-Match", tag);
                }
            }

            // Only POST and PUT carry a body. A null content array sends none, and contentType may
            // be null.
            if (result instanceof HttpEntityEnclosingRequestBase) {
                HttpEntityEnclosingRequestBase entityRequest = (HttpEntityEnclosingRequestBase) result;

                if (content != null) {
                    ByteArrayEntity ent_entity = new ByteArrayEntity(content);
                    ent_entity.setContentType(contentType);
                    entityRequest.setEntity(ent_entity);

                    if (this.debug) {
                        this.logger.log("HttpClientBasic", "Set header: Content-Type = " + contentType);
                        this.logger.log("HttpClientBasic", "(content length: " + ent_entity.getContentLength() + ")");
                    }
                }
            }
        }

        return result;
    }

    /**
     * Closing the stream after a successful parse is left to processContent. On any failure the
     * stream is closed here, XmlResponse.extractCharset is called for XML responses, and the same
     * throwable is rethrown.
     */
    private void processResponse(InputStream input,
                                 String contentType,
                                 String contentCharset,
                                 BaseResponse resp) throws Exception {
        try {
            resp.processContent(input, contentType, contentCharset);
        } catch (Throwable t) {
            if (input != null) {
                try {
                    input.close();
                } catch (Throwable ex) {
                }
            }
            if (resp instanceof XmlResponse) {
                XmlResponse.extractCharset(contentType, contentCharset);
            }
            throw t;
        }
    }

    @Override
    public void get(String uri,
                      boolean clearAllCookies,
                      BaseResponse resp,
                      HashMap<String, String> headers,
                      String id) throws Exception {
        dispatchRequest(HttpGet.METHOD_NAME, uri, clearAllCookies, null, null, resp, headers, id);
    }

    /**
     * Marks the id as cancelled before aborting, so the thread running the request throws
     * RequestAbortedException instead of its own I/O error. Ids that are unknown or already
     * finished are ignored.
     */
    @Override
    public void abort(String id) {
        HttpRequestBase req = null;
        if (id != null) {
            req = this.activeRequests.get(id);
            if (req != null) {
                this.cancelledRequests.put(id, req);
                cancelRequest(req);
            }
        }
    }

    /**
     * Besides the session key used for new cache entries, this loads the static URLs into the
     * cache and rebuilds the fallback list from dynamicUrls; a null array leaves the list empty.
     */
    @Override
    public void setCookies(String sessionKey,
                               String[] staticUrls,
                               String[] dynamicUrls) {
        this.sessionKey = sessionKey;
        this.responseCache.load(staticUrls);

        int n = (dynamicUrls != null) ? dynamicUrls.length : 0;
        this.cacheableUrls.clear();

        for (int i = 0; i < n; i++) {
            useCachedContentsOnFailedUrl(dynamicUrls[i]);
        }
    }

    /**
     * A timeout of zero or less becomes 120 seconds, and the value is applied in milliseconds to
     * both the connect and the read timeouts; for example, 30 becomes 30,000 ms. Nothing changes
     * while httpClient is null.
     */
    @Override
    public void setConnectionLimits(int timeoutSec, int maxConnections) {
        HttpParams params = null;
        int timeoutMs;

        if (timeoutSec <= 0) {
            timeoutSec = 120;
        }
        if (this.httpClient != null) {
            params = this.httpClient.getParams();
        }
        if (params != null) {
            timeoutMs = timeoutSec * 1000;
            HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
            HttpConnectionParams.setSoTimeout(params, timeoutMs);
        }
    }

    /**
     * The ids are copied first because finishing requests remove entries concurrently. Aborting by
     * id makes those callers see RequestAbortedException, and cancelling the copied openRequests
     * then also stops requests that have no id.
     */
    @Override
    public void reset() {
        int i;
        int n;
        String id;
        HttpRequestBase req;
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<HttpRequestBase> requests = new ArrayList<HttpRequestBase>();

        ids.addAll(this.activeRequests.keySet());

        for (i = 0, n = ids.size(); i < n; i++) {
            id = ids.get(i);
            abort(id);
        }

        synchronized (this.openRequests) {
            requests.addAll(this.openRequests);
            for (i = 0, n = requests.size(); i < n; i++) {
                req = requests.get(i);
                if (req != null) {
                    cancelRequest(req);
                }
            }
        }
    }

    /**
     * Returns the current counter as text and then advances it, wrapping to zero after
     * Long.MAX_VALUE, so the results run "0", "1", "2" and so on.
     */
    @Override
    public synchronized String getUrl() {
        String result = Long.toString(this.requestCounter);
        this.requestCounter = this.requestCounter == Long.MAX_VALUE ? 0L : this.requestCounter + 1L;

        return result;
    }

    /**
     * Unlike the other verbs, POST forwards isLogin through dispatchRequestWithFlag.
     */
    @Override
    public void post(String uri,
                     boolean resetCookies,
                     String contentType,
                     byte[] content,
                     BaseResponse resp,
                     HashMap<String, String> headers,
                     String id,
                     boolean isLogin) throws Exception {
        dispatchRequestWithFlag(HttpPost.METHOD_NAME, uri, resetCookies, contentType, content, resp, headers, id, isLogin);
    }

    @Override
    public void head(String uri,
                     boolean resetCookies,
                     BaseResponse resp,
                     HashMap<String, String> headers,
                     String id) throws Exception {
        dispatchRequest(HttpHead.METHOD_NAME, uri, resetCookies, null, null, resp, headers, id);
    }

    /**
     * Returns the value of the first cookie whose name matches without regard to case; it returns
     * null for an empty or null name, a missing store or no match.
     */
    @Override
    public String getCookieByName(String cookieName) {
        String result = null;
        if (this.cookieStore != null) {
            if (!TextUtils.isEmpty(cookieName)) {
                List<Cookie> cookies = this.cookieStore.getCookies();

                if (cookies != null) {
                    int n = cookies.size();

                    for (int i = 0; i < n && result == null; i++) {
                        Cookie cookie = cookies.get(i);
                        if (cookie.getName().equalsIgnoreCase(cookieName)) {
                            result = cookie.getValue();
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void delete(String uri,
                       boolean resetCookies,
                       BaseResponse resp,
                       HashMap<String, String> headers,
                       String id) throws Exception {
        dispatchRequest(HttpDelete.METHOD_NAME, uri, resetCookies, null, null, resp, headers, id);
    }

    /**
     * A null value turns off the default Connection header.
     */
    @Override
    public void setConnectionHeader(String header) {
        this.connectionHeader = header;
    }

    @Override
    public void put(String uri,
                     boolean resetCookies,
                     String contentType,
                     byte[] content,
                     BaseResponse resp,
                     HashMap<String, String> headers,
                     String id) throws Exception {
        dispatchRequest(HttpPut.METHOD_NAME, uri, resetCookies, contentType, content, resp, headers, id);
    }

    /**
     * Only cookies are cleared; the client, the cache and the tracking collections stay usable.
     */
    @Override
    public void close() {
        if (this.cookieStore != null) {
            this.cookieStore.clear();
        }
    }

    /**
     * Downloads a GET body to path with the same ETag storage and 304 handling as sendRequestCore,
     * but with no assets support, no fallback to a cached copy and no status checks. Any status
     * other than 200 or 304 returns null without an error.
     */
    @Override
    public File openCacheFile(String uri,
                              String id,
                              String path) throws IOException, RequestAbortedException {
        File result;
        InputStream content_input = null;
        boolean aborted = false;
        // set once the response cache has been read or written; a failure after that drops the cached entry
        boolean cacheUsed = false;
        HttpRequestBase httpRequest = null;

        if (this.debug) {
            this.logger.log("HttpClientBasic", "Loading resource for: " + uri);
        }

        if (uri == null) {
            return null;
        }

        try {
            // No caller headers are passed, so no Connection header is added, while If-None-Match
            // is still set from the cache.
            httpRequest = createRequest(uri, HttpGet.METHOD_NAME, false, null, null, null, id);
            HttpResponse httpResponse = this.httpClient.execute(httpRequest);

            if (this.debug) {
                this.logger.log("HttpClientBasic", "Waiting for response code... ");
            }

            int responseCode = httpResponse.getStatusLine().getStatusCode();

            if (this.debug) {
                this.logger.log("HttpClientBasic", "Response code = " + responseCode);
            }

            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                if (this.debug) {
                    this.logger.log("HttpClientBasic", "Content not modified, trying to use cached content... ");
                }

                // Set before the lookup, so a missing entry also leads to the entry being dropped
                // in the catch below.
                cacheUsed = true;
                CacheEntry entry = this.responseCache.getEntry(uri);
                if (entry != null) {
                    content_input = entry.getBodyStream();
                } else {
                    throw new IOException("Missing cache contents");
                }
            } else if (responseCode == HttpURLConnection.HTTP_OK) {
                HttpEntity entity = getDecodedEntity(httpResponse);
                Header typeHeader = entity != null ? entity.getContentType() : null;
                String response_type = typeHeader != null ? typeHeader.getValue() : null;
                content_input = entity != null ? entity.getContent() : null;

                if (this.responseCache.isCacheable(uri)) {
                    if (this.debug) {
                        Header[] headers = httpResponse.getAllHeaders();
                        int n = (headers != null) ? headers.length : 0;

                        for (int i = 0; i < n; i++) {
                            Header h = headers[i];
                            if (h != null) {
                                String name = h.getName();
                                String value = h.getValue();
                                this.logger.log("HttpClientBasic", "response header = " + name + ": " + value);
                            }
                        }
                    }

                    Header[] etagHeaders = httpResponse.getHeaders("ETag");
                    if (etagHeaders != null && etagHeaders.length > 0) {
                        String etag = etagHeaders[0].getValue();
                        // As in sendRequestCore, the entry takes the network stream and the file
                        // is written from entry.getBodyStream().
                        if (etag != null && response_type != null && content_input != null) {
                            CacheEntry entry = new CacheEntry(etag, this.sessionKey, response_type, content_input);
                            cacheUsed = true;
                            this.responseCache.putEntry(uri, entry);
                            content_input = entry.getBodyStream();
                        }
                    }
                }
            }

            // A null body, such as an empty 200 reply, returns null and creates no file.
            result = content_input != null ? writeStreamToFile(content_input, path) : null;
        } catch (Throwable t) {
            if (cacheUsed) {
                try {
                    this.responseCache.putEntry(uri, null);
                } catch (Throwable ex) {
                }
            }

            if (id != null) {
                aborted = this.cancelledRequests.containsKey(id);
                this.activeRequests.remove(id);
                this.cancelledRequests.remove(id);
            }

            cancelRequest(httpRequest);

            if (aborted) {
                throw new RequestAbortedException();
            }
            throw t;
        }

        // The cancelled flag is checked even after success, so an abort that arrived during the
        // download still throws and the written file is not returned.
        if (id != null) {
            aborted = this.cancelledRequests.containsKey(id);
            this.activeRequests.remove(id);
            this.cancelledRequests.remove(id);
        }

        cancelRequest(httpRequest);
        if (aborted) {
            throw new RequestAbortedException();
        }

        return result;
    }

    /**
     * Duplicates are ignored. A null URI can be stored, but isCacheableUrl never matches null.
     */
    @Override
    public void useCachedContentsOnFailedUrl(String uri) {
        if (!this.cacheableUrls.contains(uri)) {
            this.cacheableUrls.add(uri);
        }
    }

    /**
     * The Vector's monitor is held so that contains and add happen together, which keeps
     * duplicates out while reset copies the list.
     */
    protected void trackRequest(HttpRequestBase req) {
        if (req != null) {
            synchronized (this.openRequests) {
                if (!this.openRequests.contains(req)) {
                    this.openRequests.addElement(req);
                }
            }
        }
    }

    /**
     * Removal and abort both run under the caller's thread; errors from abort are ignored because
     * the request may already be done.
     */
    protected void cancelRequest(HttpRequestBase req) {
        if (req != null) {
            synchronized (this.openRequests) {
                if (this.openRequests.contains(req)) {
                    this.openRequests.removeElement(req);
                }
            }
            try {
                req.abort();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Protected hook for the methods that carry no flag; a subclass can override it to change how
     * requests are sent.
     */
    protected void dispatchRequest(String method,
                                   String uri,
                                   boolean resetCookies,
                                   String contentType,
                                   byte[] content,
                                   BaseResponse resp,
                                   HashMap<String, String> headers,
                                   String id) throws Exception {
        sendRequest(method, uri, resetCookies, contentType, content, resp, headers, id);
    }

    /**
     * Hook for POST, carrying isLogin through to sendRequestCore.
     */
    protected void dispatchRequestWithFlag(String method,
                                           String uri,
                                           boolean resetCookies,
                                           String contentType,
                                           byte[] content,
                                           BaseResponse resp,
                                           HashMap<String, String> headers,
                                           String id,
                                           boolean isLogin) throws Exception {
        sendRequestCore(method, uri, resetCookies, contentType, content, resp, headers, id, isLogin);
    }

    /**
     * getContent wraps a fresh GZIPInputStream around the wrapped entity's stream on each call.
     * The length reports -1 because the decompressed size is unknown and differs from the length
     * on the wire.
     */
    static class GzipEntity extends HttpEntityWrapper {
        public GzipEntity(HttpEntity wrapped) {
            super(wrapped);
        }

        public InputStream getContent() throws IOException, IllegalStateException {
            InputStream wrappedin = this.wrappedEntity.getContent();
            return new GZIPInputStream(wrappedin);
        }

        public long getContentLength() {
            return -1;
        }
    }
}
