package app.mcb.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.crypto.HttpClient;
import xml.handler.LexicalXmlHandler;

/**
 * Blocking form poster for the tracking requests. Each post runs on the caller's thread.
 */
public class HttpSender {
    private final boolean handleCallbacks;
    private long requestCounter;

    /**
     * With handleCallbacks, an XML answer is parsed into the handler given to post.
     */
    public HttpSender(boolean handleCallbacks) {
        this.handleCallbacks = handleCallbacks;
    }

    public static String encode(String value) {
        return HttpClient.encode(value);
    }

    public synchronized String nextRequestId() {
        String id = Long.toString(this.requestCounter);
        this.requestCounter = this.requestCounter == Long.MAX_VALUE ? 0L : this.requestCounter + 1L;
        return id;
    }

    /**
     * Sends body in charset and reads the whole answer; a status other than 2xx throws
     * RequestRejectedException. The request id is only used by callers to match notifications.
     */
    public void post(String url, boolean clearCookies, String contentType, String body, String charset,
                     LexicalXmlHandler handler, String requestId) throws Exception {
        CookieHandler cookies = CookieHandler.getDefault();
        if (clearCookies && cookies instanceof CookieManager) {
            URI uri = URI.create(url);
            for (HttpCookie cookie : ((CookieManager) cookies).getCookieStore().get(uri)) {
                ((CookieManager) cookies).getCookieStore().remove(uri, cookie);
            }
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream out = conn.getOutputStream();
            out.write(body != null ? body.getBytes(charset) : new byte[0]);
            out.close();

            int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                throw new RequestRejectedException(status);
            }
            InputStream in = conn.getInputStream();
            try {
                if (this.handleCallbacks && handler != null) {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XMLReader reader = factory.newSAXParser().getXMLReader();
                    reader.setContentHandler(handler);
                    reader.parse(new InputSource(in));
                } else {
                    byte[] buffer = new byte[1024];
                    while (in.read(buffer) >= 0) {
                        // the answer carries nothing the caller reads
                    }
                }
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
