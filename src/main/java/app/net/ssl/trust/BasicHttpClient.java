package app.net.ssl.trust;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.log2.Logger;
import net.jalvovia.cache.CacheEntry;
import net.jalvovia.cache.HttpCache;
import net.jalvovia.cache.WebClient;
import app.net.ssl.errors.CodedIOException;
import app.net.ssl.errors.SslException;
import app.response.BaseResponse;
import app.response.XmlResponse;

import org.xml.sax.SAXException;

public class BasicHttpClient implements WebClient
{
	/**
	 * Builds the SSLSocketFactory for one host. If it throws one of the three checked exceptions,
	 * openConfiguredConnection logs it and the connection keeps its default factory.
	 */
	public interface SocketFactoryProvider 
	{
		SSLSocketFactory createSocketFactory(String host) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException;
	}

	/**
	 * getUrl hands this out as a decimal string, under a lock on this instance.
	 */
	private long requestCounter;	
	private Logger logger;
	/**
	 * Default Connection header value. It is applied only when the caller passes a non-null
	 * headers map with no Connection key of its own.
	 */
	private String connectionHeader; 
	/**
	 * Milliseconds. setConnectionLimits converts from seconds.
	 */
	private int readTimeoutMs;
	private int connectTimeoutMs;
	/**
	 * When true, the bodies of non-200, non-304 responses are read and delivered before
	 * CodedIOException is raised for the status.
	 */
	private boolean allowErrorContent = false;
	private boolean debugEnabled; 
	private HostnameVerifier hostnameVerifier;
	/**
	 * Every configured connection until releaseConnection drops it. Access is guarded by
	 * synchronizing on this vector.
	 */
	private Vector<HttpURLConnection> openConnections;
	/**
	 * Exact URL strings for which an IOException during a request falls back to the cached entry.
	 * setCookies replaces the whole list.
	 */
	private Vector<String> cacheableUrls;
	/**
	 * Maps a request id to its live connection while the request runs, so abort can find it. The
	 * request's finally block removes the id.
	 */
	private Hashtable<String, HttpURLConnection> connectionsById;
	/**
	 * Ids that abort has marked. The request's finally block checks this map and turns the outcome
	 * into SslException.
	 */
	private Hashtable<String, HttpURLConnection> abortedConnections;
	private SocketFactoryProvider sslProvider;
	/**
	 * Stored in every CacheEntry created here. It stays null until setCookies is called.
	 */
	private String clientName;
	private Context context;
	private HttpCache responseCache;
		
	public BasicHttpClient(Context ctx, Logger logger, boolean trustAll, boolean useConfigSF, Map<String, String[]> trustConfig, boolean debugEnabled, boolean allowErrorContent)
	{
		this.context = ctx;
		this.logger = logger;
		this.debugEnabled = debugEnabled;
		this.allowErrorContent = allowErrorContent;
		
		this.responseCache = new HttpCache(ctx, logger);

		// Any Throwable in this block, including one from the trust providers, is only logged, so
		// sslProvider can stay null. The collections below are created after the try so they exist
		// either way.
		try 
		{
			//defines max redirects to be followed.
			System.setProperty("http.maxRedirects", Integer.toString(5));
			//defines connection timeout and read timeout by default
			this.setConnectionLimits(120, 120);
					
			// trustAll takes precedence over useConfigSF. Only the trustAll path installs a
			// hostname verifier. With neither flag, both fields stay null and connections use the
			// platform defaults.
			if (trustAll) 
			{
				this.sslProvider = new TrustAllProvider();
				this.hostnameVerifier = TrustAllProvider.getAllowAllHostnameVerifier();
			}
			else if (useConfigSF)
			{
				this.sslProvider = new ConfigSocketFactoryProvider(trustConfig, logger, debugEnabled);
			}

			// A handler that is already installed is kept. The cookie helpers below only act when
			// the default handler is a CookieManager.
			if (CookieHandler.getDefault() == null)
			{
				CookieHandler.setDefault(new CookieManager());
			}
		}
		catch (Throwable tr)
		{
			this.logger.logError("HttpClientBasic", tr);
		} 
		
		this.requestCounter = 0l;
		this.connectionsById = new Hashtable<String, HttpURLConnection>();
		this.abortedConnections = new Hashtable<String, HttpURLConnection>();
		this.openConnections = new Vector<HttpURLConnection>();
		this.cacheableUrls = new Vector<String>();
	}
	
	/**
	 * On success the response owns the stream. On any failure the stream is closed here and the
	 * original Throwable is rethrown unchanged.
	 */
	private void deliverContent(InputStream responseText, String contentTypeStr, String encoding, BaseResponse response) throws Exception
	{
		try
		{
			response.processContent(responseText, contentTypeStr, encoding);
		}
		catch (Throwable tr)
		{
			if (responseText != null)
			{
				try
				{
					responseText.close();
				}
				catch (Throwable closeError)
				{
					//ignore
				}
			}
			if (response instanceof XmlResponse)
			{
				XmlResponse.extractCharset(contentTypeStr, encoding);
			}
			throw tr;
		}
	}

