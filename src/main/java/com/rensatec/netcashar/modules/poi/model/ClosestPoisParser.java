/*
 * Prepares a closest-POIs request, as a URL-encoded form body plus Basic-auth and XML Accept
 * headers, and parses the XML reply as a SAX handler. While no subtree is open, a Result element
 * starts an InfoParser and a PoiList element starts a PoiListParser. Every event inside that
 * subtree, including its own start and end tags, is forwarded to that child. When the subtree
 * closes, the child is finished and kept, as the inherited result or as poiList; text outside
 * those two subtrees is ignored.
 */
package com.rensatec.netcashar.modules.poi.model;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;

import app.crypto.HttpClient;
import xml.handler.LexicalXmlHandler;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.util.Tools;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ClosestPoisParser extends ClosestPoisResponse {

	public static String OPERATION_NAME = "com.rensatec.netcashar.modules.location.operations.ClosestPOIs";
    private static String LOG_TAG = ClosestPoisParser.OPERATION_NAME;

    /**
     * Static and overwritten by each constructor, so the static buildQuery reads the manager
     * passed to the most recently created parser.
     */
    private static ConnectivityManager connectivityManager;

	private PoiListParser poiList;
	private LexicalXmlHandler currentHandler;
    private int limit;
    private String token;

    /**
     * Builds the form body from encoded latitude, longitude and filter, then the radius and limit
     * keys with empty values. startAt gets a value only when positive, so startAt 0 ends the query
     * with "startAt=" and nothing after it.
     */
    public static String buildQuery(String PoIToken, String latitude, String longitude, String filter, int startAt) {
        String versionSO = Build.VERSION.RELEASE;
        String device = Tools.getDeviceModel();
        String nwk = null;

        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                nwk = info.getTypeName();
            }
        }

        StringBuilder sb = new StringBuilder();

        sb.append("latitude=").append(HttpClient.encode(latitude));
        sb.append("&longitude=").append(HttpClient.encode(longitude));
        sb.append("&filter=").append(HttpClient.encode(filter));

        sb.append("&radius=");
        sb.append("&limit=");

        sb.append("&startAt=");
        if (startAt > 0) {
            sb.append(HttpClient.encode(Integer.toString(startAt)));
        }

        return sb.toString();
    }

    /**
     * Wraps the query in PoiException, the FormBody subclass declared in ClosestPoisResponse.
     */
    public static HttpClient.RequestBody createRequest(String PoIToken, String latitude, String longitude, String filter, int startAt) {
        return new PoiException(buildQuery(PoIToken,latitude, longitude, filter, startAt));
    }

    /**
     * Authorization is "Basic " followed by the app id and secret joined by ":", taken as UTF-8
     * bytes and Base64-encoded URL-safe without line breaks.
     */
    public static HashMap<String, String> getHeaders() {
        HashMap<String, String> params = new HashMap<String, String>();

        String basicAuth = "";
        
        String userpassword = String.format("%s:%s", AppConfig.appId, AppConfig.appSecret);
        byte[] data = null;
        try {
            data = userpassword.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Tools.logError(LOG_TAG, e);
        }
        basicAuth = "Basic " + Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
        
        params.put("Authorization", basicAuth);
        params.put("Accept", "text/xml");
        return params;
    }

    public ClosestPoisParser(ConnectivityManager connectivityManager, String token, int limit) {
        super();
        // notificationToPost is inherited; here it is set to the operation name.
        notificationToPost = OPERATION_NAME;

        ClosestPoisParser.connectivityManager = connectivityManager;
        this.token = token;
        this.limit = limit;
    }

	/**
	 * @return the poiList, if any
	 */
	public PoiListParser getPoiList() {
		return poiList;
	}
	
	/**
	 * @return the number of pois, or 0 if no PoiList parsed
	 */
	public int getPoiCount() {
		return (poiList != null ? poiList.getCount() : 0);
	}

	@Override
	public void startDocument() {
		// Resets the list and any open subtree so a reused parser starts fresh.
		poiList = null;
		currentHandler = null;
	}

	@Override
	public void startElement(String uri, String localName, String name,	Attributes attributes) throws SAXException {
		
		if (currentHandler != null) {
			currentHandler.startElement(uri, localName, name, attributes);
		} else if ("Result".equals(localName)) {
            currentHandler = new InfoParser();
            currentHandler.startDocument();
            currentHandler.startElement(uri, localName, name, attributes);
        } else if ("PoiList".equals(localName)) {
            currentHandler = new PoiListParser();
            currentHandler.startDocument();
            currentHandler.startElement(uri, localName, name, attributes);
        }
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (currentHandler != null) {
            // The closing tag goes to the child first. The subtree ends only on Result or PoiList;
            // other closing tags just pass through.
            currentHandler.endElement(uri, localName, name);
            if ("Result".equals(localName)) {
                currentHandler.endDocument();
                result = (InfoParser) currentHandler;
                currentHandler = null;
            } else if ("PoiList".equals(localName)) {
                currentHandler.endDocument();
                poiList = (PoiListParser) currentHandler;
                currentHandler = null;
            }
        }
    }
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (currentHandler != null) {
			currentHandler.characters(ch, start, length);
		}		
	}

}
