package net.jalvovia.cache;

import app.net.ssl.errors.SslException;
import app.response.BaseResponse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public interface WebClient
{
    /**
     * Retrieves a resource.
     * @param url The resource to look for
     * @param resetCookies If true, cookies are cleared before the request is sent
     * @param response Object used to retrieve contents and information regarding the requested resource.
     * @param headers Optional headers to pass on the request 
     * @param cookieJar Name of cookie jar to use within the HTTP client.
     * @throws Exception
     */
    void                        get(String url, boolean resetCookies, BaseResponse response, HashMap<String, String> headers, String cookieJar)
                                    throws Exception;
    
    /**
     * Aborts an ongoing download.
     * @param id Identifier of the current operation.
     */
    void                        abort(String id);

    void                        addCacheableURL(String url);
    void                        setCookies(String baseUrl, String[] cookieNames, String[] cookieValues);
    void                        setConnectionLimits(int maxPerRoute, int maxTotal);
    void                        reset();
    String                      getUrl();
    
    void                        post(String url, boolean resetCookies, String contentType, byte[] data, BaseResponse response, HashMap<String, String> headers, String cookieJar, boolean isLogin) throws Exception;
    void                        head(String url, boolean resetCookies, BaseResponse response, HashMap<String, String> headers, String cookieJar) throws Exception;
    
    String                      getCookieByName(String name);
    
	void						delete(String resultUrl, boolean resetCookies, BaseResponse response, HashMap<String, String> headers, String cookieJar) throws Exception;

    void                        setConnectionHeader(String connectionHeader);
    
    /**
     * @param url URL to call for request
     * @param resetCookies if true, cookies are cleared before the request is sent
     * @param contentType string representation of the request body's Content-type entity.
     * @param data request body
     * @param response the response object that receives the data.
     * @param headers headers to send in the request
     * @param cookieJar name of the cookie jar to use.
     * @throws Exception any possible exception occurred during execution.
     */
    void                        put(String url, boolean resetCookies, String contentType, byte[] data, BaseResponse response, HashMap<String, String> headers, String cookieJar) throws Exception;
    
    void                        close();

    File openCacheFile(String _url, String tag, String cookieJar) throws IOException, SslException;

    void useCachedContentsOnFailedUrl(String url);
}