	@Override
	public void head(String urlStr, boolean clearCookies, BaseResponse response, HashMap<String, String> headers, String requestId) throws Exception
	{
		runRequest("HEAD", urlStr, clearCookies, null, null, response, headers, requestId);
	}

	@Override
    public void get(String urlStr, boolean clearCookies, BaseResponse response, HashMap<String, String> headers, String requestId) throws Exception
    {
        runRequest("GET", urlStr, clearCookies, null, null, response, headers, requestId);
    }
	   	
	/**
	 * Case-sensitive suffix match. For example, "data/feed.json" gives application/json, while
	 * "logo.PNG" or "page.html" fall through to application/octet-stream.
	 */
	private static String guessMimeType(String source) 
	{
        String mimeType = "application/octet-stream"; 

        if (source != null)
        {
        	if (source.endsWith(".xml"))
        	{
        		mimeType = "application/xml";
        	}
        	else if (source.endsWith(".json"))
        	{
        		mimeType = "application/json";
        	}
        	else if (source.endsWith(".txt"))
        	{
        		mimeType = "text/plain";
        	}
        	else if (source.endsWith(".png"))
        	{
        		mimeType = "image/png";
        	}
        	else if (source.endsWith(".jpg") || source.endsWith(".jpeg"))
        	{
        		mimeType = "image/jpeg";
        	}        	
        }
        
        return mimeType;
    }
	
	/**
	 * A null connection or a missing Content-Encoding gives false. The comparison ignores case, so
	 * "GZIP" also counts.
	 */
	private static boolean isGzipEncoded(HttpURLConnection connection) 
	{
		if (connection != null)
		{
			String enc = connection.getContentEncoding();
			return "gzip".equalsIgnoreCase(enc);
		}
		
		return false;
	}	
	
	/**
	 * Statuses of 400 and above read the error stream, which may be null. For example, 404 uses
	 * getErrorStream, while 200 and 304 use getInputStream. A gzip body is unwrapped
	 * transparently.
	 */
	private static InputStream openResponseStream(HttpURLConnection connection) throws IOException
	{
		InputStream responseText = null;
		if (connection != null)
		{
			responseText = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (responseText != null && isGzipEncoded(connection)) 
			{
				responseText = new GZIPInputStream(responseText);
			}
		}
		return responseText;
	}	

	private boolean isCacheableUrl(String urlKey)
	{
		return urlKey != null ? cacheableUrls.contains(urlKey):false;
	}
	
	/**
	 * The path is relative to the assets root, with the scheme and query already removed by the
	 * caller.
	 */
	private InputStream openAsset(String url) throws IOException
	{
        return context.getAssets().open(url, AssetManager.ACCESS_BUFFER);   
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes only the output
	 * file. A null input creates no file and returns null.
	 */
	private File saveStreamToFile(InputStream input, String destPath) throws IOException
	{
		File destFile = null;
		if (input != null)
		{
			destFile = new File(destPath);
			FileOutputStream output = new FileOutputStream(destFile);
			
			try
			{
				byte[] buff = new byte[1024];
				int n;
				while((n = input.read(buff)) >= 0)
				{
					output.write(buff, 0, n);
				}
			}
			finally
			{
				try
				{
					output.close();
				}
				catch (Exception exs)
				{
					//ignore
				}
			}
		}
		
		return destFile;
	}
	
	/**
	 * Used by openCacheFile for plain GETs. The login cookie cleanup never applies on this path.
	 */
	private HttpURLConnection openConnection(String targetUrlStr, String methodName, boolean resetCookies, String contentType, byte[] postData, HashMap<String, String> headers, String reqId) throws IOException
	{
		return openConfiguredConnection(targetUrlStr, methodName, resetCookies, contentType, postData, headers, reqId, false);
	}

	/**
	 * Cookie removal happens before the URL is opened, so the removed cookies are not sent with
	 * this request. On IOException the connection is released and the exception propagates. A
	 * malformed URL lands there too, with conn still null.
	 */
	private HttpURLConnection openConfiguredConnection(String targetUrlStr, String methodName, boolean resetCookies, String contentType, byte[] postData, HashMap<String, String> headers, String reqId, boolean isLogin) throws IOException
	{
		if (resetCookies)
		{
			removeCookiesFor(targetUrlStr); //remove cookies
		}

		if (isLogin) 
		{
			removeCookieByName("PD-S-SESSION-ID"); //remove session cookies
			removeCookieByName("PD-H-SESSION-ID"); //remove session cookies
		}

		HttpURLConnection conn = null;
		
		try
		{
			if (debugEnabled)
			{
				logger.log("HttpClientBasic", "URL: " + targetUrlStr);
			}
			
			URL targetUrl = new URL(targetUrlStr);
			conn = (HttpURLConnection)targetUrl.openConnection();
			if (conn != null)
			{				
				conn.setConnectTimeout(connectTimeoutMs);
				conn.setReadTimeout(readTimeoutMs);
								
				if (conn instanceof HttpsURLConnection) 
				{
					HttpsURLConnection ssl = (HttpsURLConnection)conn;

					if (sslProvider != null) 
					{
						if (debugEnabled) {
							logger.log("HttpClientBasic", "Using SSL Socket factory");
						}
						
						// Stays null if the provider throws, leaving the platform's default
						// factory in place.
						SSLSocketFactory factory = null;
						try 
						{
							String host = targetUrl.getHost();
							factory = sslProvider.createSocketFactory(host);
						} 
						catch (KeyManagementException kme) 
						{
							logger.logError("HttpClientBasic", kme);
						} 
						catch (NoSuchAlgorithmException nsae) 
						{	
							logger.logError("HttpClientBasic", nsae);
						} 
						catch (KeyStoreException kse) 
						{	
							logger.logError("HttpClientBasic", kse);
						} 
						
						if (factory != null) 
						{
							ssl.setSSLSocketFactory(factory);
						}
					}
					
					// Set only when the client was built with trustAll.
					if (hostnameVerifier != null) 
					{
						if (debugEnabled)
						{
							logger.log("HttpClientBasic", "Using Null Hostname verifier");
						}
						ssl.setHostnameVerifier(hostnameVerifier);
					}
				}
				
				// Only GET requests consult and fill the response cache.
				boolean useCache = false;
				if ("GET".equals(methodName))
				{
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.setDoOutput(false);
					useCache = true;
					if (debugEnabled)
					{
						logger.log("HttpClientBasic", "Set: method = GET");
					}
				}
				else if ("HEAD".equals(methodName))
				{
                    conn.setRequestMethod("HEAD");
					conn.setRequestProperty("Accept-Encoding", ""); 
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
					if (debugEnabled)
					{
						logger.log("HttpClientBasic", "Set: method = HEAD");
					}
                }
				else if ("DELETE".equals(methodName))
				{
					conn.setRequestMethod("DELETE");
					conn.setDoInput(true);
					conn.setDoOutput(false);
					if (debugEnabled)
					{
						logger.log("HttpClientBasic", "Set: method = DELETE");
					}
				}
				else if ("POST".equals(methodName))
				{
					conn.setRequestMethod("POST");
					conn.setDoInput(true);					
					// A POST or PUT with null postData opens no output stream and sends no body.
					conn.setDoOutput(postData != null);
					if (debugEnabled)
					{
						logger.log("HttpClientBasic", "Set: method = POST");
					}
				}
				else if ("PUT".equals(methodName))
				{
					conn.setRequestMethod("PUT");
					conn.setDoInput(true);					
					conn.setDoOutput(postData != null);
					if (debugEnabled)
					{
						logger.log("HttpClientBasic", "Set: method = PUT");
					}					
				}
				else 
				{
					if (debugEnabled)
					{
						logger.log("HttpClientBasic", "(unsupported method = " + methodName + ")");
					}
				}
				
				// Registered before the headers and body are written, so abort or reset can
				// disconnect a request that is still uploading.
				trackConnection(conn);
				
				if (reqId != null)
				{
					connectionsById.put(reqId, conn);
				}
								
				if (headers != null)
				{
					// The Connection key is detected ignoring case, so a caller's "CONNECTION:
					// close" suppresses the default header.
					boolean connectionHeadersFound = false;
					Iterator<String> keys = headers.keySet().iterator();
					while (keys.hasNext())
					{
						String key = keys.next();
						String value = headers.get(key);
						if (key != null && value != null)
						{
							if (debugEnabled)
							{
								logger.log("HttpClientBasic", "Add header: " + key + " = " + value);
							}

							conn.setRequestProperty(key, value);
							String keyLowered = key.toLowerCase();
							if ("connection".equals(keyLowered))
							{
								connectionHeadersFound = true;
							}
						}
					}
					
					//no explicit connection header found. use default one, if set
					if (!connectionHeadersFound && connectionHeader != null)
					{
						if (debugEnabled)
						{
							logger.log("HttpClientBasic", "Add header: Connection = " + connectionHeader);
						}
						conn.setRequestProperty("Connection", connectionHeader);
					}
				}

				// Added after the caller's headers, so setRequestProperty replaces any
				// If-None-Match the caller supplied with the cached ETag.
				if (useCache)
				{ //get cache entry, if exists
					String etag = responseCache.getEtag(targetUrlStr);
					if (etag != null)
					{
						if (debugEnabled)
						{
							logger.log("HttpClientBasic", "Add header: If-None-Match = " + etag);
						}
						conn.setRequestProperty("If-None-Match", etag);
					}
				}				
				
				// getOutputStream connects the socket. The body is written and its stream closed
				// here, before the caller asks for the response code.
				if (conn.getDoOutput() && postData != null)
				{
					if (debugEnabled)
					{
						logger.log("HttpClientBasic", "Set header: Content-Type = " + contentType);
					}

					conn.setRequestProperty("Content-Type", contentType);
					
					if (debugEnabled)
					{
						logger.log("HttpClientBasic", "Sending body (content length: " + postData.length + ")");
					}
					OutputStream out = new BufferedOutputStream(conn.getOutputStream());
					out.write(postData);
					out.flush();
					out.close();
				}
			}
		}
		catch (IOException ioe)
		{
			releaseConnection(conn);
			throw ioe;
		}	
		
		return conn;
	}
	
	/**
	 * Protected hook that every non-login public request goes through. A subclass can override it
	 * to wrap or redirect requests.
	 */
	protected void runRequest(String methodName, String urlStr, boolean resetCookies, String contentType, byte[] postData, BaseResponse response, HashMap<String, String> headers, String reqId) throws Exception
	{
		doRequest(methodName, urlStr, resetCookies, contentType, postData, response, headers, reqId);
	}
	
	/**
	 * Entry point that post uses, carrying the isLogin flag down to openConfiguredConnection.
	 */
	protected void runRequestInternal(String methodName, String urlStr, boolean resetCookies, String contentType, byte[] postData, BaseResponse response, HashMap<String, String> headers, String reqId, boolean isLogin ) throws Exception
	{
		doRequestInternal(methodName, urlStr, resetCookies, contentType, postData, response, headers, reqId, isLogin);
	}
	
	private void doRequest(String method, String targetUrlStr, boolean resetCookies, String contentType, byte[] body, BaseResponse response, HashMap<String, String> headers, String reqId) throws Exception
	{
		doRequestInternal(method, targetUrlStr, resetCookies, contentType, body, response, headers, reqId, false);
	}
	
	private void doRequestInternal(String method, String targetUrlStr, boolean resetCookies, String contentType, byte[] body, BaseResponse response, HashMap<String, String> headers, String reqId, boolean isLogin) throws Exception
	{		
		if (targetUrlStr != null)
		{
			if (!targetUrlStr.startsWith("assets://"))
			{
				
				HttpURLConnection conn = null;

				//set once the cache entry of this url is being written or read
				boolean clearCacheOnError = false;
				// Cleared only at the end of a successful path. In the finally block it decides,
				// together with clearCacheOnError, whether to drop the cache entry.
				boolean requestFailed = true;
				
				try 
				{					
					conn = this.openConfiguredConnection(targetUrlStr, method, resetCookies, contentType, body, headers, reqId, isLogin);
					
					if (debugEnabled)
					{
						logger.log("HttpClientBasic", "Waiting for response code... ");
					}
					
					//will only return on response or exception
					int responseCode = conn.getResponseCode();
					
					if (debugEnabled)
					{
						logger.log("HttpClientBasic", "Response code = " + responseCode);
					}
					
					if (response != null)
					{
						response.setStatusCode(responseCode);
					}
					
					String contentTypeStr = null;
					String encoding = null;
					InputStream responseText = null;
					boolean loadEntryFromCache = true;
										
					// 304 means the If-None-Match tag matched, so the body has to come from the
					// cache.
					if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)
					{
						//validated entry, use it from cache
						if (debugEnabled)
						{
							logger.log("HttpClientBasic", "Content not modified, trying to use cached content... ");
						}	
						
						response.setContentNotModified(true);
						
						if (response.isProcessRequiredIfNotModified())
						{								
							//explicitly load...
							clearCacheOnError = true;
							CacheEntry entry = responseCache.getEntry(targetUrlStr);
							if (entry == null)
							{
								// This IOException goes to the catch below. For URLs registered
								// for failure fallback, that catch asks the cache again and
								// usually rethrows.
								throw new IOException("Missing cache contents");
							}
							contentTypeStr = entry.getContentType();
							encoding = getCharset(contentTypeStr);
							responseText = entry.getBodyStream();
						}
						else
						{
							//do nothing...
							loadEntryFromCache = false; //don't load entry from cache
						}
					}
					else if (allowErrorContent || responseCode == HttpURLConnection.HTTP_OK)
					{
						//get content first...
						contentTypeStr = conn.getContentType();
						encoding = getCharset(contentTypeStr);
						responseText = openResponseStream(conn);							
					}
					else
					{
						throw new CodedIOException(responseCode, "Response code error");
					}
					
					// Only a 200 GET whose URL the cache accepts, with an ETag, a content type and
					// a body, is stored. The network stream is consumed into the entry, so the
					// body handed on is re-read from the entry.
					if (responseCode == HttpURLConnection.HTTP_OK) 
					{
						//save in cache
						if (responseCache.isCacheable(targetUrlStr) && "GET".equals(method))
						{
							String etag = conn.getHeaderField("ETag");
							if (etag != null && contentTypeStr != null && responseText != null)
							{
								CacheEntry entry = new CacheEntry(etag, clientName, contentTypeStr, responseText);
								
								//add to cache
								clearCacheOnError = true;
								responseCache.putEntry(targetUrlStr, entry);
								
								responseText = entry.getBodyStream(); //read from entry to avoid streams called twice
							}
						}
					}
					
					if (debugEnabled)
					{
						logger.log("HttpClientBasic", "Response headers = ");
					}
						
					// HttpURLConnection reports the status line under a null key, which the null
					// check below skips. Null values are passed on as empty strings.
					Map<String, List<String>> headerFields = conn.getHeaderFields();

					if (headerFields != null)
					{
						Iterator<Map.Entry<String, List<String>>> it = headerFields.entrySet().iterator();
						while (it.hasNext())
						{
							Map.Entry<String, List<String>> header = it.next();
							if (header != null)
							{
								String headerField = header.getKey();
								List<String> headerValues = header.getValue();
								if (headerField != null && headerValues != null)
								{
									int len = headerValues.size();
									for (int i = 0; i < len; i++)
									{
										String value = headerValues.get(i);
										if (value == null)
										{
											value = "";
										}
										
										response.addResponseHeader(headerField, value);
										
										if (debugEnabled)
										{
											logger.log("HttpClientBasic", "Received header: " + headerField + " = " + value);
										}
									}
								}
							}
						}
					}							
					
					// False only for a 304 whose response does not need processing.
					if (loadEntryFromCache)
					{
						deliverContent(responseText, contentTypeStr, encoding, response);
					}
					else if (responseText != null)
					{
						try
						{ //close
							responseText.close();
							responseText = null;
						}
						catch (Throwable tr)
						{
							//ignore
						}
					}
					
					//error content has been delivered, report the error code anyway
				    if (allowErrorContent && responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) 
				    {
				    	throw new CodedIOException(responseCode, "Response code error");
				    }
				    
				    requestFailed = false;
				}
				catch (IOException ioe)
				{  
					logger.logError("HttpClientBasic", ioe);
					
					if (!isCacheableUrl(targetUrlStr))
					{
						throw ioe;
					}
					
					//try to load from cache on error; errors while loading are thrown instead
					CacheEntry entry = responseCache.getEntry(targetUrlStr);
					if (entry == null)
					{ //not cached, throw original exception
						throw ioe;
					}
					
					//loaded from cache
					String contentTypeStr = entry.getContentType();
					String encoding = getCharset(contentTypeStr);
					InputStream responseText = entry.getBodyStream();
					deliverContent(responseText, contentTypeStr, encoding, response);
					
					response.setStatusCode(HttpURLConnection.HTTP_OK); //ok!
					
					requestFailed = false;
				}
				catch (SAXException saxe)
				{
					logger.logError("HttpClientBasic", saxe);
					
					throw saxe;
				}			
				finally
                {					
					// For example, a 304 whose entry is missing sets clearCacheOnError, throws,
					// finds no fallback, and the entry is then reset to null here.
					if (requestFailed && clearCacheOnError)
					{
						try
                        {
                            responseCache.putEntry(targetUrlStr, null);
                        }
                        catch (Throwable tr) {
                        //ignore
                        }
					}
				
					// The id is removed from both maps in every outcome. If abort marked it,
					// SslException replaces whatever result or exception the request produced.
					boolean isAborted = false;
					if (reqId != null)
					{
						isAborted = abortedConnections.containsKey(reqId);
						connectionsById.remove(reqId);
						abortedConnections.remove(reqId);
					}
					
					releaseConnection(conn);
					
					if (isAborted)
					{ //request was aborted
						throw new SslException();
					}
				}
			}
			else
			{
				//load asset
				String url = targetUrlStr.substring(9);
				
				int pos = url.indexOf('?');
				if (pos >= 0)
				{
					url = url.substring(0, pos);
				}
				
                // An InterruptedException from the pause propagates to the caller.
                Thread.sleep(100); //short pause before loading the asset

				InputStream responseText = openAsset(url);
				String contentTypeStr = guessMimeType(url);
				String encoding = "UTF-8";
				deliverContent(responseText, contentTypeStr, encoding, response);
			}
		}
	}
		
	@Override
	public void put(String urlStr, boolean resetCookies, String contentType, byte[] postData, BaseResponse response, HashMap<String, String> headers, String reqId) throws Exception
	{
		runRequest("PUT", urlStr, resetCookies, contentType, postData, response, headers, reqId);
	}	

	@Override
	public void post(String urlStr, boolean resetCookies, String contentType, byte[] postData, BaseResponse response, HashMap<String, String> headers, String reqId, boolean isLogin ) throws Exception
	{
		runRequestInternal("POST", urlStr, resetCookies, contentType, postData, response, headers, reqId, isLogin);
	}

	@Override
	public void delete(String urlStr, boolean resetCookies, BaseResponse response, HashMap<String, String> headers, String reqId) throws Exception
	{
		runRequest("DELETE", urlStr, resetCookies, null, null, response, headers, reqId);
	}

	/**
	 * Marks the id, then disconnects, which makes the request thread's blocked call fail. That
	 * thread then throws SslException from its finally block. Unknown ids, and ids whose request
	 * has already finished, are ignored.
	 */
	@Override
	public void abort(String reqId)
	{
		if (reqId != null)
		{ 
			HttpURLConnection conn = connectionsById.get(reqId);
			if (conn != null)
			{
				abortedConnections.put(reqId, conn);
				releaseConnection(conn);
			}
		}
	}

	/**
	 * Returns "0", "1", and so on, one value per call. After Long.MAX_VALUE the counter restarts
	 * at 0.
	 */
	@Override
	public String getUrl()
	{
		synchronized (this) 
		{
			String res = Long.toString(requestCounter);
			requestCounter = requestCounter == Long.MAX_VALUE ? 0L:requestCounter + 1;
			return res;
		}
	}
	
	/**
	 * Clears every cookie in the default CookieManager, including cookies set by other users of
	 * the process-wide handler.
	 */
	@Override
	public void close()
	{ //remove all cookies
		CookieManager coreCookieManager = null;
		
		CookieHandler ch = CookieHandler.getDefault();
		if (ch instanceof CookieManager)
		{
			coreCookieManager = (CookieManager)ch;
		}
		
		if (coreCookieManager != null)
		{
			CookieStore cookieStore = coreCookieManager.getCookieStore();
			if (cookieStore != null)
			{
				cookieStore.removeAll();
			}
		}
	}
	
	/**
	 * Registers the URL with the cache's own list. This is separate from cacheableUrls, which only
	 * controls the fallback on failure.
	 */
	@Override
	public void addCacheableURL(String urlStr)
	{
		responseCache.addDynamicUrl(urlStr);
	}
	
	/**
	 * Removes each cookie the store returns for this URI. URI.create throws
	 * IllegalArgumentException for strings it cannot parse, before any connection is opened.
	 */
	private void removeCookiesFor(String urlStr)
	{
		CookieManager coreCookieManager = null;
		
		CookieHandler ch = CookieHandler.getDefault();
		if (ch instanceof CookieManager)
		{
			coreCookieManager = (CookieManager)ch;
		}		
		
		if (coreCookieManager != null)
		{
			CookieStore cookieStore = coreCookieManager.getCookieStore();
			if (cookieStore != null)
			{
				URI uri = URI.create(urlStr);
				java.util.List<HttpCookie> cookie = cookieStore.get(uri);
				if (cookie != null)
				{
					Iterator<HttpCookie> cookies = cookie.iterator();
					while (cookies.hasNext())
					{
						HttpCookie hc = cookies.next();
						cookieStore.remove(uri, hc);
					}
				}
			}
		}
	}

	
	/**
	 * Loads the cache for the given URLs and replaces the failure-fallback list with removeUrls. A
	 * null removeUrls leaves that list empty.
	 */
	@Override
	public void setCookies(String clientName, String[] urls, String[] removeUrls)
	{
		this.clientName = clientName;
		
		responseCache.load(urls);
		cacheableUrls.clear(); //clear static items
		int len = removeUrls != null ? removeUrls.length:0;
		for (int i = 0; i < len; i++)
		{
			useCachedContentsOnFailedUrl(removeUrls[i]); //add
		}
	}

	/**
	 * Duplicate URLs are ignored, so each string appears once in cacheableUrls.
	 */
	@Override
	public void useCachedContentsOnFailedUrl(String url)
	{
		if (!cacheableUrls.contains(url)) //unique
		{
			cacheableUrls.add(url); //add
		}
	}
	
	/**
	 * A connection already in the list is not added twice.
	 */
	protected void trackConnection(HttpURLConnection conn) 
	{
		if (conn != null)
		{
			synchronized (openConnections) 
			{
				if (!openConnections.contains(conn))
				{
					openConnections.addElement(conn);
				}
			}
		}
	}

	/**
	 * Removes the connection from tracking, then disconnects it. Errors from disconnect are
	 * swallowed. A null connection does nothing.
	 */
	protected void releaseConnection(HttpURLConnection conn) 
	{
		if (conn != null) 
		{
			synchronized (openConnections) 
			{
				if (openConnections.contains(conn)) 
				{
					openConnections.removeElement(conn);
				}
			}

			try 
			{
				conn.disconnect();
			} catch (Throwable ign) 
			{
			}
		}
	}
	
	/**
	 * Seconds are converted to milliseconds, and zero or negative values fall back to 120. For
	 * example, (30, 0) gives 30000 ms to connect and 120000 ms to read.
	 */
	@Override
	public void setConnectionLimits(int connTimeout, int readTimeout)
	{
		connectTimeoutMs = (connTimeout <= 0 ? 120:connTimeout) * 1000; //120 = default
		readTimeoutMs = (readTimeout <= 0 ? 120:readTimeout) * 1000; //120 = default
	}

	/**
	 * Aborts every request registered by id first, so those threads end with SslException. It then
	 * disconnects every remaining tracked connection, including ones opened without an id.
	 */
	@Override
	public void reset()
	{
		ArrayList<String> keysList = new ArrayList<String>();
		keysList.addAll(connectionsById.keySet());
		int size = keysList.size();
		for (int i = 0; i < size; i++) 
		{
			String key = keysList.get(i);
			if (key != null)
			{
				abort(key);
			}
		}
		
		// releaseConnection locks the same vector again, which Java monitors allow because they
		// are reentrant. Iterating over a copy avoids changing the list while it is traversed.
		synchronized (openConnections) 
		{ 
			//do a copy of entries to avoid threading conflicts...
			ArrayList<HttpURLConnection> entries = new ArrayList<HttpURLConnection>();
			entries.addAll(openConnections);
			size = entries.size();
			
			for (int i = 0; i < size; i++)
			{
				HttpURLConnection conn = entries.get(i);
				if (conn != null)
				{
					releaseConnection(conn);
				}
			}
		}
	}
	
	@Override
	public void setConnectionHeader(String connHeader)
	{
		this.connectionHeader = connHeader;
	}	
	
	/**
	 * Returns the value of the first cookie in the store whose name matches ignoring case, across
	 * all domains. It returns null for a null or empty name, or when no CookieManager is
	 * installed.
	 */
	@Override
	public String getCookieByName(String name)
	{
		CookieManager coreCookieManager = null; 
		
		CookieHandler ch = CookieHandler.getDefault();
		if (ch instanceof CookieManager)
		{
			coreCookieManager = (CookieManager)ch;
		}		
		
		String retVal = null;
		
		if (coreCookieManager != null)
		{
			if (coreCookieManager != null && !TextUtils.isEmpty(name))
			{
				CookieStore cookieStore = coreCookieManager.getCookieStore();				
				if (cookieStore != null)
				{
					java.util.List<HttpCookie> cookies = cookieStore.getCookies();
					if (cookies != null)
					{
						Iterator<HttpCookie> domainCookie = cookies.iterator();
						while (domainCookie.hasNext() && retVal == null)
						{
							HttpCookie cookie = domainCookie.next();
							if (cookie.getName().equalsIgnoreCase(name))
							{
								retVal = cookie.getValue();
							}
						}
					}
				}
			}
		}		
		
		return retVal;
	}	
	
	/**
	 * Downloads a URL with a plain GET into destFile, using the cache like doRequestInternal but
	 * with no caller headers and no fallback on IOException. A status other than 200 or 304 leaves
	 * the body unread and returns null without throwing.
	 */
	@Override
	public File openCacheFile(String url, String reqId, String destFile) throws IOException, SslException
	{
		File newFile = null;
		if (debugEnabled)
		{
			logger.log("HttpClientBasic", "Loading resource for: " + url);
		}
		
		if (url != null)
		{							
			HttpURLConnection conn = null;
			
			//set once the cache entry of this url is being written or read
			boolean clearCacheOnError = false;
			boolean requestFailed = true;
			
			try 
			{					
				conn = openConnection(url, "GET", false, null, null, null, reqId);
				
				if (debugEnabled)
				{
					logger.log("HttpClientBasic", "Waiting for response code... ");
				}
				
				//will only return on response or exception
				int responseCode = conn.getResponseCode();
				
				if (debugEnabled)
				{
					logger.log("HttpClientBasic", "Response code = " + responseCode);
				}
				
				String contentTypeStr = null;
				InputStream responseText = null;
									
				if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)
				{
					//validated entry, use it from cache
					if (debugEnabled)
					{
						logger.log("HttpClientBasic", "Content not modified, trying to use cached content... ");
					}
					
					clearCacheOnError = true;
					CacheEntry entry = responseCache.getEntry(url);
					if (entry == null)
					{
						throw new IOException("Missing cache contents");
					}
					responseText = entry.getBodyStream();
				}
				else if (responseCode == HttpURLConnection.HTTP_OK)
				{
					//get content first...
					contentTypeStr = conn.getContentType();
					responseText = openResponseStream(conn);							
				}
				
				if (responseCode == HttpURLConnection.HTTP_OK) 
				{
					//save in cache
					if (responseCache.isCacheable(url))
					{
						if (debugEnabled)
						{
							// Headers are only logged here, not delivered anywhere, and only for
							// URLs the cache accepts.
							Map<String, List<String>> headerFields = conn.getHeaderFields();

							if (headerFields != null)
							{
								Iterator<Map.Entry<String, List<String>>> it = headerFields.entrySet().iterator();
								while (it.hasNext())
								{
									Map.Entry<String, List<String>> header = it.next();
									if (header != null)
									{
										String headerField = header.getKey();
										List<String> headerValues = header.getValue();
										if (headerField != null && headerValues != null)
										{
											int len = headerValues.size();
											for (int i = 0; i < len; i++)
											{
												String value = headerValues.get(i);
												if (value == null)
												{
													value = "";
												}
																	
												logger.log("HttpClientBasic", "Received header: " + headerField + " = " + value);												
											}
										}
									}
								}
							}							
						}
						
						String etag = conn.getHeaderField("ETag");
						if (etag != null && contentTypeStr != null && responseText != null)
						{
							CacheEntry entry = new CacheEntry(etag, clientName, contentTypeStr, responseText);
							
							//add to cache
							clearCacheOnError = true;
							responseCache.putEntry(url, entry);

							responseText = entry.getBodyStream(); //read from entry to avoid streams called twice
						}
					}
				}
			
				if (responseText != null)
				{ //save to local disk...
					newFile = saveStreamToFile(responseText, destFile);
				}
				
				requestFailed = false;
			}
			finally
			{
				if (requestFailed && clearCacheOnError)
                {
					try
					{
						responseCache.putEntry(url, null);
					}
					catch (Throwable tr)
					{
						//ignore
					}					
                }				
			
				boolean isAborted = false;
				if (reqId != null)
				{
					isAborted = abortedConnections.containsKey(reqId);
					connectionsById.remove(reqId);
					abortedConnections.remove(reqId);
				}
				
				releaseConnection(conn);
				
				if (isAborted)
				{ //request was aborted
					throw new SslException();
				}
			}
		}
		
		return newFile; 
	}
	
	/**
	 * Looks for "charset=" after the first ';' in a lowercased copy and cuts at the next ';'. For
	 * example, "text/html; Charset=UTF-8; q" gives "UTF-8". A type with no ';', or a null type,
	 * gives null.
	 */
	private String getCharset(String contentType)
	{
		String charset = null;
		if (contentType != null)
		{
			int pos = contentType.indexOf(";");
			if (pos >= 0)
			{
				pos = contentType.toLowerCase(Locale.US).indexOf("charset=", pos);
				if (pos >= 0)
				{
					pos += 8;
					int end = contentType.indexOf(";", pos);
					charset = (end >= 0 ? contentType.substring(pos, end) : contentType.substring(pos)).trim();
				}
			}
		}
		else
		{
			if (debugEnabled)
			{
				logger.log("HttpClientBasic", "missing content type");
			}
		}
		
		if (charset != null)
		{
			if (debugEnabled)
			{
				logger.log("HttpClientBasic", "charset = " + charset);
			}
		}		
		else
		{
			if (debugEnabled)
			{
				logger.log("HttpClientBasic", "missing charset");
			}
		}
		
		return charset;
	}

	public boolean removeCookieByName(String name)
	{
		boolean retVal = false; 
		CookieManager coreCookieManager = null; 
		
		CookieHandler ch = CookieHandler.getDefault();
		if (ch instanceof CookieManager)
		{
			coreCookieManager = (CookieManager)ch;
		}
		
		if (coreCookieManager != null)
		{
			CookieStore cookieStore = coreCookieManager.getCookieStore();
			if (cookieStore != null)
			{
				java.util.List<HttpCookie> cookies = new ArrayList<HttpCookie>(cookieStore.getCookies());
				Iterator<HttpCookie> domainCookie = cookies.iterator();
				while (domainCookie.hasNext())
				{
					HttpCookie dc = domainCookie.next();
					if (dc.getName().equalsIgnoreCase(name))
					{
						retVal = cookieStore.remove(URI.create("http://" + dc.getDomain()), dc);
					}
				}
			}
		}
		
		return retVal;
	}
}
